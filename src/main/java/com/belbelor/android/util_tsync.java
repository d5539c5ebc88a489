/*
 * Decides whether timed sync may run now and formats the text for the next or last sync. tParams
 * chooses between the temporary parameter set and profile.tsync. tsync_detail checks the weekday
 * mask and time window and stores its result in enabled.tsync_detailOK. DoSession combines that
 * check with blocking, availability, the on switch and a positive interval. NextTSync and
 * NextTimeStr build display strings from these checks.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;
import com.belbelor.during;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.tsyncParams;
import com.belbelor.tzParams;

public class util_tsync
{	public static tsyncParams tmp = new tsyncParams();
	public static long lastAlarm = 0;
	public static long lastManuSync = 0;
	public static long lastPushSync = 0;
	public static long lastObsvSync = 0;
	public static short lastError = 0;

	static public tsyncParams tParams(boolean temporary) { return temporary ? tmp : profile.tsync; }

	public static boolean WkDayOK(syTime t, byte wkDay) // bit mask indexed by weekDay()
	{	t.normalize();
		// For weekDay 3 and mask 8, bit 3 is set, so the day is allowed; a mask of 0 turns every
		// day off.
		boolean off = ((1 << t.weekDay()) & wkDay) == 0;
		return !off;
	}

	public static boolean tsync_detail( syTime tnow, boolean temporary) // detail conditions active?
	{ String fTAG = "tsync_detail "+setup.pkgName;
	  int now = tnow.MinsD();
	  final String prep = "tsync NOW="+now;
	  boolean ok = true;
	  tsyncParams tyr = tParams(temporary);
	  // Without PRO the detail conditions are ignored and ok stays true.
	  boolean details = tyr.details &&setup.isPRO();
	  if( details ) {
		byte wkDay = tyr.weekdayMask;
		int start = tyr.startTime, end = tyr.endTime;
		boolean wdOK = WkDayOK(tnow,wkDay);
		ok = false;
		if( wdOK ) {
			// Example windows: start 480 to end 1020 accepts 600; start 1320 to end 360 wraps and
			// accepts 1400 and 100 but not 700; equal bounds allow everything only when both are
			// 0.
			if( end == start          ) ok = start == 0; // unbegrenzt
			else if( end == 0 ) ok = now >= start;       // bis Mitternacht
			else if( end > start ) ok = now >= start && now <= end;
			else                   ok = now >= start || now <= end; //sonst von 0 bis end und von start bis Mitternacht
		    }
		String info = prep+" / "+SDK_util.Ass("wkday",tnow.weekDay())+" "+SDK_util.Ass("mask",wkDay)+" "+SDK_util.Bo("wdOK",wdOK)+" "+SDK_util.Bo("ok",ok);
	  }
	  else { String info = prep+" / ok (no details)"; }
	  enabled.tsync_detailOK = ok;
	  return ok;
	}// tsync_detail

	public static boolean tsync_detail( long now, boolean temporary) // detail conditions active?
	{ syTime tnow = new syTime(); tnow.set(now);
	  return tsync_detail(tnow,temporary);
	}// tsync_detail

	public static boolean DoSession( boolean on, boolean forced, long now, boolean temporary) {
	  // forced bypasses blocking, and now == 0 skips the window check. The interval is always read
	  // from profile.tsync, even when temporary is true.
	  return !(enabled.tsync_blocked() && !forced)
	  && ( now == 0 || tsync_detail(now,temporary))
	  && enabled.tsync_avail && on && profile.tsync.t_mins > 0;
	}// DoSession

	public static boolean DoSession() {
	  // The time window is checked only when setup.isT_lic() holds; otherwise 0 is passed.
	  return DoSession(profile.tsync.t_on,false,setup.isT_lic() ? SDK_util.Now() : 0,false);
	}// DoSession

	public static String NextTSync() { tsyncParams sync = profile.tsync;
	  return NextTSync( true, sync.t_on, sync.dispLast, false, SDK_util.Now(),false,false);
	}// NextTSync

	public static String NextTSync(boolean usePro, boolean on, boolean dispLast, boolean forced, long now,boolean temporary,boolean sessionOrRunning) {
	    String result = "---";
	    // A time is shown only when nothing runs or wants to run, or while logs are sent;
	    // otherwise the "now" text is shown outside init. When blocked and not forced, the result
	    // is empty. An inactive sync without dispLast clears dt, which selects the inactive text.
	    if( (!sessionOrRunning && !enabled.wantToRun) || during.sendLogs ) {
	      long dt = profile.tsync.nextAlarm;
	      if( !on || !DoSession( on, forced, now, temporary )) {
			if( enabled.tsync_blocked() && !forced ) return "";
	        if( !dispLast) dt = 0;
	    	}// ! on
	      if( !dispLast && dt == 0 ) { if( !during.init() ) result = setup.tsync_inactive; }
	      else result = util_time.LDateTime( dispLast ? (usePro ? profile.tsync.lastAlarm : lastAlarm) : dt,tzParams.dt_SP );
	      }
	    else if( !during.init() ) result = setup.tsync_now;
	    return result;
	}// NextTSync

	public static String NextTimeStr(String title, boolean withDate, boolean usePro,boolean on,boolean dispLast,boolean obsvr,long when,boolean temporary,boolean sessionOrRunning) {
	    // When withDate is false, the cached setup.tsync_timeInfo is reused. The title is dropped
	    // when that text is empty, and the plain description is shown when none of the conditions
	    // hold.
	    if ( tParams(temporary).dispLast || sessionOrRunning || enabled.wantToRun || setup.isT_lic() ) {
	    	if( !SDK_util.empty(title) ) title += "  ";
	    	if( withDate ) setup.tsync_timeInfo = NextTSync( usePro, on, dispLast, obsvr, when, temporary, sessionOrRunning);
	    	return ( SDK_util.empty(setup.tsync_timeInfo) ? "" : title ) + setup.tsync_timeInfo;
	    	}
	    return setup.tsync_desc;
	}// NextTimeStr

	public static String NextTimeStr(boolean withDate, boolean usePro) {
		return NextTimeStr(withDate, usePro, profile.tsync.dispLast);
	}// NextTimeStr
	
	public static String NextTimeStr(boolean withDate, boolean usePro,boolean dispLast) {
	    // obsvr is passed as true and becomes forced in NextTSync, so blocking never empties this
	    // text; when 0 skips the window check.
	    return NextTimeStr( setup.tsync_Title(dispLast), withDate, usePro, profile.tsync.t_on, dispLast, true,
	                        0,false,during.session() || during.widget());
	}// NextTimeStr

}// util_tsync
