package com.belbelor;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import com.belbelor.android.HIF_elem;
import com.belbelor.android.aif_elem;
import com.belbelor.android.cur_event;
import com.belbelor.android.cur_util;
import com.belbelor.android.dat_elem;
import com.belbelor.android.evt;
import com.belbelor.android.exd;
import com.belbelor.android.geo;
import com.belbelor.android.haParams;
import com.belbelor.android.oInfo;
import com.belbelor.android.tzTime;
import com.belbelor.android.util;
import com.belbelor.android.util_evt;
import com.belbelor.android.util_info;
import java.util.LinkedList;

class ac_calendar extends util_evt
{

	private boolean fAllDay, forcedBreak;

	private void TouchTitle(oInfo oI, String title, boolean DBG)
	{
		boolean dbg = (fDBG || DBG);
		String iID = oI.iID;
		String aID = oI.a.aID;
		int cID = oI.a.cID;
		HIF_elem h = get_elem(MyAcc(cID), iID, null);
		String h1 = "---";
		String h0 = "---";
		if (h != null)
		{
			h0 = "" + h.h;
			if (dbg) DebugDB("TouchTitle", iID_(iID) + " " + aID_(aID) +
					" / " + iID_(h.iID) + " " + aID_(h.aID) +
					" / " + h0 + " / " + Apo(h.title), DBG);
		}
		if (dbg) DebugDB("TouchTitle", Apo(oI.sum) + " => " + Apo(title), DBG);
		fCV = new ContentValues();
		ToDat("title", title);
		int n;
		try
		{
			Uri uri = Uri.withAppendedPath(evtURI, iID);
			uri = SyncAdapterUri_cID(uri, cID, false);
			if (dbg) DebugDB("TouchTitle", util.url_(uri), DBG);
			cur_util cu = new cur_util(uri, evt.PROJ(), Ass("calendar_id", cID));
			if (dbg) DebugDB("TouchTitle", size_(cu.cnt), DBG);
			while (cu.CStep())
			{
				// Each row is hashed with the new title before the update writes it, and h.h ends
				// up with the hash of the last row.
				cur_event e = new cur_event(this, cu.cur, "", false);
				e.sum(title);
				long hash = e.GetHash(oI.a);
				h1 = "" + hash;
				if (h != null) h.h = hash;
			}
			n = util_info.appResolver.update(uri, fCV, null, null);
		}
		catch (Exception ex)
		{
			DebugStack("TouchTitle", ex, DBG);
			n = 0;
		}
		if (dbg) DebugDB("TouchTitle", iID_(iID) + " / " + cID_(cID) +
				" " + Ass("rslt", n), DBG);
		if (dbg) DebugDB("TouchTitle", oI.a.hash + " / "
				+ h0 + " => " + Ass("h", h1), DBG);
		// The in-memory summaries change even when the update failed and n is 0.
		oI.sum = title;
		oI.a.sum = title;
	}

	private void TouchEx(String evID, int cID, tzTime cAP, tzTime EX,
			tzTime Orig, aif_elem a, int nRe,
			boolean fAv, boolean isMT, boolean ALL_DAY)
	{
		fCV = new ContentValues();
		String gUID = null;
		if (a != null)
		{
			gUID = a.gUID;
		}
		String sum = "?";
		if (a != null) sum = a.sum;
		Time_BEGIN_blk("TouchEx", iID_(evID) + " / " + cAP.disp()
				+ " / " + Apo(sum));
		if (fDBG)
		{
			DebugDB("TouchEx", Bo("a", a != null) + " " +
					Bo("makeInvisible", fAv) + " " + gUID_(gUID));
		}
		String syID = "";
		boolean cv = ToDat_exc(Orig, syID, a,
				!empty(gUID));
		long cAP_ = cAP.TimeMilli();
		long e_AM = EX.TimeMilli();
		boolean fAc = false;
		// fAc is true only when fAv is set and either isMT or the exception data was written.
		if (fAv && (isMT || cv)) fAc = true;
		ToDat_evs(fAc);
		// start at the original time if there is one, else at cAP
		long b_AM = cAP_;
		if (fAv)
		{
			long o_AM = Orig.TimeMilli();
			if (o_AM != 0)
			{
				b_AM = o_AM;
				// When fAv is set and an original time exists, the end is rebuilt from the
				// original start: 86400000 ms is 24 hours for all-day and 3600000 ms is one hour
				// otherwise, so the passed EX end is dropped.
				e_AM = o_AM + (ALL_DAY ? 86400000L : 3600000L);
				ToDatBo("allDay", ALL_DAY);
				ToDat_TZ(Orig, false, ALL_DAY, true);
			}
		}
		WriteTime(b_AM, e_AM, ALL_DAY, false, fAc);
		Time_BEGIN("TouchEx upd");
		int n;
		try
		{
			Uri uri = Uri.withAppendedPath(evtURI, evID);
			if (fDBG) DebugDB("TouchEx", util.url_(uri));
			uri = SyncAdapterUri_cID(uri, cID, false);
			if (fDBG) DebugDB("TouchEx", util.url_(uri));
			n = util_info.appResolver.update(uri, fCV, null, null);
		}
		catch (Exception ex)
		{
			DebugStack("TouchEx", ex);
			n = 0;
		}
		Time_END("TouchEx upd");
		// This runs whether or not the update succeeded.
		elc_EndU(evID);
		if (fDBG) DebugDB("TouchEx", iID_(evID) + " / " + cID_(cID) +
				" " + Ass("rslt", n));
		// Reporting happens only for a positive nRe.
		if (nRe > 0) SDK_time.fReporting.Report('x', fDS, nRe, 0);
		Time_END_blk("TouchEx");
	}

