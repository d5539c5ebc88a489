/*
 * Builds and handles the calendar settings screen. DispInfo lays out controls for the date range,
 * attendees and organizer, visibility, event flags and forced UIDs. When accounts exist and
 * UpdateCalendarInfo returns true, it then hides the attendee switches and the UID controls. The
 * inner sv_class copies widget state in assign_local, compares it with fDS, profile and enabled in
 * is_same_local, and writes it back in save_local. onClick_glob re-reads the widgets and refreshes
 * which dependent fields are shown; onClick_save stores the copy and writes changed calendar
 * colors to the calendar provider. DispInfo must run first, because it creates sv.
 */
package com.belbelor.android;

import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.quadavia.R;
import com.belbelor.account;
import com.belbelor.android.choice.selector_entry;
import com.belbelor.chk;
import com.belbelor.dat_arr;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.setup;

public class settings_calendar extends settings_ds
{
  private static String TAG_C = "settings_calendar";

  /**
   * Builds per-method log tags, for example "settings_calendar.assign_local".
   */
  private static String TAG_S( String name ) { return TAG_C + "." + name; }
  
  /**
   * Indexes into the visibility choice; they match the item order built from is_public and
   * is_private in AddChoiceEntry_Vis.
   */
  final private int IS_PUBLIC  = 0;
  final private int IS_PRIVATE = 1;

  /**
   * Organizer text read from "org.txt" in Attendees, after unescaping and CutSP. is_same_local
   * uses it as the stored value, and it stays null in screenshot mode.
   */
  private String glob_altORG = null;
  
  /**
   * Created by DispInfo; every click, save and comparison method dereferences it.
   */
  private sv_class sv;
  
  private TextView tDistF;
  private selector_entry tVis = new selector_entry();
  
  private TToggle  tDR_sw     = TToggle.TT_Bold();
  private   TEdit  tDaysP_edit = TEdit.TE();
  private   TEdit  tDaysF_edit = TEdit.TE();
  private TToggle  tAttCLI_sw = TToggle.TT();
  private TToggle  tAttSRV_sw = TToggle.TT();
  private TToggle  tUsrOrg_sw = TToggle.TT();
    private TEdit  tAlt_org   = TEdit.TE();
    private TEdit  tUsr_org   = TEdit.TE();

  private TToggle  tUZ_sw     = TToggle.TT();
  private TToggle  tAllDay_sw = TToggle.TT();
  private TToggle  tOracle_sw = TToggle.TT();
  private TToggle  tUID_G     = TToggle.TT();
  private TToggle  tUID_O     = TToggle.TT();

  private TSep tSepA = TSep.TS();
  private TSep tSep  = TSep.TS();

  @Override
  protected void onClick_glob( View v, boolean disp_allCat )
  { sv.assign();
    util_base.Log_t( "onClick_glob", util_base.Ass("v",v)+" / "+util_base.Ass("cat_img",cat.vImg)+" / "+util_base.Bo("calCat_glob",enabled.calCat_glob)+" / "+util_base.Bo("xCAT",sv.calCat)+" / "+util_base.Bo("longClick",disp_allCat) );
    // A tap on the category image opens the category screen only when the category switch is on.
    // It returns either way, so no visibility refresh follows.
    if ( v == cat.vImg && v != null )
    { if ( sv.calCat )
      { settings_calendar.disp_allCat = disp_allCat;
        menu_goto.AGoto( this, settings_categories.class, 11, false );
      }
      return;
    }

    if ( v == util_base.V_( this, R.id.save ) )
      return;

    // The day fields are editable only while the date range switch is on, and shown only when
    // ui_vis_dr also allows it.
    tDaysP_edit.ActVis( sv.extras );
    util_base.VisibleGone( tDaysP_edit.vBlk, sv.extras && fDS.ui_vis_dr() );

    tDaysF_edit.ActVis( sv.extras );
    util_base.VisibleGone( tDaysF_edit.vBlk, sv.extras && fDS.ui_vis_dr() );

    {
      boolean ui_vis_org = fDS.ui_vis_org();
      // Organizer fields are enabled only if attendees sync in at least one direction. The
      // alternative organizer and the server user field are shown one at a time, chosen by
      // usr_as_org.
      boolean b2 = (sv.syncAttToCli || sv.syncAttToSrv);
      util_base.VisibleGone( tUsrOrg_sw.vBlk, b2 && ui_vis_org );
      tAlt_org.ActVis( b2 );
      util_base.VisibleGone( tAlt_org.vBlk,!sv.usr_as_org && ui_vis_org );
      tUsr_org.ActVis( b2 );
      util_base.VisibleGone( tUsr_org.vBlk, sv.usr_as_org && ui_vis_org );
    }

    // The arrow on the category image follows the current switch state.
    util_base.SetArrow( cat.vImg, sv.calCat );
  }
  
