/*
 * Turns the phone's inbox and sent SMS rows into grouped entries and looks up contact names for
 * their addresses. Rows come from Query, and each cursor row then goes through CurID, ToEng and
 * AddEntry into fSMS. Each message gets its own entry, except when asThread groups messages by
 * address. Next_SMS builds entries from a text export instead, split by IN/OUT marker lines, and
 * TConv and RecoverTime supply missing timestamps. PrepFN must run before fn, because fn only
 * reads the name tables that PrepFN fills. Deletion uses the content resolver and records hash
 * marks through MarkHash.
 */
package com.belbelor.android;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.belbelor.BOOL;
import com.belbelor.ItemID;
import com.belbelor.LONG;
import com.belbelor.STR;
import com.belbelor.VAR_module;
import com.belbelor.account;
import com.belbelor.actives;
import com.belbelor.custom;
import com.belbelor.dat_inUse;
import com.belbelor.datastore;
import com.belbelor.debug_calls;
import com.belbelor.enabled;
import com.belbelor.list_util;
import com.belbelor.profile;
import com.belbelor.tokens;
import com.belbelor.uiapp;

public abstract class ac_sms_util extends ds_hif {

    /**
     * Used by preSort_ord for sortMode 1, so rows are grouped by sender and then ordered by time.
     */
    protected static final String ORD_ADDR = "address ASC, date ASC";
    private static final String ORD_date_ASC = "date ASC";
    private static final String ORD_date_DESC = "date DESC";
    private static final String ORD_addr_ASC = "address ASC";
    protected static final String ORD_ID = "_id ASC";
    private static final String ORD_DATE_ASC = "date ASC, address ASC";
    private static final String ORD_DATE_DESC = "date DESC, address ASC";

    /**
     * Same column set for both inbox and sent queries, so cursor columns line up whichever box a
     * row came from.
     */
    private static final String[] SMS_PROJ = {"_id", "thread_id", "address", "body", "date"};

    protected static Uri SMS_INBOX_URI;
    protected static Uri SMS_SENT_URI;

    /**
     * Status codes returned by DeleteSMS and DeleteFields; del_elem treats only 0 as success.
     */
    protected static final int SMS_ROW_OK = 0; // OK
    protected static final int SMS_ROW_DELETED = 404;
    protected static final int SMS_ROW_APP_ABORTED = 20017;

    /**
     * Suffix appended to an address key in thread mode when the cache already holds that address
     * with this suffix, keeping a second thread for the same address apart.
     */
    protected static final String _DUP = "_dup";

    static {
        // Both box URIs are built once from the base SMS URI by appending the box name as a path
        // segment.
        SMS_INBOX_URI = Uri.withAppendedPath(util.SMS_URI(), "inbox");
        SMS_SENT_URI = Uri.withAppendedPath(util.SMS_URI(), "sent");
    }

    /**
     * Cache account whose element list isDuplicate scans; ca_c is the last element matched, kept
     * between calls so ids arriving in cache order match at once.
     */
    protected HIF_acc ca;
    protected HIF_elem ca_c;
    /**
     * ca_dir counts hits on ca_c itself, ca_n1 counts elements scanned forward and ca_n2 counts
     * elements scanned after rewinding; they only feed debug output.
     */
    protected int ca_dir;
    protected int ca_n1, ca_n2;

    /**
     * Entries built by AddEntry and Next_SMS; MySMS and the MySMS_* lookups search it.
     */
    protected list_util<sms_entry> fSMS;
    /**
     * IsOn picks one of these by the message's box, and DeleteSMS only calls the resolver when
     * that flag is set.
     */
    protected boolean fInbox_On = false, fSent__On = false;
    public boolean asThread = false;

    protected ac_sms_util(VAR_module mod) {
        super(mod);
    }