	private void DatToEng_CLASS(boolean ToEng)
	{
		if (!ToEng) return;
		int iC = oo.vis;
		int vis;
		if (evt.withVis) vis = KDatI(iC);
		else vis = 0;
		// A zero visibility, which is always the case without evt.withVis, falls back to 2 under
		// profile.visPRIV and 3 otherwise.
		if (vis == 0) vis = (profile.visPRIV ? 2 : 3);
		ToEng(iC, 0, vis);
		if (fDBG) DebugDB("DatToEng_CLASS", Ass(iC, 0, vis));
	}

	private void DatToEng_TRANSP(boolean ToEng)
	{
		if (!ToEng) return;
		int iC = oo.transp;
		int transp = KDatI(iC);
		// The value is clamped to 0..3 first, e.g. 5 becomes 3, which WP keeps while other setups
		// turn it into 0.
		transp = lim(transp, 0, 3);
		// WP swaps 1 and 2; otherwise everything except 1 becomes 0
		if (setup.isWP)
		{
			if (transp == 1) transp = 2;
			else if (transp == 2) transp = 1;
		}
		else if (transp != 1) transp = 0;
		ToEng(iC, 0, transp);
		if (fDBG) DebugDB("DatToEng_TRANSP", Ass(iC, 0, transp));
	}

	private void EngToDat_TRANSP()
	{
		int buI = EtoD_TRANSP(EngI("TRANSP"));
		ToDatL(custom.DAT_trn(), buI);
	}

	private void UpdateDB(int cID, String evID)
	{
		ContentValues cv = new ContentValues();
		cv.put("calendar_id", Integer.valueOf(cID));
		Uri uri = Uri.withAppendedPath(SyncAdapterUri_cID(evtURI, cID, false), evID);
		if (fDBG) DebugDB("UpdateFields", util.url_(uri));
		int n = util_info.appResolver.update(uri, cv, null, null);
		if (fDBG) DebugDB("UpdateFields", Ass("rslt", n));
	}

	private String get_accName(int cID)
	{
		String ac = "";
		dat_arr asA = fDS.accs;
		int j, n = asA.cntN();
		for (j = 0; j < n; j++)
			if (fDSi.is_cID(cID, j, false))
			{
				ac = asA.get(5, j);
				break;
			}
		return ac;
	}

