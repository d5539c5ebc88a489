/*
 * Shows the per-account menu for datastore 0, 1 or 2 and carries out the chosen action. The
 * constructor counts the account's entries and picks item labels per datastore. In PRO mode it
 * also checks whether exactly the tapped toggle and one other are checked, in which case it offers
 * a compare item. The toggle and colour are kept in fields that the colour helpers use later. Item
 * positions shift with the datastore, so DoClick maps them through util.fCurDBn, which the
 * constructor sets. The inner del_entries confirms deleting everything, then raises a flag in
 * enabled and its counter.
 */
package com.belbelor.android.choice;

import android.app.Activity;
import android.widget.TextView;

import com.elrirex.R;
import com.belbelor.account;
import com.belbelor.android.TToggle;
import com.belbelor.android.cmp_accounts;
import com.belbelor.android.menu_goto;
import com.belbelor.android.settings_cre_con;
import com.belbelor.android.settings_groups;
import com.belbelor.android.util;
import com.belbelor.android.util_divers;
import com.belbelor.datastore;
import com.belbelor.debug_calls;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.setup;

public class ask_account extends base_choice
{	  private static String TAG_C = "choice.ask_account"; private static String TAG_S(String lok) { return TAG_C + "." + lok; }
      public  static TToggle fTT;
      private       int 			         cnt     = 0;
      private       int			         fCol;
      private account compareAccount = null, acc_org;

      /**
       * The first title line is the account name and the second line goes through Peel_Parans to
       * give the type; a title equal to the datastore's own title yields an account with null name
       * and type.
       */
      private account toggleAccount( int dsN, TToggle T) {
	  final String tit = T.vTit.getText().toString();
	  final String[] tmpStr = tit.split("\n");
	  String nam;
	  if (tmpStr.length <1) nam = null; else nam = tmpStr[0];
	  String typ;
	  if (tmpStr.length <2) typ = null; else typ = Peel_Parans(tmpStr[1]);
	  if (eq(nam,datastore.fDB[dsN].iTit)) nam = typ = null; // is mother account
      return new account( nam, typ);
    }// toggleAccount
      
      /**
       * Starts at index 1, so Tarr[0] is never examined. The tapped toggle's account goes to
       * acc_org, and the last other checked toggle's account goes to compareAccount.
       */
      private void Cmp_Account( int dsN, TToggle[] Tarr, TToggle TT) {
        TToggle other = null;
        int counter = 0, im = 0;
        for( int n = 1; n < Tarr.length; n++ ) {
          TToggle T = Tarr[n];
          if (T != null && T.vBut != null && T.vBut.isChecked()) {
            final account acc = toggleAccount(dsN, T);
            if( T == TT) {
                acc_org = acc;
                im++;
              }
            else {
                compareAccount = acc;
                other = T;
              }
            counter++;
          }
        }
        // compare only if exactly this and one other account are checked
        if( counter != 2 || im == 0 || other == null ) compareAccount = null;
      }// Cmp_Account
    
      public ask_account( Activity fA, int dsN, TToggle[] Tarr, String Title, TToggle TT, int col ) {
      compareAccount = null;
      // DoClick and del_entries read util.fCurDBn to interpret the item index, so it is set before
      // the menu opens.
      util.fCurDBn = dsN;
      boolean pickColor;
      int string_Idx1, string_Idx2;
      switch( dsN) {
      case  0: cnt = util_divers.NCount_Contacts( util.fCurAcc.sel());
               string_Idx2 = R.string.account_edit_groups;
               string_Idx1 = R.string.account_swap_fn;
               pickColor = true;
               if( setup.isPRO()) Cmp_Account(dsN, Tarr, TT);
               break;
      case  1: int cID = util.fCurCal;
               cnt = util_divers.NCount_Calendar_cID( cID);
               string_Idx2 = R.string.get_new_color2;
               string_Idx1 = R.string.pick_color;
               pickColor = false;
               if( setup.isPRO()) Cmp_Account(dsN, Tarr, TT);
               break;
      case  2: cnt = util_divers.NCount_Tasks( util.fCurAcc.sel(),profile.pi_Tasks);
               string_Idx2 = R.string.account_edit_groups;
               string_Idx1 = R.string.get_new_color2;
               pickColor = true;
               break;
      // Any other datastore number returns without opening a menu.
      default: return;
      }
      // There are three fixed items, one more for delete when entries exist, and one more for
      // colour picking; delete is always the last of these. For contacts with 5 entries, len is 5
      // and delIdx is 4, and a compare item becomes index 5. For a calendar with no entries, len
      // is 3 and nothing is placed at delIdx.
      int len = cnt > 0 ? 4 : 3;
      if( pickColor ) len++;
      int delIdx = len - 1;

      if( compareAccount != null  ) len++;
      
      String compareAc = "";
      if( compareAccount != null  ) {
    	  // An account without a name stands for the datastore itself, so its title is shown
    	  // instead.
    	  compareAc = !empty(compareAccount.name) ? compareAccount.name : datastore.dsN(dsN).iTit;
      }
      CharSequence[] itemsArr = new CharSequence[len];
      itemsArr[0] = RS(R.string.account_new_entry);
      itemsArr[1] = RS(string_Idx2);
      itemsArr[2] = RS(string_Idx1);
      if( pickColor) itemsArr[3] = RS(R.string.pick_color);
      if( cnt > 0 ) itemsArr[delIdx] = RS(R.string.account_del_all);
      if( compareAccount != null  ) itemsArr[len-1] = "compare to:\n"+compareAc; 
      // fTT is static, so the toggle stored here is shared with every other instance until the
      // next menu replaces it.
      fTT = TT; fCol = col; fIsDone = false;
      sel_call(fA, Title, itemsArr,0,true);
      }// <init>

