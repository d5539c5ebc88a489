package com.belbelor;
import com.belbelor.android.aif_elem;
import com.belbelor.android.exd;
import com.belbelor.android.oInfo;
import com.belbelor.android.rrule_entry;
import com.belbelor.android.tzTime;
import com.belbelor.android.util_evt;

import java.util.ArrayList;
import java.util.Iterator;

class ac_calendar extends util_evt
{
	private TCal fCal = new TCal();

	class om_elem
	{
		public String iID;
		public String sum;
		public long m;
		public String tz;
		public boolean eINV;

		// ---------------------------------------------------------------------------------------
		public om_elem(String iID, String sum, long m, String tz, boolean eINV)
		{
			this.iID = iID;
			this.sum = sum;
			this.m = m;
			this.tz = tz;
			this.eINV = eINV;
		}

		// ---------------------------------------------------------------------------------------
		public String tz_disp(String sNam)
		{
			tzTime t_time = new tzTime(m, tz);
			return t_time.disp(sNam);
		}

		// ---------------------------------------------------------------------------------------
		public String disp()
		{
			return SDK_util.iID_(iID) + " " + SDK_base.Bo("eINV", eINV) + " " + tz_disp("ex");
		}
	}


	// ---------------------------------------------------------------------------------------
	private void OFix(aif_elem a, boolean[] uBAD, tzTime[] oEv_mTim)
	{
		tzTime t_strt;
		tzTime t_mTim;
		boolean befo;
		boolean dup;
		boolean fFIX;

		Time_BEGIN_blk("OFix");

		// Entry i of oEv_mTim and uBAD matches entry i of oo.exdates; the caller sizes both arrays
		// from that list.
		int n = Len(oEv_mTim);
		for (int i = 0; i < n; i++)
		{
			t_strt = EngTZTime(oo.exdates, i);

			// Adjust a copy, so t_strt keeps the unadjusted time that the debug line shows when
			// fFIX is set.
			t_mTim = new tzTime(t_strt);
			fFIX = OFix(t_mTim, a.dBEG);

			befo = t_mTim.olderThan(a.dBEG);

			// Only earlier entries (j < i) are compared, so the first of several equal times stays
			// good and each later one is marked bad.
			dup = false;
			for (int j = 0; j < i; j++)
			{
				if (t_mTim.eq_ms(oEv_mTim[j]))
				{
					dup = true;
					break;
				}
			}

			// Stored only after the duplicate scan, so an entry is never compared with itself.
			oEv_mTim[i] = t_mTim;
			uBAD[i] = befo || dup;

			if (fDBG)
				DebugDB(i_(i), " " + Ass("t", oEv_mTim[i].disp()) + " / " + Bo("befo", befo) + " " + Bo("dup", dup) + " " + Bo("bad", uBAD[i]) + " / " + Bo("ofix", fFIX)
						+ (fFIX
							? (" " + Parans(t_strt.disp()))
							: ""));
		}

		Time_END_blk("OFix");
	}

