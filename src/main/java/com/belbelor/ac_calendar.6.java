package com.belbelor;

import android.content.ContentValues;
import android.net.Uri;

import com.belbelor.android.Cal_Del;
import com.belbelor.android.aif_elem;
import com.belbelor.android.exd;
import com.belbelor.android.haParams;
import com.belbelor.android.oInfo;
import com.belbelor.android.tzTime;
import com.belbelor.android.util;
import com.belbelor.android.util_evt;
import com.belbelor.android.util_info;

import java.util.ArrayList;

class ac_calendar extends util_evt {
    private static final String EXDATEEND = " (EXDATE)";
    private TCal fCal = new TCal();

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
     * Writes one exception row. A null a means a new row is inserted under a fresh element titled
     * after the parent's base_sum plus " (EXDATE)", or "unknown (EXDATE)" without o. Otherwise the
     * existing row iID is updated.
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
        // A non-empty oEV on the parent takes precedence over the occurrence's own oEV.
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
        // An invalid exception time clears the rdate field instead of writing one.
        if (!exc.is_valid())
            ToDat_no_rdate();
        if (fDBG) {
            String S = dBEG.disp("dBEG") + " / " + exc.disp("oTIM") + " / "
                    + Bo("force", is_fixed) + " / " + aID_(aID);
            DebugExotic("FixItInDB", S);
        }
        long dtstart = exc.TimeMilli();
        // For an existing row this holds dBEG's time, and it is written below as "dtstart", not as
        // the end. For a new row it equals dtstart, which is what makes the title check below
        // apply only to inserts.
        long dtend = 0L;
        if (isNew)
            dtend = dtstart;
        else
            dtend = dBEG.TimeMilli();
        // The exception time follows the parent's all-day kind, not its own, before it is written.
        boolean cal_date = o != null && o.parent.bTIM.is_date() ? true : false;
        exc.new_tz(cal_date);
        if (is_fixed) {
            ToDat_exc(exc, oEV, a, true);
            if (dtend == dtstart) {
                // Only rows whose title ends in " (EXDATE)" or " (DELETED)" get the event-status
                // write and mark o as eINV, which later makes Fixit record an 'm' hash.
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
            // A new row lasts one day (86,400,000 ms) when all-day, else one hour (3,600,000 ms).
            // Example: dtstart 0 gives dtend 3,600,000.
            WriteTime(dtstart, dtstart + (all_day ? 86400000L : 3600000L), all_day, false,
                    true);
            ToDat_TZ(exc, false, all_day, true);
        } else {
            ToDatTA("dtstart", dtend, all_day);
            // Without an occurrence the stored end is cleared.
            if (o == null) {
                ToDat("dtend", null);
            }
        }
        Uri uri = evtURI;
        // an insert leaves the result at 0, only an update reports its row count
        int result = 0;
        try {
            // Updates address the row by iID; inserts go to the base events URI.
            if (!isNew)
                uri = Uri.withAppendedPath(uri, iID);
            uri = SyncAdapterUri_cID(uri, a.cID, true);
            if (!isNew)
                result = util_info.appResolver.update(uri, fCV, null, null);
            else {
                Uri uri2 = util_info.appResolver.insert(uri, fCV);
                if (uri2 != null) {
                    // The new row's id is the last path segment of the returned URI. It is copied
                    // back into o so later steps see the inserted row as o.a.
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
     * Returns the first other occurrence of the same parent at the same original time
     * (millisecond-equal), ignoring entries without iID and the one with iID itself. Null when
     * there is none.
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
     * Picks a gUID for the parent. The first gUID seen is the fallback, but the first one seen a
     * second time wins. Example: A, B, B yields B; A, B, C yields A. n_eq only feeds the debug
     * output.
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
     * Writes the chosen gUID into the base event's _sync_id. p.gUID changes only if the update hit
     * a row.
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
     * Repairs exceptions of every parent. Returns true if any occurrence needed repair or a double
     * was removed.
     */
    private boolean FixedEx() throws Exception {
        Time_BEGIN_blk("FixedEx");
        boolean fixed = false;
        for (exd p : exd.exdL.li) {
            if (fDBG) {
                DebugExotic(p.base_iID, p.disp());
                DebugExotic(p.base_iID, p.disp_range());
            }
            // Without a base event row there is nothing to correct against.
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
                // Only a parent without its own gUID gets one written to the provider.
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
                boolean update_violated = false;
                // With forced exdates every exception needs a gUID. Otherwise its gUID must equal
                // its own sUID or the parent's gUID.
                if (forced_exdates)
                    update_violated = empty(o.gUID);
                else {
                    update_violated = (!eq(o.gUID, o.sUID) && !eq(o.gUID,
                            p.gUID));
                }
                // An occurrence is left alone only if it has no offset, the same all-day kind as
                // the parent, is not a fake, and its gUID is consistent.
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
                    if (o.a != null) {
                        o.a.xDel = true;
                        // Clearing o.a makes FixItInDB insert a fresh "(EXDATE)" row, which it
                        // assigns back to o.a on success.
                        o.a = null;
                    }
                    FixItInDB(o, o.oTIM, o.dBEG, o.a, true);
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
     * cnt below zero drops the counter prefix from debug output. Occurrences without an element
     * are skipped.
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
        // In forced mode a missing gUID on either side is replaced by the sUIDs of both.
        if (forced_exdates && (empty(o.gUID) || empty(o.a.gUID))) {
            o.gUID = o.sUID;
            o.a.gUID = o.a.sUID;
            if (fDBG)
                DebugExotic("FixIt", "assign");
        }
        if (fDBG)
            DebugDB("FixIt", "o." + o.sUID_() + " / o." + o.gUID_() + " => p."
                    + gUID_(p.gUID));
        boolean gUID_forced = !forced_exdates && (!empty(o.gUID) || !empty(p.gUID));
        FixItInDB(o, o.oTIM, o.dBEG, o.a, forced_exdates || gUID_forced);
        if (fDBG)
            DebugDB("FixIt", Bo("gForce", gUID_forced)
                    + " / " + Bo("eINV", o.eINV) + " / " + o.oTIM_()
                    + " / " + Bo("o.a", o.a == null ? false : true));
        // 'm' for rows marked eINV, otherwise 'C'.
        int mm = 'C';
        if (o.eINV)
            mm = 'm';
        UpdateHashes(o.a, o.a.cID, o.a.cID, (char) mm, o.sum, "", o.a.rr, o.oTIM);
        o.a.oTIMcorr = true;
        if (fDBG)
            DebugEndBlock("FixIt");
    }

    /**
     * Removes EXDATE occurrences that duplicate another exception of the same parent at the same
     * time with the same non-empty gUID. Errors are logged and stop the scan, and found reports
     * only removals made before that.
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
                int rslt = 0;
                account acc = fCal.acc(fDSi, o.cID);
                // Under isWP no provider row is deleted, yet the hash is still marked 'D' and the
                // entry dropped.
                if (!setup.isWP)
                    rslt = Cal_Del.DeleteItems(this, o.iID, acc, o.cID, false);
                if (dbg)
                    DebugDB("DelDoubleEx", o.iID_() + " " + Apo(o.a.iID) + " / "
                            + o.aID_() + " " + Apo(o.a.aID) + " / " + account.disp(acc), false);
                if (dbg)
                    DebugDB("DelDoubleEx", "double exception => remove / " + nDel_(rslt), false);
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
     * Passes no base_iID, so a parent created through this path gets no base event data and
     * FixedEx skips it.
     */
    private void AddExDate(aif_elem a, boolean is_orphi, tzTime tim_utc, tzTime bUNT, boolean touchAll) {
        AddExDate(a.gUID, a.iID, a.aID, null, a.cID, a.oTIM, a.dBEG, a.dEND,
                is_orphi, a.sUID, a.gUID, a.sum, a, tim_utc, bUNT, touchAll);
    }

    private void AddExDate(String oEV, String iID, String aID, String base_iID,
                           int cID, tzTime oTIM, tzTime dBEG, tzTime dEND, boolean is_orphi,
                           String sUID, String gUID, String base_sum, aif_elem a, tzTime bTIM,
                           tzTime bUNT, boolean touchAll) {
        Time_BEGIN_blk("AddExDate", base_sum);
        // The parent key is sUID, or the URL-cut oEV when sUID is empty. With no gUID and no sUID,
        // both take that key.
        String cut_oEV = sUID;
        if (empty(sUID))
            cut_oEV = CutURL(oEV, null);
        if (empty(gUID) && empty(sUID) && !empty(cut_oEV))
            gUID = sUID = cut_oEV;
        // A parent is looked up by sUID key first, then by gUID. A found parent's sUID overrides
        // the given one.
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
                p.touchAll = !touchAll;
            }
            exd.exdL.insert(p);
        }
        if (fDBG)
            DebugExotic("AddExDate", Bo("fndP", fndP) + " / " + sUID_(sUID)
                    + " / " + size_(exd.size())
                    + " / " + Apo("cut_oEV", cut_oEV));
        // An occurrence with the same iID is overwritten in place, so each iID appears at most
        // once per parent.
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
     * Removes the first occurrence with this iID and drops its parent once the parent has none
     * left. Matches in later parents are not touched.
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
}
