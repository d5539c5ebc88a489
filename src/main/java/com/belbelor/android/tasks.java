/*
 * Shows and edits the task list. Rows are read from the tasks content provider into the shared
 * list tasks_entry.te_hd, recurring rows are expanded into dated instances, and the list is sorted
 * and fed to the adapter sA. onCreate runs Setup_Tasks, which resets the list and sets
 * fDS.fld_doInit so that a later init() call loads the data; doBrk stays true until onCreate
 * finishes and again after the last instance is destroyed, and it stops the search and calendar
 * loops. Searching runs in two phases: PrepWildcard computes matches, and DispWildcard turns them
 * into visibility and counts; each backs off while the other is active. Clicks, dialogs and menu
 * items change entries through tOp and the list, and UpdCur, run on resume and in Setup_Tasks,
 * applies what the edit screen left in tasks_entry.te_cur against the list entry te_loc.
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrolin.R;
import com.belbelor.BOOL;
import com.belbelor.INT;
import com.belbelor.ItemID;
import com.belbelor.SDK_def;
import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.account;
import com.belbelor.android.choice.active_acc;
import com.belbelor.android.choice.base_choice;
import com.belbelor.android.choice.ok_finish;
import com.belbelor.custom;
import com.belbelor.datastore;
import com.belbelor.during;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.list_STR;
import com.belbelor.list_util;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.uiapp;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.Semaphore;

//-----------------------------------------------------------------------------------
public class tasks extends Activity
        implements SDK_def, View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener
    {
    /**
     * Shared tasks datastore. This class reads and writes its search text and visibility (wc_*),
     * the limits limit1/limit2, the counters cN/cX, the search field reference and the fld_doInit
     * flag that gates init().
     */
    private static final datastore fDS= util_tasks.ds_TSK;
	/**
	 * Database info taken from slot 2 of db_info.fDBi; used here for account colors, the default
	 * account and the account check in RemAll.
	 */
	private static final db_info fDSi= db_info.fDBi[2];

	/**
	 * Options menu kept so item 21 can be retitled and sort items added later; cleared when the
	 * last instance is destroyed.
	 */
	private static Menu fM= null;
    /**
     * Raised for new entries and lowered for deletions in UpdCur and Remove_Loc; the value is only
     * logged.
     */
    private static int nTasks= 0;
    private static int lCnt= 0;                                  // number of created instances not yet destroyed
    /**
     * Set by the ChkOneAll dialog: true when the user chose to change all entries of a series.
     */
    public static boolean changeAll= true;

//---------------
	private static Activity fA_chk= null;
	/**
	 * Set by TogglePrio so that the next SvSort call re-sorts once even when the sort mode is
	 * unchanged; SvSort clears it.
	 */
	private static boolean fDoToggle= false;
//---------------
	private static tasks_ops tOp;
	/**
	 * Done button is shown only when the activity is not running as a widget.
	 */
	private static boolean fDoneVis;

	/**
	 * Computed when the delete dialog opens; decides whether choice 1 removes only the visible
	 * entries.
	 */
	private static boolean fWithSel= false;
//---------------
	private static EditText tasks_sv= null;
	/**
	 * Vertical layout that holds the entry views, returned by TasksLayout; the tail bar is shown
	 * relative to it.
	 */
	private static LinearLayout te_LL=null;

	/**
	 * List entry currently selected or being edited; UpdCur compares the working copy te_cur
	 * against it and then removes it from the list.
	 */
	private static tasks_entry te_loc=null;

	/**
	 * Both dialogs are inner-class instances created in Setup_Tasks; CallSel skips them while they
	 * are null.
	 */
	private static chg_tasks_entry chgEntryChoice=null;
	private static ChkOneAll chkOneAllChoice=null;

	private static TEdit tSearch= TEdit.TE();
	private static ImageView tSearch_img= null;

	/**
	 * Bottom bar used for loading, empty and no-account messages.
	 */
	private static tail fTail= new tail(false);

	/**
	 * Account given to entries created from the menu; InsertDefaultEntry fills it on first use.
	 */
	public static active_acc aa= new active_acc();

	/**
	 * Adapter for the list; created in init and passed to every NotifyChanged call.
	 */
	public static TasksFeeder sA= null;
	/**
	 * Set after init so that the next PrepWildcard pass rebuilds the calendar data once through
	 * UpdateCal.
	 */
	public static boolean do_UpdCal= false;

    /**
     * semaPrep and semaDisp count running prepare and display passes; each pass gives up when the
     * other counter is non-zero.
     */
    private static int semaPrep=0;
    private static int semaDisp=0;
    /**
     * semaP guards semaPrep and semaD guards semaDisp; ResumeTasks takes both, in the order semaP
     * then semaD.
     */
    private static Semaphore semaP= util_base.Init();
    private static Semaphore semaD= util_base.Init();
    /**
     * While true, PrepWildcard, DispWildcard and UpdateCal return early or leave their loops;
     * onCreate clears it only at its end.
     */
    private static boolean doBrk=true;

	private static String sysTZ= null;              // SystemTZ at onCreate()
//----------------
	private static String TAG_S(String s) { return util_base.TAG_Cl(tasks.class, s); }
//----------------
	private static void Time_BEGIN(String s) { SDK_util.Time_BEGIN(s, util_tasks.ds_TSK); }
	private static void Time_END(String s) { SDK_util.Time_END(s, util_tasks.ds_TSK); }

//----------------
    private View getView(int id) { return findView(this, id); }
    /**
     * All view lookups go through util_base.V_, so the static code can find views in whichever
     * activity is passed.
     */
    private static View findView (Activity a, int id) { return util_base.V_(a, id); }

//----------------

	private static void UpdateTasksCnt()

		//===============================

			{
            // Recounts entries for the current selection mode and copies the selected count into
            // fDS.cX, which DispWildcard also writes.
            util_tasks.fCNT.set(fDS.kSelectMode);
            fDS.cX= util_tasks.fCNT.fCnt_sel;
			}

//----------------

	private static void AdaptPrio(tasks_entry te_cur)

		//===========================================

				{
                // When a series base changes status, every list entry of that series (same uid per
                // RR_base(uid)) takes over the status before the counts are refreshed.
                if (te_cur.RR_base())
					{
					for (tasks_entry te : tasks_entry.te_hd)
						{
						if (te.RR_base(te_cur.uid)) { te.status= te_cur.status; }
						}
					}

                UpdateTasksCnt();
				}

//----------------

  	private static boolean ExcIdentical(LinkedList<tasks_entry> te_hd, tasks_entry te_cur)

    	{
    	// Returns true at the first list entry that has te_cur's uid, has no valid orig, and that
    	// eq_exc reports as equal to te_cur; TogglePrio uses it to drop an exception that no
    	// longer differs.
    	final String s= TAG_S("ExcIdentical");
    	util_base.Log_t_BEGIN(s);

		final STR excl= util_base.Str("-");

		boolean ret= false;
		list_util<tasks_entry> te_hd_u= new list_util<tasks_entry>(te_hd);
		// list_util walks the list with its own iterator; the loop stops at the first match.
		while (te_hd_u.hasNext())
			{
			tasks_entry te= te_hd_u.next();
			if (util_base.eq(te.uid, te_cur.uid) && !te.orig.is_valid() && te.eq_exc(te_cur, excl, true, false))
				{
				ret= true;
				break;
				}
			}

    	util_base.Log_t_END(s, util_base.Bo("ok", ret));
    	return ret;
		}

//----------------

	private static void DeleteEntry(tasks_entry te_cur)

		//=============================================

    	{
    	// Removes the entry from the list only; the stored record is handled by the caller through
    	// tOp. A null entry is ignored.
    	if (te_cur != null) { tasks_entry.te_hd.remove(te_cur); }
    	}

//----------------

 	private static void UpdateTitle(int n)

		//====================================

    	{
		// Nothing is drawn until an activity is registered in util_base.tasks_fA.
		final Activity fA= util_base.tasks_fA;
    	if (fA == null) { return; }

		if (hidden.N999) n=9999;
		String txt= util_base.disp_Nm(fDS, true);

		// n < 0 appends "..." (init passes -1 while loading), n > 0 appends the count, e.g. 12
		// gives name + "   " + Parans(12); 0 leaves the plain name.
		if (n < 0) { txt= txt + "   ..."; }
		if (n > 0) { txt= txt + "   " + util_base.Parans(n); }

		final View title= findView(fA, R.id.title);
		util_base.setTxt(title, txt);

		util_base.DownSize(title, txt, 175, 20, 10);
    	}

//----------------

	private static boolean ElemThere(LinkedList<tasks_entry> te_hd, tasks_entry te_cur)

		//=============================================================================

    	{
    	// True when some entry of the same series already has the same nextD, so TogglePrio does
    	// not insert the same occurrence twice.
    	for (tasks_entry te : te_hd)
    		{
    		if (te.RR_base(te_cur.uid) && te.nextD.eq(te_cur.nextD)) { return(true); }
    		}

    	return(false);
    	}

//----------------

	public static boolean full_te(tasks_entry te_cur)

		//==========================================

    	{
    	// An entry that already has a valid nextD counts as complete; otherwise the row addressed
    	// by its iID is read from the tasks URI and loaded with Dat_te. Returns whether a row was
    	// found.
    	if (te_cur != null && tzTime.is_valid(te_cur.nextD)) { return true; }

    	final Uri uri= Uri.withAppendedPath(util.TASKS_URI(), te_cur.iID);
    	final cur_util cu= new cur_util(uri, util_divers.TASKS_PROJ, null, null, true);
		final boolean found= cu.CStep();

		if (found)
			{
			te_cur.Dat_te(cu.cur, false, false, true, sysTZ, 'T');
			cu.CClose();
			}

		return(found);
    	}

