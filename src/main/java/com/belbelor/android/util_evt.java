/*
 * Turns the times of one calendar event read through the Eng accessors into milliseconds, rounds
 * and checks all-day spans, writes start, end, duration and zone to the event row, and computes
 * the alarm offset in minutes. UpdateDT must run before NowAlarm, because it fills fStart, fEnd,
 * fStartO, fsTZ and fUTC, which NowAlarm reads. Duplicate handling works through shared state.
 * MyAIF walks the aif list with the iterator fsU and records in fImmediate how the entry was
 * found. SameHash then reads fImmediate to pick its hash checks. The get_elem override keeps one
 * cursor open across calls until it is handed a null item.
 */
package com.belbelor.android;

import android.database.Cursor;
import android.net.Uri;

import com.belbelor.BOOL;
import com.belbelor.INT;
import com.belbelor.STR;
import com.belbelor.TEngOffs_Cal;
import com.belbelor.VAR_module;
import com.belbelor.account;
import com.belbelor.custom;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.list_util;
import com.belbelor.profile;
import com.belbelor.setup;

public abstract class util_evt extends ds_hif 
{
static private final String TAG_C = "util_evt";
static private String TAG_S(String s) { return (TAG_C + '.' + s); }
//--------------------------------------------------------------------------------------------------------------------------------------------------------------//
protected util_evt(VAR_module moo)			
{ 
	super(moo);
} // util_evt
//--------------------------------------------------------------------------------------------------------------------------------------------------------------//
public int EtoD_TRANSP (int ev_tra)
{
// Once lim limits the value to 0..3, WP swaps 1 and 2 and keeps 0 and 3, while other platforms
// keep only 1 and turn the rest into 0; e.g. 5 becomes 3, so WP returns 3 and other platforms
// return 0.
int ev_tra2 = lim(ev_tra, 0, 3);
int res = 0;
if (setup.isWP) 
	if (ev_tra2 == 1) res = 2;
	else if (ev_tra2 == 2) res = 1;
	else res = ev_tra2;
else res = (ev_tra2 == 1 ? 1 : 0);

return res;	
} // EtoD_TRANSP
//--------------------------------------------------------------------------------------------------------------------------------------------------------------//
private String alarmTZ() 							{ return EngTZ("ALARM_TIME"); }
/**
 * Non-all-day events use fStart as is. For all-day events the UTC wall-clock text of fStart is
 * read again in the alarm zone, with the trailing Z cut unless fUTC is set or that zone is UTC.
 * offs (fStartO - fStart) then adds back the shift that Adapt_AllDay rounding made.
 */
private long startInTz(String alTZ, boolean allD) 	{ long msStart = fStart; long offs = fStartO - msStart; if (allD) { tzTime tim = new tzTime(msStart, "UTC"); if (!fUTC && !is_utc(alTZ)) tim.time = CutEnd(tim.time, "Z"); tim.tz = alTZ; long mm = tim.TimeMilli()+offs; return mm;} return msStart; }

/**
 * Parses the alarm text in the alarm zone; a positive result means the alarm lies before the
 * start.
 */
private long diff1(String alTIM, boolean allD)      { String alTZ = alarmTZ(); long alms = tzTime.TimeMilli(alTIM, alTZ);  return startInTz(alTZ, allD) - alms; }
/**
 * Uses the already parsed ALARM_TORIG time instead of the alarm text.
 */
private long diff2(tzTime oo, boolean allD)         { long alms = oo.TimeMilli();  return startInTz(alarmTZ(), allD) - alms; }

/**
 * The direct ALARM_TORIG value is used only when its zone matches the event's start zone (case
 * ignored); otherwise the text is parsed again in the alarm zone.
 */
private long diffX(String alTIM, tzTime oo, boolean allD) { return eqIgnore(oo.tz, fsTZ) ? diff2(oo, allD) : diff1(alTIM, allD); }

/**
 * Returns whether an alarm applies. mins receives whole minutes before the start (negative means
 * after) and nOLD receives the fAlarms count unless onlyTime is set. It depends on the fields set
 * by UpdateDT.
 */
public boolean NowAlarm(final String iID, INT nOLD, INT mins, final boolean allD, boolean onlyTime)
    {
    final String mod = TAG_S("NowAlarm");
    final String mok = mod + " ok";
    String alTIM = Eng("ALARM_TIME");
    boolean alar = !empty(alTIM);

    if (fDBG) DebugBlock(mod, (alar ? alTIM : "---"));

    if (alar)
        {
        Time_BEGIN(mok);
        nOLD.i = 0;
        mins.i = 0;             // zero minutes before event start

        boolean isdur = EngBo("ALARM_DUR");
        tzTime oo               = EngTZTime("ALARM_TORIG");
        // With ALARM_DUR set, the offset comes from base1970 of the ALARM_TORIG text, and the end
        // check below is skipped.
        long diffD = (isdur ? tzTime.base1970(oo.time) : 0);            // is zero without duration

        boolean before = true;
        if (fDBG) DebugDB(mod, Bo("isDur", isdur) + " / " + Apo("dO",oo.time) + " / " + Apo("dTZ",oo.tz) + " / " + AssN("dms", TD(oo.TimeMilli())) + " / " + Ass("diffD", diffD));

        if (fDBG)
            {
            long alms = tzTime.TimeMilli(alTIM, alarmTZ()); 
            final String aTZ = alarmTZ();
            boolean direct = !isdur && eqIgnore(oo.tz, fsTZ);
            final String aTZ_ = (is_system(aTZ) ? aTZ + " / " + util_time.SystemTZ() : aTZ);
            final long O_min = (fStartO-fStart)/60000L;
            long fB = startInTz(aTZ, allD);

            DebugDB(mod, Ass("tAlarmS", alTIM) + " " + Parans(aTZ_) + " / " + Bo("allday", allD));
            DebugDB(mod, AssN("tAlarm", TD(alms)) + " / " + AssN("fStart", TD(fStart)) + " / " + AssN("fB", TD(fB)));
            DebugDB(mod, Apo("fsTZ",fsTZ) + " / " + AssN("fO/MIN",O_min) + " " + Diff("diff1", diff1(alTIM, allD)) + " " + Bo("before", alms <= fB));
            DebugDB(mod, Diff("diff2", diff2(oo,allD)) + " / " + Bo("direct", direct)); 
            DebugDB(mod, Diff("diffD", diffD));
            } // fDBG

        // Without a duration, the offset is start minus alarm, worked out through diffX.
        if (!isdur) diffD = diffX(alTIM, oo, allD);
        // === compute time diff between event's start time and its alarm time, get +- offset
        if (isdur || (tzTime.TimeMilli(alTIM, alarmTZ()) <= fEnd))    // alarm not later than the event's end
            {
            // Rounds to the nearest minute, with halves going away from zero. Example: -90000 ms
            // plus 30000 gives -60000, which is negative, so it drops to -120000 and yields -2;
            // -20000 becomes +10000 and yields 0, still counted as before.
            diffD += 30000;         // add 30 secs rounding
            if (diffD < 0)
                {
                diffD   -= 60000;
                before = false;
                } // is after?
                
            mins.i = (int) (diffD / 60000L);   
            // Alarms after the start are clamped to 0 minutes unless hidden.AAFT allows negative
            // values.
            if (mins.i<0 && !hidden.AAFT) mins.i = 0;
            double hours = (double) mins.i/60.0;      
            if (fDBG) DebugDB(mod, Ass("mins", mins) + " / " + Ass("hours", hours) + " " + Parans(before ? "before":"after"));
            } else alar = false;
            
        Time_END(mok);
        } // alar
    // Runs whether or not an alarm was found; when no alarm exists, nOLD was not reset above.
    if (!onlyTime) nOLD.i = fAlarms.MyAlarms(iID);
    if (fDBG) { DebugDB(mod, iID_(iID) + " / " + Ass("nOLD", nOLD)); DebugEndBlock(mod); }
    return alar;
    } // NowAlarm

//------------------------------------------------------------------------------------------------------------------------//
public String Get_RR(final tzTime oo, final String org)      // oo != null for exceptions
    {
    // Exception instances (oo given) always get an empty rule.
    if (oo != null) return ""; // recurrence rules are kept with main events only !!
    
    STR rr = Str(Eng("RRULE_INT")); 
    if (fDBG) DebugDB("Get_RR", Apo("RRULE_INT",rr) + " / " + Apo(org));
    GetItem(rr, "INTERVAL=1");
    // Trims the UNTIL part of the rule through lastUNTIL using the original start text org.
    rr.v = util_rrule.lastUNTIL(rr.v,org);
    if (fDBG) DebugDB("Get_RR", Apo("RRULE_INT",rr));

    return rr.v;
    } // Get_RR
//------------------------------------------------------------------------------------------------------------------------//
private String DOffs(int ho, String dno, int ho2, String dno2)
    {
    if (ho != 1 && eq(dno, "DATE")) return "=";    
    if (ho2 != 1 && eq(dno2, "DATE")) return "=";    
    String ss = hourCode(ho);
    String ss2 = hourCode(ho2);
    tzTime oo1 = new tzTime("20150731T" + ss + "0000", dno);
    tzTime oo2 = new tzTime("20150731T" + ss2 + "0000", dno2);
    long offs = oo1.offs_secs(oo2); 
    offs /= 3600;
    return ""+offs;
    } // DOffs
//------------------------------------------------------------------------------------------------------------------------//
private void DispLine(int ho, int ho1, int ho2)
    {
    String dno = zoneLabel(ho);
    String dll = StrBlk(dno, -6);    // left aligned
    String rr = hourCode(ho1) + " " + hourCode(ho2) + "," + dll;
    // Prints one row of the debug table: the offset from ho1 in each of the three zone labels to
    // ho2 in the row's zone.
    rr += " / " + DOffs(ho1,zoneLabel(0), ho2,dno) + " " + DOffs(ho1,zoneLabel(1), ho2,dno) + " " + DOffs(ho1,zoneLabel(2), ho2,dno);
    DebugDB("DispLine", rr); 
    } // DispLine
//------------------------------------------------------------------------------------------------------------------------//
private void DispOffs()
    {
    // Debug table of all 27 combinations of zone and hour code; UpdateDT calls it only when
    // fWithRR is set.
    for (int ho = 0; ho < 3; ho++) for (int ho1 = 0; ho1 < 3; ho1++) for (int ho2 = 0; ho2 < 3; ho2++) DispLine(ho, ho1, ho2);
    } // DispOffs
//------------------------------------------------------------------------------------------------------------------------//
    
private tzTime eventTime(String dk)
    { 
    // Builds a time from the engine value and zone of key dk; on WP the seconds are dropped, so
    // minute-level comparisons match.
    tzTime tim = new tzTime(Eng(dk), EngTZ(dk)); 
    if (setup.isWP)	{ tim.noSecs(); }
	return tim;
	}

