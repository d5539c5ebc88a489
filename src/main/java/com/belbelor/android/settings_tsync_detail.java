/*
 * An activity that edits a recurring time-sync schedule: seven weekday check boxes plus an
 * optional start and end time, loaded from and written back to util_tsync.tmp. onCreate wires the
 * views in init, copies the stored weekday mask into the boxes through WkInfo(true), and seeds
 * both times in Time_Picker. A tap on a box or a day label restyles the days. A tap on a time
 * label switches that time on or off, and a time button opens a 24-hour picker. Done and Back both
 * go through AskValid, which stores everything and lets the activity finish only for a usable
 * schedule.
 */
package com.belbelor.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.priteno.R;
import com.belbelor.android.choice.battery_check;
import com.belbelor.tzParams;

public class settings_tsync_detail extends Activity implements View.OnClickListener {
	private final static String TAG_C = "settings_tsync_detail";
	private static String TAG_S(String func) { return TAG_C + "." + func; }
	
	/**
	 * Both arrays are indexed by weekday with 0 as Sunday, and that index is also the bit position
	 * in weekdayMask.
	 */
	private CheckBox[] wBox = new CheckBox[7];
	private TextView[] weekNames = new TextView[7];
	
	/**
	 * Binds one weekday's box and label, and registers both as click sources so that either one
	 * reaches onClick.
	 */
	private void assign(int wd_week, int id, int txt_id) {
 		wBox[wd_week] = (CheckBox) findViewById(id);
		util_base.Clicker(this, wBox[wd_week]);
		weekNames[wd_week] = util_base.setTxt(this, txt_id, util.WkdayName(wd_week));
		util_base.setColor(weekNames[wd_week], Color.BLACK);
		util_base.Clicker(this, weekNames[wd_week]);
	}
	
	/**
	 * Called only for label taps, because a tap on the box itself has already toggled it.
	 */
	private void BoxToggle(int i) {
		wBox[i].setChecked(! wBox[i].isChecked());
	}
	
	// index 0 is Sunday, 1..6 are Monday..Saturday
	private void init() {
		assign(1, R.id.wd_mon, R.id.wt_mon);
		assign(2, R.id.wd_tue, R.id.wt_tue);
		assign(3, R.id.wd_wed, R.id.wt_wed);
		assign(4, R.id.wd_thu, R.id.wt_thu);
		assign(5, R.id.wd_fri, R.id.wt_fri);
		assign(6, R.id.wd_sat, R.id.wt_sat);
		assign(0, R.id.wd_sun, R.id.wt_sun);
	}
	
	/**
	 * With fFrom true, sets box i from bit i of the stored mask and returns 0. Otherwise it reads
	 * the box and returns bit i when it is checked, so i=3 checked gives 8. In both modes the
	 * label turns bold at size sz when set, and plain at size 12 when not.
	 */
	private byte Wkday(int i, boolean fFrom) {
		CheckBox box = wBox[i];
		boolean f = false;
		byte b, rslt = 0;
		b = (byte) (1 << i);
		if (fFrom) {
			f = ((util_tsync.tmp.weekdayMask & b) != 0);
			box.setChecked(f);
		} else {
			f = box.isChecked();
			if (f) rslt = b;
		}
		// Scales 18 by Dip(18) divided by getTxtSize_px(18), with Max keeping the result at 12 or
		// more.
		int sz = util_base.Max((int) (18.0f / ((float) util_base.getTxtSize_px(18) / util_base.Dip(18))), 12);
		util_base.setBold(weekNames[i], f);
		util_base.setTxtSize(weekNames[i], f ? sz : 12);
		return rslt;
	}
	
	/**
	 * ORs the seven single-bit results into one mask, so Monday and Friday checked give 2|32 = 34.
	 * In load mode every result is 0, and only the effects on boxes and labels matter.
	 */
	private byte WkInfo(boolean fFrom) {
		byte b, r = 0;
		for (int i=0;i<7;i++) {
			b = Wkday(i, fFrom);
			r |= b;
		}
		return r;
	}

