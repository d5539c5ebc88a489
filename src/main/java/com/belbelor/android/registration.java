/*
 * An Android screen that shows the stored license text and code, lets the user edit and save them,
 * and can start a temporary-license request. onCreate publishes the activity in
 * util_base.registration_fA and sets the static edit fields, so the static DispLicense can refresh
 * the open screen; onDestroy clears that reference. The inner sv compares the edited values with
 * the stored license, and the save, back and menu paths check it before closing. The apply button
 * sets during.applyTmp.flag and starts a session.
 */
package com.belbelor.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrirex.R;
import com.belbelor.android.choice.ask_back;
import com.belbelor.chk;
import com.belbelor.custom;
import com.belbelor.datastore;
import com.belbelor.during;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.license;
import com.belbelor.license_ops;
import com.belbelor.profile;
import com.belbelor.tmp_license;
import com.belbelor.uiapp;

public class registration extends Activity implements View.OnClickListener
{
/**
 * Static so that DispLicense can write to the fields; each onCreate replaces them.
 */
private static TEdit t_lText, t_lCode;
private Button t_appLic;
private TextView t_what;
private sv_class sv;
private static final String TAG_C = "registration";
private static String TAG_S(String M) {
	return TAG_C + "." + M;
}

private class sv_class extends chk
{
	String text,code;