	// ---------------------------------------------------------------------------------------
	public void UpdateExDates(aif_elem a, String sRule)
	{
		Time_BEGIN("UpdateExDates");

		if (fDBG)
			DebugBlock("UpdateExDates", a.iID_() + " / " + sum_(a.sum));

		// True when the item has a valid original time. Base data of matching events is rewritten
		// only when it is false.
		boolean isNew = a.oTIM.is_valid();
		tzTime oBEG = a.dBEG;
		// The end time comes from parsing sRule; dBas and dUas below carry oBEG and this value
		// into every event and added exception.
		tzTime oUNT = new rrule_entry(sRule).tUNT;

		// ---------------------------------------------------------------------------------------
		// set fChgCg
		boolean fChgCg = a.cID_org != 0 && a.cID_org != a.cID;

		int nExEv = GetArrSize(oo.exdates);
		boolean[] uBAD = new boolean[nExEv];
		tzTime[] oEv_mTim = new tzTime[nExEv];

		if (fDBG)
			DebugDB("UpdateExDates", a.sUID_() + " / " + a.oTIM_() + " / " + oBEG.disp("oBEG") + " / " + oUNT.disp("oUNT"));

		if (fDBG)
			DebugDB("UpdateExDates", Apo("rr", sRule) + " / " + Bo("cChg", fChgCg) + " / " + n_(nExEv));

		if (enabled.dispEx)
			DispEx(false, false);

		// ---------------------------------------------------------------------------------------
		// mark offsets as bad that are older than the start or duplicates
		OFix(a, uBAD, oEv_mTim);

		// ---------------------------------------------------------------------------------------
		// if no offsets and the original time is valid, add the parent
		if (nExEv == 0 && isNew)
			AddExDate(a.gUID, a.iID, a.aID, a.iID, a.cID, a.oTIM, a.dBEG, a.dEND, false, a.sUID, a.gUID, a.sum, a, tz0(), tz0(), false);

		// ---------------------------------------------------------------------------------------
		// for visibility after changed timeframe
		tzTime dBas = oBEG;
		tzTime dUas = oUNT;

		// ---------------------------------------------------------------------------------------
		boolean pFnd = false;
		ArrayList<String> oIDs = new ArrayList<String>();
		ArrayList<String> delLi = new ArrayList<String>();

		if (fDBG)
			DebugBlock("UpdateExDates", "(ExStep loop) " + exd.size_());

		// collect the events with the same sUID
		list_util<exd> eLi = new list_util<exd>();
		// Only events with the same sUID as a are handled. With none, pFnd stays false.
		for (exd syncEvent : exd.exdL.li)
		{
			if (!eq(syncEvent.sUID, a.sUID))
				continue;

			eLi.insert(syncEvent);
		}

		for (exd syncEvent : eLi.li)
		{
			syncEvent.touchAll = true;

			// ---------------------------------------------------------------------------------------
			// update the base data of the event
			if (!isNew)
			{
				if (fDBG)
					DebugDB("UpdateExDates", "update base event (v): " + syncEvent.disp());
				if (fDBG)
					DebugDB("UpdateExDates", syncEvent.disp_range());

				syncEvent.base_iID = a.iID;
				syncEvent.base_sum = a.sum;

				syncEvent.bTIM.assign(dBas);
				syncEvent.bUNT.assign(dUas);
			}

			// ---------------------------------------------------------------------------------------
			if (fDBG)
				DebugDB("UpdateExDates", "update base event: " + syncEvent.disp());

			if (fDBG)
				DebugDB("UpdateExDates", syncEvent.disp_range());

			// ---------------------------------------------------------------------------------------
			// remove duplicate origs at the remaining offsets
			for (int p = 0; p < nExEv; p++)
			{
				if (uBAD[p])
					continue;

				// IDs are null and eINV is set; only the time and time zone of each good offset
				// are used.
				om_elem o = new om_elem(null, null, oEv_mTim[p].TimeMilli(), oEv_mTim[p].tz, true);
				RemoveDupOrigs(syncEvent, p, o, false);
			}

			// ---------------------------------------------------------------------------------------
			// check all origs, restart the iteration after a deletion
			boolean fDel;
			do
			{
				// oIDs is never cleared, so a restart skips every orig already checked, even under
				// an earlier event. Each restart is caused by a newly checked orig, so the loop
				// ends once a full pass deletes nothing.
				fDel = false;

				for (Iterator<oInfo> oLi = syncEvent.orig.iterator(); oLi.hasNext();)
				{
					oInfo o = oLi.next();

					o.disp("UpdateExDates", true);
					if (StrFound(oIDs, o.iID))
						continue; // skip already checked orig

					oIDs.add(o.iID);

					boolean del = false;

					if (o.eINV)
					{
						BOOL bfEntireSyncEv = Bool();
						del = ExStep(a, oEv_mTim, uBAD, o, bfEntireSyncEv, fChgCg);
						if (fDBG)
							DebugExotic("UpdateExDates", Bo("del", del));
						if (del)
						{
							// Deleted origs are only recorded here and are removed from
							// syncEvent.orig after the loop, so the iterator over orig is not
							// changed while it runs.
							delLi.add(o.iID);

							if (bfEntireSyncEv.flag)
								AddExDate(a, false, dBas, dUas, false);
						}
					}
					else
						Check_NowVisible(syncEvent, o, oEv_mTim, uBAD);

					if (fDBG)
						DebugDB("UpdateExDates", "after ExStep: " + Bo("o.eINV", o.eINV) + " / " + Bo("del", del) + " / " + Ass("fErr", fErr));

					if (del)
					{
						fDel = true;
						break;
					}
				} // for orig
			}
			while (fDel);

			// ---------------------------------------------------------------------------------------
			if (fDBG)
				DebugExotic("UpdateExDates", "now check for remove elements");

			// delLi holds ids from every event handled so far, so an id deleted under one event is
			// also removed here.
			for (list_util<oInfo> uLi = new list_util<oInfo>(syncEvent.orig); uLi.hasNext();)
			{
				oInfo o = uLi.next();

				o.disp("UpdateExDates", true);
				if (StrFound(delLi, o.iID))
				{
					if (fDBG)
						DebugDB("UpdateExDates", Apo("DEL o.iID", o.iID));
					uLi.remove();
				}
			}

			pFnd = true;
		} // for eLi

		if (fDBG)
			DebugEndBlock("UpdateExDates");

		// if no base event was found, add one
		if (fDBG)
			DebugDB("UpdateExDates", n_(nExEv) + " / " + Bo("pFnd", pFnd));

		// A base event is created only when there are no offsets and no existing event has this
		// sUID.
		if (nExEv == 0 && !pFnd)
			AddP(a, dUas);

		// ---------------------------------------------------------------------------------------
		Elems(nExEv, a, oEv_mTim, uBAD, dBas, dUas);

		// ---------------------------------------------------------------------------------------
		if (enabled.dispEx)
			DispEx(false, false);

		if (fDBG)
			DebugEndBlock("UpdateExDates");

		Time_END("UpdateExDates");
	}

