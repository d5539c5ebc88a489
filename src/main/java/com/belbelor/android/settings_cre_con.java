/*
 * Screen for creating one contact under the current account from a first and last name. Create
 * runs Cre_GetIt then Cre_SaveIt. That method inserts a raw contact, then a structured-name data
 * row linked to the new raw ID, and counts success only when both inserts return a Uri. Back asks
 * whether to save only when a name was typed.
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;

import com.elrirex.R;
import com.belbelor.android.choice.ask_back;
import com.belbelor.android.choice.ok_finish;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.engine_glue;
import com.belbelor.uiapp;

public class settings_cre_con extends Activity implements View.OnClickListener {

	private static final int CRE_WIDTH = 300 ;
	private String TAG_C = "settings_cre_con" ;
	private String TAG_S(String i)								{ return TAG_C + "." + i ; }
	private TEdit vFirst = TEdit.TE() ;
	private String firstName ;
	private TEdit vLast = TEdit.TE() ;
	private String last_Name ;
	private View vTitle ;

	/**
	 * Must run before Cre_SaveIt or the ask_con prompt, which both use the names read here.
	 */
	private void Cre_GetIt() {
		firstName = vFirst.Edit_CLT() ;
		last_Name = vLast.Edit_CLT() ;
	}
	private boolean Cre_SaveIt() {
		String tag = TAG_S("Cre_SaveIt") ;
		util_base.Log_t(tag,"create") ;
		engine_glue du = uiapp.du ;
		ContentResolver appResolver = util_base.appResolver ;
		ContentValues vals = new ContentValues() ;
		// The raw contact carries the account name and type of util.fCurAcc.
		util_dat.ToDatEN(du,vals,RawContacts.ACCOUNT_NAME,util.fCurAcc.name) ;
		util_dat.ToDatEN(du,vals,RawContacts.ACCOUNT_TYPE,util.fCurAcc.type) ;
		Uri rawContactUri = appResolver.insert(util.CC_RAW_URI(),vals) ;
		// found follows both inserts; the name row is attempted only after the raw insert
		// succeeds.
		boolean found = rawContactUri!=null ;
		String full = "<unnamed>" ;
		if (found) {
			// The last segment of the returned Uri is the raw contact ID used to link the name
			// row.
			String rawContactId = rawContactUri.getLastPathSegment() ;
			util_base.Log_t(tag,util_base.Apo("rawID",rawContactId)) ;
			// An empty first name becomes "<unnamed>"; the display name joins both parts via
			// CombineSP.
			if (util_base.empty(firstName))
				firstName = "<unnamed>" ;
			full = util_base.CombineSP(firstName,last_Name) ;
			vals = new ContentValues();
			vals.put(Data.RAW_CONTACT_ID,rawContactId) ;
			vals.put(Data.MIMETYPE,StructuredName.CONTENT_ITEM_TYPE) ;
			vals.put(StructuredName.GIVEN_NAME, firstName) ;
			vals.put(StructuredName.FAMILY_NAME, last_Name) ;
			vals.put(StructuredName.DISPLAY_NAME, full) ;
			// This local R hides the resource class inside this block; a null result marks the
			// whole save as failed.
			Uri R = appResolver.insert(util.CC_URI(),vals) ;
			if (R==null) found = false ;
		}
		// On failure the dialog shows full, which stays "<unnamed>" if the raw insert failed.
		if (found) enabled.duringCount++ ;
		else new ok_finish(this,R.string.cant_create,util_base.Apo(full)) ;
		return found ;
	}
	/**
	 * Confirmation shown on back; its SaveIt saves the names onBackPressed just read.
	 */
	private class ask_con extends ask_back {
		public ask_con(Activity me) {
			super(me,null) ;
		}
		@Override
		public boolean SaveIt() {
			return Cre_SaveIt() ;
		}
	}

	@Override
	public void onClick(View v) {
		String tag = TAG_S("onClick") ;
		if (v == findViewById(R.id.cancel)) {
			util_base.Log_t(tag,"cancel") ;
			menu_goto.AFinish(this) ;
		} else if (v == findViewById(R.id.create)) {
			Cre_GetIt() ;
			if (Cre_SaveIt())
				menu_goto.AFinish(this) ;
		}
	}

	@Override
	public void onBackPressed() {
		String tag = TAG_S("onBackPressed") ;
		util_base.Log_t_BEGIN(tag) ;
		Cre_GetIt() ;
		// With both fields empty there is nothing to save, so the screen just closes.
		if (!util_base.empty(firstName) || !util_base.empty(last_Name)) new ask_con(this) ;
		else menu_goto.AFinish(this) ;
		util_base.Log_t_END(tag) ;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		util_base.Log_t_BEGIN(TAG_S("onCreate")) ;
		screenshot.prep(this) ;
		setContentView(R.layout.settings_cre_con);
		util.ClrSyncTxt() ;
		vTitle = util_base.TitleDS(this,datastore.ds_CON) ;
		util_base.ClickerCancel(this) ;
		util.ClickerCreate(this) ;
		vFirst.insertE(this,R.id.con_first,CRE_WIDTH).setHint(R.string.hint_first_name) ;
		vLast.insertE(this,R.id.con_last,CRE_WIDTH).setHint(R.string.hint_last_name) ;
		screenshot.curTitle() ;
		util_base.setTxt(this,R.id.group_name,util_base.fCurTitle) ;
		util_disp.setLineW(this,R.id.all_other) ;
	}

	@Override
	protected void onResume() {
		super.onResume();
		String tag = TAG_S("onResume") ;
		util_base.Log_t_BEGIN(tag) ;
		screenshot.start() ;
		util_base.Log_t_END(tag) ;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig) ;
		util_base.setTitleW(this,vTitle) ;
		vFirst.update() ;
		vLast.update() ;
		util_disp.setLineW(this,R.id.all_other) ;
	}

}
