/*
 * Turns the choice dialog into an inline entry: a title text, a button showing the selected item,
 * and an optional horizontal row holding both. Selecting an item sets the button text, shrunk to
 * fit bWidth when that is set. Tapping the button reopens the dialog through sel_call with the
 * stored title and items. Subclasses create tTit and tBut before call, which attaches the click
 * handlers.
 */
package com.belbelor.android.choice;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

//*************************************************************************************************************************
// base class, extended list entries


public abstract class base_choice_entry extends base_choice {

    public TextView tTit; //title of entry box (optional)
    public Button tBut;
    public LinearLayout tBlk;
    /**
     * A value of 0 means the default: 14 for tSize and bSize, 10 for tReserve. For tWidth and
     * bWidth, 0 skips resizing.
     */
    public int tSize = 0, tWidth = 0, tReserve = 0, bSize = 0, bWidth = 0;

    protected void DoClickButton() {
        sel_call();
    }

    @Override
    protected void setTitle (String title) {
        super.setTitle (title);
        setTxt (tTit, title);
    }

    protected void set (int _fSel) {
        fSel = _fSel;
        String item = getItem (_fSel);
        if (bWidth > 0) {
            int s0 = bSize > 0 ? bSize : 14;
            // The button text is fitted into bWidth minus 5; for example, bWidth 200 fits into 195
            // starting from size 14.
            DownSize (tBut, item, bWidth-5, s0, 4);
        }
        setTxt (tBut, item);
        ButColorS (tBut);
    } //set


    public void update () { //common sizes
        update (tWidth);
    } //update

    public void update (int w) { //individual width
        tWidth = w;
        if (w==0) return; //not used
        // The width is widened by ExtDiff. The title text is then sized into that width minus the
        // reserve, starting from tS.
        w += ExtDiff(fA);
        setW (tTit,w);
        int r  = tReserve>0 ? tReserve : 10; //display range
        int tS = tSize>0 ? tSize : 14;
        DownSize (tTit,w-r,tS,7);
    } //update


    protected void call (LinearLayout vBlock) {
        call (vBlock, false);
    }

    protected void call (LinearLayout vBlock, boolean add_long_click) {

        // With a null block no views are added and only the button listeners are attached, as both
        // entries here do.
        if (vBlock != null) {
            tBlk = LinLay_HOR (fA);
            vBlock.addView (tBlk);
            tBlk.addView (tTit);
            tBlk.addView (tBut);
        }
        if (tBut != null) {
            tBut.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    DoClickButton();
                }
            });
            // A long click acts like a click and returns true so the event is consumed.
            if (add_long_click) {
                tBut.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        DoClickButton ();
                        return true;
                    }
                }); // long click
            } // long_click
        }
    } //call

} //base_choice_entry
