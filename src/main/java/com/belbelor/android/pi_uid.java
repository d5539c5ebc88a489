/*
 * Maps each task row of a content provider between its numeric item id and a string uid, and links
 * it to a parent by both id and uid. init loads every task row into a static list, then
 * fill_parent_info fills whichever parent key is missing from the other and writes a resolved
 * parent id back to the provider. get returns a task's uid, creating and storing one when it is
 * empty. get_id does the reverse lookup. set adds or overwrites a cached entry without writing to
 * the provider. Every lookup is a linear scan through get_r.
 */
package com.belbelor.android;

import android.content.ContentValues;
import android.net.Uri;

import com.belbelor.SDK_util;
import com.belbelor.engine_glue;
import com.belbelor.list_util;
import com.belbelor.uiapp;

public class pi_uid extends SDK_util {
    private static String TAG_S(String method) { return TAG_Cl(pi_uid.class, method); }

    private static engine_glue     engine;
    private static Uri contentUri;

    private static list_util<pi_uid> uids;

    private String   itemId  = null;
    private String   uid     = null;
    private String   title   = null;
    private String   parent_id;
    /**
     * Rows read from the provider leave this null, and fill_parent_info fills it from parent_id.
     */
    private String   parent_uid;

    private pi_uid() {}
    public pi_uid(String itemId, String uid, String title, String parent_id, String parent_uid) {
        assign(itemId, uid, title, parent_id, parent_uid);
    }
    /**
     * Takes columns 0, 2, 3 and 7 as item id, uid, title and parent id, so a freshly loaded entry
     * never has a parent uid.
     */
    public pi_uid(cur_util cur) {
        assign(cur.Dat(0),
               cur.Dat(2), cur.Dat(3),
               cur.Dat(7),
               null);
    }
    private void assign(String itemId, String uid, String title, String parent_id, String parent_uid) {
        this.itemId     = itemId;
        this.uid        = uid;
        this.title      = title;
        this.parent_id  = parent_id;
        this.parent_uid = parent_uid;
    }
    /**
     * An empty parent id and "0" both mean no parent.
     */
    private boolean has_parent() {
        return !empty(parent_id) && !eq(parent_id, "0");
    }
    private boolean has_parent_uid() {
        return !empty(parent_uid);
    }
    private static void r_info(String msg, pi_uid uid, String i, boolean asUID) {
        String s = uid == null ? "null" : iID_(uid.itemId) + " " + Apo(uid.uid);
        engine.DebugExotic(msg, Apo("id", i) + " " + Bo("asUID", asUID) + ": " + s);
    }
    /**
     * Returns the first cached entry whose uid (asUID) or item id equals i. An empty i returns
     * null, as does an id lookup where atoi gives 0, such as "0", without scanning the list.
     */
    private static pi_uid get_r(String i, boolean asUID) {
        String msg = TAG_S("get_r");
        pi_uid ret = null;
        if (!empty(i) && (asUID || atoi(i) != 0)) {
            uids.start();
            while (uids.hasNext()) {
                pi_uid id1 = uids.next();
                if (eq(asUID ? id1.uid : id1.itemId, i)) {
                    ret = id1;
                    break;
                }
            }
        }
        if (engine.fDBG) r_info(msg, ret, i, asUID);
        return ret;
    }

    private short EInfo(String msg, boolean err) {
        short e = (short) (err ? 404 : 0);
        if (engine.fDBG) engine.DebugExotic(msg, disp() + " / " + E(e));
        return e;
    }
    
    /**
     * Writes a single column: parentId when isparent, otherwise _sync_id. A negative row count
     * gives 404.
     */
    private short update(boolean isparent) {
        String msg = TAG_S("update");
        ContentValues cv = new ContentValues();
        
        if (isparent) cv.put("parentId",   parent_id);
        else cv.put("_sync_id", uid);
        
        Uri u = Uri.withAppendedPath(contentUri, itemId);
        boolean err = util_base.appResolver.update(u, cv, null, null) < 0;
        return EInfo(msg, err);
    }
    
