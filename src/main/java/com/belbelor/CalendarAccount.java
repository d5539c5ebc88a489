/*
 * Manages the calendars of an account through the Android calendar content provider and keeps the
 * datastore's calendar table in ds.accs current. CreateAccount refreshes that table and inserts a
 * calendar row, or updates the row of a calendar of the account already listed, choosing column
 * names by API level. DeleteAccount removes the matching calendar with the highest ID. Update
 * reloads ds.accs and then finds the birthday and task calendars by name, storing in setup their
 * IDs and whether their account type is com.google. The DispDBFields pair only writes provider
 * rows to the debug log.
 */
package com.belbelor;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.belbelor.android.TAIF;
import com.belbelor.android.cur_util;
import com.belbelor.android.tzTime;
import com.belbelor.android.util;
import com.belbelor.android.util_entries;
import com.belbelor.android.util_events;
import com.belbelor.android.util_info;

class CalendarAccount extends SDK_util implements interface_account {
    /**
     * Set by SetDebug; every method here ORs it with du.fDBG, so either flag turns on the debug
     * output.
     */
    private boolean cons = false;

    private String TAG_S(String ptxt) {
        return TAG_Cl(this, ptxt);
    }

    private String resourceString(int intRef) {
        return util_info.RS(intRef);
    }

    @Override
    public void SetDebug(boolean val_) {
        cons = val_;
    }

    @Override
    public boolean IsEmpty() {
        return ac_calendar.ChkEmpty();
    }

    /**
     * Opens a cursor on dbURI with selection ptxt and logs its columns. With fFromStart false only
     * the first step is logged and the cursor is closed; otherwise stepping goes on until CStep
     * returns false after the first pass.
     */
    private void DispDBFields(debug_calls du, Uri dbURI, String ptxt, String pos, boolean fFromStart) {
        boolean first = true;
        boolean fDBG = du.fDBG||cons;
        if (fDBG)
            du.DebugBlock("DispDBFields", ptxt+"  "+Parans(pos),"",false,cons);
        cur_util curU = new cur_util (dbURI, null, ptxt);
        while (true) {
            boolean fStep = curU.CStep();
            // the first pass shows the column names even without a row
            if (!fStep && !first)
                break;
            if (fDBG)
                du.DebugDB("DispDBFields", Ass("cnt", curU.cnt), cons);
            // fStep is passed as qa, so row values are read only when the step landed on a row.
            DispDBFields (du, curU.cur, fStep);
            if (!fFromStart) {
                curU.CClose();
                break;
            }
            first = false;
        }
        du.DebugEndBlock("DispDBFields",false,cons);
    }

    /**
     * Logs each column as its index plus its name, or with qa true the name paired with that row's
     * string value; a null cursor logs nothing.
     */
    private void DispDBFields (debug_calls du, Cursor cur, boolean qa) {
        if (cur==null)
            return;
        boolean fDBG = du.fDBG||cons;
        String[] cns = cur.getColumnNames();
        for (int i=0; i<cns.length; i++) {
            String cns_i = cns[i];
            if (qa)
                cns_i=Apo(cns_i, cur.getString(i));
            if (fDBG)
                du.DebugDB("DispDBFields", ic_(i)+cns_i, cons);
        }
    }

