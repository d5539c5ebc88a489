/*
 * Feeds the log ListView. Each row is one RelativeLayout built by creView with a fixed child
 * order, and fillView reaches every child by index, so the two methods must change together.
 * Visible entries come from liHd through log_info.vis_cnt and vis_nth. NotifyChanged replaces liHd
 * with an empty list before notifying. getView reuses a recycled row when one is given. It also
 * shows a date separator when the toDateSys value differs from the row above. In horScroll mode
 * the lower part of the row sits inside a HorizontalScrollView at child 7, and every index in
 * fillView shifts to that inner layout.
 */
package com.belbelor.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.velrolin.R;
import com.belbelor.hidden;
import com.belbelor.list_util;

public class LogFeeder extends Feeder {
	//---------------------------------
	//View
	//---------------------------------
  private static final int C_BAR_V=0,N_BAR_V=3,C_BAR=C_BAR_V+N_BAR_V,N_BAR=4; 
  public static final int C_A=C_BAR+N_BAR;

  public static int c_ICON,c_SEPF,c_SEPL;

  public LogFeeder(Activity a) {super(a,"LogFeeder",R.id.listview_log);}
  private list_util<log_info> liHd; 
  private static list_util<log_info> liHd_init() {return new list_util<>();}
  public static void NotifyChanged(LogFeeder feed) {
    if (feed!=null) {
      feed.liHd=liHd_init();
      NotifyChanged((Feeder) feed);
    }
  }

  public int getCount() 
    {if (liHd==null) liHd=liHd_init(); 
     // Returns at least 1, so an empty log still shows one row; getItem then returns a new
     // log_info.
     int n=log_info.vis_cnt(liHd); return n==0?1:n;
    }
  public log_info getItem(int position) {
    log_info vis = log_info.vis_nth(liHd,position); 
    return vis==null ? new log_info(a) : vis;
  }
  /**
   * Scans forward from position to the first entry with a non-empty tEnd, so the overlay shows a
   * date even over rows without one.
   */
  public String getItemTxt(int position) {
    String  s="";
    for (int i=position, cnt=getCount(); i<cnt; i++) {
      s=getItem(i).tEnd;
      if (!util_base.empty(s)) break;
    }
    return util_time.LDate(s);  
  }

  
  private RelativeLayout creView() {View prev,first,below,icon1;
  	RelV RLB=new RelV(a); 
    int width=util_base.MyWidth(a);
    int mr=10;
    int wDT=76,wImg=32, 
    wi1=width-wDT-mr;
    
		 // The inner addView runs first. fillView's indices follow the order in which these calls
		 // run.
		 prev=RLB.addView(16, null, RLB.addView(util_disp.SepLineB_(a), null, null, 0), 0);
		 first=RLB.addView(util_disp.SepLineB_(a), null, prev, 0);
		 
		 below=RLB.addViewB(18, null, first, 0);
		 prev=RLB.addView(log_info.prp_vDT(a),     null,    first);
		 prev=RLB.addView(log_info.prp_vDur(a),    prev,    first);    
		 RLB.addView(log_info.prp_vTSy(a),    prev,    first);  
 
		 util_base.Clicker(a, RLB.r, null, true);
  RelV layout;
		 // The scroll view becomes child 7 of the outer layout. below is set to null so the inner
		 // layout starts at its top.
		 if (hidden.horScroll) {
       HorizontalScrollView scroll=new HorizontalScrollView(a);
       RLB.addView(scroll, null, below);
       layout=new RelV(a);
       scroll.addView(layout.r);
       util_base.Clicker(a, layout.r, null, true);
       below=null;
		 }
		 else layout=RLB;

		 first=layout.addView(1,null, below, width); util_base.setColorBG(first,0xffcccccc);
		   icon1=null;
		   // Exactly 32 icon views. AssignIcons and fillView also assume 32.
		   for (int i=0; i<wImg; i++) {
         prev=layout.addView(util.ImgView(a), null, first);
         util_base.Clicker(a, prev, null, true);
         if (i==0) icon1=prev;
       }
		 prev=layout.addView(log_info.prp_vLog(a), null, icon1); util_base.setPadding(prev,10,0,0,10);
		 util_base.setColorBG(layout.addView(1,null, prev, width),0xffcccccc);
		 // Text columns are wi1 = width - 76 - 10 wide and sit beside the first icon.
		 prev=layout.addView(log_info.prp_vTit(a),   icon1,   below,    wi1);
		 prev=layout.addView(log_info.prp_vErr(a),   icon1,   prev,     wi1);
		 prev=layout.addView(log_info.prp_vInfo1(a), icon1,   prev,     wi1);
		 prev=layout.addView(log_info.prp_vInfo2(a), icon1,   prev,     wi1);
		 prev=layout.addView(log_info.prp_vInfo3(a), icon1,   prev,     wi1);
		 util_base.setColorBG(layout.addView(1,null, prev, width),0xffcccccc);
		 
		 return RLB.r;
		}
	 