//----------------

	private static void TogglePrio(final tasks_entry te)

		//==================================================

            {
            // Changes the status of one entry on a status click. A series base is first split off
            // into an exception copy, so that only this occurrence changes; the copy is dropped
            // again if it equals an existing entry. Otherwise the change is stored, and for a base
            // with no limit2 the next occurrence after now is generated.
            String s= TAG_S("TogglePrio");
			tasks_entry te_cur= te;
			boolean isUpd= true;

			// Sets status_kp before newStatus() is computed from the entry.
			te.status_kp= 2;

			int newStatus= te.newStatus();

			// Lets the next SvSort call re-sort even though the sort mode did not change.
			fDoToggle= true;
            boolean isBase= te.RR_base();
			// For a base, InsertEntry with isOriginal true returns a new exception copy with
			// cleared IDs and rule; the status change and the store update then apply to that
			// copy.
			if (isBase) { te_cur= InsertEntry(te, true, true, true, newStatus, true); }

			// aID is captured before any update, because UpdateFields receives it as the callback
			// ID.
			ItemID aID_cb= new ItemID(te_cur.aID);
			te_cur.status= newStatus;

			// When the exception copy duplicates an existing plain entry of the series, its stored
			// fields and the list entry are deleted, and no update follows.
			if (te_cur.RR_orig() && ExcIdentical(tasks_entry.te_hd, te_cur))
				{
				tOp.DeleteFields(aID_cb);
				DeleteEntry(te_cur);
				UpdateTasksCnt();

				util_base.Log_t(s, "double element deleted => isUpd= false");
				isUpd= false;
				}

			if (isUpd)
				{
				util_base.Log_t(s, "isUpd");
				// Loads the row when the entry lacks a valid date; nothing is written if the row
				// cannot be found.
				boolean full= full_te(te_cur);

				if (full)
					{
					te_cur.modified= util_base.Now();
					te_cur.status= newStatus;

					tOp.UpdateFields(te_cur, aID_cb, isBase);
                    AdaptPrio(te_cur);
					}

				// When limit2 is 0, AddEntry keeps one upcoming instance per series, so after this
				// occurrence turns into an exception the next one is generated here.
				boolean no_limit= (fDS.limit2 == 0);
				if (full && isBase && no_limit)
					{
					tzTime now= new tzTime(0,0,1,"");

					// Fresh copy of the original entry, used to compute the following occurrence.
					tasks_entry neu= new tasks_entry(null, te, te.isNew, te.isDel, te.isDup, true);
					long offs= te.RR_offs();

					// next instance ============================================================

					neu.nextD.assign(neu.start_due());

					// Mode 0 from RR_mode stops the advance loop at once, leaving nextD at
					// start_due.
					int mode= util_rrule.RR_mode(neu.rrule.get(), neu.nextD.GetTime(true), false);

					util_base.Log_t_BEGIN(s, util_base.Ass("mode", mode) + " / " + neu.nextD.disp("te.next") + " / " + now.disp("now"));

					// Steps through occurrences until the date is no longer older than now.
					while (mode > 0 && neu.nextD.olderThan(now))
						{
						syTime base= neu.nextD.GetTime(true);
						neu.nextD.time= util_rrule.RR_next(mode, base, neu.nextD.tz, now, neu.rrule, true);

						util_base.Log_t(s, "LOOP: " + util_base.Ass("mode", mode) + " / " + neu.nextD.disp("tx.next"));
						}

					util_base.Log_t_END(s, util_base.Ass("mode", mode) + " / " + neu.nextD.disp("tx.next"));

					// Occurrences that are stored as exceptions of the series are skipped.
					while (util_tasks.IsException(neu.uid, neu.nextD, null, false))
						{
						syTime base= neu.nextD.GetTime(true);
						neu.nextD.time= util_rrule.RR_next(mode, base, neu.nextD.tz, now, neu.rrule, true);

						util_base.Log_t(s, "while Exc: " + neu.nextD.disp("tx.next"));
						}

					// nextD was computed from start_due, so the series offset from RR_offs is
					// added back, as DoEntry does for every instance.
					neu.nextD.add_ms(offs);

					// insert entry ==============================================================

					if (!ElemThere(tasks_entry.te_hd, neu))
						{
						util_base.Log_t(s, "before InsertEntry: " + neu.nextD.disp("tx.next") + " " + util_base.Ass("status", te.status));
						InsertEntry(neu, true, te_cur.isNew, false, te.status, true);
						}
					}
				}

			// The adapter is refreshed whether or not anything was stored.
			TasksFeeder.NotifyChanged(sA);
			util_base.Log_t(s, te.nextD.disp("te_ORIG.next") + te_cur.nextD.disp("te.next") + " / " + util_base.Bo("isBase", isBase));
            }

//---------------------

	public static void CallSel(Activity act_call, tasks_entry te, boolean edit, boolean dbgDsp, boolean is_base)
		{
		// A long click on an entry that has no rule opens the copy/delete dialog instead of the
		// editor.
		if (is_base && !te.RR())
			{
			if (chgEntryChoice != null) { chgEntryChoice.call(act_call, te); }
			return;
			}

		// Keeps the clicked entry as te_loc and, when its data can be loaded, makes the working
		// copy te_cur for the edit screen; a missing last time on te_loc is filled from the copy.
		if (dbgDsp)
			{
			te_loc= te;
			if (full_te(te_loc))
				{
				tasks_entry.te_cur= new tasks_entry(null, te_loc, false, false, false, true);
				if (te_loc.last == null && tasks_entry.te_cur.last != null)
					{
					te_loc.last= new tzTime(tasks_entry.te_cur.last);
					}

				util_base.Log_t("CallSel", "te_cur: " + tasks_entry.te_cur.iID_() + " / " + tasks_entry.te_cur.aID_());
				}
			}

		// Editing an occurrence of a series whose base entry exists first asks whether to change
		// all entries or only this one.
		if (edit && enabled.tasksRR && te.RR() && util_tasks.BaseTask(te.uid) != null)
			{
			if (chkOneAllChoice != null) { chkOneAllChoice.call(act_call); }
			return;
			}

		// Clears the due time passed to the edit screen; ChkOneAll sets it for the whole-series
		// case.
		util.te_cur_dueM= 0;
		menu_goto.AGoto(act_call, edit ? tasks_edit.class : tasks_both.class, 18, false);
		}

//----------------
//----------------

	private void TFinish()

	//====================

			{
			//-----------------------------------------------------------------
			INT n= util_base.Int();
			// Recomputes the task count into fDS.cN before the activity is finished.
			util_tasks.TasksCnt(1, n, util_base.Str());

			fDS.cN= n.i;
			fDS.disp_cN_cX("TFinish");

			//-----------------------------------------------------------------
			menu_goto.AFinish(tasks.this);
			}

//----------------

	private void go_settings()

		{
		menu_goto.AGoto(this, fDS.settings_class, 14, datastore.ds_TSK.dsName, false);
		}

//----------------

	private void tSearch_Toggle()

		{
		// Flips search visibility, shows or hides the search block, and triggers a new search
		// pass.
		fDS.wc_vis ^= true;
		util_base.VisibleGone(tSearch.vBlk, fDS.wc_vis);
		fDS.wc_trigger();
		}

//----------------
//----------------

    @Override
	public void onClick(View v)

    //=====================

    	{
    	// The done button, search icon and settings button are handled first; any other view is
    	// taken to be the status control inside a list row.
    	if (v == getView(R.id.done))
			{
			TFinish();
			return;
			}

		if (v == tSearch_img)
			{
			tSearch_Toggle();
			return;
			}

		if (v == getView(R.id.set_tasks_sel))
			{
			go_settings();
			return;
			}


		// The row's child at index 7 is a TextView whose text is the list position; a missing view
		// or a negative value ends the click.
		RelativeLayout RL= (RelativeLayout)v.getParent();
		TextView tv= (TextView)RL.getChildAt(7); if (tv == null) { return; }

		int c= util_base.atoi("" + tv.getText());
		util_base.Log_t("onClick", "+++++ " + c + " +++++");
		if (c < 0) { return; }

		tasks_entry te= sA.getItem(c);
		// Series bases and their exceptions are not toggled from this click.
		if (te.RR_base() || te.RR_orig()) { return; }

		TogglePrio(te);
		}


//----------------

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int c, long arg3)

		{
		// Highlights the row and opens the entry; the editor is used when full display or direct
		// editing is enabled, otherwise the combined view.
		tasks_entry te = sA.getItem(c);

		TasksFeeder.bg_sel(sA, view);
		CallSel(this, te, tasks_entry.full() || enabled.direct_te, true, false);
		}

//----------------

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int c, long arg3)

		{
		// Long click passes is_base true, so entries without a rule get the copy/delete dialog;
		// returning true consumes the event.
		tasks_entry te= sA.getItem(c);

		TasksFeeder.bg_sel(sA, view);
		CallSel(this, te, false, true, true);
		return true;
		}

