/*
 * Runs the app's sync sessions on a background thread that loops for as long as the app runs.
 * do_run opens the engine once, then repeats: it polls the flags in during until a manual, widget,
 * timed, delayed, push or special trigger appears, brings up WiFi and locks, and calls
 * HandleSpecial or Run_MultiSession. Run_MultiSession walks the profiles and calls Run_RealSession
 * for each one. Run_RealSession may split data sources into separate sessions through SpecificDS,
 * and each session ends in Run_RealSessionX. UI changes go through UpdB, which posts a code to a
 * handler and busy-waits on a shared done flag; nearly all other state is static fields of setup,
 * during, util, datastore and profile.
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.IntentFilter;
import android.provider.Settings;

import com.elrirex.R;
import com.belbelor.BOOL;
import com.belbelor.INT;
import com.belbelor.SDK_rw;
import com.belbelor.STR;
import com.belbelor.actives;
import com.belbelor.custom;
import com.belbelor.datastore;
import com.belbelor.ds_virtual;
import com.belbelor.during;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.list_util;
import com.belbelor.multi_profile;
import com.belbelor.profile;
import com.belbelor.san_message;
import com.belbelor.setup;
import com.belbelor.stat;
import com.belbelor.tmp_license;
import com.belbelor.uiapp;

public class sync_thread extends Thread {
  private static final String TAG_C = "sync_thread"; 
  /**
   * Builds log tags such as "sync_thread.do_run" from TAG_C and the method name.
   */
  private static String TAG_S(String fun) { return TAG_C + "." + fun; }
  
  /**
   * Posts code 1, the only code UpdB sends without waiting for the handler.
   */
  private void Upd() { UpdB(1); }
  
  /**
   * The text goes into uiapp.fSyncTxt before the post so the handler can read it.
   */
  public void Upd(String txt) { uiapp.fSyncTxt = txt; Upd(); }
  
  public void UpdE() { Upd(util_error.ErrText(setup.fError, false)); } 
  
  /**
   * Polling interval for the wait loops in UpdB.
   */
  private void ShortSleep() {
    util_base.Sleep_Ticks(10);
  }
  
  /**
   * Sends a request code to main_util.fUpdateNow and, for every code except 1, blocks this thread
   * until the handler sets the matching done flag. None of the waits has a timeout, so a handler
   * that never sets the flag stalls the sync thread.
   */
  public void UpdB(int what) {
    // Code 8 clears the error, sets the "trying" text and is then sent as code 1. It also adds a
    // one-second sleep after the post.
    boolean isMainTimer = what == 8;
    if(isMainTimer) {
      setup.fError = 0;
      uiapp.fSyncTxt = util_base.RS(R.string.do_trying);
      what = 1;
    }
    
    // A code-1 post is dropped while util_base.fIsSending is still set from an earlier post.
    if(what == 1) {
      if(util_base.fIsSending) return;
      util_base.fIsSending = true; 
    }
    
    // util.fWhat holds the code in flight and is set back to -1 once the wait ends.
    util.fWhat = what;
    // reset the done flag which the handler sets for this request
    switch(what) {
      case 1:                                break;
      case 2:
      case 29:
      case 31:                               util_base.fIsDoneS = false; break;
      case 9:                                util.fIsDoneNT = false; break;
      case 18:                               util.fIsDoneB = false; break;
      case 24:                               util.fIsDoneSS = false; break;
      case 20:                               util.fIsDoneLU = false; break;
      case 21:                               util.fIsDonePU = false; break;
      default:                               util_base.fIsDone = false; enabled.duringUpd = true; break;
    }
    
    // The done flag is reset before the post. If it were reset after, the handler could set it
    // first, the reset would erase that signal and the wait would never end.
    main_util.fUpdateNow.sendEmptyMessage(what);
    // wait until the handler has processed the request
    switch (what) {
      case 1:
        break;
      case 2:
      case 29:
      case 31:
        // After the wait the flag is cleared again, so the next request starts from false.
        while(!util_base.fIsDoneS) {
          ShortSleep();
        }
        util_base.fIsDoneS = false; 
        break;
      case 9:
        while(!util.fIsDoneNT) {
          ShortSleep();
        }
        util.fIsDoneNT = false; 
        break;
      case 24:
        while(!util.fIsDoneSS) {
          ShortSleep();
        }
        util.fIsDoneSS = false; 
        break;
      case 18:
      case 19:
        while(!util.fIsDoneB) {
          ShortSleep();
        }
        util.fIsDoneB = false; 
        break;
      case 20:
        while(!util.fIsDoneLU) {
          ShortSleep();
        }
        util.fIsDoneLU = false; 
        break;
      case 21:
        while(!util.fIsDonePU) {
          ShortSleep();
        }
        util.fIsDonePU = false; 
        break;
      default:
        while(!util_base.fIsDone) {
          ShortSleep();
        }
        // The default branch also drops enabled.duringUpd, which was raised before the post.
        util_base.fIsDone = false; enabled.duringUpd = false;
        break;
    }
    util.fWhat = -1;
    if(isMainTimer) {
      util_base.Sleep_S(1);
    }
  }
  
  /**
   * Asks for the newest version for the current edition. When PRO updates are allowed and this
   * build is not PRO, it also asks for the PRO version; otherwise that version is 0.
   */
  private boolean ChkForUpdates(boolean doBeta) {
    String TAG = TAG_S("ChkForUpdates");

    boolean genPRO = setup.tyPRO();
    boolean autoPRO =  setup.allowedUpdPRO && !genPRO;   
    
    util.fUpdVersion    = util.CheckForUpdates(doBeta, genPRO,  "");
    util.fUpdPROVersion = !autoPRO? 0 : util.CheckForUpdates(doBeta, true, "");
    
    // An equal PRO version also counts, because of the >=. For example, with autoPRO false the PRO
    // version is 0, so for a positive prgVersion only doBeta or a higher fUpdVersion starts an
    // update.
    boolean doUpdate = doBeta || util.fUpdVersion > setup.prgVersion || util.fUpdPROVersion >= setup.prgVersion;
    // In beta mode the version is read from version.txt in the download path. A result of 0 sets
    // fUpdVersion back to prgVersion.
    if(doUpdate && hidden.beta()) {
      String path = util.DownloadPath(util.fUpdVersion);
      util_base.Log_t(TAG, util_base.HexStr(util.fUpdVersion) + " / " + util_base.Apo("dl", path));
      util.fBetaVersion = util.GetVersion(path, "version.txt", 0, util_base.Str(), true, true);
      util_base.Log_t(TAG, util_base.HexStr(util.fBetaVersion));
      if(util.fBetaVersion == 0) {
        util.fUpdVersion = setup.prgVersion;
      }
    }
    
    // Posts 14 for a beta check and 15 otherwise, and waits in UpdB's default branch.
    if (doUpdate) UpdB(doBeta ? 14 : 15);
    return doUpdate;
  }

  private boolean ChkForDisplay() { UpdB(40); return true; }
  /**
   * Looks up the documentation version and zeroes both update versions. It then posts 14 when
   * nothing was found and 13 otherwise.
   */
  private boolean ChkForDownload(){ 
    util.fDownVersion = util.CheckForUpdates(true, false, util_base.RS(R.string.doc_dl_vers));
    util.fUpdVersion = util.fUpdPROVersion = 0;
    
    UpdB(util.fDownVersion ==0 ? 14 : 13); 
    return true; 
  }
  /**
   * UpdT clears the session flag before posting 30.
   */
  private boolean ChkForZip(){ UpdT(30); return true; }
  

  /**
   * Asks every enabled slot among the first 16 to check its mode. The profile DB is written once,
   * and only if any slot reported a change.
   */
  private void CheckModes() { 
    boolean changed = false;
    for(int i = 0; i < 16; i++) {
      datastore ds = datastore.dsN(i);
      if(ds.is_enabled) {
        if(ds.CheckMode()) {
          changed = true;
        }
      }
    }
    if(changed) {
      util.UpdateProfile_DB();
    }
  }
  
  /**
   * Logs only; nothing happens unless a data source is forced and the error is 20055.
   */
  private void ForceDisp(String n) {
    if(datastore.forced_ds>= 0 && setup.fError == 20055) {
      util_base.Log_t(n, util_base.Ass("forced", datastore.forced_ds));
      for(int i = 0; i < 16; i++) {
        datastore ds = datastore.dsN(i);
        if(ds.is_enabled) {
          String ics = util_base.ic_(i);
          util_base.Log_t(n, ics + util_base.Bo("kForce", ds.kForceSlow) + " / " + ds.SyncMode() + " / " + util_base.Bo("sv", ds.kForceSlow_sv));
        }
      }
    }
  }
  
  /**
   * Runs under the same condition as ForceDisp. The forced data source loses kForceSlow first, and
   * then every slot whose saved flag kForceSlow_sv is set gets kForceSlow back. A forced source
   * that also had the saved flag therefore ends up true. The result is saved with UpdateProfile.
   */
  private void RepairForce() {
    String TAG = "RepairForce";
    if(datastore.forced_ds >= 0 && setup.fError == 20055) {
      ForceDisp("b)");
      datastore fDS = datastore.dsN(datastore.forced_ds);
      fDS.kForceSlow = false;
      // restore the saved forced slow sync flags
      for(int i = 0; i < 16; i++) {
        datastore ds = datastore.dsN(i);
        if(ds.kForceSlow_sv) {
          ds.kForceSlow = true;
          util_base.Log_t_stars(TAG, ds.dsName + ", repair");
        }
      }
      profile.UpdateProfile();
      ForceDisp("c)");
    }
  }

  /**
   * Empty while lMPS is 0; otherwise a space and the bracketed count, used as a prefix in
   * fErrInfo.
   */
  private String lmpsInfo() { return setup.lMPS == 0 ? "" : " " + util_base.ABracks(setup.lMPS); }
  
  /**
   * Only enabled slots get the labels. s2_txt shows the formatted lastSync, or the "never" text
   * when lastSync is empty.
   */
  private void Disp_LastSync() {
    for(int i = 0;i < 16; i++) {
      datastore ds = datastore.dsN(i);
      String s = ds.lastSync;
      String txt = util_base.empty(s) ? util_base.RS(R.string.last_never) : util_base.LDateTime(s);
      if(ds.is_enabled) {
        ds.s1_txt = util_base.RS(R.string.lastsync); 
        ds.s2_txt = txt;
      }
    }
  }
  
  /**
   * Snapshot of the JVM heap figures from Runtime. The no-argument constructor takes a live
   * reading, and the named constructor starts at zero. BLK is the column width used to pad logged
   * numbers.
   */
  class mem_elem {
    String name = "";
    long max   = 0;
    long free  = 0;
    long total = 0;
    final int BLK = 7;
    mem_elem() { assign(); }
    mem_elem(String n) { clr(); name = n; }
    
    private void assign() {
      Runtime r = Runtime.getRuntime();
      max   = r.maxMemory();
      free  = r.freeMemory();
      total = r.totalMemory();
    }

    private void clr() {
      max   = 0;
      free  = 0;
      total = 0;
    }
    
    private void copy(mem_elem m) {
      max   = m.max;
      free  = m.free;
      total = m.total;
    }
    
    public String Ass_(String n, long l) { return util_base.Ass(n, util_base.StrBlk(util_base.k_(l), BLK)); }
    /**
     * Pads with blanks instead of a delta when there is no named reference, so log columns stay
     * aligned.
     */
    public String AssB(boolean blank, long l) { return blank? util_base.StrBlk(BLK) : Ass_("", l); }

    private void disp() { disp(new mem_elem("")); }
    private void disp(mem_elem m) {
      // A max of 0 means the snapshot was cleared or never read, so nothing is logged.
      if(max == 0) return;
      // differences are only shown against a named snapshot
      boolean no_m = util_base.empty(m.name);

      // Each delta is this snapshot minus m. For example, a total of 64000 against m.total 60000
      // gives dTotal 4000, and used grows by dTotal minus dFree.
      long cTotal = total;           long dTotal = cTotal - m.total;
      long cFree  = free;            long dFree  = cFree  - m.free;
      long cUsed  = cTotal - cFree;  long dUsed  = dTotal - dFree;
      
      String s = "";
      s += Ass_("max", max) + " / ";
      s += Ass_("total", cTotal) + " " + AssB(no_m, dTotal) + " / ";
      s += Ass_("free", cFree) + " " + AssB(no_m, dFree) + " / ";
      s += Ass_("used", cUsed) + " " + AssB(no_m, dUsed);
      util_base.Log_t(name, s);
    }
    
    /**
     * Compares total with an earlier total tx. The sign is "+" when memory grew and "-" otherwise,
     * and the size is shown as an absolute value. For example, total 70000 with tx 64000 adds a
     * "+" entry of 6000; equal totals add nothing.
     */
    private String disp(long tx) {
      String s = "";
      long l = total - tx;
      String ls = l>0? "+" : "-";
      s += util_base.Ass("mem", util_base.k_(total)) + " / ";
      s += util_base.Ass("used", util_base.k_(total - free)) + (l==0? "" : " / " + util_base.Ass(ls, util_base.k_(util_base.Abs(l))));
      return s;
    }
  }

  /**
   * memSnap1 and memSnap2 are set by mem(). memLast, memPrev and memEnd are rotated by
   * AddErrorInfo to show growth from one session to the next.
   */
  private mem_elem memSnap1 = new mem_elem("m1");
  private mem_elem memSnap2 = new mem_elem("m2");
  private mem_elem memLast = new mem_elem("mL");
  private mem_elem memPrev = new mem_elem("mP");
  private mem_elem memEnd = new mem_elem("mE");
  
  /**
   * Runs a single sync session, for fSDS alone or for all enabled sources when fSDS is null. It
   * then reloads the profile, repairs forced flags and writes error text into each enabled data
   * source.
   */
  private boolean Run_RealSessionX(datastore fSDS) {
    String TAG = TAG_S("Run_RealSessionX");
    util_base.TitleS("Sync Session START");
    
    Upd();
    enabled.disp_orange = false;
    
    // After a user break the existing error is turned into the fBreak or fAbort flag instead of
    // being cleared.
    if(sync_run.userBrk) {
      if(setup.fError == 20032) uiapp.fBreak = true;
      if(setup.fError == 20017) uiapp.fAbort = true;
    } else {
      setup.fError = 0;
    }
    
    if(setup.lMPS == 0) {
      setup.fError_sv = 0;
    }
    
    datastore.init_all(false);
    util_base.fDoit = true;
    
    // Posts 5 and waits when a zap flag is set and W_T_P_O() is false.
    if(!during.W_T_P_O() && (profile.dangerZapClient || profile.dangerZapServer)) {
      UpdB(5);
    }
    
    String prepTxt = util_base.RS(R.string.do_preparing) + " ...";
    datastore.s1_assign(prepTxt);

    util_base.Log_t_BEGIN(TAG, util_base.Parans(util_base.Bo("fDoit", util_base.fDoit)));
    if(util_base.fDoit) {
      sync_run.Run_Session(fSDS);
      ForceDisp("a)");
      profile.LogAdapt(true);
    }
    
    String msg = util_base.Parans(util_base.Ass("fError", setup.fError));
    util_base.Log_t_END  (TAG, msg);
    
    // Taken before the profile is reloaded, so the reload cannot change the returned result.
    boolean ok = !setup.fError_special();
    
    profile.GetProfile();
    CheckModes();
    RepairForce();
    
    // Shows last-sync times when any of these fails: no main activity, fDoit off, error 20018 or
    // 20058, or an HTTP error.
    if(!(util_base.main_fA != null && util_base.fDoit && setup.fError != 20018 && setup.fError != 20058 && !util_base.HttpError(setup.fError))) {
      Disp_LastSync();
    }
    
    boolean fErrorSpecial = setup.fError_special();
    for(int i = 0;i < 16; i++) {
      datastore ds = datastore.dsN(i);
      if(ds.Enabled()) {
        // Leftover preparing text is cleared so the slot counts as empty in the test below.
        if(util_base.eq(ds.s1_txt, prepTxt)) ds.s1_txt = "";
        short err = setup.fError;
        // Error text goes into a slot that has no status text and a user error. When
        // fError_special() holds, every enabled slot gets it.
        if(
          (util_base.empty(ds.s1_txt) || fErrorSpecial) && 
          (util_base.UserError(err) || fErrorSpecial) 
        ) {
          util_error.ErrText(err, ds);
          ds.dsErr = err;
        }
        // A slot with an error gets -1 in both cN and cX.
        if(ds.dsErr != 0) {
          ds.cN = ds.cX = -1;
        }
      }
    }
    // During separate sync the counter write is skipped until LastOne clears duringSepSync, so
    // only the final separate session writes counters.
    if(!enabled.duringSepSync) {
      main_util.fUpdateNow.da.init();
      actives.Cnt_Write();
    }
    Upd();
    if(setup.fError_sv == 0) setup.fError_sv = setup.fError;
    sync_run.userBrk = util_base.UserError(setup.fError);
    
    // fErrInfo accumulates over every session of a run and is reset in do_run. It holds failing
    // slots first, then clean ones.
    fErrInfo  += lmpsInfo() + ErrDS(false) + ErrDS(true);
    
    return ok;
  }
  
  /**
   * Creates or reuses a profile named after once_name with a 1-based suffix, for example "Home"
   * with nth 1 gives "Home:2". It loads ds's settings under the old name and saves them under the
   * new one. Every slot's cN is saved and put back so the load leaves the counters unchanged.
   */
  private void GetProfileCopy(datastore ds, String once_name, int nth) {
    String new_name = once_name + ":" + (nth + 1);
    int created = 0;
    INT fPr = util_base.Int(profile.ProfileID(new_name, true));
    boolean newProfile = fPr.i == 0;
    created = profile.CreateProfile(new_name, 0, true, false, fPr);
    // profile.init runs only when creation returned 0 for a profile that did not exist before.
    if(created == 0 && newProfile) profile.init(true);
    
    int n = datastore.fDB.length;
    int[] vs = new int[n];
    for(int i = 0; i < n; i++) vs[i] = datastore.fDB[i].cN;
    profile.pName = once_name;
    actives.LoadDS(ds, uiapp.du, true);
    profile.pName = new_name;
    actives.SaveDS(ds, true, false);
    for(int i = 0; i < n; i++) datastore.fDB[i].cN = vs[i];
  }
  
  /**
   * Acts only on slots marked sepa. When san_fnd finds something and the slot is not denied, it
   * waits two seconds, runs the slot's own session and sets fSDS.flag, which Run_RealSession
   * copies into sm.any.
   */
  private boolean SpecificDS_Sepa(datastore ds, BOOL fSDS, boolean ok) {
    if(ds.sepa) {
      boolean san_any = profile.san_fnd(ds);
      String TAG = "SpecificDS_Sepa";
      if(san_any) util_base.Log_t(TAG, "before " + util_base.Bo("ok", ok) + " " + util_base.Bo("denied", ds.denied) + " / " + datastore.dsName_(ds));
      
      if(san_any && !ds.denied) {
        util_base.Sleep_S(2);
        ok = SpecificDS(ds, ok);
        fSDS.flag = true;
      }
      if(san_any) util_base.Log_t(TAG, "after  " + util_base.Bo("ok", ok) + " / " + datastore.dsName_(ds) + " " + util_base.Bo("ds.sepa", ds.sepa));
    }
    return ok;
  }
  
  /**
   * Runs one session per server path of ds; paths after the first get a profile copy from
   * GetProfileCopy. With more than one path (compl), each session uses that path and the saved
   * sync mode, and the old path is set back afterwards. The loop stops at the first error.
   */
  private boolean SpecificDS(datastore ds, boolean ok) {
    if(!util_base.fDoit) {
      return ok;
    }
    
    int srv_len = ds.srvP_len();
    int prevCurProf = profile.curProfile;
    String prevPName = profile.pName;
    
    String old_path = ds.remote();
    int prevSyncMode = ds.SyncMode();
    boolean compl = srv_len > 1;
    int totalCN = 0;
    // one session per server path of the data source
    for(int i = 0;i < srv_len; i++) {
      ds.set_i_sp(i);
      String path = ds.remote();
      
      if(i > 0) {
        GetProfileCopy(ds, prevPName, i);
      }
      
      // cN is -2 before each session and keeps it unless the session sets a count.
      ds.cN = -2;

      profile.ds_Enable(ds, true); 
      
      profile.log_push();
      profile.log_upd();

      if(compl) {
        profile.ds_SyncMode(ds, prevSyncMode);
        profile.ds_RemotePath(ds, path);
      }

      try {
        // lMPS rises by one per path session.
        setup.lMPS++;
        san_message.keep_nonce();
        // ok stays true only if every session so far succeeded. An exception sets it to false.
        if(Run_RealSessionX(ds) && ok) ok = true; else ok = false;
      } catch (Exception e) { ok = false; }

      if(compl) profile.ds_RemotePath(ds, old_path);
      profile.log_pull();
      
      ds.set_i_sp(-1);
      profile.ds_Enable(ds, false); 

      // A failing path stops the loop before its count is added.
      if(setup.fError != 0) break;

      // For example, path counts 5, -1 and 3 give a totalCN of 8.
      if(ds.cN > 0) totalCN += ds.cN; // cN can still be negative
    }
    
    // The profile current before the loop is reloaded, and ds gets the summed count.
    if(compl) {
      profile.GetProfile(prevCurProf, false);
      ds.cN = totalCN; actives.Cnt_Write(); Upd();
    }
    
    return ok;
  }
  
  /**
   * One BoStr character per slot, written to ena.txt while a separate sync runs.
   */
  private String Enabled_Str() {
    String txt = "";
    for(int i = 0; i < datastore.fDB.length; i++) {
      datastore ds = datastore.dsN(i);
      txt += util_base.BoStr(ds.is_enabled);
    }
    return txt;
  }
  
  /**
   * Decides which enabled data sources get a session of their own. Flags are reset first, then
   * CON, EVENTS and TSK are set by sepa_is_multiPath. Each later source in the chain goes separate
   * when any earlier one is enabled.
   */
  private void set_sepa() {
    boolean sms     = datastore.ds_SMS   .is_enabled;
    boolean notes   = datastore.ds_NOTES .is_enabled;
    boolean call    = datastore.ds_CLG   .is_enabled;
    boolean doc     = datastore.ds_DOC   .is_enabled;
    
    boolean doc_txt = doc   && profile.docs_formatIsText;
    boolean bkm_txt = datastore.ds_BKM   .is_enabled && profile.bkms_formatIsText;
    boolean bkm_par = datastore.ds_BKM   .is_enabled && !profile.hasBKM();
    
    datastore.sepa_false();
    datastore.ds_CON.sepa_is_multiPath();
    datastore.ds_EVENTS.sepa_is_multiPath();
    datastore.ds_TSK.sepa_is_multiPath();
    
    // For example, with SMS and NOTES enabled, NOTES is separate, and DOC is separate only if it
    // is in text format.
    datastore.ds_NOTES.sepa= sms                           && notes;
    datastore.ds_DOC  .sepa=(sms || notes                ) && doc_txt;
    datastore.ds_CLG  .sepa=(sms || notes || doc_txt     ) && call;
    // && binds tighter than ||, so bkm_par alone makes BKM separate.
    datastore.ds_BKM  .sepa=(sms || notes || doc_txt || call) && bkm_txt || bkm_par;
  
    // forced sepa for denied data sources
    for(int i = 0; i < datastore.fDB.length; i++) {
      datastore ds = datastore.dsN(i);
      // Denied slots, and slots where withDS() is false, are always made separate.
      if(ds.is_enabled && (util_perm.Denied(ds) || !ds.withDS())) ds.sepa = true;
    }
  }
 
  /**
   * Clears duringSepSync just before the last separate session, so Run_RealSessionX writes
   * counters only once, at the end.
   */
  private void LastOne(datastore ds, boolean more) {
    if(!enabled.duringSepSync) return;
    if(more) return;

    enabled.duringSepSync = false;
    uiapp.du.DebugDB("LastOne", util_base.Apo(ds.dsName), true);
  }
  
  /**
   * When any source is separate or a message is pending, the separate sources are disabled first.
   * The others then share one session, and each separate source runs afterwards in the fixed order
   * CON, EVENTS, TSK, SMS, NOTES, DOC, CLG, BKM.
   */
  private boolean Run_RealSession() {
    String TAG = TAG_S("Run_RealSession");
    
    set_sepa();
    
    san_message.keep_nonce();
    san_message sm = san_message.current();
    boolean hasSan = sm != null;
    BOOL san_any = util_base.Bool(hasSan);
    
    boolean sepa = hasSan || datastore.sepa_any();
    if(sepa) {
      util_base.VA_Write("ena.txt", Enabled_Str(), true);
      datastore.sv_prep_all();
      datastore.sepa_disable_all();
      if(hasSan) for(int i = 0; i < 16; i++) {
        // the profile may have denied some data sources
        datastore ds = datastore.dsN(i);
        ds.denied = util_perm.Denied(ds);
      }
      // The result of san_check starts san_any, which SpecificDS_Sepa can later set to true.
      san_any.flag = profile.san_check(sync_run.GetCred(util_base.Bool()));
      enabled.duringSepSync = true;
      profile.log_save();
    } 

    sync_run.userBrk = uiapp.userStop();
    if(uiapp.fBreak) setup.fError = 20032;
    if(uiapp.fAbort) setup.fError = 20017;

    boolean sess;
    // If disabling the separate sources left nothing enabled, the shared session is skipped, lMPS
    // is lowered by one and the result counts as success.
    boolean abort = sepa && !datastore.enabled_any();
    
    util_base.fDoit = true;
    if(abort) {
      setup.lMPS--;
      sess = true;
    } else {
      sess = Run_RealSessionX(null);
    }

    if(sepa) {
      datastore.sv_disable_all();
      
      // whether a later data source still gets its own session
      boolean moreAfterCLG    = datastore.ds_BKM.sepa;
      // For example, with only DOC separate, moreAfterDOC is false and moreAfterNOTES is true, so
      // LastOne clears the flag just before DOC's session.
      boolean moreAfterDOC    = moreAfterCLG    || datastore.ds_CLG.sepa;
      boolean moreAfterNOTES  = moreAfterDOC    || datastore.ds_DOC.sepa;
      boolean moreAfterSMS    = moreAfterNOTES  || datastore.ds_NOTES.sepa;
      boolean moreAfterTSK    = moreAfterSMS    || datastore.ds_SMS.sepa;
      boolean moreAfterEVENTS = moreAfterTSK    || datastore.ds_TSK.sepa;
      boolean moreAfterCON    = moreAfterEVENTS || datastore.ds_EVENTS.sepa;
      
      LastOne(datastore.ds_CON   , moreAfterCON);
      sess = SpecificDS_Sepa(datastore.ds_CON   , san_any, sess);
      LastOne(datastore.ds_EVENTS, moreAfterEVENTS); 
      sess = SpecificDS_Sepa(datastore.ds_EVENTS, san_any, sess);
      LastOne(datastore.ds_TSK   , moreAfterTSK); 
      sess = SpecificDS_Sepa(datastore.ds_TSK   , san_any, sess);
      LastOne(datastore.ds_SMS   , moreAfterSMS); 
      sess = SpecificDS_Sepa(datastore.ds_SMS   , san_any, sess);
      LastOne(datastore.ds_NOTES , moreAfterNOTES); 
      sess = SpecificDS_Sepa(datastore.ds_NOTES , san_any, sess);
      LastOne(datastore.ds_DOC   , moreAfterDOC); 
      sess = SpecificDS_Sepa(datastore.ds_DOC   , san_any, sess);
      LastOne(datastore.ds_CLG   , moreAfterCLG); 
      sess = SpecificDS_Sepa(datastore.ds_CLG   , san_any, sess);
      LastOne(datastore.ds_BKM   , false); 
      sess = SpecificDS_Sepa(datastore.ds_BKM   , san_any, sess);

      // Re-enables the saved sources and closes the profiles when sv_enable_all reports true.
      if(datastore.sv_enable_all()) profile.CloseProfiles();
      profile.log_restore();
      
      util_base.VA_Write("ena.txt", "");
    }

    util_base.Log_t(TAG, util_base.Bo("duringSepSync", enabled.duringSepSync) + " / " + util_base.Bo("san_any", san_any));
    
    // The status text shows the error when a separate session ran, and the profile name otherwise.
    if(hasSan) {
      sm.any = san_any.flag; 
      if(sm.any) {
        Upd(util.MPS_Info() + util_error.ErrText(setup.fError, false));
      } else {
        uiapp.fSyncTxt = util.CurProfName(); Upd();
      }
    }
    
    return sess;
  } 
  
  /**
   * Saves the current profile before loading the next one, and does nothing when both are the
   * same.
   */
  private void ChangeProfile(int curProfile, int nextProfile) {
    String TAG = TAG_S("ChangeProfile");
    if(curProfile == nextProfile) return;
    
    profile.UpdateProfile(); // save current
    profile.GetProfile(nextProfile, true);
    util_base.Log_t(TAG, "profile: " + curProfile + " => " + nextProfile);
  }
  
  /**
   * Reads the counter from lgn.txt, saves it back and mirrors it in sync_run.lCnt.
   */
  private int get_lCnt() { int lCnt = util_base.CreID("lgn.txt", -1, 1); util_base.SavID("lgn.txt", lCnt); sync_run.lCnt.i = lCnt; return lCnt; } 
  /**
   * Writes sync_run.lCnt to lgn.txt only when it differs from the value get_lCnt returned.
   */
  private void set_lCnt(int lCnt) { if(lCnt != sync_run.lCnt.i) util_debug.SavID("lgn.txt", sync_run.lCnt.i); }
  
  /**
   * Runs one session for each profile in the multi-profile list, or for the single "once" profile,
   * or one plain session. The active profile, logs, san state and kAES are restored afterwards.
   */
  private boolean Run_MultiSession() {
    // force_disable is raised only around this GetProfile call.
    profile.force_disable = true;
    profile.GetProfile();
    profile.force_disable = false;
    
    profile.san_save();
    ds_hif.kAES = keystore_ops.get_kAES(null);
    
    util.mps_tot = 0;
    
    int lCntSv = get_lCnt();
    
    // lMPS counts the sessions of this run and starts at 0.
    setup.lMPS = 0;
    
    boolean once = profile.once_name != null;
    boolean mps_on = multi_profile.isMPS_on();
    if(mps_on) multi_profile.provLi = profile.ProvList();
    boolean ok = false;
    if(mps_on || once) {
      int profID = profile.curProfile;
      
      profile.log_save();
      
      String t_beg = "Multi profile sync BEGIN" + " / " + util_base.Ass("sv", profID) + " / " + util_base.Ass("lCnt", sync_run.lCnt);
      util_base.TitleL(t_beg);

      list_util profList;
      if(!once) {
        profList = multi_profile.GetMPCopy(false);
        util.mps_tot = list_util.size(profList);
      } else {
        // once values 0 and 1 run under the name "current profile".
        if(profile.once == 0 || profile.once == 1) profile.once_name = "current profile";
        profList = new list_util();
        multi_profile mp = new multi_profile();
        mp.profileName = profile.once_name;
        profList.insert(mp);
      }
      
      int curProfile = profID; // profile running on database
      util.mps_nth = 0;
      short lastErr = 0;
      boolean syncOK = false;
      boolean chngProf = false;
      for(Object o:profList.li) {
        multi_profile mp = (multi_profile) o;
        int myProfile = mp.myProfile(profID);
        util_base.TitleL(util_base.Apo(mp.profileName) + " " + myProfile);
        
        util.mps_nth++;
        
        // A profile switch happens only when this entry differs from the loaded profile. WiFi is
        // changed for it and set back after the session.
        boolean switchProf = myProfile != curProfile; // last session was different
        if(switchProf) {
          ChangeProfile(curProfile, myProfile);
          sync_run.Chg_Wifi();
          curProfile = myProfile;
          chngProf = true;
        }
        profile.log_push_once();
        profile.disp_flags("Run_MultiSession");
        
        if(Run_RealSession()) {
          syncOK = true;
        }
        // Keeps the first non-zero error of the run; later errors do not replace it.
        if(lastErr == 0) lastErr = setup.fError;
        
        setup.lMPS++;
        profile.log_pull();
        if(switchProf) sync_run.Old_Wifi(false);
        
        // if user abort, stop all sessions! Otherwise continue with next
        if(util_base.UserError(setup.fError)) break;
      } // for
      profile.once = -1; profile.once_name = null; // until next 'once' call
      
      // Returns to the starting profile; ChangeProfile does nothing if it is already loaded.
      ChangeProfile(curProfile, profID);
      if(curProfile != profID) {
        if(chngProf) actives.Cnt_Read();
        Upd();
      }

      profile.log_restore();
      
      // Set after log_restore, so the run reports that first error rather than the last one.
      setup.fError = lastErr;
      if(setup.fError != 0) UpdE();
      
      util.mps_tot = 0;
      String t_end = "Multi profile sync END" + " / " + util_base.Bo("syncOK", syncOK) + " / " + util_base.Ass("fError", setup.fError);
      util_base.TitleL(t_end);
      ok = syncOK;
    } else {
      ok = Run_RealSession();
    }
    
    san_message sm = san_message.current();
    if(sm != null) {
      if(sm.any) {
        Upd(util.MPS_Info() + util_error.ErrText(setup.fError, false));
      } else {
        uiapp.fSyncTxt = util.CurProfName(); Upd();
      }
    }

    // Persists any change another call made to sync_run.lCnt during the run.
    set_lCnt(lCntSv);
   
    profile.san_restore();
    ds_hif.kAES = null;
    
    util_base.v4.FirebaseProperty("Run_MultiSession", "" + setup.fError);
    return ok;
  }
  
  /**
   * Clears the session flag before posting f.
   */
  private void UpdT(int f) { during.clr_session(); UpdB(f); }
  
  private String AMO() {
    custom.an42_plus();
    return "airplane_mode_on";
  }
  
  /**
   * Reads the global setting with a default of 0; any non-zero value counts as airplane mode on.
   */
  private boolean AirplaneMode() {
    return Settings.System.getInt(util_base.appResolver, AMO(), 0) != 0;
  }
  
  /**
   * Writes WiFi, trigger, airplane and battery state to the sync log. wifi_n 0 prints "none", 60
   * prints "timeout", and any other value prints the number.
   */
  private void AddSyncInfo(boolean wm_beg, boolean alrm) {
    int n = sync_run.wifi_n;
    String s_n;
    if(n == 0) s_n = " n=none";
    else if(n == 60) s_n = " n=timeout"; else s_n = " " + util_base.Ass("n", sync_run.wifi_n);
    
    String inf = "";
    inf += " " + util_base.Apo("wifi", custom.wifiName) + util_base.SP___Ass("ip", custom.IP_Str())
    +" "+ util_base.Bo("beg", wm_beg)
    +" "+ util_base.Bo("ena", sync_run.wifiEna)
    +" "+ util_base.Bo("req", sync_run.wifiReq)
    +" "+ util_base.Bo("chk", profile.tsync.wifiChkOnly)
    +     util_base.SP___BoV("delay",   alrm)
    +     util_base.SP___BoV("airplane", sync_run.airplane)
    +     s_n
    +" "+ util_base.Ass("batt", util_base.Replace(setup.battIdent_sv, " ", "_"))
    ;
    SDK_rw.L_Sync(inf, false);
  }
  
  /**
   * Groups accessible enabled slots by lError into text such as " C/E=5 T=7" (h values C, E, T
   * with errors 5, 5, 7). Only runs of equal codes in neighbouring listed slots share a group.
   * init true lists slots without an error; false lists those with one.
   */
  private String ErrDS(boolean init) {
    String res = "";
    short errCode = -1;
    for(int i = 0;i < 16;i++) {
      datastore ds = datastore.dsN(i);
      // Under a special error, slots without an error take fError. ErrDS(false) is called first,
      // so it lists them and ErrDS(true) then finds none.
      if(ds.lError == 0 && setup.fError_special()) ds.lError = setup.fError;
      if(ds.is_accessible && ds.is_enabled && ((ds.lError == 0) == init)) {
        if(ds.lError == errCode) res += "/" + ds.h;
        else {
          if(errCode >= 0) res += "=" + errCode;
          res += " " + ds.h;
          errCode = ds.lError;
        }
      }
     }
    if(errCode >= 0) res += "=" + errCode;
    return res;
  }
  
  /**
   * Built by the sessions of one run and written to the log by AddErrorInfo.
   */
  private String fErrInfo;
  /**
   * Logs the error (falling back to fError_sync), the accumulated fErrInfo, the run time in
   * seconds and memory. Memory is compared with the total read at the end of the previous run.
   */
  private void AddErrorInfo(long timeSpan) {
    short fError = setup.fError;
    if(fError == 0) fError = setup.fError_sync;

    // memLast takes the previous end reading before memEnd is refreshed; memPrev then holds this
    // run's reading for the next call.
    memLast.copy(memPrev);
    memEnd.assign();
    String mem = memEnd.disp(memLast.total);
    memPrev.copy(memEnd);

    SDK_rw.L_Sync_W(
      (fError != 0 ? " / " + util_base.E(fError) : " / ")
    + fErrInfo
    + " / " + util_base.Ass("secs", timeSpan/1000)
    + " / " + mem 
    , true, false);
  }

  /**
   * Consumes a one-shot flag and reports whether it was set. For f >= 0 it clears the session and
   * posts f; for -1 it only clears the session.
   */
  private boolean HandleIt(BOOL s, int f, String dsc) {
    String TAG = "HandleIt";
    boolean flag = s.flag;
    if(flag) {
      s.flag = false;
      util_base.Log_t(TAG, dsc);
      if(f >= 0) UpdT(f); else during.clr_session();
    }
    return flag;
  }
  
  /**
   * Handles at most one special request per call, in this priority order. The && means the Chk
   * functions run only when their flag was set. ChkForUpdates can return false, in which case
   * checking continues with the next flag.
   */
  private void HandleSpecial() {
    util_base.Log_t("HandleSpecial", "");
    if(HandleIt(during.license, 10, "License not valid")) return;
    if(HandleIt(during.srvSettings, 16, "Server settings not done")) return;
    if(HandleIt(during.DB_Disabled, 17, "All DS disabled")) return;

    if(HandleIt(during.applyTmp, 11, "Apply for tmp license")) { 
      tmp_license.ApplyForTmpLicense(); 
      UpdB(12); 
      return; 
    }
    
    if(HandleIt(during.dispDoc, -1, "Display Docu")      && ChkForDisplay()) return;
    if(HandleIt(during.downDoc, -1, "Download Docu")     && ChkForDownload()) return;
      
    if(HandleIt(during.chkUpd_alw, -1, "Check for updates (always)") && ChkForUpdates(true)) return;
    if(HandleIt(during.chkUpd_week, -1, "Check for updates (weekly)") && ChkForUpdates(false)) return;
    if(HandleIt(during.zip, -1 , "Check for zip file") && ChkForZip()) return;
  }

  private Battery fBattery;
  private void BatteryHandler() {
    // A restart of do_run reuses the registered receiver instead of registering a second one.
    if(fBattery != null) return;
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.intent.action.BATTERY_CHANGED");
    fBattery = new Battery(); 
    util_base.appContext.registerReceiver(fBattery, filter) ;
  }

  /**
   * mem(false) before a session stores a live reading in memSnap2. mem(true) in the next loop logs
   * memSnap1 and memSnap2, the change since memSnap1, and memEnd against memLast, then clears
   * memSnap2 and memEnd and stores the live reading in memSnap1.
   */
  public void mem(boolean on) {
    mem_elem m = new mem_elem();
    if(on) {
      memSnap1.disp();
      memSnap2.disp();
      memSnap2.clr();
      m.name = "++";
      m.disp(memSnap1);
      memEnd.disp(memLast);
      memEnd.clr();
    }
    (on? memSnap1 : memSnap2).copy(m);
  }
  
  @Override
  public void run() {
    // do_run returning 0 restarts it. Any other value resets the engine flags, shows the error and
    // ends the thread.
    for(;;) {
      short err = do_run();
      if(err != 0) { 
        setup.fError = err; setup.engineConnected = false; setup.engineConn_init = false; during.set_init(false); during.clr_session(); 
        util_base.Log_t("run", "stop fThread: " + util_base.E(err));
        UpdE();
        UpdB(2);
        break; 
      } 
      util_base.Log_t("run", "restart");
    }
  }

  /**
   * Same marking as in Run_RealSessionX, applied after the whole run.
   */
  private void AdjustDSErr() {
    for(int i = 0; i < 16; i++) {
      datastore ds = datastore.dsN(i);
      if(ds.Enabled() && ds.dsErr != 0) ds.cN = ds.cX = -1;
    }
  }
  
  private void DispConn() {
    String TAG = "DispConn";
    String con = util_custom.Conn();
    util_base.Log_t(TAG, con);
  }
  
  private String nx_now(long now) {
    return util_base.Ass("next", util_base.LDateTime(profile.tsync.nextAlarm)) + " / " + util_base.Ass("now", util_base.LDateTime(now));
  }
  
  /**
   * Records an early timed sync as log entry 20068 instead of running it. set_lCnt persists the
   * counter if WriteLogInfo changed sync_run.lCnt.
   */
  private void isEarly() {
    String TAG = "isEarly";
    during.early = true;
    int lCnt = get_lCnt();
    String iso = util_time.Now8601(true);
    setup.std.WriteLogInfo((short) 20068, "", iso, "", sync_run.lCnt, 0, 0);
    set_lCnt(lCnt);
    during.early = false; during.clr_session(); UpdB(2);
    util_base.Log_t(TAG, "ignore / " + util_base.Ass("sv_lCnt", lCnt) + " / " + util_base.Ass("sync_run.lCnt", sync_run.lCnt));
  }
  
  /**
   * True when the activity is null; otherwise its name is added to info.
   */
  private boolean sync_delay_info(STR info, Activity fX, String msg) {
    boolean ok = fX == null;
    if(!ok) {
      util_base.CombineSP(info, msg);
    }
    return ok;
  }
  
  /**
   * The sync counts as delayed while any of the six activities is non-null.
   */
  private boolean sync_delayed() {
    STR info = util_base.Str();
    // sync is delayed as long as one of these activities exists
    boolean okSettings     = sync_delay_info(info, util_base.settings_fA, "settings_fA");
    boolean okSettingsSrv  = sync_delay_info(info, util_base.settings_srv_fA, "settings_srv_fA");
    boolean okSettingsDs   = sync_delay_info(info, util_base.settings_ds_fA, "settings_ds_fA");
    boolean okAbout        = sync_delay_info(info, util_base.about_fA, "about_fA");
    boolean okProfiles     = sync_delay_info(info, util_base.profiles_fA, "profiles_fA");
    boolean okRegistration = sync_delay_info(info, util_base.registration_fA, "registration_fA");
    boolean ok = okSettings && okSettingsSrv && okSettingsDs && okAbout && okProfiles && okRegistration;
    
    if(!ok) util_base.Log_t("sync_delayed", info.v);
    return !ok;
  }

  /**
   * Polls every 500 ticks with no limit and logs on every 20th pass (0, 20, 40, and so on).
   */
  private void chk_sync_delayed() {
    String TAG = "chk_sync_delayed";
    int iCnt = 0;
    for (;;) {
      boolean delayed = sync_delayed();

      if(iCnt % 20 == 0) {
        util_base.Log_t(TAG, util_base.i_(iCnt) + " / " + util_base.Bo("delayed", delayed));
      }
          
      if(!delayed) break;
      util_base.Sleep_Ticks(500);
      iCnt++;
    }
  }
  
  private short do_run() {
    String TAG = TAG_S("do_run");
    
    // -1 marks both network ids as unset.
    sync_run.wifi_netID = sync_run.wOLD_netID = -1;
    
    util_base.Log_t(TAG, "sync thread STARTED");
    
    BatteryHandler();
    
    int iCnt = 0;
    while(during.create) {
      util_base.Log_t(TAG, util_base.Ass("iCnt", iCnt));
      util_base.Sleep_S(1);
      iCnt++;
    }
    
    // The engine is opened only while enabled.openDone is false. A non-zero status is returned at
    // once, which ends the thread in run.
    boolean createNotify = !enabled.openDone;
    if(createNotify) {
      short status = main_util.OpenEngine();
      if(status != 0) {
        if(util_base.empty(profile.last_reg_text)) {
          profile.last_reg_text = "---";
        }
        return status;
      }
      
      main_util.Do_Market();

      main_util.Do_Step_3();
    }
    
    // The power and WiFi locks are acquired when a session starts and released at the top of the
    // next loop pass.
    Object pLock = util_custom.P_Create("SyncSession");
    Object wLock = util_custom.W_Create("SyncSession");
    
    if(enabled.marketPrep) {
      enabled.marketPrep = false; 
      main_util.SetMarketLicense();
    }

    sync_run.special = sync_run.wifiTmp = sync_run.battOK = false;
    during.spinner = false; during.set_init(false); if(during.zip.flag) during.set_session(); else during.clr_session();
    UpdB(2);
    Upd(util.CurProfName());
    
    // oc_first skips the cleanup that only applies after a session has run.
    boolean oc_first = true;
    for(;;) {
      util_base.Log_x(TAG, "BEGIN while (true): " + util_base.Bo ("first", oc_first) + " " + util_base.Bo ("special", sync_run.special) + " " + util_base.Bo("wifiTmp", sync_run.wifiTmp) + " " + uiapp.userStopInfo() + " / " + util_base.Apo(SDK_rw.fTSyncFile));

      if(!sync_run.special) {
        datastore.ds_TSK.cX = profile.extTasks()? datastore.ds_TSK.cN : setup.std.TasksCnt();
        datastore.ds_NOTES.cX = datastore.ds_NOTES.cN = setup.pro.NotesCnt();
      
        util_base.VA_WriteL("cct.txt", datastore.ds_TSK.cX);
        util_base.VA_WriteL("ccn.txt", datastore.ds_NOTES.cN, true);
        
        // Restores the previous WiFi and turns off WiFi that was switched on only for the last
        // session.
        if(!oc_first) {
          sync_run.Old_Wifi(false);
          if(sync_run.wifiTmp) { 
            util_custom.WOff(); 
            util_base.Log_t(TAG, "try to disable WiFi"); }
        }
        
        if(!oc_first)   during.reset();
      }
      
      UpdB(2);
      
      if(!sync_run.special) UpdB(20);
      if(createNotify) { UpdB(29); createNotify = false; }
      
      // Post-session cleanup. The WiFi lock is released only when battOK was true, the condition
      // for acquiring it.
      if(!oc_first && !sync_run.special) {
        mem(true);
        util.StopTSync(); 
        if(sync_run.battOK) 
          util_custom.W_Release(wLock);
        util_base.fStat = new stat();
        util_custom.P_Release(pLock);
      }

      util_base.Log_t(TAG, "wait for next session: " + util_base.Bo("alrmUp", setup.alrmUp) + " / " + util_base.Bo("obsvUp", setup.obsvUp) + " / " + util_base.Bo("tsync", during.tsync()));
      
      // Waits for a trigger, polling every 500 ticks; each break below starts a session for a
      // different reason.
      for(;;) {
        util_base.Sleep_Ticks(500);
        
        // A pending obsvUp cancels alrmUp.
        if(setup.obsvUp) setup.alrmUp = false;
        
        // A manual request clears the timed flag so the session runs as manual.
        if(during.manual()) {
          during.set_tsync(false);
        }
        
        if(during.restart()) {
          break;
        }

        // While init is set, no other trigger is checked.
        if(during.init()) {
          continue;
        }
    
        long now = util_base.Now();
        
        // t_off means timed sync is off or the edition is LITE or STD. later is true while no
        // alarm is due, for example when nextAlarm is one second after now.
        boolean t_off = !profile.tsync.t_on || setup.tyLITE() || setup.tySTD();
        boolean later = t_off || profile.tsync.nextAlarm > now;
        // Re-arms the alarm, and drops the delayed flag once the next alarm lies in the future.
        if(during.delayed()) {
          util_base.Log_t(TAG, "delayed: " + nx_now(now) + " / " + util_base.Bo("later", later));
          setup.pro.SetupAlarm(3);
          util_base.Log_t(TAG, "after: " + nx_now(util_base.Now()));
          if(later) {
            during.set_delayed(false);
          }
        }

        sync_run.special = during.special();
        if(sync_run.special || during.widget() || during.manual() || during.tsync()) {
          // handled below
        } else {
          if(!during.P_O()) during.set_delayed(false);

          san_message sm = san_message.current(false);
          
          // A pending message is checked only when no alarm is due. The power lock is held during
          // chkNext. A failed check deletes the message and clears both alarm flags.
          if(later && sm != null) {
            chk_sync_delayed();

            ds_virtual ds = sm.get_ds_virtual();
            if(ds != null) {
              boolean chk;
              if(sm.san_fnd(ds.fDS)) {
                util_custom.P_Acquire(pLock);
                during.set_check();
                chk = sm.chkNext(ds);
                during.clr_check();
                util_custom.P_Release(pLock);
              } else {
                chk = false;
              }
              
              if(!chk) {
                 Upd(); sm.delete(); 
                 setup.obsvUp = setup.alrmUp = false; 
                 sm = null;
              }
            }
          }
          
          // With no message, P/O is cleared and oprp shows whether the queue still has entries.
          if(sm == null) {
            during.clr_P_O();
            during.oprp = !san_message.empty();
            during.clr_session();
            
          } else {
            // A message from the server runs as P, any other as O.
            if(sm.fromSrv) {
              during.set_P();
            } else {
              during.set_O();
            }
            
            during.set_session();
            util_base.Log_t(TAG, nx_now(now) + " / " + during.disp());
            
            String txt 
            = 
              util_base.Bo("later", later) 
            + " / " + util_base.Ass("any ", util_base.LDateTime(util_tsync.lastAlarm))
            + " / " + util_base.Ass("last", util_base.LDateTime(profile.tsync.lastAlarm))
            + " / " + util_base.Ass("next", util_base.LDateTime(profile.tsync.nextAlarm))
            ;
            
            util_base.Log_t(TAG, txt);
            
            // Alarm not due: the push or observer session starts now.
            if(later) {
              util_base.Log_t(TAG, "PSync() / " + util_base.Bo("t_off", t_off) + " / next > now");
              break;
            } 

            // set new next alarm as if it fired now
            profile.tsync.nextAlarm = util.CalcAlarm(profile.tsync.t_mins * 60000L, false, false, 0);
            profile.NXA_Write(true);
            
            util_base.Log_t(TAG, util_base.Ass("next", util_base.LDateTime(profile.tsync.nextAlarm)));
            during.set_tsync(true); during.clr_P_O();
            util_base.Log_t(TAG, "TSync() / not later / now>=next => now active");
            break;
          }
        }
        
        if(during.widget()) {
          util_base.Log_t(TAG, "during widget"); break; 
        }
        
        if(during.delayed()) {
          util_base.Log_t(TAG, "duringDelayed");
          break; 
        }
        
        if(during.tsync()) {
          util_base.Log_t(TAG, "tsync");
          break;
        }

        if(setup.alrmUp) {
          util_base.Log_t(TAG, "alrmUp");
          break;
        }        

        // Without the session flag the timed flag is dropped and polling continues.
        boolean sess = during.session();
        if(!sess) {
          during.set_tsync(false);
          continue;
        }
        
        // The window is 0.75 of the interval above 10 minutes and 0.5 otherwise. For example,
        // t_mins 20 gives 20 * 45000 = 900000 ms after lastAlarm, while t_mins 10 gives 300000 ms.
        long multi = profile.tsync.t_mins > 10? 45000 : 30000;
        long endSession = profile.tsync.lastAlarm + profile.tsync.t_mins * multi;
        String txt = util_base.LDateTime(endSession);
        util_base.Log_t(TAG, txt + " / " + util_base.Bo("laM", now >= endSession));
      
        // a timed sync arriving too early is ignored
        if(during.tsync() && setup.fE_cnt == 0 && !during.special() && (setup.tyLITE() || setup.tySTD() || now < endSession)) {
          during.set_tsync(false);
          isEarly();
        } else {
          util_base.Log_t(TAG, "duringSession");
          break;
        }
      }
      
      during.oprp = false;
      // Returning 0 makes run call do_run again.
      if(during.restart()) {
        during.set_restart(false);
        return 0; // restart
      }
      
      sync_run.special = during.special();
      if(!sync_run.special) mem(false);

      // Any alarm, observer or delay trigger turns the session into a timed one below, unless P/O
      // is set.
      boolean alrm = during.delayed() || setup.alrmUp || setup.obsvUp;
      
      // A widget start clears the abort flags left by an earlier session.
      if(during.widget()) {
        uiapp.fPrepAbort = false;
        uiapp.fBreak = false;
        uiapp.fAbort = false;
        during.set_session();
      }
      
      setup.tsync_delayed = alrm;
      String alrmInfo = util_base.Bo("alrmUp", setup.alrmUp) + " / " + util_base.Bo("obsvUp", setup.obsvUp) + " / " + util_base.Bo("delay", setup.tsync_delayed);
      if(alrm) {
        during.set_delayed(false);
        setup.alrmUp = false;
        setup.obsvUp = false;
        if(!during.P_O()) during.set_tsync(true);
        during.set_session();
      }
      
      during.stronger(TAG);
      san_message.cleanup();
      san_message sm = san_message.current(false);
      util_base.Log_t(TAG, during.disp() + " / " + alrmInfo + " / " + util_base.Bo("san", sm));
      // For push or observer sessions the current message is marked active; any other session
      // drops every queued message.
      if(!sync_run.special) {
        if(during.P_O()) {
          if(sm != null) sm.active = true;
        } else {
          san_message.delete_all();
          san_message.mark_wild();
        }
      }
      
      setup.battIdent_sv = setup.battIdent;
      // Non-timed syncs always count as battOK; timed ones need chargeOK.
      sync_run.battOK = !during.tsync() || util.chargeOK(false);
            
      if(!sync_run.special) {
        chk_sync_delayed();
        setup.fError = 0;
        Upd(util_base.RS(R.string.sy_sync));

        util_custom.P_Acquire(pLock);
        // A WiFi lock failure is only logged; the session continues without the lock.
        if(sync_run.battOK && enabled.wifiAcquire) {
          try {
            util_custom.W_Acquire(wLock);
          } catch(Exception e){
            util_base.Log_t(TAG, "WiFi lock exception");
          }
        }
        DispConn();
        UpdB(2);
        Upd();
      }
      
      sync_run.wifi_init();

      // WiFi state at the start, kept for the sync log.
      boolean wm_beg = util_custom.isWOn();
      sync_run.wifiEna = wm_beg;
      if(sync_run.wifiEna) {
        util_custom.WUpdate();
        sync_run.wifiAlready = custom.Wifi_OK() && util_custom.isConnected(1);
      }

      String wName = custom.wifiName;
      util_base.Log_t(TAG, util_base.Bo("wm_beg", wm_beg) + " " + util_base.Bo("wifiAlready", sync_run.wifiAlready) + " / " + util_base.Apo(wName) + " / " + util_custom.Conn());

      boolean wifiReq = !sync_run.special && profile.wifiOn && !util_base.empty(profile.wifiName);
      
      String wn = util_base.empty(wName)? profile.wifiName : wName;
      wName = util_base.empty(wn)? "WiFi" : util_base.Apo(wn);
      
      // && binds tighter than ||, so non-timed syncs may always switch WiFi on. Timed ones may
      // only when wifiChkOnly is off and the battery allows it.
      boolean wifiAllowed = !during.tsync() || !profile.tsync.wifiChkOnly && sync_run.battOK;      
      
      sync_run.wifiTmp = false;
      sync_run.airplane = AirplaneMode();
      boolean wOn = !sync_run.airplane && !sync_run.wifiAlready && (wifiReq || wifiAllowed);

      // A non-timed sync that isConnected(2) reports as connected keeps the current network.
      if(!during.tsync() && util_custom.isConnected(2)) wOn = false;
      sync_run.wifi_n = 0;
      
      sync_run.WGoUp(wOn, wName, true);
      sync_run.Chk_Wifi();
      
      enabled.wantToRun = false;
      
      util_base.SetupValues();
      
      if(sync_run.special) {
        HandleSpecial();
        // Returning 1 makes run stop this thread.
        if(enabled.abort_thread) {
          enabled.abort_thread = false; 
          util_base.Log_t(TAG, "OLD sync thread STOPPED"); 
          return 1; 
        } 
      }
      
      if(!sync_run.special) {
        String syType = during.syType();
        util_base.v4.FirebaseProperty("sessionOK", util_base.Apo(syType));
        if(!during.tsync()) {
          // Marks the sync file with the first matching trigger, in the order widget, manual,
          // observer, push.
          util_time.Create_TSyncFile("doit=v" + (during.widget()? " widg" : during.manual()? " manu" : during.obsv()? " obsv" : during.push()? " push" : ""), util_base.empty(syType) || during.P_O(), false);
        }
        if(during.T_P_O() || util_base.empty(syType)) {
          SDK_rw.fTSyncFile = SDK_rw.fTSyncPrep; SDK_rw.fTSyncPrep = "";
        }

        SDK_rw.L_Sync(" " + util_base.Apo("syType", syType) + " " + util_custom.Conn(), false);
        Upd(util_base.RS(R.string.sy_sync));

        setup.fError_sync = 0;

        fErrInfo = "";
        long timeBeg = util_base.Now();
        UpdB(20);

        boolean statOK = enabled.stat() || enabled.stat_session || profile.withLog() || profile.once == 1;
        if(statOK) util_base.fStat = new stat(); else util_base.fStat = null;
        
        AddSyncInfo(wm_beg, alrm);
        profile.fWeak = true;
        DispConn();
        
        boolean syncOK = Run_MultiSession();
        // Only a successful run updates lastAlarm; lastError is stored alongside it.
        if(syncOK) {
          util_tsync.lastAlarm = util_base.Now(); util_tsync.lastError  = setup.fError;
        }

        profile.fWeak = false;
        AddErrorInfo(util_base.Now() - timeBeg);

        setup.sessionID = null;
        during.set_widget(false);
        
        // A successful push or observer sync stores its time in lot.txt or lpt.txt, depending on
        // where the message came from, and then deletes the current message.
        if(during.P_O()) {
          if(syncOK) {
            if(san_message.curFromDev()) {
              util_tsync.lastObsvSync = util_tsync.lastAlarm;
              util_base.VA_WriteL("lot.txt", util_tsync.lastObsvSync);
              
            } else {
              util_tsync.lastPushSync = util_tsync.lastAlarm;
              util_base.VA_WriteL("lpt.txt", util_tsync.lastPushSync);
            }
          }
          
          san_message.cleanup(); 
          san_message.current_disp(TAG);
          san_message.delete_current();
          san_message.current_disp(TAG + "2");

          during.clr_P_O();
          
        } else {
          san_message.delete_all();
          if(syncOK && !during.tsync()) {
            util_tsync.lastManuSync = util_tsync.lastAlarm;
            util_base.VA_WriteL("lmt.txt", util_tsync.lastManuSync);
          }
        }

        // When no message is left, mark_wild is called.
        boolean sanEmpty = san_message.current(false) == null;
        if(sanEmpty) san_message.mark_wild();
        
        util_base.Log_t(TAG, util_base.Bo("san empty", sanEmpty));
        
        // A successful timed sync stores lastAlarm in lat.txt, and every timed sync computes the
        // next time.
        if(during.tsync()) {
          if(syncOK) {
            profile.tsync.lastAlarm = util_tsync.lastAlarm;
            util_base.VA_WriteL("lat.txt", profile.tsync.lastAlarm);
          }
          setup.tsync_timeInfo = util_tsync.NextTSync();
          main_util.UpdNextTime();
          profile.NXA_Write(!syncOK);
          during.set_tsync(false);
        }

        during.clr_session(); 
        UpdB(2);
        
        if(syncOK) util_base.VA_WriteL("lst.txt", util_tsync.lastAlarm);
        util_base.VA_WriteL("lse.txt", util_tsync.lastError, true);
        
        AdjustDSErr();
        util.StopTSync();
        util_base.TitleS("Sync Session END");
      }
      
      // From here on, oc_first is false, so the next pass runs the post-session cleanup.
      SDK_rw.fTSyncFile = ""; SDK_rw.fTSyncStr = "";
      oc_first = false;
    } // for(;;)
  } // do_run()
 
}
