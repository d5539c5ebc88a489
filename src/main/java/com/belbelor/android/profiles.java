/*
 * An Android screen for switching, creating and deleting profiles. onClick routes each button to
 * an inner dialog class. Choosing a different profile stores the index in enabled.profileItem and
 * starts a Load task that does the switch in the background. While that index is not -1, most
 * actions only show a wait message. onCreate publishes this activity and its views through shared
 * util fields, which onDestroy clears, and it also records the tsync settings that ChangeProfile
 * compares against.
 */
package com.belbelor.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.velrolin.R;
import com.belbelor.INT;
import com.belbelor.actives;
import com.belbelor.android.choice.base_choice;
import com.belbelor.android.choice.del_prov;
import com.belbelor.android.choice.ok_finish;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.engine_defs;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.tsyncParams;
import com.belbelor.uiapp;

public class profiles extends Activity implements View.OnClickListener,engine_defs {

	private static final String TAG_C = "profiles";
	private static String TAG_S(String proc) { return TAG_C + "." + proc; }

	/**
	 * Index of the current profile when the choice dialog opens; DoClick compares against it so
	 * that picking the same profile does nothing.
	 */
	private static int fInd;
	/**
	 * Last tsync minutes and on-flag seen; ChangeProfile reschedules the alarm only when the new
	 * profile's values differ from these.
	 */
	private static int saved_tsync_mins;
	private static boolean saved_tsync_on;
	private static Button t_del_prov;

	/**
	 * when profile is changed, it may be necessary to start tsync with the next alarm time
	 */

	public static void ChangeProfile (int item) {
		// new profileID is set
		String pName = profile_del.ProfName(item);
		int pID = profile.ProfileID(pName);
		util_divers.SetProfile_byID(pID,false);
		// A stored next-alarm time of 0 (nothing stored) leaves the existing nextAlarm unchanged.
		long nxa = util_base.atol(util_base.VA_PReadP("nxa.txt",pID));
		util_base.Log_t("ChangeProfile",util_base.Ass("item",item) + " / " + util_base.Ass("pID",pID) + " / "
				+ util_base.Apo(pName) + " / " + util_time.LDateTime(nxa,true));
		if (nxa != 0)
			profile_del.tsync.nextAlarm = nxa;
		tsyncParams tP = profile.tsync;
		if ((saved_tsync_on != tP.t_on) || (saved_tsync_mins != tP.t_mins)) {
			saved_tsync_on = tP.t_on;
			saved_tsync_mins = tP.t_mins;
			// The alarm argument depends only on whether tsync is on in the new profile.
			setup.pro.SetupAlarm(tP.t_on ? 7 : 2);
		}
		util.GetProfileNames_Local();
	}

	public void WaitProfile() {
		new ok_finish(this,R.string.profile_wait);
	}

	/************************************** View.OnClickListener  **************************************/

	public void onClick(View v) {

		// The choice button is tested before the busy check, so a new selection can still be made
		// while a change is pending; every later branch is blocked by it.
		if (v == util.vpChoice)
			new profile_choice(this);

		else if (enabled.profileItem != -1)
			WaitProfile();

		else if (v == findViewById(R.id.done))
			menu_goto.AFinish(this);

		else if (v == findViewById(R.id.delete_profile))
			new del_profile(this);

		else if (v == util.vpNew) {
			// Colons are stripped and the result is written back, so the field shows exactly the
			// name that is checked and then offered for creation.
			String txt = util_base.ReplaceAll(util.vpNewPName.Edit_Spec(),":","");
			txt = util_base.Str_Pt(txt, -40, false);
			util.vpNewPName.setTxt(txt);
			// The create dialog opens only for a name that UniqueProfile accepts.
			if (util.UniqueProfile(this,txt,true))
				new ask_cre(this, txt);
		}

		else if (v == t_del_prov)
			new del_prov(this, false);
	}

	@Override
	public void onBackPressed() {
		if (enabled.profileItem != -1)
			WaitProfile();
		else
			menu_goto.AFinish(this);
	}