	// ---------------------------------------------------------------------------------------
	private void AddP(aif_elem a, tzTime oUNT)
	{
		exd addEvent = new exd(a.cID, a.sUID);

		addEvent.base_iID = a.iID;
		addEvent.base_sum = a.sum;

		addEvent.bTIM.assign(a.dBEG);
		addEvent.bUNT.assign(oUNT);

		// touch all exceptions that are already present
		addEvent.touchAll = true;

		exd.exdL.insert(addEvent);
	}

	// ---------------------------------------------------------------------------------------
	private void Check_NowVisible(exd syncEvent, oInfo o, tzTime[] oEv_mTim, boolean[] uBAD)
	{
		// A copy is adjusted, and o.oTIM is only overwritten when OFix reports a change.
		tzTime t_mTim = new tzTime(o.oTIM);
		boolean fFIX = OFix(t_mTim, o.parent.bTIM);
		boolean uForce = fCal.forced_exdates(fDSi, o.cID);

		int n;
		int i;

		if (fDBG)
			DebugDB("Check_NowVisible", tzTime.disp("oTIM", o.oTIM, t_mTim) + " " + Bo("ofix", fFIX) + " " + Bo("uForce", uForce));

		n = Len(oEv_mTim);
		for (i = 0; i < n; i++)
		{
			boolean b = t_mTim.eq(oEv_mTim[i]);
			if (b)
				uBAD[i] = true;

			if (fDBG)
				DebugDBE(i_(i), oEv_mTim[i].disp() + " / " + Bo("same", b) + " / " + Bo("bad", uBAD[i]), uBAD[i]);
		}

		if (fFIX)
		{
			o.oTIM.assign(t_mTim);
			Fixit(-1, syncEvent, o, uForce);
		}

		if (fDBG)
			DebugDB("Check_NowVisible", "done");
	}

