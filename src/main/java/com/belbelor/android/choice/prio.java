/*
 * Builds the priority picker for the task being edited in util_tasks.te_tmp, offering 1 to 9 and
 * "-" as ten items. List index and stored prio differ, and PConv converts between them in both
 * directions.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.velrolin.R;
import com.belbelor.android.util_tasks;

public class prio extends base_choice_entry {

   @Override protected void set (int Nr) {
      fSel = Nr;
      util_tasks.te_tmp.UpdatePrio(tBut);
   }

   @Override protected void DoClickButton() {
      // When te_tmp reports noPrio, the button does not open the list.
      if (util_tasks.te_tmp.noPrio())
         return;
      super.DoClickButton();
   }

   public void AddChoiceEntry (Activity act) {
      fA = act;

      CharSequence txt[] = new CharSequence [10];
      for (int i = 0; i < 9; i++) {
         int i1 = i + 1;
         txt[i] = "" + i1;
      }
      txt[9] = "-";

      tBut = But_ (fA, R.id.todo_prio);
      String line = "  " + RS(R.string.todo_prio);

      int pos = 57;
      DownSize (V_(fA, R.id.prio_txt), pos, 14, 7);
      assign (fA, line, txt);

      set(PConv (util_tasks.te_tmp.prio, true));   // prio in tmp
      call(null);
   }

   @Override protected void DoClick (int Nr) {
      util_tasks.te_tmp.prio = PConv (Nr, false);
      set(Nr);
   }

   private int PConv (int Nr, boolean GetChoice) {
      int n2 = 9;
      // Example: prio 3 gives index 2 and prio 0 gives index 9; back again, index 9 gives prio 0
      // and index 4 gives prio 5.
      if (GetChoice)
         n2 = Nr == 0 ? 9 : Nr - 1;
      else
         n2 = Nr == 9 ? 0 : Nr + 1;
      return n2;
   }
}
