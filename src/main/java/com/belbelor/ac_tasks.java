/*
 * Runs the task data source through a sync session. StartR loads the saved state and accounts,
 * opens one content-provider cursor per in-use account through PrepCursors, loads the history and
 * renames duplicate aIDs. EndW saves the history and IDs and stores the session time. DeleteAll
 * removes items one account at a time. StartR must build fAccs and fAccGrp with AddAccGroup before
 * PrepCursors reads fAccs. Results are short codes, where 0 means success.
 */
package com.belbelor;

import android.database.Cursor;

import com.belbelor.android.HIF_elem;
import com.belbelor.android.Tsk_Del;
import com.belbelor.android.eng_entry;
import com.belbelor.android.provisioning;
import com.belbelor.android.task_entry_dat;
import com.belbelor.android.task_entry_dat_test;
import com.belbelor.android.tasks_cal;
import com.belbelor.android.tasks_entry;
import com.belbelor.android.tasks_ops;
import com.belbelor.android.util;
import com.belbelor.android.util_divers;
import com.belbelor.android.util_groups;
import com.belbelor.android.util_info;
import com.belbelor.android.util_time;

class ac_tasks extends tasks_ops
{

  /**
   * Chooses the test or the normal entry handler from hidden.tasksTest. The constructor calls this
   * only when setup.isWP is set; otherwise elt stays null, and StartR and EndW skip it.
   */
  private eng_entry elt_assign()
  {
    if (hidden.tasksTest)
      return new task_entry_dat_test(this);
    else
      return new task_entry_dat(this);
  }

  public ac_tasks(VAR_module pPlugin)
  {
    super(pPlugin);

    elt = setup.isWP ? elt_assign() : null;
  }

  /**
   * fForPull true skips accounts with no 'C' history count, false queries every in-use account.
   * Returns 0, or a nonzero code when no data source is selected or a query fails.
   */
  private short PrepCursors(boolean fForPull)
  {
    short  ret = 0;
    int  mCount = 0, nSel = 0, nDs = 0;

    // Resets the data-source state first, because every account below rebuilds its slot in
    // fRN_Array and adds its row count to dsTot.
    ds_reset();

    int fAmountDSs = fDSi.d_len();

    if (fDBG)
      DebugDB("PrepCursors", len_ (fAmountDSs) + " / " + util.url_ (tskUri));

    provisioning.BelbeLor_Only (fDS, true, this);

    for (int i = 0; i < fAmountDSs; i++)
      {
      // Clears the slot first, so an account that is skipped or fails on this pass holds null
      // rather than an old cursor.
      fRN_Array [i] = null;

      // An account counts as in use only when both fDSi and fDS report it in use. Its inUse flag
      // is overwritten with this result.
      boolean isInUse = fDSi.inUse (i) && fDS.sepa_inUse (i);

      if (isInUse)
        nSel++;

      account acc = fAccs[i];

      if (acc != null) acc.inUse = isInUse;

      String  mSel2 = (acc == null)? null : acc.sel ();

      // For an intAcc account, the selection is widened by OR with the selection of an account
      // named "null" of type "null".
      if (acc != null && acc.intAcc ())
        {
        account acc_noma = new account ("null", "null");

        mSel2 = sel_OR (Parans (mSel2), Parans (acc_noma.sel ()));
        }

      int  cntChg = HIF_cnt (acc, 'C');
      int  cntDel = HIF_cnt (acc, 'D');
      // Example: with fForPull true and cntChg 0, an in-use account is not queried. With fForPull
      // false, every in-use account is queried whatever its counts. cntDel is only used for the
      // debug output.
      boolean doTask = isInUse && (cntChg > 0 || !fForPull);

      String dsCnt = "";

      if (doTask)
        {
        try
          {
          // Rows come back ordered by aID ascending. The cursor stays open in fRN_Array[i] for
          // later reads.
          Cursor cur = util_info.appResolver.query
                         (tskUri, util_divers.TASKS_PROJ, mSel2, null, "aID ASC");

          if (cur != null)
            {
            fRN_Array [i] = cur;

            mCount        = cur.getCount ();
            dsCnt         = " / " + Ass ("cnt", (long) mCount);
            dsTot        += mCount;

            nDs             ++;
            if (acc != null) acc.nCnt = mCount;
            }
          }
        catch (Exception eIO)
          {
          if (fDBG) DebugStack ("PrepCursors", eIO);

          // Any exception from the query ends the whole loop with this code. Cursors opened for
          // earlier accounts stay in fRN_Array.
          return (short) 20036;
          }
        }

      if (fDBG)
        {
       String doDo = isInUse ? Bo (doTask, 'v') : " ";
        DebugDBE ("PrepCursors", Bo (isInUse) + doDo + " " + Ass ("i", i) + " / " + Ass ("chg", cntChg) +
                                                            " / " + Ass ("del", cntDel) +
               (acc == null ? "" : " " + acc.disp ()) + dsCnt, !isInUse);
        }
      }

    if (fDBG) DebugDB("PrepCursors", Ass ("noMatchIndex", fDS.u.noMatchIndex));

    if (fDBG) DebugDB("PrepCursors", "# of accounts=" + nDs + " / # of DB entries=" + dsTot);

    // nSel counts in-use accounts even when they were not queried. It is zero only when no account
    // is selected, and the code returned then depends on i_sp_active.
    if (nSel == 0)
      ret = fDS.i_sp_active () ? (short) 20063 : (short) 20059;

    return ret;
  }

