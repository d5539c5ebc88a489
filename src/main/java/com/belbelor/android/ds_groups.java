/*
 * Resolves which account a record should be written to by matching the record's category values
 * against contact group names. init loads the groups of each account element, the groups of the
 * aggregate account aAcc, and the full group table fGrpArr. The Group* accessors then read columns
 * of fGrpArr by group index. GetAccountInfo is the entry point: it picks a starting account into
 * rAcc and, when more than one account is in use, tries AccountFit in default-only mode, then
 * AccountFit for any account, then GroupFit. Each of these may overwrite rAcc with the account of
 * a matching group.
 */
package com.belbelor.android;

import com.belbelor.AccElement;
import com.belbelor.VAR_module;
import com.belbelor.account;
import com.belbelor.dat_arr;
import com.belbelor.datastore;

import java.util.Iterator;

public abstract class ds_groups extends ds_hif {

	private static final String TAG_C = "ds_groups"; 
	private static String TAG_S(String s) { return TAG_C + "." + s; }
	
	protected ds_groups(datastore dstore) { super(dstore.dsName, dstore); }

	protected ds_groups(VAR_module u) { super(u); }

	/**
	 * Result of GetAccountInfo; it is reset on every call and replaced whenever a matching group
	 * is found.
	 */
	protected account rAcc = new account();
	/**
	 * Aggregate account; groups owned by it count as owned by any account in MyGroupAcc.
	 */
	protected account aAcc = new account("vnd.sec.contact.agg.account_name", "vnd.sec.contact.agg.account_type");
	protected dat_arr rAgg = null;

	@Override
	protected void init() {

		if (fDBG) DebugBlock("init");

		super.init();

		// For each account element, its own group list is loaded, and gID and cnt are sized to
		// that list's group count.
		int i, n = fDSi.d_len();
		for (i = 0; i < n; i++) {
			AccElement E = fDSi.aE[i];
			util_groups.Get_Groups(E.grp, E.acc);
			int cntN = E.cntN();
			E.gID = new int[cntN];
			E.cnt = new int[cntN];
			}

		rAgg = new dat_arr();

		util_groups.Get_Groups(rAgg, aAcc);
		// fGrpArr must be loaded before any Group* accessor is used, so GetGroups runs last in
		// init.
		GetGroups();

	 	if (fDBG) DebugEndBlock("init");
		}

	protected void GetGroups() {

		// A null account loads groups for all accounts into fGrpArr.
		util_groups.Get_Groups(fGrpArr, null);
		}

	/**
	 * Returns -1 when fGrpArr holds no array, so loops bounded by it run zero times.
	 */
	protected int GroupN() { return !fGrpArr.withArr() ? -1 : fGrpArr.cntN(); }
	protected boolean GroupBad(int j) { return !fGrpArr.cnt_range(j); }

	/**
	 * Out-of-range indexes give null here and "" from GroupV, so GroupID becomes atoi("").
	 */
	protected account GroupAcc(int j) { return GroupBad(j) ? null : new account(fGrpArr, j, true, false); }
	protected String GroupV(int i, int j) { return GroupBad(j) ? "" : fGrpArr.get(i, j); }

	/**
	 * Column 0 holds the group id, column 3 the title and column 4 the notes.
	 */
	protected int GroupID(int j) { return atoi(GroupV(0, j)); }
	protected String GroupTitle(int j) { return GroupV(3, j); }
	protected String GroupNotes(int j) { return GroupV(4, j); }
	protected boolean IsSYS(int j) { return util_groups.IsSYS(GroupNotes(j)); }
	protected boolean IsEXT(int j) { return util_groups.IsEXT(GroupNotes(j)); }
	protected boolean IsACC(int j) { return util_groups.IsACC(GroupNotes(j)); }

	protected String GroupName(int j) {
		String title = GroupTitle(j);
		String notes = GroupNotes(j);
		String t = CutBegin(title, "System Group: ");
		if (empty(t)) return "";
		// A "My Contacts" title whose notes also mark it as the "My Contacts" system group gets no
		// name, so category values are never matched to it by name.
		if (eq(t, "My Contacts") && eq(notes, "System Group: My Contacts")) return "";
		return t;
		}

	private boolean MyGroupAcc(int j, account a) {
		return util_groups.IsMyGroupAccount(fGrpArr, j, a)
			|| util_groups.IsMyGroupAccount(fGrpArr, j, aAcc);
		}