	@Override
	protected short ReadFields(ItemID id, boolean copyToEng)
	{
		if (empty(id)) return 404;
		String its = "";
		aif_elem a = aif.GetAIF(id, false, false);
		if (a == null) its = "?"; else its = a.iID;
		// A missing aif entry becomes "?" and yields 404, as does an entry whose iID is literally
		// "?".
		if (eq(its, "?")) return 404;
		try
		{
			Uri qU = Uri.withAppendedPath(evtURI, its);
			fCur = util_info.appResolver.query(qU, evt.PROJ(), null, null, null);
		}
		catch (Exception ex)
		{
			DebugStack("ReadFields", ex);
			// forcedBreak stays set after this, so every later ReadFields on this object returns
			// 420 as well.
			forcedBreak = true;
		}
		if (fCur == null || forcedBreak)
		{
			DebugDB("ReadFields", "forcedBreak: " + id.PairInfo("aID"));
			// The cursor may exist even when forcedBreak is set, so it is closed here before the
			// early return.
			if (fCur != null) fCur.close();
			uiapp.fBreak = true;
			uiapp.fMem = true;
			return 420;
		}
		if (!fCur.moveToFirst())
		{
			// event row not found
			fCur.close();
			return 404;
		}
		String sum, origEv;
		int cID = DatI("calendar_id");
		int iC = fDS.accs.get_i(cID);
		String accName = fDS.accs.Dat_Acc(iC);
		sum = KDat(oo.sum);
		a.sum = sum;
		origEv = KDat(oo.origEV);
		tzTime Orig = get_ORG(fCur);
		if (Orig.is_valid())
		{
			exd sE = exd.fnd_sUID(a.sUID);
			if (sE != null)
			{
				oInfo oi = oInfo.fnd_iID(sE.orig, its);
				if (oi != null)
				{
					oi.offs_corr(sE.bTIM);
				}
			}
		}
		if (fDBG)
		{
			DebugBlock("ReadFields", iID_(its) + " / " +
					id.PairInfo(null, sum));
			DebugDB("ReadFields", Apo("oEV", origEv));
			DebugDB("ReadFields", Orig.disp("oTIM") + " " + Bo("copyToEng", copyToEng));
		}
		a.oTIM.assign(Orig);
		fErr = 0;
		fRD_ID = id.item;
		fRD_dat = new LinkedList<dat_elem>();
		fActM = new dat_elem(1, atoi(id.item), 0);
		fRD_dat.add(fActM);
		fIndM = 0;
		fMergeM = true;
		if (fDBG) DebugDB("ReadFields",
				Apo("DAT_id", "_id") + " / " +
						Apo("URL_id", evt.PROJ()[9]) + " / " +
						Bo("fWithURL", evt.withURL) + " / " +
						Bo("fWithVis", evt.withVis));
		if (evt.withURL) Dat_ToLeaf(oo.url);
		else CreateLeaf(oo.url, "");
		Dat_ToLeaf(oo.sync_id);
		Dat_ToLeaf(oo.origEV);
		if (copyToEng) ToEng("UID", a.sUID);
		// Without copyToEng the all-day flag comes from the field fAllDay and not from the row.
		boolean ALL_DAY = fAllDay;
		if (copyToEng)
		{
			ALL_DAY = ReadDT(Orig.is_valid());
		}
		String RR = GetRR(ALL_DAY);
		// Exception dates are read only for recurring rows, that is, when RR is non-empty.
		if (!empty(RR)) ReadExDates(a, ALL_DAY, copyToEng);
		if (Orig.is_valid())
		{
			CreateLeaf(oo.origTIM_int, Orig.time);
			CreateLeaf(oo.origAllDay, Orig.tz);
		}
		DispTree(fRD_dat, id, 'R', "");
		fErr = 0;
		if (copyToEng) ToEng("ISEVENT", "1");
		DatToEng_CLASS(copyToEng);
		DatToEng_TRANSP(copyToEng);
		DatToEng(oo.dsc, copyToEng);
		geo g = geo.Geo(this);
		g.LocToEng(oo.loc, copyToEng);
		RR_ToEng(RR, fsTZ, copyToEng);
		DatToEng(oo.evSTAT, copyToEng);
		if (copyToEng)
		{
			Time_BEGIN("ReadFields P");
			boolean fAtt = (profile.syncAttToSrv
					|| custom.an1X()
					|| KDatBo(oo.hasAtt)
					|| setup.alt_org_always);
			boolean hasAlarm = KDatBo(oo.hasAlarm);
			attInfo.vS_Oracle = "";
			short e = ReadCategories(id, a.cat);
			// fErr keeps the first nonzero error, and later errors never overwrite it.
			if (fErr == 0) fErr = e;
			if (fAtt)
			{
				e = ReadAttendees(a.iID, a.att, accName);
				if (fErr == 0) fErr = e;
			}
			if (hasAlarm)
			{
				e = ReadAlarm(a.iID);
				if (fErr == 0) fErr = e;
			}
			DatToEng_SUM(a, sum);
			// The hash is computed from the row only while a.hash is still 0.
			if (a.hash == 0) UpdateHash(fCur, a, a.cID, 'c', sum, g.gloc, a.rr, Orig);
			haParams HA = haParams.haP_org(a.sUID);
			HA.add_more(a.sUID_cre, Orig, new tzTime(fStart, fTZ),
					new tzTime(fEnd, fTZ), RR);
			account acc = new account();
			MarkHash('c', a.iID, a.aID, 0L, acc,
					Combine(sum, ", ", g.gloc), HA);
			Time_END("ReadFields P");
		}
		fCur.close();
		if (fDBG) DebugEndBlock("ReadFields");
		return fErr;
	}