//----------------

	private static void RemAll(final boolean all)

		//==========================================

			{
			// Removes every entry, or only the visible ones when all is false, but only for
			// entries whose account has an inUse_index of 0 or more; stored fields are deleted
			// before each list removal.
			list_util<tasks_entry> te_hd_u= new list_util<tasks_entry>(tasks_entry.te_hd);
			while (te_hd_u.hasNext())
				{
				tasks_entry te= te_hd_u.next();
				if (all || te.isVis)
					{
					if (fDSi.inUse_index(te.acc, true) >= 0)
						{
						tOp.DeleteFields(te);
						// Removal goes through list_util's iterator, so the walk continues over
						// the rest of the list.
						te_hd_u.remove();
						}
					}
				}

			// The title shows the number of entries left after removal.
			int nHd= te_hd_u.size();
			fDS.wc_trigger();
			UpdateTitle(nHd);
			}

	private static boolean SelOK()

		//===========================

			{
			// True only when some but not all entries are visible, e.g. 3 of 10 gives true while
			// 10 of 10 or 0 of 10 gives false; only then does the delete dialog offer "delete
			// selected".
			int ones= 0;
			for (tasks_entry te : tasks_entry.te_hd)
				{
				if (te.isVis) ones++;
				}

			return(ones > 0 && ones < tasks_entry.te_hd.size());
			}

//=====================================================================
//=====================================================================

	public static void InsertEntry(LinkedList<tasks_entry> te_hd, tasks_entry te_neu, boolean dbgDsp)

    //================================================================================

    	{
    	// Status and sort data are assigned before the entry is appended; with a null list only
    	// the assignment happens.
    	String s= "InsertEntry / " + util_base.Bo(te_hd != null); Time_BEGIN(s);
        te_neu.assign_status_sort(dbgDsp);
        if (te_hd != null) { te_hd.add(te_neu); }
		Time_END(s);
    	}

//----------------

	private static tasks_entry InsertEntry(tasks_entry te, boolean all, boolean isNew, boolean isOriginal, int status, boolean dbgDsp)

		//=============================================
		// with "all": new instance of "te"
		// always place into list

		{
		// Adds te, or a copy of it when all is true, to te_hd and returns the added entry.
		tasks_entry te_neu;
		long offs;

		if (all)
			{
			te_neu= new tasks_entry(null, te, isNew, isNew, false, true);
			}
		else
			{
			te_neu= te;
			}

		te_neu.status= status;

		// Turns the entry into an exception: IDs and rule are cleared, and orig is set to nextD
		// minus the offset. For example, nextD 10:00 with a one-hour offset gives orig 09:00, due
		// 10:00 if due is valid, and start 09:00 if start is valid.
		if (isOriginal)
			{
	// exception
			offs= te_neu.RR_offs();
			te_neu.iID= "";
			te_neu.aID= "";

			te_neu.rrule.set(null);

			te_neu.orig.assign(te_neu.nextD);
			te_neu.orig.add_ms(-offs);

			if (te_neu.due.is_valid()) { te_neu.due.assign(te_neu.nextD); }
			if (te_neu.start.is_valid()) { te_neu.start.assign(te_neu.orig); }
			}

		InsertEntry(tasks_entry.te_hd, te_neu, dbgDsp);
		return(te_neu);
		}

//----------------

	private static tasks_entry DoEntry(tasks_entry te, tzTime nextD, long offs, boolean dbgDsp)
		{
        String s= TAG_S("DoEntry");

        Time_BEGIN(s);

		// Builds one instance of te dated nextD plus offs and appends it without a further copy
		// (all is false).
		tasks_entry te_inst=new tasks_entry(null, te);
		te_inst.nextD.assign(nextD);
		te_inst.nextD.add_ms(offs);

		InsertEntry(te_inst, false, false, false, te_inst.status, false);

		if (dbgDsp)
            { util_base.Log_t(s, te_inst.nextD.disp() + " " + util_base.Ass("offs", (float)(offs / 86400000L))); }

        Time_END(s);
		return(te_inst);
		}

//----------------

	private static tasks_entry AddEntry(tasks_entry te, tzTime fut)

		//====================================

    	{
		final String s= "AddEntry";
        Time_BEGIN(s);

    	// Unless RR_del holds, nextD is recomputed from start, due and the rule before any
    	// instance is built.
    	Time_BEGIN(s + " RR_time"); if (!te.RR_del()) { te.nextD = util_rrule.RR_time(te.start, te.due, te.start_due(), te.rrule.get(), false); } Time_END(s + " RR_time");
    	Time_BEGIN(s + " init");
    	tzTime start_due= te.start_due();
    	long offs= te.RR_offs();
		final boolean rr= te.RR_base();

		cur_util cu_exc= null;
		tzTime now= null, nextTmp= null;

		// For a series, the stored exceptions are opened once, and the lower bound now is the past
		// limit, raised to start_due when it would be earlier.
		if (rr)
			{
			Time_BEGIN(s + " past");
			cu_exc= util_tasks.PrepExceptions(te.uid);
			nextTmp= new tzTime(te.nextD);

			now= util_dat.PastLim(nextTmp.is_date());
			if (now.olderThan(start_due)) { now.assign(start_due); }
			Time_END(s + " past");
			}

	    final boolean no_limit1= (fDS.limit1 == 0);
	    final boolean no_limit2= (fDS.limit2 == 0);
        Time_END(s + " init");

		int mode= 0;
		if (rr)
			{
			Time_BEGIN(s + " basRR");
			// Moves nextD forward past exception dates; if this ends on an invalid date, the
			// earlier value saved in nextTmp is restored.
			mode= util_rrule.RR_mode(te.rrule.get(), te.nextD.GetTime(true), false);

			while (util_tasks.IsException(cu_exc, te.nextD, null, false))
				{
				syTime base= te.nextD.GetTime(true);
				te.nextD.time= util_rrule.RR_next(mode, base, te.nextD.tz, fut, te.rrule, true);
				}

			if (te.nextD.is_valid()) { nextTmp.assign(te.nextD); }
			else { te.nextD.assign(nextTmp); }
	        Time_END(s + " basRR");
			}

		tasks_entry te_first= null;
		int cyc=0;

		// Builds instances from nextD backward until the date falls before now. A non-recurring
		// entry, or a series with limit1 0, leaves after its first instance.
		while (!rr || !te.nextD.is_valid() || no_limit1 || !te.nextD.olderThan(now))
			{
			boolean isOutside= (rr && util_tasks.IsException(cu_exc, te.nextD, null, false));
			if (!isOutside)
				{
				tasks_entry te_instance= DoEntry(te, te.nextD, offs, false);
				if (te_first == null) { te_first= te_instance; }

				cyc++;
				if (no_limit1) { break; }
				}

			if (!rr || no_limit1) break;
			if (!te.nextD.is_valid() || te.nextD.eq(start_due))	break;
			// Hard stop after more than 180 instances, or when RR_time no longer changes the date.
			if (cyc > 180) break;

			tzTime prevNext= new tzTime(te.nextD);
			te.nextD= util_rrule.RR_time(te.start, te.due, te.nextD, te.rrule.get(), true);

			if (prevNext.eq(te.nextD)) { break; }
			}

		if (rr)
			{
			// Forward pass: it runs when limit2 is set, or when no instance built so far lies
			// after fut. It stops at an invalid date or past the future limit, and after the first
			// new instance when limit2 is 0.
			boolean is_future= (te_first != null && te_first.nextD.newerThan(fut));

			if (!no_limit2 || !is_future)
				{
				tzTime future= util_dat.FutureLim(nextTmp.is_date());
				boolean first= true;

				while (true)
					{
					nextTmp.time= util_rrule.RR_next(mode, nextTmp.GetTime(true), nextTmp.tz, fut, te.rrule, !first || te_first != null);
					boolean is_valid= nextTmp.is_valid();

					util_base.Log_x(s, util_base.ic_(cyc) + util_base.Apo("title", te.title) + " / " + nextTmp.disp("f.time") + " / " + future.disp("future") +
							" / offs=" + offs / 86400000f + " / " + util_base.Bo("ok", is_valid));

					if (!is_valid || (!no_limit2 && nextTmp.newerThan(future))) break;

					boolean isOutside= (rr && util_tasks.IsException(cu_exc, nextTmp, null, false));
					if (!isOutside)
						{
						tasks_entry te_instance= DoEntry(te, nextTmp, offs, false);
						if (te_first == null) { te_first= te_instance; }

						cyc++;
						if (no_limit2) { break; }
						}

					first= false;
					}

				// If every date was excluded, an instance with no date and zero offset is still
				// inserted, so the series stays in the list.
				if (te_first == null) { te_first= DoEntry(te, null, 0, false); }
				}
			}

		// The exception cursor is only opened for series, so it is closed only when present.
		if (cu_exc != null) { cu_exc.CClose(); }

        Time_END(s);
		return(te_first);
		}

//----------------

	public static tasks_entry InsertDefaultEntry()

		//==============================================

		{
		// Account falls back from the remembered account to the default from fDSi, and finally to
		// an empty account object.
		if (aa.acc == null) { aa.acc= fDSi.default_acc(true); }
		if (aa.acc == null) { aa.acc= new account(); }

		util_base.Log_t("InsertDefaultEntry", aa.acc.disp());

		// Placeholder entry added to the list; onOptionsItemSelected then builds the working copy
		// te_cur from it for the edit screen.
		tasks_entry te_neu= new tasks_entry(null, null, true, true, false, true);
		te_neu.acc.assign(aa.acc);

		InsertEntry(te_neu, false, false, false, te_neu.status, true);
		return(te_neu);
		}

