/*
 * Shows a message with a single OK button. Each public constructor reduces its argument to a text
 * and calls sel_call; the default is title size 20 with no finish. When fFinish is set, OK or the
 * back key finishes the activity through menu_goto.AFinish and drops the reference to it.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.quadavia.R;
import com.belbelor.android.menu_goto;

public class ok_finish extends base_choice {
   protected ok_finish() { }
   public ok_finish (Activity act, String info) {
      call(act, info);
   }
   public ok_finish (Activity act, int info) {
      call(act, RS(info));
   }
   public ok_finish (Activity act, int title, String info) {
      call(act, RTitle(title, info));
   }
   public ok_finish (Activity act, String info, int size, boolean fFin) {
      call(act, info, size, fFin);
   }

   private void call (Activity act, String info) {
      call(act, info, 20, false);
   }
   private void call (Activity act, String info, int size, boolean fFin) {
      fFinish = fFin;
      fTitleSize = size;
      sel_call(act, info, RSC(R.string.ok), 0, false);
   }

   boolean fFinish;
   @Override protected void DoClick(int Item) {
      if (fFinish) {
         menu_goto.AFinish(fA, true);
         fA = null;
      }
   }

   @Override protected void DoKey_Back() {
      DoClick (0);
   }
}
