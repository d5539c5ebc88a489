/*
 * Common base for the per-data-store settings activities. onCreate picks the datastore by the
 * subclass's DB_index, builds the server path field and the sync mode selector, then lets DispInfo
 * add the store-specific rows. onClick closes on cancel and passes every other click to
 * onClick_glob. On save it writes the server path and sync mode before onClick_save stores the
 * rest. A true result from onClick_save restarts the engine and updates the profile before the
 * activity closes. The live instance is published in util_base.settings_ds_fA between onCreate and
 * onDestroy.
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quadavia.R;
import com.belbelor.android.choice.ok_finish;
import com.belbelor.android.choice.syncmodes;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.uiapp;

public abstract class settings_ds_base extends Activity implements View.OnClickListener {

   private String TAG_S( String n ) { return util_base.TAG_Cl( this, n ); }
   
   /**
    * Static, so it holds the index of the most recently created page, whichever instance set it.
    */
   public static int fDBn;
   private syncmodes fSM = new syncmodes();
   protected LinearLayout fLa;
   protected datastore fDS;
   private View vTitle;
   private EditText srvP;

   protected abstract int  DB_index();
   protected abstract void onClick_glob( View v );
   protected abstract boolean onClick_save();
   protected abstract void DispInfo();

   public void onClick( View v ) {
      String TAG_ = TAG_S( "onClick" );
      if ( v == findViewById( R.id.cancel ) ) {
         menu_goto.AFinish( this );
         return;
      }
      // Runs before the save check, so subclasses also see the save click here.
      onClick_glob( v );
      if ( v == findViewById( R.id.save ) ) {
         // Saving is refused while a delete-all is in progress.
         if ( enabled.DuringDelAll() ) {
            new ok_finish( this, R.string.del_wait );   return;
         }
         fDS.srvP( util_base.getTxt_cut( srvP ) );
         // The selector index is shifted by the store's esdo_offs, e.g. index 1 with offset 3
         // stores 4.
         fDS.set_SyncMode( fSM.fSel + fDS.esdo_offs() );
         boolean initEng = onClick_save();
         util_base.Log_t( TAG_, util_base.Bo( "chg", initEng ) );
         if ( initEng ) { uiapp.InitEngine();  profile.UpdateProfile(); }
         menu_goto.AFinish( this );
      }   // save
   }
   
   @Override
   protected void onCreate( Bundle savedInstanceState ) {
      super.onCreate( savedInstanceState );
      String TAG_ = TAG_S( "onCreate" );
      util_base.settings_ds_fA = this;
      fDBn = DB_index();
      fDS = datastore.dsN( fDBn );
      if ( enabled.duringCount > 0 ) {
         enabled.duringCount_brk = true;
      }
      uiapp.fMain.screenshot_prep( this );   // before setContentView
      setContentView( R.layout.settings_ds );
      vTitle = util_base.TitleDS( this, fDS );
      fLa = util_base.LL_( this, R.id.ds_entry );

      String aSrvP = fDS.srvP_LF( enabled.screenshot_active );
      // draw.D is captured here and put back after the icon is shown when screenshots are active,
      // so that mode leaves it as it was.
      int saveD = fDS.draw.D;
      LinearLayout srvLa = util_base.LL_( this, R.id.serverpath );
      srvP = new EditText( this );
      util_base.setTxt( srvP, aSrvP );
      util_base.setTxtSize( srvP, 14 );
      util_base.setLayout( srvP, 290, 40 );
      util_base.setColor( srvP, -16777216 );
      util_base.setColorBG( srvP, util_base.Color( R.color.edit ) );
      srvP.setHorizontallyScrolling( true );
      util_base.setPadding( srvP, 5, 10, 5, 10 );
      srvLa.addView( srvP );
      // The server path label and field are both hidden when the datastore's is_enabledRemFix is
      // set.
      util_base.VisibleGone( this, R.id.serverpath_txt, !fDS.is_enabledRemFix );
      util_base.VisibleGone( srvP, !fDS.is_enabledRemFix );

      util_base.ClickerCancel( this );
      util_base.ClickerSave( this );
      fSM.AddChoiceEntry( this, fDS );
      
      util_base.Distance( this, fLa, 15 );
      // Subclass rows are placed after the sync mode selector and spacing.
      DispInfo();

      util_base.Visible( this, R.id.ds_icon, fDS.draw.D, true );
      if ( enabled.screenshot_active ) fDS.draw.D = saveD;
      
      util_base.Log_t_END( TAG_ );
   }

   @Override
   protected void onResume() {
      super.onResume();
      String TAG_ = TAG_S( "onResume" );
      util_base.Log_t_BEGIN( TAG_ );
      uiapp.fMain.screenshot_start();
      util_base.Log_t_END( TAG_ );
   }

   public void onConfigurationChanged( Configuration newConfig ) {
      super.onConfigurationChanged( newConfig );
      String TAG_ = TAG_S( "onConfigurationChanged" );
      util_base.Log_t_BEGIN( TAG_ );
      util_base.setTitleW( this, vTitle );
      util_base.Log_t_END( TAG_ );
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      String TAG_ = TAG_S( "onDestroy" );
      util_base.settings_ds_fA = null;
      util_base.Log_t_END( TAG_ );
   }

}
