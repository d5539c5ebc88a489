/*
 * Schedules and handles a repeating wake-up alarm that drives timed sync. onReceive runs on each
 * broadcast: it counts calls in aCnt, writes a status report, may call DoAlarm, and then either
 * starts the sync service at once or re-arms through SetupAlarm(7, later). SetupAlarm derives the
 * next trigger from profile.tsync (t_mins, nextAlarm, progAlarm), cancels or replaces the
 * PendingIntent held in the static pI, and saves the result with NXA_Write. DoAlarm moves
 * nextAlarm past now, re-arms, and, when allowed, starts a sync session or defers it for a license
 * check.
 */
package com.belbelor.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belbelor.SDK_def;
import com.belbelor.SDK_util;
import com.belbelor.during;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.license;
import com.belbelor.profile;
import com.belbelor.setup;

public abstract class alarm_receiver_base extends BroadcastReceiver implements SDK_def 		{

	private final static	String		 TAG_C	= "alarm_receiver";
	private static String TAG_S(String S) {return TAG_C + "." + S;}

	/**
	 * Broadcast counter. onReceive increments it, the initCall path of SetupAlarm uses it to push
	 * the alarm back, and the other path resets it to 0.
	 */
	private static			int			 aCnt;
	private static			PendingIntent pI;

// SETUP / SESSION TEST--------------------------------------------------------------------------------------------

	public 	static void SetupAlarm(int mode_)								{SetupAlarm(mode_, false);}
	private static void SetupAlarm(int mode_, boolean initCall)				{
		String	TAG		= TAG_S("SetupAlarm");

		// With no receiver class configured, nothing is scheduled or cancelled.
		if ( setup.alarm_class == null ) return;

		Context	c		= util_base.appContext;
		Intent	i		= new Intent(c, setup.alarm_class);

		// The same intent and request code 0 are used every time, so this PendingIntent matches
		// the one registered earlier and am.cancel can remove it.
		pI = PendingIntent.getBroadcast(c, 0, i, 0);

		// mode
		boolean	delay	= mode_ == 1;
		boolean	rMatch	= mode_ == 2;
		boolean	vMatch	= mode_ == 3;
		boolean nFull	= mode_ == 4;
		boolean immd	= mode_ == 5;
		boolean manual	= mode_ == 7;

		boolean nxa	 = (delay || immd || vMatch || nFull || manual);
		// Interval in milliseconds: t_mins 15 gives 900000.
		long	iv	= profile.tsync.t_mins*60000L;
		boolean avail	= enabled.tsync_avail;
		SDK_util.Log_t(TAG, SDK_util.Ass("nextAlarm", SDK_util.LDateTime(profile.tsync.nextAlarm)));
		SDK_util.Log_t(TAG, SDK_util.ts_mode_disp(mode_) + " / " + SDK_util.Bo("nxa", nxa) + " / " + SDK_util.Ass("iv (secs)", iv/1000) + " / " + SDK_util.Bo("avail", avail));

		AlarmManager am = util_custom.AMgr();
		// Cancels on mode 2, a zero interval or unavailable sync; progAlarm 0 then records that
		// nothing is programmed.
		if ( rMatch || iv == 0 || !avail ) {
			// cancel pI
			if (pI != null) am.cancel(pI);
			profile.tsync.progAlarm = 0;
		} else {
			long	now = SDK_util.Now(), next = profile.tsync.nextAlarm, prog = 0, last = 0;
			boolean	same;

			// With vMatch and a nextAlarm still in the future, the stored nextAlarm is kept and
			// prog stays 0.
			if ( !vMatch || next <= now ) {
				// prog becomes the next repeat of the already programmed alarm; 0 stays 0.
				prog	= profile.tsync.progAlarm;	if ( prog != 0 ) prog += iv;

				// recalculate until the alarm is at least 10 minutes away from now (or stays the same)
				do {
					next	= util.CalcAlarm(iv, nxa, false, mode_);
					same	= next == last;
					SDK_util.Log_t(TAG, "CalcAlarm: " + SDK_util.LDateTime(next) + " / " + SDK_util.Ass("iv (secs)", iv/1000) + " / " + SDK_util.Bo("same", same));
					profile.tsync.nextAlarm	= next;
					if ( same || SDK_util.Abs(next - now) >= 10*60*1000 ) break;
					profile.tsync.nextAlarm	= next + iv;
					last	= next;
				} while ( true );
			}

			// immediate / nFull: alarm shortly from now
			if ( immd || nFull ) {
				// immd fires 60 s after now and nFull 10 s after now; nFull keeps the stored
				// nextAlarm instead when that is not earlier.
				next	= now + (immd ? 60 : 10)*1000L;
				if ( !immd && profile.tsync.nextAlarm >= next ) next = profile.tsync.nextAlarm;
				else SDK_util.Log_t(TAG, "future delay: " + SDK_util.LDateTime(profile.tsync.nextAlarm) + " => " + SDK_util.LDateTime(next));
			}

			// repeated calls: push back by 5 minutes per call
			if ( initCall ) next += aCnt * 5*60*1000L;
			else			aCnt = 0;

			// same means the new time is within 10 minutes of prog; with prog 0, a current time
			// stamp gives false.
			same			= next != 0 && SDK_util.Abs(next - prog) <= 10*60*1000;
			// A zero result falls back to now + iv, which is also stored as nextAlarm.
			if ( next == 0 ) { profile.tsync.nextAlarm = next = now + iv;  }

			SDK_util.Log_t(TAG, SDK_util.Ass("aCnt", aCnt) + " / " + util.aInfo(profile.tsync.nextAlarm, next) + " / " + SDK_util.Bo(initCall));
			SDK_util.Log_t(TAG, SDK_util.Bo("pI", pI != null) + " / " + SDK_util.Bo("same", same) + " / " + SDK_util.LDateTime(profile.tsync.progAlarm) + " / " + SDK_util.LDateTime(prog));

			// not the same as the programmed alarm: setup new
			if ( !same ) {
				if ( pI != null ) am.cancel(pI);
				pI		= PendingIntent.getBroadcast(c, 0, i, 0);
				// RTC_WAKEUP uses wall-clock time and wakes the device; the alarm repeats every iv
				// ms.
				am.setRepeating(AlarmManager.RTC_WAKEUP, next, iv, pI);
				SDK_util.Log_t(TAG, "setup new: " + SDK_util.LDateTime(next) + " / " + SDK_util.Ass("iv (secs)", iv/1000));
			}
			// progAlarm is updated even when no new alarm was set, so later calls compare against
			// this time.
			profile.tsync.progAlarm = next;
			profile.NXA_Write(true);
		}
		return;

	}

