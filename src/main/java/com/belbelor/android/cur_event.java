/*
 * Holds one event as an array of column strings, filled from a database Cursor row or read field
 * by field through util.Eng. On load it also derives end time, duration, time zone and recurrence
 * rule. GetHash sends a chosen subset of those values, plus reminder, attendee and exception-date
 * data, into a new hash_ops kept in nh; the mode string decides which parts take part. cmp
 * compares this event with another one through hifData's cmpS/cmpT/cmpBo helpers, which collect
 * the outcome in hifData.cOK and hifData.cCMP. Every accessor reads or writes vals by a fixed
 * index, so vals must stay in evt.PROJ() order.
 */
package com.belbelor.android;

import android.database.Cursor;

import com.belbelor.ATT;
import com.belbelor.INT;
import com.belbelor.SDK_rw;
import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.account;
import com.belbelor.attInfo;
import com.belbelor.custom;
import com.belbelor.enabled;
import com.belbelor.list_STR;
import com.belbelor.list_attInfo;
import com.belbelor.list_util;
import com.belbelor.profile;
import com.belbelor.setup;

import java.util.Collections;

public class cur_event extends SDK_util {
	/**
	 * True only for the constructor that reads through util.Eng; it picks the exception-date
	 * source in GetHash_exd, skips the alarm lookup in GetHash_rmd, and selects the " (ENG)"/"
	 * (DAT)" label suffix.
	 */
	private boolean isENG;
	private String[] vals; // values in evt.PROJ() column order
	public String sUID; // synchronization UID
	public boolean sUID_cre; // sUID was created
	/**
	 * events lets insert_o_vHd find entries whose oEV matches a sync ID, and alarmList is searched
	 * by AlarmMins; both stay null for the util.Eng constructor.
	 */
	private list_cuev events; private alarms alarmList;
	/**
	 * Null after the Cursor constructors, so GetHash then queries attendees by event_id; the
	 * util.Eng constructor stores the list it is given and hashes it directly.
	 */
	private list_attInfo atts; // attendees
	private list_util<tzTime> excs; // exception dates collected for hashing
	public String org_a; // organizer e-mail found while hashing attendees
	/**
	 * cons and dbg are reset at the start of every GetHash from its rep flag and hifData.fDBG.
	 */
	private boolean cons; // debug output to console
	private boolean dbg;
	
	/**
	 * Takes the event list and alarm list from util (ds_vHd, fAlarms); the cursor must already be
	 * positioned on the row to load.
	 */
	public cur_event(util_evt util, Cursor cursor, String sUID, boolean sUID_cre)
		{ super();
		  alarmList = null; atts = null; excs = null; events = null; nh = null;
		  
		  assign_DAT(util, util.ds_vHd, util.fAlarms, cursor, sUID, sUID_cre);
		}
	/**
	 * Same as the constructor above, but the event list and alarm list are passed in explicitly.
	 */
	public cur_event(ds_hif data, list_cuev events, alarms alarmList, Cursor cursor, String sUID, boolean sUID_cre)
		{ super();
		  this.alarmList = null; atts = null; excs = null; this.events = null; nh = null;
		  
		  assign_DAT(data, events, alarmList, cursor, sUID, sUID_cre);
		}
  /**
   * Copies each column of the current row by position into vals, then normalizes the recurrence
   * rule and fills in whichever of end time or duration is missing.
   */
  private void assign_DAT(ds_hif data, list_cuev events, alarms alarmList, Cursor cursor, String sUID, boolean sUID_cre)
		{ data.Time_BEGIN("cur_event (DAT)");
		  assign(data, events, false);
			this.alarmList = alarmList;
			this.sUID = sUID; this.sUID_cre = sUID_cre;
			
			data.Time_BEGIN("cur_event (DAT) aS");
			// Column i of the cursor must hold field i of evt.PROJ(), and the cursor needs at
			// least Len(vals) columns.
			int len = Len(vals); for(int i=0; i<len; i++) vals[i] = data.Dat(cursor, i);
			data.Time_END("cur_event (DAT) aS");
			String rrule = dRR();
			if(!empty(rrule)) {
				// The rule is extended with begin, end, last date and all-day flag, and then
				// passed through lastUNTIL in the event's zone; GetHash_loc applies the same step
				// to field 17 in h1 modes, so stored and hashed rules match.
				dRR(util_rrule.lastUNTIL(util_rrule.RR_extended(rrule, sb(), se(), ldt(), dAD()), dTZ()));
			}
			// Set before any GetHash call; SetModes can later clear it but never sets it back.
			withAtt = wATT();
			String dur = null;
			atts = null;
			// dur stays null here, so the step below stores the duration of exactly one hour: sb
			// 1000000 gives se 4600000, and Duration(3600000) is stored.
			if(eINV()) se(sb() + 3600000L); // invisible events last one hour
      else { 
        dur = dDUR();
        // A missing end is rebuilt as begin plus the stored duration string, converted with
        // DurationMilli and the data.cbe(false) argument; the original duration string is kept.
        if(se() == 0) se(sb() + DurationMilli(data.cbe(false), dur));
      }
			// Covers invisible events and rows with no duration text; the duration is then derived
			// from se() - sb().
			if(empty(dur)) dDUR(Duration(diff()));
			data.Time_END("cur_event (DAT)");
		}
	/**
	 * Zero is stored as an empty string instead of "0".
	 */
	private String Num(long num) { return num != 0 ? num + "" : ""; }
	