//----------------

	private static void Remove_Loc(tasks_entry te)

		//===========================================

		{
		final String s= TAG_S("Remove_Loc");
		// A null entry is ignored; nTasks is lowered only for entries where RR_del holds.
		if (te == null) { return; }

		boolean isDel= te.RR_del();

		util_base.Log_t(s, util_base.iID_(te.iID));
		tasks_entry.te_hd.remove(te);
		if (isDel) { nTasks--; }

		util_base.Log_t(s, util_base.Ass("nTasks", nTasks) + " / " + util_base.Bo("isDel", isDel));
		}

//----------------

	private static void Remove_Exc(String uid, String iID)

		//===============================================

			{
			// Deletes every exception of series uid (an entry with a valid orig) except the one
			// whose iID equals the given iID, both in the store and in the list.
			final String s= TAG_S("Remove_Exc");
			ListIterator<tasks_entry> it= tasks_entry.te_hd.listIterator();
			while (it.hasNext())
				{
				tasks_entry te= it.next();
				if (!util_base.eq(te.uid, uid)) { continue; }

				boolean bas= util_base.eq(te.iID, iID);

				util_base.Log_t(s, util_base.StrBlk(te.iID, 3) + " " + util_base.Bo("bas", bas) + " " + util_base.Apo("rr", te.rrule.get()) + " " + te.orig.disp() + " " + util_base.Apo(te.title));

				if (!bas && te.orig.is_valid())
					{
					tOp.DeleteFields(te);
					Remove_Loc(te);

					// Remove_Loc changes te_hd directly, so the iterator is recreated after each
					// removal instead of reusing the invalidated one.
					it= tasks_entry.te_hd.listIterator();
					}
				}
			}

//----------------

	private static void CheckStart(final tasks_entry te, tasks_entry te_cmp)

		//=============================================================

			{
			// Handles exceptions that sit on or before the start of series te. With te_cmp given,
			// it runs only when te_cmp's orig equals that start.
			final String s= TAG_S("CheckStart");
			util_base.Log_t(s, util_base.Bo("te_cmp", te_cmp != null));

			if (te == null) { return; }

			tzTime start= te.start_due();
			if (te_cmp != null)
				{
				util_base.Log_t(s, start.disp("t") + " / " + te_cmp.orig.disp("te_cmp.orig"));
				if (!start.eq(te_cmp.orig)) { return; }
				}


			util_base.Log_t_BEGIN(s, "ACTIVE");

			ListIterator<tasks_entry> it= tasks_entry.te_hd.listIterator();
			while (it.hasNext())
				{
				tasks_entry te_exc= it.next();

				if (!util_base.eq(te_exc.uid, te.uid)) { continue; }

				boolean bas= te_exc.RR_orig();
				boolean old= (te_exc.orig != null && te_exc.orig.newerThan(start));

				// Only exceptions with an iID whose orig is not after the series start are
				// handled.
				if (!bas || old || util_base.empty(te_exc.iID)) { continue; }

				// Next occurrence after the current start; an empty result means the series has no
				// further dates.
				String nx= util_rrule.RR_next(start, te.rrule.get());
				util_base.Log_t(s, util_base.Apo("nx", nx));

				boolean restart_base= false;

				// An exception on the start itself that is still valid stays. Otherwise, with no
				// next date the whole series is deleted, and with a next date the series moves to
				// it: start becomes nx and due becomes nx plus the offset.
				if (te_exc.orig != null && te_exc.orig.eq(start))	// base time = exception time
					{
					if (te_exc.valid())
						{
						util_base.Log_t(s, "not deleted exdate: " + te_exc.start_due().disp());
						continue;
						}

					restart_base= util_base.empty(nx);
					if (restart_base)
						{
						tOp.DeleteFields(te);
						Remove_Loc(te);

						if (util_base.empty(te_exc.iID) && te_cmp != null)
							{
							util_base.Log_t(s, "REMOVE te_cur: " + tasks_entry.te_cur.iID_() + " / " + tasks_entry.te_cur.aID_());
							tOp.DeleteFields(tasks_entry.te_cur);
							}
						}
					else
						{
						long offs= te.RR_offs();

						util_base.Log_t(s, te.start.disp("start") + " " + te.due.disp("due") + " " + offs / 86400000f + " (before)");

						te.start.assign(nx);
						te.due.assign(nx);
						te.due.add_ms(offs);
						te.modified= util_base.Now();

						util_base.Log_t(s, te.start.disp("start") + " " + te.due.disp("due") + " (after)");

						tOp.UpdateFields(te, new ItemID(te.iID), false);
						}
					}

				// The handled exception is always deleted; the loop ends if the series itself was
				// removed, else the iterator restarts because the list changed.
				tOp.DeleteFields(te_exc);
				Remove_Loc(te_exc);

				util_base.Log_t(s, util_base.Bo("empNx", restart_base) + " " + util_base.Apo("nx", nx));
				if (restart_base) break;

				it= tasks_entry.te_hd.listIterator();
				}

			util_base.Log_t_END(s, "ACTIVE");
			}

//----------------

	private static boolean UpdCur(BOOL isBase, BOOL isOrig)

		//==========================================================

			{
            // Applies the edit screen's result: te_cur is the edited copy and te_loc the list
            // entry it came from. isBase and isOrig report back whether a series base or exception
            // was involved, and SvSort then reopens the activity. Returns true when something was
            // deleted or saved.
            final String s= TAG_S("UpdCur");
			final tasks_entry te_cur= tasks_entry.te_cur;
			boolean sav= false;

			if (te_cur == null) { return (false); }

			boolean isNew= te_cur.isNew;
			boolean isDel= te_cur.isDel;

			if (isNew) { nTasks++; }
			if (isDel) { nTasks--; }

			util_base.Log_t(s, util_base.Bo("isNew", isNew) + " / " + util_base.Bo("isDel", isDel) + " / " + util_base.iID_(te_cur.iID) + " / " + util_base.aID_(te_cur.aID) + " / " + util_base.Ass("nTasks", nTasks)
                    + " ----------------------------------------"
                    );

			// Deletion: te_cur's record is removed along with te_loc. If te_loc was a series base,
			// or the series has no base, all its exceptions go too. A missing te_loc forces isOrig
			// so that the list is rebuilt.
			if (isDel)
				{
				String uid= te_cur.uid;
				boolean base= (tasks_entry.RR_base(te_loc) || util_tasks.BaseTask(uid) == null);

				isBase.flag= te_cur.RR_base();
				isOrig.flag= te_cur.RR_orig();

				tOp.DeleteFields(te_cur);
				if (te_loc == null) isOrig.flag= true;
				Remove_Loc(te_loc);

				if (base) Remove_Exc(uid, null);
				fDS.wc_trigger();
				}
			else
				{
				// Saves only when te_cur differs from te_loc.
				sav= (!te_cur.eq(te_loc, true));
				util_base.Log_t(s, util_base.aID_(te_cur.aID) + " / " + util_base.Bo("isSav", sav) + " / " + util_base.Bo("isNew", isNew));

				if (sav)
					{
					boolean te_loc_RR_base= tasks_entry.RR_base(te_loc);

					util_base.Log_t(s, "SAV: " + te_cur.start.disp("start"));
					te_cur.modified= util_base.Now();

					ItemID aID_cb= new ItemID(te_cur.aID);

					// New entries get their ID back through aID_cb, and SavID is called after it.
					tOp.UpdateFields(te_cur, aID_cb, isNew);
					if (isNew)
						{
						te_cur.aID= aID_cb.item;
						tOp.SavID();
						}

					Remove_Loc(te_loc);

			        isBase.flag= te_cur.RR_base();
					isOrig.flag= te_cur.RR_orig();

					tzTime start= te_cur.start;
					tzTime nextD= te_cur.nextD;
					tzTime due= te_cur.due;
					tzTime orig= te_cur.orig;

					util_base.Log_t(s, "SAV: " + start.disp("start"));
					util_base.Log_t(s, "SAV: " + due.disp("due"));
					util_base.Log_t(s, "SAV: " + nextD.disp("nextD"));
					util_base.Log_t(s, "SAV: " + orig.disp("orig"));

					util_base.Log_t(s, "SAV: " + util_base.Bo("te_cur.RR_base", isBase.flag) + " " + util_base.Bo("te_loc.RR_base", te_loc_RR_base) + " / " +
								util_base.iID_(te_cur.iID) + " / " + util_base.aID_(te_cur.aID) + " / " + util_base.Bo("te_loc", te_loc != null) + " " + util_base.Bo("te_cur.isNew", te_cur.isNew));

					te_cur.get_m_next();
					// The saved entry is re-added as a copy, with status and sort data assigned,
					// after te_loc was removed; te_cur itself is cleared below.
					InsertEntry(te_cur, true, false, false, te_cur.status, false);

					// For an entry where RR_del holds: without a base entry, the series' other
					// exceptions are removed; otherwise CheckStart decides if the base start must
					// move.
					if (te_cur.RR_del())
						{
						tasks_entry te_bas= util_tasks.BaseTask(te_cur.uid);

                        util_base.Log_t(s, "sav: RR_del(): te_bas=" + (te_bas != null));
						if (te_bas == null)
							{
							Remove_Exc(te_cur.uid, te_cur.iID);
							}
						else CheckStart(te_bas, te_cur);
						}

					if (isBase.flag)
                        {
                        util_base.Log_t(s, "sav: RR_base()");
                        CheckStart(te_cur, null);
                        }
					else
						{
						// An entry that was a series base before the edit but is not one now loses
						// its stored exceptions.
						if (te_loc_RR_base)
                            {
                            util_base.Log_t(s, "sav: RR_base() EARLIER");
                            Remove_Exc(te_cur.uid, te_cur.iID);
                            }
						}

                    fDS.wc_trigger();
					}
				}

			// Flags are reset and te_cur cleared so that a later resume does not apply the same
			// edit twice.
			te_cur.isDel= false;
			te_cur.isNew= false;

			tasks_entry.te_cur= null;

			util_base.Log_t(s, util_base.Bo("isSav", sav) + " " + util_base.Bo("isDel", isDel));
			return sav || isDel;
			}

