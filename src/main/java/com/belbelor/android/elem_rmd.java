/*
 * Holds one reminder row as minutes, method, item id and event id. It converts to and from an STR
 * whose positions 0 to 3 hold those four values in that order, named by keys. rTIM turns the
 * minutes into an absolute alarm time before a start instant.
 */
package com.belbelor.android;

import com.belbelor.STR;

public class elem_rmd extends elem_x {
	public int minutes;
	public int method;

	public static String[] keys = RMD_FIELDS;

	public elem_rmd (STR REF) {
		assign(REF);
	}

	public elem_rmd(elem_rmd ref) {
		// A null source leaves every field at its default: 0 for minutes and method, null for both
		// ids.
		if(ref != null) {
			assign(ref.iID, ref.eventID, ref.minutes, ref.method);
		}
	}

	public elem_rmd(int min, int meth) {
		assign(null, null, min, meth);
	}

	public elem_rmd(String iiD, String eventiD, int min, int meth) {
		assign(iiD, eventiD, min, meth);
	}

	public void assign(String iiD, String eventiD, int min, int meth) {
		iID = iiD;
		eventID = eventiD;
		minutes = min;
		method = meth;		
	}

	public void assign(STR ref) {
		minutes = FieldI(ref,0);
		method = FieldI(ref,1);
		iID = Field(ref,2);
		eventID = Field(ref,3);
	}

	@Override
	public STR assign() {
	    STR str = StrL(keys);
		SetField(str,0,minutes); 
		SetField(str,1,method); 
		SetField(str,2,iID); 
		SetField(str,3,eventID);
		return str;
	}

	@Override
	public boolean eq(elem_x x_ref) {	
		return eq(this,(elem_rmd) x_ref);
	}


	/**
	 * Both arguments are dereferenced, so neither may be null; ids are compared through eq_x, the
	 * two numbers directly.
	 */
	public static boolean eq(elem_rmd ref1, elem_rmd ref2) {
		return eq_x(ref1, ref2) &&
		ref1.minutes == ref2.minutes && ref1.method == ref2.method;
	}

	/**
	 * Multiplies by a long so large minute counts cannot overflow int. For example, dtStart
	 * 1,000,000 and minutes 10 give 1,000,000 - 600,000 = 400,000. Negative minutes or a zero
	 * start yield 0.
	 */
	public long rTIM(long dtStart) {	
		return (minutes >= 0 && dtStart != 0) ? dtStart - minutes * 60000L : 0;
	}

	@Override
	public String disp() {
		return iID_(iID) + " " + Apo("evt", eventID) + " " + Ass("mins", minutes) + " " + Ass("method", method);
	}

    public static String get_iID(STR ref) {
        return Field(ref,2);
    }

    public static String get_eventID(STR ref) {
        return Field(ref,3);
    }
}