	/**
	 * Builds an event from values read through util.Eng, then rewrites the UID, zone, all-day
	 * flag, original time, end and reminder fields. It also leaves the begin and end times in
	 * util.fStartO, util.fStart and util.fEnd.
	 */
	public cur_event(util_evt util, tzTime orgTime, list_attInfo atts)
		{ super(); nh = null;
		  alarmList = null; this.atts = null; excs = null; events = null;
      util.Time_BEGIN("cur_event (ENG)");
			assign(util, util.ds_vHd, true);
			sUID_cre = false;
			
			this.atts = atts;
			withAtt = list_attInfo.size(atts) > 0;
			
			boolean is_ot = tzTime.is_valid(orgTime);
			util.Time_BEGIN("cur_event (ENG) aS");
			// util.oI maps each column index to the name passed to Eng; oI[5] (begin) and oI[3]
			// (original time) are read again later in their zone form.
			int len = Len(vals); for(int i=0; i<len; i++) vals[i] = util.Eng(util.oI[i]);
			util.Time_END("cur_event (ENG) aS");
      util.Time_BEGIN("cur_event (ENG) ui");
			sUID = util.Eng("UID");
			String uid = sUID;
			// The first entry of util.aif.al.u.li with the same sUID supplies its gUID, if it has
			// one. That value, or otherwise the UID itself, goes into both oEV and syID.
			if(!empty(uid)) for(aif_elem dat : util.aif.al.u.li) 
				if(eq(sUID, dat.sUID)) {
					if(!empty(dat.gUID)) uid = dat.gUID;
					break;
				}
			oEV(uid);
			syID(uid);
      util.Time_END("cur_event (ENG) ui");
      
      util.Time_BEGIN("cur_event (ENG) or");
			// With profile.oracleStatus set, the summary is replaced by profile.StaSum of itself.
			if(profile.oracleStatus) sum(profile.StaSum(sum()));
      util.Time_END("cur_event (ENG) or");
			
      util.Time_BEGIN("cur_event (ENG) va");
			// A date-only begin counts as all-day only when util.Check_AllDay agrees and
			// profile.allDayFlag is set. All-day and UTC begins are stored with zone "GMT", and
			// tzCond may swap in the current zone first.
			String sBEG = util.EngTZ(util.oI[5]);
			boolean dBEG = util.Check_AllDay(is_date(sBEG));
			boolean sAD = dBEG && !profile.allDayFlag;
			if(sAD) dBEG = false;
			if(tzTime.tzCond(sBEG, sAD, dBEG)) sBEG = tzTime.CurrentTZ(false);
			dAD(dBEG);
			if(dBEG || is_utc(sBEG)) sBEG = "GMT";
			dTZ(sBEG);
			boolean hasRrule = !empty(dRR());
			// An invisible event ends one hour after its begin; diff keeps that span for the steps
			// below.
			long sb = sb_ms();
			long se = eINV() ? sb + 3600000L : se_ms();
			long diff = se - sb;
			long ot = ot_ms();
			// On setup.isWP a timed GMT event is stored as "system"; sb and se were already parsed
			// with the earlier zone.
			if(setup.isWP && !dBEG && is_gmt(sBEG)) dTZ("system");
			boolean is_ad;
			// The original time comes from column 3, with its all-day flag taken from its date
			// form. If column 3 is empty, it comes from a valid orgTime. Otherwise ot stays 0 and
			// oAD is stored as true.
			if(ot != 0) is_ad = is_date(util.EngTZ(util.oI[3]));
			else if(is_ot) { ot = orgTime.TimeMilli(); is_ad = orgTime.is_date(); }
			else is_ad = true;
			if(util.fDBG && ot != 0) util.DebugExotic("cur_event (ENG)", tzTime.disp(orgTime) + " / " + ot + " " + Bo("orgAD", is_ad));
			ot(ot);
			oAD(is_ad);
      util.Time_END("cur_event (ENG) va");
      
			util.Time_BEGIN("cur_event (ENG) ot");
			if(hasRrule) { // an occurrence of a series becomes an exception
				// Example: series diff 3600000 and ot 90000000 give sb 90000000, se 93600000, no
				// rule, and " (EXDATE)" on the summary. evs(2) makes eINV() true, so the line
				// after this block again sets se to sb + one hour and clears the location.
				if(ot != 0) { se = ot + diff; 
                    dRR(null); sum(sum() + " (EXDATE)");
                    evs(2);
										sb = ot; hasRrule = false;
                  }
				else se = 0;
			}
      if(eINV()) { se = sb + 3600000L; loc(null); }
      util.Time_END("cur_event (ENG) ot");

      util.Time_BEGIN("cur_event (ENG) vv");
			sb(sb);
			se(se);
			// Only one of end and duration is kept: the duration string is written only when se is
			// 0, and otherwise it is set to empty.
			dDUR(se == 0? Duration(diff) : "");
			trn(util.EtoD_TRANSP(trn()));
			// When the series is kept, the rule is rebuilt by util.Get_RR in the final zone;
			// otherwise it is cleared.
			dRR(hasRrule? util.Get_RR(null, dTZ()) : null);
			
			util.fStartO = sb;
			util.fStart  = sb;
			// Uses diff from before the exception handling, so fEnd can differ from the one-hour
			// se stored above.
			util.fEnd    = sb + diff;	
      util.Time_END("cur_event (ENG) vv");
      
      util.Time_BEGIN("cur_event (ENG) aa");
			INT retMode = Int(); INT retMins = Int();
			// A reminder found by NowAlarm sets aMins to its minutes and aMode to 1; without one,
			// both ints keep their default 0.
			boolean hasRmd = util.NowAlarm(iID(), retMode, retMins, dBEG, true);
			if(hasRmd) { aMins = retMins.i; aMode = 1; }
			wRMD(hasRmd);
      util.Time_END("cur_event (ENG) aa");
      util.Time_END("cur_event (ENG)");
		}
	/**
	 * Must run before any accessor, because it allocates vals with one slot per evt.PROJ() column.
	 */
	private void assign(ds_hif data, list_cuev events, boolean fENG)
		{ isENG = fENG;
			hifData = data; 
			this.events = events; 
			vals = new String[Len(evt.PROJ())];
		}
	/**
	 * A null event counts as invisible.
	 */
	public static boolean invis(cur_event ev) { return ev == null || ev.invis(); }
	/**
	 * Invisible means evs is 2 and there is no original time, so an occurrence turned into an
	 * exception by the util.Eng constructor is not invisible.
	 */
	public boolean invis() { return eINV() && !ot_ok(); }
	
	private ds_hif hifData;
	private String eng_dat() { return isENG? "ENG" : "DAT"; }
	private String Peng_dat() { return " " + Parans(eng_dat()); }
	