  @Override
  protected boolean onClick_save()
  { if  ( enabled.disp_colAcc && util.acc_col_edit != null )
      setup.acc_col = util.acc_col_edit.Edit_cut();
    
    // Computed before sv.save, because save_local overwrites profile.calCat and the two would then
    // always match. True only when global categories are on and the category switch changed.
    boolean ReReSync = enabled.calCat_glob &&  (profile.calCat != sv.calCat);

    sv.save();
    
    final dat_arr dEnt = dat_arr.dEnt;
   
    // Colors are pushed only when the entry table has a column 6 and the color table tTb exists.
    // The number of calendars comes from the length of column 6.
    if ( dEnt.colN() > 6 && tTb != null )
    { int ng  = util_base.Len( dEnt.dA[6].value );
      for ( int i=0; i < ng; i++ ) 
      { String cal   = dEnt.get( 0, i );
        String aStr  = dEnt.get( 1, i );
        account acc  = new account( dEnt, i, false, true );
        int attFlags = util_base.atoi( dEnt.get( 4,i ) );
        int colOld   = util_base.atoi( dEnt.get( 6,i ) );
        // tTb is offset by one, so entry i+1 holds the chosen color for calendar row i.
        int col      = tTb[i+1].col;
        String dbg = util_base.Ass("col",util_base.HexStr(colOld) );
        if ( col != colOld )
             dbg += "    => " + util_base.HexStr(col);
          // Only calendars whose color actually changed are written.
          if ( col != colOld )
      {
        util_base.Log_t("onClick_save"
        		, util_base.Ass("i",i)+" "+dbg
	            +" / "+util_base.Ass("cal",cal)+" "+util_base.Apo(aStr)
	            +" / "+acc.disp()
	            +" / "+util_base.Ass("att",attFlags)
	            );

        {
          String[] cF         = util_events.CALS_FIELDS();
          util_base.Log_t("onClick_save",  util_base.Ass("cal",cal)+" "+util_base.Ass("cF[ 6 ]",cF[6]) );  
          try
          { ContentValues values = new ContentValues();
            values.put (cF[ 6 ], col );
            // Targets the single calendar row by appending its id to the calendars URI, then
            // adapts the URI to the row's account.
            Uri uri = Uri.withAppendedPath( util.CALS_URI(), cal );
            
            uri = util.SyncAdapterUri( uri, acc, false );
            util_base.Log_t("onClick_save", util.url_(uri) );  
            
            // update returns the number of rows changed; the value is only logged. Any exception
            // is logged, and the loop continues with the next calendar.
            int cntU = util_base.appResolver.update( uri, values, null, null );
            util_base.Log_t("onClick_save", util_base.n_(cntU) );  
          }
        catch ( Exception e )
        { util_base.Log_t("onClick_save", "Color change of "+cal+" not successful" );
        }
        }
      }}
      // Runs once after all calendars have been processed.
      fDS.copy_col(false);
    }
    
    // Tells the caller whether a resync is needed because the category setting changed.
    return ReReSync;
  }
  
  @Override
  protected boolean same_glob( boolean resync_critical )
  { boolean same = sv.is_same_ds(resync_critical);
    ass_glob( sv, resync_critical, same );
    return same;
  }
  
