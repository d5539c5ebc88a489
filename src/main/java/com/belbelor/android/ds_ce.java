/*
 * A ds_hif store whose field and element operations all do nothing and return 0. The constructor
 * copies the debug flag and callback fields from du_master, creates an empty vHd list, and creates
 * alarms only when called_da_def is set, so aa is null otherwise.
 */
package com.belbelor.android;

import com.belbelor.ItemID;
import com.belbelor.VAR_module;
import com.belbelor.account;
import com.belbelor.datastore;
import com.belbelor.debug_calls;

class ds_ce extends ds_hif
{
	//----------------------------------------------------------------------------------------------
	public list_cuev vHd;
	public       alarms aa;

	//----------------------------------------------------------------------------------------------
	public ds_ce (debug_calls du_master, datastore ds, boolean called_da_def)
	{
	  super(new VAR_module("", 0L, ds));
		fDBG = du_master.fDBG;
		fCB_ref=du_master.fCB_ref;
		fCB=du_master.fCB;
		vHd = new list_cuev();
		if (called_da_def) aa = new alarms (du_master);
	}

  @Override public short UpdateFields (ItemID ui, boolean forLogin,
		boolean changeWRS) {return 0;}

	@Override public short DeleteFields (ItemID ui) {return 0;}
	@Override public short ReadFields (ItemID ui, boolean fLocalLuid) { return 0; }

  @Override public void get_elem (account ac, HIF_elem e, int pos) {}
	@Override public int tch_elem (account ac, HIF_elem e) {return 0;}
	@Override public int del_elem (account ac, HIF_elem e) {return 0;}
	@Override public int cmp_elems (account ac, HIF_elem e1, HIF_elem e2) {return 0;}


} // ds_ce