	// Hashing
	public hash_ops nh;
	public String nh_info() { return nh.info(eng_dat(), sum()); }
	/**
	 * All but withAtt are reset by SetModes on each GetHash. withAtt is set by the constructors
	 * and, once SetModes clears it, stays false for later calls on the same instance.
	 */
	private boolean hashH1 = true, hashH1u, hashH1x, noCal = true, oneHash = true, withSyID, withUID, withAtt;
	/**
	 * Writes nh.disp() to a file named after nh.h under hifData.hif.hashPath only if that file
	 * does not exist yet, so each hash value is written once.
	 */
	private void WriteHash()
		{ hifData.Time_BEGIN("hash chk");
			String path = ConcatPaths(hifData.hif.hashPath, HashFile(nh.h));
			boolean fnd = FileFound(path);
			if(hifData.fDBG) hifData.DebugDB("WriteHash", Apo(path) + " " + Bo("fnd", fnd));
			if(!fnd) {
				hifData.Time_BEGIN("hash write");
				list_STR str = new list_STR();
				str.insert(Str(nh.disp()));
				SDK_rw.L_Write(path, str, false, false);
				hifData.Time_END("hash write");
			}
			hifData.Time_END("hash chk");
		}
	private String CutStart(String s) { return CutBegin(CutBegin(s, "https://"), "http://"); }
	protected String CutURL(String s, String url) { 
		String c = ReplaceAll(CutStart(s), "-selfattendance", "");
		if(empty(url)) { if(!eq(c, s)) { int p = c.lastIndexOf("/"); if(p > 0) c = SubStr(c, p + 1, Len(c)); } }
		else { url = CutStart(url); if(c.startsWith(url)) c = c.replace(url + "/", ""); }
		return c;
	}
	private String syIDCut(boolean hash) { String s = syID();
		if(hash) s = CutURL(s, null);
		return s;
	}
	/**
	 * Defaults: mode "h1", no event index, no account, no mark, no report.
	 */
	public long GetHash(aif_elem o) { return GetHash(o, "h1", false); }
	public long GetHash(aif_elem o, String hMode, boolean rep) { return GetHash(-1, o, hMode, null, false, rep); }
	/**
	 * Order: set modes, create nh, hash the event fields, then the attendee flag, UID, last date,
	 * reminder, attendees and exception dates, and finish with H1_doit; the returned value is
	 * nh.h.
	 */
	public long GetHash(int iID, aif_elem o, String hMode, account ac, boolean fMark, boolean rep)
		{ String b_GetHash = "GetHash" + Peng_dat();
		  String b_GetHash_att_Q = b_GetHash + " att Q";
		  String b_GetHash_att_H = b_GetHash + " att H";
		  String b_GetHash_att_L = b_GetHash + " att L";
			String b_GetHash_doit = b_GetHash + " doit";
      
      this.cons = rep; dbg = hifData.fDBG || rep;
			SetModes(hMode);
			
			String b_GetHash_blk = b_GetHash + (oneHash ? "" : " M");
			hifData.Time_BEGIN_blk(b_GetHash_blk, dbg ? ic_(iID) + sum_(sum()) + SP___Parans(hMode) : "");
			if(dbg) hifData.DebugDB(b_GetHash, Ass("hMode", hMode) + " / " + Bo("oneHash", oneHash) + " " + Bo("withSyID", withSyID)
														+ " " + Bo("withUID", withUID) + " " + Bo("withAtt", withAtt)
														+ " / " + Bo("oTIMcorr", o != null && o.oTIMcorr), cons);
			nh = new hash_ops(hifData.fDS, oneHash, false, "\n", false, hifData, dbg);
			
			excs = null;
			// Only with withUID: if cutting the URL part changes the sync ID, the cut form also
			// goes through util.CutOrigTime.
			String syID = null; if(withUID) { syID = syID(); 
				if(!empty(syID)) { String c = CutURL(syID, url());
				if(!eq(c, syID)) syID = util.CutOrigTime(c); }
			}
			
		  GetHash_loc(o, Len(vals) - 3); // without the last 3 fields (attendee flag, last date, organizer)
			// In multi-hash modes the attendee column is hashed on its own, or "0" when attendees
			// are not hashed.
			if(!oneHash) { String hasAtt = withAtt ? vals[20] : "0"; if(dbg) nh.name = "hasAttendeeData"; nh.HashStep(hasAtt); }
			// UID source in order: o.sUID, then the cut sync ID, then o.gUID.
			if(withUID && o != null) { String sUID = o.sUID; if(empty(sUID)) sUID = syID != null? syID : o.gUID;
			  if(dbg) { String l_sy = eq(syID, o.sUID) ? "eq" : Apo(syID);
			    hifData.DebugDB(b_GetHash, o.dispUID() + " / " + Apo("l_sy", l_sy), cons);
			    nh.name = "l_sUID";
			  }
			  nh.HashStep(sUID);
			}
			if(withSyID || withUID) { String ldt = vals[21]; if(ldt != null) { if(dbg) nh.name = "lastDate"; nh.HashStep(ldt); } }
			GetHash_rmd();
			if(withAtt) {
				// a4 becomes fAtt_L in GetHash_att. It is false only for modes h1, h1x and h1u,
				// where withUID is never set, so in those modes the last attendee field is left
				// out.
				boolean a4 = !hashH1 && !hashH1u || withUID;
				if(atts != null) { hifData.Time_BEGIN(b_GetHash_att_L); GetHash_att(a4); hifData.Time_END(b_GetHash_att_L); }
				else if(!empty(iID())) {
					hifData.Time_BEGIN(b_GetHash_att_Q);
					String w = Ass("event_id", iID());
          Cursor cc;
					// Attendees of this event, sorted by relationship descending; a failed query
					// is logged and cc is passed on as null.
					try { cc = util_info.appResolver.query(util.ATT_URI(), ATT.FIELDS, w, null, "attendeeRelationship DESC"); }
		      catch(Exception e) { hifData.DebugStack(b_GetHash, e); cc = null; }
		      hifData.Time_END(b_GetHash_att_Q);
		      hifData.Time_BEGIN(b_GetHash_att_H);
		      GetHash_att(cc, a4);
		      hifData.Time_END(b_GetHash_att_H);
				}
			}
			if(!ot_ok() && !empty(dRR())) { // series: hash its exceptions
				// Exceptions are keyed by o.sUID, or else by the sync ID reduced to its last path
				// part.
				String c = o != null? o.sUID : null; if(empty(c)) c = syIDCut(true);
				if(!empty(c)) { if(dbg) hifData.DebugDB(b_GetHash, "chk " + (o != null? o.iID_() : null) + " / " + (o != null? o.sUID_() : null) + " / " + Ass("syID", c), cons);
				  GetHash_exd(sum(), c);
		    }
			}
			// Finalizes the hash; every HashStep/H call above must come before it.
			hifData.Time_BEGIN(b_GetHash_doit); nh.H1_doit(); hifData.Time_END(b_GetHash_doit);
			if(enabled.hash_data && oneHash) WriteHash();
			if(rep) hifData.DebugDB(b_GetHash, nh_info(), true);
			// With fMark, the finished hash is recorded through MarkHash under tag 'Z' with the
			// account and summary.
			if(fMark) hifData.MarkHash('Z', iID(), null, nh.h, ac, sum());
      hifData.Time_END_blk(b_GetHash_blk);
			return nh.h;
		}
	/**
	 * Decides for each of the first fields columns whether and how it enters the hash. A skipped
	 * field only increments nh.n, and a used one goes to nh.H with its index and column name.
	 */
	private void GetHash_loc(aif_elem o, int fields)
		{ String b_GetHash_loc = "GetHash_loc" + Peng_dat(); String b_GetHash_loc_ok = b_GetHash_loc + " ok";
      hifData.Time_BEGIN_blk(b_GetHash_loc, o == null ? "?" : o.sum, true, false);
			hifData.Time_BEGIN(b_GetHash_loc_ok);
			boolean[] f = new boolean[fields]; for(int i=0; i<fields; i++) // fields taking part in the hash
				{ f[i] = false;
					// Example: mode h1 has noCal true and withUID and withSyID false, so fields 0,
					// 1, 8, 9, 18 and 19 are excluded, plus 9 without evt.withURL and 11 without
					// evt.withVis.
					if((!noCal     || i != 1 && i != 19)
					 &&(withUID    || i != 0 && i != 9)
					 &&(withSyID   || i != 8 && i != 18)
					 &&(evt.withURL || i != 9)
					 &&(evt.withVis || i != 11))
						f[i] = true;
				}
			hifData.Time_END(b_GetHash_loc_ok);
			
			boolean dAD = dAD();
      String[] fn = evt.PROJ(); boolean fOEX = true; boolean moreEX = false;
			for(int i=0; i<fields; i++) {
				String k = vals[i]; boolean use = f[i]; String k2;
				boolean isempty = empty(k) || is_0(k); boolean isdate = (i == 3 || i == 5 || i == 6);
				// The status field is used whenever it holds something other than empty, "0" or
				// "1", such as 2 for invisible, even if the mask excluded it.
				if(i == 18 && !isempty && !is_1(k)) use = true;
				if(i == 11 && isempty)              use = false;
				if(use) {
					// With o.oTIMcorr, o's corrected values replace fields 2, 3, 4 and 8.
					if(o != null && o.oTIMcorr) {
							if(i == 2) k2 = o.oev_corr; 
							else if(i == 3) k2 = o.otm_corr + "";
							else if(i == 4) k2 = BoStr(o.oad_corr);
							else if(i == 8) k2 = o.sid_corr;
							else k2 = k;
						}
					else k2 = k;
					// Only in modes without sync ID and UID. An empty original time (3) also drops
					// its all-day flag (4), which works because 3 is visited before 4. Invisible
					// events drop field 13, and field 2 becomes o's UID, o's gUID or oEV(), or
					// null under h1x. All-day UTC is hashed as GMT except in h1u.
					if(!withSyID && !withUID) {
						if(i == 3 && (noCal? isempty : k2 == null)) { k2 = null; fOEX = false; }
						if(i == 4 && !fOEX) k2 = null; // not allowed without original time
						if(i == 13 && eINV()) k2 = null;
						if(i == 2)  k2 = hashH1x ? null :
													(o != null && !empty(o.sUID)? o.sUID : o != null && !empty(o.gUID)? o.gUID : oEV());
						if(i == 15 && dAD && !hashH1u && eq(k2, "UTC")) k2 = "GMT";
					}
					// Without withSyID, a single event hashes its end (6) but not its duration
					// (7), and a series hashes its duration but not its end.
					if(!withSyID  && i == 6 && !empty(k2)) { if(empty(dRR())) moreEX = true; else k2 = null; }
					if(!withSyID  && i == 7 && moreEX) k2 = null;
					if(i == 17 && hashH1) k2 = util_rrule.lastUNTIL(util_rrule.RR_extended(k2, 0, 0, ldt(), dAD), dTZ());
				}
				else k2 = null;
				String name = fn[i];
				if(k2 == null) { if(hifData.fDBG) hifData.DebugExotic(i_(i), Apo(name) + ": " + Ass("nh.n", nh.n)); nh.n++; }
				else {
					if(hifData.fDBG) {
						String eq_ = eq(k, k2) ? "" : Apo(k) + " => ";
						String s = eq_ + Apo(k2);
						if(isdate) s = s + " / " + Parans(util_time.LDateTime(atol(k2), false));
						hifData.DebugDB(i_(i), Apo(name) + ": " + s);
					}
					// "X (DELETED)" on an invisible event is hashed as "X (EXDATE)", the same
					// value the util.Eng constructor produces.
					if(eINV() && SameEnd(k2, " (DELETED)")) k2 = CutEnd(k2, " (DELETED)") + " (EXDATE)";
					nh.H(i, k2, name);
				}
			}
			hifData.Time_END_blk(b_GetHash_loc, true, false);
		}
	/**
	 * Linear scan using tzTime.eq; a duplicate is not added, and false is returned.
	 */
	private boolean insert_unique(list_util<tzTime> l, tzTime o) { boolean b = true; for(tzTime t : l.li) if(t.eq(o)) { b = false; break; }
																									 if(b) l.insert(o); return b;
																								 }
	/**
	 * Each insert_* sets it to true, so addi hashes the sync ID at most once per collection, and
	 * only if at least one exception is found.
	 */
	private boolean first_syID;
	private void addi(String syID) { if(!first_syID) return; // sync ID is hashed once, before the first exception
																	 if(!withSyID && !withUID) { if(dbg) nh.name = "syID"; nh.H("U", syID); }
																	 first_syID = false; }
	/**
	 * Exception dates come from the EXDATES array; when it is empty, nothing is added and the sync
	 * ID is not hashed.
	 */
	private void insert_o_ENG(String syID, String tz) { int id = hifData.GetValueID("EXDATES");
																										int len = hifData.GetArrSize(id); if(len <= 0) return;
																										first_syID = true; addi(syID); 
                                    for(int i=0; i<len; i++) { tzTime exdate = hifData.EngTZTime(id, i); 
																															 insert_unique(excs, new tzTime(exdate, tz));
																					   					    	}
																				}
	/**
	 * Adds one date for each orig entry with this sync ID: the UTC day of its original time plus
	 * the series' time of day. Example: oTIM 104400000 gives off 1, and needr 32400000 gives
	 * 118800000. An original time under one day, such as 0, gives off 0 and is skipped.
	 */
	private void insert_o(exd p, String syID, long needr, String tz)
		{ first_syID = true;
		  for(oInfo o : p.orig) { if(!eq(syID, o.sUID)) continue;
        if(dbg) { hifData.DebugDB("insert_o", o.disp1() + " / " + Bo("o.a", o.a != null), cons);
                  hifData.DebugDB("insert_o", o.iID_() + " " + o.disp2(), cons); }
				addi(syID);
				long off = o.oTIM.TimeMilli() / 86400000L; if(off == 0) { if(dbg) hifData.DebugExotic("insert_o", "no oTIM", cons); continue; }
			  tzTime exdate = new tzTime(off * 86400000L + needr, tz); // day of the original time, time of day of the series
				boolean unq = insert_unique(excs, exdate);
				if(dbg) hifData.DebugExotic("insert_o", exdate.disp() + " " + PIU_(unq), cons);
			}
		}
	/**
	 * Fallback source: entries of the event list whose oEV equals the sync ID and that have an
	 * original time contribute their oTIM.
	 */
	private void insert_o_vHd(String syID, String tz)
		{ list_cuev events = this.events;
		  if(events == null) return;
			first_syID = true;
			for(cur_event c : events.li) {
        if(eq(c.oEV(), syID) && c.ot_ok()) {
					addi(syID);
					insert_unique(excs, new tzTime(c.oTIM(), tz));
				}
			}
		}
	/**
	 * Rebuilds excs and hashes it. Without isENG it uses the first exd.exdL entry whose sUID is
	 * empty or equal, and falls back to the event list only when exd.exdL is empty. With isENG it
	 * reads EXDATES instead.
	 */
	private void GetHash_exd(String sum, String syID)
		{ String b_GetHash_exd = "GetHash_exd" + Peng_dat();
		  if(dbg) hifData.DebugBlock(b_GetHash_exd, Apo(sum) + " " + Apo(syID), "", cons);
      
      String tz = dTZ();
			excs = new list_util<tzTime>();
			if(!isENG) { // collect exceptions from exception list
        int lim = exd.exdL.size(); if(dbg) hifData.DebugExotic(b_GetHash_exd, Ass("eSize", lim), cons);
        for(exd p : exd.exdL.li) {
          if(empty(p.sUID) || eq(p.sUID, syID)) {
						if(dbg) hifData.DebugExotic(b_GetHash_exd, Ass("p.bTIM", p.bTIM.disp()), cons);
						// Milliseconds modulo one day give the UTC time of day of the series
						// begin.
						long needr = p.bTIM.TimeMilli() % 86400000L; // time of day
						if(dbg) hifData.DebugExotic(b_GetHash_exd, "p." + sUID_(p.sUID) + " / " + Apo("syID", syID) + " / " + Apo("tz", tz)
																				+ " / " + Ass("offs", needr / 1000L), cons);
            // In single-hash mode the shared orig list of this exd entry is sorted in place.
            if(oneHash) Collections.sort(p.orig);
			      insert_o(p, syID, needr, tz); break;
					}
				}
  			if(lim == 0 && list_cuev.size(events) > 0) insert_o_vHd(syID, tz);
			}
      else insert_o_ENG(syID, tz);
      // Sorting makes the hash independent of the order in which dates were collected.
      Collections.sort(excs.li);
      int i = 0; for(tzTime exdate : excs.li) { if(dbg) hifData.DebugDB(i_(++i), exdate.disp(), cons);
        if(oneHash) nh.HT("X", exdate); 
        else { if(dbg) nh.name = "EXDATE";
               // nh.mult is switched off only for this step and then restored to true.
               nh.mult = false; nh.HashStep(exdate.time); nh.mult = true; 
             }
      }
			if(dbg) hifData.DebugEndBlock(b_GetHash_exd, cons);
		}
	/**
	 * Debug text only: each non-null value quoted and preceded by a space.
	 */
	private String HashLine(String[] vals) { int len = Len(vals); String s = ""; 
            for(int i=0; i<len; i++) if(vals[i] != null) { String s1 = Apo(vals[i]); s += " " + s1; }
	  return s;
	}
	/**
	 * Hashes every entry of vals in order, null entries included; names are set only when
	 * debugging.
	 */
	private void DoHashLine(String[] names, String[] vals) { int len = Len(vals); for(int i=0; i<len; i++) { 
		  String k = vals[i]; if(hifData.fDBG) nh.name = names[i]; nh.HashStep(k); }
	}
	/**
	 * Hashes the given attendee list. Field count is ATT.FIELDS.length, minus one without withUID
	 * and minus one without fAtt_L. Only slots 0 to 3 are filled from each attendee, so any higher
	 * slot stays null and is hashed as null.
	 */
	private void GetHash_att(boolean fAtt_L)
		{ String b_GetHash_att = "GetHash_att" + Peng_dat();
			int fields = ATT.FIELDS.length;
			// On setup.isWP withUID is cleared for the rest of this GetHash call; SetModes
			// recomputes it on the next call.
			if(setup.isWP) withUID = false;
			if(!withUID)  fields--;
			if(!fAtt_L) fields--;
			String[] vals = new String[fields];
	    if(hifData.fDBG) hifData.DebugDB(b_GetHash_att, len_(fields) + " / " + Ass("nh.n", nh.n));
			for(attInfo info : atts.li) {
				vals[0] = info.vE;
				vals[1] = info.vN;
				// Status "0" is hashed as empty, the same as in the cursor-based variant, so both
				// sources give the same value for the same attendee.
				vals[2] = is_0(info.vS)? "" : info.vS;
				vals[3] = info.vRole() + "";
				if(hifData.fDBG) { boolean org = eq(vals[3], "2"); hifData.DebugBlock(b_GetHash_att, (org ? "ORG" : "ATT") + ":" + HashLine(vals)); }
				DoHashLine(ATT.FIELDS, vals);
				if(hifData.fDBG) hifData.DebugEndBlock(b_GetHash_att);
			}
		}
	/**
	 * Same hashing as the list variant, but reads the first fields columns of each cursor row
	 * through cur_util.
	 */
	private void GetHash_att(Cursor cc, boolean fAtt_L)
		{ String b_GetHash_att = "GetHash_att" + Peng_dat();
		  int fields = Len(ATT.FIELDS);
			if(setup.isWP) withUID = false;
			if(!withUID)  fields--;
			if(!fAtt_L) fields--;
			String[] vals = new String[fields];
      if(hifData.fDBG) hifData.DebugDB(b_GetHash_att, len_(fields) + " / " + Ass("nh.n", nh.n));
			cur_util cu = new cur_util(cc);
			while(cu.CStep()) { 
			  for(int i=0; i<fields; i++) vals[i] = cu.Dat(i);
				if(is_0(vals[2])) vals[2] = "";
				// Each organizer row overwrites org_a, so with several organizer rows the last one
				// read is kept.
				boolean org = eq(vals[3], "2"); if(org) org_a = vals[0]; // relationship 2 = organizer
				if(hifData.fDBG) hifData.DebugBlock(b_GetHash_att, (org ? "ORG" : "ATT") + ":" + HashLine(vals));
				DoHashLine(ATT.FIELDS, vals);
				if(hifData.fDBG) hifData.DebugEndBlock(b_GetHash_att);
			}
		}
	/**
	 * Debug names come from RMD_FIELDS[i]; d_dbg is set only around this one H call.
	 */
	private void hashField(String key, String value, int i) { 
    if(hifData.fDBG) { nh.name = RMD_FIELDS[i]; nh.d_dbg = true; } nh.H(key, value); if(hifData.fDBG) nh.d_dbg = false; }
	/**
	 * Looks up this event's alarm and sets aMins from column 0 and aMode from column 1. When none
	 * is found they become -1 and 0. On an exception, false is returned and they keep whatever was
	 * last assigned.
	 */
	private boolean AlarmMins(alarms alarmList)
		{ hifData.Time_BEGIN("AlarmMins"); boolean hasA = false;
			try { hasA = alarmList != null && alarmList.MyAlarm(iID());
				    aMins = hasA ? alarmList.DatI(0) : -1;
						aMode = hasA ? alarmList.DatI(1) : 0;
			}
			catch(Exception e) { hifData.DebugStack("AlarmMins", e);
								hifData.DebugDB("AlarmMins", iID_(iID()) + " / " + Bo("aa", alarmList != null) + " / " + Bo("cOK", hifData.cOK));
			}
			hifData.Time_END("AlarmMins");
			return hasA;
		}
	private void GetHash_rmd()
		{ String b_GetHash_rmd = "GetHash_rmd" + Peng_dat();
			// Reminders are hashed only when the reminder flag is set, and not for invisible
			// events in noCal modes.
			boolean hasArmd = wRMD() && !(noCal && eINV());
			if(hasArmd) { hifData.Time_BEGIN_blk(b_GetHash_rmd, Ass("nh.n", nh.n), true, false);
				// For the util.Eng source, aMins and aMode were already set by the constructor;
				// otherwise the alarm list is searched, and nothing is hashed if no alarm is
				// found.
				if(isENG || AlarmMins(alarmList)) {
					hashField("A0", aMins + "", 0);
					hashField("A1", aMode + "", 1);
					if(withUID) hashField("A2", iID(), 2);
				}
				hifData.Time_END_blk(b_GetHash_rmd, true, false);
			}
		}
	/**
	 * Example modes: h1 and h1x keep the defaults noCal and oneHash, and h1x also sets hashH1x.
	 * h1u and h1i set noCal and oneHash, and h1c sets only oneHash. h3 sets withSyID, h4 sets
	 * withUID, and h5 sets both, all three hashing in multi mode. Any other string gives noCal and
	 * oneHash false.
	 */
	private void SetModes(String hMode) {
		noCal = true; oneHash = true; withSyID = false; withUID = false;
		hashH1u = false;
		hashH1 = eq(hMode, "h1");
		hashH1x = eq(hMode, "h1x"); if(hashH1x) hashH1 = true;
		if(!hashH1) {
			hashH1u = eq(hMode, "h1u");
			boolean h_cal = eq(hMode, "h1i");
			boolean m_cal = eq(hMode, "h1c");
			boolean h_uid = eq(hMode, "h2");
			boolean h_mod = eq(hMode, "h3");
			boolean n_suid= eq(hMode, "h4");
			boolean m_uid = eq(hMode, "h5");
			
			noCal     =   hashH1u || h_cal;
			oneHash   =   noCal   || m_cal;
			withSyID  =              h_mod || m_uid;
			withUID   =   n_suid  || m_uid;
			
			// Only outside h1/h1x: mode h2, or profile.syncAttToCli being false, turns attendee
			// hashing off for this instance.
			if(h_uid || !profile.syncAttToCli) withAtt = false;
		}
	}

