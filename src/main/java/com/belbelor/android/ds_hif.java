/*
 * Keeps a per-account in-memory table of item entries in an HIF_struct, fills it from a
 * tab-separated text file, updates entry modes and counters as items change, writes the table
 * back, and finds and resolves duplicate items. LoadHIF_Photo builds a fresh struct and hands it
 * to LoadHIF_hs, which turns "@"/"%" header lines into account blocks and the other lines into
 * entries through CreHIF. UpdateHIF and the MarkHash overloads change the entries afterwards, and
 * SaveHIF turns each entry back into a line with FillLine and stores the text through SaveA_B.
 * HandleDups groups the sorted entries, compares pairs through the subclass's cmp_elems, and
 * queues results in delLi and tchLi, which TCH_Dups and DEL_Dups apply through tch_elem and
 * del_elem within the deadline kept in timeLimit.
 */
package com.belbelor.android;

import com.belbelor.AccElement;
import com.belbelor.BOOL;
import com.belbelor.INT;
import com.belbelor.ItemID;
import com.belbelor.LONG;
import com.belbelor.SDK_rw;
import com.belbelor.SDK_time;
import com.belbelor.STR;
import com.belbelor.VAR_module;
import com.belbelor.account;
import com.belbelor.actives;
import com.belbelor.cMode;
import com.belbelor.custom;
import com.belbelor.dat_arr;
import com.belbelor.dat_inUse;
import com.belbelor.datastore;
import com.belbelor.debug_calls;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.list_STR;
import com.belbelor.list_util;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.tokens;
import com.belbelor.uiapp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class ds_hif extends ds_bridge
{
	/**
	 * Written after the "@" or "%" of every header line by SaveHIF; LoadHIF_hs reads the number
	 * back as vers, where vers >= 2 enables the mode and hash columns and vers >= 5 an extra time
	 * column.
	 */
	public final static int HIF_VERSION = 6;
	
	private final static String TAG_MH_l = "MarkHash_loc", TAG_cre = "CreHIF", TAG_load = "LoadHIF", TAG_dups = "HandleDups";
	
	/**
	 * AccHIF creates and registers a HIF_acc on demand for an account equal to either of these,
	 * instead of returning null as it does for other unknown accounts.
	 */
	private static account No_Acc = new account("none", "none"), EmpAcc = new account("", "");
	/**
	 * Static, so every instance shares it; DoEncrypt passes it to keystore_ops.encrypt_AES.
	 */
	public static String kAES = null;
	  
	/**
	 * Replaced as a whole by LoadHIF_Photo; most helpers read it through list_util_hif_hd, which
	 * passes null on when it is not loaded yet.
	 */
	public HIF_struct hif = null;
	protected boolean fUseH1 = false;
	/**
	 * Incremented once per cmp_elems_hif call and only shown in debug output; no code in this
	 * class resets it.
	 */
	protected int cmpCnt = 0;
	/**
	 * Set by the account-level MarkHash from the mode, cleared for 'R', and set again by the
	 * HIF_acc overload when no entry matched or the match has zero h; it is protected, so callers
	 * can read it after MarkHash returns.
	 */
	protected boolean doCre_hif = false;
	
	/**
	 * Length of the last debug prefix in cmp_elems_hif, used to pad the following lines of the
	 * same comparison so they align.
	 */
	private int blockWidth = 0;
	private String info_sv = "";
	/**
	 * Filled per account during HandleDups: Do_DEL appends entries to delete, Do_TCH appends
	 * entries to keep; TCH_Reduce sorts and prunes them, then TCH_Dups and DEL_Dups consume them.
	 */
	private list_util<HIF_elem> delLi = null, tchLi = null;
	/**
	 * Merge pointer into tchLi while PRP_remaining walks the leftover deletions; TCH_also moves it
	 * forward.
	 */
	private HIF_elem cursor = null;
	/**
	 * Wall-clock deadline in milliseconds checked by brk(); HandleDups sets it to Now() plus
	 * HDup_TimeOut() and adds another timeout per account before the touch and delete phases.
	 */
	private long timeLimit = 0L;
	
	///////////
	
	protected ds_hif(String uri, final datastore ds)
	{ super(uri, ds); }
	
	protected ds_hif(final VAR_module fDSi) { super(fDSi); }
	
	/**
	 * Loads the actives for this datastore, then gives fDSi one AccElement per data index, each
	 * with an account built from fDS.accs at that index, an empty dat_arr and null gID and cnt.
	 */
	protected void init()
	{
		actives.LoadIt(this, fDS);
		
		final int len = fDSi.d_len();
		fDSi.aE = new AccElement[len];
		
		for(int j = 0; j < len; j++)
		{
			final AccElement ae = new AccElement();
			fDSi.aE[j] = ae;
			ae.acc = new account(fDS.accs, j);
			ae.grp = new dat_arr();
			ae.gID = null;
			ae.cnt = null;
		}
	}
	
	/**
	 * true selects profile.curProfile, false selects profile.lastProfile.
	 */
	private static int selectProfile(final boolean current)
	{ return(current) ? profile.curProfile : profile.lastProfile; }
	
	/**
	 * Asks for the absolute path first; on Android, when that yields an empty name, it asks again
	 * for the path relative to the download location, so callers get the absolute form whenever it
	 * exists.
	 */
	public static String A_B_File(final datastore ds, final boolean isHIF, final boolean reset, final boolean current)
	{
		String fS = A_B_File(ds, true, isHIF, reset, current);
		if(setup.isAndroid && empty(fS))
			fS = A_B_File(ds, false, isHIF, reset, current);
		
		if(uiapp.du.fDBG) uiapp.du.DebugDB("A_B_File", Apo("fS", fS) +" / "+ FileSize(fS));
		
		return(fS);
	}
	
	/**
	 * Instance form with hW_loc fixed to true, so the core resolver skips its first lookup and
	 * uses the caller's tmp flag directly.
	 */
	private String A_B_File(final boolean tmp, final boolean absolute, final boolean backup, final boolean isHIF, final boolean reset, final boolean current)
	{ return(A_B_File(fDS, tmp, true, absolute, backup, isHIF, reset, current)); }
	
	/**
	 * Static form used by the public resolver: tmp true, hW_loc false and backup false, so it runs
	 * the two-step lookup below.
	 */
	private static String A_B_File(final datastore ds, final boolean absolute, final boolean isHIF, final boolean reset, final boolean current)
	{
		return(A_B_File(ds, true, false, absolute, false, isHIF, reset, current));
	}
	
	/**
	 * With backup set, the session path is returned without any profile lookup. Otherwise, when
	 * hW_loc is false, profile is first asked with tmp forced to false; only if that leaves fS
	 * empty is it asked again with the caller's tmp and hW_loc. absolute picks AAbs over ADown in
	 * both steps.
	 */
	private static String A_B_File(final datastore ds, final boolean tmp, final boolean hW_loc, final boolean absolute, final boolean backup, final boolean isHIF, final boolean reset, final boolean current)
	{
	  if(backup) return(profile.DL_Session(ds.dbN));

		final int profileS = selectProfile(current);
		
		STR fS = Str();
		
		if(!hW_loc)
		{
			if(absolute)
				profile.AAbs( fS, ds, false,  hW_loc, isHIF, profileS, reset);
			else
				profile.ADown(fS, ds, false,  hW_loc, isHIF, profileS, reset);
		}
		
		if(empty(fS))
		{
			if(absolute)
				profile.AAbs( fS, ds, tmp, hW_loc, isHIF, profileS, reset);
			else
				profile.ADown(fS, ds, tmp, hW_loc, isHIF, profileS, reset);
		}
		
		return(fS.v);
	}
	
	protected HIF_acc AccHIF(final account acc)
	{ return(AccHIF(hif, acc, false)); }
	
	/**
	 * Linear scan of hif.hd that skips entries with a null account. With cmpName only the names
	 * are compared, which LoadHIF_hs uses when its del flag is set; otherwise account.equals
	 * decides. If nothing matches and acc equals No_Acc or EmpAcc, a new in-use HIF_acc is
	 * appended so later lookups find it; any other miss returns null.
	 */
	private static HIF_acc AccHIF(final HIF_struct hif, final account acc, final boolean cmpName)
	{
		final list_util<HIF_acc> li = list_util_hif_hd(hif);
		
		for(final HIF_acc ca: li.li)
			if(ca.acc != null)
			{
				final account a = ca.acc;
				
				if(cmpName)
				{
					if(eq(a.name, acc.name)) return(ca);
				}
				else if(a.equals(acc)) return(ca);
			}
		
		if(hif != null && (acc.equals(No_Acc) || acc.equals(EmpAcc)))
		{
			HIF_acc ca = new HIF_acc(acc, true, hif.ds);
			hif.hd.insert(ca);
			return(ca);
		}
		
		return(null);
	}
	
	/**
	 * Returns the largest value among atoi of each entry's iID and atoi of its aID after CutBegin
	 * with "x", or 0 when the account has no HIF_acc. With doDL and a non-null dl, every entry is
	 * also tagged with acc and appended to dl during the same pass.
	 */
	public int Highest_aID(final account acc, final list_util<HIF_elem> dl, final boolean doDL)
	{
		final HIF_acc ca = AccHIF(acc);
		if(ca == null) return(0);
		
		int maxAid = 0;
		
		for(final HIF_elem c: ca.u.li)
		{
			maxAid = Max(maxAid, Max(atoi(c.iID), atoi(CutBegin(c.aID, "x"))));
			
			if(doDL && dl != null) { c.acc = acc; dl.insert(c); }
		}

		if(fDBG) DebugDB("Highest_aID", Ass("size", ca.u.size()) +" "+ Ass("v", maxAid));
		
		return(maxAid);
	}
	
	private int HIF_lastPMode(final HIF_acc ca)
	{
		// A missing account reports 0 instead of failing.
		return(ca != null ? ca.lastPMode : 0);
	}
	
	public int HIF_lastPMode(final account acc)
	{
		return(HIF_lastPMode(AccHIF(acc)));
	}
	
	public HIF_elem get_elem(final account acc, final String iID, final String aID)
	{
		return(HIF_acc.get_elem(AccHIF(acc), iID, aID, false));
	}
	
	public int HIF_cnt(final account acc, final char type)
	{
		return(HIF_cnt(hif, acc, type));
	}
	
	/**
	 * Returns 0 without a struct. With an account, only that account is counted, and a null lookup
	 * result is passed on to HIF_acc.nCnt; with a null account the counts of every HIF_acc in
	 * hif.hd are summed.
	 */
	private static int HIF_cnt(final HIF_struct hif, final account acc, final char type)
	{
		if(hif == null) return(0);
		
		if(acc != null)
		{
			final HIF_acc a = AccHIF(hif, acc, false);
			return(HIF_acc.nCnt(a, type));
		}
		
		int n = 0;
		final list_util<HIF_acc> li = list_util_hif_hd(hif);
		for(final HIF_acc a: li.li) n += HIF_acc.nCnt(a, type);
		return(n);
	}
	
	public String HIF_info(final account acc)
	{
		return(HIF_info(hif, acc));
	}
	
	/**
	 * Debug summary with the 'C' and 'D' counters labelled srv and the 'c' and 'd' counters
	 * labelled cli, for one account or, with null, for all of them.
	 */
	private static String HIF_info(final HIF_struct hif, final account acc)
	{
	  return("srv: " + 
	    Ass("C", HIF_cnt(hif, acc, 'C')) +" "+ 
	    Ass("D", HIF_cnt(hif, acc, 'D')) +" / cli: "+
	    Ass("c", HIF_cnt(hif, acc, 'c')) +" "+
	    Ass("d", HIF_cnt(hif, acc, 'd'))
	  );
	}
	
	/**
	 * For dbN 3 the order comes from HIF_elem.compare_sms. Otherwise both IDs are compared as
	 * numbers when both parse to non-zero, else as strings through cmpIgnore; so "9" < "10" holds
	 * numerically, while "0" and "5" are compared as strings because one parses to 0.
	 */
	private static boolean lessThan(final String i1, final String i2, final datastore ds)
	{
		if(ds.dbN == 3) return(HIF_elem.compare_sms(i1, i2) < 0);
		
		final int n1 = atoi(i1);
		final int n2 = atoi(i2);
		return((n1 == 0 || n2 == 0) ? (cmpIgnore(i1, i2) < 0) : (n1 < n2));
	}
	
	protected boolean CreHIF(final HIF_acc ca, final char mode, final String iID, final String aID, final long h, final String t, final haParams ha)
	{
		return(CreHIF(hif, ca, mode, iID, aID, h, t, ha, false));
	}
	
	/**
	 * Adds an entry or fills an existing placeholder, and returns false only for a null struct or
	 * account. Unordered requests append. Ordered requests keep ca.u sorted by iID through
	 * lessThan: if the last entry is already smaller the new one goes at the end, otherwise a scan
	 * finds the slot. delFirst is set by LoadHIF_hs, so loaded entries get hPrev equal to h.
	 */
	private static boolean CreHIF(final HIF_struct hif, final HIF_acc ca, final char mode, final String iID, final String aID, final long h, final String t, final haParams ha, final boolean delFirst)
	{
		final String endStr   = TAG_cre +" (end)";
		final String noOrdStr = TAG_cre +" no_ord";
		final String lastStr  = TAG_cre +" last";
		final String searchStr= TAG_cre +" search";
		
		if(hif == null) return(false);
		
		final debug_calls dc = hif.d;
		
		// Mode 'X' entries are loaded in bulk for accounts not in use, so their per-entry debug
		// output is suppressed even when debugging is on.
		final boolean fDBG = dc.fDBG && mode != 'X';
		
		if(fDBG) dc.DebugDB(TAG_cre, iID_(iID) +" / "+ mode +" / "+ ((ca == null) ? "-" : ca.acc.disp() +" / "+ Bo("ordered", ha.ordered)));
		
		if(ca == null) return(false);
		
		int pos = 0;
		
		// The counters rise before any later check, so they are raised even when an existing entry
		// is reused below.
		if(cMode.is_chg_srv(mode)) ca.incCnt('C');
		if(cMode.is_chg_cli(mode)) ca.incCnt('c');
		
		if(!ha.ordered)
		{ dc.Time_CHECK(noOrdStr); }
		else
		{
			List<HIF_elem> Li = ca.u.li;
			list_util<HIF_elem> dl= new list_util<HIF_elem>(Li);
			// Starts at the list size, so an ordered entry is appended unless the checks below
			// pick an earlier slot.
			pos = dl.size();
			
			if(pos > 0)
			{
				HIF_elem last = dl.nth(pos-1);
				
				if(last != null)
				{
					// the new one does not belong behind the last element: search its position
					if(!lessThan(last.iID, iID, hif.ds))
					{
						dc.Time_BEGIN(searchStr);
						ca.u.start();
						pos = 0;
						
						// Counts the leading entries whose iID sorts below the new one; with iIDs
						// 3, 7, 12 and a new 9 the scan stops with pos 2 and last at 12, so the
						// new entry would go between 7 and 12.
						while(ca.u.hasNext())
						{
							last = ca.u.next();
							if(lessThan(last.iID, iID, hif.ds)) pos++; else break;
						}
						
						if(dc.fDBG) dc.DebugExotic(TAG_cre, "search: "+ ic_(pos) + Ass("c.iID", last.iID) +" / "+ iID_(iID));
						dc.Time_END_n(searchStr, pos);
					} else dc.Time_CHECK(lastStr);
					
					// An equal, non-empty iID other than "-1" on a live entry means the item
					// already has a row, so no second entry is created; only a placeholder row (h
					// 0 and title "---") takes over the new values, and any other match is left
					// unchanged.
					if(eq(last.iID, iID) && !empty(iID) && !eq(iID, "-1") && !last.is_del())
					{
						if(last.h == 0 && eq(last.title, "---"))
						{
							last.h = h;
							if(delFirst) last.hPrev = h;
							
							last.title = t;
							last.ha.org = to_empS(ha.org);
							last.ha.sUID_cre = ha.sUID_cre;
							last.set_ot_rr(ha.oTIM, ha.rr);
							last.ha.sBEG.assign(ha.sBEG);
							last.ha.sEND.assign(ha.sEND);
						}
						
						if(dc.fDBG)
						{
							final String info = ic_(pos);
							dc.DebugDB(TAG_cre, info + last.disp_more());
							dc.DebugDB(TAG_cre, info + HIF_info(hif, ca.acc));
						}
						
						return(true);
					}
				}
			}
		}
		
		// hPrev receives h only when delFirst is set, and 0 otherwise.
		final HIF_elem elem = new HIF_elem(dc.fDS, mode, iID, aID, (delFirst ? h : 0), h, t, ha);
		
		final String info;
		
		if(ha.ordered)
		{
			ca.u.insert(pos, elem);
			
			info = ic_(pos);
		}
		else
		{
			ca.u.insert(elem);
			info = "";
		}
		
		// Resets the iteration of ca.u, so the next MarkHash_loc search, which walks on from the
		// current position, starts at the head of the list.
		ca.u.start();
		
		if(fDBG)
		{
			dc.DebugExotic(endStr, info + elem.disp_more());
			dc.DebugExotic(endStr, info + HIF_info(hif, ca.acc));
		}
		
		return(true);
	}
	
	/**
	 * Reads the hash file named by HashFile(h) under hif.hashPath and returns its lines joined
	 * with newlines, or an empty string when the read yields null; the text is also logged.
	 */
	public static String DispHash(final HIF_struct hif, final long h)
	{
		String s = "", hF = ConcatPaths(hif.hashPath, HashFile(h));
		Log_t("DispHash", Apo(hF));
		
		final list_STR u = SDK_rw.L_Read(hF);
		
		if(u != null)
			for(final STR c: u.li)
				s += c.v +"\n";
		
		Log_t("", s);
		return(s);
	}
	
	/**
	 * Debug-only dump of every account. Accounts that are empty, not in use or without an account
	 * print a single line; otherwise an entry is shown when it is unmarked or diff is set, and,
	 * with noZ, only when it is in mode 'd'.
	 */
	public static void DispHIF(final HIF_struct hif, final boolean diff, final boolean noZ)
	{
		if(hif == null || hif.hd == null) return;
		final debug_calls dc = hif.d;
		if(!dc.fDBG) return;
		
		dc.DebugDB("DispHIF", Ass("size", hif.hd.size()));
		dc.DebugBlock("DispHIF", n_(hif.hd.size()));

		for(final HIF_acc ca: hif.hd.li)
		{
			final int size = ca.u.size();
			
			final int n_   = HIF_cnt(hif, ca.acc, '*');
			
			if(dc.fDBG) dc.DebugDBE("DispHIF", HIF_info(hif, ca.acc) +" / "+ n_(n_), n_ == 0);

			final String tag = Bo("inUse", ca.inUse);

			if(size == 0 || ca.acc == null || !ca.inUse)
				dc.DebugDBE(tag, account.disp(ca.acc) +" / "+ size_(size), size == 0);
			else
			{
				final String tag_acc = tag +" / "+ ca.acc.disp_acc_name();
				dc.DebugBlock(tag_acc, ca.acc.disp_type() +" / "+ size_(size));
				
				int n = 0;
				
				for(final HIF_elem c: ca.u.li)
				{
					if((!c.marked || diff) && (c.is_mode('d') || !noZ))
					{
						// Entries that are the same as before or deleted are passed as the
						// highlight flag of DebugDBE.
						boolean vop = c.is_same() || c.is_del();
						n++;
						dc.DebugDBE(c.iam(n), c.disp_all(), vop);
					}
				}
				
				dc.DebugEndBlock(tag_acc);
			}
		}
		
		dc.DebugEndBlock("DispHIF");
	}
	
	/**
	 * Wraps hif.hd, or null when no struct is loaded, so callers can iterate before LoadHIF has
	 * run.
	 */
	private static list_util<HIF_acc> list_util_hif_hd(final HIF_struct hif)
	{ return(new list_util<HIF_acc>((hif == null) ? null : hif.hd)); }

	private list_util<HIF_acc> list_util_hif_hd()
	{ return(list_util_hif_hd(hif)); }
	
	/**
	 * Unlike AccHIF this matches with account.eq and never creates a HIF_acc; a miss returns null.
	 */
	protected HIF_acc Get_ca(final account acc)
	{
	  for(final HIF_acc ca: list_util_hif_hd().li)
	    if(account.eq(ca.acc, acc))
        return(ca);
    
    return(null);
	}
	
	@Override
	public int N_Changes()
	{
		// Counts entries in the client modes 'd', 'i' and 'u' across all accounts, with logging
		// on.
		return(N_HIFChanges(new char[] {'d', 'i', 'u'}, true));
	}
	
	/**
	 * Returns the number of entries whose mode is in modes. With Log, entries in modes other than
	 * 'R' and 'X' are numbered, and one is logged if it is among the first five or, while fewer
	 * than six matches have been counted, if it matches itself.
	 */
	private int N_HIFChanges(final char[] modes, final boolean Log)
	{
		int n_pos = 0, chg = 0;
		
		for(final HIF_acc ca: list_util_hif_hd().li)
			for(final HIF_elem c: ca.u.li)
			{
				if(c.is_mode(modes))
					chg++;

				if(!Log) continue;

				final char mode = c.mode();

				if(mode != 'R' && mode != 'X')
				{
					n_pos++;
					// log the first five, later only matching ones while there are few changes
					if(n_pos < 6 || (chg < 6 && cMode.is_mode(mode, modes)))
						Log_t("N_HIFChanges", ic_(n_pos) + n_(chg) + c.disp());
				}
			}
		
		if(Log) Log_t("N_HIFChanges", ic_(n_pos) + n_(chg));
		
		return(chg);
	}
	
	/**
	 * Debug-only listing of every entry in one mode. It first counts the matches and prints
	 * nothing when there are none, then prints each account's matches under a counter i that keeps
	 * running across accounts.
	 */
	private void DispHIF_Changes(final char mode, final String title)
	{
		if(!fDBG) return;
		
		int i = 0;
		final int N = N_HIFChanges(new char[] {mode}, false);
		
		if(N == 0) return;

		DebugBlock(title, Apo(mode) +" "+ n_(N));

		for(final HIF_acc ca: list_util_hif_hd().li)
		{
			final String a = account.disp(ca.acc);

			final int size = ca.size(mode);
			
			if(size == 0)
			{
				DebugExotic(a, n_(0L));
				continue;
			}
			
			DebugBlock(a, n_(size), "", true);

			for(final HIF_elem c: ca.u.li)
			  if(c.is_mode(mode))
			  {
			    i++;
  				DebugDB(i_(i), iID_(c.iID) +" "+ Apo(c.title) +" / "+ c.org_disp());
			  }

			DebugEndBlock(a);
		}

		DebugEndBlock(title);
	}
	
	/**
	 * Prints one DispHIF_Changes block per mode letter in a fixed order, each titled with where
	 * plus a label.
	 */
	private void HIF_Blk(final String where, char mI, char mID, char mIDE, char mIns, char mInsM, char mInsD, char mInsP, char mInsT, char mInsH, char mInsB, char mUpd, char mUpdD, char mUpdP, char mUpdT, char mUpdH, char mUpdB, char mDupDel,
	  char mPRP, char mTCH, char mHLD, char mBRK, char mMsk, char mErr)
	{
		DispHIF_Changes(mI,        where +" del all");
		DispHIF_Changes(mID,       where +" del");
		DispHIF_Changes(mIDE,      where +" del ex");

		DispHIF_Changes(mIns,      where +" ins");
		DispHIF_Changes(mInsM,     where +" ins msk");
		DispHIF_Changes(mInsD,     where +" ins dup");
		DispHIF_Changes(mInsP,     where +" ins prp");
		DispHIF_Changes(mInsT,     where +" ins tch");
		DispHIF_Changes(mInsH,     where +" ins hld");
		DispHIF_Changes(mInsB,     where +" ins brk");

		DispHIF_Changes(mUpd,      where +" upd");
		DispHIF_Changes(mUpdD,     where +" upd dup");
		DispHIF_Changes(mUpdP,     where +" upd prp");
		DispHIF_Changes(mUpdT,     where +" upd tch");
		DispHIF_Changes(mUpdH,     where +" upd hld");
		DispHIF_Changes(mUpdB,     where +" upd brk");
		
		DispHIF_Changes(mDupDel,   where +" dup del");
		DispHIF_Changes(mPRP,      where +" dup prp");
		DispHIF_Changes(mTCH,      where +" dup tch");
		DispHIF_Changes(mHLD,      where +" dup hld");
		DispHIF_Changes(mBRK,      where +" dup brk");
		
		DispHIF_Changes(mMsk,      where +" msk");
		DispHIF_Changes(mErr,      where +" err");
	}

	/**
	 * Runs the block twice: lower-case letters under the label CLI -> SRV, their upper-case
	 * counterparts under SRV -> CLI.
	 */
	public void DispHIF_Changes()
	{
		if(!fDBG) return;
		
		HIF_Blk("CLI -> SRV", 'z', 'd', 'k', 'i', 'j', '0', '1', '2', '3', '4',  'u', 'w', 'y', 'v', 'g', 's', 'e', 'p', 't', 'h', 'b', 'm', 'f');
    HIF_Blk("SRV -> CLI", 'Z', 'D', 'K', 'I', 'J', '5', '6', '7', '8', '9',  'U', 'W', 'Y', 'V', 'G', 'S', 'E', 'P', 'T', 'H', 'B', 'M', 'F');
	}
	
	public int HIF_Version()
	{
		// 0 means no struct has been loaded.
		return(hif == null ? 0 : hif.vers);
	}
	
	/**
	 * Reads hif.hd directly, so hif must be loaded first.
	 */
	public list_util<HIF_acc> HIF_accs()
	{
		return(new list_util<HIF_acc>(hif.hd));
	}
	
	/**
	 * Does nothing for a null account; otherwise opens a debug block named after the account and
	 * logs the header line.
	 */
	private static void Begin_Block(final HIF_struct hif, final account acc, final String line)
	{
		if(acc == null) return;

		if(hif.d.fDBG)
		{
			hif.d.DebugBlock(TAG_cre, acc.disp());
			hif.d.DebugDB("Begin_Block", line);
		}
	}
	
	/**
	 * Sorts the account's entries with the load's pMode as sort mode even when debugging is off,
	 * then closes the debug block. LoadHIF_hs calls it when the next header appears and after the
	 * last line, so each account is sorted once its entries are complete.
	 */
	private static void End_Block(final HIF_struct hif, final account acc, final HIF_acc ca, final int jT)
	{
		if(acc == null) return;

		HIF_acc.sort(ca, jT);

		if(hif.d.fDBG)
		{
			hif.d.DebugDB("End_Block", mode_(jT) +" / "+ n_(HIF_acc.size(ca)) +" / "+ Ass("cmp_cnt", hif.ds.cmp_cnt));
			hif.d.DebugEndBlock(TAG_cre);
			hif.d.DebugDB("", "");
		}
	}
	
	/**
	 * Resets the counters of every HIF_acc in the given struct and sets all its entries to 'd' for
	 * in-use accounts or 'X' otherwise; LoadHIF_Photo applies it to the previous struct before
	 * comparing it with the fresh one.
	 */
	private void TST_Clear(final HIF_struct hif)
	{
		if(hif == null || hif.hd == null) return;

		Time_BEGIN_blk("TST_Clear");
		
		for(final HIF_acc ca: hif.hd.li)
		{
			if(fDBG) DebugDBE("TST_Clear", Bo(ca.inUse) +" / "+ ca.acc.disp(), !ca.inUse);
			ca.clrCnt();

			for(final HIF_elem c: ca.u.li) c.set_mode(ca.inUse ? 'd' : 'X');
		}
		
		Time_END_blk("TST_Clear");
	}
	
	/**
	 * Fills an empty accN from the in-use accounts in A with the same name; the loop does not stop
	 * at a match, so the last such account wins. A non-empty accN is left as it is.
	 */
	private static void AFit(final account acc, final account[] A)
	{
		if(!empty(acc.accN)) return;
		
		final int N = Len(A);
		
		for(int i = 0; i < N; i++)
		{
			final account a = A[i];
			if(a.inUse && eq(a.name, acc.name)) acc.accN = a.accN;
		}
	}
	
	protected account LoadHIF(final account[] A, final int pMode)
	{
		// Uses a fresh dat_inUse(fDS, 1, true) as the in-use table.
		return(LoadHIF(A, new dat_inUse(fDS, 1, true), pMode));
	}
	
	protected account LoadHIF(final account[] A, final dat_inUse u, final int pMode)
	{
	  return(LoadHIF(A, u, pMode, false));
	}
	
	/**
	 * Passes lastPMode 0, so LoadHIF_hs takes the mode from the first header line.
	 */
	protected account LoadHIF(final account[] A, final dat_inUse u, final int pMode, final boolean fHashS)
	{
	  return(LoadHIF_Photo(A, u, 0, pMode, fHashS));
	}
	
	/**
	 * Keeps the struct previously attached to fDS_ext, builds a new one, and publishes it on
	 * fDS_ext unless fHashS is set, before loading. In the non-fHashS case the old struct is then
	 * reset by TST_Clear and compared with the new one through equals; the result is discarded and
	 * only the time is recorded.
	 */
	protected account LoadHIF_Photo(final account[] A, final dat_inUse u, final int lastPMode, final int pMode, final boolean fHashS)
	{
	  final HIF_struct hif_ext = (HIF_struct)fDS_ext.hif_struct;
		final String timer = TAG_load;
		
    Time_BEGIN(timer);
    
		hif = new HIF_struct(this, fDS_ext);
    if(!fHashS) fDS_ext.hif_struct = this.hif;
		
	  final account acc = LoadHIF_hs(this.hif, A, u, lastPMode, pMode, false, true, false, fHashS);
    
    Time_END(timer);
    
    if(!fHashS) { TST_Clear(hif_ext); Time_BEGIN_blk("TST_cmp"); this.hif.equals(hif_ext); Time_END_blk("TST_cmp"); }
    
    return(acc);
	}
	
	/**
	 * Parses the table file line by line. Header lines select an account block, entry lines become
	 * entries through CreHIF, and the method returns an account only when an unmatched block's
	 * first real entry qualifies it, stopping the parse there; otherwise it returns null.
	 * Exceptions are caught and logged, so the struct may end up partly filled.
	 */
	public static account LoadHIF_hs(final HIF_struct hif, final account[] A, final dat_inUse use, int lastPMode, final int pMode, final boolean sL, final boolean reloc, final boolean del, final boolean fHashS)
	{
		final debug_calls dbC = hif.d;
		final boolean fDBG = dbC.fDBG;
		
		if(fDBG) dbC.DebugBlock(TAG_load);
		
		final datastore ds = hif.ds;
		// Resets the duplicate counter and both cleanup phase flags of the datastore before the
		// load.
		ds.delDups = 0;
		ds.duringCleanup = false;
		ds.duringDelDups = false;
		
		account acc = null;
		
		try
		{
			if(enabled.hash_data) CreatePath(hif.hashPath);
			
			if(dbC.fDBG) dbC.DebugBlock(TAG_load +" prolog");
			
			// Arguments map to isHIF true and reset true, with reloc choosing the current profile
			// over the last one.
			final list_STR u_arr = SDK_rw.L_Read(A_B_File(hif.ds, true, true, reloc));
			
			if(fDBG) dbC.DebugExotic(TAG_load, Ass("u.size", u_arr == null ? 0L : u_arr.size()) +" / "+ Ass("dbN", hif.ds.dbN), false);
      
			// A null use falls back to the datastore's own in-use table.
			final dat_inUse u; if(use == null) u = hif.ds.u; else u = use;
			
			final int n = dat_inUse.n(u);
			
			// One HIF_acc per index, in index order, with A[j] as its account, so A must hold at
			// least n accounts; the in-use flag passes through ds.inUse_seal first.
			for(int j = 0; j < n; j++)
			{
			  final boolean inUse = ds.inUse_seal(j, u.inUse(j));
			  
			  final account acc2 = A[j];

				if(fDBG) dbC.DebugDBE(TAG_load, ic_(j) + Bo("inUse", inUse) +" / "+ account.disp(acc2), !inUse, false);
				
				hif.hd.insert(new HIF_acc(acc2, inUse, hif.ds));
			}
			
			if(dbC.fDBG) dbC.DebugEndBlock(TAG_load +" prolog");
		
			final String IDA = datastore.get_IDA(ds);
			
			int cnt = 0;
			
			if(u_arr != null)
			{
				// The account built from the contents of ipn.txt and ipt.txt is checked against
				// contact accounts below before the load stops on one.
				final String iPN = SDK_rw.VA_Read("ipn.txt"), iPT = SDK_rw.VA_Read("ipt.txt");
				final account intA = new account(iPN, iPT);
				final boolean isIntAcc = intA.intAcc();
				
				HIF_acc ca = null;
				account cur_acc = null;
				int lineNo = 0;
				int vers = 0;
				boolean firstLn = true;
				boolean with_aID = false;
				// -1 until a header matches a known account, then that account's nCnt; a value of
				// 0 changes how the next unmatched entry line is treated.
				int curReduced = -1;
				
				while(u_arr.hasNext())
				{
					final String line_s = ((STR)u_arr.next()).v;
					
					final tokens line_t = new tokens(line_s, "\t");
					final String iID = line_t.NextStr();
					
					// Header lines start with "@" or "%"; "%" means each entry line below carries
					// an extra aID column right after the iID.
					final boolean isAcc = SameBegin(iID, "@"), isAcc_wA = SameBegin(iID, "%");
					
					if(!isAcc && !isAcc_wA)
					{
						lineNo++;
						
						final String add_aID = with_aID ? line_t.NextStr() : null;
						
						char _mode;
						final String hPS;
						final boolean fMsk, is_error;
						
						// From version 2 on, an entry line has a mode character and then a hash
						// column; older lines use "=" and mode 'X'.
						if(vers >= 2)
						{
							_mode = line_t.NextCh();
							
							// Masked lines create no entry: delete modes (unless fHashS), 'k' and
							// error modes.
							final boolean del_m = !fHashS && cMode.is_del(_mode);
							is_error = cMode.is_error(_mode);
							fMsk = del_m || _mode == 'k' || is_error;
							
							hPS = line_t.NextStr();
						}
						else
						{
							hPS = "=";
							_mode = 'X';
							fMsk = false;
							is_error = false;
						}
						
						// Only a non-'X' line under a header that matched no HIF_acc can qualify.
						// When curReduced is 0, a 'd' line does not qualify and any other line
						// resets the current account's nCnt.
						boolean newAcc = _mode != 'X' && ca == null;
						
						if(newAcc && curReduced == 0)
						{
							if(_mode == 'd') newAcc = false;
							else cur_acc.nCnt = 0;
						}
						
						// The load stops on this account when sync is normal or kSync_Mode is 2
						// and the account is not ignored; for dbN 16 an empty name or "pi" also
						// counts as ignored.
						if(newAcc)
						{
							if(ds.isEVT()) AFit(cur_acc, A);
							
							if(fDBG) dbC.DebugDB(TAG_load, iID_(iID) +" / "+ aID_(add_aID) +" / "+ Ass("old_hMode", _mode) +" / "+ Ass("hPS", hPS), false);
								
							final boolean normalSync = ds.normalSync();
							final boolean updSrv = ds.kSync_Mode == 2;
							
							boolean ignore = cur_acc.ignore(IDA);
							if(!ignore && hif.ds.dbN == 16 && (empty(cur_acc.name) || eq(cur_acc.name, "pi"))) ignore = true;
							
							if(fDBG) dbC.DebugDB(TAG_load, iID_(iID) +" / "+ Bo("norm", normalSync) +" / "+ Bo("updS", updSrv) +" / "+ Bo("force", ds.kForceSlow) +" / "+ Ass("mode", ds.kSync_Mode) +" / "+ Apo("ida", IDA) +" "+ Apo("bad", cur_acc.AName()) +" "+ Bo("ignore", ignore), false);
							
							if((normalSync || updSrv) && !ignore)
							{
								// For contacts, an account equal to the ipn/ipt account stops the
								// load only if that account reports intAcc().
								final boolean wasIntAcc = (ds == datastore.ds_CON && cur_acc.eq(intA));
								Log_t(TAG_load, Bo("wasIntAcc", wasIntAcc) +" "+ Bo("isIntAcc", intA.intAcc()) +" "+ cur_acc.disp());
								if(isIntAcc || !wasIntAcc)
								{
									acc = cur_acc;
									break;
								}
							}
						}
						
						// The remaining lines of an unmatched account are skipped.
						if(ca == null) continue;
						
						Time_BEGIN("LoadHIF elem", ds);
						
						// hPS and old_h are the two hash columns in the order SaveHIF writes them;
						// "=" means both are the same, otherwise hPS is parsed separately.
						long old_h = line_t.NextLong();
						long h;
						if(eq(hPS, "=")) h = old_h;
						else             h = atol(hPS);
						
						String s1 = line_t.EscOut(dbC.fDS);
						final String _org = line_t.EscOut(dbC.fDS);
						
						if(fDBG) dbC.DebugBlock("LoadHIF elem", ic_(lineNo) + Apo(s1));
						
						final haParams param;
						
						// Entries of in-use accounts become 'I' when the device is reloading and
						// 'd' otherwise, and are counted into cHash; other accounts' entries
						// become 'X'.
						if(!fHashS)
						{
							final boolean reload = ds.reloadDev() || ds.lReloadDev();
							
							char newMode;
							
							if(ca.inUse)
							{
								newMode = reload ? 'I' : 'd';
								cnt++;
							} else newMode = 'X';

							// A zero stored hash is replaced by the parsed one for accounts not in
							// use, and for in-use accounts only during a reload with hidden.FARD.
							if(old_h == 0)
							{
								if(ca.inUse)
								{
									if(reload && hidden.FARD) old_h = h;
								}
								else old_h = h;
							}
							
							// Normally the entry keeps old_h; only when sL is set and the line had
							// mode 'X' with old_h 0 does it keep the parsed h and mode 'X'.
							// Example: an in-use line with old_h 0 and hPS "55", no reload and sL
							// false loads with h 0.
							if(sL && _mode == 'X' && old_h == 0)
								newMode = _mode;
							else
								h = old_h;
							
							// Touched entries are loaded as 'a' and prepared, held or broken ones
							// as '@'; SaveHIF skips both modes, and UpdateHIF later treats them
							// specially.
							if(cMode.is_TCH(_mode))
							{
								if(dbC.fDBG) dbC.DebugDB(TAG_load, "TCH: "+ Apo("old_hMode", _mode) +" / "+ Apo(s1));
								
								newMode = 'a';
							}
	
							if(cMode.is_PRP(_mode) || cMode.is_HLD(_mode) || cMode.is_BRK(_mode))
							{
								if(dbC.fDBG) dbC.DebugDB(TAG_load, "BRK: "+ Apo("old_hMode", _mode) +" / "+ Apo(s1));
								
								newMode = '@';
							}
							
							////////////////////////////////////////////////
							
							final String beg1 = line_t.NextStr();
							// A begin column containing "FREQ" is parsed as "-1", while the raw
							// text beg1 still goes to add_more.
							final String beg = (IndexOf(beg1, "FREQ") >= 0) ? "-1" : beg1;
							final tzTime sBEG = new tzTime(beg, true);

							final tzTime sEND = new tzTime(line_t.NextStr(), true);
							
							final String enc_v = line_t.NextStr();
							
							final tzTime ot;
							// Version 5 and later lines carry one more time column; older ones use
							// tzTime.tz0().
							if(vers >= 5) ot = new tzTime(line_t.NextStr(), true);
							else          ot = tzTime.tz0();
							
							if(dbC.fDBG && newMode != 'X') dbC.DebugDB(TAG_load, line_s);
							
							// Masked lines leave param null and are not created below.
							if(!fMsk)
							{
								param = haParams.haP(_org, enc_v);
								param.add_more(false, sBEG, sEND, ot, beg1, pMode == 10);
							}
							else param = null;
							
							_mode = newMode;
						}
						else
						{
							// Reduced path: the begin and end columns are read as numbers with an
							// optional trailing "D". A begin with "FREQ" counts as 0; when begin
							// is non-zero and end is 0 the flag comes from begin, so begin "1000D"
							// with end "0" gives ot 1000 and freq_end true. Entries are unordered
							// and the title is cut at its first ", ".
							final String beg = line_t.NextStr();
							final String end = line_t.NextStr();

							final boolean is_freq_end = SameEnd(end, "D");
							final boolean is_freq_beg = SameEnd(beg, "D");
							final boolean has_freq    = IndexOf(beg, "FREQ") >= 0;

							final long end_t = atol(CutEnd(end, "D"));
							final long beg_t = has_freq ? 0 : atol(CutEnd(beg, "D"));
							
							final boolean freq_end = (beg_t != 0 && end_t == 0) ? is_freq_beg : is_freq_end;
							
							param = haParams.haP_org_sb(_org, end_t, freq_end);
							param.ot = beg_t;
							param.ordered = false;
							
							final int cPos = IndexOf(s1, ", ");
							if(cPos > 0) s1 = SubStr(s1, 0, cPos);
							
							h = old_h;
						}
						
						///////////////////////////////////////////////////////////////////////
						
						if(!fMsk)
							CreHIF(hif, ca, _mode, iID, add_aID, h, s1, param, true);
						else if(is_error)
						{
							if(dbC.fDBG) dbC.DebugExotic(TAG_load, "ERR: "+ Apo("hMode", _mode) +" / "+ Apo(s1));
						}
						
						if(fDBG) dbC.DebugEndBlock("LoadHIF elem");
						
						Time_END("LoadHIF elem", ds);
						
						continue;
					}
					
					// account header line
					
					if(firstLn) firstLn = false;
					else        End_Block(hif, cur_acc, ca, pMode);
					
					// The version is the text after the marker character, so "@6" gives 6.
					vers = atoi(SubStr(iID, 1));
					
					// The account column is "name" or "accN:name"; "3:work" gives accN "3" and
					// name "work".
					final String[] acc_arr = Split(line_t.NextStr(), ":");
					final int acc_arr_L = Len(acc_arr); // accN:name

					String name = (acc_arr_L > 0) ? acc_arr[0] : null;
					String accN = null;
					if(acc_arr_L > 1)
					{
						accN = acc_arr[0];
						name = acc_arr[1];
					}
					
					final String aTi = line_t.NextStr();
					// The account type is dropped when custom.an1X() holds.
					final String aT = custom.an1X() ? null : aTi;
					
					cur_acc = new account(name, aT);
					cur_acc.accN = accN;
					
					ca = AccHIF(hif, cur_acc, del);
					
					// The header's mode column is read only while lastPMode is still 0; once set,
					// later headers' columns are not consumed.
					if(lastPMode == 0) lastPMode = line_t.NextInt();

					if(ca != null)
					{
						ca.lastPMode = lastPMode;
						ca.vers = vers;
						hif.vers = vers;
						curReduced = (ca.acc != null) ? ca.acc.nCnt : -1;
					}

					final String with_aID_msg = isAcc ? "wo_tmp" : isAcc_wA ? "with_tmp" : "none";
					
					Begin_Block(hif, cur_acc, line_s);
					final String aTs = (ca == null) ? "ca.acc==null" : ca.acc.disp();
					
					if(fDBG) dbC.DebugDB(TAG_load, aTs +" / "+ Ass("vers", vers) +" / "+ with_aID_msg +" / "+ Bo("with_aID", isAcc_wA) +" / "+ Bo("reduced", fHashS), false);
					
					with_aID = isAcc_wA;
				}
				
				// Closes and sorts the last account block.
				End_Block(hif, cur_acc, ca, pMode);
			}

			// Counts only entry lines of in-use accounts loaded on the non-fHashS path.
			ds.cHash = cnt;
			
			DispHIF(hif, true, false);
		}
		catch(Exception e) { dbC.DebugStack(TAG_load, e); }
		
		///////////////////////////////////////////////////////////////////////

		if(fDBG)
		{
			dbC.DebugEndBlock(TAG_load);
			
			if(acc != null) dbC.DebugDB(TAG_load, acc.disp() +" / "+ E((short)20054), false);
		}

	  return(acc);
	}
	
	/**
	 * Writes the lines to h and, when h_loc is non-empty, renames h to h_loc, so the final file
	 * appears at h_loc only after the write is complete.
	 */
	private void SaveA_B_Local(final list_STR u_arr, final String h, final String h_loc)
	{
		Time_BEGIN("SaveA_B_Local");
		
		final boolean haD = enabled.aDBG;
		final boolean hW = empty(h_loc);
		SDK_rw.L_Write(h, u_arr, false, false);

		if(fDBG || haD) DebugDB("SaveA_B_Local", Apo(h) +" "+ FileSize(h), haD);
		
		if(!hW)
		{
			Rename(h, h_loc);
			if(fDBG || haD) DebugDB("SaveA_B_Local", " => "+ Apo(h_loc), haD);
		}
		
		Time_END("SaveA_B_Local");
	}
	
	/**
	 * Debug label: optional position, iID, optional aID and quoted mode.
	 */
	private String iam(final int jT, final String iID, final String aID, final boolean with_aID, final char mode)
	{
		final String t = jT >= 0 ? ic_(jT) : "";
		final String a = with_aID ? " "+ aID_(aID) : "";
		
		return(t + iID_(iID) + a +" "+ Apo(mode));
	}
	
	/**
	 * Decodes an encoded time and shows it in milliseconds.
	 */
	private String Ass_tz(final String name, final String enc)
	{
		final tzTime tz = new tzTime(enc, true);
		final long   l  = tz.TimeMilli();
		
		return(Ass(name, l));
	}
	
	private String FillLine(final int jT, final HIF_elem c, final boolean with_aID, final long hash)
	{
		return(FillLine(jT, c.iID, c.aID, with_aID, c.mode(), c.hPrev_(hash), hash, c.title, c.ha, c.or));
	}
	
	/**
	 * Builds one tab-separated entry line: iID, optional aID, mode, hPrev, hash, escaped title,
	 * escaped org, revision, begin, rTxt, end. The tz flag only feeds the highlight of the debug
	 * output.
	 */
	private String FillLine(int jT, String iID, String aID, boolean with_aID, char mode, String hPrev, long hash, String title, haParams ha, final String revision)
	{
		final String sBEG_v = tzTime.TimeMilliD(ha.sBEG);
		final String sEND_v = tzTime.TimeMilliD(ha.sEND);
		
		final boolean tz = !is_0(revision) || !is_0(sBEG_v);
		final String rTxt = to_empS(ha.rTxt);
		
		///////////////////////////////////////////
		// Log
		
		final String info; if(fDBG)
		{
			final boolean deleted = cMode.is_del(mode) || !tz;
	    info = iam(jT, iID, aID, with_aID, mode);
			DebugDBE(info,
				(is_0(revision) ? "" : " / "+ (IndexOf(revision, "FREQ") >= 0 ? Apo("rr", revision) : Ass_tz("ot", revision))) +
				(is_0(sBEG_v)   ? "" : " / "+ Ass_tz("sb", sBEG_v)) +
				(is_0(sEND_v)   ? "" : " / "+ Ass_tz("se", sEND_v)) +
				Sl___Apo("rTxt", rTxt) +" / "+ Apo(title), deleted);
		} else info = "";
		
		///////////////////////////////////////////
		
		final String iam = new StringBuilder()
			.append(iID).append(with_aID ? "\t"+ aID : "").append("\t")
			.append(mode).append("\t")
			.append(hPrev).append("\t")
			.append(hash).append("\t")
			.append(EscIn(to_empS(title))).append("\t")
			.append(EscIn(to_empS(ha.org))).append("\t")
			.append(revision).append("\t")
			.append(sBEG_v).append("\t")
			.append(rTxt).append("\t")
			.append(sEND_v).toString();
		
		if(fDBG) DebugExotic(info, Apo(iam));
		
		return(iam);
	}
	
	/**
	 * Joins the lines with newlines and encrypts the whole text with kAES.
	 */
	private String DoEncrypt(String timer, list_STR cipher)
	{
		Time_BEGIN(timer);
		
		StringBuilder sb = new StringBuilder(500);
		
		int c = 0;
		
		for(STR s: cipher.li)
		{
			sb.append(s.v); sb.append("\n");
			c++;
		}
		
		String out = keystore_ops.encrypt_AES(kAES, sb.toString(), this);
		
		Time_END_n(timer, c);
		
		return(out);
	}
	
	protected void SaveAbs(final list_STR u_arr)
	{ SaveA_B(u_arr, false, false, true); }
	
	/**
	 * Writes the lines locally through a temporary file. Except on setup.isWP it also copies them
	 * to the download path, and unless hidden.DSLI is set it writes an extra file: the encrypted
	 * text when DoEncrypt produced one, otherwise a plain copy when sStore holds.
	 */
	protected void SaveA_B(final list_STR u_arr, final boolean isHIF, final boolean reset, final boolean current)
	{
		final String timer = "SaveA_B";
		final String timer_cipher = timer +" enc", timer_file = timer +" file";
		Time_BEGIN(timer);
		
		// Encryption and the extra store apply only to the table on PRO setups; sStore also needs
		// logging on or RSA unavailable.
		final boolean isHIF_PRO = isHIF && setup.isPRO(), sStore = isHIF_PRO && (profile.logging || !custom.has_RSA());
		final boolean DSLI = hidden.DSLI;
		
		///////////////////////////////////////////
		// Log
		if(fDBG) DebugBlock(timer, Bo("isHIF", isHIF) +" / "+ Bo("isHIF_PRO", isHIF_PRO) +" / "+ Bo("sStore", sStore));
		///////////////////////////////////////////
		
		final String h = A_B_File(true, true, false, isHIF, reset, current);
		final String h_loc = A_B_File(false, true, false, isHIF, reset, current);
		
		SaveA_B_Local(u_arr, h, h_loc);
		
		if(setup.isWP)
		{
			if(fDBG)
			{
				DebugDB(timer, Apo("hW_loc", h)     +" "+ FileSize(h));
				DebugDB(timer, Apo("fS_loc", h_loc) +" "+ FileSize(h_loc));
			}
		}
		else
		{
			CopySettings(h_loc, A_B_File(false, false, false, isHIF, reset, current), setup.any_off); // ADOWN fS
			
			final String cipherE = (isHIF_PRO && profile.setFiles) ? DoEncrypt(timer_cipher, u_arr) : null;
			
			if(!DSLI && (sStore || !empty(cipherE)))
			{
				final String ab_enc = A_B_File(true, false, true, isHIF, reset, current);
				if(fDBG) DebugDB(timer, Apo("fS_se", ab_enc));
				
				if(empty(cipherE))
					CopySettings(h_loc, ab_enc, !profile.setFiles);
				else
				{
					Time_BEGIN(timer_file);
					
					list_STR data = new list_STR();
					data.insert(cipherE);
					SDK_rw.L_Write(ab_enc, data, false, false);
					
					if(fDBG) DebugExotic(timer, Ass("fS_se size", FileSize(ab_enc)));

					Time_END(timer_file);
				}
			}
		}
		
		if(fDBG) DebugEndBlock(timer);
		Time_END(timer);
	}
	
	/**
	 * Produces the "accN:name" form that LoadHIF_hs splits on ":", or null when there is no
	 * account or its name is empty.
	 */
	private String AlwaysCal(final HIF_acc ca)
	{
	  if(ca.acc == null || empty(ca.acc.name)) return(null);
	  return(Combine(ca.acc.accN, ":", ca.acc.name));
	}
	
	protected void SaveHIF(final boolean with_aID)
	{ SaveHIF(with_aID, false); } 
	
	/**
	 * Writes one header per account, then, for in-use accounts during a server reload, a 'z'
	 * marker line with iID "-1", then each entry except modes 'a' and '@'. The hash column holds
	 * c.h only for live entries of in-use accounts and 0 otherwise; entries of other accounts are
	 * switched to 'X'.
	 */
	protected void SaveHIF(final boolean with_aID, final boolean fDBG_v)
	{
		Time_BEGIN_blk("SaveHIF");
		
		final list_STR u_arr = new list_STR();
		
		int cAll_sv = 0;
		
		for(final HIF_acc ca: list_util_hif_hd().li)
		{
			final String name = AlwaysCal(ca);
			
			final String header_l = (with_aID ? "%" : "@")+ HIF_VERSION +"\t"+ to_empS(name) +"\t"+ to_empS(ca.acc == null ? null : ca.acc.type) +"\t"+ ca.lastPMode;
			
			final int size = ca.u.size();

			final String s_jT = Apo(header_l) +" "+ Parans(Ass("cnt", size));
			
			u_arr.insert(Str(header_l));
			
			if(ca.inUse && fDS.reloadSrv())
				u_arr.insert(Str(FillLine(-1, "-1", "-1", with_aID, 'z', "=", 0, "", haParams.haZ(), null), (short)1));
		
			if(size == 0)
			{
				if(fDBG) DebugExotic("FillLine", s_jT);
			}
			else
			{
				Time_BEGIN_blk("FillLine", s_jT);
				
				int jT = 0;
					
				for(final HIF_elem c: ca.u.li)
				{
					if(c.is_mode('a') || c.is_mode('@')) continue;
					
					long hash = 0;
					
					if(ca.inUse)
					{
						if(!c.is_del_e())
						{
							hash = c.h;
							if(!c.is_masked_x()) cAll_sv++;
						}
					}
					else c.set_mode('X');
					
					jT++;
	
					final String line = FillLine(jT, c, with_aID, hash);
					
					if(fDBG_v) Log_t("SaveHIF", Apo(line));
					
	        // The short attached to each line is 1 for 'X' entries and 0 otherwise.
	        u_arr.insert(Str(line, (short)BoInt(c.is_mode('X'))));
				}

				Time_END_blk("FillLine");
			}
		}
		
		// Counts the saved live, unmasked entries.
		fDS.cHash = cAll_sv;		
		
		SaveA_B(u_arr, true, true, true);
		
		Time_END_blk("SaveHIF");
	}
	
	/**
	 * Looks up the entry by iID alone and returns its h, or 0 when absent.
	 */
	protected long Get_hORG(final String iID, final account acc)
	{
		Time_BEGIN("Get_hORG");
		
		final HIF_acc ca = AccHIF(acc);
		final HIF_elem elem = HIF_acc.get_elem(ca, iID, null, false);
		
		Time_END("Get_hORG");
		
		return((elem == null) ? 0 : elem.h);
	}
	
	/**
	 * Updates the entry found for sourceID/targetID and returns true, or creates one and returns
	 * false; mode 'D' always takes the create path. hashOrg_out receives the stored hash and
	 * SameAsBefore_out whether it matches. Example: mode 'R', stored h 100, new hash 200, no
	 * bSync, typeU or chg_info gives SameAsBefore false and mode 'u'.
	 */
	protected boolean UpdateHIF(char mode, final String sourceID, final String targetID, final account acc, final long hash, final long hOrg, final LONG hashOrg_out, final String title, final haParams p, final boolean chg_info, final BOOL SameAsBefore_out, final boolean bSync, final boolean typeU)
	{
		Time_BEGIN("UpdateHIF");
		
		final boolean reloadK = this.fDS.engCRC && mode == 'R';
		
		final HIF_acc ca = AccHIF(acc);
  	HIF_elem elem = HIF_acc.get_elem(ca, sourceID, targetID, true);
    if(elem != null && mode == 'D') elem = null;
    
    if(elem != null)
    {
    	// An entry whose aID is empty or equal to its iID, looked up by its iID as target, takes
    	// sourceID as its iID; iID "42" with targetID "42" and sourceID "7" becomes "7", and aID
    	// becomes "42" below.
    	if((empty(elem.aID) || eq(elem.iID, elem.aID)) && eq(targetID, elem.iID))
    		elem.iID = sourceID;
    	
    	// With bSync and a known original hash, h is overwritten before hashOrg_out is read, so
    	// the reported old hash is the new one.
    	if(bSync && hOrg != 0) elem.h = hash;
    	
    	final char oldMode = elem.mode();
    	hashOrg_out.l = elem.h;
    	SameAsBefore_out.flag = elem.h == hash || bSync || typeU;
    	
    	if(!bSync || elem.h == 0) elem.h = hash;
    	if(typeU) elem.hPrev = elem.h;

    	// A repeated 'R' on an entry already in 'u', 'i' or 'k' keeps its mode.
    	final boolean twice = mode == 'R' && (oldMode == 'u' || oldMode == 'i' || oldMode == 'k');
    	
    	if(reloadK && (fDS.slowSync() || fDS.reloadSrv())) SameAsBefore_out.flag = false;
    	if(oldMode == 'a') SameAsBefore_out.flag = false;
    	
    	// Modes other than 'I' and 'U' are recomputed: 'i' when there was no prior hash or the
    	// entry is 'i', otherwise 'm' with chg_info, 'u' when changed, or unchanged mode when the
    	// same.
    	if(!durEND && !twice)
    	{
  			if(mode != 'I' && mode != 'U')
  			{
	    		if(hashOrg_out.l != 0 && !elem.is_mode('i'))
	  			{
	  				if(chg_info)
	  					mode = 'm';
	  				else if(!SameAsBefore_out.flag)
	  					mode = 'u';
	  			}
	    		else mode = 'i';
  			}
    		
    		elem.set_mode(mode);
    		ca.incCnt(mode);
    	}
    	
    	// An entry loaded as '@' ends up in 'b' whatever happened above.
    	if(oldMode == '@') elem.set_mode('b');
    	
    	if(fDBG) DebugDB("UpdateHIF", Ass("hOLD", hashOrg_out.l, "hNEW", hash, "c.h", elem.h) +" / "+ Apo("mOLD", oldMode) +" "+ mode_(elem.mode()) +" / "+ iID_(sourceID) + (empty(targetID) ? "" : " "+ aID_(targetID)) +" / "+ Bo("masked", chg_info) +" / "+ Bo("same", SameAsBefore_out) +" / "+ Bo("twice", twice));
    	
    	elem.aID = targetID;
    	elem.title = title;
    	elem.ha.copy(p, true);
    	elem.ha.org = to_empS(p.org);
    	elem.set_ot_rr(p.oTIM, p.rr);
    }
    else // New one
    {
    	Time_BEGIN("UpdateHIF cre");
  		// Only 'I' is kept; any other mode creates a client-side 'i' entry, placed according to
  		// p.ordered.
  		CreHIF(ca, (mode == 'I') ? mode : 'i', sourceID, targetID, hash, title, p);
  		Time_END("UpdateHIF cre");
    }
    
    Time_END("UpdateHIF");
    
    return(elem != null);
	}
	
	private String ids(final boolean fDBG, final String s, final ItemID id)
	{ return(Bo(fDBG) +" "+ (empty(id) ? "" : " "+ id.PairInfo(s))); }
	
	/**
	 * Resets iteration of every account's list, so MarkHash_loc walks start from the head.
	 */
	protected void clear_g()
	{
		for(final HIF_acc ca: list_util_hif_hd().li)
			ca.u.start();
	}
		
  protected boolean is_unchanged(final String iID, final account acc, final boolean edit_imp)
  {
    return(is_unchanged(iID, (ItemID)null, acc, edit_imp));
  }
  
  protected boolean is_unchanged(final String iID, final String targetID, final account acc, final boolean edit_imp)
  {
    return(is_unchanged(iID, new ItemID(targetID), acc, edit_imp));
  }
  
  /**
   * The first account that has the entry decides; with acc set, other accounts are skipped. Modes
   * 'R', 'i' and 'u' count as unchanged, as does 'I' with non-zero h when edit_imp is set; a
   * missing entry returns false.
   */
  protected boolean is_unchanged(final String iID, final ItemID targetID, final account acc, final boolean edit_imp)
  {
    Iterator<HIF_acc> it = list_util_hif_hd().li.iterator();
    
    while(it.hasNext())
    {
      final HIF_acc ca = it.next();
      
      if(acc != null && !account.eq(acc, ca.acc)) continue;
      
      final HIF_elem c = HIF_acc.get_elem(ca, iID, targetID == null ? null : targetID.item, false);
      if(c == null) continue;
      
      boolean unchanged = c.is_mode('R') || c.is_mode('i') || c.is_mode('u') || (edit_imp && c.is_mode('I') && c.h != 0);
      
      if(fDBG && !unchanged) DebugExotic("is_unchanged", ids(unchanged, iID, targetID) +" / "+ Ass("c.mode", c.mode()) +" / "+ Ass("c.hash", c.h));
      return(unchanged);
    }

    if(fDBG) DebugExotic("is_unchanged", ids(false, iID, targetID));
    return(false);
  }
  
  public String cInfo(final String info, final HIF_elem c)
  {
  return(Ass(info, (c == null) ? "---" : c.iID) +" "+ mode_(c == null  ? '-' : c.mode()));
  }
  
  /**
   * Switches the entry to its DUP mode and queues it for DEL_Dups; a null entry is ignored.
   */
  private void Do_DEL(final HIF_elem c1)
  {
    if(c1 == null) return;
    
    c1.mode_to_DUP();
    
    if(fDBG) DebugDB("Do_DEL", Apo(c1.iID) +" / "+ Apo(c1.title));
    
    delLi.insert(c1);
  }
  
  /**
   * Queued for TCH_Dups only when mode_to_TCH reports an update.
   */
  private void Do_TCH(final HIF_elem c1)
  {
		if(c1 == null) return;
		
		final boolean upd_tch = c1.mode_to_TCH();
		
		if(fDBG) DebugDB("Do_TCH", Apo(c1.iID) +" / "+ Apo(c1.title) +" / "+ Bo("tch", upd_tch));

		if(upd_tch) tchLi.insert(c1);
  }
  
  /**
   * Asks the subclass to compare two entries. Result 1 deletes c1 and keeps c2, any other non-zero
   * value deletes c2 and keeps c1, and 0 changes nothing; a null c2 is skipped by Do_DEL and
   * Do_TCH. If cmp_elems throws, the exception is logged and 0 is returned.
   */
  private int cmp_elems_hif(account acc, final HIF_elem c1, final HIF_elem c2, final boolean msgNewLine)
  {
  	Time_BEGIN("cmp_elems_hif");
  	
    cmpCnt++;
    
    int match = 0;
  
    if(fDBG)
  	{
  		final boolean same_h = (c2 != null && c1.h == c2.h);
  		final String header = Ass("cnt", cmpCnt) +" / ", n1 = msgNewLine ? header + cInfo("c1", c1) +" / " : StrBlk(header, -blockWidth);
  		final String n2 = cInfo("c2", c2), append_f = (same_h ? " / =h=" : "");
  		blockWidth = Len(n1);
  		DebugDB("cmp_elems_hif", n1 + n2 + append_f);
  	}
  	
  	try
  	{
  		match = cmp_elems(acc, c1, c2);
   		
    	HIF_elem del, keep;
    			
  		if(match != 0)
  		{
	  		del  = (match == 1) ? c1 : c2;
	  		keep = (match == 1) ? c2 : c1;
	   				   
	  		if(fDBG)
	  			DebugExotic("cmp_elems_hif", Ass("rslt", match) +" DEL => "+ HIF_elem.iID_(del) +" / TCH => "+ HIF_elem.iID_(keep));

	  		Do_DEL(del);
    		
    		Do_TCH(keep);
    	}
  	}
  	catch(Exception e) { DebugStack("cmp_elems_hif", e); }
  	
  	Time_END("cmp_elems_hif");
  	
  	return(match);
  }
  
  private String RemaSecs()
  {
  	return(Ass("rema", ((timeLimit - Now()) / 1000) +"s"));
  }
  
  /**
   * True after a user break or once the deadline has passed.
   */
  private boolean brk()
  {
  	return(uiapp.fBreak || Now() > timeLimit);
  }
  
  /**
   * Calls get_elem for each marked entry with a running index, then once with null and the total,
   * stopping early at the deadline.
   */
  private void PreLoad(final HIF_acc ca)
  {
  	Time_BEGIN("PreLoad");
  	
  	try
  	{
	  	if(fDBG) DebugDB("PreLoad", RemaSecs());
	  	
	  	int n = 0;
	  	
	  	for(final HIF_elem cM: ca.u.li)
	  	{
	  		if(brk()) break;
	  		
	  		if(cM.marked) { get_elem(ca.acc, cM, n++); }
	  	}
	  	
	  	get_elem(ca.acc, null, n);
	  	
	  	DebugDB("PreLoad", i_(n) +" / "+ RemaSecs(), true);
  	}
  	catch(Exception e) { DebugStack("PreLoad", e); }
  	
  	Time_END("PreLoad");
  }
  
  /**
   * After a timed-out comparison the first changed entry with non-zero h, not deleted, gets BRK
   * mode, unless any entry of the group is in TCH mode.
   */
  private void MarkRemaining(final ArrayList<HIF_elem> list)
  {
		final list_util<HIF_elem> combLi = new list_util<HIF_elem>(list);

		HIF_elem BRK = null;
		boolean anyTCH = false;
		
		while(combLi.hasNext())
		{
			final HIF_elem c2 = combLi.next();
			
			if(c2.h == 0 || c2.is_del_e()) continue;
			
			final boolean hChg2 = c2.is_changed();
			
			anyTCH |= c2.is_TCH();
			if(hChg2 && BRK == null) BRK = c2;
		}
		
		if(BRK != null && !anyTCH)
			BRK.mode_to_BRK();
  }
  
  /**
   * Compares c1 with one earlier c2 when c2 is live, has non-zero h, and one of the pair is
   * changed or touched. msgNewLine is cleared after the first comparison, and noMore_c1 is set
   * when the result is -1; Combis passes its match_msg there, so a -1 ends the inner loop for c1.
   */
  private void cmp_step(final HIF_acc ca, final HIF_elem c1, final HIF_elem c2, final boolean hChg, final INT rematch_suc, final BOOL msgNewLine, final BOOL noMore_c1)
  {
  	if(c2 == null || c2.is_del_e()) return;
  	
  	final boolean hChg2 = c2.is_changed() || c2.is_TCH();
  	if(fDBG) DebugExotic("c2", c2.iID_() +" / "+ Ass("h", c2.h) +" "+ c2.mode() +" / "+ Bo("chg2", hChg2));

  	if(c2.h == 0 || (!hChg && !hChg2)) return;
  	if(fDBG) DebugBlock("cmp_step", c1.title, "", true);
  	
  	final int nCmp = cmp_elems_hif(ca.acc, c1, c2, msgNewLine.flag);
  	
    msgNewLine.flag = false;

    if(nCmp != 0) rematch_suc.i++;
  	
  	noMore_c1.flag = (nCmp == -1);

  	if(fDBG) DebugExotic("cmp_step", Ass("rslt", nCmp) +" / "+ Bo("noMore_c1", noMore_c1));
  	if(fDBG) DebugEndBlock("cmp_step", true);
  }
  
  /**
   * Handles one group of equal entries. It returns unless at least two have non-zero h and are not
   * deleted, loading missing objects with get_elem(-1). In full mode each c1 is compared with
   * every earlier member, so A, B, C gives B-A, C-A, C-B; in fast mode only with the previous
   * eligible member. Unknown titles are also compared against null.
   */
  private void Combis(final INT rematched, final INT DUP, final HIF_acc ca, final String info_sv, final ArrayList<HIF_elem> list, final boolean fast)
	{
		final list_util<HIF_elem> combLi = new list_util<HIF_elem>(list);
		if(combLi.size() < 2) return;
		
		final String timer = "Combis";
		
		boolean hChg1;
		
		int nMatch = 0;
	
		Time_BEGIN(timer +" prep");
		
		int ghosts = 0;
		
		for(final HIF_elem c1: list)
		{
			if(c1.h != 0 && !c1.is_del_e())
			{
				nMatch++;
				
				if(c1.obj == null)
				{
					ghosts++;
					get_elem(ca.acc, c1, -1);
				}
			}
		}
		
		Time_END(timer +" prep");
		
		if(nMatch < 2) return;
		
		// Counts groups that actually reach the comparison phase.
		fDS.dupCnt++;
		
  	INT rematch_suc = Int(0);
	
		Time_BEGIN(timer);
		
		final String blk;
		
		if(fDBG)
		{
			blk = n_(++rematched.i) +" / "+ Ass("DUP", DUP);
			
			DebugBlock(blk, info_sv +" "+ i_(nMatch) +" / "+ j_(ghosts));
		}
		else blk = "";
		
		HIF_elem c1_last = null;
		
		for(final HIF_elem c1: list)
		{
			if(brk()) break;
			if(c1.h == 0 || c1.is_del_e()) continue;
			
  		hChg1 = c1.is_changed() || c1.is_TCH();
  		
  		final boolean name_unknown = Is_Unk(c1.title);

  		if(fDBG) DebugDB("c1", c1.iID_() +" / "+ Ass("cmpCnt", cmpCnt) +" / "+ Ass("dupCnt", fDS.dupCnt) +" "+ Parans(c1.title) +" / "+ Apo(c1.ha.org) +" / "+ Bo("chg1", hChg1) +" / "+ Bo("unk", name_unknown) +" / "+ Bo("prevStep", fast));

  	  BOOL match_msg   = Bool(false);
  	  BOOL match_stop  = Bool(true);
  		
  		if(name_unknown)
  		{
				int nCmp = cmp_elems_hif(ca.acc, c1, null, true);
				
				if(nCmp != 0) rematch_suc.i++;
				
				match_msg.flag = (nCmp == -1);
			}
				
			if(!fast) for(final HIF_elem c2: list)
			{
				if(match_msg.flag || c2 == c1) break;
				cmp_step(ca, c1, c2, hChg1, rematch_suc, match_stop, match_msg);
			}
			else
			{
				cmp_step(ca, c1, c1_last, hChg1, rematch_suc, match_stop, match_msg);
				c1_last = c1;
			}
				
			if(fDBG) DebugDB(timer, "c1 +++++++++++++++");
			if(!eq(info_sv, this.info_sv)) this.info_sv = info_sv;
		}
		
		// When the deadline cut the loop short, the group gets a BRK marker instead.
		if(brk()) MarkRemaining(list);
		
		if(fDBG) DebugEndBlock(blk);
  	
  	DUP.i += rematch_suc.i;
  	
	  if(fDBG) DebugDB(timer, Ass("DEL", rematch_suc) +"  "+ ((rematch_suc.i == 0) ? "----------" : ""));
		
		Time_END(timer);
	}
	
	/**
	 * Deletes the queued duplicates through del_elem and adds each returned count to fDS.delDups.
	 * At the deadline the loop stops, and the entries not reached yet get PRP mode, with matching
	 * kept entries set to HLD.
	 */
	private void DEL_Dups(final HIF_acc ca)
	{
		final int n = delLi.size();
		if(n <= 0) return;
		
		if(fDBG) DebugBlock("DEL_Dups", n_(n));
		
		final list_util<HIF_elem> dl = delLi;
		dl.start();
		
		while(!brk() && dl.hasNext())
		{
			final HIF_elem c = dl.next();
			
    	Time_BEGIN("DEL_Dups");
    	
			fDS.delDups += del_elem(ca.acc, c);
			
			DebugDB("DEL_Dups", xc_("", fDS.delDups) + RemaSecs() +" / "+ iID_(c.iID) +" "+ Apo(c.title));

			Time_END("DEL_Dups");
		}
		
		if(brk()) PRP_remaining(dl);
	
		if(fDBG) DebugEndBlock("DEL_Dups");
	}
	
	/**
	 * Merge walk over delLi and tchLi, both sorted by iID in mode 12: each kept entry whose iID
	 * also appears among the deletions gets d_mark, so Redu can drop it. The walk ends as soon as
	 * the deletions are exhausted.
	 */
	private void Mark()
	{
		final list_util<HIF_elem> dups = delLi, tchs = tchLi;
		
		dups.start();
		tchs.start();
		
		if(!dups.hasNext()) return;
		String iID = dups.next().iID;
		
		while(tchs.hasNext())
		{
			final HIF_elem tmp = tchs.next();
			
			tmp.d_mark = false;
			
			while(true)
			{
				int cmpI = cmpI(tmp.iID, iID);
				
				if(cmpI < 0)
				{
					if(fDBG) DebugExotic("Mark", Apo(tmp.iID) +" "+ tmp.mode() +" / "+ Apo(tmp.title) +" / "+ Bo(tmp.d_mark));
					break;
				}
				else if(cmpI == 0)
					tmp.d_mark = true;
				
				if(!dups.hasNext()) return;
				iID = dups.next().iID;
			}
		}
	}
	
	/**
	 * Expects a list sorted by iID: it removes each entry whose iID equals the previous one's, and
	 * with f_mm also marked or DUP-mode entries. curID advances even past removed entries.
	 */
	private void Redu(final list_util<HIF_elem> dl, final boolean f_mm)
	{
		dl.start();

		String curID = null;
		
		while(dl.hasNext())
		{
			final HIF_elem c = dl.next();
			
			final boolean remove = (f_mm && (c.d_mark || c.is_DUP())) || eq(c.iID, curID);

			if(remove)
			{
				if(fDBG) DebugExotic("Redu", Apo(c.iID) +" / "+ Apo(curID) +" / "+ Bo(c.d_mark) +" / "+ Apo(c.mode()));
				dl.remove();
			}
			
			curID = c.iID;
		}
	}
	
	/**
	 * Sorts both lists by iID, marks kept entries that are also deleted, drops duplicates (and for
	 * touches the marked ones), then restores the default sort for the apply phases.
	 */
	private void TCH_Reduce()
	{
		HIF_elem.sort(fDS, delLi, 12);
		HIF_elem.sort(fDS, tchLi, 12);
		
		Mark();
		
		Redu(delLi, false);
		Redu(tchLi, true);
		
		HIF_elem.sort(fDS, delLi);
		HIF_elem.sort(fDS, tchLi);
	}
	
	/**
	 * Prunes the touch list, then applies tch_elem to each remaining entry and returns the summed
	 * counts; the loop stops at the deadline after the current entry.
	 */
	private int TCH_Dups(final HIF_acc ca)
	{
		final int n = tchLi.size();
		if(n <= 0) return(0);
		
		if(fDBG) DebugDB("TCH_Dups", n_(n) +" BEFORE");
		
		TCH_Reduce();
		
		final int m = tchLi.size();
		
		if(fDBG) DebugDB("TCH_Dups", n_(m) +" AFTER");
		
		if(fDBG) DebugBlock("TCH_Dups", n_(m));
		
		int cnt = 0;
		
		for(final HIF_elem c: tchLi.li)
		{
    	Time_BEGIN("TCH_Dups");
			cnt += tch_elem(ca.acc, c);
			Time_END("TCH_Dups");
			
			if(brk()) break;
		}
		
		if(fDBG) DebugEndBlock("TCH_Dups");
		
		return(cnt);
	}
	
	/**
	 * Rebuilds the working list from the entries that are not deleted; the duplicate search sorts
	 * and walks this copy.
	 */
	private void Prep_sLi(final HIF_acc ca)
	{
		ca.sLi = new ArrayList<HIF_elem>();

		for(final HIF_elem cM: ca.u.li)
			if(!cM.is_del_e()) ca.sLi.add(cM);
	}

	/**
	 * Reports one finished group: a head with more than one member is marked and its size added to
	 * jT. A null head with negative j prints the closing separator, and j 0 prints nothing.
	 */
	private void CombiLine(final HIF_elem cM, final int i, final int j, final INT jT, final int n)
	{
		final String s;
		
		if(cM == null)
		{
			if(j >= 0) return;
			s = "----------------------------------";
		}
		else
		{
			if(j > 1)
			{
				cM.marked = true;
				jT.i += j;
			}
			s = Apo(cM.title);
		}
	
		if(j == 0) return;
		
		final String jid = (j < 0) ? "" : j_(j);
		final String tt = (j == 0) ? "---- " : (j == 1) ? "++++ " : "";
		
		if(fDBG) DebugDBE(Ass("n", i), StrBlk(jid, -5) +" / "+ StrBlk(Ass("jT", jT), -7) +" / "+ n_(n) +" / "+ tt + s, (j <= 1));
	}
	
	private int CntMarked(final HIF_acc ca)
	{
		int cnt = 0;
		
		for(final HIF_elem cM: ca.sLi)
			if(cM.marked) cnt++;
		
		if(fDBG) DebugDB("CntMarked", Ass("m", cnt));
		
		return(cnt);
	}
	
	/**
	 * Walks the sorted working list; an entry not eqTo the current head starts a new group. If the
	 * head is changed with non-zero h, members from the second on with non-zero h that are not
	 * deleted get marked, and CombiLine marks the head. Titles A1 (changed), A2, A3, B mark A2, A3
	 * and A1. Returns the marked count.
	 */
	private int MarkCombis(final HIF_acc ca)
	{
		if(fDBG) DebugBlock("MarkCombis", ca.acc.disp());
		
		INT jT = Int(0);
		
		int n = 0, n_orig = 0, j = 0;
	
		HIF_elem cM = null;
	
		boolean f = false;
		
		for(final HIF_elem cM2: ca.sLi)
		{
			final boolean f2 = (cM2.h != 0 && !cM2.is_same()), eq = cM2.eqTo(cM), hit = cM2.eqTo(cM, true, false);
			
			if(fDBG && (f2 || hit || j > 0))
				DebugDBE("MarkCombis", Ass("j", j) +" "+ Bo("same", cM2.is_same()) +" "+ h_(cM2.h) + (cM2.ha.sBEG.is_valid() ? " / "+ LDateTime(cM2.ha.sBEG.time) : "") + " / "+ Apo(cM2.title), !f2);
			
			if(!eq)
			{
				if(cM != null) CombiLine(cM, n, j, jT, n_orig);
	
				n++;
				
				cM = cM2;
				f = f2;
				j = 0;
			}
			
			if(f && ++j > 1 && cM2.h != 0 && !cM2.is_del_e())
				cM2.marked = true;
			
			n_orig++;
		}
	
		CombiLine(cM, n, j, jT, n_orig);
		CombiLine(null, n, -1, jT, n_orig);
		
		if(fDBG) DebugEndBlock("MarkCombis");
		
		return(CntMarked(ca));
	}
	
	/**
	 * Moves the tchLi cursor forward while it sorts below dup; an equal kept entry is set to HLD.
	 */
	private void TCH_also(final list_util<HIF_elem> delis, final HIF_elem dup)
	{
		while(true)
		{ 
			int cmpI = dup.compareTo(cursor);
			
			if(cmpI < 0) return;
			
			if(cmpI == 0)
			{
				cursor.mode_to_HLD();
				return;
			}
			
			if(!delis.hasNext()) break;
			
			cursor = delis.next();
		}
	}
	
	/**
	 * Gives each deletion left after the deadline PRP mode and marks a matching kept entry as HLD,
	 * walking tchLi from its start.
	 */
	private void PRP_remaining(final list_util<HIF_elem> delis)
	{
		final list_util<HIF_elem> tchs = tchLi;
		cursor = null;

		tchs.start();
		
		while(delis.hasNext())
		{
			final HIF_elem dup = delis.next();
			
			dup.mode_to_PRP();
			
			TCH_also(tchs, dup);
		}
	}
	
	private void DebugDups(final String subtitle)
	{
		if(fDBG) DebugDB(TAG_dups, Title_S(subtitle));
	}
	
	/**
	 * Runs only for accounts with changes: builds and sorts the working list (mode 14 for the
	 * events datastore, 1 otherwise), marks groups and preloads the marked entries. Returns
	 * whether there were changes.
	 */
	private boolean Preparations(final HIF_acc ca, final boolean cmpTitle)
	{
		final int nChg = ca.nChanges();
		
		if(fDBG) DebugDB(TAG_dups, ca.acc.disp() +" / "+ Ass("nChanges", nChg) +" / "+ Bo("cmpTitle", cmpTitle));
		
		final boolean manyChanges = (nChg >  0);

		if(manyChanges)
		{
			final int sort_mode = (fDS == datastore.ds_EVENTS) ? 14 : 1;
			
			DebugDups("PREP");
			Prep_sLi(ca);
			DebugDups("SORT");
			HIF_elem.sort(fDS, ca.sLi, sort_mode);
			DebugDups("MARK");
			
			final int cD = MarkCombis(ca);
			
			DebugDups("PRELOAD");
			if(cD > 0) PreLoad(ca);
			
			DebugDups("BEGIN");
			if(fDBG) DebugDB(TAG_dups, Ass("DUPS: m", cD) +" / "+ Ass("cmp_cnt", fDS.cmp_cnt));
		}
		return(manyChanges);
	}
  
  /**
   * 10 s per phase with handleDupRedu enabled, 60 s otherwise.
   */
  private long HDup_TimeOut()
  { return(
  	enabled.handleDupRedu
  	? 
  		10000L
  	:
  		60000L
  	); }
	
	/**
	 * Groups entries by start time, with cmp_mode 3, instead of by title; returns whether anything
	 * was deleted.
	 */
	protected boolean FoundDups_sBEG()
	{
		return(HandleDups(false, false) > 0);
	}

	protected boolean FoundDups()
	{
		return(HandleDups(true, false) > 0);
	}
	
	/**
	 * Returns the number of deleted duplicates, or 0 when the feature is disabled. For each in-use
	 * account with changes it cuts the sorted working list into groups, sends each group to
	 * Combis, then applies touches and deletions. It stops after a user break or the deadline and
	 * reports deletions at the end.
	 */
	protected int HandleDups(final boolean cmpTitle, final boolean noList_CmpFT)
	{
		fDS.dupCnt = 0;
		fDS.delDups = 0;
		
		if(!enabled.handleDups) return(0);
		
		if(!enabled.handleDupsCON && fDS == datastore.ds_CON) return(0);
		
		final String timer = TAG_dups;
		
		Time_BEGIN_blk(timer);
		
		try
		{
			fDS.duringCleanup = true;
			fDS.cmp_mode = cmpTitle ? 1 : 3;
			timeLimit = Now() + HDup_TimeOut();
			
			int tchDups = 0;
			
			for(final HIF_acc ca: list_util_hif_hd().li)
			{
				if(!ca.inUse || !Preparations(ca, cmpTitle)) continue;
				
				INT jT = Int(0);
				INT jT_TCH = Int(0);
				delLi = new list_util<HIF_elem>();
				tchLi = new list_util<HIF_elem>();
				
				final HIF_elem coreElem = new HIF_elem(fDS);  
				
				String mName = "";
				
				Iterator<HIF_elem> it = ca.sLi.iterator();
				
				ArrayList<HIF_elem> combis = null;
				
				int sMax = 0;
				boolean collect = false;
				int queue_filled = 0;
				int lineNum = 0;
	
				long old_hash = 0;
	
				while(it.hasNext())
				{
					final HIF_elem c = it.next();
					
					lineNum++;
					
					final boolean changed = !c.is_same();
			
					// A false eqTo against coreElem closes the pending group and opens a new one.
					if(!c.eqTo(coreElem, false, true))
					{
						if(combis != null)
						{
							Combis(jT, jT_TCH, ca, mName, combis, noList_CmpFT);
							combis = null;
						}
						
						mName = cmpTitle ? c.title : c.ha.sBEG.disp();

						sMax++;
						
						// The group's first entry decides whether the group is collected at all:
						// it must be changed, unless noList_CmpFT forces collection.
						collect = changed || noList_CmpFT;
						
						if(collect)
						{
							combis = new ArrayList<HIF_elem>();
							queue_filled = 0;
						}
					}
					
					// At most 50 entries are counted per group (deleted ones counted but not
					// added), except with noList_CmpFT.
					if((collect && queue_filled < 50) || noList_CmpFT)
					{
						final boolean is_del_e = c.is_del_e();
						
						if(fDBG && (changed || noList_CmpFT) && c.h == old_hash)
							DebugDBE(TAG_dups, Bo(changed) +" / "+ i_(lineNum) +" "+ Ass("nG", sMax) +" / "+ Bo("del", is_del_e) +" / "+ iID_(c.iID) +" / "+ h_(c.h) +" / "+ Apo(c.title), c.h != old_hash);
						
						if(!is_del_e)
							combis.add(c);
						
						queue_filled++;
					}
					
					old_hash = c.h;
				}
	
				if(combis != null) Combis(jT, jT_TCH, ca, mName, combis, noList_CmpFT);
				
				// Adds a fresh timeout to the deadline, so touching and deleting get their own
				// time budget.
				timeLimit += HDup_TimeOut();
				
				tchDups += TCH_Dups(ca);
				
				// fDS is flagged as in its deletion phase only while DEL_Dups runs.
				fDS.duringCleanup = false;
				fDS.duringDelDups = true;
				DEL_Dups(ca);
				fDS.duringDelDups = false;
				
				if(fDBG) DebugDB(TAG_dups,
					Ass("cmpCnt", 0) +" / "+
					Ass("dupCnt", fDS.dupCnt) +" / "+
					Ass("delDups", fDS.delDups) +" / "+
					Ass("tchDups", tchDups)
				);
	
				if(uiapp.fBreak) break;
				if(brk()) { DebugDB(TAG_dups, "*** TOO LONG TIME ***", true); break; }
			}
			
			fDS.cmp_mode = 3;
			fDS.duringCleanup = false;
			
			if(fDS.delDups > 0)
				SDK_time.fReporting.Report('e', fDS, fDS.delDups, 0);
		}
		catch(Exception e) { DebugStack(TAG_dups, e); }
	
		Time_END_blk(TAG_dups);

		return(fDS.delDups);
	}
	
	/**
	 * Writes HO.disp() to the hash file named by HO.h only when no such file exists yet, so
	 * existing hash files are kept.
	 */
	protected void WriteHash(final hash_ops HO)
	{
		Time_BEGIN("hash chk");
		String hF = ConcatPaths(hif.hashPath, HashFile(HO.h));
		
		final boolean hF_fnd = FileFound(hF);
		if(fDBG) DebugDB("WriteHash", Apo(hF) +" "+ Bo("fnd", hF_fnd));
		
		if(!hF_fnd)
		{
			Time_BEGIN("hash write");
			final list_STR u_arr = new list_STR();
			u_arr.insert(Str(HO.disp()));
			
			SDK_rw.L_Write(hF, u_arr, false, false);
			Time_END("hash write");
		}
		
		Time_END("hash chk");
	}
	
  /**
   * Hashes the data elements, optionally sorted first. Elements with negative dID or mimeN 0 are
   * skipped, and for contacts without h1 but with engCRC so is mimeN 2. In h1 mode the mime
   * numbers go into HO.sb one per line, otherwise they go through HashStep; leaves without a BLOB
   * are hashed via HO.H.
   */
  protected long GetHash(final LinkedList<dat_elem> I, final boolean h1, final boolean sort, final boolean fToSD)
  {
  	final String timer = "GetHash";
    final String timer2 = h1 ? timer +" h1" : timer;
  	Time_BEGIN(timer2);

  	final hash_ops HO;
  	
		HO = new hash_ops(fDS, h1, false, "\t", true, this, fToSD);
		
		final boolean no_photo = fDS.isCON() && !h1 && fDS.engCRC;
		
		try
		{
    	Time_BEGIN("hash sort");
    	if(sort) Collections.sort(I);
    	Time_END("hash sort");
    	
			int n = 0;
			
			list_util it = new list_util<dat_elem>(I);
			
			final int dat_elem_Cnt = it.size();
			if(fToSD) DebugDB(timer2, size_(dat_elem_Cnt));
			
			while(it.hasNext())
			{
				dat_elem d = (dat_elem)it.next();
				
				if(fDBG) DebugDB(timer2, ic_(n) + Ass("mime", d.mimeN) +" / "+ Ass("d.dID", d.dID));
				
				if(d.dID >= 0 && d.mimeN != 0)
				if(!no_photo || (d.mimeN != 2))
				{
					if(h1)
					{
						HO.sb.append(n == 0 ? "" : "\n");
						HO.sb.append(d.mimeN);
						
						HO.hFirst = false;
					}
					else
					{
						if(fToSD) HO.name = "*MIME*";
						HO.HashStep("" + d.mimeN);
					}
					
					list_util dat_leaf_Li = new list_util<dat_leaf>(d.leaf_hd);
					
					while(dat_leaf_Li.hasNext())
					{
						dat_leaf leaf = (dat_leaf)(dat_leaf_Li.next());
						
						if(leaf.l_ID >= 0)
						if(leaf.l_BLOB == null)
							HO.H(leaf.l_ID, leaf.l_Value, fToSD ? oDatKey[leaf.l_ID] : null);
					}
					
					n++;
				}
			}
			
			// An empty h1 text becomes "-" so the digest input is never empty.
			if(n == 0 && h1) HO.sb.append("-");
			
			HO.H1_doit();
			
			if(enabled.hash_data && h1)
			{
				WriteHash(HO);
			}
		}
		catch(Exception e) { if(fDBG) DebugStack(timer2, e); }
  	
		Time_END(timer2);
  	
  	return(HO.h);
  }
  
  /**
   * Hashes subject under index 1 and the text under index 2, and saves the hash file when
   * hash_data is enabled.
   */
  protected long GetNotesHash(final String subject, final String plain_text, final boolean fToSD)
  {
  	Time_BEGIN("GetNotesHash");
  	
  	final hash_ops HO;
  	
		HO = new hash_ops(fDS, true, true, "\n", false, this, fToSD);
		
		try
		{
			final String key2 = "subject";
			final String key3 = "text";
			 
			HO.H(1, subject, key2);
			HO.H(2, plain_text, key3);
			
			HO.H1_doit();
			
			if(enabled.hash_data)
			{
				WriteHash(HO);
			}
		}
		catch(Exception e) { if(fDBG) DebugStack("GetNotesHash", e); }
		
		Time_END("GetNotesHash");
		
		return(HO.h);
  }
  
  /**
   * Sort mode 11 when fDBn is 3, otherwise 3; accounts without a HIF_acc are ignored.
   */
  public void SortHIF(final String info, final account acc, final boolean debug)
  {
  	if(debug) DebugDB(info, "SortHIF "+ account.disp(acc), debug);
  	
  	final HIF_acc ca = AccHIF(acc);
  	if(ca == null) return;
  	
  	final boolean trans = (fDBn == 3);
  	ca.sort(trans ? 11 : 3);
  }
  
	/**
	 * Applies a mode to matching entries and returns the match through ha.c. With marked it checks
	 * only that entry. Otherwise it walks ca.u from the current position; with neither iID nor aID
	 * (fForce) every entry is updated and ha.c ends null, otherwise the walk stops at the first
	 * match. A forced 'D' also clears the server part.
	 */
	private void MarkHash_loc(final HIF_acc ca, final HIF_elem marked, final char mode, final String iID, final String aID, final long h, final String tit, final haParams ha)
	{
		final String timer = TAG_MH_l +"_"+ mode;

		if(fDBG) DebugDB(TAG_MH_l, iID_(iID) +" "+ aID_(aID) +" "+ mode_(mode) +" / "+ ca.acc.disp());

		if(ca == null) return;

		if(fDS == datastore.ds_CON && !enabled.useContactsHash)  return;
		if(fDS == datastore.ds_EVENTS && !enabled.useCalendarHash) return;
		
		final boolean fFirst = (marked != null);

		final boolean fForce = empty(iID) && empty(aID) && !fFirst;
		final boolean set_h  = !fForce && h != 0;

		final boolean del_all = fForce && (mode == 'D');
		
		if(del_all) 
		{
			if(fDBG) DebugExotic(TAG_MH_l, HIF_info(ca.acc));
			ca.clrSrv(); // clear server part
			if(fDBG) DebugDB(TAG_MH_l, HIF_info(ca.acc));
		}
		
		Time_BEGIN(timer);
		
		int nStep = 0;
		HIF_elem elem = marked, first = null;
		boolean hIF_marked_already = true;
		int leng = 0;

		while(true)
		{
			nStep++;
			
			if(!fFirst)
			{
				// walk on from the current position, wrapping around once
				boolean hasNext = ca.u.hasNext();
				// The walk restarts from the head once and stops on reaching the first visited
				// entry; with the cursor at entry 3 of 5 it visits 3, 4, 5, 1, 2.
				if(!hasNext && hIF_marked_already)
				{ ca.u.start(); hasNext = ca.u.hasNext(); hIF_marked_already = false; }
				
				if(!hasNext) { elem = null; break; }
				elem = ca.u.next();
				
				if(first == null) { first = elem; leng++; }
				else
				{
					if(first == elem) { elem = null; break; }
					leng++;
				}
			}
			
			// Entries already in 'D' or 'k' are skipped, and a forced delete sets them to 'Z'.
			if(elem.is_mode('D') || elem.is_mode('k'))
			{
				if(del_all) elem.set_mode('Z');
				if(fFirst) { elem = null; break; }
				continue;
			}
					
			if(!fFirst || !fForce)
			{
				final boolean Is = (empty(iID) || eq(elem.iID, iID)) && (empty(aID) || eq(elem.aID, aID));
				
				if(!Is) { if(fFirst) { elem = null; break; } continue; }
			}

			if(fDBG && (leng > 1 || !hIF_marked_already)) DebugDB(TAG_MH_l, "multi: "+ iID_(iID) +" "+ n_(leng) + SP___BoO("first", hIF_marked_already));
			
			// -1 for contacts, otherwise ha.size(); written as text into rTxt below when any time
			// data or a non-negative size is present.
			final long rTxt_use = (fDS == datastore.ds_CON) ? -1L : ha.size();
			final boolean hasRTXT = !empty(ha.rTxt) && !eq(ha.rTxt, -1L);
			
			final boolean del = cMode.is_del(mode);

			if(!del && tit != null) elem.title = tit;
			
			if(!del || mode == 'd')
			{
				final String ot_a = ha.rr;
				
				if(set_h || !empty(ha.org)) elem.ha.org = ha.org;
				if(set_h || ha.oTIM != null || !empty(ot_a)) elem.set_ot_rr(ha.oTIM, ot_a);
				if(set_h || ha.sBEG != null) elem.ha.sBEG.assign(ha.sBEG);
				if(set_h || ha.sEND != null) elem.ha.sEND.assign(ha.sEND);
				if(set_h || hasRTXT) elem.ha.rTxt = ha.rTxt;
				if(set_h || ha.oTIM != null || !empty(ot_a) || rTxt_use >= 0) elem.ha.rTxt = "" + rTxt_use;
			}
			
			// Entries in 'i' keep their mode unless a 'D' arrives. 'C' becomes 'U' with a known
			// hash or 'I' otherwise, and 'c' becomes 'u' only with a known hash outside slow sync
			// or server reload; forced deletes end as 'Z' or 'z'.
			if(!elem.is_mode('i') || mode == 'D')
			{
				final char old_m = elem.mode();
				elem.set_mode(mode);
				
				switch(mode)
				{
					case 'C':
						if(old_m == 'I') elem.set_mode('I');
						else
						{
							ca.incCnt('C');
							elem.set_mode(elem.h != 0 ? 'U' : 'I');
						}
						break;
					case 'D': case 'K':
						ca.incCnt('D');
						if(fForce) elem.set_mode('Z');
						break;
					case 'I': case 'U':
						ca.incCnt('C');
						break;
					case 'i': case 'u':
						ca.incCnt('c');
						break;
					case 'k': case 'd':
						ca.incCnt('d');
						if(fForce) elem.set_mode('z');
						break;
					case 'c':
						if(old_m == 'i') elem.set_mode('i');
						else
						{
							ca.incCnt('c');
							elem.set_mode((elem.h != 0 && !fDS.slowSync() && !fDS.reloadSrv()) ? 'u' : 'i');
						}
						break;
				}
			}

			if(set_h) elem.h = h;

			if(fDBG)
			{
				DebugExotic(TAG_MH_l, elem.disp_more());
				DebugExotic(TAG_MH_l, HIF_info(ca.acc));
			}
			
			// Only the forced walk continues past a match.
			if(!fForce) break;
		}
		
		Time_END_n(timer, nStep);
		
		ha.c = fForce ? null : elem;
	}
	
	/**
	 * Forced 'D' without IDs: with a specific account it clears that account and returns 0; with a
	 * null or any account every in-use account is cleared and the result is 404, since ha.c stays
	 * null.
	 */
	protected short MarkHash_DelAll(final account acc)
	{ return(MarkHash('D', (String)null, null, (long)0, acc, "")); }
	
	public short MarkHash(final char mode, final String iID, final String aID, final long h, final account acc, final String tit)
	{ return(MarkHash(mode, iID, aID, h, acc, tit, haParams.haZ())); }
								
  /**
   * doCre_hif is set for modes 'I', 'J', 'F', 'm' and 'q'. For a null or any account, the first
   * in-use account where an entry matches, or where creation happens, is copied into acc_use and 0
   * is returned, otherwise 404. A specific account goes to the HIF_acc overload.
   */
  protected short MarkHash(char mode, String iID, String aID, long h, account acc, String title, final haParams ha)
  {
  	if(fDBG)
  	{
  		DebugBlock("MarkHash", Apo(mode) +" "+ iID_(iID) +" / "+ aID_(aID) + Sl___Apo("title", title));
  	}
  	
  	boolean accOff_for_all = (acc == null || acc.any);
  	
  	doCre_hif = (mode == 'I' || mode == 'J' || mode == 'F' || mode == 'm' || mode == 'q');
						
		///////////////////////////////////////////
		// Log
		
		if(fDBG)
		{
			DebugDB("MarkHash", mode_(mode) +" "+ Bo("any", accOff_for_all) + Sl___Apo("title", title));

			DebugDB("MarkHash", Apo("org", ha.org) +" / "+ Ass("rTxt", ha.rTxt));
			DebugDB("MarkHash", Apo("rr", ha.rr));
		}
		
		///////////////////////////////////////////
		
	  short getnextID_status;

  	list_util<HIF_acc> ca_Li = list_util_hif_hd();
		// An empty account list gets an in-use account with null name and type, so the loop below
		// has something to visit.
		if(ca_Li.size() <= 0) ca_Li.insert(new HIF_acc(new account(null, null), true, fDS));
			
		if(accOff_for_all)
		{
			final account acc_use = (acc == null) ? new account() : acc;
			
			getnextID_status = 404;
			
			for(HIF_acc ca_next: ca_Li.li)
	  	{
	  		final HIF_acc ca = ca_next;
	  		if(!ca.inUse) continue;

	  		if(!doCre_hif)
	  		{
					MarkHash_loc(ca, null, mode, iID, aID, h, title, ha);
	      	if(ha.c != null)
	      	{
	      		acc_use.assign(ca.acc);
	      		getnextID_status = 0;
	      		break;
	      	}
	  		}
	  		
	  		if(doCre_hif)
	      {
					CreHIF(ca, mode, iID, aID, h, title, ha);
	        acc_use.assign(ca.acc);
	        getnextID_status = 0;
	        break;
	      }
	  	}
		}
		else
		{
			if(fDBG) DebugExotic("MarkHash", account.disp_ext(acc));
			final HIF_acc ca = AccHIF(acc);
			
			if(fDBG) DebugExotic("MarkHash", Ass("ca", ca) +" / "+ ((ca == null) ? "-" : account.disp_ext(ca.acc)));
			getnextID_status = MarkHash(mode, iID, aID, h, ca, null, title, ha);
		}
		
  	if(fDBG) DebugEndBlock("MarkHash");
  	return(getnextID_status); 
  }
	
	protected short MarkHash(char mode, final ItemID iID, final long h, final account acc, final String title)
	{ return(MarkHash(mode, iID, h, acc, title, haParams.haZ())); }
	
  /**
   * An empty ItemID returns 404 at once; a null one searches without an iID.
   */
  protected short MarkHash(char mode, final ItemID iID, final long h, final account acc, final String title, final haParams ha)
  {
  	String sID = null;
  	if(iID != null)
  	{
  		if(empty(iID)) return(404);
  		sID = iID.item;
  	}
  	
  	return(MarkHash(mode, sID, (String)null, h, acc, title, ha));
  }
  
  /**
   * Returns 404 for a missing or unused account and 0 otherwise. 'Z' without a matching entry
   * switches to creation. After the update, 'R' with no match or with zero h leaves doCre_hif set,
   * so the caller can see that the entry must still be created.
   */
  protected short MarkHash(char mode, final String iID, final String aID, final long h, final HIF_acc ca, final HIF_elem elem, final String title, final haParams ha)
  {
  	if(ca == null) return(404);
  	if(!ca.inUse) return(404);
		
  	if(mode == 'R') doCre_hif = false;
  	
  	if(fDBG)
		{
			final String info = Apo(mode) +" / "+ account.disp(ca.acc) +" / "+ iID_(iID) +" / "+ aID_(aID) +" / "+ Bo("doCre_hif", doCre_hif) +" / "+ Bo("ca", ca != null) +" / "+ Bo("sUID_cre", ha.sUID_cre);

			DebugDB("MarkHash", info);
		}
			
		HIF_elem cur_elem = elem;
  	
		if(cur_elem == null && (mode == 'Z'))
		{
			cur_elem = HIF_acc.get_elem(ca, iID, aID, false);
			if(cur_elem == null) doCre_hif = true;
		}
		
    if(doCre_hif) CreHIF(ca, mode, iID, aID, h, title, ha);
    else
    {
    	Time_BEGIN("MarkHash_loc");
  		MarkHash_loc(ca, cur_elem, mode, iID, aID, h, title, ha);
  		cur_elem = ha.c;
  		Time_END("MarkHash_loc");
  		
    	if(mode == 'R' && cur_elem == null)
      {
    		doCre_hif = true;
      }
    	
    	///////////////////////////////////////////
  		// Log
    	if(fDBG) DebugDB("MarkHash", Bo("c", cur_elem != null) +" / "+ Ass("c.h", cur_elem == null ? 0L : cur_elem.h) +" / "+ mode_(mode));
  		///////////////////////////////////////////
    }
    
  	if(mode == 'R' && cur_elem != null && cur_elem.h == 0)
  		doCre_hif = true;

  	return(0);
  }
  
	/**
	 * Contract as used above: cmp_elems returns 1 to delete c1, another non-zero value to delete
	 * c2 (-1 also ends c1's comparisons), and 0 for no duplicate; del_elem and tch_elem return
	 * counts that are summed, and get_elem receives -1 from Combis or a running index and a final
	 * null from PreLoad.
	 */
	protected abstract int cmp_elems(final account acc, HIF_elem c1, HIF_elem c2);
	protected abstract int del_elem(final account acc, final HIF_elem c);
	protected abstract int tch_elem(final account acc, final HIF_elem c);
	protected abstract void get_elem(final account acc, final HIF_elem c, final int c_pos);
}
