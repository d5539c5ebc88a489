/*
 * Deletes provisioning profiles after confirmation; the yes item reads delete profile or delete
 * all, depending on how many exist. DelProv deletes them, reinitialises the data stores, reloads
 * profiles and names, saves, and refreshes the title and counters. It finishes the activity when
 * provisioning ran from a server setting. DispProv uses the same path without deleting, to decide
 * whether the profile line and the delete block are shown.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.elrirex.R;
import com.belbelor.Entry;
import com.belbelor.actives;
import com.belbelor.android.menu_goto;
import com.belbelor.android.util;
import com.belbelor.datastore;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.uiapp;

public class del_prov extends base_choice {

    private boolean srvSet;


    public del_prov (Activity a, boolean srv) {

        srvSet = srv;

        int n = util.NProvProfiles();
        int id_str = (n == 1) ? R.string.delprofile_yes : R.string.del_all;
        sel_call(a, R.string.provisioning_profiles, RSC(id_str, R.string.cancel), 0, false);
	} // del_prov


	@Override
	protected void DoClick(int item) {
		if (item == 0) {
            DelProv();
		}
	} //DoClick


    private static int N_NonProv () { //count profiles with mode ' '
        int n=0;
        for (final Entry p: profile.MyProfiles (uiapp.du, false, false).li) {
            if (p.mode == 32) n++;
        }
        return n;
    } //N_NonProv


    public static void DispProv (Activity a, boolean srv) {
        DeleteProv (a, srv, false);
    }

    private static void DeleteProv (Activity a, boolean srvSet, boolean del) {

        int ud=0, n=0;
        boolean notSyProv = !profile.isSyProv();
        // disp is false only when srvSet is set and a profiles class exists. Provisioning profiles
        // are handled only when displaying or deleting and profile.isSyProv() is false.
        boolean disp = !(srvSet && setup.profiles_class!=null);

        if ((disp || del) && notSyProv) ud = util.DeleteProvProfiles (del);

        // Non-provisioning profiles are counted only when DeleteProvProfiles returned more than 0.
        // Otherwise n stays 0 and both views are hidden, even if ordinary profiles exist.
        if (ud > 0) n = N_NonProv();
        final String TAG_M = "DeleteProv";
        Log_t (TAG_M, Bo("doDisp",disp) + " " + Bo("doDel",del) + " / " + Ass("nP",ud) + " => " + n_(n));

        VisibleGone (a, R.id.prof_line, n > 0);
        VisibleGone (a, R.id.profile_del_prov_block, n > 0);
    } // DeleteProv


    private void DelProv () {
        boolean prov = profile.isProvisioning;

        final String TAG_M = "DelProv";
        Log_t (TAG_M, Bo("srvSet",srvSet) + " / " + Bo("prov",prov));
        profile.proLi = null; //new provisioning list
        DeleteProv (fA, srvSet, true);
        // After deleting, all data stores are reinitialised and the current profile and names
        // reloaded before SaveDS, the title refresh and Cnt_Read.
        datastore.init_all (true);
        profile.GetProfile (false);
        util.GetProfileNames();
        actives.SaveDS(false, false);
        Title(fA);
        actives.Cnt_Read();
        Log_t (TAG_M, "(done)");

        // The activity is closed only when the dialog came from a server setting and provisioning
        // is active.
        if (srvSet && prov) {
            menu_goto.AFinish (fA);
        }
    } //DelProv
} // del_prov
