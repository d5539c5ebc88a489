/*
 * Builds the shared list of note entries, notes_entry.ne_hd, from one source chosen by the
 * datastore's dbN: contacts, calendar events, SMS, document files, call log or bookmarks. It then
 * sorts the list by each line's full title. For contacts (outside the oldC path), events, SMS and
 * call log, get_d_ce first loads a snapshot of stored elements into ceData. Each entry built from
 * a live row is then matched in MarkIt by id and begin, which flags the stored element and links
 * it to the entry. After the rows of an account are inserted, AddDeleted lists the stored elements
 * no row matched, so it has to run after the inserts. Files and bookmarks are listed without any
 * matching.
 */
package com.belbelor.android;

import android.database.Cursor;
import android.net.Uri;

import com.belbelor.SDK_util;
import com.belbelor.account;
import com.belbelor.actives;
import com.belbelor.dat_feed;
import com.belbelor.dat_inUse;
import com.belbelor.datastore;
import com.belbelor.debug_calls;
import com.belbelor.enabled;
import com.belbelor.file_info;
import com.belbelor.hidden;
import com.belbelor.list_STR;
import com.belbelor.list_account;
import com.belbelor.list_util;
import com.belbelor.multi_profile;
import com.belbelor.profile;
import com.belbelor.uiapp;

import java.util.ArrayList;

public class notes_other extends SDK_util {
    // ------------------------------------------------------- class variables
    debug_calls debugCalls;
    datastore datastoreRef;
    /**
     * Snapshot loaded by get_d_ce and read by MarkIt, AddDeleted and the loaders through
     * ceData.hif. It stays null until get_d_ce has created a ds_ce. Once set it keeps its value
     * across later calls, also when a later load throws.
     */
    ds_ce ceData = null;

    // ----------------------------------------------------- constructor/cleaner
    /**
     * Constructor
     *
     * @param xdebugCalls   debug_calls
     * @param xdatastoreRef datastore
     */
    public notes_other(debug_calls xdebugCalls, datastore xdatastoreRef) {
        // Only stores the references; nothing is read until GetEntries_other runs.
        debugCalls = xdebugCalls;
        datastoreRef = xdatastoreRef;
    }

    // -------------------------------------------------- get_d_ce
    private void get_d_ce() {
        // Picks the accounts, the in-use list and the sort mode by datastore kind. SMS and call
        // log each use their single fixed account and a fresh dat_inUse. All other kinds take the
        // stored accounts and the datastore's own in-use list u.
        account[] acc = null;
        dat_inUse u = null;
        int sortMode = 0;
        datastoreRef.Time_BEGIN("get_d_ce");
        if (datastoreRef.isSMS()) {
            acc = account.acc1(account.SMS);
            u = new dat_inUse(datastoreRef, 1, true);
            sortMode = datastoreRef.sortMode;
        } else if (datastoreRef.isCLG()) {
            acc = account.acc1(account.CLG);
            u = new dat_inUse(datastoreRef, 1, true);
            // Call log always loads with sortMode 3, whatever datastoreRef.sortMode holds.
            sortMode = 3;
        } else {
            acc = db_info.get_accounts(datastoreRef, true);
            u = datastoreRef.u;
            sortMode = datastoreRef.sortMode;
        }
        // A failing load is only logged and never reaches the caller. If LoadHIF throws, ceData
        // holds the new ds_ce as far as it got. If the constructor throws, ceData keeps its
        // previous value.
        try {
            ceData = new ds_ce(debugCalls, datastoreRef, datastoreRef.isEVT());
            ceData.LoadHIF(acc, u, sortMode, true);
        } catch (Exception e) {
            debugCalls.DebugStack("get_d_ce", e, true);
        }
        datastoreRef.Time_END("get_d_ce");
    }

    /**
     * returns tzTime in String
     *
     * @param ha      haParams
     * @param begin   boolean, true = begin, false = end
     * @return String
     */
    private String disp(haParams ha, boolean begin) {
        // begin selects sb, otherwise ot, the original time; the value is formatted together with
        // the allDay flag. It is used only for the debug output in MarkIt.
        return tzTime.tzTime_sys((begin) ? ha.sb : ha.ot, ha.allDay).disp();
    }

