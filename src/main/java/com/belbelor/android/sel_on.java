/*
 * Turns on the which-th (from zero) accessible, visible, disabled datastore in fDB order,
 * activates it and updates the profile.
 */
package com.belbelor.android;

import com.belbelor.android.choice.base_choice;
import com.belbelor.datastore;

class sel_on extends base_choice {
	@Override
	protected void DoClick(int which) {
		int n = 0;
		for (datastore ds : datastore.fDB) {
			if (ds.is_accessible && ds.is_visible && !ds.is_enabled) {
				if (n >= which) {
					ds.is_enabled = true;
					util.ActiveDS(fA, ds, false);
					util.UpdateProfile_DB();
					fSel = 0;
					break;
				}
				++n;
			}
		}
	}
}
