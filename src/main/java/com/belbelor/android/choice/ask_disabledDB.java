/*
 * Warns that a datastore is not active and offers its settings, later or never. A result of zero
 * from DS_Enabled_any closes without asking. Otherwise the result minus one selects the datastore,
 * and a denied permission also closes silently. The target screen is kept in static fields, so it
 * is shared across instances.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.elrirex.R;
import com.belbelor.android.menu_goto;
import com.belbelor.android.settings;
import com.belbelor.android.settings_contacts;
import com.belbelor.android.util_perm;
import com.belbelor.datastore;
import com.belbelor.setup;

public class ask_disabledDB extends base_choice {
    private static int fMenu; private static Class<?> fClass;

public ask_disabledDB(Activity fA) { 	int iMax = datastore.DS_Enabled_any();
	if( iMax == 0 ) { fIsDone = true; return; }
	// A result of 2 selects datastore 1, which gets the calendar message.
	iMax--;
    if( iMax >= 0 && util_perm.Denied(datastore.dsN(iMax))) {
      fIsDone = true;
      return;}
	String Title = iMax >= 0 ? disp_Nm(datastore.dsN(iMax),true)+":\n" : "";
	switch( iMax) {
// Datastores 1, 2, 3, 9 and 10 open their own settings class, datastore 0 opens the contacts
// settings, and all others open the general settings with menu 2.
case 3:
case 9:
case 10:
  Title += RS(R.string.no_active_ds);
  Setup(iMax);
  break;
case 0: Title += RS(R.string.no_active_acc);
  Setup(settings_contacts.class,14);
  break;
case 1: Title += RS(R.string.no_active_cal);
  Setup(iMax);
  break;
case 2: Title += RS(R.string.no_active_acc);
  Setup(iMax);
  break;
default:
  Title += RS(R.string.no_active_ds);
  Setup(settings.class,2);
  break;
}// switch
	sel_call(fA,Title,RSC(R.string.go_settings,R.string.update_later,R.string.update_none),0,true);
	}// <init>

private void Setup( Class<?> Setup_class, int menu) { fClass = Setup_class; fMenu = menu; }
private void Setup( int iMax) { Setup( datastore.dsN(iMax).settings_class,14); }

@Override protected void DoClick( int item_nr ) {
  switch( item_nr ) {
case 0: menu_goto.AGoto( fA, fClass, fMenu, true); break;
// Later is stored as 1 and never as -1.
case 1: setup.askDB_Disabled.i = 1; break;
case 2: setup.askDB_Disabled.i = -1; break;
  }// switch
}// DoClick
}// class ask_disabledDB
