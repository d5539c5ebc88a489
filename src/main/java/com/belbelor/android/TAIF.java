/*
 * Holds the AIF records of the events datastore in memory as aif_elem objects in al.u.li, one per
 * tab-separated line of an AIF file, each linking an aID to an iID along with mode, UIDs, time,
 * category, summary and calendar ID. LoadAIF chooses a file, parses it into the list, and raises
 * the stored next-ID counter past the highest aID seen. The lookup methods scan that list.
 * ReplaceCAT and RemoveUnusedAIF rewrite records or drop them through the shared fnd flag. SaveAIF
 * writes the records that have fnd set or ZV() true back to disk, first into a second file and
 * then renamed over the first.
 */
package com.belbelor.android;

import com.belbelor.DB_Callback;
import com.belbelor.ItemID;
import com.belbelor.SDK_rw;
import com.belbelor.STR;
import com.belbelor.dat_inUse;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.list_STR;
import com.belbelor.list_util;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.tokens;

import java.io.File;
import java.util.ArrayList;

public class TAIF extends util_debug {
	
	private static String TAG_S(String the_fun) { return TAIF.class.getSimpleName() + "." + the_fun; }
	
	private static final String TAG_C = "TAIF";

	/**
	 * Lower bound of this class's IDs: InRange tests against it and CreateNewID hands it to CreID.
	 */
	private static final int X_OFFS	= 20000;

	private static String eventsName = datastore.ds_EVENTS.dsName;
	
	public String fAIF = setup.myDatSubPath( eventsName + "_AIF.txt");
	
	public String fAIW = setup.myDatSubPath( eventsName + "_AIW.txt");

	/**
	 * Holds the persisted ID counter that LoadAIF raises to maxID + 1 when it lags behind the
	 * loaded aIDs.
	 */
	private String NID_FILE = eventsName + "_NID.txt";

	public boolean fAIF_reset = false;
	
	public aif_list al = new aif_list(this);
	
	public TAIF(String AiInitS, DB_Callback init_CB){ 
		super(AiInitS, init_CB, datastore.ds_EVENTS);
	}

	@SuppressWarnings("static-method")
	public boolean InRange(String iID) { return atoi(iID) >= X_OFFS; }

	public String CreateNewID() { return "" + CreID(X_OFFS); }

	public void SaveID() { SavID(); }
	
	/**
	 * A non-empty ax_gUID is looked up through Search_sUID, which returns a matching record's sUID
	 * or else ax_gUID itself. Only an empty ax_gUID leads to creating a new UID from c_gUID.
	 */
	public String Get_sUID(String c_gUID, String ax_gUID) {
		return (!empty(ax_gUID)) 
			? Search_sUID(ax_gUID)
			: CreateNewUID(c_gUID);
	}

	public aif_elem GetAIF(ItemID item, boolean del, boolean disp) {
		return GetAIF(item.item, del, disp);  
	}

	/**
	 * Linear scan that returns the first record whose aID matches. Records in mode 'D' are skipped
	 * unless del is true, and the method returns null for an empty AID or when nothing matches.
	 */
	public aif_elem GetAIF(String AID, boolean del, boolean disp) {

		if(!empty(AID)) {

			for (aif_elem e : al.u.li) {

				if(eq(e.aID,AID) && (e.mode != 'D' || del)) {
					if(disp) e.disp_aif(del);
					return e;
				} //if
				
			} //for
			
		} //if
		
		if(fDBG) DebugExotic("GetAIF", aID_(AID) + " not found");

		return null;
		
	} //GetAIF
	
	public aif_elem GetAIF_iID(String IID, boolean del, boolean disp) {

		if(!empty(IID)) {
			
			// Same rules as GetAIF but matches on iID; the not-found message here is logged even
			// without fDBG.
			for (aif_elem e : al.u.li) if(eq(e.iID,IID) && (e.mode != 'D' || del)) {
				if(disp) e.disp_aif(del);
				return e;
			} //for

		} //if

		DebugExotic("GetAIF_iID", iID_(IID) + " not found");

		return null;
		
	} //GetAIF_iID

	public String AIF_Int_Item(ItemID item) {

		// Passes del as true, so deleted records still resolve; "?" is returned only when no
		// record has this aID.
		aif_elem el = GetAIF(item, true, fDBG);

		return (el == null) 
			? "?"
			: el.iID;

	} //AIF_Int_Item