	/**
	 * AlarmMins marks "no alarm" as -1 and 0, while the util.Eng constructor leaves both at 0 when
	 * it finds no reminder.
	 */
	private int aMins; private int aMode;    // alarm time and mode
	
	/**
	 * An empty value counts as true, just like "1".
	 */
	private boolean allDay(int i) { String k = vals[i]; return (empty(k) || is_1(k)); }
	private boolean customAn1Enabled() { return custom.an1X(); }
  // entry accessors
	public String iID() { return vals[0]; }
	public int cID() { return atoi(vals[1]); }
	public String oEV() { return vals[2]; }
	public void oEV(String s) { vals[2] = s; }
	public long ot() { return atol(vals[3]); }
	public void ot(long t) { vals[3] = Num(t); }
	public boolean ot_ok() { return ot() != 0; }
	public boolean oAD() { return allDay(4); }
	public void oAD(boolean o) { vals[4] = BoStr(o); }
	public long sb() { return atol(vals[5]); }
	public void sb(long t) { vals[5] = Num(t); }
	public boolean sb_ok() { return sb() != 0; }
	public long se() { return atol(vals[6]); }
	public void se(long t) { vals[6] = Num(t); }
	public long diff() { return se() - sb(); }
	private String dDUR() { return vals[7]; }
	public void dDUR(String s) { vals[7] = s; }
	public String syID() { return vals[8]; }
	public void syID(String s) { vals[8] = s; }
	/**
	 * Empty when evt.withURL is off, whatever vals[9] holds.
	 */
	public String url() { return evt.withURL ? vals[9] : ""; }
	public String sum() { return vals[10]; }
	public void sum(String sum) { vals[10] = sum; }
	private int vis() { return evt.withVis ? atoi(vals[11]) : 0; }
	private int trn() { return atoi(vals[12]); }
	private void trn(int i) { vals[12] = i + ""; }
	private String dsc() { return vals[13]; }
	public String loc() { return vals[14]; }
	private void loc(String s) { vals[14] = s; }
	/**
	 * All-day events always report "DATE", whatever zone is stored; on setup.isWP a stored "UTC"
	 * is reported as "GMT".
	 */
	public String dTZ() { String t = dAD() ? "DATE" : vals[15];
                                return setup.isWP && eq(t, "UTC") ? "GMT" : t;
	                            }
	public void dTZ(String s) { vals[15] = s; }
	public boolean dAD() { return allDay(16); }
	public void dAD(boolean f) { vals[16] = BoStr(f); }
	public String dRR() { return to_null(vals[17]); }
	public void dRR(String s) { vals[17] = to_null(s); }
	public String evs() { return vals[18]; }
	public void evs(int i) { vals[18] = i+""; }
	/**
	 * Status 2 marks an invisible event; the util.Eng constructor also sets it when turning an
	 * occurrence into an exception.
	 */
	public boolean eINV() { return eq(evs(), 2L); }
	private boolean wRMD() { return is_1(vals[19]); }
	public void wRMD(boolean f) { vals[19] = BoStr(f); }
	/**
	 * custom.an1X() forces the attendee flag on.
	 */
	private boolean wATT() { return customAn1Enabled() || is_1(vals[20]); }
	private long ldt() { return atol(vals[21]); }
	public String org() { return vals[22]; }
// computed entries

