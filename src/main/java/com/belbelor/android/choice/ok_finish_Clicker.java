/*
 * Attaches a click or long-click listener to the view found by label in the activity. Each press
 * opens a new ok_finish showing the subclass's getInfo text at getSize, without finishing the
 * activity. When the view is not found, no listener is set.
 */
package com.belbelor.android.choice;

import android.app.Activity;
import android.view.View;

abstract public class ok_finish_Clicker extends ok_finish {
   public ok_finish_Clicker (Activity act, int Label, boolean longClick) {
      fA = act;

      View vw = V_ (fA, Label);
      if (vw == null)
         return;

      if (longClick)
         vw.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
               do_finish();
               return true;
            }
         });
      else
         vw.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               do_finish();
            }
         });
   }

   private void do_finish() {
      new ok_finish (fA, getInfo(), getSize(), false);
   }

   // Redefine:
   abstract protected String getInfo();
   protected int getSize () { return 20; }
}