	/**Collapses every run of 20 or more consecutive backslashes into a single "\\" pair.
	 * 
 	 * @param line content in .dat format, changed in place
 	 * 
 	 * @return true if the line contains a "\\" pair
	 */
	private boolean Disarm_BSlBombs(STR line) {

		// Never set to true, so the result depends only on pos at the end.
		boolean fDone_all = false;

		int pos, found, len = Len(line);

		if(len < 0) return fDone_all;

		final String BSL_2	= "\\\\";

		final int DISARM_LEN = 20;

		Time_BEGIN("Disarm_BslBombs");

		pos = 0; //search start / end of the current backslash run

		while( len > 0 && pos < len ) {

			// Finds the next two-backslash pair at or after pos; if the first search finds none,
			// the loop exits with pos still 0 and the method returns false.
			found = line.v.indexOf(BSL_2, pos);

			if(pos == 0) { //1st search

				if(found < 0) break; //SHORTCUT

				if(fDBG) DebugBlock("Disarm_BslBombs", Apo(StrMax(line.v, -40)), "", true);

			} //if 1st search

			if(fDBG) DebugDB("Disarm_BslBombs", Ass("len",Len(line)) + " " + j_(pos) + " / " + i_(found) + " / " + Apo(StrMax(line.v, -40)) );

			if(found < 0) break; //WHILE: end search

			// The following loop walks pairs, so pos - found is always even; in an odd run of 21
			// the last backslash stays behind the collapsed pair, leaving three.
			pos = found;

			while( (pos+1) < len && CharAt(line, pos) == '\\' && CharAt(line, pos+1) == '\\' ) pos+=2;

			// Example: "abc" followed by 24 backslashes and then "x" gives found=3 and pos=27; 24
			// >= 20, so the line becomes "abc" plus two backslashes plus "x", pos becomes 5, and
			// the next search finds nothing. A run of 12 stays as it is, and the search resumes
			// after it.
			if(pos-found >= DISARM_LEN) { //20 or more consecutive backslashes => "\\"
				String left  = SubStr(line.v,  0, found);
				String right = SubStr(line.v,  pos, Len(line));
				if(fDBG) DebugDB("Disarm_BslBombs", Apo("l",left) + " \\\\ " + Apo("r",right), true);
				line.v = left + BSL_2 + right;
				// len must be recomputed because the line got shorter; otherwise the loop bounds
				// would run past the new end.
				pos = found + BSL_2.length();  //behind the remaining "\\"
				len = Len(line);
			} //if

		} //while

		if(pos > 0 && fDBG) {

			if(fDBG) DebugDB("Disarm_BslBombs", Ass("len",Len(line)) + " / " +  Apo(StrMax(line.v, -40)) + " *LAST*");

			DebugEndBlock("Disarm_BslBombs");

		} //if

		Time_END("Disarm_BslBombs");

		return (pos > 0) ? true : fDone_all;

	} //Disarm_BSlBombs

	
	// Straightforward test harness
	private void checkRoundTrip(String input, String expected) {
	  checkRoundTripCount(input, expected, -1/*no count*/, 0);
	}

	// Test cases checking the result length: count is the expected number of backslashes after EscOut
	private void checkRoundTripCount(String input, String expected, int count, int TestNr) {
	
	  boolean fPass = true;

	  STR buf = Str(input);

	  // With count < 0 the escaped result must equal expected exactly; otherwise its length must
	  // equal count and every character must be a backslash.
	  EscOut(buf, null, true, false);

	  if(count < 0) /* Compare output with expected */ {
		  fPass &= eq(buf.v, expected);
	  } else /* Test: count backslashes */ {
		 
		  Time_BEGIN("Cmp_"+TestNr);
		  // Test: result is count * '\\'
		  int i = 0;
		  int len = Len(buf);
		  fPass &= (len + 0 == count);
		  if(fPass) {
			  // The post-increment condition visits indexes 0 to len - 1 through i - 1 and stops
			  // at the first character that is not a backslash.
			  for(i=0; i++ < len; ) {
				  if(CharAt(buf, i - 1) != '\\') {
					  DebugExotic("Chk", j_(i - 1));
					  fPass=false; break;
				  } //if
			  } //for
		  } //if
		  Time_END("Cmp_"+TestNr);
		  
	  } //if/else
	  
	  DebugBlock("Chk", Len(input) + " / " + ApoM(input), "", !fPass);

	  if(count >= 0) {
		  DebugDB("Chk", n_(count) );
	  } //if
	  
	  // Resets the buffer to the raw input and runs EscOut again with the last flag set, only for
	  // the logged output.
	  buf.v = input;
	  
	  EscOut(buf, null, true, true);
	  
	  DebugDBE("Chk", Len(buf) + " / " + ApoM(buf.v) + " **DONE**", fPass);
	  
	  DebugEndBlock("Chk",true);

	} //checkRoundTripCount