    /**
     * MarkIt
     *
     * @param ac                HIF_acc
     * @param xne               notes_entry
     * @param id                String
     * @param notesGeneric_bDT  boolean, show details in debug
     * @return boolean
     */
    private boolean MarkIt(HIF_acc ac, notes_entry xne, String id, boolean notesGeneric_bDT) {
        // The match holds if both begins agree after integer division by 1000. It also holds if
        // the stored element has sb 0 and its ot agrees with the entry's begin in the same way.
        // Example: stored sb 5999 and entry sb 5123 both give 5 and match, while 5999 against 6100
        // gives 5 against 6 and fails.
        datastoreRef.Time_BEGIN("MarkIt");
        boolean ok = false, same_sb;

        // look for element with this id
        HIF_elem c = HIF_acc.get_elem(ac, id, null, false);
        // compare begin (in seconds), or original time if the element has no begin
        same_sb = (c != null && ((c.ha.sb / 1000) == (xne.dL.ha.sb / 1000) ||
                (c.ha.sb == 0 && c.ha.ot / 1000 == xne.dL.ha.sb / 1000)));

        // show details of match in debug
        if (notesGeneric_bDT) {
            // Every caller in this file passes false, so this debug branch does not run from here.
            if (c == null)
                Log_t("MarkIt", Bo("same_sb", same_sb) + " c==null " + iID_(id) + " " + disp(xne.dL.ha, true) + " / " + disp(xne.dL.ha, false));
            else
                Log_t("MarkIt", Bo("same_sb", same_sb) + " " + iID_(id) + " " + Apo(c.title) + " " + c.iID + " " + Bo("allDay", c.ha.allDay) + " " + disp(xne.dL.ha, true) + " " + disp(c.ha, true) + " / " + disp(xne.dL.ha, false) + " " + disp(c.ha, false));
        }

        // An element found by id but with a different begin counts as no match. It stays unmarked,
        // so AddDeleted lists it later, and the entry gets no link to it.
        if (!same_sb)
            c = null;
        if (c != null)
            ok = true;
        if (ok)
            c.marked = true;
        // The link is always overwritten, and set to null on no match, so an earlier link never
        // stays on the line.
        xne.dL.c = c;

        datastoreRef.Time_END("MarkIt");
        // Hits and misses are recorded under different timing labels, ending in ok or nok.
        datastoreRef.Time_CHECK("MarkIt " + ((ok) ? "ok" : "nok"));
        return ok;
    }

    /**
     * AddDeleted
     * adds unmarked elements as deleted entries
     *
     * @param hif HIF_acc
     * @param col int
     */
    private void AddDeleted(HIF_acc hif, final int col) {
        // A null account snapshot adds nothing.
        if (hif == null)
            return;

        // var
        boolean isSMS0 = false, withSB = false, isDel = false;

        // prep
        isSMS0 = datastoreRef.isSMS() || datastoreRef.isCLG();
        // Begin-based checks apply to SMS, call log and events. For contacts isDel stays false, so
        // every unmarked element that is not in mode X is added.
        withSB = isSMS0 || datastoreRef.isEVT();
        if (hidden.CUMO)
            Log_t("AddDeleted", Bo("withSB", withSB));

        // all unmarked elements are new or deleted
        for (HIF_elem c : hif.u.li) {
            // Elements already marked by MarkIt are skipped, and so are those in mode X.
            if (!c.marked && !c.is_mode('X')) {
                // For SMS and call log, elements in mode R are skipped as well.
                if (!isSMS0 || !c.is_mode('R')) {
                    if (withSB) {
                        // The assignment stores the masked flag before is_del is tried, so isDel
                        // is refreshed for each element. Only when either flag holds does the
                        // begin decide the outcome.
                        if ((isDel = c.is_masked()) || c.is_del()) {
                            // masked entry without begin takes the original time
                            if (isDel && c.ha.sb == 0)
                                c.ha.sb = c.ha.ot;
                            // A masked or deleted element is dropped only when it has no begin. A
                            // masked one first copies ot into sb, so it is dropped only if ot is 0
                            // too. Example: masked, sb 0, ot 7000 becomes sb 7000 and is still
                            // added.
                            isDel = (c.ha.sb == 0);        // masked or deleted entry
                        }
                    }
                    if (hidden.CUMO)
                        Log_t("AddDeleted", c.iID + " " + mode_(c.mode()) + " " + Bo("isDel", isDel) + " " + c.ha.sb + " " + c.ha.ot + " / " + Apo(c.title));
                    if (!isDel) {
                        // if CLG skip entries whose call type is not ok
                        if (!datastoreRef.isCLG() || clg_entry.ok(clg_entry.ctype(clg_entry.Ty_InParans(c.title)), false)) {
                            // With push on, the SMS title's last word from Split is tested against
                            // the push masks, as InsertEntry_SMS tests the sender address.
                            if (!datastoreRef.isSMS() || !profile.push) {
                                // add element as not marked + deleted
                                notes_entry ne = new notes_entry(debugCalls, datastoreRef, hif, c, col);
                                notes_entry.ne_hd.add(ne);
                            } else {
                                // skip entries whose last word matches a push mask
                                String[] ss = Split(c.title);
                                int len = Len(ss);
                                // An empty title has no word to test, so the entry is kept.
                                if (len == 0 || !util.PushMatch(ss[len - 1], false)) {
                                    notes_entry ne = new notes_entry(debugCalls, datastoreRef, hif, c, col);
                                    notes_entry.ne_hd.add(ne);
                                }
                            } // skip masked
                        } //clg_entry.ok
                    }
                } // skip masked SMS
            } // !c.marked
        }
    } // AddDeleted

