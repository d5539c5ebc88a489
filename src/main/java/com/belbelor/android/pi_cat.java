/*
 * Keeps an in-memory copy of item-to-tag link rows from the provider at util_tasks.PI_CAT_URI(),
 * alongside each link's category name. It syncs an item's comma-separated category string to those
 * rows. init must run first, because it sets the static engine, list and URI that every other
 * method reads. get joins an item's category names, and set diffs a new string against the item's
 * current links, inserting missing ones and deleting leftovers.
 */
package com.belbelor.android;

import android.content.ContentValues;
import android.net.Uri;

import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.engine_glue;
import com.belbelor.list_STR;
import com.belbelor.list_util;
import com.belbelor.tokens;
import com.belbelor.uiapp;

// ##################################################################################################################################
//                                                              pi_cat
// ##################################################################################################################################

public class pi_cat extends SDK_util {
	private static String TAG_S(String method) { return TAG_C + "." + method; }
	private static final String TAG_C = "pi_cat";

	private int itemId;
	private	int tagID;
	private String cat;
	/**
	 * These three statics are shared by all instances and stay null until init runs.
	 */
	private static engine_glue engine;
	private static list_util<pi_cat> catList;

	private static Uri catUri;
	
	public pi_cat(int iID, int tID, String s) {
		assign(iID, tID, s);
	}
	
	public pi_cat(cur_util cur) {
		// Cursor columns 0, 1 and 2 are read as item id, tag id and name, in the order of
		// PI_CAT_PROJ.
		assign(cur.DatI(0), cur.DatI(1), cur.Dat(2));
	}
	
	public void assign(int iID, int tID, String s) {
		itemId 	= iID;
		tagID 	= tID;
		cat 	= s;
	}
	
	public String disp() {
		return itemId + " " + tagID + " " + Apo(cat);
	}
	private short EInfo(String msg, boolean nok) {
		// Maps failure to 404 and success to 0, logging the entry only in debug mode.
		int rc = 0;  if (nok)  rc = 404;
		if (engine.fDBG)  engine.DebugExotic(msg, disp() + " / " + E((short) rc));
		return (short) rc;
	}
	
	private static pi_cat get_cat(int itemId, String title) {
		for (pi_cat catFind : catList.li) {
			// First link whose item id matches and whose name equals the title ignoring case; null
			// when there is none.
			if (catFind.itemId == itemId && eqIgnore(catFind.cat, title)) return catFind;
		}
		return null;
	}
	
	// ##########################################################################################
	
	public static void init() {
		engine = uiapp.du;
		catList = new list_util<pi_cat>();
		catUri = util_tasks.PI_CAT_URI();
		// Debug mode dumps the provider's rows before they are loaded.
		if (engine.fDBG)  { util.DispDBFields(catUri, null, null, "dbg=4", false); }  
		cur_util cur = new cur_util(catUri, util_tasks.PI_CAT_PROJ, null);
		while (cur.CStep()) {
			pi_cat catNew = new pi_cat(cur);
			catList.insert(catNew);
		}
	}	

	private short insert() {
		String fn = TAG_S("insert");
		ContentValues vals = new ContentValues();
		// Only the two ids are written; the name is kept in the in-memory list alone.
		vals.put("task_id", itemId);
		vals.put("tag_id", tagID);
		Uri uri = util_base.appResolver.insert(catUri, vals);
		// The entry joins the list only if the provider returned a URI, so the list mirrors rows
		// that were actually stored.
		if (uri != null)  catList.insert(this);
		return EInfo(fn, uri == null);
	}
	
	private static short insert(int itemId, String cat) {
		// A tag missing by name is created and stored first, so its id can be parsed with atoi for
		// the link row.
		pi_tag tg = pi_tag.get(cat);
		if (tg == null) {
			tg = new pi_tag(cat);
			tg.insert();
		}
		pi_cat pc = new pi_cat(itemId, atoi(tg.iID), cat);
		return pc.insert();
	}
	
	private static short delete(int itemId, String cat) {
		String fn = TAG_S("delete");
		pi_cat pc = get_cat(itemId, cat);
		int del = 0;
		// The provider is only asked to delete when a matching link exists with a positive tag id;
		// anything else returns 404.
		if (pc != null && pc.tagID > 0) {
			String wh = sel_AND(Ass("task_id", pc.itemId), Ass("tag_id", pc.tagID));

			del = util_base.appResolver.delete(catUri, wh, null);
			// The link is dropped from the list only when the provider reports deleted rows.
			if (del > 0)  catList.remove(pc);
		}
		return pc.EInfo(fn, del <= 0);
	}
	
	public static String get(String sIID) {
		int itemId = atoi(sIID);	
		String cats = "";
		catList. start();
		while (catList.hasNext()) {
			pi_cat cat = catList.next();
			if (cat.itemId == itemId) {
				// Names are trimmed with CutSP and joined with CombineCo; an item with no links
				// yields the empty string.
				cats = CombineCo(cats, CutSP(cat.cat));
			}
		}	
		return cats;
	}

	public static void set(String sIID, String str) {
		String fn = TAG_S("set");
		final int item_id = atoi(sIID);
		if (engine.fDBG)  { engine.DebugExotic(fn, "str "+Apo(str)); }
		
		// check if old entry has to be deleted
		list_STR cats = new list_STR();
		catList.start();
		while (catList.hasNext()) {
			pi_cat catO = catList.next();
			if (catO.itemId == item_id) {
				cats.insert(Str(catO.cat));
			}
		}
		if (engine.fDBG)  { engine.DebugExotic(fn, "list "+cats.toStr(",")); }
		tokens catNew = new tokens(str, ",");
		while(catNew.NextToken()) {
			String new_cat = catNew.cutSP();
			// Example: current "Work,Home" and new "Home, Urgent" leave Home alone, insert Urgent,
			// and leave Work in the list to be deleted below.
			if (!cats.remove_STR(Str(new_cat, true), true)) {
				insert(item_id, new_cat);
			}
		}
		if (engine.fDBG)  { engine.DebugExotic(fn, "rem "+cats.toStr(",")); }
		cats.start();
		// Every name not matched by the new string is deleted, one link at a time.
		while (cats.hasNext()) {
			String delStr = ((STR)cats.next()).v;
			delete(item_id, delStr);
		}
		if (engine.fDBG)  { engine.DebugExotic(fn, "done"); }
	}

}  // class pi_cat
