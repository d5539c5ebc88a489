package com.belbelor.android.choice;

import android.app.Activity;

import com.quadavia.R;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.setup;

/**
 * Sync mode of a datastore as a settings row. List index n is mode n/2 (two-way, device, server),
 * slow or reload when n is odd. esdo stores list only modes 2 and 3, so there fSel lacks
 * esdo_offs().
 */
public class syncmodes extends base_choice_entry {

   /**
    * Leaves a free slot for the main switch and one for the settings entry when asked for, then n
    * mode texts. n 2 gives the esdo modes 2 and 3.
    */
   public static CharSequence[] get_tX(boolean main, boolean toSettings, int n) {
      int ids[] = {setup.normalsync, setup.slowsync, setup.updatedevice, setup.reloaddevice, setup.updateserver, setup.reloadserver};
      int offs = n == 2 ? 2 : 0;
      int l = BoInt(main) + BoInt(toSettings);
      CharSequence txt[] = new CharSequence [l + n];
      for (int i = 0; i < n; i++)
         txt[l + i] = RS(ids[i + offs]);
      return txt;
   }

   public void AddChoiceEntry (Activity a, datastore ds) {
      fA = a;
      int n = ds.esdo() ? 2 : enabled.syncModes_server ? 6 : 4;
      tBut = But_ (a, R.id.sync_mode_button);
      assign (fA, " " + RS(R.string.syncmode), get_tX(false, false, n));
      set(ds.SyncMode() - ds.esdo_offs());
      call(null);
   }

   /** Redraws the datastore icon after a change; settings_ds overrides it. */
   protected void call_bw() {}

   @Override protected void DoClick (int n) {
      set(n);
      call_bw();
   }
}