    @Override
    public short CreateAccount(datastore ds, account acc, boolean fDA, boolean vis, boolean use) {
        String tag = TAG_S("CreateAccount");
        debug_calls du = uiapp.du;
        boolean fDBG = du.fDBG||cons;
        // Works on a copy, so the default colour set below never reaches the caller's account.
        acc = new account (acc);

        if (fDBG)
            Log_t(tag, "create "+acc.disp_ext()+" now");

        // calID stays 0 unless fDA is set and the refreshed table lists a calendar of this
        // account; 0 selects an insert, a positive ID an update of that row.
        int calID = 0;
        if (fDA)
            Update (ds);
        // The scan stops at the first match, so with two calendars of the account the earlier
        // row's ID is used.
        if (fDA)
        for (int i=0, iN=ds.accs.cntN(); i<iN; i++)
            if (ds.accs.ThisCal(i, acc)) {
                calID = ds.accs.Dat_cID(i);
                break;
            }
        if (acc.col==0)
            acc.col = 0xFF000000; // opaque black
        if (fDBG)
            du.DebugDB(tag, acc.disp_ext()+" "+cID_(calID), cons);
        boolean fNew = calID<=0;
        long tStamp = Now();
        String tZone = tzTime.CurrentTZ(false);
        boolean API_14 = custom.sdk14_plus();
        // the display name column was renamed with API 14
        String DISPLAY_NAME = API_14 ? "calendar_displayName" : "displayName";
        ContentValues values = new ContentValues();
        values.put("name", acc.cNam);
        values.put(DISPLAY_NAME, acc.cNam);
        values.put("ownerAccount", acc.name);
        // The API 14+ branch writes the CalendarContract column names; the older branch writes the
        // legacy _sync_*, color and selected columns.
        if (API_14) {
            // visible is true unless setup.isWP is set and vis is false; outside isWP the caller's
            // vis has no effect.
            int visI = BoInt (!setup.isWP || vis);
            values.put("account_name", acc.name);
            values.put("account_type", acc.type);
            values.put("calendar_color", acc.col);
            values.put("calendar_access_level", 700); // owner access
            values.put("visible", visI);
            values.put("sync_events", 1);
            values.put("calendar_timezone", tZone);
            values.put("canOrganizerRespond", 1);
            values.put("dirty", 0);
            values.put("calendar_location", (String)null);
            values.put("allowedReminders", "0,1,2");
            values.put("maxReminders", 5);
        } else {
            values.put("_sync_account", acc.name);
            values.put("_sync_account_type", acc.type);
            values.put("_sync_time", tStamp);
            values.put("color", acc.col);
            values.put("access_level", 700); // owner access
            values.put("selected", 1);
            values.put("sync_events", 1);
            values.put("timezone", tZone);
            if (custom.an22_plus())
                values.put("organizerCanRespond", "1");
        }
        // in_use is written only when setup.isWP is set, under either API branch.
        if (setup.isWP)
            values.put("in_use", Integer.valueOf(BoInt(use)));
        // err starts with IU_(fNew) and the quoted name; an exception appends " NOT" so the log
        // line reads as a failure.
        String rs = "", err = IU_(fNew)+" of "+Apo(acc.cNam);
        try {
            Uri dbURI = util.CALS_URI();
            // For an update the row ID is appended to the URI, so the null selection below matches
            // only that calendar.
            if (!fNew)
                dbURI = Uri.withAppendedPath(dbURI, ""+calID);
            Uri dbURI2 = util.SyncAdapterUri (dbURI, acc, false);
            if (fDBG)
                du.DebugDB(tag, util.url_(dbURI2), cons);
            // rs holds the inserted row's URI or the count of updated rows as text, used only for
            // logging.
            if (fNew)
                rs = ""+util_info.appResolver.insert(dbURI2, values);
            else
                rs=""+util_info.appResolver.update(dbURI2, values, null, null);
        } catch (Exception x) {
            err += " NOT";
            uiapp.du.DebugStack(tag, x, true);
        }
        if (fDBG)
            du.DebugDB(tag, err+" successful: "+Ass("rslt", rs), true);
        // Logs the provider row with this display name after the write, first row only.
        DispDBFields (du, util.CALS_URI(), Apo(DISPLAY_NAME, acc.cNam), "AFTER", false);
        // Refreshing again puts a newly inserted calendar's ID into ds.accs for later lookups.
        Update (ds);
        if (fDBG)
            Log_t(tag, "END");
        // 0 is returned on every path; a failed insert or update shows only in the debug log.
        return 0; // no error
    }

    @Override
    public short DeleteAccount(datastore ds, account acc) {
        String tag = TAG_S("DeleteAccount");
        debug_calls du = uiapp.du;
        boolean fDBG = du.fDBG||cons;
        if (fDBG)
            Log_t(tag, account.disp_ext(acc)+" / "+ds.dsName);
        acc = new account (acc);
        Update (ds);
        dat_arr accs = ds.accs;
        int cntN = accs.cntN(), acc_calID = 0;
        int cntA = 0;
        // Column 0 holds the calendar ID and rows with 0 are skipped. Among matching rows the
        // highest ID wins and cntA counts them; e.g. matches with IDs 3 and 7 give acc_calID 7 and
        // cntA 2, and only calendar 7 is deleted.
        for (int i=0; i<cntN; i++) {
            int calID = accs.getI(0, i);
            if (calID==0)
                continue;
            if (accs.ThisCal(i, acc)) {
                acc_calID = Max(acc_calID, calID);
                cntA++;
            }
        }
        if (fDBG)
            Log_t(tag, Ass("calID", acc_calID)+" / "+n_(cntA));
        // 404 means no calendar of the account was listed; nothing is deleted.
        if (acc_calID==0)
            return 404;
        final Uri uri = Uri.withAppendedPath(util.CALS_URI(), ""+acc_calID);
        // r, the deleted row count, is only logged; the method returns 0 whatever it is.
        int r = util_info.appResolver.delete(uri, null, null);
        if (fDBG)
            Log_t(tag, Ass("# deleted", r));
        return 0;
    }

