/*
 * Synchronises a notes content provider with the engine, using content hashes kept in an HIF
 * account to tell changed notes from unchanged ones. StartR opens a cursor over all notes sorted
 * by aID and loads the HIF. CurID then runs for each row, and ReadFields, UpdateFields and
 * DeleteFields move single notes to and from the engine. EndW saves the HIF and the sync time. The
 * notes_entry.nHd list holds the entries built in CurID and UpdateFields; it is created in StartR
 * and DeleteAll and set to null in EndW. In FARD mode, DeleteAll only marks rows 'Z', Ins_FARD
 * reuses a 'Z' row whose hash matches an incoming note, and DelZ_FARD deletes the 'Z' rows left
 * over.
 */
package com.belbelor.android;

import android.content.ContentValues;
import android.net.Uri;

import com.belbelor.BOOL;
import com.belbelor.INT;
import com.belbelor.ItemID;
import com.belbelor.LONG;
import com.belbelor.SDK_rw;
import com.belbelor.VAR_String;
import com.belbelor.VAR_module;
import com.belbelor.account;
import com.belbelor.datastore;
import com.belbelor.during;
import com.belbelor.hidden;
import com.belbelor.uiapp;

import java.util.ArrayList;
import java.util.Random;

public class notes_ops extends ds_hif {

private final static String TAG_C = notes_ops.class.getSimpleName();

private static String TAG_S(String tag) { return TAG_C+"."+tag; }

protected account notes_account = new account("notes", "");

/* -------------- interface with the database -------------------- */
private HIF_acc			notes_ca = null;
/**
 * Mode char set from IUch(bIns) by the last UpdateFields that loaded from the engine; ReadFields
 * reuses it for its hash update while durW is set.
 */
private char			fLastMode = 0;

// aID has the form "x123"
private String			prev_aID = null;
/**
 * Highest numeric aID part known, raised in StartR from the HIF; every new aID is derived from
 * high_aID+1.
 */
private int			high_aID = 0;

/**
 * Modified time of the previous sync, parsed in StartR; a row not modified after it may take the
 * fast unchanged path in CurID.
 */
private long			mLast = 0;
private long			mResume = 0;
/**
 * Taken when StartR begins and handed back through szMisc and ltn.txt in EndW, so edits made
 * during this sync carry a later stamp than it.
 */
private long			mNext = 0;


public notes_ops() {
	super(datastore.ds_NOTES.dsName, datastore.ds_NOTES);
}

public notes_ops(VAR_module mod) { super(mod); }


/**
 * Gives a row whose aID is empty or repeats the previous row's a fresh aID, writes it to that row
 * at once, and changes ne.aID in place so the hashing that follows uses the new id.
 */
private void DupUpdate(notes_entry ne) {
	if ( fDBG )
		DebugDB("DupUpdate", "*** dup *** "+iID_(ne.iID)+" "+aID_(ne.aID)+" / "+Apo("subj", ne.subj));
	
	// A fresh fCV means the update sends only the aID column set just after.
	fCV = new ContentValues();
	int rID = CreID(high_aID+1);
	ne.aID = "x"+rID;
	ToDatL("aID", rID);

	Uri nUri = Uri.withAppendedPath(util.NOTES_URI(), ne.iID);
	int rslt = util_base.appResolver.update(nUri, fCV, null, null);

	if ( fDBG )
		DebugDB("DupUpdate", "*** dup *** "+iID_(ne.iID)+" "+aID_(ne.aID)+" / "+Ass("rslt", rslt));
}

/**
 * Runs for each cursor row: builds a notes_entry, appends it to nHd and returns its aID, setting
 * isChanged on the way. Because the query sorts by aID, a duplicate shows up as equal to prev_aID.
 * If a row is not modified after mLast and its HIF element is not in mode 'a', it is marked 'R'
 * and returned without hashing, unless doCre_hif is set. Every other row is hashed and compared by
 * SameHash.
 */
@Override
protected String CurID() {
	String timView = "CurID"+" BEG";
	Time_BEGIN(timView);

	notes_entry ne = new notes_entry(this, false);
	ne.assign(fCur, true);
	notes_entry.nHd.add(ne);
	
	boolean isDup = empty(ne.aID) || eq(ne.aID, prev_aID);
	prev_aID = ne.aID;

	Time_END(timView);
	String curDisp = fDBG ? ne.disp() : null;

// ---------- check of "the older item":

	if ( !isDup && mLast != 0 && ne.modified != 0 ) {
		// The fast path needs both a previous sync time and a modified stamp; with mLast 0 every
		// row goes on to SameHash.
		isChanged = ne.modified > mLast;
		if ( !isChanged ) {
			timView = "CurID"+" o";
			Time_BEGIN_blk(timView, curDisp);

			HIF_elem hif = HIF_acc.get_elem(notes_ca, ne.iID, ne.aID, false);
			// Mode 'a' counts as changed even when the stamp is old.
			if ( hif != null && hif.is_mode('a') ) {
				isChanged = true;
			} else {
				MarkHash('R', ne.iID, ne.aID, 0, notes_ca, hif, ne.subj, haParams.haZ());
			}

			Time_END_blk(timView);
			if ( !doCre_hif && !isChanged ) return ne.aID;
		}
	}
	
// ---------- SameHash:

	timView = "CurID"+" v";
	Time_BEGIN_blk(timView, curDisp);
	
	// DupUpdate must run before SameHash so the hash is stored under the new aID.
	if ( isDup )  DupUpdate(ne);

	isChanged = !SameHash('R', notes_account, ne);

	if ( fDS.lForceSlow )
		MarkHash('c', ne.iID, ne.aID, 0, notes_account, ne.subj);

	Time_END_blk(timView);
	return ne.aID;
}
	
/**
 * Returns dbN+20070 when a normal sync finds no rows, 20054 when LoadHIF reports a bad account,
 * else 0.
 */
@Override
public short StartR(String szLastMisc, String szCurrMisc) {
	Time_BEGIN("StartDataRead");	

	fDS.delFARD = 0;

	mLast   = atol(szLastMisc);
	mResume = atol(szCurrMisc);
	// Taken before any row is read, so later edits compare as newer on the next run.
	mNext   = Now();

	if ( fDBG ) {
		DebugDB("StartDataRead", Apo("mLast", szLastMisc)+" / "+util_time.LDateTime(mLast, true));
		DebugDB("StartDataRead", Apo("mResume", szCurrMisc)+" / "+util_time.LDateTime(mResume, true));
		DebugDB("StartDataRead", Apo("mNext", ""+mNext)+" / "+util_time.LDateTime(mNext, true));
	}
	
	ReportTot(-1);

	notes_entry.nHd = new ArrayList<notes_entry>();

// ---------- open the data table:

	Time_BEGIN("SDR ReadDB");	

	ds_reset();
	fCur = util_base.appResolver.query(util.NOTES_URI(), util_divers.NOTES_PROJ, null, null, "aID ASC");

	// A null cursor counts as zero rows.
	dsTot = (fCur == null) ? 0 : fCur.getCount();
	
	Time_END("SDR ReadDB");	
	
// ---------- no data ?

	if ( dsTot==0 && fDS.normalSync() ) return (short)(fDS.dbN+20070);

// ---------- load HIF:

	account[] aca = { notes_account };

	Time_BEGIN("SDR LoadHIF");	

	fDS.nDisp = 20;
	fDS.badAcc = LoadHIF(aca, 13);
	short nRes = (fDS.badAcc==null) ? (short)0 : 20054;

	Time_END("SDR LoadHIF");	

	notes_ca = AccHIF(notes_account);

	Time_BEGIN("SDR highest_aID");
	
	// Max keeps a higher value already held, e.g. 40 stays 40 when the HIF's highest is 35.
	high_aID = Max(high_aID, Highest_aID(aca[0], null, false));
	if ( fDBG ) DebugExotic("StartDataRead", Ass("high_aID", high_aID));	
	fNewID = high_aID;
	
	Time_END("SDR highest_aID");

// ---------- time, units:
	
	disp_dsTot();
	Time_END("StartDataRead");	
	
	return nRes;
}
	
// ==================================================================

private void DelZ_FARD() {
	// Deletes each HIF element still in mode 'Z': a row MarkHash_Cur found in the table that
	// Ins_FARD did not reuse. Other modes are only counted for the log.
	final String m = "DelZ_FARD";
	Time_BEGIN_blk(m);
	DebugDB(m, "start deletion of unsued items: "+fDS.dsName, true);

	// Saved here and restored at the end, so the status texts shown before the pass come back
	// after it.
	String 	sSfy = fDS.s1_txt;
	String 	sCnt = fDS.s2_txt;
	// On suspend or abort the pass runs under duringSuspend, and its count is not copied to
	// delFARD.
	boolean bBrk = uiapp.isSuspend || uiapp.isAbort;
	if ( bBrk )
		fDS.duringSuspend = true; 
	else
		fDS.duringDelete = true;

	Log_t(m, Bo("isSuspend", uiapp.isSuspend)+" "+Bo("isAbort", uiapp.isAbort)+" "+Bo("brk", bBrk));

	INT nDel = Int(0);

	int nR = 0, nI = 0, nd = 0, nZ = 0;
	for ( HIF_elem hif : notes_ca.u.li ) {
		switch ( hif.mode() ) {
		case 'R': nR++; break;
		case 'Z': nZ++;
			notes_entry ne = new notes_entry(this, false);
			ne.iID = hif.iID;  ne.aID = hif.aID;
			DeleteFields(ne, nDel);
			// Holds the running total of deleted rows so far.
			fDS.delSuspended = nDel.i;
			break;
		case 'I': nI++; break;
		case 'd': nd++; break;
		default: Log_t(m, hif.iID_()+" "+hif.aID_()+" "+hif.mode()+" / "+hif.title);
		}
	}

	DebugDB(m, Ass('R', nR)+" "+Ass('I', nI)+" "+Ass('d', nd)+" "+Ass('Z', nZ)+" / "+Ass("nDel", nDel), true);

	if ( bBrk )
		fDS.duringSuspend = false; 
	else {
		fDS.duringDelete = false; 
		fDS.delFARD = fDS.delSuspended;
	}
	fDS.delSuspended = 0;
	
	fDS.s1_txt = sSfy;
	fDS.s2_txt = sCnt;
	Time_END_blk(m);
}

/**
 * Only on success does it delete leftover FARD rows, save the HIF and ids, and return mNext
 * through szMisc (also written to ltn.txt). nHd is dropped and super.EndW runs in every case; the
 * result is always 0.
 */
@Override
public short EndW(boolean bok, VAR_String szMisc) {
	DebugDB("EndDataWrite", Bo(bok), true);

	if ( bok ) {
		Time_BEGIN("EndDataWrite");
		if ( fDS.is_FARD(this) )  DelZ_FARD();

		final int srv = HIF_cnt(null, 'C');
		if ( srv > 0 ) {
			final String mView = "UpdateHashes";
			DebugBlock(mView, Ass("srv changes: n", srv));
			DebugDB(mView, Ass("dsCnt", dsCnt));
			DebugEndBlock(mView);
		}
		DispHIF_Changes();

		if ( FoundDups() ) DispHIF_Changes();
		
		SaveHIF(true);
		SavID();
		Time_END("EndDataWrite");
  	}
	
	notes_entry.nHd = null;
	super.EndW(bok, szMisc);

	if ( bok ) {
		szMisc.value = ""+mNext;
		SDK_rw.VA_PWrite("ltn.txt", szMisc.value);
	}

	return 0;
}

// ==================================================================

@Override
public short ReadFields(ItemID piu, boolean fDetails) {

	// An empty id succeeds with nothing read; an aID that ne_of_aID cannot find sets fBreak and
	// fMem and returns 420.
	if ( empty(piu) )  return 0;

	notes_entry ne = notes_entry.ne_of_aID(piu);
	if ( ne==null ) { uiapp.fBreak = uiapp.fMem = true;  return 420; }

	// Only with fDetails are subject and text copied to the engine; during a write the hash is
	// refreshed with the mode of the last UpdateFields.
	if ( fDetails ) {

		if ( fDBG ) DebugBlock("ReadFields", Apo(ne.subj));		

		ToEng("SUBJECT", ne.subj);
		ToEng("TEXT",    ne.text);

		if (durW)
			SameHash(fLastMode, notes_account, ne);
    
		if ( fDBG )  DebugEndBlock("ReadFields");
	}
  
	return 0;
}

// -----------------  looks up a remaining 'Z' item with the same hash and reuses it
private void Ins_FARD(ItemID itm) {
	Time_BEGIN_blk("Ins_FARD");

	String subj = Eng("SUBJECT");
	String text = Eng("TEXT");
	
	// The text is turned from CRLF to LF, as UpdateFields stores it, so equal content gives equal
	// hashes.
	final long	hNEW = GetNotesHash(subj,      CRLF_to_LF(text, true), false);
	HIF_acc		ca = notes_ca;
	HIF_elem		c = HIF_acc.get_h_elem(ca, hNEW);
	boolean found = c != null && c.is_mode('Z');
	String rslt = c != null ? ""+c.iID_()+" "+c.aID_()+" "+c.mode() : "null";
	if ( fDBG && !found )
		DebugDB("Ins_FARD", Ass("h", hNEW)+" "+rslt);

	// Reusing hands the row's aID to the engine item and moves the element to 'I', so a second
	// identical note cannot take the same row and DelZ_FARD keeps it.
	if ( found ) {
		itm.item = c.aID;
		c.set_mode('I');
	}

	Time_END_n_blk("Ins_FARD", ca.n);
}

@Override
protected short UpdateFields(ItemID piu, boolean bIns, boolean bNewPIU) {
	// Engine entry: subject and text come from the engine and modified is stamped with mNext.
	return UpdateFields(piu, null, bIns, mNext);
}

/**
 * Inserts or updates one note. When ne is null, the fields come from the engine and the hash is
 * refreshed afterwards; a given ne is written as it is, with no hash step. In FARD mode a matching
 * leftover row is reused and nothing is written. An update whose aID is not in nHd becomes an
 * insert. Returns 0 on success, else 404.
 */
public short UpdateFields(ItemID piu, notes_entry ne, boolean bIns, long mod) {

// ---------- F_ard mode: reuse a remaining item with the same content:

	if ( ne==null && fDS.is_FARD(this) && piu != null ) {
		Ins_FARD(piu);
		if ( !empty(piu.item) ) return 0;
	}

// ---------- simple:

 	final char Mode = IUch(bIns);
   	String m = "UpdateFields"+" "+Mode;

	String sztag = null;
	if ( !bIns ) sztag = piu.item;
	Time_BEGIN_blk("UpdateFields", aID_(sztag)+" "+PIU_(bIns));

	boolean bLoad = ( ne==null );

	if ( bLoad ) {
		if ( !bIns )
			ne = notes_entry.ne_of_aID(piu);
		if ( ne == null ) { bIns = true;  ne = new notes_entry(this, false); }
		ne.subj = Eng("SUBJECT");				
		ne.text = CRLF_to_LF(Eng("TEXT"), true);
	}

	fCV = new ContentValues();
	
	ToDat("subject",  ne.subj);
	ToDat("text",  ne.text);
	ToDatL("modified", mod);

	if ( fDBG ) DebugExotic("UpdateFields", Apo(EscIn(ne.text)));	

	// Stays 404 unless insert returns a Uri or update returns a non-negative count.
	int nRslt = 404;		

	if ( bIns ) {
		// With high_aID 41, 42 goes to CreID; a result of 42 gives aID "x42" and column value 42.
		int rID = CreID(high_aID+1);
		ne.aID = "x"+rID;
		ToDatL("aID", rID);

		Time_BEGIN(m);

		Uri uri = util_base.appResolver.insert(util.NOTES_URI(), fCV);
		if ( uri != null ) {
			ne.iID = util.LastPathSegment(uri);
			piu.item = ne.aID;
			piu.parent = "";  // item is root
			// A caller-supplied ne is not added to nHd.
			if ( bLoad ) notes_entry.nHd.add(ne);
			nRslt = 0;
		}

		Time_END(m);
	} else {
		// Takes the number after "x": "x123" gives 123. A tag without the prefix gives 0, and the
		// aID column is not written.
		int rID = SameBegin(sztag,"x") ? atoi(CutBegin(sztag,"x")) : 0;
		if ( rID > 0 ) ToDatL("aID", rID);
    
		Time_BEGIN(m);

		Uri uri = Uri.withAppendedPath(util.NOTES_URI(), ne.iID);
		int rslt = util_base.appResolver.update(uri, fCV, null, null);
		// A count of 0 still counts as success.
		if ( rslt >= 0 ) nRslt = 0;

		Time_END(m);
    	}
    
// ---------- hash:

    	if ( bLoad ) {
    		fLastMode = IUch(bIns);
		// With engCRC set the hash step is skipped, and bsame is true only for the log.
		boolean bsame = ( !fDS.engCRC ) ? SameHash(fLastMode, notes_account, ne) : true;
		DebugDB("UpdateFields", piu.PairInfo()+" "+Apo("fLastMode", fLastMode)+": "+Apo(ne.subj)+" / "+Bo(bsame)+" "+E((short)nRslt));
	}
	
	Time_END_blk("UpdateFields");
	return (short)nRslt;
}
	

@Override
protected short DeleteFields(ItemID piu) { return DeleteFields(piu, 'D', null, Int()); }
protected short DeleteFields(notes_entry ne) { return DeleteFields(ne, Int()); }
protected short DeleteFields(notes_entry ne, INT nDel) { return DeleteFields(new ItemID(ne.aID), 'D', ne, nDel); }

/**
 * Deletes the row behind piu. When rows are deleted, it marks the HIF element with mode and adds
 * the count to nDel. If the id is not found, mode 'e' returns 404 and other modes return 0. Once a
 * delete is tried, 404 means nothing was deleted. The entry leaves nHd only when it was looked up
 * here.
 */
public short DeleteFields(ItemID piu, char mode, notes_entry ne, INT nDel) {

	int nRslt = 0;

	if ( mode == 'e' ) {
		nRslt = 404;
	} else {

		nRslt = 0;
	}

	boolean fDB = fDBG;
	if ( empty(piu) ) return (short)nRslt;
	
	boolean load = ( ne==null );
	if ( load )  ne = notes_entry.ne_of_aID(piu);
	if ( ne == null )  return (short)nRslt;
		
	Time_BEGIN("DeleteFields");
	
	if ( fDB )
		DebugDB("DeleteFields", piu.PairInfo()+" => "+ne.iID);

	Uri nUri = Uri.withAppendedPath(util.NOTES_URI(), ne.iID);
	int del = util_base.appResolver.delete(nUri, null, null);
	if ( del > 0 ) {
		MarkHash(mode, ne.iID, ne.aID, 0, notes_account, ne.subj);
		nDel.i += del;
	}
	nRslt = (del <= 0) ? 404 : 0;
  
	if ( fDB )
		DebugDB("DeleteFields", piu.PairInfo(ne.iID)+" / "+Ass("nDel", del)+" / "+E((short)nRslt), false);

	if ( load && notes_entry.nHd != null )  notes_entry.nHd.remove(ne);

	Time_END("DeleteFields");
	
	return (short)nRslt;
}


/**
 * Prepares FARD reuse. Each element in mode Z, I, a or d is reset to 'd' with hash 0, then each
 * row of the current cursor is hashed and marked 'Z'. Elements whose rows are gone from the table
 * stay 'd'.
 */
private void MarkHash_Cur() {
	Time_BEGIN_blk("MarkHash_Cur");

	Time_BEGIN("MarkHash_Cur begin");
	int nZ = 0, nd = 0, other = 0;
	for ( HIF_elem hif : notes_ca.u.li ) {
		if ( hif.is_mode('Z') || hif.is_mode('I') || hif.is_mode('a') || hif.is_mode('d') ) {
			hif.set_mode('d');
			hif.h = 0;
		}
		if ( hif.is_mode('Z') ) nZ++;
		else if ( hif.is_mode('d') ) nd++;
		else other++;
	}
	DebugDB("MarkHash_Cur begin", Ass("Z", nZ)+" / "+Ass("d", nd)+" / "+Ass("other",other), true);
	Time_END("MarkHash_Cur begin");

// ---------- mark the items of the current table as 'Z', the others stay 'd':

	Time_BEGIN("MarkHash_Cur run");
	// Walks fCur, the cursor opened in StartR, which must therefore have run first.
	cur_util cu = new cur_util(fCur);
	int rCnt = cu.cnt;
	while ( cu.CStep() ) {
		notes_entry ne = new notes_entry(this, false);
		ne.assign(cu.cur, true);
		long hNEW = GetNotesHash(ne.subj, ne.text, false);
		MarkHash('Z', ne.iID, ne.aID, hNEW, notes_account, ne.subj);
	}
	Time_END_n("MarkHash_Cur run", rCnt);

	Time_BEGIN("MarkHash_Cur disp");
	nZ = 0; nd = 0; 
	for ( HIF_elem hif : notes_ca.u.li ) {
		if ( hif.is_mode('Z') ) nZ++;
		else
		if ( hif.is_mode('d') ) nd++;
		else
			other++;
	}
	DebugDB("MarkHash_Cur disp", Ass("Z", nZ)+" / "+Ass("d", nd)+" / "+Ass("other", other), true);
	Time_END("MarkHash_Cur disp");
	
	Time_END_blk("MarkHash_Cur");
}
		
/**
 * In FARD mode within a session no row is deleted: MarkHash_Cur marks the rows for reuse, and EndW
 * deletes the unused ones later, so deleted stays 0. Otherwise all notes go in one delete and the
 * HIF is marked by MarkHash_DelAll.
 */
@Override
public short DeleteAll() {
	Time_BEGIN("DeleteAllFields");
  	
	ReportTot(0);
   
	int nRslt = 0;

	int deleted = 0;
	final boolean F_ard = fDS.is_FARD(this);
	if ( F_ard && during.session() ) {
		MarkHash_Cur();
	} else {
		deleted = util_base.appResolver.delete(util.NOTES_URI(), null, null);
		// Only a negative count gives 404; zero rows deleted is still success.
		nRslt = (deleted < 0) ? 404 : 0;
		MarkHash_DelAll(notes_account);
	}

	if ( fDBG )  DebugDB("DeleteAllFields", Bo("hidden.FARD", hidden.FARD)+" / "+n_(deleted)+" / "+E((short)nRslt));

// ------------------- dynamic memory ---------------------------------

	notes_entry.nHd = new ArrayList<notes_entry>();
	
	Time_END_n("DeleteAllFields", deleted);
	return (short)nRslt;
}

// ------------------- HIF_util ---------------------------------

	
@Override
protected void get_elem(account ca, HIF_elem c, int absPos) {
	// Attaches the element's notes_entry as obj, where cmp_elems reads it.
	if ( c != null )
		c.obj = notes_entry.ne_of(c);
}

@Override
protected int cmp_elems(account ca, HIF_elem elem1, HIF_elem elem2) {
	Time_BEGIN("cmp_elems");

	if ( fDBG )  DebugDB("cmp_elems", iID_(elem1.iID)+" / "+Apo(elem2.iID));
  	
	INT rslt = Int();

	if ( empty(elem1.title) ) {
		rslt.i = 0;
	} else
	if ( elem1.h == elem2.h ) {
		rslt.i = new Random().nextInt(2)==1 ? 1 : -1;  // same hash: arbitrary order
		DebugDB("cmp_elems", "=h= "+elem1.h+" "+Ass("c1.iID", elem1.iID)+" / "+Ass("c2.iID", elem2.iID)+" "+Apo(elem1.title)+" "+Apo(elem1.ha.org)+" / "+Ass("rslt",rslt));
	} else {
		notes_entry ne1 = (notes_entry)elem1.obj, ne2 = (notes_entry)elem2.obj;
		if ( fDBG )  DebugExotic("cmp_elems", Bo("ne1", ne1!=null)+" "+Bo("ne2", ne2!=null));					
		if ( ne1 != null && ne2 != null ) {

			boolean cmp = ne1.cmp(ne2, rslt);

			if ( !cmp ) rslt.i = 0;
			if ( fDBG )  DebugDB("cmp_elems", Bo("cmp", cmp));
		}  
	}
	if ( fDBG )  DebugDB("cmp_elems", Ass("rslt", rslt));

	Time_END("cmp_elems");
	return rslt.i;
}

@Override
protected int del_elem(account ca, HIF_elem c) {  // c.obj is not used
  	
  // Mode 'e' makes an unknown aID a failure; the result is BoInt of whether the delete succeeded.
  int nRslt = DeleteFields(new ItemID(c.aID), 'e', null, Int());
  if ( fDBG )  DebugDB("del_elem", ca.disp()+" / "+iID_(c.iID)+" "+aID_(c.aID)+" / "+Apo(c.title)+" / "+E((short)nRslt));
  return BoInt(nRslt == 0);
}

@Override
protected int tch_elem(account ca, HIF_elem c) {
	notes_entry ne = notes_entry.ne_of(c);
	if ( ne == null ) return 0;

	fCV = new ContentValues();
	ToDatL("modified", Now());
  
	Uri nUri = Uri.withAppendedPath(util.NOTES_URI(), ne.iID);
	int rslt = util_base.appResolver.update(nUri, fCV, null, null);

	if ( fDBG )  DebugDB("tch_elem", ca.disp()+" / "+aID_(c.iID)+" "+iID_(ne.iID)+" "+Apo(c.title)+" / "+n_(rslt));
	return rslt;
}

/**
 * Hashes subject and text and passes the hash with mode to UpdateHIF for ne's element. Returns the
 * same flag, which reports whether it matched the stored hash; the old hash is used only for the
 * log.
 */
public boolean SameHash(char mode, account ca, notes_entry ne) {

	String tag = TAG_S("SameHash");
	long hOLD = 0, hNEW = GetNotesHash(ne.subj, ne.text, false);

	LONG		olds = Long();
	BOOL		same = Bool();
	boolean fnd = UpdateHIF(mode, ne.iID, ne.aID, ca, hNEW, 0, olds, ne.subj, haParams.haZ(), false, same, false, false);
	hOLD = olds.l;

	if ( fDBG )
		DebugDB(tag, Apo("subject", ne.subj)+" / "+Apo("mode", mode)+" / "+Bo("fnd", fnd)+" / "+Bo("same", same)+" / "+Ass("hNEW",hNEW,"hOLD",hOLD));
    
	return same.flag;
}


}  // notes_ops
