/*
 * Collects the SMS messages filed under one id and dumps them to a debug_calls log. Nothing is
 * written unless DBG.fDBG is set. When sI is set, only that message is listed; otherwise every
 * message in smsL is listed.
 */
package com.belbelor.android;

import com.belbelor.INT;
import com.belbelor.SDK_util;
import com.belbelor.debug_calls;
import com.belbelor.list_util;

public class sms_entry {
	final String TAG = "sms_entry";

	public String id;
	public list_util<sms_info> smsL;
	public int iCnt = 0;
	
	public sms_info sI = null;
	
	public sms_entry(String id0) { id = id0; smsL = new list_util<sms_info>(); }
	
	private void disp_one(debug_calls DBG, INT i, sms_info si) {
		String s;
		s = si.disp();
		s += " / " + util_time.LDateTime(si.tim, false);
		s += "  " + SDK_util.StrMax(si.body, -30);
		// The pre-increment on the shared INT counter numbers the lines from 1.
		DBG.DebugDB(SDK_util.i_(++i.i), s);
	}
	
	public void disp(debug_calls DBG) {
		if (! DBG.fDBG) return;
		
		DBG.DebugBlock(TAG);
		INT i = INT.Int(0);
		
		if (sI != null) disp_one(DBG, i, sI);
		else {
			for (sms_info si : smsL.li) disp_one(DBG, i, si);
		}
		
		DBG.DebugEndBlock(TAG);
	}
}