	private void Backslash_Tests() {

		DebugBlock("BslTests");

	  checkRoundTrip("", "");
	  checkRoundTrip("\\", "\\");
	  checkRoundTrip("\\n", "\n");
	  checkRoundTrip("\\r", "\r");
	  checkRoundTrip("\\t", "\t");
	  checkRoundTrip("\\u", "\\u");
	  checkRoundTrip("n", "n");

	  checkRoundTrip("\\\\", "\\");
	  checkRoundTrip("\\\\\\n", "\\\n");
	  checkRoundTrip("\\\\n", "\\n");
	  checkRoundTrip("\\\\\\", "\\\\");
	  checkRoundTrip("\\\\\\---", "\\\\---");
	  checkRoundTrip("\\\\n\\", "\\n\\");
	  checkRoundTrip("\\\\\\\\n\\---", "\\\\n\\---");
	  checkRoundTrip("\\\\\\\\\\\\n\\---", "\\\\\\n\\---");

	  checkRoundTrip("\\\\\\\\\\\\", "\\\\\\");
	  checkRoundTrip("\\\\\\\\\\", "\\\\\\");
	  checkRoundTrip("\\\\\\\\u\\\\\\\\\\", "\\\\u\\\\\\");
	  checkRoundTrip("\\\\\\\\\\u\\\\\\\\\\", "\\\\\\u\\\\\\");
	  checkRoundTrip("\\\\\\\\n\\\\\\\\\\", "\\\\n\\\\\\");
	  checkRoundTrip("\\\\\\\\\\n\\\\\\\\\\", "\\\\\n\\\\\\");

	  checkRoundTrip("\\\\\\\\\\n\\\\\\n", "\\\\\n\\\n");
	  checkRoundTrip("\\\\\\\\\\n\\\\\\\\\\n", "\\\\\n\\\\\n");
	  checkRoundTrip("\\\\\\\\\\n\\\\\\n\\\\", "\\\\\n\\\n\\");

	  /*
      * Timing test with 2^n escaped backslashes, n = 13..15.
      */

	  STR long_backslash = Str();
	  int count = 1;
	  // count doubles together with j, so at j=13..15 it equals 2^j, the number of backslashes
	  // expected after EscOut.
	  for(int j = 0; j < 16; j++, count *= 2) {

		  if(j <= 12) continue; // j==12 => count=4096

		  Time_BEGIN("Prp_"+j);

		  // Starts from two backslashes and doubles j times, giving 2^(j+1) characters; for j=13
		  // that is 16384 characters in and 8192 expected out.
		  long_backslash.v = "\\\\";

		  // Build a string of 2^j backslash pairs:
		  for(int i=0; i < j; i++) long_backslash.v = long_backslash.v + long_backslash.v;

		  Time_END("Prp_"+j);

		  Time_BEGIN("Chk_"+j);

		  checkRoundTripCount(long_backslash.v, "", count, j);
		  
		  Time_END("Chk_"+j);
		  
	  } //for
	  
	  DebugEndBlock("BslTests");
	  
	} //Backslash_Tests