  @Override
  protected void onConfigurationChanged()
  { tDR_sw    .update();
    tDaysP_edit.update();
    tDaysF_edit.update();
    tAttCLI_sw.update();
    tAttSRV_sw.update();
    tUsrOrg_sw.update();
    tAlt_org  .update();
    tUsr_org  .update();
    tVis        .update();
    tUZ_sw.update();
    tAllDay_sw.update();
    tOracle_sw.update();
    tUID_G.update();
    tUID_O.update();
  }

  /**
   * Holds one copy of the screen's editable state between reading the widgets and saving it.
   */
  private class sv_class extends chk
  {
    private boolean extras; 
    private int     limit1;
    private int     limit2;
    private boolean syncAttToCli; 
    private boolean syncAttToSrv; 
    private boolean usr_as_org; 
    private String  altORG;
    private boolean visPRIV;
    private boolean calCat;
    private boolean evt_userZone;
    private boolean allDayFlag;
    private boolean oracleStatus;
    private boolean forced_uid_G;
    private boolean forced_uid_O;

    @Override
    protected void assign_local()
    {   Log_t( TAG_S("assign_local"), "" );
      extras        = tDR_sw.isChecked();

      // The past and future day counts are parsed from the edit fields as integers.
      limit1 = atoi( tDaysP_edit.Edit_cut() );
      limit2 = atoi( tDaysF_edit.Edit_cut() );

      syncAttToCli  = tAttCLI_sw.isChecked();
      syncAttToSrv  = tAttSRV_sw.isChecked();
      usr_as_org    = tUsrOrg_sw.isChecked();

      evt_userZone  = tUZ_sw.isChecked();
      allDayFlag    = tAllDay_sw.isChecked();
      oracleStatus  = tOracle_sw.isChecked();
      forced_uid_G  = tUID_G.isChecked();
      forced_uid_O  = tUID_O.isChecked();
      visPRIV       = tVis.fSel == IS_PRIVATE;

      altORG        = tAlt_org.Edit_cut();
      // Stays false whenever global categories are disabled, whatever the switch shows.
      calCat        = enabled.calCat_glob && cat_sw.isChecked();
    }

    @Override
    protected boolean is_same_local()
    {
        String TAG = TAG_S( "is_same_local" );
        
        // The day limits are compared only while the stored date range flag is on, so edits to
        // hidden limits do not count as a change. The category flag is compared only when global
        // categories are enabled.
        boolean ok
            =        eq(extras,          fDS.extras_dr()    ,"extras_dr"    )
                && (!fDS.extras_dr() ||
                    (  eq(limit1,        fDS.limit1         ,"limit1"       )
                        && eq(limit2,        fDS.limit2         ,"limit2"     ) ) )

                && eq(syncAttToCli, profile.syncAttToCli,"syncAttToCli")
                && eq(syncAttToSrv, profile.syncAttToSrv,"syncAttToSrv")
                && eq(usr_as_org,   profile.usr_as_org,  "usr_as_org"  )
                && eq(evt_userZone,  profile.evt_userZone,  "evt_userZone"   )
                && eq(allDayFlag,    profile.allDayFlag,    "allDayFlag"     )
                && eq(oracleStatus,  profile.oracleStatus,  "oracleStatus"   )
                && eq(forced_uid_G,  enabled.forced_uid_G,  "forced_uid_G"   )
                && eq(forced_uid_O,  enabled.forced_uid_O,  "forced_uid_O"   )
                && eq(visPRIV,       profile.visPRIV,       "visPRIV"        )

                && eq(altORG,        glob_altORG,           "altORG"         )
                && (!enabled.calCat_glob
                    || eq(calCat, profile.calCat, "calCat")
                    )
        ;
        Log_t(TAG, Bo("ok",ok));

        return ok;
    }
    
