package com.belbelor;

import android.content.ContentValues;
import android.net.Uri;
import com.belbelor.android.aif_elem;
import com.belbelor.android.cur_event;
import com.belbelor.android.cur_util;
import com.belbelor.android.tzTime;
import com.belbelor.android.util;
import com.belbelor.android.util_entries;
import com.belbelor.android.util_evt;
import com.belbelor.android.util_info;
import com.belbelor.android.util_rrule;
import com.belbelor.android.util_time;

class ac_calendar extends util_evt {
    private static final String[] N_NAME = { "NONE", "UID" };

    private String fRR;	// UNTIL corrected recurrence rule (changed RRULE)

    private String fAtt;

    private void AdaptRel(dat_arr values, dat_arr shadow, String sType_log) {
        boolean rOwn = RoleOwner(shadow, sType_log);
        if (fDBG) DebugExotic("AdaptRel", Bo("rOwn",rOwn));

        for (int i=0,nA=values.cntN(); i<nA; i++) {
            attInfo attV = new attInfo(values, i, sType_log);
            if (fDBG) DebugExotic("AdaptRel", ic_(i) + attV.disp());

            boolean fDone = false;
            for (int s=0,nS=shadow.cntN(); s<nS; s++) {
                attInfo attS = new attInfo(shadow, s, sType_log);
                int rS = attS.vR;
                // For the owner, a plain role 1 in the shadow counts as 11 before roles are
                // compared.
                if (rOwn && rS==1) rS = 11;
                // Only the first shadow entry with the same email and name (case ignored) but a
                // different role is used; its role replaces column 3.
                if ((rS != attV.vR) && eqIgnore(attS.vE, attV.vE) && eqIgnore(attS.vN, attV.vN)) {
                    values.set(3, i, "" + rS);
                    fDone = true;
                    if (fDBG) rDisp("AdaptRel", i, attV, rS, fDone);

                    break;
                }
            }
            // With no shadow match, the owner still turns a role 1 attendee into 11.
            if (!fDone && rOwn && attV.vR==1) {
                values.set(3, i, "" + 11);
                if (fDBG) rDisp("AdaptRel", i, attV, 11, fDone);

            }
        }
    }

    private void FindORG(dat_arr values, dat_arr shadow, String sType_log) {
        AdaptRel(values, shadow, sType_log);

        // Shadow entry 0 is the reference organizer; its email is searched first, then uORG().
        attInfo shOrg = new attInfo(shadow, 0, sType_log);
        shOrg.disp("FindORG", "", this);
        for (int i=0,n=values.cntN(); i<n; i++) {
            attInfo att = new attInfo(values, i, sType_log);
            if (fDBG) DebugExotic("FindORG", ic_(i) + att.disp());
            // An organizer already in the list ends the search.
            if (att.isORG()) return;
        }
        if (Find_vE(values, shOrg.vE, sType_log)) return;
        if (Find_vE(values, uORG(), sType_log)) return;
        if (fDBG) DebugExotic("FindORG", "ORG not found");
    }

    private short ReadAttendees(String eventID, String shadowKey, String sType_log) {
        Time_BEGIN("ReadAttendees");
        if (fDBG) DebugExotic("ReadAttendees", iID_(eventID) + " / " + Apo(shadowKey));

        dat_arr values = new dat_arr(fDS);
        int nAtt;
        // With attendee sync to the server off, no attendees are read, but the organizer may still
        // be added below.
        if (profile.syncAttToSrv) {
            util_entries.GetIDEntries(values, util.ATT_URI(), eventID, ATT.FIELDS, false);
            nAtt = values.cntN();
            dat_arr shadow = GetShadowEntries(shadowKey);
            if (fDBG) DebugExotic("ReadAttendees", len_(nAtt));

            // no attendees on the device: use the hidden organizer entry
            if (nAtt == 0 && hidden.ORGA) { values = GetORGA(); nAtt = 1; }

            if (nAtt > 0) FindORG(values, shadow, sType_log);
            else {
                // With no device attendees, the shadow entries are used as they are, without
                // FindORG.
                nAtt = shadow.cntN();
                if (fDBG) DebugExotic("ReadAttendees", len_(nAtt) + " (shadow)");
                values = shadow;
            }
        } else nAtt = 0;

        fErr = 0;
        boolean orgDone = false;
        int attN = 0;
        for (int i=0; i<nAtt; i++) {
            attInfo att = new attInfo(values, i, sType_log);
            if (fDBG) DebugBlock("ReadAttendees", att.vN);
            att.disp("ReadAttendees", i_(i), this);

            String mark = "";
            if (att.isORG()) {
                // Only the first organizer is taken; later ones are marked "?" and not numbered as
                // attendees.
                if (orgDone) mark = "?";
                else { SetORG(att, sType_log); att.vS = ""; orgDone = true; }
            } else {
                att.ToEng(this, oo, attN);
                attN++;
            }
            DebugAttendees(attN, mark, att);
            if (fDBG) DebugEndBlock("ReadAttendees");
        }

        // An empty uORG() never adds an organizer, even with alt_org_always.
        if ((!orgDone || setup.alt_org_always) && !empty(uORG())) {
            attInfo org = new attInfo();
            SetORG(org, sType_log);
            DebugAttendees(attN, "+", org);
        }
        Time_END("ReadAttendees"); return fErr;
    }