	public int excs_n() { list_util<tzTime> excs = this.excs; return excs == null? 0 : excs.size(); }
	public tzTime sBEG() { return new tzTime(sb(), dTZ()); }
	public tzTime sEND() { return new tzTime(se(), dTZ()); }

	public tzTime oTIM() { return tzTime.tzTime_utc(ot(), oAD()); }
	/**
	 * Parses vals[i] in the event's zone; on setup.isWP seconds are dropped.
	 */
	private long timeMs(int i) { long ms = tzTime.TimeMilli(vals[i], dTZ()); 
                               return setup.isWP? tzTime.noSecs(ms) : ms;
	                           }
	private long sb_ms() { return timeMs(5); }
	private long se_ms()  { return timeMs(6); }
	private long ot_ms()  { return timeMs(3); }
	
  private void DebugApo(int i, String name) { hifData.DebugApo(i, name, vals[i]); }
	/**
	 * Prints only when both debugging and profile.exotic are on.
	 */
	public void disp(int ix) { if(!(hifData.fDBG && profile.exotic)) return; String loc = ix >= 0 ? ic_(ix) : "";
		hifData.DebugBlock("disp", loc + iID_(iID()) + SP___Ass(sBEG().disp()) + " / " + Apo(sum()));
		String noURL = !evt.withURL ? " withURL=false " + Apo(vals[9]) : "";
		hifData.DebugApo (0, "iID", iID());
		hifData.DebugL   (1, "cID", cID());
		hifData.DebugApo (2, "oEV", oEV());
		hifData.DebugExotic(hifData.cTAG, Apo("sUID", sUID));
		hifData.DebugExotic(hifData.cTAG, Bo("sUID_cre", sUID_cre));
		hifData.DebugTL  (3, "ot" , ot());
		hifData.DebugBo  (4, "oAD", oAD());
		hifData.DebugTL  (5, "sb" , sb());
		hifData.DebugTL  (6, "se" , se());
		hifData.DebugExotic(hifData.cTAG, Ass("diff", diff()));
		DebugApo ( 7, "dDUR");
		DebugApo ( 8, "syID");
    hifData.DebugApo ( 9, "url" , url() + noURL);
		DebugApo (10, "sum" );
		hifData.DebugL   (11, "vis" , vis());
		hifData.DebugL   (12, "trn", trn());
		DebugApo (13, "dsc" );
		DebugApo (14, "loc" );
		hifData.DebugApo (15, "dTZ" , dTZ());
		hifData.DebugBo  (16, "dAD" , dAD());
		hifData.DebugApo (17, "rr"  , dRR());
		hifData.DebugApo (18, "evs" , evs());
		hifData.DebugBo  (19, "wRMD", wRMD());
		hifData.DebugBo  (20, "wATT", wATT());
		hifData.DebugTL  (21, "ldt" , ldt());
		hifData.DebugExotic(hifData.cTAG, Ass("aMins", aMins));
		hifData.DebugEndBlock("disp");
	}
	