	/********************** Activity lifecycle *******************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String TN = "onCreate";
		super.onCreate(savedInstanceState);
		// Set early because Load's progress dialog and ask_cre's redirect use this reference.
		util_base.profiles_fA = this;
		util_base.Log_t_BEGIN(TAG_S(TN));
		// Stays true while this screen exists; onDestroy resets it.
		enabled.tsync_blocked_prf = true;
		screenshot.prep(this);
		setContentView(R.layout.profiles);

		util_base.Title(this);
		util.ClrSyncTxt();

		// Snapshot for the comparison in ChangeProfile.
		saved_tsync_on = profile.tsync.t_on;
		saved_tsync_mins = profile.tsync.t_mins;

		del_prov.DispProv(this, false);

		int leftBlk = util.LeftBlk(this);
		int leftBlkW = util_base.ExtDiff(this) ;
		int blkDiff = AAdjustV(leftBlk);
		// For example, leftBlk 40 gives blkDiff 76 and leftBn 129; leftBlk 20 gives 205.
		int leftBn = 205 - blkDiff;

		util_base.TitleW(this);
		int viewId = R.id.title;
		util_base.Clicker(this, viewId);

		util.ClickerDone(this);

		util.vpDelProf = util_base.ClickerB(this, R.id.delete_profile,false,true);
		util_base.ClickerB(this, R.id.create_profile);
		util.vpChoice = util_base.ClickerB(this, R.id.profile_choice);
		util_base.DownSize(util.vpChoice, 290, 14,7);
		t_del_prov = util_base.ClickerB(this, R.id.profile_del_prov);
		util_base.DownSize(t_del_prov, 155, 14,7);

		util.vpURL = util_base.V_(this,R.id.profile_url);
		util.vpUsr = util_base.V_(this,R.id.profile_usr);
		util.vpNew =  util_base.But_(this,R.id.create_profile);
		util.vpNewPName = new TEdit(this,R.id.new_profile,"",leftBn,false);

		util_base.ButColorS(util.vpChoice);
		util_base.ButColorS(util.vpNew);

		profile.ChkDelAllowed();
		util.GetProfileNames();
		// All three history fields start at the current profile; Load shifts pPrev and pChange
		// after each completed switch.
		profile_del.pStart = profile.curProfile;
		profile_del.pPrev = profile_del.pStart;
		profile_del.pChange = profile_del.pStart;

		// Widened by 130 minus the same adjustment, so by 54 when leftBlk is at least 30.
		leftBlkW += 130 - blkDiff;
		if (leftBlk > 0) {
			util_base.setW(util_base.V_(this,R.id.prof_left_title),leftBlk);
			util_base.setW(util_base.V_(this,R.id.prof_right_title),leftBlk);
			util_base.setW(util_base.V_(this,R.id.prof_left),leftBlk);
		}
		util_base.setW(util_base.V_(this,R.id.del_provisioning_txt),leftBlkW);
	}

	@Override
	protected void onResume() {
        super.onResume();

        screenshot.start();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared references so that later code does not reach views of a destroyed
		// activity.
		util.vpDelProf = null;
		util.vpChoice = null;
		util.vpURL = null;
		util.vpUsr = null;
		util.vpNew = null;
		util.vpNewPName = null;
		t_del_prov = null;
		util_base.profiles_fA = null;
		enabled.tsync_blocked_prf = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu optMenu) {
		super.onCreateOptionsMenu(optMenu);
		return menu.onCreateOptionsMenu(this,optMenu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (enabled.profileItem != -1) {
			WaitProfile();
			return true;
		}
		return menu.onOptionsItemSelected(this,item,6);
	}

	/********************************************************/

	private int AAdjustV (int leftBlk) {
		if (leftBlk < 30)
			return 0;
		return 76;
	}

	/************************************** local classes **************************************/

	private String fProName;

	private class profile_choice extends base_choice {

		private static final String TAG_C = "profile_choice";
		private String TAG_S(String proc) { return TAG_C + "." + proc; }
		
