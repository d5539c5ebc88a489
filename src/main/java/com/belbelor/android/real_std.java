/*
 * Implements interface_std by forwarding calls to static helpers for profiles, license, logs,
 * event and task deletion, task counts and sync observation. The color-picking call opens a
 * ColorPickerDialog over the settings activity held in util_base and writes each chosen color into
 * shared UI state.
 */
package com.belbelor.android;

import android.app.Activity;

import com.example.android.apis.graphics.ColorPickerDialog;
import com.belbelor.INT;
import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.account;
import com.belbelor.android.choice.ask_account;
import com.belbelor.datastore;
import com.belbelor.interface_std;
import com.belbelor.setup;
import com.belbelor.uiapp;

class real_std extends SDK_util implements interface_std {
@Override public void ChangeProfile(int line) { profiles.ChangeProfile(line); }

/**
 * Each chosen color is applied to util.acc_col_txtV, saved in setup.acc_col as a 0x hex string and
 * shown in the edit field, which keeps the three in step.
 */
private void PickColorDS(Activity _fA, int initial_color) {
	class OnColorChangedListener implements ColorPickerDialog.OnColorChangedListener {
		@Override
		public void colorChanged(int color) {
			util_base.setColor(util.acc_col_txtV, color);
			setup.acc_col = SDK_util.HexStr_0x(color);
			util.acc_col_edit.setTxt(setup.acc_col);}};
	OnColorChangedListener coLsn = new OnColorChangedListener();
	ColorPickerDialog cpd = new ColorPickerDialog(_fA, coLsn, initial_color);
	cpd.show();}

/**
 * Colors the title view of ask_account.fTT and keeps the color in its col field.
 */
private void PickColorInt(Activity _fA, int initial_color) {
	class OnColorChangedListener implements ColorPickerDialog.OnColorChangedListener {
		@Override
		public void colorChanged(int color) {
			util_base.setColor(ask_account.fTT.vTit, color);
			ask_account.fTT.col = color;}};
	OnColorChangedListener coLsn = new OnColorChangedListener();
	ColorPickerDialog cpd = new ColorPickerDialog(_fA, coLsn, initial_color);
	cpd.show();}

@Override public void DispLicense() { registration.DispLicense(); }
@Override public void DispLogs(boolean _e) { log.DispLogs(_e); }
@Override public void WriteLogInfo(short cal, String pro, String phase, String stN, INT stat, int ext_, int sub_) { log.WriteLogInfo(cal, pro, phase, stN, stat, ext_, sub_); }
/**
 * Uses util_base.settings_ds_fA as the dialog's parent activity. for_ds chooses whether the
 * datastore color or the account title color is set.
 */
@Override public void PickColor(int initial_color, boolean for_ds) {
	Activity _fA = util_base.settings_ds_fA;
	if (for_ds)
		PickColorDS(_fA, initial_color);
	else
		PickColorInt(_fA, initial_color);}

/**
 * Logs the account, cID and number of deleted items before returning that number.
 */
@Override public int DeleteEvents(account acc, int cID) { 
	int n = Cal_Del.DeleteItems(uiapp.du, null, acc, cID, true); 
  Log_t("DeleteEvents", account.disp(acc) + " / " + Ass("cID", cID) + " / " + Ass("nDel", n));
  return(n);}

/**
 * Counts with the task datastore's selection mode and throwaway holders for the index and account
 * outputs.
 */
@Override public int TasksCnt() { return(TasksCnt(datastore.ds_TSK.kSelectMode, INT.Int(), STR.Str())); }
@Override public int TasksCnt(int selection_mode_kind, INT idx_r, STR profile_account_r) { return(util_tasks.TasksCnt(selection_mode_kind, idx_r, profile_account_r)); }
@Override public int Del_Tasks(account acc) { return(Tsk_Del.DeleteItems(null, acc)); }
@Override public void InitTasks() { tasks.init(); } 
@Override public boolean PrepTasks()  { return(tasks.PrepWildcard()); } 
@Override public void DispTasks() { tasks.DispWildcard(); }
@Override public int get_typeTasks() { return(util_tasks.get_type());}
@Override public void ObserverSync_update() {ObserverSync.update();}

}
