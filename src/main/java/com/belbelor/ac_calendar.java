/*
 * Connects the Android calendar provider's events table to the sync engine. Per-calendar cursors
 * are opened at session start, rows are read into engine fields and leaves, and engine items are
 * written back as inserts, updates and deletes through the content resolver. Four shared
 * structures tie the steps together: the ID table aif pairs engine IDs with row IDs and UIDs, the
 * hash table hif records row hashes so unchanged items can be skipped, exd.exdL groups the
 * exception rows of recurring events under their base row, and ds_vHd holds the events read in the
 * session. StartR fills fRN_Array and loads aif and hif, CurID and ReadFields serve reads,
 * UpdateFields and DeleteFields serve writes, and EndW cleans up exceptions and saves the tables.
 * The target calendar of a write comes from the item's categories, and a new calendar can be
 * created for a category that matches none.
 */
package com.belbelor;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import com.belbelor.android.Cal_Del;
import com.belbelor.android.HIF_acc;
import com.belbelor.android.HIF_elem;
import com.belbelor.android.TAIF;
import com.belbelor.android.aif_elem;
import com.belbelor.android.alarms;
import com.belbelor.android.cur_event;
import com.belbelor.android.cur_util;
import com.belbelor.android.dat_elem;
import com.belbelor.android.dat_leaf;
import com.belbelor.android.db_info;
import com.belbelor.android.eng_entry;
import com.belbelor.android.event_entry_dat;
import com.belbelor.android.event_entry_dat_test;
import com.belbelor.android.evt;
import com.belbelor.android.exd;
import com.belbelor.android.geo;
import com.belbelor.android.haParams;
import com.belbelor.android.list_cuev;
import com.belbelor.android.oInfo;
import com.belbelor.android.provisioning;
import com.belbelor.android.rrule_entry;
import com.belbelor.android.rrule_wp8;
import com.belbelor.android.tzTime;
import com.belbelor.android.util;
import com.belbelor.android.util_entries;
import com.belbelor.android.util_events;
import com.belbelor.android.util_evt;
import com.belbelor.android.util_info;
import com.belbelor.android.util_perm;
import com.belbelor.android.util_rrule;
import com.belbelor.android.util_time;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

class ac_calendar extends util_evt {

    /**
     * Mime names returned by MimeName for a dat_elem's mime number. Index 1, "UID", is the value
     * of N_ITEM_UID, and ReadFields creates its element with mime 1, which is the number DatUID
     * scans for.
     */
    private final static String N_NAME[] = {
            "NONE", "UID"};
    final static int N_ITEM_UID = 1;

    /**
     * Capacity of oDatKey and oDatInd. Every field ID passed to GetID must stay below 100, as the
     * DOF_ IDs 80 to 92 do; a larger ID makes the array stores in GetID go out of bounds.
     */
    private final static int O_MAX = 100;

    /**
     * Time modes given to DatTZ to pick a zone. Only TM_ORIG changes the result there, because it
     * selects the originalAllDay column and falls back to UTC. modeS turns each value into text
     * for the trace.
     */
    protected final static int TM_UNDEF = 0;
    protected final static int TM_START = 1;
    protected final static int TM_END = 2;
    protected final static int TM_ORIG = 3;
    protected final static int TM_ALARM = 4;


    /**
     * Set when a query or resolver call in ReadFields or UpdateFields throws, or by the
     * forced_break test hooks. UpdateFields clears it when it finishes and turns it into the
     * datastore's pending dsErr, or into error 420 with the app break flags set.
     */
    private boolean forcedBreak;

    /**
     * Built by Get_RR at the start of UpdateFields, possibly rewritten by Check_RR, and written to
     * the rrule column by UpdateRR. The field keeps its last value between calls.
     */
    private String fRR;	// UNTIL corrected recurrence rule (changed RRULE)
    /**
     * Set by CategoriesCal once it has tried to create a new calendar, whatever the result of that
     * attempt. StartR clears it, and EndW saves the active calendar list when it is set.
     */
    private boolean fCreCal;
    /**
     * All-day state handed from UpdateFields to ReadFields for the reload path. ReadFields uses it
     * as the all-day value when it is called without copying to the engine, because ReadDT is
     * skipped in that case.
     */
    private boolean fAllDay;
    /**
     * Attendee shadow text built by ShadowAttendees inside UpdateAttendees. UID_Pairing stores it
     * in the ID entry through MergeAIF, UpdateFields copies it to ai_x.att when it is not empty,
     * and ReadFields hands it back to ReadAttendees, which parses it with GetShadowEntries.
     */
    private String fAtt;


    /**
     * Fixed field IDs for provider columns that have no engine field name. GetID registers them in
     * oDatKey and oDatInd, and DatUID matches leaf IDs against DOF_URL, DOF_SYNC_ID, DOF_ORIG_EV,
     * DOF_ORIG_TIM and DOF_ORIG_ALD.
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

    /**
     * Event entry helper that SetEngOffsets shares the offset tables with. It is created only when
     * setup.isWP is set, and each elc_ wrapper does nothing while it is null.
     */
    public eng_entry elc;

    /**
     * Shorthand for tzTime.tz0(). It is used wherever a time argument is absent, for example the
     * start and end of a new orig in ListOfExDates and the base times passed by UpdateExDates.
     */
    private tzTime tz0() {
        return tzTime.tz0();
    }

    //-- calendar object representation
    private TCal fCal;

    /**
     * Chooses the test entry implementation or the normal one from hidden.eventTest; both are
     * built on uiapp.du.
     */
    private eng_entry elc_assign() {
        eng_entry ee = null;
        if (hidden.eventTest)
            ee = new event_entry_dat_test(uiapp.du);
        else
            ee = new event_entry_dat(uiapp.du);
        return ee;
    }

    /**
     * Sets the per-instance state to its empty values and builds the ID table (TAIF) on the
     * module's plugin and the given callback. elc is created only for setup.isWP, so a non-WP sync
     * runs with it null.
     */
    public ac_calendar(final VAR_module am, final DB_Callback aCb) {
        super(am);
        fCal = new TCal();
        fRR = null;
        fCreCal = false;
        fAllDay = false;
        fAtt = "";
        forcedBreak = false;
        elc = null;
        aif = new TAIF(am.module.plugin, aCb);
        if (setup.isWP)
            elc = elc_assign();
        evt.PROJ();
    }

    /**
     * Forwards to elc when it exists. This wrapper and the four that follow let shared code call
     * the WP hooks without checking setup.isWP itself.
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

    /**
     * Copies the current row's value for field l_id, read through KDat, into a new leaf of the
     * active dat_elem. DatUID later reads these leaves back by leaf ID.
     */
    private void Dat_ToLeaf(int l_id) {
        CreateLeaf(l_id, KDat(l_id));
    }

    /**
     * Linear search of the projection for a column name. Returns its position, or -1 when the key
     * is not in the projection, as with the empty key that GetID(int,String) registers for
     * engine-only fields.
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
        // Records id in slot ixCode of oI when that slot exists; ixCode -1 leaves oI alone. For id
        // >= 0 it also stores the column key and its projection index at index id. Example:
        // GetID(0, DOF_ID, "_id") sets oI[0] to 80, oDatKey[80] to "_id" and oDatInd[80] to the
        // position of "_id" in evt.PROJ(). An id of 100 or more overflows the tables.
        if (inRange(ixCode, Len(oI))) oI[ixCode] = id;
        if (id >= 0) {
            oDatKey[id] = datKey;
            oDatInd[id] = KeyIndex(datKey);
        }
        return id;
    }

    /**
     * Resolves the engine field ID from its name with GetValueID and registers it. A negative ID
     * only reaches oI, so no column key is stored for it.
     */
    @Override
    protected int GetID(int ixCode, String name, String datKey) {
        int id = GetValueID(name);
        GetID(ixCode, id, datKey);
        return id;
    }

    /**
     * Registers an engine-only field with an empty column key, so its oDatInd entry is -1 unless
     * the projection contains an empty name.
     */
    private int GetID(int ixCode, String key) {
        return GetID(ixCode, key, "");
    }

    /**
     * Rebuilds the offset tables from scratch. oDatKey and oDatInd are reset to "" and -1 in all
     * 100 slots, oI is sized to the projection and filled with -1, and then each field is
     * registered. The first GetID argument is the oI slot (0 to 21); -1 marks fields kept only in
     * the engine, such as the organizer, attendee and EXDATES values.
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

        ix = Len(evt.PROJ());
        oI = new int[ix];
        for (ix = 0; ix < Len(oI); ix++) oI[ix] = -1;

        oo.id = GetID(0, DOF_ID, "_id");
        oo.cal_id = GetID(1, DOF_CAL_ID, "calendar_id");

        oo.origEV = GetID(2, DOF_ORIG_EV, custom.DAT_oev());
        // originalInstanceTime is registered twice. The first call makes it engine field ORIGSTART
        // in slot 3. The second, with no slot, registers it under DOF_ORIG_TIM, so the leaf ID
        // that DatUID reads also has its column key.
        oo.origTIM = GetID(3, "ORIGSTART", "originalInstanceTime");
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
        // Rebuilds exd.exdL. The list is reset first, and while fRN_Array is still null (before
        // StartR allocates it) no calendar is scanned, so the list stays empty.
        ListOfExDates("SetEngOffsets");

        // Hands elc the same projection and the same table references, so its reads use the
        // offsets just built.
        if (elc != null) {
            elc.evtPROJ = evt.PROJ();
            elc.oDatInd = oDatInd;
            elc.oo = oo;
        }
    }

    /**
     * True when both instants fall exactly on a UTC day boundary, that is, on a whole multiple of
     * 86,400,000 ms. Example: 172,800,000 and 259,200,000 both leave remainder 0 and give true;
     * adding one hour (3,600,000) to either one leaves a non-zero remainder and gives false.
     */
    private boolean is_allDay_rem(long dtstart, long dtend) {
        long ms_start = dtstart % (24 * 3600 * 1000);
        long ms_end = dtend % (24 * 3600 * 1000);
        boolean allDay = (ms_start == 0) && (ms_end == 0);
        return allDay;
    }

    /**
     * The same test done on text. Both instants are formatted by util_time.Time8601 with an empty
     * zone and must end in "T000000". is_allDay tries this only after the UTC remainder test has
     * failed.
     */
    private boolean is_allDay_mid(long dtstart, long dtend) {
        String s_start = util_time.Time8601(dtstart, "");
        String s_end = util_time.Time8601(dtend, "");
        boolean allDay = s_start.endsWith("T000000") && s_end.endsWith("T000000");
        return allDay;
    }

