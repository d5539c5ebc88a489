/*
 * Edits the subject and text of the shared current note, notes_entry.ne_cur, and writes changes
 * back to it only on save. The inner saver reads the widgets, compares them with the note and
 * copies them into it. The save button, the back-key dialog and the delete confirmation all act on
 * that same static note and then finish the activity. The instance is registered in
 * util_base.notes_edit_fA from onCreate until onDestroy.
 */
package com.belbelor.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.priteno.R;
import com.belbelor.android.choice.ask_back;
import com.belbelor.android.choice.base_choice;
import com.belbelor.chk;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.setup;

//----------------------------------------------------------------------------------------------
public class notes_edit extends Activity implements View.OnClickListener, View.OnLongClickListener
{
	private String TAG_C = "notes_edit";
	private String TAG_S(String func){return(TAG_C + "." + func);}
	//----------------------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------------------------
	private sv_class saver;
	private		EditText tSubj;
	private		EditText tText;

	//----------------------------------------------------------------------------------------------
	
	private void SaveIt()
	{
		String Tag = TAG_S("SaveIt");
		util_base.Log_t_BEGIN(Tag);

		// Unchanged fields are not written, so the modified time stays as it was.
		if (!saver.is_same())
			saver.save();

		util_base.Log_t_END(Tag);
	}
	
	//----------------------------------------------------------------------------------------------
	public void	onClick(View V)
	{
		if (V == (View) findViewById(R.id.save))
		{
			SaveIt();
			menu_goto.AFinish(this);
		}
		else
		if (V == (View) findViewById(R.id.cancel))
		{
			// Cancel drops the new-note mark and closes without saving.
			notes_entry.ne_cur.isNew = false;
			menu_goto.AFinish(this);
		}
		else
		if (V == (View) findViewById(R.id.delete))
		{
			new DelNotes(this);
		}

	}
	//----------------------------------------------------------------------------------------------
	public boolean onLongClick(View V)
	{
		return false;
	}
	
	//----------------------------------------------------------------------------------------------
	class DelNotes extends base_choice
	{
		public DelNotes(Activity fA)
		{
			// The flag stays set while the dialog is open and is cleared on either answer or on
			// back.
			enabled.duringDelNotes	= true;
			sel_call(fA, R.string.delnote_question, RSC(R.string.del_yes, R.string.del_no), 1, false);
		}
		//----------------------------------------------------------------------
		@Override
		public void DoClick(int sel)
		{
			// Index 0 is the first option, del_yes. The note is only flagged, and the notes_both
			// screen closes itself on resume when it sees isDel.
			if (sel == 0)
			{
				notes_entry.ne_cur.isDel = true;
				menu_goto.AFinish(notes_edit_fA);
				Log_t("onClick", "DELETE: n/d=" + notes_entry.ne_cur.isNew + "/" + notes_entry.ne_cur.isDel);
			}

			enabled.duringDelNotes	= false;
		}
		//----------------------------------------------------------------------
		@Override
		public void DoKey_Back()
		{
			enabled.duringDelNotes	= false;
		}
		//----------------------------------------------------------------------
	}
	
	//----------------------------------------------------------------------------------------------
	private void	SetText(EditText tWidget, String value, String hint, boolean isNew)
	{
		// A new note, an empty value, or a value equal to the placeholder shows as an empty field
		// with the hint. For example, a subject saved as "<subject>" reopens blank with the hint
		// "<subject>".
		if (isNew || util_base.empty(value) || util_base.eq(value, hint))
		{
			tWidget.setText("");
			tWidget.setHint(hint);
		}
		else
			tWidget.setText(value);
	}

	//----------------------------------------------------------------------------------------------
	private class sv_class extends chk
	{
		String		subj;
		String		text;
		
		//------------------------------------------------------------------------------------------
		@Override
		protected void assign_local()
		{
 			// Before comparing or saving, line breaks are cut from the subject and CRLF in the
 			// text becomes LF.
 			subj = Cut_CL(util_base.getTxt_CL_E(tSubj));
 			text = CRLF_to_LF(util_base.getTxt_CL_E(tText), true);
 			
 			// An empty subject is stored as the placeholder, which SetText later shows as a blank
 			// field.
 			if (empty(subj))
 				subj = "<subject>";
 		}
		
		//------------------------------------------------------------------------------------------
		@Override
		protected boolean	is_same_local()
		{
			return(eq(	  subj,			 CutSP_CL_E(notes_entry.ne_cur.subj ,false), "subj") 
				 && eq(	  text,			 CutSP_CL_E(notes_entry.ne_cur.text ,false), "text") 
					);
		}