	public void disp(String s, STR uns) {
		final String TAG_ = TAG_S("disp"); 
		Log_t(TAG_, s + " al.u.li " + Apo(uns));
		int i = 0;
		for (aif_elem elem : al.u.li) {
			i++;
			// Bo marks the record whose sUID equals uns, so the caller can spot it in the dump.
			Log_t(TAG_, ic_(i) + Bo(eq(uns, elem.sUID)) + " " + elem.iID + " " + Apo(elem.sum) + " / " + DispUID(elem.sUID, elem.gUID) );
		} //for
		Log_t(TAG_, "done");
	} //disp

	
	public void LoadAIF(list_STR cal_filter) {
		
		// Replaces the list, so a reload discards all earlier records, including those held on to
		// after a failed read.
		al.u.li = new ArrayList<aif_elem>();
				
		String key; 
		int c, len, aif_idx, maxID = 0;
		STR line, sumBUF;

		boolean fDo_BslTests = (fDBG || enabled.stat_show) && hidden.do_bsl_tests;

		if(fDo_BslTests ) Backslash_Tests();		

		line = Str("");
		
		try {

			// line.v is chosen in order: the profile's file if Get_A succeeds and the file is
			// non-empty, then fAIF, then fAIW. The assignments inside the conditions leave line.v
			// at fAIW when all three are empty.
			if(profile.Get_A(line, datastore.ds_EVENTS, false, profile.curProfile) && FileSize(line.v) > 0) {
				// use the profile's AIF file
			} else if(FileSize(line.v = fAIF) > 0) {
				// use normal AIF file		
			} else if(FileSize(line.v = fAIW) > 0) {
				// fall back to the AIW file
			} //if 
		
			if(fDBG) DebugBlock("LoadAIF", Ass(line.v,FileSize(line.v)));

			list_STR li = SDK_rw.L_Read(line.v);
			
			if(li == null) { 
				if(fDBG) DebugDB("LoadAIF", Apo(line) + " not found");
			} else {
				
				aif_idx = 0;

				maxID = 0;
				
				// Fields are read in the same order that AIF_Info writes them. The summary goes
				// through toks.EscOut to match the EscIn applied when saving.
				for (STR line2 : li.li) {
				
					aif_idx++;
	
					tokens toks = new tokens(line2.v, "\t");
	
					aif_elem act_elem = new aif_elem(this, "<later>");
	
					act_elem.fnd    = false;
					act_elem.aID    = (key = toks.NextStr());
					
					// maxID counts every parsed line, including lines later skipped by the
					// calendar filter or by mode 'D'.
					int _aID = atoi(key);
					if(maxID < _aID) maxID = _aID; 
					
					act_elem.iID    = (key = toks.NextStr());
					act_elem.mode   = toks.NextCh();
					act_elem.gUID   = (key = toks.NextStr());
					act_elem.oTIM.time = toks.NextStr();
					act_elem.sUID   = (key = toks.NextStr());
					act_elem.cat    = (key = toks.NextStr());

					sumBUF = Str(toks.EscOut(datastore.ds_EVENTS));

					act_elem.oTIM.tz       = (key = toks.NextStr());
					act_elem.gURL   = (key = toks.NextStr());
		            act_elem.att    = (key = toks.NextStr());

	                act_elem.hash   = toks.NextLong();
	                act_elem.cID    = toks.NextInt();  // CalID 
	                act_elem.staOracle = (key = toks.NextStr()); // stat. oracle

	                if(fDBG) DebugDB(i_(aif_idx), Apo(line2));
	                	
	                len = Len(sumBUF);

	                boolean fDisarmed = Disarm_BSlBombs(sumBUF);

	                act_elem.sum = sumBUF.v;

	                if( fDBG && fDisarmed )
	                	DebugDB("LoadAIF", act_elem.iID_() + " / " + act_elem.aID_() + " / " + Apo(act_elem.sum) + " / " + Ass("oldLen",len) + " => " + Ass("len",Len(act_elem.sum)));
	                
	                // With a non-null filter, records of calendars not in it are skipped; a null
	                // filter keeps all of them.
	                if(cal_filter != null && !cal_filter.fnd(act_elem.cID)) {
	                	if(fDBG) DebugExotic("LoadAIF", act_elem.iID_() + " / " + act_elem.cID_() + " / " + Apo(act_elem.sum) + " not found");
	                    continue;
	                } //if
	
	                // Records in mode 'D' are never added, so they disappear from the file on the
	                // next save.
	                if(act_elem.mode != 'D') {
	                	al.Add(act_elem);
	                } //if
					
				} //for
				
			} //if
		} catch (Exception e) {
			// Records parsed before the exception stay in the list, and maxID still drives the
			// counter update below.
			DebugDB("LoadAIF", Apo(line) + " not found");
			DebugStack("LoadAIF", e);
		} //try
		
		if(fDBG) DebugEndBlock("LoadAIF");
		
		if(fDBG) DebugDB("LoadAIF", Apo(line) + " " + FileFound(line.v) + " " + FileSize(line.v));
		
		if(maxID > 0) {

			c = VA_ReadI(NID_FILE);

			// Example: stored 20010 and maxID 20015 writes 20016; a stored value equal to maxID is
			// left as it is.
			if(c < maxID) {
				VA_WriteL(NID_FILE, maxID + 1);
			} //if

			if(fDBG) DebugDB("LoadAIF", "cc/mx: " + c + " / " + maxID );

		} //if
		
		// For each record with a valid time, copies the sUID from a record that shares its
		// non-empty gUID but has no valid time; when several match, the last one in the list wins.
		for (aif_elem elem : al.u.li) if(elem.oTIM.is_valid()) {
			
			for (aif_elem elem2 : al.u.li) if(!empty(elem2.gUID) && eq(elem2.gUID, elem.gUID)) {
					
				if(!elem2.oTIM.is_valid()) {
					
					elem.sUID = elem2.sUID;
					
				}
				
			}
			
		} //for

	} //LoadAIF