    private String disp() {
        // Shows " -" only when neither parent key is set, otherwise both parent keys.
        String sUid = !has_parent() && !has_parent_uid() ? " -" : " => " + parent_id + " " + parent_uid;
        return iID_(itemId) + ": " + Apo("uid", uid) + sUid + " " + Parans(title);
    }
    
    public static void disp_all() {
        String msg = TAG_S(" disp_all");
        engine.DebugBlock(msg, Ass("size", uids.size()));
        uids.start();
        int i = 0;
        while (uids.hasNext()) {
            i++;
            pi_uid id = uids.next();
            engine.DebugDB(Ass("i", i), id.disp());
        }
        engine.DebugEndBlock(msg);
    }

    public static void init() {
        engine = uiapp.du;
        uids = new list_util<pi_uid>();
        contentUri = util.PI_TASKS_URI();
        if (engine.fDBG) util.DispDBFields(contentUri, null, null, "dbg=7 tim=2,9,10,28", false);

        cur_util cur = new cur_util(contentUri, util_divers.PI_TASKS_PROJ, util.QD0());
        while (cur.CStep()) {
            pi_uid id = new pi_uid(cur);
            uids.insert(id);
        }
        fill_parent_info();
    }

    /**
     * p1 covers an entry with a parent uid but no parent id. It looks the id up by uid and, if
     * found, writes parentId to the provider. p2 covers a parent id with no uid. It takes the
     * parent's uid from get, which may create one and store it on the parent. Example: parent_id
     * "12" and no parent_uid gives p2, and parent_uid becomes get("12"). Entries with both keys or
     * neither are left as they are.
     */
    public static void fill_parent_info() {
        String msg = TAG_S("fill_parent_info");
        if (engine.fDBG) engine.DebugBlock(msg, Ass("size", uids.size()));
        // get and get_id reach get_r, which restarts iteration on uids with start(), so the outer
        // loop walks li instead.
        list_util<pi_uid> li = new list_util<pi_uid>(uids);
        int i = 0;
        while (li.hasNext()) {
            pi_uid id = li.next();
            i++;
            boolean p1 = !id.has_parent() &&  id.has_parent_uid();
            boolean p2 =  id.has_parent() && !id.has_parent_uid();
            if (p1) id.parent_id  = get_id(id.parent_uid);
            if (p2) id.parent_uid = get(id.parent_id);
            if (p1) if (id.has_parent()) id.update(true);
            if (engine.fDBG) engine.DebugDBE(Ass("i", i), (p1 ? "(p1) " : p2 ? "(p2) " : "") + id.disp(), !p1 && !p2);
        }
        if (engine.fDBG) {
            engine.DebugEndBlock(msg);
            disp_all();
        }
    }
    
    /**
     * Returns null when no cached entry has that uid.
     */
    public static String get_id(String suid) {
        pi_uid uid = get_r(suid, true);
        return uid == null ? null : uid.itemId;
    }
    
    /**
     * Returns null when no entry has that item id. An empty uid is replaced by CreateNewUID(id)
     * and written to _sync_id before it is returned.
     */
    public static String get(String id) {
        pi_uid ret = get_r(id, false);
        if (ret == null) return null;
        if (empty(ret.uid)) {
            ret.uid = CreateNewUID(id);
            ret.update(false); // store the newly created uid
        }
        return ret.uid;
    }

    /**
     * Reuses the cached entry for id, or appends a new empty one, then overwrites all five fields.
     * Nothing is sent to the provider here.
     */
    public static void set(String id, String suid, String title, String parent_id, String parent_uid) {
        String msg = TAG_S("set");
        pi_uid ret = get_r(id, false);
        if (ret == null) {
            ret = new pi_uid();
            uids.insert(ret);
        }
        if (engine.fDBG) engine.DebugExotic(msg, Apo("parent_uid", parent_uid));
        ret.assign(id, suid, title, parent_id, parent_uid);
    }
}
