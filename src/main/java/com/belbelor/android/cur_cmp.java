/*
 * A datastore bridge that only stores its tag prefix; its read, update and delete hooks do nothing
 * and report 0.
 */
package com.belbelor.android;

import com.belbelor.DB_Callback;
import com.belbelor.ItemID;
import com.belbelor.datastore;

public class cur_cmp extends ds_bridge {

	public cur_cmp(String cPre, DB_Callback clb, datastore ds) {
		super(clb, ds);
		this.cTAG = cPre;
	}

	@Override
	protected short ReadFields(ItemID iID, boolean comp1) {
		return 0;
	}

	@Override
	protected short UpdateFields(ItemID iID, boolean comp1, boolean isUpdate) {
		return 0;
	}

	@Override
	protected short DeleteFields(ItemID iID) {
		return 0;
	}

}
