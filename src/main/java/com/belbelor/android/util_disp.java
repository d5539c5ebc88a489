/*
 * Builds and styles the views the app's screens use: title and button views, colored bars,
 * separator lines and enabled or disabled text coloring. The date and time picker path starts in
 * TimeDate_Picker. It seeds the caller's syTime object from a tzTime value and registers clicks on
 * the four picker views. It then calls updateDisplay, which fills in the text view and the three
 * picker buttons and shows or hides them. All sizing, coloring and view lookups are delegated to
 * util_base helpers.
 */
package com.belbelor.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class util_disp {

	/**
	 * Full width and one unit tall. Every full-width SepLine shares this one object, so changing
	 * it changes all of them.
	 */
	public static ViewGroup.LayoutParams LL_m1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

	
	static public boolean IsVisible(View v) {
		return v != null && v.getVisibility() == View.VISIBLE;
	}

	
	static public TextView TitleView(Activity a) {
	    return TitleView(a, "", 0);
	}
	 
	/**
	 * The title gets two leading spaces, text size 16 and white text.
	 */
	static public TextView TitleView(Activity a, String title, int maxWidth) {
	    TextView t = util_base.TxtView(a, "  " + title, 16, false, maxWidth);

	    util_base.setColor(t, Color.WHITE);
	    return t;
	}

	static public void ActiveCol(Activity a, int view_id, boolean enabled, int enabledCol) {
		View v = util_base.V_(a, view_id);
	    ActiveCol(v, enabled, false, enabledCol);
	}

	static public void ActiveCol(View v, boolean enabled) {
		ActiveCol(v, enabled, false, Color.BLACK);
	}

	/**
	 * A disabled view is always light gray, whatever warn says. Warn only matters for an enabled
	 * view, where red overrides enabledCol.
	 */
	static public void ActiveCol(View v, boolean enabled, boolean warn, int enabledCol) {
		int col = enabled ? enabledCol : Color.LTGRAY;
	    
	    if (enabled && warn) col = Color.RED;
	    util_base.setColor(v, col);
	}
	
	static public Button ButtonView(Activity a) {
	
	  Button b = util_base.But_(a);
	
	  util_base.setDipSize(b, 14);
	  util_base.setColor(b, Color.BLACK);
	  return b;
	}

	
	static public void setWH(View v, int w, int h) {
		util_base.setW(v, w);
		util_base.setH(v, h);
	}

	public static LinearLayout LogBar(Activity a, boolean trans) {
	  return LogBar_Col(a, BarColor(trans));
	}
	
	/**
	 * A width of -1 is the MATCH_PARENT value. The height is the text size for 16 plus 7, passed
	 * through Dip. Layout params are only set when lay is non-null, but setColorBG is called in
	 * either case.
	 */
	public static LinearLayout LogBar_Col(Activity a, int col) {
		
		LinearLayout lay = util_base.LinLay_HOR(a);
		int w = -1;
		int h = util_base.getTxtSize(16) + 7;
		
	  if (lay != null) {
	
	    // hier LayoutParams waehlen
	    lay.setLayoutParams( new ViewGroup.LayoutParams(w, util_base.Dip(h)) );
	  }
	
	  util_base.setColorBG(lay, col);
	  return lay;
	}

	
	
	static public void setLayoutW(View v, int w) {
		util_base.setLayout(v, w, -1);
	}

	/**
	 * A w of 0 reuses the shared LL_m1 for a full-width line. Any other w is converted through Dip
	 * and gets its own params object one unit tall.
	 */
	static public TextView SepLine(Activity a, int col, int w) {
	    TextView txt = new TextView(a);
	
	    util_base.setColorBG(txt, col);
	    ViewGroup.LayoutParams l;
	    
	    if (w == 0) {
	    	l = LL_m1;
	    } else {
	    	w = util_base.Dip(w);
	    	l = new ViewGroup.LayoutParams(w, 1);
	    }
	    txt.setLayoutParams(l);
	    util_base.setH(txt, 1);
	    return txt;
	}
	
	static public TextView SepLineB_(Activity a) {
		return SepLine(a, Color.BLACK, 0);
	}

	
	/**
	 * Commas are turned into dots before parsing, so input written with a decimal comma, such as
	 * 3,5, reaches atod as 3.5.
	 */
	public static double getTxt_double(View v) {
		String s = util_base.getTxt_cut(v);
		s = util_base.ReplaceAll(s, ",", ".");
		return util_base.atod(s);
	}

	
	/**
	 * Visibility follows show, and the text and button color are reapplied on every call, even
	 * when the button ends up hidden.
	 */
	private static void Pick(Activity a, int btnID, boolean show, String txt) {
	    Button	b = util_base.But_(a, btnID);
	    
	    util_base.VisibleGone(b, show);
	    b.setText(txt);
	    util_base.ButColorS(b);
	}


	static public void setLineW(Activity a, int lineID) {
		View line = util_base.V_(a, lineID);
		// The width is a base of 300 plus ExtDiff for the activity. setPickW uses the same scheme
		// with a base of 53.
		int w = 300 + util_base.ExtDiff(a);
		util_base.setW(line, w);
	}


	static public void setPickW(Activity a, int id) {
		View v = util_base.V_(a, id);
		int w = 53 + util_base.ExtDiff(a);
		util_base.setW(v, w);
	}

	// TimeDate-Picker Logik
	
	static public void updateDisplay(Activity a, tzTime dat, boolean startTime, R_id_Pick pickID, boolean main, boolean setValue) {
		// dat.time goes to milliseconds and then to an ISO-8601 string, and the date and time
		// display strings are both cut from that string.
		long miT = util_time.TimeMilli(dat.time, false);
		String t8601 = util_time.Time8601(miT, true);
		String tStr = util_time.LDate(t8601);
		String timeStr = util_time.LTime(t8601);
	
		// Without startTime, the date text becomes a single blank and setValue is forced to true.
		// As a result, only the DO button can be visible (when main is set), while D and T are
		// hidden.
		if (!startTime) {
		  tStr = " ";
		  setValue = true;
		}
	
		TextView txtV = util_base.TV_(a, pickID.txt);
		setPickW(a, pickID.txt);
		ActiveCol(txtV, startTime);
	    util_base.VisibleGone(txtV, main);
	    
		// DO shows only when both setValue and main are set, and D and T show only when main is
		// set and setValue is not. So DO and the D/T pair are never visible at the same time.
		boolean b = setValue && main;
		Pick(a, pickID.DO, b, tStr);
	
		b = !setValue && main;
		Pick(a, pickID.D, b, tStr);
	
		b = !setValue && main;
		Pick(a, pickID.T, b, timeStr);
	}

	static public void TimeDate_Picker(Activity a, tzTime dat, boolean startTime, syTime syTime, R_id_Pick pickID, boolean main, boolean isEnd, boolean is_date) {
		// When dat is a date value, the clock part of syTime is pinned: 23:59:00 for an end value,
		// 00:00:00 otherwise. Note that updateDisplay is given is_date, not this setValue.
		boolean setValue = dat.is_date();
		long miT = util_time.TimeMilli(dat.time, false);
		
		// A stored time of 0 falls back to the current time.
		if (miT == 0) miT = util_time.TimeMilli(util_time.Now8601(false), "");        
		syTime.set(miT);
		syTime.allDay(false); // tzTime.Set_Zone() einbauen??

		if (setValue) 
			if (isEnd) syTime.hms(23, 59, 0); else syTime.hms(0, 0, 0);
		
		util_base.Clicker(a, pickID.txt);
		util_base.Clicker(a, pickID.DO);
		util_base.Clicker(a, pickID.D);
		util_base.Clicker(a, pickID.T);
		
		updateDisplay(a, dat, startTime, pickID, main, is_date); 

	}

	
	public static int BarColor(boolean trans) {
		// Returns one of two fixed colors chosen by trans; LogBar uses it for its bar background.
		return trans ? 0x50df749f : 0x500040a0;
	}

}