	// ---------------------------------------------------------------------------------------
	private void Elems(int nExEv, aif_elem a, tzTime[] oEv_mTim, boolean[] uBAD, tzTime dBas, tzTime dUas)
	{
		STR gEV = Str();

		for (int i = 0; i < nExEv; i++)
		{
			boolean fBad = uBAD[i];
			// Filled only under fDBG and used only in debug output.
			String oEv = "";

			if (fDBG)
			{
				oEv = oEv_mTim[i].disp();
				String s = ic_(i) + oEv + " / " + a.gUID_();
				if (fBad)
					DebugExotic("Elems", s);
				else
					DebugBlock("Elems", s);
			}

			// not removed or old
			if (!fBad)
			{
				// this checks if there is already an exception for this UID at this time
				String sUID = empty(a.sUID) ? a.gUID : a.sUID;

				oInfo o = AnotherExcO(exd.fnd_sUID(sUID), null, oEv_mTim[i]);

				String anoID = o == null ? null : o.iID;
				String a_gUID = o == null ? null : o.gUID;

				if (fDBG)
					DebugDB("Elems", i_(i) + " " + Apo("syID", sUID, "a.gUID", a.gUID) + " / " + Apo("a_gUID", a_gUID) + " / " + Apo("anoID", anoID));

				// insert Ex element
				ItemID t_ElId = null;

				// No insert happens when another exception already sits at this time and carries
				// the same non-empty gUID as a.
				if (!empty(anoID) && !empty(a.gUID) && eq(a.gUID, a_gUID))
				{
					if (fDBG)
						DebugDB("Elems", " => another Exc: " + oEv);
				}
				else
				{
					elc_BeginX(a.iID);

					t_ElId = new ItemID();

					// Fills gEV.v, which is passed to AddExDate below.
					UpdateFields(t_ElId, gEV, oEv_mTim[i], a.sUID, true, true);

					elc_EndX(a.iID);

					if (fDBG)
						DebugDB("Elems", "INSERT " + ic_(i) + oEv + " / " + t_ElId.PairInfo() + " " + gEV.v);

					boolean forcedEx = fCal.forced_exdates(fDSi, a.cID);
					AddExDate(a.gUID, gEV.v, t_ElId.item, a.iID, a.cID, oEv_mTim[i], tz0(), tz0(), forcedEx, a.sUID, a.gUID, a.sum, a, dBas, dUas, false);
				}

				if (fDBG)
				{
					DebugEndBlock("Elems");
					DebugDB(ic_(i), a.iID_() + " / " + aID_(t_ElId));
				}
			}
		} // for i_Ex
	}


	// ---------------------------------------------------------------------------------------
	private String ExdInfo(exd syncEvent, int eINV)
	{
		// A negative eINV means the event was not touched. Otherwise eINV is the pass number.
		return (eINV < 0
				? "untouched"
				: "touch items") + " " + iID_(syncEvent.base_iID) + (eINV < 0
				? ""
				: (" " + j_(eINV))) + " / " + sum_(syncEvent.base_sum);
	}

	// ---------------------------------------------------------------------------------------
	private boolean RepFound(exd syncEvent, oInfo o)
	{
		for (oInfo o_fnd : syncEvent.orig)
		{
			if (eq(o.iID, o_fnd.iID))
				continue;

			// Matches a different orig not marked eINV whose dBEG equals o.oTIM to the millisecond
			// and whose own oTIM is unset or equals its dBEG. Only the first such match is used.
			if (!o_fnd.eINV && tzTime.eq_ms(o.oTIM, o_fnd.dBEG)
				&& (!o_fnd.oTIM.is_valid() || tzTime.eq_ms(o_fnd.dBEG, o_fnd.oTIM)))
			{
				if (fDBG)
				{
					o_fnd.disp("RepFound", true);
					o_fnd.oTIM.assign(o.oTIM);
					o_fnd.a.sUID = o.sUID;
					o_fnd.a.gUID = o.gUID;
					o_fnd.disp("RepFound", true);

					DebugExotic("RepFound", o_fnd.iID_() + " a." + o_fnd.a.iID_() + " / a." + o_fnd.a.aID_());
				}

				// The fields of o are deleted and the matching orig is touched instead.
				DeleteFields_iID(o.iID, 'd', true, false);

				TouchEx(o_fnd, 0, false, false, false);

				return true;
			}
		}

		return false;
	}

