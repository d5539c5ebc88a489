/*
 * Follows the same module pattern as oi_notes under the name "pi_notes": capabilities carry the
 * Pocket Informant description and contexts are built on pi_notes_ops.
 */
package com.belbelor;

import com.belbelor.android.pi_notes_ops;
import com.belbelor.android.util_notes;

public class pi_notes extends ds_common {
    private static final String PI_DESC = "Pocket Informant Notes";

    private static VAR_module Mo() {
        return GetModule("pi_notes", datastore.ds_NOTES, util_notes.notes_icons());
    }

    public static short Module_CreateContext(VAR_long iType, String dbname, String username,
                                             String password, DB_Callback dbcb) {
        VAR_module m = Mo();
        // The error code is returned directly, and no dsv is assigned here, unlike in oi_notes.
        return m.CreateContext(iType, dbname, username, password, dbcb);
    }

    public static short Module_Capabilities(long tCtxt, VAR_String sCaps) {
        return Mo_c(tCtxt).Capabilities_DS(sCaps, "Synthesis AG", PI_DESC, true);
    }

    public static short CreateContext(VAR_long tContext,
                                      String dbname, DB_Callback dbcb, String username, String password) {
        VAR_module m = Mo();
        return m.insert(tContext, dbname, dbcb, new pi_notes_ops(m));
    }
}