    private void dispAll(String mod)
        {
        DebugExotic(mod, Ass("fsBEG", fsBEG.disp()));
        DebugExotic(mod, Ass("uzBEG", uzBEG.disp()));
        DebugExotic(mod, Ass("fsEND", fsEND.disp()));
        DebugExotic(mod, Ass("uzEND", uzEND.disp()));
        DebugExotic(mod, Ass("fsORG", fsORG.disp()));
        DebugExotic(mod, Ass("uzORG", uzORG.disp()));
        } // dispAll

/**
 * Millisecond values of the event's begin, end and original start, set by UpdateDT; fStart and
 * fEnd may be rounded later by Adapt_AllDay.
 */
public long fStart, fEnd, fOrg;
    /**
     * Start saved before all-day rounding; startInTz uses the gap between it and fStart.
     */
    public long fStartO;
/**
 * Zone chosen by ToDat_TZ; "GMT" for flagged all-day or UTC times.
 */
public String fTZ = "";
/**
 * Iterator over aif.al.u used by MyAIF; it is set only when aif.fAIF_reset is true, so a reset
 * must happen before the first lookup.
 */
public list_util<aif_elem>         fsU;
public TAIF              aif;

/**
 * Loads the _UZO variants of the three times. Only on WP do they replace fsBEG, fsEND and fsORG
 * and the caller's oo; elsewhere they are only shown in debug output.
 */
private void uzAssign(String mod, tzTime oo)
    {
    uzBEG = eventTime("DTSTART_UZO");
    uzEND = eventTime("DTEND_UZO");
    uzORG = eventTime("ORIGSTART_UZO");
    if (fDBG) dispAll(mod);
    if (setup.isWP)
    	{	
    	fsBEG.assign(uzBEG);
    	fsEND.assign(uzEND);
    	fsORG.assign(uzORG);
    	oo.assign(uzBEG);
    	} 
    } // uzAssign
    
