/*
 * Android implementation of the logging interface. Log_t sends text to logcat, to a file or to
 * both, depending on fPath set by LogTo. Time formatting and sync-info updates are passed on to
 * util helpers.
 */
package com.belbelor.android;

import android.util.Log;

import com.belbelor.datastore;
import com.belbelor.interface_log;
import com.belbelor.uiapp;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.concurrent.Semaphore;

class LAndroid implements interface_log {
    String fPath;
    Semaphore sema;

    LAndroid() {
        fPath = null;
        sema = util_base.Init();
    }

    @Override
    public void Log_t(String TAG, String method, String txt) {
        // "-" turns off logging. A null or empty fPath logs to logcat only. A leading "+" logs to
        // logcat and to the file named after the "+". Any other value logs to that file only.
        if (util_base.eq(fPath, "-")) return; // disabled
        boolean no_file = util_base.empty(fPath);
        String toLog = util_base.Combine(method, ": ", txt);
        if (no_file || util_base.SameBegin(fPath, "+")) {
            Log.i(TAG, toLog);
            if (no_file) return;
        }
        // P and V on sema keep appends from different threads apart. Write errors are swallowed,
        // and V comes after the catch so the semaphore is always released.
        util_base.P(sema);
        try {
            String _fPath = util_base.CutBegin(fPath, "+");
            BufferedWriter out = new BufferedWriter(new FileWriter(_fPath, true), 4096); // append
            try {
                out.write("I/" + TAG + "  " + toLog); // simulate Log.i in text-file
                out.newLine();
            } finally {
                out.close();
            }
        } catch (Exception ignored) {
        }
        util_base.V(sema);
    }

    // set fPath or -
    @Override
    public void LogTo(String _fPath) {
        fPath = _fPath;
    }

    @Override
    public String Time8601(long msec_gmt) {
        return util_time.Time8601(msec_gmt, "UTC");
    }
    @Override
    public String LDateTime(long l) {
        return util_time.LDateTime_ms(l);
    }
    @Override
    public String LDateTime(String ISO) {
        return util_time.LDateTime_ISO(ISO);
    }
    @Override
    public void UpdLastSync(datastore ds) {
        util_info.Set_LastSyncInfo(ds, false);
    }
    @Override
    public void UpdProfTxt() {
        uiapp.fSyncTxt = util.CurProfName();
    }

}
