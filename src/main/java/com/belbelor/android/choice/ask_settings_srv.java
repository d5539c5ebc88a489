/*
 * Explains a server settings problem and offers settings, later or never. The user counts as
 * missing only when neither the "serverUsr" app restriction nor the profile value is set.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.elrirex.R;
import com.belbelor.android.menu_goto;
import com.belbelor.android.settings_srv;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.uiapp;

public class ask_settings_srv extends base_choice {

  public ask_settings_srv( Activity fA ) {
  	  fIsDone = false;
  	  boolean noUsr = empty( uiapp.fMain.getAppConfigRestriction("serverUsr")) && empty( profile.serverUsr_cut);
  	  boolean noPwd = profile.No_SPwd();
	  int Title = noUsr ? R.string.missing_srv_usr
				  : (noPwd ? R.string.missing_srv_pwd : R.string.invalid_srv_set);
	  sel_call(fA,Title,RSC(R.string.go_settings,R.string.update_later,R.string.update_none),0,true);
	  }// <init>

  @Override protected void DoClick(int item) { switch( item) {
	case 0: menu_goto.AGoto( fA, settings_srv.class, 3, true); break;
	// Later is stored as 1 and never as -1.
	case 1: setup.askSrvSettings.i = 1; break; 
	case 2: setup.askSrvSettings.i = -1; break;
	}// switch
  }// DoClick

}// class ask_settings_srv
