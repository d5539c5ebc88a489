/*
 * Deletes calendar events, either one event or all events of an account, optionally limited to one
 * calendar. A single delete is tried first. If that throws while deleting everything, the events
 * are listed and deleted one by one. Del performs each resolver call on an account-specific URI.
 * DeleteItems brackets the work with session timing and raises the event datastore's duringDelete
 * flag for a whole delete outside cleanup.
 */
package com.belbelor.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.belbelor.SDK_util;
import com.belbelor.account;
import com.belbelor.datastore;
import com.belbelor.debug_calls;
import com.belbelor.during;

public class Cal_Del extends SDK_util {

  /**
   * Returns 0 when no resolver is available. A non-empty id is appended to the URI as a path
   * segment, which addresses one row. With bUpd true, an update with empty values is issued
   * instead of a delete, and the selection is ignored.
   */
  private static int Del (debug_calls du, Uri uri, account acc, String sel, String id, boolean bUpd) {
    ContentResolver appResolver = util_info.appResolver;
    if (appResolver == null) return (0);
    if (!empty (id)) uri = Uri.withAppendedPath (uri, id);
    boolean fDBG = du.fDBG;

    int nDel = 0;
    Uri uri2 = util.SyncAdapterUri (uri, acc, true);
    String what = bUpd ? "Upd" : "Del";
    if (fDBG && !empty (sel)) du.DebugDB ("Del", util.url_ (uri2) + " / " + sel_ (sel) + " " + what, false);
    nDel = bUpd ? appResolver.update (uri2, new ContentValues (), null, null) : appResolver.delete (uri2, sel, null);
    if (fDBG) du.DebugDB ("Del", util.url_ (uri2) + " / " + sel_ (sel) + " " + Ass ("n" + what, nDel), false);

    return (nDel); }

  public static int DeleteItems (debug_calls du, String ID_item, account acc, int calID_filt, boolean fORG) {
    datastore ds = datastore.ds_EVENTS;
    Uri uri = util.EVENTS_URI ();
    boolean fDBG = du.fDBG || fORG;
    if (fDBG) du.DebugBlock ("DeleteItems", iID_ (ID_item) + " " + cID_ (calID_filt), "", true, fORG);

    boolean bAll = empty (ID_item);
    // The calendar filter applies only when deleting all; a calendar id of zero or below means
    // every calendar.
    String calItemSel = calID_filt <= 0 ? null : Ass ("calendar_id", calID_filt);
    String sel = null;
    boolean duringDel = during.session ();
    if (duringDel) Time_BEGIN ("DeleteItems", ds);
    boolean duringCleanup = ds.duringCleanup;
    if (bAll && duringDel && !duringCleanup) ds.duringDelete = true;

    // first attempt: use selection
    int nDel = 0;
    boolean bSel_OK = false;
    // A single-item delete uses no selection, because the id in the URI already picks the row.
    sel = bAll ? calItemSel : null;
    try {
      boolean bUpd = false;
      if (fDBG && !empty (sel)) du.DebugExotic ("DeleteItems", Apo ("qsel", sel), fORG);
      nDel = Del (du, uri, acc, sel, ID_item, bUpd);
      bSel_OK = true; }
    catch (Exception exc) { du.DebugStack ("DeleteItems", exc, fORG); }

    // second attempt: delete the events one by one
    if (bAll && !bSel_OK) {
      try {
        if (fDBG) du.DebugDB ("DeleteItems", util.url_ (uri) + " (step by step)", fORG);
        cur_util cu = new cur_util (uri, ID_PROJ, util.QD0 (calItemSel));
        while (cu.CStep ()) {
          String curID = cu.Dat (0);
          nDel += Del (du, uri, acc, null, curID, false);
          if (fDBG) du.DebugDB ("DeleteItems", util.url_ (uri) + " / " + nDel_ (nDel), fORG); } }
      catch (Exception exc2) { du.DebugStack ("DeleteItems", exc2); } }

    if (bAll && duringDel && !duringCleanup) ds.duringDelete = false;
    if (duringDel) Time_END ("DeleteItems", ds);

    if (fDBG) du.DebugEndBlock ("DeleteItems", true);
    return (nDel); }

  }
