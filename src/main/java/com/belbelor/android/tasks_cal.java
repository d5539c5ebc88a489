/*
 * Writes tasks into a device calendar as events through the Android content resolver. updateAll
 * walks the task cursor, fills one reused tasks_entry per in-use row and passes it to update.
 * update works out the event's start, duration, alarm and recurrence rule, then asks AlreadyDone
 * whether an equal event is already listed in fXC. If none is found, update_cal inserts the event
 * and any reminder, and the new entry is added to fXC. init must run first, because it sets
 * fCalID, fTitle and the other fields these methods read.
 */
package com.belbelor.android;

import android.content.ContentValues;
import android.net.Uri;

import com.quadavia.R;
import com.belbelor.DB_Callback;
import com.belbelor.STR;
import com.belbelor.custom;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.setup;

public class tasks_cal extends extcal {

  public tasks_cal(String acc, DB_Callback activity) {
    super(acc, activity, datastore.ds_TSK);
    // Passes '-' as the mode, so init may replace it with 'C' when no task calendar id is
    // configured.
    init('-',false);
  }

  public tasks_cal(char mode) {
    super(datastore.ds_TSK);
    init(mode,false);
  }

  private String resString(int ID) { return util_base.RS(ID); }

  @Override protected int CalID() { return setup.calID_TASK; }

  /**
   * Sets this class's calendar fields before super.init. The check falls back to mode 'C' only
   * when fCalID is 0, the given mode is '-' and the task profile is on.
   */
  @Override protected void init(char mode,boolean justAcc) {
    fCalID = CalID();
    fgmail = setup.gmail_TASK;
    ftoCal = profile.with_TASK() && enabled.cal_tasks;
    fColor = -8305397;
    fCalName = resString(R.string.tasks);
    fTitle = resString(R.string.tdue_x);
    boolean chk = (fCalID == 0) && (mode == '-') && profile.with_TASK();
    super.init(chk ? 'C' : mode,false);
    }

  // pads the index column so that log lines stay aligned
  private String indentPad(int ind,boolean cond) {
    if(ind >= 0 && cond) return Ass("i",ind);
    // Blank width grows by one for each extra digit, so 7 gives three spaces, 42 gives four and
    // 1234 gives six.
    String rsl = "   ";
    if(ind >= 10) rsl += " ";
    if(ind >= 100) rsl += " ";
    if(ind >= 1000) rsl += " ";
    return rsl;
    }

  /**
   * Logs whether s1 and s2 are equal, followed by both values.
   */
  private void DebugBo(String tag,String O,String s1,String s2) { DebugExotic(tag,Bo(eq(s1,s2)) + " " + Apo(O,s1) + " / " + Apo(s2)); }