    /**
     * sortMode 1 gives address then date, 3 gives date ascending, and any other mode or a null
     * datastore gives newest first.
     */
    public static String preSort_ord(datastore ds) {
        if (ds == null)
            return ORD_DATE_DESC;
        switch (ds.sortMode) {
            case 1:
                return ORD_ADDR;
            case 3:
                return ORD_DATE_ASC;
            default:
                return ORD_DATE_DESC;
        }
    }

    private static Cursor MakeQuery(debug_calls calls, int id, Uri uri, String[] proj, String ord) {
        if (calls.fDBG)
            calls.DebugDB("MakeQuery", n_(id) + " / " + util.url_(uri));

        Cursor cur = util_base.appResolver.query(uri, proj, null, null, ord);
        return cur;
    }

    /**
     * Slot 0 holds the inbox cursor and slot 1 the sent cursor; a slot stays null when its flag is
     * off. The cursors are not closed here.
     */
    public static Cursor[] Query(debug_calls parent, String ord, boolean fInbox, boolean fSent) {
        Cursor[] cur = new Cursor[2];
        if (fInbox)
            cur[0] = MakeQuery(parent, 0, SMS_INBOX_URI, SMS_PROJ, ord);
        if (fSent)
            cur[1] = MakeQuery(parent, 1, SMS_SENT_URI, SMS_PROJ, ord);
        return cur;
    }

    protected void ToEng(sms_info I) {
        ToEng(I, true, true, false);
    }

    /**
     * assignH builds the header; the subject shows it only when sms_withName is enabled. With pf
     * false only the header is assigned and nothing is emitted. A true modifier adds a trailing
     * space to the subject.
     */
    private void ToEng(sms_info I, boolean pf, boolean withHeader, boolean modifier) {

        boolean hdrH = enabled.sms_withName;
        String H = I.assignH(this, hdrH, withHeader, asThread);

        if (pf) {
            I.subj = CombineSP(!hdrH ? "" : H, I.subjPrep);
            if (modifier)
                I.subj += " ";

            ToEng("SUBJECT", I.subj);
            ToEng("TEXT", I.text);
        }
    }

    @Override
    protected String CurID() {
        // The second argument is true only while fRN_n is 0. The method returns null to skip the
        // row when push filtering is on and the address matches.
        sms_info I = sms_info.get_sI(fCur, fRN_n == 0);
        if (profile.push && fDS.extras_pf() && util.PushMatch(I.addr, false))
            return null;
        if (!asThread)
            I.assign();
        // AddEntry runs after this and may reset isChanged, so the modifier uses the value
        // isChanged holds on entry.
        ToEng(I, !asThread, true, isChanged);
        // The result is the new entry's key, or "" when the message joined an existing thread.
        return AddEntry(I);
    }

    /**
     * Strips a trailing " (N)" counter before the lookup, and only when atoi of N is positive. For
     * "555 (12)", ofs is 3 and the digits are taken from 5 up to the closing parenthesis, giving
     * "555". The result is the name stored by PrepFN, or "" when none is found.
     */
    public static String fn(debug_calls calls, String addr) {
        if (SameEnd(addr, ")")) {
            int ofs;
            ofs = addr.indexOf(" (");
            if (ofs > 0 && atoi(addr.substring(ofs + 2, Len(addr) - 1)) > 0)
                addr = addr.substring(0, ofs);
        }
        calls.Time_BEGIN("fn");
        tel_fn tF = tel_fn.fnd(addr);
        calls.Time_END("fn");
        return tF == null ? "" : tF.fn;
    }

    /**
     * Returns null when contact account n is not in use. Otherwise it returns a cursor over
     * contact data rows of the given MIME kind, limited by that account's selection.
     */
    private static cur_util getAccountCursor(int n, String kind) {
        datastore ds = datastore.ds_CON;
        if (ds.inUse(n)) {
            account A = new account(ds.accs, n);
            return new cur_util(util.CC_URI(), CC.PROJ, sel_AND(util.Mime(kind), A.sel()));
        }
        return null;
    }

