/*
 * Base for lists of elem_x records that can be diffed against stored records. align sorts both
 * lists and matches elements by compareTo. Identical pairs drop from both lists, and same-key
 * pairs with changes stay as updates. Leftover stored ids are recycled for new elements, so cL
 * ends holding what to write and xL what to delete.
 */
package com.belbelor.android;

import com.belbelor.list_util;

import java.util.Collections;

public abstract class list_x extends list_util <elem_x> {
	public            void sort () { Collections.sort (li); start(); }
	
	abstract protected boolean TestSet (list_x cL, list_x xL); // used by align() below
	
	/**
	 * Returns -1 for a null list, so callers can tell null apart from empty.
	 */
	public static int size (list_x L) { return null == L ? -1 : L.size(); }
	/**
	 * Takes the first element of L, removes it and returns its id, or an empty string if L is
	 * empty.
	 */
	private String GetDeleted (list_x L) {
		L.start(); if (L.hasNext()) { String iID = L.next().iID; L.remove(); return iID; }
		return "";
	}
	public boolean align (list_x cL, list_x xL, boolean dbg) { if (cL == null || xL == null) return false; boolean FND = TestSet (cL, xL);
		cL.sort(); xL.sort(); if (dbg || FND) {
		cL.dispAll ("RMD cL SORT"); Log_t ("", "----");
		xL.dispAll ("RMD xL SORT"); Log_t ("", "--------------------"); }
		
		cL.start();
		while (cL.hasNext()) { elem_x cE = cL.next(); cE.ins = true; xL.start();
		while (xL.hasNext()) { elem_x xE = xL.next(); int cmp = cE.compareTo (xE); if (cmp > 0) continue; if (cmp < 0) break;
			// Only the first comparison can stop the inner scan early; this relies on both lists
			// having just been sorted.
			if   (cE.eq (xE))       cL.remove();  // already up to date
			else                    cE.ins = false;  // updated ID to keep
			xL.remove();
		}}
		// detection of items to insert
		for (elem_x cE : cL.li) { if (!cE.ins) continue;
			// For example, a new element with one leftover stored row whose id is 7 takes id 7 and
			// becomes an update, and that row no longer counts as deleted.
			String aID = GetDeleted (xL);          // recycle IDs
			if (empty (aID)) cE.iID = null;
			else           { cE.ins = false; cE.iID = aID; }
		}
		return FND;
	}
	
	public             void dispAll (String pre) {
		int i = 0; for (elem_x ex: li) { i++; Log_t (pre +" "+ Ass ("i", i), ex.disp()); }
	}
}