    /**
     * Backslashes must be doubled before semicolons are escaped; the other order would double the
     * backslash added for ";". Example: a;b\c becomes a\;b\\c.
     */
    private String DoEsc(String s) { return ReplaceAll(ReplaceAll(s, "\\", "\\\\"), ";", "\\;"); }

    private String ShadowAttendees(list_attInfo aL) {
        String ret = BoStr(profile.syncAttToCli) + ";";
        for (attInfo a : aL.li) {
            // Role 1 is the default and is left out of the shadow string.
            String rol = (a.vR==1)? "" : Parans(a.vR);
            ret += a.vS + rol + ":" + DoEsc(a.vE) + ":" + DoEsc(a.vN) + ";";
        }
        return ret;
    }

    private int AttRel(String role) {
        if (eq(role, "ORGANIZER")) return 2;
        if (eq(role, "OWNER"))     return 13;
        if (eq(role, "ATTENDEE"))  return 11;
        // Any other role string, including null or empty, maps to the plain role 1.
        return 1;
    }

    private attInfo GetOrg(String email) { return attInfo.GetOrg(null, email, null); }

    private attInfo GetOrg() { return attInfo.GetOrg(Eng(oo.org_ORIG), Eng(oo.org), Eng(oo.org_CN)); }

    private attInfo GetAtt(int i) {
        return new attInfo(Eng(oo.att_ORIG, i), Eng(oo.att, i), Eng(oo.att_CN, i), Eng(oo.att_STAT, i),
                AttRel(Eng(oo.att_ROLE, i)));
    }

    private list_attInfo GetAtts(String vE) {
        list_attInfo aL = new list_attInfo();
        attInfo org = GetOrg();
        boolean hasOrg = org.valid();
        if (hasOrg) {
            if (empty(org.vE)) org.vE = "<unknown@unknown.com>";
            aL.insert(org);
        }

        int nAtt = GetArrSize(oo.att);
        if (fDBG) DebugExotic("GetAtts", nc_(nAtt));
        for (int i=0; i<nAtt; i++) {
            attInfo a = GetAtt(i);
            if (fDBG) DebugExotic("GetAtts", ic_(i) + Apo(Eng(oo.att_ROLE, i)));
            if (a.valid()) {
                // The first organizer goes to index 0; any later one is demoted to role 1.
                if (!hasOrg && a.isORG()) { aL.insert(0, a); hasOrg = true; }
                else {
                    // only one organizer is allowed
                    if (hasOrg && a.isORG()) a.vR = 1;
                    aL.insert(a);
                }
            }
        }
        aL.disp("GetAtts", this, false);

        // Without an organizer, either the hidden organizer is put first or the first attendee is
        // promoted to role 2.
        if (!hasOrg) {
            attInfo first = aL.hasNext()? aL.next() : null;
            if (first == null || !first.isORG()) {
                if (hidden.ORGA) aL.insert(0, GetOrg(vE));
                else if (first != null) first.vR = 2;
            }
        }

        // The placeholder goes to attendees first, so only an organizer without email, or any
        // entry with the uORG() email, gets vE.
        for (attInfo a : aL.li) {
            if (empty(a.vE) && !a.isORG()) a.vE = "<unknown@unknown.com>";
            if (empty(a.vE) || eqIgnore(a.vE, uORG())) a.vE = vE;
        }
        return aL;
    }

