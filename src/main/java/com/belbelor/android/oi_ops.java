/*
 * Data source adapter for notes held by a content provider at util.OI_NOTES_URI(), built on the
 * ds_hif hash-table machinery. StartR opens a cursor over all notes and loads stored hashes for
 * notes_account. CurID turns each cursor row into a notes_entry, caches it in nHd and checks its
 * hash for changes. ReadFields, UpdateFields and DeleteFields move data between the engine fields
 * and the provider, finding entries through that cache. EndW saves hashes on commit and drops the
 * cache. The cache exists only between StartR and EndW, so the field methods do nothing useful
 * outside that window.
 */
package com.belbelor.android;

import android.content.ContentValues;
import android.net.Uri;

import com.belbelor.BOOL;
import com.belbelor.INT;
import com.belbelor.ItemID;
import com.belbelor.LONG;
import com.belbelor.VAR_String;
import com.belbelor.VAR_module;
import com.belbelor.account;
import com.belbelor.uiapp;

import java.util.ArrayList;
import java.util.List;

// ##################################################################################################################################
//                                                            oi_ops
// ##################################################################################################################################

public class oi_ops extends ds_hif {
	private static String TAG_S(String method) { return TAG_C + "." + method; }
	private static final String TAG_C = "oi_ops";

	public oi_ops(VAR_module mod) {	super(mod);  }
	
	/**
	 * Projection for the StartR query; its column order is what the cursor rows read by
	 * notes_entry.assign contain.
	 */
	public static final String[] PROJ_OI_NOTES = new String[] {
		"_id", "title", "note"
	};
		
	/**
	 * Account under which content hashes are loaded, compared, marked and saved.
	 */
	protected account notes_account = new account("oi_notes","");   // account
	/**
	 * Per-session cache of entries, filled by CurID and by local inserts; null outside
	 * StartR..EndW, in which case lookups return null and ReadFields returns 0.
	 */
	private List<notes_entry>	nHd = null;
	/**
	 * Mode of the last local write, 'I' or 'U', reused by ReadFields so a read-back during a write
	 * hashes under that same mode.
	 */
	private char fLastMode = '\0';
	
