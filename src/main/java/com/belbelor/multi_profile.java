/*
 * Keeps the static list of profile names chosen for multi-profile sync and decides whether that
 * sync applies. Fill replaces the stored list from a string list. GetMPCopy hands callers a fresh
 * list whose source depends on the gating checks: it is empty, a lone "current profile" entry, the
 * names in provLi, or copies of the stored list. eqMPS tests a caller's on-flag and list against
 * the stored state. Instance fields hold one profile name plus the widgets of its row.
 */
package com.belbelor;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class multi_profile extends SDK_util {
    private static list_util<multi_profile> prof_hd = list_empty();
    public static list_STR provLi;

    public LinearLayout la_hor;
    public TextView gLeft, sep1, sep2;
    public ImageButton minus;
    public Button cProf;

    public String profileName;

    public multi_profile() {
    }

    public multi_profile(multi_profile _mps) {
        profileName = _mps.profileName;
    }

    public multi_profile(String name) {
        profileName = name;
    }

    public static list_util<multi_profile> list_empty() {
        return new list_util<>();
    }

    private boolean isCurrent() {
        return eqIgnore(profileName, "current profile");
    }

    /**
     * For the "current profile" entry the given id i is returned unchanged; any other name gets
     * its id from profile.ProfileID.
     */
    public int myProfile(int i) {
        return isCurrent() ? i : profile.ProfileID(profileName);
    }

    public static int nProv() {
        return list_STR.size(provLi);
    }

    public static boolean multi_prov() {
        return enabled.AAPP && nProv() > 1;
    }

    public static boolean isMPS_on() {
        return enabled.multiProfileSync && isMPS_cond();
    }

    public static boolean isMPS_cond() {
        // Sync is possible in PRO setup when not provisioning, or while provisioning with AAPP on
        // and more than one name in provLi.
        return setup.isPRO() && (!profile.isProvisioning || multi_prov());
    }

    public static boolean isMPS_prov() {
        return setup.isPRO() && profile.isProvisioning && profile.isSyProv() && multi_prov();
    }

    public static void Fill(list_STR l) {
        // A fresh list replaces the old one, so a null argument leaves the stored list empty
        // rather than keeping earlier names.
        prof_hd = list_empty();
        if (l != null)
            for (STR s : l.li)
                prof_hd.insert(new multi_profile(s.v));
    }

    public static list_util<multi_profile> GetMPCopy(boolean cur) {
        list_util<multi_profile> l = list_empty();
        if (!isMPS_cond())
            return l;
        if (cur) {
            l.insert(new multi_profile("current profile"));
            return l;
        }
        if (isMPS_prov()) {
            for (STR s : provLi.li)
                l.insert(new multi_profile(s.v));
            return l;
        }
        // New objects are built from each entry, so changing a returned profileName leaves prof_hd
        // as it was.
        for (multi_profile mp : prof_hd.li)
            l.insert(new multi_profile(mp));
        return l;
    }

    public static boolean eqMPS(boolean on, list_util<multi_profile> mp, STR from) {
        if (!isMPS_cond())
            return true;

        if (!from.eq(on, enabled.multiProfileSync, "mp_on"))
            return false;

        // Under provisioning the names come from provLi in GetMPCopy, so only the on-flag needs to
        // match.
        if (isMPS_prov())
            return true;

        list_util<multi_profile> hd = prof_hd;
        int size = list_util.size(hd);
        if (!from.eq(list_util.size(mp), size, "MPS size"))
            return false;
        if (size == 0)
            return true;

        // Entries are compared by position, and the size check above keeps both walks the same
        // length.
        hd.start();
        for (multi_profile mps : mp.li) {
            multi_profile mHD = hd.next();
            if (!from.eqIgnore(mps.profileName, mHD.profileName, "profileName"))
                return false;
        }
        return true;
    }
}
