/*
 * Asks the user how to delete the current task entry and applies the answer to the shared
 * tasks_entry.te_cur. The flags below are read from te_cur when the object is built. They pick the
 * title and item labels and decide whether a third undo item is shown. The constructor raises
 * enabled.duringDelTasks before showing the dialog, and DoClick and DoKey_Back lower it again.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.quadavia.R;
import com.belbelor.android.menu_goto;
import com.belbelor.android.tasks_entry;
import com.belbelor.android.tzTime;
import com.belbelor.enabled;

public class del_task extends base_choice {

   /**
    * Field initialisers run before the constructor body, so te_cur must already be set when this
    * object is created.
    */
   boolean isBaseRule = tasks_entry.te_cur.RR_base(),
           del = tasks_entry.te_cur.RR_del(),
           isException = tasks_entry.te_cur.RR_exc(),
           hasUndo = isException && !tasks_entry.te_cur.isDel;

   public del_task (Activity A) {
      // With undo the items are delete, undo, cancel (n = 3), otherwise delete, cancel (n = 2).
      // Cancel sits at n-1 and is also passed as the preselected item.
      int n = hasUndo ? 3 : 2,
          title = chooseLabel(R.string.delall_qu, R.string.undo_qu, R.string.del_qu);
		CharSequence items [] = new CharSequence [n];

      // cancel last entry
      int cancel = chooseLabel(R.string.delall_no, R.string.undo_no, R.string.del_no);

      // fill items
      items[0] = RS(chooseLabel(R.string.delall_yes, R.string.undo_yes, R.string.del_yes));
      if (hasUndo)
         items[1] = RS(R.string.undo_yes);
      items[n-1] = RS(cancel);

      enabled.duringDelTasks = true;
      
      sel_call(A, title, items, n - 1, false);
   }

   /**
    * A base rule gets the delete-all text; otherwise the RR_del flag picks the undo text or the
    * plain delete text.
    */
   private int chooseLabel (int delAll, int undo, int del) {
      int label = delAll;
      if (!isBaseRule)
         label = this.del ? undo : del;
      return label;
   }

   @Override protected void DoClick (int item) {
      if (item == 0) {   // Del / IsDel / delete from list
         if (isException) {
            // restore original date and clear all entries
            tasks_entry.te_cur.nextD.assign(tasks_entry.te_cur.orig);
            tasks_entry.te_cur.due = new tzTime(0L);
            tasks_entry.te_cur.start = new tzTime(0L);
            tasks_entry.te_cur.prio = 0;
            tasks_entry.te_cur.status = 3;
            tasks_entry.te_cur.alarm = -1;
            tasks_entry.te_cur.loc = "";
            tasks_entry.te_cur.dsc = "";
         }
         // An exception is kept but emptied (isDel false), while any other entry is marked
         // deleted.
         tasks_entry.te_cur.isDel = !isException;
         menu_goto.AFinish(fA);
      }

      if (item == 1 && hasUndo) {   // undo latest exception
         tasks_entry.te_cur.isDel = true;
         menu_goto.AFinish(fA);
      }
      // else cancel: do nothing

      enabled.duringDelTasks = false;
   }

   @Override protected void DoKey_Back() {
      enabled.duringDelTasks = false;
   }
}
