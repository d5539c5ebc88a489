/*
 * Edits one task. onCreate copies the current entry tasks_entry.te_cur into the working copy
 * util_tasks.te_tmp and builds the form and the due/start/last pickers from it; all clicks and
 * picker dialogs change only te_tmp and redraw through updateDisplayL. Save, back and the
 * confirmation dialogs all go through the chk subclass sv_class. Its other_activities can first
 * divert to a group-error or exception question. Its hooks then read the form into te_tmp
 * (assign_local), compare te_tmp with te_cur (is_same_local) and copy te_tmp into te_cur
 * (save_local). Static state (fAllDay, intervalEdit, the util date flags and
 * util_base.tasks_edit_fA) is shared with the static redraw code and the dialog listeners.
 */
package com.belbelor.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velrolin.R;
import com.belbelor.INT;
import com.belbelor.STR;
import com.belbelor.account;
import com.belbelor.android.choice.ask_back;
import com.belbelor.android.choice.base_choice;
import com.belbelor.android.choice.del_task;
import com.belbelor.android.choice.ok_finish;
import com.belbelor.android.choice.prio;
import com.belbelor.android.choice.status;
import com.belbelor.chk;
import com.belbelor.custom;
import com.belbelor.dat_arr;
import com.belbelor.enabled;
import com.belbelor.list_STR;
import com.belbelor.list_util;
import com.belbelor.setup;
import com.belbelor.tzParams;
import com.belbelor.uiapp;

import java.util.List;
import java.util.Locale;

public class tasks_edit extends Activity implements View.OnClickListener, View.OnLongClickListener {
	
    private final static String TAG_C = "tasks_edit";

    /**
     * Builds log tags of the form "tasks_edit.<fun>".
     */
    private static String TAG_S(String fun) {
    	return TAG_C + "." + fun;
    }
	
    /**
     * All-day mode is static because the static updateDisplayL reads it. It is set from the
     * checkbox, or in onCreate from whichever of due, start or last is valid first.
     */
    private static boolean fAllDay;
    
    /**
     * Created in onCreate before anything else can trigger a save or back check.
     */
    private sv_class saveCheck;
    
    /**
     * Returns the view with this id. onClick compares the clicked view against these results by
     * identity.
     */
    private View v(int id) {
    	return util_base.V_(this, id);
    }
    
    private View vTitle;
    /**
     * Every field starts as an empty TEdit.TE() placeholder, so it is never null. This matters
     * when onCreate leaves a field unbuilt (the repeat-deletion branch) and onConfigurationChanged
     * still calls update() on it.
     */
    private TEdit tSubj = TEdit.TE(), tPerc = TEdit.TE(), accountEdit = TEdit.TE(), geoEdit = TEdit.TE(), locationEdit = TEdit.TE(), descEdit = TEdit.TE();
    
    /**
     * Static so that the static updateRmd_RR can show or hide its block.
     */
    private static TEdit intervalEdit = TEdit.TE();

    /**
     * Computes the base task's next date from the edited times. T is the edited due, or the edited
     * start when there is no valid due. Without a rule, next simply becomes T. With a rule, B is
     * the base's old due (or old start) and [B_a, B_e) is that whole day in the system time zone.
     * If T falls inside that day, next keeps its own date but takes T's time of day. Example: T is
     * 9:30 on the base day, so T_t_diff is 34,200,000 ms and next becomes its own midnight plus
     * 9:30. If T is outside that day, next is unchanged and only logged.
     */
    private void updateNextDate(tasks_entry te_base, tasks_entry te) {
    	tzTime T = te.due.is_valid() ? te.due : te.start;
    	if (te.rrule.empty())
    		te_base.nextD.assign(T);
    	else {
    		// repeating: if T lies on the base day, move next by T's offset from the start of that day
        	tzTime B = te.due.is_valid() ? te_base.due : te_base.start;
        	String tzS = util_time.SystemTZ();
        	// B_e is exactly one day later, because 86,400,000 ms is 24 hours.
        	long B_a = util_time.DateMilli(B.time, tzS), B_e = B_a + 86400000;
        	long T_m = T.TimeMilli();
        	if (B_a <= T_m && T_m < B_e) {
        		long next_a = util_time.DateMilli(te_base.nextD.time, tzS);		// date part of next
        		long T_t_diff = T_m - B_a;										// time part of T
        		te_base.nextD.assign(next_a + T_t_diff, T.tz);
        		util_base.Log_t("TUpd", tasks_entry.te_cur.nextD.disp("next"));
        	} else
        		util_base.Log_t("TUpd", util_base.Ass("b", B_a) + " <= " + util_base.Ass("c", T_m) + " < " + util_base.Ass("e", B_e));
    	}
    }
    
    /**
     * Counts entries in te_hd that share base_te's uid but have a different iID, that is, the
     * other stored instances of the same repeating task. A null list gives 0.
     */
    private int N_ExDates(tasks_entry base_te) {
    	int N = 0;
    	if (tasks_entry.te_hd != null)
    		for (tasks_entry te : tasks_entry.te_hd)
    			if (util_base.eq(te.uid, base_te.uid) && !util_base.eq(te.iID, base_te.iID))
    				N++;
    	return N;
    }
    
    /**
     * Splits the groups field text into a list. When the groups edit does not exist, an empty
     * string is parsed instead.
     */
    private list_STR GroupList() {
    	return util_groups.GroupList(tasks.aa.tGrp == null ? "" : tasks.aa.tGrp.Edit_CL_E());
    }
    
    /**
     * Checks the groups text against the known groups of tasks.aa.fGrp. The index list iG is
     * discarded. The caller passes S's resulting value to group_error as the group that does not
     * exist.
     */
    private boolean GroupOK(STR S) {
    	list_STR L = GroupList(); list_util<INT> iG = new list_util<INT>();
    	return util_groups.GroupConv(tasks.aa.fGrp, L, iG, S);
    }
    
    /**
     * Confirmation dialog opened on back press when the task changed. It shares saveCheck, and its
     * save choice runs the activity's own SaveIt.
     */
    private class ask_back_set_srv extends ask_back {
    	public ask_back_set_srv(Activity fA) {
    		super(fA, saveCheck);
    	}
    	
    	@Override
    	public boolean SaveIt() {
    		((tasks_edit) fA).SaveIt();
    		return true;
    	}
    }

    /**
     * Writes only when something differs, so confirming an unchanged form leaves te_cur untouched.
     */
    private void SaveIt() {						// called from the save button and from the save dialogs
    	final String tag = TAG_S("SaveIt");util_base.Log_t_BEGIN(tag);
    	if (!saveCheck.is_same()) saveCheck.save();
        util_base.Log_t_END(tag);
    }
    