	public void RemoveUnusedAIF(db_info db) {
		if(fDBG) DebugBlock("RemoveUnusedAIF");
		
		int ic = 0;

		for (list_util<aif_elem> i = new list_util<>(al.u.li); i.hasNext();) { 

			aif_elem elem = i.next();

			// Records marked fnd are kept as they are.
			if(elem.fnd) continue;

			// Records of an inactive calendar are kept but switched to mode 'V' and marked fnd, so
			// SaveAIF still writes them.
			if(elem.cID > 0 && !db.is_active(elem.cID)) {
				elem.fnd  = true;
				elem.mode = 'V'; 
				continue;
			} //if
			
			if(fDBG) DebugDB(i_(++ic), iID_(elem.iID) + " " + Bo("fnd",elem.fnd) );
			
			// Every other record is removed through the iterator, which avoids modifying the list
			// while it is being iterated.
			i.remove();
			
		} //for

		if(fDBG) DebugEndBlock("RemoveUnusedAIF");
		
	} //RemoveUnusedAIF


	public String AIF_Info(aif_elem elem) {
		final String t = "\t";
		String s = "" + elem.mode,
		sumBUF = EscIn(elem.sum);
            	// The tab order here is the contract LoadAIF parses: aID, iID, mode, gUID, time,
            	// sUID, cat, sum, tz, gURL, att, hash, cID, staOracle.
            	return 
	            elem.aID + t + elem.iID + t + s + t + elem.gUID + t + elem.oTIM.time + t + elem.sUID + t + elem.cat + t + sumBUF
    	            + t + elem.oTIM.tz
            	    + t + elem.gURL
		            + t + elem.att + t + elem.hash + t + elem.cID + t + elem.staOracle;
	} //AIF_Info


	public void DispAIF(boolean ENVT_T, boolean fForceDBG) {
	
	  aif_elem  elem;
	  int  count, c2i = 0, c3i = 0;
	  String BigLine = "----------------------------------------------------------------------------";
	  final String Tag1 = "ZV";
	  final String Tag3 = "not found"; 

	  // Runs only when debugging with a non-zero fThisCB, or when forced. The passes cover ZV
	  // records, then inactive ones with their count, then active ones, then active attachments.
	  if((fDBG && fThisCB != 0L) || fForceDBG) {
	  
		  Time_BEGIN_blk("DispAIF");
		  
		  DebugBlock(Tag1);
		  count = 0;
		  for (aif_elem elem_ : al.u.li) {
			  elem = elem_;
			  if (elem.ZV()) { count++; elem.disp_info(count, false); }
		  } //for
		  DebugEndBlock(Tag1);

		  count = 0;
		  for (aif_elem elem_ : al.u.li) {
			  if (elem_.inactive()) count++;
		  } //for

		  if(count > 0) {
			  if(ENVT_T) DebugBlock(Tag3 + " " + n_(count));
			  c2i = 0;
			  for (aif_elem elem_ : al.u.li) {
				  elem = elem_;
				  if (elem_.inactive()) { c2i++; elem.disp_info(c2i, fForceDBG); }
			  } //for
			  if(ENVT_T) DebugEndBlock(Tag3 + " " + n_(count));
		  } //if

		  DebugExotic("DispAIF", n_(count), true);
		  
		  c2i = 0;
		  for (aif_elem elem_ : al.u.li) {
			  elem = elem_;
			  if (elem_.active()) { c2i++; elem.disp_info(c2i, fForceDBG); }
		  } //for

		  DebugExotic("DispAIF", BigLine);

		  c3i = 0;
		  for (aif_elem elem_ : al.u.li) {
			  elem = elem_;
			  if (elem_.active()) { c3i++; elem.disp_att(c3i); }
		  } //for

		  Time_END_blk("DispAIF");
		  
	  } //if
	  
	} //DispAIF


