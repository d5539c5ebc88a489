package com.belbelor.android.choice;

import android.app.Activity;

import com.elrirex.R;

/**
 * Asked after a log upload over a WiFi the app switched to. The answer goes to fItem: 0 back to the
 * old WiFi, 1 keep the current one, 2 keep the logs.
 */
public class wifi_sw extends base_choice {

   public wifi_sw (Activity act) {
      // Without an activity no dialog shows and fItem keeps 0.
      fItem = 0;
      sel_call(act, R.string.logs_wifi, RSC(R.string.yes, R.string.no, R.string.logs_keep), 0, true);
   }

   @Override protected void DoClick (int Item) {
      fItem = Item;
   }
}