    /**
     * Decides whether the current row is all-day and reports how in ad_mode: 1 when the flag
     * column is set, 2 when start and end sit on UTC day boundaries, 3 when both format to
     * midnight, and 0 otherwise. With and_originalAllDay only the originalAllDay column is
     * consulted, and both the result and ad_mode come from that column alone.
     */
    private boolean is_allDay(Cursor csr, boolean and_originalAllDay, INT ad_mode) {
        ad_mode.i = 0;
        boolean allDay = DatBo(csr, and_originalAllDay ? "originalAllDay" : "allDay");
        if (allDay) {
            ad_mode.i = 1;
        } else if (!and_originalAllDay) {
            long start = DatL(csr, "dtstart");
            long end = DatL(csr, "dtend");
            // A row without dtend takes its end from the duration column added to the start, so
            // the midnight tests still see a real end.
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
     * Zone text for a time column. It is "UTC" when thl is false. Otherwise it is "DATE" for
     * all-day rows, "UTC" for the original-instance time of timed rows, and the eventTimezone
     * column for the rest. thr only switches the trace line.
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

    /**
     * Reads a millisecond column and pairs it with the zone from DatTZ. The trace is printed only
     * for non-zero values, so empty columns produce no trace line.
     */
    private tzTime get_ass(Cursor csr, String key, int mode) {
        long tms = DatL(csr, key);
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

    /**
     * Marks the ID entry of aID as deleted. Mode 'D' makes MergeAIF blank its gUID, and the empty
     * or null arguments keep the stored categories, attendee text, hash, calendar and sUID.
     */
    private void DeleteAIF(String aID, aif_elem a) {
        MergeAIF(aID, a, 'D', null, null, null, "", null, null, "", null, 0, 0);
    }

    /**
     * Merges or creates the ID-table entry for aID and returns it; the result is never null. For
     * an existing entry, null cat and att, zero f_hash and cID, and an empty sUid keep the stored
     * values, and cID_org remembers the previous calendar. A new entry starts with empty
     * categories and attendee text and is appended to aif.al. Modes 'R' and 'U' read gURL and
     * gUID, and for 'R' also the original time, from the leaves of fRD_dat, so ReadFields must
     * have filled them first. Mode 'D' clears gUID.
     */
    private aif_elem MergeAIF(String aID, aif_elem aa, char mode, tzTime origTime, tzTime dtstart, tzTime dtend, String sUid, String rr, String cat, String sum, String att, long f_hash, int cID) {
        aif_elem a;
        tzTime oTim, dBeg;

        boolean createAIF = mode == 'R' || mode == 'U';

        // Missing times fall back to tz0() so the assign calls below receive a value. dtend has no
        // such fallback and is assigned as given.
        oTim = (origTime == null) ? tz0() : origTime;
        dBeg = (dtstart == null) ? tz0() : dtstart;
        String gURL, gUID;
        if (createAIF) {
            String[] u = DatUID();
            gURL = u[0];
            gUID = u[1];
            // On a read, a valid original instance time stored in the leaves overrides the
            // origTime argument.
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
        // util.CutOrigTime is applied to every gUID before use, whatever its source.
        gUID = util.CutOrigTime(gUID);
        if (fDBG) DebugExotic("MergeAIF", DispUID(sUid, gUID) + " / " + Bo("a", aa != null) + " " + Bo("aif", aif != null));
        if (aa == null)
            a = aif.GetAIF(aID, false, true);
        else
            a = aa;

        boolean isOld = (a != null);
        if (fDBG) DebugExotic("MergeAIF", Apo("aID", aID) + " " + Bo("fnd", isOld) + " " + oTim.disp("oTIM"));

        String sUID;
        if (isOld) {
            // An existing entry keeps its own gUID when the data gave none, and its own sUID when
            // the caller gave none.
            if (empty(gUID)) gUID = a.gUID;

            sUID = empty(sUid) ? a.sUID : sUid;

            // use existing values
            if (cat == null) cat = a.cat;
            if (att == null) att = a.att;

            if (f_hash == 0) f_hash = a.hash;
            if (cID == 0) cID = a.cID;
            // cID_org keeps the calendar the entry had before this merge. UpdateExDates compares
            // it with cID to detect a move to another calendar.
            a.cID_org = a.cID;
        } else {
            a = new aif_elem(this, sum);
            if (cat == null) cat = "";
            if (att == null) att = "";

            // In calendars with forced exdates, a new entry that got no gUID from the data takes
            // the caller's sUid as its gUID.
            boolean forced = fCal.forced_exdates(fDSi, cID);
            boolean emp = empty(gUID);
            if (forced && emp) gUID = sUid;
            if (fDBG) DebugDB("MergeAIF", Bo("forced", forced) + " / " + Bo("emp", emp) + " / " + sUID_(sUid) + " => " + gUID_(gUID));
            sUID = sUid;
        }

        // For modes 'R', 'U' and 'I' an empty sUID is generated by aif.Get_sUID, and sUID_cre
        // records that it was generated. For 'D' and other modes it stays empty.
        a.sUID_cre = (empty(sUID) && (createAIF || (mode == 'I')));
        if (a.sUID_cre) {
            sUID = aif.Get_sUID(aID, gUID);
            if (fDBG) DebugExotic("MergeAIF", sUID_(sUID));
        }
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
        // Only new entries are added to aif.al; existing ones were changed in place.
        if (!isOld) {
            aif.al.Add(a);
        }
        return a;
    }

    // returns { gURL, gUID, original instance time, original time zone }
    private String[] DatUID() {
        // Scans the leaves of mime-1 elements in fRD_dat by leaf ID. The _sync_id value wins over
        // the original-event column when both are set, and CutURL then removes the URL prefix. The
        // original time comes from the DOF_ORIG_TIM leaf and its zone from the DOF_ORIG_ALD leaf;
        // ReadFields fills these two leaves with Orig.time and Orig.tz.
        String syncid = "", uid = "";
        String gurl = "";
        String ot = "";
        String otz = "";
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
        if (!empty(syncid))
            uid = syncid;
        uid = CutURL(uid, gurl);
        String a[]={ gurl, uid, ot, otz };

        return a;
    }

    /**
     * Writes originalInstanceTime and originalAllDay from oTim, taking the all-day flag from its
     * date form. Returns the milliseconds written, which is 0 for an empty time.
     */
    private long ToDat_oTIM(tzTime oTim) {
        long ms = oTim.TimeMilli();
        boolean date0 = oTim.is_date();
        ToDatTA("originalInstanceTime", ms, date0);
        ToDatBo("originalAllDay", date0);
        return ms;
    }

    /**
     * Writes the exception linkage for a. Only when a is non-null and ignore is true does it write
     * the original time, the original-event column (empty when the time is 0) and the _sync_id
     * built by tzTime.syID. Returns true when a non-empty _sync_id was written; in every other
     * case nothing is written and false is returned.
     */
    private boolean ToDat_exc(tzTime oTim, String sUid, aif_elem a, boolean ignore) {
        boolean ok = false;

        if (a != null) {
            long ms = ignore ? ToDat_oTIM(oTim) : 0;
            if (fDBG) DebugExotic("ToDat_exc", Ass("ot_ms", ms) + " / " + Bo("withSyID", ignore));
            if (ignore) {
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
     * Gives a the gUID it should carry (its sUID when it has none) and writes the linkage into
     * fCV. With del_dates it also zeroes dtstart and dtend as dates. a.Update_gU then records oTim
     * on the entry. The caller sends fCV.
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
     * Replaces every "%" in p with the local date of t, or with "-" when t is not valid. CurID
     * uses it to build texts such as " (EXDATE %)".
     */
    private String T_REP(String p, tzTime t) {
        String s = t.is_valid() ? t.LDate() : "-";
        return p.replace("%", s);
    }

    /**
     * The engine summary, with " (EXDATE)" appended when an exception time is given. CurID and
     * FixItInDB recognise exception rows by that suffix.
     */
    private String Sum(tzTime eX) {
        String s = Eng(oo.sum);
        return (eX != null) ? s + " (EXDATE)" : s;
    }

    private void A_Dbg(int ix, aif_elem a) {
        DebugDB("A_Dbg " + ix + ")", Apo("gURL", a.gURL) + " " + a.dispUID());
    }

    /**
     * On SDK 14 and later the account of the row's calendar is passed to util.SyncAdapterUri;
     * earlier versions pass null. asSyncAdapter is passed on unchanged.
     */
    public Uri SyncAdapterUri_cID(Uri uri, int cID, boolean asSyncAdapter) {
        return util.SyncAdapterUri(uri, custom.sdk14_plus() ? MyAcc(cID) : null, asSyncAdapter);
    }

    /**
     * Pairs the item being written with its ID entry. Categories are joined with commas, and for
     * non-exceptions the engine UID is used as gUid. MergeAIF runs in mode 'I' for inserts (exOnly
     * receives the caller's insertMode) or 'U' for updates, and an update also moves the matching
     * orig in exd.exdL to the new times. Another entry with the same gUid in the calendar lends
     * its gURL and gUID, and the linkage is then written into fCV.
     */
    private aif_elem UID_Pairing(ItemID pID, tzTime oTim, tzTime dtstart, tzTime dtend, tzTime eX, String gUid, boolean exOnly, int cID) {
        String mi_txt = "UID_Pairing" + txt_EX(eX);
        Time_BEGIN(mi_txt);
        if (fDBG) DebugDB(mi_txt, Combine((oTim == null) ? "" : oTim.disp("oTIM"), " / ", (eX == null) ? "" : eX.disp("sEXD")));

        int id = GetValueID("CATEGORIES");
        int n = GetArrSize(id);
        String Cats = "";
        // Example: engine categories Work and Home give "Work,Home".
        for (int ix = 0; ix < n; ix++) {
            String s = GetVStr(id, ix);
            if (!empty(Cats)) Cats = Cats + ",";
            Cats = Cats + s;
        }

        if (eX == null)
            gUid = Eng("UID");

        String sm = Sum(eX);
        String rr = Eng("RRULE_INT");
        char mode = exOnly ? 'I' : 'U';
        aif_elem a;
        if (!exOnly)
            DispTree(fRD_dat, pID, 'U', mi_txt);
        a = MergeAIF(pID.item, null, mode, oTim, dtstart, dtend, gUid, rr, Cats, sm, fAtt, 0, cID);
        if (a != null) {
            if (!exOnly)
                AdjustExDate(a.iID, oTim, dtstart, dtend);
        }

        // With forced exdates, an entry still lacking a gUID adopts its sUID. emp is taken before
        // that change, so the branch below still sees the earlier empty state.
        boolean forced = fCal.forced_exdates(fDSi, cID);
        String gu = (a != null) ? a.gUID : null;
        boolean emp = empty(gu);
        if (forced && emp) {
            a.gUID = a.sUID;
        }
        if (fDBG) DebugDB(mi_txt, Bo("force", forced) + " / " + Bo("emp", emp) + " / " + AApo("sUID", a.sUID, "gUID", a.gUID, false));

        A_Dbg(1, a);
        // Only entries with an sUID or a valid original time are linked further.
        if (!empty(a.sUID) || a.oTIM.is_valid()) {
            aif_elem b = aif.SearchA_gUID(gUid, cID);
            if (b != null) {
                a.gURL = b.gURL;
                a.gUID = b.gUID;
            }
            A_Dbg(2, a);
            // The full linkage is written when exdates are forced or both the URL and the gUID are
            // known. Otherwise, if a gUID was present from the start, only the original time is
            // written.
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
     * Returns the account of the first slot whose calendar ID matches cID. The result is null for
     * cID <= 0 or when no slot matches.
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
     * Case-insensitive equality in which an empty u never matches.
     */
    private boolean VFnd(String u, String oev) {
        return !empty(u) && eqIgnore(u, oev);
    }


	/**
	 * Returns true when no in-use calendar of the events datastore holds any row. It loads the
	 * datastore if needed, queries each in-use and selected slot with its calendar filter, and
	 * returns false at the first non-zero count. A null cursor counts as zero.
	 */
	public static boolean ChkEmpty() {
		engine_glue du  = uiapp.du;
		datastore fDS = datastore.ds_EVENTS;
		if  (fDS.u==null) actives.LoadIt(du,fDS);
		db_info info = db_info.fDBi[fDS.dbN];
		provisioning.BelbeLor_Only(fDS,true,du);
		for (int i=0; i<info.d_len(); i++) {
			boolean use_i = info.inUse(i) && fDS.sepa_inUse(i);
			if (!use_i) continue;
			int cid = fDS.accs.Dat_cID(i);
			String sel = util.QD0_CAL(cid);
			Cursor cur = util_info.appResolver.query(
					util.EVENTS_URI(),
					ID_CAL_PROJ,
					sel,null,null
			);
			int cnt=0;
			if (cur!=null) {
				cnt=cur.getCount();
				cur.close();
				Log_t("ChkEmpty", nc_(i)+Ass("cID",cid)+" / "+Ass("cnt",cnt)+" "+fDS.dsName);
			}
			if (cnt>0) return false;
		}
		return true;
	}


	/**
	 * Finds the first existing attendee row not yet matched (per inUse) that agrees with att on
	 * being the organizer and on the email, ignoring case. UpdateAttendees marks the returned row
	 * as used, so two equal new attendees map to different rows. Returns -1 when no row fits.
	 */
	private int IndexFound(dat_arr accs, attInfo att, boolean[] inUse) {
		if (fDBG) DebugDB("IndexFound",Apo(att.vE)+" / "+att.vR);
		String email;
        attInfo a2;
        int cnt = accs.cntN();
		for (int i=0; i<cnt; i++) { if (inUse[i]) continue;
            a2 = new attInfo(accs,i);
			if (fDBG) DebugExotic("IndexFound", ic_(i)+Apo(a2.vE)+" / "+a2.vR);
			boolean orgOk = a2.isORG() ==att.isORG();
			if (!orgOk) continue;
			email = a2.vE;
			boolean emailOk = VFnd(email,att.vE);
			if (emailOk) return i;
		}
		if (fDBG) DebugExotic("IndexFound","not found");
		return -1;
	}

	/**
	 * Returns the active calendar ID of slot i, cID_(i,true), only when ok is true, and 0
	 * otherwise. The second lookup is used only in the trace.
	 */
	private int CatInfo(String dbgs, String cat, int mode, String cMat, boolean ok, int i) {
		int cID0 = ok ? fDSi.cID_(i,true) : 0;
		int cID  = fDSi.cID_(i,false);
		if (fDBG) DebugDBE(dbgs,
				ic_(i) + mode_(mode) + " / "
				+ Apo("catNam", cat) + " / "+ Apo("cRef", cMat)
				+ " " + Bo("active", fDSi.is_active(i))
				+ " " + ok_(ok)
				+ " " + cID_(cID)
				+ " " + cID_(cID0)
		,!ok);
		return cID0;
	}

	private String cli_cat(int i) {
		if (!fDS.inUse(i)) return "";
		String cli = fDS.u.category(i);
		if (eqIgnore(cli,"<none>")) return "";
		return cli;
	}

	/**
	 * Compares cat with each slot's client category: modes 0 and 2 by case-insensitive equality,
	 * mode 1 by SameBegin. Returns the active calendar ID of the first matching slot when it is
	 * above 0, and 0 otherwise.
	 */
	private int CatCmp(String cat, int mode, int cnt) {
		boolean ok = false;
		for (int i = 0; i < cnt; i++) {
			String cMat = cli_cat(i);
			if (empty(cMat)) continue;
			if (fDBG) DebugExotic("CatCmp", ic_(i) + Apo(cat) + " " + Apo("cat", cMat));
			if (mode==0) { ok = eqIgnore(cMat, cat); } else
			if (mode==1) { ok = SameBegin(cMat, cat); } else
			if (mode==2) { ok = eqIgnore(cMat, cat); }
			int cID = CatInfo("CatCmp a)",cat, mode, cMat, ok, i);
			if (fDBG) DebugDBE("CatCmp",ic_(i) + cID_(cID) + " / " + ok_(ok),!ok);
			if (ok && cID > 0) return cID;
		}
		return 0;
	}

	/**
	 * Number of slots to search. With multi all calendar rows are used; otherwise the smaller of
	 * the calendar rows and the fDS.u entries, because cli_cat reads fDS.u by the same index.
	 * Example: 5 calendars and 3 entries give 3 without multi and 5 with it.
	 */
	private int CalLen(boolean multi) {
		int len_ac = fDS.u.n();
		int len_da = fDS.accs.cntN();
		int len    = multi ? len_da : Min(len_ac, len_da);
		if (fDBG) DebugExotic("CallLen",Ass("len_ac",len_ac)+" / "+Ass("len_da",len_da)+" => "+len_(len));
		return len;
	}

	/**
	 * Checks that the item's categories v0[0..anz-1] exactly use up the comma list c0. Each
	 * category is cut from the remaining text with CutItem, and the result is true only when the
	 * loop ran to the end and nothing is left. With all set, a category that CutItem leaves in
	 * place ends the loop early and so gives false. Example: if CutItem drops matched items,
	 * "Work,Home" with categories Home and Work ends empty and matches, while the single category
	 * Work leaves "Home" and fails.
	 */
	private boolean eq_cat(String c0, int v0, int anz, boolean all) {
		String c1 = c0;
        String cX;
        String cY;
        int j;
		String ok = "";
		for (j = 0; j < anz; j++) {
			cX = GetVStr(v0, j);
			ok = Combine(ok, ",", cX);
			cY = CutItem(c1, cX, ",");
			// stop when this server category is not part of the client list
			if (all && eq(cY,c1)) {
				break;
			}
			c1 = cY;
		}
		boolean ok1 = (j == anz) && empty(c1);
		if (fDBG) DebugExotic("eq_cat", Bo(ok1)+" / "+Apo("cli", c0) + " <-> " + Apo("srv", ok));
		return ok1;
	}

	/**
	 * One pass of the multi-category search. Modes 1 and 2 look only at client categories
	 * containing a comma (mode 1 with the early stop of eq_cat), and mode 3 only at those without
	 * one. In mode 1 a single item category also matches a client category by case-insensitive
	 * equality. Returns the active calendar ID of the first match, else 0; in mode 1 the result is
	 * -1 when no client category had a comma at all.
	 */
	private int cID_rslt(int cnt, int v0, int anz, int mode) {
		int nnn = (mode == 1 ? -1 : 0);
		for (int i=0; i<cnt; i++) {
			String cMat = cli_cat(i);
			if (empty(cMat)) continue;
			if (mode == 1 && anz == 1) {
				if (eqIgnore(GetVStr(v0, 0), cMat)) return fDSi.cID_(i,true);
			}
			int    j = cMat.indexOf(",");
			if (fDBG) DebugDB("cID_rslt", i_(i)+j_(j)+anz+" / "+Apo("cat", cMat));
			boolean mm = ((mode == 1 || mode == 2) ? j >= 0 : (mode == 3 && j < 0));
			if (mm && eq_cat(cMat, v0, anz, mode == 1)) {
				return fDSi.cID_(i,true);
			}
			if (mm && mode == 1) nnn=0;
		}
		return nnn;
	}

	/**
	 * Runs the three passes of cID_rslt in order and returns the first non-zero result. A -1 from
	 * the first pass means no client category lists several names, and the search ends at once
	 * with 0.
	 */
	private int CheckMultiCat(int v0, int anz, boolean multi, boolean traceOn) {
		if (anz <= 0) return 0;
		boolean trc = fDBG || traceOn;
		int cnt = CalLen(multi);
		int oo0 = cID_rslt(cnt,v0,anz,1);
		if (trc) DebugDB("CheckMultiCat", Apo("c0",GetVStr(v0,0))+" / "+cID_(oo0),traceOn);
		if (oo0 == -1) return 0;
		if (oo0 !=  0) return oo0;
		int oo1 = cID_rslt(cnt,v0,anz,2);
		if (trc) DebugDB("CheckMultiCat", "j>=0 "+cID_(oo1),traceOn);
		if (oo1 != 0)  return oo1;
		int oo2 = cID_rslt(cnt,v0,anz,3);
		if (trc) DebugDB("CheckMultiCat", "j<0 "+cID_(oo2),traceOn);
		return oo2;
	}

	/**
	 * Matches one category by mode, first against the client categories (CatCmp), then against
	 * calendar names: column 1 of fDS.accs for modes 0 and 1, column 0 for mode 2, each prefixed
	 * with fDS.catPrefix. In that fallback, mode 1 is true when the prefixed name starts with cat.
	 * Returns the calendar ID or 0.
	 */
	private int CategoriesCal_Cmp(String cat, int mode, boolean multi) {
		if (fDBG) DebugBlock("CategoriesCal_Cmp",Apo(cat)+" "+Ass("mode",mode));
		int len = CalLen(multi);
		int cID = CatCmp(cat,mode,len);
		boolean ok = cID>0;
        String cMat;
        if (!ok) {
            for (int i=0; i<len; i++) {
                if      (mode==0) cMat = fDS.accs.get(1, i);
                else if (mode==1) cMat = fDS.accs.get(1, i);
                else if (mode==2) cMat = fDS.accs.get(0, i);
                else              cMat = "";
                cMat = fDS.catPrefix+cMat;
                if      (mode==0) ok   = eqIgnore(cMat, cat);
                else if (mode==1) ok   = cMat.startsWith(cat);
                else if (mode==2) ok   = eqIgnore(cMat, cat);
                cID = CatInfo("CategoriesCal_Cmp b)",cat, mode, cMat, ok, i);
                if (ok && cID > 0) break;
            }
        }
		// No match, or a match with a negative ID, reads as 0.
		if (!(ok && cID>=0)) cID=0;
		if (fDBG) DebugEndBlock("CategoriesCal_Cmp");
		if (fDBG) DebugDB("CategoriesCal_Cmp",cID_(cID));
		return cID;
	}

	/**
	 * Finds the calendar for the item's categories. The combined multi-category check runs first;
	 * then each category is tried on its own by exact, prefix and mode-2 match, stopping at the
	 * first positive ID. An item without categories gives 0.
	 */
	private int GetCat(boolean multi, boolean traceOn) {
		boolean trc = fDBG || traceOn;
		int v0 = GetValueID("CATEGORIES");
		int anz = GetArrSize(v0);
		if (trc) DebugBlock("GetCat",n_(anz));
		int cID;
		if (anz > 0) {
			cID = CheckMultiCat(v0, anz, multi, traceOn);
			if (cID == 0) for (int i=0; i<anz; i++) {
				String cat = GetVStr(v0,i);
				if (trc) DebugDB("GetCat",Apo("cN",cat),traceOn);
				cID = CategoriesCal_Cmp(cat, 0, multi);
				if (cID > 0) break;
				cID = CategoriesCal_Cmp(cat, 1, multi);
				if (cID > 0) break;
				cID = CategoriesCal_Cmp(cat, 2, multi);
				if (cID > 0) break;
			}
		} else cID = 0;
		if (trc) DebugEndBlock("GetCat");
		if (trc) DebugDB("GetCat",Apo("cID",cID),traceOn);
		return cID;
	}

	/**
	 * True when some fDS.u entry matches, by its eq, the category acc together with dbN and dbgs;
	 * CategoriesCal passes the account type and the account name there. isActive then receives
	 * that entry's in-use state.
	 */
	private boolean cID_there(String dbgs, String dbN,  String acc, BOOL isActive) {
		if (fDBG) DebugBlock("cID_there",Apo(dbgs)+" "+Apo(acc));
		dat_inUse acc_get = fDS.u;
		int acc_len = acc_get.n();
		boolean found=false;
		for (int used_i=0; used_i<acc_len; used_i++) {
			if (acc_get.eq(this,used_i,acc,dbN,dbgs)) {
				found = true;
				isActive.flag = acc_get.inUse(used_i);
				break;
			}
		}
		if (fDBG) DebugEndBlock("cID_there");
		if (fDBG) DebugDB("cID_there",ok_(found)+" / "+Bo("inUse",isActive));
		return found;
	}

	/**
	 * Returns an opaque random colour, drawing up to 30 times to avoid colours whose red, green
	 * and blue all have their top bit set. Example: 0xFFC0C0C0 masks to 0xFF808080 and is redrawn,
	 * while 0xFF40C0C0 masks to 0xFF008080 and is kept. After 30 rejections opaque black is
	 * returned.
	 */
	private int RandomColor() {
		int col;
		Random rng = new Random();
		for (int i=0; i<30; i++) {
			col = 0xFF000000 | rng.nextInt();
			if ((col & 0xFF808080) != 0xFF808080) {
				return col;
			}
		}
		col = 0xFF000000;
		return col;
	}

	/**
	 * Picks the calendar an incoming item is written to. A sealed slot wins outright; otherwise
	 * the categories are matched. With no match the no-match slot is used, or the remote slot when
	 * separated mode is active and that slot is unused. When profile.creNewCal is set and a
	 * category names no existing calendar of that account, a new calendar is created for it and
	 * the search repeated. Returns 0 when nothing fits.
	 */
	private int CategoriesCal() {
		int cID;
		int sealedInd = fDS.sealed_1.i;
        if (sealedInd>=0) {
            cID = fDS.accs.Dat_cID(sealedInd);
            if (fDBG) DebugDB("CategoriesCal",Ass("seal1",sealedInd)+" / "+cID_(cID));
            return cID;
        }
		int v0 = GetValueID("CATEGORIES");
		int anz = GetArrSize(v0);
		if (fDBG) DebugBlock("CategoriesCal",n_(anz));
		cID = GetCat(false,false);
		if (cID == 0) {
			// -1 when no no-match calendar is configured.
			int nm_int = fDS.u.noMatchSw ? fDS.u.noMatchIndex : -1;
			if (fDS.i_sp_active() &&  !fDS.sepa_inUse(nm_int)) {
				nm_int = fDS.n_remote();
			}
			boolean okN = fDS.accs.cnt_range(nm_int);
			if (fDBG) DebugExotic("CategoriesCal", n_(nm_int)+" / "+Bo("okN", okN));
			String calNam = "";
			String accNam = "";
			String accDom = "";
			if (anz > 0 && okN && profile.creNewCal) {
				accNam = fDS.accs.Dat_Acc(nm_int);
				accDom = fDS.accs.Dat_Typ(nm_int);
				BOOL isActive = Bool();
				for (int i=0; i<anz; i++) {
					String cat = GetVStr(v0, i);
					cat = CutBegin(cat, fDS.catPrefix);
					// The first category, with its prefix removed, that has no calendar yet
					// becomes the name of the new calendar.
					boolean notFound = !cID_there(accNam, accDom, cat, isActive);
					if (fDBG) DebugDBE("CategoriesCal", Apo("cX", cat), !notFound);
					if (notFound) {
						calNam = cat;
						break;
					}
				}
				// When no category is free, the no-match fallback below is not used either.
				if (empty(calNam)) okN=false;
			}
			if (!empty(calNam)) {
				int acc_len = Len(fDSi.aE);
				if (fDBG) {
					DebugDB("CategoriesCal", "creNewCal: "+Bo("noMatchSw",fDS.u.noMatchSw)+" / "+Apo("noMatchIndex",fDS.u.noMatchIndex));
					DebugDB("CategoriesCal", len_(acc_len)+" / "+Bo("okN",okN)+" / "+n_(nm_int)+" / "+(fDS.u==null?"?":Ass("fDS.u.n",fDS.u.n())));
				}
				account srv = fDSi.aE[nm_int].acc;
                account acc = new account(accNam, accDom, calNam);
                acc.col = RandomColor();
				if (fDBG) {
					 DebugDB("CategoriesCal",nc_(nm_int)+srv.disp()+" / "+Apo("cNam",srv.cNam)+" / "+len_(acc_len)+Bo("okN",okN));
					 DebugDB("CategoriesCal",nc_(nm_int)+acc.disp_ext()+" / "+Apo("col",acc.col));
				}
				// These steps run in a fixed order: the account is registered with fDS.ai, the
				// active list is reloaded, the calendar is created and then provisioned. fCreCal
				// is set even when creation reports an error.
				fDS.ai.Update(fDS, acc, true);
				actives.LoadIt(this, fDS);
				short errCod = fDS.ai.CreateAccount(fDS, acc, false, true, true);
				provisioning.cre_account(fDS,acc,this);
				fCreCal = true;
				DebugExotic("CategoriesCal",E(errCod),true);
				if (errCod == 0) {
					// Only on success is the new calendar added to the slot index and the search
					// repeated with multi, so slots beyond fDS.u are included. A hit is also
					// recorded as a HIF_acc and the active list saved.
					int dbN_i = fDSi.insert(fDS,acc);
					if (fDBG) DebugDB("CategoriesCal",ic_(dbN_i)+acc.disp_ext()+" "+Bo("inUse",acc.inUse)+" nach MyIndex");
					if (dbN_i >= 0) fCal.addGoo(dbN_i,accDom);
					cID = GetCat(true,false);
					if (cID > 0) {
						 hif.hd.insert(new HIF_acc(new account(
								calNam, accDom),
								true, hif.ds
						));
						actives.SaveIt(fDS,true,false);
					}
				}
				Log_t("CategoriesCal",Ass("cID",cID));
			} else {
				// When no calendar was created, the no-match slot's calendar is used if that index
				// is in range.
				if (okN) cID = fDSi.cID_(nm_int);
				if (fDBG) DebugDB("CategoriesCal", "try match: "+n_(nm_int)+" / "+cID_(cID));
			}
		}
		if (fDBG) DebugEndBlock("CategoriesCal");
		if (fDBG) DebugDB("CategoriesCal",cID_(cID));
		return cID;
	}

	/**
	 * Debug dump of column-oriented entries: a header line of names, then one line per row. The
	 * row count is taken from the first column, and "color" values are shown in hex.
	 */
	public void DispEntries(String[] entNam, dat_entry[] ent) {
		if (!fDBG) return;
		DebugDB("DispEntries","=start=");
		if (ent == null || ent.length == 0) return;
        String lin = "";
        if (entNam!=null) for (int i=0; i<ent.length; i++) {
            lin = Combine(lin, " / ", entNam[i]);
        }
		DebugDB("DispEntries",lin);
		String val;
        int len = ent[0].value.length;
		for (int rno=0; rno<len; rno++) {
			lin="";
			for (int cno=0; cno<ent.length; cno++) {
				val = ent[cno].value[rno];
				if (entNam!=null && eq(entNam[cno],"color")) lin = Combine(lin, " / ", HexStr(atoi(val)));
				else lin = Combine(lin," / ",Apo(val));
			}
			DebugDB("DispEntries",lin);
		}
		DebugDB("DispEntries","=end=");
	}

	public void DispActiveCals() {
		if (fDBG) DebugDB("DispActiveCals",Bo("noMatchSw",fDS.u.noMatchSw)+" / "+Ass("noMatchIndex",fDS.u.noMatchIndex)+" / "+Ass("n",fDS.u.n()));
	}

	/**
	 * Counts rows whose eventStatus is not 2, the status that ListOfExDates treats as cancelled.
	 * PrepCursors adds the result to dsVis.
	 */
	private int visCnt(Cursor cur) {
		Time_BEGIN("visCnt");
		int cnt=0;
		cur_util cu = new cur_util(cur,false);
		while (cu.CStep()) {
			int eS = cu.DatI("eventStatus");
			if (eS==2) continue;
			cnt++;
		}
		Time_END("visCnt");
		return cnt;
	}

	/**
	 * Opens one cursor per calendar slot into fRN_Array and counts the rows into dsTot. For each
	 * slot it records the original calendar ID and the active one, which is 0 when the slot is not
	 * in use. A slot is queried when its calendar ID is positive and either justCheck is false or
	 * the hash table holds changes for its account. Returns a non-zero code when a normal sync
	 * sees no rows at all or when no slot is in use, and 0 otherwise.
	 */
	public short PrepCursors(boolean justCheck) {
		ds_reset();
		provisioning.BelbeLor_Only(fDS,true,this);
        boolean inUse;
        account acc;
        int cID;
        Cursor cur;
        int num_inUse=0;
		String[] proj = evt.PROJ();
		for (int i=0; i<fDSi.d_len(); i++) {
			fRN_Array[i] = null;
			inUse = fDSi.inUse(i) && fDS.sepa_inUse(i);
			if (inUse) num_inUse++;
			acc = fDSi.acc(i);
			if (acc!=null) acc.inUse=inUse;
			cID = fDS.accs.Dat_cID(i);
			fDSi.cID_orig[i] = cID;
			if (!inUse) cID = 0;
			fDSi.cID_active[i] = cID;
			// Hash-table change and delete counts for the account; del is only traced.
			int chg = HIF_cnt(acc,'C');
			int del = HIF_cnt(acc,'D');
			boolean active = chg > 0 || !justCheck;
			if (active && cID>0) {
				if (fDBG) DebugBlock("PrepCursors",cID_(cID));
				String sel = util.QD0_CAL(cID);
				if (fDBG) {
					DebugDB("PrepCursors",Ass("sel",sel));
					if (profile.exotic) {
						util.DispDBFields(evtURI,proj,sel,null,false);
						if (!setup.isWP)
							util.DispDBFields(evtURI,null,sel,null,false);
					}
				}
				// on failure retry with the optional columns dropped one after the other
				if (!CalQuery(i,cID,proj,sel)) {
					if (!CalQuery(i,cID,URL_PROJ,sel)) evt.NoURL();
					if (!CalQuery(i,cID,ORG_PROJ,sel)) evt.NoORG();
					if (custom.sdk14_plus()) if (!CalQuery(i,cID,VIS_PROJ,sel)) evt.NoVis();
					// With the failing optional columns switched off through evt, the full query
					// is tried once more.
					CalQuery(i,cID,proj,sel);
				}
				if (fDBG) DebugEndBlock("PrepCursors");
			}
			cur = fRN_Array[i];
			String cntStr = "";
			if (cur!=null) {
				int cnt = cur.getCount();
				int vis = visCnt(cur);
				dsVis += vis;
				if (acc!=null) acc.nCnt=cnt;
				cntStr = " / " + Ass("cnt", cnt) + " / " + Ass("vis", vis);
			}
			String typ = fDS.accs.get(3,i);
			if (fDBG) {
				String toBeDone = inUse ? Bo(active,'v') : " ";
				DebugDBE("PrepCursors",Bo(inUse)+toBeDone
						+" "+Ass("i",i)
						+" / "+Ass("chg",chg)
						+" / "+Ass("del",del)
						+" / "+Bo("isG",eq(typ,"com.google"))
						+" "+Bo("force",fCal.forced_exdates(fDSi,cID))
						+(acc==null?"":" "+acc.disp())
						+cntStr
				,!inUse);
			}
			// Stores the account type of the slot in fCal.
			fCal.setGoo(i,typ);
		}
		if (dsTot==0 && fDS.normalSync()) return (short)( fDS.dbN + 20070);
		if (fDBG) DebugDB("PrepCursors",Ass("dsVis",dsVis)+" / "+Ass("dsTot",dsTot));
        disp_dsTot();
        if (fDBG) DebugDB("PrepCursors",Bo("evt.withURL",evt.withURL)+" / "+Bo("evt.withVis",evt.withVis));
        if (num_inUse==0) {
			return fDS.i_sp_active() ? (short) 20063 : (short) 20059;
		}
		return 0;
	}

//-- Display ---------------------------------------------------------------------------------------------------------
private void dispLine(int no, list_STR uu, aif_elem a){
	// Trace line for one ID entry, with its alarm minutes when it has an alarm. Lines for
	// calendars not in uu are flagged.
	String sA= "-";
	if(fAlarms.MyAlarm(a.iID) && fAlarms.sA!=null)
		sA= a.iID_() +": "+ Ass("mins",fAlarms.sA[0]);
	boolean f= uu.fnd(a.cID);
	DebugDBE(i_(no), a.iID_() +" "+ a.cID_() +" / "+ sum_(a.sum) +" "+ sA, !f);
}
/**
 * Calendar IDs from fDS.u, either all of them or only those in use.
 */
private list_STR GetCals(boolean all){
	list_STR u= new list_STR();
	int n= fDS.u.n();
	for(int i=0; i<n; i++){
		if(all || fDS.u.inUse(i)) u.insert(fDS.u.cID(i));
	}
	if(fDBG){
		DebugDB("GetCals", len_(n) +" / "+ size_(u.size()));
		DebugDB("GetCals", Apo("u",u.toStr(" ")));
	}
	return u;
}
/**
 * Traces the ID table in two groups, entries whose calendar is unknown first and then the rest;
 * each line is flagged when its calendar is not in use. The alarm table follows.
 */
private void ADisp(){
	Time_BEGIN_blk("ADisp");
	list_STR uu= GetCals(true);
	int no= 0;
	list_STR uin= GetCals(false);
	Time_BEGIN_blk("ADisp nx");
	int nx= 0;
	for(aif_elem a: aif.al.u.li){
		if(!uu.fnd(a.cID)){ nx++;
		//not in any known calendar
			dispLine(nx,uin,a);
		}
	}
	Time_END_blk("ADisp nx");
	for(aif_elem a: aif.al.u.li){
		if(uu.fnd(a.cID)){ no++;
		//in a known calendar
			dispLine(no,uin,a);
		}
	}
	fAlarms.disp(this,"ADisp");
	Time_END_blk("ADisp");
}
/**
 * Parses one sample address line with attInfo and logs the parsed parts.
 */
private void emwa_line(String p){
	attInfo info= new attInfo(p,"","","",0);
	DebugExotic("emwa_line", info.disp(), true);
}
/**
 * Self-test run from StartR when hidden.EMWA is set. It feeds the parser address lines with and
 * without quotes, angle brackets, escaped commas and closing brackets.
 */
private void emwa_tests(){
	//EMWA
	String p;
	p="Anna Miller <amiller@mail.example"; emwa_line(p);
	p="Anna Miller amiller@mail.example"; emwa_line(p);
	p="\"Anna Miller\" <amiller@mail.example>"; emwa_line(p);
	p="\"Anna Miller\" amiller@mail.example"; emwa_line(p);
	p="Miller, Anna amiller@mail.example"; emwa_line(p);
	p="Miller, Anna<gaga>"; emwa_line(p);
	p="Miller, Anna <gaga>"; emwa_line(p);
	p="\"Miller, Anna\" <amiller@mail.example>"; emwa_line(p);
	p="\"Miller, Anna\"<amiller@mail.example>"; emwa_line(p);
	p="\"Miller\\, Anna\" <amiller@mail.example>"; emwa_line(p);
	p="\"Miller\\, Anna\"<amiller@mail.example>"; emwa_line(p);
	p="Miller, Anna <amiller@mail.example>"; emwa_line(p);
	p="Miller, Anna<amiller@mail.example>"; emwa_line(p);
	p="Miller\\, Anna <amiller@mail.example>"; emwa_line(p);
	p="Miller\\, Anna<amiller@mail.example>"; emwa_line(p);
}
/**
 * On setup.isWP calendars are assumed to exist; otherwise the calendar list is read and the result
 * tells whether it has rows.
 */
private boolean CalsAvail(){
boolean wP8= setup.isWP; if(wP8) return true;
	dat_arr da= new dat_arr(fDS);
	String[] fields= util_events.CALS_FIELDS();
	util_entries.GetEntries(da,util.CALS_URI(),"",fields,false);
	int n= da.cntN();
	int ix= n==0 ? -1 : da.dA[0].index;
	Log_t("CalsAvail",Ass("#calendars",n) +" / "+ Ass("index",ix));
	return (n > 0 || ix >= 0);
}
/**
 * Engine entry point. It runs StartR() and turns any exception into code 500 after logging the
 * stack.
 */
@Override public short StartR(String p, String opt){
	short rc=500;
	try{ rc= StartR();
	}catch(Exception e){ DebugStack("StartDataRead", e); }
	return rc;
}
/**
 * Prepares a read session, in this order: permission and datastore checks, per-slot arrays sized
 * to the slot count, elc, PrepCursors (which fills fRN_Array), the ID table for all calendars, the
 * alarms, and, with calendar hashes, the hash file for all accounts. A non-zero code from any step
 * before the hash load is returned at once. A bad account in the hash load yields 20054, but the
 * remaining steps still run.
 */
public short StartR() throws Exception{
	if(util_perm.Denied("StartR", fDS, true)) return 10403;
	fAllDeleted= false;
	fDS.delFARD= 0;
	ds_vHd= new list_cuev();
	if(fDBG && hidden.do_rar_tests) rrule_wp8.test(this);
	if(hidden.EMWA) emwa_tests();
	FileContents("sysynclib"+datastore.bfi(fDBn),false);
	DispEntries(util_events.CALS_FIELDS(),fDS.accs.dA);
	if(!fDS.withDS()) return 10403;
	fDS.ai.Update(fDS);
	init();
	fCreCal= false;
	DispActiveCals();
	ReportTot(-1);
	//
	int n= fDSi.d_len();
	fDSi.cID_orig= new int[n];
	fDSi.cID_active= new int[n];
	fCal.creGoo(n);
	fRN_Array= new Cursor[n];

	short rc= 0;
	if(elc!=null){
		rc= elc.StartR();
		if(rc!=0) return rc;
	}
	rc= PrepCursors(false);
	if(rc!=0) return rc;
	fDS.nDisp= 20;
	list_STR u= GetCals(true);
	aif.LoadAIF(u);
	aif.DispAIF(false,false);
	fAlarms= new alarms(this);
	if(fDBG) ADisp();
	aif.fAIF_reset= true;
	if(enabled.useCalendarHash){
		account[] accs= db_info.get_accounts(fDS, false);
		fDS.badAcc= LoadHIF(accs,null,3);
		if(fDS.badAcc!=null) rc= 20054;
	}
	// fUseH1 requires hash format 4 or newer and the flag file that EndW writes on each commit.
	fUseH1= (HIF_Version()>=4) && VA_ReadBo("events_h1.txt");
	return rc;
}
//-----------------------------------------------------------------------------------------
private void c_disp(int no, HIF_elem h, aif_elem a, short rc, INT nDel){
	// Trace line for one hash entry during DelZ_FARD; rc and nDel show the outcome of its
	// deletion.
	if(fDBG)
		DebugDB("c_disp", ic_(no) + h.iID_()+" "+h.aID_()+" "+aID_((a!=null) ? a.aID : null)+" "+ h.mode() +" "+ E(rc)+" "+Ass("nDel",nDel) +" "+ h_(h.h) +" / "+ Apo(h.title));
}
/**
 * Walks the hash entries of in-use accounts and counts them per mode. Entries whose ID entry was
 * not seen this session are revived from the hash data in mode 'I'. With bReal, entries in mode
 * 'Z' are deleted through DeleteFields and their row IDs collected in dzu, which EndW subtracts
 * from the hash count. A pending suspend or abort sets duringSuspend instead of duringDelete, and
 * in that case delFARD is not updated.
 */
private void DelZ_FARD(list_STR dzu, boolean bReal){
	Time_BEGIN_blk("DelZ_FARD");
	DebugDB("DelZ_FARD", "start deletion of unsued items: "+fDS.dsName, true);
	// The status texts are saved here and restored at the end, so the datastore shows the same
	// texts afterwards.
	String s1_txt= fDS.s1_txt;
	String s2_txt= fDS.s2_txt;
	boolean brk= uiapp.isSuspend || uiapp.isAbort;
	if(brk) fDS.duringSuspend= true; else fDS.duringDelete= true;
	DebugDB("DelZ_FARD", Bo("isSuspend",uiapp.isSuspend)+" "+Bo("isAbort",uiapp.isAbort)+" "+Bo("brk",brk), true);
	int nZ= 0;
	INT nDel= Int(0);
	int nRaw= 0, nI= 0, nJ= 0, nU= 0, nd= 0, nD= 0, nV= 0, nN= 0;
	int nAif= 0, nAifInUse=0, nOth=0;
	int nAll= 0;
	for(HIF_acc a: hif.hd.li){
		if(!a.inUse) continue;
		for(HIF_elem h: a.u.li){
			nAll++;
			aif_elem al= aif.al.get_elem(h.iID);
			if(al!=null){ nAif++;
				// Entries already found this session are only counted.
				if(al.fnd) nAifInUse++;
				else{
					//re-activate the aif entry with the hash data
					al.aID= h.aID;
					if(!empty(h.sUID)) al.sUID= h.sUID;
					al.mode= 'I';
					al.fnd= true;
				}
			}
			switch(h.mode()){
			case 'R':{ nRaw++;
				}break;
			case 'd':{ nd++;
				}break;
			case 'I':{ nI++;
				}break;
			case 'J':{ nJ++;
				}break;
			case 'U':{ nU++;
				}break;
			case 'D':{ nD++;
				}break;
			case 'Z':{ nZ++;
				if(bReal){
					c_disp(nAll, h, al, DeleteFields(al,'D',nDel,true,true), nDel);
					// delSuspended carries the running total of deleted rows; when no break
					// occurred it becomes delFARD at the end.
					fDS.delSuspended= nDel.i;
					dzu.insert(h.iID);
				} }break;
			case 'V':{ nV++;
				}break;
			case 'N':{ nN++;
				}break;
			default:{ nOth++;
				c_disp(nAll, h, null, (short)0, nDel);
				} break;
			}
		}
	}
	DebugDB("DelZ_FARD", Ass('R',nRaw) +" "+ Ass('I',nI) +" "+ Ass('J',nJ)
		+" "+ Ass('U',nU) +" "+ Ass('d',nd) +" "+ Ass('D',nD)
		+" "+ Ass('Z',nZ) +" "+ Ass('V',nV) +" "+ Ass('N',nN) +" / "+ Ass("aif",nAif) +" "+ Ass("fnd",nAifInUse) +" / "+ Ass("other",nOth) +" / "+ Ass("nDel",nDel), true);
	if(brk) fDS.duringSuspend= false; else{ fDS.duringDelete= false; fDS.delFARD= fDS.delSuspended; };
	fDS.delSuspended= 0;
	fDS.s1_txt= s1_txt;
	fDS.s2_txt= s2_txt;
	Time_END_blk("DelZ_FARD");
}

/**
 * For each event read this session whose stored organizer (org_a) differs from its current one,
 * writes org_a back to the organizer column of its row. rc stays -1 when the update throws.
 */
private void FixOrganizers(){
	Log_t_BEGIN("FixOrganizers");
	int n= 0, i= 0;
	for(cur_event e: ds_vHd.li){
		n++;
		String org_a= e.org_a;
		if(empty(org_a)) continue;
		String s= e.org();
		if(empty(s)) continue;
		boolean eq= eq(org_a,s);
		if(eq) continue;
		int rc= -1;
		try{
			fCV= new ContentValues();
			ToDat("organizer",org_a);
			Uri uri= SyncAdapterUri_cID(Uri.withAppendedPath(evtURI, e.iID()), e.cID(), false);
			rc= util_info.appResolver.update(uri, fCV, null, null);
		}catch(Exception ex){
			DebugStack("FixOrganizers", ex);
		}
		String sPost= eq ? "" : " / "+ Apo(org_a) +" / "+ Apo(e.sum());
		i++;
		DebugDB(i_(i), n +" "+ Apo(s)+sPost +" / "+ Ass("rslt",rc), true);
	}
	Log_t_END("FixOrganizers");
}
/**
 * Commit path, in this order: hash-mode deletion of unused items, the elc end hook, the exception
 * passes (DispEx, FixedEx and, if FixedEx changed rows, DispEx again), touching exceptions, the
 * duplicate check and hash save, then the ID table, the flag file, the calendar list and the
 * organizers. ds_vHd is cleared on every call, commit or not, before the base class runs.
 */
@Override public short EndW(boolean bCommit, VAR_String sErr){
	if(bCommit){
		Time_BEGIN("EndW");
		list_STR dzu= new list_STR();
		if(fDS.is_FARD(this)) DelZ_FARD(dzu,true);
		int ndzu= dzu.size();
		elc_EndW();
		if(enabled.useCalendarHash){
			try{
				DispEx(true,true);
				if(FixedEx()) DispEx(true,false);
			}catch(Exception e){ DebugStack("EndW",e);
			}
			//touch all exceptions (not in WP mode)
			if(!setup.isWP){
				if(fDBG) DebugBlock("TouchAllEx");
				INT nDel= Int(0);
				// Each exception parent with touchAll set gets its rows rewritten; nDel counts
				// them for progress reporting.
				for(exd ex: exd.exdL.li) TouchAllEx(ex,nDel);
				if(fDBG) DebugEndBlock("TouchAllEx");
			}
			if(fDBG) DebugDB("EndW", Parans(fDS.dsName)+" "+HIF_info(null)+" / "+ Ass("dzu",ndzu) +" / "+ Ass("cN",fDS.cN));
			DispHIF_Changes();
			// When duplicates are found, the change tracker runs and the changes are shown again.
			if(FoundDups_sBEG()){
				elc_ChangeTracker("EndW",true);
				DispHIF_Changes();
			}
			SaveHIF(true);
			// Items deleted in DelZ_FARD leave the hash count, which is floored at 0. Example:
			// cHash 3 with 5 deletions becomes 0.
			fDS.cHash-= ndzu;
			if(fDS.cHash<0) fDS.cHash= 0;
		}
		aif.DispAIF(true,false);
		aif.SaveAIF();
		aif.SaveID();
		VA_WriteBo("events_h1.txt", true);
		if(fCreCal){
			if(fDBG) DebugExotic("EndW","SaveIt");
			actives.SaveIt(fDS, true, true);
		}
		if(profile.syncAttToCli && setup.isAndroid) FixOrganizers();
		Time_END("EndW");
	}
	ds_vHd= null;
	return super.EndW(bCommit, sErr);
}
//-----------------------------------------------------------------------------------------
private String Status(String status){
	// Text for an attendee status number from 0 to 4; any other value is shown quoted.
	int ic= IntOf(status);
	switch(ic){
	case 0:			return "NONE";
	case 1:			return "ACCEPTED";
	case 2:			return "DECLINED";
	case 3:			return "NEEDS_ACTION";
	case 4:			return "TENTATIVE";
	}
	return Apo(status);
}
private void DebugAttendees(int i, String sum, attInfo info){
	// Relationship 2, the organizer, prints as a blank; other relationships are shown in
	// parentheses.
	String sRole= (info.vR==2) ? " " : Parans(info.vR);
	DebugDB(sum +(info.isORG() ? "ORG"+sRole : "ATT"+i), info.vE + SP___Parans(info.vN) +" / "+ Status(info.vS));
}
/**
 * Fills fCV with one attendee row: relationship 2 for the organizer, 1 for anyone else. The caller
 * inserts or updates the row with it.
 */
private void PutValues(attInfo info, String event_id){
	//with api 2.2+ an empty status is not written
	boolean statOk= !(custom.an22_plus() && empty(info.vS));
	int rl= info.isORG() ? 2 : 1;
	fCV= new ContentValues();
	ToDat("attendeeEmail", info.vE);
	ToDat("attendeeName", info.vN);
	if(statOk) ToDat("attendeeStatus", info.vS);
	ToDatL("attendeeRelationship", rl);
	ToDat("event_id", event_id);
}
/**
 * Splits the first field of a shadow entry, "status(rel)". v receives the text before "(" and rel
 * the number inside when it is positive; without "(", v is the whole field and rel is unchanged.
 * Example: "1(13)" gives v "1" and rel 13, if Peel_Parans strips the parentheses.
 */
private void GetFields(String[] a, STR v, INT rel){
	int len= Len(a);
	String a0= (len>0) ? a[0] : "";
	v.v= a0;
	int ic= IndexOf(a0,"(");
	if(ic>=0){
		v.v= SubStr(a0,0,ic);
		String sAtt= SubStr(a0, ic);
		String sdRel= Peel_Parans(sAtt);
		int iRel= atoi(sdRel);
		if(iRel>0) rel.i= iRel;
	}
	if(fDBG) DebugDB("GetFields", Apo("v0",v)+" / "+ Ass("rel",rel) +" / "+ Apo("a",a0) +" "+ ic);
}
/**
 * Empty column-major table: one dat_entry per attendee column, each holding n values and index -1.
 */
private dat_arr Get_da(int n){
	int ne= Len(ATT.FIELDS);
	dat_arr da= new dat_arr(fDS);
	da.dA= new dat_entry[ne];
	for(int i2=0; i2<ne; i2++){
		da.dA[i2]= new dat_entry();
		da.dA[i2].index= -1;
		da.dA[i2].value= new String[n];
	}//for i2
	return da;
}
/**
 * One synthetic organizer row: column 3 (relationship) "2", column 2 "1", column 0 the organizer
 * email from uORG, and column 1 the configured organizer name.
 */
private dat_arr GetORGA(){
	dat_arr da= Get_da(1);
	da.set(3,0,"2");
	da.set(2,0,"1");
	da.set(0,0,uORG());			//email
	da.set(1,0,setup.alt_organizerName);
	return da;
}
/**
 * Parses the shadow text of ShadowAttendees back into an attendee table. The first token, the sync
 * flag, is skipped, and two passes run: one counts entries, the other fills them. Each entry
 * "status(rel):email:name" goes to column 2 (status), column 0 (a[1], the email) and column 1 (the
 * remaining parts joined with ":", the name). The first entry defaults to relationship 2 and later
 * ones to 1 unless a (rel) suffix says otherwise.
 */
private dat_arr GetShadowEntries(String sA){
	int n=0;
	tokens x0= new tokens(sA,";");
	x0.NextStr();
	while(true){
		String sT= x0.EscOut(fDS);
		if(empty(sT)) break;
		n++;
	}
	int ne= Len(ATT.FIELDS);
	dat_arr da= Get_da(n);
	INT rel= Int(2);
	tokens x= new tokens(sA, ";");
	x.NextStr();
	int r=0;
	while(true){
		String sT= x.EscOut(fDS);
		if(empty(sT)) break;
		String[] a= Split(sT,":");
		int len= Len(a);
		STR v= Str();
		GetFields(a,v,rel);
		String sn= len > 1 ? a[1] : "";
		String email= len > 2 ? a[2] : "";
		// The relationship, not the status, goes to column 3, matching GetORGA's layout.
		String status= ""+rel.i;
		int i=3;
		da.set(3,r,status);
		da.set(2,r,v.v);
		da.set(0,r,sn);
		while(i < len) email +=":"+ a[i++];
		da.set(1,r,email);
		rel.i= 1;
		r++;
	}
	return da;
}

/**
 * Writes the organizer to the engine, except the placeholder organizer whose email is one of the
 * unknown markers and whose name is "unknown".
 */
private void SetORG(attInfo info, String sx){
	if(fDBG) DebugExotic("SetORG", sx+": "+info.disp() +" / "+ Apo("uORG",uORG()));
	if(fDBG) DebugExotic("SetORG", sx+": "+info.disp() +" / "+ Dat("title"));
	if(eq(info.vE,"<unknown>") || eq(info.vE,"<unknown@unknown.com>"))
		if(eq(info.vN,"unknown"))
			return;

	ToEng(oo.org,			0, info.vE);
	ToEng(oo.org_CN,		0, info.vN);
	ToEng(oo.org_ROLE,		0, info.Role());
}
/**
 * Marks the first row whose email equals sEmail exactly as organizer (relationship "2"). Returns
 * false for an empty email or when no row matches.
 */
private boolean Find_vE(dat_arr parts, String sEmail, String sOrgEmail){
	if(empty(sEmail)) return false;
	int n=  parts.cntN();
	for(int iA=0; iA<n; iA++){
		attInfo info= new attInfo(parts, iA, sOrgEmail);
		if(fDBG) DebugExotic("Find_vE", i_(iA) +" "+ Apo(info.vE));
		if(eq(info.vE,sEmail)){
			parts.set(3,iA,"2");
			if(fDBG) DebugDB("Find_vE", ic_(iA) + "fnd "+ Apo(info.vE));
			return true;
		}
	}
	return false;
}
/**
 * True when the first organizer row has relationship 13, which AttRel gives to "OWNER"; false when
 * there is no organizer.
 */
private boolean RoleOwner(dat_arr parts, String sOrgEmail){
	int n=  parts.cntN();
	for(int iA=0; iA<n; iA++){
		attInfo info= new attInfo(parts, iA,sOrgEmail);
		if(info.isORG()){
			return (info.vR == 13);
		}
	}
	return false;
}
/**
 * The user's own organizer email: the cut server user name when profile.usr_as_org is set, else
 * the configured alternate email.
 */
private static String uORG(){
	return profile.usr_as_org ? profile.serverUsr_cut : setup.alt_organizerEmail;
}
private void rDisp(String sTag, int no, attInfo info, int rel, boolean fnd){
	DebugDB(sTag, ic_(no) + info.disp() +" / "+ Apo("role",info.Role()) +" => "+ attInfo.Role(rel) +" "+ Bo("fnd",fnd));
}




    /**
     * Brings device attendee relationships in line with the shadow copy. A device row that matches
     * a shadow entry by email and name (ignoring case) but has another relationship takes the
     * shadow value. When the shadow organizer is the owner, plain attendees (1) count as 11, the
     * value AttRel gives "ATTENDEE", both in the shadow and for unmatched device rows.
     */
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
                if (rOwn && rS==1) rS = 11;
                if ((rS != attV.vR) && eqIgnore(attS.vE, attV.vE) && eqIgnore(attS.vN, attV.vN)) {
                    values.set(3, i, "" + rS);
                    fDone = true;
                    if (fDBG) rDisp("AdaptRel", i, attV, rS, fDone);

                    break;
                }
            }
            if (!fDone && rOwn && attV.vR==1) {
                values.set(3, i, "" + 11);
                if (fDBG) rDisp("AdaptRel", i, attV, 11, fDone);

            }
        }
    }

    /**
     * Makes sure the device attendee list has an organizer. After AdaptRel, if no row is one, the
     * row with the shadow organizer's email is promoted, else the row with the user's own email.
     */
    private void FindORG(dat_arr values, dat_arr shadow, String sType_log) {
        AdaptRel(values, shadow, sType_log);

        attInfo shOrg = new attInfo(shadow, 0, sType_log);
        shOrg.disp("FindORG", "", this);
        for (int i=0,n=values.cntN(); i<n; i++) {
            attInfo att = new attInfo(values, i, sType_log);
            if (fDBG) DebugExotic("FindORG", ic_(i) + att.disp());
            if (att.isORG()) return;
        }
        if (Find_vE(values, shOrg.vE, sType_log)) return;
        if (Find_vE(values, uORG(), sType_log)) return;
        if (fDBG) DebugExotic("FindORG", "ORG not found");
    }

    /**
     * Copies attendees into the engine. With syncAttToSrv the device rows are used; when there are
     * none, the synthetic organizer is used with hidden.ORGA, else the shadow entries. Without
     * syncAttToSrv no attendees are read. The first organizer goes to the organizer fields with
     * its status cleared, later ones are only traced with "?", and the rest become attendees 0, 1,
     * 2 and so on. A default organizer is added when none was written or when alt_org_always asks
     * for one.
     */
    private short ReadAttendees(String eventID, String shadowKey, String sType_log) {
        Time_BEGIN("ReadAttendees");
        if (fDBG) DebugExotic("ReadAttendees", iID_(eventID) + " / " + Apo(shadowKey));

        dat_arr values = new dat_arr(fDS);
        int nAtt;
        if (profile.syncAttToSrv) {
            util_entries.GetIDEntries(values, util.ATT_URI(), eventID, ATT.FIELDS, false);
            nAtt = values.cntN();
            dat_arr shadow = GetShadowEntries(shadowKey);
            if (fDBG) DebugExotic("ReadAttendees", len_(nAtt));

            // no attendees on the device: use the hidden organizer entry
            if (nAtt == 0 && hidden.ORGA) { values = GetORGA(); nAtt = 1; }

            if (nAtt > 0) FindORG(values, shadow, sType_log);
            else {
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
                if (orgDone) mark = "?";
                else { SetORG(att, sType_log); att.vS = ""; orgDone = true; }
            } else {
                att.ToEng(this, oo, attN);
                attN++;
            }
            DebugAttendees(attN, mark, att);
            if (fDBG) DebugEndBlock("ReadAttendees");
        }

        if ((!orgDone || setup.alt_org_always) && !empty(uORG())) {
            attInfo org = new attInfo();
            SetORG(org, sType_log);
            DebugAttendees(attN, "+", org);
        }
        Time_END("ReadAttendees"); return fErr;
    }

    /**
     * Escapes backslash first and semicolon second, so the backslashes just inserted are not
     * doubled. Example: "a;b" becomes "a\;b" and "a\b" becomes "a\\b".
     */
    private String DoEsc(String s) { return ReplaceAll(ReplaceAll(s, "\\", "\\\\"), ";", "\\;"); }

    /**
     * Serialises the attendee list as the sync flag followed by one "status(rel):email:name;"
     * entry per attendee, with "(rel)" left out for relationship 1. GetShadowEntries reads this
     * format back.
     */
    private String ShadowAttendees(list_attInfo aL) {
        String ret = BoStr(profile.syncAttToCli) + ";";
        for (attInfo a : aL.li) {
            String rol = (a.vR==1)? "" : Parans(a.vR);
            ret += a.vS + rol + ":" + DoEsc(a.vE) + ":" + DoEsc(a.vN) + ";";
        }
        return ret;
    }

    /**
     * Maps engine role names to relationship numbers: ORGANIZER 2, OWNER 13, ATTENDEE 11, anything
     * else 1.
     */
    private int AttRel(String role) {
        if (eq(role, "ORGANIZER")) return 2;
        if (eq(role, "OWNER"))     return 13;
        if (eq(role, "ATTENDEE"))  return 11;
        return 1;
    }

    private attInfo GetOrg(String email) { return attInfo.GetOrg(null, email, null); }

    private attInfo GetOrg() { return attInfo.GetOrg(Eng(oo.org_ORIG), Eng(oo.org), Eng(oo.org_CN)); }

    private attInfo GetAtt(int i) {
        return new attInfo(Eng(oo.att_ORIG, i), Eng(oo.att, i), Eng(oo.att_CN, i), Eng(oo.att_STAT, i),
                AttRel(Eng(oo.att_ROLE, i)));
    }

    /**
     * Builds the attendee list written to the device, organizer first. A valid engine organizer
     * leads, with a placeholder email if its own is empty. Otherwise the first attendee flagged as
     * organizer moves to the front and later ones are downgraded to 1. If there is still none, a
     * synthetic organizer for vE is inserted with hidden.ORGA, or else the first entry is made
     * organizer. Finally empty emails and the user's own organizer email are replaced.
     */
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
                if (!hasOrg && a.isORG()) { aL.insert(0, a); hasOrg = true; }
                else {
                    // only one organizer is allowed
                    if (hasOrg && a.isORG()) a.vR = 1;
                    aL.insert(a);
                }
            }
        }
        aL.disp("GetAtts", this, false);

        if (!hasOrg) {
            attInfo first = aL.hasNext()? aL.next() : null;
            if (first == null || !first.isORG()) {
                if (hidden.ORGA) aL.insert(0, GetOrg(vE));
                else if (first != null) first.vR = 2;
            }
        }

        for (attInfo a : aL.li) {
            // Non-organizers without an email get the placeholder. An organizer without an email,
            // or with the user's own email, takes vE, the account name passed in.
            if (empty(a.vE) && !a.isORG()) a.vE = "<unknown@unknown.com>";
            if (empty(a.vE) || eqIgnore(a.vE, uORG())) a.vE = vE;
        }
        return aL;
    }

    /**
     * Writes the attendees of an event to its device rows and returns fErr. The shadow text is
     * built into fAtt before anything else, so it is kept even when nothing is sent. Each list
     * entry is matched to an unused existing row: changed rows are updated and unmatched entries
     * inserted. With hidden.ORGA and no attendee sync only the organizer is handled. Existing rows
     * left unmatched are blanked on Android (unless hidden.att_del is set) or deleted elsewhere.
     */
    private short UpdateAttendees(String eventID, tzTime t, list_attInfo aL, String sType_log) {
        String sKEY = "UpdateAttendees" + txt_EX(t);
        Time_BEGIN(sKEY); fErr = 0;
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
            // In that mode only the first entry, the organizer, is written.
            if (!profile.syncAttToCli && objN>0 && hidden.ORGA) break;

            if (fDBG) DebugBlock(sKEY, Apo(a.vE));
            int eI = wA? IndexFound(aD, a, af) : -1;

            String eq_log;
            if (eI >= 0) {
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
	for (int e=0; e<nOLD; e++) {
	    if (!af[e]) {
		Uri row = Uri.withAppendedPath(util.ATT_URI(), aD.get(4, e));
		int rV = -1;

		// Blanking writes a placeholder email and status "0" into the row instead of removing it.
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

    /**
     * Copies the tracked reminder of an event into the engine. The alarm time is the start minus
     * the reminder minutes: fStart at 10:00 with 15 minutes gives 09:45. All-day events use the
     * system zone and drop the trailing "Z", so the time stays local. Relies on fStart having been
     * set by ReadDT earlier in ReadFields.
     */
    private short ReadAlarm(String sEID) {
        Time_BEGIN("ReadAlarm"); fErr = 0;
        boolean allDay = DatBo("allDay");

        if (fAlarms.MyAlarm(sEID)) {
            String TZan = DatTZ(fCur, 4, false, true);

            long   mins = fAlarms.DatI(0);
            int    meth = fAlarms.DatI(1);
            String timA = util_time.Time8601(fStart - 60000L*mins, TZan);
            if (allDay) { TZan = util_time.SystemTZ(); timA = CutEnd(timA, "Z"); }
            if (fDBG) DebugDB("ReadAlarm", Ass("mins", mins) + " => " + Apo("timA", timA) + " " + Apo("TZ", TZan) + " " + Bo("allDay", allDay) + " / " + Ass("method", meth));
            ToEng("ALARM_MSG", "alarm");
            ToEngTZ("ALARM_TIME", timA, TZan, false);
            ToEng("ALARM_ACTION", meth);
            ToEng("ALARM_REL", "1");
        }
        Time_END("ReadAlarm"); return fErr;
    }

    /**
     * Writes the single reminder of an event, always with method 1. When a reminder existed (nOLD
     * > 0) with the same minutes and method, nothing is written. Otherwise the existing row, whose
     * ID comes from fAlarms, is updated or a new row inserted, and fAlarms is updated to match.
     * With put false an existing reminder is deleted.
     */
    private short UpdateAlarm(String sEID, tzTime t, boolean put, int mins, int nOLD) {
        String sKEY = "UpdateAlarm" + txt_EX(t);
        Time_BEGIN(sKEY);
        int meth = 1;
        boolean no_change = put && (nOLD>0) && (mins == fAlarms.DatI(0)) && (meth == fAlarms.DatI(1));
        Uri uRMD = null;
        if (!no_change) {
            uRMD = util.RMD_URI();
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

    /**
     * Attendees are written first, then the alarm; an attendee error takes precedence over the
     * alarm result.
     */
    private short UpdateSubFields(String sEID, tzTime t, list_attInfo aL, String sType_log, boolean put, int mins, int nOLD) {
        String sKEY = "UpdateSubFields" + txt_EX(t);
        Time_BEGIN(sKEY);
        short rr = UpdateAttendees(sEID, t, aL, sType_log);
        short nA = UpdateAlarm(sEID, t, put, mins, nOLD);
        short res = (rr == 0)? nA : rr;
        Time_END(sKEY);
        return res;
    }

    /**
     * Puts a time into engine field fld. All-day forces zone "DATE", and a non-empty d (ISO text)
     * is used instead of the milliseconds m.
     */
    private void TimeToEng(int fld, long m, String d, String z, boolean a) {
        if (a) z = "DATE";
        tzTime t = empty(d)? new tzTime(m, z) : new tzTime(d, z);

        ToEngTZ(fld, 0, t, true);

        Debug_T(Key(fld, 0), m, t, a);
    }

    /**
     * Reads the start, end and original time of the current row into the engine and into fStart,
     * fEnd and fTZ, which GetRR and ReadAlarm use later. A missing end comes from the duration.
     * For ad_mode 3 (midnight found only by formatting) the times are passed as text, so the date
     * stays as formatted. Also writes USERZONE, DTZ, OTZ and DTSTART_UZO, and returns the all-day
     * state.
     */
    private boolean ReadDT(boolean fHasOrig) {
        fStart = DatL("dtstart");
        fEnd   = DatL("dtend");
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
        if (ad_mode.i == 3) {
            st = util_time.Time8601(fStart, "");
            en = util_time.Time8601(fEnd,   "");
            ot = util_time.Time8601(odt,    "");
        }
        TimeToEng(oo.dtstart, fStart, st, fTZ,  allDay);
        TimeToEng(oo.dtend,   fEnd,   en, fTZ,  allDay);
        if (fHasOrig) TimeToEng(oo.origTIM, odt, ot, oTZ, oAD);

        // User-zone output applies only to timed events with evt_userZone set and javaZoneOut not
        // set.
        boolean use_userZone = !allDay && profile.evt_userZone && !enabled.javaZoneOut;
        String zone = enabled.javaZoneOut? util_time.SystemTZ() : Dat("eventTimezone");
        ToEng("USERZONE", use_userZone);

        String dtz = util_time.tzInfo(zone);
        // An all-day event in a UTC zone reports "DATE" as its zone.
        if (allDay && is_utc(dtz)) dtz = "DATE";
        ToEng("DTZ", dtz);
        // OTZ follows DTZ when the event and its original instance share the all-day state, else
        // it takes the original's own UTC or date zone.
        ToEng("OTZ", allDay == oAD? dtz : oTZ);

        // DTSTART_UZO: unedited DTSTART with its timezone (system timezone for all-day events)
        tzTime DTSTART_UZO = new tzTime(fStart, fTZ);
        if (allDay) DTSTART_UZO.tz = util_time.SystemTZ();
        ToEngTZ("DTSTART_UZO", DTSTART_UZO, true);
        return allDay;
    }

    /**
     * Builds the extended rule text from the rrule and lastDate columns and the current fStart and
     * fEnd. force_ext is passed through; ReadFields gives the all-day state there.
     */
    private String GetRR(boolean force_ext) {
        String rr = Dat("rrule");
        long   le = DatL("lastDate");
        if (fDBG) DebugExotic("GetRR", Apo(rr) + " / " + le);

        String ret = util_rrule.RR_extended(rr, fStart, fEnd, le, force_ext);
        if (fDBG) DebugExotic("GetRR", Apo("RRULE_INT", ret));

        return ret;
    }

    /**
     * The third argument, named allDay, receives copyToEng from ReadFields, so the rule with its
     * last UNTIL is written to the engine only when copying.
     */
    private void RR_ToEng(String rr, String oTi, boolean allDay) {
        if (allDay) ToEng(oo.rrule, 0, util_rrule.lastUNTIL(rr, oTi));
    }

    private void ToDat_no_rdate() { ToDat("rdate", STR.s_null); }

    /**
     * Clears rdate and lastDate and writes fRR as the rule, null when it is empty.
     */
    private void UpdateRR() {
        ToDat_no_rdate();

        String rr = to_null(fRR);
        if (fDBG) DebugDB("UpdateRR", Apo(rr));
        ToDat("lastDate", STR.s_null);
        ToDat("rrule", rr);
    }

    /**
     * Adjusts the UNTIL of fRR. An UNTIL before the series start fsBEG is replaced by the start.
     * With extendLastUNTIL, a timed UNTIL is moved to 23:59 of its date in fTZ, read as system
     * time and converted to UTC; for example, a timed UNTIL at 08:00 becomes 23:59 of the same
     * day. fRR is rebuilt only when the UNTIL is valid and one of these changes applied.
     */
    private void Check_RR(boolean extendLastUNTIL) {
        STR sRR = Str(fRR); String szU = GetItem(sRR, "UNTIL");
        tzTime tLA = new tzTime(szU);

        boolean oldU = tLA.olderThan(fsBEG);
        if (oldU) tLA.assign(fsBEG, true);
        boolean validU = tLA.is_valid();

        if (extendLastUNTIL && !tLA.is_date()) {
            tLA.new_tz(fTZ); tLA.toDate();
            tLA.time += "T235900"; tLA.tz = "system"; tLA.toUTC(true);
        }

        String v = "i"; if (extendLastUNTIL || oldU) { if (validU) { if (fDBG) DebugExotic("Check_RR", Apo("v", fRR)); fRR = CombineRR(sRR.v, Ass("UNTIL", tLA.time)); v = "n"; }}
        if (fDBG) DebugExotic("Check_RR", Apo(v, fRR) + " / " + Bo("wpExt", extendLastUNTIL) + " " + Bo("oldU", oldU) + " " + Bo("validU", validU));
    }

    /**
     * Mime name for element type m, taken from N_NAME.
     */
    @Override
    protected String MimeName(int m)          { return N_NAME[m]; }

    /**
     * Reads the calendar ID of an event row. If several rows come back the last one wins, and -1
     * means none came back.
     */
    private int My_cID(String eventID) {
        cur_util cu = new cur_util(evtURI, ID_CAL_PROJ, Apo("_id", eventID));
        int cID = -1;
        while (cu.CStep()) {
            cID = cu.DatI(1);
            DebugDB("My_cID", cID_(cID));
        }
        return cID;
    }

    /**
     * Recognises the placeholder event by its exact title. CurID drops such rows, and FixedEx
     * replaces them and deletes the originals.
     */
    private boolean Fake(String e) { return eq(e, "Fake event to work around a calendar issue."); }

    // set the original-event fields of the event again from the element
    private void Fix_it(aif_elem oS, cur_event e) {
        // Rebuilds the original-event and sync IDs of e from the entry's original time, gURL and
        // gUID, and keeps copies in the *_corr fields of oS. With a zero time the original-event
        // ID is empty.
        long   m = oS.oTIM.TimeMilli();
        boolean ad = oS.oTIM.is_date();
        String oEv = (m==0)? "" : tzTime.syID("", m, oS.gURL, oS.gUID, false);
        String syI = tzTime.syID("", m, oS.gURL, oS.gUID, true);

        DebugDB("Fix_it", AApo("oEV", e.oEV(),  "", oEv,  false));
        DebugDB("Fix_it", AAss("ot",  e.ot(),   "", m));
        DebugDB("Fix_it", AAss("oAD", e.oAD(),  "", ad));
        DebugDB("Fix_it", AApo("syID",e.syID(), "", syI, false));

        e.oEV(oEv); oS.oev_corr = oEv;
        e.ot(m); oS.otm_corr = m;
        e.oAD(ad); oS.oad_corr = ad;
        e.syID(syI); oS.sid_corr = syI;
    }



	//-- id of a normal event (no exception date)
	private boolean CurID_Norm(aif_elem a, cur_event cuevV)
	{
		// Returns false for the placeholder event and for rows without a valid start; rows without
		// a valid start are deleted from the provider here. Otherwise the URL, and the gUID from a
		// sync ID, are taken, and an sUID is generated when missing.
		if (Fake(cuevV.sum())) return false;

		if (!cuevV.sb_ok()) // no valid start: remove the item
		{
			DebugDB("CurID norm", "delete " + cuevV.iID());
			Cal_Del.DeleteItems(this, cuevV.iID(), fCal.acc(fDSi, cuevV.cID()), cuevV.cID(), false);
			return false;
		}

		Time_BEGIN("CurID norm");
		a.gURL = cuevV.url();
		if (!empty(cuevV.syID()))
		{
			a.gUID = CutURL(cuevV.syID(), a.gURL);
			if (fDBG)
			{
				DebugDB("CurID norm", Apo("gURL", a.gURL));
				DebugDB("CurID norm", a.dispUID());
			}

			if (!empty(a.gUID)) a.Update_gU(null);
		}

		// sUID_cre stays set once either the cursor event or an empty sUID says the sUID was
		// generated.
		a.sUID_cre = cuevV.sUID_cre || empty(a.sUID);
		if (empty(a.sUID)) a.sUID = aif.Get_sUID(a.aID, a.gUID);

		if (fDBG) DebugDB("CurID norm", "(direct) " + a.sUID_());
		Time_END("CurID norm");
		return true;
	}

	//-- id of an exception date: the gUID comes from the original event
	private boolean CurID_Exc(aif_elem a, cur_event cuevV)
	{
		// Exceptions get mode 'N'. Their gUID comes from the original-event column, not from their
		// own sync ID, and an sUID is generated when missing. This method always returns true.
		Time_BEGIN("CurID exc");
		a.mode = 'N';
		a.gURL = cuevV.url();
		if (!empty(cuevV.oEV())) a.gUID = CutURL(cuevV.oEV(), a.gURL);

		if (a != null && empty(a.sUID))
		{
			a.sUID = aif.Get_sUID(a.aID, a.gUID);
			if (fDBG) DebugDB("CurID exc", "(later) " + a.sUID_());
		}

		Time_END("CurID exc");
		return true;
	}

	//=============================================================================================
	//== id filter
	//-- Get the current id; returns "" for skipped, invisible or failed items.
	@Override
	protected String CurID()
	{
		// Classifies the current row and returns its engine ID, or "" for rows the engine must not
		// see. Columns 0 and 10 of the row locate the ID entry. Rows marked xDel, rows the cursor
		// event cannot read, invisible non-exceptions and placeholders give "". Exceptions are
		// detected from the original-event column or time, or reconstructed from title suffixes,
		// and their linkage is written back when it no longer matches. Invisible exceptions still
		// get their hash updated but return "".
		String cID     = Dat(0);
		String rvCur; // (current) returnvalue
		String sUID    = "";
		sUID = Dat(10);

		aif_elem a = MyAIF("CurID", cID, sUID, true);
		if (a.xDel)
		{
			if (fDBG) DebugDB("CurID", "xDel=true => return " + Apo(""));
			return "";
		}

		boolean fOK = false;
		cur_event cuevV = null;
		Time_BEGIN("CurID curV");
		try // retrieve single event from calendar
		{
			cuevV = new cur_event(this, fCur, a.sUID, a.sUID_cre);

			ds_vHd.insert(cuevV);

			fOK = true;
		}
		catch (Exception exS)
		{
			DebugStack("CurID", exS);
			fOK = false;
		}
		Time_END("CurID curV");

		if (!fOK) return "";

		// fINV is the invisible flag of the cursor event; fEX is set for rows with an
		// original-event ID or a valid original time.
		boolean fINV   = cuevV.eINV(); // this is for removed "deleted events"
		boolean fEX    = !empty(cuevV.oEV()) || cuevV.ot_ok();

		if (!fEX && fINV) return "";

		tzTime oTim;
		if (fDBG) DebugDB("CurID", Apo("eventStatus", cuevV.evs()) + " / " + Bo("eINV", fINV) + " / " + Bo("isEX", fEX));

		// An exception counts as invisible when it is flagged or has no valid start.
		boolean fInvis = fEX && (fINV || !cuevV.sb_ok());

		// Rows renamed by DispEx carry one of these suffixes.
		boolean sumEX = SameEnd(cuevV.sum(), " (EXDATE)") || SameEnd(cuevV.sum(), " (DELETED)");

		boolean axEX;
		// Reconstruction is tried only for a non-exception row that has such a suffix, is not
		// invisible and has a sync ID.
		if (fEX || !sumEX || fINV || empty(cuevV.syID())) // an invisible "dummy"
		{
			axEX = false;
			oTim = null;
		}
		else
		{
			// desperate try to reconstruct the connection via sync_id
			String gUID = CutURL(cuevV.syID(), cuevV.url());
			// ExcConn succeeds when a parent with the same base title holds an orig at this row's
			// start; the row then becomes an invisible exception at that time.
			axEX  = ExcConn(cuevV);

			if (fDBG) DebugDB("CurID", Apo(sUID) + " " + Bo("sumEX", sumEX) + " " + Bo("eINV", fINV) + " / " + Apo("syID", cuevV.syID()));
			if (fDBG) DebugDB("CurID", Apo("gUID", gUID, "sUID", cuevV.sUID) + " / " + Bo("exOK", axEX));

			if (axEX)
			{
				oTim = cuevV.sBEG();

				cuevV.ot(oTim.TimeMilli());
				cuevV.oAD(oTim.is_date());
				fEX = true;
				fInvis = true;
			}
			else
			    oTim = null;
		}

		// provisional: special handling for unforced exdates
		if (!fEX && empty(cuevV.syID()) && !fCal.forced_exdates(fDSi, cuevV.cID()))
		{
			// Without forced exdates and without a sync ID, an original time kept in the hash
			// entry turns the row into an exception. It is invisible when its title carries a
			// suffix.
			int anum = fDSi.index(cuevV.cID(), true);
			HIF_elem H = get_elem(fDSi.aE[anum].acc, a.iID, a.aID);
			if (H != null && tzTime.is_valid(H.ha.oTIM))
			{
				oTim = H.ha.oTIM;
				cuevV.ot(oTim.TimeMilli());
				cuevV.oAD(oTim.is_date());
				fEX = true;
				fInvis = sumEX;

				if (fDBG) DebugExotic("CurID", cuevV.ot() + " " + Bo(cuevV.oAD()) + " / " + cuevV.oTIM().disp());
			}

			if (fDBG) DebugExotic("CurID", "unforced " + Bo("isEx", fEX) + " " + Bo("delEx", fInvis) + " / " + tzTime.disp(oTim));
		}

		// special cases
		if (!fInvis && fEX && cuevV.ot() == cuevV.sb() && sumEX) // filter remains of exdates
			fInvis = true;

		if (Fake(cuevV.sum()))
		{
			DebugDB("CurID", "================================ DEL FAKE " + new tzTime(cuevV.ot()).disp() + " ===============================", true);
			return "";
		}

		// finally -- add attributes for better handling
		String vAttr = fEX ? T_REP((fInvis ? " (INVISIBLE %)" : " (EXDATE %)"), cuevV) : "";
		// Rows with neither a valid start nor a valid original time are marked as deleted in the
		// trace text.
		if ((!cuevV.sb_ok()) && (!cuevV.ot_ok()))
			vAttr += " (DELETED)";

		// marker for rrule
		String rrule = cuevV.dRR();
		if (!empty(rrule)) vAttr += " (RRULE)";

		if (fDBG)
		{
			DebugBlock("CurID", iID_(cuevV.iID()) + " " + Apo(cuevV.sum()) + vAttr);

			cuevV.disp(-1);
		}

		if (fDBG)
		{
			String aInfo;
			if (cuevV.ot_ok())
			{
				long otst = cuevV.ot();
				long bgst = cuevV.sb();
				long diffMins = (otst - bgst) / 60000;
				aInfo = "ot-sb " + Ass("diff", diffMins) + " mins";
			}
			else
				aInfo = "oTim=<none>";

			DebugDB("CurID", aInfo + " / " + Bo("isEX", fEX) + " / " + Bo("delEX", fInvis) + " / " + Apo("vAttr", vAttr));
		}

		// retrieve common info
		boolean atFirst = false;

		// Exceptions and normal events get their IDs by different rules, and only the normal path
		// can reject the row.
		if (fEX)
			atFirst = CurID_Exc(a, cuevV);
		else
			atFirst = CurID_Norm(a, cuevV);

		// Entries rewritten by Fixit carry oTIMcorr, and their corrected IDs are copied into the
		// cursor event.
		if (a.oTIMcorr) Fix_it(a, cuevV);

		if (fDBG) DebugExotic("CurID", a.oTIM_());

		// the main part: evaluate type and selection
		String rvID = "";

		if (atFirst)
		{
			rvID = a.aID;

			//-- look for mirrored events
			if (fInvis || cuevV.ot_ok())
			{
				if (fDBG) DebugDB("CurID", iID_(cuevV.iID()) + " / " + Apo("_sync_id", cuevV.syID()));

				// Get the prefix "finalUID", the dominator for coding EX-dates into sync_info
				String finalUID = a.gURL;

				// The expected sync ID is "<gURL>/<gUID>_<time>", or "<gUID>_<time>" without a
				// URL. Example: gURL "u", gUID "g" and time text "T" give "u/g_T".
				if (!empty(a.gURL)) // externally defined prefix
					finalUID = a.gURL + "/";

				finalUID += a.gUID; // appended by complete finalUID

				tzTime ttim = cuevV.oTIM();

				// The linkage is current when the sync ID equals that text, or equals the
				// original-event ID followed by "_" and the time.
				boolean sOK = eq(cuevV.syID(), finalUID + "_" + ttim.time) ||
				              eq(cuevV.syID(), cuevV.oEV() + "_" + ttim.time);

				// A corrected original time is kept; otherwise the cursor's original time is
				// taken.
				if (!a.oTIMcorr) 
					a.oTIM = ttim;

				AdjustExDate(a.iID, a.oTIM, cuevV.sBEG(), cuevV.sEND());

				if (fDBG) DebugDB("CurID", Apo("gURL", a.gURL));	
				if (fDBG) DebugDB("CurID", a.dispUID());
				if (fDBG) DebugDB("CurID", a.oTIM_() + " / " + Bo("sOK", sOK));

				if (sOK && cuevV.sb_ok() && (cuevV.diff() == 0)) // not yet invisible
				{
					if (fDBG) DebugDB("CurID", "not yet invisible");
					sOK = false;
				}

				// When the linkage is stale, the gUID is taken from another entry with the same
				// sUID in the calendar. With forced exdates, or with a known URL and gUID, it is
				// written back to the row through that entry.
				if (!sOK)
				{
					if (fDBG) DebugDB("CurID", "valid " + Bo("sOK", sOK));

					aif_elem ai = aif.SearchA_gUID(a.sUID, a.cID);

					if (ai != null) a.gUID = ai.gUID;

					// Marks the ID table as changed.
					aif.fAIF_reset = true;

					// fill empty gUID from the original event
					if (empty(a.gUID) && empty(a.sUID))
						a.gUID = CutURL(cuevV.oEV(), a.gURL);

					if (fDBG) DebugDB("CurID", "get " + a.gUID_() + " " + Bo("ai", ai != null) + " / " + Bo("fAIF_reset", aif.fAIF_reset));

					// save the unique gUId hereby
					if (fCal.forced_exdates(fDSi, cuevV.cID()) || (!empty(a.gURL) && !empty(a.gUID)))
					  if (ai != null)
					{
						// Adapt_gUID fills fCV; for an invisible row it also zeroes the start and
						// end.
						fCV = new ContentValues();
						ai.gURL = a.gURL; // this is the pivot object
						Adapt_gUID(ai, a.oTIM, fInvis);
						Uri uri = SyncAdapterUri_cID(Uri.withAppendedPath(evtURI, cuevV.iID()), cuevV.cID(), false);
						DebugDB("CurID", "force gUID: update " + Ass("rslt", util_info.appResolver.update(uri, fCV, null, null)));
					}
				}

				// Invisible exceptions end here with "" as the result, after their linkage has
				// been handled.
				if (fInvis) 
					atFirst = false;
			}

			Time_BEGIN("CurID hash");
			boolean oTIMcorr;
			if (a != null)
			{
				a.cID = cuevV.cID();

				oTIMcorr = a.oTIMcorr;
			}
			else
			  oTIMcorr = false;

			try
			{				
				// The hash comparison also runs for invisible exceptions (last argument true), so
				// their hash entry stays current.
				isChanged = !SameHash('R', cuevV, a, cuevV.sum(), oTim, true, !atFirst);
			}
			catch (Exception exHb)
			{
				DebugStack("CurID", exHb, true);
			}

			long HashID = a != null ? a.hash : 0;
			if (fDBG) DebugDB("CurID", Ass("# cals", fDS.accs.cntN()) +
			                             " / " + cID_(cuevV.cID()) + " / " + iID_(cuevV.iID()) + " / " + Ass("eID", rvID) +
			                             " / " + Bo("delEX", fInvis) + " / " + Bo("a", a != null) +
			                             " / " + h_(HashID) + " / " + Bo("fChanged", isChanged) + " / " + Bo("corr", oTIMcorr) + " / " + ok_(atFirst));

			// A changed row asks for all exceptions of its parent to be rewritten at commit.
			if (isChanged) TouchPrep(cuevV.iID());
			Time_END("CurID hash");
		}

		if (fDBG) DebugEndBlock("CurID");

		rvCur = atFirst ? rvID : "";
		if (fDBG) DebugDB("CurID", "return " + Apo(rvCur));	 
		return rvCur;
	}

	private boolean ExcConn(cur_event cuevV)
	{
		// Ties a suffix-titled row to an exception parent. The parent is the one whose base title
		// equals the row title without " (EXDATE)" or " (DELETED)", and it must already hold an
		// orig at the row's start. A new invisible orig for this row is then appended, with its
		// sUID used as gUID. Returns whether such an orig existed.
		tzTime oTim = cuevV.sBEG();

		String dispUidP = CutEnd(CutEnd(cuevV.sum(), " (EXDATE)"), " (DELETED)");
		exd e = null;
		for (exd elem : exd.exdL.li)
			if (eq(elem.base_sum, dispUidP))
		{
			e = elem;
			break;
		}

		if (e == null) return false;

		if (fDBG) DebugDB("ExcConn", sum_(dispUidP) + " FOUND / " + oTim.disp());

		boolean fExist = false;
		for (oInfo orig : e.orig)
		{
			if (fDBG) DebugExotic("ExcConn", orig.oTIM_());
			if (oTim.eq(orig.oTIM)) { fExist = true; break; }
		}

		if (fExist)
		{
			oInfo nOrg = new oInfo(e);
			nOrg.iID = cuevV.iID();
			nOrg.aID = null;
			nOrg.cID = cuevV.cID();
			nOrg.oTIM.assign(oTim);
			nOrg.dBEG.assign(oTim);
			nOrg.eINV = true;
			nOrg.sUID = cuevV.sUID;
			nOrg.gUID = cuevV.sUID;
			nOrg.sum  = cuevV.sum();
			nOrg.a = null;

			e.orig.add(nOrg);
		}

		return fExist;
	}


	//=============================================================================================
	public boolean CalQuery(int num, int anum, String[] fListA, String wVal)
	{
		// Runs an events query for slot num; anum is used only in the error trace. Returns false
		// only when the query throws, which lets PrepCursors retry with fewer columns.
		boolean fOK = false;

		try
		{
			Cursor CUR = util_info.appResolver.query(evtURI, fListA, wVal, null, null);
		    int iCnt   = 0;

			if (CUR != null)
			{
				iCnt = CUR.getCount();
				// A cursor is stored only when the query returns one; a null cursor still counts
				// as success with zero rows. A cursor stored earlier for this slot is closed and
				// its rows are taken out of the total.
				if (fRN_Array[num] != null)
				{
					dsTot -= fRN_Array[num].getCount();
					fRN_Array[num].close();
				}
				fRN_Array[num] = CUR;
			}

			if (fDBG) DebugDB("CalQuery", ic_(num) + Apo("sel", wVal) + " / " + Ass("cnt", iCnt));

			dsTot += iCnt;

			fOK = true;
		}
		catch (Exception exCQ)
		{
			DebugStack("CalQuery", exCQ);
			DebugDB("CalQuery", cID_(anum) + " " + exCQ.getMessage());
		}

		return fOK;
	}

	private short ReadCategories(ItemID iID, String pList)
	{
		//-- get categories
		Time_BEGIN("ReadCategories");

		int ind = 0, rType = GetValueID("CATEGORIES");
		if (empty(pList))
		{
			// try to find an alternate
			int CAid = DatI("calendar_id");
			boolean engCRC_ = fDS.engCRC;

			for (int i = 0, cnt = fDS.accs.cntN(); i < cnt; i++)
			  if (fDSi.is_cID(CAid, i))
			{
				pList = fDS.u.category(i);
				if (engCRC_ && pList.startsWith(fDS.catPrefix)) pList = "";

				break;
			}
		}

		if (fDBG || enabled.aDBG) DebugDB("ReadCategories", iID.PairInfo("cat", pList), enabled.aDBG);

		tokens TKS = new tokens(pList, ",");

		String qStr;
		while (!(empty(qStr = TKS.NextStr())))
		{
			boolean itV2 = eqIgnore(qStr, "<none>");

			if (fDBG) DebugDB("ReadCategories", Ass("ind", ind) + " " + Apo(qStr) + " / " + Bo("<none>", itV2));

			if (!itV2)
			{
				ToEng(rType, ind, qStr);
				ind++;
			}
		}

		Time_END("ReadCategories");

		//-- end categories
		return 0;
	}

	private void UniqueAdd(LinkedList<tzTime> orig, tzTime timX)
	{
		// Inserts a copy of timX into orig, which is kept sorted by milliseconds, skipping invalid
		// times and times already present. Example: with 100 and 300 in the list, 200 is inserted
		// at index 1, and a second 300 is dropped.
		boolean rv = timX.is_valid();

		if (rv)
		{
			long timi = timX.TimeMilli();

		    int rvu = 0;
		    list_util<tzTime> uli = new list_util<tzTime>(orig);
		    for (tzTime oTIM : uli.li)
		      if (oTIM.TimeMilli() < timi) rvu++;
		      else
		      {
		        if (oTIM.TimeMilli() == timi) rv = false;
		        break;
		      }

			if (rv) uli.insert(rvu, new tzTime(timX));
		}

		DebugDB("UniqueAdd", timX.disp() + " " + (rv ? "ADD" : "---"));
	}

	private void AdjustExDate(String iID, tzTime oTIM, tzTime dBEG, tzTime dEND)
	{
		// Updates the times of the first orig whose row ID is iID and then stops; nothing happens
		// when no orig matches.
		for (exd e : exd.exdL.li)
		  for (oInfo o : e.orig)
		    if (eq(o.iID, iID))
			{
			  o.oTIM.assign(oTIM);
			  o.dBEG.assign(dBEG);
			  o.dEND.assign(dEND);

			  if (fDBG)
			  {
			    DebugDB("AdjustExDate", "found: " + iID_(iID));
			    o.disp("AdjustExDate", false);
			    DebugDB("AdjustExDate", o.oTIM_());
			    DebugDB("AdjustExDate", o.dBEG.disp("dBEG"));
			    DebugDB("AdjustExDate", o.dEND.disp("dEND"));
			  }

			  return;
			}
	}

	
	private void DispEx(boolean fDel, boolean fCorr)
	{
		// Walks every exception parent. Duplicates are removed first, then each invisible or
		// start-less orig is checked. With fCorr its title becomes the base title plus " (EXDATE)"
		// when the parent has a base row and a valid base time, else plus " (DELETED)". When the
		// parent lacks these and deleteUnusedEX and fDel are both set, the orig's entry is marked
		// xDel, dropped from the list and deleted with mode 'k' after the loop.
		int oCnt = 0;

		String aCntS = exd.size_();
		if (exd.size() == 0)
		{
			if (fDBG) DebugExotic("DispEx", aCntS);

			return;
		}

		Time_BEGIN_blk("DispEx", aCntS);

		// doDel needs both the setting and fDel; EndW and ListOfExDates pass true, UpdateExDates
		// passes false.
		boolean doDel = enabled.deleteUnusedEX && fDel;

		for (exd e : exd.exdL.li)
		{
			list_util<oInfo> XU = new list_util<oInfo>(e.orig);
			int cnt = XU.size();
			String xCnt = (cnt == 0) ? "" : (" / " + n_(cnt));
			String rowID = i_(++oCnt); 
			if (fDBG) DebugBlock(rowID, sum_(e.base_sum) + xCnt);

			// The parent counts as valid only with a base row and a valid base time.
			boolean xDelV = !empty(e.base_iID) && tzTime.is_valid(e.bTIM);

			// dup logic
			RemoveDupOrigs_P(e);

			list_STR toDelete = null;
			if (doDel) toDelete = new list_STR();

			if (fDBG) DebugExotic(rowID, e.disp());
			if (fDBG) DebugExotic(rowID, e.disp_range() + " / " + Bo("p_valid", xDelV));

			//-- last transition, go through the whole list
			Time_BEGIN("DispEx elems");
			while (XU.hasNext())
			{
			  oInfo o = XU.next();
			  boolean fDel_ = o.eINV || !o.dBEG.is_valid();

				if (fDBG) DebugDB(rowID, o.disp1());
				if (fDBG) DebugDB(rowID, o.iID_() + " / " + o.disp2() + " / " + Bo("inv", fDel_));

				if (fDel_)
				{
					// correct the title of invisible elements
					if (fCorr && o.a != null)
					{
						String App = xDelV ? " (EXDATE)" : " (DELETED)";
						String ntitl;

						if (!empty(e.base_sum))
						   ntitl = CutSum(e.base_sum) + App;
						else
						   ntitl = CutSum(o.sum) + App; // filter previous corrections

						boolean eqSumX = eq(o.sum, ntitl);

						if (fDBG) DebugExotic(rowID, Bo("eqSum", eqSumX) + " / " + Apo(o.sum) + " " + Apo(ntitl) + " / " + Apo("base_sum", e.base_sum));

						if (!eqSumX) TouchTitle(o, ntitl, hidden.CUMO);
					}

					// normally all invisible exdates can be deleted in case of enforced <deleteUnusedEX>
					if (!xDelV && (doDel || fDBG))
					{		
						aif_elem a = aif.al.get_elem(o.iID);

						// summary is only needed for debugging
						String sum = !fDBG ? null : (a == null) ? "a==null" : (Apo("a.iID", a.iID) + " / " + Apo("a.aID", a.aID) + " / " + Bo("o.eINV", o.eINV) + " / o.dBEG" + o.dBEG.TimeMilli());

						// in case of enabled deleteUnusedEX already here
						if (doDel && (a != null))
						{
							toDelete.insert(a.aID);
							XU.remove();

							// xDel makes CurID return "" for the row.
							a.xDel = true;
						}

						if (fDBG) DebugDB("DispEx elems", rowID + "Prep REMOVE: " + sum);
					}
				}
			}

			if (doDel) DelK(toDelete);
			Time_END("DispEx elems");

			if (fDBG) DebugEndBlock(rowID);
		}

		Time_END_blk("DispEx");
	}

    private static final String EXDATEEND = " (EXDATE)";

    /**
     * Deletes an item by its engine ID with mode 'k' as a hard delete, which also removes it from
     * the exception list.
     */
    private void DelK(String aID) {
        short rslt = DeleteFields(new ItemID(aID), 'k', Int(), true, true);
        if (fDBG)
            DebugDB("DelK", Apo("aID", aID) + " / " + E(rslt));
    }

    private void DelK(list_STR li) {
        for (STR s : li.li)
            DelK(s.v);
    }

    /**
     * Writes one exception row. Without an ID entry, a new one is created with the title "<base
     * title> (EXDATE)" and a new aID, and the row is inserted; otherwise row o.iID (or a.iID when
     * o is null) is updated. is_fixed writes the linkage, and when the two times agree (as they
     * always do for inserts) on a suffix-titled entry, the row is also set invisible. A new row
     * lasts one day or one hour; an update moves dtstart to dBEG.
     */
    private void FixItInDB(oInfo o, tzTime exc, tzTime dBEG, aif_elem a,
                           boolean is_fixed) {
        fCV = new ContentValues();
        Boolean isNew = a == null;
        String oEV = "";
        if (isNew) {
            String base_sum;
            if (o == null)
                base_sum = "unknown";
            else
                base_sum = o.parent.base_sum;
            a = new aif_elem(this, base_sum + EXDATEEND);
            a.aID = aif.CreateNewID();
            if (o != null) {
                a.cID = o.cID;
                a.sUID = o.sUID;
                a.gUID = o.gUID;
                oEV = o.oEV;
                ToDat_CA(o.cID);
            }
            ToDat("title", a.sum);
        }
        if (o != null && !empty(o.parent.oEV))
            oEV = o.parent.oEV;
        String iID = "";
        if (o == null)
            iID = a.iID;
        else
            iID = o.iID;
        String aID = "--";
        if (o != null && o.a != null)
            aID = o.a.aID;
        else if (a != null)
            aID = a.aID;
        if (!exc.is_valid())
            ToDat_no_rdate();
        if (fDBG) {
            String S = dBEG.disp("dBEG") + " / " + exc.disp("oTIM") + " / "
                    + Bo("force", is_fixed) + " / " + aID_(aID);
            DebugExotic("FixItInDB", S);
        }
        // The variable dtend holds exc's time for inserts and dBEG's time for updates, where it is
        // written as the start.
        long dtstart = exc.TimeMilli();
        long dtend = 0L;
        if (isNew)
            dtend = dtstart;
        else
            dtend = dBEG.TimeMilli();
        // The parent's date form decides the zone form of exc.
        boolean cal_date = o != null && o.parent.bTIM.is_date() ? true : false;
        exc.new_tz(cal_date);
        if (is_fixed) {
            ToDat_exc(exc, oEV, a, true);
            if (dtend == dtstart) {
                if (SameEnd(a.sum, EXDATEEND) || SameEnd(a.sum, " (DELETED)")) {
                    ToDat_evs(true);
                    if (o != null)
                        o.eINV = true;
                }
            }
        }
        boolean all_day = dBEG.is_date();
        ToDatBo("allDay", all_day);
        if (isNew) {
            // Example: a timed exception at 10:00 is inserted as 10:00 to 11:00, and an all-day
            // one spans one day.
            WriteTime(dtstart, dtstart + (all_day ? 86400000L : 3600000L), all_day, false,
                    true);
            ToDat_TZ(exc, false, all_day, true);
        } else {
            ToDatTA("dtstart", dtend, all_day);
            // Without an orig, the update clears dtend.
            if (o == null) {
                ToDat("dtend", null);
            }
        }
        Uri uri = evtURI;
        // an insert leaves the result at 0, only an update reports its row count
        int result = 0;
        try {
            if (!isNew)
                uri = Uri.withAppendedPath(uri, iID);
            uri = SyncAdapterUri_cID(uri, a.cID, true);
            if (!isNew)
                result = util_info.appResolver.update(uri, fCV, null, null);
            else {
                Uri uri2 = util_info.appResolver.insert(uri, fCV);
                // A successful insert gives o the new row ID, the new title, its original time as
                // start and the new entry.
                if (uri2 != null) {
                    iID = util.LastPathSegment(uri2);
                    if (o != null) {
                        o.iID = iID;
                        o.sum = a.sum;
                        o.dBEG.assign(o.oTIM);
                        o.a = a;
                    }
                }
                a.iID = iID;
                DebugDB("FixItInDB", Bo(uri2 != null));
            }
        } catch (Exception e) {
            DebugStack("FixItInDB", e);
        }
        if (fDBG)
            DebugDB("FixItInDB", util.url_(uri) + " / " + iID_(iID) + " / "
                    + Bo("force", is_fixed) + " " + Ass("rslt", result));
    }

    private oInfo AnotherExcO(oInfo o) {
        return AnotherExcO(o.parent, o.iID, o.oTIM);
    }

    /**
     * Returns another orig of parent p at the same original millisecond, with a non-empty row ID
     * other than iID. Returns null when p or its list is missing or no orig matches.
     */
    private oInfo AnotherExcO(exd p, String iID, tzTime tim) {
        if (p == null || p.orig == null)
            return null;
        for (oInfo o : p.orig) {
            if (empty(o.iID))
                continue;
            if (eq(o.iID, iID))
                continue;
            if (tzTime.eq_ms(o.oTIM, tim))
                return o;
        }
        return null;
    }

    /**
     * Chooses the gUID for a parent's exceptions. The first distinct gUID seen is the default, but
     * a gUID that occurs more than once wins. Example: gUIDs A, B, B give B, while A, B give A.
     * n_eq is only traced.
     */
    private String Exc_gUID(exd p) {
        String gUID = null;
        String prf = null;
        int n_eq = 0;
        list_STR gUID_Duplikaten = new list_STR();
        for (oInfo o : p.orig) {
            STR s = Str(o.gUID);
            boolean known = gUID_Duplikaten.fnd(s);
            if (fDBG)
                DebugExotic("Exc_gUID", o.gUID_() + " " + Apo(o.sum) + " / "
                        + Bo(known) + " / " + n_(n_eq));
            if (known) {
                if (empty(prf)) {
                    prf = o.gUID;
                    n_eq++;
                } else if (eq(s, prf))
                    n_eq++;
            } else {
                if (empty(gUID)) {
                    gUID = o.gUID;
                    n_eq = 1;
                }
                gUID_Duplikaten.insert(s);
            }
        }
        if (fDBG)
            DebugDB("Exc_gUID", Apo("tmp", gUID, "prf", prf) + " " + n_(n_eq)
                    + " / " + Ass("li", gUID_Duplikaten.size()));
        // a gUID seen more than once is preferred
        if (!empty(prf))
            gUID = prf;
        return gUID;
    }

    /**
     * Writes the chosen gUID as the _sync_id of the base row. The parent keeps it only when the
     * update changed a row.
     */
    private void Check_gUID(exd p) {
        String gUID = Exc_gUID(p);
        if (empty(gUID))
            return;
        fCV = new ContentValues();
        ToDat("_sync_id", gUID);
        Uri uri = Uri.withAppendedPath(evtURI, p.base_iID);
        uri = SyncAdapterUri_cID(uri, p.cID, true);
        int result = util_info.appResolver.update(uri, fCV, null, null);
        if (result > 0)
            p.gUID = gUID;
        if (fDBG)
            DebugExotic("Check_gUID", util.url_(uri) + " / " + Ass("rslt", result));
    }

    /**
     * Repairs the exception rows of each parent that has a base row, and returns whether any row
     * was changed so callers can re-run DispEx. An orig is left alone when its time has no offset
     * from the base, its date form matches the parent, it is not the placeholder, and its gUID
     * fits the calendar rule. Placeholders get a fresh exception row and their own row is queued
     * for deletion with mode 'q'; others go through Fixit. DelDoubleEx runs last for each parent.
     */
    private boolean FixedEx() throws Exception {
        Time_BEGIN_blk("FixedEx");
        boolean fixed = false;
        for (exd p : exd.exdL.li) {
            if (fDBG) {
                DebugExotic(p.base_iID, p.disp());
                DebugExotic(p.base_iID, p.disp_range());
            }
            if (empty(p.base_iID)) {
                if (fDBG)
                    DebugDB("FixedEx", "no base_iID");
                continue;
            }

            ArrayList<String> to_del = new ArrayList<>();
            boolean is_all_day = p.bTIM.is_date();
            int m = exd.orig_size(p.orig);
            if (m > 0 && fDBG)
                DebugBlock(p.base_iID, Apo(p.base_sum) + " / " + n_(m));
            if (m > 0) {
                Exc_gUID(p);
                // An empty parent gUID is filled in on the base row.
                if (empty(p.gUID))
                    Check_gUID(p);
            }
            for (oInfo o : p.orig) {
                long offs = o.offs_corr(p.bTIM);
                boolean forced_exdates = fCal.forced_exdates(fDSi, o.cID);
                boolean cal_date = o.oTIM.is_date() ? true : false;
                String sum = o.a == null ? o.sum : o.a.sum;
                boolean War_fake = Fake(sum);
                if (fDBG) {
                    DebugDB("FixedEx", o.oTIM_() + " / " + o.dBEG.disp("o.dBEG"));
                    DebugExotic(o.iID_(),
                            Ass("offs", offs / 1000)
                                    + " / "
                                    + Bo("uForce", forced_exdates)
                                    + " / "
                                    + Bo("pAD", is_all_day)
                                    + " / "
                                    + Bo("oAD", cal_date)
                                    + " / "
                                    + DispUID(o.sUID, o.gUID, p.sUID, true)
                                    + " / " + Apo(sum));
                }
                if (!o.oTIM.is_valid()) {
                    if (fDBG)
                        DebugDB("FixedEx", "invalid oTIM");
                    continue;
                }
                // With forced exdates an orig needs a gUID; otherwise its gUID must equal its own
                // sUID or the parent's gUID.
                boolean update_violated = false;
                if (forced_exdates)
                    update_violated = empty(o.gUID);
                else {
                    update_violated = (!eq(o.gUID, o.sUID) && !eq(o.gUID,
                            p.gUID));
                }
                if (offs == 0 && is_all_day == cal_date
                        && !War_fake
                        && !update_violated
                        ) {
                    continue;
                }
                else
                    DebugExotic("FixedEx", "still here ...");
                fixed = true;
                if (War_fake) {
                    if (fDBG)
                        DebugDB("Fake", Apo(sum));

                    if (fDBG)
                        DebugBlock("Fake", o.iID_());
                    String iID = o.iID;
                    if (!empty(iID))
                        to_del.add(iID);
                    // Dropping the entry makes FixItInDB insert a new row, and on success it sets
                    // o.a, so the hash is recorded only then.
                    if (o.a != null) {
                        o.a.xDel = true;
                        o.a = null;
                    }
                    FixItInDB(o, o.oTIM, o.dBEG, o.a, true);
                    if (o.a != null)
                        UpdateHashes(o.a, o.a.cID, o.a.cID, 'm', o.sum, "", o.a.rr, o.oTIM);
                    if (fDBG)
                        DebugEndBlock("Fake");
                } else
                    Fixit(0, p, o, forced_exdates);
            }
            if (m > 0 && fDBG)
                DebugEndBlock(p.base_iID);

            for (String iID : to_del) {
                if (fDBG)
                    DebugBlock("Delete", Apo(iID));
                DeleteFields_iID(iID, 'q', true, true);
                if (fDBG)
                    DebugEndBlock("Delete");
            }
            if (fDBG)
                DebugDB("FixedEx", Bo("is_fixed", fixed));
            if (DelDoubleEx(p))
                fixed = true;
        }
        Time_END_blk("FixedEx");
        return fixed;
    }

    /**
     * Rewrites one orig's row from its original time and records its hash, 'm' when it is
     * invisible and 'C' otherwise, then sets oTIMcorr so CurID copies the corrected IDs. Without
     * an ID entry nothing happens. With forced exdates a missing gUID is replaced by the sUID. A
     * negative cnt leaves the index out of the trace.
     */
    private void Fixit(int cnt, exd p, oInfo o,
                       boolean forced_exdates) {
        String S = (cnt < 0) ? "" : i_(cnt) + " ";
        if (o.a == null) {
            if (fDBG)
                DebugExotic("FixIt", o.sum + " " + Bo("o.a", false));
            return;
        }
        o.a.oTIM.assign(o.oTIM);
        if (fDBG) {
            DebugBlock("FixIt", o.sum);
            DebugDB("FixIt",
                    S + o.iID_() + " " + o.aID_() + " / " + o.oTIM_());
            DebugDB("FixIt",
                    S + "a." + o.a.iID_() + " a." + o.a.aID_() + " / "
                            + o.a.oTIM_() + " / " + Bo("uForce", forced_exdates));
        }
        if (forced_exdates && (empty(o.gUID) || empty(o.a.gUID))) {
            o.gUID = o.sUID;
            o.a.gUID = o.a.sUID;
            if (fDBG)
                DebugExotic("FixIt", "assign");
        }
        if (fDBG)
            DebugDB("FixIt", "o." + o.sUID_() + " / o." + o.gUID_() + " => p."
                    + gUID_(p.gUID));
        // Without forced exdates the linkage is written when the orig or the parent has a gUID.
        boolean gUID_forced = !forced_exdates && (!empty(o.gUID) || !empty(p.gUID));
        FixItInDB(o, o.oTIM, o.dBEG, o.a, forced_exdates || gUID_forced);
        if (fDBG)
            DebugDB("FixIt", Bo("gForce", gUID_forced)
                    + " / " + Bo("eINV", o.eINV) + " / " + o.oTIM_()
                    + " / " + Bo("o.a", o.a == null ? false : true));
        int mm = 'C';
        if (o.eINV)
            mm = 'm';
        UpdateHashes(o.a, o.a.cID, o.a.cID, (char) mm, o.sum, "", o.a.rr, o.oTIM);
        o.a.oTIMcorr = true;
        if (fDBG)
            DebugEndBlock("FixIt");
    }

    /**
     * Removes exceptions that duplicate another: an EXDATE orig whose gUID is set and equal to
     * that of another orig at the same original time. The row is deleted (except on setup.isWP), a
     * 'D' hash entry is recorded and the orig is dropped from the parent. Returns whether any orig
     * was removed; an exception is logged and ends the loop.
     */
    private boolean DelDoubleEx(exd q) {

        boolean dbg = fDBG ? true : false;
        boolean found = false;
        boolean compare_sUID = false;
        int cnt = 0;
        boolean forced = fCal.forced_exdates(fDSi, q.cID);
        boolean a_exists = true;
        String a_gUID = null;

        list_util<oInfo> it = new list_util<oInfo>(q.orig);
        int m = it.size();
        String text = q.base_iID + " " + Apo(q.base_sum) + " / " + n_(m);
        if (fDBG) {
            if (m == 0)
                DebugDB("DelDoubleEx", text);
            else
                DebugBlock("DelDoubleEx", text);
        }
        if (m == 0) {
            return false;
        }
        try {
            while (it.hasNext()) {
                oInfo o = it.next();
                a_gUID = null;
                a_exists = true;
                boolean is_EXDATE = o.is_EXDATE();
                boolean g = !empty(o.gUID);
                oInfo o2 = AnotherExcO(o);
                if (o2 == null) {
                    a_exists = false;
                } else {
                    a_gUID = o2.gUID;
                }
                compare_sUID = eq(o.gUID, a_gUID);
                // an EXDATE with the same gUID as another exception at the same time is a double
                boolean is_double = is_EXDATE && a_exists && g && compare_sUID;
                if (fDBG) {
                    cnt++;
                    DebugExotic(i_(cnt), o.iID_() + " / "
                            + o.dBEG.disp("dBEG") + " / " + o.oTIM_() + " / "
                            + Bo("forced", forced) + " / "
                            + Bo("isEX", is_EXDATE) + " / "
                            + Bo("anoO", a_exists), false);
                    DebugDBE(i_(cnt), o.iID_() + " / " + o.gUID_() + " / "
                            + Apo("a_gUID", a_gUID) + " / "
                            + Bo("withG", g) + " / "
                            + Bo("sameG", compare_sUID), is_double, false);
                }
                if (!is_double)
                    continue;
                // rslt stays 0 on setup.isWP, where no row is deleted.
                int rslt = 0;
                account acc = fCal.acc(fDSi, o.cID);
                if (!setup.isWP)
                    rslt = Cal_Del.DeleteItems(this, o.iID, acc, o.cID, false);
                if (dbg)
                    DebugDB("DelDoubleEx", o.iID_() + " " + Apo(o.a.iID) + " / "
                            + o.aID_() + " " + Apo(o.a.aID) + " / " + account.disp(acc), false);
                if (dbg)
                    DebugDB("DelDoubleEx", "double exception => remove / " + nDel_(rslt), false);
                // The deletion is recorded in the hash table with the entry's sUID state, times
                // and rule.
                haParams h = haParams.haP_org(o.a.sUID);
                h.add_more(o.a.sUID_cre, o.oTIM, o.dBEG, o.dEND, o.a.rr);
                MarkHash('D', o.iID, o.aID, 0l, new account(), o.a.sum, h);
                it.remove();
                found = true;
            }
        } catch (Exception e) {
            DebugStack("DelDoubleEx", e);
        }
        if (fDBG)
            DebugEndBlock("DelDoubleEx");
        return found;
    }

    /**
     * Short form that adds entry a as an orig. base_iID is null here, so the tim_utc, bUNT and
     * touchAll arguments do not reach the parent.
     */
    private void AddExDate(aif_elem a, boolean is_orphi, tzTime tim_utc, tzTime bUNT, boolean touchAll) {
        AddExDate(a.gUID, a.iID, a.aID, null, a.cID, a.oTIM, a.dBEG, a.dEND,
                is_orphi, a.sUID, a.gUID, a.sum, a, tim_utc, bUNT, touchAll);
    }

    /**
     * Adds or updates the orig for row iID. The parent is looked up by sUID (or, without one, by
     * the URL-stripped oEV) and then by gUID, and its sUID replaces the caller's. A missing parent
     * is created and listed; it receives the base row, title, times and touchAll only when
     * base_iID is given, with touchAll stored inverted. The orig is found by row ID or created,
     * and all its fields are overwritten.
     */
    private void AddExDate(String oEV, String iID, String aID, String base_iID,
                           int cID, tzTime oTIM, tzTime dBEG, tzTime dEND, boolean is_orphi,
                           String sUID, String gUID, String base_sum, aif_elem a, tzTime bTIM,
                           tzTime bUNT, boolean touchAll) {
        Time_BEGIN_blk("AddExDate", base_sum);
        String cut_oEV = sUID;
        if (empty(sUID))
            cut_oEV = CutURL(oEV, null);
        // With no IDs at all, the stripped original-event ID serves as both sUID and gUID.
        if (empty(gUID) && empty(sUID) && !empty(cut_oEV))
            gUID = sUID = cut_oEV;
        exd p_sUID = exd.fnd_sUID(cut_oEV);
        exd p_gUID = null;
        if (p_sUID == null && !empty(gUID))
            p_gUID = exd.fnd_gUID(gUID);
        exd p = p_sUID != null ? p_sUID : p_gUID;
        if (p != null)
            sUID = p.sUID;
        if (fDBG) {
            DebugDB("AddExDate", Apo("oEV", oEV));
            DebugDB("AddExDate", Apo("cut_oEV", cut_oEV) + " " + Bo(p_sUID != null) + " / "
                    + gUID_(gUID) + " " + Bo(p_gUID != null) + " / " + sUID_(sUID));
        }
        boolean fndP = p != null ? true : false;
        if (!fndP) {
            p = new exd(cID, cut_oEV);
            if (!empty(base_iID)) {
                p.base_iID = base_iID;
                p.base_sum = base_sum;
                p.bTIM.assign(bTIM);
                p.bUNT.assign(bUNT);
                // Stored inverted, so a caller passing false leaves the new parent to be touched
                // at commit.
                p.touchAll = !touchAll;
            }
            exd.exdL.insert(p);
        }
        if (fDBG)
            DebugExotic("AddExDate", Bo("fndP", fndP) + " / " + sUID_(sUID)
                    + " / " + size_(exd.size())
                    + " / " + Apo("cut_oEV", cut_oEV));
        oInfo o = oInfo.fnd_iID(p.orig, iID);
        boolean fndO = o != null ? true : false;
        if (!fndO)
            o = new oInfo(p);
        o.iID = iID;
        o.aID = aID;
        o.cID = cID;
        o.oTIM.assign(oTIM);
        o.dBEG.assign(dBEG);
        o.dEND.assign(dEND);
        o.eINV = is_orphi;
        o.oEV = oEV;
        o.sUID = sUID;
        o.gUID = gUID;
        o.sum = base_sum;
        o.a = a;
        if (fDBG) {
            String text = o.a == null ? "?" : Ass("o.a.iID", o.a.iID);
            String what = Bo("fndO", fndO);
            DebugExotic(what, o.disp1());
            DebugExotic(what, o.iID_() + " / " + text + " " + o.disp2());
            DebugDB("AddExDate", "o." + o.oTIM_() + " / " + o.dBEG.disp("o.dBEG"));
        }
        if (!fndO)
            p.orig.add(o);
        Time_END_blk("AddExDate");
    }

    /**
     * Removes the first orig with row ID iID and drops its parent when that leaves the parent
     * empty; it stops after the first match.
     */
    public void DelExDate(String iID) {
        if (fDBG)
            DebugDB("DelExDate", iID_(iID));
        list_util<exd> it = exd.exdL;
        for (it.start(); it.hasNext(); ) {
            exd p = it.next();
            if (fDBG)
                DebugExotic("DelExDate", Apo("base_iID", p.base_iID));
            for (list_util<oInfo> it2 = new list_util<oInfo>(p.orig); it2
                    .hasNext(); ) {
                oInfo o = it2.next();
                if (!eq(o.iID, iID))
                    continue;
                if (fDBG)
                    DebugDB("DelExDate", "p.sUID/iID=" + Apo(p.sUID) + " / " + iID);
                it2.remove();
                int size = it2.size();
                if (fDBG)
                    DebugDB("DelExDate", Ass("p.orig size", size));
                if (size == 0) {
                    it.remove();
                    if (fDBG)
                        DebugDB("DelExDate", "p." + sUID_(p.sUID));
                }
                return;
            }
        }
    }





	// ----------------------------------------------------------------------------
	// local ..
	// ----------------------------------------------------------------------------


	// ----------------------------------------------------------------------------
	// create base events
	// ----------------------------------------------------------------------------
	//
	// p(arent) tag contains oTIM value = "invalid"
	// .. create exd oInfo list
	//
	// ----------------------------------------------------------------------------
	private void ListOfBaseRules(cur_util cu) {

		// Creates one exception parent for each recurring base row, that is, a row with an rrule,
		// no valid original time and an ID entry. The parent takes the UNTIL of the rule, the base
		// row, title, start, original-event ID and the gUID from the sync ID. When that gUID is
		// empty and the calendar forces exdates, the entry's gUID (or the sync ID) is written to
		// the base row by FixItInDB and oTIMcorr is set.
		final String dbg = "ListOfBaseRules";
		String b;


		Time_BEGIN_blk(dbg, "add base event infos");

		{
		aif_elem a;
		exd p;
		// Set before this pass over the cursor; ListOfExDates sets it again before walking the
		// same cursor a second time.
		cu.first = true;
		int ic = 0;

		while(cu.CStep()) {

			String rrStr = Dat(cu.cur, "rrule");

			if (empty(rrStr)) continue;

			// only base events, they have no valid original time
			tzTime oTIM = get_ORG(cu.cur);

			if (fDBG) DebugExotic(dbg, Apo("rr", rrStr) + " / " + oTIM.disp());
			// Rows with a valid original time are exceptions, not base rows.
			if (oTIM.is_valid()) continue;

			b = Dat(cu.cur, "_id");
			a = aif.al.get_elem(b);

			if (a != null) {

				if (fDBG) DebugBlock("step");

				String sUID = a.sUID;

				if (empty(sUID)) sUID = syID_(cu.cur, true);

				// The parent is keyed by the entry's sUID, not by the sUID fallback above, which
				// only feeds the gUID and the trace.
				p = new exd(a.cID, a.sUID);
				p.bUNT.assign(new rrule_entry(rrStr).tUNT);
				p.base_iID = b;
				p.base_sum = Dat(cu.cur, "title");
				p.bTIM = get_BEG(cu.cur);
				p.oEV = syID_(cu.cur, false);
				p.gUID = syID_(cu.cur, true);

				exd.exdL.insert(p);

				if (fDBG) DebugExotic(dbg, Apo(p.base_sum) + " / " + Ass("p.bTIM", p.bTIM.disp()) + " / " + size_(exd.size()));

				if (empty(p.gUID)) {

					final int cID = DatI(cu.cur, "calendar_id");
					final boolean f_ex = fCal.forced_exdates(fDSi, cID);

					if (f_ex) {

						if (empty(a.gUID)) a.gUID = sUID;

						p.gUID = a.gUID;
						FixItInDB(null, a.oTIM, p.bTIM, a, f_ex);

						a.oTIMcorr = true;
						}
					}


				if (fDBG) {

					final String e = ic_(ic);

					if (eq(a.sUID, a.gUID) && eq(a.sUID, sUID)) b = Apo("a.sUID=a.gUID=syID", a.sUID);
					else b = a.sUID_() + " / " + a.gUID_() + " / " + Apo("syID", sUID);

					DebugDB(dbg, e + b);
					DebugDB(dbg, e + p.disp());
					DebugDB(dbg, e + Ass("hms", p.bTIM.HMS()));
					DebugDB(dbg, e + p.disp_range());

					DebugEndBlock("step");
					}


				ic++;
				}
			}

		}

		Time_END_blk(dbg);
		}


	// ----------------------------------------------------------------------------
	// DateTime list
	//
	// collect the exception dates of all accounts
	// ----------------------------------------------------------------------------
	private void ListOfExDates(String comment) throws Exception {

		// Rebuilds exd.exdL from the open cursors. For each calendar, the base pass creates
		// parents, then each non-recurring row becomes an orig of the parent found by its sUID or
		// original-event ID. Rows without a valid original time are kept only when their entry and
		// a parent exist, and they take the original time from the hash entry when it holds one.
		// Zones are then aligned, and the list is cleaned by DispEx and FixedEx. After DeleteAll
		// nothing is collected.
		final String dbg = "ListOfExDates";


		exd.exdL = new list_util<exd>(); // reset

		if (fAllDeleted) return;

		Time_BEGIN(dbg);

		{
		account a;
		aif_elem a_;
		aif_elem u;
		int n = fDS.accs.cntN();
		if (fRN_Array == null) n = 0;
		HIF_elem h;
		tzTime d, h_d;
		exd p;
		String s, s1, s4, aID;
		s = len_(n) + " / " + exd.size_() + " / " + comment;
		DebugDB(dbg, s, true);

		for(int i = 0; i < n; i++) {

			a = fDSi.acc(i);
			cur_util cu = new cur_util(fRN_Array[i], false);

			if (cu.cnt >= 0) {

				if (fDBG) DebugDB(dbg, ic_(i) + cu.cnt + " / " + a.disp());
				if (fDBG) DebugBlock(dbg, cID_(fDSi.cID_(i)) + " / " + Apo(a.name));

				ListOfBaseRules(cu);
				DebugDB(dbg, exd.size_());
				cu.first = true;

				while(cu.CStep()) {

					s = Dat(cu.cur, "rrule");
					// Recurring rows were already handled by the base pass.
					if (!empty(s)) continue;

    				Time_BEGIN("AIF");
    				s1 = Dat(cu.cur, "_id");
    				a_ = aif.al.get_elem(s1);
    				if (a_ == null) aID = "?"; else aID = a_.aID;
					Time_END("AIF");
    				d = get_ORG(cu.cur);
					if (!d.is_valid()) {

						s4 = (a_ == null) ? "" : a_.sUID;
						if (empty(s4)) s4 = syID_(cu.cur, true);

						p = exd.fnd_sUID(s4);

						// A row without an original time and without a matching parent or ID entry
						// is not treated as an exception.
						if ((p == null) || (a_ == null)) continue;

						// replace d !
						h = get_elem(a, a_.iID, a_.aID);

						if (h == null) h_d = null;
						else h_d = h.ha.oTIM;

						if (fDBG) DebugExotic(dbg, a_.iID_() + " " + a_.aID_() + " / " + tzTime.disp("hOTM", h_d));

						// The hash entry's original time replaces the invalid one when it holds a
						// valid time.
						if (tzTime.is_valid(h_d)) d.assign(h_d);
						}

					tzTime b = get_BEG(cu.cur);
					tzTime e = get_END(cu.cur);
					String oEV = Dat(cu.cur, custom.DAT_oev());
					int cID = DatI(cu.cur, "calendar_id");
					s = Dat(cu.cur, "title");
					final boolean eINV = DatI(cu.cur, "eventStatus") == 2; // canceled
					final String sUID, gUID;


					if (a_ == null) {

						if (fDBG) DebugDB(dbg, iID_(s1) + " " + Bo("a", a_ != null));

						sUID = "";
						gUID = sUID;
						}

					else {

						s4 = d.disp("oTIM");
						// The entry takes this row's original time and title.
						a_.oTIM = d;
						a_.sum = s;

						// An entry without an sUID whose title ends in " (EXDATE)" borrows the
						// sUID of the entry titled with the base summary.
						if (empty(a_.sUID) && SameEnd(s, " (EXDATE)")) {

							s = CutEnd(s, " (EXDATE)");
							u = aif_elem.fnd_sum(aif.al.u.li, s);
							aif.al.u.start();
							if (u != null) a_.sUID = u.sUID;
							}

						sUID = a_.sUID;
						gUID = a_.gUID;

						if (fDBG) DebugDB(dbg, Apo(s) + " " + s4 + " / " + sUID_(sUID));
						}



					// With base_iID null only an orig is added; the parent gets no base data here.
					AddExDate(oEV, s1, aID, null, cID, d, b, e, eINV, sUID, gUID, s, a_, tz0(), tz0(), true);
					}


				// adjust time zones
				if (fDBG) DebugExotic(dbg, "adjust timezones / " + exd.size_());

				oInfo o;
				list_util ou;
				String o_tz;

				for(exd q : exd.exdL.li) {

					ou = new list_util<oInfo>(q.orig);

					while(ou.hasNext()) {

						o = (oInfo) ou.next();

						o_tz = o.dBEG.tz;

						// The end time is put into the start's zone so start and end compare in
						// one zone.
						if (!eq(o_tz, o.dEND.tz)) {
							o.dEND.new_tz(o_tz);
							if (fDBG) DebugDB(dbg, o.iID_() + " " + o.dBEG.disp("o.dBEG") + " / " + o.dEND.disp("o.dEND") + " / " + o.sum);
							}

						if (!o.oTIM.is_valid()) {
							if (fDBG) DebugExotic(dbg, o.iID_() + " invalid oTIM");
							continue;
							}

						boolean new_date = o.oTIM.is_date();
						boolean old_date = q.bTIM.is_date();

						// An original time whose date form differs from the parent's is converted
						// to the UTC or date zone of its own form.
						if (new_date != old_date) {
							o.oTIM.new_tz(tzTime.tz_utc(new_date));
							if (fDBG) DebugDB(dbg, o.iID_() + " / " + o.dBEG.disp("o.dBEG") + " / " + o.sum);
							}
						}
					}


				if (fDBG) DebugEndBlock(dbg);
				}
			}


		// --- finish
		DispEx(true, true);

		if (FixedEx()) {

			DispEx(true, false);
			}

		DebugDB(dbg, exd.size_(), true);
		int ii = 0;

		for(exd ee: exd.exdL.li) {
			if (fDBG) DebugExotic(dbg, ic_(++ii) + ee.bTIM.disp());
			}

		}

		Time_END(dbg);
		}


	// ----------------------------------------------------------------------------
	// UNIQUE "p." search list
	// (use "orig" date strings)
	// ----------------------------------------------------------------------------
	private void CreUnique(String syID, LinkedList<tzTime> u) {

		// Collects the sorted, unique original times of all origs of parents whose sUID is syID,
		// after each orig is corrected for its offset from the parent start.
		String dbg = "CreUnique";


		if (fDBG) DebugDB(dbg, Apo("syID", syID));

		for(exd p: exd.exdL.li) {

			if (!eq(p.sUID, syID)) continue;
			if (fDBG) DebugExotic(dbg, "p." + sUID_(p.sUID));
			if (fDBG) DebugDB(dbg, "EXD " + Apo("syID", syID));

			for(oInfo o: p.orig) {

				o.disp(dbg, true);

				o.offs_corr(p.bTIM);
				UniqueAdd(u, o.oTIM);
				}
			}
		}


	// ----------------------------------------------------------------------------
	// collect the exception dates of a series, optionally copy them to the engine
	// ----------------------------------------------------------------------------
	private void ReadExDates(aif_elem a, boolean forceDate, boolean add_eng) {

		// Lists the exception times of a series, found through its sUID or else its sync ID, and
		// with add_eng writes them to the engine EXDATES array. Timed exceptions become UTC when
		// user-zone sync is on, and forceDate makes all of them "DATE". Otherwise their own zone
		// is normalised through tzInfo.
		int n = 0;
		boolean sync_utc = profile.evt_userZone && !enabled.javaZoneOut;
		tzTime t;
		LinkedList<tzTime> w = new LinkedList<tzTime>();
		list_util<tzTime> wu;
		String sy = a.sUID;

		if (empty(sy)) sy = KDat(oo.sync_id);
		if (!empty(sy)) CreUnique(sy, w);

		wu = new list_util<tzTime>(w);

		while(wu.hasNext()) {

			t = (tzTime) wu.next();

			boolean f_utc = sync_utc && !t.is_date();

			String e_tz;

			if (f_utc) e_tz = "UTC";
			else e_tz = t.tz;

			// forceDate overrides both of the choices above.
			if (forceDate) e_tz = "DATE";

			tzTime t1 = new tzTime(t.TimeMilli(), e_tz);

			if (!f_utc) t1.tz = util_time.tzInfo(e_tz);

			if (add_eng) ToEngTZ(oo.exdates, n, t1, true);

			if (fDBG) DebugDB("EXDATES", n_(n) + " " + t.disp() + " / " + t1.disp() + " / " + Bo("copyToEng", add_eng));
			n++;
			}

		if (fDBG) DebugDB("ReadExDates", "(end) " + Ass("ii", n));
		}


	// ----------------------------------------------------------------------------
	// check one orig entry against the exception dates;
	// an entry without a matching date gets deleted
	// ----------------------------------------------------------------------------
	private boolean ExStep(aif_elem a, tzTime[] ed, boolean[] found, oInfo o, BOOL replEx, boolean eq_aID) {

		// Checks an invisible orig o against the engine exception times ed and returns true when
		// it was deleted. It acts only on origs that share a's sUID but are a different row. With
		// no exception times and a base original time that differs from o's, the orig stays.
		// Otherwise a free time in ed at the same millisecond keeps it; that search is skipped
		// when eq_aID is set, and UpdateExDates passes its calendar-changed flag there. Without a
		// matching time the row is deleted.
		boolean eq_iID = eq(o.iID, a.iID);
		String s1 = Apo(o.iID);
		if (!eq_iID) s1 += " / " + Apo(a.iID);
		boolean eq_sUID = eq(o.sUID, a.sUID);
		String s2 = Apo(o.sUID);
		if (!eq_sUID) s2 += " / " + Apo(a.sUID);
		long b_ms = a.oTIM.TimeMilli();
		long o_ms = o.oTIM.TimeMilli();
		String e = "";
		int nF = found.length;
		// replEx tells the caller the whole exception was replaced: there are no exception times
		// and o sits at a's original time.
		replEx.flag = (nF == 0) && (b_ms == o_ms);
		// Example for the trace: o at 11:00 and a at 10:00 give a difference of 1.000 h.
		long d = ((o_ms == 0) || (b_ms == 0)) ? 0 : o_ms - b_ms;
		if (d != 0) e += " / " + Ass("diff", RealStr((float) d / 3600000f, 6, 3)) + " h";
		String dbg = "ExStep";
		String s3 = iID_(s1) + " " + Bo("eq", eq_iID) + " / " + sUID_(s2) + " " + Bo("eq", eq_sUID) + " / " + Ass("b_ms", b_ms) + " / " + Ass("o_ms", o_ms) + e + " / " + n_(nF) + " / " + Bo("repEX", replEx);
		DebugExotic(dbg, s3);

		if (eq_sUID && !eq_iID) {
			if ((nF == 0) && !replEx.flag && (b_ms != 0)) {
				return false;
				}

			int i;
			boolean fnd = false;

			for(i = 0; i < nF; i++) {
				if (!eq_aID) {
					if (found[i]) continue;
					b_ms = ed[i].TimeMilli();
					if (b_ms == o_ms) fnd = true; else fnd = false;
					if (fDBG) DebugDB(dbg, "SEARCH " + i_(i) + " " + ed[i].disp() + " " + b_ms + " " + Bo("eq", fnd));
					if (fnd) {
						// found marks a time as taken, so it matches only one orig.
						found[i] = true;
						break;
						}
					}
				}

			if (!fnd) {

				Time_BEGIN("My_cID");
				int cID;

				try {
					cID = My_cID(o.iID);
					}
				catch(Exception js) {
					DebugStack(dbg, js);
					cID = -1;
					}

				Time_END("My_cID");
				int n_D = 0;
				// Rows without an ID entry are deleted directly and dropped from the ID table;
				// others go through DeleteFields so the hashes and the exception list follow.
				if (cID > 0) {
					a = aif.al.get_elem(o.iID);
					if (a == null) {
						n_D = Cal_Del.DeleteItems(this, o.iID, fCal.acc(fDSi, cID), cID, false);
						if (n_D > 0) aif.al.DeleteID(o.iID);
						DebugDB(dbg, "DELETE EXDATE " + nDel_(n_D) + " / " + o.iID_() + " / " + Bo("repEX", replEx));
						}
						else {
							ItemID d_uID = new ItemID(a.aID);
							INT d_del = Int();
							short r = DeleteFields(d_uID, 'D', d_del, true, true);
							if (fDBG) DebugDB(dbg, "DELETE EXDATE " + E(r) + " / " + o.iID_() + " / " + Bo("repEX", replEx));
							}
					}


				DebugDB(dbg, o.iID_() + " / " + cID_(cID) + " / " + nDel_(n_D));
				return true;
				}
			}

		return false;
		}


	// ----------------------------------------------------------------------------
	// remove duplicate orig entries with the same original time
	// ----------------------------------------------------------------------------
	private void RemoveDupOrigs_P(exd p) {

		// Snapshots each orig that has an original time, then removes the other origs at the same
		// time, deleting with mode 'd'.
		list_util<om_elem> oml = new list_util<om_elem>();
		long ms;

		for(oInfo o: p.orig) {
			ms = o.oTIM.TimeMilli();
			if (ms != 0) oml.insert(new om_elem(o.iID, o.sum, ms, o.oTIM.tz, o.eINV));
			if (fDBG) DebugExotic("RemoveDupOrigs_P", o.iID_() + ": " + o.oTIM.disp() + " / " + ms + " " + Bo("eINV", o.eINV));
			}

		int i = 0;

		for(om_elem oo: oml.li) {
			RemoveDupOrigs(p, i, oo, true);
			i++;
			}
		}


	// ----------------------------------------------------------------------------
	// delete the other orig entries with the same original time as "oo":
	// invalid ones, and with forced exdates all of them unless "oo" is
	// invalid, has no summary or is an " (EXDATE)" copy
	// ----------------------------------------------------------------------------
	private void RemoveDupOrigs(exd p, int i, om_elem oo, boolean del_da) {

		// Counts the origs at oo's time (aCnt) and the visible ones among them (vCnt); with at
		// most one, nothing is done. Otherwise origs are deleted one at a time, and the scan
		// restarts after each deletion. An invisible orig is deleted when a visible one exists;
		// among only invisible ones, the first is kept unless oo is invisible. Origs without an ID
		// entry are not deleted here. del_da chooses mode 'd' over 'D'.
		int aCnt = 0, vCnt = 0;

		for(oInfo o2: p.orig) {
			if (o2.oTIM.TimeMilli() != oo.m) continue;
			aCnt++;
			if (!o2.eINV) vCnt++;
			}

		boolean f_ex = fCal.forced_exdates(fDSi, p.cID);
		String dbg = "RemoveDupOrigs";
		if (fDBG) DebugDB(dbg, ic_(i) + oo.disp() + " / " + cID_(p.cID) + " / " + Bo("forced", f_ex) + " / " + Ass("aCnt", aCnt) + " " + Ass("vCnt", vCnt) + ((aCnt <= 1) ? " => do nothing" : ""));
		if (aCnt <= 1) return;

		list_util<oInfo> l;
		oInfo o;
		aif_elem a;
		boolean fnd_INV;
		boolean del;
		boolean loop;

		do {

			l = new list_util<oInfo>(p.orig);
			fnd_INV = false;
			loop = false;

			while(l.hasNext()) {

				o = (oInfo) l.next();

				if (eq(o.iID, oo.iID)) continue;
				if (o.oTIM.TimeMilli() != oo.m) continue;

				del = false;

				if (o.eINV) {

					if (vCnt >= 1) del = true;

					else {
						if (fnd_INV || oo.eINV) del = true;
						fnd_INV = true;
						}
					}

				// With forced exdates, each other orig at that time is deleted when oo is visible,
				// has a title and is not an " (EXDATE)" copy.
				if (f_ex) {
					if (!oo.eINV && !empty(oo.sum) && !SameEnd(oo.sum, " (EXDATE)")) del = true;
					}

				if (fDBG) DebugExotic(dbg, o.iID_() + " " + Bo("eINV", o.eINV) + " / " + Bo("fnd", fnd_INV) + " / " + Bo("del", del));
				if (!del) continue;

				a = aif.al.get_elem(o.iID);

				if (a != null) {
					if (fDBG) DebugBlock("delete", o.iID_() + " / " + a.aID_() + " " + Apo(a.sum));
					l.remove();
					ItemID d_uID = new ItemID(a.aID);
					INT d_del = Int();
					int d_c = del_da ? 'd' : 'D';
					short r = DeleteFields(d_uID, (char) d_c, d_del, true, true);
					if (fDBG) DebugDB(dbg, "DELETE EXDATE " + E(r) + " / " + o.iID_());
					if (fDBG) DebugEndBlock("delete");
					loop = true;
					break;
					}
				}

		} while(loop);
		}


	// ----------------------------------------------------------------------------
	// take time part and time zone of hOTIM into oTIM, true if oTIM changed
	// ----------------------------------------------------------------------------
	private boolean OFix(tzTime oTIM, tzTime hOTIM) {

		// Example: oTIM "D1T080000" in zone Z1 and hOTIM "D2T100000" in zone Z2 give "D1T100000"
		// in Z2 and true. Text without "T" gets the time part appended; equal time parts and equal
		// zones return false and leave oTIM unchanged.
		int i = oTIM.time.indexOf("T"), i1;

		String oDat;
		if (i < 0) oDat = ""; else oDat = SubStr(oTIM.time, i);
		String hDat;
		i1 = hOTIM.time.indexOf("T");
		if (i1 >= 0) hDat = SubStr(hOTIM.time, i1); else hDat = "";
		if (fDBG) DebugExotic("OFix", i + " " + Apo(oDat) + " " + oTIM.tz + " / " + i1 + " " + Apo(hDat) + " " + hOTIM.tz);
		if (eq(oDat, hDat) && eq(oTIM.tz, hOTIM.tz)) return false;
		oTIM.tz = hOTIM.tz;
		if (i >= 0) oTIM.time = SubStr(oTIM.time, 0, i);
		oTIM.time += hDat;
		return true;
		}




	/**
	 * Snapshot of one orig (row ID, title, original millis and zone, invisible flag), so
	 * RemoveDupOrigs can compare against it while the list changes.
	 */
	class om_elem
	{
		public String iID;
		public String sum;
		public long m;
		public String tz;
		public boolean eINV;

		// ---------------------------------------------------------------------------------------
		public om_elem(String iID, String sum, long m, String tz, boolean eINV)
		{
			this.iID = iID;
			this.sum = sum;
			this.m = m;
			this.tz = tz;
			this.eINV = eINV;
		}

		// ---------------------------------------------------------------------------------------
		public String tz_disp(String sNam)
		{
			// Rebuilds a tzTime from the stored millis and zone for display.
			tzTime t_time = new tzTime(m, tz);
			return t_time.disp(sNam);
		}

		// ---------------------------------------------------------------------------------------
		public String disp()
		{
			return SDK_util.iID_(iID) + " " + SDK_base.Bo("eINV", eINV) + " " + tz_disp("ex");
		}
	}


	// ---------------------------------------------------------------------------------------
	private void OFix(aif_elem a, boolean[] uBAD, tzTime[] oEv_mTim)
	{
		// For each engine EXDATE i, moves its date to a's start time of day and zone with OFix,
		// and marks it bad when it lies before a's start or repeats an earlier one. Example: a
		// start at 09:00 and an EXDATE on a later day at 00:00 give that day at 09:00.
		tzTime t_strt;
		tzTime t_mTim;
		boolean befo;
		boolean dup;
		boolean fFIX;

		Time_BEGIN_blk("OFix");

		int n = Len(oEv_mTim);
		for (int i = 0; i < n; i++)
		{
			t_strt = EngTZTime(oo.exdates, i);

			t_mTim = new tzTime(t_strt);
			fFIX = OFix(t_mTim, a.dBEG);

			befo = t_mTim.olderThan(a.dBEG);

			dup = false;
			for (int j = 0; j < i; j++)
			{
				if (t_mTim.eq_ms(oEv_mTim[j]))
				{
					dup = true;
					break;
				}
			}

			oEv_mTim[i] = t_mTim;
			uBAD[i] = befo || dup;

			if (fDBG)
				DebugDB(i_(i), " " + Ass("t", oEv_mTim[i].disp()) + " / " + Bo("befo", befo) + " " + Bo("dup", dup) + " " + Bo("bad", uBAD[i]) + " / " + Bo("ofix", fFIX)
						+ (fFIX
							? (" " + Parans(t_strt.disp()))
							: ""));
		}

		Time_END_blk("OFix");
	}

	// ---------------------------------------------------------------------------------------
	public void UpdateExDates(aif_elem a, String sRule)
	{
		// Reconciles the exception rows of a recurring master after it was written. Engine EXDATEs
		// are aligned and screened, and parents with a's sUID are updated (base data only when a
		// has no valid original time). Duplicate origs at good times are removed, invisible origs
		// are checked with ExStep and visible ones with Check_NowVisible, and deleted origs are
		// dropped. A master without EXDATEs and without a parent gets one, and finally Elems
		// creates rows for the remaining times.
		Time_BEGIN("UpdateExDates");

		if (fDBG)
			DebugBlock("UpdateExDates", a.iID_() + " / " + sum_(a.sum));

		// Despite its name, isNew is true when a has a valid original time.
		boolean isNew = a.oTIM.is_valid();
		tzTime oBEG = a.dBEG;
		tzTime oUNT = new rrule_entry(sRule).tUNT;

		// ---------------------------------------------------------------------------------------
		// set fChgCg
		boolean fChgCg = a.cID_org != 0 && a.cID_org != a.cID;

		// fChgCg, just above, is true when the entry moved from a known calendar to another; nExEv
		// is the number of engine EXDATEs.
		int nExEv = GetArrSize(oo.exdates);
		boolean[] uBAD = new boolean[nExEv];
		tzTime[] oEv_mTim = new tzTime[nExEv];

		if (fDBG)
			DebugDB("UpdateExDates", a.sUID_() + " / " + a.oTIM_() + " / " + oBEG.disp("oBEG") + " / " + oUNT.disp("oUNT"));

		if (fDBG)
			DebugDB("UpdateExDates", Apo("rr", sRule) + " / " + Bo("cChg", fChgCg) + " / " + n_(nExEv));

		if (enabled.dispEx)
			DispEx(false, false);

		// ---------------------------------------------------------------------------------------
		// mark offsets as bad that are older than the start or duplicates
		OFix(a, uBAD, oEv_mTim);

		// ---------------------------------------------------------------------------------------
		// if no offsets and the original time is valid, add the parent
		if (nExEv == 0 && isNew)
			AddExDate(a.gUID, a.iID, a.aID, a.iID, a.cID, a.oTIM, a.dBEG, a.dEND, false, a.sUID, a.gUID, a.sum, a, tz0(), tz0(), false);

		// ---------------------------------------------------------------------------------------
		// for visibility after changed timeframe
		tzTime dBas = oBEG;
		tzTime dUas = oUNT;

		// ---------------------------------------------------------------------------------------
		boolean pFnd = false;
		// oIDs is shared by all parents, so each orig is checked once per call, even after a
		// restart.
		ArrayList<String> oIDs = new ArrayList<String>();
		ArrayList<String> delLi = new ArrayList<String>();

		if (fDBG)
			DebugBlock("UpdateExDates", "(ExStep loop) " + exd.size_());

		// collect the events with the same sUID
		list_util<exd> eLi = new list_util<exd>();
		for (exd syncEvent : exd.exdL.li)
		{
			if (!eq(syncEvent.sUID, a.sUID))
				continue;

			eLi.insert(syncEvent);
		}

		for (exd syncEvent : eLi.li)
		{
			// Every matching parent is touched at commit.
			syncEvent.touchAll = true;

			// ---------------------------------------------------------------------------------------
			// update the base data of the event
			if (!isNew)
			{
				if (fDBG)
					DebugDB("UpdateExDates", "update base event (v): " + syncEvent.disp());
				if (fDBG)
					DebugDB("UpdateExDates", syncEvent.disp_range());

				syncEvent.base_iID = a.iID;
				syncEvent.base_sum = a.sum;

				syncEvent.bTIM.assign(dBas);
				syncEvent.bUNT.assign(dUas);
			}

			// ---------------------------------------------------------------------------------------
			if (fDBG)
				DebugDB("UpdateExDates", "update base event: " + syncEvent.disp());

			if (fDBG)
				DebugDB("UpdateExDates", syncEvent.disp_range());

			// ---------------------------------------------------------------------------------------
			// remove duplicate origs at the remaining offsets
			for (int p = 0; p < nExEv; p++)
			{
				if (uBAD[p])
					continue;

				// An invisible om_elem without a row ID at the EXDATE time. RemoveDupOrigs then
				// deletes invisible origs there when a visible one exists, using mode 'D'.
				om_elem o = new om_elem(null, null, oEv_mTim[p].TimeMilli(), oEv_mTim[p].tz, true);
				RemoveDupOrigs(syncEvent, p, o, false);
			}

			// ---------------------------------------------------------------------------------------
			// check all origs, restart the iteration after a deletion
			boolean fDel;
			do
			{
				// After a deletion the scan restarts, because ExStep may have changed the list.
				fDel = false;

				for (Iterator<oInfo> oLi = syncEvent.orig.iterator(); oLi.hasNext();)
				{
					oInfo o = oLi.next();

					o.disp("UpdateExDates", true);
					if (StrFound(oIDs, o.iID))
						continue; // skip already checked orig

					oIDs.add(o.iID);

					boolean del = false;

					if (o.eINV)
					{
						BOOL bfEntireSyncEv = Bool();
						del = ExStep(a, oEv_mTim, uBAD, o, bfEntireSyncEv, fChgCg);
						if (fDBG)
							DebugExotic("UpdateExDates", Bo("del", del));
						if (del)
						{
							delLi.add(o.iID);

							// When the exception was replaced as a whole, a is added back as an
							// orig.
							if (bfEntireSyncEv.flag)
								AddExDate(a, false, dBas, dUas, false);
						}
					}
					else
						Check_NowVisible(syncEvent, o, oEv_mTim, uBAD);

					if (fDBG)
						DebugDB("UpdateExDates", "after ExStep: " + Bo("o.eINV", o.eINV) + " / " + Bo("del", del) + " / " + Ass("fErr", fErr));

					if (del)
					{
						fDel = true;
						break;
					}
				} // for orig
			}
			while (fDel);

			// ---------------------------------------------------------------------------------------
			if (fDBG)
				DebugExotic("UpdateExDates", "now check for remove elements");

			// Deleted origs are removed from the parent after the loop, so the iteration above is
			// not disturbed.
			for (list_util<oInfo> uLi = new list_util<oInfo>(syncEvent.orig); uLi.hasNext();)
			{
				oInfo o = uLi.next();

				o.disp("UpdateExDates", true);
				if (StrFound(delLi, o.iID))
				{
					if (fDBG)
						DebugDB("UpdateExDates", Apo("DEL o.iID", o.iID));
					uLi.remove();
				}
			}

			pFnd = true;
		} // for eLi

		if (fDBG)
			DebugEndBlock("UpdateExDates");

		// if no base event was found, add one
		if (fDBG)
			DebugDB("UpdateExDates", n_(nExEv) + " / " + Bo("pFnd", pFnd));

		// A master without EXDATEs that matched no parent gets a new parent.
		if (nExEv == 0 && !pFnd)
			AddP(a, dUas);

		// ---------------------------------------------------------------------------------------
		Elems(nExEv, a, oEv_mTim, uBAD, dBas, dUas);

		// ---------------------------------------------------------------------------------------
		if (enabled.dispEx)
			DispEx(false, false);

		if (fDBG)
			DebugEndBlock("UpdateExDates");

		Time_END("UpdateExDates");
	}

	// ---------------------------------------------------------------------------------------
	private void AddP(aif_elem a, tzTime oUNT)
	{
		// New parent for a, built from its start and the rule's UNTIL. touchAll is set so existing
		// exceptions are rewritten at commit.
		exd addEvent = new exd(a.cID, a.sUID);

		addEvent.base_iID = a.iID;
		addEvent.base_sum = a.sum;

		addEvent.bTIM.assign(a.dBEG);
		addEvent.bUNT.assign(oUNT);

		// touch all exceptions that are already present
		addEvent.touchAll = true;

		exd.exdL.insert(addEvent);
	}

	// ---------------------------------------------------------------------------------------
	private void Check_NowVisible(exd syncEvent, oInfo o, tzTime[] oEv_mTim, boolean[] uBAD)
	{
		// For a visible orig: its time of day is moved to the parent start, matching EXDATEs are
		// marked bad so Elems does not create them again, and a moved time is written through
		// Fixit.
		tzTime t_mTim = new tzTime(o.oTIM);
		boolean fFIX = OFix(t_mTim, o.parent.bTIM);
		boolean uForce = fCal.forced_exdates(fDSi, o.cID);

		int n;
		int i;

		if (fDBG)
			DebugDB("Check_NowVisible", tzTime.disp("oTIM", o.oTIM, t_mTim) + " " + Bo("ofix", fFIX) + " " + Bo("uForce", uForce));

		n = Len(oEv_mTim);
		for (i = 0; i < n; i++)
		{
			boolean b = t_mTim.eq(oEv_mTim[i]);
			if (b)
				uBAD[i] = true;

			if (fDBG)
				DebugDBE(i_(i), oEv_mTim[i].disp() + " / " + Bo("same", b) + " / " + Bo("bad", uBAD[i]), uBAD[i]);
		}

		if (fFIX)
		{
			o.oTIM.assign(t_mTim);
			Fixit(-1, syncEvent, o, uForce);
		}

		if (fDBG)
			DebugDB("Check_NowVisible", "done");
	}

	// ---------------------------------------------------------------------------------------
	private void Elems(int nExEv, aif_elem a, tzTime[] oEv_mTim, boolean[] uBAD, tzTime dBas, tzTime dUas)
	{
		// Creates an exception row for each good EXDATE, unless another orig at that time already
		// carries a's gUID. The row is written by UpdateFields in insert mode with the EXDATE as
		// its exception time, between the elc begin and end hooks, and is then listed as an orig;
		// with forced exdates that orig is marked invisible.
		STR gEV = Str();

		for (int i = 0; i < nExEv; i++)
		{
			boolean fBad = uBAD[i];
			String oEv = "";

			if (fDBG)
			{
				oEv = oEv_mTim[i].disp();
				String s = ic_(i) + oEv + " / " + a.gUID_();
				if (fBad)
					DebugExotic("Elems", s);
				else
					DebugBlock("Elems", s);
			}

			// not removed or old
			if (!fBad)
			{
				// this checks if there is already an exception for this UID at this time
				String sUID = empty(a.sUID) ? a.gUID : a.sUID;

				oInfo o = AnotherExcO(exd.fnd_sUID(sUID), null, oEv_mTim[i]);

				String anoID = o == null ? null : o.iID;
				String a_gUID = o == null ? null : o.gUID;

				if (fDBG)
					DebugDB("Elems", i_(i) + " " + Apo("syID", sUID, "a.gUID", a.gUID) + " / " + Apo("a_gUID", a_gUID) + " / " + Apo("anoID", anoID));

				// insert Ex element
				ItemID t_ElId = null;

				if (!empty(anoID) && !empty(a.gUID) && eq(a.gUID, a_gUID))
				{
					if (fDBG)
						DebugDB("Elems", " => another Exc: " + oEv);
				}
				else
				{
					elc_BeginX(a.iID);

					t_ElId = new ItemID();

					// gEV receives the new row ID and t_ElId the new engine ID.
					UpdateFields(t_ElId, gEV, oEv_mTim[i], a.sUID, true, true);

					elc_EndX(a.iID);

					if (fDBG)
						DebugDB("Elems", "INSERT " + ic_(i) + oEv + " / " + t_ElId.PairInfo() + " " + gEV.v);

					boolean forcedEx = fCal.forced_exdates(fDSi, a.cID);
					AddExDate(a.gUID, gEV.v, t_ElId.item, a.iID, a.cID, oEv_mTim[i], tz0(), tz0(), forcedEx, a.sUID, a.gUID, a.sum, a, dBas, dUas, false);
				}

				if (fDBG)
				{
					DebugEndBlock("Elems");
					DebugDB(ic_(i), a.iID_() + " / " + aID_(t_ElId));
				}
			}
		} // for i_Ex
	}


	// ---------------------------------------------------------------------------------------
	private String ExdInfo(exd syncEvent, int eINV)
	{
		// Trace text for a parent; a negative eINV means the parent was not touched.
		return (eINV < 0
				? "untouched"
				: "touch items") + " " + iID_(syncEvent.base_iID) + (eINV < 0
				? ""
				: (" " + j_(eINV))) + " / " + sum_(syncEvent.base_sum);
	}

	// ---------------------------------------------------------------------------------------
	private boolean RepFound(exd syncEvent, oInfo o)
	{
		// Looks for a visible orig whose start equals o's original time and that has not been
		// moved itself. If one is found, it takes over o's original time and IDs, o's row is
		// deleted with mode 'd', and the replacement row is rewritten. Returns true in that case.
		for (oInfo o_fnd : syncEvent.orig)
		{
			if (eq(o.iID, o_fnd.iID))
				continue;

			if (!o_fnd.eINV && tzTime.eq_ms(o.oTIM, o_fnd.dBEG)
				&& (!o_fnd.oTIM.is_valid() || tzTime.eq_ms(o_fnd.dBEG, o_fnd.oTIM)))
			{
				if (fDBG)
					o_fnd.disp("RepFound", true);
				o_fnd.oTIM.assign(o.oTIM);
				if (o_fnd.a != null)
				{
					o_fnd.a.sUID = o.sUID;
					o_fnd.a.gUID = o.gUID;
				}
				if (fDBG)
				{
					o_fnd.disp("RepFound", true);

					DebugExotic("RepFound", o_fnd.iID_() + " a." + o_fnd.a.iID_() + " / a." + o_fnd.a.aID_());
				}

				DeleteFields_iID(o.iID, 'd', true, false);

				TouchEx(o_fnd, 0, false, false, false);

				return true;
			}
		}

		return false;
	}

	// ---------------------------------------------------------------------------------------
	private void TouchPrep(String iID)
	{
		// mark the event holding this orig to touch all its exceptions
		if (fDBG)
			DebugExotic("TouchPrep", "searching: " + iID_(iID));

		// Only the first parent that holds the row is marked.
		for (exd syncEvent : exd.exdL.li)
		{
			for (oInfo orig : syncEvent.orig)
			{
				if (eq(orig.iID, iID))
				{
					syncEvent.touchAll = true;

					if (fDBG)
						DebugDB("TouchPrep", iID_(iID) + " => " + Apo("base_iID", syncEvent.base_iID));
					return;
				}
			}
		}

		if (fDBG)
			DebugExotic("TouchPrep", "not found: " + iID_(iID));
	}

	// ---------------------------------------------------------------------------------------
	private void TouchAllEx(exd syncEvent, INT nTouched_A)
	{
		// Rewrites the rows of a parent marked touchAll in two passes, first the origs with a
		// valid original time and then those without. Missing entries are loaded from the ID
		// table. An orig with an original time that is flagged invisible, or has no valid start,
		// is first offered to RepFound; otherwise TouchEx rewrites it, and the counter advances
		// for progress reporting.
		if (!syncEvent.touchAll)
		{
			if (fDBG)
				DebugExotic("TouchAllEx", ExdInfo(syncEvent, -1));
			return;
		}

		ArrayList<oInfo> delLi_A = new ArrayList<oInfo>();

		for (int eINV = 0; eINV <= 1; eINV++)
		{
			boolean fStart = true;

			for (oInfo o : syncEvent.orig)
			{
				// Despite its name, fInv is true when the original time is valid.
				boolean fInv = o.oTIM.is_valid();

				if (!(eINV == 0 && fInv) && !(eINV == 1 && !fInv))
					continue;

				if (fStart && fDBG)
					DebugBlock("TouchAllEx", ExdInfo(syncEvent, eINV));

				fStart = false;

				aif_elem aEr = o.a;
				String aID = aEr == null
						? "unk"
						: aEr.aID;

				if (fDBG)
					DebugExotic("TouchAllEx", o.iID + " / " + aID_(aID) + " ----");

				if (o.a == null)
					o.a = aif.GetAIF_iID(o.iID, false, fDBG);

				boolean fInvT = o.eINV
					|| fInv && !o.dBEG.is_valid();

				boolean fRep = fInv && fInvT
					&& RepFound(syncEvent, o);

				boolean uForce = fCal.forced_exdates(fDSi, o.cID);

				if (fDBG)
					DebugExotic("TouchAllEx", o.iID + " / " + Bo("eINV", o.eINV) + " " + Bo("inv", fInvT) + " " + Bo("rep", fRep) + " " + Bo("forced", uForce));

				if (fRep)
				{
					// Replaced origs are collected only for the trace.
					delLi_A.add(new oInfo(o));
				}
				else
				{
					nTouched_A.i++;

					TouchEx(o, nTouched_A.i, fInvT, uForce || o.eINV, o.parent.bTIM.is_date());
				}
			} // for o

			if (fDBG)
			{
				if (eINV == 0)
				{
					DebugExotic("TouchAllEx", "delLi ----------");
					for (oInfo oInfo_fnd : delLi_A)
						oInfo_fnd.disp("TouchAllExdelLi", false);
				}

				if (!fStart)
					DebugEndBlock("TouchAllEx");
				else
					DebugDB("TouchAllEx", ExdInfo(syncEvent, eINV));
			}
		}
	}

	// ---------------------------------------------------------------------------------------
	private void TouchEx(oInfo o, int nTouched_A, boolean fInvT, boolean uForce_A, boolean fDat_A)
	{
		// Rewrites the row of orig o from its start, end and original time.
		aif_elem aEr = o.a;

		TouchEx(o.iID, o.cID, o.dBEG, o.dEND, o.oTIM, aEr, nTouched_A, fInvT, uForce_A, fDat_A);
	}




	/**
	 * Renames the row of oI and keeps its hash in step. The row is read, the new title applied to
	 * the cursor event, and the resulting hash stored in the hash entry before the title update is
	 * sent. oI.a must be set; DispEx, its caller, checks it.
	 */
	private void TouchTitle(oInfo oI, String title, boolean DBG)
	{
		boolean dbg = (fDBG || DBG);
		String iID = oI.iID;
		String aID = oI.a.aID;
		int cID = oI.a.cID;
		HIF_elem h = get_elem(MyAcc(cID), iID, null);
		String h1 = "---";
		String h0 = "---";
		if (h != null)
		{
			h0 = "" + h.h;
			if (dbg) DebugDB("TouchTitle", iID_(iID) + " " + aID_(aID) +
					" / " + iID_(h.iID) + " " + aID_(h.aID) +
					" / " + h0 + " / " + Apo(h.title), DBG);
		}
		if (dbg) DebugDB("TouchTitle", Apo(oI.sum) + " => " + Apo(title), DBG);
		fCV = new ContentValues();
		ToDat("title", title);
		int n;
		try
		{
			Uri uri = Uri.withAppendedPath(evtURI, iID);
			uri = SyncAdapterUri_cID(uri, cID, false);
			if (dbg) DebugDB("TouchTitle", util.url_(uri), DBG);
			cur_util cu = new cur_util(uri, evt.PROJ(), Ass("calendar_id", cID));
			if (dbg) DebugDB("TouchTitle", size_(cu.cnt), DBG);
			while (cu.CStep())
			{
				cur_event e = new cur_event(this, cu.cur, "", false);
				e.sum(title);
				long hash = e.GetHash(oI.a);
				h1 = "" + hash;
				if (h != null) h.h = hash;
			}
			n = util_info.appResolver.update(uri, fCV, null, null);
		}
		catch (Exception ex)
		{
			DebugStack("TouchTitle", ex, DBG);
			n = 0;
		}
		if (dbg) DebugDB("TouchTitle", iID_(iID) + " / " + cID_(cID) +
				" " + Ass("rslt", n), DBG);
		if (dbg) DebugDB("TouchTitle", oI.a.hash + " / "
				+ h0 + " => " + Ass("h", h1), DBG);
		oI.sum = title;
		oI.a.sum = title;
	}

	/**
	 * Rewrites one exception row. cAP and EX are its start and end, Orig its original time, fAv
	 * asks for invisibility and isMT is the forced-exdates flag. The linkage is written when the
	 * entry has a gUID. The row is set invisible when fAv holds and either isMT holds or the
	 * linkage was written. An invisible row with an original time is moved there with a length of
	 * one day or one hour. nRe > 0 reports progress.
	 */
	private void TouchEx(String evID, int cID, tzTime cAP, tzTime EX,
			tzTime Orig, aif_elem a, int nRe,
			boolean fAv, boolean isMT, boolean ALL_DAY)
	{
		fCV = new ContentValues();
		String gUID = null;
		if (a != null)
		{
			gUID = a.gUID;
		}
		String sum = "?";
		if (a != null) sum = a.sum;
		Time_BEGIN_blk("TouchEx", iID_(evID) + " / " + cAP.disp()
				+ " / " + Apo(sum));
		if (fDBG)
		{
			DebugDB("TouchEx", Bo("a", a != null) + " " +
					Bo("makeInvisible", fAv) + " " + gUID_(gUID));
		}
		String syID = "";
		boolean cv = ToDat_exc(Orig, syID, a,
				!empty(gUID));
		long cAP_ = cAP.TimeMilli();
		long e_AM = EX.TimeMilli();
		boolean fAc = false;
		// Example: fAv with isMT false and no gUID leaves the row visible.
		if (fAv && (isMT || cv)) fAc = true;
		ToDat_evs(fAc);
		// start at the original time if there is one, else at cAP
		long b_AM = cAP_;
		if (fAv)
		{
			long o_AM = Orig.TimeMilli();
			if (o_AM != 0)
			{
				b_AM = o_AM;
				e_AM = o_AM + (ALL_DAY ? 86400000L : 3600000L);
				ToDatBo("allDay", ALL_DAY);
				ToDat_TZ(Orig, false, ALL_DAY, true);
			}
		}
		WriteTime(b_AM, e_AM, ALL_DAY, false, fAc);
		Time_BEGIN("TouchEx upd");
		int n;
		try
		{
			Uri uri = Uri.withAppendedPath(evtURI, evID);
			if (fDBG) DebugDB("TouchEx", util.url_(uri));
			uri = SyncAdapterUri_cID(uri, cID, false);
			if (fDBG) DebugDB("TouchEx", util.url_(uri));
			n = util_info.appResolver.update(uri, fCV, null, null);
		}
		catch (Exception ex)
		{
			DebugStack("TouchEx", ex);
			n = 0;
		}
		Time_END("TouchEx upd");
		elc_EndU(evID);
		if (fDBG) DebugDB("TouchEx", iID_(evID) + " / " + cID_(cID) +
				" " + Ass("rslt", n));
		if (nRe > 0) SDK_time.fReporting.Report('x', fDS, nRe, 0);
		Time_END_blk("TouchEx");
	}

	/**
	 * Visibility for the engine, taken from the column when the provider has it and 0 otherwise; 0
	 * becomes 2 or 3 according to profile.visPRIV.
	 */
	private void DatToEng_CLASS(boolean ToEng)
	{
		if (!ToEng) return;
		int iC = oo.vis;
		int vis;
		if (evt.withVis) vis = KDatI(iC);
		else vis = 0;
		if (vis == 0) vis = (profile.visPRIV ? 2 : 3);
		ToEng(iC, 0, vis);
		if (fDBG) DebugDB("DatToEng_CLASS", Ass(iC, 0, vis));
	}

	/**
	 * Transparency for the engine, clamped to 0..3. Example: 5 is clamped to 3, which becomes 0
	 * when setup.isWP is not set.
	 */
	private void DatToEng_TRANSP(boolean ToEng)
	{
		if (!ToEng) return;
		int iC = oo.transp;
		int transp = KDatI(iC);
		transp = lim(transp, 0, 3);
		// WP swaps 1 and 2; otherwise everything except 1 becomes 0
		if (setup.isWP)
		{
			if (transp == 1) transp = 2;
			else if (transp == 2) transp = 1;
		}
		else if (transp != 1) transp = 0;
		ToEng(iC, 0, transp);
		if (fDBG) DebugDB("DatToEng_TRANSP", Ass(iC, 0, transp));
	}

	/**
	 * The engine TRANSP value is converted by EtoD_TRANSP and written to the transparency column.
	 */
	private void EngToDat_TRANSP()
	{
		int buI = EtoD_TRANSP(EngI("TRANSP"));
		ToDatL(custom.DAT_trn(), buI);
	}

	/**
	 * Moves the row to calendar cID by updating calendar_id alone.
	 */
	private void UpdateDB(int cID, String evID)
	{
		ContentValues cv = new ContentValues();
		cv.put("calendar_id", Integer.valueOf(cID));
		Uri uri = Uri.withAppendedPath(SyncAdapterUri_cID(evtURI, cID, false), evID);
		if (fDBG) DebugDB("UpdateFields", util.url_(uri));
		int n = util_info.appResolver.update(uri, cv, null, null);
		if (fDBG) DebugDB("UpdateFields", Ass("rslt", n));
	}

	/**
	 * Value of column 5 of the first calendar row for cID, or "" when there is none. It is used as
	 * the account name for attendees.
	 */
	private String get_accName(int cID)
	{
		String ac = "";
		dat_arr asA = fDS.accs;
		int j, n = asA.cntN();
		for (j = 0; j < n; j++)
			if (fDSi.is_cID(cID, j, false))
			{
				ac = asA.get(5, j);
				break;
			}
		return ac;
	}

	/**
	 * Reads one event row into leaves and, with copyToEng, into the engine. Returns 404 when the
	 * item or row is unknown, and 420 with the app break flags when the query fails. The leaves
	 * (URL, sync ID, original event, original time and zone) feed DatUID. With copyToEng, ReadDT
	 * must run before GetRR, ReadExDates and ReadAlarm, which use fStart, fEnd and fTZ. Hashes are
	 * recorded only when copying, and fCur is closed before a normal return.
	 */
	@Override
	protected short ReadFields(ItemID id, boolean copyToEng)
	{
		if (empty(id)) return 404;
		String its = "";
		aif_elem a = aif.GetAIF(id, false, false);
		if (a == null) its = "?"; else its = a.iID;
		if (eq(its, "?")) return 404;
		try
		{
			Uri qU = Uri.withAppendedPath(evtURI, its);
			fCur = util_info.appResolver.query(qU, evt.PROJ(), null, null, null);
		}
		catch (Exception ex)
		{
			DebugStack("ReadFields", ex);
			forcedBreak = true;
		}
		if (fCur == null || forcedBreak)
		{
			DebugDB("ReadFields", "forcedBreak: " + id.PairInfo("aID"));
			if (fCur != null) fCur.close();
			uiapp.fBreak = true;
			uiapp.fMem = true;
			return 420;
		}
		if (!fCur.moveToFirst())
		{
			// event row not found
			fCur.close();
			return 404;
		}
		String sum, origEv;
		int cID = DatI("calendar_id");
		int iC = fDS.accs.get_i(cID);
		String accName = fDS.accs.Dat_Acc(iC);
		sum = KDat(oo.sum);
		a.sum = sum;
		origEv = KDat(oo.origEV);
		tzTime Orig = get_ORG(fCur);
		// An exception's original time is corrected for its parent's offset before use.
		if (Orig.is_valid())
		{
			exd sE = exd.fnd_sUID(a.sUID);
			if (sE != null)
			{
				oInfo oi = oInfo.fnd_iID(sE.orig, its);
				if (oi != null)
				{
					oi.offs_corr(sE.bTIM);
				}
			}
		}
		if (fDBG)
		{
			DebugBlock("ReadFields", iID_(its) + " / " +
					id.PairInfo(null, sum));
			DebugDB("ReadFields", Apo("oEV", origEv));
			DebugDB("ReadFields", Orig.disp("oTIM") + " " + Bo("copyToEng", copyToEng));
		}
		a.oTIM.assign(Orig);
		fErr = 0;
		fRD_ID = id.item;
		fRD_dat = new LinkedList<dat_elem>();
		// Mime 1 is the number DatUID scans for.
		fActM = new dat_elem(1, atoi(id.item), 0);
		fRD_dat.add(fActM);
		fIndM = 0;
		fMergeM = true;
		if (fDBG) DebugDB("ReadFields",
				Apo("DAT_id", "_id") + " / " +
						Apo("URL_id", evt.PROJ()[9]) + " / " +
						Bo("fWithURL", evt.withURL) + " / " +
						Bo("fWithVis", evt.withVis));
		// Without the URL column an empty URL leaf is created.
		if (evt.withURL) Dat_ToLeaf(oo.url);
		else CreateLeaf(oo.url, "");
		Dat_ToLeaf(oo.sync_id);
		Dat_ToLeaf(oo.origEV);
		if (copyToEng) ToEng("UID", a.sUID);
		boolean ALL_DAY = fAllDay;
		if (copyToEng)
		{
			ALL_DAY = ReadDT(Orig.is_valid());
		}
		// Without copyToEng, fStart and fEnd keep their values from the previous read.
		String RR = GetRR(ALL_DAY);
		if (!empty(RR)) ReadExDates(a, ALL_DAY, copyToEng);
		if (Orig.is_valid())
		{
			CreateLeaf(oo.origTIM_int, Orig.time);
			CreateLeaf(oo.origAllDay, Orig.tz);
		}
		DispTree(fRD_dat, id, 'R', "");
		fErr = 0;
		if (copyToEng) ToEng("ISEVENT", "1");
		DatToEng_CLASS(copyToEng);
		DatToEng_TRANSP(copyToEng);
		DatToEng(oo.dsc, copyToEng);
		geo g = geo.Geo(this);
		g.LocToEng(oo.loc, copyToEng);
		RR_ToEng(RR, fsTZ, copyToEng);
		DatToEng(oo.evSTAT, copyToEng);
		if (copyToEng)
		{
			Time_BEGIN("ReadFields P");
			// This local fAtt hides the field of the same name; it decides whether attendees are
			// read.
			boolean fAtt = (profile.syncAttToSrv
					|| custom.an1X()
					|| KDatBo(oo.hasAtt)
					|| setup.alt_org_always);
			boolean hasAlarm = KDatBo(oo.hasAlarm);
			// Cleared for each event, so DatToEng_SUM sees only a status found while reading this
			// event's attendees.
			attInfo.vS_Oracle = "";
			short e = ReadCategories(id, a.cat);
			if (fErr == 0) fErr = e;
			if (fAtt)
			{
				e = ReadAttendees(a.iID, a.att, accName);
				if (fErr == 0) fErr = e;
			}
			if (hasAlarm)
			{
				e = ReadAlarm(a.iID);
				if (fErr == 0) fErr = e;
			}
			DatToEng_SUM(a, sum);
			// A hash is computed from the row only when the entry has none yet.
			if (a.hash == 0) UpdateHash(fCur, a, a.cID, 'c', sum, g.gloc, a.rr, Orig);
			haParams HA = haParams.haP_org(a.sUID);
			HA.add_more(a.sUID_cre, Orig, new tzTime(fStart, fTZ),
					new tzTime(fEnd, fTZ), RR);
			account acc = new account();
			MarkHash('c', a.iID, a.aID, 0L, acc,
					Combine(sum, ", ", g.gloc), HA);
			Time_END("ReadFields P");
		}
		fCur.close();
		if (fDBG) DebugEndBlock("ReadFields");
		return fErr;
	}

	private account GetAcc(int cID)
	{
		// Placeholder account "none" for cID <= 0.
		account ac = (cID > 0) ? MyAcc(cID) : new account("none", "none");
		return ac;
	}

	/**
	 * Writes the calendar ID and, on older APIs with wSyncAccount, the account name and type of
	 * that calendar.
	 */
	private void ToDat_CA(int cID)
	{
		ToDatL("calendar_id", cID);
		if (enabled.wSyncAccount && !custom.an1X() && !custom.sdk14_plus())
		{
			account a = MyAcc(cID);
			ToDat("_sync_account", a.name);
			ToDat("_sync_account_type", a.type);
		}
	}

	/**
	 * Traces each character of s in hex.
	 */
	private void DebugHex(String s)
	{
		STR ret = Str();
		int i, n = Len(s);
		for (i = 0; i < n; i++)
		{
			CombineSP(ret, HexStr(CharAt(s, i), -1));
		}
		DebugExotic("DebugHex (str)", ret.v);
	}

	private void DebugHexU(String s, String cs)
	{
		byte[] u = As_UTF8(s, cs, true);
		DebugHex(u, cs);
	}

	/**
	 * Traces bytes in hex up to the first zero byte; s labels the encoding.
	 */
	private void DebugHex(byte[] b, String s)
	{
		STR ret = Str();
		int i, n = Len(b);
		for (i = 0; i < n; i++)
		{
			int oct = (b[i] & 0xFF);
			if (oct == 0) break;
			CombineSP(ret, HexStr(oct, -1));
		}
		DebugExotic("DebugHex (byte[])", ret.v + " " + Parans(s));
	}

	/**
	 * On setup.isWP, decides from the calendar's account type whether Check_RR extends the last
	 * UNTIL; UpdateFields passes the result on.
	 */
	private boolean is_wpExt(String caller, int cID)
	{
		if (!setup.isWP) return false;
		account aOH = fDSi.acc_cID(cID);
		// A null account gives false, and only the type "wp.belbelor" counts.
		boolean bWPfut = (aOH != null) && eq(aOH.type, "wp.belbelor");
		if (fDBG) DebugExotic(caller, account.disp(aOH) +
				" / " + Bo("wpExt", bWPfut));
		return bWPfut;
	}

	/**
	 * Traces a round trip of s through ToUTF_E and FromUTF_E, showing both forms in hex and
	 * whether the text came back unchanged.
	 */
	private void ForthBack(String s, boolean utf)
	{
		String enc = ToUTF_E(s, utf);
		DebugDB("ForthBack", Apo(enc));
		DebugHexU(enc, hidden.CharsetName());
		String back = FromUTF_E(enc);
		DebugDB("ForthBack", Apo(back));
		DebugHexU(back, hidden.CharsetName());
		DebugHex(back);
		DebugDB("ForthBack", Bo("eq", eq(s, back)));
	}

	/**
	 * Writes the title to the engine with a status prefix. profile.StaSum may return one and
	 * adjust the title in STIT. Otherwise the attendee status found during ReadAttendees is used
	 * when oracleStatus is set, else a.staOracle. The debug output also shows the title's
	 * encodings when it has surrogate characters.
	 */
	private void DatToEng_SUM(aif_elem a,
			String sum)
	{
		String s = sum;
		STR STIT = Str(sum);
		String sta = profile.StaSum(this, STIT);
		if (empty(sta))
		{
			if (profile.oracleStatus && !empty(attInfo.vS_Oracle)) sta = attInfo.vS_Oracle;
			else sta = a.staOracle;
		}
		sum = sta + STIT.v;
		if (fDBG)
		{
			DebugDB("DatToEng_SUM", Apo("sum", sum) + " / " + Apo("sta", sta));
			boolean surro = Surrogates(s);
			DebugDB("DatToEng_SUM", Bo("surro", surro));
			DebugHex(s);
			DebugHexU(s, "UTF-8");
			if (surro)
			{
				DebugHexU(s, "CESU-8");
				DebugHexU(s, "UTF-E");
				ForthBack(s, false);
				ForthBack(s, true);
			}
		}
		int iC = oo.sum;
		ToEng(iC, 0, sum);
	}

	/**
	 * Dereferences msg. UpdateFields passes null when the title is the literal trigger text, and
	 * its outer handler catches the resulting NullPointerException and sets error 415.
	 */
	private void beat_crash(String msg)
	{
		msg.equals("");
	}

	/**
	 * Computes the row's hash ("h1"), records it in the hash table under mode api with the entry's
	 * times and rule, and stores it in a.hash. With hidden.FARD the engine-side hash is also
	 * computed, and any difference is traced.
	 */
	private void UpdateHash(Cursor cur, aif_elem a, int c,
			char api, String sum, String loc,
			String RR,
			tzTime ORG)
	{
		Time_BEGIN_("UpdateHash");
		long h1 = GetHash(cur, null, a, "h1");
		if (hidden.FARD)
		{
			cur_event evA;
			list_attInfo L = null;
			if ((profile.syncAttToCli && !custom.an1X()))
			{
				L = GetAtts(get_accName(c));
			}
			evA = new cur_event(this, ORG, L);
			long h2 = evA.GetHash(a);
			boolean ok = (h1 == h2);
			String e1 = "";
			if (ok)
			{
				e1 = "= " + Ass("h", h1);
			} else
			{
				e1 = "  " + Ass("h1", h1) + " " + Ass("h2", h2)
						+ " / " + Apo(sum);
			}
			if (fDBG && !ok) DebugDB("UpdateHash", e1);
		}
		account acc = MyAcc(c);
		if (fDBG) DebugExotic("UpdateHash", cID_(c) + " " +
				acc.disp() + " / " +
				Apo("loc", loc) + " / " + Apo("rr", RR));
		haParams HA = haParams.haP_org(a.sUID);
		HA.add_more(a.sUID_cre, ORG, new tzTime(a.dBEG),
				new tzTime(a.dEND), RR);
		String desc = Combine(sum, ", ", loc);
		short e = MarkHash(api, a.iID, a.aID, h1, acc,
				desc, HA);
		long mem = a.hash;
		a.hash = h1;
		boolean ok = (a.hash == mem);
		if (fDBG) DebugDB("UpdateHash", a.iID + ": " + Bo(ok) + " " + mem
				+ " => " + a.hash + " " + api + " " + Apo(a.sum) + " / " +
				E(e));
		Time_END("UpdateHash");
	}

	/**
	 * Re-reads row a.iID and records its hash: under a single mode when the calendar is unchanged
	 * (cID == c_int), else as 'D' under the old calendar cID and as 'I' under the new one, c_int.
	 */
	private void UpdateHashes(aif_elem a, int cID, int c_int, char api, String sum, String loc,
			String RR, tzTime ORG)
	{
		if (fDBG) DebugDB("UpdateHashes", Apo("a.iID", a.iID) +
				" / " + Apo("loc", loc));
		cur_util cu = new cur_util(evtURI, a.iID, evt.PROJ());
		while (cu.CStep())
		{
			if (cID == c_int) UpdateHash(cu.cur, a, c_int, api,
					sum, loc, RR, ORG);
			else
			{
				UpdateHash(cu.cur, a, cID, 'D', sum, loc, RR, ORG);
				UpdateHash(cu.cur, a, c_int, 'I', sum, loc, RR, ORG);
			}
		}
	}

	/**
	 * Deletes (if doit) the recurring masters that share the sUID of c;
	 * returns cFND, or false once one was deleted.
	 */
	private boolean Eliminate_RR(cur_event c, boolean cFND, boolean doit)
	{
		// Without a list of rows read this session, nothing is checked.
		if (ds_vHd == null) return cFND;
		if (fDBG) DebugDB("Eliminate_RR", Bo("cFND", cFND) + " " + Bo("doit", doit) +
				" / " + Apo("syID", c.syID()) + " " + Apo("sUID", c.sUID));
		int nAD = 0;
		for (cur_event cf : ds_vHd.li)
		{
			boolean master = !empty(cf.dRR());
			if (!master) continue;
			boolean isClone = eq(cf.sUID, c.sUID);
			if (!isClone) continue;
			if (fDBG)
			{
				nAD++;
				DebugDB("Eliminate_RR", ic_(nAD) + Apo("gUID", cf.syID()) +
						" " + Apo("sUID", cf.sUID) +
						" / " + cf.dRR() + " " + Apo(cf.sum()));
			}
			if (doit)
			{
				DeleteFields_iID(cf.iID(), 'D', true, true);
				cFND = false;
			}
		}
		return cFND;
	}

		
	
	
	// Pairs the incoming event with a stored hash entry (by hash, else by summary and start);
	// true if the stored entry is unchanged and nothing has to be written.
	private boolean Ins_FARD (ItemID ai_ID, int cID, tzTime myOT, BOOL upd)
	{ 
		// Looks for the stored hash entry of the incoming event: by the engine-side hash, then by
		// its "h1x" variant, accepting an entry only when its is_ZX() holds and the title is the
		// same. If that fails and the event has no exceptions, title and start are tried. On a
		// find, ai_ID takes the stored engine ID, the entry takes the event's sUID and a new mode,
		// and upd is set when the match was not exact or exceptions exist. Returns true only for
		// an exact match that needs no update.
		this.Time_BEGIN_blk("Ins_FARD");
		
		boolean cEQ = false, cFND = false;
		if (hif!=null) {
		cur_event vE = null;
		
		list_attInfo att = null;
		
		HIF_acc ha = hif.get_acc(cID);
		HIF_elem he_x = null;
		long myH;
		String s;
		
		int excs_n=0;
		if (profile.syncAttToCli) {
			if (!custom.an1X()) {
				att = GetAtts(get_accName (cID));
			}
		}

		vE = new cur_event(this, myOT, att);
		aif_elem ai_x = new aif_elem(this, vE.sum());
		myH = vE.GetHash(ai_x);
		excs_n = vE.excs_n();
		
		s = Eng("SUMMARY");
		String sL = profile.StaSum(s);
		Time_BEGIN("Ins_FARD get_elem");
		he_x = HIF_acc.get_h_elem (ha, myH); 
		if (he_x==null) {
			if (fDBG) DebugDB ("Ins_FARD", "not yet found / "+h_(myH));
			myH = vE.GetHash(ai_x, "h1x", false); 
			he_x = HIF_acc.get_h_elem (ha, myH);
		}
		cEQ = 
			(he_x!=null) 
				&& he_x.is_ZX()
				&& he_x.sameTitle(sL);
		cFND = cEQ;
		
		if (!cEQ && (he_x==null) && (excs_n<=0)) {
			he_x = HIF_acc.get_sum_sb (ha, sL, vE.sb(), vE.sBEG().time);
			cFND = 
						(he_x!=null) 
							&& he_x.is_ZX()
							&& he_x.sameTitle(sL);
			if (fDBG && !cFND) DebugDB ("Ins_FARD", Bo("cFND", cFND)+" "+Ass("c", he_x)
					+" / "+Apo(sL));
		}
		if (fDBG && !cEQ && !cFND && (he_x!=null)) 
			DebugDB ("Ins_FARD", Apo (he_x.mode())+" / "+Apo(he_x.title)+" / "+Ass("excs_cnt", excs_n));
		if (fDBG) DebugDB ("Ins_FARD", Bo("cEQ", cEQ)+" "+Bo("cFND", cFND)+" / "+Apo(sL));
		this.Time_END("Ins_FARD get_elem");
		if (fDBG) 
			{ String s2 = (he_x==null) ? "null" : he_x.iID_()+" "+he_x.aID_()+" "+he_x.mode();
			  DebugDB ("Ins_FARD", h_(myH)+" "+Apo(s)+" "+cID_(cID)+" "+s2);
			  DebugDB ("Ins_FARD", Bo(cFND) + " / " + Apo ("vE.sum", vE.sum()));
			}
		// A recurring master without a match deletes the other recurring masters with the same
		// sUID read this session; cFND stays false.
		if (!cFND && (myOT==null) && !empty(vE.dRR()))
			cFND = Eliminate_RR (vE, cFND, true);
		this.Time_CHECK ((cFND ? "" : "!")+"cFND");
		if (cFND && (he_x!=null)) {
			// upd.flag is false only for an exact match without exceptions.
			upd.flag = (!cEQ) || (excs_n>0); 
			char oldMode = he_x.mode(),
				 newMode = IUch(!upd.flag);
			  ai_ID.item = he_x.aID; he_x.sUID = vE.sUID;
			he_x.set_mode(newMode);
			if (fDBG) DebugDB ("Ins_FARD", oldMode+" => "+he_x.mode()+" / "+excs_n+" / "+Apo(vE.sum()));
		}
		}
		this.Time_END_blk("Ins_FARD");
		return (cEQ && !upd.flag);
	}
	

	/**
	 * Plain insert or update, without an exception time or rule.
	 */
	@Override
	protected short UpdateFields (ItemID ai_ID, boolean insertMode, boolean bDelete)
	{ return UpdateFields (ai_ID, Str(), null, null, insertMode, bDelete); }
	
	/**
	 * Writes one engine item to the provider and returns fErr. Calendar choice, time and rule
	 * conversion and the title come first; an inactive calendar stops with 404 and a failure hash
	 * entry. An update of another item than the one last read reloads it, so DatUID sees its
	 * leaves. Inside the update block come the alarm state, attendees, organizer, a new engine ID
	 * for inserts, the ID entry via UID_Pairing, the write itself, attendee and alarm rows,
	 * exception rows for masters, and hashes.
	 */
	private short UpdateFields (ItemID ai_ID, STR myID, 
			tzTime myOT, String myRR, boolean insertMode, boolean bDelete)
	{
		
		fErr = 0;
		
		int cID = 0; boolean cal_active;
		if (fDS.withDS()) {
			// A cID of 0 counts as a rejected item in the datastore.
			cID = CategoriesCal();
			cal_active = fDSi.is_active(cID);
			if (cID==0) fDS.INC_rejects(bDelete);
			}
		else cal_active = false;
		
		if (fDS.is_FARD(this) && during.session() 
				&& (ai_ID!=null) && (cID>0)) {
		 	BOOL upd = Bool(false);
			// An exact hash match with a known engine ID needs no write.
			if (Ins_FARD (ai_ID, cID, myOT, upd)) {
				if (!empty(ai_ID.item)) return fErr;
				}
			// A match that needs an update turns an insert into an update.
			if (upd.flag) insertMode = false;
			if (fDBG) DebugExotic ("UpdateFields", 
					Bo ("upd", upd)+" / "+Bo("insertMode", insertMode));
		}
		
		fCV = new ContentValues();
		boolean is_FS = is_wpExt ("UpdateFields", cID);
		
		ToDat_no_rdate ();
		// fRR is set here, before Check_RR adjusts it and UpdateRR writes it.
		fRR = Get_RR (myOT, EngTZ("DTSTART"));
		String rr = fRR;
		fWithRR = !empty(rr);
		boolean fForcedExDates = fCal.forced_exdates(fDSi, cID);
		boolean isAllDay = UpdateDT(myOT, fForcedExDates, true);
		if (fWithRR) Check_RR (is_FS);
		UpdateRR ();
		String sum = Sum (myOT);
		boolean isException = (myOT!=null);
		// Exceptions keep their own time as original time; other items take fsORG.
		tzTime ot_ = isException ? new tzTime(myOT,true) : new tzTime (fsORG);
		geo vG = geo.Geo(this);
		String s = vG.CombiLoc();
		String aIDs = (ai_ID==null) ? "---" : Apo(ai_ID.item);
		if (fDBG) 
			DebugExotic ("UpdateFields", 
				cID_(cID)
				+ " / " + aID_ (aIDs) 
				+ " / " + Bo("calActive", cal_active) 
			);
		if (!cal_active) {
			this.fErr = 404;
			if (fDBG) DebugDB ("UpdateFields", 
					ai_ID.PairInfo() +" "+ IU_(insertMode)
					+ " " + cID_(cID)
					+ " / " + Ass("fErr", this.fErr)
					);
			// Example: fErr 404 is recorded as 10404.
			short xErr = (short) (10000 + this.fErr);
			haParams haP = haParams.haZ();
			haP.add_more(false, ot_, null, null, rr);
			MarkHash ('F', null, null, 0, GetAcc (cID), 
				E(xErr)+" / "+sum, haP);
			return this.fErr;
		}
		String iID;
		int oldCID;
			{ aif_elem ai_x = aif.GetAIF (ai_ID, false, fDBG);
			  iID = (ai_x==null) ? "?" : ai_x.iID;
			  oldCID = (ai_x==null) ? cID : ai_x.cID;
			}
			if (fDBG) DebugExotic ("UpdateFields", cID_(oldCID)+" <=> "+cID);
		// With tryUpdate, an existing row is moved to the chosen calendar before the main write.
		if (!insertMode && enabled.tryUpdate) {
		try {
			UpdateDB (cID, iID);
		} catch (Exception e) { DebugStack ("UpdateFields", e); }
		}
		// An update of an item other than the one last read (fRD_ID) reloads it without touching
		// the engine. When the reload fails, the item is inserted instead.
		if (!insertMode && !eq(ai_ID.item, this.fRD_ID)) {
			if (fDBG) DebugDB ("UpdateFields", "RELOAD "+Apo(ai_ID.item)
				+" / "+Parans(fRD_ID));
			fAllDay = isAllDay;
			short rf = ReadFields(ai_ID, false);
			if (fDBG) DebugDB ("UpdateFields", "RELOAD done "+E(rf));
			if (rf != 0) insertMode = true;
			}
		
		boolean match = true;
		// Items whose title fails the configured wildcard are skipped, with fErr unchanged.
		if (enabled.sumFilterFlag) match = new Wildcard (enabled.sumFilter).match(sum, false);
		
		if (fDBG) DebugDB ("UpdateFields", sum_(sum)+" "+ot_.disp("oTIM")
				+" / "+Bo("isEX", isException) 
				+ (!enabled.sumFilterFlag ? "" : " " + Bo ("match", match))
			);
		if (!match) return this.fErr;
		// Test hooks: a title of "forced_break" forces a break here (forcedBrk1) or inside the
		// block below (forcedBrk2).
		if (hidden.forcedBrk1) { 
			boolean forceBrk = eq (sum, "forced_break"); 
			if (forceBrk) { 
				forcedBreak = true;
				}}
		String insUPD = IU_(insertMode);
		DebugBlock (insUPD, 
			insertMode ? (Apo(sum)) : ai_ID.PairInfo (null, sum));
		if (evt.withVis) { 
			String CLASS = Eng("CLASS");
		    CLASS = empty(CLASS) ? "0" : CLASS;
		    ToDat(custom.DAT_vis(), CLASS);
			}
		EngToDat_TRANSP();
		STR myTitle = Str(sum);
		String sS = profile.StaSum(this, myTitle);
		// Without oracleStatus the title is written as received, even if StaSum changed myTitle.
		if (!profile.oracleStatus) 
			myTitle.v = sum;
		ToDat("title", myTitle.v);
		// Description and location are written only for non-exceptions.
		if (!isException) {
		  EngToDat("DESCRIPTION", "description");
	      ToDat("eventLocation", s);
		  }
		ToDat_CA (cID);

		String time_db = insUPD+" db"+txt_EX(myOT);
		this.Time_BEGIN(time_db);
		tzTime oT = new tzTime(ot_);
		// A recurring master without an original time gets -1, so the AddExDate check below skips
		// it.
		if (!oT.is_valid() && fWithRR) oT.assign(-1);
	  try {
		update: {
		if (fDBG) DebugDB ("UpdateFields", IU_(insertMode) 
			+ " / " + Ass("fErr", this.fErr));
		if (this.fErr != 0) break update;

		if (hidden.forcedBrk2 && eq (sum, "forced_break")) {
			forcedBreak = true;
			break update;
			}

		if (!insertMode) {
			aif_elem ai_x = aif.GetAIF (ai_ID, false, fDBG);
			myID.v = (ai_x==null) ? "?" : ai_x.iID;
			if (eq (myID.v, "?"))
			{ this.fErr = 404;
			  break update;
			}
		}
		INT mySP=Int(), myMSG=Int();
		// exceptions of a recurring event get no alarm of their own
		boolean nowAlarm = !isException 
				&& NowAlarm (myID.v, mySP, myMSG, isAllDay, insertMode);
		// hasAlarm is also set when mySP, which is later passed to UpdateAlarm as the existing
		// count, is above 1.
		boolean hasAlarm = nowAlarm || (mySP.i>1);
		ToDatBo("hasAlarm", hasAlarm);
		String acc1 = get_accName(cID);
		list_attInfo att = GetAtts(acc1); 
		att.disp ("UpdateFields", this, false);
		int nAtt = att.size(); 
		if (fDBG) DebugDB ("UpdateFields", Ass("nAtt", nAtt));
		// On Android 2.0 and later the attendee flag and the organizer column are written as well.
		if (custom.an20_plus()) {
		  boolean hasAttData = (nAtt>0) && profile.syncAttToCli;
		  ToDatBo("hasAttendeeData", hasAttData);
		  if (setup.isAndroid) {
			  String org = att.org();
			  if (!empty(org)) {
				ToDat("organizer", org);
				} 
			}
		  }	
		// A new engine ID is assigned before UID_Pairing, so MergeAIF creates the entry under it.
		if (insertMode) 
			ai_ID.assign(aif.CreateNewID());
		aif_elem ai_x = UID_Pairing (ai_ID, ot_, fsBEG, fsEND, myOT, 
				myRR, insertMode, cID);
		
		if (ai_x==null) 
			{ fErr = 404; break update; }
		ai_x.staOracle = sS;
		if (eq(sum, "beat_crash42"))
			beat_crash(null);
		
		// Rows are written through the sync-adapter URI of the calendar's account.
		Uri calURI = SyncAdapterUri_cID(evtURI, cID, false);
		String time_res = insUPD+" fResolver";
		Time_BEGIN(time_res);
		try {
			if (custom.sdk10_plus())
				ToDatBo("guestsCanModify", hidden.guestsCanModify);
		} catch (Exception e1) { DebugStack("UpdateFields", e1); }
		boolean failed;
		try {
		if (insertMode) {
			Uri testURI = util_info.appResolver.insert (calURI, fCV);
			if (fDBG) DebugDB ("UpdateFields", 
				util.url_(calURI)
				+ " / " + util.url_("rslt", testURI)
				);
			if (testURI == null) failed = true;
			else {
			myID.v = util.LastPathSegment (testURI);
			if (fDBG) DebugDB ("UpdateFields", iID_(myID.v));
			ai_x.iID = myID.v;
			ai_x.aID = ai_ID.item;
			long ot_ms = oT.TimeMilli();
			// A new non-exception row with a real original time is added to the exception list.
			if (!isException && (ot_ms != 0L) && (ot_ms != -1L)) {
				if (fDBG) DebugDB ("UpdateFields", 
					"AddExDate (insertMode): "+oT.disp("ot")
					+" / "+Ass("ot_ms", ot_ms));
				AddExDate (ai_x, false, null, null, false); 
			}
			if (fDBG) DebugDB ("UpdateFields", 
				iID_(ai_x.iID)+" "+aID_(ai_x.aID)
				+" / "+mode_(ai_x.mode));
			failed = false;
			}
		} else {
			int rslt = util_info.appResolver.update (
					Uri.withAppendedPath (calURI, myID.v), fCV, null, null);
			// Only a negative row count fails; an update of 0 rows counts as done.
			if (rslt < 0) failed = true;
			else {
				if (fDBG) DebugDB ("UpdateFields", iID_(myID.v)+" "+Ass("rslt", rslt));
				failed = false;
			}
		}
		} catch (Exception e1) {
			DebugStack("UpdateFields", e1);
			forcedBreak = true;
			// A write that throws is handled below as a forced break, not as a failed write.
			failed = false;
		}
		Time_END(time_res);
		if (failed) {
			this.fErr = 404;
			break update;
			}
		if (forcedBreak) break update;
		this.fErr = UpdateSubFields (myID.v, myOT, att, acc1, 
				nowAlarm, myMSG.i, mySP.i);
		if (myOT==null) {
			// Exception rows are handled only for recurring masters. UpdateExDates can re-enter
			// UpdateFields through Elems, so fsBEG and fsEND are saved and restored around it.
			if (fWithRR) {
				tzTime bTim1 = new tzTime(fsBEG);
				tzTime eTim1 = new tzTime(fsEND);
				UpdateExDates (ai_x, rr);
				fsBEG.assign(bTim1); fsEND.assign(eTim1);
				}
			}
		if ((fErr==0) && (ai_x != null)) {
			String time_hash = "UpdateHashes"+txt_EX(myOT);
			this.Time_BEGIN(time_hash);
			if (!empty(fAtt)) ai_x.att = fAtt;
			if (fDBG) DebugExotic ("UpdateFields", cID_(oldCID)+" <=> "+cID
					+ " / " + Apo("rr", rr)
					);
			// Hash mode: 'J' for an inserted exception, 'I' for another inserted item, 'U' for an
			// update.
			UpdateHashes (ai_x, oldCID, cID, 
					insertMode ?
					(isException ? 'J' : 'I') : 'U', 
					sum, s, rr, oT);
			elc_EndU(myID.v);
			// An item with an original time removes invisible duplicates at that time.
			if (ai_x.oTIM.is_valid())
				CheckDel(ai_x);
			this.Time_END(time_hash);
		}
		}
	} catch (Exception e) { DebugStack("UpdateFields", e);
		this.fErr = 415; }
		this.Time_END (time_db);
		// A forced break reports the datastore's pending error if there is one, else 420 with the
		// app break flags; the flag is cleared either way.
		if (forcedBreak) {
			forcedBreak = false;
			if (this.fDS.dsErr!=0) {
				this.fErr = this.fDS.dsErr;
				this.fDS.dsErr = 0;
				}
			else {
			uiapp.fBreak = true;
			uiapp.fMem = true;
			this.fErr = 420;
			}
			} 
		// Each failure gets a hash entry with 10000 added to the code, and the first one is kept
		// in lError.
		if (fErr != 0) {
			short xErr = (short) (10000+fErr);
			haParams haP = haParams.haZ();
			haP.add_more(false, oT, new tzTime(fStart), new tzTime(fEnd), rr);
			MarkHash ('F', null, null, 0, MyAcc(cID), 
				E(xErr)+" / "+sum, haP);
			if (fDS.lError==0) fDS.lError = xErr;
			}
		DebugEndBlock(insUPD);
		if (fDBG) DebugDB ("UpdateFields", iID_(myID.v)
				+" / "+ai_ID.PairInfo()
				+ " / " + Ass("fErr", this.fErr)
				);
		elc_ChangeTracker("UpdateFields", false);
		return this.fErr;
	}


	// Calendar sync-DeSyncing
	

	// removes invisible exceptions that share the original time of a
	private void CheckDel(aif_elem a) {
		// Only invisible origs of a's parent at a's original time, other than a's own row, are
		// collected; they are then deleted by engine ID with mode 'k'.
		exd base_SE=exd.fnd_sUID(a.sUID);
		if (fDBG) {
			String s = Ass("p",""+base_SE)+" "+a.iID_()+" "+a.oTIM_();
			DebugDB("CheckDel",s);
		}
		if (base_SE==null) return;
		if (base_SE.orig==null) return;
		list_STR l = new list_STR();
		list_util<oInfo> lu = new list_util<oInfo>(base_SE.orig);
		boolean seen = false;
		while (lu.hasNext()) {
			oInfo i = lu.next();
			seen = a.oTIM.eq(i.oTIM);
			if (fDBG) {
				String s = mode_(a.mode)+" "+i.iID_()+" "+i.oTIM_info(a.oTIM);
				DebugDBE("CheckDel",s,!seen);
			}
			if (!i.eINV) continue;
			if (seen) {
				if (!eq(a.iID,i.iID)) {
					if (fDBG) DebugExotic("CheckDel",i.iID_()+" / "+i.aID_());
					l.insert(i.aID);
					lu.remove();
				}
			}
		}
		DelK(l);
	}
	
	/**
	 * Deletes the item of row iID; returns 0 when the row ID is empty or unknown to the ID table.
	 */
	public short DeleteFields_iID(String iID, char mode, boolean hardDel, boolean delEX) {
		if (empty(iID)) return 0;
		aif_elem a = null;
		try { a = aif.al.get_elem(iID); }
		catch (Exception e) { DebugStack("DeleteFields",e); }
		if (a==null) return 0;
		return DeleteFields(a,mode,Int(),hardDel,delEX);
	}
	
	/**
	 * Engine delete: mode 'D' without hard deletion, so exceptions are only made invisible.
	 */
	@Override
	protected short DeleteFields(ItemID iID) {
		return DeleteFields(iID,'D',Int(),false,true);
	}

	/**
	 * Looks up the entry by engine ID and forwards to the entry form; returns 0 when the ID is
	 * empty or unknown.
	 */
	private short DeleteFields(ItemID iID, char mode, INT d, boolean hardDel, boolean delEX) {
		if (empty(iID)) return 0;
		aif_elem a = null;
		try { a = aif.GetAIF(iID,true,fDBG); }
		catch (Exception e) { DebugStack("DeleteFields",e); }
		if (a==null) return 0;
		return DeleteFields(a,mode,d,hardDel,delEX);
	}
	
	/**
	 * Deletes or hides an item. Items in inactive calendars are left alone and give 0. With
	 * hardDel, or without a valid original time, the rows are deleted from the provider: the count
	 * goes to d, 404 means nothing was deleted, reminders are removed, and on success the
	 * exception list (with delEX) and the ID entry follow. Exceptions without hardDel are instead
	 * rewritten as invisible at their original time and marked eINV. A hash entry is recorded
	 * either way, with the mode for deletions and 'U' for hidden items.
	 */
	private short DeleteFields(aif_elem a, char mode, INT d, boolean hardDel, boolean delEX) {
		if (a==null) return 0;
		int err = 0;
		boolean active = fDSi.is_active(a.cID);
		if (fDBG) DebugDB("DeleteFields",a.iID_()+" "+a.aID_()+" "+a.cID_()+" / "+sum_(a.sum));
		if (fDBG) DebugDB("DeleteFields",mode_(mode)+" "+Bo("hardDel",hardDel)+" "+Bo("delEX",delEX)+" "+Bo("active",active));
		if (!active)       ;  // nop
		else {
			boolean mkDel = hardDel || !a.oTIM.is_valid();
			// Mode 'd' records the hash without a start and end.
			boolean doDel = (mode=='d');
			tzTime dBEG  = (doDel ? tz0() : a.dBEG);
			tzTime dEND  = (doDel ? tz0() : a.dEND); 
			haParams hd=haParams.haZ();
			hd.add_more(false,a.oTIM,dBEG,dEND,a.rr);
			MarkHash(mkDel?mode:'U',a.iID,a.aID,0L,new account(),a.sum,hd);
			if (mkDel) {
				int n =  Cal_Del.DeleteItems(this,a.iID,fCal.acc(fDSi,a.cID),a.cID,false); 
				if (n>0) {
					d.i += n; 
					err=0;
				} else {
					err=404;
				}
				int nAlarmDel = fAlarms.delete(a.iID); 
				if (fDBG) DebugDB("DeleteFields",aID_(a.aID)+" "+E((short)err)+" / "+a.oTIM_()+" / "+Ass("nAlarmDel",nAlarmDel));
				if (err==0) { // all deleted fine
					if (Fake(a.sum) && fDBG) DebugDB("DeleteFields","fake");
					else {
						if (delEX) DelExDate(a.iID); 
						DeleteAIF(a.aID,a);
					}
				}
			} else {
				TouchEx(a.iID,a.cID,a.dBEG,a.dEND,a.oTIM,a,0,true,true,false);
				MarkInv(a.iID,true);
			}
		}
		if (fDBG) DebugDB("DeleteFields",Apo("aID",a.aID)+" "+E((short)err));
		elc_ChangeTracker("DeleteFields",false);
		return (short)err;
	}
	
	/**
	 * Sets the invisible flag of the first orig with row ID iID.
	 */
	private void MarkInv(String iID, boolean bo) {
		for (exd b : exd.exdL.li) {
			DebugExotic("MarkInv",Apo("base_iID",b.base_iID));
			for (oInfo i : b.orig) {
				if (!eq(iID,i.iID)) continue;
				DebugExotic("MarkInv",iID_(iID)+" => invisible");
				i.eINV=bo;
				return;
			}
		}
	}
	
	
	/**
	 * Rebuilds the exception list, and resets hash entries of in-use accounts that are in mode
	 * 'Z', 'I' or 'a' to mode 'd' with hash 0.
	 */
	private void VV_begin() {
		Time_BEGIN("VV_begin");
		try { ListOfExDates("VV_begin"); }
		catch (Exception e) { DebugStack("VV_begin",e); }
		int n1=0,n2=0,n3=0;		
		for (HIF_acc a:hif.hd.li)  { // made elems dirty
			if (!a.inUse)     continue;
				for (HIF_elem e:a.u.li) {
					if (e.is_mode('Z') ||e.is_mode('I') ||e.is_mode('a')) {
						e.set_mode('d'); e.h=0; }
					if (e.is_mode('Z'))							n1++;
					else if (e.is_mode('d'))						n2++;
					else												n3++;
			}
		}
		DebugDB("VV_begin",Ass('Z',n1)+" / "+Ass('d',n2)+" / "+Ass("other",n3),true);
		Time_END("VV_begin");
	}	
		
	/**
	 * Builds ds_vHd with one cursor event for each row of each cursor, computing its hash with the
	 * account. Rows without an ID entry get a new one, filled from the event and added to aif.al.
	 * An error on one row is logged, and the event is still listed if it was built.
	 */
	private void VV_run() {
		ds_vHd = new list_cuev();
		int n = Len (fRN_Array);
		for (int i=0; i<n; i++) {
			account Acc = fDSi.acc(i);
			cur_util cu = new cur_util(fRN_Array[i]);
			int  nn =  cu.cnt;
			if (nn>0) Time_BEGIN_blk("VV_run",n_(nn)+" "+Acc.disp());
			int icc=0;
			while (cu.CStep()) {
				icc++;
				cur_event EV=null;   
				try {
					String iID = Dat(cu.cur,"_id");
					aif_elem E = aif.al.get_elem(iID);
					boolean isNew=E==null;
					if (isNew) { 
						E = new aif_elem(this,Dat(cu.cur,"title")); 
						if (fDBG) DebugDB("VV_run",ic_(icc)+iID_(iID)+" / "+Ass("a",E));
					}
					EV = new cur_event(this,cu.cur,E.sUID,false);
					EV.GetHash(icc,E,"h1",Acc,true,false);
					if (isNew) {
						E.iID=iID;
						E.cID=EV.cID();
						E.oTIM=EV.oTIM();
						aif.al.Add(E);
					}
				} catch (Exception e) {
					DebugStack("VV_run",e,true);
				}
				if (EV!=null) ds_vHd.insert(EV);
			}
			if (nn>0) Time_END_n_blk("VV_run",nn);
		}
	}
		
	/**
	 * Traces an event list when debugging or when eDisp is set.
	 */
	private void disp(String payload,list_util<cur_event> lu,boolean eDisp) {
		if (!fDBG && !eDisp) return;
		DebugDB(payload,"---------------------",eDisp);
		for (cur_event ev : lu.li)
			DebugDB(payload,ev.cID()+" "+ev.iID()+" / "+ev.oTIM().disp()+" / "+Apo(ev.sum())+" / "+Apo("rr",ev.dRR()),eDisp);
	}
		
	/**
	 * Groups the rows read: those with an original time, those with a rule, and those sharing an
	 * sUID with an exception, with masters first. On setup.isWP that last group is hard-deleted;
	 * otherwise it is only traced.
	 */
	private void VV_exc(boolean eDisp) {
		list_cuev oHd = new list_cuev(); // has a orig
		list_cuev rHd = new list_cuev(); // has a RR
		list_cuev xHd = new list_cuev(); // has exescp
		for (cur_event ev : ds_vHd.li) {
			if (ev.ot_ok())			
				oHd.insert(ev);
		}
		disp("oHd",oHd,eDisp);
		for (cur_event ev : ds_vHd.li) {
			if (!empty(ev.dRR()))			
				rHd.insert(ev);
		}
		disp("rHd",rHd,eDisp);
		for (cur_event ev : ds_vHd.li)
			for (cur_event orig : oHd.li) {
				if (!eq(orig.sUID, ev.sUID))                  continue;     
				if (!empty(ev.dRR()))  { xHd.insert(0,ev);     break;}
				else                                 { xHd.insert(ev);       break;}
			}
		disp("xHd",xHd,eDisp);
		DebugDB("VV_exc","---------------------",eDisp);
		if (!setup.isWP) return;
		for (cur_event a : xHd.li) {
			String aIID = a.iID();
			DeleteFields_iID(aIID,'D',true,true);
		}
	}
	
	/**
	 * Counts the hash entries of in-use accounts by mode after the pass.
	 */
	private void VV_end() {  
		Time_BEGIN("VV_end");
		int n1=0,n2=0,n3=0;		
		for (HIF_acc a:hif.hd.li)  {
			if (!a.inUse)     continue;
			for (HIF_elem e:a.u.li) {
				     if (e.is_mode('Z') ) n1++;
				else if (e.is_mode('d')) n2++;
				else n3++; 
			}
		}
		DebugDB("VV_end",Ass("Z",n1)+" / "+Ass("d",n2)+" / "+Ass("other",n3),true);
		Time_END("VV_end");
	}
	
	/**
	 * Hash-mode pass that DeleteAll runs during a session: reset, re-read, group and count.
	 */
	private void VV_cur() {
		Time_BEGIN_blk("VV_cur");
		VV_begin();
		VV_run();
		VV_exc(false);
		VV_end();
		Time_END_blk("VV_cur");
	}
	
	/**
	 * Removes all items and always returns 0. During a hash-mode session nothing is deleted from
	 * the provider, and VV_cur re-reads instead. Otherwise each selected calendar (in use, with a
	 * positive ID, and in separated mode also selected) has all its rows deleted, its alarms
	 * reset, and its hashes and ID entries marked deleted ('Z' for the ID table), and unused
	 * entries are dropped. fAllDeleted then stops ListOfExDates from collecting.
	 */
	@Override
	public short DeleteAll() {
		Time_BEGIN("DeleteSyncSet");
		ReportTot(0);
		if (fDS.withDS()) {
			boolean online = fDS.is_FARD(this);
			boolean session=online && during.session();
			if (session && online) VV_cur();
			else {
				int n = Min(fDS.accs.cntN(),fDS.u.n());
				for (int i=0; i<n; i++) {
					boolean inUse = fDS.inUse(i);
					boolean isSidS = is_1(fDS.accs.get(2,i));
					int cID = fDS.accs.Dat_cID(i);
					boolean selOn = inUse && cID>0 && (fDS.i_sp()<=0 || fDS.sepa_inUse(i));
					account a = fCal.acc(fDSi,cID);
					DebugDBE("DeleteAllFields",i_(i)+" / "+cID_(cID)+" "+account.disp(a)+" / "+Bo("inUse",inUse)+" / "+Bo("selOn",isSidS),!selOn);
					if (selOn) {
						ReportDel_(0,0);
						int nu =  Cal_Del.DeleteItems(this,"",a,cID,false); 
						DebugDB("DeleteAllFields","del # of items: "+nu,true);
						fAlarms = new alarms(this);
						account b = fDSi.acc(i);
						MarkHash_DelAll(b);
						MarkAIF('Z',b);
						aif.RemoveUnusedAIF(fDSi);
						Report____(0,0);
					}
				}
			}
			fAllDeleted=true;
		}
		Time_END("DeleteSyncSet");
		return 0;
	}
	
	/**
	 * Name of a TM_ mode for traces, or "?" for any other value.
	 */
	private String modeS(int tm_mode) {
		switch (tm_mode) {
			case 0: return "TM_UNDEF";
			case 1: return "TM_START";
			case 2: return "TM_END";
			case 4: return "TM_ALARM";
			case 3: return "TM_ORIG";
		}
		return "?";
	}
	
	/**
	 * Suffix " EX" for the timer and trace labels of exception writes.
	 */
	private String txt_EX(tzTime time) {
		return (time!=null?" EX":"");
	}
	
}
