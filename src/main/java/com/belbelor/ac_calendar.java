package com.belbelor;
import android.database.Cursor;
import android.net.Uri;
import com.belbelor.android.TAIF;
import com.belbelor.android.aif_elem;
import com.belbelor.android.cur_event;
import com.belbelor.android.dat_elem;
import com.belbelor.android.dat_leaf;
import com.belbelor.android.eng_entry;
import com.belbelor.android.event_entry_dat;
import com.belbelor.android.event_entry_dat_test;
import com.belbelor.android.evt;
import com.belbelor.android.tzTime;
import com.belbelor.android.util;
import com.belbelor.android.util_evt;
import com.belbelor.android.util_time;

class ac_calendar extends util_evt {

    private final static String N_NAME[] = {
            "NONE", "UID"};
    /**
     * Index of "UID" in N_NAME.
     */
    final static int N_ITEM_UID = 1;

    private final static int O_MAX = 100;

    protected final static int TM_UNDEF = 0;
    protected final static int TM_START = 1;
    protected final static int TM_END = 2;
    protected final static int TM_ORIG = 3;
    protected final static int TM_ALARM = 4;


    private boolean forcedBreak;

    private String fRR;
    private boolean fCreCal;
    private boolean fAllDay;
    private String fAtt;


    /**
     * Local field ids that index oDatKey and tag data leaves; they must stay below O_MAX.
     */
    private final int DOF_ID = 80;
    private final int DOF_CAL_ID = 81;
    private final int DOF_URL = 82;
    private final int DOF_SYNC_ID = 83;
    private final int DOF_ORIG_EV = 84;
    private final int DOF_ORIG_TIM = 85;
    private final int DOF_ORIG_ALD = 86;
    private final int DOF_DUR = 87;
    private final int DOF_TZ = 88;
    private final int DOF_ALD = 89;
    private final int DOF_ALARM = 90;
    private final int DOF_ATT = 91;
    private final int DOF_LAST = 92;
    // Some helper constants

    final int STR_EQUAL = 0;
    final int STR_START = 1;

    final int STR_CALID = 2;

    final String CAT_NONE = "<none>";

    public eng_entry elc;

    private tzTime tz0() {
        return tzTime.tz0();
    }

    private TCal fCal;

    private eng_entry elc_assign() {
        eng_entry ee = null;
        if (hidden.eventTest)
            ee = new event_entry_dat_test(uiapp.du);
        else
            ee = new event_entry_dat(uiapp.du);
        return ee;
    }

    public ac_calendar(final VAR_module am, final DB_Callback aCb) {
        super(am);
        fCal = new TCal();
        fRR = null;
        fCreCal = false;
        fAllDay = false;
        fAtt = "";
        forcedBreak = false;
        elc = null;
        aif = new TAIF(am.c.plugin, aCb);
        if (setup.isWP)
            elc = elc_assign();
        evt.PROJ();
    }

    /**
     * The elc wrappers do nothing when elc is null, which is the case unless setup.isWP.
     */
    private void elc_BeginX(String m) {
        if (elc != null)
            elc.BeginX(m);
    }

    private void elc_EndX(String m) {
        if (elc != null)
            elc.EndX(m);
    }

    private void elc_EndU(String m) {
        if (elc != null)
            elc.EndU(m, true);
    }

    private void elc_EndW() {
        if (elc != null)
            elc.EndW();
    }

    private void elc_ChangeTracker(String cmd, boolean ret) {
        if (elc != null)
            elc.ChangeTracker(cmd, ret);
    }

    private void Dat_ToLeaf(int l_id) {
        CreateLeaf(l_id, KDat(l_id));
    }

    /**
     * Linear search of the projection; returns -1 for an unknown key.
     */
    private int KeyIndex(String iKey) {
        String[] Heads = evt.PROJ();
        int i, n = Len(Heads);
        for (i = 0; i < n; i++) if (eq(iKey, Heads[i])) return i;
        return -1;
    }

    // Get field descriptors

    @Override
    protected int GetID(int ixCode, int id, String datKey) {
        if (inRange(ixCode, Len(oI))) oI[ixCode] = id;
        if (id >= 0) {
            oDatKey[id] = datKey;
            oDatInd[id] = KeyIndex(datKey);
        }
        return id;
    }

    @Override
    protected int GetID(int ixCode, String name, String datKey) {
        int id = GetValueID(name);
        GetID(ixCode, id, datKey);
        return id;
    }

    private int GetID(int ixCode, String key) {
        return GetID(ixCode, key, "");
    }

