/*
 * Removes the current profile and switches to another one. ProfileIndex finds the current
 * profile's position in profArray by case-insensitive name. RemoveCurrentProfile first deletes the
 * events store, then collects every profile entry whose base name matches the current one, deletes
 * them and their database data, and saves. It then picks a replacement from pChange, pPrev, pStart
 * or a neighbouring index, switches to it and reinitialises the profile state.
 */
package com.belbelor.android;

import com.belbelor.INT;
import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.account;
import com.belbelor.datastore;
import com.belbelor.list_STR;
import com.belbelor.profile;

public class profile_del extends profile {

    /**
     * Indexes start at -1 and serve only as fallbacks when the replacement profile is chosen.
     */
    public static int pChange = -1;
    public static int pPrev   = -1;
    public static int pStart  = -1;
    
    public static String ProfName(int ip) {
        // Strips the " (*)" marker, and gives "" for an index outside profArray.
        return SDK_util.inRange(ip, profArray) ? SDK_util.CutEnd(profArray[ip], " (*)") : "";
    }

    /**
     * Returns -1 when OpenProfiles fails or no name matches the current profile.
     */
    public static int ProfileIndex() {
        int pI = -1;
        if (OpenProfiles() != 0) return pI;

        int profSize = SDK_util.Len(profArray);

        String curPro_noCnt = ProfileName(curProfile);
        for (int iProf = 0; iProf < profSize; iProf++)
            if (SDK_util.eqIgnore(ProfName(iProf), curPro_noCnt)) {
                pI = iProf;
                break;
            }
        return pI;
    }

    public static void RemoveCurrentProfile() {
        Delete_A(datastore.ds_EVENTS, false);
        proLi = null;
        String pdef = null;
        
        int profSize = SDK_util.Len(profArray);
        // With one or no profile nothing else is removed, though the events were already deleted
        // above.
        if (profSize <= 1) return; // at least one profile must remain
        
        list_STR cntLi = util.ProfilesAtDB();

        int pI = ProfileIndex();
        if (pI < 0) return;
        String cur = ProfName(pI);

        if (OpenProfiles() != 0) return;
        
        INT p = SDK_util.Int(-2);
        INT profileID = SDK_util.Int();
        list_STR del = new list_STR();
        // The loop ends when ProfileName returns null. Each name is passed to cntLi.ok, and names
        // whose base element equals the current profile are queued in del with their id.
        while (true) {
            String profCnt = ProfileName(p, profileID);
            if (profCnt == null) break;
            cntLi.ok(profCnt);

            if (SDK_util.eqIgnore(BaseElem(profCnt), cur))
                del.insert(SDK_util.StrI(profCnt, profileID.i));
        }

        if (isProvisioning) {
            datastore ds_EVENTS = datastore.ds_EVENTS;
            // During provisioning, accounts with a count of zero or less are deleted, with debug
            // turned on only around each deletion.
            for (account acc: util.GetCounts(false).li) if (acc.nCnt <= 0) {
                ds_EVENTS.ai.SetDebug(true);
                ds_EVENTS.ai.DeleteAccount(ds_EVENTS, acc);
                ds_EVENTS.ai.SetDebug(false);
            }
        }
        
        for (STR stri: del.li) {
            util.DeleteDBProfile(stri.v, isProvisioning, false);
            DeleteProfile(stri.iInfo);
            SDK_util.VA_PWriteP("fpa.txt", "", stri.iInfo);
        }
        
        for (STR tt: cntLi.li)
            util.DeleteDBProfile(tt.iInfo, tt.v, false);

        Save_BFI();

        // change profile
        if (isProvisioning && ProfileID("ORACLE PROFILE") > 0) pdef = "ORACLE PROFILE";
        // Each fallback applies only while pdef is still empty, and pPrev and pStart are skipped
        // when equal to the previous choice. The last resort is the neighbour index: pI 0 gives 1
        // and pI 3 gives 2. Index 1 exists because at least two profiles were present.
        if (SDK_util.empty(pdef)) pdef = ProfileName(pChange);
        if (SDK_util.empty(pdef) && pPrev != pChange) pdef = ProfileName(pPrev);
        if (SDK_util.empty(pdef) && pStart != pPrev) pdef = ProfileName(pStart);
        if (SDK_util.empty(pdef)) pdef = ProfName(pI == 0 ? 1 : pI - 1);
        
        util_divers.SetProfile_byName(pdef, false);

        // After switching, the delete permission and profile names are refreshed before init(true)
        // reloads the state.
        ChkDelAllowed();
        util.GetProfileNames();
        
        init(true);
    }
}
