/*
 * Screen for creating one calendar event from a title and a start date and time. onCreate builds
 * the pickers with a start at the next full hour and records it in m_sv. The date and time dialogs
 * update fStartT and copy it into fSTime. Create runs Cre_GetIt then Cre_SaveIt, which inserts a
 * one-hour event into the current calendar. Back asks whether to save only when a title was typed
 * or the start moved.
 */
package com.belbelor.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.velrolin.R;
import com.belbelor.android.choice.ask_back;
import com.belbelor.android.choice.ok_finish;
import com.belbelor.datastore;
import com.belbelor.enabled;

public class settings_cre_cal extends Activity implements View.OnClickListener {
	private static final int CRE_WIDTH = 300 ;
	private String TAG_C = "settings_cre_cal" ;
	private String TAG_S(String i)								{ return TAG_C + "." + i ; }
	private TEdit vSubj = TEdit.TE() ;
	private String title ;
	/**
	 * m holds the picked start in milliseconds; m_sv holds the initial start, used to detect a
	 * change on back.
	 */
	private long m, m_sv ;
	private boolean fAllDay = false ;
	private tzTime fSTime ;
	private boolean fSFlag ;
	private syTime fStartT ;
	private View vTitle ;

	/**
	 * Must run before Cre_SaveIt, which uses title and m as they were read here.
	 */
	private void Cre_GetIt() {
		title = vSubj.Edit_() ;
		m = fSTime.TimeMilli() ;
	}
	private boolean Cre_SaveIt() {
		String tag = TAG_S("Cre_SaveIt") ;
		util_base.Log_t(tag,"create") ;
		// An empty title is stored as "<unnamed>" rather than rejected.
		if (util_base.empty(title)) title = "<unnamed>" ;
		boolean found = false ;
		try {
			// The "system" zone name is resolved to the real zone before going into
			// EVENT_TIMEZONE.
			if (util_base.eq(fSTime.tz,"system"))
				fSTime.tz = util_time.SystemTZ() ;
			ContentValues values = new ContentValues() ;
			values.put(Events.CALENDAR_ID,util.fCurCal) ;
			values.put(Events.TITLE,title) ;
			values.put(Events.DTSTART,m) ;
			// The end is start plus 3,600,000 ms, so every event lasts one hour.
			long plusH = 3600000 ;
			values.put(Events.DTEND,m+plusH) ;
			values.put(Events.EVENT_TIMEZONE,fSTime.tz) ;
			Uri uri = getContentResolver().insert(util.EVENTS_URI(),values) ;
			// Success means only that insert returned a Uri; any exception is logged and counts as
			// failure.
			if (uri!=null) found = true ;
			util_base.Log_t(tag,fSTime.disp("fSTime")+" "+util_base.Bo("fnd",found)) ;
		} catch (Exception e) {
			util_base.Log_t(tag,util_base.Ass("err",e.getMessage())) ;
		}
		// On failure an ok_finish dialog names the title, and the screen stays open.
		if (found) enabled.duringCount++ ;
		else new ok_finish(this,R.string.cant_create,util_base.Apo(title)) ;
		return found ;
	}

	/**
	 * Confirmation shown on back; its SaveIt saves the values that onBackPressed just read.
	 */
	private class ask_cal extends ask_back {
		public ask_cal(Activity me) {
			super(me,null) ;
		}
		@Override
		public boolean SaveIt() {
			return Cre_SaveIt() ;
		}
	}

	@Override
	public void onClick(View v) {
		String tag = TAG_S("onClick") ;
		if (v == findViewById(R.id.cancel)) {
			util_base.Log_t(tag,"cancel") ;
			menu_goto.AFinish(this) ;
		} else if (v == findViewById(R.id.create)) {
			Cre_GetIt() ;
			if (Cre_SaveIt())
				menu_goto.AFinish(this) ;
		} else if (v == findViewById(R.id.pickTxtS))
			updateDisplayL() ;
		else if (v == findViewById(R.id.pickDateOnlyS) || v == findViewById(R.id.pickDateS))
			util.util_showDialog(this,2) ;
		else if (v == findViewById(R.id.pickTimeS))
			util.util_showDialog(this,3) ;
	}

