/*
 * Runs a background polling loop that shows sync activity in the UI through shared static flags.
 * Each pass clears the blink and battery flags, refreshes the offsets, then sleeps in SleepH steps
 * until a session, operation or screenshot flag is raised. It then refreshes screenshots while
 * screenshot mode lasts and cycles counter dots for the current account while an operation runs.
 * During a session it handles a pending disconnect, reports progress for every data store and
 * toggles the blink flag.
 */
package com.belbelor.android;

import com.belbelor.SDK_def;
import com.belbelor.SDK_time;
import com.belbelor.SDK_util;
import com.belbelor.account;
import com.belbelor.dat_arr;
import com.belbelor.datastore;
import com.belbelor.during;
import com.belbelor.enabled;
import com.belbelor.uiapp;

public class sync_blink extends Thread implements SDK_def
{
	private final static int PP_INIT = -2;
	private int pattern;
	
	private void advancePattern()
	{
		// pattern runs -2, -3, -4, -5, -6 and then wraps back to -2, giving five values in turn.
		pattern--;
		if(pattern < -6)
			pattern = PP_INIT;
	}
	
	private int CurN()
	{
		// Returning -1 here or below means the dot loop in run never starts.
		if(util.fCurAcc.any)
			return -1;

		TToggle[] tTb = settings_ds.tTb;
		if(tTb == null)
			return -1;

		// Stops at tTb.length-3 so the slot n+1 that CounterDots writes stays below the last slot.
		for(int n = 0, size = tTb.length - 2; n < size; n++)
			if((new account(dat_arr.dEnt, n).equals(util.fCurAcc)))
				return n;
		return -1;
	}
	
	private void CounterDots(int n)
	{
		TToggle[] tTb = settings_ds.tTb;
		if(tTb == null)
			return;
		if(n >= tTb.length - 2)
			return;
		TToggle t = tTb[n + 1];
		if(t == null)
			return;
		// The current negative pattern value goes into the counter, then the counters are redrawn.
		t.nCnt = pattern;
		advancePattern();
		main_util.UpdCounters();
	}
	
	private void SleepH()
	{
		SDK_util.Sleep_Ticks(500L);
	}
	
	@Override
	public void run()
	{
		SDK_util.Log_ct(this, "run", "(start)");

		for(;;)
		{
			enabled.tsync_blink = false;
			enabled.duringBatt = false;
			
			main_util.UpdTSyncOffs();

			while(!(during.session() || during.oprp || enabled.duringScreenshot || enabled.duringBatt || enabled.DuringOp()))
			{
				SleepH();
			}
			
			while(enabled.duringScreenshot)
			{
				SleepH();
				
				// Screenshots are skipped while a spinner shows or duringCount is nonzero, but
				// polling goes on.
				if(during.spinner || enabled.duringCount != 0)
					continue;
				main_util.UpdScreenShot();
			}
			
			if(enabled.DuringOp())
			{
				pattern = PP_INIT;
				int n = CurN();
				// Re-checks DuringOp after the sleep so no dot is drawn once the operation has
				// ended.
				while(n >= 0 && enabled.DuringOp())
				{
					SleepH();
					if(enabled.DuringOp())
						CounterDots(n);
				}
			}
			
			while(during.session() || during.oprp)
			{
				SleepH();
				
				if(uiapp.closeConn)
				{
					SDK_util.Log_t("run", "uiapp.Disconnect: " + uiapp.userStopInfo());
					if(uiapp.fAbort && uiapp.fCritical)
					{
						SDK_util.Log_t("run", "fCritical: " + SDK_util.Bo("fUseSSL", uiapp.fUseSSL));
						uiapp.Disconnect();
					}
					
					uiapp.closeConn = false;
					
					if(uiapp.userStop())
						SDK_util.Log_t("run", "uiapp.Disconnect DONE.");
				}
				
				datastore ds;
				// Each of the 16 stores reports at most one phase, checked in the order
				// duringDelDups, duringCleanup, duringInsert, duringDelete, duringSuspend.
				for(int i = 0; i < 16; i++)
					if((ds = datastore.dsN(i)).duringDelDups)
						SDK_time.fReporting.Report('e', ds, ds.delDups, 0);
					else if(ds.duringCleanup)
						SDK_time.fReporting.Report('c', ds, ds.dupCnt, 0);
					else if(ds.duringInsert)
						SDK_time.fReporting.Report('i', ds, ds.rcvdItem, ds.rcvdTot);
					else if(ds.duringDelete)
						SDK_time.fReporting.Report('d', ds, 0, 0);
					else if(ds.duringSuspend)
						SDK_time.fReporting.Report('s', ds, ds.delSuspended, 0);
				
				// The blink flag toggles only while T_P_O() or oprp holds; otherwise the loop
				// keeps reporting without blinking.
				if(!during.T_P_O() && !during.oprp)
					continue;
				
				enabled.tsync_blink = !enabled.tsync_blink;
				
				main_util.UpdTSync();
				
			}
		}
				

	}
}
