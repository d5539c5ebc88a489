/*
 * Asks whether to save before leaving a screen, offering yes, no and cancel. Subclasses supply
 * SaveIt. The title mentions an earlier save when exitSaved is set.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.elrirex.R;
import com.belbelor.STR;
import com.belbelor.android.menu_goto;
import com.belbelor.chk;
import com.belbelor.hidden;

public abstract class ask_back extends base_choice {

	  protected ask_back(Activity fA, chk check)	{ assign( fA, check, false); }
      protected ask_back(Activity fA, chk check,boolean exitSaved) { assign( fA, check, exitSaved); }
      private void assign(Activity fA, chk check,boolean exitSaved) {
      String Title = RS(exitSaved ? R.string.save_changes_already : R.string.save_changes);
	  if( hidden.CHGI && check != null && !empty(check.res)) Title += "\nchg: " + STR.toStrN(check.res);
	  sel_call(fA,Title, RSC(R.string.yes,R.string.just_no,R.string.cancel),0,false );
      }// assign

@Override protected void DoClick( int item_nr ) {
	  if( item_nr == 2 ) return;
	  // If SaveIt returns false, the screen stays open; "no" leaves without saving.
	  if( item_nr == 0 && !SaveIt() ) return;
	  menu_goto.AFinish(fA,true);}

protected abstract boolean SaveIt();
}// base class ask_back
