/*
 * Shows msg with an OK choice and, when tsO is false, a settings choice at position 1 that opens
 * setup.set_tsync_class.
 */
package com.belbelor.android;

import android.app.Activity;

import com.elrirex.R;
import com.belbelor.android.choice.base_choice;
import com.belbelor.setup;

class tsync_popup extends base_choice {
  public void call(Activity Act,String msg,boolean tsO) {
   sel_call(Act,msg,RSC(R.string.ok,tsO ? 0 : R.string.go_settings),0,false);
   }
  @Override protected void DoClick(int pos) {
   if(pos==1) menu_goto.AGoto(fA,setup.set_tsync_class,9,false);
   }
 }
