/*
 * Inline choice for the battery condition of a time sync: charger, a minimum percentage, or
 * always. The selected index goes to util.tmp_chargeMode and the level to
 * util_tsync.tmp.chargeLevel. The percentage field is shown only for the middle choice and writes
 * its parsed value back on each edit. Every change refreshes the current-battery display through
 * util.UpdateBattCur.
 */
package com.belbelor.android.choice;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priteno.R;
import com.belbelor.android.TEdit;
import com.belbelor.android.util;
import com.belbelor.android.util_base;
import com.belbelor.android.util_tsync;

public class battery_check extends base_choice_entry {

    class PLevel extends TEdit {
        public PLevel() {}
		@Override
		protected void onChange (TextView view) {
			// The typed text passes through CutSpec, CutEnd with '%' and CutSP before atos
			// converts it.
			String tmp = util_base.getTxt(view);
			tmp = CutSpec (tmp);
			tmp = CutEnd (tmp, "%");
            tmp = CutSP (tmp);
			util_tsync.tmp.chargeLevel = atos(tmp);
			util.UpdateBattCur(); //"Batteriestand: xx %"
		}
    }
    private PLevel tLvl = null;



    @Override
    protected void set (int _fSel) {
        super.set (_fSel);
        util.tmp_chargeMode = (short)_fSel;
        // The level is clamped to 0..100 and then matched to the mode: charger with 0 becomes 100,
        // and always with 100 becomes 0. For example, switching to always after charger left 100
        // resets it to 0.
        util_tsync.tmp.chargeLevel = (short) lim (util_tsync.tmp.chargeLevel, 0, 100);
        if (_fSel==0 && util_tsync.tmp.chargeLevel==0) util_tsync.tmp.chargeLevel = 100;
        if (_fSel==2 && util_tsync.tmp.chargeLevel==100) util_tsync.tmp.chargeLevel = 0;
        if (tLvl != null) { // may be called before AddChoiceEntry
            tLvl.setTxt(""+util_tsync.tmp.chargeLevel);
            tLvl.VisibleGone(_fSel == 1, true);
        }
        util.UpdateBattCur();
    } //set

    public void AddChoiceEntry (Activity a) {
        fA = a;

        String title = " " + RS(R.string.tsync_batt_cond);

        CharSequence[] items = RSC(R.string.tsync_charger, R.string.tsync_percent, R.string.tsync_always);

        tBut = But_ (a, R.id.battery_choice);

        tLvl = new PLevel();
        tLvl.scaleDown = true;
        LinearLayout linear = LL_ (a, R.id.battery_level);

        tLvl.insert (a, linear, " ", "", -110, 297, true);

        tLvl.vTitle.setTextSize (14.0F);
        tLvl.vTitle.setText (R.string.tsync_batt_level_min);

        util.tmp_tCurBatt = TV_ (a, R.id.tsync_batt_level_cur);

        // set runs after tLvl is built, so the field gets the level and its visibility matches the
        // stored mode.
        assign (this.fA, title, items);
        set(util.tmp_chargeMode);
        call (null);
    } //AddChoiceEntry


    @Override
    protected void DoClick (int item) {
        set(item);
    }


} // battery_check
