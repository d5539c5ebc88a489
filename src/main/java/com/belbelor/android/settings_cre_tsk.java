/*
 * Lets the user create one task from a title field and a start date/time picker, then stores it
 * through tasks_ops. The create button reads the inputs with Cre_GetIt and saves them with
 * Cre_SaveIt. Back finishes at once when nothing was entered; otherwise it hands off to an
 * ask_back subclass whose SaveIt reuses Cre_SaveIt. The picker callbacks edit the working syTime
 * fDueT and copy it into fSTime, which is the value that gets saved. The time shown at startup is
 * kept in m_sv so that back can tell whether the user changed it.
 */
package com.belbelor.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.velrolin.R;
import com.belbelor.ItemID;
import com.belbelor.android.choice.ask_back;
import com.belbelor.android.choice.ok_finish;
import com.belbelor.datastore;
import com.belbelor.enabled;

public class settings_cre_tsk extends Activity implements View.OnClickListener {

   private String TAG_C = "settings_cre_tsk";
   
   /**
    * Prefixes a method name with the class tag for logging, e.g. "settings_cre_tsk.onClick".
    */
   private String TAG_S( String n ) { return TAG_C + "." + n; }

   private static final int CRE_WIDTH = 300;

   private View vTitle;
   private TEdit vSubj = TEdit.TE();
   /**
    * fSTime is saved as the task's due value and fDueT is the pickers' working copy. fSFlag
    * records whether a valid time is set. fAllDay is never changed here, so false is always passed
    * on.
    */
   private tzTime fSTime;  private syTime fDueT;  private boolean fSFlag;  private boolean fAllDay = false;
   /**
    * title and m hold the inputs read by Cre_GetIt. m_sv is the time set up in onCreate, the
    * baseline that onBackPressed compares m against.
    */
   private String title;   private long m, m_sv;

   private void Cre_GetIt() {
      title = vSubj.Edit_();
      m     = fSTime.TimeMilli();
   }
   private boolean Cre_SaveIt() {
      util_base.Log_t( TAG_S( "Cre_SaveIt" ), "create" );
      // An empty title is stored as "<unnamed>" rather than rejected.
      if ( util_base.empty( title ) ) title = "<unnamed>";
      tasks_entry t = new tasks_entry( null, null );
      t.acc = util.fCurAcc;
      t.title = title;   t.due = fSTime;   t.modified = util_base.Now();
      tasks_ops tk = new tasks_ops();  ItemID ii = new ItemID();
      // A result of 0 from UpdateFields counts as success; any other result shows the cant_create
      // dialog with the quoted title.
      boolean saved = ( tk.UpdateFields( t, ii, true ) == 0 );
      if ( saved ) enabled.duringCount++;  else  new ok_finish( this, R.string.cant_create, util_base.Apo( title ) );
      return saved;
   }

   private class ask_tsk extends ask_back {
      public ask_tsk( Activity a ) { super( a, null ); }
      public boolean SaveIt() { return Cre_SaveIt(); }
   }
   
   private DatePickerDialog.OnDateSetListener mStartDateSetListener =
      new DatePickerDialog.OnDateSetListener() {
       public void onDateSet( DatePicker view, int y, int m, int d ) {
          // Only the date part of fDueT changes; its format2445 text is then re-read into fSTime
          // with fSTime's own zone, so the zone chosen in TimeDate_PickerL is kept.
          fDueT.ymd( y, m, d );
          String s = fDueT.format2445();
          fSTime.assign( s, fSTime.tz );  fSFlag = true;
          updateDisplayL();
      }
    };
    private TimePickerDialog.OnTimeSetListener mStartTimeSetListener =
      new TimePickerDialog.OnTimeSetListener() {
       public void onTimeSet( TimePicker view, int h, int m ) {
          fDueT.hms( h, m, 0 );
          String s = fDueT.format2445();
          fSTime.assign( s, fSTime.tz );  fSFlag = true;
          updateDisplayL();
      }
    };