    @Override
    public void onClick(View view) {
        // When other_activities has opened a dialog, that dialog saves and finishes by itself, so
        // this returns without finishing.
        if (view == v(R.id.save)) {
        	if (saveCheck.other_activities())		// e.g. group error or save dialog
        		return;
            SaveIt();
            menu_goto.AFinish(this);
            return;
        }
        // Cancel discards the edits simply by leaving. All changes live only in te_tmp, and te_cur
        // only has isNew cleared.
        if (view == v(R.id.cancel)) {
        	tasks_entry.te_cur.isNew = false;
        	menu_goto.AFinish(this);
        	return;
        }
        if (view == v(R.id.delete)) {
        	new del_task(this);
        	return;
        }
        // Switching all-day moves due, start and last together into the zone tzTime.tz_sys gives
        // for the new mode, then redraws all three rows.
        if (view == v(R.id.allday)) {
        	fAllDay = ((CheckBox) view).isChecked();
        	String tz = tzTime.tz_sys(fAllDay);
        	util_tasks.te_tmp.due.tz = tz;
        	util_tasks.te_tmp.start.tz = tz;
        	util_tasks.te_tmp.last.tz = tz;
        	updateDisplayL(this);
        	return;
        }
        if (view == v(R.id.pickTxtD)) {
        	// Toggles the due flag, but it can only turn on while due is valid. Example: flag off
        	// and due valid gives on; flag on gives off; flag off and due invalid stays off.
        	util.te_dueFlag = !util.te_dueFlag && util_tasks.te_tmp.due.is_valid();		// toggle, only on with a valid date
            updateDisplayL(this);
            return;
        }
        // Dialog ids match onCreateDialog: 0/1 are due date/time, 2/3 start date/time, 4/5 last
        // date/time. The date-only and date buttons open the same dialog.
        if (view == v(R.id.pickDateOnlyD) || view == v(R.id.pickDateD)) {
            util.util_showDialog(this, 0);
            return;
        }
        if (view == v(R.id.pickTimeD)) {
            util.util_showDialog(this, 1);
            return;
        }
        if (view == v(R.id.pickTxtS)) {
        	util_tasks.te_startFlag = !util_tasks.te_startFlag && util_tasks.te_tmp.start.is_valid();		// toggle, only on with a valid date
            updateDisplayL(this);
            return;
        }
        if (view == v(R.id.pickDateOnlyS) || view == v(R.id.pickDateS)) {
            util.util_showDialog(this, 2);
            return;
        }
        if (view == v(R.id.pickTimeS)) {
            util.util_showDialog(this, 3);
            return;
        }
        if (view == v(R.id.pickTxtR)) {
        	util.te_lastFlag = !util.te_lastFlag && util_tasks.te_tmp.last.is_valid();		// toggle, only on with a valid date
            updateDisplayL(this);
            return;
        }
        if (view == v(R.id.pickDateOnlyR) || view == v(R.id.pickDateR)) {
            util.util_showDialog(this, 4);
            return;
        }
        if (view == v(R.id.pickTimeR)) {
            util.util_showDialog(this, 5);
            return;
        }
        // Visibility codes used by Class_Disp: 3 public, 2 private, 1 confidential.
        if (view == v(R.id.class_pub)) {
        	Class_Disp(3);
            return;
        }
        if (view == v(R.id.class_priv)) {
        	Class_Disp(2);
            return;
        }
        if (view == v(R.id.class_conf)) {
        	Class_Disp(1);
            return;
        }
        // Tapping the groups title offers the account's groups that are not already listed.
        if (view == tasks.aa.tGrp.vTitle) {
        	new add_group().call(this);
        	return;
        }
        // Stores the typed coordinates into te_tmp first, so the map opens at what is currently in
        // the field. Nothing opens when geo_get returns empty.
        if (view == geoEdit.vTitle) {
        	util_tasks.te_tmp.geo_set(geoEdit.Edit_());
        	String Q = util_tasks.te_tmp.geo_get("+");
        	if (!util_base.empty(Q)) {
        		String MapS = "https://maps.google.com/maps?z=18&t=h&q=loc:" + Q;
        		startActivity(new Intent(android.content.Intent.ACTION_VIEW, 
        				Uri.parse(MapS)));
        	}
        	return;
        }
        // Without location permission nothing happens. Otherwise myGPS fills the coordinates and,
        // if empty, the location.
        if (view == geoEdit.vImg) {
        	if (util_perm.BadPerm_loc(this)) return;
        	myGPS();
        	return;
        }
        if (view == locationEdit.vTitle) {
        	util_tasks.te_tmp.loc = locationEdit.Edit_();
        	// The location is escaped so it stays one query value.
        	String Q = Uri.encode(util_tasks.te_tmp.loc);
        	// Q is empty only when the location text is empty, so no map opens for a blank
        	// location.
        	if (!util_base.empty(Q)) {
        		String MapS = "https://maps.google.com/maps?z=18&t=h&q=" + Q;
        		startActivity(new Intent(android.content.Intent.ACTION_VIEW, 
        				Uri.parse(MapS)));
        	}
        	return;
        }
    }

    /**
     * Supplies the task-specific hooks of chk, plus the pre-save checks that can open dialogs
     * instead of saving.
     */
    private class sv_class extends chk {
    	
    	/**
    	 * Dialog shown when the groups text names a group that does not exist for the account. It
    	 * offers three choices: create the group, drop it from the text, or cancel.
    	 */
    	class group_error extends base_choice {
        	account acc; String grp; 
    		
    		/**
    		 * Rebuilds the groups text line by line. Each entry that equals the missing group's
    		 * title, directly or through its own title lookup and ignoring case, is skipped when
    		 * reset is set; otherwise it is replaced by that title. Example: text "Work\nHome"
    		 * with missing title "Home" and reset gives "Work".
    		 */
    		private void UpdateGroups(boolean reset) {		// reset: drop the missing group, else replace it by its title
    			list_STR L = tasks_edit.this.GroupList(); 
    			String gt = util_groups.GroupTitle(grp); STR s = Str("");
    			for (STR s0 : L.li) {
    				String v0 = s0.v;		// group title or ID
    				if (eqIgnore(v0, gt) || eqIgnore(util_groups.GroupTitle(v0), gt)) {
    					if (reset) continue;
    					else v0 = gt;
    				}
					Combine(s, "\n", v0, false);
    			}
    			Log_t("UpdateGroups", Apo("s", s));
    			tasks.aa.tGrp.setTxt(s.v);
    		}

			public void call(Activity fA, account acc0, String group0) {
				final String tag = tasks_edit.TAG_S("call");
        		acc = acc0; grp = group0;
        		// The message names the kind of group (account group or ordinary group), its title
        		// and the account name. The first item is replaced by the create text formatted
        		// with the title.
        		boolean is_acc = util_groups.IsACC(grp);
        		Log_t(tag, Bo(is_acc) + " " + Apo(grp));
        		String s = RS((is_acc) ? R.string.acc_group : R.string.group),
    				gt = util_groups.GroupTitle(grp),
        			msg = RTitle(R.string.not_existing_group, s, Apo(gt), Apo(acc0.name));
        		s = RTitleA(R.string.cre_group, gt);
        		CharSequence[] items = RSC(R.string.cre_group, R.string.no_new_group, R.string.cancel);
        		items[0] = s;
        		sel_call(fA, msg, items, 2, false);
    		}
			
			@Override
			protected void DoClick(int item) {
				switch (item) {
				// Only when CreateGroup returns a non-empty ID are the account's groups reloaded
				// and the text rewritten with the title. On an empty ID the text stays as it was.
				case 0:	// create
					STR Gn = Str(grp), Gt = Str();
					util_groups.SetGroupTitle(Gn, Gt); String ID = util_groups.CreateGroup(acc, Gn.v, Gt.v);
					if (!empty(ID)) {
						util_groups.Get_Groups(tasks.aa.fGrp, acc);
						UpdateGroups(false);
					}
					break;
				case 1:	// no new group
					// Marks te_cur with keep_noGrp = 1 and removes the missing group from the
					// text.
					tasks_entry.te_cur.keep_noGrp = 1;
					UpdateGroups(true);
					break;
				case 2:	// cancel
					break;
				}
			}
    	}
    	
    	// check other activities
    	
