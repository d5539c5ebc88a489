/*
 * Android screen that lists 16 datastore rows with on/off toggles, plus a server-settings row and
 * an optional time-sync row, and routes clicks either to those toggles or to sub-screens. onCreate
 * builds the rows and registers click handlers. onResume redraws every row through DSSet_View,
 * which calls DSSet_update. While a sync session runs, clicks on toggles are undone and clicks
 * elsewhere show the during-sync notice. The activity publishes itself in util_base.settings_fA
 * from onCreate until onDestroy. onDestroy compares each datastore's is_enabled with
 * is_enabled_org and saves the profile once if any of them changed.
 */
package com.belbelor.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elrirex.R;
import com.belbelor.android.choice.sel_sync;
import com.belbelor.datastore;
import com.belbelor.during;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.setup;

// -------------------------------------------------------------------------------------------
public class settings extends Activity
    implements View.OnClickListener, View.OnLongClickListener
{
	/**
	 * Log tags are built by TAG_S as "settings.<method>".
	 */
	private static
	String TAG_C = "settings";
	private static
	String TAG_S(String f) { return TAG_C + "." + f; }

	/**
	 * Looked up in onCreate; onClick and onResume compare and style them directly, so they must be
	 * set before either runs.
	 */
	private	ImageButton	t_set_srv_sel;
	private	ImageButton	t_set_tsync_sel;
	private	LinearLayout	t_set_srv_blk;
	private	LinearLayout	t_set_tsync_blk;
	
	// ---------------------------------------------------------------------------------------
	// Toggle-Button - Selektoren
	private void
	ToggleChecker(View v, 
				  datastore ds, boolean buttons_disabled)
	// ---------------------------------------------------------------------------------------
	{
		// During a session the toggle is reset to the stored is_enabled. Otherwise its checked
		// state is written into the datastore, and setup.ask_again(false) runs after it.
		ToggleButton tog = (ToggleButton) v;
		if (buttons_disabled)
			 tog.setChecked(ds.is_enabled); // focus -> zurücksetzen
		else 
		{    profile.ds_Enable(ds, tog.isChecked());
			 setup.ask_again(false); 
	    }
	}
	
	// ---------------------------------------------------------------------------------------
	public void onClick(View v)
	// ---------------------------------------------------------------------------------------
	{
		String TAG = TAG_S("onClick");
		// Done is checked before the session test, so it still closes the screen during a sync.
		if (v == findViewById(R.id.done))
		{	
			menu_goto.AFinish(this);
			return;
		}
		boolean buttons_disabled = during.session();
		if (v == t_set_srv_blk || v == t_set_srv_sel)
        {
			// Highlights the row before leaving; onResume resets the colour to -1 and restores the
			// arrow.
			util_base.setColorBG(t_set_srv_blk, -949480);
			util_base.setRscBG(t_set_srv_sel, 0);
			util_base.setImage(t_set_srv_sel, R.drawable.to_right_focus);
			menu_goto.AGoto(this, settings_srv.class, 3, false);
		}
		else
		{	for (int i=0; i<16; i++)
			{	datastore ds = datastore.fDB[i];
				// Only accessible, visible datastores take clicks; the rest are skipped by this
				// loop over fDB indexes 0–15.
				if (ds.Accessible() && ds.is_visible)
				{	boolean is_Icon = (v == ds.set_icon);
					// An icon click flips the toggle itself. enabled and not always-enabled gives
					// unchecked; disabled gives checked; always-enabled stays checked.
					// ToggleChecker then applies the new state.
					if (is_Icon)
						((ToggleButton) ds.set_on).setChecked(ds.is_enabled && !ds.EnabledAlways() ? false : true);
					if (v == ds.set_on || is_Icon)
					{	ToggleChecker((View) ds.set_on, ds, buttons_disabled);
						DSSet_update(ds);
						if (buttons_disabled) break;
						util.UpdateProfile_DB(); /* sofort */
						return;
					}
					if (v == ds.set)
					{	if (buttons_disabled) break;
						// With denied permission the click skips this datastore and moves on to
						// the next one. A failing navigation is only logged.
						if (util_perm.Denied(ds)) continue; 
						if (ds.withDS()) 
						{	try
							{	menu_goto.AGoto(this, ds.settings_class, 14, false);
							}
							catch (Exception e)
							{	util_base.Log_t(TAG, util_base.E(e.getMessage()));
							}
							return;
						}
					}
				}
			}
			if (buttons_disabled || during.session())
				util.DuringSync(this);
			else // -- TimeSync
			{	
				if (v == t_set_tsync_blk || v == t_set_tsync_sel)
				{	if (during.tsync()) return;
					Class cl = setup.set_tsync_class;
					util_base.Log_t(TAG, "cl="+cl);
					if (cl != null)
					{	util_base.setColorBG(t_set_tsync_blk, -949480);
						util_base.setRscBG(t_set_tsync_sel, 0);
						util_base.setImage(t_set_tsync_sel, R.drawable.to_right_focus);
						menu_goto.AGoto(this, cl, 9, false);
					}
				}
			}
		}
	}
	
	/**
	 * Created in onCreate only when enabled.sync_longClick, and cleared in onDestroy; onLongClick
	 * uses it directly.
	 */
	private static sel_sync fSelSync;
	// --------------------------------------------------------------------------------------
	public boolean onLongClick(View v)
	// --------------------------------------------------------------------------------------
	{
		fSelSync.SelSyncMode(v); return true;
	}
	// ---------------------------------------------------------------------------------------
	private void
	Add_Datastores()
	// ---------------------------------------------------------------------------------------
	{
		// One entry per datastore index 0–15 is added under the ds_entry container.
		LinearLayout parent = util_base.LL_(this,R.id.ds_entry);
		for (int i=0; i<16; i++)
		{	util_ds_disp.Add_DS_Set(this, parent, datastore.dsN(i));
		}
	}
	
	// ---------------------------------------------------------------------------------------
	protected void onCreate(Bundle savedInstanceState) 
	// ---------------------------------------------------------------------------------------
	{
		super.onCreate(savedInstanceState);
		// Published for other code and cleared in onDestroy.
		util_base.settings_fA = this;
		screenshot.prep(this);
		setContentView(R.layout.settings);

		util_base.TitleW(this);
		util.ClrSyncTxt();
		
		String srv_info;
		// Always lists user and password; the URL is put in front only with disp_serverURL, and ",
		// ..." is appended only with disp_diagnosis.
		srv_info = util_base.RS(R.string.srv_set_usr)+", "+util_base.RS(R.string.srv_set_pwd);
		if (enabled.disp_serverURL)
			srv_info = util_base.RS(R.string.srv_set_url)+", "+srv_info;
		srv_info = util_base.Replace(srv_info, "r-N", "rn"); // inv.: r-n --> rn
		if (enabled.disp_diagnosis)
			srv_info = srv_info + ", ...";
		util_base.setTxt(this, R.id.settings_server_info, util_base.Parans(srv_info));
		
		t_set_srv_blk  = util_base.LL_(this,R.id.set_srv_blk);
		t_set_srv_sel  = util_base.IB_(this,R.id.set_srv_sel);
		t_set_tsync_blk = util_base.LL_(this,R.id.set_tsync_blk);
		t_set_tsync_sel = util_base.IB_(this,R.id.set_tsync_sel);
		
		util.ClickerDone(this);
		util.ClickerTSync(this);
		util_base.Clicker(this, R.id.set_srv_blk);
		util_base.Clicker(this, R.id.set_srv_sel);		
		Add_Datastores();
		// The time-sync row takes clicks only when its settings class exists, which matches the
		// arrow shown in onResume.
		if (setup.set_tsync_class != null)
		{	util_base.Clicker(this, R.id.set_tsync_blk);
			util_base.Clicker(this, R.id.set_tsync_sel);		
		}
		util_base.BlkWidth(this, R.id.set_srv_align, 195);
		util_base.BlkWidth(this, R.id.tsync_align, 195);
		if (enabled.sync_longClick)
		   fSelSync = new sel_sync(this, false, true, true);
	}

	// ---------------------------------------------------------------------------------------
	private void
	DSSet_update(datastore ds)
	// ---------------------------------------------------------------------------------------
	{
		// A row's text is active only when the datastore is accessible, visible and Enabled(). The
		// name is cut by LimitStr, and the mode view is shown only for active rows. It runs after
		// every toggle and on each resume.
		bw.set_bitmap(true, ds);
		boolean is_activeText =( ds.Accessible() && ds.is_visible && ds.Enabled() );
		String name = util_base.disp_Nm(ds, is_activeText);
		name = util_base.LimitStr( name, 14, 94, false, is_activeText, true);
		TextView view = (TextView) ds.set_name;				  
		util.ActiveTextCol(view, name, is_activeText);	
		util_base.Visible((View) ds.set_mode, is_activeText);
	}
	
	// ---------------------------------------------------------------------------------------
	private void
	DSSet_View(datastore ds)
	// ---------------------------------------------------------------------------------------
	{	// -----------------------------------
		// The block is gone unless DS_Visible(true). The toggle shows only for visible datastores
		// that are not always-enabled. The arrow appears under the same conditions onClick uses to
		// open the datastore's settings.
		boolean visible = ds.Accessible() && ds.is_visible;
		boolean is_Visible = ds.DS_Visible(true);
		util_base.VisibleGone((View) ds.set_block, is_Visible);
		if (!is_Visible) return;
		// -----------------------------------	
		util_base.VisibleGone((View) ds.set_on, visible 
											    && !ds.EnabledAlways()
											   );
		DSSet_update(ds);
		// -----------------------------------
		if (visible && ds.set_on != null)				
			((ToggleButton) ds.set_on).setChecked(ds.is_enabled);
		// -----------------------------------
		util_base.SetArrow((ImageButton) ds.set,
				visible && !util_perm.Denied(ds) && ds.withDS());
	}
	
	// ---------------------------------------------------------------------------------------
   	protected void onResume() 
   	// ---------------------------------------------------------------------------------------
   	{
		super.onResume();
		util.loc_fA = this;

		util_base.ButColor(this, R.id.done);
		util_base.SyncIcon(this); // vor dem Multi Sync

		// -- Multi Sync
		util_base.VisibleGone(this, R.id.profile_name, setup.profiles_class != null);
		// The profile name row exists only when a profiles class is configured.
		if (setup.profiles_class != null)
		{	String prof_nam	= util.CurProfName();
			util_base.setTxt(this, R.id.profile_name, prof_nam);
		}
		util.TSyncIcon(this); // after MultiSync
		boolean tsync_avail = enabled.tsync_avail;
		// The time-sync row is hidden entirely when time sync is not available.
		util_base.VisibleGone(t_set_tsync_blk, tsync_avail);
		bw.set_bitmap(util_base.V_(this, R.id.tsync_icon), setup.tsync_icon, 4, tsync_avail, profile.tsync.t_on);

		// -- Servers
		util_base.setColorBG(t_set_srv_blk, -1);
		util_base.SetArrow(t_set_srv_sel, true);
		util_base.setColorBG(t_set_tsync_blk, -1);
		util_base.SetArrow(t_set_tsync_sel, setup.set_tsync_class != null);		
		
		// -- Datastores
		for (int i=0; i < 16; i++)
			DSSet_View(datastore.dsN(i));
		// Runs after the normal row refresh, so in screenshot mode it overrides DSSet_View and
		// hides every non-base-type datastore.
		if (screenshot.active())
		{	// einschränken (nur Basistypen)
			for (int i=0; i < 16; i++)
			{	datastore ds = datastore.dsN(i);
				if (ds.BaseType()) continue;
				else util_base.VisibleGone((View) ds.set_block, false);
			}
		}
		
		// ---------------------------------------------------------
		util_divers.NextTime();
		screenshot.start();
		// ---------------------------------------------------------
	}
   	
	// ---------------------------------------------------------------------------------------
   	protected void onDestroy() 
   	// ---------------------------------------------------------------------------------------
   	{
		super.onDestroy();
		util_base.settings_fA = null;
		fSelSync = null;
		
		// Stops at the first datastore whose enabled flag differs from its original, so the
		// profile is saved at most once.
		boolean ds_toggled = false;
		for (datastore ds : datastore.fDB)
			if (ds.is_enabled != ds.is_enabled_org)
				{ ds_toggled = true; break; }
   		if (ds_toggled)
   			profile.UpdateProfile();
 	}
   	
	// ----------------------------------------------------------------------------------
	public boolean onCreateOptionsMenu(Menu opt_menu) 
	// ----------------------------------------------------------------------------------
	{
		super.onCreateOptionsMenu(opt_menu);
		// Menu creation and selection are both delegated with screen id 2.
		return menu.onCreateOptionsMenu(this, opt_menu, 2);
	}
	
	// ----------------------------------------------------------------------------------
	public boolean onOptionsItemSelected(MenuItem item)
	// ----------------------------------------------------------------------------------
	{
		super.onOptionsItemSelected(item);
		return menu.onOptionsItemSelected(this, item, 2);
	}
	
}