    private boolean isAllDay(tzTime tim)
        {
        // Mutates tim: a system zone is cleared to empty before the date check.
        if (tim.is_system()) tim.tz = "";
        boolean isDate = tim.is_date();
        // A date-only time counts as all-day only when profile.allDayFlag is on; if the flag is
        // off, its zone is cleared instead.
        boolean allD = (profile.allDayFlag && isDate);  
        
        if (!allD && isDate) tim.tz = ""; // remove Z
        return allD;
        } // isAllDay
            
protected void Debug_T(String quelle, long msEvt, tzTime timZ, boolean AD)
    {
    if (fDBG || fShowInfo) DebugDB(quelle, util_time.Time8601(msEvt, true) + " / " + timZ.disp() + " / " + Ass("ms", msEvt) + " / TD=" + TD(msEvt)  + " " + Bo("allDay",AD), fShowInfo);
    }

/* START / DURATION / END - EVENT TIME */

protected void WriteTime(long msS, long msE, boolean allD, boolean with_RR, boolean withDur)
    {
	// Sets dtstart, dtend and duration for one event. Recurring events on non-WP platforms get
	// dtend cleared, and duration is written only when it survives the checks below.
	final boolean NEW = custom.sdk14_plus();
	boolean  DUR = withDur;
	
	if (DUR)
	    {
	    // Duration is kept only off WP and when at least one holds: a rule exists, the SDK is
	    // below 14, or enabled.withDuration is set. Example: a recurring event on SDK 14+ off WP
	    // keeps DUR.
	    if (!(with_RR || !NEW || enabled.withDuration) || setup.isWP) DUR = false; 
	    }
    boolean END = !(!(setup.isWP) && with_RR);       // keep end-time

    ToDatTA("dtstart", msS, allD);
    if (END) ToDatTA("dtend", msE, allD); else ToDat("dtend", null);
    
	String dur = Duration(msE - msS);
    // An empty duration text always clears the column; otherwise the column is cleared too when
    // DUR was dropped.
    if (empty(dur)) ToDat("duration", null); else ToDat("duration", !DUR ? null : dur);
    } // WriteTime 
//--------------------------------------------------------------------------------------------------------------------------
    protected void ToDat_TZ(tzTime oo, boolean OLD_TZ, boolean allD, boolean update)
        {
        // isAD covers explicit all-day and date-only times. UZA marks all-day without the profile
        // flag, which tzAdapt treats as user-zone. anyDate is the flagged all-day case, which is
        // written as GMT.
        boolean isAD = (allD || oo.is_date());
        boolean UZA = (isAD && !profile.allDayFlag);
        boolean anyDate = (!UZA && isAD);
        oo.tzAdapt(UZA, OLD_TZ);
        fTZ = (!anyDate && !oo.is_utc() ? oo.tz : "GMT");
        if (update) ToDat("eventTimezone", fTZ);
        } // ToDat_TZ
//--------------------------------------------------------------------------------------------------------------------------
    protected void ToDat_evs(boolean conf)				{ ToDatL("eventStatus", (conf ? 2L : 0)); } 
//--------------------------------------------------------------------------------------------------------------------------
private long millisOf(tzTime oo) 						{ return (long) (oo != null ? oo.TimeMilli() : 0); }
    
/**
 * When allD holds, sets res.flag and rounds fStart to the nearest midnight and fEnd up across a
 * final minute. Example: a start at 12:00 plus 11:59 stays on its day, while 12:01 rolls to the
 * next midnight; an end at 23:59 becomes the next midnight. It returns allD unchanged, so callers
 * branch on the passed condition.
 */
private boolean Adapt_AllDay(final String mod, BOOL res, boolean allD)
    {
    if (allD) 
        {
        res.flag = true;
        long dH = 43200000L - 60000L;               // half a day minus a minute
        fStart = (fStart+dH)/86400000L * 86400000L;
        fEnd = (fEnd+60000L)/86400000L * 86400000L;
        }
    if (fDBG)
        {
        long dur = fEnd - fStart;
        DebugDB(mod, Bo(res) + " / " + Ass("fStart", fStart) + " / " + Ass("fEnd", fEnd) + " / " + Ass("dur", dur));
        }

    return allD;
    } // Adapt_AllDay
        
public boolean Check_AllDay(boolean allD)
    {
    // An all-day event returns at once, without the rounding in Adapt_AllDay.
    if (allD) return true;
    // prest is the start's offset from UTC midnight. rest_dur is the duration modulo one day.
    // rest_day accepts whole days, or durations within one minute of a whole day (86340000 =
    // 23h59m).
    long dur = fEnd - fStart;
    long prest = (fStart % 86400000L);
    long rest_dur = (dur % 86400000L);
    boolean rest_day = (rest_dur == 0 || rest_dur >= 86340000L);
    
    if (fDBG) DebugExotic("Check_AllDay", fStart + " / " + fEnd + " / " + Ass("dur", dur) + " / " + Ass("rStart", prest) + " / " + Ass("mod", rest_dur) + " / " + Bo("modD", rest_day) + " / " + Bo("allDay", allD));
    BOOL res = Bool(allD);
    // Only with profile.allDayFlag can a timed event become all-day. allDay_UTC also needs a start
    // at exactly UTC midnight, while allDay_24h needs only rest_day. Either one sets fUTC, which
    // startInTz reads.
    if (profile.allDayFlag) 
        {
        if (hidden.allDay_UTC && Adapt_AllDay("allDay_UTC", res, rest_day && prest==0)) { fUTC = true; return res.flag; }
        if (hidden.allDay_24h && Adapt_AllDay("allDay_24h", res, rest_day)) {fUTC = true;  return res.flag;}
        } // utc, 24h
    return res.flag;
    } // Check_AllDay

// convert all calendar times, returns allDay

protected boolean fUTC = false, fWithRR = false;
public alarms fAlarms = null;
public int[] oI = null;
public list_cuev ds_vHd = null;
/**
 * Zone of DTSTART as read, before any change; diffX compares against it.
 */
protected String fsTZ = "";
protected tzTime fsBEG = null, fsEND = null, fsORG = null, uzBEG = null, uzEND = null, uzORG = null;
/**
 * Set by MyAIF: 1 next entry in order, 2 found further ahead, 3 found after restarting the scan, 4
 * newly created, 0 during a lookup.
 */
protected int fImmediate = -1;           // imm == 1 (immediate !)
/**
 * Its lastDate selects the index into oDatInd read by SameHash.
 */
public TEngOffs_Cal oo = new TEngOffs_Cal();
/**
 * Base URI for the cursors opened in get_elem.
 */
public Uri evtURI = util.EVENTS_URI();

/**
 * Recomputes the event's times and returns whether it is all-day. If notDTEnd is given, start and
 * end collapse to that instant. With update set, the times, all-day flag and zone are written
 * through ToDat and the fs times are rebuilt from the final values.
 */
public boolean UpdateDT(tzTime notDTEnd, boolean conf, boolean update)
    {
    Time_BEGIN("UpdateDT ass");
    fsBEG = eventTime("DTSTART");
    fsEND = eventTime("DTEND");
    fsORG = eventTime("ORIGSTART");
    fsTZ = fsBEG.tz;
    Time_END("UpdateDT ass");
    
    if (fDBG) { DebugBlock("UpdateDT", fsBEG.disp()); DebugDB("UpdateDT", Bo("evt_userZone", profile.evt_userZone)); }

    Time_BEGIN("UpdateDT uz");
    // This local oo hides the field oo. It starts as a copy of fsBEG, may be replaced on WP by
    // uzAssign, and finally goes to ToDat_TZ.
    tzTime oo = new tzTime(fsBEG);
    uzAssign("UpdateDT", oo);
    Time_END("UpdateDT uz");

    Time_BEGIN("UpdateDT uid");
    final String uid = Eng("UID");
    exd pev = exd.fnd_sUID(uid);
    if (fDBG) DebugExotic("UpdateDT", sUID_(uid) + " / " + Bo("p", pev != null));
    // When an exd entry exists for this UID, offs_corr is applied with the offset between its bTIM
    // and the original start.
    if (pev != null)
        {
        long offs_ms = pev.bTIM.offs_ms(fsORG);
        if (fDBG)
            {
            DebugDB("UpdateDT", pev.bTIM.disp() + " / " + Ass("offs", offs_ms/1000));
            if (fWithRR) DispOffs();
            }

        tzTime.offs_corr(this, offs_ms, pev.bTIM, fsORG);           
        } // ev
    Time_END("UpdateDT uid");

    Time_BEGIN("UpdateDT ad");
    final boolean BE_AD = isAllDay(fsBEG);
    final boolean EE_AD = isAllDay(fsEND);
    final boolean OR_AD = isAllDay(fsORG);
    // All-day requires both begin and end to count as all-day; ORIGSTART is checked only for debug
    // and Debug_T.
    boolean allD = BE_AD && EE_AD;
    if (fDBG) DebugDB("UpdateDT", "allDay " + Bo("BEG", BE_AD) + " " + Bo("END", EE_AD) + " " + Bo("ORG", OR_AD));
    
    // A mixed case (e.g. date-only begin with a timed end) is treated as timed, so the date-only
    // parts lose their zone.
    if (!allD) { if (fsBEG.is_date()) fsBEG.tz = oo.tz = ""; if (fsEND.is_date()) fsEND.tz = ""; }      // remove Z
    Time_END("UpdateDT ad");

    Time_BEGIN("UpdateDT ms");
    fStart = millisOf(fsBEG); Debug_T("dtstart", fStart, fsBEG, allD);
    fEnd = millisOf(fsEND); Debug_T("dtend", fEnd, fsEND, allD);
    fOrg = millisOf(fsORG); Debug_T("originalInstanceTime", fOrg, fsORG, OR_AD);
    Time_END("UpdateDT ms");
    
    // For an excluded instance, the given time replaces the start and the all-day state is taken
    // from it alone; fEnd equals fStart here, so the minimum duration below applies.
    if (notDTEnd != null)       // EXDATE
        {
        fsBEG.assign(notDTEnd);
        allD = isAllDay(fsBEG);
        fStart = millisOf(fsBEG); fEnd = fStart;
        if (update) ToDat_evs(conf);
        if (fDBG) DebugDB("EXDATE", "start/end: " + fStart + " / " + fEnd);
        } // EXDATE
    // Must be saved before Check_AllDay rounds fStart, or startInTz cannot undo the rounding.
    fStartO = fStart; fUTC = false;
    
    allD = Check_AllDay(allD);
    // Empty or reversed spans get one day if all-day, otherwise one hour; e.g. the EXDATE path
    // always ends up one hour or one day long.
    if (fEnd <= fStart)
        {
        if (fDBG) DebugDB("UpdateDT", Apo("before", Duration(fEnd-fStart)));
        fEnd = fStart + (allD ? 86400000L : 3600000L);	// define minimum duration
        if (fDBG) DebugDB("UpdateDT", Apo("after", Duration(fEnd-fStart)));
        }
        
// WRITE DATABASE !!
    
    if (update)              // write database entries
	    {
        WriteTime(fStart, fEnd, allD, fWithRR, true);
        ToDatBo("allDay", allD);
	    } // update
    // Always sets fTZ; it writes eventTimezone only when update is set.
    ToDat_TZ(oo, OldFormat(), allD, update);

    if (update)
        {
        // Rebuilds the fs times from the possibly rounded ms values in the adapted zone; fsORG
        // keeps its own zone.
        fsBEG.assign(fStart, oo.tz);
        Debug_T("dtstart", fStart, fsBEG, allD);
        fsEND.assign(fEnd, oo.tz);
        Debug_T("dtend", fEnd, fsEND, allD);
        fsORG.assign(fOrg, fsORG.tz);
        Debug_T("originalInstanceTime", fOrg, fsORG, OR_AD);
        } // update

    if (fDBG) DebugEndBlock("UpdateDT");
    return allD;
    } // UpdateDT

//--------------------------------------------------------------------------------------------------------------------------

private int DeleteDupItems(final account a, HIF_elem ci)
    {
    int cID = 0;
    // Takes the cID of the first data source whose account matches; if none matches, cID stays 0.
    for (int ii = 0; ii < fDSi.d_len(); ii++) if (account.eq(a, fDSi.acc(ii))) {  cID = fDSi.cID_(ii); break; }
    if (fDBG) DebugExotic("DeleteDupItems", Apo(ci.title));
    return Cal_Del.DeleteItems(this, ci.iID, a, cID, false);        
    }

private String CutStart(final String s1) { return CutBegin(CutBegin(s1, "https://"), "http://"); }

protected String CutURL(final String s1, final String sCAL1)                   // cut off any http + system name
    {
    String res = CutStart(s1);
    res = ReplaceAll(res, "-selfattendance", "");
    if (empty(sCAL1))       // general use
        {
        // Unchanged input (no scheme, no marker) is returned whole, even if it contains slashes.
        if (eq(res, s1)) return res;
        int ch = res.lastIndexOf("/");
        if (ch <= 0) return res;
        return SubStr(res, ch+1, Len(res));
        }
        
    String s_cal = CutStart(sCAL1);        
    if (res.startsWith(s_cal)) 
        {
        s_cal += "/";
        res = res.replace(s_cal, "");
        }
    return res;
    } // CutURL  
  
protected String syID_(Cursor c_evt, boolean mini)
    {
    String sID = Dat(c_evt, "_sync_id");
    return (!mini ? sID : CutURL(sID, null));
    }
    
protected long GetHash(Cursor c_evt, cur_event ev1, aif_elem a, final String ho)
    {
    // Builds the cur_event from the cursor with an empty summary when none is passed in.
    if (ev1 == null) ev1 = new cur_event(this, c_evt, "", false);       // sum==""           
    return ev1.GetHash(a, ho, false);
    } // GetHash

private static boolean allDay(Cursor c_evt, final boolean st)
    {
    // Reads cursor column 4 for the start side, or 16 otherwise; an empty value or one where is_1
    // holds counts as all-day.
    int pos = (st ? 4 : 16);
    String tz = util_dat.Dat(c_evt, pos);
    return empty(tz) || is_1(tz);   
    } // allDay
    
private void DebugHash(final String ho, long h, long hX, long hc1)
    {
    DebugDB("DebugHash", Ass("h", h) + " / " + Ass(ho, hX) + " " + Parans(Ass("hORG",hc1)));
    }

/**
 * Decides whether the cursor row still matches the hash stored in a. It tries the current hash and
 * older variants, gathers the row's times and rule, hands all to UpdateHIF, and returns the same
 * flag that UpdateHIF sets.
 */
protected boolean SameHash(char mode, cur_event ev1, aif_elem a, final String sum, tzTime tmov, boolean update, boolean isIM)
    {
    if (a == null) { DebugDB("SameHash", Bo("a",a), true); return false; }
    String mod = "SameHash";
    if (fDBG) DebugExotic(mod, Bo("fUseH1", fUseH1) + " / " + Bo("oo.hasAtt",DatBo("hasAlarm")));

    a.sum = sum;
    boolean has_att =  (custom.an1X() || DatBo("hasAttendeeData"));
    long hc1 = a.hash;          // hash stored with the item

    long hU = 0L, hI = 0L, hC = 0L, hM = 0L;
    long hX = GetHash(fCur, ev1, a, "h1");           // local hash
    // Older variants h1u, h1i and then h1c (Android only) are computed only when h1 misses, and
    // only for HIF versions other than 6; each is tried only if the one before it missed.
    if (hX == 0 || hX != hc1)
        {
        final int idx = fDSi.index(a.cID, false);
        account acc = fDSi.acc(idx);
        if (fDBG) DebugDB(mod, acc.disp());
        HIF_acc pa = AccHIF(acc);
        if (fDBG) DebugExotic(mod, Ass("HIFv", 6L) + " / " + Ass("vers", pa.vers));
        if (pa.vers != 6 || pa.vers <= 5)
            {
            hU = GetHash(fCur, ev1, a, "h1u");
            if (hU == 0 || hU != hc1)
                {
                hI = GetHash(fCur, ev1, a, "h1i");
                if (hI == 0 || hI != hc1)
                    {
                    if (setup.isAndroid) 
                        hC = GetHash(fCur, ev1, a, "h1c");
                    } // hI
                } // hU
            } // vers
        } // hX != hc1
        
    // if not yet matched, check alternative known hashes
    boolean fnd_h = (hX != 0 && hX == hc1) || (hU != 0 && hU == hc1) || (hI != 0 && hI == hc1)|| (hC != 0 && hC == hc1);
	// hM is computed only when nothing has matched yet and fUseH1 is off.
	if (fUseH1 || fnd_h)
		fnd_h = true;
    else hM = GetHash(fCur, ev1, a, "hM");
    
    if (fDBG) DebugDB(mod, sum_(sum) + " / " + mode_(mode) + " / " + Bo("changeIt", update) + " / " + Bo("hasAtt", has_att) + " / " + Bo("masked", isIM) + " / " + Ass("fImmediate", fImmediate) + " / " + Bo("fUseH1", fUseH1) 
        + " / " + Bo("h1_ok", fnd_h) + " / " + Ass("h1", hX, "hM", hM));

    Time_BEGIN("SameHash");
    if (fDBG) DebugDB(mod, Bo("sUID_cre", a.sUID_cre));
    
    // Later assignments win, so the precedence is hU, then hI, then hC, then hM, and h1 last.
    long h = (hM != 0 && hM == hc1 ? hM : hX);
    if (hC != 0 && hC == hc1) h = hC;
    if (hI != 0 && hI == hc1) h = hI;
    if (hU != 0 && hU == hc1) h = hU;

    // The deeper h2..h5 checks are skipped under fUseH1, or when h1 or hM matched and MyAIF found
    // the entry in sequence (fImmediate 1 or 2). They also need a nonzero stored hash and a
    // platform other than WP, and they stop at the first match, which sets h to the stored hash.
    if (!fUseH1 && !((hX == hc1 || hM == hc1) && (fImmediate == 1 || fImmediate == 2)))
        {
        if (hc1 != 0 && !setup.isWP)
            {
            boolean h2_ok = false;
            if (has_att)
                {
                long h2 = GetHash(fCur, ev1, a, "h2");
                if (fDBG) DebugHash("h2", h, h2, hc1);
                if (h2 == hc1) { h = hc1; h2_ok = true; }
                }
            if (!h2_ok)
                {
                long h3 = GetHash(fCur, ev1, a, "h3");
                if (fDBG) DebugHash("h3", h, h3, hc1);
                if (h3 == hc1) h = hc1;
                else
                    {
                    long h4 = GetHash(fCur, ev1, a, "h4");
                    if (fDBG) DebugHash("h4", h, h4, hc1);
                    if (h4 == hc1) h = hc1;
                    else
                        {
                        long h5 = GetHash(fCur, ev1, a, "h5");
                        if (fDBG) DebugHash("h5", h, h5, hc1);
                        if (h5 == hc1) h = hc1;
                        }
                    }
                }
            }
        
        if (fDBG) DebugExotic(mod, iID_(a.iID) + ": " + (h==hc1) + " / " + Ass("imm", fImmediate) + " / " + hc1 + " => " + h + " " + Apo(sum));
        } // !fUseH1
    
    account acc = fDSi.acc(fDSi.index(a.cID, false));
    if (fDBG) DebugDB("SameHash", acc.disp());
    boolean AD = allDay(fCur, true);
    boolean DD = allDay(fCur, false);
    long iEnd = DatL(oDatInd[this.oo.lastDate]);
    String tz1 = Dat(15);
    long dt1 = DatL(3);
    String rr = util_rrule.RR_extended(Dat(17),0L,0L, iEnd, DD);
    // A zero value in column 3 with a rule present becomes -1 for the stored parameters.
    if (dt1 == 0 && !empty(rr)) dt1 = -1; 
    
    String otz = (AD ? "DATE" : tz1);
    if (fDBG) DebugExotic(mod, Apo("oTZ", otz) + " " + Bo("oAD", AD) + " / " + Apo(Dat(4)) + " " + DatI(4));
    // When column 18 equals 2, start, end and the column-14 suffix are left out of what UpdateHIF
    // receives.
    boolean noDur = (DatI(18) == 2);
    long dtS = (noDur ? 0 : DatL(5));
    long dtE = (noDur ? 0 : DatL(6));
    String tz2 = (DD ? "DATE" : tz1);
    
    if (fDBG) DebugExotic(mod, Apo("sTZ", tz2) + " " + Bo("dAD", DD) + " / " + Apo(Dat(16)) + " " + DatI(16));
    final String s1 = (noDur ? sum : CombineCo(sum, Dat(14)));
    // old_1 marks a match through any variant other than h1, which UpdateHIF receives as a
    // separate flag.
    boolean old_1 = (hU != 0 && hU == hc1) || (hI != 0 && hI == hc1) || (hC != 0 && hC == hc1) || (hM != 0 && hM == hc1);     
    if (fDBG) DebugDB(mod, Ass("h1",hX) + " / " + Ass("h1u", hU) + " / " + Ass("h1i", hI) + " / " + Ass("h1c", hC) + " / " + Ass("hORG",hc1) + " / " + Bo("eqPrev",old_1));
    tzTime oTim = new tzTime(dt1, otz), sB = new tzTime(dtS, tz2), sE = new tzTime(dtE, tz2);
    
    // An invalid value from column 3 is replaced by tmov when the caller supplies one.
    if (!oTim.is_valid() && tmov != null)
        {
        if (fDBG) DebugExotic(mod, oTim.disp() + " => " + tmov.disp());
        oTim.assign(tmov);
        }
    
    // A missing end is derived from the start plus the duration text in column 7.
    if (!sE.is_valid() && sB.is_valid()) 
        {
        sE.assign(sB);
        sE.add_ms(DurationMilli(cbe(false), Dat(7)));
        }
        
    if (fDBG)       
        {
        DebugDB(mod, oTim.disp("oTIM") + " / " + sB.disp("sBEG") + " / " + sE.disp("sEND"));
        DebugDB(mod, Apo("rr", rr));
        }
        
    BOOL same_ = Bool();
    haParams params = haParams.haP_org(a.sUID);
    params.add_more(a.sUID_cre, oTim, sB, sE, rr);
    boolean found = UpdateHIF(mode, a.iID, a.aID, acc, hX, (hC != 0 ? hC : hI), Long(), s1, params, isIM, same_, hc1 == h, old_1);

    // The stored hash moves to the current h1 only when update is set.
    if (hX != hc1 && update)           
    	{
        a.hash = hX;
    	}
    	
    if (fDBG) DebugDB(mod, sum_(s1) + " / " + Bo("fnd", found) + " / " + Bo("sUID_cre", a.sUID_cre) + " / " + Bo("eqPrev", old_1) + " / " + Ass("hM", hM) + " / " + Ass("h1",hX, "hORG",hc1) + " / " + Bo("same",same_) + " " + Bo("same1", hX==hc1) + " " + Bo("sameM", hM==hc1));
    Time_END("SameHash");   

    return same_.flag;
    } // SameHash
        
private String tcmp(final String t1, tzTime d1, tzTime d2) { String v1 = new tzTime(d1).disp(), v2 = new tzTime(d2).disp(), e = tzTime.eq(d1,d2) ? " == " : " <=> "; return (t1 + ": " + v1 + e + v2); }
//--------------------------------------------------------------------------------------------------------------------------

public int HandleSame(HIF_elem ci, HIF_elem ci2) 
    {
    String mod = "HandleSame", q1 = "c1.iID", q2 = "c2.iID";
	
	int res = 0;
    if (fDBG) DebugDB(mod, "=title= " + Ass(q1, ci.iID, q2, ci2.iID) + " " + Apo(ci.title) + " / " + Ass("c1.h", ci.h) + " " + Ass("c2.h", ci2.h));
    
    if (eq(ci.iID, ci2.iID)) 
        { // compare item with itself !!
        if (fDBG) DebugExotic(mod, "IDENTICAL " + ci.iID);
        return 0;
        } // comparing itself

    boolean oTIM_diff = !(tzTime.eq(ci.ha.oTIM, ci2.ha.oTIM));
    if (oTIM_diff)
        {
        if (fDBG) { DebugExotic(mod, ci.oTIM_disp("c1")); DebugExotic(mod, ci2.oTIM_disp("c2")); }
        // Differing origins only count when both origins are valid or both are invalid; one valid
        // and one missing is treated as no difference.
        oTIM_diff = (ci.oTIM_valid() == ci2.oTIM_valid());
        if (fDBG) DebugExotic(mod, Bo("oTIM_diff",oTIM_diff));
        }
    // Items whose origins differ go on only if the title ends in " (EXDATE)" and their starts are
    // equal, with the origin used where a start is invalid.
    if (oTIM_diff)
        {
        boolean is_exd = SameEnd(ci.title, " (EXDATE)"), force_yes = false;
        if (is_exd)             // EXDATE must have been set
            {
            tzTime d1 = new tzTime(ci.ha.sBEG), d2 = new tzTime(ci2.ha.sBEG);
            if (!d1.is_valid()) d1.assign(ci.ha.oTIM);
            if (!d2.is_valid()) d2.assign(ci2.ha.oTIM);
            force_yes = tzTime.eq(d1, d2);
            if (fDBG) DebugDB(mod, tcmp("DIFF sBEG", d1,d2));
            }

        if (fDBG) DebugDB(mod, tcmp("DIFF oTIM", ci.ha.oTIM,ci2.ha.oTIM) + " / " + Bo("exd", is_exd) + " " + Bo("eq_start", force_yes));
        if (!force_yes) return 0;
        }

    Time_BEGIN(mod);
    try
    {
    // obj is filled by get_elem; without it both ways, no comparison is possible.
    cur_event ev1 = (cur_event) ci.obj, ev2 = (cur_event) ci2.obj;
    if (ev1 == null || ev2 == null) return 0;
    boolean sameUID = eq(ev1.sUID, ev2.sUID);
    // Exception counts are passed only for different UIDs that carry a recurrence rule; otherwise
    // 0.
    int vv1 = (!sameUID && !empty(ev1.dRR()) ? exd.n_sUID(ev1.sUID) : 0);
    int vv2 = (!sameUID && !empty(ev2.dRR()) ? exd.n_sUID(ev2.sUID) : 0);
    
    if (fDBG) DebugDB(mod, Ass("vv1 EX n", vv1) + " / " + Ass("vv2 EX n", vv2));
    INT cmp_rslt = Int();
    boolean ok = ev1.cmp(ev2, cmp_rslt, oTIM_diff, vv1, vv2);
    if (fDBG) DebugDB(mod, Ass("cmp_rslt", cmp_rslt) + " " + ok_(ok) + " " + Bo("oTIM_diff",oTIM_diff));
    if (!ok) return 0;

    String bigger = " is less";
    if (cmp_rslt.i == 1)
        {
        res = 1;
        if (fDBG) DebugDB(mod, "c1." + iID_(ci.iID) + bigger);
        }
    else
        {
        if (cmp_rslt.i == 0) bigger = " equal";
        res = -1;
        if (fDBG) DebugDB(mod, "c2." + iID_(ci2.iID) + bigger);
        }
    } catch (Exception e) { if (fDBG) DebugStack(mod, e); }
    finally { Time_END(mod); }
    
    return res;
    } // HandleSame     
//--------------------------------------------------------------------------------------------------------------------------

    
protected aif_elem MyAIF(final String mod, final String iID, final String sum, boolean found)
	{
    Time_BEGIN("MyAIF");
    if (fDBG) DebugExotic("MyAIF", mod + " " + iID_(iID) + " / " + sum_(sum) + " " + Bo("aif", aif != null));
    fImmediate = 0;
    aif_elem res = null;
    final boolean reset = (aif != null && aif.fAIF_reset); 
    String val = "";
    
    if (reset) 
        {
        fsU = aif.al.u; 
        fsU.start(); 
        aif.fAIF_reset = false; 
        }
        
     // The entry right after the last lookup is checked first (fImmediate 1); if it differs, the
     // rest of the list is scanned (fImmediate 2).
     if (fsU.hasNext()) 
        {
        res = fsU.next();
        val = res.iID;
        if (!eq(res.iID, iID))
            {
            while (fsU.hasNext())
                {
                res = fsU.next();
                if (eq(res.iID, iID)) { fImmediate = 2; break; }
                } // while
            } else fImmediate = 1; 
        } // fsU
    
    if (fImmediate == 0)
        {
        fsU.start();
        while (fsU.hasNext()) 
            { 
            res = fsU.next();
            // Stops at val because the forward pass already covered everything from val to the
            // end; with val empty the whole list is scanned.
            if (eq(res.iID, val) && !empty(val)) break;
            if (eq(res.iID, iID)) { fImmediate = 3; break; }
            } // while
        
        if (fImmediate == 0) 
        	{ 
        	res = new aif_elem(this, sum); 
        	res.aID = aif.CreateNewID(); 
        	res.iID = iID; res.mode = 'N'; 
        	aif.al.Add(res); 
        	fImmediate = 4; 
        	// The iterator restarts after an append, so the next lookup begins at the head.
        	fsU.start();
        	} // added
        } // fImmediate == 0   
   
    if (fImmediate != 4 && res != null) res.mode = 'R';
    if (fDBG) DebugDB("MyAIF", mod + " " + (res == null ? "a==null" : iID_(res.iID) + " / " + aID_(res.aID) + " / " + Ass("h", res.hash)) + " / " + Ass("imm", fImmediate) + " / " + Bo("res", reset) + " / " + Apo(sum));
	if (res != null) res.fnd = found;
	Time_END("MyAIF");
    return res;
    } // MyAIF
    
/**
 * For each in-use HIF account equal to a_remove, sets a reset and then marks with mode the aif
 * entry of each item of that mode. Items of mode 'Z' are looked up with found false.
 */
protected void MarkAIF(char mode, account a_remove)
	{
	String mod = "MarkAIF";
	DebugBlock(mod);
	
	for (HIF_acc pa : HIF_accs().li)
		{
		String sdisp = pa.acc.disp();
		boolean in_remove = pa.acc.equals(a_remove), remove_entries = (pa.inUse && in_remove);
		if (fDBG) DebugDBE(sdisp, Bo("same", in_remove) + " / " + Bo("inUse",pa.inUse), !remove_entries);
		if (!remove_entries) continue;
		DebugBlock(sdisp, pa.size(mode) + " " + mode);
		// The reset is consumed by the first MyAIF call, so later items continue in sequence and
		// can hit the fImmediate 1 path.
		aif.fAIF_reset = true;
		int idx = 0;
		for (HIF_elem crem : pa.u.li)
			{
			if (!crem.is_mode(mode)) continue;          
			aif_elem a = MyAIF(i_(++idx), crem.iID, crem.title, (mode != 'Z'));
            a.mode = mode;
			} // crem
		DebugEndBlock(sdisp);
		} // li
	DebugEndBlock(mod);
	} // MarkAIF

//--------------------------------------------------------------------------------------------------------------------------

