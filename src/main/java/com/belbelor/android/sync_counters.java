/*
 * Runs as a background worker that switches between an idle polling loop and counting passes.
 * While idle it polls every 500 ticks, or every 30 while shortSleep is positive. On each round it
 * refreshes search results for the task or notes screen, and the sync-time and colour displays
 * when their text changes. When enabled.duringCount or DuringOp requests a pass, it first runs at
 * most one pending bulk operation: delete contacts, events or tasks, or swap name fields. It then
 * fills the counters in settings_ds.tTb, with slots 1..len for the accounts of dat_arr.dEnt and
 * slot len+1 for the rest. State is shared with the UI through the static util, enabled and setup
 * fields.
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.belbelor.account;
import com.belbelor.dat_arr;
import com.belbelor.datastore;
import com.belbelor.during;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.list_account;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.uiapp;

public class sync_counters extends Thread
{
  /**
   * Number of fast polling rounds left. While it is positive the idle loop sleeps 30 ticks instead
   * of 500, and each round lowers it by one.
   */
  private int shortSleep = 0;
  /**
   * Datastore for the screen being served. It is picked again on every idle round and replaced by
   * settings_ds.fDS at the start of a counting pass.
   */
  private datastore ds = null;
  /**
   * True when ds is a notes or other store, which makes a search rebuild notes rather than tasks.
   */
  private boolean isDisp = false;
  private String TAG_S(String p) {return util_base.TAG_Cl(this, p);}

  /**
   * Counts calendar items for the account at idx. With any set, it passes -1 in place of the
   * index, which run uses for the all-accounts total.
   */
  private int NCount_Calendar(int idx, boolean any)
  {
    if(any)
      idx = -1;
    return util_divers.NCount_Calendar(idx);
  }

  /**
   * Counts tasks for one account slot. Under profile.pi_Tasks, the selection comes from the slot's
   * calendar_id, but only when hidden.use_piTsk_calID is set and idx lies inside the value array;
   * an index out of range, such as len with any, leaves sid null. Otherwise a single account's
   * selection is used. For an intAcc account, tasks of the literal null/null account are added to
   * its total.
   */
  private int NCount_Tasks(int idx, boolean any)
  {
    boolean PI = profile.pi_Tasks;
    boolean ai = false;
    String sid = null;
    if(PI)
    {
      if(hidden.use_piTsk_calID)
      {
        String[] vals = dat_arr.dEnt.dA[0].value;
        if(idx >= 0 && idx < util_base.Len(vals))
          sid = util_base.SelStr("calendar_id", vals[idx]);
      }
    }
    else if(!any)
    {
      account acc = new account(dat_arr.dEnt, idx);
      ai = acc.intAcc();
      sid = acc.sel();
    }
    int n = util_divers.NCount_Tasks(sid, PI);
    if(ai)
    {
      account anull = new account("null", "null");
      sid = anull.sel();
      n += util_divers.NCount_Tasks(sid, PI);
    }
    return n;
  }

  /**
   * Swaps the data2 and data3 columns of every structured-name row that belongs to the current
   * account, updating each row by its _id.
   */
  private void ConSwap()
  {
    String TAG = TAG_S("ConSwap");
    ContentResolver resolver = util_base.appResolver;
    String sel = util_base.sel_AND(util.fCurAcc.sel(), util.Mime("vnd.android.cursor.item/name"));
    cur_util cu = new cur_util(util.CC_URI(), CC.PROJ, sel);
    while(cu.CStep())
    {
      String id = cu.Dat("_id");
      String f1 = cu.Dat("data2");
      String f2 = cu.Dat("data3");
      ContentValues cv = new ContentValues();
      cv.put("data2", f2);
      cv.put("data3", f1);
      Uri uri = Uri.withAppendedPath(util.CC_URI(), id);
      // Rows are updated one at a time; a negative result is only logged and the loop goes on.
      int n = resolver.update(uri, cv, null, null);
      if(n < 0)
        util_base.Log_t(TAG, util_base.Ass("err rslt", n));
    }
  }

  /**
   * Marks the matching list as not done and posts UI update 33 for tasks or 32 for notes. A task
   * store takes precedence over isDisp, and doit false does nothing.
   */
  private void do_init(boolean doit)
  {
    if(!doit)
      return;

    if(ds != null && ds.isTSK())
    {
      util.tasks_done = false;
      main_util.UpdB(33);
    }
    else if(isDisp)
    {
      util.notes_done = false;
      main_util.UpdB(32);
    }
  }

  /**
   * Reruns the search when the search field asks for an init or its text has changed. Returns
   * early when there is no search field or during.init() reports initialisation.
   */
  private void ChkSearch()
  {
    if(ds.fld_search == null)
      return;

    if(during.init())
    {
      util_base.Log_t("ChkSearch", "during.init");
      return;
    }

    boolean doi = ds.fld_doInit;
    do_init(doi);

    try
    {
      // Exceptions while copying the field into ds are swallowed, so the change check below still
      // runs.
      util_base.assign_fld_search(ds);
    }
    catch(Exception e) {;}

    if((doi || ds.wc_changed()) == false)
      return;

    // A second init is sent only when the new search text is not empty.
    do_init(util_base.empty(ds.wc_search_txt) ? false : true);

    util_base.Log_t_BEGIN("ChkSearch", ds.wc_disp()
      +" / "+util_base.Ass("shortSleep", shortSleep));

    ds.wc_trigger();

    if(ds.isTSK())
    {
      util.tasks_done = false;
      // tasks_done is cleared first, so the list reads as pending while PrepTasks runs; UpdB(26)
      // is sent only when it succeeds.
      util.tasks_done = setup.std.PrepTasks();
      if(util.tasks_done)
        main_util.UpdB(26);
    }

    if(isDisp)
    {
      util.notes_done = false;
      util.notes_done = setup.pro.PrepNotes();
      if(util.notes_done)
        main_util.UpdB(27);
    }
    // Keeps the idle loop polling fast for the next 500 rounds, so further typing is picked up
    // quickly.
    shortSleep = 500;
    util_base.Log_t_END("ChkSearch");
  }

  /**
   * Refreshes the sync-time display when the current minute or the tsync_time text differs from
   * the saved values. For example, the same minute with the same text returns at once, while a new
   * minute forces an update even with unchanged text.
   */
  private void ChkTSyncDisp()
  {
    try
    {
      util.tsync_time_txt = util_base.getTxt(util.tsync_time);
    } catch(Exception e) {;}
    long ms = util_base.NowMin();
    if(ms == util.tsync_now__sv)
    {
      if(util_base.eq(util.tsync_time_txt, util.tsync_time_sv))
        return;
    }
    util.tsync_now__sv = ms;
    util.tsync_time_sv = util.tsync_time_txt;
    main_util.UpdTSyncDisp();
    shortSleep = 50;
  }

  /**
   * Posts UI update 36 and saves the new text when the colour edit text differs from the saved
   * value. A failed read leaves the previous text in place.
   */
  private void ChkColorDisp()
  {
    try
    {
      util.acc_col_edit_txt = util.acc_col_edit.Edit_CLT();
    } catch(Exception e) {;}
    if(util_base.eq(util.acc_col_edit_sv, util.acc_col_edit_txt))
      return;
    util_base.Log_t("ChkColorDisp", util.acc_col_edit_sv +
      " => "+util.acc_col_edit_txt);
    util.acc_col_edit_sv = util.acc_col_edit_txt;
    main_util.UpdB(36);
    shortSleep = 50;
  }

  /**
   * An account counts as the all-accounts choice when its any flag is set, or when both its name
   * and type are "-".
   */
  private boolean any_other(account account)
  {
    return account.any || (util_base.eq(account.name, "-") &&
      util_base.eq(account.type, "-"));
  }

  /**
   * Fills other with the accounts found on task rows that match none of the len listed accounts.
   * Under pi_Tasks, each row becomes an account named by its calendar_id with type "?", and is
   * dropped when that name equals a listed slot's cID from column 0 of dEnt. Otherwise
   * account.remove drops the listed accounts. A failed query logs the stack and the removal still
   * runs over what was collected.
   */
  private void other_list(list_account other, int len, boolean PI)
  {
    try
    {
      cur_util cu = new cur_util(util_divers.TasksUri(PI),
        util_divers.TasksProj(PI), null);
      while(cu.CStep())
      {
        account acc = null;
        if(PI)
        {
          String sid = cu.Dat("calendar_id");
          acc = new account(sid, "?");
        }
        else
        {
          acc = cu.DatAcc();
        }
        acc.addTo(other);
      }
    }
    catch(Exception e) {uiapp.du.DebugStack("other_list", e);}

    int i;
    for(i = 0; i < len; i++)
    {
      account acc = new account(dat_arr.dEnt, i);
      acc.cID = util_base.atoi(dat_arr.dEnt.get(0, i));
      if(PI)
      {
        for(other.start(); other.hasNext();)
        {
          account current = (account)other.next();
          String sidi = ""+acc.cID;
          if(util_base.eq(current.name, sidi))
          {
            // Only the first matching entry is removed for each listed account.
            other.remove();
            break;
          }
        }
      }
      else
        account.remove(acc, other);
    }
  }

  /**
   * Returns true as soon as any group of the account passes util_groups.IsACC; run uses this to
   * mark the contact counter red.
   */
  private boolean AccGrp(account account)
  {
    dat_arr grps = new dat_arr();
    util_groups.Get_Groups(grps, account);
    int k;
    int len = grps.cntN();
    boolean fAGrp = false;
    for(k = 0; k < len; k++)
    {
      if(util_groups.IsACC(grps, k))
      {
        fAGrp = true;
        break;
      }
    }
    return fAGrp;
  }

  /**
   * Counts raw contacts per listed account into tTb slots 1..len, and unmatched ones into slot
   * len+1. Rows with the SIM contact type start as found, so they are counted nowhere. When the
   * first listed account is intAcc, unmatched rows are added to slot 1 instead. Example: accounts
   * A and B with rows A, A, B, C and one SIM row give slot 1=2, slot 2=1 and slot 3=1, and C is
   * added to other.
   */
  private void NContacts(int len, TToggle tTb[])
  {
    int i;
    account accs[] = new account[len];
    int counts[] = new int[len];
    list_account other = new list_account();

    for(i = 0; i < len; i++)
    {
      accs[i] = new account(dat_arr.dEnt, i);
      counts[i] = 0;
    }
    boolean fint0 = (len > 0 && accs[0].intAcc());
    util_base.Log_t("NContacts",
      util_base.len_(len)+" / "+util_base.Bo("int0", fint0));
    int ncos = 0;
    try
    {
      // SIM contacts are not counted for any account
      cur_util dd = new cur_util(util.CC_RAW_URI(), util_base.ACC_PROJ, util.QD0());
      while(dd.CStep())
      {
        account acc = dd.DatAcc();
        boolean found = util_base.eq(acc.type, "vnd.sec.contact.sim");
        for(i = 0; i < len; i++)
        {
          if(found) break;
          if(acc.equals(accs[i]))
          {
            counts[i]++;
            found = true;
            break;
          }
        }
        if(!found)
        {
          if(fint0)
          {
            counts[0]++;
            continue;
          }
          ncos++;
          acc.addTo(other);
        }
      }
      for(i = 0; i < len; i++)
        tTb[i + 1].nCnt = counts[i];
      tTb[len + 1].nCnt = ncos;
    }
    catch(Exception e)
    {
      util_base.Log_t("NContacts", "can't get counter");
    }

    // Assigned even after a failed query, so acc_other keeps whatever was gathered before the
    // error.
    setup.acc_other = other;
  }

  /**
   * Loops forever. A positive duringCount is decremented at the top of each iteration, and the
   * idle loop runs only while the count is zero and no operation is in progress. So raising the
   * count from elsewhere starts a counting pass, and DuringOp keeps passes going while it reports
   * true.
   */
  @Override
  public void run()
  {
    int i;
    boolean fCon, fEvt, fTsk;
    fCon = fEvt = fTsk = false;
    boolean any = false;
    String sz = "*** "+TAG_S("run");

    for(;;)
    {
      // Cleared at the start of each pass. Setting it from elsewhere stops the account loop and,
      // in the all-accounts branch, skips the final UpdCounters.
      enabled.duringCount_brk = false;
      if(enabled.duringCount > 0)
        enabled.duringCount--;
      while(enabled.duringCount == 0 && !enabled.DuringOp())
      {
        util_base.Sleep_Ticks(shortSleep == 0 ? 500 : 30);
        // The task store is used whenever the task screen exists; otherwise the displayed store is
        // used.
        ds = util_base.tasks_fA != null ? datastore.ds_TSK : util.ds_disp;
        isDisp = (ds != null && (ds.isNOTES() || ds.isOther()));
        if(util_base.tasks_fA != null || util_base.notes_fA != null)
          ChkSearch();
        if(util_base.settings_tsync_fA != null &&
          util.tsync_time != null)
          ChkTSyncDisp();
        if(util_base.settings_ds_fA != null &&
          util.acc_col_edit != null)
          ChkColorDisp();
        if(shortSleep > 0)
          shortSleep--;
      }

      util_base.Log_t(sz, util_base.Ass("duringCount", enabled.duringCount)+" (go)");
      Activity af = null;
      TToggle tTb[] = null;
      ds = settings_ds.fDS;
      if(ds != null)
      {
        fCon = ds.isCON();
        fEvt = ds.isEVT();
        fTsk = ds.isTSK();
        // count all accounts instead of only the current one
        any = ((fCon || fTsk) && any_other(util.fCurAcc)) || fEvt;
        // Cleared so a list from an earlier pass is dropped; NContacts or the task remainder
        // branch may set it again.
        if(any)
          setup.acc_other = null;
      }
      else
      {
        fCon = false;
        any = false;
        fTsk = false;
      }
      // Only one pending bulk operation runs per pass, in this order of priority, and its flag is
      // cleared once it returns.
      if(enabled.duringDelConAll)
      {
        CC_Del.DeleteItems(0L, null, util.fCurAcc, util_base.Int());
        enabled.duringDelConAll = false;
      }
      else if(enabled.duringDelCalAll)
      {
        setup.std.DeleteEvents(util.fCurAcc, util.fCurCal);
        enabled.duringDelCalAll = false;
      }
      else if(enabled.duringDelTskAll)
      {
        setup.std.Del_Tasks(util.fCurAcc);
        enabled.duringDelTskAll = false;
      }
      else if(enabled.duringConSwap)
      {
        ConSwap();
        enabled.duringConSwap = false;
      }
      else if(any)
      {
        main_util.UpdCounters_Z();
      }
      tTb = settings_ds.tTb;
      // The counters belong to the first screen that exists: settings_ds, then settings, then
      // main.
      af = (util_base.settings_ds_fA != null) ? util_base.settings_ds_fA :
        (util_base.settings_fA != null ? util_base.settings_fA : util_base.main_fA);
      util_base.Log_t(sz, util_base.Bo("a", af != null)+" / "+util_base.Bo("tbx", tTb != null));
      if(af != null && !enabled.duringCount_brk && tTb != null)
      {
        // Slot 0 is not written here. Slots 1..len are the accounts and slot len+1 is the rest, so
        // a length of 5 gives three accounts.
        int len = tTb.length - 2;
        util_base.Log_t(sz, util_base.Ass("len", len)+" / "+util_base.Bo("any", any)
          +" / "+account.disp(util.fCurAcc));
        int nn = 0;
        // Starts at -1 and is replaced only for fDBn 1 (calendar) or 2 (tasks); contacts were
        // already counted by NContacts.
        int nott = -1;
        int n1 = settings_ds.fDBn;
        if(fCon)
          NContacts(len, tTb);
        for(i = 0; i < len; i++)
        {
          if(enabled.duringCount_brk)
            break;
          account acc = new account(dat_arr.dEnt, i);
          // Without any, only the current account's slot is counted, and the other slots keep
          // their values.
          if(!any)
          {
            if(!acc.equals(util.fCurAcc))
              continue;
            util_base.Log_t(sz, util.fCurAcc.disp());
          }
          switch(n1)
          {
            case 1:
              nott = NCount_Calendar(i, false);
              nn += nott;
              break;
            case 2:
              nott = NCount_Tasks(i, false);
              nn += nott;
              break;
          }
          if(enabled.duringCount_brk)
          {
            break;
          }
          TToggle tt = tTb[i + 1];
          if(tt != null)
          {
            // The red mark applies only to contacts. For other stores the slot takes this
            // account's count, which NContacts has already supplied for contacts.
            tt.cntRed = fCon && AccGrp(acc);
            if(!fCon)
              tt.nCnt = nott;
          }
        }
        if(any)
        {
          if(enabled.duringCount_brk)
            continue;
          switch(n1)
          {
            case 1:
              nott = NCount_Calendar(len, true);
              break;
            case 2:
              nott = NCount_Tasks(len, true);
              break;
          }
          // Items outside the listed accounts are the all-accounts total minus the summed
          // per-account counts; for example, a total of 10 with 3 and 4 counted gives 3.
          nott = nott - nn;
          TToggle tt = tTb[len + 1];
          util_base.Log_t(sz, tt+" "+len+" "+tTb.length
            +" / "+util_base.Ass("diff", nott));

          if(tt != null)
          {
            if(!fCon)
              tt.nCnt = nott;
            // Only a positive task remainder rebuilds the list of unlisted task accounts.
            if(nott > 0 && fTsk)
            {
              util_base.Log_t(sz, "invisible: "+nott+" / "+
                util_base.Bo("isPI", profile.pi_Tasks));
              list_account other = new list_account();
              other_list(other, len, profile.pi_Tasks);
              setup.acc_other = other;
            }
          }
        }
        util_base.Log_t(sz, "UpdCounters");
        main_util.UpdCounters();
      }
    }
  }
}
