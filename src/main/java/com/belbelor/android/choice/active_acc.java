/*
 * Builds a choice list of the visible task accounts and, when one is picked, loads that account's
 * groups into a text field. AddChoiceEntry scans the account list twice: first to count visible
 * entries, then to fill parallel arrays of display names, colours and original account indices,
 * preselecting the entry whose name matches acc. set, acc_assign and DoClick map the selected list
 * position back through fIndex. If no account is visible, the button is hidden and false is
 * returned.
 */
package com.belbelor.android.choice;

import android.app.Activity;
import android.widget.Button;

import com.quadavia.R;
import com.belbelor.account;
import com.belbelor.android.TEdit;
import com.belbelor.android.tasks_entry;
import com.belbelor.android.util_groups;
import com.belbelor.dat_arr;
import com.belbelor.dat_inUse;
import com.belbelor.datastore;

public class active_acc extends base_choice_entry
{	  private static String TAG_C = "choice.active_acc";                   private static String TAG_S(String lok) { return TAG_C + "." + lok; }
      /**
       * fItemCol holds a colour per list position, and fIndex holds the index in ds.u for each
       * position; with only accounts 1 and 3 visible, fIndex is {1,3}.
       */
      private                 int fItemCol[] = null;
  public                          int fIndex[] = null;
  public                          int     col     =    0;
  public  account                     acc     = null;
  public TEdit                  tGrp = TEdit.TE();
  public String                 iAcc = null;
  public String                  iGrp  = null;
  public dat_arr fGrp    = new dat_arr();

@Override protected void set(int i)
{	String dbg = TAG_S("set"); fSel = i; if( !inRange(fSel,getItems()) ) fSel = 0;
	col = fItemCol[fSel]; //(must exist!)
	String str = getItem(fSel);
	  Log_t(dbg,fSel+": "+Apo(str));
	if( tBut != null)
	  { setBold(tBut);
	    tBut.setTextSize(14);
		tBut.setText(str); setColor(tBut,col); }
}// set

public void acc_assign(account a)
{ if( a != null && fIndex != null) {
	  // Does nothing until AddChoiceEntry has filled fIndex; it then uses the datastore index of
	  // the current selection, not the list position.
	  a.assign(datastore.ds_TSK.accs,fIndex[fSel],false,false);}
}// acc_assign

public boolean AddChoiceEntry(Activity fA, Button tBut) {
	  String dbg = TAG_S("AddChoiceEntry");
	  this.fA = fA;
	  this.tBut = tBut;
	  col = 0;
	  datastore ds = datastore.ds_TSK;
	  Log_t(dbg,Bo("ds.u",ds.u != null));
	  // Both loops below read ds.u, so the update is requested first when it is null.
	  if( ds.u == null ) ds.ai.Update(ds);
	  int i, 
      n = dat_inUse.n(ds.u),
      k = 0;
	  // This first pass only counts visible entries so the arrays can be sized exactly; col ends
	  // up as the colour of the first visible one.
	  for( i = 0; i < n; i++) {
	    if( ds.u.isVis(i)) {
	      if( k == 0 ) col = ds.u.col(i);
	      k++;
	      }
	    }// loop n
	  if( ds != null && k >= 1) {
	    CharSequence fAActive[] = new CharSequence[k]; fItemCol = new int[k]; fIndex = new int[k];
	    // k is reset so that the second pass reuses it as the write position.
	    k = 0;
	    for( i = 0; i < n; i++) {
	      if( ds.u.isVis(i)) {
		      String nam = ds.u.nam(i); int col = ds.u.col(i);
		      // The internal task list is stored under the name "id=0" and is shown with a
		      // localized label instead.
		      if( eq( nam, "id=0") ) nam = RS(R.string.tasks_int);
		      fItemCol[k] = col; fIndex[k] = i;
		      fAActive[k] = nam;
		      // The match uses the displayed name, so the internal list can match acc only by its
		      // localized label; if nothing matches, fSel keeps its old value and set clamps it.
		      boolean eq = acc != null && eq(nam,acc.name);
		      if( eq ) fSel = k;
		      Log_t(dbg,i+": "+nam+" / "+col+" / "+Bo(eq));
		      k++;}
		  }// loop n
	    Log_t(dbg,Ass("fSel",fSel));
	    setItems(fAActive); set( fSel);
		ButColorS(this.tBut);
	    String Title = "  "+RS(R.string.accounts);
	    assign(fA,Title,fAActive); call(null);
	    return true; }
	  Log_t(dbg,"no <tBut> / "+Ass("col",col));
	  VisibleGone( tBut, false);
	  fSel = 0;
	  return false;
}// AddChoiceEntry

@Override protected void DoClick( int item) {
	   set(item);
	   datastore ds = datastore.ds_TSK; 
	   account acc = ds.u.get_account(fIndex[item]);
	  if( acc.type == null && eq( acc.name, "id=0") ) acc.name = null; // internal task list has no account name
	  util_groups.Get_Groups(fGrp,acc);
	  fGrp.disp();
	  // The group text comes from the groups just loaded into fGrp for the chosen account,
	  // together with the current task entry's categories.
	  iGrp = to_empS(util_groups.IDToGroupStr(fGrp,acc,ds,tasks_entry.te_cur.categories));
	  String iGrp = this.iGrp;
	  tGrp.setTxt(iGrp);
}// DoClick
}// class active_acc
