/*
 * Adds a three-part separator to a layout: an optional gap, a gray line, then another optional
 * gap. The views are kept so VisibleGone can hide or show all three together.
 */
package com.belbelor.android;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

//----------------------------------------------------------------------------------------
public class TSep {
//----------------------------------------------------------------------------------------
	public View vDistU = null, vLine = null, vDistL = null;
	public static int GAP = 5;
	private TSep () { }
	public static TSep TS() { return new TSep (); }

	public void Sep_Line(Activity activ, LinearLayout vBlk) {
			// With GAP at 5, the gap above is 5 and the gap below is 10.
			Sep_Line(activ, vBlk, GAP, GAP * 2); }
	public void Sep_Line(Activity activ, LinearLayout vBlk, int g1, int g2) {
			// A gap of zero or less adds no view and leaves its reference null.
			vDistU =				(g1 > 0) ? util_base.Distance(activ, vBlk,			g1) : null;												
									  							vLine  = util_base.Gray_Line(activ, vBlk);
			vDistL =				(g2 > 0) ? util_base.Distance(activ, vBlk,			g2) : null;
	}
	
	public void VisibleGone(boolean isPhone) {
		util_base.VisibleGone(vDistU,	isPhone);
		util_base.VisibleGone(vLine,	isPhone);
		util_base.VisibleGone(vDistL,	isPhone); }
}
// ----------------------------------------------------------------------------------------