    /**
     * Both arrays are indexed by field id, so every id from GetValueID and every DOF_ constant
     * must stay below O_MAX; they are reset before any GetID call fills them.
     */
    @Override
    protected void SetEngOffsets() throws Exception {
        oDatKey = new String[O_MAX];
        oDatInd = new int[O_MAX];
        int ix;
        for (ix = 0; ix < O_MAX; ix++) {
            oDatKey[ix] = "";
            oDatInd[ix] = -1;
        }

        // oI has one slot per projected column; an ixCode of -1 records nothing there.
        ix = Len(evt.PROJ());
        oI = new int[ix];
        for (ix = 0; ix < Len(oI); ix++) oI[ix] = -1;

        oo.id = GetID(0, DOF_ID, "_id");
        oo.cal_id = GetID(1, DOF_CAL_ID, "calendar_id");

        oo.origEV = GetID(2, DOF_ORIG_EV, custom.DAT_oev());
        oo.origTIM = GetID(3, "ORIGSTART", "originalInstanceTime");
        // Same column as origTIM, kept under a local id so DatUID can match its leaf.
        oo.origTIM_int = GetID(-1, DOF_ORIG_TIM, "originalInstanceTime");
        oo.origAllDay = GetID(4, DOF_ORIG_ALD, "originalAllDay");

        oo.dtstart = GetID(5, "DTSTART", "dtstart");
        oo.dtend = GetID(6, "DTEND", "dtend");
        oo.duration = GetID(7, DOF_DUR, "duration");
        oo.sync_id = GetID(8, DOF_SYNC_ID, "_sync_id");
        oo.url = GetID(9, DOF_URL, "url");

        oo.sum = GetID(10, "SUMMARY", "title");
        oo.vis = GetID(11, "CLASS", custom.DAT_vis());
        oo.transp = GetID(12, "TRANSP", custom.DAT_trn());
        oo.dsc = GetID(13, "DESCRIPTION", "description");
        oo.loc = GetID(14, "LOCATION", "eventLocation");

        oo.eventTZ = GetID(15, DOF_TZ, "eventTimezone");
        oo.allDay = GetID(16, DOF_ALD, "allDay");

        oo.rrule = GetID(17, "RRULE_INT", "rrule");
        oo.evSTAT = GetID(18, "STATUS", "eventStatus");
        oo.hasAlarm = GetID(19, DOF_ALARM, "hasAlarm");
        oo.hasAtt = GetID(20, DOF_ATT, "hasAttendeeData");

        oo.lastDate = GetID(21, DOF_LAST, "lastDate");

        oo.org_ORIG = GetID(-1, "ORGANIZER_ORIG");
        oo.org = GetID(-1, "ORGANIZER");
        oo.org_CN = GetID(-1, "ORGANIZER_CN");
        oo.org_ROLE = GetID(-1, "ORGANIZER_ROLE");

        oo.att_ORIG = GetID(-1, "ATTENDEES_ORIG");
        oo.att = GetID(-1, "ATTENDEES");
        oo.att_CN = GetID(-1, "ATTENDEE_CNS");
        oo.att_ROLE = GetID(-1, "ATTENDEE_ROLE");
        oo.att_STAT = GetID(-1, "ATTENDEE_PARTSTATS");

        oo.exdates = GetID(-1, "EXDATES");
        ListOfExDates("SetEngOffsets");

        if (elc != null) {
            elc.evtPROJ = evt.PROJ();
            elc.oDatInd = oDatInd;
            elc.oo = oo;
        }
    }

    /**
     * True only when both times are exact multiples of 86,400,000 ms, i.e. midnight UTC;
     * 1,700,006,400,000 is 19,676 days and passes, while a start one hour later leaves a remainder
     * of 3,600,000 and fails.
     */
    private boolean is_allDay_rem(long dtstart, long dtend) {
        long ms_start = dtstart % (24 * 3600 * 1000);
        long ms_end = dtend % (24 * 3600 * 1000);
        boolean allDay = (ms_start == 0) && (ms_end == 0);
        return allDay;
    }

    /**
     * Second test for all-day, used after the UTC check fails: both timestamps, formatted by
     * Time8601, must end in T000000.
     */
    private boolean is_allDay_mid(long dtstart, long dtend) {
        String s_start = util_time.Time8601(dtstart, "");
        String s_end = util_time.Time8601(dtend, "");
        boolean allDay = s_start.endsWith("T000000") && s_end.endsWith("T000000");
        return allDay;
    }

