/*
 * Screen for creating a new account on the ds_CON datastore. The edit field starts with
 * setup.acc_nam, or with setup.pkgSub when that is empty. Create stores the trimmed text in
 * setup.acc_nam and calls CreAccount. The screen closes only when an account was created; in every
 * other case a message dialog is shown instead.
 */
package com.belbelor.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elrirex.R;
import com.belbelor.account;
import com.belbelor.android.choice.ok_finish;
import com.belbelor.dat_arr;
import com.belbelor.datastore;
import com.belbelor.setup;

// -------------------------------------------------------------------------------------------
public class settings_account extends Activity
implements View.OnClickListener
{
	EditText t_edit;
	View t_create, t_cancel;
	
	// ---------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	// ---------------------------------------------------------------------------------------
	{
		super.onCreate(savedInstanceState);
		// Published for other code and cleared in onDestroy.
		util_base.settings_account_fA = this;
		setContentView(R.layout.settings_account);
		main_util.CheckEngineConnected(this);
		if (util_base.empty(setup.acc_nam))
			setup.acc_nam = setup.pkgSub; 	/* -- Vorgabe Acc-Name */
		util_base.Title(this);			
		util_base.SyncIcon(this);
		t_edit        = util_base.SetEditText(this, R.id.new_account, setup.acc_nam);
		t_create      = util_base.ClickerB(this, R.id.create, true, false); 
		t_cancel      = util_base.ClickerB(this, R.id.cancel, true, false);
	}
	
	// ---------------------------------------------------------------------------------------
	private boolean
	CreAccount()
	// ---------------------------------------------------------------------------------------
	{
		// Checks run in a fixed order: duplicate name, then empty name, then creation if ds.ai
		// exists. Names are compared ignoring case, so "Work" clashes with an existing "work" and
		// gives creaccount_already. If the name is new and non-empty but ds.ai is null, id stays
		// creaccount_question and false is returned.
		datastore ds = datastore.ds_CON;
		dat_arr accs = ds.accs;
		int id = R.string.creaccount_question;
		boolean exists = false;
		int maxaccs = dat_arr.cntN(accs);
		for (int cnt = 0; cnt < maxaccs; cnt++)
		{	String tmp_acc = accs.Dat_Nam(cnt);
			exists = util_base.eqIgnore(setup.acc_nam, tmp_acc);
			if (exists) break;
		}
		if (exists)
		     id = R.string.creaccount_already;
		else if (util_base.empty(setup.acc_nam))
		     id = R.string.creaccount_empty;
		else if (ds.ai != null)
    	{	String a_nam = setup.acc_nam; // account name
    		String a_typ = setup.pkgName;
    		util_base.Log_t("CreAccount", util_base.Apo("cre", a_typ));
    		// The account type is the package name, and every new account gets the same fixed
    		// colour.
    		account acc = new account(a_nam, a_typ);
    		acc.col = -16743621;
    		ds.ai.CreateAccount(ds, acc, false, true, false);
    		return true;
    	}
		String msg = util_base.RTitleA(id, setup.acc_nam, "", setup.acc_nam);
		new ok_finish(this, msg);	
		return false;
	}
	
	// ---------------------------------------------------------------------------------------
	public void
	onClick(View v)
	// ---------------------------------------------------------------------------------------
	{
		if (v == t_create)
		{	setup.acc_nam = util.EditText_CutSP(t_edit);
			if (CreAccount())
			     menu_goto.AFinish(this);
			return;
		}
		if (v == t_cancel)
		{	menu_goto.AFinish(this); return; }
	}
	
	// ---------------------------------------------------------------------------------------
	@Override
	protected void onDestroy() 
	// ---------------------------------------------------------------------------------------
	{
		super.onDestroy();
		util_base.settings_account_fA = null;		
	}
	
}  // settings_account
