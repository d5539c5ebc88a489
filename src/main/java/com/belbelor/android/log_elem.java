/*
 * Holds what a log list row displays, copied from a log_info: icon, mode, title, info text and
 * error code. isRed and isBW and setImg derive their results from mo via bw.
 */
package com.belbelor.android;

import android.view.View;

import com.quadavia.R;

public class log_elem {
	int icon_ID = R.drawable.icon_unknown;
	int mo = 0; String title = null, info = null; short err = 0; log_info l = null;
	public boolean isRed()                               { return new bw (mo).isRed(); }
	public boolean isBW ()                               { return new bw (mo).isBW (); }
	public void   setImg (View ic)                       { bw.setImg (ic, icon_ID, mo); }
	/**
	 * Does nothing for a log_elem built without a log_info; otherwise recomputes the image mode
	 * from the source's sync fields and error state.
	 */
	public   void setOrange (View ic) { if (l == null) return;
		int mode = bw.IMode (l.forceSlow, l.syncMode, l.err == 0, false, true);
		bw.setImg (ic, icon_ID,  mode); }
	
	log_elem (log_info l) { icon_ID = l.icon_ID; mo = l.toMode();
		title = l.dsInfo1; info = l.info (); err = l.err; this.l = l; }
	log_elem () { }
}
