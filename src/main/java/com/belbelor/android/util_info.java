/*
 * Reads text resources through the shared application context and turns them into display names,
 * titles, status messages and the startup text stored in setup, license and the data stores.
 * Nearly every method reaches resources through RS or RSC, which both depend on _RSC. Those return
 * empty text until appContext is assigned. SetupValues should therefore run after appContext is
 * set, or every text it copies stays empty. Assign_DS_Rsc, called from SetupValues, must also run
 * before disp_Nm can return resource names rather than raw store names.
 */
package com.belbelor.android;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;

import com.quadavia.R;
import com.belbelor.INT;
import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.dat_arr;
import com.belbelor.datastore;
import com.belbelor.debug_calls;
import com.belbelor.license;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.uiapp;

public class util_info extends SDK_util
{  public static Context appContext = null;
  public static ContentResolver appResolver = null;
  public static  Resources appRsc = null;
  /**
   * Read a string resource
   */
  public static String RS(int id_txt) { return ""+_RSC(id_txt); }
  /**
   * First pass of RSC: counts only nonzero ids so the result array can be sized exactly.
   */
  private static void cntR(int id_txt, INT pCnt)
  { if (id_txt != 0)
      pCnt.i++;
  }
  /**
   * Second pass of RSC: stores the text for each nonzero id at the shared index and advances it,
   * keeping the argument order.
   */
  private static void assR(int id_txt, INT pIdx, CharSequence [] csx)
  { if (id_txt != 0)
      csx[pIdx.i++] = _RSC(id_txt);
  }
  /**
   * Returns "" instead of looking anything up when there is no context or the id is zero or
   * negative.
   */
  private static CharSequence _RSC(int id_txt)
  { return (util_info.appContext != null && id_txt > 0)? util_info.appContext.getText(id_txt) : ""; }
  public static CharSequence [] RSC(int id_txt) { return RSC(id_txt, 0); }
  public static CharSequence [] RSC(int id_txt1, int id_txt2)
  { return RSC(id_txt1, id_txt2, 0); }
  public static CharSequence [] RSC(int id_txt1, int id_txt2, int id_txt3)
  { return RSC(id_txt1, id_txt2, id_txt3, 0); }
  /**
   * The two passes share the same four ids, so zero ids are skipped in both. For example, RSC(a,
   * 0, b, 0) counts 2 and returns {text of a, text of b}.
   */
  public static CharSequence [] RSC(int id_txt1, int id_txt2, int id_txt3, int id_txt4)
  { INT pCnt = Int();
    cntR(id_txt1, pCnt);  cntR(id_txt2, pCnt);  cntR(id_txt3, pCnt);  cntR(id_txt4, pCnt);
    INT pIdx = Int();
    CharSequence [] csx = new CharSequence[pCnt.i];
    assR(id_txt1, pIdx, csx);  assR(id_txt2, pIdx, csx);  assR(id_txt3, pIdx, csx);  assR(id_txt4, pIdx, csx);
    return csx;
  }
  /**
   * The A variants pass each argument through Apo before filling the resource template.
   */
  public static String RTitleA(int id_txt, String s1) { return RTitle(id_txt, Apo(s1)); }
  public static String RTitle(int id_txt, String s1) { return RTitle(RS(id_txt), s1); }
  public static String RTitle(int id_txt, String s1, String s2) { return RTitle(RS(id_txt), s1, s2); }
  public static String RTitleA(int id_txt, String s1, String s2, String s3)
  { return RTitle(id_txt, Apo(s1), Apo(s2), Apo(s3)); }
  public static String RTitle(int id_txt, String s1, String s2, String s3) { return RTitle(RS(id_txt), s1, s2, s3); }
  /**
   * Only records the resource id; disp_Nm looks up the text later.
   */
  private static void Assign_DS_Rsc(datastore DS, int id) { DS.id_dispNm = id; }
  private static void Assign_DS_Rsc()
  { Assign_DS_Rsc(datastore.ds_CON, R.string.contacts);
    Assign_DS_Rsc(datastore.ds_EVENTS, R.string.events);
    Assign_DS_Rsc(datastore.ds_TSK, R.string.tasks);
    Assign_DS_Rsc(datastore.ds_SMS, R.string.sms);
    Assign_DS_Rsc(datastore.ds_NOTES, R.string.notes);
    Assign_DS_Rsc(datastore.ds_RAW, R.string.raw);
    Assign_DS_Rsc(datastore.ds_FILES, R.string.files);
    Assign_DS_Rsc(datastore.ds_DOC, R.string.docs);
    Assign_DS_Rsc(datastore.ds_EXAMPLE, R.string.example);
    Assign_DS_Rsc(datastore.ds_CLG, R.string.clg);
    Assign_DS_Rsc(datastore.ds_BKM, R.string.bkm);
    Assign_DS_Rsc(datastore.ds_FOLDER, R.string.folder);
  }
  /**
   * Returns "???" for a null store. Otherwise it uses the resource text, falling back to dsName
   * when that text is empty, for example when id_dispNm is still 0. When setup.capitalDS is set,
   * the first character is upper-cased. With nbrk false, the name is wrapped by Parans.
   */
  public static String disp_Nm(datastore DS, boolean nbrk)
  { if (DS == null) return "???";
    String txt = RS(DS.id_dispNm);
    if (empty(txt))  
      txt = DS.dsName;
    if (setup.capitalDS && !empty(txt))
      txt = ToUpper(CharAt(txt, 0))+SubStr(txt, 1);
    return nbrk? txt : Parans(txt);
  }
  /**
   * Does nothing unless debug mode is on or ilF forces output. Otherwise it logs the row count,
   * then one line per row with the row index followed by every column value.
   */
  public static void DispEntries(String txt, dat_arr ar, boolean ilF)
  { debug_calls DU = uiapp.du;
    if (!DU.fDBG  &&  !ilF)  return;
    int nu = dat_arr.cntN(ar);
    DU.DebugExotic(txt, len_(nu), ilF);
    for (int idx=0;  idx<nu;  idx++)
    { String ln = ic_(idx);
      int nf = ar.colN();
      for (int idy=0;  idy<nf;  idy++)
        ln += " "+Apo(ar.get(idy, idx));
      DU.DebugExotic(txt, ln, ilF);
    }
  }
  /**
   * Scans datastore slots 0 to 15 and, for enabled stores, collects the names that a client or
   * server reload would overwrite. A name goes into clo only when client reload applies and the
   * client store is not known to be empty. When ai is null, clE is false and the name is still
   * added. Every name goes into sro whenever server reload applies. Each affected store is also
   * logged.
   */
  public static void ChkModes(STR clo, STR sro)
  { for (int idx=0;  idx<16;  idx++)
    { datastore DS = datastore.dsN(idx);
      if (DS.Enabled())
      { boolean clD = profile.dangerZapClient && DS.reloadDev();
        boolean srD = profile.dangerZapServer && DS.reloadSrv();
        String nm = disp_Nm(DS, true);
        boolean clE = clD && DS.ai != null && DS.ai.IsEmpty();
        if (clD && !clE)
          CombineCo(clo, nm);
        if (srD)
          CombineCo(sro, nm);
        if (clD || srD)
        { String inar = "";
          if (clD)
            inar += " / "+(DS.ai == null? "---" : Bo("emp", clE));
          Log_t("ChkModes", ic_(idx)+Apo(DS.lastSync)+
                " "+Ass("mode", DS.kSync_Mode)+inar+" / "+DS.dsName);
        }
      }
    }
  }
  /**
   * Returns null when neither side has a reload flag with a date. Otherwise it joins the client
   * and server phrases, with "and" between them when both apply. It fills that combined template
   * with both dates, then wraps it in the overwrite warning.
   */
  public static String  ZapInfo(String clDate, String srDate)
  { boolean clD = profile.dangerZapClient && !empty(clDate);
    boolean srD = profile.dangerZapServer && !empty(srDate);
    if (!clD && !srD)  return null;
    String msg = "";
    if (clD)
      msg += RS(R.string.dat_client_s);
    if (clD && srD)
      msg += " "+RS(R.string.and)+" ";
    if (srD)
      msg += RS(R.string.dat_server_s);
    msg = RTitle(msg, clDate, srDate);
    msg = RTitle(R.string.warn_overwrite, msg);
    return msg;
  }
  /**
   * Selects one of four resources, depending on whether the store is an event store and whether
   * the bad account's nCnt is zero, then fills it with the account name. Without a store or bad
   * account, the question gets "?".
   */
  public static String delA_title(datastore df)
  { String accM = "?";
    if (df != null  &&  df.badAcc != null)
    { String srM = df.badAcc.name;
      int nCnt = df.badAcc.nCnt;
      accM = RTitleA(RS(!df.isEVT()? (nCnt == 0? R.string.delA_accE : R.string.delA_acc) :
                       (nCnt == 0? R.string.delA_calE : R.string.delA_cal)), srM);
    }
    return RTitle(R.string.delA_question, accM);  
  }
  /**
   * With hide set, it leaves s1_txt and s2_txt unchanged. An empty lastSync shows the "never" text
   * instead of a date.
   */
  public static void Set_LastSyncInfo(datastore df, boolean hide)
  { if (hide)  return;
    df.s1_txt = RS(R.string.lastsync);
    String s = df.lastSync;
    df.s2_txt = empty(s)? RS(R.string.last_never) : LDateTime(s);
  }
  /**
   * Compares against the prod_flag resource, so before appContext is set all three Hardcoded
   * checks see "" and return false.
   */
  private static boolean eq_prod(String s) { return eq(RS(R.string.prod_flag), s); }
  public static boolean  Hardcoded_LITE()  { return eq_prod("LITE"); }
  public static boolean  Hardcoded_CAL()  { return eq_prod("CAL"); }
  public static boolean  Hardcoded_PRO()  { return eq_prod("PRO"); }
  /**
   * Copies localized texts into static fields. The last six setup fields keep resource ids rather
   * than text, so they are not affected by a missing context. The auto-mode title depends on
   * Hardcoded_PRO.
   */
  public static void SetupValues()
  { Assign_DS_Rsc();
    setup.tsync_autoMode = RS(Hardcoded_PRO()? R.string.tsync_title_ext : R.string.tsync_title_none);
    setup.tsync_obsvMode = RS(R.string.osync_title);
    setup.tsync_pushMode = RS(R.string.psync_title);
    setup.tsync_manuMode = RS(R.string.tsync_title_manu);
    setup.tsync_lastTitle = RS(R.string.tsync_last);
    setup.tsync_nextTitle = RS(R.string.tsync_next);
    setup.tsync_now = RS(R.string.do_ongoing);
    setup.tsync_inactive = RS(R.string.do_inactive);
    setup.tsync_desc = RS(R.string.sync_desc);
    setup.tProfile = RS(R.string.profile);
    setup.txt_ins = RS(R.string.added);
    setup.txt_upd = RS(R.string.updated);
    setup.txt_del = RS(R.string.deleted);
    setup.txt_retry = RS(R.string.retry);
    datastore.ds_CON.iTit = RS(R.string.phone_int);
    datastore.ds_TSK.iTit = RS(R.string.tasks_int);
    setup.cur_profile = RS(R.string.cur_profile);
    setup.with_logs = RS(R.string.with_logs);
    setup.without_logs = RS(R.string.without_logs);
    setup.normalsync = R.string.normalsync;
    setup.slowsync = R.string.slowsync;
    setup.updatedevice = R.string.updatedevice;
    setup.reloaddevice = R.string.reloaddevice;
    setup.updateserver = R.string.updateserver;
    setup.reloadserver = R.string.reloadserver;
    SetupLicValues();
  }
  public static void SetupLicValues()
  { license.s_err20018 = RS(R.string.sync_err_20018);
    license.s_verify = RS(R.string.verification);
    license.s_apply = RS(R.string.apply);
    license.s_expired = RS(R.string.license_expired);
    license.s_daysleft = RS(R.string.license_daysleft);
    license.s_day_left = RS(R.string.license_day_left);
  }
  /**
   * Statuses 1 to 6 have their own texts; any other value, including 0, uses the "none" text.
   * with_blank selects the x resource set, otherwise the s set.
   */
  public static String LogStatus(int status, boolean with_blank)
  { int id = 0;
    switch (status)
    { default: id = with_blank? R.string.logs_x_none : R.string.logs_s_none;  break;
      case 1: id = with_blank? R.string.logs_x_nfnd : R.string.logs_s_nfnd;  break;
      case 2: id = with_blank? R.string.logs_x_sent : R.string.logs_s_sent;  break;
      case 3: id = with_blank? R.string.logs_x_part : R.string.logs_s_part;  break;
      case 4: id = with_blank? R.string.logs_x_kept : R.string.logs_s_kept;  break;
      case 5: id = with_blank? R.string.logs_x_dele : R.string.logs_s_dele;  break;
      case 6: id = with_blank? R.string.logs_x_mail : R.string.logs_s_mail;  break;
    }
    return RS(id);
  }
  /**
   * Shows the log-file part when there are logs or when there are no messages. With nLogs=0 and
   * nMsgs=0, only the zero-file text appears. With nLogs=2 and nMsgs=3, it builds the plural log
   * part, then " + ", then the message part filled with "3 ". The status text, with a leading
   * space, is always appended.
   */
  public static String LogMessage(int logStatus, int nLogs, int nMsgs)
  { String msgL = "";
    if (nLogs > 0 || nMsgs == 0)
    { String txt = (nLogs != 0)? (nLogs != 1)? RS(R.string.log_files) : RS(R.string.log_1_file) : 
           RS(R.string.log_0_file);
      msgL = RTitle(txt, nLogs+" ");
    }
    if (nMsgs > 0)  
    { if (nLogs > 0)  msgL += " + ";
      msgL = RTitle(msgL+RS(R.string.msg_logs), nMsgs+" ");
    }
    msgL += " "+LogStatus(logStatus, true);
    return msgL;
  }
  /**
   * Any id outside 0 to 3 falls back to the automatic title, the same as 0.
   */
  public static int SyncMLVersion(int id_prof) // Returns the title string resource for the SyncML version
  { switch (id_prof)  
    { case 0: return R.string.automatic;
      case 1: return R.string.syncml_1_0;
      case 2: return R.string.syncml_1_1;
      case 3: return R.string.syncml_1_2;
    }
    return R.string.automatic;
  }
  /**
   * Lets datastore map the forced or normal mode and accessibility to a resource id, then reads
   * its text.
   */
  public static String SyncModeStr(boolean force, int mode, boolean acc)
  { return RS(datastore.SyncModeID(datastore.SyncMode(force, mode), acc));
  }
  public static String SyncModeStr(datastore df)
  { return SyncModeStr(df.kForceSlow, df.kSync_Mode, df.Accessible());
  }
}