	// compare two events
	private void compareVis(int vis1, int vis2) {
    if(vis1 != vis2 && !custom.sdk14_plus())
    { boolean lt = vis1 < vis2;
      hifData.cmpS(11, "vis", lt ? "" : (vis1+""), (vis1 <= vis2) ? (vis2+"") : "");
    }
  } private void compareTimeWindow(int offset, String name, long t1, long t2) {
      // A time of 0 is passed as an empty string.
      String s1 = t1 == 0 ? "" : t1+"", s2 = t2 == 0 ? "" : t2+"";
      hifData.cmpS(offset, name, s1, s2);
      if(hifData.fDBG) hifData.DebugInd(offset, name + " " + hifData.TL(t1) + " / " + hifData.TL(t2), true);
    }
	private String cut_wkst(String rule) { STR str = Str(rule); GetItem(str, Ass("WKST", "SU")); // ignore WKST
		                                   GetItem(str, Ass("WKST", "MO")); return str.v;
		                                 }
	private void cmp_RR(String rr1, String rr2) { if(hifData.fDBG) hifData.DebugExotic("cmp_RR", Apo("rr", rr1, "vo_rr", rr2));
		                                            // Identical rules are not compared; otherwise both
		                                            // go through cut_wkst first.
		                                            if(eq(rr1, rr2)) return;
		                                            hifData.cmpS(17, "rr", cut_wkst(rr1), cut_wkst(rr2), false, false, false, true);
		                                          }
	/**
	 * For two all-day events that both have an alarm mode, alarms a whole number of days apart, or
	 * any alarm of a day or more, compare only one side. Example: 900 versus 2340 differ by 1440,
	 * so this side's "900"/mode are compared against empty values. Otherwise a side with -1 and 0
	 * is compared as empty.
	 */
	private void compareAlarms(cur_event vo_ev) {
		String m1 = aMins +  "";  String m2 = vo_ev.aMins +  "";
		String a1 = aMode +  "";  String a2 = vo_ev.aMode +  "";
		String cmp_m2 = "";
		
		if(dAD() && aMode > 0 && vo_ev.dAD() && vo_ev.aMode > 0) { long gr = Max(aMins, vo_ev.aMins);
      boolean grM = gr >= 1440L; // one day in minutes
			int df = Abs(aMins - vo_ev.aMins);
			if(df > 0 && df % 1440L == 0L || grM) {
        if(hifData.fDBG) hifData.DebugDB("cmpA", "two alarm workaround " + Apo(sum()) + " / " + Ass("aMins", aMins) + " / "
                              + Ass("vo.aMins", vo_ev.aMins) + " / " + Ass("diff", df) + " / "
                              + (aMins > vo_ev.aMins ? ">" : "<") + " / " + Ass("gr", gr) + " / " + Bo("grM", grM));
				if(aMins <= vo_ev.aMins) a2 = "";
				else { m1 = ""; a1 = ""; cmp_m2 = m2; }
			}
			else cmp_m2 = m2;
		}
    else {
      if(aMins == -1 && aMode == 0) { m1 = ""; a1 = ""; }
      if(vo_ev.aMins == -1 && vo_ev.aMode == 0) a2 = "";
      else cmp_m2 = m2;
    }
		hifData.cmpS(-1, "aMins", m1, cmp_m2);
		hifData.cmpS(-1, "aMode", a1, a2);
	}
	/**
	 * Resets hifData.cOK and cCMP, compares field by field, copies the count into cCMP and returns
	 * cOK. Begins within 2000 ms lead to checks of end, duration, zone, all-day flag, rule and
	 * last date; otherwise only the begin times are compared.
	 */
	public boolean cmp(cur_event vo, INT cCMP, boolean chase_exd, int uid, int oev)
		{ hifData.cOK = true; hifData.cCMP = 0;
      if(Abs(sb() - vo.sb()) <= 2000L)
      { hifData.cmpT(6, "se", se(), vo.se(), 2000L);
        if(!empty(dDUR()) && !empty(vo.dDUR())) hifData.cmpS(7, "dDUR", dDUR(), vo.dDUR());
        hifData.cmpS(15, "dTZ", dTZ(), vo.dTZ());
        hifData.cmpBo(16, "dAD", dAD(), vo.dAD());
        cmp_RR(dRR(), vo.dRR());
        hifData.cmpT(21, "ldt", ldt(), vo.ldt(), 2000L);
      }
      else
      { compareTimeWindow(5, "sb", sb(), vo.sb()); if(hifData.fDBG) hifData.DebugInd(5, "dBEG " + hifData.TL(sb()) + " / " + hifData.TL(vo.sb()), true); 
      }
			// When chasing exceptions, original times more than 2000 ms apart are compared as
			// times. Otherwise an all-day side with no original time is compared as an empty
			// string.
			if(chase_exd && (Abs(ot()-vo.ot()) > 2000L)) { compareTimeWindow(3, "ot", ot(), vo.ot()); 
			} else { boolean ot_ad = !ot_ok() && oAD();
							 boolean vo_ad = !vo.ot_ok() && vo.oAD();
							 if(!ot_ad && !vo_ad) { hifData.cmpT(3, "ot", ot(), vo.ot(), 2000L);
                                      hifData.cmpBo(4, "oAD", oAD(), vo.oAD()); 
							 } else { hifData.cmpS(3, "ot", !ot_ad ? (ot()+"") : "", !vo_ad ? (vo.ot()+"") : ""); } }
			if(hifData.fDBG) hifData.DebugExotic("cmp", Apo("sUID", sUID) + " / " + Apo(vo.sUID) + " " + Bo("cre", sUID_cre) + " / " + Bo(vo.sUID_cre));
			// A UID that was created rather than read counts as empty.
			String sUID1 = sUID_cre ? "" : sUID, sUID2 = vo.sUID_cre ? "" : vo.sUID;
			if(uid != 0 && oev != 0) {
			  hifData.cmpS(2, "oEV", oEV(), vo.oEV());
			  if(!chase_exd) hifData.cmpS(-1, "sUID", sUID1, sUID2);
			}
			else { boolean e1 = empty(sUID1); boolean e2 = empty(sUID2);
			  // Example: uid 0, oev 1, "a" and "b" become "" and "b", and since one side is empty
			  // they are compared.
			  if(uid == 0 && !e2) sUID1 = ""; if(oev == 0 && !e1) sUID2 = "";
        if(empty(sUID1) || empty(sUID2)) hifData.cmpS(-1, "sUID", sUID1, sUID2);
			}
      hifData.cmpS(10, "sum", sum(), vo.sum(), true, true, false, true);
			if(!chase_exd) compareVis(vis(), vo.vis());
      hifData.cmpI(12, "trns", trn(), vo.trn());
			hifData.cmpS(13, "dsc", dsc(), vo.dsc());
			hifData.cmpS(14, "loc", loc(), vo.loc());
      // Empty and "1" statuses are treated as "0", and when chasing exceptions "0" becomes empty,
      // so only other statuses such as 2 can differ.
      String evs1 = evs(); if(empty(evs1) || is_1(evs1)) evs1 = "0";
      String evs2 = vo.evs(); if(empty(evs2) || is_1(evs2)) evs2 = "0";
			if(chase_exd) { if(is_0(evs1)) evs1 = ""; if(is_0(evs2)) evs2 = ""; }
			hifData.cmpS(18, "evs", evs1, evs2);
			compareAlarms(vo);
      if(hifData.fDBG) hifData.DebugDB(hifData.cTAG, Bo("cOK", hifData.cOK) + " / " + Ass("cCMP", hifData.cCMP));
			cCMP.i = hifData.cCMP; return hifData.cOK;
		}
}
