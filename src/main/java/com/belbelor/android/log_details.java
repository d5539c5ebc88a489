package com.belbelor.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.priteno.R;
import com.belbelor.STR;

/**
 * Detail screen of the log row or icon chosen in log (log.lDetail_l): its bar with the datastore
 * icon, the details per datastore, and the remote info, paths and bytes. Delete goes through
 * log.DelLogEntry, which closes this screen.
 */
public class log_details extends Activity implements View.OnClickListener {

	private log_info l;

	@Override protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		l=log.lDetail_l;

		screenshot.prep(this);
		setContentView(R.layout.log_details);

		util_base.TitleW(this);
		util.ClickerDone(this);
		util_base.ClickerB(this,R.id.delete,false,true);

		LinearLayout ll=util_base.LL_(this,R.id.log);
		LinearLayout top=util_base.LinLay_HOR(this);
		ll.addView(top);
		top.addView(l.get_vImg(true));
		l.LineBar(top);
		l.Info_Detail(ll);

		STR info=util_base.Str("");
		l.info_add_remoteInfo(info);
		l.info_add_remotePaths(info);
		l.info_add_bytes(info);
		util_base.setTxt(this,R.id.message,info.v);
	}//onCreate

	@Override protected void onResume(){
		super.onResume();
		screenshot.start();
	}

	@Override public void onClick(View v){
		if(v == findViewById(R.id.done)) menu_goto.AFinish(this);
		else if(v == findViewById(R.id.delete)) log.DelLogEntry(this,l,true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu optionsMenu){
		super.onCreateOptionsMenu(optionsMenu);
		return menu.onCreateOptionsMenu(this,optionsMenu);
	}
	@Override public boolean onOptionsItemSelected(MenuItem item){
		super.onOptionsItemSelected(item);
		return menu.onOptionsItemSelected(this,item,7);
	}
}
