/*
 * Offers choices for an invalid license: apply a temporary license, go to registration, later or
 * never. The apply item appears only when a temporary license is available and the device is not
 * provisioning. Later and never are stored in setup.askInvalidLicense.i as 1 and -1.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.elrirex.R;
import com.belbelor.android.menu_goto;
import com.belbelor.android.registration;
import com.belbelor.android.util_custom;
import com.belbelor.android.util_perm;
import com.belbelor.custom;
import com.belbelor.during;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.tmp_license;

public class ask_license extends base_choice {
	/**
	 * This value is fixed at construction, so the item list and DoClick's index shift always
	 * agree.
	 */
	private boolean fTmpApply = !profile.isProvisioning && tmp_license.ApplyTmpAvail();

	public ask_license(Activity fA )
{ int apply = fTmpApply ? R.string.license_apply : 0;
	sel_call(fA,R.string.invalid_license,RSC( apply, R.string.go_registration, R.string.update_later,R.string.update_none),0,true);
	}// <init>

@Override protected void DoClick( int item)
{ 	boolean mayJustGo = fTmpApply;
	Log_t("DoClick",Ass("item",item)+" / "+Bo("fTmpApply",fTmpApply)+" / "+Bo("during.session",during.session())+" / "+Bo("during.applyTmp",during.applyTmp));
	// without the apply entry the list starts at "go registration"
	if( ! mayJustGo ) item += 1;
	switch( item)
    {	case 0:
			if( custom.an90_plus() && util_perm.BadPerm_phs( fA )) return;
			util_custom.GetSerial();
			// The temporary license is applied once: the flag and session are set only when no
			// session runs and the flag is still clear.
			if( ! during.session() && !during.applyTmp.flag) {
				  during.applyTmp.flag = true;
		    	  during.set_session();
		    	  Log_t("DoClick", "ApplyTmp");
		    	  } break;
		case 1: menu_goto.AGoto( fA, registration.class,5,true); break;
		case 2: setup.askInvalidLicense.i = 1; break;
        case 3: setup.askInvalidLicense.i = -1; break;
    }// switch()
}// DoClick
}// class ask_license