    @Override
    protected void save_local()
    {
      Log_t( TAG_S( "save_local" ), "" );
      fDS.set_extras_dr( extras );
      fDS.limit1         = limit1;
      fDS.limit2         = limit2;

      profile.syncAttToCli = syncAttToCli;
      profile.syncAttToSrv = syncAttToSrv;
      profile.usr_as_org   = usr_as_org;
      profile.evt_userZone = evt_userZone;
      profile.allDayFlag   = allDayFlag;
      profile.oracleStatus = oracleStatus;
      enabled  .forced_uid_G = forced_uid_G;
      enabled  .forced_uid_O = forced_uid_O;
      // Encodes the two UID flags for uid.txt. G adds 2 if on and 1 if off; O adds 2 if on and 0
      // if off. Both off gives 1, only G gives 2, only O gives 3, both on give 4.
      int mask = (enabled.forced_uid_G ? 2:1) + (enabled.forced_uid_O ? 2:0);
      VA_WriteL( "uid.txt", mask );

      profile.visPRIV      = visPRIV;
      
      setup.alt_org( altORG );
 	    // The organizer text is escaped before writing; Attendees reverses this with EscOut and
 	    // CutSP.
 	    VA_Write( "org.txt", EscIn(altORG) );
             
      // Matches assign_local: the category flag is stored only while global categories are
      // enabled.
      if ( enabled.calCat_glob )
        profile.calCat      = calCat;
    }

  }

  /**
   * In screenshot mode, the date range is forced on with 30 past and 60 future days. Otherwise the
   * stored values are used.
   */
  private void DateRange()
  { boolean vis      = fDS.ui_vis_dr();
    boolean demo     = screenshot.active();
    boolean extras   = demo || fDS.extras_dr();
    String limit1Str = ""+(demo ? 30 : fDS.limit1);
    String limit2Str = ""+(demo ? 60 : fDS.limit2);
    tDR_sw    .add( this, fLa, R.string.date_range, extras, 40, -1 );
    util_base.setTxtSize( tDR_sw.vTit, 14 );
    tDR_sw.update();
    
    Distance(5);
    
    // The switch itself depends only on ui_vis_dr; the day fields also need the switch to be on.
    util_base.VisibleGone( tDR_sw.vBlk, vis );

    tDaysP_edit.insert( this, fLa, R.string.past_days  , limit1Str, 0, -1, extras );
    util_base.VisibleGone( tDaysP_edit.vBlk, extras && vis );

    tDaysF_edit.insert( this, fLa, R.string.future_days, limit2Str, 0, -1, extras );
    util_base.VisibleGone( tDaysF_edit.vBlk, extras && vis );
    
    if ( vis )
      Sep_Line();
  }

  /**
   * Re-reads "org.txt" each time the screen is built, and passes the result to setup.alt_org.
   */
  private void Attendees()
  { boolean ui_vis_org = fDS.ui_vis_org();

    final boolean demo = screenshot.active();
    String altORG;
    if ( demo )
      altORG = screenshot.USR();
    else
    {
      glob_altORG = util_base.VA_Read( "org.txt" );
      
      glob_altORG = util_base.EscOut( glob_altORG );
      glob_altORG = util_base.CutSP( glob_altORG );
      setup.alt_org( glob_altORG );
      altORG      = glob_altORG;
    }

    // The user-as-organizer field shows the server user name and cannot be edited, since doEdit is
    // cleared before insert.
    String srvUsr = demo ? screenshot.USR() : profile.serverUsr_cut;

    boolean syncAttToCli         =     profile.syncAttToCli;
    tAttCLI_sw.add( this, fLa, R.string.attendeesC, syncAttToCli, 90 );
    
    boolean syncAttToSrv         =     profile.syncAttToSrv;
    tAttSRV_sw.add( this, fLa, R.string.attendeesS, syncAttToSrv, 50 );
    
    boolean usr_as_org         =       profile.usr_as_org;
    tUsrOrg_sw  .add( this, fLa, R.string.usr_as_org, usr_as_org, 50 );
    boolean vis = syncAttToCli || syncAttToSrv;
    util_base.VisibleGone( tUsrOrg_sw.vBlk, vis && ui_vis_org );

    String s = util_base.RS( R.string.alt_org );
              tAlt_org.insert( this, fLa, s, altORG, 195, -1, vis );
          util_base.setH( tAlt_org.vTitle, 50 );
    util_base.VisibleGone( tAlt_org.vBlk, !usr_as_org && ui_vis_org );

                       tUsr_org.doEdit = false;
              tUsr_org.insert( this, fLa, s, srvUsr, 195, -1, vis );
          util_base.setH( tUsr_org.vTitle, 50 );
    util_base.VisibleGone( tUsr_org.vBlk, usr_as_org && ui_vis_org );

    // Without organizer UI, tSepA is replaced by a fresh separator that gets no line.
    if ( ui_vis_org )
      tSepA.Sep_Line( this, fLa );
    else
      tSepA = TSep.TS();
  }

