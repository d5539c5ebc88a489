/*
 * Settings page for data store index 6, with editable file sync path and selection fields saved
 * into profile, plus a note on the file sync limit.
 */
package com.belbelor.android;

import android.view.View;

import com.quadavia.R;
import com.belbelor.profile;

public class settings_files extends settings_ds {
   private TEdit tFileSyncPath = TEdit.TE(), tFileSel = TEdit.TE();
   protected boolean onClick_save()
   { 
      profile.fileSyncPath = tFileSyncPath.Edit_Spec();
      profile.fileSel      = tFileSel.Edit_Spec();
      // Stores both fields and always returns false, unlike settings_docs, which returns true when
      // its format flag changed.
      return false;
   }
   /**
    * Has no per-click state to refresh, so clicks are ignored here.
    */
   protected void onClick_glob( View v, boolean is_save ) {}

   protected void onConfigurationChanged()
   {
      tFileSyncPath.update();  tFileSel.update();
   }

   protected void DispInfo() {
      Distance( 10 );
      fLa.addView( util.BlkView( this, util_base.RS( R.string.docSyncPath), 14, 290, 25, true, false ) );
      tFileSyncPath.insert( this, fLa, " ", profile.fileSyncPath, 290, -1, true );
      Distance( 10 );
      fLa.addView( util.BlkView( this, util_base.RS( R.string.docSelection), 14, 290, 25, true, false ) );
      tFileSel.insert( this, fLa, " ", profile.fileSel, 290, -1, true );
      Distance( 5 );
      fLa.addView( util.BlkView( this, util_base.RTitle( R.string.max_file_sync, "300" ), 12, 290, 70, false, false ) );
      Sep_Line();
   }

   protected int      DB_index()       { return 6; }
}