  /**
   * Returns true only when an entry in fXC that was not created in this run (cre false) has the
   * same uid, title, original time, location, description, rule, alarm and start. That entry is
   * then marked fnd and bound to te.iID.
   */
  private boolean AlreadyDone(tasks_entry te,String rrule,long MDR,boolean al,int mm,long mdm,STR xtt, String conX) {
   Time_BEGIN("AlreadyDone");
   String TT = TitleSuff(te.title,resString(R.string.eng_tdue_x));
   String TX = TitleSuff(te.title,resString(R.string.ger_tdue_x));
   // Appends WKST=SU in the same way update_cal does, so the rule compares in the form that was
   // written.
   String rr0 = empty(rrule) ? rrule : CombineRR(rrule,"WKST=SU");
   STR fs = Str();
   boolean fxb = false;
   for(extcal_entry xce:fXC) {
    if(!xce.cre && fs.eq(te.uid,xce.uid,"uid",true)) {
     { if(xce.fnd && eq(xce.dbO_id,te.iID)) xce.fnd=false; }
     // When neither side has an alarm, the alarm minutes are not compared.
     boolean sa = (xce.alarm == al) && (!al || (xce.alarm_mins == mm));
     // Strips the suffix update_cal adds to hidden events, so visible and hidden copies compare by
     // their base title.
     xtt.v = CutEnd(xce.title," (invisible)");
     if(fDBG && eq(xce.dsc,te.dsc)) {
      DebugDB("AlreadyDone","sameA=" + sa + " / xce.start==dm: " + xce.start + " / " + mdm);
      DebugExotic("AlreadyDone","title=" + xce.title + " / " + te.title + " / " + Apo("xtt",xtt));
      DebugExotic("AlreadyDone","mDiff: " + xce.start + " " + mdm + " / " + Ass("diff",(mdm - xce.start)));
      DebugBo("AlreadyDone","loc",xce.loc,te.loc);
      DebugBo("AlreadyDone","dsc",xce.dsc,te.dsc);
      DebugBo("AlreadyDone","rr",xce.rrule,rr0);
      DebugExotic("AlreadyDone",Bo(xce.orig == MDR) + " " + Ass("orig",xce.orig) + " / " + MDR);
      }
     // Accepts the title with either of the two resource suffixes.
     if((eq(xtt.v,TT) || eq(xtt.v,TX)) && (xce.orig == MDR)) {
      if(fDBG && eq(xce.dsc,te.dsc)) DebugExotic("AlreadyDone",Bo("sameA",sa) + " xce.start==dm: " + xce.start + " / " + mdm);
      STR fe = Str();
      boolean asm = sa &&
                   (fe.eq(MDR,xce.orig,"orig") &&
                    fe.eq(te.loc,xce.loc,"loc") &&
                    fe.eq(te.dsc,xce.dsc,"dsc") &&
                    fe.eq(rr0,xce.rrule,"rrule",true)
                    );
      if(enabled.stat_show && !asm) Log_eq("AlreadyDone",asm,fe);
      if(asm) {
       if(fDBG) DebugExotic("AlreadyDone","same so far");
       Time_CHECK("same_so_far");
       // A start that differs leaves fxb false, so the caller inserts a new event rather than
       // reusing this one.
       if(xce.start == mdm) {
        fxb = true;
        xce.fnd = true;
        xce.dbO_id = te.iID;
        if(fDBG) DebugDB("AlreadyDone","(unchanged) " + conX);
        break;
        }
       }
      if(fDBG) DebugDBX("AlreadyDone",conX + " / alarms=" + xce.alarm + "/" + al + " " + xce.alarm_mins + "/" + mm);
      }
     }
    }
   Time_END("AlreadyDone");
   return fxb;
   }

