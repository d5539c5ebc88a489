/*
 * A Handler that turns integer message codes into UI work: button and status refreshes, per-row
 * counters, dialogs, downloads and default-SMS switching. The Message entry point forwards
 * msg.what with the main activity. handleMessage(Activity,int) first secures an activity for the
 * codes that need one, then runs a switch. Many branches set a completion flag: isDone sets
 * util_base.fIsDone, while others set a more specific flag in util or util_base. The branches that
 * open dialogs, and code 1, break without setting a flag, and unlisted codes do nothing. The
 * static forced_ds and bad_ds are read when codes 34 and 25 build their dialogs, so they must be
 * assigned before those codes are posted.
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.widget.Button;

import com.elrirex.R;
import com.belbelor.android.choice.ask_disabledDB;
import com.belbelor.android.choice.ask_license;
import com.belbelor.android.choice.ask_settings_srv;
import com.belbelor.android.choice.ask_settings_zip;
import com.belbelor.android.choice.ask_updateSW;
import com.belbelor.android.choice.base_choice;
import com.belbelor.android.choice.del_account;
import com.belbelor.android.choice.del_log;
import com.belbelor.android.choice.forced_slow;
import com.belbelor.android.choice.wifi_sw;
import com.belbelor.android.choice.zap_warn;
import com.belbelor.custom;
import com.belbelor.dat_inUse;
import com.belbelor.datastore;
import com.belbelor.dotadder;
import com.belbelor.during;
import com.belbelor.enabled;
import com.belbelor.multi_profile;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.uiapp;

public class sync_update extends Handler {
	private static final String TAG_C = "sync_update";
	/**
	 * Builds log tags of the form "sync_update.<method>".
	 */
	private static String TAG_S(final String f) { return TAG_C + "." + f; }
	/**
	 * Package recorded by code 37 just before asking to make this app the default SMS app; code 38
	 * asks to hand the default back to it.
	 */
	private String defaultSMS = null;

	/**
	 * Dialog for choosing what happens to the logs; the click index is stored directly as
	 * send_log.fLogMode.
	 */
	class AskLog extends base_choice {
		public AskLog(Activity fA) {
			// Set before sel_call so the dialog opens with the fourth of its four options
			// selected.
			send_log.fLogMode = 3;
			fTitleSize=16;
			sel_call(fA, R.string.logs_question, RSC(R.string.logs_yes_send, R.string.logs_email, R.string.logs_keep, R.string.logs_no), send_log.fLogMode,true); }
		@Override public void DoClick(int which) {
			send_log.fLogMode = which; }
		}

	/**
	 * Applies label, color and visibility to the sync button, refreshes the sync icon with fVisP
	 * and redisplays registration; does nothing while no main activity exists.
	 */
	private static void BuDisp(int id_txt,int id_col,boolean fVis,boolean fVisP) {
		Activity fA=util_base.main_fA; if(fA==null) return;
		Button but=util_base.But_(fA, R.id.sync);
			util_base.SButton(id_txt,fVis,but,id_col); util_base.ButColorS(but);
			util_base.SyncIconP(fA,true,fVisP);
			util_reg.DispRegistration(fA);
			}
	/**
	 * Later checks override earlier ones. Example: multi-profile on, a session running with
	 * fPrepAbort set, no log sending and no init gives label sy_abort with color title_text. Init
	 * or the zip flag always forces the init label, and the button is visible only during a
	 * session or init.
	 */
	public static void BuDisp(boolean fVisP) {
		boolean fS=during.session() && !during.special() && !profile.duringOpen;
		int nRSC = R.string.sy_sync;
		int     nCol = R.color.button;
			if(multi_profile.isMPS_on()) {
			nRSC = R.string.sy_multi;
			nCol = R.color.title_text; }
			if(profile.duringOpen) {
			nCol = R.color.ltblue; }
			if(fS) nRSC = uiapp.fPrepAbort ? R.string.sy_abort : R.string.sy_suspend;
			if(fS && during.sendLogs) nRSC = uiapp.fPrepAbort ? R.string.logs_abort : R.string.logs_retry;
		boolean fInit = during.init() || during.zip.flag;
			if(fInit) nRSC = R.string.init;
		boolean fVis = fS||fInit;
		BuDisp(nRSC, nCol, fVis, fVisP); }
		
	/**
	 * Text builder for the status line; it is reset only by non-appending calls.
	 */
	public dotadder da = new dotadder();
	
	/**
	 * The text is kept in the shared uiapp.fSyncTxt, so code 1 can redraw it later by appending.
	 */
	public void TxDisp(String s,boolean fAdd) { 
		uiapp.fSyncTxt=s;
		TxDisp_loc(fAdd); }
		
	private void TxDisp_loc(boolean fAdd) {
		Activity fA=util_base.main_fA; if(fA==null) return;
		if( !fAdd ) da.init();
		String s=da.add(uiapp.fSyncTxt);
 		// The status text is highlighted whenever setup.fError is nonzero.
 		util_disp.ActiveCol(util_base.setTxt(fA,R.id.sync_status,s), true, setup.fError!=0, Color.BLACK); }
		
	/**
	 * Logs the version and download id, starts the download of util.fNxVers and passes fMan
	 * through, then clears the update_what text.
	 */
	private void Download_Docu(Activity fA,boolean fMan) {
		String tag=TAG_S("Download_Docu");
		if(fA==null) return;
		util_base.Log_t(tag,util_base.Apo("v",util_base.VersionStr(util.fDownVersion)) + " " + util_base.Apo("fID_DL",uiapp.fID_DL));
		util.DoDownload(fA,util.fNxVers,uiapp.fID_DL,false,false,fMan);
		String tt=""; util_base.setTxt(fA,R.id.update_what,tt); }
		
	/**
	 * Walks the toggle rows from index 1, skipping index 0 and null rows. Without fForce every row
	 * gets "..." with n=0, so its counter is hidden. With fForce, n comes from nCnt, and negative
	 * counts are skipped unless an operation is running.
	 */
	private void CntDisp(boolean fForce) {
		TToggle tTb[]=settings_ds.tTb; if(tTb==null) return;
		datastore   ds=settings_ds.fDS; if(ds==null) return;
		dat_inUse   bb=settings_ds.bb;  if(bb==null) return;
		int nCol=setup.counterCol();
			// The title color is used when no counter color is set.
			if(nCol==0) nCol=setup.titleCol();
			if(nCol==-780789) nCol=Color.BLACK;
		boolean fNeverSynced=provisioning.sealed_1(ds,bb,false,null)>=0;
		int nsy=tTb.length; for(int i=1;i<nsy;++i) { TToggle tt=settings_ds.tTb[i]; if(tt==null) continue;
												     String s="..."; int n=0;
			if(fForce) {
			   n=tt.nCnt;
			   if(n<0 && !enabled.DuringOp()) continue;
			   // Codes -2 to -6 show a single dot that moves one place right per step (-2 gives ".
			   // " and -6 gives "    ."). They keep n negative, so the counter stays visible. -1
			   // is treated as zero and is hidden.
			   switch(n) {
				   case -6: s="    ."; break;
				   case -5: s="   . "; break;
				   case -4: s="  .  "; break;
				   case -3: s=" .   "; break;
				   case -2: s=".    "; break;
				   case -1: n=0; break;
				   default: s=n+""; break; } }
				   
			tt.update(s,fNeverSynced);
			boolean fVis = n!=0;
			util_disp.ActiveCol(tt.vCnt, fVis, tt.cntRed, nCol);
			// Only the last row also switches its title and count views, on a positive count while
			// no screenshot is active.
			if(i==nsy-1) {
				boolean fCnt=n>0 && !screenshot.active();
				util_base.VisibleGone2(tt.vTit, tt.vCnt, fCnt); } }
			}
	/**
	 * Parses the accent color text. Empty text clears setup.acc_col. A nonzero value, with the
	 * text view present, is stored as hex and applied to the view. A parsed zero leaves the
	 * setting unchanged.
	 */
	private void ColorDisp() {
		boolean fOK=util.acc_col_txtV!=null;
		String s=util.ColorValueS(util.acc_col_edit_txt);
		int col=util_base.atoi(s);
		util_base.Log_t("ColorDisp", util_base.Bo("tOK",fOK) + " " + util_base.HexStr(col));
		if(util_base.empty(s))     { setup.acc_col="";
						   return; }
		if(fOK && col!=0) { setup.acc_col=util_base.HexStr_0x(col);
		                    util_base.setColor(util.acc_col_txtV, col); } }

	public static void HandlerUpdate() {
		BuDisp(false); }

	private void CheckUpdate(Activity fA,boolean fMan) {
		new ask_updateSW(fA,fMan,util.fUpdVersion,util.fUpdPROVersion); }

	public void handleMessage(Activity fA,int what) {
		// these commands need an activity
		if(what==5 || what==6 || what==7 || what==25 || what==34 || what==37 || what==38) {
			// Dialog codes fall back to the about activity. If neither activity exists, the
			// request is still marked done so that it counts as handled.
			if(fA==null) fA=util_base.about_fA;
			if(fA==null) { isDone(); return; } }
		switch(what) {
			case 1:
				// Each pass clears fIsSending first, so a send that arrives mid-pass causes
				// another pass. Error 20059 clears the errors of all 16 stores except index
				// fAnyN-1. Error 20054 clears the errors of stores without badAcc.
				TxDisp_loc(true); while(util_base.fIsSending) {
					util_base.fIsSending=false;
					util_base.Visible(fA,R.id.syncIcon,util_base.IconMode(),true);
					boolean fAny=false; int fAnyN=0;
						if(setup.fError==20059)  fAny=true;
							if(fAny) fAnyN=datastore.DS_Enabled_any();
					boolean fACC=false; fACC=setup.fError==20054;
					for(int i=0;i<16;++i) { datastore us=datastore.dsN(i);
							if(fAny && (fAnyN-1)!=i) us.dsErr=0;
							if(fACC && us.badAcc==null) us.dsErr=0;
							util.ActiveDS(fA,us,true); } }
				break;
			// Sets fIsDoneS rather than fIsDone.
			case 2:    HandlerUpdate();
									   util_base.fIsDoneS=true; return;
			case 3: BuDisp(R.string.logs_retry, 0, true, true);
									   isDone(); return;
			case 4: BuDisp(R.string.logs_abort, 0, true, true);
									   isDone(); return;
									   
			case 5: new zap_warn(fA);
									      break;
			case 6: new AskLog(fA);
									    break;
			case 7:   new del_log(fA);
									      break;
			case 9:  util_divers.NextTime(); util.fIsDoneNT=true; return;
			case 10: new ask_license(fA);
									      break;
			case 11:       util_reg.DispLicense_Trying(); isDone(); return;
			case 12:   setup.std.DispLicense();        isDone(); return;
			case 13: Download_Docu(util_base.about_fA,false); isDone(); return;
			
			case 14:
			  CheckUpdate(util_base.about_fA,true); break;
			case 15: CheckUpdate(fA,false); break;
			
			case 16:       new ask_settings_srv(fA);
									      break;
			case 17: new ask_disabledDB(fA);
									      break;
			// Codes 18 and 19 differ only in the offset passed: 0, or about.aOffs.
			case 18:     util.DoTSync(0);         util.fIsDoneB=true; return;
			case 19:  util.DoTSync(about.aOffs); util.fIsDoneB=true; return;
			case 20:  setup.std.DispLogs(false); util.fIsDoneLU=true; return;
			case 21: util.DispProfile(true); util.fIsDonePU=true; return;
			case 22:  CntDisp(false); isDone(); return;
			case 23: CntDisp(true); isDone(); return;
			case 24:  screenshot.doit(); util.fIsDoneSS=true; return;
			// Uses bad_ds as assigned at the time this code runs.
			case 25: new del_account(fA,bad_ds); break;
			case 26: setup.std.DispTasks(); isDone(); return;
			case 27:  setup.pro.DispNotes(); isDone(); return;
			case 28:  setup.pro.DispTSync(); isDone(); return;
			case 29: main_util.InstClickers();   util_base.fIsDoneS=true; return;
			case 30: new ask_settings_zip(fA);
									      break;
			case 31: main_util.dsResumeAll(util_base.main_fA);
										  util_base.Title(util_base.profiles_fA); util_base.fIsDoneS=true; return;
			case 32: setup.pro.InitNotes(); isDone(); return;
			case 33: setup.std.InitTasks(); isDone(); return;
			// Uses forced_ds as assigned at the time this code runs.
			case 34: new forced_slow(fA,forced_ds);
									      break;
			case 36: ColorDisp(); isDone(); return;
			
			// Code 37 requests this app as the default, and code 38 requests the previously
			// recorded package.
			case 37: changeDefaultSMS(fA,true);  break;
			case 38:changeDefaultSMS(fA,false); break;

			case 39: new wifi_sw(fA);
									      break;
			case 40: Download_Docu(util_base.about_fA,true); isDone(); return;
			} }
    /**
     * Always uses the main activity; handleMessage(Activity,int) substitutes the about activity
     * where needed.
     */
    @Override public void handleMessage(Message msg) {
		handleMessage(util_base.main_fA, msg.what); }
	
	public static datastore forced_ds=null;
	public static datastore bad_ds   =null;
	
	private void isDone() { util_base.fIsDone = true; }

	/**
	 * A VerifyError from loading the nested helper is caught, giving an empty string.
	 */
	public static String MyDefaultSMS() {
		String s="";
		try { s=HelperInternal.MyDefaultSMS(); }
		catch(VerifyError e) {}
		return s; }
	
	public static boolean isDefaultSMS() {
		return util_base.eq(setup.pkgName, MyDefaultSMS()); }
		
	/**
	 * Does nothing before an44_plus. Turning on records the current default before the request. On
	 * anQ_plus the request goes to changeDefaultSMS_Q; otherwise an ACTION_CHANGE_DEFAULT intent
	 * is started with request code 1.
	 */
	private void changeDefaultSMS(Activity fA,boolean fIsOn) {
		if(!custom.an44_plus()) return;
		String pkg;
		if(fIsOn) { pkg=setup.pkgName;
					defaultSMS=MyDefaultSMS(); }
		else { pkg=defaultSMS; }
		if(custom.anQ_plus()) util_base.v4.changeDefaultSMS_Q(fA,pkg,fIsOn,isDefaultSMS());
		else {
		Intent i=new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
		i.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, pkg);
		fA.startActivityForResult(i, 1); }				
		}

	/**
	 * Keeps the Telephony call in a separate class so that a failure to load it surfaces inside
	 * the try in MyDefaultSMS.
	 */
	private static class HelperInternal {
		private static String MyDefaultSMS() {
			return custom.an44_plus() ? Telephony.Sms.getDefaultSmsPackage(util_base.appContext) : ""; }
		}
	}