    	private boolean other_activities() {
    		// Runs before any save; true means a dialog now owns the flow. The group check comes
    		// first and only applies when custom.an20_plus() holds.
    		account acc = new account(); tasks.aa.acc_assign(acc);
    		STR Gs = Str();
    		if (!tasks_edit.this.GroupOK(Gs) && custom.an20_plus()) {
    			new group_error().call(util_base.tasks_edit_fA, acc, Gs.v);
    			return true;
    		}
    		int n_ = 0;
    		// Exceptions are counted only when te_cur is a repeating base and the edit leaves it
    		// without a due date or without a rule.
    		if ((!util.te_dueFlag || util_tasks.te_tmp.rrule.empty()) && tasks_entry.RR_base(tasks_entry.te_cur))
    			n_ = tasks_edit.this.N_ExDates(tasks_entry.te_cur);			// count exceptions
    		Log_t("other_activities", "***** RR_Base: " + Bo("dueFlag", util.te_dueFlag) + " " +
    			Bo("rrule", !util_tasks.te_tmp.rrule.empty()) + " " +
    			Bo("base cur", tasks_entry.RR_base(tasks_entry.te_cur)) + " " +
    			Apo("due", util_tasks.te_tmp.due.disp()) + " " + Ass("n", n_) + " *****");
    		// If there are any other instances, AskSave asks first. Its yes choice saves and
    		// finishes; any other choice keeps the editor open.
    		if (n_ > 0) {
   				new AskSave(util_base.tasks_edit_fA);				// will call first "save", then menu_goto
   				return true;
   			}
    		return false;
    	}

    	/**
    	 * For a repeating base, the "last" date becomes the rule's until value and the rule is
    	 * recomputed. Other tasks are left as they are.
    	 */
    	private void last_to_rr(tasks_entry te_) {
    		if (!te_.RR_base()) return;
    		te_.rrule.tUNT.assign(te_.last);
    		te_.rrule.update();
    	}
    	
    	@Override
    	protected void assign_local() {
	 		// Reads the form into te_tmp. An empty subject is stored as the same "<subject>" text
	 		// used as the hint.
	 		util_tasks.te_tmp.title = tasks_edit.this.tSubj.Edit_();						// subj -> te_tmp.title
	 		if (empty(util_tasks.te_tmp.title)) util_tasks.te_tmp.title = "<subject>";
	 		// When te_cur is a deletion of a repeat instance, only the title is taken from the
	 		// form. te_cur itself then gets prio reset to 0 if it is outside 0..9, its rule
	 		// cleared and its due emptied, and the method returns.
	 		if (tasks_entry.te_cur.RR_del()) {			// task is/was deletion for repeating
	 			if (tasks_entry.te_cur.prio < 0 || tasks_entry.te_cur.prio > 9) tasks_entry.te_cur.prio = 0;
	 			tasks_entry.te_cur.rrule.set(null);
	 			tasks_entry.te_cur.due.time = "";
	 			return;
	 		}
	 		// A reminder value of -1 means no alarm, so hasAlarm follows it.
	 		util_tasks.te_tmp.alarm = util_tasks.fRmd.mins; util_tasks.te_tmp.hasAlarm = util_tasks.fRmd.mins != -1;
	 		// The interval is at least 1, so blank, zero or negative input gives 1.
	 		util_tasks.te_tmp.rrule.interval = Max(atoi(tasks_edit.intervalEdit.Edit_CLT()), 1);
	 		util_tasks.te_tmp.geo_set(tasks_edit.this.geoEdit.Edit_());
	 		util_tasks.te_tmp.loc = tasks_edit.this.locationEdit.Edit_();
	 		util_tasks.te_tmp.dsc = tasks_edit.this.descEdit.Edit_();
	 		util_tasks.te_tmp.percent.assign(PercentRange(tasks_edit.this.tPerc.Edit_CLT()));
	 		// Dates whose flag is off are emptied. TimeDate_PickerL filled them with display
	 		// defaults, and those defaults must not be stored.
	 		if (!util.te_dueFlag) util_tasks.te_tmp.due.time = "";
	 		if (!util_tasks.te_startFlag) util_tasks.te_tmp.start.time = "";
	 		if (!util.te_lastFlag) util_tasks.te_tmp.last.time = "";
	 		last_to_rr(util_tasks.te_tmp);
	 		// Groups are read only when the task is not a repeat deletion and groups are enabled.
	 		// groupStr is converted to category IDs through fGrp.
	 		if (!(enabled.tasksRR && util_tasks.te_tmp.RR_del())) {
		 		if (enabled.tasksGroups) {
		 			util_tasks.te_tmp.groupStr = tasks.aa.tGrp.Edit_CL_E(); util_tasks.te_tmp.categories = util_groups.GroupToID(tasks.aa.fGrp, util_tasks.te_tmp.groupStr);
		 		}
	 		}
	 		// fIndex is cleared in onCreate, so the account is copied only after something has set
	 		// fIndex again during this edit.
	 		if (tasks.aa.fIndex != null) {
	 			tasks.aa.acc_assign(util_tasks.te_tmp.acc);
	 			tasks.aa.acc = new account(util_tasks.te_tmp.acc);
	 			Log_t("assign_local", "acc assign " + tasks.aa.acc.disp() + " / " + Ass("sel", tasks.aa.fSel));	
	 		}
	 	}	
		
		/**
		 * On a mismatch, both displayed values and the field tag go to saveCheck.AssTo before
		 * false is returned.
		 */
		protected boolean eq(tzTime a, tzTime b, String tag) {
			boolean eq = tzTime.eq(a, b);
			if (!eq) saveCheck.AssTo(tag, tzTime.disp(a), tzTime.disp(b), true);
			return eq;
		}

		protected boolean eq(rrule_entry a, rrule_entry b, String tag) {
			boolean eq = rrule_entry.eq(a, b);
			if (!eq) saveCheck.AssTo(tag, rrule_entry.disp(a), rrule_entry.disp(b), true);
			return eq;
		}
		
		/**
		 * Geo values are passed through Cut_0E before comparing, so differences that Cut_0E
		 * removes do not count as a change.
		 */
		private boolean eqCutValues(STR a, STR b, String tag) {
			return eq(Cut_0E(a.v), Cut_0E(b.v), tag);
		}
		
		/**
		 * First keeps status and percent consistent. If status changed and is now needs-action or
		 * done, percent is cleared. Otherwise percent "0" gives status 1, "100" gives status 0 and
		 * any other value gives 2 (for example "40" gives 2). The && chain stops at the first
		 * differing field, so only that field reaches AssTo. The alarm minutes are compared only
		 * while an alarm is on.
		 */
		@Override protected boolean is_same_local() {
	 		if (!empty(util_tasks.te_tmp.percent)) {			// synchronize status to percent complete and vice versa
				if (!eq(util_tasks.te_tmp.status, tasks_entry.te_cur.status) && (util_tasks.te_tmp.needsAction() || util_tasks.te_tmp.done())) util_tasks.te_tmp.percent.v = "";
				else if (eq(util_tasks.te_tmp.percent, "0")) util_tasks.te_tmp.status = 1;
 				else if (eq(util_tasks.te_tmp.percent, "100")) util_tasks.te_tmp.status = 0;
 				else util_tasks.te_tmp.status = 2;
			}
	 		return
	 			eq(util_tasks.te_tmp.title, tasks_entry.te_cur.title, "title") &&		// subject
 				eq(util_tasks.te_tmp.hasAlarm, tasks_entry.te_cur.hasAlarm, "hasAlarm") && ((!util_tasks.te_tmp.hasAlarm) || eq(util_tasks.te_tmp.alarm, tasks_entry.te_cur.alarm, "alarm")) &&		// alarm time
	 			eq(util_tasks.te_tmp.loc, tasks_entry.te_cur.loc, "loc") && 				// location
	 			eq(util_tasks.te_tmp.dsc, tasks_entry.te_cur.dsc, "dsc") && 				// description
 				eq(util_tasks.te_tmp.percent, tasks_entry.te_cur.percent, "percent") &&	// percent complete
 				eq(util_tasks.te_tmp.prio, tasks_entry.te_cur.prio, "prio") && 			// priority
 				eq(util_tasks.te_tmp.status, tasks_entry.te_cur.status, "status") && 		// status
 				eq(util_tasks.te_tmp.vis, tasks_entry.te_cur.vis, "vis") && 				// class
 				eqCutValues(util_tasks.te_tmp.geo_lat, tasks_entry.te_cur.geo_lat, "geo_lat") &&	// geo Coordinates
 				eqCutValues(util_tasks.te_tmp.geo_long, tasks_entry.te_cur.geo_long, "geo_long") &&	
 				eq(util_tasks.te_tmp.start, tasks_entry.te_cur.start, "start") &&			// start
 				eq(util_tasks.te_tmp.end, tasks_entry.te_cur.end, "end") &&				// end
 				eq(util_tasks.te_tmp.due, tasks_entry.te_cur.due, "due") &&				// due date
 				eq(util_tasks.te_tmp.last, tasks_entry.te_cur.last, "last") &&				// recurring till
 				eq(util_tasks.te_tmp.rrule, tasks_entry.te_cur.rrule, "rrule") &&			// recurrence rule
 				eq(util_tasks.te_tmp.groupStr, tasks_entry.te_cur.groupStr, "groupStr") &&	// group string
 				eq(util_tasks.te_tmp.acc, tasks_entry.te_cur.acc, "acc");					// account used
 	 	}
 	 	