//----------------

	public static LinearLayout TasksLayout(Activity a, final boolean is_widget)

		//===========================================================================

            {
           	LinearLayout tasks_search= null;

			// Installs the tasks layout and its title, sync and done parts. In widget mode the
			// settings button is hidden and the bare search container is returned.
			screenshot.prep(a);
			a.setContentView(R.layout.tasks);

			util_base.TitleW(a);
            util_base.SyncIcon(a);
			util.ClrSyncTxt();
			util.ClickerDone(a);

			util_base.BlkWidth(a, R.id.blk, 0);

			View settings= tasks.findView(a, R.id.set_tasks_sel);
			util_base.VisibleGone(settings, !is_widget);

			if (!is_widget)
				{
				fDS.settings_class= settings_tasks.class;
				util_base.Clicker(a, settings);
				util_base.setColorBG(settings, 0);
				}

//--------------
			tasks_search= util_base.LL_(a, R.id.tasks_search);

			if (is_widget) return(tasks_search);

//-------- screenshot ---------------------------------
			if (screenshot.active())
				{
				// Screenshot modes fix the search text, so that mode 0 shows a filtered list.
				if (screenshot.fMode == 0) { fDS.wc_search_txt= "concert"; }
				if (screenshot.fMode == 1) { fDS.wc_search_txt= ""; }
				}
//-----------------------------------------------------


			if (!is_widget)
				{
				// Builds the search field with its icon; the search block starts visible only when
				// a search text is already set.
				int blkW= 2;
				util_base.Distance(a, tasks_search, blkW);
				tSearch.insert(a, tasks_search, 0, fDS.wc_search_txt, 0, 268, true);
				fDS.wc_vis= !util_base.empty(fDS.wc_search_txt);

				int searchIcon= util_base.v4.isDarkMode() ? R.drawable.search_dark : R.drawable.search;

				tasks_sv= tSearch.vField;
				tSearch_img= util.ImgView(a, searchIcon);
				util_base.v4.notDark(tSearch_img);
				util_base.Clicker(a, tSearch_img);
				tSearch.vBlk.addView(tSearch_img);
				util_base.VisibleGone(tSearch.vBlk, fDS.wc_vis);

				util_base.Distance(a, tasks_search, blkW);
				}
//--------------------------
			if (!is_widget) { util.Sep_Line(a, tasks_search, 3, 0); }

			// Entries go into a new vertical layout appended below the search area.
			LinearLayout te_LL= util_base.LinLay_VER(a);
			tasks_search.addView(te_LL);

			return te_LL;
            }

//----------------

	private static void InsertEntryS(String title, String loc, String dsc, int prio, int status, long time, String date)

		//===================================================================================================================

			{
			// Builds a sample entry with due and next date set to time, then inserts it as a new
			// copy.
			tasks_entry te_new= new tasks_entry(null);
			te_new.title= title;
			te_new.loc= loc;
			te_new.dsc= dsc;
			te_new.prio= prio;
			te_new.status= status;

			te_new.due.assign(time, date);
			te_new.nextD.assign(te_new.due);
			te_new.get_m_next();
			te_new.Set_Due(true);

			InsertEntry(te_new, true, true, false, te_new.status, false);
			}

//----------------

	private static void Screenshot_Entries()

		//=====================================

			{
			// Offsets are in milliseconds: due one day after today, one week after now, and five
			// days before today plus twelve hours.
			tasks_entry.now_base();

			InsertEntryS("Software Release", "Main Office", setup.PrgVersions(), 1, 2, tasks_entry.today + 86400000L, "DATE");
			InsertEntryS("Holiday trip", "Lucerne", "Concert in KKL", 5, 1, tasks_entry.now + 604800000L, "");
			InsertEntryS("Lunch with Alex", "Japanese restaurant", "", 0, 0, tasks_entry.today - 432000000L + 43200000L, "");
			}

//----------------

   	private static void Create_DueRR(tasks_entry te)

   		//======================================

   			{
   			// Only series whose start and due differ get a separate due rule. It uses the start
   			// rule's mode applied to the due time, and copies tUNT from the main rule.
   			if (tzTime.eq(te.start, te.due)) return;

   			syTime base_start= te.start.GetTime(true);
   			syTime base_due  = te.due.GetTime(true);
   			int mode= util_rrule.RR_mode(te.rrule.get(), base_start, false);

   			tzTime tUNT= new tzTime(te.rrule.tUNT);

   	   		te.rrule_due= new rrule_entry();
   	   		te.rrule_due.set(util_rrule.RR_assign(mode, base_due));
   	   		te.rrule_due.tUNT.assign(tUNT);
   	   		te.rrule_due.update();
   	   		}

//----------------

	private static void UpdateCal()

		//==============================

		{
		// Rebuilds tOp.tsc from every loaded entry; nothing runs while doBrk is set or in
		// screenshot mode.
		if (doBrk || screenshot.active()) return;

		final String s= "UpdateCal";

        util_base.Log_t_BEGIN(s);
//----------------

        Time_BEGIN("tOp.tsc init");
        tOp.tsc= new tasks_cal('-');
        Time_END("tOp.tsc init");

        int iTot= 0;
        int UUTSK_c= 0;

        for (tasks_entry te : tasks_entry.teLi_upd)
        	{
        	if (doBrk) break;
        	iTot++; if (iTot % 100 == 0) { util_base.Log_t(s, util_base.Ass("iTot", iTot)); }

        	if (te.valid_start() && te.valid_due() && te.RR_base())
                {
        		Time_BEGIN("tOp.tsc due rr"); Create_DueRR(te); Time_END("tOp.tsc due rr");
                }
        	Time_BEGIN("tOp.tsc update");
        	// UUTSK_c counts the entries that update accepted and is passed as the next index.
        	if (tOp.tsc.update('R', UUTSK_c, te)) UUTSK_c++;
        	Time_END("tOp.tsc update");
        	}

//----------------------
        if (!doBrk)
        	{
        	util_base.Log_t_BEGIN("tOp.tsc fin");Time_BEGIN("tOp.tsc fin");
        	tOp.tsc.finalize('E');
        	Time_END("tOp.tsc fin");util_base.Log_t_END("tOp.tsc fin");
        	}
//----------------

        util_base.Log_t_END(s, util_base.Bo("doBrk", doBrk));
        }

//----------------

	private static boolean tasks_inUse(cur_util cu, int acc_drop, account acc_sealed)

    //===============================================================================

    	{
    	// With groups disabled every row passes; acc_drop 0 rejects all rows. A sealed account
    	// admits only its own rows, and otherwise is_inUse decides.
    	if (!enabled.tasksGroups) { return true; }

    	if (acc_drop == 0) { return(false); }

    	return (acc_sealed != null ? acc_sealed.eq(cu.DatAcc()) : util_divers.is_inUse(2, cu, true));
    	}

