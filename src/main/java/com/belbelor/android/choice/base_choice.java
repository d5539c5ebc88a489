/*
 * Base of the choice dialogs. Subclasses pass a title and items to sel_call, which copies them via
 * assign and shows an AlertDialog. The dialog is either a single-choice list or a plain list with
 * the current item marked by a dot. Clicks and keys come back through doClick and the key
 * listener, which call the hooks DoClick or DoKey_Back and then dismiss the dialog unless a hook
 * already did. fIsDone reports completion when sel_call was asked to track it.
 */
package com.belbelor.android.choice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.quadavia.R;
import com.belbelor.android.util_base;
import com.belbelor.custom;
import com.belbelor.hidden;

public abstract class base_choice extends util_base {

    private static String TAG_C = "choice.base_choice";
    private static String TAG_S(String m) { return TAG_C+"."+m; }

    protected Activity fA;
    private String fTitle = null;
    protected int fTitleSize = 20;
    private CharSequence [] items = null;
    public int fSel = 0;
    private DialogInterface dia = null;
    /**
     * Set once a hook dismissed the dialog through dialog_dismiss, so the default dismiss after
     * the hook is skipped.
     */
    private boolean dia_dismissed = false;
    /**
     * Holds the done argument of sel_call. When true, a click or any key event sets fIsDone.
     */
    private boolean fDoDone = false;

    protected void assign (Activity a, int id, CharSequence[] _items) {
        assign (a, RS(id), _items);
    }

    /**
     * The activity is stored even when null, and then the method returns without touching title or
     * items. Otherwise fSel is clamped into 0..n-1 and the items are copied; for example, fSel 5
     * with 3 items becomes 2.
     */
    public void assign (Activity a, String title, CharSequence[] _items) {

        this.fA = a;
        if (a==null) return;
        this.fTitle = title;
        int n = Len(_items);
        fSel = lim (fSel, 0, n-1);
        items = new CharSequence [n];
        for (int i=0; i<n; i++) items[i] = _items[i];
    } //assign


    /**
     * Before the first click or key, dia is null, so nothing is dismissed and the flag stays
     * false.
     */
    protected void dialog_dismiss () {
        if (dia != null) dia.dismiss();
        else return;
        dia_dismissed = true;
    }


    private void doClick (DialogInterface dialog, int item) {
        final String TAG_M = TAG_S("onClick");
        Log_t(TAG_M, Ass("item",item));

        // dia is set before DoClick so that a subclass calling dialog_dismiss inside DoClick can
        // close the dialog and suppress the second dismiss.
        fSel = item;
        dia = dialog;

        DoClick (item);
        if (dia_dismissed == false) {
            dia.dismiss();
        }

        if (fDoDone) fIsDone = true;
    } //onClick


    protected abstract void DoClick (int item);
    protected void DoKey_Back() {};


    protected void setTitle (String title) {
        this.fTitle = title;
    }

    protected void setItems (CharSequence[] _items) {
        this.items = _items;
    }

    protected CharSequence[] getItems() {
        return items;
    }

    /**
     * Returns an empty string for an index outside items.
     */
    protected String getItem (int i) {
        return inRange(i, items) ? "" + items[i] : "";
    }


    public void sel_call(Activity a, int id, CharSequence[] _items, int _fSel, boolean done) {
        sel_call (a, RS(id), _items, _fSel, done);
    }

    public void sel_call(Activity a, String title, CharSequence[] _items, int _fSel, boolean done) {
        fSel = _fSel;
        assign (a, title, _items);
        sel_call (a, done);
    }

    /**
     * Shows the dialog again with the stored activity, title and items, without completion
     * tracking.
     */
    public void sel_call() {
        sel_call(fA, false);
    }

    private void sel_call(Activity a, boolean done) {

        // With tracking on, fIsDone starts false, or is set true at once when a is null, because
        // no dialog is shown then.
        if (done) fIsDone = (a==null);

        fA = a;
        if (a == null) { return; }
        fDoDone = done;

        // The dialog theme needs both conditions, while the single-choice list needs only one. So
        // dialog_std alone gives radio items with the default theme.
        boolean dTheme = custom.an30_plus() && hidden.dialog_std;
        boolean is_sel = custom.an30_plus() || hidden.dialog_std;
        ContextThemeWrapper a2 = (dTheme) ? new ContextThemeWrapper (fA, R.style.AlertDialogTheme) : fA;
        AlertDialog.Builder builder = new AlertDialog.Builder (a2);

        final String TAG_M = "sel_call";
        Log_t (TAG_M, Bo ("dTheme", dTheme) + " / "+a2);

        if (fTitle==null) fTitle = RS(R.string.unknown); // fallback if no title is set
        if (items==null) items = RSC(R.string.unknown);  // fallback if no items are set
        builder.setCustomTitle (DialogTitle (fA, fTitle, fTitleSize));

        if (is_sel) {
            builder.setSingleChoiceItems (items, fSel, new DialogInterface.OnClickListener() {
                        public void onClick (DialogInterface dialog, int item) {
                            doClick (dialog, item);
                        }
            });
        }
        else {
            int n = Len(items);
            fSel = lim (fSel, 0, n-1);
            // The selected item gets a filled circle appended, but only when there are at least
            // two items.
            String mark = n>0 ? items[fSel]+"   \u25cf" : "?"; // filled circle
            CharSequence[] items2 = new CharSequence [n];
            for (int i=0; i<n; i++) items2[i] = (i==fSel && n>1) ? mark : items[i];
            ListAdapter tM = new ArrayAdapter <CharSequence> (fA, R.layout.menu_items, items2);
            builder.setAdapter (tM, new DialogInterface.OnClickListener() {
                public void onClick (DialogInterface dialog, int item) {
                    doClick (dialog, item);
                }
            }); //OnClickListener
        } //is_sel

        // Every key event is consumed by returning true, not only back. With fDoDone set, any such
        // event marks the dialog done.
        builder.setOnKeyListener (new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey (DialogInterface dia, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) { //right back arrow button
                    base_choice.this.dia = dia;
                    DoKey_Back ();
                    if (dia_dismissed == false)
                        base_choice.this.dia.dismiss();
                }
                if (fDoDone) fIsDone = true;
                return true;
            } // onKey
        });

        AlertDialog alert = builder.create();
        alert.show();
    } //sel_call
}