    /**
     * Makes three passes over every contact account: structured names fill the fLi list,
     * organizations fill oLi, and phone rows fill tel_fn. Each table is reset just before its
     * pass. Debug listings appear when fDBG or pf is set.
     */
    public static void PrepFN(debug_calls calls, boolean pf) {
        if (custom.an1X()) {
            return;
        }
        cur_util C;
        calls.Time_BEGIN_blk("PrepFN1");
        str_elem.init_fLi();
        datastore ds = datastore.ds_CON;
        // Loads the contact datastore's account list on demand so that dat_inUse.n can count the
        // accounts.
        if (ds.u == null)
            actives.LoadIt(calls, ds);
        int n = dat_inUse.n(ds.u);
        calls.DebugDB("PrepFN", Ass("len", n), true);

        for (int i = 0; i < n; i++) {
            C = getAccountCursor(i, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            if (calls.fDBG || pf) {
                String cnt = ("---");
                calls.DebugDBE(i_(i), C == null ? cnt : n_(C.cnt), C == null, pf);
            }

            if (C == null)
                continue;

            while (C.CStep()) {
                calls.Time_BEGIN("PrepFN1 (fn)");
                str_elem.insert_fLi(C);
                calls.Time_END("PrepFN1 (fn)");
            }
        }

        if (calls.fDBG || pf)
            str_elem.disp_fLi(calls, pf);
        calls.Time_END_blk("PrepFN1");

        if (calls.fDBG || pf)
            calls.DebugDB("PrepFN", "-----", pf);
        calls.Time_BEGIN_blk("PrepFN2");
        str_elem.init_oLi();
        for (int i = 0; i < n; i++) {
            C = getAccountCursor(i, CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            if (calls.fDBG || pf) {
                String cnt = ("---");
                calls.DebugDBE(i_(i), C == null ? cnt : n_(C.cnt), C == null, pf);
            }

            if (C == null)
                continue;

            while (C.CStep()) {
                calls.Time_BEGIN("PrepFN2 (org)");
                str_elem.insert_oLi(C);
                calls.Time_END("PrepFN2 (org)");
            }
        }
        if (calls.fDBG || pf)
            str_elem.disp_oLi(calls, pf);
        calls.Time_END_blk("PrepFN2");

        if (calls.fDBG || pf)
            calls.DebugDB("PrepFN", "-----", pf);
        calls.Time_BEGIN_blk("PrepFN3");
        tel_fn.init();
        for (int i = 0; i < n; i++) {
            C = getAccountCursor(i, Phone.CONTENT_ITEM_TYPE);
            if (C == null)
                continue;

            while (C.CStep()) {
                calls.Time_BEGIN("PrepFN3 (tel)");
                tel_fn.insert(C);
                calls.Time_END("PrepFN3 (tel)");
            }
        }

        if (calls.fDBG || pf)
            tel_fn.disp(calls, pf);
        calls.Time_END_blk("PrepFN3");
    }

    /**
     * Drops any "\n---" trailers, then copies the body line by line. If the last line parses as a
     * time through TConv, it becomes I.tim and is left out of the body. Otherwise every line is
     * kept.
     */
    private void RecoverTime(sms_info I) {
        if (fDBG)
            DebugDB("RecoverTime", Apo("body", I.body));

        STR Body = Str(I.body);
        while (CutEnd(Body, "\n---")) ;
        STR Body_new = Str("");

        tokens lines;
        lines = new tokens(Body.v, "\n");

        String T;

        while (lines.NextLine()) {
            if (!lines.hasMoreTokens()) {
                T = lines.token;
                long timGiven = TConv(T);
                if (timGiven != 0) {
                    I.tim = timGiven;
                    break;
                }
            }

            Body_new.combine("\n", lines.token);

        }
        I.body = Body_new.v;

        if (fDBG)
            DebugDB("RecoverTime", new tzTime(I.tim).disp() + " / " + Apo("body", I.body));
    }

    /**
     * A message with no time gets one from its body before it is inserted, so entries never depend
     * on a zero time when the body carries one.
     */
    protected void AddInfo(sms_info I, sms_entry E) {
        if (fDBG)
            DebugDB("AddInfo", I.addr + " " + new tzTime(I.tim).disp());

        if (I.tim == 0)
            RecoverTime(I);

        E.smsL.insert(I);
    }

    /**
     * match.flag is true only for the "_dup" form, but the return is true for either form.
     * isDuplicate therefore stops on a plain match too and reports it as not a duplicate.
     */
    private boolean cacheMatches(String iID, BOOL match) {
        match.flag = eq(ca_c.iID, iID + _DUP);
        return match.flag || eq(ca_c.iID, iID);
    }

    /**
     * Checks ca_c first, then scans forward from the current position, then rewinds and scans the
     * whole list. On a miss it rewinds and clears ca_c, so the next call starts fresh.
     */
    private boolean isDuplicate(String iID) {
        if (ca == null)
            return false;
        BOOL match = Bool();
        if (ca_c != null) {
            if (cacheMatches(iID, match)) {
                ca_dir++;
                return match.flag;
            }
        }

        while (ca.u.hasNext()) {
            ca_c = ca.u.next();
            ca_n1++;
            if (cacheMatches(iID, match))
                return match.flag;
        }

        ca.u.start();
        while (ca.u.hasNext()) {
            ca_c = ca.u.next();
            ca_n2++;
            if (cacheMatches(iID, match))
                return match.flag;
        }

        ca.u.start();
        ca_c = null;

        return false;
    }

    /**
     * In thread mode the key is the address, plus "_dup" when the cache has that form, and an
     * existing entry with that key is reused. Otherwise each message gets its own entry keyed by
     * FullID. Only new keys are hash-marked, and only they are returned.
     */
    private String AddEntry(sms_info I) {
        this.Time_BEGIN("AddEntry");
        sms_entry E;
        String iID;
        boolean exists = false, isDup = false;

        if (asThread) {
            iID = I.addr;

            isDup = isDuplicate(iID);
            if (isDup)
                iID += _DUP;

            if (fDBG)
                DebugExotic("AddEntry", ca_dir + " / " + ca_n1 + " / " + ca_n2 + " / " + Apo(iID) + " / " + util_time.LDateTime(I.tim, false) + " / " + Bo(I.inbox) + (isDup ? " *DUP*" : ""));

            E = null;

            for (sms_entry sE : fSMS.li) {
                if (eq(iID, sE.id)) {
                    E = sE;
                    exists = true;
                    break;
                }

            }

            if (E == null) {
                E = new sms_entry(iID);
                fSMS.insert(E);
            }

            AddInfo(I, E);

        } else {
            iID = I.FullID();

            E = new sms_entry(iID);
            E.smsL.insert(I);
            fSMS.insert(E);
        }

        if (!exists) {
            haParams P = haParams.haP_org(I.oH);
            P.add_more(false, null, null, null, null, false);
            MarkHash('R', iID, null, 0, account.SMS, I.sH, P);

            // The changed flag is set when the hash record's element holds h == -1, the value
            // tch_elem stores.
            if (!asThread && ca != null && P.c != null) {
                isChanged = (P.c.h == -1);
            }
        }

        // For observer-triggered runs, this comparison of the subject and text hash against the
        // stored one replaces the flag set above.
        if (from_obsv && !asThread && ca != null) {
            isChanged = !SameHash('R', iID, ca.acc, I, new tzTime(I.tim));
        }

        this.Time_END("AddEntry");
        return exists ? "" : iID;
    }

    /**
     * Splits the input into date and time at a comma, falling back to the tokens default split
     * when no time part appears. It then accepts only a compact form: eight characters, 'T', then
     * six characters, with an optional trailing 'Z'. It returns 0 on any failure, which callers
     * read as "no time".
     */
    protected long TConv(String time) {

        boolean ok;
        tokens Src;
        Src = new tokens(time, ",");
        String D, T;

        D = CutSP(Src.NextStr());
        T = CutSP(Src.NextStr());

        if (empty(T)) {
            Src = new tokens(time);
            D = CutSP(Src.NextStr());
            T = CutSP(Src.NextStr());
            if (fDBG)
                DebugExotic("TConv", Apo("dat", D) + " " + Apo("tim", T));
        }
        if (!empty(T)) {
            tzTime TT = tzTime.tz0();
            TT.assignDT(D, T);
            time = TT.time;
        }

        int l, ofs;
        l = Len(time);
        // A 'Z' at index 15 means the expected length is 16; otherwise it is 15.
        ofs = (l > 15 && CharAt(time, 15) == 'Z' ? 16 : 15);

        ok = (l == ofs && CharAt(time, 8) == 'T');

        if (fDBG)
            DebugDBE("TConv", Bo("ok", ok) + " " + Apo("dat", D) + " " + Apo("tim", T) + " => " + Apo("iso", time), !ok);
        return !ok ? 0 : util_time.TimeMilli(time, "");
    }

    /**
     * Empty entries never match, even when their id equals the item.
     */
    private boolean fnd(sms_entry E, ItemID iID) {
        return E != null && (Len(E.smsL) > 0) && eq(E.id, iID.item);
    }

    /**
     * With cur set, the search starts at the current element and continues forward. If nothing is
     * found there, or cur is false, the whole list is scanned from the start, so some elements can
     * be examined twice. n counts the elements examined, for timing.
     */
    protected sms_entry MySMS(ItemID iID, boolean cur) {
        Time_BEGIN("MySMS");

        sms_entry E = null;
        int n = 0;

        if (cur && ((E = fSMS.cur()) == null || !fnd(E, iID))) {
            while (fSMS.hasNext())
                if (fnd(E = fSMS.next(), iID)) {
                    Time_END_n("MySMS", ++n);
                    return E;
                } else
                    n++;
            E = null;
        }

        if (E == null) {
            fSMS.start();
            while (fSMS.hasNext())
                if (fnd(E = fSMS.next(), iID)) {
                    Time_END_n("MySMS", ++n);
                    return E;
                } else
                    n++;
            E = null;
        }
        Time_END_n("MySMS", n);
        return E;
    }

    /**
     * Returns the first entry whose first message has this address. An entry with no messages but
     * an id equal to the phone is not returned; it only sets namePresent. This call rewinds each
     * entry's iterator.
     */
    protected sms_entry MySMS_Phone(String phone, BOOL namePresent) {
        namePresent.flag = false;
        for (sms_entry E : fSMS.li) {
            list_util<sms_info> smsL = E.smsL;
            smsL.start();
            if (smsL.hasNext()) {
                if (eq(smsL.next().addr, phone))
                    return E;
            } else {
                if (eq(E.id, phone))
                    namePresent.flag = true;
            }

        }

        return null;
    }

    /**
     * Rewinds the entry's list and returns its first message.
     */
    protected sms_info MySMS_Info(sms_entry E) {
        if (E == null)
            return null;

        list_util<sms_info> smsL = E.smsL;
        smsL.start();
        return smsL.next();
    }

    protected sms_info MySMS_Info(ItemID iID) {
        return MySMS_Info(MySMS(iID, false));
    }

    /**
     * Entries without messages are skipped; only each entry's first message is compared.
     */
    protected sms_info MySMS_Info(String addr) {
        for (sms_entry E : fSMS.li) {

            list_util<sms_info> smsL = E.smsL;
            smsL.start();
            if (!smsL.hasNext())
                continue;

            sms_info I = smsL.next();
            if (eq(I.addr, addr))
                return I;
        }

        return null;
    }

    /**
     * Case-insensitive match against the IN marker built by Parans.
     */
    private boolean Is_In(String t) {
        return eqIgnore(t, Parans("IN"));
    }

    private boolean Is_Out(String t) {
        return eqIgnore(t, Parans("OUT"));
    }

    private boolean Is_InOut(String t) {
        return Is_In(t) || Is_Out(t);
    }


    /**
     * Reads one message from the export. An empty Src.token means the method first skips to the
     * next IN/OUT marker. The line after the marker starts the body. Later lines are appended
     * until another marker or a line TConv can parse, which becomes the time. It returns false
     * only when input ends before a marker or body line.
     */
    protected boolean Next_SMS(sms_entry E, tokens Src, String thread, String tim) {
        boolean nxt = false;

        sms_info I = new sms_info();
        I.thread = thread;
        I.addr = E.id;
        I.tim = 0;

        int nl = 0;
        if (empty(Src.token)) {
            // skip forward to the next IN / OUT marker line
            do {
                if (!Src.NextLine())
                    return false;
            } while (!Is_InOut(Src.token));
        }

        I.inbox = Is_In(Src.token);

        if (!Src.NextLine())
            return false;
        I.body = CutSP_CL_E(Src.token, false);

        while (Src.hasMoreTokens()) {
            Src.NextStr();
            Src.token = CutCL(Src.token, 2);
            // A marker stays in Src.token so the next call starts on it without skipping.
            if (nxt = Is_InOut(Src.token))
                break;
            // Blank lines are counted and only written out when more text follows, so trailing
            // blank lines never reach the body.
            if (empty(Src.token)) {
                nl++;
                continue;
            }
            while (nl > 0) {
                I.body += "\n";
                nl--;
            }

            I.tim = TConv(Src.token);
            if (I.tim != 0)
                break;
            I.body += "\n" + Src.token;
        }

        // The caller's tim is used only when no time line was found.
        if (I.tim == 0 && !empty(tim))
            I.tim = TConv(tim);

        // Clearing the token makes the next call skip forward to a marker.
        if (!nxt)
            Src.token = "";

        AddInfo(I, E);
        return true;
    }

    protected boolean IsOn(sms_info I) {
        return (I.inbox ? fInbox_On : fSent__On);
    }

    /**
     * Deletes through the resolver only when its box is enabled. Success needs at least one
     * deleted row, and an exception is logged and leaves 404. A message in a disabled box reports
     * OK without being deleted.
     */
    protected short DeleteSMS(sms_info I) {
        boolean kind = IsOn(I);
        short errCode = SMS_ROW_DELETED;
        int res = 0;
        if (kind) {
            try {
                Uri uri = Uri.withAppendedPath(util.SMS_URI(), I.id);
                res = util_base.appResolver.delete(uri, null, null);
                if (res > 0)
                    errCode = SMS_ROW_OK;
            } catch (Exception e) {
                DebugStack("DeleteSMS", e);
            }
        } else
            errCode = SMS_ROW_OK;
        if (fDBG)
            DebugDB("DeleteSMS", Ass("delete", I.id) + " / " + Ass("rslt", res));
        return errCode;
    }

    @Override
    public short DeleteFields(ItemID iID) {
        return DeleteFields(iID, true);
    }

    /**
     * A pending break returns early. False from CheckDefaultSMS refuses with 404. Each message is
     * deleted and then removed from the entry; the first failure stops the loop and leaves the
     * rest. The 'D' hash mark is written only if all messages succeed and endHash is set.
     */
    private short DeleteFields(ItemID iID, boolean endHash) {
        if (uiapp.fBreak)
            return (short) (uiapp.fAbort ? SMS_ROW_APP_ABORTED : 20032);
        fDS.nDisp = 5;
        if (!CheckDefaultSMS())
            return SMS_ROW_DELETED;

        this.Time_BEGIN("DeleteFields");

        short errcode = SMS_ROW_OK;
        if (!empty(iID)) {
            if (fDBG)
                DebugDB("DeleteFields", iID.PairInfo());
            sms_entry E = MySMS(iID, false);

            if (E != null) {
                E.disp(uiapp.du);
                list_util<sms_info> smsL = E.smsL;
                smsL.start();
                while (smsL.hasNext()) {
                    sms_info I = smsL.next();

                    if (fDBG)
                        DebugDB("DeleteFields", Bo(I == E.sI) + " " + Ass("sI", I.disp()));

                    // A message without an id keeps the previous OK code, so it is removed from
                    // the list without a resolver call.
                    if (I.id != null)
                        errcode = DeleteSMS(I);

                    if (errcode != SMS_ROW_OK)
                        break;

                    smsL.remove();
                }
            }

            if (errcode == SMS_ROW_OK && endHash)
                MarkHash('D', iID, 0, account.SMS, "");
        }
        this.Time_END("DeleteFields");
        return errcode;
    }

    /**
     * Returns 1 when the template has a title and both hashes are equal; the ids are only logged.
     */
    @Override
    protected int cmp_elems(account a, HIF_elem templ, HIF_elem elem) {
        if (fDBG)
            DebugDB("cmp_elems", Ass("iID", templ.iID) + " / " + elem.iID);
        if (!empty(templ.title) && templ.h == elem.h)
            return 1;
        return 0;
    }

    @Override
    protected void get_elem(account a, HIF_elem X, int n) {
    }

    /**
     * Passes endHash false, so this path writes no 'D' hash mark; it returns 1 only for
     * SMS_ROW_OK.
     */
    @Override
    protected int del_elem(account a, HIF_elem elem) {
        if (fDBG)
            DebugDB("del_elem", a.disp() + " / " + Apo(elem.iID));
        return DeleteFields(new ItemID(elem.iID), false) == 0 ? 1 : 0;
    }

    /**
     * The -1 hash makes AddEntry flag the element as changed.
     */
    @Override
    protected int tch_elem(account a, HIF_elem X) {
        if (fDBG)
            DebugDB("tch_elem", a.disp() + " / " + iID_(X.iID));

        X.h = -1;
        return 1;
    }


    /**
     * Always returns SMS_ROW_DELETED without reading anything.
     */
    @Override
    protected short ReadFields(ItemID iID, boolean fCompare) {
        return SMS_ROW_DELETED;
    }

    /**
     * Hashes the subject first and the text second; changing this order changes every stored hash.
     */
    private long GetHash(String subj, String text) {
        hash_ops H = new hash_ops(fDS, this, fDBG);
        H.HashStep(subj, "subject");
        H.HashStep(text, "text");
        return H.h;
    }

    /**
     * UpdateHIF compares the new hash with the one stored for iID and fills old_h and same; the
     * return value is the same flag.
     */
    protected boolean SameHash(char form, String iID, account a, sms_info I, tzTime time) {

        this.Time_BEGIN("SameHash");

        long h = GetHash(I.subj, I.text);

        LONG old_h = Long();
        BOOL same = Bool();

        haParams P = haParams.haP(I.oH, I.nCnt);
        P.add_more(false, null, time, null, null, false);

        boolean fnd = UpdateHIF(form, iID, null, a, h, 0, old_h, I.sH, P, false, same, false, false);

        if (fDBG)
            DebugDB("SameHash", Apo("subj", I.subj) + " / " + Apo("mode", form) + " / " + Bo("fnd", fnd) + " / " + Bo("same", same) + " / " + "h=" + (same.flag ? "" : Ass("hNEW", h) + " / ") + Ass("hOLD", old_h));

        this.Time_END("SameHash");
        return same.flag;
    }

    /**
     * DeleteFields refuses to delete when a subclass returns false here.
     */
    protected abstract boolean CheckDefaultSMS();

    @Override
    protected short UpdateFields(ItemID iID, boolean force, boolean genM) {
        return SMS_ROW_DELETED;
    }
}