//----------------

    public static void init()

    //===============================

    	{
    	final Activity fA= util_base.tasks_fA;
    	if (fA == null) { return; }

    	// Shows "..." first; once fld_doInit is false the list was already loaded, so the call
    	// only updates the title.
    	UpdateTitle(-1);              // add "..."
    	if (!fDS.fld_doInit) { return; }

    	util_base.Time_BEGIN_Statistics();
        Time_BEGIN("init");
        if (main_util.ValidLicense(fA, false, true, fDS.extras_masked(), true))
			{
			if (!screenshot.active())
				{
				tasks_entry.teLi_upd= new LinkedList<tasks_entry>();

			    fDSi.dbN_ext= 2;
				fDSi.update();

				tasks_entry.SetVisParams();

				final tzTime now= new tzTime(0,0,1,"");

				final int sortMode= tasks_entry.sortMode;
				// sortMode 0 orders by priority, 1 by title, 2 by due, each with the other two as
				// tie-breakers; any other value passes null.
				final String base= sortMode == 0 ?
					util_base.CombineCo("priority ASC", "due ASC", "title ASC") : (sortMode == 1 ?
					util_base.CombineCo("title ASC", "due ASC", "priority ASC") : (sortMode == 2 ?
					util_base.CombineCo("due ASC", "priority ASC", "title ASC") : null));

				final Uri uri= util.TASKS_URI();

				Time_BEGIN("cu"); cur_util cu= new cur_util(uri, util_divers.TASKS_PROJ, null, base, false); Time_END("cu");

				datastore ds_TSK= util_tasks.ds_TSK;
				int acc_drop= provisioning.BelbeLor_Only(ds_TSK, false, null);

			  	account acc_sealed= null;
			  	if (ds_TSK.sealed_1.i >= 0) { acc_sealed= ds_TSK.u.get_account(ds_TSK.sealed_1.i); }

				boolean rr_fnd= false;
				// First pass: rows with an empty cursor column 16 become entries, and the list
				// gets them only when wAll or wRR is set or RR_ignore is false. Rows with that
				// column filled, when tasksRR is enabled, only set rr_fnd.
				while (cu.CStep())
					{
					if (!tasks_inUse(cu, acc_drop, acc_sealed)) { continue; }

					Time_BEGIN("go thru");
					boolean check_rr_fnd= (enabled.tasksRR && !util_base.empty(util_dat.Dat(cu.cur, 16)));

					if (check_rr_fnd) { rr_fnd= true; }
					else	{
							tasks_entry te= new tasks_entry();
							te.Dat_small(cu.cur, sysTZ);

							if (tasks_entry.wAll || tasks_entry.wRR || !te.RR_ignore())
								{
								Time_BEGIN("acc"); te.AccCol(fDSi); Time_END("acc");
								tasks_entry.te_hd.add(te);
								}

							// teLi_upd receives every loaded row, even ones hidden from te_hd;
							// UpdateCal works from it.
							tasks_entry.teLi_upd.add(te);
							}
					Time_END("go thru");
					}

				if (rr_fnd)
					{
					Time_BEGIN("rr_fnd");

					// Second pass over the same cursor from the start: each row with column 16
					// filled is expanded by AddEntry into instances, then the row entry itself is
					// added.
					cu.first= true;
					while (cu.CStep())
						{
						if (!tasks_inUse(cu, acc_drop, acc_sealed)) { continue; }

						if (util_base.empty(util_dat.Dat(cu.cur, 16))) { continue; }

						Time_BEGIN("go thru rr");

						tasks_entry te= new tasks_entry();
						te.Dat_te(cu.cur, false, false, true, sysTZ, 'T');
						te.AccCol(fDSi);

						AddEntry(te, now);
						tasks_entry.te_hd.add(te);

						te.is_b___= true;
						tasks_entry.teLi_upd.add(te);
						Time_END("go thru rr");
						}
					Time_END("rr_fnd");
					}

		    	cu.CClose();
		    	// Sorting also assigns status, so the list is ready before the adapter is created.
		    	TasksSort(true);
	        	}

	        sA= new TasksFeeder(fA);
 		    do_UpdCal= true;
			}

    	UpdateTitle(util_base.Len(tasks_entry.teLi_upd));
        fTail.invisible_bar();
    	during.spinner= false;

    	// Cleared so that later calls only refresh the title.
    	fDS.fld_doInit= false;

        Time_END("init");
        util_base.Time_END_Statistics();
    	}

//----------------

	public static boolean PrepWildcard()

		//=================================

		{
		if (doBrk) return true;
		final String s= "PrepWildcard";

		tasks_entry.SetVisParams();

		// Holds semaP for the whole pass; if a display pass is running, the counter is undone and
		// false is returned.
		util_base.P(semaP);
		semaPrep++;

		if (semaDisp > 0)
			{
			semaPrep--;
			util_base.V(semaP);
			util_base.Log_t_END(s, "break");
			return false;
			}

		util_base.Time_BEGIN_Statistics();
		Time_BEGIN(s);
		final Activity fA= util_base.tasks_fA;
		// Runs the calendar rebuild once after init, before matching.
		if (do_UpdCal && fA != null) { UpdateCal(); do_UpdCal= false; }

		boolean te_hd_ok= (tasks_entry.te_hd != null);
		boolean a_ok= (util_base.tasks_fA != null);
		if (te_hd_ok && a_ok)
			{
			boolean break_now= false;
			boolean crashed= false;
			// The pass repeats when the search field text changed during it, so that matches use
			// the latest text.
			do	{
				fDS.wc_updated();
				tasks_entry.prep_wc(true, break_now);

				final int len= util_base.Len(tasks_entry.te_hd);
				int selCt=0; int findCt=0;
				try	{
					break_now= false;
					for (tasks_entry te : tasks_entry.te_hd)
						{
						if (doBrk) break;

						Time_BEGIN(s + " selVis");
						te.txtVis_prep= false;
						te.isFnd_prep= false;

						// Selection comes from SelVis. Text matching runs only for selected
						// entries, or for all when wm is 1: description, location, priority and
						// due text give txtVis_prep, and the title only adds to isFnd_prep.
						te.isSel_prep= te.SelVis();

						if (te.isSel_prep) { selCt++; }
						Time_END(s + " selVis");

						if (te.isSel_prep || tasks_entry.wm == 1)
							{
							if (te.dsd == null) { te.Set_Due(false); }

							Time_BEGIN(s + " match");
							te.txtVis_prep=
								tasks_entry.wc.match(te.dsc, false) ||
								tasks_entry.wc.match(te.loc_geo(), false) ||
								(tasks_entry.with_prio && te.prio_match()) ||
								tasks_entry.wc.match(te.dsd, false);

							te.isFnd_prep= te.txtVis_prep || tasks_entry.wc.match(te.title, false);
							if (te.isFnd_prep) { findCt++; }
							Time_END(s + " match");
							}

						te.span_prep();

						Time_BEGIN(s + " el");
						boolean changed= false;
						// The search field is re-read only when the list length is a multiple of
						// 10; an exception there leaves the search text unchanged.
						if (len % 10 == 0 && fDS.fld_search != null)
							{
							try { util_base.assign_fld_search(fDS); }
							catch (Exception e) { }      // search text stays unchanged

							changed= fDS.wc_changed();
							}
						Time_END(s + " el");

						if (changed) { break_now= true; break; }
						}
					}
				catch (Exception e)
					{
					util_base.Log_t(s, "crash " + selCt + " " + findCt);
					uiapp.du.DebugStack(s, e, true);
					// The first exception restarts the pass; a second one ends the loop, because
					// break_now becomes false once crashed is true.
					break_now= !crashed;
					crashed= true;
					}
				}	while (break_now);
			}

		Time_END(s);
		util_base.Time_END_Statistics();

        // Releases the prepare marker taken at the start, letting display passes run again.
        semaPrep--;
        util_base.V(semaP);

		return true;
		}

//----------------

	public static boolean DispWildcard()

		//=================================

		{
		if (doBrk) return true;

		if (tasks_entry.te_hd == null) { return true; }

        // Returns false without changing anything while a prepare pass is running.
        util_base.P(semaD);
        semaDisp++;
        if (semaPrep > 0)
        	{
        	semaDisp--;
            util_base.V(semaD);
            return false;
        	}

        final String s= "DispWildcard";
		util_base.Time_BEGIN_Statistics();
		Time_BEGIN(s);

		int len= util_base.Len(tasks_entry.te_hd);
		int nVis= 0, nSel= 0, nTotVis=0, nTotSel=0;

		list_STR li_vis= new list_STR();
		list_STR li_sel= new list_STR();

		for (tasks_entry te : tasks_entry.te_hd)
			{
			if (doBrk) break;

			// Visible means found by the search and either selected, or wm differs from wMode and
			// the entry is not ignored; highlight spans are copied only for visible entries.
			boolean vis= te.isFnd_prep && (te.isSel_prep || (tasks_entry.wm != tasks_entry.wMode && !te.RR_ignore()));
			if (te.isSel_prep) nTotSel++;
			if (vis) nTotVis++;

			te.isVis= vis;

			te.spanTit= vis ? te.spanTit_prep : null;
			te.spanDsc= vis ? te.spanDsc_prep : null;
			te.spanLoc= vis ? te.spanLoc_prep : null;
			te.spanTim= vis ? te.spanTim_prep : null;

			te.isStartOnly= (vis && te.valid_start() && !te.valid_due());

			// Only series bases with a valid nextD are counted here, with their uids collected
			// once each.
			boolean isBase= (tzTime.is_valid(te.nextD) && te.RR_base());
			if (!isBase) continue;

			nVis++; li_vis.insertUnique(util_base.Str(te.uid, true));
			if (te.isSel_prep) { nSel++; li_sel.insertUnique(util_base.Str(te.uid, true)); }
			}

		fDS.wc_updated();
		semaDisp--;
        util_base.V(semaD);

		{
		// Collapses instances to one per series: for 20 entries with 6 base instances from 2
		// series, nVis = 20 + (2 - 6) = 16. nSel does the same from the selected total.
		nVis= len + (li_vis.size() - nVis);
		nSel= nTotSel + (li_sel.size() - nSel);
		}

		fDS.cX= nSel;

		Activity a= util_base.tasks_fA;
		// The title shows the raw visible count, while the bar gets the collapsed count.
		UpdateTitle(nTotVis);

		DispBar(a, nTotVis, nVis);
		TasksFeeder.NotifyChanged(sA);

		screenshot.start();
		Time_END(s);
		util_base.Time_END_Statistics();

		return true;
		}

//----------------

	private static void DispBar(Activity a, int nTotVis, int nVis)

		//================================================================

			{
			// empty is true when nVis is positive. With nothing visible this selects search_empty;
			// otherwise tasks_empty or no_active_acc, depending on the account. The init message
			// replaces any choice while the engine is unconnected or initializing.
			boolean empty= (nVis > 0);

			int resID= 0;
			if (nTotVis == 0)
				{
				resID= empty ? R.string.search_empty : (util_tasks.ds_TSK.Account_ok(true) ? R.string.tasks_empty : R.string.no_active_acc);
				}

			if (!setup.engineConnected || during.init()) { resID= R.string.init; }

			fTail.visible(a, te_LL, resID, nTotVis == 0, empty, false);
			}

//=====================================================================
//=====================================================================

	private static void PrepMilli()

		//=================================

			{
			for (tasks_entry te : tasks_entry.te_hd)
				{
				Time_BEGIN("PrepMilli");
				te.get_m_next();
				Time_END("PrepMilli");
				}
			}