    // ============================================================================================
    // ===================== utilities for other initEntries variants
    /**
     * sort_ne
     * sorts by text, which here is the full title of the line, not subj
     */
    public void sort_ne() {
        // Each line's full title is written into text before sorting, so notes_entry.sort orders
        // by the whole title. GetEntries_other calls this after every source, including files and
        // bookmarks.
        datastoreRef.Time_BEGIN("sort_ne");

        // prepare
        for (notes_entry ne : notes_entry.ne_hd)
            ne.text = ne.dL.titF();
        // sort
        notes_entry.sort(debugCalls, datastoreRef);

        datastoreRef.Time_END("sort_ne");
    }

    // ============================================================================================
    // ===================== initEntries
    // -------------------------------------------------------------- InsertEntry_CON
    /**
     * creates notes_entry object from contacts feed
     *
     * @param feed   dat_feed
     * @param is_DBT boolean
     */
    private void InsertEntry_CON(dat_feed feed, boolean is_DBT) {
        // Organization and phone go into the line's haParams; the line is in mode R.
        notes_entry ne = notes_entry.new_ne("InsertEntry_CON", datastoreRef);
        ne.dL = new dline(datastoreRef, feed.acc, feed.title, haParams.haP(feed.org, feed.tel), 'R', true);
        ne.dL.tCol = feed.col;
        // The stored account is attached only when is_DBT holds; both callers in this file pass
        // true.
        ne.dL.ca = (is_DBT) ? (HIF_acc)feed.ca : null;
        ne.subj = null;
        ne.add("InsertEntry_CON", datastoreRef);
        // ceData is null while no get_d_ce has run yet, which can happen on the oldC path. The
        // contact then stays unmatched.
        if (ceData != null)
        {
            HIF_acc ca0 = ceData.hif.get_acc(feed.acc);
            // The numeric contact id is turned into a string to look it up among the stored
            // element ids.
            MarkIt(ca0, ne, feed.iID + "", false);
        }
    }

    /**
     * adds a string from a cursor at given column name to list at given position
     * does time measurement
     *
     * @param clock String
     * @param li list_STR
     * @param cu cur_util
     * @param dat String
     * @param i int
     */
    private void insertCursorValue(String clock, list_STR li, cur_util cu, String dat, int i) {
        // Hands the column value to insertI with key i, the raw contact id. fndStr in
        // GetEntries_CON_cc later looks it up by that id.
        datastoreRef.Time_BEGIN(clock);
        li.insertI(cu.Dat(dat), i);
        datastoreRef.Time_END(clock);
    }

    /**
     * GetEntries_CON
     * this function retrieves the contacts
     * and adds entries for each contact to "ne_hd"
     */
    private void GetEntries_CON() {
        list_util<dat_feed> li = new list_util<>();
        dat_inUse u = null;


        // use old code
        if (enabled.oldC) {
            // The oldC path fills li from ds_CON_util and inserts those contacts. It loads no
            // snapshot here and adds no deleted contacts.
            ds_CON_util.GetEntries_CON_ds(li, debugCalls);
            for (dat_feed d : li.li)
                InsertEntry_CON(d, true);
        }


        // or prepare for cc: check and get calendar data before contacts (needed by CON)
        else {
            // The in-use list is loaded on demand. If it is still null, nothing is read.
            if (datastoreRef.u == null) actives.LoadIt(uiapp.du, datastoreRef);
            if (datastoreRef.u == null) return;

            // The snapshot must exist before GetEntries_CON_cc, which reads ceData.hif, and before
            // InsertEntry_CON marks elements.
            get_d_ce();
            GetEntries_CON_cc(li);
            u = datastoreRef.u;


            // display contacts
            for (dat_feed d : li.li)
                InsertEntry_CON(d, true);


            // add deleted contacts of visible accounts
            int n = u.n();
            // Leftovers are added only after every live contact has had its chance to mark its
            // element. Each visible account uses the same column value from u that
            // GetEntries_CON_cc gave its contacts.
            account ac0;
            HIF_acc ca;
            for (int i = 0; i < n; i++) if (datastoreRef.isVis(i)) {
                ac0 = u.get_account(i);
                ca = ceData.hif.get_acc(ac0);
                AddDeleted(ca, u.col(i));
            }
        }

    } // GetEntries_CON