	@Override
	public void onClick(View v) {
		if (v == findViewById(R.id.done)) {
			if (AskValid()) menu_goto.AFinish(this);
			return;
		}
		boolean f;
		// A label tap toggles its box first, then all days are restyled; the mask computed here is
		// only logged, and it is stored later in AskValid.
		for (int i=0;i<7;i++) {
			f = (v == weekNames[i]);
			if (f || (v == wBox[i])) {
				if (f) BoxToggle(i);
				byte b = WkInfo(false);
				util_base.Log_t("onClick", util_base.Ass("WkInfo rslt", b));
				return;
			}
		}
		// Switches whether that time is in use and leaves the chosen time value unchanged.
		if (v == findViewById(R.id.pickTxtSD)) {
			fStartFlag = !fStartFlag;
			updateDisplay();
		}
		else if (v == findViewById(R.id.pickTxtED)) {
			fEndFlag = !fEndFlag;
			updateDisplay();
		}
		else if (v == findViewById(R.id.pickTimeSD)) util.util_showDialog(this, START_TIME_DIALOG_ID);
		else if (v == findViewById(R.id.pickTimeED)) util.util_showDialog(this, END_TIME_DIALOG_ID);
	}
	
	/**
	 * Working copies of the two times and their in-use flags; they reach util_tsync.tmp only in
	 * AskValid.
	 */
	private syTime fStartT, fEndT;
	private boolean fStartFlag, fEndFlag;
	private static final int START_TIME_DIALOG_ID = 0;
	private static final int END_TIME_DIALOG_ID = 1;
	
	/**
	 * Shows t on the button, or a blank when f is false, and colours the label by f. The
	 * formatting uses a copy switched to GMT, so t keeps its own zone.
	 */
	private void updateDisplay(syTime t, boolean f, int id_main, int id_button) {
		syTime t2 = new syTime(t);
		t2.timezone("GMT");
		String sTime = util_time.LDateTime(t2, tzParams.t_only, true);
		String sMsg = f ? sTime : " ";
		util_disp.ActiveCol(util_base.TV_(this, id_main), f);
		Button b = util_base.But_(this, id_button);
		util_base.setTxt(b, sMsg);
		util_base.ButColorS(b);
	}
	
	public void updateDisplay() {
		updateDisplay(fStartT, fStartFlag, R.id.pickTxtSD, R.id.pickTimeSD);
		updateDisplay(fEndT, fEndFlag, R.id.pickTxtED, R.id.pickTimeED);
	}
	
    /**
     * Picking a time also marks that time as in use.
     */
    private TimePickerDialog.OnTimeSetListener mStartTimeSetListener =
    		new TimePickerDialog.OnTimeSetListener() {
    	@Override
    	public void onTimeSet(TimePicker view, int hour, int min) {
    		fStartT.hms(hour, min, 0);
    		fStartFlag = true;
    		updateDisplay();
    	}
    };
    private TimePickerDialog.OnTimeSetListener mEndTimeSetListener =
    		new TimePickerDialog.OnTimeSetListener() {
    	@Override
    	public void onTimeSet(TimePicker view, int hour, int min) {
    		fEndT.hms(hour, min, 0);
    		fEndFlag = true;
    		updateDisplay();
    	}
    };
    