  /**
   * Picks the account source for the task datastore: TasksAccount when an20_plus holds and oldC is
   * off. Otherwise it uses ADefault and clears accs.dA and u. Either way it then calls Update on
   * the chosen source.
   */
  public static void GetAccounts()
  {
    datastore ds = datastore.ds_TSK;

    if (custom.an20_plus () && !enabled.oldC)
      ds.ai = new TasksAccount (ds);
    else
      {
      ds.ai         = new ADefault ();
      ds.accs.dA    = null;
      ds.u          = null;
      }

    ds.ai.Update (ds);
  }

  /**
   * Fills fAccs and fAccGrp as arrays parallel to the data-source indexes. PrepCursors and LoadHIF
   * later read them by the same index i.
   */
  private void  AddAccGroup (int  fAmountDSs)
  {
    if (fDBG) DebugBlock ("AddAccGroup", Ass ("len", fAmountDSs));

    fAccs   = new account [fAmountDSs];             //                   Add accounts table
    fAccGrp = new list_STR [fAmountDSs];         // Build equiv group sets      "
    for (int i = 0; i < fAmountDSs; i++)
      {
      account acc = fDSi.acc (i); fAccs [i] = acc;   //                   Add account

      if (fDBG) DebugDB("AddAccGroup", ic_ (i) + acc.disp ());

      list_STR u = new list_STR ();         // Add to equiv group sets     "

      AddAccGroups (u, acc, i); fAccGrp [i] = u;

      if (fDBG) DebugDB("AddAccGroup", Ass ("u.size", u.size ()));
      }

    if (fDBG) DebugEndBlock ("AddAccGroup");
  }

  /**
   * Gathers history entries from every account into aID_hd while tracking the highest aID, then
   * sorts the list. It finds duplicates by comparing each aID with the previous one, so it relies
   * on the sort putting equal aIDs next to each other.
   */
  private void  CheckForDups_aID ()
  {
    int  fAmountDSs = fDSi.d_len();

    String  pid = null;

    aID_hd = new list_util <HIF_elem> ();

    for (int i = 0; i < fAmountDSs; i++)
      {
      account acc    = fDSi.aE[i].acc;
      boolean isUse = fDSi.inUse (i);

      high_aID = Max (high_aID, Highest_aID (acc, aID_hd, isUse));

      if (fDBG) DebugExotic ("CheckForDups_aID", Ass ("i", i) + " " + Ass ("high_aID", high_aID));
      }

    HIF_elem.sort (fDS, aID_hd, 13);

    if (fDBG) DebugDB("CheckForDups_aID", Ass ("high_aID", high_aID));

    aID_hd.start ();

    while (aID_hd.hasNext())
      {
      HIF_elem h = aID_hd.next();

      // pid keeps the original aID before DupUpdate changes it. Example: for aIDs 5, 5, 5, both
      // the second and the third entries are flagged and get new IDs.
      boolean dup = eq (pid, h.aID);

      if (fDBG) DebugDBE("CheckForDups_aID", h.disp_all() + " / " + h.acc.disp(), !dup);

      pid = h.aID;

      if (dup)                                     // Duplicate?
        {
        tasks_entry e = new tasks_entry ();

        e.iID = h.iID;                 e.aID = h.aID;

        DupUpdate (e);               h.aID = e.aID;
        }
      }

    if (fDBG) DebugDB("CheckForDups_aID", "*done*");
  }

