/*
 * An activity showing the current task entry, tasks_entry.te_cur, in the current view of tasks.sA
 * inside the layout from tasks.TasksLayout. onResume refills that view, or finishes when there is
 * no entry or it is marked deleted. Tapping the entry calls tasks.CallSel, just as the edit menu
 * item does. The Done button finishes the activity, and the delete item opens del_task. Menu
 * selections are swallowed while a session is running.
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

import com.velrolin.R;
import com.belbelor.SDK_util;
import com.belbelor.android.choice.del_task;
import com.belbelor.during;

public class tasks_both extends Activity implements View.OnClickListener {
	private static final String TAG_C = "tasks_both";
	private static String TAG_S(final String f) { return TAG_C + "." + f; }
	private RelativeLayout ra=null;
	private LinearLayout   bo_LL;

    public void onClick(View v) {
    	// Any click that is not the Done button is treated as a click on the entry view, the only
    	// other view given this listener.
    	View butDone=findViewById(R.id.done);
    	if(v==butDone) menu_goto.AFinish(this);
    	else { util_base.setColorBG(ra,-949480);
    		   tasks.CallSel(this,tasks_entry.te_cur,true,false,false); } }
    
    @Override protected void onCreate(Bundle st) {
    	super.onCreate(st);
		String tag=TAG_S("onCreate");
		SDK_util.Log_t_BEGIN(tag);
	    bo_LL = tasks.TasksLayout(this,true);
	    // The view is attached to this activity's layout and receives this activity as its click
	    // listener.
	    ra=tasks.sA.getCurrentView();
	    ra.setOnClickListener(this);
	    bo_LL.addView(ra);
		SDK_util.Log_t_END(tag); }

    @Override protected void onResume() {
		super.onResume();
		String tag=TAG_S("onResume");
		SDK_util.Log_t_BEGIN(tag);
		// Resets the background that a click on the entry changed.
		util_base.setColorBG(ra,Color.WHITE);
		tasks_entry te=tasks_entry.te_cur;
		if(te==null || te.isDel) { menu_goto.AFinish(this); SDK_util.Log_t(tag,"FINISH"); return; }
		TasksFeeder.fillView(this,ra,te,Color.WHITE,true); SDK_util.Log_t_END(tag); }

	@Override public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    menu.add(0,23,0,R.string.edit_entry);
	    menu.add(0,24, 0,R.string.del_entry);
	    return true; }

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true marks the item as handled, so nothing runs during a session.
		if(during.session()) return true;
	    switch (item.getItemId()) {
		case 23: tasks.CallSel(this,tasks_entry.te_cur,true,false,false); break;
		case 24:  new del_task(this); break; }
	    return true; }		

	}