	/**
	 * Returns the first index whose id equals iByID and whose account is a or aAcc, or -1.
	 */
	protected int MyGroupIndex(int iByID, account a) {
		int i_my, n;
		for (i_my = 0, n = GroupN(); i_my < n; i_my++)
			if (iByID == GroupID(i_my) && MyGroupAcc(i_my, a)) return i_my;
		return -1;
		}

	protected int MyRowIndex(String title, account a) {
		int i_my;
		int n;

		// Both the plain and the "System Group: "-prefixed form are tried, e.g. "Family" is
		// compared as "Family" and as "System Group: Family", ignoring case.
		String gName = title, gTitle = title;

		if (util_groups.IsSYS(title)) {
			gName = CutBegin(gTitle, "System Group: ");
			} 
		else {
			gTitle = "System Group: " + gTitle;
			}

		for (i_my = 0, n = GroupN(); i_my < n; i_my++) if (MyGroupAcc(i_my, a)) {
			String t = GroupTitle(i_my);
			if (eqIgnore(t, gName)) return i_my;
			if (eqIgnore(t, gTitle)) return i_my;
			}

		return -1;
		}

	 /**
	  * Used only in debug output.
	  */
	 private int NCat() { int n = 0; for (dat_elem E : fUP_dat) if (E.isCat()) n++; return n; }

	private void AccountAssign(String where, int j) {
		final String tag = TAG_S("AccountAssign");
		// A negative j leaves rAcc unchanged and only logs.
		if (0 <= j) rAcc = GroupAcc(j);
		if (fDBG) DebugDB(tag, Ass(where, j) + " / " + rAcc.disp());
		}

	/**
	 * True only when val equals the group name ignoring case and the group's account is rAcc (def)
	 * or any in-use account of fDSi.
	 */
	private boolean AccountInUse(String val, int j, boolean def) {
		final String tag = TAG_S("AccountInUse");
		if (!eqIgnore(val, GroupName(j))) return false;
		account a = GroupAcc(j);
		String s = Apo(val) + " " + n_(j) + " " + Parans(GroupID(j));
		if (def) {
			boolean b = a.equals(rAcc);
			if (b && fDBG) DebugExotic(tag, s + " " + Parans("default") + " / " + a.disp());
			return b;
			}
		if (fDBG) DebugExotic(tag, s + " / " + a.disp_name());
		for (int i = 0; i < fDSi.d_len(); i++) if (fDSi.inUse(i))
			if (a.equals(fDSi.acc(i))) {
				if (fDBG) DebugExotic(tag, s + " " + i_(i) + " / " + a.disp());
				return true;
				}
		return false;
		}

	/**
	 * The first group that matches and is marked as an account group by IsACC decides rAcc.
	 */
	private boolean AccountInUse(String s, boolean def) {
		for (int j = 0, n = GroupN(); j < n; j++)
			if (AccountInUse(s, j, def)) if (IsACC(j)) {
				AccountAssign("i", j);
				return true;
				}

		return false;
		}


	private static String firstLeafValue(dat_elem E) { 
		Iterator<dat_leaf> it = E.leaf_hd.iterator();
		if (it.hasNext()) return it.next().l_Value;
		return null;
		}

	private boolean AccountFit(boolean def) {
		final String tag = TAG_S("AccountFit");
		for (dat_elem E : fUP_dat) { 
			if (!E.isCat()) continue;
			if (fDBG) DebugExotic(tag, E + " / " + E.dID);
			String val = firstLeafValue(E);
			// A category without a leaf aborts the whole search instead of being skipped.
			if (null == val) return false;
			if (fDBG) DebugDB(tag, "(MEMBER): " + Apo(val) + " / " + Bo("defaultOnly", def));
			if (AccountInUse(val, def)) return true;
			}
		if (fDBG) DebugExotic(tag, Bo("defaultOnly", def) + " / " + "no member");
		return false;
		}

	private boolean SameAccount(int j1, int j2) {
		return GroupAcc(j1).equals(GroupAcc(j2));
		}