	private void ADbg(aif_elem e, String ACat, boolean fDo) {
		
		String Line = e.cID + " " + e.SumBlk() + " " +  AApo(ACat, e.cat,true);
		
		if(fDo) {
			DebugDB(e.aID, Line, true/*dbWr*/);
		} else {
			DebugDBX(e.aID, Line);
		} //if

	} //ADbg


	/** Replaces old calendar name in categories field by new calendar name.
	 * 
	 * @param db is database with categories
	 * 
	 */
	public void ReplaceCAT(dat_inUse db, boolean fUpd) {

		boolean do_dbg = (fDBG || fUpd);
		
		if(do_dbg) DebugDB("ReplaceCAT", "BEGIN", fUpd);
		
		String calNam = "", calOld = "", calNew = "", cat;
		int cc = 0, k, kOld = -2, cID;
		boolean new_cat;
		
		for (aif_elem elem : al.u.li) {

			cc++; 

			// Sets fnd on every record before any skip, so a later RemoveUnusedAIF removes nothing
			// and SaveAIF writes them all.
			elem.fnd = true;
			
			cID  = elem.cID;
			k    = db.index_of(cID);
			
			if(k < 0 || empty((cat = elem.cat))) {
				continue;
			}
				
			// Names are cached per calendar index and reloaded only when k differs from the
			// previous record's.
			if(k != kOld) { //calendar changed: reload its names
				calNam = "cal=" + db.nam(k);
				calOld = db.cat__old(k);
				calNew = db.category(k);
				String calAppo = AApo(calOld, calNew);
				kOld = k;
				if(do_dbg) DebugDB("ReplaceCAT", n_(cc) + " " + Ass("k",k) + " / " + Apo(calNam) + " / " + calAppo, fUpd);
			} //if
			
			if(do_dbg) DebugDB("ReplaceCAT", Ass("k",k) + ": " + Apo(calNew) );
			
			// Skips when the "cal=" name equals the old name and the new name is either the same
			// or empty, because there is nothing to rename.
			if(eqIgnore(calNam,calOld) && (eqIgnore(calNew,calOld) || empty(calNew))) continue;			
				
			String[] parts = Split(elem.cat, ",");

			new_cat = false;

			for(int i = 0; i < parts.length; i++) {
				// Example: cat "work,cal=Home" with nam Home, old "Home" and new "Family":
				// "cal=Home" matches calNam and becomes "Family", giving "work,Family". An empty
				// new name falls back to calNam.
				if(!empty(parts[i]) && (eqIgnore(parts[i],calNam) || eqIgnore(parts[i],calOld))) { 
					parts[i] = (empty(calNew) ? calNam : calNew); 
					new_cat = true; 
				} //if
			} //for

			if(new_cat) {
				elem.cat = "";
				for(String part : parts) elem.cat = Combine(elem.cat,",",part);
				// A changed category resets hash to 0.
				elem.hash = 0;
			} //if

			ADbg(elem, cat, fUpd);
			
		} //for
		
		if(do_dbg) DebugDB("ReplaceCAT", "END " + n_(cc), fUpd);

		if(enabled.aDBG) {
	         DebugDB("", " ");
		     for (aif_elem e : al.u.li) ADbg(e, "", false);
		} //if
		
	} //ReplaceCAT


