/*
 * Keeps a trailing bar at the end of a LinearLayout, made of a small spacer, a log bar holding a
 * title, and optionally a tall spacer. Every visible or create call first removes the views added
 * last time and appends fresh ones, so the bar stays last and is never duplicated. The resource id
 * then decides which pieces are shown and whether the title gets a background. create is visible
 * with the small spacer forced hidden, and invisible_bar hides everything.
 */
package com.belbelor.android;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavia.R;

public class tail {
	private static final String TAG_C = "tail";
	private static String TAG_S(final String f) { return TAG_C + "." + f; }
	
	private TextView fDst=null;
	private LinearLayout fBar=null;
	private TextView fTit=null;
	private TextView fEmp=null;
	
	/**
	 * Fixed at construction; it decides whether the 250-unit spacer is added at all.
	 */
	private boolean visEmp=true;
    public tail(boolean visEmp) { this.visEmp=visEmp; }
	
	/**
	 * Requires fBar to be already created, which ToEnd ensures by building the bar before calling
	 * this.
	 */
	private void title(Activity fA,int nRSC) {
		if(fA==null) return;
		fTit=util_disp.TitleView(fA, "   " + util_base.RS(nRSC), Color.WHITE);
		util_base.setW(fTit,util_base.BlkWidth(fA,320));
		fBar.addView(fTit); }
	
	private void ToEnd(Activity fA,LinearLayout LL,int nRSC) {
		if(fA==null||LL==null) return;
		// Old views are removed before new ones are built so that repeated calls do not stack
		// bars.
		if(fDst!=null) LL.removeView(fDst);
		if(fBar!=null) LL.removeView(fBar);
		if(fEmp!=null) LL.removeView(fEmp);
		fDst = util_base.Distance(fA,9);
		fBar = util_disp.LogBar(fA,false);
		title(fA,nRSC);
		LL.addView(fDst);
		LL.addView(fBar);
		if(visEmp) {
			fEmp = util_base.Distance(fA,250);
			LL.addView(fEmp); } }
			
	public void create(Activity fA,LinearLayout LL,int nRSC,boolean vis,boolean fBG,boolean fLog) {
		String tag=TAG_S("create");
		if(fLog) util_base.Log_t(tag,util_base.Bo("vis",vis));
		visible(fA,LL,nRSC,vis,fBG,false); }
		
	public void visible(Activity fA,LinearLayout LL,int nRSC,boolean vis,boolean fBG,boolean fDST) {
		if(LL==null) return;
		ToEnd(fA,LL,nRSC);
		boolean fSync=nRSC==R.string.sync_load;
		// The sync_load title never gets a background color (0), even with fBG set.
		int col=fBG && !fSync ? util_disp.BarColor(true) : 0;
		visible(nRSC,col,vis,fDST); }
		
    private void visible(int nRSC,int bkCol,boolean vis,boolean fDST) {
    	String tag=TAG_S("visible");
		boolean fLoad = nRSC==R.string.sync_load;
		boolean fWild = nRSC==R.string.search_empty || nRSC==R.string.ds_empty || nRSC==R.string.tasks_empty;
		// Loading and empty-list strings show the bar even when vis is false, while the tall
		// spacer follows vis alone. Example: ds_empty with vis false shows the bar and hides the
		// spacer.
		boolean fShow = vis || fLoad || fWild;
		util_base.Log_t(tag,util_base.Bo("vis",vis) + " " + util_base.Bo("visLW",fShow) + " " + util_base.Ass("rsc",nRSC) + " / " + util_base.Ass("col",bkCol) + " " + util_base.Bo("sLoad",fLoad) + " " + util_base.Bo("sWild",fWild));
		util_base.VisibleGone(fDst, fShow && fDST);
		util_base.VisibleGone(fBar, fShow);
		util_base.setColorBG(fTit,bkCol);
		util_base.VisibleGone(fEmp, vis);
	 	}
		
	public void invisible_bar() {
		util_base.VisibleGone(fDst, false);
		util_base.VisibleGone(fBar, false);
		util_base.VisibleGone(fEmp, false);
		}	 
		
	}
