/*
 * Selects the plugin module name, mode number and HIF flag for each datastore, hands them to
 * APlug, then logs the choices. Contacts, calendar, tasks and notes are assigned only when
 * accessible, and their modules depend on profile flags. The remaining datastores get fixed module
 * names on every call.
 */
package com.belbelor;

public class plugins extends datastore {
    public static void AssignPlugins() {
        uiapp.fPluginSession = "[JNI]!/com/belbelor/session_plugin";

        // prf is read once and passed to every Use_HIF check, so all datastores are judged against
        // the same value.
        int prf = SDK_util.VA_ReadI("prf.txt");
        boolean conOn = ds_CON.is_accessible;
        boolean calOn = ds_EVENTS.is_accessible;
        boolean tskOn = ds_TSK.is_accessible;
        boolean notOn = ds_NOTES.is_accessible;

        // Contacts are also set up when only calendar is accessible. Mode is 1 with oldC;
        // otherwise it is 2 when Use_HIF returns false (hif true), else 3.
        if (conOn || calOn) {
            boolean hif = !profile.Use_HIF(ds_CON, prf);
            int mdMo = enabled.oldC ? 1 : hif ? 2 : 3;
            String md = enabled.oldC ? "ds_contacts" : "cc_contacts";
            ds_CON.APlug(md, mdMo, hif, true);
        }
        if (calOn) {
            boolean hif = !profile.Use_HIF(ds_EVENTS, prf);
            ds_EVENTS.APlug("ds_calendar", hif ? 1 : 2, hif, true);
        }

        if (tskOn) {
            boolean hif = !profile.Use_HIF(ds_TSK, prf);
            String dsModule;
            int mdMode;
            // pi_Tasks takes precedence over astridTasks. For example, astridTasks with astridNEW
            // gives ds_astrid in mode 3, and without astridNEW it gives mode 2.
            if (profile.pi_Tasks) {
                mdMode = 4;
                dsModule = "ds_pi_tasks";
            } else if (profile.astridTasks) {
                mdMode = profile.astridNEW ? 3 : 2;
                dsModule = "ds_astrid";
            } else {
                mdMode = 1;
                dsModule = "ds_tasks";
            }
            // svAstrid and svOI record the task and notes flags in effect when this assignment
            // ran.
            profile.svAstrid = profile.astridTasks;
            ds_TSK.APlug(dsModule, mdMode, hif);
        }
        if (notOn) {
            profile.svOI = profile.oi_Notes;
            boolean hif = !profile.Use_HIF(ds_NOTES, prf);
            // pi_Notes wins over oi_Notes: with both set, the module is pi_notes in mode 3.
            int mdMo = profile.pi_Notes ? 3 : profile.oi_Notes ? 2 : 1;
            ds_NOTES.APlug(profile.pi_Notes ? "pi_notes" : profile.oi_Notes ? "oi_notes" : "ds_notes", mdMo, hif);
        }
        ds_SMS.APlug("ds_sms");

        ds_RAW.APlug("ds_raw");
        ds_FILES.APlug("ds_files", false);
        ds_DOC.APlug("ds_docs", false);

        ds_EXAMPLE.APlug("ds_example");

        ds_CLG.APlug("ds_call_log");

        ds_BKM.APlug("ds_bookmarks", false);

        ds_USR1.APlug("ds_usr1");
        ds_USR2.APlug("ds_usr2");
        ds_USR3.APlug("ds_usr3");
        ds_USR4.APlug("ds_usr4");

        ds_FOLDER.APlug("ds_folder");

        SDK_util.Log_x("AssignPlugins", SDK_util.Bo("oldC", enabled.oldC) + " / " + SDK_util.Bo("con crc", ds_CON.engCRC) + " / " + SDK_util.Bo("cal crc", ds_EVENTS.engCRC) + " / " + SDK_util.Bo("tsk crc", ds_TSK.engCRC) +
                " / " + SDK_util.Bo("not crc", ds_NOTES.engCRC) + " / " + SDK_util.Bo("astrid", profile.astridTasks) +
                " / " + SDK_util.Bo("pi", profile.pi_Tasks) + " / " + SDK_util.Bo("oi", profile.oi_Notes));
    }
}
