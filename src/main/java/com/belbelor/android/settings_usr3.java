/*
 * A settings screen on settings_ds_base for store index 13. DispInfo stacks an arrow-button row,
 * an edit row and a gray line into fLa. The edit box loads the value saved under "usr3_edit", and
 * onClick_save stores its text back under the same key through getTxt_cut and always returns true.
 * Global clicks are just logged.
 */
package com.belbelor.android;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class settings_usr3 extends settings_ds_base {
	
	/**
	 * Left padding applied to both labels.
	 */
	final	int	LEFT = 17;
	final	String	ED = "usr3_edit";

	@Override
	protected void onClick_glob(View v) {
		util_base.Log_t("onClick_glob", "");
		
	}

	@Override
	protected boolean onClick_save() {
		util_base.Log_t("onClick_save", "");
		// t_ed is assigned in AddEditBlk, so this needs DispInfo to have run earlier.
		util_base.VA_Write(ED, util_base.getTxt_cut(t_ed));		
		return true;
	}
	
	EditText t_ed;
	
	private void AddArrowBlk(Activity act) {
		LinearLayout lh = util_base.LinLay_HOR(act);
		fLa.addView(lh);

		TextView lbl = util_base.TxtView(act, "example arrow", 12, true, 120);
	    util_base.setPadding(lbl, LEFT, 5, 0, 0);
	   
		lh.addView(lbl);
		
		ImageButton a = new ImageButton(act);
		util_base.setLayout(a, 54, 30);
		util_base.SetArrow(a, true);
		lh.addView(a);
		util_base.Clicker(this, a, null, false);
		
		// The arrow row is followed by 15 units of space, the edit row by 5.
		util_base.Distance(act, fLa, 15);
	}
	
	private void AddEditBlk(Activity act) {
	    
		LinearLayout lh = util_base.LinLay_HOR(act);
		fLa.addView(lh);

	    TextView lbl = util_base.TxtView(act, "example edit", 12, true, 120);
	    util_base.setPadding(lbl, LEFT, 0, 0, 0);
	    
		lh.addView(lbl);
		
		t_ed = util_base.EditTxtView(act);
		util_base.setLayout(t_ed, 180, 70);
		util_base.SetEditText(t_ed, util_base.VA_Read(ED));
		lh.addView(t_ed);
		
		util_base.Distance(act, fLa, 5);
	}
	
	@Override
	protected void DispInfo() {	
		util_base.Log_t("DispInfo", "");
		AddArrowBlk(this);
		AddEditBlk(this);
		
		util_base.Gray_Line(this, fLa);
		util_base.Distance(this, fLa, 7);
	}

	@Override
	protected int DB_index() {
		return 13;
	}

}