    private short UpdateAttendees(String eventID, tzTime t, list_attInfo aL, String sType_log) {
        String sKEY = "UpdateAttendees" + txt_EX(t);
        Time_BEGIN(sKEY); fErr = 0;
        // fAtt is built before the early return, so the shadow string is refreshed even when
        // nothing is written to the device.
        int nAtt = aL.size(); fAtt = ShadowAttendees(aL);

        if (fDBG) DebugDB(sKEY, Ass("nAtt", nAtt) + " / " + Apo(fAtt));
        if (!profile.syncAttToCli && !hidden.ORGA) {
            if (fDBG) DebugDB(sKEY, "no ORG/ATT will be sent to device");
            Time_END(sKEY); return fErr;
        }

        String att_log = hidden.ORGA? "ORG" : "ORG/ATT";
        if (fDBG) DebugDB(sKEY, att_log + " will be sent to device: " + iID_(eventID));

        dat_arr aD = new dat_arr(fDS);
        util_entries.GetIDEntries(aD, util.ATT_URI(), eventID, ATT.FIELDS, false);
        boolean wA = aD.withArr();
        int nOLD = aD.cntN();
        if (fDBG) DebugDB(sKEY, "existing attendees: " + n_(nOLD) + " / " + Bo("withArr",wA));
        boolean[] af = new boolean[nOLD];
        for (int i=0; i<nOLD; i++) af[i] = false;

        int objN = -1;
        for (attInfo a : aL.li) {
            objN++;
            // With only the hidden organizer enabled, just the first list entry is written;
            // GetAtts puts the organizer there.
            if (!profile.syncAttToCli && objN>0 && hidden.ORGA) break;

            if (fDBG) DebugBlock(sKEY, Apo(a.vE));
            // af marks existing rows already paired, so two list entries never update the same row
            // and paired rows survive the cleanup below.
            int eI = wA? IndexFound(aD, a, af) : -1;

            String eq_log;
            if (eI >= 0) {
                // A row is rewritten only when it was not already paired and its content differs;
                // column 4 holds the row id.
                if (!af[eI] && !attInfo.eq(a, new attInfo(aD, eI, sType_log))) {
                    PutValues(a, eventID);
                    Uri row = Uri.withAppendedPath(util.ATT_URI(), aD.get(4, eI));
                    util_info.appResolver.update(row, fCV, null, null);
                    eq_log = "/";
                } else eq_log = "=";
                af[eI] = true;
            } else {
                PutValues(a, eventID);
                util_info.appResolver.insert(util.ATT_URI(), fCV);
                eq_log = "+";
            }

            boolean isIdent = eq(eq_log, "=");
            if (fDBG && !isIdent) DebugEndBlock(sKEY);
            DebugAttendees(objN, eq_log, a);
            if (fDBG && isIdent) DebugEndBlock(sKEY);
        }

	// remaining old attendees are either blanked out (update) or deleted
	boolean del = setup.isAndroid && !hidden.att_del;
	// Rows never matched by af are leftovers. When del is true they are overwritten with a
	// "<unknown>" entry instead of being deleted.
	for (int e=0; e<nOLD; e++) {
	    if (!af[e]) {
		Uri row = Uri.withAppendedPath(util.ATT_URI(), aD.get(4, e));
		int rV = -1;

		if (del) {
		    attInfo a = new attInfo(null, "<unknown>", "", "0", 0);
		    PutValues(a, eventID);
		    rV = util_info.appResolver.update(row, fCV, null, null);
		} else rV = util_info.appResolver.delete(row, null, null);

		if (fDBG) DebugExotic(sKEY, ic_(e) + util.url_(row) + " " + (del? "upd" : "del") + " / " + Ass("rslt", rV));
	    }
	}

        Time_END(sKEY); return fErr;
    }

    private short ReadAlarm(String sEID) {
        Time_BEGIN("ReadAlarm"); fErr = 0;
        boolean allDay = DatBo("allDay");

        if (fAlarms.MyAlarm(sEID)) {
            String TZan = DatTZ(fCur, 4, false, true);

            long   mins = fAlarms.DatI(0);
            int    meth = fAlarms.DatI(1);
            // The alarm fires mins minutes before the start; for example mins 15 gives 900000 ms
            // earlier.
            String timA = util_time.Time8601(fStart - 60000L*mins, TZan);
            // All-day alarms are given as local time in the system zone, so the trailing Z is
            // removed.
            if (allDay) { TZan = util_time.SystemTZ(); timA = CutEnd(timA, "Z"); }
            if (fDBG) DebugDB("ReadAlarm", Ass("mins", mins) + " => " + Apo("timA", timA) + " " + Apo("TZ", TZan) + " " + Bo("allDay", allDay) + " / " + Ass("method", meth));
            ToEng("ALARM_MSG", "alarm");
            ToEngTZ("ALARM_TIME", timA, TZan, false);
            ToEng("ALARM_ACTION", meth);
            ToEng("ALARM_REL", "1");
        }
        Time_END("ReadAlarm"); return fErr;
    }