    /**
     * Reads contacts in two passes per visible account. The first pass scans the contacts data
     * rows and collects name, organization and phone by raw contact id into fn, org and tel. The
     * second pass reads the account's raw contacts and turns each into a dat_feed whose texts come
     * from those lists. fn, org and tel are created once, so values from earlier accounts stay in
     * them.
     */
    private void GetEntries_CON_cc(list_util<dat_feed> li) {
        Time_BEGIN_Statistics();
        datastoreRef.Time_BEGIN("GetEntries_CON_cc cur");
        try {
            datastoreRef.sealed_1.i = provisioning.sealed_1(datastoreRef, datastoreRef.u, true, null);

            int n = 0;
            int i;
            account ac0 = null, ac1 = null;
            String acUri, ty;
            Uri uri = null;
            int iID, col;
            list_STR fn = new list_STR(), org = new list_STR(), tel = new list_STR();
            list_account ac_known = null;
            cur_util cu = null;
            HIF_acc ca;
            int fo = 0, fonB = 0, nCu = 0;
            boolean known;

            // prep .. account data
            n = datastoreRef.u.n();
            for (i = 0; i < n; i++) {
                if (datastoreRef.isVis(i)) {
                    ac0 = datastoreRef.u.get_account(i);
                    // An account named id=0 is treated as having no name. The name is cleared on
                    // the account object held by u itself.
                    if (ac0 != null && eq(ac0.name, "id=0")) ac0.name = null;
                    ca = ceData.hif.get_acc(ac0);
                    acUri = (ac0 == null) ? null : ac0.selI();
                    col = datastoreRef.u.col(i);

                    // read contacts data; without account selection skip rows of known accounts
                    datastoreRef.Time_BEGIN("GetEntries_CON_cc fo");
                    // Without a selection string for the account, the query is unfiltered. The
                    // known-account list is built so that rows of known accounts can be skipped
                    // one by one.
                    ac_known = (acUri == null) ? cur_util.cre_known(datastoreRef) : null;
                    cu = new cur_util(util.CC_URI(), CC.PROJ, acUri, "data1 ASC", true);
                    Log_t("GetEntries_CON_cc", "CHECK CC_URI: " + cu.cnt + " / " + Apo(acUri));
                    fo = fonB = 0;
                    ac1 = null;
                    while (cu.CStep()) {
                        if (acUri == null) {
                            datastoreRef.Time_BEGIN("GetEntries_CON_cc k");
                            // A row of the same account as the last known one reuses ac1 without a
                            // lookup. On a change, acc_known is asked again, and ac1 becomes null
                            // if that account is not known.
                            known = cu.DatAcc().eq(ac1);
                            if (known)
                                datastoreRef.Time_CHECK("GetEntries_CON_cc kC");
                            else {
                                ac1 = cu.acc_known(datastoreRef, ac_known);
                                known = ac1 != null;
                            }
                            datastoreRef.Time_END("GetEntries_CON_cc k");
                            if (known) {
                                // fonB counts skipped rows and fo counts used ones; fonB is passed
                                // to Time_END_n.
                                fonB++;    // fnd
                                continue;
                            }
                        }
                        fo++;

                        // cur
                        iID = cu.DatI("raw_contact_id");
                        ty = cu.Dat("mimetype");

                        // collect name, organization and phone per raw contact
                        datastoreRef.Time_BEGIN("GetEntries_CON_cc ass");
                        // Per the contacts data table, data1 holds the display name, the company
                        // or the number for these three mimetypes. Other mimetypes are ignored.
                        if (eq(ty, "vnd.android.cursor.item/name"))
                            insertCursorValue("GetEntries_CON_cc fn", fn, cu, "data1", iID);
                        else if (eq(ty, "vnd.android.cursor.item/organization"))
                            insertCursorValue("GetEntries_CON_cc org", org, cu, "data1", iID);
                        else if (eq(ty, "vnd.android.cursor.item/phone_v2"))
                            insertCursorValue("GetEntries_CON_cc tel", tel, cu, "data1", iID);
                        datastoreRef.Time_END("GetEntries_CON_cc ass");
                    }
                    Log_t("GetEntries_CON_cc", Ass("nEl", fo));
                    datastoreRef.Time_END_n("GetEntries_CON_cc fo", fonB);


                    // get contacts for each account
                    nCu = 0;
                    ac1 = null;
                    // The second pass reads raw contacts through the sync-adapter URI for ac0,
                    // with the same selection as the first pass.
                    uri = util.SyncAdapterUri(util.CC_RAW_URI(), ac0, true);
                    cu = new cur_util(uri, ACC_PROJ, acUri);
                    Log_t("GetEntries_CON_cc", Ass("cu", cu.cnt));
                    while (cu.CStep()) {
                        if (acUri == null) {
                            datastoreRef.Time_BEGIN("GetEntries_CON_cc kr");
                            // ac1 was reset to null above, so the first row of this pass always
                            // gets a fresh lookup.
                            known = cu.DatAcc().eq(ac1);
                            if (known)
                                datastoreRef.Time_CHECK("GetEntries_CON_cc krC");
                            else {
                                ac1 = cu.acc_known(datastoreRef, ac_known);
                                known = ac1 != null;
                            }
                            datastoreRef.Time_END("GetEntries_CON_cc kr");
                            if (known)
                                continue;
                        }
                        nCu++;

                        // cur
                        dat_feed feed = new dat_feed();
                        // A raw contact's _id equals the raw_contact_id gathered in the first
                        // pass; that is how the lookups below join the two passes.
                        feed.iID = cu.DatI("_id");

                        // feed
                        feed.acc = ac0;
                        feed.ca = ca;
                        feed.title = fn.fndStr(feed.iID);
                        feed.org = org.fndStr(feed.iID);
                        // Phone uses fndStr with a newline argument; name and organization use the
                        // one-argument form.
                        feed.tel = tel.fndStr(feed.iID, "\n");
                        feed.col = col;

                        li.insert(feed);
                    }
                    Log_t("GetEntries_CON_cc", Ass("nCu", nCu));
                } // visible
            } // n
        } catch (Exception e) {
            // An exception ends the loop over the remaining accounts. Feeds already in li are
            // kept, and GetEntries_CON still inserts them.
            debugCalls.DebugStack("GetEntries_CON_cc", e);
        }
        datastoreRef.Time_END("GetEntries_CON_cc cur");
        Time_END_Statistics();
    } // GetEntries_CON_cc

