package com.belbelor.android.choice;

import android.app.Activity;
import android.widget.LinearLayout;

import com.quadavia.R;
import com.belbelor.INT;
import com.belbelor.STR;
import com.belbelor.android.util;
import com.belbelor.android.util_disp;
import com.belbelor.android.util_tasks;
import com.belbelor.datastore;

/**
 * Selection mode of the tasks list, index = mode (0 none, 1 all, 2 not done, 3 overdue, 4 today
 * and tomorrow, 5 repeating, 6 future), with the counts of the chosen mode.
 */
public class tasks_cnt extends base_choice_entry {
   public int fCnt_all, fCnt_sel;

   /**
    * Also recounts: fCnt_sel for the mode, fCnt_all for every task in use.
    */
   @Override public void set (int mode) {
      INT tot = INT.Int();
      fCnt_sel = util_tasks.TasksCnt(mode, tot, STR.Str());
      fCnt_all = tot.i;
      super.set(mode);
   }

   /**
    * left and right go to the title's alignment; without count the counts of the last set stay.
    */
   public void AddChoiceEntry (Activity act, LinearLayout layout, boolean left, boolean right, boolean count) {
      fA = act;
      int ids[] = {R.string.cnt_none, R.string.cnt_all, R.string.cnt_notdone, R.string.cnt_overdue, R.string.cnt_tt, R.string.cnt_rrule, R.string.cnt_future};
      CharSequence txt[] = new CharSequence [ids.length];
      for (int i = 0; i < ids.length; i++)
         txt[i] = RS(ids[i]);

      String title = RS(R.string.tasks_mode);
      tTit = util.BlkView(act, title, 14, 130, 30, left, right);
      update (130);
      tBut = util_disp.ButtonView(act);
      setLayout(tBut, 172, 45);
      ButColorS(tBut);

      assign (fA, title, txt);
      int mode = datastore.ds_TSK.kSelectMode;
      if (count) set(mode);
      else super.set(mode);
      call(layout);
   }

   @Override protected void DoClick (int Nr) {
      set(Nr);
   }
}