    private int my_cID(account a1)
        {
        // Returns cID_orig of the first matching data source, or -1 if none matches.
        for (int ii = 0; ii < fDSi.d_len(); ii++) if (account.eq(fDSi.acc(ii), a1)) return fDSi.cID_orig[ii];
        return -1;
        } // my_cID   
//--------------------------------------------------------------------------------------------------------------------------

private void get_elem(int imm, cur_util curU, HIF_elem ci)
    {
    // Wraps the current cursor row and attaches it to ci.obj, where HandleSame reads it.
    cur_event ev = new cur_event(this, curU.cur, ci.ha.org, ci.ha.sUID_cre);
    ev.disp(imm);         // get SINGLE item //
	ci.obj = ev;
	} // get_elem

//--------------------------------------------------------------------------------------------------------------------------
private cur_util cursorUtil;

/**
 * imm < 0 runs a one-off query by iID and closes it; imm == 0 opens a cursor over the account's
 * calendar; imm > 0 reuses that cursor, so an imm == 0 call must come first. A null ci closes the
 * shared cursor.
 */
@Override
protected void get_elem(final account a, HIF_elem ci, int imm)
    {
    if (ci == null) { cursorUtil.CClose(); return; }                // release cursor !!!
    
    Time_BEGIN("get_elem");
    if (fAlarms == null) fAlarms = new alarms(this);
    if (imm < 0) cursorUtil = new cur_util(evtURI, ci.iID, evt.PROJ());     // iID
    else if (imm == 0) cursorUtil = new cur_util(evtURI, evt.PROJ(), util.QD0_CAL(my_cID(a)), null, false);

    boolean res = cursorUtil.CStep();
        
    if (imm >= 0)
		{
		boolean first = true;
		// Steps until _id equals ci.iID. On reaching the end it rewinds once and searches again.
		// Example: the last hit was row 5 and row 2 is wanted, so it runs to the end, rewinds and
		// stops at row 2. A second end stops the search without a match.
		while (true)
			{
			if (!res)
				{
				if (!first) break;
				cursorUtil.first = true;  // goback
				res = cursorUtil.CStep();
				if (!res) break;
				first = false;
				}
			if (eq(cursorUtil.Dat("_id"), ci.iID)) break;
			res = cursorUtil.CStep();
			}
		} // iID   

    if (res) get_elem(imm, cursorUtil, ci);
    if (imm < 0) cursorUtil.CClose();
    Time_END("get_elem");
    } // get_elem
    