    // -------------------------------------------------------------- InsertEntry_EVT
    /**
     * create m_listNotes entry from event
     *
     * @param c      cur_util
     * @param ac0    instantiated account
     * @param ca     HIF_acc corresponding to acc
     * @param col    associated color
     * @param is_DBT boolean
     */
    private void InsertEntry_EVT(cur_util c, account ac0, HIF_acc ca, int col, boolean is_DBT) {
        // Each row becomes a cur_event. Unless hidden.CUMO is set, an invisible event is neither
        // stored in ceData.vHd nor listed.
        datastoreRef.Time_BEGIN("InsertEntry_EVT cre");
        cur_event ev = new cur_event(ceData, ceData.vHd, ceData.aa, c.cur, "", false);
        boolean ok = (hidden.CUMO) ? true : !ev.invis();
        if (ok) ceData.vHd.insert(ev);
        datastoreRef.Time_END("InsertEntry_EVT cre");
        if (!ok) return;
        datastoreRef.Time_BEGIN("InsertEntry_EVT");

        // build time parameters from recurrence rule and begin
        datastoreRef.Time_BEGIN("InsertEntry_EVT ha");
        // Time parameters start from the recurrence rule; begin and the all-day flag then override
        // the matching fields.
        haParams ha = haParams.haP_rr(ev.dRR());
        ha.sb = ev.sb();
        ha.allDay = ev.dAD();
        datastoreRef.Time_END("InsertEntry_EVT ha");
        if (hidden.CUMO) {
            long i = ev.ot();
            if (i != 0 || SameBegin(ev.sum(), "RR"))
                Log_t("InsertEntry_EVT", i + " / " + ha.sb + " / " + Bo("allDay", ha.allDay) + " / " + Apo(ev.sum()));
        }

        // add entry to note list
        datastoreRef.Time_BEGIN("InsertEntry_EVT ne");
        notes_entry ne = notes_entry.new_ne("InsertEntry_EVT ne", datastoreRef);
        String title = EscIn(ev.sum(), true, true);
        ne.dL = new dline(datastoreRef, ac0, title, ha, 'R', true);
        // oT is the original time only for events without a recurrence rule, and -1 for recurring
        // events.
        long oT = (empty(ev.dRR())) ? ev.ot() : -1;
        ne.dL.Get_tMode(oT, Str(title), true, ev.eINV());
        ne.dL.vv = ev;
        ne.dL.eINV = ev.eINV();
        ne.dL.ca = (is_DBT) ? ca : null;
        ne.dL.tCol = col;
        // subj holds the begin as decimal text.
        ne.subj = "" + ha.sb;
        ne.add("InsertEntry_EVT ne", datastoreRef);
        datastoreRef.Time_END("InsertEntry_EVT ne");
        // Marking runs after add, with the event's own id. The entry is listed whether or not it
        // matched.
        MarkIt(ca, ne, ev.iID(), false);
        datastoreRef.Time_END("InsertEntry_EVT");
    }

    /**
     * Maps sortMode to the events query order. 1 orders by title and then ascending start, and 3
     * by ascending start. Any other value, or a null datastore, orders by newest start first; for
     * example sortMode 2 gives dtstart DESC, title ASC.
     */
    private static String preSort_ord(datastore datastoreRef) {
        String order = "dtstart DESC, title ASC";
        if (datastoreRef == null)
            return order;
        if (datastoreRef.sortMode == 1)
            order = "title ASC, dtstart ASC";
        else if (datastoreRef.sortMode == 3)
            order = "dtstart ASC, title ASC";
        return order;
    }

