/*
 * Shows the entries of one datastore (notes by default, or another kind named by the launching
 * intent's extra) as a searchable list, and lets the user open, copy, delete and sort them. The
 * list itself, the adapter and most state are static, so every instance and the static helpers
 * share them; lCnt counts instances, and onDestroy clears the shared state only when the last one
 * goes. onCreate picks fDS and builds the layout through SetupNotes, which sets fld_doInit; init
 * then loads the entries and builds the adapter. Filtering runs in two steps, PrepWildcard then
 * DispWildcard, which the semaPrep/semaDisp counters keep from overlapping and doBrk can stop.
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priteno.R;
import com.belbelor.ItemID;
import com.belbelor.SDK_def;
import com.belbelor.account;
import com.belbelor.android.choice.base_choice;
import com.belbelor.android.choice.ok_finish;
import com.belbelor.custom;
import com.belbelor.dat_inUse;
import com.belbelor.datastore;
import com.belbelor.debug_calls;
import com.belbelor.during;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.list_util;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.uiapp;

import java.util.LinkedList;

//-------------------------------------------------------------------------------------------------//

/**
 * notes list
 */

//-------------------------------------------------------------------------------------------------//

public class notes extends Activity implements
	SDK_def, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	/**
	 * Screenshot_Entries uses these as the subject and text of the first entry.
	 */
	public static final String	NOTES_SUBJ1 = "PRO versus STD version";
	public static final String	NOTES_TEXT1 = "- timed sync\n" + "- SMS sync\n"
		+ "- birthday and tasks (due) calendar\n"
		+ "- notes sync and editor\n" + "- document sync\n"
		+ "- call log and bookmarks sync\n"
		+ "- widgets for tasks and notes\n" + "- multi profile sync\n"
		+ "- log detail information";

	/**
	 * The datastore being shown, chosen in onCreate from the intent extra with ds_NOTES as
	 * fallback; the timing helpers and nearly every static method read it, so they only work once
	 * onCreate has set it.
	 */
	private static datastore		fDS;
	/**
	 * Entries container returned by NotesLayout; fTail draws its loading or empty messages into
	 * it.
	 */
	private static LinearLayout	ne_LL;
	/**
	 * Created in SetupNotes; every store write here (UpdateFields, DeleteFields, DeleteAll, SavID)
	 * goes through it.
	 */
	private static notes_ops		nOp;
	/**
	 * The list element being edited. notes_entry.ne_cur holds a copy of it, and UpdCur compares
	 * the two to decide whether anything must be saved.
	 */
	private static notes_entry	ne_loc;
	/**
	 * Set by the DelNotes constructor from SelOK; DoClick treats index 1 as "delete selection"
	 * only while it is true.
	 */
	private static boolean		fWithSel;

	/**
	 * Kept so that handling menu item 21 can later find that item and retitle it.
	 */
	private static Menu			fM;
	/**
	 * Raised by SetupNotes for each new instance and lowered in onDestroy; shared state is torn
	 * down only when it returns to 0.
	 */
	private static int			lCnt;
	/**
	 * fDS limits copied before the settings screen opens; onResume compares them with the current
	 * limits to decide whether to reload.
	 */
	private static int			limit1_sv;
	private static int			limit2_sv;

	/**
	 * Search field that NotesLayout inserts; tSearch_Toggle shows or hides its vBlk.
	 */
	private static TEdit		tSearch			= TEdit.TE();
	private static ImageView	tSearch_img	= null;

	/**
	 * Footer that shows the loading, empty or no-result message under the list.
	 */
	private static tail		fTail			= new tail(false);
	/**
	 * Entries counted while loading: the cursor count in GetEntries_NOTES, or one per screenshot
	 * entry; init puts it in the title.
	 */
	private static int			nNotes;

	/**
	 * Adapter over notes_entry.ne_hd, rebuilt by init after each load.
	 */
	public static NotesFeeder	sA	= null;

	// --------------------------------------------------------------------------------------------

	private static int	semaPrep	= 0;
	/**
	 * Claim counters: each pass raises its own counter and gives up with false if the other one is
	 * above zero, so a prepare pass and a display pass never work on the list at the same time.
	 */
	private static int	semaDisp	= 0;
	/**
	 * While true, both filter passes return at once and their loops break. It is set at the start
	 * of onCreate, cleared at its end, and set again when the last instance is destroyed.
	 */
	private static boolean	doBrk = true;
	/**
	 * Set by init for EVT, SMS and CLG datastores; it makes DispWildcard recount entries even when
	 * no search filter is active.
	 */
	private static boolean	doCnt = false;

	// --------------------------------------------------------------------------------------------

	private static String TAG_S( String name)
	{
		// Builds a log tag that carries this class plus the method name.
		return util_base.TAG_Cl( notes.class, name);
	}

	// --------------------------------------------------------------------------------------------

	private static void Time_BEGIN( String txt)
	{
		// Timing calls go to fDS, so they need fDS to be set already.
		fDS.Time_BEGIN( txt);
	}

	private static void Time_END( String txt)
	{
		fDS.Time_END( txt);
	}

	private static void Time_END_n( String txt, int n)
	{
		fDS.Time_END_n( txt, n);
	}

	// --------------------------------------------------------------------------------------------

	private static void UpdateTitle( int nV, int nT)
	{
		// Does nothing without a live notes activity. nV < 0 adds "...", the loading state; 0 adds
		// nothing; a positive value is shown in brackets. For example UpdateTitle(5, 12) on the
		// notes datastore stores cN = 12 and appends Parans(5) to the name.
		Activity fA = util_base.notes_fA;
		if (fA == null)
			return;
			
		// This debug flag forces both counts to 9999.
		if (hidden.N999)
			nV = nT = 9999;
		
		// The total is stored only for the datastore's own entries, not for "other" datastores,
		// and only when it is known (positive).
		if (nT > 0 && !fDS.isOther())
			fDS.cN = nT;

		String title = "  " + util_base.disp_Nm( fDS, true);

		if (nV < 0)
			title += "   ...";
		if (nV > 0)
			title += "   " + util_base.Parans( nV);

		fDS.disp_cN_cX( "UpdateTitle");
		View vT = util_base.V_( fA, R.id.title);
		util_base.setTxt( vT, title);
		util_base.DownSize( vT, title, 160, 20, 10);
	}

	private static void CallSel( Activity fA, View v, int pos, boolean cne)
	{
		// Notes rows react to both tap and long press, bookmark rows only to a tap, and rows of
		// any other datastore to neither. A long press is never "direct"; a tap goes straight to
		// the editor when full() or enabled.direct_ne holds.
		boolean dSel	= fDS.isNOTES()				|| (fDS.isBKM() && !cne),
		direct			= !cne && (notes_entry.full() || enabled.direct_ne);

		if (!dSel)
			return;

		// Highlights the touched row before acting on its entry.
		NotesFeeder.bg_sel( sA, v);
		CallSel( fA, sA.getItem( pos), direct, true, cne);
	}

	public static void CallSel( Activity fA, notes_entry ne, boolean direct, boolean changeLoc, boolean cne)
	{
		// Long press: offers the copy/delete/cancel choice for the entry and stops there; nothing
		// happens if no choice object exists yet, as before SetupNotes or after the last
		// onDestroy.
		if (cne)
		{
			if (chgNotesEntry != null)
				chgNotesEntry.call( fA, ne);

			return;
		}

		// Storing the element in ne_loc and a copy in ne_cur lets UpdCur, on return, see whether
		// the editor changed or deleted the entry.
		if (changeLoc)
		{
			ne_loc	= ne;
			notes_entry.ne_cur	= new notes_entry( null, false, ne_loc);
		}

		// Bookmark entries that carry dL open their subject as a URI in whatever app handles
		// ACTION_VIEW.
		if (ne.dL != null && ne.isBKM())
		{
			String subj = ne.subj;
			boolean ok	= true;

			ne.selected	= true;
			// Any exception from parsing or launching is logged, and the error dialog below is
			// shown instead.
			try {
				Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( subj));
				fA.startActivity( i);
			} catch( Exception ex) {
				ok = false;
				util_base.Log_t( "CallSel", ex.getMessage());
			}
			
			if (!ok)
				new ok_finish( fA, util_error.ErrText( (short)20046, false));
		}

		else
			menu_goto.AGoto( fA, direct ? notes_edit.class : notes_both.class,
				20, false);
	}

	// --------------------------------------------------------------------------------------------

	private void tSearch_Toggle() 							{fDS.wc_vis = !fDS.wc_vis;

		// The search block follows the toggled wc_vis flag, and wc_trigger tells fDS that the
		// filter state changed.
		util_base.VisibleGone( tSearch.vBlk, fDS.wc_vis);
		fDS.wc_trigger();
	}

	@Override
	public void onClick( View v)
	{
		// Each branch compares views by identity: the done button, the search icon, the widget
		// checkbox and the settings button.
		if (v == (View) findViewById( R.id.done))
			menu_goto.AFinish( this);

		else if (v == tSearch_img)
			tSearch_Toggle();

		else if (v == util.fCNT_widget.vBut)
		{
			// The checkbox state is stored as an int and also written to wcn.txt.
			fDS.kWidgetMode = util_base.BoInt( util.fCNT_widget.isChecked());
			util_base.VA_WriteL( "wcn.txt", fDS.kWidgetMode);
		}

		else if (v == util_base.V_( this, R.id.set_notes_sel))
		{
			// The limits are saved before the settings screen opens so onResume can tell whether
			// they were changed there.
			limit1_sv = fDS.limit1;
			limit2_sv = fDS.limit2;
			menu_goto.AGoto( this, fDS.settings_class, 4,
				fDS.dsName, false);
		}
	}

	@Override
	public void onItemClick( AdapterView< ? > parent, View v, int position, long id)
	{
		// A tap selects with cne = false.
		CallSel( this, v, position, false);
	}

	@Override
	public boolean onItemLongClick( AdapterView< ? > parent, View v, int pos, long id)
	{
		// A long press selects with cne = true and returns true to consume the event, so no click
		// follows.
		CallSel( this, v, pos, true);
		return true;
	}

	// --------------------------------------------------------------------------------------------

	private static void RemAll( boolean all)
	{
		int n;

		// With all, the store is wiped through nOp and the list is replaced by an empty one.
		// Otherwise only the entries the current filter shows (isVis) are deleted, one at a time,
		// and dropped through the iterator so that the loop stays valid.
		if (all)
		{
			nOp.DeleteAll();
			notes_entry.ne_hd	= new LinkedList< notes_entry>();
			n		= 0;
		}

		else
		{
			list_util< notes_entry > it = new list_util< notes_entry >( notes_entry.ne_hd);
			while (it.hasNext())
			{
				notes_entry ne = it.next();

				if (ne.isVis)
				{
					nOp.DeleteFields( ne);
					it.remove();
				}
			}
			// The remaining count is read back after the removals and shown as both visible and
			// total.
			n = it.size();
		}
		fDS.wc_trigger();

		UpdateTitle( n, n);
	}

	private static boolean SelOK()
	{
		// True only when the filter shows some but not all entries. For example 3 of 10 visible
		// gives true, while 0 or 10 give false, since "delete selection" would then mean nothing
		// or the same as delete all.
		int nSel = 0;
		for (notes_entry ne : notes_entry.ne_hd)
			if (ne.isVis)
				++nSel;

		return nSel > 0 && nSel < notes_entry.ne_hd.size();
	}

	private static int rsc_empty()
	{
		return R.string.ds_empty;
	}

	// --------------------------------------------------------------------------------------------

	class DelNotes extends base_choice
	{
		public DelNotes( Activity fA)
		{
			// Nothing is offered on an empty list.
			if (Len( notes_entry.ne_hd) == 0)
				return;

			fWithSel = SelOK();
			// The choices are delete all, delete selection (only when SelOK held) and cancel; the
			// last item is the default.
			CharSequence[] items = RSC( R.string.delall_yes,
				fWithSel ? R.string.delsel_yes : 0,
				R.string.delall_no);

			// The flag stays set while the dialog is open; SetupNotes checks it and reopens the
			// dialog when the screen is built again.
			enabled.duringDelNotes = true;

			sel_call( fA, R.string.delnotes_question, items, Len( items) - 1, false);
		}

		@Override
		public void DoClick( int idx)
		{
			// Index 0 deletes everything and switches the footer to the empty-datastore message.
			if (idx == 0)
			{
				RemAll( true);
				fTail.create( fA, ne_LL, rsc_empty(), true, false, true);
			}

			// The fWithSel check keeps index 1 from deleting when the selection item was not
			// offered.
			if (fWithSel && idx == 1)
				RemAll( false);

			enabled.duringDelNotes = false;
		}

		@Override
		public void DoKey_Back()
		{
			// Back leaves the list untouched and only clears the pending-dialog flag.
			enabled.duringDelNotes = false;
		}
	}

	// --------------------------------------------------------------------------------------------

	private static notes_entry InsertEntry( datastore du, notes_entry ne)
	{
		// Appends the entry and re-sorts the whole list by du's sort mode; if the list does not
		// exist yet, nothing is inserted, but the entry is still returned.
		if (notes_entry.ne_hd != null)
		{
			notes_entry.ne_hd.add( ne);
			notes_entry.sort( uiapp.du, du);
		}

		return ne;
	}

	private static boolean dbg_ext()
	{
		return enabled.stat_show;
	}

	private static void InsertEntry_NOTES( cur_util cu)
	{
		// Skips the cursor row whose id equals the entry held in ne_cur.
		if (notes_entry.ne_cur != null && util_base.eq( notes_entry.ne_cur.iID, cu.Dat( 0)))
			return;

		// Each row becomes an entry appended without sorting; GetEntries_NOTES sorts once after
		// the loop.
		notes_entry ne = notes_entry.new_ne( "InsertEntry_NOTES", datastore.ds_NOTES);
		ne.assign( cu.cur, true);
		notes_entry.ne_hd.add( ne);
	}

	public static notes_entry InsertEntry()
	{
		// A blank entry marked new, inserted in sorted position; the new-note menu action uses it.
		notes_entry ne = CreEntry( "", "", "", true);
		InsertEntry( fDS, ne);
		return ne;
	}

	// --------------------------------------------------------------------------------------------

	private static void DeleteEntry( notes_entry loc)
	{
		// Null-safe removal from the shared list.
		if (loc != null)
			notes_entry.ne_hd.remove( loc);
	}

	private static void UpdCur()
	{
		final String tag = TAG_S( "UpdCur");

		// Runs once per edit: it applies what the editor left in ne_cur and then clears ne_cur, so
		// later calls do nothing until the next selection.
		if (notes_entry.ne_cur == null)
			return;

		boolean	isNew	= notes_entry.ne_cur.isNew,
				isDel	= notes_entry.ne_cur.isDel;

		util_base.Log_t( tag, " " + util_base.Bo( "new", isNew) + " / " + util_base.Bo( "del", isDel)
			+ " / " + util_base.iID_( notes_entry.ne_cur.iID) + " / " + util_base.aID_( notes_entry.ne_cur.aID)
			+ " ----------------------------------------");

		// A deleted entry is removed from the store and its original element from the list.
		if (isDel)
		{
			nOp.DeleteFields( notes_entry.ne_cur);
			DeleteEntry( ne_loc);
			
			fDS.wc_trigger();
		}
		
		else
		{
			// Writes only when the edited copy differs from the original element.
			boolean isSav = !notes_entry.ne_cur.eq( ne_loc);

			util_base.Log_t( tag, util_base.aID_( notes_entry.ne_cur.aID) + " / " + util_base.Bo( "isSav", isSav) + " / " + util_base.Bo( "isNew", isNew));
			if (isSav)
			{
				// For a new entry UpdateFields fills iID.item, which is then copied into aID and
				// saved with SavID.
				ItemID iID = new ItemID( notes_entry.ne_cur.aID);
				
				nOp.UpdateFields( iID, notes_entry.ne_cur, notes_entry.ne_cur.isNew, util_base.Now());

				if (notes_entry.ne_cur.isNew)
				{
					notes_entry.ne_cur.aID = iID.item;
					nOp.SavID();
				}

				// The old element is swapped for the edited copy, inserted in sorted position so
				// the list order stays right.
				DeleteEntry( ne_loc);
				InsertEntry( fDS, notes_entry.ne_cur);

				fDS.wc_trigger();
			}
		}

		// The flags are reset so that a later reuse of this object does not repeat the save or
		// delete.
		notes_entry.ne_cur.isDel	= false;
		notes_entry.ne_cur.isNew	= false;

		notes_entry.ne_cur	= null;
	}

	// --------------------------------------------------------------------------------------------

	private static notes_entry CreEntry( String aID, String subj, String text, boolean isNew)
	{
		// Subject and text are trimmed through CutSP_CL_E; aID is taken as given.
		notes_entry ne = new notes_entry( null, isNew);

		ne.aID		= aID;
		ne.subj		= util_base.CutSP_CL_E( subj, false);
		ne.text		= util_base.CutSP_CL_E( text, false);

		return ne;
	}

	// --------------------------------------------------------------------------------------------

	public static LinearLayout NotesLayout( Activity fA, boolean isWidget)
	{
		// setContentView must run before any of the view lookups that follow.
		screenshot.prep( fA);

		fA.setContentView( R.layout.notes);
		util_base.TitleW( fA);
		util_base.SyncIcon( fA);
		util.ClrSyncTxt();

		util.ClickerDone( fA);
		util_base.BlkWidth( fA, util_base.TV_( fA, R.id.blk), 0);

		View vS = util_base.V_( fA, R.id.set_notes_sel);
		util_base.VisibleGone( vS, !isWidget);
		// Only the full screen shows the settings button. Its target class depends on fDS.dbN, for
		// example 3 gives settings_sms, and any number not listed keeps settings_notes.
		if (!isWidget)
		{
			Class<?> cS = settings_notes.class;

			int dbN = fDS.dbN;
			switch (dbN)
			{
				case 0 :
					cS	= settings_contacts.class;
					break;

				case 1 :
					cS	= settings_calendar.class;
					break;

				case 3 :
					cS	= settings_sms.class;
					break;

				case 7 :
					cS	= settings_docs.class;
					break;

				case 9 :
					cS	= settings_call_log.class;
					break;

				case 10 :
					cS	= settings_bookmarks.class;
					break;
			}

			fDS.settings_class = cS;
			util_base.Clicker( fA, vS);
			util_base.setColorBG( vS, 0);
		}

		LinearLayout vSrc = util_base.LL_( fA, R.id.notes_search);
		// A widget gets the search container itself, with no search field, separator or inner
		// list.
		if (isWidget)
			return vSrc;

		// Screenshot mode presets the search text: mode 0 sets a fixed term, mode 1 clears it.
		if (screenshot.active())
		{
			if (screenshot.fMode == 0)
				fDS.wc_search_txt = "syn";

			else if (screenshot.fMode == 1)
				fDS.wc_search_txt = "";
		}

		if ( !isWidget)
		{
			util_base.Distance( fA, vSrc, 2);
			tSearch.insert( fA, vSrc, 0, fDS.wc_search_txt, 0, 268, true);
			// The search bar starts visible only when a saved search text exists.
			fDS.wc_vis	= !util_base.empty( fDS.wc_search_txt);

			int d = util_base.v4.isDarkMode() ? R.drawable.search_dark : R.drawable.search;
			// fld_sv keeps the search field; onResume copies it into fld_search, which the filter
			// pass reads.
			fDS.fld_sv	= tSearch.vField;
			tSearch_img	= util.ImgView( fA, d);
			util_base.v4.notDark( tSearch_img);

			if (!isWidget)
				util_base.Clicker( fA, tSearch_img);
			tSearch.vBlk.addView( tSearch_img);

			util_base.VisibleGone( tSearch.vBlk, fDS.wc_vis);
			util_base.Distance( fA, vSrc, 2);
		}

		if ( !isWidget)
			util.Sep_Line( fA, vSrc, 3, 0);

		// The entries container sits below the search area and is what the caller keeps as ne_LL.
		LinearLayout vNotes = util_base.LinLay_VER( fA);
		vSrc.addView( vNotes);

		return vNotes;
	}

	private static void InsertEntry( String subj, String text)
	{
		// Appends a raw new entry, without trimming or sorting, and counts it in nNotes.
		notes_entry ne = new notes_entry( null, true);
		ne.subj = subj;
		ne.text = text;

		notes_entry.ne_hd.add( ne);
		++nNotes;
	}

	private static void Screenshot_Entries()
	{
		// Screenshot mode fills the list with five fixed entries instead of reading the store.
		InsertEntry( NOTES_SUBJ1, NOTES_TEXT1);
		InsertEntry( setup.companyFull, setup.companyPostal);
		InsertEntry( setup.company + " web page", setup.downloadURL);
		InsertEntry( "Windows Phone 8, 8.1 and 10", "Acme app with contacts + calendar");
		InsertEntry( "Versions", "Program Version: " + setup.PrgVersions() + "\n" + util_base.RTitle( R.string.about_engineversion,
			util_time.LDate( custom.releaseDate)) + " V" + setup.engVersionStr);
	}

	// --------------------------------------------------------------------------------------------

	private static void GetEntries_NOTES( debug_calls dc)
	{
		final String SN		= "GetEntries_NOTES",
					SN_c	= SN + " cur",
					SN_i	= SN + " ins el";

		Time_BEGIN( SN_c);
		// Queries the notes provider with its projection, ordered by subject ascending.
		cur_util cu = new cur_util( util.NOTES_URI(), util_divers.NOTES_PROJ, null, "subject ASC", true);
		Time_END( SN_c);
		
		Time_BEGIN( SN_i);
		// nNotes takes the cursor count before the loop, so a row skipped by InsertEntry_NOTES is
		// still counted.
		nNotes = cu.cnt;
		while (cu.CStep())
			InsertEntry_NOTES( cu);

		Time_END_n( SN_i, cu.cnt);

		// A single sort after all rows are in applies the datastore's own sort mode.
		notes_entry.sort( dc, datastore.ds_NOTES);
	}

	// --------------------------------------------------------------------------------------------

	public static void init()
	{
		Activity fA = util_base.notes_fA;
		if (fA == null)
			return;

		// The title shows "..." on every call, even when nothing is reloaded.
		UpdateTitle( -1, -1);

		// A reload happens only when fld_doInit was set, by SetupNotes or by onResume after a
		// limit change; it is cleared at the end whatever the license result.
		if (!fDS.fld_doInit)
			return;

		// The list is rebuilt from empty, so entries from an earlier load are dropped.
		notes_entry.ne_hd		= new LinkedList< notes_entry >();
		nNotes		= 0;

		// If the license check fails, loading is skipped and the list stays empty.
		boolean ok	= main_util.ValidLicense( fA, true, true, fDS.extras_masked(), true);
		util_base.Log_t( "init", util_base.Bo( "licenseIsValid", ok));
		
		if (ok)
		{
			util_base.Time_BEGIN_Statistics();

			Time_BEGIN( "init");
			// A pending edit is applied to the store before the entries are read.
			UpdCur();

			if (screenshot.active())
				Screenshot_Entries();

			else
			{
				debug_calls dc = debug_calls.Cons( false);

				doCnt = fDS.isEVT() || fDS.isSMS() || fDS.isCLG();

				// Notes load on this thread. Other datastores load on GThread while this thread
				// polls its volatile finished flag every 100 ticks, so init returns only after
				// loading ends.
				if (fDS == datastore.ds_NOTES)
					GetEntries_NOTES( dc);
				else
				{
					class GThread extends Thread
					{
						public volatile boolean finished = false;

						@Override
						public void run()
						{
							final String STA_ID = util_base.TAG_Cl( this);
							util_base.Log_t_BEGIN( STA_ID);

							debug_calls dc = debug_calls.Cons( false);
							new notes_other( dc, fDS).GetEntries_other( fDS);

							util_base.Log_t_END( STA_ID);
							finished = true;
						}
					}

					GThread gThread = new GThread();
					gThread.start();

					while (!gThread.finished)
						util_base.Sleep_Ticks( 100L);
				}
			}

			Time_BEGIN( "init listview");
			// The adapter is built only after the list is filled.
			sA	= new NotesFeeder( fA);
			Time_END( "init listview");
			UpdateTitle( nNotes, nNotes);

			fTail.invisible_bar();

			Time_END( "init");
			util_base.Time_END_Statistics();
		}

		during.spinner		= false;
		fDS.fld_doInit	= false;

		util_base.Log_t_END( "init", util_base.Bo( "licenseValid", ok) + " " + util_base.Ass( "ne_hd.size", notes_entry.ne_hd.size()));
	}

	// --------------------------------------------------------------------------------------------

	public static boolean is_wc()
	{
		// Filtering is active only while the search bar is visible, and then either the text is
		// non-empty or the datastore holds bookmarks, which filter even on empty text.
		return fDS.wc_vis && (!util_base.empty( fDS.wc_search_txt) || fDS.isBKM());
	}

	// --------------------------------------------------------------------------------------------

	public static boolean PrepWildcard()
	{
		// Computes each entry's match into isVis_prep plus span data without changing what the
		// list shows; DispWildcard publishes the result. It returns false only when a display pass
		// holds its claim, and true otherwise, including when there is nothing to do.
		if (doBrk)
			return true;

		final String tag = TAG_S( "PrepWildcard");
		util_base.Log_t_BEGIN( "PrepWildcard");

		if (!is_wc())
		{
			util_base.Log_t_END( "PrepWildcard", "no wc");	// disp empty

			return true;
		}

		boolean dbg_ext = dbg_ext();
		if (dbg_ext)
			util_base.Log_t( tag, util_base.Ass( "semaPrep", semaPrep) + " " + util_base.Ass( "semaDisp", semaDisp));

		// The counter is raised before the other one is checked, so either pass sees the other's
		// claim.
		++semaPrep;
		if (semaDisp > 0)
		{
			--semaPrep;
			if (dbg_ext)
				util_base.Log_t_END( tag, "break");
			return false;
		}

		boolean restart;
		boolean	ok_hd	= notes_entry.ne_hd != null,
				ok_fA	= util_base.notes_fA != null;

		if (dbg_ext)
			util_base.Log_t( tag, util_base.Apo( fDS.wc_search_txt) + " " + util_base.Bo( "ne_hd", ok_hd) + " / " + util_base.Bo( "ok", ok_fA));

		if (ok_hd && ok_fA)
		{
			util_base.Time_BEGIN_Statistics();
			Time_BEGIN( "PrepWildcard");

			restart	= false;

			// The pass repeats until it gets through the list without the search text changing and
			// without an exception.
			do
			{
				fDS.wc_updated();

				notes_entry.prep_wc( fDS, dbg_ext, restart);

				util_base.Log_t( "PrepWildcard", util_base.Bo( "restart", restart) + " / " + util_base.Ass( "len ne_hd", util_base.Len( notes_entry.ne_hd)));
				// Match counters are reset for each pass.
				notes_entry.wc.initCnt();
				int cnt_t = 0, cnt_v = 0;

				// set again only if the search text changes during the pass or the pass fails
				restart = false;

				try {
					for (notes_entry ne : notes_entry.ne_hd)
					{
						if (doBrk)
							break;
	
						++cnt_t;
						Time_BEGIN( "PrepWildcard conv");
						String subj	= ne.titL( fDS);
						Time_END( "PrepWildcard conv");
	
						Time_BEGIN( "PrepWildcard match");
						// An entry is visible when its text or its title matches; match records
						// only the text result, which SpanPrep receives.
						boolean match	= notes_entry.wc.match( ne.text, false);
	
						ne.isVis_prep = match || notes_entry.wc.match( subj, false);
						if (ne.isVis_prep)
							++cnt_v;
						Time_END( "PrepWildcard match");
	
						Time_BEGIN( "PrepWildcard el");
						boolean updated = false;
						// On every 10th entry, while a live search field exists, the field is read
						// again; if the text changed, the pass is dropped and restarted with the
						// new text. With 35 entries the checks fall after entries 10, 20 and 30.
						if ((cnt_t % 10) == 0 && fDS.fld_search != null)
						{
							// Errors while reading the field are ignored and processing goes on.
							try {
								util_base.assign_fld_search( fDS);
							} catch (Exception ex) {
							}
	
							if (fDS.wc_changed())
							{
								if (dbg_ext)
									util_base.Log_t( "PrepWildcard", util_base.Apo( "subj", subj) + " / " + fDS.wc_disp());
								updated = true;
							}
						}
						Time_END( "PrepWildcard el");
						if (updated)
						{
							restart = true;
							break;
						}
	
            // Spans are prepared after the change check, so the entry that caused a restart gets
            // none in the abandoned pass.
            ne.SpanPrep( "PrepWildcard span", subj, match);
					}
	
					util_base.Log_t( "PrepWildcard", util_base.Ass( "iTot", cnt_t) + " / " + util_base.Ass( "iVis", cnt_v));
				} catch (Exception ex) {
					util_base.Log_t( "PrepWildcard", "crash " + cnt_v);
					uiapp.du.DebugStack( "PrepWildcard", ex, true);

					// Any exception restarts the whole pass.
					restart = true;
				}
			} while (restart);
				
			notes_entry.wc.dispCnt();
			Time_END( "PrepWildcard");
			util_base.Time_END_Statistics();
		}
		
		// The claim is released on every path that raised it.
		--semaPrep;
		util_base.Log_t_END( tag, util_base.Bo( "doBrk", doBrk));
		return true;
	}

	// --------------------------------------------------------------------------------------------

	public static boolean DispWildcard()
	{
		final String tag = TAG_S( "DispWildcard");

		if (doBrk)
			return true;

		util_base.Log_t_BEGIN( tag,
			util_base.Apo( fDS.wc_search_txt) + " / " + util_base.Apo( notes_entry.notes_low)
				+ " / " + util_base.Ass( "semaPrep", semaPrep)
				+ " " + util_base.Ass( "semaDisp", semaDisp));
		// Returns before claiming, so the counter is untouched when no list exists.
		if (notes_entry.ne_hd == null)
			return true;

		// Same claim protocol as PrepWildcard, from the other side.
		++semaDisp;
		if (semaPrep > 0)
		{
			--semaDisp;
			util_base.Log_t_END( tag, "break");
			return false;
		}

		util_base.Time_BEGIN_Statistics();
		Time_BEGIN( "DispWildcard");

		// With no filter and doCnt false, every entry counts as shown. Otherwise the counts are
		// rebuilt: a filter counts its matches, while doCnt without a filter counts every entry,
		// and iVis leaves out entries that is_del reports. For example doCnt with 10 entries, 2 of
		// them deleted, gives iCnt = 10 and iVis = 8.
		int iTot	= util_base.Len( notes_entry.ne_hd),
			iCnt	= iTot,
			iVis	= iTot;
		boolean	wc_prep	= is_wc(),
				wc_ne	= wc_prep || doCnt;

		if (wc_ne)
			iCnt = iVis = 0;

		for (notes_entry ne : notes_entry.ne_hd)
		{
			if (doBrk)
				break;

			// Without an active filter every entry gets isVis false and its spans are cleared.
			boolean vis = ne.isVis_prep && wc_prep;

			if (wc_ne && (vis || !wc_prep))
			{
				++iCnt;
				if (!ne.is_del())
					++iVis;
			}

      ne.spanSubj	= vis ? ne.spanSubj_prep : null;
      ne.spanText	= vis ? ne.spanText_prep : null;
			ne.isVis	= vis;
		}

		fDS.wc_updated();

		--semaDisp;

		// The title shows iVis of iTot; the footer is driven by iCnt.
		UpdateTitle( iVis, iTot);
		DispBar( util_base.notes_fA, iCnt, iTot);

		// The adapter reads is_wc to know whether a filter applies.
		notes_entry.is_wc = wc_prep;
		Notify_sA( true);
		
		screenshot.start();

		Time_END( "DispWildcard");
		util_base.Time_END_Statistics();
		util_base.Log_t_END( tag, util_base.Ass( "semaDisp", semaDisp) + " " + util_base.Ass( "iTot", iTot) + " " + util_base.Ass( "iCnt", iCnt) + " " + util_base.Ass( "iVis", iVis) + " "
			+ util_base.Bo( "doBrk", doBrk) + " " + util_base.Bo( "doCnt", doCnt)
			+ " " + util_base.Bo( "wc_prep", wc_prep) + " " + util_base.Bo( "fDS.wc_vis", fDS.wc_vis));

		return true;
	}

	// --------------------------------------------------------------------------------------------

	private static void DispBar( Activity fA, int nShow_Bar, int nAll)
	{
		int rsc;
		// With nothing shown, "empty" here means there are entries, so the footer reads "search
		// empty"; with no entries it reads ds_empty when DS_Enabled() is 0, otherwise
		// no_active_ds. If rows are shown, no message is set.
		if (nShow_Bar == 0)
		{
			boolean empty = nAll > 0;
			rsc = empty ? R.string.search_empty
				: (fDS.DS_Enabled() == 0 ? rsc_empty() : R.string.no_active_ds);
		}

		else
			rsc = 0;

		// While the engine is not connected or still initialising, the init message replaces any
		// other.
		if (!setup.engineConnected || during.init())
			rsc = R.string.init;

		util_base.Log_t( "DispBar", util_base.Ass( "rsc", rsc) + " / " + util_base.Ass( "iTot", nAll) + " / "
			+ util_base.Ass( "iVis", nShow_Bar) + " / " + util_base.Apo( "search", fDS.wc_search_txt));
		fTail.visible( fA, ne_LL, rsc, nShow_Bar == 0, nAll > 0, false);
	}

	// --------------------------------------------------------------------------------------------

	private void SetupNotes( Activity fA, boolean isConn, boolean isNew)
	{
		final String SN_i = "SetupNotes" + " init";
		util_base.Log_t_BEGIN( "SetupNotes", util_base.Bo( "conn", isConn) + " => " + util_base.Bo( setup.engineConnected)
			+ " / " + util_base.Bo( "fromCre", isNew));

		// Always true for "other" datastores; for notes it fails when either profile flag is set,
		// and the user is sent to the notes settings instead of getting a list.
		boolean ok = !(profile.oi_Notes || profile.pi_Notes) || fDS.isOther();

		if (!ok)
			menu_goto.AGoto( fA, settings_notes.class, 14,
				datastore.ds_NOTES.dsName, true);

		else
		{
			Time_BEGIN( SN_i);

			nOp				= new notes_ops();
			// This instance only hosts the inner choice class, which needs an enclosing notes
			// object; it is not started as an activity here.
			notes fN		= new notes();
			chgNotesEntry	= fN.new chg_notes_entry();

			if (isNew)
				++lCnt;

			boolean vis_done	= !menu.IsWidget( fA);
			// The layout is built in full (non-widget) mode; ne_LL receives the entries container.
			ne_LL				= NotesLayout( fA, false);

			util_base.Visible( fA, R.id.done, vis_done);

			UpdateTitle( -1, -1);
			// A delete dialog left open before the screen was rebuilt is shown again, and a
			// pending message is replaced when fWhat is 0 or more.
			if (enabled.duringDelNotes)
			{
				util_base.Log_t( "SetupNotes", "DURING NOTES: what=" + util.fWhat);
				new DelNotes( fA);
				if (util.fWhat >= 0)
					main_util.fUpdateNow.handleMessage( fA, util.fWhat);
	
				util_base.Log_t( "SetupNotes", "DURING NOTES (continue)");
			}

			// This makes the next init call load the entries.
			fDS.fld_doInit = true;

			Time_END( SN_i);
		}
	}

	// --------------------------------------------------------------------------------------------

	private static void AdaptColors()
	{
		dat_inUse u = fDS.u;
		// Without in-use data there is nothing to colour.
		if (u == null)
			return;

		fDS.sealed_1.i = provisioning.sealed_1( fDS, u, true, null);
		util_base.Log_t( "AdaptColors", util_base.size_( notes_entry.ne_hd == null ? -1L : notes_entry.ne_hd.size()));

		fDS.copy_col( true);
		// For each account slot in use whose account still matches, that slot's colour is copied
		// into every entry whose dL belongs to the account.
		for (int i = 0, cnt = u.n(); i < cnt; ++i)
		{
			if (fDS.inUse( i) && notes_entry.ne_hd != null)
			{
				account acc = fDS.accs.Dat_account( i);
				if (acc.eq( u.get_account( i)))
				{
					int tCol = fDS.u.col( i);
					for (notes_entry ne : notes_entry.ne_hd)
						if (ne.dL != null && util_base.eq( acc, ne.dL.acc))
							ne.dL.tCol = tCol;
				}
			}
		}
	}

	private static void Notify_sA( boolean wSel)
	{
		// Colours are refreshed before every adapter notification; wSel also clears the row
		// highlight.
		AdaptColors();
		if (wSel)
			NotesFeeder.bg_white( sA);

		NotesFeeder.NotifyChanged( sA);
	}

	private static void ResumeNotes()
	{
		// Applies what the editor returned, then redraws with the highlight cleared.
		UpdCur();
		Notify_sA( true);
	}

	// --------------------------------------------------------------------------------------------

	private void UpdWidth()
	{
		// The label width is the screen width capped at 533, minus 208: a 480-wide screen gives
		// 272, an 800-wide one 325.
		int mw		= util_base.Min( util_base.MyWidth( this), 533);
		notes_entry.width_L	= mw - 208;
	}

	// --------------------------------------------------------------------------------------------

	@Override
	protected void onCreate( Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState);
		final String SN = TAG_S( "onCreate");

		final String	SN_i	= "onCreate init",
										SN_c	= "onCreate conn",
										SN_s	= "onCreate setup";
					boolean	isConn;
		
		// Filter passes are blocked while the shared state is reset.
		doBrk = true;

		// The connection state is read before CheckEngineConnected runs below.
		isConn	= setup.engineConnected && !during.init();

		String	BelbeLor_extra	= menu.BelbeLorExtra( this);

		util_base.Log_t( SN, util_base.Apo( "extras", BelbeLor_extra));

		// The datastore comes from the intent extra; an unknown or missing name falls back to
		// notes.
		fDS = datastore.ds_byName( BelbeLor_extra);
		if (fDS == null)
			fDS = datastore.ds_NOTES;
			
		notes_entry.notes_low	= "";
		
		util.ds_disp			 = fDS;
		fDS.fld_doInit		 = false;
		// The search field is parked in fld_sv and fld_search is nulled, so filter passes do not
		// read it until onResume restores it.
		fDS.fld_sv			 = fDS.fld_search;
		fDS.fld_search	 = null;
		
		fDS.wc_trigger();

		notes_entry.isOther	= fDS.isOther();
		limit1_sv							= fDS.limit1;
		limit2_sv							= fDS.limit2;

		main_util.Spinner( this, util_base.RS( R.string.sync_load), false);

		util_base.Log_t_BEGIN( SN_i);
		Time_BEGIN( SN_i);
		
		// notes_fA must be set before setup and init, since UpdateTitle and init do nothing
		// without it.
		util_base.notes_fA = this;
		setup_pro.init( this);

		Time_END( SN_i);
		util_base.Log_t_END( SN_i);
		util_base.Time_BEGIN_Statistics();

		Time_BEGIN( SN_c);
		main_util.CheckEngineConnected( this, false);
		Time_END( SN_c);

		Time_BEGIN( SN_s);

		// The sort mode is read from this datastore's file, keyed by h, falling back to the shared
		// nsb.txt; Sort writes both.
		String str	= util_base.VA_Read( "nsb.txt_" + fDS.h);
		util_base.Log_t( SN_s, util_base.Apo( "nsb.txt_" + fDS.h, str));
		
		if (util_base.empty( str))
			str	= util_base.VA_Read( "nsb.txt");

		fDS.sortMode = util_base.atoi( str);
		util_base.Log_t( SN_s, util_base.Apo( "nsb.txt", str) + " / " + fDS.sortMode);

		SetupNotes( this, isConn, true);

		// The footer shows the loading message until the entries are displayed.
		fTail.create( this, ne_LL, R.string.sync_load, true, true, true);
		Time_END( SN_s);
		util_base.Time_END_Statistics();

		util_base.Log_t_END( SN, util_base.Ass( "lCnt", lCnt));

		UpdWidth();
		// Filtering is allowed only after setup has finished.
		doBrk = false;
	}

	// --------------------------------------------------------------------------------------------

	@Override
	protected void onResume()
	{
		super.onResume();
		final String SN = TAG_S( "onResume");

		// When the notes profile flag is set, the notes screen closes instead of resuming.
		if (profile.oi_Notes && fDS == datastore.ds_NOTES)
		{
			util_base.Log_t( SN, "finish");
			menu_goto.AFinish( this);
			return;
		}

		UpdWidth();

		util_base.Log_t_BEGIN( SN, util_base.Bo( "conn", setup.engineConnected));

		ResumeNotes();
		// Changed limits, as after the settings screen, make the next init reload.
		if (limit1_sv != fDS.limit1 || limit2_sv != fDS.limit2)
		{
			limit1_sv			= fDS.limit1;
			limit2_sv			= fDS.limit2;
			fDS.fld_doInit	= true;

			util_base.Log_t( SN, "doInit");
		}

		fDS.fld_search = fDS.fld_sv;

		util_base.Log_t_END( SN);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		final String SN = TAG_S( "onDestroy");

		util_base.Log_t_BEGIN( SN);

		// Shared state is cleared only when no other instance remains.
		if (lCnt > 0)
			--lCnt;
		
		if (lCnt == 0)
		{
			doBrk = true;
			
			fDS.fld_search	= null;
			util_base.notes_fA		= null;
			chgNotesEntry	= null;

			// The search text is kept only if the search bar was still visible.
			if (!fDS.wc_vis)
				fDS.wc_search_txt = "";
				
			// A pending notes observer flag is cleared and a change for ds_NOTES is sent.
			if (ObserverSync.obsNotes)
			{
				ObserverSync.obsNotes = false;
				ObserverSync.doChange( SN, datastore.ds_NOTES, null, false);
			}
		}

		util_base.Log_t_END( SN, util_base.Ass( "lCnt", lCnt) + " " + util_base.Ass( "n", (0)));
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig)
	{
		super.onConfigurationChanged( newConfig);

		final String SN = TAG_S( "onConfigurationChanged");
		util_base.Log_t_BEGIN( SN);

		View vB = util_base.V_( this, R.id.blk);
		util_base.BlkWidth( this, vB, 0);

		boolean same = false;
		try {
			String wc_search = fDS.wc_search_txt;
			String fld_txt = util_base.get_fld_search( fDS);
			same = util_base.eq( wc_search, fld_txt);
			// If the field holds the search text twice in a row, for example "abab" for "ab", and
			// the text is non-empty, the field is reset to a single copy; errors here are ignored.
			if (util_base.eq( wc_search + wc_search, fld_txt) && !util_base.empty( wc_search))
				util_base.setTxt( util_base.fld_search( fDS), wc_search);
		} catch (Exception ex) {
		}

		UpdWidth();
		util_base.Log_t_END( SN, util_base.Bo( "same", same));
	}

	// --------------------------------------------------------------------------------------------

	private void m_add_sort( int menuID)
	{
		// Adds a sort item checked against the current sort mode.
		util.m_add_sort( fM, menuID, fDS.sortMode);
	}

	// --------------------------------------------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu( Menu menu)
	{
		super.onCreateOptionsMenu( menu);

		fM = menu;

		// Only the notes datastore gets the new and delete items. The full/head title is set after
		// the first inflate on an30 devices and after the second otherwise.
		if (fDS.isNOTES())
		{
			util.m_inflate( this, menu, R.menu.ic_new);
			boolean an30 = custom.an30_plus();

			if (an30)
				util.m_title( menu, notes_entry.full());

			util.m_inflate( this, menu, R.menu.ic_delete);
			if ( !an30)
				util.m_title( menu, notes_entry.full());
		}

		util.m_inflate( this, menu, R.menu.ic_search);

		// Item 27 is always offered; 31 only for call logs, 32 only for documents, and 29/30 for
		// events, SMS, call logs and notes.
		m_add_sort( 27);
		if (fDS.isCLG())
			m_add_sort( 31);
		if (fDS.isDOC())
			m_add_sort( 32);

		if (fDS.isEVT() || fDS.isSMS() || fDS.isCLG() || fDS.isNOTES())
		{
			m_add_sort( 29);
			m_add_sort( 30);
		}

		util_base.Log_t( "onCreateOptionsMenu", "done");
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu) 	// invoked every time before menu (m) is shown
	{
		super.onPrepareOptionsMenu( menu);
		util_base.Log_t( "onPrepareOptionsMenu", "");
		return true;
	}

	private void invalidateOpt()
	{
		invalidateOptionsMenu();
	}

	// --------------------------------------------------------------------------------------------

	private void Sort( datastore du, int sortMode)
	{
		// A null datastore or an unchanged mode does nothing.
		if ((du == null) || (du.sortMode == sortMode))
			return;

		du.sortMode = sortMode;
		// The mode is saved to the shared and per-datastore files that onCreate reads.
		util_base.VA_WriteL( "nsb.txt", sortMode);
		util_base.VA_WriteL( "nsb.txt_" + du.h, sortMode, true);

		notes_entry.sort( uiapp.du, du);
		// The highlight is kept (wSel false); on an30 devices the menu is rebuilt to show the new
		// mode.
		Notify_sA( false);

		if (custom.an30_plus())
			invalidateOpt();
	}

	// --------------------------------------------------------------------------------------------

	@Override
	public boolean onOptionsItemSelected( MenuItem item)
	{
		// Every item is ignored while a session runs.
		if (during.session())
			return true;

		int itemId = item.getItemId();
		if (itemId == R.id.action_new)
		{
			// A blank new entry enters the list and a copy goes into ne_cur, so UpdCur handles it
			// after the editor returns; the footer bar is hidden first when the list was empty.
			if (util_base.Len( notes_entry.ne_hd) == 0)
				fTail.invisible_bar();
			
			ne_loc			= InsertEntry();
			notes_entry.ne_cur = new notes_entry( null, true, ne_loc);
			menu_goto.AGoto( this, notes_edit.class, 20, false);
			return true;
		}

		if (itemId == R.id.action_delete)
		{
			new DelNotes( this);
			return true;
		}

		if (itemId == R.id.action_search)
		{
			tSearch_Toggle();
			return true;
		}

		if (itemId == 21)
		{
			// Switches full display, saving "" for full and "1" otherwise, and retitles item 21.
			enabled.disp_fullNotes = !enabled.disp_fullNotes;
			util_base.VA_Write( "nto.txt", enabled.disp_fullNotes ? "" : "1");

			if (fM != null)
			{
				MenuItem m = fM.findItem( 21);
				if (m != null)
					m.setTitle( util.head_body( notes_entry.full()));
			}

			Notify_sA( false);
			return true;
		}

		// Menu ids map to sort modes: 27 to 1, 29 to 4, 30 to 3, 31 to 7 and 32 to 8.
		switch (itemId)
		{
			case 27 :
				Sort( fDS, 1);
				break;
			case 29 :
				Sort( fDS, 4);
				break;
			case 30 :
				Sort( fDS, 3);
				break;
			case 31 :
				Sort( fDS, 7);
				break;
			case 32 :
				Sort( fDS, 8);
				break;
		}

		return true;
	}

	// --------------------------------------------------------------------------------------------

	private static chg_notes_entry	chgNotesEntry;

	/**
	 * Long-press choice for one entry: copy, delete or cancel, with cancel as the default.
	 */
	class chg_notes_entry extends base_choice
	{
		notes_entry fne;
		final String TAG = "chg_notes_entry";

		public void call( Activity fA, notes_entry q_ne)
		{
			fne = q_ne;
			sel_call( fA, RTitleA( R.string.chg_qu, fne.subj),
				RSC( R.string.copy_yes, R.string.del_yes, R.string.del_no), 2, false);
		}

		@Override
		protected void DoClick(int idx)
		{
			// The row highlight is cleared for every choice, cancel included.
			NotesFeeder.bg_white( sA);
			
			if (idx == 2)
				return;

			else if (idx == 0)
			{
				// The copy is written as a new item with a fresh ItemID; SavID runs whatever the
				// result, but the list changes only when UpdateFields returns 0.
				notes_entry ne_copy	= new notes_entry( uiapp.du, true, fne);
				ItemID iID			= new ItemID();

				int res = nOp.UpdateFields( iID, ne_copy, true, Now());
				nOp.SavID();
				if (res == 0)
				{
					notes.InsertEntry( fDS, ne_copy);
					notes.Notify_sA( false);

					fDS.wc_trigger();
				}
				
				Log_t( TAG, "do copy " + iID_( ne_copy.iID) + " / " + aID_( ne_copy.aID));
			}
			else if (idx == 1)
			{
				// The chosen entry becomes ne_loc; it leaves the list only when the store delete
				// returns 0.
				ne_loc = fne;
				if (ne_loc != null)
					Log_t( TAG, "do delete " + iID_( ne_loc.iID) + " / " + aID_( ne_loc.aID));

				int res = nOp.DeleteFields( ne_loc);
				if (res == 0)
				{
					notes.DeleteEntry( ne_loc);
					notes.Notify_sA( false);

					fDS.wc_trigger();
				}
			}
		}

		@Override
		protected void DoKey_Back()
		{
			// Back behaves like cancel.
			DoClick( 2);
		}
	}
}

//-------------------------------------------------------------------------------------------------//