    private TimePickerDialog TimePickerDia(TimePickerDialog.OnTimeSetListener listener, syTime t) {
		syTime_Info t2 = t.time();
    	return new TimePickerDialog(
    			this, listener, t2.hour, t2.minute, true);
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case START_TIME_DIALOG_ID:
			return (TimePickerDia(mStartTimeSetListener, fStartT));
		case END_TIME_DIALOG_ID:
			return (TimePickerDia(mEndTimeSetListener, fEndT));
		}
		return null;
	}

	/**
	 * timePar is minutes since midnight, split into hour and minute, so 450 sets 7:30:00.
	 */
	private void Time_Picker(boolean f, syTime t, int timePar, int id, int id2) {
		t.hms(timePar / 60, timePar % 60, 0);
		util_base.Clicker(this, id);
		util_base.Clicker(this, id2);
		updateDisplay(t, f, id, id2);
	}
	
	/**
	 * A stored value of 0 or less means the time is unused; its syTime is then set to 00:00 and
	 * its flag stays false.
	 */
	private void Time_Picker() {	
		fStartFlag = util_tsync.tmp.startTime > 0;
		fEndFlag = util_tsync.tmp.endTime > 0;

		{
			fStartT = util_time.NowTime(false);
			Time_Picker(fStartFlag, fStartT, util_tsync.tmp.startTime, R.id.pickTxtSD, R.id.pickTimeSD);
		}
		
		{
			fEndT = util_time.NowTime(false);
			Time_Picker(fEndFlag, fEndT, util_tsync.tmp.endTime, R.id.pickTxtED, R.id.pickTimeED);
		}
		
		View v1 = util_base.V_(this, R.id.pickTxtSD);
		View v2 = util_base.V_(this, R.id.pickTxtED);
		
		util_base.DownSize(v1, 169, 14, 6);
		util_base.DownSize(v2, 169, 14, 6);
	}
	
	/**
	 * Stores the mask and both times, with 0 for a time that is not in use, and then has
	 * settings_tsync.DispAlarmTime recompute. If util.tmp_sNext comes back as "---", it opens
	 * ask_tsync_empty and returns false, so the caller stays on this screen.
	 */
	private boolean AskValid() {		
		util_base.Log_t_BEGIN("AskValid");
		boolean ok = true;

		util_tsync.tmp.weekdayMask = WkInfo(false);
		
		util_tsync.tmp.startTime = fStartFlag ? fStartT.MinsD() : 0;
		util_tsync.tmp.endTime = fEndFlag ? fEndT.MinsD() : 0;
		settings_tsync.DispAlarmTime();
		if (util_base.eq(util.tmp_sNext, "---")) ok = false;
		util_base.Log_t_END("AskValid", 
				util_base.Ass("mask", util_tsync.tmp.weekdayMask) + " / " +
						util_base.Ass("start", util_tsync.tmp.startTime) + " " +
						util_base.Ass("end", util_tsync.tmp.endTime) + " / " +
						util_base.Apo("tmp_sNext", util.tmp_sNext) + " / " +
						util_base.Bo("ok", ok));
		
		if (! ok) new ask_tsync_empty(this);
		
		return ok;
	}
	
	private void Batt() {
		new battery_check().AddChoiceEntry(this);
	}	
	
	/**
	 * Back uses the same check as Done, so an unusable schedule keeps the activity open.
	 */
	@Override
	public void onBackPressed() {
		String TAG = TAG_S("onBackPressed");
		util_base.Log_t_BEGIN(TAG);
		util.tmp_chargeMode = util.tmp_ChargeMode(true);

		if (AskValid()) menu_goto.AFinish(this);
		util_base.Log_t_END(TAG);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String TAG = TAG_S("onCreate");
		util_base.Log_t_BEGIN(TAG);
		screenshot.prep(this);
		setContentView(R.layout.settings_tsync_detail);
		
		util_base.TitleF(this);
		util.ClickerDone(this);
		
		// init has to come first, because WkInfo reads wBox and weekNames, which stay null until
		// assign fills them.
		init();
		
		WkInfo(true);
		
		Time_Picker();
		
		Batt();
		util_base.Log_t_END(TAG);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String TAG = TAG_S("onResume");
		util_base.Log_t_BEGIN(TAG);
		screenshot.start();
		util_base.Log_t_END(TAG);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		String TAG = TAG_S("onDestroy");
		util_base.Log_t_BEGIN(TAG);
		util.tmp_tCurBatt = null;
		util_base.Log_t_END(TAG);
	}
}