    /**
     * Sets ad_mode to 0 when not all-day, 1 from the flag column, 2 from the UTC-midnight test, 3
     * from the formatted-midnight test; the original-instance case only trusts originalAllDay and
     * never falls back to the time tests.
     */
    private boolean is_allDay(Cursor csr, boolean and_originalAllDay, INT ad_mode) {
        ad_mode.i = 0;
        boolean allDay = DatBo(csr, and_originalAllDay ? "originalAllDay" : "allDay");
        if (allDay) {
            ad_mode.i = 1;
        } else if (!and_originalAllDay) {
            long start = DatL(csr, "dtstart");
            long end = DatL(csr, "dtend");
            // A zero dtend means the row carries a duration instead, so the end is derived from
            // dtstart plus that duration.
            if (end == 0) {
                end = start + DurationMilli(cbe(false), Dat(csr, "duration"));
            }
            allDay = is_allDay_rem(start, end);
            if (allDay) {
                ad_mode.i = 2;
            } else {
                allDay = is_allDay_mid(start, end);
                if (allDay) ad_mode.i = 3;
            }
        }

        return allDay;
    }

    /**
     * Yields "DATE" for all-day rows, "UTC" for a non-all-day original instance time, otherwise
     * the row's eventTimezone; with thl false it is always "UTC".
     */
    private String DatTZ(Cursor csr, int m, boolean thl, boolean thr) {
        INT ad_mode = Int();
        String tz = "UTC";
        if (thl) {
            boolean and_oAD = (m == TM_ORIG);
            tz = is_allDay(csr, and_oAD, ad_mode) ? "DATE" : and_oAD ? "UTC" : Dat(csr, "eventTimezone");
        }
        if (fDBG && thr)
            DebugDB("DatTZ", Ass("mode", modeS(m)) + " " + Bo("asDate", thl) + " / " + Ass("ad_mode", ad_mode) + " / " + Apo("tz", tz));
        return tz;
    }

    private tzTime get_ass(Cursor csr, String key, int mode) {
        long tms = DatL(csr, key);
        // Logging is skipped for a zero timestamp.
        return new tzTime(tms, DatTZ(csr, mode, true, tms != 0));
    }

    private tzTime get_BEG(Cursor csr) {
        return get_ass(csr, "dtstart", TM_START);
    }

    private tzTime get_END(Cursor csr) {
        return get_ass(csr, "dtend", TM_END);
    }

    private tzTime get_ORG(Cursor csr) {
        return get_ass(csr, "originalInstanceTime", TM_ORIG);
    }

    private void DeleteAIF(String aID, aif_elem a) {
        MergeAIF(aID, a, 'D', null, null, null, "", null, null, "", null, 0, 0);
    }

    private aif_elem MergeAIF(String aID, aif_elem aa, char mode, tzTime origTime, tzTime dtstart, tzTime dtend, String sUid, String rr, String cat, String sum, String att, long f_hash, int cID) {
        aif_elem a;
        tzTime oTim, dBeg;

        // Only modes 'R' and 'U' take gURL and gUID from the current row data; 'R' also takes the
        // original time from it when that time is valid.
        boolean createAIF = mode == 'R' || mode == 'U';

        oTim = (origTime == null) ? tz0() : origTime;
        dBeg = (dtstart == null) ? tz0() : dtstart;
        String gURL, gUID;
        if (createAIF) {
            String[] u = DatUID();
            gURL = u[0];
            gUID = u[1];
            if (mode == 'R') {
                tzTime t = tz0();
                t.time = u[2];
                t.tz = u[3];
                if (t.is_valid()) {
                    oTim = t;
                }
            }
            if (fDBG) DebugDB("MergeAIF", aID + " " + oTim.disp("oTIM"));
        } else {
            gURL = "";
            gUID = "";
        }
        if (fDBG) DebugExotic("MergeAIF", gUID_(gUID) + " " + mode_(mode));
        // The original-time part is cut off gUID before it is compared or stored.
        gUID = util.CutOrigTime(gUID);
        if (fDBG) DebugExotic("MergeAIF", DispUID(sUid, gUID) + " / " + Bo("a", aa != null) + " " + Bo("aif", aif != null));
        if (aa == null)
            a = aif.GetAIF(aID, false, true);
        else
            a = aa;

        boolean isOld = (a != null);
        if (fDBG) DebugExotic("MergeAIF", Apo("aID", aID) + " " + Bo("fnd", isOld) + " " + oTim.disp("oTIM"));

        String sUID;
        // For an existing element, null cat or att, zero hash and zero cID keep the stored values;
        // cID_org keeps the previous cID before it is overwritten.
        if (isOld) {
            if (empty(gUID)) gUID = a.gUID;

            sUID = empty(sUid) ? a.sUID : sUid;

            // use existing values
            if (cat == null) cat = a.cat;
            if (att == null) att = a.att;

            if (f_hash == 0) f_hash = a.hash;
            if (cID == 0) cID = a.cID;
            a.cID_org = a.cID;
        } else {
            a = new aif_elem(this, sum);
            if (cat == null) cat = "";
            if (att == null) att = "";

            // A new element in a calendar with forced exdates and no gUID reuses the supplied sUid
            // as gUID.
            boolean forced = fCal.forced_exdates(fDSi, cID);
            boolean emp = empty(gUID);
            if (forced && emp) gUID = sUid;
            if (fDBG) DebugDB("MergeAIF", Bo("forced", forced) + " / " + Bo("emp", emp) + " / " + sUID_(sUid) + " => " + gUID_(gUID));
            sUID = sUid;
        }

        // A missing sUID is generated only for modes 'R', 'U' and 'I'.
        a.sUID_cre = (empty(sUID) && (createAIF || (mode == 'I')));
        if (a.sUID_cre) {
            sUID = aif.Get_sUID(aID, gUID);
            if (fDBG) DebugExotic("MergeAIF", sUID_(sUID));
        }
        // Mode 'D' always leaves gUID empty.
        if (mode == 'D')
            gUID = "";

        a.fnd = true;
        a.aID = aID;
        a.mode = mode;
        a.gURL = gURL;
        a.gUID = gUID;
        a.oTIM.assign(oTim);
        a.dBEG.assign(dBeg);
        a.dEND.assign(dtend);
        a.sUID = sUID;
        a.rr = rr;
        a.cat = cat;
        a.sum = sum;
        a.att = att;
        a.hash = f_hash;
        a.cID = cID;
        DebugDB("MergeAIF", aID + " " + a.oTIM_() + " / " + a.gUID_() + " / " + Bo("a.sUID_cre", a.sUID_cre) + " / " + Bo("fnd", isOld));
        // Only new elements are appended, so an element is never listed twice.
        if (!isOld) {
            aif.al.Add(a);
        }
        return a;
    }

