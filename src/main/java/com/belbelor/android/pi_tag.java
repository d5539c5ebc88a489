/*
 * Keeps an in-memory list of tag rows from a content provider. init reads every row into the
 * static list and must run before get or insert. get finds a cached tag by title, ignoring case.
 * insert writes a new tag row through the app's content resolver and adds it to the cache on
 * success.
 */
package com.belbelor.android;

import android.content.ContentValues;
import android.net.Uri;

import com.belbelor.SDK_util;
import com.belbelor.engine_glue;
import com.belbelor.list_util;
import com.belbelor.uiapp;

public class pi_tag extends SDK_util {
    private static final String TAG_C = "pi_tag";
    private static String TAG_S(String method) { return TAG_C + "." + method; }

    private static engine_glue     engine;
    private static Uri       contentUri;
    private static list_util<pi_tag> tags = null;

    /**
     * Filled from the last path segment of the Uri returned by insert, or from cursor column 0.
     */
    public String   iID = null; // null => not yet inserted

    private String tag;

    public pi_tag(String tag) { assign(null, tag); }
    /**
     * Column 0 is the row id and column 1 the tag title in util_tasks.PI_TAG_PROJ order.
     */
    public pi_tag(cur_util cur) {
        assign(cur.Dat(0), cur.Dat(1));
    }
    public void assign(String iID, String tag) {
        this.iID = iID;
        this.tag    = tag;
    }
    
    public static void init() {
        engine = uiapp.du;
        tags = new list_util<pi_tag>();
        contentUri = util_tasks.PI_TAG_URI();
        if (engine.fDBG) util.DispDBFields(contentUri, null, null, "dbg=1", false);
        
        cur_util cur = new cur_util(contentUri, util_tasks.PI_TAG_PROJ, util.QD0());
        while (cur.CStep()) {
            pi_tag tag = new pi_tag(cur);
            tags.insert(tag);
        }
    }
    
    private String disp() {
        return iID + " " + Apo(tag);
    }

    private short EInfo(String msg, boolean err) {
        short e = (short) (err ? 404 : 0);
        if (engine.fDBG) engine.DebugExotic(msg, disp() + " / " + E(e));
        return e;
    }

    /**
     * Writes the title with deleted=0. On a null Uri, iID stays null, the tag is not cached and
     * 404 is returned.
     */
    public short insert() {
        String msg = TAG_S("insert");
        ContentValues cv = new ContentValues();
        cv.put("tag_title",   tag); // string
        cv.put("deleted",     0); // integer
        
        Uri u = util_base.appResolver.insert(contentUri, cv);
        boolean err = u == null;
        if (!err) {
            iID = u.getLastPathSegment();
            tags.insert(this);
        }
        return EInfo(msg, err);
    }
    
    /**
     * A linear scan where the first case-insensitive title match wins, so of duplicate titles only
     * the earliest cached one is found. It returns null when no tag matches.
     */
    public static pi_tag get(String tag) {
        for (pi_tag ptag: tags.li) if (SDK_util.eqIgnore(ptag.tag, tag)) return ptag;
        return null;
    }
}
