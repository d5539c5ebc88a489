package com.belbelor.android.choice;

import android.app.Activity;
import android.view.View;

import com.priteno.R;

/**
 * WiFi condition of timed sync: 0 WiFi or mobile, 1 WiFi only (check only), 2 switch WiFi on.
 * The caller reads fSel > 0 as wifiReq and fSel == 1 as wifiChkOnly.
 */
public class wifi_sel extends base_choice_entry {

   public View AddChoiceEntry (Activity a, int id, boolean wifiReq, boolean wifiChkOnly) {
      fA = a;
      tBut = But_ (a, id);
      assign (fA, " " + RS(R.string.tsync_wifi), RSC(R.string.tsync_wifi_or_mobile, R.string.tsync_wifionly, R.string.tsync_wifi_enable));
      set(!wifiReq ? 0 : wifiChkOnly ? 1 : 2);
      call(null);
      return tBut;
   }

   @Override protected void DoClick (int n) {
      set(n);
   }
}