	// private
	private aif_elem SearchA_sUID(String gUID) {
		if(fDBG) DebugDB("SearchA_sUID", "ListIterator");
		// Returns the first record with a non-empty sUID, no valid time and the same gUID;
		// LoadAIF's pass copies such sUIDs into timed records.
		for (aif_elem e : al.u.li) if( !empty(e.sUID) && !e.oTIM.is_valid() && eq(e.gUID, gUID) ) return e;
		return null;
	} //SearchA_sUID


	// public
	public String Search_sUID(String gUID) {
		aif_elem elem = SearchA_sUID(gUID);
		return (elem != null) 
			? elem.sUID
			: gUID;
	} //Search_sUID


	public aif_elem SearchA_gUID(String sUID, int cID) {
		if(empty(sUID)) return null;
		for (aif_elem elem : al.u.li) if( cID == elem.cID ) {
			// Requires the same calendar, the same sUID, no valid time and a non-empty rr; the
			// first match is returned.
			if( eq(elem.sUID,sUID) && !elem.oTIM.is_valid() && !empty(elem.rr) ) {
				DebugDB("SearchA_gUID", cID_(cID) + " " + elem.oTIM.disp("oTIM") + " / " + elem.dispUID() + " / " + Apo("a.gURL", elem.gURL));
	        	return elem;
			} //if
		} //for
		return null;
	} //SearchA_gUID

	
	private void dbg_line(String CurrentTag, String s, String fKey) {
		DebugDB(CurrentTag, Apo(s, fKey) + " " + FileSize(fKey));		
	} //dbg_line
	
	
	private void disp(String CurrentTag, String fKey1, String fKey2) {
		
		if(fDBG) { 
			dbg_line(CurrentTag, "FC", fKey1);
			if(!eq(fKey1, fKey2)) dbg_line(CurrentTag, "WC", fKey2);
		} //if
		
	} //disp
	
	
	private boolean SaveAIF_Local(String aif1, String aif2) { 
		boolean res = true;
		try {
			if(fDBG) DebugDB("SaveAIF", "write " + Apo(aif2));
			list_STR li = new list_STR();
			// Only records with fnd set or ZV() true are written; the others are left out of the
			// file.
			for (aif_elem elem : al.u.li) if(elem.fnd || elem.ZV()) li.insert(AIF_Info(elem));
			SDK_rw.L_Write(aif2,li,false,false);
			if(fDBG) DebugDB("SaveAIF", "write " + Apo(aif2) + " " + Ass("# lines",li.size()));
			disp("SaveAIF", aif1, aif2);

			File a = new File(aif1);
			File b = new File(aif2);
			
			// The new content goes to aif2 first and only then replaces aif1. res becomes false
			// only when an exception is thrown; the results of delete and renameTo are not
			// checked.
			a.delete();
			b.renameTo(a);

			disp("SaveAIF", aif1, aif2);
			
		} catch(Exception e) {
			
			DebugDB("SaveAIF", "exception: " + Apo(aif2) + " / " + Ass("err",e.getMessage()),true);
			DebugStack("SaveAIF", e);
			res = false;
			
		} //try
		
		if(fDBG) DebugDB("SaveAIF", Bo("ok",res));
		
		return res;
		
	} //SaveAIF_Local


	public void SaveAIF() { 

		STR aif1 = Str();

		STR aif2 = Str();
		STR aif3 = Str();
		int curProfile = profile.curProfile; 
		/* Save.A: prio local saving */
		profile.AAbs (aif1,  datastore.ds_EVENTS, false, true , false, curProfile, true); // local
		profile.AAbs (aif2,  datastore.ds_EVENTS, true, true , false, curProfile, true);  // local
		
		// When the local save reports success, the settings are copied to the download location.
		// Otherwise both paths are recomputed for the download location and the save is retried
		// there, without checking its result.
		if(SaveAIF_Local(aif1.v, aif2.v)) {
			/* Try to copy Settings */
			profile.ADown(aif3, datastore.ds_EVENTS, false, true , false, curProfile, true); // download
			CopySettings(aif1.v, aif3.v, setup.any_off);

		} else {
			/* Try to save it elsewhere */
			profile.ADown(aif1, datastore.ds_EVENTS, false, true , false, curProfile, true); // download
			profile.ADown(aif2, datastore.ds_EVENTS, true, true , false, curProfile, true);  // download
			SaveAIF_Local(aif1.v, aif2.v);
		} //if

	} //SaveAIF

	
} //class TAIF