  @Override
  public short  StartR (String  mLasT, String  pResume)
  {
    // mNext is taken at the start and later becomes the stored last-sync time in EndW.
    mLast = atol (mLasT); mResume = atol (pResume); mNext = Now ();

    if (fDBG) DebugDB("StartDataRead", Apo ("mLast"  , mLasT) + " / " + util_time.LDateTime (mLast  , true));

    if (fDBG) DebugDB("StartDataRead", Apo ("mResume", pResume) + " / " + util_time.LDateTime (mResume, true));

    if (fDBG) DebugDB("StartDataRead", Apo ("mNext"  , mNext+  "") + " / " + util_time.LDateTime (mNext, true));

    ReportTot (-1);                                            // Unknown # of steps

    tasks_entry.tHd = new list_util <tasks_entry> ();

    String  fn = "sysynclib" + datastore.bfi (fDBn);

    FileContents (fn, false);

    GetAccounts ();

    init ();

    int  fAmountDSs = fDSi.d_len();

    // Sized to the data-source count because PrepCursors writes each cursor at its account index.
    fRN_Array = new Cursor [fAmountDSs];

    if (fDBG) DebugDB("StartDataRead", Ass ("n", fAmountDSs), true);

    fRN_sv  = -1;

    if (elt != null)
      {
      short ret = elt.StartR ();

      if (ret != 0) return ret;
      }

    // Starts the group cache, which EndW switches off with cache_off.
    util_groups.cache_init ();

    AddAccGroup (fAmountDSs);

    short ret;

    // Passes false so that every in-use account is queried, not only those with 'C' history
    // counts.
    if ((ret = PrepCursors (false)) != 0)                      // Get each ds cursor
      return ret;                                        // no dss

    // On a normal sync with no rows, it returns a code offset by the datastore number.
    if (dsTot == 0 && fDS.normalSync ())
      return (short)(20070 + fDS.dbN);

    Time_BEGIN ("SDR LoadHIF");

    fDBn_ext  = 2;
    fDS_ext   = datastore.ds_TSK;

    fDS.nDisp = 20;

    fDS.badAcc = LoadHIF (fAccs, null, 12);

    // A bad account only sets ret. The load continues, and this code is returned at the end unless
    // setup.isWP is set.
    if (fDS.badAcc != null && !setup.isWP) ret = 20054;

    Time_END ("SDR LoadHIF");

    Time_BEGIN ("SDR highest_aID");
      {
      CheckForDups_aID ();
      }
    // New IDs continue from the highest aID found across all accounts.
    fNewID = high_aID;

    Time_END ("SDR highest_aID");

    fUseH1 = HIF_Version () >= 4 && VA_ReadBo ("tasks_h1.txt");

    tsc = new tasks_cal (fPlugin, fCB);

    if (!tsc.with_extcal)
      tsc = null;

    return ret;
  }

  /**
   * Finalizes tsc whether or not fSaAll is set. It saves the history, IDs and the tasks_h1 marker
   * only when fSaAll is true. It always returns 0.
   */
  @Override
  public short  EndW (boolean  fSaAll, VAR_String VA_LtT)
  {
    boolean withTsc = (tsc != null);

    if (tsc != null)
      {
      tsc.finalize ('E');            tsc = null;
      }

    if (fSaAll)
      {
      DebugDB("EndDataWrite", HIF_info (null) + " / " + Bo ("tsc", withTsc), true);

      DispHIF_Changes ();

      // HandleDups can change entries, so the changes are displayed again when it reports any.
      if (HandleDups ()   > 0) DispHIF_Changes ();

      SaveHIF  (true);                            // Save history file
      SavID    ();

      VA_WriteBo ("tasks_h1.txt", true);

      if (elt != null)
        elt.EndW ();
      }

    util_groups.cache_off ();

    tasks_entry.tHd = null;

    super.EndW (fSaAll, VA_LtT);

    if (fSaAll)
      {
      // mNext, taken when StartR began, is written to VA_LtT and to ltt.txt as the last-sync time.
      VA_LtT.value = "" + mNext;
      SDK_rw.VA_PWrite ("ltt.txt", VA_LtT.value);
      }

    return 0;
  }

  @Override
  public short  DeleteAll ()
  {
    Time_BEGIN ("DeleteSyncSet");

    ReportTot (0);

    int  fAmountDSs = fDSi.d_len();

    for (int i = 0; i < fAmountDSs; i++)
      {
      // An account is processed when fDSi marks it in use and either i_sp is not positive or fDS
      // marks it in use separately.
      boolean doTask = fDSi.inUse (i) && (fDS.i_sp () <= 0 || fDS.sepa_inUse (i));

      if (doTask)
        {
        ReportDel_ (0, 0);

        // This query only logs the current row count and then closes the cursor. The deletion
        // itself is done by Tsk_Del.DeleteItems.
        Cursor cur = util_info.appResolver.query (util.TASKS_URI (), ID_PROJ, null, null, null);

        if (cur != null)
          {
          DebugDB("DeleteSyncSet", Ass ("cur.cnt", cur.getCount ()));

          cur.close ();
          }

        account acc = fDSi.acc (i);

        int  nDel = Tsk_Del.DeleteItems (null, acc);
        MarkHash_DelAll (acc);

        DebugDB("DeleteSyncSet", Ass ("nDel", nDel));

        Report____ (0, 0);
        }
      }

    Time_END ("DeleteSyncSet");

    return 0;
  }

}