	/**
	 * Returns false when sync is unavailable or doit ends up false; returns true when a session is
	 * started or deferred for the license check.
	 */
	public static boolean DoAlarm(boolean doit) {
		String TAG			= TAG_S("DoAlarm");

		SDK_util.Log_t(TAG, SDK_util.Bo("tsync_avail", enabled.tsync_avail) + " / " + SDK_util.Bo("alrmUp", setup.alrmUp) + " / " + SDK_util.Bo("obsvUp", setup.obsvUp) + " / " + SDK_util.Bo("doit", doit));

		// SAFETY
		if ( !enabled.tsync_avail ) { setup.alrmUp = false; return(false); }

		// session active: no run
		boolean ini		= during.init();
		boolean dur		= during.session() && !ini;
		// A running session outside init suppresses the run, but the alarm below is still
		// re-armed.
		if ( dur ) 															doit = false;

		// SET INITIAL: START/SETUP
		if ( profile.tsync.nextAlarm == 0 ) {
			profile.tsync.nextAlarm	= SDK_util.NowMin();
		}

		// SET NEW: move the next alarm past now
		long	now			= SDK_util.Now();
		long	iv			= profile.tsync.t_mins*60000L;
		long	nxAlarm;
		if ( iv > 0 ) {
			while ( profile.tsync.nextAlarm <= now ) profile.tsync.nextAlarm += iv;
			nxAlarm					= profile.tsync.nextAlarm;
			profile.tsync.nextAlarm	= util.tsync_next(nxAlarm, false);
		} else {
			nxAlarm	= 0;
		}
		String	aI	= util.aInfo(profile.tsync.nextAlarm, nxAlarm);
		// Re-arms only when both values are nonzero, so an iv of 0 sets up nothing.
		if ( nxAlarm != 0 && profile.tsync.nextAlarm != 0 ) SetupAlarm(0);

		SDK_util.Log_t(TAG, SDK_util.Bo("eConn", setup.engineConnected) + " / " + SDK_util.Apo("blocked", enabled.tsync_blocked_info()) + " / " + SDK_util.Bo("t_on", profile.tsync.t_on) + " / " + SDK_util.Ass("mins", profile.tsync.t_mins) + " / " + SDK_util.Bo("ini", ini) + " / " + SDK_util.Bo("dur", dur));

		// RETURN
		SDK_util.Log_t(TAG, "Alarm (now): " + SDK_util.LDateTime(now) + " / " + SDK_util.Bo("doit", doit) + " / nx/sv: " + aI);
		SDK_util.Log_t(TAG, "Alarm (now): " + now + " / " + SDK_util.Ass("iv (secs)", iv/1000));

		String s = util_custom.WSSID();
		SDK_util.Log_t(TAG, SDK_util.Apo("wifiName", s) + (SDK_util.empty(s) ? " no WiFi" : ""));

		if	( !doit )	return(false);

		profile.NXA_Write(true);
		during.set_tsync(true);	during.set_manual(false);

		// PREPARE: VALIDATE: license
		if ( hidden.playPure() && license.isInvalid(false) ) {
			SDK_util.Log_t(TAG, "market: license delay / " + SDK_util.Bo("response", enabled.androidResponse));
			if ( enabled.androidResponse ) main_util.doCheck();
			enabled.wantToRun 	= true;
			return(true);
		}

		during.set_session();
		return(true);
	}

