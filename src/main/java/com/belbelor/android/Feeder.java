/*
 * Base list adapter with section indexing. It attaches itself to a ListViewX found by view id and
 * routes item clicks and long clicks to the hosting activity. It also tracks one highlighted row:
 * bg_sel stores the row view and colours it, and bg_white clears it. Subclasses supply the data
 * and views.
 */
package com.belbelor.android;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.belbelor.SDK_util;

public abstract class Feeder extends BaseAdapter implements SectionIndexer {

  protected Activity a;
  private ListViewX listView;

  public Feeder (Activity act, String title, int viewID) {
    a = act;

    // If the view id is not found, the constructor returns without attaching the adapter or any
    // listeners.
    listView = (ListViewX)util_base.V_ (act, viewID);
    if (listView == null) return;
    // Fast scroll is switched off before the adapter is set and back on afterwards, so it is
    // enabled with this adapter already in place.
    listView.setFastScrollEnabled (false);
    listView.setAdapter (this);

    listView.setFastScrollEnabled (true);

    listView.setLongClickable (true);
    // The activity must implement both click listener interfaces, or these casts throw
    // ClassCastException.
    listView.setOnItemClickListener ((AdapterView.OnItemClickListener)act);
    listView.setOnItemLongClickListener ((AdapterView.OnItemLongClickListener)act); }

  protected int last_index = -1;
  private View last_ra = null;
  protected Object [] sectionArr = null;

  public int getBarWidth () {
    return 0; }

  public int getSectionForPosition (int position) { return (0); }

  /**
   * Every section maps to the position one less than the section array's length, whatever section
   * is asked for.
   */
  public int getPositionForSection (int section) { return (SDK_util.Len (sectionArr) - 1); }

  public Object [] getSections () { return (null); }

  public long getItemId (int position) { return (position); }

  public String getItemTxt (int position) {
    return ("*" + position + "*"); }

  protected static void NotifyChanged (Feeder feeder) {
    if (feeder != null) feeder.notifyDataSetChanged (); }

  private void setCol (int col) { util_base.setColorBG (last_ra, col); }

  public static void bg_white (Feeder fdr) { bg_sel (fdr, null); }

  // white background when nothing is selected, highlight colour for the selected row
  public static void bg_sel (Feeder fdr, View ra) {
    if (fdr == null) return;
    // On clear, the stored row is recoloured before the reference is dropped; reversing the two
    // steps would leave the old row highlighted.
    if (ra == null) { fdr.setCol (-1); fdr.last_ra = null; }
    else { fdr.last_ra = ra; fdr.setCol (-949480); } }

  }
