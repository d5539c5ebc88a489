/*
 * Shows the sync-mode list for the datastore whose block or settings block was passed to
 * SelSyncMode and applies the choice. The constructor prebuilds main and normal label sets, full
 * length (6 or 4 entries, depending on enabled.syncModes_server) and a 2-entry esdo variant.
 * SelSyncMode scans datastores 0..15 and fills the shared fields for the first match. DoClick
 * reads those fields to remove the item offsets before storing the mode and refreshing the display
 * and profile.
 */
package com.belbelor.android.choice;

import android.app.Activity;
import android.view.View;

import com.elrirex.R;
import com.belbelor.android.bw;
import com.belbelor.android.main_util;
import com.belbelor.android.menu_goto;
import com.belbelor.android.util;
import com.belbelor.android.util_divers;
import com.belbelor.android.util_perm;
import com.belbelor.datastore;
import com.belbelor.during;
import com.belbelor.enabled;

public class sel_sync extends base_choice {
   private datastore ds;
   private boolean is_set, isNormal, mainSw, mainNow, toSettings, enabledOnly, esdo;
   private CharSequence normalModes[], normalModesEsdo[], mainModes[], mainModesEsdo[];

   public sel_sync (Activity A, boolean _mainSw, boolean _toSettings, boolean _enabledOnly) {
      mainSw = _mainSw;
      toSettings = _toSettings;
      enabledOnly = _enabledOnly;

      int l = enabled.syncModes_server ? 6 : 4;
      normalModes = syncmodes.get_tX(false, toSettings, l);
      normalModesEsdo = syncmodes.get_tX(false, toSettings, 2);
      mainModes = syncmodes.get_tX(true, toSettings, l);
      mainModesEsdo = syncmodes.get_tX(true, toSettings, 2);
      assign(A, 0, mainSw ? mainModes : normalModes);
   }

// Clickhandling
   @Override protected void DoClick (int Item) {
      if (ds == null)
         return;

    // Switch DS on/off
      boolean fItemMain = mainNow && Item == 0;
      if (fItemMain) {
         ds.is_enabled ^= true;
         util.ActiveDS (fA, ds, false);
      } else
      if (toSettings && Item == BoInt(mainNow))
         menu_goto.AGoto(fA, ds.settings_class, 14, false);

      else {
         String txt = getItem (Item);

         int offs = esdo ? 2 : 0;
         // Example: main screen with a settings item and esdo on, click 3: 3 - 1 - 1 = 1, plus the
         // offset 2 gives mode 3.
         if (mainNow) Item--;       // sync/on
         if (toSettings) Item--;    // ds

         ds.set_SyncMode(Item + offs);
         if (isNormal && mainNow) {
            ds.s1_txt = "";
            util.ActiveTextCol(util.Vo_(ds.s1), ds.s1_txt, ds.is_enabled);
            ds.s2_txt = txt;
            util.ActiveTextCol(util.Vo_(ds.s2), ds.s2_txt, ds.is_enabled);
         }
         if (is_set) {
            setTxt((View) ds.set_mode, txt);
         }
         bw.set_bitmap(is_set, ds);
      }

      util.UpdateProfile_DB();
   }

   public boolean SelSyncMode (View view) {
      if (during.session() || !main_util.fThread_ok()) return false;

      for (int i = 0; i < 16; i++) {
         ds = datastore.dsN(i);
         isNormal = ds.block == view;
         is_set   = ds.set_block == view;
         if (!(isNormal || is_set) || (enabledOnly && !ds.Enabled())) continue;

         boolean fDisable = util_perm.Denied(ds) || !ds.withDS();

         int Item = fDisable ? 0 : ds.SyncMode();
         mainNow = mainSw && !ds.EnabledAlways();

       // MAIN SCREEN:
       // function activate/deactivate exists
         esdo = ds.esdo();
         // esdo datastores use the 2-entry lists, so the stored mode is reduced mod 2 here, and
         // DoClick adds the offset 2 back.
         if (esdo) Item %= 2;

         CharSequence items[] =
            mainNow ?
               esdo ? mainModesEsdo : mainModes :   // max 4
               esdo ? normalModesEsdo : normalModes;   // max 4/6

         // nothing to select here: try the next datastore
         if (fDisable && !mainNow) continue;

         // A datastore that is denied or lacks a DS still gets a one-slot list, holding only the
         // main switch label.
         if (fDisable) items = new String[1];
         setItems(items);

         String Nm = disp_Nm(ds, true);

         int l = BoInt(mainNow);
         if (mainNow) {
            // The preselection shifts by one for each leading extra item: the on/off label at 0
            // and the settings entry at index l.
            Item++;
            items[0] = util_divers.SyncMode_MainSw(ds);
         }
         String name = " " + RS(R.string.syncmode) + "  " + Parans(Nm);
         if (toSettings && !fDisable) {
            Item++;
            items[l] = Nm + " " + RS(R.string.settings_title);
         }

         sel_call (fA, name, items, Item, false);
         return true;
      }
      return false;
   }
}
