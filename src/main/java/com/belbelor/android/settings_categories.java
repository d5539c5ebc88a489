/*
 * Shows one editable category row per entry of dat_arr.dEnt and writes the edited text back into
 * settings_ds.bb when the screen is destroyed. onCreate builds the rows and keeps them in te,
 * indexed by entry, with fLen as the loop bound that onDestroy reuses. In screenshot mode, rows
 * come from the events datastore and fixed texts, and nothing is written back.
 */
package com.belbelor.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.velrolin.R;
import com.belbelor.actives;
import com.belbelor.dat_arr;
import com.belbelor.dat_inUse;
import com.belbelor.datastore;

public class settings_categories extends Activity implements View.OnClickListener {

	/**
	 * Loop bound shared by onCreate and onDestroy; it can end up smaller than te.length once
	 * capped.
	 */
	private int fLen ;
	private TEdit te[] ;

	/**
	 * With screenshot.fMode above 0, the first four positions (idxAL 0 to 3) get fixed texts; any
	 * other case builds a label from actives.DatNm_screenshot.
	 */
	private String Cat_Screenshot(int idxG, int idxAL) {
		if (screenshot.fMode>0) {
			if (idxAL==0)
				return "<none>" ;
			if (idxAL==1)
				return "HOME" ;
			if (idxAL==2)
				return "HOME,WORK" ;
			if (idxAL==3)
				return "WORK" ;
		}
		return util_base.Ass("cal",actives.DatNm_screenshot(idxG,idxAL,true,screenshot.fMode)) ;
	}

	@Override
	public void onClick(View v) {
		if (v == findViewById(R.id.done))
			menu_goto.AFinish(this) ;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenshot.prep(this) ;
		setContentView(R.layout.settings_categories);
		util.ClrSyncTxt() ;
		util_base.TitleF(this) ;
		util.ClickerDone(this) ;
		boolean screenshot_active = screenshot.active() ;
		dat_arr dEnt = dat_arr.dEnt ;
		// In screenshot mode, an entry set without an array borrows the events datastore's
		// accs.dA, after refreshing its ai.
		if (screenshot_active && !dEnt.withArr()) {
			datastore ds_EVENTS = datastore.ds_EVENTS ;
			ds_EVENTS.ai.Update(ds_EVENTS) ;
			dEnt.dA = ds_EVENTS.accs.dA ;
		}
		dat_inUse fIU = settings_ds.bb ;
		fLen = dEnt.cntN() ;
		// Sized before fLen may be capped, so every index below fLen is in range.
		te = new TEdit[fLen] ;
		LinearLayout lNest = util_base.LL_(this,R.id.cat_entry) ;
		util_base.Distance(this,lNest,15) ;
		// Outside screenshot mode, rows are capped by dat_inUse.n(fIU); for example, 10 entries
		// with n of 6 give fLen 6.
		if (!screenshot_active) {
			int N = dat_inUse.n(fIU) ;
			fLen = util_base.Min(fLen,N) ;
		}
		// When true, inactive entries are listed too, unless extras_seal_acc holds.
		boolean disp_allCat = settings_ds.disp_allCat && !datastore.ds_EVENTS.extras_seal_acc() ;
		int idxAL = 0 ;
		for (int idxG = 0 ; idxG<fLen ; idxG++) {
			boolean active = dEnt.Active(idxG,true) ;
			if (!disp_allCat && !active)
				 continue ;
			if (!disp_allCat && !screenshot_active) {
				if (fIU==null || !fIU.inUse(idxG))
					continue ;
			}
			String fTit = actives.DatNm(dEnt,1,idxG,idxAL,true,screenshot_active,screenshot.fMode) ;
			String fCat = (screenshot_active && dEnt.withArr())?Cat_Screenshot(idxG,idxAL):fIU.category(idxG) ;
			// An empty category falls back to the entry's name.
			if (util_base.empty(fCat))
				fCat = util_base.Ass("cal",dEnt.Dat_Nam(idxG)) ;
			// Slots for skipped entries stay null, which onDestroy checks.
			te[idxG] = TEdit.TE() ;
			te[idxG].scaleDown = true ;
			te[idxG].insert(this,lNest,fTit,fCat,150,308,active) ;
			int col = dEnt.col(idxG) ;
			// The title is coloured only for an active, in-use entry (any entry in screenshot
			// mode) whose colour is nonzero.
			boolean col_act = active && (screenshot_active || fIU.inUse(idxG)) && (col!=0) ;
			util_disp.ActiveCol(te[idxG].vTitle,col_act,false,col) ;
			if (idxG == util_categories.bad_i || idxG == util_categories.bad_j)
				util_disp.ActiveCol(te[idxG].vField,true,true,0) ;
			// In screenshot mode, idxAL counts shown rows; with fMode 1, the fourth row raises it
			// to 4, which exceeds 3, so four rows show; otherwise seven show.
			if (screenshot_active) {
				idxAL++ ;
				int maxS = screenshot.fMode==1?3:6 ;
				if (idxAL>maxS)
					break ;
			}
		}
		util.Sep_Line(this,lNest,10,10) ;
	}

	@Override
	protected void onResume() {
		super.onResume();
		screenshot.start() ;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each shown row's text passes through Conform_Cat and is stored at the same index;
		// nothing is stored in screenshot mode.
		for (int i = 0 ; i<fLen ; i++)
			if (te[i]!=null && settings_ds.bb!=null)
				if (!screenshot.active()) {
					String S = util_categories.Conform_Cat(te[i].Edit_()) ;
					settings_ds.bb.set_category(i,S) ;
				}
	}

}