    // returns { gURL, gUID, original instance time, original time zone }
    private String[] DatUID() {
        String syncid = "", uid = "";
        String gurl = "";
        String ot = "";
        String otz = "";
        // Only elements with mimeN 1 are read; if a leaf id repeats, the last value wins.
        for (dat_elem d : fRD_dat) {
            if (d.mimeN == 1) {
                for (dat_leaf leaf : d.leaf_hd) {
                    switch (leaf.l_ID) {
                        case DOF_URL:
                            gurl = leaf.l_Value;
                            break;
                        case DOF_SYNC_ID:
                            syncid = leaf.l_Value;
                            break;
                        case DOF_ORIG_EV:
                            uid = leaf.l_Value;
                            break;
                        case DOF_ORIG_TIM:
                            ot = leaf.l_Value;
                            break;
                        case DOF_ORIG_ALD:
                            otz = leaf.l_Value;
                            break;
                    }
                }
            }
        }
        // A non-empty _sync_id takes precedence over the original event id.
        if (!empty(syncid))
            uid = syncid;
        uid = CutURL(uid, gurl);
        // The fourth entry comes from the DOF_ORIG_ALD leaf.
        String a[]={ gurl, uid, ot, otz };

        return a;
    }

    private long ToDat_oTIM(tzTime oTim) {
        long ms = oTim.TimeMilli();
        boolean date0 = oTim.is_date();
        ToDatTA("originalInstanceTime", ms, date0);
        ToDatBo("originalAllDay", date0);
        return ms;
    }

    /**
     * Writes nothing unless a is non-null and ignore is true; returns whether a _sync_id was
     * written.
     */
    private boolean ToDat_exc(tzTime oTim, String sUid, aif_elem a, boolean ignore) {
        boolean ok = false;

        if (a != null) {
            long ms = ignore ? ToDat_oTIM(oTim) : 0;
            if (fDBG) DebugExotic("ToDat_exc", Ass("ot_ms", ms) + " / " + Bo("withSyID", ignore));
            if (ignore) {
                // A zero original time clears the original event field.
                String s = (ms == 0) ? "" : tzTime.syID(sUid, ms, a.gURL, a.gUID, false);
                ToDat(custom.DAT_oev(), s);
                s = tzTime.syID(sUid, ms, a.gURL, a.gUID, true);
                ok = !empty(s);
                if (ok) ToDat("_sync_id", s);
            }
        }
        return ok;
    }