    @Override
    protected int cmp_elems(final account a1, HIF_elem ci1, HIF_elem ci2)
    {
    int res = 0;
    Time_BEGIN("cmp_elems");
    // Equal hashes with different iIDs return 1 at once; identical iIDs fall through to
    // HandleSame, which returns 0 for them.
    if (ci1.h == ci2.h)           // try to avoid comparison
        {
        if (fDBG) DebugDB("cmp_elems", "=h= " + ci1.h + " " + Ass("c1.iID", ci1.iID, "c2.iID", ci2.iID) + " " + Apo(ci1.title) + " " + Apo(ci1.ha.org));
        res = (eq(ci1.iID, ci2.iID) ? 0 : 1);
        }
    
    // Different hashes reach the detailed comparison unless the title is "---".
    if (res == 0 && !eq(ci1.title , "---")) res = HandleSame(ci1, ci2);               // compare the items in detail
    
    Time_END("cmp_elems");
    return res;
    } // cmp_elem
//--------------------------------------------------------------------------------------------------------------------------

@Override
protected int del_elem(final account acc_dst, HIF_elem ci1)
    {
    int nDel = DeleteDupItems(acc_dst, ci1);
    if (fDBG) DebugDB("del_elem", acc_dst.disp() + " / " + iID_(ci1.iID) + " / " + Ass("nDel", nDel));
    return nDel;
    } // del_elem
//--------------------------------------------------------------------------------------------------------------------------

@Override
protected int tch_elem(final account acc_dst, HIF_elem ci1)
    {
    if (fDBG) DebugDB("tch_elem", acc_dst.disp() + " / " + iID_(ci1.iID));
    // Touching reports one item in every case, without changing anything.
    return 1;
    }
//--------------------------------------------------------------------------------------------------------------------------

private String hourCode(int ho)
	{
	// Hour codes for the debug table: 0 gives 22, 1 gives 00, any other value gives 02.
	switch (ho)
		{
		case 0: return "22"; 
		case 1: return "00"; 
		default: return "02"; 
		} // ho
	} // hourCode

private String zoneLabel(int ho)
	{
	// Zone labels in the same order: system, UTC, and DATE for any other value.
	switch (ho)
		{
		case 0: return "system"; 
		case 1: return "UTC"; 
		default: return "DATE"; 
		} // ho
	} // zoneLabel
//--------------------------------------------------------------------------------------------------------------------------
    } // util_evt
