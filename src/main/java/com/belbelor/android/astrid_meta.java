/*
 * Record of one metadata row: its id, task id, value and a found flag. The explicit constructor
 * sets fnd true, and the cursor constructor reads columns 0–2 and sets fnd false. disp_all writes
 * each entry of the static list hd between debug block markers.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;
import com.belbelor.debug_calls;
import com.belbelor.uiapp;

import java.util.ArrayList;

class astrid_meta {

	private static String TAG_C = "astrid_meta"; private static String TAG_S(String S) {return TAG_C + "." + S;}

	int		iID;
	int		taskID;
	String	value;
	boolean	fnd;

	static ArrayList<astrid_meta> hd;

	astrid_meta(int piID, int private_id, String metaValue) {iID = piID; taskID = private_id; value = metaValue; fnd = true;}
	astrid_meta(cur_util cur) {iID = cur.DatI(0); taskID = cur.DatI(1); value = cur.Dat(2); fnd = false;}

	String disp() { return SDK_util.iID_(iID) + " / " + SDK_util.Apo("task", taskID) +  " / " + SDK_util.Apo("value", value); }
	static void disp_all(String TAG) {
		debug_calls du 	= uiapp.du;
		String TAG_		= TAG_S("disp_all");
		du.DebugBlock(TAG_);	int ind = 0;

		// The index counts from 0, and hd must be non-null here.
		for ( astrid_meta ins : hd ) {du.DebugExotic(TAG, SDK_util.ic_(ind++) + ins.disp()); }

		du.DebugEndBlock(TAG_);
	}
}
