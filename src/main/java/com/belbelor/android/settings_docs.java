/*
 * Builds the documents data-store settings page and keeps its values in step with profile and the
 * datastore. DispInfo creates the format selector, the hierarchical and slice toggles, a
 * size-limit field, and the sync path and selection fields, seeding each from stored values. The
 * inner sv_class, a chk, reads the widgets into its own fields in assign_local. It then compares
 * them with the stored values in is_same_local and writes them back in save_local. onClick_save
 * reports whether the file/text format changed, and DB_index selects datastore 7.
 */
package com.belbelor.android;

import android.view.View;
import android.widget.TextView;

import com.quadavia.R;
import com.belbelor.SDK_def;
import com.belbelor.android.choice.selector_entry;
import com.belbelor.chk;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.setup;

public class settings_docs extends settings_ds implements SDK_def {

   private static final String TAG_C = "settings_docs";

   private static String TAG_S( String s ) { return TAG_C + "." + s; }

   private class sv_class extends chk {
      private selector_entry typeStr = new selector_entry();
      protected boolean is_same_local()
      {
         // slice is not compared by itself; it reaches the stored values only through limit2.
         return   eq( isText, profile.docs_formatIsText, "isText" )
               && eq( hiera,  fDS.extras_dr(),           "hiera" )
               && eq( limit1, fDS.limit1,                "limit1" )
               && eq( limit2, fDS.limit2,                "limit2" )
               && eq( path,   profile.doc_SyncPath,      "path" )
               && eq( sel,    profile.doc_Sel,           "sel" )
         ;
      }
      private boolean isText = false;   private boolean hiera = false;
      private boolean slice = false;    private int limit1 = 0, limit2 = 0;
      private String path = "";         private String sel = "";
      private void set_tKB_title() { tKB.vTitle.setText( util_base.RS( slice ? R.string.max_slice_size : R.string.max_file_size ) ); }
      protected void assign_local() {
         final String TAG_ = TAG_S( "assign_local" );
         // Index 1 is the second entry of sChoice, typestring_text, so index 0 means file format.
         isText = ( typeStr.fSel == 1 );
         hiera = tHIERA_sw.isChecked();
         slice = tSLICE_sw.isChecked();
         // Relabels the size field on every assign, so its title follows the slice toggle.
         set_tKB_title();
         double d = util_disp.getTxt_double( tKB.vField );
         path = tDocSyncPath.Edit_Spec();
         sel  = tDocSel.Edit_Spec();
         // The field is read as a double and rounded, e.g. 12.6 becomes 13.
         limit1 = Math.round( (float)d );
         // The slice toggle counts only while slicing is displayed or allowed; otherwise false is
         // passed to BoInt whatever the toggle shows.
         limit2 = BoInt( slice && ( enabled.disp_slices || enabled.allowSlices ) );
         Log_t( TAG_, "d=" + d + " / " + Ass( "kB", limit1 ) + " / " + Ass( "limit2", limit2 ) );
      }  
      protected void save_local() {
         profile.docs_formatIsText = isText;
         fDS.set_extras_dr( hiera );
         fDS.limit1 = limit1;
         fDS.limit2 = limit2;
         profile.doc_SyncPath = path;
         profile.doc_Sel      = sel;
      }
   }
   private sv_class sv;
   private TToggle tHIERA_sw = TToggle.TT();
   private TToggle tSLICE_sw = TToggle.TT();
   private TEdit   tKB = TEdit.TE();
   private TEdit tDocSyncPath = TEdit.TE(), tDocSel = TEdit.TE();

   protected boolean                same_glob( boolean want_blo_auth ) {
      boolean ok = sv.is_same_ds( want_blo_auth );
      ass_glob( sv, want_blo_auth, ok );   return ok;
   }
   protected void onClick_glob( View v, boolean is_save ) {
      // Non-save clicks re-read the widgets so that sv matches what is shown.
      if ( !is_save ) sv.assign();
   }
   protected boolean onClick_save() {
      final String TAG_ = TAG_S( "onClick_save" );
      util_base.Log_t_BEGIN( TAG_ );
      // Compared before sv.save overwrites profile.docs_formatIsText; after the save the two would
      // always match.
      boolean initEng = ( sv.isText != profile.docs_formatIsText );
      sv.save();
      util_base.Log_t_END( TAG_, util_base.Bo( "initEng", initEng ) );   return initEng;
   }

   private void update_tKB() { int w = util_base.ExtDiff( this ) + 203;  util_base.setW( tKB.vTitle, w );  util_base.DownSize( tKB.vTitle, w - 20, 12, 6 ); }
   protected void onConfigurationChanged()
   {
      sv.typeStr.update();  tHIERA_sw.update();  tSLICE_sw.update();  update_tKB();
      tDocSyncPath.update();  tDocSel.update();
   }

   private void AddChoiceEntry_TypeString( selector_entry v ) {
      v.tTit = util.BlkView( this, R.string.dataformat, 12, 138, 30, false, false );
      v.tSize = 12;
      v.tBut = util_disp.ButtonView( this );
      util_base.setLayout( v.tBut, 164, 45 );
      v.update( 138 );
      util_base.ButColor( v.tBut );
      // The stored text flag preselects the matching entry of sChoice below.
      v.fSel = util_base.BoInt( profile.docs_formatIsText );
      CharSequence[] sChoice = util_base.RSC( R.string.typestring_file, R.string.typestring_text );
      v.AddChoiceEntry( this, fLa, R.string.dataformat, sChoice, false );
      Distance( 10 );
   }
   protected void DispInfo() {
      sv = new sv_class();
      sv.hiera    = fDS.extras_dr();
      // Bit 0 of limit2 restores the slice toggle, matching how assign_local writes limit2.
      sv.slice    = ( fDS.limit2 & 1 ) != 0;
      AddChoiceEntry_TypeString( sv.typeStr );
      // A limit of 0 is shown as an empty field; any other value appears as digits, e.g. 250 shows
      // "250".
      int lim = fDS.limit1;   String aLim = ( lim == 0 ? "" : "" + lim );
      tHIERA_sw.add( this, fLa, R.string.hierarchical, sv.hiera, 40, -1 );
      tSLICE_sw.add( this, fLa, R.string.slices      , sv.slice, 40, -1 );
      // The slice row is hidden unless slices are displayed or allowed.
      util_base.VisibleGone( tSLICE_sw.vBlk, enabled.disp_slices || enabled.allowSlices );
      tKB.insert( this, fLa, " ", aLim, -100, -1, true );  sv.set_tKB_title();
      update_tKB();
      Distance( 15 );
      fLa.addView( util.BlkView( this, util_base.RS( R.string.docSyncPath ), 14, 290, 25, true, false ) );
      tDocSyncPath.insert( this, fLa, " ", profile.doc_SyncPath, 290, -1, true );
      Distance( 10 );
      fLa.addView( util.BlkView( this, util_base.RS( R.string.docSelection ), 14, 290, 25, true, false ) );
      tDocSel.insert( this, fLa, " ", profile.doc_Sel, 290, -1, true );
      // With doc_sel_fix set, the editable selection field is hidden and the stored selection is
      // shown as plain text in its block instead.
      if ( setup.doc_sel_fix ) {
         tDocSel.VisibleGone( false );
         TextView fix = util.BlkView( this, profile.doc_Sel, 14, 290, 40, false, false );
         util_base.setColorBG( fix, -3355444 );
         util_base.setPadding( fix, 12, 10, 12, 0 );
         tDocSel.vBlk.addView( fix );
      }
      Distance( 5 );  Sep_Line();
   }

   protected int      DB_index()       { return 7; }

}
