/*
 * Normalizes and checks the category string of each entry in a `dat_inUse` list, then reacts to
 * changes. `CategoriesOK` writes the normalized categories back and rejects two cases among active
 * entries: a category that uses the datastore's prefix without matching the entry's own prefixed
 * name, and a case-insensitive duplicate. It leaves the message in errTxt and the offending
 * indices in bad_i and bad_j. `ChangeCategories` compares each category with its old value and
 * triggers a single `Rearrange` call if any differ.
 */
package com.belbelor.android;

import com.elrirex.R;
import com.belbelor.dat_inUse;
import com.belbelor.datastore;
import com.belbelor.during;
import com.belbelor.setup;

public class util_categories extends util_info {

	private static final String TAG_C = "util_categories";
	private	static String TAG_S(final String S) { return TAG_C+"."+S; }

	public static String	errTxt = "";
 public static int				bad_i;
 public static int				bad_j;

	private static boolean FndI_ev(datastore ds, int i) {
		return ds.accs.ThisCal(i, setup.acc_nam, setup.auth, setup.acc_cal);
	}//FndI_ev

	/**
	 * An entry that is not in use is never active. Under setup.isWP every in-use entry counts, and
	 * otherwise the events datastore account must be active.
	 */
	private static boolean IsActive(dat_inUse dat, int i) {
		if (!dat.inUse(i)) return false;
		if (setup.isWP) return true;
		datastore ds = datastore.ds_EVENTS;
		return ds.accs.Active(i,true);
		}//IsActive

  /**
   * Semicolons become commas, spaces beside commas and doubled commas are collapsed, and tabs are
   * cut, so "work; home" becomes "work,home".
   */
  public static String Conform_Cat(String category) {
  	String res = category;

  		res = ReplaceAll(res,";",",");
	 res = Replace(res,", ",",",true,true);
	 res = Replace(res," ,",",",true,true);
	 res = Replace(res,",,",",",true,true);
	 res = CutSpec(res,true,true,"\t");
	 return Cut(res,", ",3);
  	}//Conform_Cat

  // quick_check: skip entries found by FndI_ev

	public static boolean CategoriesOK(dat_inUse dat) {
		return CategoriesOK(dat,false);
	}

 public static boolean CategoriesOK(dat_inUse dat, boolean quick_check) {

		bad_i = bad_j = -1;
		// Checking is refused during a session, with its own message, and the categories are not
		// normalized.
		if (during.session()) { errTxt = RS(R.string.not_during); return false; }

  	// This default message covers the null case and serves as the base that the duplicate clause
  	// is appended to.
  	errTxt = RS(R.string.bad_categories);
  	if (dat == null) return false;  // not in use

  	datastore ds = datastore.ds_EVENTS;
		final int n = dat.n();

		// set categories
		for (int i = 0; i < n; i++) {
			boolean act = IsActive(dat,i);
			final String catPref = ds.catPrefix+dat.nam(i);
			final String cat = Conform_Cat(dat.category(i));
			// An empty category falls back to prefix plus entry name, and that value is stored
			// even for inactive entries.
			String cat2 = cat; if (empty(cat2)) cat2 = catPref;
			dat.set_category(i, cat2);

			// check only active, non-empty categories
			if (!act || empty(cat2)) continue;
			if (quick_check) if (FndI_ev(ds,i)) continue;
			// With prefix P and entry n, "Pn" passes but "Pother" fails, since prefixed names are
			// reserved for their own entry.
			if (SameBegin(cat2,ds.catPrefix)) if (!eqIgnore(cat2,catPref)) {
				errTxt = RTitleA(RS(R.string.bad_catname),cat2,catPref);
				bad_i = i; bad_j = -1;
				return false;
				}//if
		  }//2

		// check duplicates
		for (int i = 0; i < n; i++) {
			// This pass reads the values stored by the first loop. quick_check skips only the
			// inner entry j, never i.
			if (!IsActive(dat,i)) continue;
			String i_cat = dat.category(i);
			for (int j = i+1; j < n; j++) {
				if (!IsActive(dat,j)) continue;
				if (quick_check) if (FndI_ev(ds,j)) continue;
				if (eqIgnore(i_cat, dat.category(j))) {
					String errClause =
						Parans(dat.nam(i)+"="+dat.nam(j))+" "+Apo(i_cat);
					// The entry names and the shared category are appended to the default message,
					// and both indices are recorded.
					errTxt += ": "+errClause;
					bad_i = i; bad_j = j;
					return false;
					}//if
			  }//4
		  }//3

		return true; // OK
	}//CategoriesOK

// ************** Change *********************************

	public static void ChangeCategories(dat_inUse dat) {
 	final String S = TAG_S("ChangeCategories");
		final int len = dat.n();
		Log_t_BEGIN(S,Ass("len",len));
		boolean rearr = false;
		// rearr stays true once any category differs, and only changed entries are logged.
		for (int i = 0; i < len; i++) {
			String new_cat = dat.category(i);
			String old_cat = dat.cat__old(i);
			boolean noChange = eqIgnore(new_cat,old_cat);
			if (!noChange) rearr = true;
			String logText = AApo(old_cat,new_cat);
			if (!noChange)
				Log_t(S, (noChange ? "-" : "V")+" "+
					Bo("rearr",rearr)+" "+Bo("inUse",dat.inUse(i))+" / "+
					Apo("name",dat.nam(i))+" / "+logText);
			}//for
		if (rearr) {
			datastore.ds_EVENTS.ai.Rearrange(dat);
			}//if
		Log_t_END(S,Bo("rearr",rearr));
  }//ChangeCategories
}