  /**
   * Builds the public/private choice; fSel starts at 1 for private and 0 for public, matching
   * IS_PRIVATE and IS_PUBLIC.
   */
  private void AddChoiceEntry_Vis()
  { boolean vis = fDS.ui_vis_visibility();

    String s = util_base.RS( R.string.visibility );
    tVis.tTit   = util.BlkView( this, s, 12, 203, 42, false, false );
    
    tVis.tSize  = 12;
    tVis.update(203);

    tVis.tBut = util_disp.ButtonView( this );
    util_base.setLayout( tVis.tBut, 104, 42 );
    util_base.ButColor( tVis.tBut );
    tVis.fSel = profile.visPRIV ? 1 : 0;
    
    CharSequence[] items = util_base.RSC(R.string.is_public,R.string.is_private);
    tVis.AddChoiceEntry( this, fLa, R.string.visibility, items, false );

    util_base.VisibleGone( tVis.tBlk, vis );
    if ( vis )
      Distance(17);
  }

  private void AllDay_And_Filter_Flag()
  { boolean ui_vis_more  = fDS.ui_vis_more();
    boolean ui_vis_vis   = fDS.ui_vis_visibility();
    
    tUZ_sw.add( this, fLa, R.string.userzone_flag, profile.evt_userZone, 50 );
    util_base.VisibleGone( tUZ_sw.vBlk, ui_vis_more );

    tAllDay_sw.add( this, fLa, R.string.allday_flag, profile.allDayFlag, 60 );
    util_base.VisibleGone( tAllDay_sw.vBlk, ui_vis_more );

    tOracle_sw.add( this, fLa, R.string.oracle_flag, profile.oracleStatus, 40 );
    // The oracle switch needs both ui_vis_more and enabled.disp_oracle_filter.
    util_base.VisibleGone( tOracle_sw.vBlk, ui_vis_more && enabled.disp_oracle_filter );

    if ( ui_vis_vis || ui_vis_more )
      Sep_Line();
  }

  private void ForceUID()
  { tDistF = Distance(7);
    boolean forced_uid_G = enabled.forced_uid_G;
              tUID_G.add( this, fLa, R.string.force_uid_g, forced_uid_G, 50 );
    boolean forced_uid_O = enabled.forced_uid_O;
  	          tUID_O.add( this, fLa, R.string.force_uid_o, forced_uid_O, 50 );
    tSep.Sep_Line( this, fLa );
  }

  @Override
  protected void DispInfo()
  { sv = new sv_class();
    DateRange();
    Attendees();
    AddChoiceEntry_Vis();
    AllDay_And_Filter_Flag();
    ForceUID();
    // UpdateCalendarInfo is called only when HasAccounts returns true, because && short-circuits.
    boolean has_accounts = fDS.ai.HasAccounts() && UpdateCalendarInfo(); 
    if ( has_accounts )
    { util_base.VisibleGone( tAttCLI_sw.vBlk, false );
      util_base.VisibleGone( tAttSRV_sw.vBlk, false );
      tSepA.VisibleGone(false);
      util_base.VisibleGone( tDistF, false );
      util_base.VisibleGone( tUID_G.vBlk, false );
      util_base.VisibleGone( tUID_O.vBlk, false );
      tSep.VisibleGone(false);
    }
  }

  /**
   * Data store index this screen edits.
   */
  @Override
  protected int DB_index() { return 1; }

}
