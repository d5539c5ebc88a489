/*
 * An Android service that runs a background sync session and keeps its alarm scheduled. onCreate
 * and onStartCommand both call startIt, which holds a lock from P_Acquire while calling DoService
 * and, if that returns false, logs the state, may mark the sync delayed and stops it. DoService
 * gives up on an init timeout, connects the engine, and when sync is available either runs a
 * session and re-arms the alarm or, during boot, only sets up an alarm. onDestroy counts error
 * exits, schedules a retry alarm and cancels the notification.
 */
package com.belbelor.android;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.quadavia.R;
import com.belbelor.SDK_def;
import com.belbelor.SDK_rw;
import com.belbelor.SDK_util;
import com.belbelor.during;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.setup;

//-----------------------------------------------------------------------

abstract public class TSyncService_base extends Service implements SDK_def {
//-----------------------------------------------------------------------

	private static final String TAG_C = "TSyncService_base";
	/**
	 * Builds log tags of the form "TSyncService_base.<method>".
	 */
	private static String TAG_S(String m) { return TAG_C + "." + m;	}
		
/**
 * Static, so the manager outlives single service instances; it is set only after DoService returns
 * true and not when isCAL holds.
 */
private static NotificationManager mNM;
/**
 * mOK records that the notification is showing, done marks a finished start, and tsync keeps the
 * sync switch value seen by the last start.
 */
private boolean mOK = false, done = false, tsync = false;

private String doneInfo() { return SDK_util.Bo("done", done) + " / " + SDK_util.Bo("profile.tsync", profile.tsync)
						+ " " + SDK_util.Bo("tsync", tsync); }

// runs a sync session if available; returns whether the alarm has been set up
private boolean DoService() { String TAG = TAG_S("DoService");
	SDK_util.Log_t(TAG, SDK_util.Bo("eConn", setup.engineConnected) + " / " + SDK_util.Bo("init", during.init())
						+ " / " + SDK_util.Bo("tsync_avail", enabled.tsync_avail) + " / " + SDK_util.Bo("dur", enabled.duringBoot));
	// Returning false here sends startIt down its stop path.
	if (during.InitTimeout(TAG)) return false;
	main_util.eConnect(TAG, this);
	SDK_util.Log_t(TAG, SDK_util.Bo("eConn", setup.engineConnected) + " / " + SDK_util.Bo("tsync_avail", enabled.tsync_avail)
						+ " / " + SDK_util.Bo("alrmUp", setup.alrmUp) + " / "
						+ SDK_util.Apo("blocked", enabled.tsync_blocked_info()));
	if (enabled.tsync_avail) {
		if (!enabled.duringBoot) {
			// While the initial block is set, this returns true without running a session, so
			// startIt treats it as success.
			if (enabled.tsync_blocked_ini) return true;
			boolean doit = util_tsync.DoSession();
			// The notification is shown at most once until onDestroy resets mOK.
			if (doit && mNM != null && !mOK) mOK = notify.showNotification(this, mNM, settings_tsync.class);
			boolean ok = alarm_receiver_base.DoAlarm(doit);
			SDK_util.Log_t(TAG, SDK_util.Bo("doit", doit) + " / " + SDK_util.Bo("ok", ok) + " / "
						+ SDK_util.Bo("during.tsync", during.tsync()) + " / "
						+ SDK_util.Bo("during.session", during.session()));
			return ok; }
		// During boot the block is lifted and an alarm is set with 1, but false is still returned,
		// so startIt stops the sync.
		enabled.tsync_blocked_ini = false;
		SDK_util.Log_t(TAG, "duringBoot => SetUpAlarm");
		alarm_receiver_base.SetupAlarm(1); }
	return false; }

@Override
public void onCreate() { String TAG = TAG_S("onCreate");
	SDK_util.Log_t_BEGIN(TAG, doneInfo()); 
	// Skips a second start when one already ran and the sync switch has not changed since.
	if (! done || profile.tsync.t_on!=tsync) { 		startIt();		done=true; }
	SDK_util.Log_t_END(TAG, SDK_util.Bo("alarmUp", setup.alrmUp));
}

@Override															// START_STICKY: restarted after the process is killed
public int onStartCommand(Intent intent, int flags, int startId) { 
	String TAG = TAG_S("onStartCommand");
	SDK_util.Log_t_BEGIN(TAG, SDK_util.Ass("startID", startId) + " / " + doneInfo());
	// Unlike onCreate, this runs on every start request.
	startIt();																done=true; 
	SDK_util.Log_t_END(TAG, SDK_util.Bo("alrmUp", setup.alrmUp));
	return START_STICKY; }
    
private void startIt() { String TAG = TAG_S("startIt"); SDK_util.Log_t_BEGIN(TAG, SDK_util.Bo("alarmUp", setup.alrmUp)); 
	// Exceptions are caught and logged so the lock is always released below.
	Object lock = util_custom.P_Acquire("TSyncService"); 	try { 
	tsync =profile.tsync.t_on;
	boolean eConn = setup.engineConnected;
	boolean all = DoService();
	if (all) mNM = setup.isCAL() ? null : util_custom.NMgr();
	SDK_util.Log_t(TAG, SDK_util.Bo("eConn", eConn)+" / "+SDK_util.Bo("DoService", all));
	
	// alrmUp is set only when the run succeeded and the engine was not connected beforehand.
	if (all) {	if (!eConn) { 	setup.alrmUp = true; SDK_util.Log_t(TAG, "alrmUp"); }	} 
	else {	boolean ses = during.session(), init = during.init(), spec = during.special();
					SDK_rw.L_Sync_W(SDK_rw.fTSyncPrep, SDK_util.SP___BoV("dur", ses) +" "+SDK_util.Bo("ini", init) +" "+doneInfo() 
														+" "+SDK_util.Bo("spec", spec) +" "+SDK_util.Bo("stop",true), true, true);
					// For example, no engine connection while a session, init and the sync switch
					// are all on gives a delay instead of a plain stop.
					boolean dead = !eConn && ses && init && tsync;
					SDK_util.Log_t(TAG, "no tsync available => " + (dead? "delay":"stop"));
					if (dead || spec) during.set_delayed(true);
					util.StopTSync(); } 
	} catch (Exception e) { SDK_util.Log_t(TAG, "exception: " + e); } 	util_custom.P_Release(lock); SDK_util.Log_t_END(TAG); }

@Override
public void onDestroy() {	String TAG = TAG_S("onDestroy");
	boolean err = setup.ErrCond(false);
	SDK_util.Log_t_BEGIN(TAG, SDK_util.Bo("eCond", err)+" / " +SDK_util.Ass("mN", mNM));
	// fE_cnt counts error exits in a row and returns to zero after a clean one; each error also
	// schedules an alarm with 5.
	if (err) {	setup.fE_cnt++;	 alarm_receiver_base.SetupAlarm(5);	} 	else setup.fE_cnt=0;
	// The string resource id also serves as the notification id.
	if (mNM != null) { 	mNM.cancel(R.string.tsync_service_started); mNM=null; mOK=false; }
	done = false; SDK_util.Log_t_END(TAG, "release"); }

/**
 * Hands the service itself to clients that bind within the same process.
 */
public class LocalBinder extends Binder {
	TSyncService_base getService() { return TSyncService_base.this; }
}

@Override
public IBinder onBind(Intent intent) { return mBinder; }
private final IBinder mBinder = new LocalBinder();
}