		public profile_choice (Activity fA) {
			String proc = "constructor";
			fInd = profile_del.ProfileIndex();
			Log_t(TAG_S(proc),Ass("ProfileIndex",fInd) + " of " + Len(profile.profArray));
			sel_call(fA,R.string.profiles,profile.profArray,fInd,false) ;
		}

		private void ChangeProfile (int item) {
			String proc = "ChangeProfile";
			// Written under the same lock that Load uses to read and reset this field, so a
			// selection is never lost between the read and the reset.
			synchronized (profiles.class) {
				enabled.profileItem = item;
			}
			// Each selection starts a Load; if one is already running, the new task only waits,
			// and the running loop picks up this item.
			new Load().execute();
			String pName = profile_del.ProfName(item);
			setTxt(util.vpChoice,pName + "  ...");
			util.DispProfile(false);
			Log_t(TAG_C + "." + proc,Ass("fInd",fInd) + " / " + Ass("item",item) + " / " + Apo(pName));
		}
		
		@Override
		protected void DoClick (int item) {
			if (item != fInd)
				ChangeProfile(item);
		}
	}

	private class ask_cre extends base_choice {

		public ask_cre (Activity fA,String pNew) {
			String title = RTitleA(R.string.creprofile_question,pNew);
			String copy = RTitleA(R.string.creprofile_yes,profile.pName);
			int itSy = profile.isSyProv() ? R.string.creprofile_add : R.string.creprofile_empty;
			// With provisioning there are two entries (create, no); otherwise three, where entry 1
			// becomes the copy-current-profile text and entry 2 is no.
			CharSequence [] choice = profile.isProvisioning ? RSC(itSy,R.string.creprofile_no) :
				RSC(R.string.creprofile_empty,R.string.creprofile_empty,R.string.creprofile_no);

			if (!profile.isProvisioning)
				choice[1] = copy;
			fProName = pNew;
			sel_call(fA,title,choice,0,false) ;
		}
		
		@Override
		protected void DoClick (int item) {
			int oldProfID;
			String oldProfName = profile.pName;
			boolean provGen = profile.isProvisioning;
			boolean provSy = profile.isSyProv();
			// Returns on the "no" entry, which is index 1 with provisioning and index 2 otherwise.
			if (item >= (provGen ? 1 : 2))
				return;
			oldProfID = profile.curProfile;
			profile.pName = fProName;
			// A provisioning profile always takes the copy path.
			if (provSy)
				item = 1;

			// old values
			String usr = USR_Read();
			if (!SameBegin(usr," "))
				usr = " " + usr;
			
			// set default values 
			if (item == 0) {
				profile.serverURL = "http://www.";
				profile.serverUsr = "xxx" + usr;
				profile.serverUsr_cut = "xxx";
				profile.serverP_x = "" ;
				profile.transpUsr = "";
				profile.transpP_x = "";
				
				profile.GetProfileFlags(0);
				profile.GetTranspFlags(0);
				profile.maxMsgSize = profile.smallMessages ? 20000 : 50000;
				profile.tsync.t_on = false;
				profile.tsync.t_mins = 0;
			}
			
			profile.isProvisioning = provSy;
			if (provSy) {
				profile.serverUsr = usr;
				profile.serverP_x = "x";
			}

			INT profId = Int(0);
			// A return of 0 means success, and profId then holds the new profile's reference.
			if (profile.CreateProfile(fProName,0,item == 1,provSy,profId) == 0) {
				profile.init(true);
				int pRef = profId.i;
				if (item == 1) {
					// copy pOLD to pNEW 
					profile.Copy_A(datastore.ds_CON,oldProfID,pRef,true,false);
					// Events are copied twice, once with each value of the first flag.
					profile.Copy_A(datastore.ds_EVENTS,oldProfID,pRef,false,false);
					profile.Copy_A(datastore.ds_EVENTS,oldProfID,pRef,true,false);
					profile.Copy_A(datastore.ds_FILES,oldProfID,pRef,true,false);				
					profile.Copy_A(datastore.ds_DOC,oldProfID,pRef,true,false);
					Log_t("DoClick",Ass("pOLD",oldProfID) + " / " + Ass("pNEW",pRef));
					// The old name is restored only around LoadDS and then set back to the new
					// one.
					profile.pName = oldProfName;
					actives.LoadDS(uiapp.du);
					profile.pName = fProName; 
					if (provSy) {
						actives.Cnt_Read();
						util.pName_OLD = oldProfName;
						enabled.multiProfileSync = true;
						VA_WriteBo("mpo.txt",true);
					}
				}
				Log_t("DoClick",Apo(oldProfName) + " => " + Apo(fProName));
				util.GetProfileNames();
				util_divers.SetProfile_byName(fProName, item == 1);
				del_prov.DispProv(fA, false);

				profile.ChkDelAllowed();
				util.DispProfile(true);
				// A provisioning profile continues on the server settings screen.
				if (provSy)
					menu_goto.AGoto(util_base.profiles_fA, settings_srv.class, 3, "PROV", true);
			}
		}
	}

