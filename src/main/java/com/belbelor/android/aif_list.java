package com.belbelor.android;

import com.belbelor.SDK_util;
import com.belbelor.datastore;
import com.belbelor.debug_calls;
import com.belbelor.list_util;

import java.util.ArrayList;

public class aif_list extends SDK_util {

	private final static	String	TAG_C = "aif_list";
	private static String TAG_S(String S) {return TAG_C + "." + S;}

	// INSTANCE DATA: owned list
	private debug_calls debug;

	// INSTANCE DATA: list
	private	int			callCount	= 0;								// number of is_elem checks in the current search
	/**
	 * The iteration position lives in u and carries over between get_elem calls, so Add and
	 * get_elem both move it.
	 */
	public list_util<aif_elem>	u	= new list_util<aif_elem>(new ArrayList<aif_elem>());
	private aif_elem	cur			= null;								// last found element


	// CONSTRUCTOR
	public aif_list(debug_calls pdebug) {
		debug = pdebug;
	}

	// LIST/ELEMENT ACCESS
	private boolean is_elem(String iID) {
		// With no cur nothing matches, and the attempt is still counted.
		boolean ret = (cur != null && eq(iID, cur.iID));
		if ( ret ) {
			String key = "is_elem" + "_";
			// The timing key records where the hit came from: "_0" is cur itself, "_1" the next
			// element, "_n" anything further on.
			Time_CHECK(callCount == 0 ? key + "0" : callCount == 1 ? key + "1" : key + "n", datastore.ds_EVENTS);
		}
		callCount++;
		return ret;
	}

	// get_elem: by iID
	public aif_elem get_elem(String iID) {
		String TAG = TAG_S("get_elem");

		// at start of list: forget cur
		if ( u.first()) cur = null;

		// check cur first, then the rest of the list, then from the start
		callCount = 0;
		if ( cur == null ) {
			// Without a cur the count starts at 1, so a hit on the first scanned element is never
			// booked as "_0".
			callCount++;
		} else {
			if ( is_elem(iID) ) return(cur);												// immediate success
		}

		// Continues forward from cur; skipped at list start because the restart pass below covers
		// the whole list anyway.
		if ( !u.first() ) do {
			if ( u.hasNext() ) cur = u.next();												// check/next
			else			   break;
			if ( is_elem(iID) )	   return(cur);
		} while ( true );

		// Second pass from the top finds elements before cur; on a miss, elements after cur are
		// checked twice.
		u.start();																			// restart from the beginning
		while ( u.hasNext() ) {
			cur = u.next();
			if ( is_elem(iID) ) return(cur);
		}
		if ( debug.fDBG ) debug.DebugExotic(TAG, iID_(iID) + " not found");
		// After a miss the position is reset, so the next call sees the start and drops cur.
		u.start();
		return(null);																		// not found
	}

	public void Add(aif_elem elem) {
		u.li.add(elem);
		// Adding resets the position, so the next get_elem forgets cur and searches from the top.
		u.start();
	}

	// MANIPULATION
	private void Set_Mode(String iID, char mode) {
		// search iID
		if ( debug.fDBG ) debug.DebugDB("Set_Mode", iID_(iID) + " " + Apo(mode));
		// An unknown iID leaves every element unchanged.
		aif_elem elem	= get_elem(iID);

		// set mode
		if ( elem != null ) elem.mode	= mode;
	}

	public  void DeleteID (String iID) {Set_Mode(iID, 'D');}
}