    /**
     * GetEntries_EVT
     * method reads data from events database into m_listNotes
     */
    private void GetEntries_EVT() {
        final String func = "GetEntries_EVT";

        // check
        if (datastoreRef.u == null) actives.LoadIt(uiapp.du, datastoreRef);
        if (datastoreRef.u == null) return;

        account ac0;
        HIF_acc ca = null;
        cur_util c;
        list_account acProv = null;
        int n;
        int col;
        boolean use = false, okNR = true;
        Uri uri;
        String[] frame = null;
        String order;
        int i, id;
        String wh;

        // prepare
        acProv = provisioning.get_hd((profile.isProvisioning && multi_profile.isMPS_on())
                ? provisioning.Prov(datastoreRef, false, true, debugCalls) : null);


        // for each visible or provisioned account
        String msg = func + " cur";
        datastoreRef.Time_BEGIN(msg);
        try {
            datastoreRef.sealed_1.i = provisioning.sealed_1(datastoreRef, datastoreRef.u, true, null);

            // prepare
            get_d_ce();

            uri = util.EVENTS_URI();
            frame = evt.PROJ();
            order = preSort_ord(datastoreRef);

            n = datastoreRef.u.n();
            for (i = 0; i < n; i++) {
                ac0 = datastoreRef.u.get_account(i);
                use = datastoreRef.isVis(i);
                // An account is read if it is visible or found in the provisioned list. use
                // records only visibility and is passed as is_DBT, so a hidden provisioned
                // account's lines carry no HIF link. MarkIt still uses ca for those lines.
                if (!list_account.fnd(acProv, ac0, debugCalls))
                    if (!use) continue;

                col = datastoreRef.u.col(i);

                // query events of this calendar
                id = datastoreRef.u.cID(i);
                // Events are queried per calendar, by the id taken from u.
                wh = util.QD0_CAL(id);
                try {
                    // okNR tells whether a cursor was obtained. A failure leaves c null and starts
                    // the fallbacks below.
                    c = new cur_util(uri, frame, wh, order, true);
                    okNR = true;
                } catch (Exception e) {
                    debugCalls.DebugStack(func, e, false);
                    c = null;
                    okNR = false;
                    Log_t(func, "Exc a)");
                }


                // 1st fallback ORG
                if (!okNR && evt.withORG) {
                    evt.NoORG();
                    try {
                        c = new cur_util(uri, frame, wh, order, true);
                        okNR = true;
                    } catch (Exception e) {
                        debugCalls.DebugStack(func, e, false);
                        Log_t(func, "Exc b)");
                    }
                }
                // 2nd fallback URL
                if (!okNR && evt.withURL) {
                    evt.NoURL();
                    try {
                        c = new cur_util(uri, frame, wh, order, true);
                        okNR = true;
                    } catch (Exception e) {
                        debugCalls.DebugStack(func, e, false);
                        Log_t(func, "Exc c)");
                    }
                }
                // 3rd fallback VISI
                if (!okNR && evt.withVis) {
                    evt.NoVis();
                    try {
                        c = new cur_util(uri, frame, wh, order, true);
                        okNR = true;
                    } catch (Exception e) {
                        debugCalls.DebugStack(func, e, false);
                        Log_t(func, "Exc d)");
                    }
                }

                // generate notes-cursor
                if (okNR) {
                    // hif
                    ca = ceData.hif.get_acc(id);

                    // insert cursor values
                    while (c.CStep())
                        InsertEntry_EVT(c, ac0, ca, col, use);

                    // Leftovers of this calendar are added right after all its rows, so every row
                    // has had its chance to mark.
                    AddDeleted(ca, col);
                }
            } // loop accs
        } catch (Exception e) {
            debugCalls.DebugStack(func, e, true);
        }
        datastoreRef.Time_END(msg);

    } // GetEntries_EVT

    // -------------------------------------------------------------- InsertEntry_SMS
    /**
     * create m_listNotes entry from SMS entry
     *
     * @param c      cur_util
     * @param ca     HIF_acc corresponding to acc
     * @param inCome boolean, passed to sms_info.get_sI
     */
    private void InsertEntry_SMS(cur_util c, HIF_acc ca, boolean inCome) {
        // The entry is created first. A masked message returns before add, so it is not listed.
        notes_entry ne = notes_entry.new_ne("InsertEntry_SMS", datastoreRef);
        sms_info sI = null;
        boolean masked;

        datastoreRef.Time_BEGIN("InsertEntry_SMS cur");
        boolean withName = enabled.sms_withName;
        sI = sms_info.get_sI(c.cur, inCome);
        datastoreRef.Time_END("InsertEntry_SMS cur");
        // masked SMS with wildcards
        datastoreRef.Time_BEGIN("InsertEntry_SMS wild");
        // A message is masked only when push is on, extras_pf holds and the sender address matches
        // a push mask.
        masked = profile.push && datastoreRef.extras_pf() && util.PushMatch(sI.addr, false);
        datastoreRef.Time_END("InsertEntry_SMS wild");
        if (masked) return;

        datastoreRef.Time_BEGIN("InsertEntry_SMS sI");
        sI.assignH(uiapp.du, withName, true, false); // convert to human readable text
        datastoreRef.Time_END("InsertEntry_SMS sI");

        datastoreRef.Time_BEGIN("InsertEntry_SMS ass");
        // subj holds the message time as decimal text.
        ne.subj = "" + sI.tim;
        datastoreRef.Time_END("InsertEntry_SMS ass");

        datastoreRef.Time_BEGIN("InsertEntry_SMS dli");
        ne.dL = new dline(datastoreRef, null, sI.sH, haParams.haP_org_sb(sI.oH, sI.tim, false), 'R', true); // dT = sI.tim, org = sI.oH
        // Marking runs before add, by the message's full id. The entry is added whether or not it
        // matched.
        MarkIt(ca, ne, sI.FullID(), false);
        ne.add("InsertEntry_SMS", datastoreRef);
        datastoreRef.Time_END("InsertEntry_SMS dli");
    } // InsertEntry_SMS

    /**
     * cu_Insert_SMS
     */
    private void cu_Insert_SMS(final Cursor cur, HIF_acc ca, boolean inCome) {
        // Wraps the raw cursor and inserts every row with the same inCome flag; the row count goes
        // to the timing.
        datastoreRef.Time_BEGIN("cu_Insert_SMS");
        cur_util c = new cur_util(cur);
        while (c.CStep())
            InsertEntry_SMS(c, ca, inCome);
        datastoreRef.Time_END_n("cu_Insert_SMS", c.cnt);
    }

