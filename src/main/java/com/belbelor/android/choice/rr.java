/*
 * Builds the repetition button for the task being edited. It reads the rule from
 * util_tasks.te_tmp, turns it into a mode with util_rrule.RR_mode and labels the button with the
 * mode name plus a detail taken from the task time. Mode 7, the last weekday of the month, is
 * offered only when both_4L holds; toSelectIndex and RR_Item convert between modes and list
 * positions. A click stores the new rule through RR_assign and refreshes the edit screen.
 */
package com.belbelor.android.choice;

import android.app.Activity;
import android.widget.LinearLayout;

import com.quadavia.R;
import com.belbelor.android.syTime;
import com.belbelor.android.tasks_edit;
import com.belbelor.android.tzTime;
import com.belbelor.android.util;
import com.belbelor.android.util_disp;
import com.belbelor.android.util_rrule;
import com.belbelor.android.util_tasks;
import com.belbelor.android.util_time;

import java.text.DateFormat;
import java.util.Date;

public class rr extends base_choice_entry {
   private static final int BUTTON_WIDTH = 195;
   private String TAG_C = "choice.rr";
   private String TAG_S (String s) {
      return TAG_C + "." + s;
   }

   private boolean both_4L () {
      return util_rrule.both_4L(util_tasks.TT().GetTime(false));
   }
   private boolean bothChg (int item) {
      return item > 4 && both_4L();
   }
   /**
    * With both_4L the list order is modes 0..4, 7, 5, 6, so mode 7 maps to position 5 and modes 5
    * and 6 move up by one. Without it, mode 7 falls back to position 4.
    */
   private int toSelectIndex (int item) {
      if (bothChg(item)) {   // insert day/month days
         if (item == 7) item = 5; else item++;
      } else
      if (item == 7) item = 4;
      return item;
   }
   private int RR_Item (int Item) {
      if (bothChg(Item)) {   // cut off day/month days
         if (Item == 5) Item = 7; else Item--;
      }
      return Item;
   }

   private String Date (syTime tt, boolean fStart) {
      Date d = util_time.GetDate(tt, fStart);
      String s = DateFormat.getDateInstance(DateFormat.MEDIUM, MyLocale()).format(d);
      return CutSCD_E(CutEnd(s, "" + tt.time().year));   // cut off the year
   }

   private String nthWeekLabel (syTime tt, boolean fLast) {
      // Mode 7 forces the last-week label. Otherwise the week-of-month number comes from util.Form
      // with "F", and a value of 5 also shows the last-week text.
      int n = fLast ? 5 : atoi(util.Form(tt, "F", true, false));
      if (n < 5)  return n + ".";
      return RS(R.string.rr_last);
   }

   private String rr_info (int Nr) {
      if (itemLabels == null) 
         return "";

      String t0;
      if (Nr >= 0)
          t0 = "" + itemLabels[Nr];
      else
          t0 = RS(R.string.rr_user);

      syTime tt = util_tasks.TT().GetTime(false);
      String nth = "";
      boolean fLast = Nr == 7;

      switch (Nr) {
         case 2: // ERP_WORK:
            nth = util.WkdayName(1) + "-" + util.WkdayName(5);
            break;
         case 3:  // ERP_WEEKLY:
            nth = util.WkdayName(tt, false);
            break;
         case 4:  // ERP_MONTHLY1:
            // f.ex. 3rd Sunday
         case 7:  // ERP_MONTHLY2:   // last Sunday
            nth = nthWeekLabel(tt, fLast) + " " + util.WkdayName(tt, false);
            break;
         case 5: // ERP_MONTHLY3:
            nth = tt.time().monthDay + ".";
            break;
         case 6: // ERP_YEARLY:
            nth = Date (tt, false);
            break;
      }
      return RTitle(t0, nth);
   }
   private CharSequence itemLabels [];

   @Override public void set(int rr) {
      final String TAG = TAG_S("set");

      Log_t (TAG, Ass("mode", rr));
      // Modes 8 and 9 share their list entries with modes 3 and 5, and mode 7 becomes 4 when the
      // last-week variant is not offered.
      if (rr == 8) rr = 3;   // same selection in UI
      if (rr == 9) rr = 5;   // same selection in UI

      if (rr == 7 && !both_4L()) rr = 4;

      fSel = toSelectIndex(rr);
      String txt = rr_info(rr);
      Log_t (TAG, Apo("txt", txt) + " " + Ass("mode", rr) + " / " + Ass("fSel", fSel));
      if (tBut != null)
      	tBut.setText(txt);
   }

   @Override protected void DoClickButton() {
      int n = Len(itemLabels);
      // Without both_4L the last position is dropped, and RR_Item then maps positions straight to
      // modes 0..6.
      if (!both_4L())  n--;   // 4L is omitted
      CharSequence txt[] = new CharSequence [n];

      for (int i = 0; i < n; i++)
         txt[i] = rr_info(RR_Item(i));

      setItems (txt);
      super.DoClickButton();
   }

   public void AddChoiceEntry (Activity act, LinearLayout layout) {
      final String TAG = TAG_S("AddChoiceEntry");

      fA = act;

      itemLabels = new CharSequence [8];
      itemLabels[0] = RS(R.string.rr_once);
      itemLabels[1] = RS(R.string.rr_daily);
      itemLabels[2] = RS(R.string.rr_work);
      itemLabels[3] = RS(R.string.rr_weekly);
      itemLabels[4] = RS(R.string.rr_monthly_wd);
      itemLabels[5] = RS(R.string.rr_monthly_md);
      itemLabels[6] = RS(R.string.rr_yearly);
      itemLabels[7] = RS(R.string.rr_monthly_wd);

      String title = RS(R.string.repetition);
      tTit = util.BlkView(act, title + ":", 14, 0, 30, true, true);
      setPadding(tTit, 6, 0, 0, 0);

      update (107);
      tBut = util_disp.ButtonView(act);

      setLayout(tBut, BUTTON_WIDTH, 45);

      ButColorS (tBut);

      String s = util_tasks.te_tmp.rrule.get();
      tzTime tt = util_tasks.TT();
      int mode = util_rrule.RR_mode(s, tt.GetTime(true), true);

      set (mode);

      Log_t (TAG, Apo("rr", s) + " / " + Ass("mode=", mode) + " / " + Bo("sf", util_tasks.te_startFlag) + " " + Ass("tt", tt.disp()));

      // Items stay null here; DoClickButton rebuilds them on every open, because the labels depend
      // on the current task time.
      assign (fA, title, null);   // items are set in DoClickButton
      call(layout);
   }

   @Override protected void DoClick (int Nr) {
      final String TAG = TAG_S("DoClick");

      // The list position is turned back into a mode before set and RR_assign use it.
      Nr = RR_Item(Nr);

      set(Nr);
      String s = util_rrule.RR_assign(Nr, util_tasks.TT().GetTime(true));
      Log_t (TAG, Apo("rr", s) + " " + Ass("mode", Nr));
      util_tasks.te_tmp.rrule.set(s);
      Log_t (TAG, Apo("rr", util_tasks.te_tmp.rrule.get()));
      tasks_edit.updateDisplayL(fA);
      Log_t (TAG, "done");
   }
}
