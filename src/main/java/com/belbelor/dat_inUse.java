/*
 * Keeps a fixed-length array of per-entry records for one datastore, each holding a name, type,
 * account name, current and old category, color, cID and in-use and visible flags, all reached by
 * index. Every accessor goes through eu, which hands back a new throwaway record for an
 * out-of-range index, so reads there get that record's defaults and writes there are lost.
 * sel_account matches an account against the entries and, in sync mode, resets every entry's flags
 * and records the first match in noMatchSw and noMatchIndex. insert grows the array by one and
 * moves noMatchIndex so it still points at the same entry. The cID-based checks map an id to an
 * index with index_of first.
 */
package com.belbelor;

public class dat_inUse extends SDK_util {

    public boolean noMatchSw = false; // set when a match is recorded
    public int noMatchIndex = -1; // used if noMatchSw set

    private datastore ds;
    private boolean useCal; // true for events, or for tasks when profile.pi_Tasks
    private int nElems;
    private elem_inUse[] eiu;

    private boolean ok_eu(int inx) {
        return (inx >= 0) && (inx < Len(eiu));
    }

    private elem_inUse eu(int inx) {
        if (ok_eu(inx))
            return eiu[inx];
        // This record is not stored anywhere, so a setter given an out-of-range index changes
        // nothing.
        return new elem_inUse(false, false);
    }

    private void set_eu(int inx, elem_inUse eu) {
        if (ok_eu(inx))
            eiu[inx] = eu;
    }

    public boolean inRange(int inx) {
        return inRange(inx, n());
    }

    public int n() {
        return nElems;
    }

    public static int n(dat_inUse u) {
        return (u == null) ? 0 : u.n();
    }

    /**
     * Copies the record at i_s into a fresh record and stores it at i_d in d, so later changes to
     * one list do not reach the other; set_eu drops it if i_d is out of range for d.
     */
    public void copy(dat_inUse d, int i_d, int i_s) {
        elem_inUse e = new elem_inUse(true, true);
        eu(i_s).copyTo(e);
        d.set_eu(i_d, e);
    }

    public dat_inUse(datastore d, int n, boolean inUse) {
        ds = d;
        useCal = (d == datastore.ds_EVENTS) || ((d == datastore.ds_TSK) && profile.pi_Tasks);
        nElems = n;
        eiu = new elem_inUse[n];
        for (int i = 0; i < n; i++)
            set_eu(i, new elem_inUse(inUse, useCal));
    }

    public void insert(int i_ins, account a, String cat) {
        // Builds a new array one longer than the old one, placing the new entry at i_ins and
        // shifting the entries from i_ins onward up by one; e.g. n=3, i_ins=1, noMatchIndex=2
        // places old 0,new,old 1,old 2 and moves noMatchIndex to 3.
        int i_s = 0, n = n(), i_nm = noMatchIndex;
        elem_inUse[] n_eu = new elem_inUse[n + 1];
        // An empty list gives the new entry calendar accounts; otherwise it follows the first
        // entry, and this local hides the field.
        boolean useCal = (n + 1 <= 1) || eu(0).useCal; // assume first entry is normal
        for (int i = 0; i < n + 1; i++) {
            if (i_ins == i) {
                n_eu[i] = new elem_inUse(true, useCal);
                n_eu[i].set_account(a, true);
                n_eu[i].category = cat;
            } else {
                // i_s is tested before it is incremented, so i_nm becomes the new slot of the old
                // entry at noMatchIndex.
                if (noMatchIndex == i_s)
                    i_nm = i;
                n_eu[i] = eu(i_s++);
            }
        }
        eiu = n_eu;
        nElems = n + 1;
        noMatchIndex = i_nm;
    }

    public void set(int inx, String __typ, String __cat, String __cat_old, int __col) {
        set_typ(inx, __typ);
        set_category(inx, __cat);
        set_cat__old(inx, __cat_old);
        set_col(inx, __col);
    }

    public account get_account(int inx) {
        return inRange(inx) ? eu(inx).get_account(useCal) : null;
    }

    public account get_account(int inx, boolean ui) {
        return inRange(inx) ? eu(inx).get_account(ui) : null;
    }

    public boolean eq(debug_calls dbg, int inx, String __nam, String __typ, String __accNam) {
        boolean ok = eq(nam(inx), __nam) && eq(typ(inx), __typ) && eq(accNam(inx), __accNam);
        if (dbg.fDBG)
            dbg.DebugDBE("eq", ic_(inx) + Apo(nam(inx)) + " " + Apo(typ(inx)) + " " + Apo(accNam(inx)) + " / " + ok_(ok), !ok);
        return ok;
    }

    /**
     * Returns the index of the first entry matching a, either directly or through its ToSy
     * counterpart, in which case a takes that counterpart's values. Without syn_ the loop stops at
     * the first match; with syn_ it visits every entry, setting each entry's inUse and isVis to
     * whether it matched. Returns -1 for a null or unnamed account or when nothing matches.
     */
    public int sel_account(account a, String typ, boolean syn_) {
        if (a == null || empty(a.name))
            return -1;
        int match_i = -1;
        account b = account.ToSy(a);
        for (int i = 0; i < nElems; i++) {
            elem_inUse eu = eu(i);
            boolean match = eu.eq(a, typ);
            if (!match) {
                match = eu.eq(b, typ);
                if (match)
                    a.assign(b);
            }
            if (syn_)
                set_syn_vis(i, match);
            if (match) {
                if (match_i == -1)
                    match_i = i;
                if (!syn_)
                    break;
            }
        }
        if (syn_ && (match_i >= 0)) {
            noMatchSw = true;
            noMatchIndex = match_i;
        }
        return match_i;
    }