	@Override
	protected String CurID() {
		// The row is cut apart the reverse way UpdateFields stores it, since the note column holds
		// the subject followed by CRLF and the text.
		notes_entry ne = new notes_entry(this, false);
		ne.assign(fCur, false);
		ne.subj = CutCL(ne.subj, 2);
		ne.text = CutBegin(ne.text, ne.subj);
		ne.text = CutCL(ne.text, 1);
		nHd.add(ne);
		if (fDBG) {
			DebugBlock(  "CurID", ne.aID_()+" / "+Apo(ne.subj));
			DebugDB(    "CurID", ne.iID_());
		}
		// create hash
		isChanged = !SameHash('R', ne.iID, notes_account, ne);
		// With lForceSlow set, the hash entry is also marked 'c' with no hash value, alongside the
		// comparison above.
		if (fDS.lForceSlow) { MarkHash('c', ne.iID, null, 0L, notes_account, ne.subj); }
		if (fDBG) DebugEndBlock("CurID");
		return ne.iID;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public short StartR(String syID, String sPARAM) {
		Time_BEGIN("StartDataRead");	
		ReportTot(-1);
		// The cache is recreated before the query so CurID can append to it for every row.
		nHd = new ArrayList<notes_entry>();
		ds_reset();
		fCur = util_base.appResolver.query(util.OI_NOTES_URI(), PROJ_OI_NOTES, null, null, null);
		// A null cursor is treated as an empty source.
		dsTot = (fCur == null) ? 0 : fCur.getCount();
		int rc = 0;
		fDS.badAcc = LoadHIF(new account[] {notes_account}, 13);
		// A non-null bad account from LoadHIF makes the read fail with 20054; the cursor stays
		// open and the count is still shown.
		if (fDS.badAcc != null)  { rc = 20054; }
		disp_dsTot();
		Time_END  ("StartDataRead");
		return (short) rc;
	}
	
	@Override
	public short EndW(boolean fCommit, VAR_String sToken) {
		if (fCommit) {
			Time_BEGIN("EndDataWrite");
			int nChg = HIF_cnt(null, 'C');
			if (nChg > 0) {
				DebugBlock(   "UpdateHashes", "srv changes: n=" + nChg);
				DebugDB(      "UpdateHashes", "dsCnt=" + dsCnt);
				DebugEndBlock("UpdateHashes");
			}
			DispHIF_Changes();
			// Changes are displayed a second time only when duplicates were found.
			if (FoundDups())  DispHIF_Changes();
			SaveHIF(false);
			SavID();
			Time_END("EndDataWrite");
		}
		// Cleared whether or not the write was committed; hashes are saved only on commit.
		nHd = null;
		return super.EndW(fCommit, sToken);
	}
	
	private notes_entry ne_of(String iID) {
		// Linear search by iID; null when there is no cache or no match.
		if (nHd == null) return null;
		for (notes_entry ne : nHd) {
			if (eq(iID, ne.iID))  { return ne; }
		}
		return null;
	}
	
	@Override
	public short ReadFields(ItemID IID, boolean fServer) {
		short rc = 0;
		if (empty(IID) || nHd == null)  { return rc; }
		
		for (notes_entry ne : nHd) {
			if (eq(ne.iID, IID.item)) {
				if (fServer) {
					DebugBlock("ReadFields", Apo(ne.subj));
					ToEng("SUBJECT"			, ne.subj);
					ToEng("TEXT"			, ne.text);
					// During a write the entry is rehashed under the mode of the last
					// UpdateFields, so a server read-back updates the stored hash.
					if (durW)  SameHash(fLastMode, IID.item, notes_account, ne);
					DebugEndBlock("ReadFields");
				}
				// Found entries return 0 even when fServer is false and nothing is sent to the
				// engine.
				return rc;
			}
		} // for
		// Reached only when the item is missing from the cache: sets both uiapp flags and fails
		// with 420.
		uiapp.fBreak = true;  // no dialog
		uiapp.fMem   = true;  
		rc = 420;
		return rc;
	}            
	
	@Override
	protected short UpdateFields(ItemID IID, boolean fi, boolean fMark)  { return UpdateFields(IID, null, fi); }
	private short UpdateFields(ItemID IID, notes_entry ne, boolean fi) {
		// For an insert the item id is ignored, so no cached entry is looked up.
		final String iID = fi ? null : IID.item;
		Time_BEGIN_blk("UpdateFields", aID_(iID)+" "+PIU_(fi));
		boolean isLocal = (ne == null);
		if (isLocal) {
			if (!fi) ne = ne_of(iID);
			// An update whose id is not cached turns into an insert: e.g. id "17" absent from nHd
			// yields a new row, and IID.item takes the provider's new id.
			if (ne == null)  {
				ne = new notes_entry(this, false); fi = true;
			}
			ne.subj = Eng("SUBJECT");
			ne.text = CRLF_to_LF(Eng("TEXT"), true);
			ne.text = CutCL(ne.text, 2);
		}
		fCV = new ContentValues();
		ToDat("title"		, ne.subj);
		ToDat("note"		, Combine(ne.subj, "\r\n", ne.text));  // text includes subject, to be fully present in NOTE field
		
		if (fDBG)  DebugExotic("UpdateFields", Apo(EscIn(ne.text)));
		// Stays 404 unless the provider call succeeds below.
		short rc = 404;
		if (fi) {
			Uri uri = util_base.appResolver.insert(util.OI_NOTES_URI(), fCV);
			if (uri != null) {
				// The last path segment of the returned URI becomes the new item id, and the
				// parent part of IID is cleared.
				ne.iID = uri.getLastPathSegment();
				IID.item = ne.iID;   IID.parent = "";
				if (isLocal)  nHd.add(ne);
				rc = 0;
			}
		} else {
			Uri uri = Uri.withAppendedPath(util.OI_NOTES_URI(), ne.iID);
			final int rslt = util_base.appResolver.update(uri, fCV, null, null);
			// Any non-negative row count counts as success, including 0 rows updated.
			if (rslt >= 0)			{ rc = 0; }
		}
		if (isLocal) {
			fLastMode = fi ? 'I' : 'U';
			// create hash
			boolean f1 = fDS.engCRC ? true : SameHash(fLastMode, IID.item, notes_account, ne);
			DebugDB("UpdateFields", IID.PairInfo()+" "+Apo("fLastMode",fLastMode)+": "+Apo(ne.subj)+" / "+Bo(f1)+" " + E(rc));
		}
		Time_END_blk("UpdateFields");
		return rc;
	}
	
	@Override
	protected short DeleteFields(ItemID IID)  { return DeleteFields(IID, null, 'D');  }
	private short DeleteFields(ItemID IID, notes_entry ne, char delMode) {
		// An empty id, or one not in the cache, returns 0 without calling the provider.
		if (empty(IID))  { return 0; }
		boolean isLocal = (ne == null);
		if (isLocal)  ne = ne_of(IID.item);  
		if (ne == null) { return 0; }
		Time_BEGIN("DeleteFields");
		short rc = 0;
		DebugDB("DeleteFields", IID.PairInfo());
		Uri uri = Uri.withAppendedPath(util.OI_NOTES_URI(), ne.iID);
		final int rslt = util_base.appResolver.delete(uri, null, null);
		// Zero rows deleted counts as failure with 404.
		if (rslt <= 0)			{ rc = 404; }  
		DebugDB("DeleteFields", IID.PairInfo("delete")+" / "+ne.iID_()+" / "+Ass("rslt",rslt) + " / " + E(rc));
		// remove from hash table
		MarkHash(delMode, ne.iID, null, 0L, notes_account, ne.subj);
		if (isLocal) {
			if (nHd != null)  { nHd.remove(ne); } 
		}
		Time_END("DeleteFields");
		return rc;
	}

	@Override
	public short DeleteAll() {
		Time_BEGIN("DeleteAllFields");
		short rc = 0;
		// Deletes every note row through the base URI; only a negative count is treated as
		// failure.
		ReportTot(0);
		int rslt = util_base.appResolver.delete(util.OI_NOTES_URI(), null, null);
		if (rslt < 0)			{ rc = 404; }   
		DebugDB("DeleteAllFields", Ass("rslt",rslt) + Sl_E(rc));
		MarkHash_DelAll(notes_account);
		// Reset to an empty list rather than null, so later lookups in this session still work.
		nHd = new ArrayList<notes_entry>();  // cache
		Time_END("DeleteAllFields");
		return rc;
	}
	
	// ============================================================================
	
	@Override
	protected int del_elem(account acc, HIF_elem c) {
		// Mode 'e' distinguishes hash-table driven deletes from engine deletes, which use 'D';
		// success maps to 1, failure to 0.
		short rc = DeleteFields(new ItemID(c.iID), null, 'e');
		DebugDB("del_elem", acc.disp()+" / "+iID_(c.iID)+" "+Apo(c.title)+" / "+E(rc));
		return (rc == 0) ? 1 : 0;
	}

	@Override
	protected int cmp_elems(account acc, HIF_elem c1, HIF_elem c2) {
		Time_BEGIN("cmp_elems"); 
		if (fDBG)  DebugDB("cmp_elems", iID_(c1.iID)+" / "+Apo(c2.iID));
		INT same = Int(0);
		// An empty title on the first element never counts as same.
		if (empty(c1.title)) {
			same.i = 0;
		} else
		if (c1.h == c2.h) {
			if (fDBG)  DebugDB("cmp_elems", "=h= " + c1.h + " "+Ass("c1.iID", c1.iID)+" / "+Ass("c2.iID", c2.iID) + " " + Apo(c1.title) + " " + Apo(c1.ha.org));
			same.i = 1;
		} 
		else {
			notes_entry ne1 = ne_of(c1.iID);
			notes_entry ne2 = ne_of(c2.iID);
			// If either id is not cached, same stays 0; otherwise ne1.cmp sets it, and a false
			// result forces 0.
			if (ne1 != null && ne2 != null) {
				boolean f1 = ne1.cmp(ne2, same);
				if (!f1)  { same.i = 0; }
				if (fDBG)  DebugDB("cmp_elems", Bo("cmp", f1));
			}
		}
		if (fDBG)  DebugDB("cmp_elems", Ass("rslt", same));
		Time_END  ("cmp_elems"); 
		return same.i;
	}

	@Override
	protected int tch_elem(account acc, HIF_elem c) {
		DebugDB("tch_elem", acc.disp()+" / "+iID_(c.iID));
		// Always reports 1 after logging.
		return 1;
	}
	
	/**
	 * Nothing is read back per element for this source.
	 */
	@Override
	protected void get_elem(account acc, HIF_elem c, int metaFlag) { }

	// ============================================================================
	// SameHash
	// ============================================================================
	
	public boolean SameHash(char mode, String iID, account acc, 
			 			    notes_entry ne) {	
		String fn = TAG_S("SameHash");
		boolean rc = false;
		// The hash covers subject and text, so a change to either one makes the result false.
		long hNew = GetNotesHash(ne.subj, ne.text, true);
		LONG hOld = Long();
		BOOL same = Bool();
		boolean fnd = UpdateHIF(mode, iID, null, acc, hNew, 0L, hOld, ne.subj, haParams.haZ(), false, same, false, false);
		// Only the same flag is returned; the found flag and the old hash are used for the debug
		// line alone.
		rc = same.flag;
		if (fDBG)  DebugDB(fn, Apo("subject", ne.subj)+" / "+Apo("mode",mode)+" / "+Bo("fnd",fnd)+" / "+Bo("same",same)+" / "
															+Ass("hNEW",hNew,"hOLD",hOld.l));
		return rc;
	}
	
	

}  // class oi_ops
