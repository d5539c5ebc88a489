/*
 * Holds one occurrence of an item: its ids, occurrence time oTIM, begin/end times, flags, summary
 * and a link to the parent exd. Several methods read the parent's bTIM, bUNT and sUID from that
 * link, so they need a non-null parent. The class offers lookup by iID and offset correction
 * against a base time. It also detects EXDATE entries, builds debug lines and orders occurrences
 * by oTIM.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;
import com.belbelor.debug_calls;
import com.belbelor.uiapp;

import java.util.ArrayList;

// ##################################################################################################################################
//                                                              oInfo
// ##################################################################################################################################

public class oInfo extends SDK_util implements Comparable<oInfo> {
	/**
	 * Taken from uiapp.du when the object is built; the copy constructor replaces it with the
	 * source's debugger.
	 */
	private debug_calls debugger = uiapp.du;
	public String iID, aID;
	public int cID;
	/**
	 * Time fields start as fresh tz0 objects and are never reassigned, so the copy constructor
	 * fills them with assign rather than sharing the source's objects.
	 */
	public tzTime oTIM = tzTime.tz0();
	public tzTime dBEG = tzTime.tz0(), dEND = tzTime.tz0();
	public boolean eINV = false;
	public String oEV;
	public exd parent;
	
	public String sUID, gUID, sum;
	public aif_elem a;
	
	public oInfo(exd p) { 
		parent = p;
	}
	/**
	 * Copies the four tzTime values into this instance's own objects; strings, parent and a stay
	 * shared references to the source's.
	 */
	public oInfo(oInfo o2) {
		debugger = o2.debugger;
		parent = o2.parent;
		iID = o2.iID;  aID = o2.aID;  cID = o2.cID;  oTIM.assign(o2.oTIM);  
		dBEG.assign(o2.dBEG);  dEND.assign(o2.dEND);  eINV = o2.eINV;   oEV = o2.oEV;
		sUID = o2.sUID;  gUID = o2.gUID;  sum = o2.sum;
		a = o2.a;
	}
	/**
	 * Linear scan; returns the first entry whose iID matches by eq, or null when none does or the
	 * list is empty.
	 */
	static public oInfo fnd_iID(ArrayList<oInfo> list, String s) {
		for (oInfo oi : list) {
			if (eq(oi.iID, s)) {
				return oi;
			}
		}
		return null;   
	}
	/**
	 * A missing parent is passed on as a null base time, leaving the result to tzTime.offs_ms.
	 */
	private long oTIM_offs_ms() {
		return tzTime.offs_ms((parent == null) ? null : parent.bTIM, oTIM);
	}
	public long offs_corr(tzTime bTIM) {
		// A null base time skips correction entirely and reports an offset of 0.
		if (bTIM == null) { if (debugger.fDBG) { debugger.DebugExotic("offs_corr", Bo("bTIM", false)); } return 0;  }
		long offs_ms = oTIM_offs_ms();
		if (debugger.fDBG) {
			debugger.DebugExotic("offs_corr", bTIM.disp("bTIM") + " / " + Ass("bTIM HMS", bTIM.HMS()) + " / "
			                                                 + Ass("oTIM HMS", oTIM.HMS()));
		}
		// The offset is taken before tzTime.offs_corr runs, and that earlier value is what gets
		// returned.
		tzTime.offs_corr(debugger, offs_ms, bTIM, oTIM);
		return offs_ms;
	}
	public boolean is_EXDATE() { 
		// A zero dBEG alone marks an EXDATE; otherwise an empty gUID plus a summary ending in "
		// (EXDATE)" is needed, and sum is only read in that case.
		return (dBEG.TimeMilli() == 0L) || (empty(gUID) && sum.endsWith(" (EXDATE)"));  
	}
	public String iID_ ()  { return iID_(iID);   }
	public String aID_ ()  { return aID_(aID);   }
	public String cID_ ()  { return cID_(cID);   }
	public String gUID_()  { return gUID_(gUID); }
	public String sUID_()  { return sUID_(sUID); }

	public String oTIM_()  { return tzTime.disp("oTIM", oTIM); }
	public String oTIM_info(tzTime bTim) {
		return oTIM_() + " " + oTIM.offs_secs(bTim) + " / " + Bo("eINV", eINV);
	}
	public String disp1() {
		// In range means not before bTIM and not after bUNT, where an invalid bound counts as no
		// limit on that side.
		boolean in_range = !(parent.bTIM.is_valid()) || (!oTIM.olderThan(parent.bTIM));
		in_range = in_range && (!(parent.bUNT.is_valid()) || (!oTIM.newerThan(parent.bUNT)));
		boolean eqo = oTIM.eq(dBEG);
		boolean eqo_ = oTIM.eq_tz(dBEG);
		// When oTIM and dBEG differ only in time zone, just the time text is shown; otherwise the
		// full display of oTIM is used.
		String dtBEG = !eqo && eqo_ ? oTIM.time : oTIM.disp();
		String br = " " + (eqo          ? "==" :                 "=> "+ dBEG.disp());
		return iID_() + " " + aID_() + " " + cID_() + " / " + Bo("range", in_range) + " / " + dtBEG + br + " / " + Bo("eINV", eINV);
	}
	public String disp2() {
		boolean hasBTIM = (parent.bTIM != null);
		// eto: occurrence time is offset from the base time
		boolean eto = !hasBTIM || (oTIM_offs_ms() != 0L);
		String s = Ass("hms", oTIM.HMS());
		if (hasBTIM)  s += (eto ? " / " + parent.bTIM.HMS() : " ==");
		return DispUID(sUID, gUID, parent.sUID, false) + " / " + sum_(sum)+" "+Bo("oto",eto) + " / " + s;
	}
	public void disp(String s, boolean f1st) {
		if (debugger.fDBG) {
			debugger.DebugDBE(s, disp1(), f1st);             
			debugger.DebugDBE(s, disp2(), f1st);             
		}
	}
	
	@Override
	public int compareTo(oInfo o2) {
		// Orders by oTIM; a null argument makes this entry compare as greater, so nulls sort
		// first.
		return o2 != null ? oTIM.compareTo(o2.oTIM) : 1;
	}
	
}