	private account GetAcc(int cID)
	{
		// A cID of 0 or below gets a placeholder account named "none" with type "none".
		account ac = (cID > 0) ? MyAcc(cID) : new account("none", "none");
		return ac;
	}

	private void ToDat_CA(int cID)
	{
		ToDatL("calendar_id", cID);
		// The sync account columns are written only when wSyncAccount is enabled and neither an1X
		// nor sdk14_plus applies.
		if (enabled.wSyncAccount && !custom.an1X() && !custom.sdk14_plus())
		{
			account a = MyAcc(cID);
			ToDat("_sync_account", a.name);
			ToDat("_sync_account_type", a.type);
		}
	}

	private void DebugHex(String s)
	{
		STR ret = Str();
		int i, n = Len(s);
		for (i = 0; i < n; i++)
		{
			CombineSP(ret, HexStr(CharAt(s, i), -1));
		}
		DebugExotic("DebugHex (str)", ret.v);
	}

	private void DebugHexU(String s, String cs)
	{
		byte[] u = As_UTF8(s, cs, true);
		DebugHex(u, cs);
	}

	private void DebugHex(byte[] b, String s)
	{
		STR ret = Str();
		int i, n = Len(b);
		for (i = 0; i < n; i++)
		{
			// The mask makes the byte unsigned, e.g. byte -1 becomes 255.
			int oct = (b[i] & 0xFF);
			// Output stops at the first zero byte, so anything after a NUL is not shown.
			if (oct == 0) break;
			CombineSP(ret, HexStr(oct, -1));
		}
		DebugExotic("DebugHex (byte[])", ret.v + " " + Parans(s));
	}

	private boolean is_wpExt(String caller, int cID)
	{
		if (!setup.isWP) return false;
		account aOH = fDSi.acc_cID(cID);
		// A null account gives false, and only the type "wp.belbelor" counts.
		boolean bWPfut = (aOH != null) && eq(aOH.type, "wp.belbelor");
		if (fDBG) DebugExotic(caller, account.disp(aOH) +
				" / " + Bo("wpExt", bWPfut));
		return bWPfut;
	}

	private void ForthBack(String s, boolean utf)
	{
		String enc = ToUTF_E(s, utf);
		DebugDB("ForthBack", Apo(enc));
		DebugHexU(enc, hidden.CharsetName());
		String back = FromUTF_E(enc);
		DebugDB("ForthBack", Apo(back));
		DebugHexU(back, hidden.CharsetName());
		DebugHex(back);
		DebugDB("ForthBack", Bo("eq", eq(s, back)));
	}

	private void DatToEng_SUM(aif_elem a,
			String sum)
	{
		String s = sum;
		STR STIT = Str(sum);
		String sta = profile.StaSum(this, STIT);
		if (empty(sta))
		{
			// Status source order is the StaSum prefix, then the Oracle attendee status if enabled
			// and non-empty, then a.staOracle.
			if (profile.oracleStatus && !empty(attInfo.vS_Oracle)) sta = attInfo.vS_Oracle;
			else sta = a.staOracle;
		}
		// The summary sent on is the status prefix followed by the text left in STIT after StaSum.
		sum = sta + STIT.v;
		if (fDBG)
		{
			DebugDB("DatToEng_SUM", Apo("sum", sum) + " / " + Apo("sta", sta));
			boolean surro = Surrogates(s);
			DebugDB("DatToEng_SUM", Bo("surro", surro));
			DebugHex(s);
			DebugHexU(s, "UTF-8");
			if (surro)
			{
				DebugHexU(s, "CESU-8");
				DebugHexU(s, "UTF-E");
				ForthBack(s, false);
				ForthBack(s, true);
			}
		}
		int iC = oo.sum;
		ToEng(iC, 0, sum);
	}