    /**
     * GetEntries_SMS
     */
    private void GetEntries_SMS() {
        Cursor[] cur = null;

        datastoreRef.Time_BEGIN("GetEntries_SMS prp");
        ac_sms_util.PrepFN(uiapp.du, false);
        datastoreRef.Time_END("GetEntries_SMS prp");

        get_d_ce();
        // ca is null when no snapshot exists, and the final AddDeleted then adds nothing.
        HIF_acc ca = (ceData == null) ? null : ceData.hif.get_acc(account.SMS);

        // A positive limit1 or limit2 switches on nOff or nIn for the query.
        boolean nOff = datastoreRef.limit1 > 0;
        boolean nIn = datastoreRef.limit2 > 0;
        datastoreRef.Time_BEGIN("GetEntries_SMS cur");
        String order=ac_sms_util.preSort_ord(datastoreRef);
        cur = ac_sms_util.Query(uiapp.du, order, nOff, nIn);
        // cur[0] is inserted with inCome true and cur[1] with false.
        cu_Insert_SMS(cur[0], ca, true);
        cu_Insert_SMS(cur[1], ca, false);
        datastoreRef.Time_END("GetEntries_SMS cur");

        // Leftover SMS elements get column value 0.
        AddDeleted(ca, 0);
    }

    // -------------------------------------------------------------- InsertEntry_DOC
    /**
     * DOC entry from file_info
     *
     * @param fInfo file_info
     */
    private void InsertEntry_DOC(file_info fInfo) {
        notes_entry ne = notes_entry.new_ne("InsertEntry_DOC", datastoreRef);
        String name = fInfo.fName;
        // Despite its name, time holds the file's total size; haP_size puts it into the line's
        // parameters.
        long time = fInfo.sizeTot;

        ne.dL = new dline(datastoreRef, null, EscIn(name), haParams.haP_size(time), 'R', true);
        ne.subj = null;
        ne.add("InsertEntry_DOC", datastoreRef);
    }

    /**
     * creates a path, if it is not found
     *
     * @param s Path
     */
    private static void CrePath(String s, debug_calls debugCalls) {
        // The path is checked before and after creation, so the debug line can report found,
        // created or still missing.
        final String func = "CrePath";
        boolean ok = false, now = false;
        ok = FileFound(s);
        if (!ok) {
            CreatePath(s);
        }
        now = FileFound(s);
        if (debugCalls.fDBG)
            debugCalls.DebugDB(func, Apo(s) + ": " + ((ok) ? "fnd" : (now) ? "cre" : "NOT fnd"));
    }

    /**
     * GetEntries_DOC
     */
    private void GetEntries_DOC() {
        // prepare
        boolean withFlat = false, withHuge = false;
        int cnt = 0;
        long limit1 = 0;

        datastoreRef.Time_BEGIN("GetEntries_DOC cur");
        // check path - 1st make folder, then read content
        CrePath(profile.doc_SyncPath, debugCalls);

        // limit1 is taken in units of 1024 bytes, so 50 becomes 51200. Bit 0 of limit2 switches on
        // huge files, so limit2 3 sets it and 2 does not.
        withFlat = datastoreRef.extras_dr();
        limit1 = datastoreRef.limit1 * 1024L;
        withHuge = (datastoreRef.limit2 & 1) != 0;

        // collect matching files
        file_info.fLi = new ArrayList<file_info>();
        // Replacing file_info.fLi drops the list from any earlier run. AddFiles fills it from the
        // sync path with the selection, starting at the empty relative path.
        ac_files_util.AddFiles(file_info.fLi, profile.doc_SyncPath, "", profile.doc_Sel, withFlat, withHuge, limit1, false, debugCalls);
        datastoreRef.Time_END("GetEntries_DOC cur");

        // insert data
        datastoreRef.Time_BEGIN("GetEntries_DOC ins el");
        for (file_info fInfo : file_info.fLi) {
            cnt++;
            InsertEntry_DOC(fInfo);
        }
        datastoreRef.Time_END_n("GetEntries_DOC ins el", cnt);
    } // GetEntries_DOC

    // -------------------------------------------------------------- InsertEntry_CLG
    /**
     * CLG entry from ds_clg_mini
     *
     * @param ee clg_entry
     * @param ca HIF_acc
     * @param i  row no
     */
    private void InsertEntry_CLG(clg_entry ee, HIF_acc ca, int i) {
        notes_entry ne = notes_entry.new_ne("InsertEntry_CLG", datastoreRef);
        datastoreRef.Time_BEGIN("InsertEntry_CLG dat");
        ne.subj = "" + ee.tim_m;
        datastoreRef.Time_END("InsertEntry_CLG dat");
        datastoreRef.Time_BEGIN("InsertEntry_CLG dli");
        // The pure number and the call's seconds go into the time parameters; the begin is the
        // call time, never all-day.
        haParams ha = haParams.haP(ee.nr_pure(), ee.Secs());
        ha.sb = ee.tim_m;
        ha.allDay = false;
        ne.dL = new dline(datastoreRef, null, ee.single_title(), ha, 'R', true);
        // A call flagged as pair is listed only if it matched a stored element; other calls are
        // always listed. The row number i is passed to add.
        if (MarkIt(ca, ne, ee.iID, false) || !ee.pair)
            ne.add("InsertEntry_CLG", datastoreRef, i);
        datastoreRef.Time_END("InsertEntry_CLG dli");
    }

