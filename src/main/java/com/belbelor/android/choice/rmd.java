/*
 * Builds a reminder-offset button whose list holds the REMS minute values, the entry's own value
 * if REMS lacks it, and a leading default item when fWithDefault is set. AddChoiceEntry merges
 * mins into reminderValues in sorted position and selects it. info formats an item and also writes
 * that item's minutes into mins, which is why DoClickButton saves and restores mins around
 * building the list.
 */
package com.belbelor.android.choice;

import android.app.Activity;
import android.widget.LinearLayout;

import com.quadavia.R;
import com.belbelor.android.util;
import com.belbelor.android.util_disp;

public class rmd extends base_choice_entry {
   private static final String TAG_C = "choice.rmd";
   private static String TAG_S (String s) {
      return TAG_C + "." + s;
   }

   private static final int HOUR_MINS = 60, DAY_MINS = 24 * HOUR_MINS, WEEK_MINS = 7 * DAY_MINS;
   private static final int REMS [] = {-1, 1, 5, 10, 15, 20, 25, 30, 45, HOUR_MINS, 2 * HOUR_MINS, 3 * HOUR_MINS, 12 * HOUR_MINS, DAY_MINS, 2 * DAY_MINS, WEEK_MINS};
   private static final int BUTTON_SMALLER = 135, BUTTON_WIDTH = 195;
   public int mins, fOffs;
   public boolean fWithDefault;
   private int reminderValues[];

   private String info (int nr, boolean fShow) {
      final String TAG = TAG_S("info");
      boolean fDef = fWithDefault && nr == 0;
      // When fWithDefault is set, item 0 is the default, so fOffs (1, else 0) shifts the other
      // indexes onto reminderValues; -2 marks the default and -1 marks none.
      mins = fDef ? -2 : reminderValues != null ? reminderValues[nr - fOffs] : -1;
      if (fShow)
         Log_t (TAG, Ass("mins", mins));

      if (mins < 0)
         return RS(fDef ? R.string.default_rmd : R.string.none);

      boolean fHour = mins % HOUR_MINS == 0,
              fDay  = mins % DAY_MINS  == 0,
              fWeek = mins % WEEK_MINS == 0;

      // Units grow only while the value divides evenly: 120 gives 2 hours, 2880 gives 2 days and
      // 90 stays 90 minutes. The checks below switch to the singular for exactly 1, 60 or 1440.
      int _mins = mins, t = R.string.minutes;
      if (_mins >= HOUR_MINS && fHour) {
         _mins /= HOUR_MINS;
         t = R.string.hours;
         if (mins >= DAY_MINS && fDay) {
            _mins /= DAY_MINS / HOUR_MINS;
            t = R.string.days;
            if (mins >= WEEK_MINS && fWeek) {
               _mins /= WEEK_MINS / DAY_MINS;   // week
               t = mins == WEEK_MINS ? R.string.week : R.string.weeks;
            }
         }
      }
      if (mins == 1)   t = R.string.minute;
      else if (mins == HOUR_MINS) t = R.string.hour;
      else if (mins == DAY_MINS)  t = R.string.day;

      return _mins + " " + RS(t);
   }

   @Override protected void set (int Nr) {
      Log_t ("set", "" + Nr);
      fSel = Nr;
      tBut.setText(info(fSel, true));
   }

   @Override protected void DoClickButton() {
      int Nr = mins,
         n = reminderValues.length;

      if (fWithDefault)   n++;

      CharSequence txt[] = new CharSequence [n];
      for (int i = 0; i < n; i++)
         txt[i] = info(i, false);
      setItems(txt);

      mins = Nr;
      super.DoClickButton();
   }

   public void AddChoiceEntry (Activity act, LinearLayout layout, boolean fSetDefault) {
      fA = act;
      fWithDefault = fSetDefault;

      fOffs = BoInt(fWithDefault);

      int _y = 45, y0 = fWithDefault ? 14 : 12;
      String title = RS(fWithDefault ? R.string.reminder : R.string.reminder_default);
      int x = fWithDefault ? BUTTON_WIDTH : BUTTON_SMALLER, pos = 302 - x;

      if (!fWithDefault)
         pos += 3;

      // create fitting array
      int n = Len(REMS),
         i = 0, fSel = 0, fGetDefault = 0;
      boolean found = false;
      // The scan stops at the first equal value or the first larger one, so i is the insertion
      // point, and mins -2 counts as found at once. Example: mins 7 passes -1, 1 and 5 and stops
      // at 10, giving i = 3.
      for (i = 0; i < n; i++)
         if (mins == -2 || mins == REMS[i]) {
            found = true;
            break;
         } else if (mins < REMS[i])
            break;

      int p = i;
      if (mins > REMS[n - 1])
         p = n;

      int n1 = n;
      if (!found)
         n1++;
      reminderValues = new int [n1];

      // Without a match the array is one longer and mins is placed at p, with the REMS values
      // filling the rest in order; here fSel is only the read index into REMS.
      for (i = 0, fSel = 0; i < n1; i++)
         reminderValues[i] = !found && i == p ? mins : REMS[fSel++];

      String title1 = fWithDefault ? title + ":" : title;
      tTit = util.BlkView(act, title1, y0, 130, 30, fWithDefault, fWithDefault);
      if (fWithDefault)
         setPadding(tTit, 6, 0, 0, 0);
      update (pos);
      tBut = util_disp.ButtonView(act);

      setLayout(tBut, x,_y);
      ButColorS(tBut);

      setTitle (title1);

      set(fGetDefault = mins == -2 ? 0 : p + fOffs);
      call(layout);
   }

   @Override protected void DoClick (int Nr) {
      set(Nr);
   }
}
