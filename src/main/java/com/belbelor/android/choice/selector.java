/*
 * Shows a titled list with the first item preselected and does nothing on a click.
 */
package com.belbelor.android.choice;

import android.app.Activity;

public class selector extends base_choice {   // simple choice, selector class

   protected void DoClick (int Nr) { }

   public selector (Activity A, String title, CharSequence Items[])  {
      sel_call(A, title, Items, 0, false);
   }
}   // selector
