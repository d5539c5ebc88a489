/*
 * Picks a bookmark content URI from a profile flag and queries it through the app's content
 * resolver. The selection leaves out bookmark types whose datastore limit is zero, combined with
 * the caller's filter. When neither limit is positive or the profile has no bookmarks, `BKM_cur`
 * returns null without querying.
 */
package com.belbelor.android;

import android.database.Cursor;
import android.net.Uri;

import com.belbelor.ItemID;
import com.belbelor.SDK_util;
import com.belbelor.datastore;
import com.belbelor.profile;

public class util_bkm {
// Samsung bookmarks - see profile.bkms_samsung

	public static final Uri SBROWSER_URI = Uri.parse(
		"content://com.sec.android.app.sbrowser.browser/bookmarks");
		
	public static Uri BKM_URI() {
		return BKM_URI(profile.bkms_samsung);
	}

	public static Uri BKM_URI(boolean samsung) {
		return samsung ? SBROWSER_URI : browser.BROWSER_URI;
	}
	
	public static boolean BKM_any() {
		return (datastore.ds_BKM.limit1 > 0 ||
				datastore.ds_BKM.limit2 > 0) && profile.hasBKM();
	}//BKM_any

	/**
	 * A zero limit1 selects type 0, a zero limit2 selects type 1 and overrides that, and with both
	 * limits positive the base selection is null.
	 */
	public static String BKM_sel() {
		String s = (datastore.ds_BKM.limit1 == 0)
			? SDK_util.Ass(util.DAT_bTy(),0L) : null;

		return (datastore.ds_BKM.limit2 == 0)
			? SDK_util.Ass(util.DAT_bTy(),1L) : s;
	}//BKM_sel

	/**
	 * Removes one trailing 'b' or 'h' from the item string and otherwise returns it unchanged.
	 */
	public static String BKM_cut(ItemID id) {
		String res = id.item;

		int from = SDK_util.Len(res);
		char ch = SDK_util.ch_last(res);
		if (ch == 'b' || ch == 'h')
			res = SDK_util.SubStr(res,0,from-1);

		return res;			
	}//BKM_cut

	public static Cursor BKM_cur(String f) {
		// `BKM_any` guards the query, so both limits being zero never reaches `BKM_sel`'s override
		// case.
		return (!BKM_any()) ? null
			: util_base.appResolver.query(BKM_URI(), null,
				SDK_util.sel_AND(BKM_sel(),f), null, null);
	}//BKM_cur
}