 	 	@Override
 	 	protected void save_local() {
			// isDel is cleared and the title is copied even for a repeat deletion. Everything else
			// returns early in that case.
			tasks_entry.te_cur.isDel = false;
	 		tasks_entry.te_cur.title = util_tasks.te_tmp.title;								// subj -> te_tmp.title
	 		if (tasks_entry.te_cur.RR_del()) return;		// task is/was deletion for repeating => keep everything else as is
	 		tasks_entry.te_cur.alarm = util_tasks.te_tmp.alarm; tasks_entry.te_cur.hasAlarm = util_tasks.te_tmp.hasAlarm;
	 		tasks_entry.te_cur.loc = util_tasks.te_tmp.loc;
	 		tasks_entry.te_cur.dsc = util_tasks.te_tmp.dsc;
	 		tasks_entry.te_cur.percent.assign(util_tasks.te_tmp.percent);
	 		tasks_entry.te_cur.prio = util_tasks.te_tmp.prio;
	 		tasks_entry.te_cur.status = util_tasks.te_tmp.status;
	 		tasks_entry.te_cur.vis.copy(util_tasks.te_tmp.vis);
	 		tasks_entry.te_cur.geo_lat.assign(util_tasks.te_tmp.geo_lat);						// use assign for geo_lat/long to avoid pointing to the same object
	 		tasks_entry.te_cur.geo_long.assign(util_tasks.te_tmp.geo_long);
	 		// updateNextDate must run before due and start are overwritten, because it reads
	 		// te_cur's old due/start to find the base day.
	 		if (!eq(tasks_entry.te_cur.due, util_tasks.te_tmp.due, "due") || !eq(tasks_entry.te_cur.start, util_tasks.te_tmp.start, "start")) {
	 			tasks_edit.this.updateNextDate(tasks_entry.te_cur, util_tasks.te_tmp);		// for repeating tasks calculate next date (in base)
	 			tasks_entry.te_cur.due.assign(util_tasks.te_tmp.due);
	 			tasks_entry.te_cur.start.assign(util_tasks.te_tmp.start);
	 			tasks_entry.te_cur.get_m_next();
	 		}
	 		last_to_rr(util_tasks.te_tmp);
	 		tasks_entry.te_cur.rrule.set(util_tasks.te_tmp.rrule.get());
	 		// Clearing a non-empty group text resets keep_noGrp to 0.
	 		if (empty(util_tasks.te_tmp.groupStr) && !empty(tasks_entry.te_cur.groupStr)) tasks_entry.te_cur.keep_noGrp = 0;
	 		tasks_entry.te_cur.categories = util_tasks.te_tmp.categories;
	 		tasks_entry.te_cur.groupStr = util_tasks.te_tmp.groupStr; tasks_entry.te_cur.groups = util_tasks.te_tmp.assign(util_tasks.te_tmp.groups);
	 		// The account colour is taken from the chooser state, not from te_tmp.
	 		tasks_entry.te_cur.acc.assign(util_tasks.te_tmp.acc); tasks_entry.te_cur.acc_col = tasks.aa.col;
	 	}	
	}

	/**
	 * Yes/no question shown before saving a base that has other instances. Only item 0 saves and
	 * closes.
	 */
	class AskSave extends base_choice {
		public AskSave(Activity fA) {
			sel_call(fA, R.string.delrr_qu, RSC(R.string.delall_yes,
				R.string.delall_no), 1, false);
		}
		
		@Override
		public void DoClick(int item) {
			if (item > 0) return;
			tasks_edit.this.SaveIt();
			menu_goto.AFinish(fA);
		}
	}
    
    /**
     * Log-only helper: coordinates to six decimals, fix time and optional city, or "?" when there
     * is no fix.
     */
    private void dispLoc(String tag, Location L, String City) {
    	String S = "";
    	if (L != null) {
    		double Lat = L.getLatitude(), Long = L.getLongitude(); long t = L.getTime();
    		S = util_base.RealStr(Lat, 0, 6) + " " + util_base.RealStr(Long, 0, 6) + " / " + t + " / " + util_time.LDateTime(t, true);
    		if (!util_base.empty(City)) S += "  " + City;
    	} else S = "?";
    	util_base.Log_t("dispLoc", tag + ": " + S);
    }
    
    /**
     * Reverse-geocodes each fix to a city name stored in setup.myCityName, using the first address
     * only. It never writes coordinates; the city is read by the next myGPS call. Geocoder
     * failures are only logged.
     */
    class MyLocationListener implements LocationListener {
    	
    	private final static String TAG_C = "MyLocationListener";

        private String TAG_S(String fun) {
        	return TAG_C + "." + fun;
        }
    	
    	@Override
    	public void onLocationChanged(Location L) {
    		final String tag = TAG_S("onLocationChanged");
    		util_base.Log_t_BEGIN(tag, "");
    		Geocoder Geo = new Geocoder(tasks_edit.this.getBaseContext(), Locale.getDefault());
    		try {
    			List<Address> A = Geo.getFromLocation(L.getLatitude(), L.getLongitude(), 1);
    			if (A.size() > 0) setup.myCityName = A.get(0).getLocality();
    			util_base.Log_t(tag, setup.myCityName);
    		} catch (Exception e) {
    			uiapp.du.DebugStack(tag, e, true);
    		}
    	}
    	