    // ID of the first calendar named like one of nams; its account type goes to pTyp
    private int Search (dat_arr accs, String[] nams, STR pTyp) {
        // Reset first so a miss leaves an empty type, which makes the caller's com.google check
        // false.
        pTyp.v = "";
        // Rows are tried in table order, only those whose type in column 3 passes account.Eq2;
        // column 1 is compared case-insensitively with each name and the ID comes from column 0.
        for (int max=dat_arr.cntN(accs), i=0; i<max; i++) {
            String nam = accs.get(1, i);
            String typ = accs.get(3, i);
            if (!account.Eq2(typ))
                continue;
            for (String n : nams)
                if (eqIgnore(nam, n)) {
                    pTyp.v = typ;
                    return accs.getI(0, i);
                }
        }
        return 0;
    }

    @Override
    public void Update (datastore ds) {
        Update (ds, null, false);
    }

    @Override
    public void Update(datastore ds, account actp/*[opt]*/, boolean fIns) {
        final String tag = TAG_S("Update");
        debug_calls du = uiapp.du;
        boolean fDBG=du.fDBG||cons;
        if (fDBG)
            du.DebugBlock(tag, Apo(ds.dsName)+" account", "", false, cons);
        if (cons)
            Log_t(tag, Bo("add", fIns));
        // Reloads ds.accs from the calendars provider with the CALS_FIELDS columns; fIns goes in
        // as an int flag.
        util_entries.GetEntries(ds.accs, util.CALS_URI(), null, util_events.CALS_FIELDS(), BoInt(fIns), true);
        // With fIns and an account given, the last row gets actp's calendar name, "1", type and
        // account name in columns 1, 2, 3 and 5.
        if (fIns && actp!=null) {
            dat_arr accs = ds.accs;
            int i = accs.cntN()-1;
            accs.set(1, i, actp.cNam);
            accs.set(2, i, "1");
            accs.set(3, i, actp.type);
            accs.set(5, i, actp.name);
            if (fDBG)
                accs.disp();
        }
        // The birthday calendar is sought by the first resource name, and by the two alternate
        // names only if that finds nothing; pTyp then holds the found calendar's type, or "" on a
        // miss.
        STR pTyp = Str();
        String[] nams = {resourceString(com.velrolin.R.string.bdays) };
        setup.calID_BDAY = Search (ds.accs, nams, pTyp);
        if (setup.calID_BDAY==0) {
            final String[] nams2 = {resourceString(com.velrolin.R.string.eng_bdays),
                                    resourceString(com.velrolin.R.string.ger_bdays) };
            setup.calID_BDAY = Search (ds.accs, nams2, pTyp);
        }
        setup.gmail_BDAY = eq(pTyp.v, "com.google");
        // Tasks use the same two-step lookup; pTyp is reset inside Search, so gmail_TASK reflects
        // only the task search.
        nams = new String[]{resourceString(com.velrolin.R.string.tasks) };
        setup.calID_TASK = Search (ds.accs, nams, pTyp);
        if (setup.calID_TASK==0) {
            final String[] nams2 = {resourceString(com.velrolin.R.string.eng_tasks),
                                    resourceString(com.velrolin.R.string.ger_tasks) };
            setup.calID_TASK = Search (ds.accs, nams2, pTyp);
        }
        setup.gmail_TASK = eq(pTyp.v, "com.google");
        if (fDBG) {
            du.DebugDB(tag, Ass("calID_BDAY", setup.calID_BDAY)+" / "+Ass("calID_TASK",setup.calID_TASK), cons);
            du.DebugEndBlock(tag, false, cons);
        }
    }

    @Override
    public void Rearrange (dat_inUse di)
    {
        // Loads through TAIF with a DB_Callback whose fields are all zero, logs the data, applies
        // ReplaceCAT with di, logs again and saves last so the stored data includes the
        // replacement.
        String tag ="Rearrange";
        Log_t_BEGIN(tag);
        TAIF taif = new TAIF (tag, new DB_Callback());
        taif.LoadAIF(null);
        taif.DispAIF(true, false);
        taif.ReplaceCAT(di, false);
        taif.DispAIF(true, false);
        taif.SaveAIF();
        Log_t_END(tag);
    }

    @Override
    public boolean HasAccounts () {
        return true;
    }
}
