/*
 * Runs permission and provisioning checks for an object that may be an Activity. doUpd decides
 * whether an update applies (path newer than prov, or pru.txt set to 1). permChk may stop the
 * engine and finish the activity when permissions are bad. provChk calls the fini hook. vErr and
 * fini are hooks for subclasses.
 */
package com.belbelor.android;

import android.app.Activity;

import com.belbelor.SDK_util;
import com.belbelor.blowup;
import com.belbelor.custom;
import com.belbelor.interface_prov;
import com.belbelor.setup;

public class prov_base implements interface_prov {

	protected Object ob = null;
	protected String ident = "PROV";
	protected String suff = null;
	protected boolean ccChk = false;

	public prov_base (Object ai,String ind) {
		// Cleared on every construction; permChk sets it again when permissions fail.
		setup.engineStopped = false;
		ob = ai;
		ident = ind;
		if (vErr("constructor"))
			fini(0);
	}
	
	protected boolean vErr (String meth) {
		return false;
	}
	
	/********************************* provisioning methods **********************************/
	
	private boolean doUpd (String meth, int path, int prov) {
		boolean res = false;
		
		// For example, path 5 and prov 3 gives true; equal versions give true only when pru.txt
		// holds 1.
		if ((path > prov) || (SDK_util.VA_ReadI("pru.txt") == 1))
			res = true;
		String vers = res ? " <= " + SDK_util.PVersionStr(prov,true) : " =" ;
		SDK_util.Log_t(meth,"**" + ident + "** " + SDK_util.PVersionStr(path,true) + vers);
		SDK_util.Log_t(meth,"cpus: " + custom.cpus());
		return res;
	}
	
	public short permChk (int path, int prov) {
		String meth = "permChk";
		boolean ac = (ob instanceof Activity);
		
		SDK_util.Log_t(meth,"**" + ident + "** " + SDK_util.PVersionStr(path,true) + " / "
				+ SDK_util.Bo("asActivity",ac) + " / " + SDK_util.Bo("ccChk",ccChk));
		// Checked only when ob is an Activity and custom.sdk14_plus() holds.
		if (ac && custom.sdk14_plus()) {
			if (doUpd(meth,path,prov)) {
				Activity fA = (Activity)ob;
				boolean stop = ccChk ? util_perm.BadPerm_CC(fA) : util_perm.BadPerm_sd_loc(fA);
				if (stop) {
					setup.engineStopped = true;
					setup.engineConnected = false;
					menu_goto.AFinish(fA,true);
					// 10403 tells the caller the engine was stopped and the activity finished;
					// every other path returns 0.
					return 10403;
				}
				blowup.Targ();
				blowup.Clg();
				SDK_util.Log_t(meth,"ok");
			}
		}
		return 0;
	}

	protected void fini (int prov) {
		
	}
	
	public void provChk (int path, int prov) {
		String meth = "provChk";
		boolean upd = doUpd(meth,path,prov);

		// Non-Activity callers get only the log lines.
		if (!(ob instanceof Activity))
			return;
		
		if (upd || vErr(meth))
			fini(prov);
	}
}