    	@Override
    	public void onProviderDisabled(String s) {util_base.Log_t(TAG_S("onProviderDisabled"), "");}
    	@Override
    	public void onProviderEnabled(String s) {util_base.Log_t(TAG_S("onProviderEnabled"), "");}
    	@Override
    	public void onStatusChanged(String s, int i, Bundle b) {util_base.Log_t(TAG_S("onProviderChanged"), "" + i);}
    }

    
    /**
     * Both are null until the first myGPS call. onCreate resets them and onDestroy unregisters the
     * listener.
     */
    private LocationManager mLocationManager = null;
    private LocationListener mLocationListener = null;
    
    
    /**
     * The first call registers GPS updates (5000 ms, 10 m); later calls reuse them. Then the last
     * known GPS and network fixes are compared by time, a missing fix counting as time 0, and the
     * newer one is written to te_tmp. Example: GPS time 1000 and network time 2000 picks network;
     * on a tie GPS wins.
     */
    private void myGPS() {
		if (mLocationManager == null) try {
	    	mLocationListener = new MyLocationListener();
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 
					10, mLocationListener);
			util_base.Log_t("myGPS", "listen to GPS");
		} catch (SecurityException e) {
			uiapp.du.DebugStack("myGPS", e, true);
		} catch (Exception e) {
			uiapp.du.DebugStack("myGPS", e, true);
		}
		Location L = null;
		try {
			Location L_GPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER),
				L_Net = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			dispLoc("GPS", L_GPS, setup.myCityName);
			dispLoc("Net", L_Net, null);
			long t_gps = (L_GPS == null ? 0 : L_GPS.getTime()), t_net = (L_Net == null ? 0 : L_Net.getTime());
			L = (t_net > t_gps ? L_Net : L_GPS);
			if (L != null) 
				util_tasks.te_tmp.geo_set(L.getLatitude(), L.getLongitude());
		} catch (SecurityException e) {
			uiapp.du.DebugStack("myGPS", e, true);
		} catch (Exception e) {
			uiapp.du.DebugStack("myGPS", e, true);
		}
		// With a fix, the field shows the new coordinates and the placeholder hint. Without one,
		// the field is emptied and the previous coordinates, if any, become the hint.
		String hint = util_tasks.te_tmp.geo_get(), Txt = (L == null ? "" : hint);
		if (util_base.empty(hint)) hint = "<lat>   <long>";
		if (L != null) hint = "<lat>   <long>";
		SetText(geoEdit.vField, Txt, hint, false);
		util_tasks.te_tmp.loc = locationEdit.Edit_();		// may have been set, shall not be overriden
		// The city from the listener fills the location field only when the field is empty.
		if (util_base.empty(util_tasks.te_tmp.loc)) SetText(locationEdit.vField, setup.myCityName, "<location>", false);
	}
	
	
    /**
     * For new entries, empty text, or text equal to the hint, the field is left empty so the hint
     * shows. A placeholder therefore never becomes real content.
     */
    private void SetText(EditText edit, String txt, String hint, boolean is_new) {
    	if (is_new || util_base.empty(txt) || util_base.eq(txt, hint)) txt = "";		// hint as value / unchanged => ""
    	edit.setText(txt);
    	edit.setHint(hint);
    }
    
    /**
     * Adds the priority and status choices. Status is kept in tStatus so onConfigurationChanged
     * can resize it.
     */
    private void TodoStatus() {
    	new prio().AddChoiceEntry(this);
    	tStatus = new status(); tStatus.bWidth = 121;
    	tStatus.AddChoiceEntry(this);
	}

	private status tStatus;
    
    // RR support
    
    private static void updateRmd_RR(Activity fA) {
    	// The reminder is shown only while start or due is on. The recurrence block also needs
    	// recurrence enabled and the task not being an exception (RR_orig). Interval and until
    	// additionally need the task to be a repeating base.
    	boolean vis = util_tasks.te_startFlag || util.te_dueFlag;
    	util_base.VisibleGone(util_tasks.fRmd.tTit, vis); util_base.VisibleGone(util_tasks.fRmd.tBut, vis);
    	boolean visR = vis && enabled.tasksRR && !util_tasks.te_tmp.RR_orig();
    	boolean visB = visR && util_tasks.te_tmp.RR_base();
    	util_base.Log_t("updateRmd_RR", util_base.Bo("vis", vis) + " / " + util_base.Bo("visR", visR) + " / " + util_base.Bo("visB", visB));
		util_base.VisibleGone(util_tasks.fRR.tBlk, visR);
		util_base.VisibleGone(intervalEdit.vBlk, visB); util_base.VisibleGone(fA, R.id.until, visB);
    	util_base.VisibleGone(fA, R.id.te_gap, visR);
    }
    
    /**
     * Picker that appends a group to the groups text. sL is a snapshot of the text taken when the
     * picker is created.
     */
    class add_group extends base_choice {

    	list_STR sL = tasks_edit.this.GroupList();
    	
    	/**
    	 * Returns the name of group iGroup, or null when it does not exist or is already listed,
    	 * ignoring case.
    	 */
    	private String Cmp_Group(int iGroup) {
    		String S = util_groups.Get_Group(tasks.aa.fGrp, iGroup);
    		if (S == null) return null;
    		for (STR s : sL.li)
    			if (eqIgnore(S, s.v)) return null;
    		return S;
    	}
    	
		/**
		 * The first pass counts the candidates to size the array and the second fills it. With
		 * none, a message says either that the account has no groups (cnt 0) or that none are left
		 * to add.
		 */
		public void call(Activity fA) {
			dat_arr T = new dat_arr();
			util_groups.Get_Groups(T, tasks_entry.te_cur.acc);
			int cnt = T.cntN();
			int cnt1 = 0; for (int iGroup = 0; iGroup < cnt; iGroup++) if (Cmp_Group(iGroup) != null) cnt1++;
			if (cnt1 == 0) {
				new ok_finish(fA, (cnt == 0 ? R.string.no_group : R.string.no_more_group));
				return;
			}
			CharSequence[] T1 = new CharSequence[cnt1];
			int j = 0;
			for (int iGroup = 0; iGroup < cnt; iGroup++) {
				String s = Cmp_Group(iGroup);
				if (s != null) T1[j++] = s;
			}
			sel_call(fA, RS(R.string.add_group), T1, 0, false);
		}
		
		@Override
		protected void DoClick(int item) {
			// Appends the chosen name to the current groups text through CombineLF.
			Log_t("DoClick", Ass("item", item));
			String s = getItem(item), s0;
			s0 = CombineLF(tasks.aa.tGrp.Edit_CL_E(), s);
			tasks.aa.tGrp.setTxt(s0);
		}
    }

	
    /**
     * Classifies the current rule relative to the reference time TT. For mode >= 0 the rule is
     * rebuilt from that mode, and the recurrence choice always shows the mode. Callers enable the
     * "last" picker only for mode > 0.
     */
    private static int GetMode() {
    	final String tag = TAG_S("GetMode");
		tzTime Tb = util_tasks.TT();
		syTime T = Tb.GetTime(true);
		int mode = util_rrule.RR_mode(util_tasks.te_tmp.rrule.get(), T, false);
		util_base.Log_t(tag, util_base.Apo("mode", mode) + " " + Tb.disp("tt"));
		if (mode >= 0) util_tasks.te_tmp.rrule.set(util_rrule.RR_assign(mode, T));
		util_tasks.fRR.set(mode);
    	return mode;
    }

    /**
     * Working times behind the three pickers. TimeDate_PickerL creates them; the dialogs and their
     * listeners then read and change them.
     */
    private syTime dueTime;
    private syTime fStartT;
    private syTime fLastT;

    
    /**
     * Keeps only the date part and appends "T235900", so a value on date D becomes D at 23:59:00.
     */
    private void TimeUp(tzTime Tb) {		// force 23:59:00
    	Tb.time = util_base.toDate(Tb.time, false);
    	Tb.time += "T235900";
    }


    /**
     * The flags first record which dates really exist, before invalid dates get defaults (due from
     * tomorrow, start from today, last from nextMonth) just so the pickers have something to show.
     * Those defaults stay flagged off, so assign_local clears them unless the user picks one. In
     * all-day mode, due and last are forced to 23:59.
     */
    private void TimeDate_PickerL() {
    	util.te_dueFlag = util_tasks.te_tmp.due.is_valid();
    	util_tasks.te_startFlag = util_tasks.te_tmp.start.is_valid();
    	util.te_lastFlag = util_tasks.te_tmp.last.is_valid();
    	if (util.te_dueFlag) {				// if due date set: keep tz for start and last, as well
    		util_tasks.te_tmp.start.tz = util_tasks.te_tmp.due.tz;
    		util_tasks.te_tmp.last.tz = util_tasks.te_tmp.due.tz;
    	}
    	if (fAllDay) {
    		TimeUp(util_tasks.te_tmp.due); TimeUp(util_tasks.te_tmp.last);
    	}
    	String tz = tzTime.tz_sys(fAllDay);
    	if (!util.te_dueFlag) {
    		util_tasks.te_tmp.due.tomorrow(-1);
    		util_tasks.te_tmp.due.tz = tz;
    	}
    	if (!util_tasks.te_startFlag) {
    		util_tasks.te_tmp.start.today(0);
    		util_tasks.te_tmp.start.tz = tz;
    	}
    	if (!util.te_lastFlag) {
    		util_tasks.te_tmp.last.nextMonth(1, -1);
    		util_tasks.te_tmp.last.tz = tz;
    	}
    	util_base.Log_t("TimeDate_Picker", "tmp " + util_tasks.te_tmp.start.disp("start") + " / " + util_tasks.te_tmp.due.disp("due"));
    	dueTime = new syTime();
    	util_disp.TimeDate_Picker(this, util_tasks.te_tmp.due, util.te_dueFlag, dueTime, util_tasks.R_id_D(), true, true, fAllDay);
		fStartT = new syTime();
    	util_disp.TimeDate_Picker(this, util_tasks.te_tmp.start, util_tasks.te_startFlag, fStartT, util_tasks.R_id_S(), true, false, fAllDay);
		fLastT = new syTime();
    	util_disp.TimeDate_Picker(this, util_tasks.te_tmp.last, util.te_lastFlag, fLastT, util_tasks.R_id_R(), (GetMode() > 0), true, fAllDay);
    }
    
    /**
     * Stores the visibility and marks its icon as selected. Any value other than 1 or 2 shows
     * public as selected.
     */
    private void Class_Disp(int vis) {
    	int id_pub = R.drawable.class_pub, id_priv = R.drawable.class_priv, id_conf = R.drawable.class_conf;
    	util_tasks.te_tmp.vis.assign(vis);
    	switch (vis) {
    	case 1:		// confidential
       		id_conf = R.drawable.class_conf_sel;
       		break;
    	case 2:		// private
       		id_priv = R.drawable.class_priv_sel;
       		break;
    	default:	// public
       		id_pub = R.drawable.class_pub_sel;
       		break;
    	}
        util_base.Visible(this, R.id.class_pub, id_pub, true);
        util_base.Visible(this, R.id.class_priv, id_priv, true);
        util_base.Visible(this, R.id.class_conf, id_conf, true);
    }
    
    
    /**
     * Static because the dialog listeners call it through tasks_edit_fA. A valid due passes its
     * zone to start and last, then all three rows and the recurrence visibility are redrawn.
     */
    public static void updateDisplayL(Activity fA) {
    	final String tag = "updateDisplay";
    	util_base.Log_t_BEGIN(tag);
    	if (util_tasks.te_tmp.due.is_valid()) {				// if due date set: keep tz for start and last, as well
    		util_tasks.te_tmp.start.tz = util_tasks.te_tmp.due.tz;
    		util_tasks.te_tmp.last.tz = util_tasks.te_tmp.due.tz;
    	}
		util_disp.updateDisplay(fA, util_tasks.te_tmp.due, util.te_dueFlag, util_tasks.R_id_D(), true, fAllDay);
		util_disp.updateDisplay(fA, util_tasks.te_tmp.start, util_tasks.te_startFlag, util_tasks.R_id_S(), true, fAllDay);
		util_disp.updateDisplay(fA, util_tasks.te_tmp.last, util.te_lastFlag, util_tasks.R_id_R(), (GetMode() > 0), fAllDay);						// show only in the sensible case
		updateRmd_RR(fA);
    }
    

    private Dialog DateDialog(DatePickerDialog.OnDateSetListener dateSetListener, syTime Tb) {
    	syTime_Info st = Tb.time();
        return new DatePickerDialog(this, dateSetListener, st.year, st.month, st.monthDay);
    }

    private Dialog TimeDialog(TimePickerDialog.OnTimeSetListener timeSetListener, syTime Tb) {
    	syTime_Info st = Tb.time();
    	return new TimePickerDialog(this, timeSetListener, 
        		st.hour, st.minute, true);
    }
    

    /**
     * Each of the six listeners changes only its part of the picker time and stores the formatted
     * result in te_tmp, keeping that date's zone. It then turns the matching flag on, so picking a
     * value also activates the date.
     */
    private DatePickerDialog.OnDateSetListener mDueDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
 			dueTime.ymd(year, monthOfYear, dayOfMonth);
 			String S = dueTime.format2445();
 			util_tasks.te_tmp.due.assign(S, util_tasks.te_tmp.due.tz);
            util.te_dueFlag = true;
            updateDisplayL(util_base.tasks_edit_fA);
        }
    };

    private TimePickerDialog.OnTimeSetListener mDueTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			dueTime.hms(hourOfDay, minute, 0);
 			String S = dueTime.format2445();
 			util_tasks.te_tmp.due.assign(S, util_tasks.te_tmp.due.tz);
            util.te_dueFlag = true;
            updateDisplayL(util_base.tasks_edit_fA);
		}
    };
    
    private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			fStartT.ymd(year, monthOfYear, dayOfMonth);
			String S = fStartT.format2445();
			util_tasks.te_tmp.start.assign(S, util_tasks.te_tmp.start.tz);
            util_tasks.te_startFlag = true;
            updateDisplayL(util_base.tasks_edit_fA);
        }
    };

    private TimePickerDialog.OnTimeSetListener mStartTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			fStartT.hms(hourOfDay, minute, 0);
 			String S = fStartT.format2445();
 			util_tasks.te_tmp.start.assign(S, util_tasks.te_tmp.start.tz);
            util_tasks.te_startFlag = true;
            updateDisplayL(util_base.tasks_edit_fA);
		}
    };

    private DatePickerDialog.OnDateSetListener mLastDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			fLastT.ymd(year, monthOfYear, dayOfMonth);
			String S = fLastT.format2445();
 			util_tasks.te_tmp.last.assign(S, util_tasks.te_tmp.last.tz);
            util.te_lastFlag = true;
            updateDisplayL(util_base.tasks_edit_fA);
        }
    };

    private TimePickerDialog.OnTimeSetListener mLastTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			fLastT.hms(hourOfDay, minute, 0);
 			String S = fLastT.format2445();
 			util_tasks.te_tmp.last.assign(S, util_tasks.te_tmp.last.tz);
            util.te_lastFlag = true;
            updateDisplayL(util_base.tasks_edit_fA);
		}
    };

    

    /**
     * Any id outside 0..5 has no dialog.
     */
    @Override
    protected Dialog onCreateDialog (int id) {
        switch (id) {
        case 0:
            return DateDialog(mDueDateSetListener, dueTime);
        case 1:
            return TimeDialog(mDueTimeSetListener, dueTime);
        case 2:
            return DateDialog(mStartDateSetListener, fStartT);
        case 3:
            return TimeDialog(mStartTimeSetListener, fStartT);
        case 4:
            return DateDialog(mLastDateSetListener, fLastT);
        case 5:
            return TimeDialog(mLastTimeSetListener, fLastT);
        default:
            return null;
        }
    }
    
    @Override
    public boolean onLongClick(View view) {
    	// Long clicks are swallowed without an action.
    	return true;		// consumed
    }

    private void updatePercTxt() {
        util_base.setTxt(v(R.id.perc_done_txt), 
        	util_base.LimitStr(util_base.RS(R.string.perc_done), 12, 90, false, false, false));     
    }
    
    private void updateAllDay() {
    	int w = 94 + util_base.ExtDiff(this);
    	View V = v(R.id.allday_txt);
    	util_base.setW(V, w);
    }
    
    /**
     * Recomputes widths after a rotation or size change. tStatus is checked for null because only
     * the non-deletion path creates it.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	final String tag = TAG_S("onConfigurationChanged");
        util_base.Log_t_BEGIN(tag);
        
        util_base.setTitleW(this, vTitle);
    	tSubj.update();
    	tPerc.update(); updatePercTxt();
    	if (tStatus != null) tStatus.update();
    	util_disp.setPickW(this, R.id.pickTxtD); util_disp.setPickW(this, R.id.pickTxtS); updateAllDay();
    	accountEdit.update();
    	tasks.aa.tGrp.update();
    	util_tasks.fRmd.update(); util_tasks.fRR.update();
    	util_disp.setPickW(this, R.id.pickTxtR);
    	geoEdit.update(); locationEdit.update(); descEdit.update(); 
    	intervalEdit.update();
    	
        util_base.Log_t_END(tag);
    }
    
    /**
     * The pre-save checks come first. Otherwise the save question opens only when the form differs
     * from te_cur.
     */
    private boolean AskWhenChanged() {		// true, if a dialog asks first
    	if (saveCheck.other_activities()) return true;
    	boolean changed = !saveCheck.is_same();
        if (changed) new ask_back_set_srv(this);
        return changed;
    }
    
    @Override public void onBackPressed() {
        // Finishes directly only when no dialog was opened; otherwise the dialog decides.
        if (!AskWhenChanged()) menu_goto.AFinish(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final String tag = TAG_S("onCreate");
        util_base.Log_t_BEGIN(tag);
        // Registered first, because listeners and dialogs reach this activity through
        // tasks_edit_fA.
        util_base.tasks_edit_fA = this;
        saveCheck = new sv_class();
        
        if (tasks.aa != null) tasks.aa.fIndex = null;
        mLocationManager = null; mLocationListener = null;
        
        // In screenshot mode without a current task, a fixed demo task due tomorrow is built.
        if (screenshot.active() && (tasks_entry.te_cur == null)) {
        	tasks_entry te_first = tasks.InsertDefaultEntry();
        	tasks_entry.te_cur = new tasks_entry(null, te_first);
        	tasks_entry.te_cur.title = "Software Release";
        	tasks_entry.te_cur.loc = "Main Office";
        	tasks_entry.te_cur.dsc = setup.PrgVersions();
        	tasks_entry.te_cur.prio = 1;
        	tasks_entry.te_cur.status = 2;
        	tasks_entry.te_cur.due.assign(util_time.TodayMilli(false) + 86400 * 1000, "DATE");
        	tasks_entry.te_cur.hasAlarm = true; tasks_entry.te_cur.alarm = 120;
        }
        // How far te_cur's due is from util.te_cur_dueM, or 0 when that is unset. Start and end
        // are shifted by the same amount so their distance to due is kept. Example: a due two days
        // after dueM gives 172,800,000 ms, and start moves two days too.
        long due_diff = (util.te_cur_dueM == 0 ? 0 : tasks_entry.te_cur.due.TimeMilli() - util.te_cur_dueM);
        util_tasks.te_tmp = new tasks_entry(null, tasks_entry.te_cur, false, false, (tasks_entry.te_cur != null && tasks_entry.te_cur.isDup), true);
        if (tasks_entry.te_cur != null) util_tasks.te_tmp.acc_col = tasks_entry.te_cur.acc_col;
        // Same percent-to-status mapping as is_same_local, so an unedited task compares equal. It
        // is skipped for cancelled tasks.
        if (!util_tasks.te_tmp.cancel() && !util_base.empty(util_tasks.te_tmp.percent)) {
	 		if (util_base.eq(util_tasks.te_tmp.percent, "0")) util_tasks.te_tmp.status = 1;
	 		else if (util_base.eq(util_tasks.te_tmp.percent, "100")) util_tasks.te_tmp.status = 0;
	 		else util_tasks.te_tmp.status = 2;
		}
        if (util_tasks.te_tmp.baseDiff == 0) util_tasks.te_tmp.Get_BaseDiff();
        if (util_tasks.te_tmp.start.is_valid()) util_tasks.te_tmp.start.assign(tasks_entry.te_cur.start.TimeMilli() + due_diff, util_tasks.te_tmp.start.tz);
        if (util_tasks.te_tmp.end.is_valid()) util_tasks.te_tmp.end.assign(tasks_entry.te_cur.end.TimeMilli() + due_diff, util_tasks.te_tmp.end.tz);
        
        util_base.Log_t(tag, util_base.Ass("offs", util_base.RealStr(due_diff / 86400000f, 0, 4)) + " " +
        	util_base.Ass("due", util_tasks.te_tmp.due.disp()) + " " + util_base.Ass("dueM", util_base.RealStr(util.te_cur_dueM / 86400000f, 0, 4)) + " " +
        	util_base.Ass("start", util_tasks.te_tmp.start.disp()));
        screenshot.prep(this);
        
        setContentView(R.layout.tasks_edit);
        
        if (enabled.duringUpd) {
			// submit what was received during update to this activity
			System.out.println("DURING UPD TASKS: what=" + util.fWhat);
			if (util.fWhat >= 0) main_util.fUpdateNow.handleMessage(util_base.tasks_edit_fA, util.fWhat);
			System.out.println("DURING UPD TASKS (continue)");
		}
        
        util.ClrSyncTxt();
        
        vTitle = util_base.TitleDS(this, util_tasks.ds_TSK);
        
        util_base.ClickerSave(this);
        util_base.ClickerCancel(this);
        setup.delete_button = R.id.delete;
        Button delBut = util.ClickerDelete(this);
        // A new, non-duplicated task shows only hints in its text fields.
        boolean fNew = tasks_entry.te_cur.isNew && !tasks_entry.te_cur.isDup;
        tSubj = new TEdit(this, R.id.tasks_edit_subj, "", 195, false);
        SetText(tSubj.vField, util_tasks.te_tmp.title, "<subject>", fNew);											// title / hint
        updatePercTxt();
        // For a repeat deletion, the percent field is omitted, the delete button becomes undo, the
        // deleted note is shown, the settings are hidden and the second layout is used.
        boolean fCan = enabled.tasksRR && util_tasks.te_tmp.RR_del();
        if (!fCan) {
        	tPerc = new TEdit(this, R.id.tasks_percent, tasks_entry.te_cur.percent.v, 80, false);
        	tPerc.vField.setMaxLines(1);
        } else {
        	tPerc = TEdit.TE();		// empty edit = no %
        	delBut.setText(util_base.RS(R.string.undo_task));
        }
        util_base.VisibleGone(this, R.id.todo_deleted, fCan);
        util_base.VisibleGone(this, R.id.percent_complete, !fCan);
        util_base.VisibleGone(this, R.id.todo_status, !fCan);
        util_base.VisibleGone(this, R.id.tasks_settings, !fCan);		// allday, class
        
        // The account's groups are loaded before any group text is converted or checked.
        util_groups.Get_Groups(tasks.aa.fGrp, util_tasks.te_tmp.acc);
        LinearLayout layout1 = util_base.LL_(this, (fCan ? R.id.tasks_edit_layout2 : R.id.tasks_edit_layout1));
        if (!fCan) {
			if (enabled.tasksGroups) {
				String acc0 = (screenshot.active() ? screenshot.GMAIL() : util_tasks.te_tmp.acc.name);
				util_base.Log_t(tag, util_base.Apo(acc0));
				LinearLayout layout1a = util_base.LinLay_HOR(this);
		        layout1.addView(layout1a);
		        int col0 = util_tasks.te_tmp.acc_col;
		        // A stored colour of 0 counts as unset and is replaced by the default. fGet
		        // remembers whether a colour was stored.
		        boolean fGet = (col0 != 0);
		        if (!fGet) col0 = -16777216;
		        tasks.aa.col = col0;
				accountEdit.insert(this, layout1a, util_base.RS(R.string.account_title) + ":", "", 192, 300, true);
				accountEdit.title();
				accountEdit.VisibleGone(false);
				if (tasks.aa.acc == null) tasks.aa.acc = new account();
				if (!fNew) tasks.aa.acc.assign(util_tasks.te_tmp.acc);
				Button butAcc = util_disp.ButtonView(this);
		        util_base.setLayout(butAcc, 195, 45);
		        util_base.ButColorS(butAcc);
		        layout1a.addView(butAcc);
		        // When no account chooser is added, the account name is shown as a label instead
		        // (bold when coloured or stored), or the title is hidden if there is no name.
		        if (!tasks.aa.AddChoiceEntry(this, butAcc)) {
		        	if (!util_base.is_Null(acc0)) {
		        		TextView tAcc = util.BlkView(this, acc0, 12, 192, 40, false, true);
			        	util_base.setTxtSize(tAcc, 14);
			        	util_base.setGravity(tAcc, Gravity.LEFT);
			        	util_base.setColor(tAcc, tasks.aa.col);
			        	util_base.setBold(tAcc, (tasks.aa.col != 0 && tasks.aa.col != -16777216) || fGet);
				        layout1a.addView(tAcc);
				        accountEdit.vTitle2 = tAcc;
		        	} else
		        		util_base.VisibleGone(accountEdit.vTitle, false);
		        }
		        // The group text is derived from the category IDs and written to both te_cur and
		        // te_tmp, so unchanged groups compare equal in is_same_local.
		        String s = util_base.to_empS(util_groups.IDToGroupStr(tasks.aa.fGrp, tasks_entry.te_cur.acc, util_tasks.ds_TSK, tasks_entry.te_cur.categories));
				tasks_entry.te_cur.groupStr = s; util_tasks.te_tmp.groupStr = s;
		        tasks.aa.iAcc = tasks.aa.acc.name; tasks.aa.iGrp = s;
		        tasks.aa.tGrp.insert(this, layout1, util_base.RS(R.string.groups_title) + ":", s, 192, 300, true);
				tasks.aa.tGrp.title();
				util_base.Distance(this, layout1, 5);
			}
			util_tasks.fRmd.mins = util_tasks.te_tmp.alarm;
	 		util_tasks.fRmd.AddChoiceEntry(this, layout1, true);
        }
        // For an exception, shows its original occurrence time (orig plus baseDiff), prefixed by
        // the base task's title when the titles differ.
        if (enabled.tasksRR && util_tasks.te_tmp.RR_orig()) {		// present exception (orig)
        	LinearLayout layout1a = util_base.LinLay_HOR(this); layout1.addView(layout1a);
        	TextView tExc = util.BlkView(this, util_base.RS(R.string.exception) + ":", 14, 130, 30, true, true);
        	util_base.setPadding(tExc, 6, 0, 0, 0); layout1a.addView(tExc);
        	tasks_entry te_base = util_tasks.BaseTask(util_tasks.te_tmp.uid);
        	boolean same_title = te_base == null || util_base.eq(util_tasks.te_tmp.title, te_base.title);
			util_base.Log_t(tag, util_base.Ass("baseDiff", util_tasks.te_tmp.baseDiff));
			String disp = util_time.LDateTime(util_time.Time8601(util_time.TimeMilli(util_tasks.te_tmp.orig.time, false) + util_tasks.te_tmp.baseDiff, true),
				tzParams.tzP_secs(!util_tasks.te_tmp.orig.is_date(), false), true);
			if (!same_title) disp = util_base.StrMax(te_base.title, -20) + "\n" + disp;
        	TextView tDue = util.BlkView(this, disp, 14, 210, (same_title ? 30 : 45), true, true);
        	util_base.setPadding(tDue, 40, 10, 0, 0);
        	util_base.setColor(tDue, (fCan ? -65536 : -5193894));
        	layout1a.addView(tDue);
        }
        if (!fCan) {
        	// fCan now means the recurrence choice is available: recurrence is enabled and the
        	// task is not an exception.
        	fCan = enabled.tasksRR && !util_tasks.te_tmp.RR_orig();
        	if (fCan) util_tasks.fRR.AddChoiceEntry(this, layout1);
        	util_base.Log_t(tag, util_base.Bo("noOrig", fCan));
        	util_base.VisibleGone(this, R.id.te_gap, fCan);
			intervalEdit.insert(this, layout1, util_base.RS(R.string.interval) + ":", "", 192, 300, true);
			intervalEdit.title();
			LinearLayout layout2 = util_base.LL_(this, R.id.tasks_edit_layout2);
			geoEdit.vImg = util.ImgButton(this, R.drawable.here);
			util_base.setPadding(geoEdit.vImg, 0, 0, 5, 0);
			util_base.Clicker(this, geoEdit.vImg);
			geoEdit.insert(this, layout2, util_base.RS(R.string.geo_coord) + ":", "", 185, 255, true);
			geoEdit.title(); util_base.setColor(geoEdit.vField, -16776961);
			util_base.Distance(this, layout2, 4);
			locationEdit.insert(this, layout2, util_base.RS(R.string.location) + ":", "", 185, 300, true);
			locationEdit.title(); util_base.setColor(locationEdit.vField, -16776961);
			util_base.Distance(this, layout2, 4);
			descEdit.insert(this, layout2, "", "", 300, 300, true);
			descEdit.vField.setHorizontallyScrolling(false);
			util_base.Log_t(tag, util_tasks.te_tmp.rrule.disp());
			util_base.Log_t(tag, util_tasks.te_tmp.rrule.disp_all(null));
			SetText(intervalEdit.vField, "" + util_tasks.te_tmp.rrule.interval, "", fNew);	// empty
			String geo_s = util_tasks.te_tmp.geo_get();
			SetText(geoEdit.vField, geo_s, "<lat>   <long>", fNew);
			SetText(locationEdit.vField, util_tasks.te_tmp.loc, "<location>", fNew);
			SetText(descEdit.vField, util_tasks.te_tmp.dsc, "<text>", fNew);
		    // All-day follows the first valid of due or start; otherwise it follows last.
		    fAllDay = (util_tasks.te_tmp.due.is_valid() ? util_tasks.te_tmp.due.is_date() : 
		    	(util_tasks.te_tmp.start.is_valid() ? util_tasks.te_tmp.start.is_date() : util_tasks.te_tmp.last.is_date()));
		    updateAllDay();
	        util_base.Clicker(this, R.id.allday);
	        ((CheckBox) v(R.id.allday)).setChecked(fAllDay);
		    TodoStatus();
		    // Must run after fAllDay and the checkbox are set, because it uses fAllDay for the
		    // defaults and the zones.
		    TimeDate_PickerL();
		    Class_Disp(util_tasks.te_tmp.vis.i);
	        util_base.Clicker(this, R.id.class_pub);
	        util_base.Clicker(this, R.id.class_priv);
	        util_base.Clicker(this, R.id.class_conf);
        
        	// Run last, once the date flags are set, since visibility depends on them.
        	updateRmd_RR(this);
        }
        util_base.Log_t_END(tag);
    }

    @Override protected void onResume() {
    	super.onResume();
    	final String tag = TAG_S("onResume");
    	util_base.Log_t_BEGIN(tag);
    	
		util.TSyncIcon(this);
		screenshot.start();
		// In screenshot mode te_cur is cleared so that a later onCreate builds the demo task
		// again.
		if (screenshot.active()) tasks_entry.te_cur = null;
       	util_base.Log_t_END(tag);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();

    	final String tag = TAG_S("onDestroy");
        util_base.Log_t_BEGIN(tag);
        // Clears the shared activity reference and stops GPS updates so the listener no longer
        // receives fixes.
        util_base.tasks_edit_fA = null;
        try {
			if (mLocationManager != null) {
				mLocationManager.removeUpdates(mLocationListener);
				mLocationManager = null;
			}
			mLocationListener = null;
		} catch (Exception e) {
			uiapp.du.DebugStack(tag, e);
		}

        util_base.Log_t_END(tag);
    }
}