    private short UpdateAlarm(String sEID, tzTime t, boolean put, int mins, int nOLD) {
        String sKEY = "UpdateAlarm" + txt_EX(t);
        Time_BEGIN(sKEY);
        // The method written is always 1.
        int meth = 1;
        // When the existing reminder already has these minutes and method, nothing is written and
        // uRMD stays null.
        boolean no_change = put && (nOLD>0) && (mins == fAlarms.DatI(0)) && (meth == fAlarms.DatI(1));
        Uri uRMD = null;
        if (!no_change) {
            uRMD = util.RMD_URI();
            // Column 2 of the alarm cursor is the id of the existing reminder row.
            if (nOLD > 0) uRMD = Uri.withAppendedPath(uRMD, fAlarms.Dat(2));
        }
        if (put) {
            if (nOLD>0 && fDBG) DebugDB(sKEY, Ass("mins", fAlarms.DatI(0)) + " / " + Ass("method", fAlarms.DatI(1)));
            if (!no_change) {
                fCV = new ContentValues();
                ToDat("event_id", sEID);
                ToDatL("minutes", mins);
                ToDatL("method", meth);
                if (nOLD > 0) util_info.appResolver.update(uRMD, fCV, null, null);
                else          util_info.appResolver.insert(uRMD, fCV);
                fAlarms.update(sEID, mins, meth, nOLD==0);
            }
            if (fDBG) DebugDB(sKEY, Apo("event_id", sEID) + " / " + Ass("mins", mins) + " / " + Ass("method", meth) + " / " + Ass("nOLD", nOLD) + " / " + Bo("same", no_change));
        } else if (nOLD > 0) {
            util_info.appResolver.delete(uRMD, null, null);
            fAlarms.delete(sEID);
        }
        Time_END(sKEY); return fErr;
    }

    private short UpdateSubFields(String sEID, tzTime t, list_attInfo aL, String sType_log, boolean put, int mins, int nOLD) {
        String sKEY = "UpdateSubFields" + txt_EX(t);
        Time_BEGIN(sKEY);
        short rr = UpdateAttendees(sEID, t, aL, sType_log);
        short nA = UpdateAlarm(sEID, t, put, mins, nOLD);
        // Both updates always run; an attendee error takes precedence over the alarm result.
        short res = (rr == 0)? nA : rr;
        Time_END(sKEY);
        return res;
    }

    private void TimeToEng(int fld, long m, String d, String z, boolean a) {
        // All-day times always use the DATE zone; a non-empty d string takes precedence over the
        // millis.
        if (a) z = "DATE";
        tzTime t = empty(d)? new tzTime(m, z) : new tzTime(d, z);

        ToEngTZ(fld, 0, t, true);

        Debug_T(Key(fld, 0), m, t, a);
    }

    private boolean ReadDT(boolean fHasOrig) {
        fStart = DatL("dtstart");
        fEnd   = DatL("dtend");
        // A zero dtend is derived from dtstart plus the duration field.
        if (fEnd == 0L) fEnd = fStart + DurationMilli(cbe(false), Dat("duration"));

        long   odt = fHasOrig? DatL("originalInstanceTime") : 0L;
        INT    ad_mode  = Int();
        boolean allDay  = is_allDay(fCur, false, ad_mode);
        INT    oad_mode = Int();
        boolean oAD     = is_allDay(fCur, true, oad_mode);
        if (fDBG) DebugDB("ReadDT", Bo("allDay", allDay) + " / " + Ass("ad_mode", ad_mode) + " / " + Bo("oAD", oAD) + " / " + Ass("oad_mode", oad_mode));

        fTZ = tzTime.tz_utc(allDay);
        String oTZ = tzTime.tz_utc(oAD);

        String st = null, en = null, ot = null;
        // In mode 3 the times are passed as ISO strings without zone instead of as millis.
        if (ad_mode.i == 3) {
            st = util_time.Time8601(fStart, "");
            en = util_time.Time8601(fEnd,   "");
            ot = util_time.Time8601(odt,    "");
        }
        TimeToEng(oo.dtstart, fStart, st, fTZ,  allDay);
        TimeToEng(oo.dtend,   fEnd,   en, fTZ,  allDay);
        if (fHasOrig) TimeToEng(oo.origTIM, odt, ot, oTZ, oAD);

        boolean use_userZone = !allDay && profile.evt_userZone && !enabled.javaZoneOut;
        String zone = enabled.javaZoneOut? util_time.SystemTZ() : Dat("eventTimezone");
        ToEng("USERZONE", use_userZone);

        String dtz = util_time.tzInfo(zone);
        // All-day events in UTC are sent as DATE.
        if (allDay && is_utc(dtz)) dtz = "DATE";
        ToEng("DTZ", dtz);
        // The original time zone equals DTZ when both all-day flags agree.
        ToEng("OTZ", allDay == oAD? dtz : oTZ);

        // DTSTART_UZO: unedited DTSTART with its timezone (system timezone for all-day events)
        tzTime DTSTART_UZO = new tzTime(fStart, fTZ);
        if (allDay) DTSTART_UZO.tz = util_time.SystemTZ();
        ToEngTZ("DTSTART_UZO", DTSTART_UZO, true);
        return allDay;
    }