		//------------------------------------------------------------------------------------------
		@Override
		protected void save_local()
		{
			// Saving clears any delete flag and stamps the modification time.
			notes_entry.ne_cur.isDel		= false; 
			notes_entry.ne_cur.subj			= subj;
			notes_entry.ne_cur.text			= text;
			notes_entry.ne_cur.modified		= Now();
		}
		//------------------------------------------------------------------------------------------
	}
	//----------------------------------------------------------------------------------------------
	private class ask_back_set_srv extends ask_back
	{
		public ask_back_set_srv(Activity fA)
		{
			super(fA, saver);
		}

		/**
		 * Lets the back-key dialog save through the activity's own SaveIt, so the same unchanged
		 * check applies.
		 */
		@Override
		public boolean	SaveIt()
		{
			((notes_edit)fA).SaveIt();
			return(true);
		}
	}
	//----------------------------------------------------------------------------------------------
	private	boolean	AskWhenChanged()
	{
		// Returns true when the dialog was opened, so onBackPressed leaves closing to the dialog.
		boolean	changed	= !saver.is_same();
		if (changed)
			new ask_back_set_srv(this);
		return(changed);
	}
	//----------------------------------------------------------------------------------------------
	@Override
	public void onBackPressed()
	{
		String	Tag = TAG_S("onBackPressed");
		util_base.Log_t_BEGIN(Tag);
		if (!AskWhenChanged())
			menu_goto.AFinish(this);
		util_base.Log_t_END(Tag);
	}
	
	//----------------------------------------------------------------------------------------------
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String Tag = TAG_S("onCreate");
		util_base.Log_t_BEGIN(Tag);
		util_base.notes_edit_fA = this;
		
		saver	= new sv_class();
		
		screenshot.prep(this);

		setContentView(R.layout.notes_edit);

		// While an update is in progress, a pending message code in util.fWhat, when not negative,
		// is handed to the update handler together with this activity.
		if (enabled.duringUpd)
		{
			System.out.println("DURING UPD NOTES: what=" + util.fWhat);
			if (util.fWhat >= 0)
				main_util.fUpdateNow.handleMessage(util_base.notes_edit_fA, util.fWhat);
			System.out.println("DURING UPD NOTES (continue)");
		}

		util_base.TitleDS(this, datastore.ds_NOTES);
		util_base.SyncIcon(this);
		util.ClrSyncTxt();

		util_base.ClickerSave(this);
		util_base.ClickerCancel(this);
		setup.delete_button = R.id.delete;
		util.ClickerDelete(this);
		
		// In screenshot mode a new entry is inserted and a sample note replaces ne_cur, so the
		// editor shows fixed demo text.
		if (screenshot.active())
		{
			notes_entry ne = notes.InsertEntry();
			notes_entry.ne_cur = new notes_entry(null, false, ne);
			notes_entry.ne_cur.subj = "PRO versus STD version";
			notes_entry.ne_cur.text = 
					"- timed sync\n" +
					"- SMS sync\n" +
					"- birthday and tasks (due) calendar\n" +
					"- notes sync and editor\n" +
					"- document sync\n" +
					"- call log and bookmarks sync\n" +
					"- widgets for tasks and notes\n" +
					"- multi profile sync\n" +
					"- log detail information" +
					"";
		}
		
		tSubj		= util_base.SetEditText	(this, R.id.notes_edit_subj,	"");
		// Dereferences ne_cur, so outside screenshot mode a caller must set it before starting
		// this activity.
		SetText(tSubj, notes_entry.ne_cur.subj, "<subject>", notes_entry.ne_cur.isNew);

		tText 		= util_base.SetEditText	(this, R.id.notes_edit_text, 	"");
		SetText(tText, notes_entry.ne_cur.text, "<text>", notes_entry.ne_cur.isNew);

		util_base.BlkWidth(this, R.id.notes_edit_text, 302);
		
		util_base.Log_t_END(Tag);
	}	
	//----------------------------------------------------------------------------------------------
	@Override
	protected void onResume()
	{
		super.onResume();
		util.TSyncIcon(this);

		screenshot.start();
		
		// In screenshot mode ne_cur is cleared after screenshot.start(), so the sample note is not
		// left as the current note.
		if (screenshot.active())
			notes_entry.ne_cur = null;
	}
	//----------------------------------------------------------------------------------------------
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the registration made in onCreate so no reference to a destroyed activity is
		// kept.
		util_base.notes_edit_fA = null;
	}
	//----------------------------------------------------------------------------------------------
}
//----------------------------------------------------------------------------------------------