    public static int first_active_cID(dat_inUse u) {
        return (u != null) ? u.first_active_cID() : -1;
    }

    /**
     * Gives the cID of the lowest-indexed in-use entry, or -1 when none is in use.
     */
    private int first_active_cID() {
        for (int i = 0; i < nElems; i++)
            if (inUse(i))
                return cID(i);
        return -1;
    }

    /**
     * Maps a cID to its entry index, the first one if several share it; -1 when absent.
     */
    public int index_of(int a) {
        for (int i = 0; i < nElems; i++)
            if (a == cID(i))
                return i;
        return -1;
    }

    public boolean type_WP_i(int inx) {
        return SDK_util.eq(typ(inx), "wp.belbelor");
    }

    private boolean accType_sy(int inx) {
        return SDK_util.eq(accType(inx), "com.belbelor");
    }

    private String accType(int inx) {
        // inx is a cID here, not an index, and is translated through index_of.
        int i = index_of(inx);
        return (i == -1) ? null : typ(i);
    }

    private boolean visible(int inx) {
        int i = index_of(inx);
        return (i != -1) && isVis(i);
    }

    /**
     * Only state 0 can be visible; with acc_sy the account type must also be "com.belbelor".
     */
    public boolean visible_ev(int inx, int state, boolean acc_sy) {
        return (state == 0) && visible(inx) && (!acc_sy || accType_sy(inx));
    }

    public String nam(int inx) {
        return eu(inx).name;
    }

    public String accNam(int inx) {
        return eu(inx).accN;
    }

    public void set_nam(int inx, String n, String accName) {
        eu(inx).name = n;
        eu(inx).accN = accName;
    }

    public String typ(int inx) {
        return eu(inx).type;
    }

    private void set_typ(int inx, String t) {
        eu(inx).type = t;
    }

    public int cID(int inx) {
        return eu(inx).cID;
    }

    public void set_cID(int inx, int cid) {
        eu(inx).cID = cid;
    }

    public String category(int inx) {
        return eu(inx).category;
    }

    public void set_category(int inx, String cat) {
        eu(inx).category = cat;
    }

    public String cat__old(int inx) {
        return eu(inx).cat__old;
    }

    private void set_cat__old(int inx, String ct) {
        eu(inx).cat__old = ct;
    }

    public int col(int inx) {
        return eu(inx).col;
    }

    public void set_col(int inx, int col) {
        eu(inx).col = col;
    }

    public boolean cat_adapt(datastore ds, int state, int inx) {
        // State 0 compares two empty strings and so always reports no change. A positive state
        // first fills an empty category or old category with catPrefix plus the entry name; for an
        // entry with both empty, both become that same string and the result is false. A negative
        // state compares the stored values unchanged. The ds parameter hides the field.
        String cat   = (state != 0) ? category(inx) : "";
        String cat_o = (state != 0) ? cat__old(inx) : "";
        if (state > 0) {
            if (empty(cat)) {
                cat = ds.catPrefix + nam(inx);
                set_category(inx, cat);
            } if (empty(cat_o)) {
                cat_o = ds.catPrefix + nam(inx);
                set_cat__old(inx, cat_o);
            }
        }
        return !eqIgnore(cat, cat_o);
    }

    public boolean inUse(int inx) {
        return eu(inx).inUse;
    }

    public boolean isVis(int inx) {
        return eu(inx).isVis;
    }

    private void set_syn_vis(int inx, boolean b) {
        set_syn_vis(inx, b, b);
    }

    public void set_syn_vis(int inx, boolean enabled, boolean visible) {
        eu(inx).inUse = enabled;
        eu(inx).isVis = visible;
    }

    /**
     * Enables and shows the entry and records it as the match, as sel_account does for its first
     * match in sync mode.
     */
    public void set_syn_vis_match(int inx) {
        set_syn_vis(inx, true);
        noMatchSw = true;
        noMatchIndex = inx;
    }

    public int nActives() {
        int nA = 0;
        for (int i = 0; i < nElems; i++)
            if (inUse(i))
                nA++;
        return nA;
    }

    private String disp_syn_vis(int i) {
        return Bo(inUse(i), 's') + Bo(isVis(i), 'v');
    }

    public static void disp(datastore ds) {
        if ((ds != null) && (ds.u != null))
            ds.u.disp();
    }

    private void disp(int i) {
        int cid = cID(i);
        Log_t(i_(i), disp_syn_vis(i) + " " + Apo(nam(i)) + " / " + Apo("cat", category(i)) + ((cid == -1) ? "" : " / " + cid));
    }

    public void disp() {
        // Logs the counts, match state and datastore name, then one line per entry.
        Log_t("dat_inUse.disp",  Ass("nElems", nElems) + " " + Ass("nActives", nActives()) + " / " + Bo("noMatchSw", noMatchSw) + " " + Ass("noMatchIndex", noMatchIndex) + " " + ds.dsName);
        for ( int i = 0; i < nElems; i++ )
            disp(i);
    }
}
