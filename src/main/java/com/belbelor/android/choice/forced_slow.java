/*
 * Shows a yes/no warning naming the datastore. fDoit is cleared first and becomes true only when
 * item 0, yes, is clicked.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.elrirex.R;
import com.belbelor.datastore;

public class forced_slow extends base_choice {

   public forced_slow (Activity act, datastore ds) {
      fDoit = false;
      sel_call(act, RTitleA(R.string.warn_forcedslow, disp_Nm(ds, true)), RSC(R.string.yes, R.string.no), 1, true);
   }

   @Override protected void DoClick (int Item) {
      fDoit = (Item == 0);
   }
}