	/**
	 * A blank or placeholder code falls back to the stored code. Blank text triggers a license
	 * fetch, and if the temporary check returns anything, the text becomes "temporary license".
	 */
	protected void assign_local()
	{
		text = t_lText.Edit_CLT();
		text = ReplaceAll(text, "\n", " ");
		code = t_lCode.Edit_CLT();
		if (empty(code) || eq(code, "XXXX-XXXX-XXXX-XXXX")) code = license.Code();
		if (empty(text)) {
			license_ops.GetLicense();
			text = tmp_license.IsTmpCodeOK();
			if (!empty(text)) text = "temporary license";
		}
	}
	protected boolean is_same_local()
	{
		String T1 = license.Text();
		// onCreate shows a stored "$APPLY" as empty text, so an untouched empty field must count
		// as unchanged rather than as a new value.
		if (empty(text) && eq(T1, "$APPLY")) text = "$APPLY";
		return eq(text, T1, "licenseText")
			&& eq(code, license.Code(), "")
		;
	}
	protected void save_local()
	{
		license.set(text, code, license.isProv());
	}
};
private boolean Cur_ESDO()
{
	return hidden.Cur_ESDO(t_lText.Edit_CLT());
}
private void SaveIt() {
	String T = TAG_S("SaveIt");
	util_base.Log_t_BEGIN(T);
	// Unchanged input skips the save and every follow-up step below.
	if (sv.is_same()) return;

	sv.save();
	// The save must come first, because the later steps read the license just stored. The profile
	// is updated only when InitEngine returns 0.
	if (Cur_ESDO()) datastore.ds_EVENTS.kSync_Mode = 1;
	tmp_license.ChkTmpLicense();
	if (
		uiapp.InitEngine() == 0
	) profile.UpdateProfile();

	util_base.Log_t_END(T);
}
public void onClick(View V)
{
	// Save persists the edits and then finishes; cancel finishes without saving.
	if (V == findViewById(R.id.save))
	{
		SaveIt();
		menu_goto.AFinish(this);
	} else
	if (V == findViewById(R.id.cancel))
	{
		menu_goto.AFinish(this);
	} else
	if (
		V == t_appLic
		&& enabled.app_clickable
		&& !during.applyTmp.flag
	) {
		// An active session refuses the request and shows a message instead.
		if (during.session()
		) {
			util_base.setTxt(t_what, util_base.RS(R.string.not_during));
			return;
		}
		// When an90_plus holds, BadPerm_phs returning true stops the request before the serial is
		// read.
		if (custom.an90_plus()
		&& util_perm.BadPerm_phs(this)
		) return;

		util_custom.GetSerial();

		util_base.setTxt(t_what, util_base.RS(R.string.do_trying) + " ...");
		// While the flag stays set, further apply clicks are ignored, and onCreate shows the
		// trying text.
		during.applyTmp.flag = true;
		during.set_session();
	}
}
/**
 * A true result means a confirm dialog was opened, so callers must not finish or handle the menu
 * themselves.
 */
private boolean AskWhenChanged() {
	boolean changed = !sv.is_same();
	if (changed) new ask_back_reg(this);
	return changed;
}
@Override public void onBackPressed()
{
	String T = TAG_S("onBackPressed");
	util_base.Log_t_BEGIN(T);
	if (
		!AskWhenChanged()
	) menu_goto.AFinish(this);
	util_base.Log_t_END(T);
}
public static void DispLicense()
{
	// Does nothing unless the screen is currently open.
	Activity fA = util_base.registration_fA; if (fA == null) return;

	String lic_code = license.CodeX();

	util_base.setTxt(fA, R.id.license_what, util_reg.LicenseStatus());
	TEdit.setTxt(t_lText, license.Text());
	TEdit.setTxt(t_lCode, lic_code);

	// When clicks are disabled, the apply button is drawn dark grey and not bold.
	if (!enabled.app_clickable) {
		Button B = util_base.But_(fA, R.id.license_apply);
		util_base.setColor(B, Color.DKGRAY);
		util_base.setBold(B, false);
	}
}
private int fLeft = 0;
protected void onCreate(Bundle savedInstanceState)
{
  super.onCreate(savedInstanceState);

  String T = TAG_S("onCreate");
  util_base.Log_t_BEGIN(T);

	util_base.registration_fA = this;
	enabled.app_clickable = true;
	sv = new sv_class();

    screenshot.prep(this);
    setContentView(R.layout.registration);
    if (main_util.fThread_ok()
   ) util.ClrSyncTxt();
	util_base.TitleW(this);

  	util_base.ClickerCancel(this);
	util_base.ClickerSave(this);
	t_appLic = util_base.ClickerBs(this, R.id.license_apply);

    boolean bShot = screenshot.active();
	boolean bShotNormal = screenshot.normal();

	// A normal screenshot shows the screenshot text. A stored "$APPLY" shows as empty, and any
	// shot mode strips " :SHOT".
	String T1 = bShotNormal ? screenshot.LIC() : license.Text();
	if (eq_apply(T1)) T1 = "";
	if (bShot) T1 = util_base.Replace(T1, " :SHOT", "");

	String T0 = license.CodeX();
	t_lText = new TEdit(this, R.id.license_text, T1, 260, false);
	t_lCode = new TEdit(this, R.id.license_code, T0, 260, false);

  	t_what = util_base.setTxt(this, R.id.license_what, "");

	View reg_line = util_base.V_(this, R.id.reg_line);
	// hidden while provisioning or without a temporary license, unless in a normal screenshot
	boolean vis = (!profile.isProvisioning
			   && tmp_license.ApplyTmpAvail())
			   ||
			   		bShotNormal
	   		   ;
	util_base.Visible(reg_line, vis);
	util_base.Visible(t_appLic, vis);
	util_base.Visible(t_what, vis);
	if (vis)
	util_base.setTxt(t_what, util_base.Parans(util_base.RS(R.string.license_contact)));
	if (during.applyTmp.flag) util_base.setTxt(t_what, util_base.RS(R.string.do_trying) + " ...");

	int ext_diff = util_base.ExtDiff(this);
	fLeft = util.LeftBlk(this);
	if (fLeft > 0) {
		// For example, fLeft 40 and ext_diff 10 give titles of width 35 and reg_left of width 40.
		// With fLeft 4 and ext_diff 20, Max clamps the title width to 0.
		int W = util_base.Max(0, fLeft - ext_diff/2);
		util_base.setW(util_base.V_(this, R.id.reg_left_title), W);
		util_base.setW(util_base.V_(this, R.id.reg_right_title), W);
		util_base.setW(util_base.V_(this, R.id.reg_left), fLeft);
	}

	util_base.Log_t_END(T);
}
private static boolean eq_apply(String S) {
	return util_base.eq(S, "$APPLY");
}
protected void onResume() {
	super.onResume();
	String T = TAG_S("onResume");
	util_base.Log_t_BEGIN(T);

	screenshot.start();

	util_base.Log_t_END(T);
}
protected void onDestroy() {
	super.onDestroy();
	util_base.Log_t(TAG_S("onDestroy"), "");
	// Cleared so that DispLicense stops writing to a destroyed activity.
	util_base.registration_fA = null;
}
@Override public boolean onCreateOptionsMenu(Menu options_menu)
{
	super.onCreateOptionsMenu(options_menu);
	return menu.onCreateOptionsMenu(this, options_menu);
}
@Override public boolean onOptionsItemSelected(MenuItem item)
{
	// If the edits changed, the dialog opens and true is returned without handling the menu item.
	return
		AskWhenChanged()
		||
		menu.onOptionsItemSelected(this, item, 5);
}


/**
 * Gives ask_back this screen's sv for its change check. SaveIt runs the activity's own save and
 * reports success.
 */
private class ask_back_reg extends ask_back
{
	public ask_back_reg(Activity fA) { super(fA, registration.this.sv); }
	@Override public boolean SaveIt()
	{
		((registration) fA).SaveIt();
		return true;
	}
};

}