  private void update_cal(String sID,extcal_entry xce,String rrIn,String tz,boolean visible,boolean dateOnly,boolean fudi) {
   // An empty rule becomes null, which is the case that selects a fixed dtend below.
   String rr = empty(rrIn) ? null : CombineRR(rrIn,"WKST=SU");
   if(fDBG) {
    DebugDB("update_cal",Apo("rrule",rr) + " (END)");
    DebugDB("update_cal",Apo("durText",xce.durTxt) + " / dur=" + xce.dur);
    }
   String ttl = xce.title;
   // AlreadyDone removes this suffix again before comparing titles.
   if(!visible) ttl += " (invisible)";
   try {
    ContentValues cv = new ContentValues();
    cv.put("calendar_id",fCalID);
    cv.put("title",ttl);
    cv.put("eventLocation",xce.loc);
    cv.put("description",xce.dsc);
    cv.put("dtstart",xce.start);
    // A single event gets dtend = start + dur. A recurring one gets a DURATION text and a null
    // dtend, as the calendar provider expects for repeating events.
    if(rr == null) {
     cv.put("dtend",xce.start + xce.dur);
     cv.put("duration",(String) null);
     }
    else {
     cv.put("dtend",(String) null);
     cv.put("duration",xce.durTxt);
     }
    cv.put("allDay",dateOnly ? 1 : 0);
    cv.put("eventTimezone",tz);
    cv.put("rrule",rr);
    cv.put("lastDate",(String) null);
    boolean reminders = xce.alarm;
    int ar = 0;
    if(reminders) {
     // A result of -1 turns the reminder off, so hasAlarm and the reminder row stay consistent.
     ar = tasks_entry.Get_A("" + xce.alarm_mins,true);
     if(ar == (-1)) reminders = false;
     }
    cv.put("hasAlarm",reminders);
    // In forced-uid mode the sync id is the uid. For an exception instance (orig not 0), the
    // original instance time and all-day flag are also stored, and "_" plus that time is appended
    // to the sync id.
    if(fudi) {
     String syid = xce.uid;
     tzTime orig = new tzTime(xce.orig);
     if(xce.orig_allDay) orig.tz = "DATE";
     if(xce.orig != 0) {
      cv.put(custom.DAT_oev(),syid);
      cv.put("originalInstanceTime",xce.orig);
      cv.put("originalAllDay", orig.is_date() ? 1 : 0);
      syid += "_" + orig.time;
      }
     cv.put("_sync_id",syid);
     Log_x("update_cal",Apo("_sync_id",syid) + " / " + orig.disp("orig"));
     }
    Uri N = util.SyncAdapterUri(evURI,fAcc,true);
    Uri U = util_base.appResolver.insert(N,cv);
    // fnd, dbO_id and cal_id are set only when the insert returns a Uri. The reminder row uses the
    // new event id, with method 1, which is the alert method in CalendarContract.
    if(U != null) {
     xce.fnd = true;
     xce.dbO_id = sID;
     xce.cal_id = U.getLastPathSegment();
     if(reminders) {
      cv = new ContentValues();
      cv.put("event_id", xce.cal_id);
      cv.put("minutes", ar);
      cv.put("method", 1);
      N = util.SyncAdapterUri(rmdURI,fAcc,true);
      util_base.appResolver.insert(N, cv);
      }
     }
    }
   catch(Exception e) { Log_t("update_cal",Apo("err",e.getMessage())); }
  }

