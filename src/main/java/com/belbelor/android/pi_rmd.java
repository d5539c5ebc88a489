/*
 * Keeps an in-memory list of the reminder rows held by a content provider and mirrors changes to
 * them through the app's content resolver. init reads every row into the static list and sets the
 * engine, list and URI, so it must run before get or set. get scans one task's cached reminders to
 * pick a single time. set reconciles a task so at most one reminder remains, by updating, deleting
 * or inserting. Each write returns 0 on success or 404 on failure.
 */
package com.belbelor.android;

import android.content.ContentValues;
import android.net.Uri;

import com.belbelor.SDK_util;
import com.belbelor.engine_glue;
import com.belbelor.list_util;
import com.belbelor.uiapp;

public class pi_rmd extends SDK_util {
    private static final String TAG_C = "pi_rmd";
    private static String TAG_S(String method) { return TAG_C + "." + method; }

    private static engine_glue    engine;
    private static Uri contentUri;
    private static list_util<pi_rmd> reminders = null;

    /**
     * Set by insert from the last path segment of the returned Uri; update and delete append it to
     * contentUri to address the row.
     */
    private String itemId = null; // null => not yet inserted
    private int    taskID = 0;
    private long   rmd = 0;

    public pi_rmd(int cTask, long rmd) {
        this.taskID = cTask;
        this.rmd    = rmd;
    }

    /**
     * Reads columns 0, 2 and 3 of util_tasks.PI_RMD_PROJ as id, task and time.
     */
    public pi_rmd(cur_util cur) {
        itemId = cur.Dat(0);
        taskID = cur.DatI(2);
        rmd    = cur.DatL(3);
    }
    public static void init() {
        engine = uiapp.du;
        reminders = new list_util<pi_rmd>();
        contentUri = util_tasks.PI_RMD_URI();
        if (engine.fDBG) util.DispDBFields(contentUri, null, null, "dbg=5 tim=2,7", false);

        cur_util cur = new cur_util(contentUri, util_tasks.PI_RMD_PROJ, util.QD0());
        while (cur.CStep()) {
            pi_rmd rm = new pi_rmd(cur);
            reminders.insert(rm);
        }
    }
    
    /**
     * Returns the earliest future reminder of the task if any, else the latest past one, else 0.
     * Example with now=100 and reminders 50, 80, 150, 120: min goes 50, 80, 150 (a future time
     * replaces a past one), then 120 (the smaller future time), so the result is 120.
     */
    public static long get(String TID) {
        long min = 0;
        long now = Now();
        int tid = atoi(TID);
        reminders.start();
        while (reminders.hasNext()) {
            pi_rmd rm = reminders.next();
            if (rm.taskID != tid) continue;
            if (rm.rmd < now) min = Max(min, rm.rmd);
            else if (min < now) min = rm.rmd;
            else min = Min(min, rm.rmd);
        }
        return min;
    }
    
    public String disp() {
        return itemId + " " + taskID + " " + new tzTime(rmd, "system").disp();
    }

    /**
     * Maps the outcome to 404 on error or 0 on success, and logs only when the debug flag is set.
     */
    private short EInfo(String msg, boolean err) {
        short e = (short) (err ? 404 : 0);
        if (engine.fDBG) engine.DebugExotic(msg, disp() + " / " + E(e));
        return e;
    }

    private short insert() {
        String msg = TAG_S("insert");
        ContentValues cv = new ContentValues();
        cv.put("deleted",     0); // integer
        cv.put("parent_id",   taskID); // integer
        cv.put("parent_type", 1); // integer
        cv.put("date",        rmd); // integer
        cv.put("relative",    0); // integer

        // The object joins the cache only when the provider returns a Uri; on a null Uri itemId
        // stays null and get and set never see it.
        Uri u = util_base.appResolver.insert(contentUri, cv);
        boolean err = u == null;
        if (!err) {
            itemId = u.getLastPathSegment();
            reminders.insert(this);
        }
        return EInfo(msg, err);
    }
    private short update(long r) {
        // An unchanged time returns 0 without a provider write.
        if (this.rmd == r) return 0;
        this.rmd = r;
        return update();
    }
    private short update() {
        String msg = TAG_S("update");
        ContentValues cv = new ContentValues();
        cv.put("date",        rmd); // integer
        cv.put("relative",    0); // integer
        Uri u = Uri.withAppendedPath(contentUri, itemId);
        // Only a negative row count counts as an error, so an update matching zero rows still
        // returns 0.
        boolean err = util_base.appResolver.update(u, cv, null, null) < 0;
        return EInfo(msg, err);
    }
    
    private short delete() {
        String msg = TAG_S("delete");
        Uri u = Uri.withAppendedPath(contentUri, itemId);
        int ret = util_base.appResolver.delete(u, null, null);
        // remove() takes no element and relies on the list's iteration state, and delete is called
        // only from inside set's loop over reminders.
        if (ret > 0) reminders.remove();
        return EInfo(msg, ret <= 0);
    }
    
    /**
     * The first cached reminder of the task is updated to r and any further ones are deleted. With
     * r=0 all of them are deleted. Example: a task with two reminders and r=500 ends with only the
     * first, now at 500.
     */
    public static void set(String TID, long r) { // r=0: delete all
        int tid = atoi(TID);
        boolean isok = false;
        reminders.start();
        while (reminders.hasNext()) {
            pi_rmd rm = reminders.next();
            if (rm.taskID != tid) continue;
            if (isok || r == 0) rm.delete(); // delete if already one set
            else rm.update(r);
            isok = true;
        }
        // Only when the task had no cached reminder and r is nonzero is a new row inserted, which
        // also adds it to the cache.
        if (!isok && r != 0) {
            pi_rmd rm = new pi_rmd(tid, r);
            rm.insert();
        }
    }

}