      /**
       * Only raises the swap flag and the counter in enabled; nothing is swapped here.
       */
      private void Swap_FN() { enabled.duringConSwap = true;
      	        enabled.duringCount++;
      }// Swap_FN
      /**
       * Applies the colour passed to the constructor; a colour of 0 is displayed as opaque black.
       */
      private void NewColor() { fTT.col = fCol;
                                fTT.vTit.setTextColor( fCol == 0 ? 0xFF000000 : fCol);
      }// NewColor
      private void PickColor() { setup.std.PickColor(fTT.col,false); }

@Override protected void DoClick( int item_nr)
{ String dbg = TAG_S("DoClick"); int id = -1;
  // Calendars have no colour-pick item, so their open-ended items start at 3 instead of 4.
  try { switch( util.fCurDBn) {
case  0: if( item_nr == 0 ) { menu_goto.AGoto(fA,settings_cre_con.class,13,false); }
           else if( item_nr == 1 ) { menu_goto.AGoto(fA,settings_groups.class,12,false); }
           else if( item_nr == 2 ) Swap_FN();
           else if( item_nr == 3 ) PickColor();
           else
		     id = item_nr - 4;
           break;
case  1: if( item_nr == 0 ) { menu_goto.AGoto( fA, setup.cre_cal_class, 13, false); }
           else if( item_nr == 1 ) NewColor();
           else if( item_nr == 2 ) PickColor();
           else
		     id = item_nr - 3;
           break;
case  2: if( item_nr == 0 ) { menu_goto.AGoto( fA, setup.cre_tsk_class, 13, false); }
           else if( item_nr == 1 ) { menu_goto.AGoto(fA,settings_groups.class,12,false); }
           else if( item_nr == 2 ) NewColor();
           else if( item_nr == 3 ) PickColor();
           else
		     id = item_nr - 4;
           break;
  }// switch
  if (id >= 0) {
    // The first item after the fixed ones is delete only when entries exist; any other id opens
    // the compare. For contacts with 5 entries and a compare item, item 4 gives id 0 and deletes,
    // while item 5 gives id 1 and compares.
    if (id == 0 && cnt > 0) new del_entries(fA);
    else {
    	cmp_accounts.compare(datastore.dsN(util.fCurDBn), acc_org, compareAccount);
    }
  } } catch( Exception ex ) { new debug_calls().DebugStack(0,dbg,"",null,ex,true);}
}// DoClick

class del_entries extends base_choice
{		public del_entries( Activity fA )
        {	String Title = RS(cnt == 1 ? R.string.delaccentry : R.string.delaccentries);
            Title += "\n\n"+RS(R.string.delaccentry_att);
            Title = RTitle(Title,""+cnt,fCurTitle);
            int resId = R.string.delaccentries_yes;
            sel_call(fA,Title,RSC(resId, R.string.delaccentries_no), 1,false );
        }// <init>

        @Override protected void DoClick( int item_nr )
        { if( item_nr != 0 ) return;
          switch( util.fCurDBn) {
case 0  : enabled.duringDelConAll = true; break;
case 1  : enabled.duringDelCalAll = true; break;
case 2  : enabled.duringDelTskAll = true;
          }// switch !
        enabled.duringCount++;
        }// DoClick
}// class del_entries
}// class ask_account