	public static void StartTSyncService() {
		String	TAG			= TAG_S("StartTSyncService");
		Class	cl			= setup.tsync_class;
		SDK_util.Log_t(TAG, SDK_util.Ass("cl", cl));
		util.IntentCall(util_base.appContext, cl, 0);
		return;
	}

	/**
	 * Builds a one-line status and writes it through Create_TSyncFile; during a restart doit is
	 * reported as false.
	 */
	private static void ReportTSync(boolean doit, boolean restart) {
		String s;
		boolean ini		= during.init();
		doit			= doit && !restart;
		boolean dur		= restart && !ini;
		int mins		= profile.tsync.t_mins;
		s				= (mins != 0) ? " " + SDK_util.Ass("iv", mins) : "";		s = SDK_util.Bo("doit", doit) + s + SDK_util.SP___BoV("boot", enabled.duringBoot) + SDK_util.SP___BoO("eConn", setup.engineConnected) + SDK_util.SP___BoV("init", ini) + SDK_util.SP___BoV("dur", dur) + ((setup.fE_cnt > 0) ? " " + SDK_util.Ass("fE_cnt", setup.fE_cnt) : "") + SDK_util.SP___BoV("blocked", enabled.tsync_blocked()) + SDK_util.SP___BoO("avail", enabled.tsync_avail) + SDK_util.SP___BoO("t_on", profile.tsync.t_on);

		// engine started by the alarm: targetDB still holds its placeholder
		setup.engineFromAlarm = SDK_util.eq(setup.targetDB, "targetDB");
		// Replaces the placeholder with sysynclib or pkgSub, depending on SyPkg.
		if ( setup.engineFromAlarm ) setup.targetDB = profile.SyPkg() ? "sysynclib" : setup.pkgSub;

		SDK_util.Log_t("ReportTSync", SDK_util.Apo(setup.pkgName) + " " + s);
		util_time.Create_TSyncFile(s, true, restart);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String	TAG		= TAG_S("onReceive");
		boolean doit	= true;
		SDK_util.TitleS(TAG + " " + SDK_util.Ass("aCnt", ++aCnt));

		//	restart details
		boolean	wRun	= setup.engineConnected;
		// restart is true when a sync session is already running.
		boolean restart	= during.session();
		long now		= SDK_util.Now();
		long nxAlarm	= profile.tsync.nextAlarm;
		boolean	FE_Cnt	= setup.fE_cnt > 0;
		// later means the stored alarm is still ahead; a pending fE_cnt forces both later and soon
		// to false. soon means it is less than 15 minutes ahead.
		boolean	later	= nxAlarm > now && !FE_Cnt;
		boolean soon	= later &&  nxAlarm < 15*60*1000L + now && !FE_Cnt;		// next alarm within 15 minutes

		String info		= FE_Cnt ? SDK_util.Ass("fE_cnt", setup.fE_cnt) : SDK_util.Bo("later", later) + " / " + SDK_util.Bo("soon", soon);

		SDK_util.Log_t(TAG, SDK_util.Bo("eConn", wRun) + " / " + SDK_util.Bo("init", during.init()) + " / " + SDK_util.Bo("durS", restart) + " / " + SDK_util.Bo("alarmUp", setup.alrmUp) + " / " + SDK_util.Ass("nx", SDK_util.LDateTime(profile.tsync.nextAlarm)) + " / " + SDK_util.Ass("now", SDK_util.LDateTime(now)) + " / " + info);

		// alrmUp is set only while the engine is not connected.
		if ( !wRun ) setup.alrmUp = true;

		// Returns before any report is written.
		if ( wRun && hidden.PKIL ) return;

		// no session wanted while the engine is connected: don't run
		if ( !util_tsync.DoSession() && wRun ) doit = false;

		ReportTSync(doit, restart);

		// DoAlarm runs only when sync is blocked or detailOK is false, and its result is not used.
		if ( enabled.tsync_blocked() || !enabled.tsync_detailOK ) DoAlarm(doit);
		// With no running session and no alarm more than 15 minutes ahead, the service starts (if
		// doit) and no re-arm follows. Example: nextAlarm 20 minutes ahead gives later true and
		// soon false, so the call falls through to SetupAlarm(7, true).
		if ( !restart && (!later || soon) ) {
			if ( doit ) {
				enabled.duringBoot = false;
				StartTSyncService();
			}
			return;
		}
		// Reached while a session runs or the next alarm is over 15 minutes away; later as
		// initCall applies the aCnt back-off.
		SetupAlarm(7, later);
	}
}
