/*
 * Looks up item IDs and titles across all HIF accounts, collects files to transfer from a
 * directory tree, and records content hashes per item. GetID and GetFName search every account's
 * element list, and CreateNewID first raises fMin to the highest existing ID. AddFiles recurses
 * through folders, filters files by wildcard and size, and splits large files into buffer-sized
 * parts. SameHash compares the current data hash with the stored one, then updates the element's
 * mode and metadata, or creates the element if none has that ID.
 */
package com.belbelor.android;

import com.belbelor.ItemID;
import com.belbelor.VAR_module;
import com.belbelor.Wildcard;
import com.belbelor.account;
import com.belbelor.debug_calls;
import com.belbelor.file_info;
import com.belbelor.list_util;
import com.belbelor.tokens;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class ac_files_util extends ds_hif {
	
    private static final String TAG_C = "ac_files_util";
    private static String TAG_S(String s) { return TAG_C + "." + s; }	
    
    /**
     * Floor passed to CreID; while it is still 1, CreateNewID rescans all elements for the highest
     * ID.
     */
    private int fMin =  1;

    protected ac_files_util(VAR_module mod) { super(mod); }

    @Override protected int del_elem(account acc, HIF_elem elem)
    { DebugDB("del_elem", acc.disp() + " / " + Apo(elem.iID)); 
    	return 1; }

    @Override protected int tch_elem(account acc, HIF_elem elem)
    { DebugDB("tch_elem", acc.disp() + " / " + iID_(elem.iID)); 
    	return 1; }

    @Override protected int cmp_elems(account acc, HIF_elem elem1, HIF_elem elem2) { 
		DebugDB("cmp_elems", "iID=" + elem1.iID + " / " + elem2.iID, true);
		return 0; }
    
    @Override protected void get_elem(account acct, HIF_elem elem, int nTO)
    { }
	
    protected int CreateNewID()
    {
        String TAG_F = TAG_S("CreateNewID");
        // Later calls reuse the cached maximum, but if every ID is 1 or less, fMin stays 1 and the
        // scan repeats.
        if (fMin == 1) {
	        list_util<HIF_acc> 	pya;
	        for (pya=HIF_accs(); pya.hasNext();) {
		        HIF_acc pa = pya.next();
		        list_util<HIF_elem> 		pye;
		        for (pye=pa.u, pye.start(); pye.hasNext();) {
			        HIF_elem pe = pye.next();
			        fMin = Max(atoi(pe.iID),fMin);
		        }
	        }
        }
        int	n = CreID(fMin);
        DebugDB(TAG_F, iID_(n) + " " + Ass("fMin", fMin));
        return n;
    }

    protected int GetID(String title,boolean fCreate)
    {
        for (Iterator<HIF_acc> pya = HIF_accs().li.iterator(); pya.hasNext();) {
	        HIF_acc pa = pya.next();
	        Iterator<HIF_elem> 		pye;
	        for (pye=pa.u.li.iterator(); pye.hasNext();) {
		        HIF_elem pe = pye.next();
		        // Elements in mode D or Z never match a title; if nothing matches, fCreate chooses
		        // between a new ID and -1.
		        if (pe.is_mode('D') || pe.is_mode('Z')) continue;
		        if (eq(pe.title,title)) {
		        	return atoi(pe.iID);
		        }
	        }
        }
        return (fCreate ? CreateNewID() : -1);
    }
    protected String GetFName(int nTO)
    {
        if (nTO <= 0) {
	        return null;
        }
        for (Iterator<HIF_acc> pya = HIF_accs().li.iterator(); pya.hasNext();) {
	        HIF_acc pa = pya.next();
	        Iterator<HIF_elem> 		pye;
	        for (pye=pa.u.li.iterator(); pye.hasNext();) {
		        HIF_elem pe = pye.next();
		        // Only mode D is skipped here, so an element in mode Z still resolves to its
		        // title.
		        if (pe.is_mode('D')) continue;
		        if (atoi(pe.iID) == nTO) {
		        	return pe.title;
		        }
	        }
        }
        return null;
    }
	protected String GetFName(ItemID cID) { 
		return (empty(cID) ? null : GetFName(atoi(cID.item))); }	

	private static boolean WildCardOK(String fn, tokens toks) {
		// An empty selection accepts every file; otherwise one matching pattern is enough.
		if (!toks.hasMoreTokens()) return true;	
        for (; toks.hasMoreTokens();) {
			if (new Wildcard(toks.NextStr()).match(fn,false))
				{ return true; }
        }
        return false; }
	
    protected static void AddFiles(ArrayList<file_info> pyc, String BaseDir, String cD, String cSel, boolean fR, boolean fSplit, long cBuffer, boolean fAddEmpty, debug_calls DB) {
    	String			Full = ConcatPaths(BaseDir,cD);
    	File			fold = new File(Full);
    	String   		Content[] = fold.list();
        // A folder that cannot be listed returns null, and an empty one returns length zero;
        // either adds nothing.
        if (Content == null || Content.length == 0) return;
        if (DB.fDBG && empty(cD)) {
			DB.DebugDB("AddFiles", Apo("sel", cSel));
			DB.DebugDB("AddFiles", Apo("path", Full) + " / " + Ass("len",Content.length));
        }
        for (int i=0, q=Content.length; i < q; i++) {
			// fn stays relative to BaseDir and is what gets matched and stored, while fnP is the
			// full path used for size and type checks.
			String fn = ConcatPaths(cD,Content[i]);
			String fnP = ConcatPaths(BaseDir,fn);
			long cSize = FileSize(fnP);	
			if (DB.fDBG) DB.DebugExotic("AddFiles", Apo(fnP) + " / " + Ass("size",cSize));
			fold = new File(fnP);
			if (fold.isDirectory()) {
				if (DB.fDBG) DB.DebugExotic("AddFiles", "*DIR* " + size_(cSize) + " / " + Apo(fn));
				if (!fR) continue;
				AddFiles(pyc, BaseDir, fn, cSel, fR, fSplit, cBuffer, fAddEmpty, DB);
				if (DB.fDBG) DB.DebugDB("AddFiles", "*DIR* " + size_(cSize) + " / " + Apo(fn));
			} else  {
				int n = 0;
				// Empty files count only with fAddEmpty, and negative sizes never count; with
				// cBuffer 0 there is no size limit.
				boolean fAdd = ((cSize > 0) || (cSize == 0 && fAddEmpty));
				if (fAdd) if (cBuffer != 0 && cSize > cBuffer && !fSplit) fAdd = false;
				// A fresh tokens object is built for each file because WildCardOK consumes the
				// tokens it reads.
				if (!fAdd || !WildCardOK(fn,new tokens(cSel, " "))) continue;
				if (!fSplit || cBuffer <= 0 || cSize <= cBuffer) {
					pyc.add(new file_info(fn,cSize));					
				} else {
					// This is the ceiling of size over buffer: 2500 bytes with a 1000 buffer gives
					// 1 + 2499/1000 = 3 parts of 1000, 1000 and 500.
					n = 1 + (int)((cSize-1) / cBuffer);
					// the last part holds the rest, which is a full buffer when the size divides evenly
					for (int nPart=0; nPart < n;) {
						pyc.add(new file_info(fn,++nPart,n,(nPart < n ? cBuffer : (cSize-1)%cBuffer+1),cSize));
					}
				}
				if (DB.fDBG) DB.DebugDB("AddFiles", Ass("size",cSize) + " / " + Ass("n",n) + " / " + Apo(fn));
			}
		}
    }

    protected boolean SameHash(char cCur,int nTO,account pact,String ttl,String modT, long cData)
    {
        String 		TAG_F = TAG_S("SameHash");
		// This is the hash of the current data in fRD_dat, checked against the stored hash of the
		// element whose ID equals nTO.
		long 		curh1 = GetHash(fRD_dat,false,false,false), oldh1 = 0;		
		boolean		same=false, fnd=false; char cMod='-', cM=cCur;
		HIF_acc hif = AccHIF(pact);
		if (hif != null) {
	        Iterator<HIF_elem> 	pye1;
	        for (pye1=hif.u.li.iterator(); pye1.hasNext();) {	
		        HIF_elem 	act_hif = pye1.next();
				int nID = atoi(act_hif.iID); 	if (nID != nTO) continue;
				cMod = act_hif.mode(); 			oldh1 = act_hif.h;
				same = (act_hif.h == curh1); 
				if (!same) act_hif.h = curh1;
				cM = cCur;
				if (!durEND) {
					// The mode becomes i when the old hash was 0 or the mode was already i, u when
					// the hash changed, and cCur otherwise.
					cM = (oldh1 == 0 || act_hif.is_mode('i') ? 'i' : (!same ? 'u' : cCur)); act_hif.set_mode(cM);
				}
				act_hif.title = ttl;		act_hif.ha.org = modT;	act_hif.ha.rTxt = "" + cData;	
				fnd = true;  break;
			}
		}
		DebugDB(TAG_F, Apo("mOLD", cMod) + " " + Apo("mode", cM) + " " + Ass("iID", nTO) + " / " + 
						(same ? "h=" : "h=hNEW=" + curh1 + " / ") + "hOLD=" + oldh1);
		DebugDB(TAG_F, Apo("title", ttl) + " / " + Bo("fnd",fnd) + " / " + Bo("same",same));
        // With no matching element, one is created in mode i with the current hash, and false is
        // returned.
        if (!fnd) {
			CreHIF(hif,'i',"" + nTO,null,curh1,ttl,haParams.haZ());
		}
        return same;
    }
}