//----------------

	private static void Update_BaseDiffs()

		//===================================

			{
			for (tasks_entry te : tasks_entry.te_hd)
				{
				// Exceptions compute their difference to the base; all other entries reset it to
				// 0.
				if (te.RR_orig())	{ te.Get_BaseDiff(); }
				else	{
						te.baseDiff= 0;
						}
				}
			}

//----------------

	private static void TasksSort(boolean assign_status)

		//==================================================

			{
			// The reference time, status, base differences and, when status is reassigned, next
			// times are prepared before sort() runs.
			Time_BEGIN("TasksSort base"); tasks_entry.now_base(); Time_END("TasksSort base");
			Time_BEGIN("TasksSort stat"); if (assign_status) tasks_entry.reassign_status(); Time_END("TasksSort stat");
			Time_BEGIN("TasksSort diff"); Update_BaseDiffs(); Time_END("TasksSort diff");

			if (assign_status) PrepMilli();

			tasks_entry.sort();
			}

//----------------

	private void Setup_Tasks(Activity a, boolean isCreate)

    //=====================================================

    	{
    	// With an external tasks profile the settings screen opens instead, and no setup happens.
    	if (profile.astridTasks || profile.pi_Tasks)
    		{
    		menu_goto.AGoto(a, settings_tasks.class, 14, datastore.ds_TSK.dsName, true);
    		return;
    		}

    	if (isCreate) { lCnt++; }

    	// Widget mode hides the done button; screenshot mode fixes the selected count at 3.
    	fDoneVis= !menu.IsWidget(a);
    	if (screenshot.active()) { util_tasks.fCNT.fCnt_sel= 3; }

		Time_BEGIN("TasksLayout");
       	te_LL= TasksLayout(a, false);

       	util_base.Visible(a, R.id.done, fDoneVis);
		Time_END("TasksLayout");

    	// A delete dialog that was open is shown again, and a pending update message is replayed.
    	if (enabled.duringDelTasks)
    		{
    		util_base.Log_t("Setup_Tasks", "DURING TASKS: what=" + util.fWhat);
    		new DelTasks(a);
    		if (util.fWhat >= 0) main_util.fUpdateNow.handleMessage(a, util.fWhat);
    		util_base.Log_t("Setup_Tasks", "DURING TASKS (continue)");
    		}

        // Fresh list and operations object; the dialogs are inner classes, so they are created
        // from a new outer instance.
        tasks_entry.te_hd= new LinkedList<tasks_entry>();
        tOp= new tasks_ops();

        tasks x= new tasks();

        chgEntryChoice= x.new chg_tasks_entry();
        chkOneAllChoice= x.new ChkOneAll();

		// Applies any pending edit; its result flags are not used here.
		UpdCur(util_base.Bool(), util_base.Bool());

    	if (screenshot.active())
    		{
    		Screenshot_Entries();
    		}

    	// Tells the next init() call to load the list.
    	fDS.fld_doInit= true;
    	}

//----------------

    private static void ResumeTasks(Activity a)

    //==========================================

    	{
    	// Skipped for external tasks profiles, which have no list here.
    	if (profile.astridTasks || profile.pi_Tasks) return;

    	TasksFeeder.bg_white(sA);
    	util_base.Log_t("ResumeTasks", util_base.Bo("settings_save", enabled.settings_save));

        // Takes both semaphores and marks a display pass, so search passes back off while a
        // pending edit is applied; the edit is applied only when no prepare pass is running.
        util_base.P(semaP);
        util_base.P(semaD);
        semaDisp++;
        if (semaPrep == 0)
            {
            BOOL isBase= util_base.Bool();
            BOOL isOrig= util_base.Bool();

            // A settings change or a saved or deleted entry leads to SvSort with fromRestart true,
            // which reorders the list or reopens it.
            if (enabled.settings_save || UpdCur(isBase, isOrig))
                {
                SvSort(a, tasks_entry.sortMode, isBase, isOrig, true, enabled.settings_save);
				enabled.settings_save= false;
                }
            }

        // Releases in the reverse order of acquisition.
        semaDisp--;
        util_base.V(semaD);
        util_base.V(semaP);

    	TasksFeeder.NotifyChanged(sA);
    	}

//=====================================================================
//=====================================================================

	@Override public void onBackPressed()

			{
			String s= TAG_S("onBackPressed");
			util_base.Log_t_BEGIN(s);
			TFinish();
			util_base.Log_t_END(s);
			}
//----------------

	@Override protected void onCreate(Bundle savedInstanceState)

    	{
        super.onCreate(savedInstanceState);
        final String s= TAG_S("onCreate"), s_init= "onCreate init", s_conn= "onCreate conn", s_Setup= "onCreate setup";
//----------------
        doBrk=true; sysTZ= util_time.SystemTZ();

        util_base.Log_t_BEGIN(s, util_base.Bo("conn", setup.engineConnected && !during.init()));
        util_base.Time_BEGIN_Statistics();

        // The search field reference moves to tasks_sv and fDS holds none until onResume restores
        // it.
        tasks_sv= (EditText)fDS.fld_search; fDS.fld_search= null;
        fDS.wc_trigger();

        Time_BEGIN(s_init); util_base.tasks_fA= this; setup_std.init(this); Time_END(s_init);
		Time_BEGIN(s_conn); main_util.CheckEngineConnected(this, false); Time_END(s_conn);
		util_base.Log_t(s, "after conn");

		Time_BEGIN(s_Setup);
		enabled.settings_save= false;
        // Restores the sort mode that SvSort saved to "tsb.txt".
        tasks_entry.sortMode= util_base.VA_ReadI("tsb.txt");

		Setup_Tasks(this, true);
        fTail.create(this, te_LL, R.string.sync_load, true, true, true);

		Time_END(s_Setup);
        util_base.Time_END_Statistics();
		util_base.Log_t_END(s, util_base.Ass("lCnt", lCnt));

        // Background passes may run from here on.
        doBrk= false;
		}

//----------------

	@Override
	public void onConfigurationChanged(Configuration newConfig)

		//==============================================================

		{
		super.onConfigurationChanged(newConfig);
		util_base.BlkWidth(this, R.id.blk, 0);

//--------------------------------------------
		try
			{
			String search_txt= fDS.wc_search_txt;
			String new_txt= util_base.get_fld_search(fDS);
			// Only when the field holds the search text twice, e.g. "abc" as "abcabc", and the
			// text is non-empty, is the single text written back.
			boolean ok= (util_base.eq(search_txt + search_txt, new_txt) && !util_base.empty(search_txt));

			if (ok) { util_base.setTxt(util_base.fld_search(fDS), search_txt); }
			}
		catch (Exception e) { ; }
//--------------------------------------------
		}

//----------------

    @Override
	protected void onResume()

    //========================

    	{
        super.onResume();
    	final String s= TAG_S("onResume");

    	if (profile.extTasks()) { menu_goto.AFinish(this); return; }

		util_base.Log_t_BEGIN(s, util_base.Ass("nTasks", nTasks) + " / " + util_base.Bo("settings_save", enabled.settings_save));

    	// Pending edits are applied before the search field becomes visible to fDS again.
    	ResumeTasks(this);
		fDS.fld_search= tasks_sv;

		util_base.Log_t_END(s);
    	}

//----------------

    @Override
	protected void onDestroy()

        {
        super.onDestroy();
    	final String s= TAG_S("onDestroy");
    	util_base.Log_t_BEGIN(s);

        // lCnt counts living instances; shared references are cleared and doBrk set only when the
        // last one goes.
        if (lCnt > 0) { lCnt--; }
        if (lCnt == 0)
            {
            doBrk=true;

            fDS.fld_search= null;
            util_base.tasks_fA= null;

        	fM= null;
        	chgEntryChoice= null;

			// A hidden search is forgotten; a visible one keeps its text for the next start.
			if (!fDS.wc_vis) fDS.wc_search_txt= "";
			if (ObserverSync.obsTasks) { ObserverSync.obsTasks= false; ObserverSync.doChange(s, util_tasks.ds_TSK, null, false); }
            }

		util_base.Log_t_END(s, util_base.Ass("lCnt", lCnt) + " " + util_base.Ass("n", 0));
        }
//----------------

	private void m_add_sort(int mode_new)

		{
		util.m_add_sort(fM, mode_new, tasks_entry.sortMode);
		}

//----------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu)

	//================================================

    	{
    	super.onCreateOptionsMenu(menu);
		fM= menu;
		boolean modern= custom.an30_plus();

        // On an30_plus the title item is set before inflating, on older systems after it together
        // with m_set.
        if (modern) { util.m_title(menu, tasks_entry.full()); }

		util.m_inflate_items(this, menu);

        if (!modern)
			{
			util.m_title(menu, tasks_entry.full());
			util.m_set(menu);
			}

        // Items 27, 28 and 26 map in onOptionsItemSelected to sort modes 1 (title), 2 (due) and 0
        // (priority).
        m_add_sort(27);
        m_add_sort(28);
        m_add_sort(26);

        return true;
    	}

//----------------

    private static void NewSort(boolean assign_status)

    //================================================

    	{
        util_base.Log_t_BEGIN("NewSort");
       	TasksSort(assign_status);
        TasksFeeder.NotifyChanged(sA);
        util_base.Log_t_END("NewSort");
    	}