	private class del_profile extends base_choice {
		
		public del_profile (Activity fA) {
			// Leaves without showing a dialog when deletion is not allowed.
			if(!profile.ChkDelAllowed())
				return;
			String txt = getTxt_cut(util.vpChoice);
			// Default selection is 1, the "no" entry.
			sel_call(fA,RTitle(RS(R.string.delprofile_question),txt),RSC(R.string.delprofile_yes,
					R.string.delprofile_no),1,false);
		}

		private void DelProfile () {
			profile_del.RemoveCurrentProfile();
			del_prov.DispProv(fA, false);
		}
		
		@Override
		protected void DoClick (int item) {
			if (item == 0)
				DelProfile ();
		}
	}

	/**
	 * This is the async task to change the profile.
	 */

	private class Load extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(util_base.profiles_fA);
			pDialog.setMessage(util_base.RS(R.string.profile_change));
			pDialog.setIndeterminate(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Logs the requested profile change; if another change is running, waits until it is finished.
		 */

		@Override
		protected String doInBackground(String... args) {
			String TN = "doInBackground";
			util_base.Log_t_BEGIN(TN,util_base.Ass("curProfile",profile.curProfile) + " => "
					+ util_base.Ass("change profile",enabled.profileItem));
			// Only one task performs switches; a later task polls every second until the running
			// one ends and then returns without switching.
			if (enabled.duringProfChange) {
				util_base.Log_t(TN,"avoid double change");
				while (enabled.duringProfChange) {
					util_base.Log_t(TN,"waiting ...");
					util_base.Sleep_S(1);
				}
				util_base.Log_t(TN,"now finished as well");
				return null;
			}
			enabled.duringProfChange = true;
			// In profileItem, -2 marks a selection taken and in progress, -1 means idle, and any
			// value of 0 or more is a pending selection.
			while (enabled.profileItem >= 0) {
				int item;
				synchronized (profiles.class) {
					item = enabled.profileItem;
					enabled.profileItem = -2;
				}
				profile.proLi = null;
				setup.std.ChangeProfile(item);
				// A newer selection arriving during the switch skips the updates and switches
				// again.
				if (enabled.profileItem >= 0) {
					util_base.Log_t(TN,"change again");
					continue;
				}
				util_base.Log_t(TN,util_base.Ass("curProfile",profile.curProfile));
				profile.ChkDelAllowed();
				main_util.UpdProfile();
				actives.Cnt_Read();
				main_util.UpdStatus();
				main_util.UpdResume();
				// Checked again under the lock before marking idle, so that a selection made
				// during the updates still runs.
				synchronized (profiles.class) {
					if (enabled.profileItem >= 0)
						continue;
					enabled.profileItem = -1;
				}
				break;
			}
			enabled.duringProfChange = false;
			// Shifts the history so pPrev holds the profile before this switch and pChange the one
			// now current.
			profile_del.pPrev = profile_del.pChange;
			profile_del.pChange = profile.curProfile;
			util_base.Log_t_END(TN,"profile is changed: " + util_base.Apo("pStart",profile_del.pStart) + " / "
					+ util_base.Apo("pPrev",profile_del.pPrev) + " / " + util_base.Apo("pChange",profile_del.pChange));
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			pDialog.dismiss();
		}
	}
}