	private static void Vis(RelativeLayout layout, log_info li, int start, int n, boolean doit) {
  	// A closeT entry hides every child in the range, whatever doit says.
  	for (int i=0; i<n; i++) util_base.VisibleGone(layout.getChildAt(start+i), doit && !li.closeT());
  }

	private void AssignIcons(RelativeLayout layout, log_info li) {
    int i,n=li.nIcons();
    View icon;
    boolean vis=true;
    for (i=0; i<n; i++) {
      icon=layout.getChildAt(c_ICON+i);
      // Icons are filled in reverse order (index n-i-1). Once set_vImg returns false, every later
      // icon stays hidden.
      if (vis) vis=li.set_vImg(icon, n-i-1, i, false);   
      util_base.VisibleGone(icon, vis && !li.closeT());
    }
    for (i=n; i<32; i++) util_base.VisibleGone(layout.getChildAt(c_ICON+i), false);
  }
	
  private void fillView(RelativeLayout layout, log_info li, int pos, boolean tit) {
		if (layout==null || li==null) return;
  util_base.setColorBG(layout,0xffffffff);
		// Indices are recomputed on each call from hidden.horScroll and stored in shared static
		// fields. Without scrolling: c_SEPF=7, c_ICON=8, c_Log=40, c_DT=41, c_T=42, c_SEPL=47;
		// with scrolling each is 7 lower.
		c_SEPF  = hidden.horScroll?0:7;
		c_ICON  = c_SEPF + 1;                   //icons
		int c_Log= c_ICON + 32;                 //log
		int c_DT = c_Log + 1;                   //sep
		int c_T  = c_DT + 1, n_T=5;             //tit, err, info1..info3
		c_SEPL  = c_T + n_T;                    //sep

    RelativeLayout row=layout;

		if (hidden.horScroll) {
			HorizontalScrollView scroll=(HorizontalScrollView) layout.getChildAt(7);
			scroll.scrollTo(0, 0);
			row=(RelativeLayout)scroll.getChildAt(0);
      util_base.setColorBG(row,0xffffffff);
		}
	  	
		li.set_Bars(layout, C_BAR_V, N_BAR_V);

	  // U2U limits the row to icons and log. hid (from sup) hides the content views. all hides
	  // separators and footer.
	  boolean U2U=log_info.logd_M() && li.multi(), T=li.closeT(), 
      all=T && (li.new_lCnt_C||(!li.multi()&&!li.kM_last())), hid=li.sup();

	  if (hid) Vis(row, li, c_ICON, 32, false);   
	  
	  Vis(row, li, c_Log, 1, !hid);
	  
	  Vis(row, li, c_T,   n_T, !hid && !U2U);
	  
    if (!hid) {
      AssignIcons(row, li);
      li.set_vLog(row.getChildAt(c_Log), false);
  	  
  	  if (!U2U || hidden.horScroll)
  		  li.set_vTit(row,  c_T, U2U);
  	  
  	  short Err=li.E_All();
  	  boolean fullErr=hidden.horScroll && Err!=0;
  	  if (!U2U || fullErr)
  	    li.set_vErr(row.getChildAt(c_T +1), false);
  	  if (!U2U) {
  	    li.set_vInfo1(row.getChildAt(c_T +2),Err); 
  	    li.set_vInfo2(row.getChildAt(c_T +3), false);
  	    li.set_vInfo3(row.getChildAt(c_T +4));
  	  }
    }
	  
		// When the date changes, the top separator turns black and is always shown.
		util_base.setColorBG(row.getChildAt(c_SEPF), tit?0xff000000:0xffcccccc);
	  util_base.VisibleGone(row.getChildAt(c_SEPF), tit || !all && !hid);

	  // The footer shows only on the last row. It uses c_DT in U2U mode and c_SEPL otherwise.
	  boolean foot=!all && !hid,
	    show=foot && pos==getCount()-1;
	  if (foot) {
	    util_base.Visible(row.getChildAt(c_DT), show && U2U);
	    util_base.Visible(row.getChildAt(c_SEPL), show && !U2U);
	  }
	  else {
	    util_base.VisibleGone(row.getChildAt(c_DT), false);
	    util_base.VisibleGone(row.getChildAt(c_SEPL), false);
	  }

	  util_base.setTxt(row.getChildAt(c_SEPL), ""+pos);
	  
	}

	
	public RelativeLayout getView(int pos, View xxx, ViewGroup parent) {
		RelativeLayout layout;
		layout=(RelativeLayout) xxx;
		if (layout==null) layout=creView();

		log_info li=getItem(pos);
  boolean tit = log_info.logd_T();
    // A date separator needs a previous row, and both toDateSys values must be non-empty and
    // different.
    boolean t=tit && pos>0; 
    if (t) {
      log_info tmp=getItem(pos-1);
      t=tmp!=null;
      if (t) {
        String s1=li.toDateSys(),s2=tmp.toDateSys();
        t=!util_base.empty(s1) && !util_base.empty(s2) && !util_base.eq(s1, s2);
      }
    }
		fillView(layout,li,pos,t);

		return layout;
	}

  /**
   * Read by ListViewX as the overlay width in dp.
   */
  public int getBarWidth() {return 200;}

}
