package com.belbelor.android.choice;

import android.app.Activity;

import com.velrolin.R;
import com.belbelor.android.util_tasks;

/**
 * Task status; the index is tasks_entry.status: 0 completed, 1 needs action ("-"), 2 in process,
 * 3 cancelled.
 */
public class status extends base_choice_entry {

   public void AddChoiceEntry (Activity act) {
      fA = act;
      CharSequence txt[] = {RS(R.string.completed), "-", RS(R.string.inprocess), RS(R.string.cancelled)};

      tBut = But_ (fA, R.id.todo_status);
      assign (fA, "  " + RS(R.string.todo_status), txt);
      set(util_tasks.te_tmp.status);
      call(null);
   }

   @Override protected void DoClick (int Nr) {
      util_tasks.te_tmp.status = Nr;
      set(Nr);
      // Completed and cancelled tasks show no priority.
      util_tasks.te_tmp.UpdatePrio(But_(fA, R.id.todo_prio));
   }
}