    private void TimeDate_PickerL() {
       // This local m shadows the field. Integer division truncates to whole hours and +1 moves to
       // the next hour. Multiplying back and adding 86400000 gives that hour a day later, e.g.
       // 10:20 yields 11:00 the next day.
       long m = util_base.Now() / 3600000 + 1;
       fSTime = new tzTime( 3600000 * m + 86400000 );  fSFlag = fSTime.is_valid();
       // If that time is not valid, today(0) is used instead and fSFlag stays false.
       if ( !fSFlag ) fSTime.today( 0 );
       fSTime.tz = tzTime.tz_sys( fAllDay );
       fDueT = new syTime();
       util_disp.TimeDate_Picker( this, fSTime, fSFlag, fDueT, util_tasks.R_id_D(), true, false, fAllDay );
    }
    
    public void updateDisplayL() { util_disp.updateDisplay( this, fSTime, fSFlag, util_tasks.R_id_D(), true, fAllDay ); }

    public void onClick( View v ) {
       String TAG_ = TAG_S( "onClick" );
       if ( v == findViewById( R.id.cancel ) ) {
          util_base.Log_t( TAG_, "cancel" );   menu_goto.AFinish( this );    return;
       }
       if ( v == findViewById( R.id.create ) ) {
          Cre_GetIt();
          boolean ok = Cre_SaveIt();
          // The activity closes here only when the save succeeded.
          if ( ok ) menu_goto.AFinish( this );   return;
       }
       // The date buttons open dialog 2 and the time button opens dialog 3; onCreateDialog builds
       // both.
       if ( v == findViewById( R.id.pickTxtD ) ) updateDisplayL();  else
       if ( ( v == findViewById( R.id.pickDateOnlyD ) ) || ( v == findViewById( R.id.pickDateD ) ) )
          util.util_showDialog( this, 2 );  else
       if ( v == findViewById( R.id.pickTimeD ) )
          util.util_showDialog( this, 3 );
   }

    public void onBackPressed() {
       String TAG_ = TAG_S( "onBackPressed" );   util_base.Log_t_BEGIN( TAG_ );
       Cre_GetIt();
       // "Nothing entered" means an empty title and the same time as at startup. Any change asks
       // through ask_tsk whether to save.
       if ( util_base.empty( title ) && ( m == m_sv ) ) menu_goto.AFinish( this );  else  new ask_tsk( this );
       util_base.Log_t_END( TAG_ );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
       super.onCreate( savedInstanceState );   util_base.Log_t_BEGIN( TAG_S( "onCreate" ) );
       screenshot.prep( this );   // before setContentView
       setContentView( R.layout.settings_cre_tsk );
       util.ClrSyncTxt();
       vTitle = util_base.TitleDS( this, datastore.ds_TSK );
       util_base.ClickerCancel( this );
       util.ClickerCreate( this );
       vSubj.insertE( this, R.id.tsk_title, CRE_WIDTH ).
         setHint( R.string.hint_title ); 
       // Read after the picker is set up, so it matches the initial fSTime.
       TimeDate_PickerL();  m_sv = fSTime.TimeMilli();
       screenshot.curTitle();
       util_base.setCurTextCol( this, R.id.group_name );
       util_disp.setLineW( this, R.id.all_other );
    }

    @Override
    protected void onResume() {
       super.onResume();   screenshot.start();
    }
    
    @Override
    protected Dialog onCreateDialog( int id ) {
       // Both dialogs start from fDueT's current fields; any other id returns null.
       syTime_Info i = fDueT.time();
       switch( id ) {
          case 2: return new DatePickerDialog( this, mStartDateSetListener, i.year, i.month, i.monthDay );
          case 3: return new TimePickerDialog( this, mStartTimeSetListener, i.hour, i.minute, true );
       }
       return null;
    }

   public void onConfigurationChanged( Configuration newConfig ) {
      super.onConfigurationChanged( newConfig );
      util_base.setTitleW( this, vTitle );
      vSubj.update();
      util_disp.setPickW( this, R.id.pickTxtD );
      util_disp.setLineW( this, R.id.all_other );
   }

}