  // creates the calendar entry unless an equal one already exists
  @SuppressWarnings({"BooleanMethodIsAlwaysInverted","ConstantConditions"})
  private boolean update(char mode,int ind,tasks_entry te,tzTime rll,tzTime due) {
   // Returns true when the task was matched or an insert was attempted. Returns false when the
   // task is skipped.
   if(!with_extcal) return false;
   tzTime tu = due;
   String RR = te.rrule_due != null ? te.rrule_due.get() : te.rrule.get();
   String tg_U = TAG_S("update");
   // The status test decides both whether the event is visible and whether its start is mdm or 0.
   boolean isN = te.status != 0 && te.status != 3;
   boolean fwn = !empty(te.title);
   long mdm = due.TimeMilli();
   boolean fdu = mdm != 0;
   long mdu = isN ? mdm : 0;
   // The task needs a title and a due time, or else a valid original instance time.
   boolean ok = (with_extcal && ((isN && fwn && fdu) || te.orig.is_valid()));
   String conX = Bo(ok) + " " + indentPad(ind,ok) + " " + te.iID_() + " / " + te.aID_();
   if(!ok) {
    if(fDBG) DebugDB(tg_U,"(not ok) " + conX + " / " + Bo("isNC",isN) + " " + Bo("withN",fwn) + " " + Bo("withDue",fdu) + " / " + te.orig.disp("orig"));
    return false;
    }
   // The start time is used as the event time when valid; otherwise the due time is used.
   if(rll.is_valid()) tu = rll;
   boolean forced_uid = util.forced_uid(fgmail);
   if(fDBG) DebugDB(tg_U,Apo("title",te.title) + " / " + te.orig.disp("orig"));
   if(fDBG) DebugDB(tg_U,conX + " " + mode + " " + rll.disp("start") + " " + due.disp("due") + " / " + tu.disp("tt") + " / " + Ass("status",te.status) + " / " + Apo("uid",te.uid) + " " + Bo("fudi",forced_uid));
   // An alarm of -2 takes the on/off choice and the minutes from setup. Any value of 0 or more
   // means an alarm that many minutes ahead.
   int xdm = te.alarm; boolean al = xdm >= 0;
   if(xdm == (-2)) {
    al = setup.TASK_sel(); xdm = 0; if(al) xdm = setup.TASK_m();
    }
   boolean dateOnly = profile.allDayFlag && tu.is_date();
   // All-day events last 86400000 ms (24 h); others last 3600000 ms (1 h).
   long dur = dateOnly ? 86400000L : 3600000L;
   STR xtt = Str("");
   long origMilli = te.orig.TimeMilli();
   long MDR = te.RR_orig() ? te.baseDiff + origMilli : origMilli;
   String tls = TitleSuff(te.title,fTitle);
   extcal_entry xce = new extcal_entry("",tls,te.loc,te.dsc,te.status,RR,mdu,Duration(dur),dur,te.uid,MDR,te.orig.is_date());
   // cre marks this as created in this run, so AlreadyDone skips it after it joins fXC.
   xce.cre = true;
   xce.alarm = al;
   xce.alarm_mins = xdm;
   String tz = dateOnly ? "DATE" : tzTime.CurrentTZ(false);
   if(fDBG) DebugDB(tg_U,Apo("title",xce.title) + " / " + Apo(xtt) + " / " + Apo("rr",xce.rrule) + " / " + Apo("uid",xce.uid) + " " + Ass("start",xce.start) + " / " + Apo("dur",xce.durTxt) + " " + dur + " / " + Apo("tz",tz));

   { // update existing rrule
    String rrule = xce.rrule;
    // The rule is rebuilt around the due time. UNTIL is shifted by due minus start, so with a
    // start of 10:00 and a due of 12:00, UNTIL moves two hours later.
    if(!empty(rrule) && rll.is_valid()) {
     if(fDBG) DebugDB(tg_U,Apo("rrule",rrule) + " (BEGIN)");
     syTime due_st = due.GetTime(true);
     rrule_entry RE = new rrule_entry();
     RE.set(rrule);
     tzTime tUNT = tzTime.tz0();
     if(RE.tUNT.is_valid()) {
      long udm = rll.TimeMilli();
      RE.tUNT.add_ms(mdm - udm);
      tUNT.assign(RE.tUNT);
      }
     RE.set(util_rrule.RR_assign(util_rrule.RR_mode(RE.get(),due_st,false),due_st));
     RE.tUNT.assign(tUNT);
     RE.update();
     xce.rrule = RE.get();
     }
    }
   // Matched with the rule that is written, so an unchanged event is not made anew.
   boolean aa = AlreadyDone(te,xce.rrule,MDR,al,xdm,mdu,xtt,conX);
   Time_CHECK(Bo("already",aa));
   if(aa) return true;

   update_cal(te.aID,xce,xce.rrule,tz,isN,dateOnly,forced_uid);
   // The entry is added even when the insert failed; cre keeps it out of later matches.
   fXC.add(xce);
   return true;
   }

  public boolean update(char mode, int ind, tasks_entry te) {
   // Uses the tzTime objects when present; otherwise it builds them from the millisecond fields,
   // using the date-only or system time zone according to m_is_date.
   return update(mode,ind,te,te.start != null ? te.start : (new tzTime(te.m_start,tzTime.tz_sys(te.m_is_date))),te.due   != null ? te.due   : (new tzTime(te.m_due,  tzTime.tz_sys(te.m_is_date))) );
   }

  @Override protected void updateAll() {
   String tag = TAG_S("updateAll");
   if(!with_extcal) return;
   // A single entry is refilled by Dat_te for each row.
   tasks_entry te = new tasks_entry(this);
   Time_BEGIN(tag);
   cur_util cu = new cur_util(util.TASKS_URI(),util_divers.TASKS_PROJ,null);
   DebugDB(tag,Ass("cu.cnt",cu.cnt));
   int TC = 0;
   while(cu.CStep()) {
    if(util_divers.is_inUse(2,cu,false)) {
     te.Dat_te(cu.cur, false, true, false, null, 'U');
     // TC counts handled rows and also serves as the index for log padding.
     if(update('A',TC,te)) TC++;
     }
    }
   Log_t(tag,Ass("i",TC));
   Time_END(tag);
  }
}
