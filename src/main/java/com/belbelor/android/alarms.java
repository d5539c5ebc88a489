/*
 * Reminder rows loaded from RMD_URI with RMD_FIELDS, each a string array indexed by the IR_
 * constants. Lookups by event id set the inherited current row sA; update edits the first matching
 * row or inserts a new one, and delete removes every matching row.
 */
package com.belbelor.android;

import com.belbelor.STR;
import com.belbelor.debug_calls;

public class alarms extends str_list {
	private final static String  TAG_C					= "alarms";
	private static String TAG_S(String S) {return TAG_C + "." + S;}

	public	static final	int		IR_MINUTES	= 0;			// reminder: minutes
	public	static final	int		IR_METHOD	= 1;			// reminder: methods
	public	static final	int		IR_ID		= 2;
	public	static final	int		IR_IID		= 3;

	// CONSTRUCTOR
	public alarms	  (debug_calls pdebug) {super(null); assign(pdebug, null, null);}

	// ASSIGN
	private void assign(debug_calls debug, String uri, String sel) {
		String TAG = TAG_S("assign");
		debug.Time_BEGIN_blk(TAG, "alarms");

		super.assign(util.RMD_URI(), uri, RMD_FIELDS, sel, null);
		if ( debug.fDBG ) debug.DebugDB(TAG, n_(u.size()));
		debug.Time_END_blk(TAG);
	}

	public boolean MyAlarm(String iID) {
		for ( STR s : u.li ) {
			// The length check skips rows too short to hold an event id; sA ends as the first
			// match or null.
			if ( Len(s.arr) > IR_IID && eq(s.arr[IR_IID], iID) ) {sA = s.arr; return(true);}
		}
		sA = null;
		return(false);
	}

	public int MyAlarms(String iID) {
		int cnt = 0; String[] ret = null;

		first = true;
		while ( SStep() ) {
			// Counts every match but leaves sA on the first one.
			if ( eq(Dat(IR_IID), iID) ) {if ( cnt++ == 0 ) ret = sA;}
		}
		sA = ret; return(cnt);
	}

	public int update(String iID, int minutes, int method, boolean new_) {
		int cnt = 0;

		if ( new_ || !MyAlarm(iID) ) {
			// A new row gets the ID "NEW", and both the returned count and the list count grow.
			STR s = StrA(new String[len]); sA = s.arr; sA[IR_ID] = "NEW"; sA[IR_IID] = iID; u.insert(s); this.cnt++; cnt++;
		}

		// Writes into sA, which is either the new row or the one found by MyAlarm.
		sA[IR_MINUTES] = "" + minutes;	sA[IR_METHOD] = "" + method;
		return(cnt);
	}

	public int delete(String iID) {
		int cnt = 0;

		first = true;
		while ( SStep() ) {
			if ( eq(Dat(IR_IID), iID) ) {cnt++;
				// The list count drops once per removed row.
				u.remove();  this.cnt--;
			}
		}
		return(cnt);
	}
}