    /**
     * GetEntries_CLG
     */
    private void GetEntries_CLG() {
        HIF_acc ca = null;
        ds_clg_mini ds = null;
        clg_entry ee0 = null;
        int i = 0;

        datastoreRef.Time_BEGIN("GetEntries_CLG prp");
        ac_sms_util.PrepFN(uiapp.du, false);
        datastoreRef.Time_END("GetEntries_CLG prp");

        // find marked elements
        get_d_ce();
        // The snapshot is loaded first so the inserts can mark the call-log elements.
        ca = ceData.hif.get_acc(account.CLG);

        datastoreRef.Time_BEGIN("GetEntries_CLG cur");
        ds = new ds_clg_mini(datastoreRef);
        ds.fDBG = false;
        Log_t("GetEntries_CLG", n_(ds.PrepDB()) + " / " + Ass("limit1", datastoreRef.limit1));
        datastoreRef.Time_END("GetEntries_CLG cur");

        // mark concurrent sb entries
        datastoreRef.Time_BEGIN("GetEntries_CLG ins el");
        i = 0;
        // Only neighbours in fCLG_b are compared by eq_min, so the list order decides which calls
        // pair. Both members of an equal pair get pair set, and a run of three equal calls flags
        // all three.
        for (clg_entry ee : ds.fCLG_b) {
            if (ee0 != null && ee0.eq_min(ee)) {
                ee0.pair = true;
                ee.pair = true;
            }
            ee0 = ee;
        }

        for (clg_entry ee : ds.fCLG_b) {
            // i is incremented first, so the first row gets 1 and i ends as the count of rows
            // passed on.
            i++;
            InsertEntry_CLG(ee, ca, i);
        }
        Log_t("GetEntries_CLG", ic_(i) + " / " + size_(ds.fCLG_b.size()));
        datastoreRef.Time_END_n("GetEntries_CLG ins el", i);

        // Leftover call-log elements get column value 0.
        AddDeleted(ca, 0);
    } // GetEntries_CLG

    // ----------------------------------------------------------------------------------- BKM
    // -------------------------------------------------------------- InsertEntry_BKM
    /**
     * create m_listNotes entry from BKM entry
     *
     * @param c cur_util
     */
    private void InsertEntry_BKM(cur_util c) {
        notes_entry ne = notes_entry.new_ne("InsertEntry_BKM", datastoreRef);
        String tit, url;

        tit = c.Dat("title");
        url = c.Dat("url");

        // Bookmarks carry no time values; subj holds the URL.
        ne.dL = new dline(datastoreRef, null, EscIn(tit), haParams.haZ(), 'R', true);
        ne.subj = url;
        ne.add("InsertEntry_BKM", datastoreRef);
    } // InsertEntry_BKM

    /**
     * GetEntries_BKM
     */
    private void GetEntries_BKM() {
        cur_util c = null;
        int i = 0;

        datastoreRef.Time_BEGIN("GetEntries_BKM cur");
        c = new cur_util(util_bkm.BKM_cur(null));
        Log_t("GetEntries_BKM", n_(c.n) + " / " + Ass("limit1", datastoreRef.limit1) + " / " + Ass("limit2", datastoreRef.limit2));
        datastoreRef.Time_END("GetEntries_BKM cur");

        datastoreRef.Time_BEGIN("GetEntries_BKM ins el");
        // Each row is turned into one entry, with no matching against a snapshot.
        while (c.CStep()) {
            i++;
            InsertEntry_BKM(c);
        }
        datastoreRef.Time_END_n("GetEntries_BKM ins el", i);
    } // GetEntries_BKM

    // ---------------------------------------------------------------- GetEntries_other
    /**
     * gets the entries of the given datastore and sorts them
     *
     * @param db datastore
     */
    public void GetEntries_other(datastore db) {
        // check permission
        if (util_perm.Denied(db)) return;

        // get entries of current datastore
        switch (db.dbN) {
            // db is used only for the permission check and to choose the source; the loaders read
            // datastoreRef. Only dbN 0, 1, 3, 7, 9 and 10 load anything. Any other value adds
            // nothing, but sort_ne still runs.
            case 0: GetEntries_CON();
                break;
            case 1: GetEntries_EVT();
                break;
            case 3: GetEntries_SMS();
                break;
            case 7: GetEntries_DOC();
                break;
            case 9: GetEntries_CLG();
                break;
            case 10:          GetEntries_BKM();
                break;
        }

        // sort each chapter by header
        sort_ne();
    }
} // end class notes_other
