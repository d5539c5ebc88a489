/*
 * Holds one matched element: ids, a mode letter, timing fields, attachments and a hash, plus
 * checks on the mode and debug output helpers. The static fnd_sum looks up an element in a list by
 * its sum key. The constructor writes a debug line with the sum unless the sum equals LATER. Mode
 * letters form the groups Z/V, R/V and R/V/D. active requires fnd and a mode outside Z/V, and
 * inactive requires !fnd and a mode outside Z/V.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;
import com.belbelor.debug_calls;

import java.util.List;

// general methods:
// constructor
// -  active: fnd && !ZV
// -  inactive: !fnd && !ZV
public class aif_elem extends SDK_util {
	private final static String TAG = "aif_elem";

	/**
	 * Sum value for which the constructor writes no debug line.
	 */
	public  final static String  LATER = "<later>";

	private debug_calls		debug;

	public boolean			fnd					= false;
	public boolean			xDel				= false;

	public String			sum;									// key for fnd_sum

	public String			iID					= "";
	public String			aID					= "";
	public int				cID					= 0;

	public int				cID_org				= 0;

	public String			rr					= null;

	public char				mode				= 'N';
	public String			gURL				= "";
	public String			gUID				= "";
	public String			sUID				= "";
	public boolean			sUID_cre;

	public tzTime			oTIM				= tzTime.tz0();
	public boolean			oTIMcorr						;
	public String			oev_corr			= "";
	public long				otm_corr			= 0;
	public boolean			oad_corr			= false;
	public String			sid_corr			= "";
	public tzTime			dBEG				= tzTime.tz0();
	public tzTime			dEND				= tzTime.tz0();

	public String			cat	= "";

	public String			att	= "";							// attachments
	public long				hash		= 0;

	public String			staOracle	= "";

	// CONSTRUCTOR----------------------------------------------------------------

	public aif_elem(debug_calls debug, String sum) {
		this.debug	= debug;
		this.sum	= sum;
		if (eq(sum, LATER)) {
			// nix
		} else {
			debug.DebugDB(TAG, "constructor: " + SumBlk());
		}
	}

	// UTIL-------------------------------


	public boolean ZV()  { return mode == 'Z' || mode == 'V';}
	public boolean RV()  { return mode == 'R' || mode == 'V';}
	public boolean RVD() { return mode == 'R' || mode == 'V' || mode == 'D'; }

	/**
	 * active and inactive are not opposites: in mode Z or V both are false, e.g. fnd true and mode
	 * 'V' gives active false and inactive false.
	 */
	public boolean active()		{ return fnd && !ZV(); }
	public boolean inactive()	{ return !fnd && !ZV(); }

	// !!! take care not to confuse this method with iID_(iID)
	public String iID_() { return iID_(iID); }
	public String aID_() { return aID_(aID); }
	public String cID_() { return cID_(cID); }

	public String gUID_()			{ return "a." + gUID_(gUID); }
	public String sUID_()			{ return "a." + sUID_(sUID); }
	public String oTIM_() 			{ return tzTime.disp("a.oTIM", oTIM); }

	// LIST ACCESS-----------------------------------------------

	// STATIC: fnd_sum: first element with the given sum
	public static aif_elem	fnd_sum(List<aif_elem> elems, String sum) {
		// Linear scan that returns the first match, so when sums repeat, later elements are never
		// returned; an empty list or no match gives null.
		for (aif_elem elem : elems) {
			if (eq(sum, elem.sum)) return(elem);
		}
		return(null);
	}

	public void Update_gU(tzTime tim) {
		oTIM.assign(tim);
		// The debug line is built only when fDBG is set.
		if ( debug.fDBG ) debug.DebugExotic("Update_gU", iID_() + " / " + Apo("gUID", gUID) + " / " + oTIM_());
	}


	// SETUP-------------------------------------------------

	// SumBlk from sum: passed through Str before blocking
	public String   SumBlk() {return Ass("sum", StrBlk(Str(sum), -20, true));}

	public String	dispUID() { return DispUID(sUID, gUID); }

	private String iam(int ic) {return ic_(ic) + iID_() + " " + aID_() + " " + Apo(mode);}

	public void disp_info(int ic, boolean force) {
		boolean DoIt 	= debug.fDBG || force;
		boolean	x_att	= RVD();
		// An invalid time is shown as an empty string, not formatted.
		String  oTIM_	= oTIM.is_valid() ? oTIM.disp() : "";
		String  cat_	= SP___Ass("cat", StrBlk(Str(cat), -40, true));

		String	s = cID_() + " " + Bo(fnd) + cat_ + " " + SumBlk() + " " + h_(hash) + " / " + oTIM_ + " " + dispUID();

		// force prints even without fDBG; x_att is true for modes R, V and D.
		if (   DoIt ) debug.DebugDBE(iam(ic), s, x_att, force);
	}
	public void disp_att(int ic) {
		boolean	x_att	= RV();

		// Uses the narrower RV set, so mode D is not flagged here, unlike in disp_info.
		if ( debug.fDBG ) debug.DebugDBE(iam(ic), Apo("ORG/ATT", att), x_att);
	}
	public void disp_aif(boolean withDel) {
		if ( debug.fDBG ) debug.DebugExotic("disp_aif", "found: " + mode_(mode) + " " + Bo("withDel", withDel) + " / " + sum_(sum));
	}
}