	// ---------------------------------------------------------------------------------------
	private void TouchPrep(String iID)
	{
		// mark the event holding this orig to touch all its exceptions
		if (fDBG)
			DebugExotic("TouchPrep", "searching: " + iID_(iID));

		for (exd syncEvent : exd.exdL.li)
		{
			for (oInfo orig : syncEvent.orig)
			{
				// Only the first event that holds this orig is marked.
				if (eq(orig.iID, iID))
				{
					syncEvent.touchAll = true;

					if (fDBG)
						DebugDB("TouchPrep", iID_(iID) + " => " + Apo("base_iID", syncEvent.base_iID));
					return;
				}
			}
		}

		if (fDBG)
			DebugExotic("TouchPrep", "not found: " + iID_(iID));
	}

	// ---------------------------------------------------------------------------------------
	private void TouchAllEx(exd syncEvent, INT nTouched_A)
	{
		if (!syncEvent.touchAll)
		{
			if (fDBG)
				DebugExotic("TouchAllEx", ExdInfo(syncEvent, -1));
			return;
		}

		ArrayList<oInfo> delLi_A = new ArrayList<oInfo>();

		// Pass 0 handles origs with a valid oTIM and pass 1 those without, so origs with an
		// original time are always touched first.
		for (int eINV = 0; eINV <= 1; eINV++)
		{
			boolean fStart = true;

			for (oInfo o : syncEvent.orig)
			{
				boolean fInv = o.oTIM.is_valid();

				if (!(eINV == 0 && fInv) && !(eINV == 1 && !fInv))
					continue;

				if (fStart && fDBG)
					DebugBlock("TouchAllEx", ExdInfo(syncEvent, eINV));

				fStart = false;

				aif_elem aEr = o.a;
				String aID = aEr == null
						? "unk"
						: aEr.aID;

				if (fDBG)
					DebugExotic("TouchAllEx", o.iID + " / " + aID_(aID) + " ----");

				if (o.a == null)
					o.a = aif.GetAIF_iID(o.iID, false, fDBG);

				boolean fInvT = o.eINV
					|| fInv && !o.dBEG.is_valid();

				// RepFound is tried only for origs with a valid oTIM that count as invalidated.
				boolean fRep = fInv && fInvT
					&& RepFound(syncEvent, o);

				boolean uForce = fCal.forced_exdates(fDSi, o.cID);

				if (fDBG)
					DebugExotic("TouchAllEx", o.iID + " / " + Bo("eINV", o.eINV) + " " + Bo("inv", fInvT) + " " + Bo("rep", fRep) + " " + Bo("forced", uForce));

				if (fRep)
				{
					delLi_A.add(new oInfo(o));
				}
				else
				{
					// Incremented before the call, so the first orig touched gets 1. The count
					// carries across both passes and across calls that share nTouched_A.
					nTouched_A.i++;

					TouchEx(o, nTouched_A.i, fInvT, uForce || o.eINV, o.parent.bTIM.is_date());
				}
			} // for o

			if (fDBG)
			{
				if (eINV == 0)
				{
					DebugExotic("TouchAllEx", "delLi ----------");
					for (oInfo oInfo_fnd : delLi_A)
						oInfo_fnd.disp("TouchAllExdelLi", false);
				}

				if (!fStart)
					DebugEndBlock("TouchAllEx");
				else
					DebugDB("TouchAllEx", ExdInfo(syncEvent, eINV));
			}
		}
	}

	// ---------------------------------------------------------------------------------------
	private void TouchEx(oInfo o, int nTouched_A, boolean fInvT, boolean uForce_A, boolean fDat_A)
	{
		aif_elem aEr = o.a;

		TouchEx(o.iID, o.cID, o.dBEG, o.dEND, o.oTIM, aEr, nTouched_A, fInvT, uForce_A, fDat_A);
	}

}
