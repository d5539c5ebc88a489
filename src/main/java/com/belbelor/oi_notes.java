/*
 * Registers the "oi_notes" module on the shared notes datastore with its icons, reports its
 * capabilities, and creates contexts backed by oi_ops.
 */
package com.belbelor;

import com.belbelor.android.oi_ops;
import com.belbelor.android.util_notes;

public class oi_notes extends ds_common {
    private static final String OI_DESC = "OI Notes Datastore";

    public static VAR_module Mo() {
        return GetModule("oi_notes", datastore.ds_NOTES, util_notes.notes_icons());
    }

    public static short Module_CreateContext(VAR_long iType, String dbname, String username,
                                             String password, DB_Callback dbcb) {
        VAR_module m = Mo();
        short err = m.CreateContext(iType, dbname, username, password, dbcb);
        // The module's dsv is set to a new OI_dsv after context creation, whatever error code came
        // back; pi_notes skips this step.
        m.module.ds.dsv = new OI_dsv();
        return err;
    }

    public static short Module_Capabilities(long tCtxt, VAR_String sCaps) {
        return Mo_c(tCtxt).Capabilities_DS(sCaps, "Synthesis AG", OI_DESC, true);
    }

    public static short CreateContext(VAR_long iType,
                                      String dbname, DB_Callback dbcb, String username, String password) {
        VAR_module m = Mo();
        return m.insert(iType, dbname, dbcb, new oi_ops(m));
    }
}