	@Override
	public void onBackPressed() {
		String tag = TAG_S("onBackPressed") ;
		util_base.Log_t_BEGIN(tag) ;
		Cre_GetIt() ;
		// Typed text or a start that differs from m_sv means there is something to lose.
		if (!util_base.empty(title) || m!=m_sv) new ask_cal(this) ;
		else menu_goto.AFinish(this) ;
		util_base.Log_t_END(tag) ;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		util_base.Log_t_BEGIN(TAG_S("onCreate")) ;
		screenshot.prep(this) ;
		setContentView(R.layout.settings_cre_cal);
		util.ClrSyncTxt() ;
		vTitle = util_base.TitleDS(this,datastore.ds_EVENTS) ;
		util_base.ClickerCancel(this) ;
		util.ClickerCreate(this) ;
		vSubj.insertE(this,R.id.cal_title,CRE_WIDTH).setHint(R.string.hint_title) ;
		TimeDate_PickerL() ;
		// Captured after the pickers are set up, so an untouched start compares equal on back.
		m_sv = fSTime.TimeMilli() ;
		screenshot.curTitle() ;
		util_base.setCurTextCol(this,R.id.group_name) ;
		util_disp.setLineW(this,R.id.all_other) ;
	}

	@Override
	protected void onResume() {
		super.onResume();
		screenshot.start() ;
	}

	private void TimeDate_PickerL() {
		//init
		fSTime = new tzTime(1000*(3600*(1+util_base.Now()/3600000))) ;			//next o'clock
		fSFlag = fSTime.is_valid() ;
		// An invalid start falls back to today(0) before the zone is set.
		if (!fSFlag) fSTime.today(0) ;
		fSTime.tz = tzTime.tz_sys(fAllDay) ;
		fStartT = new syTime() ;
		//pick
		util_disp.TimeDate_Picker(this,fSTime,fSFlag,fStartT,util_tasks.R_id_S(),true,false,fAllDay) ;
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids 2 and 3 match the util_showDialog calls in onClick; both start from fStartT's
		// current fields.
		syTime_Info di = fStartT.time() ;
		switch (id) {
			case 2: return new DatePickerDialog(this,mStartDateSetListener,di.year,di.month,di.monthDay) ;	//date
			case 3: return new TimePickerDialog(this,mStartTimeSetListener,di.hour,di.minute,true) ;		//time
			default: return null ;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig) ;
		util_base.setTitleW(this,vTitle) ;
		vSubj.update() ;
		util_disp.setPickW(this,R.id.pickTxtS) ;
		util_disp.setLineW(this,R.id.all_other) ;
	}

	/**
	 * Both listeners update fStartT, render it with format2445 and reassign fSTime in its existing
	 * zone, then redraw; the time listener zeroes seconds.
	 */
	private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view,int year,int monthOfYear,int dayOfMonth) {
			fStartT.ymd(year,monthOfYear,dayOfMonth) ;
			String ymdhms = fStartT.format2445() ;
			fSTime.assign(ymdhms,fSTime.tz) ;
			fSFlag = true ;
			updateDisplayL() ;
		}
	} ;
	private TimePickerDialog.OnTimeSetListener mStartTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view,int hourOfDay,int minute) {
			fStartT.hms(hourOfDay,minute,0) ;
			String ymdhms = fStartT.format2445() ;
			fSTime.assign(ymdhms,fSTime.tz) ;
			fSFlag = true ;
			updateDisplayL() ;
		}
	} ;
	public void updateDisplayL() {
		util_disp.updateDisplay(this,fSTime,fSFlag,util_tasks.R_id_S(),true,fAllDay) ;
	}

}
