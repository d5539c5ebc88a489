/*
 * Asks whether to delete an account's data, preselecting the last item. BadAccName fills fNorm,
 * whose flag picks the force item text and makes item 1 mean force. Yes or force calls set_IDA.
 * Force also flags a slow sync and updates the profile DB when one was not already pending. fDoit
 * is set after any choice.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.elrirex.R;
import com.belbelor.BOOL;
import com.belbelor.android.util;
import com.belbelor.datastore;

public class del_account extends base_choice {

    BOOL fNorm = Bool();
    datastore fDS;


    public del_account (Activity a, datastore ds) {

        fDS = ds;
        datastore.BadAccName(fNorm);
        CharSequence [] items = RSC(R.string.delA_yes, fNorm.flag ? R.string.delA_force_cb : 0, R.string.no);

        fDoit = false;
        fTitleSize = 16;
        sel_call(a, delA_title(fDS), items, Len(items)-1, true);
    } //del_account



    @Override
    protected void DoClick (int item) {

		final String TAG_M = "DoClick";
        boolean force = (fNorm.flag && item==1) ? true : false;
        int err=0;

        if (item==0 || force) datastore.set_IDA(fDS);

        // ks is false only for force when kForceSlow is already set or kSync_Mode is nonzero. err
        // counts the change so that the profile DB is updated only when the flag was set.
        boolean ks = force ? (!fDS.kForceSlow && fDS.kSync_Mode==0) : true; //not already slowSync
        if (force && ks) {
            fDS.kForceSlow = true; err++;
        }

        if (force) {
            Log_t (TAG_M, n_(err));
            if (err>0) util.UpdateProfile_DB();
        }
        fDoit = true; //do something

	} //DoClick
} //del_account
