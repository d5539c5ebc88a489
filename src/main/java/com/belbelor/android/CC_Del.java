/*
 * Deletes contacts for an account in a fixed order. First the contact data rows go, filtered by
 * mimetype and by raw contact where given. Then the raw contact rows go, and during a session a
 * second pass removes any leftovers one id at a time. DeleteItems is the entry point: a null item
 * means every contact of the account, otherwise one raw contact. Progress and timing are reported
 * on the contacts datastore, and its duringDelete flag is raised while a whole-account delete is
 * running outside cleanup.
 */
package com.belbelor.android;

import android.net.Uri;

import com.belbelor.INT;
import com.belbelor.ItemID;
import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.account;
import com.belbelor.datastore;
import com.belbelor.debug_calls;
import com.belbelor.during;
import com.belbelor.uiapp;

public class CC_Del extends SDK_util {

  /**
   * Reports only on every tenth step and never during cleanup; for example step 20 is reported and
   * step 25 is skipped.
   */
  private static void ReportDel (int nStep, int nDel) {
    if (datastore.ds_CON.duringCleanup || nStep % 10 != 0) return;
    ReportDel (datastore.ds_CON, nStep, nDel);
  }

  /**
   * item_filt above zero adds a mimetype filter taken from CC.N_ITEM; zero or negative (Delete_It
   * passes -1) deletes every mimetype matching sel and the account. A failing delete is logged and
   * the method returns 0.
   */
  public static int Delete_CC (String caller, String sel, account acc, int item_filt) {
    boolean duringEnd = during.session ();
    debug_calls du = uiapp.du;
    STR s = Str (sel);

    sel_AND (s, acc == null ? null : acc.selI ());
    if (item_filt > 0) {
      String item = CC.N_ITEM [item_filt];
      String sd = util.Mime (item);
      sel_AND (s, sd); }

    long from = Now ();
    if (duringEnd) Time_BEGIN (caller, datastore.ds_CON);

    if (du.fDBG) du.DebugExotic (caller, s.v, !duringEnd);

    int nDel = 0;

    // The URI goes through util.SyncAdapterUri with the account, and the delete is issued against
    // that URI.
    Uri uri = util.SyncAdapterUri (util.CC_URI (), acc, true);
    try {
      nDel = util_base.appResolver.delete (uri, s.v, null); }
    catch (Exception exc) { du.DebugStack (0L, "", null, caller, exc, true); }

    // Elapsed milliseconds converted to seconds; for example 1500 ms gives 1.5, printed as
    // "1.500s" padded to width 9.
    float f = (Now () - from) / 1000f;
    String sTime = RealStr (f, 9, 3) + "s";
    if (du.fDBG) {
      du.DebugDB (caller, uri + ": del # of cc items: " + nDel, !duringEnd);
      du.DebugExotic (caller, sTime + " / " + uiapp.userStopInfo (), !duringEnd); }

    if (duringEnd) Time_END (caller, datastore.ds_CON);
    return (nDel); }

  /**
   * acc must not be null because its selection is read unconditionally. When bWhole is false, the
   * delete is limited to the raw contact whose _id is id_item.item.
   */
  private static int Delete_RAW (long ActID, String caller, ItemID id_item, account acc, boolean bWhole) {
    boolean duringEnd = during.session ();
    String sel = acc.selI ();
    if (!bWhole) sel = sel_AND (sel, Apo ("_id", id_item.item));
    debug_calls du = uiapp.du;
    if (du.fDBG) du.DebugExotic (ActID, CC.MyDB, caller, Apo ("sel", sel), !duringEnd);

    Uri uri = util.SyncAdapterUri (util.CC_RAW_URI (), acc, true);
    int nDel = util_base.appResolver.delete (uri, sel, null);
    if (du.fDBG) du.DebugDB (ActID, CC.MyDB, caller, uri + ": del # of raw items: " + nDel, !duringEnd);

    // a second pass still deleting rows falls back to deleting one raw contact at a time
    if (bWhole && duringEnd) {
      int nRd = util_base.appResolver.delete (uri, sel, null);
      nDel += nRd;
      if (nRd > 0) {
        if (du.fDBG) du.DebugDB (ActID, CC.MyDB, caller, uri + ": del # of raw items (2nd): " + nRd, false);
        cur_util cu = new cur_util (util.CC_RAW_URI (), ID_PROJ, sel);
        
        while (cu.CStep ()) {
          int nID = cu.DatI (0);
          int n2Del = util_base.appResolver.delete (uri, Apo ("_id", nID), null);
          nDel += n2Del;
          if (du.fDBG) du.DebugDB (ActID, CC.MyDB, caller,
            Ass ("raw", nID) + " / " + i_ (cu.n) + " / " + Ass ("nDel", nDel), false);
          ReportDel (cu.n, nDel); } } }

    return (nDel); }

  /**
   * In whole mode, name and group-membership rows are deleted before all remaining data rows. The
   * raw contacts are deleted only after their data rows are gone. In single mode only the data
   * rows of the one raw contact are removed, followed by its raw row.
   */
  private static int Delete_It (long ActID, ItemID id_item, account acc, boolean bWhole, INT cDeleted) {
    datastore ds = datastore.ds_CON;
    boolean duringEnd = ds.duringCleanup;
    String _sME = duringEnd ? " (duringEnd)" : "";
    String caller_CC = "Delete_It CC" + _sME, caller_Raw = "Delete_It Raw" + _sME;
    boolean duringDel = during.session ();

    String sRaw = bWhole ? null : Apo ("raw_contact_id", id_item.item);

    if (bWhole) {
      // duringDelete covers only the data-row deletes and is cleared before the raw contacts are
      // deleted; it is never set during cleanup.
      if (duringDel && !duringEnd) ds.duringDelete = true;
      Delete_CC (caller_CC, null, acc, CC.N_ITEM_NAME);
      Delete_CC (caller_CC, null, acc, CC.N_ITEM_MEMBER); }

    Delete_CC (caller_CC, sRaw, acc, -1);

    if (bWhole && duringDel && !duringEnd) ds.duringDelete = false;
    if (duringDel) Time_BEGIN (caller_Raw, ds);
    int nDel = Delete_RAW (ActID, caller_Raw, id_item, acc, bWhole);
    if (duringDel) {
      // cDeleted accumulates across calls so that ReportDel sees a running total rather than this
      // call's count.
      cDeleted.i += nDel;
      ReportDel (cDeleted.i, 0);
      Time_END (caller_Raw, ds); }

    return (nDel); }

  /**
   * A null id_item deletes everything for acc; a non-null id_item with an empty item id deletes
   * nothing and returns 0. acc must not be null.
   */
  public static int DeleteItems (long ActID, ItemID id_item, account acc, INT cDeleted) {
    debug_calls du = uiapp.du;
    boolean bAll = id_item == null;
    if (!bAll && (empty (id_item.item))) return (0);
    if (bAll && du.fDBG) du.DebugDB ("DeleteItems", acc.disp (), false);
    int nDel = Delete_It (ActID, id_item, acc, bAll, cDeleted);
    // When nothing was deleted for an account whose name and type are both empty, the call is
    // repeated once with an account built from the literal string "null" for both.
    if (nDel == 0 && empty (acc.name) && empty (acc.type)) nDel = DeleteItems (ActID, id_item, new account ("null", "null"), cDeleted);

    return (nDel); }

  }