    private String GetRR(boolean force_ext) {
        String rr = Dat("rrule");
        long   le = DatL("lastDate");
        if (fDBG) DebugExotic("GetRR", Apo(rr) + " / " + le);

        String ret = util_rrule.RR_extended(rr, fStart, fEnd, le, force_ext);
        if (fDBG) DebugExotic("GetRR", Apo("RRULE_INT", ret));

        return ret;
    }

    private void RR_ToEng(String rr, String oTi, boolean allDay) {
        if (allDay) ToEng(oo.rrule, 0, util_rrule.lastUNTIL(rr, oTi));
    }

    private void ToDat_no_rdate() { ToDat("rdate", STR.s_null); }

    private void UpdateRR() {
        // rdate and lastDate are cleared so that only the rule from fRR is stored.
        ToDat_no_rdate();

        String rr = to_null(fRR);
        if (fDBG) DebugDB("UpdateRR", Apo(rr));
        ToDat("lastDate", STR.s_null);
        ToDat("rrule", rr);
    }

    private void Check_RR(boolean extendLastUNTIL) {
        STR sRR = Str(fRR); String szU = GetItem(sRR, "UNTIL");
        tzTime tLA = new tzTime(szU);

        // An UNTIL older than fsBEG is moved up to fsBEG.
        boolean oldU = tLA.olderThan(fsBEG);
        if (oldU) tLA.assign(fsBEG, true);
        boolean validU = tLA.is_valid();

        // A timed UNTIL becomes the end of its day: the date in fTZ at 23:59:00 system time, then
        // converted to UTC.
        if (extendLastUNTIL && !tLA.is_date()) {
            tLA.new_tz(fTZ); tLA.toDate();
            tLA.time += "T235900"; tLA.tz = "system"; tLA.toUTC(true);
        }

        // fRR is rewritten only for a valid UNTIL that was extended or moved; v logs "n" for
        // rewritten and "i" for unchanged.
        String v = "i"; if (extendLastUNTIL || oldU) { if (validU) { if (fDBG) DebugExotic("Check_RR", Apo("v", fRR)); fRR = CombineRR(sRR.v, Ass("UNTIL", tLA.time)); v = "n"; }}
        if (fDBG) DebugExotic("Check_RR", Apo(v, fRR) + " / " + Bo("wpExt", extendLastUNTIL) + " " + Bo("oldU", oldU) + " " + Bo("validU", validU));
    }

    @Override
    protected String MimeName(int m)          { return N_NAME[m]; }

    private int My_cID(String eventID) {
        cur_util cu = new cur_util(evtURI, ID_CAL_PROJ, Apo("_id", eventID));
        int cID = -1;
        // The calendar id of the last row read is kept; -1 means no event with this id.
        while (cu.CStep()) {
            cID = cu.DatI(1);
            DebugDB("My_cID", cID_(cID));
        }
        return cID;
    }

    private boolean Fake(String e) { return eq(e, "Fake event to work around a calendar issue."); }

    // set the original-event fields of the event again from the element
    private void Fix_it(aif_elem oS, cur_event e) {
        long   m = oS.oTIM.TimeMilli();
        boolean ad = oS.oTIM.is_date();
        // With no original time, oEv is empty while syI is still built.
        String oEv = (m==0)? "" : tzTime.syID("", m, oS.gURL, oS.gUID, false);
        String syI = tzTime.syID("", m, oS.gURL, oS.gUID, true);

        // These are logged before the assignments so old and new values both appear.
        DebugDB("Fix_it", AApo("oEV", e.oEV(),  "", oEv,  false));
        DebugDB("Fix_it", AAss("ot",  e.ot(),   "", m));
        DebugDB("Fix_it", AAss("oAD", e.oAD(),  "", ad));
        DebugDB("Fix_it", AApo("syID",e.syID(), "", syI, false));

        // Each value is set on the event and kept in the matching corr field of oS.
        e.oEV(oEv); oS.oev_corr = oEv;
        e.ot(m); oS.otm_corr = m;
        e.oAD(ad); oS.oad_corr = ad;
        e.syID(syI); oS.sid_corr = syI;
    }

}