//----------------

	private static void SvSort(Activity a, final int mode_new)

    //========================================================

		{
		// Plain sort request with no series flags, no restart and no resume.
		SvSort(a, mode_new, util_base.Bool(false), util_base.Bool(false), false, false);
		}

//----------------

	private static void SvSort(Activity a, final int mode_new, BOOL isBase, BOOL isOrig, final boolean fromRestart, final boolean fromOnResume)

    //===============================================================================================================================

		{
       	// A request for the current mode returns early unless TogglePrio set fDoToggle, which is
       	// consumed here.
       	if (!fromRestart && !fromOnResume && tasks_entry.sortMode == mode_new)
       		{
       		if (!fDoToggle) return;
       		fDoToggle= false;
       		}

		tasks_entry.sortMode= mode_new;
	    // The mode is saved so that onCreate can restore it.
	    util_base.VA_WriteL("tsb.txt", mode_new, true);

        // Series changes and resume-time settings reopen the activity for a full reload; other
        // cases just re-sort the loaded list.
        if (isBase.flag || isOrig.flag || fromOnResume)
        	{
        	util_base.Log_t("SvSort", "**** REOPEN tasks menu **************************************************");
           	menu_goto.AGoto(a, tasks.class, 17, true);
        	}
        else	{
        		NewSort(true);
        		}
		}

//----------------

    private void Sort(final int mode_new)

		//================================

    	{
		Activity a= tasks.this;
    	// On an30_plus the menu is rebuilt when the mode changes, so the sort items reflect it.
    	if (custom.an30_plus() && tasks_entry.sortMode != mode_new) { invalidateOptionsMenu(); }

    	SvSort(a, mode_new);
		}

//----------------

    @Override
	public boolean onOptionsItemSelected(MenuItem mi)

		//=============================================

			{
			// Menu actions are ignored while a session is running.
			if (during.session()) { return(true); }

			int id= mi.getItemId();

			if (id == R.id.action_new)
				{
				// New entry: a placeholder goes into the list and a working copy into te_cur, then
				// the editor opens.
				te_loc= InsertDefaultEntry();
				if (te_loc == null)
                    {
                    Activity a= this;
                    new ok_finish(a, R.string.no_active_acc);
                    return true;
                    }
                else
                    {
                    // With an empty list, the bar is hidden before editing starts.
                    if (util_base.Len(tasks_entry.te_hd) == 0) { fTail.invisible_bar(); }
                    tasks_entry.te_cur= new tasks_entry(null, te_loc, true, true, false, true);

					util.te_cur_dueM= 0;
				    menu_goto.AGoto(this , tasks_edit.class, 18, false);
                    }

				return true;
				}

			if	(id == R.id.action_delete)
				{
				new DelTasks(this);
				return true;
				}

			if	(id == R.id.action_search)
				{
				tSearch_Toggle();
				return true;
				}

			if	(id == 14)
				{
				go_settings();
				return true;
				}

			if	(id == 21)
				{
				// Toggles full display and saves it as "" for on and "1" for off, then retitles
				// item 21.
				enabled.disp_fullTasks= !enabled.disp_fullTasks;
				util_base.VA_Write("tto.txt", enabled.disp_fullTasks ? "" : "1");

				if (fM != null)
					{
					MenuItem m= fM.findItem(21);
					if (m != null) { m.setTitle(util.head_body(tasks_entry.full())); }
					}

				TasksFeeder.NotifyChanged(sA);
				return true;
				}

			switch (id)
				{
				case 26: Sort(0); break;
				case 27: Sort(1); break;
				case 28: Sort(2); break;
				default: break;
				}

			return(true);
			}

//----------------

    //====================
	class chg_tasks_entry extends base_choice

	//====================
		{
		/**
		 * Entry the dialog acts on, set by call.
		 */
		tasks_entry fte;
		public void call(Activity a, tasks_entry te)

			{
			fte= te;
			// Choices: copy (0), delete (1), cancel (2).
			sel_call(a, RTitleA(R.string.chg_qu, te.title), RSC(R.string.copy_yes, R.string.del_yes, R.string.del_no), 2, false);
			}

		@Override
		protected void DoClick(int item)

			{
			TasksFeeder.bg_white(tasks.sA);

			switch (item)
				{
				case 0:
					{
					// Copy: original and copy are completed from the store. The copy keeps its uid
					// only when RR_orig holds, and it is saved as new.
					tasks.full_te(fte);
					tasks_entry te_neu= new tasks_entry(null, fte);
					tasks.full_te(te_neu);
					te_neu.modified= Now();
					if (!te_neu.RR_orig()) te_neu.uid= "";

					ItemID aID_cb= new ItemID();
					short res= tasks.tOp.UpdateFields(te_neu, aID_cb, true);
					tasks.tOp.SavID();

					// Only when UpdateFields returns 0 is the copy added to the list, as an
					// exception when it has a valid orig, and the list re-sorted.
					if (res == 0)
						{
						tasks.InsertEntry(te_neu, false, true, te_neu.orig.is_valid(), te_neu.status, false);
						tasks_entry.sort();

						TasksFeeder.NotifyChanged(tasks.sA);
						tasks.fDS.wc_trigger();
						}
					}
					break;
				case 1:
					{
					// Delete: the list entry is removed when there is none to delete or
					// DeleteFields returns 0.
					tasks.te_loc= fte;

					// delete fields ======================================
					if (tasks.te_loc == null || tasks.tOp.DeleteFields(tasks.te_loc) == 0)
						{
						tasks.Remove_Loc(tasks.te_loc);

						TasksFeeder.NotifyChanged(tasks.sA);

						tasks.fDS.wc_trigger();
						}
					}
					break;
				default : break;
		    	}
			}

		@Override
		protected void DoKey_Back()

			{
			// Back acts like cancel, which only clears the row highlight.
			DoClick(2);
			}
		}

//----------------

	//====================
	class ChkOneAll extends base_choice

	//====================
		{
		public void call(Activity a)

			{
			// Remembers the calling activity, which is used later to open the editor.
			tasks.fA_chk= a;
			sel_call(a, R.string.tasks_edit, RSC(R.string.change_all_entries, R.string.change_this_entry), 0, false);
			}

		@Override
		public void DoClick(int item)

			{
			final String s= tasks.TAG_S("onClick");
			Log_t(s, Ass("item", item) + " " + Bo("te_loc", tasks.te_loc != null));

			// rr is true when te_loc is an exception, that is, when its orig is valid.
			final boolean rr=  (tasks.te_loc !=null && tzTime.is_valid(tasks.te_loc.orig));
			tasks.changeAll= (item == 0);
			// Changing all from an exception switches te_loc to the series base and makes te_cur a
			// copy of it.
			if (tasks.changeAll && rr)
				{
				tasks_entry base= util_tasks.BaseTask(tasks.te_loc.uid);
				if (base != null)
					{
					tasks.te_loc= base;
					tasks_entry.te_cur= new tasks_entry(null, tasks.te_loc);
					}
				}

			// Changing only this occurrence of a plain instance turns te_cur into a new exception
			// with isDup set; te_loc is cleared, so UpdCur removes no list entry.
			boolean is_index_coll= (!tasks.changeAll && !rr);
			if (is_index_coll)
				{
				util.te_cur_dueM= 0;
				tasks_entry.te_cur= tasks.InsertEntry(tasks_entry.te_cur, true, true, true, tasks_entry.te_cur.status, false);
				tasks_entry.te_cur.isDup= true;

				tasks_entry.te_cur.Get_BaseDiff();
				tasks.te_loc= null;
				}
			else
				{
				util.te_cur_dueM= 0;
				// Otherwise te_loc's due time goes to the editor, taken from due when present,
				// else from m_due.
				if (tasks.te_loc != null) util.te_cur_dueM= (tasks.te_loc.due != null) ? tasks.te_loc.due.TimeMilli() : tasks.te_loc.m_due;
				}

			Activity a= tasks.fA_chk;
			menu_goto.AGoto(a, tasks_edit.class, 18, false);
			}

		@Override
		public void DoKey_Back()

			{
			TasksFeeder.bg_white(tasks.sA);
			}
		}

//----------------
//----------------
	//====================
	class DelTasks extends base_choice

	//====================
		{
		public DelTasks(Activity a)

			{
			// No dialog when the list is empty.
			if (Len(tasks_entry.te_hd) == 0) return;

			tasks.fWithSel= tasks.SelOK();
			// The "delete selected" choice appears only when SelOK found a partial selection; the
			// default choice is the last entry (no).
			CharSequence[] sel=RSC(R.string.delall_yes, (tasks.fWithSel ? R.string.delsel_yes : 0), R.string.delall_no);
			// Marks the dialog as open so that Setup_Tasks can show it again after a restart.
			enabled.duringDelTasks= true;
			sel_call(a, R.string.deltasks_question, sel, Len(sel) - 1, false);
			}

		@Override
		public void DoClick(int item)

			{
			switch (item)
				{
				case 0:
					{
					tasks.RemAll(true);
					tasks.fTail.create(fA, tasks.te_LL, R.string.tasks_empty, true, false, true);
					break;
					}
				}

			// Choice 1 removes only visible entries, and only when the selected option was
			// offered.
			if (tasks.fWithSel && item == 1) { tasks.RemAll(false); }
			enabled.duringDelTasks= false;
			}
			/**
			 * Back clears the open-dialog marker without deleting.
			 */
			@Override public void DoKey_Back() { enabled.duringDelTasks= false; }
		}

//----------------
//----------------
    }

//-----------------------------------------------------------------------------------
//-----------------------------------------------------------------------------------
