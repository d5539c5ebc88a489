/*
 * Times nested routines within one session: Time runs at each routine's begin and end, pushing
 * entries onto the TInfo level stack on begin and popping them on end. Entries are found by name
 * hash, trying the previous entry, then the current level's entry, then a full search. The
 * "Session" routine's begin resets state and fixes the thread, and calls from other threads are
 * ignored. Its end stops recording and calls statistics.
 */
package com.belbelor;

public class stat extends SDK_util implements interface_stat {
	private static final String TAG_C = "stat";

	private static String TAG_S(String f) {
		return TAG_C + '.'+ f;
	}

	private static long sessionHash = "Session".hashCode();
	private TInfo info = null;
	private long stat_tID = -1;

	/**
	 * Shows the sorted statistics only under stat display or engine debugging, and writes them to
	 * the session file only when files are on, a session ID exists and statistics are enabled.
	 */
	private void statistics(long tm) {
		final String f = TAG_S("statistics");
		if(TInfo.tM_null()) return;
		TInfo.sort_ms();
		// - show only if wanted
		engine_glue d = TInfo.d;
		boolean stat_show = enabled.stat_show;
		boolean show_this = stat_show || d.fDBG;
		TInfo.cre_stat(tm);
		if(show_this) {
			d.DebugDB(f, d.StatFlags(), stat_show);
			TInfo.disp(f, tm, stat_show);
			TInfo.disp_tD();
			}
		TInfo.tM_clr();
		//
		boolean en = enabled.stat();
		if(profile.setFiles && !empty(setup.sessionID)
		&& en) {
			SDK_rw.L_Write(profile.DL_Session(setup.sessionID, TAG_C), TInfo.statHd, false, false);
			}
		}

	private void stat_init() {
		stat_tID = ThreadID();
		info = null;
		TInfo.init();
		}

	/**
	 * Closes open levels above the routine's own until the two match or CloseHigher returns false.
	 */
	private void Compensate(final String _name, long tm, boolean open) {
		if(enabled.stat_show)
			TInfo.d.DebugExotic("Compensate",
			Ass("cLev", TInfo.cLev)+"!="+info.level+" / "+Apo(_name)
			, true);
		// - close the levels above the routine's own level
		while(TInfo.cLev > info.level && TInfo.CloseHigher(tm, open)) {
		}
	}

	// ---------------------------------------------------------------
	// 'Time' keeps track of the routine's elapsed time
	@Override
	public void Time(String _name, datastore this_dS, int ret_out, boolean begin) {
		boolean isSession = (_name.hashCode() == sessionHash);
		if(!isSession && enabled.stat_ds) {
			int level = TInfo.cLev+(begin?0:-1);
			_name = ((null != this_dS)?this_dS.dsName:"others")+level;
			}
		final String name = _name;
		final long h = name.hashCode();
		long etm = 0;
		TCnt.atBegin = begin;
		boolean end = !begin;
		boolean sessionEnd = false;
		if(isSession) {
			if(begin) {
				stat_init();
			}
			if(TInfo.tM_null()) {
				return;
			}
		} else {
			if(!TInfo.statActive) {
				return;
			}
		}
		// - don't profile for other threads
		if(ThreadID() != stat_tID) {
			return;
		}
		long tm = Now();
		TInfo.vN = 1;
		// - special first check: same as before?
		if(info != null && info.rH == h) {
			TInfo.v = TInfo.tPRV;
		} else {
			// - next check: same as level before 
			int level = TInfo.cLev;
			// Begin stored its entry at tA[cLev] and then incremented, so an end looks one below:
			// a routine begun at level 3 leaves cLev at 4, and its end checks tA[3].
			int lix = (end && level>0) ? level-1 : level;
			info = TInfo.tA[lix];
			if(info != null && info.rH == h) {
				TInfo.v = TInfo.tLEV;
			} else {
				// - normal search
				info = TInfo.find_hash(h, name, this_dS);
				}
			}
		boolean known = (TInfo.v != TInfo.tNEW);
		if(info != null) {
			if(begin) {
				if(known && info.ms != 0) {
					final char ec = 'b';
					info.DebugBAD(ec, known);
					}
				// Pushes only while below 49 entries; deeper calls are still timed but are not
				// stacked.
				if(TInfo.cLev < 49)
					TInfo.tA[TInfo.cLev++] = info;
				info.level = TInfo.cLev;
				info.ms = tm;
				}
			else {
				if(known && (TInfo.cLev != info.level)) {
					Compensate(_name, tm, known);
					}
				if(!known || info.ms == 0) {
					final char ec = 'e';
					info.DebugBAD(ec, known);
					}
				if(known) {
					etm = info.EndOfT(tm, ret_out);
					}
				}
			}
		if(enabled.steps)
			TInfo.steps("Time", name, begin);
		TInfo.v.inc(Now()-tm, TInfo.vN);
		if(sessionEnd = (isSession && end)) {
			// - end of session: stop recording
			TInfo.statActive = false;
			}
		if(sessionEnd) {
			statistics(etm);
			}
		}
}
