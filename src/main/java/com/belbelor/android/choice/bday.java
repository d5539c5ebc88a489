/*
 * Inline reminder-time entry: a row with a gap, a time text field and a button offering no alarms,
 * the day before, or the day itself. The stored hours rem_h are shown as a 12- or 24-hour time,
 * following the device setting. Get_h parses the field back into hours whenever a reminder is
 * chosen.
 */
package com.belbelor.android.choice;

import android.app.Activity;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrirex.R;
import com.belbelor.android.util;
import com.belbelor.android.util_disp;

public class bday extends base_choice_entry {

    private static String TAG_C = "choice.bday";
    private static String TAG_S(String m) { return TAG_C+"."+m; }

    public EditText tField;
    public TextView tGap;
    public double rem_h;


    public void AddChoiceEntry(final Activity a, LinearLayout vBlock, double _rem_h, int _fSel, boolean w) {

        final String TAG_M = TAG_S("AddChoiceEntry");
        rem_h = _rem_h;
        boolean is_24 = DateFormat.is24HourFormat(a);
        String hm = TimeH (rem_h, is_24);
        Log_t (TAG_M, rem_h + " => " + Apo("hm",hm));

        LinearLayout vBlock2 = LinLay_HOR (a);
        vBlock.addView (vBlock2);

        tGap = new TextView (a);
        util_disp.setWH (tGap, 12, 0);
        vBlock2.addView (tGap);

        tField = EditTxtView (a);
        util_disp.setLayoutW (tField, 98);
        tField.setText (hm);
        tField.setTextColor (Color.BLACK);
        vBlock2.addView (tField);

        fSel = _fSel;
        CharSequence [] items = RSC(R.string.no_alarms, R.string.day_before, R.string.day_bday);
        assign (a, R.string.reminder_time, items);

        tBut = util_disp.ButtonView (a);
        util_disp.setWH (tBut, 194, is_fr() ? 60 : 45);
        vBlock2.addView (tBut);

        // w false hides both controls. The time field also needs a selection above 0.
        VisibleGone (tField, _fSel>0 && w);
        VisibleGone (tBut, w);

        ButColorS (tBut);
        util.Sep_Line (a, vBlock);

        set(_fSel);
        call (null);
    } //AddChoiceEntry


    public double Get_h() {

        final String TAG_M = TAG_S("Get_h");
        String hm = getTxt_cut(tField);
        // With no alarm selected, the field is ignored and the previous rem_h is returned. HourT
        // gets true for the day itself, index 2.
        if (fSel>0) rem_h = HourT (hm, fSel==2);
        Log_t (TAG_M, Apo(hm) + " " + Ass("rem_h",rem_h));
        return rem_h;
    } //Get_h


    @Override
    protected void DoClick (int item) {

        // The field visibility follows the click, set updates the button, and Get_h then reads the
        // field so rem_h matches the new choice.
        Visible (tField, item > 0);
        set (item);
        Get_h();
    } //DoClick

} //bday