	/**
	 * Per category it counts matching groups (cntA) and those whose notes do not start with
	 * "External: " (cntS). Example: "Work" matches only group 2 in account A, so j_strongS is 2.
	 * If "Home" then matches only group 5 in account B, fit turns false and the method returns
	 * false. If group 5 is also in account A, rAcc becomes account A.
	 */
	private boolean GroupFit(account aDef) {
		final String tag = TAG_S("GroupFit");
		int j, n = GroupN();
		int j_anyS = -1, j_strongS = -1;
		int j_anyL = -1, j_strongL = -1;
		for (dat_elem E : fUP_dat) {
			if (!E.isCat()) continue;
			String val = firstLeafValue(E);
			if (null == val) return false;
			if (fDBG) DebugDB(tag, "(MEMBER): " + Apo(val));
			int cntA = 0, j_anyL1 = -1;
			int cntS = 0, j_strongL1 = -1;
			for (j = 0; j < n; j++)
				if (AccountInUse(val, j, false)) {
					if (fDBG) DebugExotic(tag, Apo(val) + " " + Ass("j", j) + " / " + GroupAcc(j).disp_name());
					cntA++; if (j_anyL1 < 0) j_anyL1 = j;
					if (!SameBegin(GroupNotes(j), "External: ")) { cntS++; if (j_strongL1 < 0) j_strongL1 = j; }
					}
			boolean fit = true;
			// This runs before j_strongS is set from the current category, so the first unique
			// strong match never conflicts with itself.
			if (cntS == 1 && 0 <= j_strongS && !SameAccount(j_strongS, j_strongL1)) fit = false;
			if (cntA == 1 && j_anyS < 0) j_anyS = j_anyL1;
			if (cntA >= 2 && j_anyL < 0) j_anyL = j_anyL1;
			if (cntS == 1 && j_strongS < 0) j_strongS = j_strongL1;
			if (cntS >= 2 && j_strongL < 0) j_strongL = j_strongL1;
			if (fDBG) DebugExotic(tag, Apo(val)
				+ " / cnt any/strong: " + cntA + " / " + cntS
				+ " / j_anyL/G/SV: " + j_anyL1 + " / " + j_anyS + " / "
				+ j_anyL
				+ " / j_strongL/G/SV: " + j_strongL1 + " / " + j_strongS + " / "
				+ j_strongL + " / " + Bo("fit", fit));
			if (!fit) return false;
			}
		// A unique strong match wins; an ambiguous strong match blocks the weaker rules, and
		// likewise for any match.
		if (0 <= j_strongS) { AccountAssign("j_strongG", j_strongS); return true; }
		if (0 <= j_strongL) return false;
		if (0 <= j_anyS) { AccountAssign("j_anyG", j_anyS); return true; }
		if (0 <= j_anyL) return false;

		// Only reached when no category matched a group; j_anyS is negative, so AccountAssign
		// below only logs, and rAcc stays aDef or the account chosen earlier.
		if (null != aDef) rAcc = aDef;

		AccountAssign("j_anyG", j_anyS);
		return true;
		}

	protected boolean GetAccountInfo(account aDef) {
		final String tag = TAG_S("GetAccountInfo");
		rAcc = new account();
		int len = fDS.accs.cntN();
		// The sealed account index is used while the seal is in use. Otherwise the no-match index
		// is used, or -1 without fDSi, and n_remote() replaces it when the separate index is not
		// in use.
		int j = fDS.sealed_1.i;
		if (!fDS.inUse_seal()) {
			if (null == fDSi) j = -1;
			else j = fDS.u.noMatchIndex;
			if (fDS.i_sp_active() && !fDS.sepa_inUse(j)) j = fDS.n_remote();
			}

		if (fDBG) DebugExotic(tag, Ass("seal1", fDS.sealed_1) + " / " + Ass("len", len) + " / " + Ass("j", j));
		// Without accounts, true is returned with an empty account.
		if (0 == len) return true;
		if (0 <= j && fDS.inUse(j)) {
			rAcc = new account(fDS.accs, j);
			int n = 0;
			for (int i = 0; i < len; i++) if (fDS.inUse(i)) n++;
			if (fDBG) DebugDB(tag, rAcc.disp() + " " + Ass("n", n));
			// A single in-use account needs no category matching.
			if (n == 1) return true;
			if (fDBG) DebugDB(tag, Ass("NCat", NCat()));
			if (AccountFit(true)) return true;
			if (AccountFit(false)) return true;
			if (GroupFit(aDef)) return true;
			if (fDBG) DebugDB(tag, "no fit");
			// True even without a fit; rAcc then stays the account at j, since the fit methods
			// assign only on success.
			return true;
			}
		if (fDBG) DebugExotic(tag, "no match " + j_(j));
		return false;
		}
	}
