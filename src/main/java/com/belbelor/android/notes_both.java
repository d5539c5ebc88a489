/*
 * Shows the notes layout with the view of the currently selected note appended, and leads to
 * editing or deleting that note. Selection state is shared through the static notes_entry.ne_cur
 * and the view taken from notes.sA. When the editor returns, onResume refreshes the view, or
 * closes the screen if the note is gone or flagged deleted.
 */
package com.belbelor.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priteno.R;
import com.belbelor.SDK_util;
import com.belbelor.android.choice.del_note;
import com.belbelor.during;

//--------------------------------------------------------------------------------------------------
public class notes_both extends Activity implements View.OnClickListener
{
	private final static String TAG_C = "notes_both";
	private static String TAG_S(String func){return(TAG_C + "." + func);}
	//--------------------------------------------------------------------------------------------------
	
	private LinearLayout contentLayout;

	private RelativeLayout entryView = null;
	
	public void onClick (View V)
	{
		// The done button closes the screen. Any other click, in practice on the entry view, opens
		// the editor for the current note.
		if (V == (View) findViewById(R.id.done))
		{
			menu_goto.AFinish(this);
			return;
		}
		
		// Changes the entry's background to a fixed color while the editor is open; onResume sets
		// it back to white.
		util_base.setColorBG(entryView, -949480);
		notes.CallSel(this, notes_entry.ne_cur, true, false, false);
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		String tag = TAG_S("onCreate");
		SDK_util.Log_t_BEGIN(tag);
		
		contentLayout = notes.NotesLayout(this, true);  

		// Without notes.sA, entryView stays null and no entry is added to the layout.
		if (notes.sA != null)
		{
			entryView           = notes.sA.getCurrentView();
			entryView.setOnClickListener(this);
			contentLayout.addView(entryView);
		}
		SDK_util.Log_t_END(tag);
	}
	//----------------------------------------------------------------------------------------------
	protected void onResume()	
	{
		super.onResume();
		
		String tag = TAG_S("onResume");
		SDK_util.Log_t_BEGIN(tag);
		
	      // Reset the background color of the entry view
	      util_base.setColorBG(entryView, Color.WHITE);

	      notes_entry ne_click = notes_entry.ne_cur;
	      // Reached, for example, after the editor's delete confirmation sets isDel, so this
	      // screen closes too instead of showing a removed note.
	      if (ne_click == null || ne_click.isDel)
	      {
	    	  menu_goto.AFinish(this);
	    	  SDK_util.Log_t(tag, "FINISH");
	    	  return;
	    	  
	      }

	      // Refills the view so edits saved in the editor show on return.
	      NotesFeeder.fillView(entryView, ne_click, Color.WHITE, true);
	      
			SDK_util.Log_t_END(tag);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		
		menu.add(Menu.NONE, 23, Menu.NONE, R.string.edit_entry);
		menu.add(Menu.NONE, 24, Menu.NONE, R.string.del_entry);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Menu actions are ignored while a session is running, but the selection still counts as
		// handled.
		if (during.session())
			return true;
		
		switch (item.getItemId())
		{
		case 23:
			// edit
			notes.CallSel(this, notes_entry.ne_cur, true, false, false);
			break;
		case 24:
			// del
			new del_note(this);
			break;
		}
      return true;
	}
}
//--------------------------------------------------------------------------------------------------