    /**
     * An empty gUID falls back to sUID before the ids are written; del_dates also zeroes dtstart
     * and dtend.
     */
    private void Adapt_gUID(aif_elem a, tzTime oTim, boolean del_dates) {
        if (empty(a.gUID))
            a.gUID = a.sUID;
        ToDat_exc(oTim, "", a, true);
        if (del_dates) {
            ToDatTA("dtstart", 0, true);
            ToDatTA("dtend", 0, true);
        }
        a.Update_gU(oTim);
    }

    private String T_REP(String p, cur_event cev) {
        return T_REP(p, cev.oTIM());
    }

    /**
     * Every "%" is replaced by the local date, or by "-" when the time is invalid.
     */
    private String T_REP(String p, tzTime t) {
        String s = t.is_valid() ? t.LDate() : "-";
        return p.replace("%", s);
    }

    private String Sum(tzTime eX) {
        String s = Eng(oo.sum);
        return (eX != null) ? s + " (EXDATE)" : s;
    }

    private void A_Dbg(int ix, aif_elem a) {
        DebugDB("A_Dbg " + ix + ")", Apo("gURL", a.gURL) + " " + a.dispUID());
    }

    public Uri SyncAdapterUri_cID(Uri uri, int cID, boolean asSyncAdapter) {
        // The account is only passed on sdk14_plus.
        return util.SyncAdapterUri(uri, custom.sdk14_plus() ? MyAcc(cID) : null, asSyncAdapter);
    }

    private aif_elem UID_Pairing(ItemID pID, tzTime oTim, tzTime dtstart, tzTime dtend, tzTime eX, String gUid, boolean exOnly, int cID) {
        String mi_txt = "UID_Pairing" + txt_EX(eX);
        Time_BEGIN(mi_txt);
        if (fDBG) DebugDB(mi_txt, Combine((oTim == null) ? "" : oTim.disp("oTIM"), " / ", (eX == null) ? "" : eX.disp("sEXD")));

        int id = GetValueID("CATEGORIES");
        int n = GetArrSize(id);
        String Cats = "";
        // Categories are joined with commas, e.g. "A", "B" gives "A,B"; none gives "".
        for (int ix = 0; ix < n; ix++) {
            String s = GetVStr(id, ix);
            if (!empty(Cats)) Cats = Cats + ",";
            Cats = Cats + s;
        }

        // Outside an EXDATE pass, the engine's UID replaces the given gUid.
        if (eX == null)
            gUid = Eng("UID");

        String sm = Sum(eX);
        String rr = Eng("RRULE_INT");
        // 'I' marks an exception-only merge, which skips the tree dump and AdjustExDate.
        char mode = exOnly ? 'I' : 'U';
        aif_elem a;
        if (!exOnly)
            DispTree(fRD_dat, pID, 'U', mi_txt);
        a = MergeAIF(pID.item, null, mode, oTim, dtstart, dtend, gUid, rr, Cats, sm, fAtt, 0, cID);
        if (a != null) {
            if (!exOnly)
                AdjustExDate(a.iID, oTim, dtstart, dtend);
        }

        boolean forced = fCal.forced_exdates(fDSi, cID);
        String gu = (a != null) ? a.gUID : null;
        boolean emp = empty(gu);
        if (forced && emp) {
            a.gUID = a.sUID;
        }
        if (fDBG) DebugDB(mi_txt, Bo("force", forced) + " / " + Bo("emp", emp) + " / " + AApo("sUID", a.sUID, "gUID", a.gUID, false));

        A_Dbg(1, a);
        // An entry pairs by gUid within the same calendar id and then copies that entry's gURL and
        // gUID.
        if (!empty(a.sUID) || a.oTIM.is_valid()) {
            aif_elem b = aif.SearchA_gUID(gUid, cID);
            if (b != null) {
                a.gURL = b.gURL;
                a.gUID = b.gUID;
            }
            A_Dbg(2, a);
            if (forced || (!empty(a.gURL) && !empty(a.gUID)))
                Adapt_gUID(a, a.oTIM, false);
            else if (!emp)
                ToDat_oTIM(a.oTIM);
            A_Dbg(3, a);
        }
        Time_END(mi_txt);

        return a;
    }

    /**
     * Returns the first account matching cID, or null when cID is not positive or nothing matches.
     */
    public account MyAcc(int cID) {
        account acc = null;
        if (cID > 0) {
            int n = fDS.accs.cntN();
            for (int ix = 0; ix < n; ix++) {
                if (fDSi.is_cID(cID, ix, false)) {
                    acc = fDSi.acc(ix);
                    break;
                }
            }
        }
        return acc;
    }

    /**
     * An empty u never matches; the comparison ignores case.
     */
    private boolean VFnd(String u, String oev) {
        return !empty(u) && eqIgnore(u, oev);
    }
}