	private void beat_crash(String msg)
	{
		msg.equals("");
	}

	private void UpdateHash(Cursor cur, aif_elem a, int c,
			char api, String sum, String loc,
			String RR,
			tzTime ORG)
	{
		Time_BEGIN_("UpdateHash");
		long h1 = GetHash(cur, null, a, "h1");
		if (hidden.FARD)
		{
			cur_event evA;
			list_attInfo L = null;
			if ((profile.syncAttToCli && !custom.an1X()))
			{
				L = GetAtts(get_accName(c));
			}
			evA = new cur_event(this, ORG, L);
			long h2 = evA.GetHash(a);
			// The h1/h2 comparison is only logged and does not affect which hash is stored.
			boolean ok = (h1 == h2);
			String e1 = "";
			if (ok)
			{
				e1 = "= " + Ass("h", h1);
			} else
			{
				e1 = "  " + Ass("h1", h1) + " " + Ass("h2", h2)
						+ " / " + Apo(sum);
			}
			if (fDBG && !ok) DebugDB("UpdateHash", e1);
		}
		account acc = MyAcc(c);
		if (fDBG) DebugExotic("UpdateHash", cID_(c) + " " +
				acc.disp() + " / " +
				Apo("loc", loc) + " / " + Apo("rr", RR));
		haParams HA = haParams.haP_org(a.sUID);
		HA.add_more(a.sUID_cre, ORG, new tzTime(a.dBEG),
				new tzTime(a.dEND), RR);
		String desc = Combine(sum, ", ", loc);
		short e = MarkHash(api, a.iID, a.aID, h1, acc,
				desc, HA);
		long mem = a.hash;
		a.hash = h1;
		boolean ok = (a.hash == mem);
		if (fDBG) DebugDB("UpdateHash", a.iID + ": " + Bo(ok) + " " + mem
				+ " => " + a.hash + " " + api + " " + Apo(a.sum) + " / " +
				E(e));
		Time_END("UpdateHash");
	}

	private void UpdateHashes(aif_elem a, int cID, int c_int, char api, String sum, String loc,
			String RR, tzTime ORG)
	{
		if (fDBG) DebugDB("UpdateHashes", Apo("a.iID", a.iID) +
				" / " + Apo("loc", loc));
		cur_util cu = new cur_util(evtURI, a.iID, evt.PROJ());
		while (cu.CStep())
		{
			// When the ids match there is one mark with api, otherwise a 'D' is marked under cID
			// and an 'I' under c_int for each row.
			if (cID == c_int) UpdateHash(cu.cur, a, c_int, api,
					sum, loc, RR, ORG);
			else
			{
				UpdateHash(cu.cur, a, cID, 'D', sum, loc, RR, ORG);
				UpdateHash(cu.cur, a, c_int, 'I', sum, loc, RR, ORG);
			}
		}
	}

	/**
	 * Deletes (if doit) the recurring masters that share the sUID of c;
	 * returns cFND, or false once one was deleted.
	 */
	private boolean Eliminate_RR(cur_event c, boolean cFND, boolean doit)
	{
		// With no list loaded, cFND is returned unchanged.
		if (ds_vHd == null) return cFND;
		if (fDBG) DebugDB("Eliminate_RR", Bo("cFND", cFND) + " " + Bo("doit", doit) +
				" / " + Apo("syID", c.syID()) + " " + Apo("sUID", c.sUID));
		int nAD = 0;
		for (cur_event cf : ds_vHd.li)
		{
			// Only recurring masters that share the sUID of c are considered.
			boolean master = !empty(cf.dRR());
			if (!master) continue;
			boolean isClone = eq(cf.sUID, c.sUID);
			if (!isClone) continue;
			if (fDBG)
			{
				// nAD counts only while debugging is on.
				nAD++;
				DebugDB("Eliminate_RR", ic_(nAD) + Apo("gUID", cf.syID()) +
						" " + Apo("sUID", cf.sUID) +
						" / " + cf.dRR() + " " + Apo(cf.sum()));
			}
			if (doit)
			{
				DeleteFields_iID(cf.iID(), 'D', true, true);
				// Once any master is deleted the result stays false, and without doit the loop
				// only logs.
				cFND = false;
			}
		}
		return cFND;
	}
}
