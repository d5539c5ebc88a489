package com.belbelor;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.belbelor.android.Cal_Del;
import com.belbelor.android.HIF_elem;
import com.belbelor.android.aif_elem;
import com.belbelor.android.cur_event;
import com.belbelor.android.exd;
import com.belbelor.android.oInfo;
import com.belbelor.android.tzTime;
import com.belbelor.android.util_evt;
import com.belbelor.android.util_info;
import java.util.Iterator;
import java.util.LinkedList;

class ac_calendar extends util_evt
{
	//-- calendar object representation
	private TCal    	fCal = new TCal(); // shared calendar item

	//-- id of a normal event (no exception date)
	private boolean CurID_Norm(aif_elem a, cur_event cuevV)
	{
		if (Fake(cuevV.sum())) return false;

		if (!cuevV.sb_ok()) // no valid start: remove the item
		{
			DebugDB("CurID norm", "delete " + cuevV.iID());
			Cal_Del.DeleteItems(this, cuevV.iID(), fCal.acc(fDSi, cuevV.cID()), cuevV.cID(), false);
			return false;
		}

		Time_BEGIN("CurID norm");
		a.gURL = cuevV.url();
		if (!empty(cuevV.syID()))
		{
			a.gUID = CutURL(cuevV.syID(), a.gURL);
			if (fDBG)
			{
				DebugDB("CurID norm", Apo("gURL", a.gURL));
				DebugDB("CurID norm", a.dispUID());
			}

			if (!empty(a.gUID)) a.Update_gU(null);
		}

		// Must be evaluated before sUID is filled on the next line, because an empty sUID is what
		// marks it as newly created.
		a.sUID_cre = cuevV.sUID_cre || empty(a.sUID);
		if (empty(a.sUID)) a.sUID = aif.Get_sUID(a.aID, a.gUID);

		if (fDBG) DebugDB("CurID norm", "(direct) " + a.sUID_());
		Time_END("CurID norm");
		return true;
	}

	//-- id of an exception date: the gUID comes from the original event
	private boolean CurID_Exc(aif_elem a, cur_event cuevV)
	{
		Time_BEGIN("CurID exc");
		a.mode = 'N';
		a.gURL = cuevV.url();
		if (!empty(cuevV.oEV())) a.gUID = CutURL(cuevV.oEV(), a.gURL);

		if (a != null && empty(a.sUID))
		{
			a.sUID = aif.Get_sUID(a.aID, a.gUID);
			if (fDBG) DebugDB("CurID exc", "(later) " + a.sUID_());
		}

		Time_END("CurID exc");
		return true;
	}

	//=============================================================================================
	//== id filter
	//-- Get the current id; returns "" for skipped, invisible or failed items.
	@Override
	protected String CurID()
	{
		String cID     = Dat(0);
		String rvCur; // (current) returnvalue
		String sUID    = "";
		sUID = Dat(10);

		aif_elem a = MyAIF("CurID", cID, sUID, true);
		// Elements flagged by DispEx for deletion yield no id.
		if (a.xDel)
		{
			if (fDBG) DebugDB("CurID", "xDel=true => return " + Apo(""));
			return "";
		}

		boolean fOK = false;
		cur_event cuevV = null;
		Time_BEGIN("CurID curV");
		try // retrieve single event from calendar
		{
			cuevV = new cur_event(this, fCur, a.sUID, a.sUID_cre);

			ds_vHd.insert(cuevV);

			fOK = true;
		}
		catch (Exception exS)
		{
			DebugStack("CurID", exS);
			fOK = false;
		}
		Time_END("CurID curV");

		if (!fOK) return "";

		boolean fINV   = cuevV.eINV(); // this is for removed "deleted events"
		boolean fEX    = !empty(cuevV.oEV()) || cuevV.ot_ok();

		// Invisible events that are not exceptions are skipped entirely.
		if (!fEX && fINV) return "";

		tzTime oTim;
		if (fDBG) DebugDB("CurID", Apo("eventStatus", cuevV.evs()) + " / " + Bo("eINV", fINV) + " / " + Bo("isEX", fEX));

		// An exception is invisible when flagged invisible or when it has no valid start.
		boolean fInvis = fEX && (fINV || !cuevV.sb_ok());

		// A summary ending in " (EXDATE)" or " (DELETED)" carries a title marker that DispEx
		// writes onto invisible exceptions, so such items are treated as leftovers of exception
		// dates.
		boolean sumEX = SameEnd(cuevV.sum(), " (EXDATE)") || SameEnd(cuevV.sum(), " (DELETED)");

		boolean axEX;
		// Reconstruction via sync id is tried only for a visible normal event with a title marker
		// and a sync id; everything else gets no original time here.
		if (fEX || !sumEX || fINV || empty(cuevV.syID())) // an invisible "dummy"
		{
			axEX = false;
			oTim = null;
		}
		else
		{
			// desperate try to reconstruct the connection via sync_id
			String gUID = CutURL(cuevV.syID(), cuevV.url());
			axEX  = ExcConn(cuevV);

			if (fDBG) DebugDB("CurID", Apo(sUID) + " " + Bo("sumEX", sumEX) + " " + Bo("eINV", fINV) + " / " + Apo("syID", cuevV.syID()));
			if (fDBG) DebugDB("CurID", Apo("gUID", gUID, "sUID", cuevV.sUID) + " / " + Bo("exOK", axEX));

			if (axEX)
			{
				// On success the event's own start becomes its original time and the item is
				// hidden as an exception.
				oTim = cuevV.sBEG();

				cuevV.ot(oTim.TimeMilli());
				cuevV.oAD(oTim.is_date());
				fEX = true;
				fInvis = true;
			}
			else
			    oTim = null;
		}

		// provisional: special handling for unforced exdates
		if (!fEX && empty(cuevV.syID()) && !fCal.forced_exdates(fDSi, cuevV.cID()))
		{
			int anum = fDSi.index(cuevV.cID(), true);
			HIF_elem H = get_elem(fDSi.aE[anum].acc, a.iID, a.aID);
			if (H != null && tzTime.is_valid(H.ha.oTIM))
			{
				oTim = H.ha.oTIM;
				cuevV.ot(oTim.TimeMilli());
				cuevV.oAD(oTim.is_date());
				fEX = true;
				// For unforced exdates, the original time comes from the stored element, and
				// visibility follows the title marker.
				fInvis = sumEX;

				if (fDBG) DebugExotic("CurID", cuevV.ot() + " " + Bo(cuevV.oAD()) + " / " + cuevV.oTIM().disp());
			}

			if (fDBG) DebugExotic("CurID", "unforced " + Bo("isEx", fEX) + " " + Bo("delEx", fInvis) + " / " + tzTime.disp(oTim));
		}

		// special cases
		if (!fInvis && fEX && cuevV.ot() == cuevV.sb() && sumEX) // filter remains of exdates
			fInvis = true;

		if (Fake(cuevV.sum()))
		{
			DebugDB("CurID", "================================ DEL FAKE " + new tzTime(cuevV.ot()).disp() + " ===============================", true);
			return "";
		}

		// finally -- add attributes for better handling
		String vAttr = fEX ? T_REP((fInvis ? " (INVISIBLE %)" : " (EXDATE %)"), cuevV) : "";
		if ((!cuevV.sb_ok()) && (!cuevV.ot_ok()))
			vAttr += " (DELETED)";

		// marker for rrule
		String rrule = cuevV.dRR();
		if (!empty(rrule)) vAttr += " (RRULE)";

		if (fDBG)
		{
			DebugBlock("CurID", iID_(cuevV.iID()) + " " + Apo(cuevV.sum()) + vAttr);

			cuevV.disp(-1);
		}

		if (fDBG)
		{
			String aInfo;
			if (cuevV.ot_ok())
			{
				long otst = cuevV.ot();
				long bgst = cuevV.sb();
				// Milliseconds to minutes: a difference of 3,600,000 ms gives 60.
				long diffMins = (otst - bgst) / 60000;
				aInfo = "ot-sb " + Ass("diff", diffMins) + " mins";
			}
			else
				aInfo = "oTim=<none>";

			DebugDB("CurID", aInfo + " / " + Bo("isEX", fEX) + " / " + Bo("delEX", fInvis) + " / " + Apo("vAttr", vAttr));
		}

		// retrieve common info
		boolean atFirst = false;

		// CurID_Exc always returns true; CurID_Norm returns false for fake or start-less items,
		// and that yields "".
		if (fEX)
			atFirst = CurID_Exc(a, cuevV);
		else
			atFirst = CurID_Norm(a, cuevV);

		if (a.oTIMcorr) Fix_it(a, cuevV);

		if (fDBG) DebugExotic("CurID", a.oTIM_());

		// the main part: evaluate type and selection
		String rvID = "";

		if (atFirst)
		{
			rvID = a.aID;

			//-- look for mirrored events
			if (fInvis || cuevV.ot_ok())
			{
				if (fDBG) DebugDB("CurID", iID_(cuevV.iID()) + " / " + Apo("_sync_id", cuevV.syID()));

				// Get the prefix "finalUID", the dominator for coding EX-dates into sync_info
				String finalUID = a.gURL;

				if (!empty(a.gURL)) // externally defined prefix
					finalUID = a.gURL + "/";

				finalUID += a.gUID; // appended by complete finalUID

				tzTime ttim = cuevV.oTIM();

				boolean sOK = eq(cuevV.syID(), finalUID + "_" + ttim.time) ||
				              eq(cuevV.syID(), cuevV.oEV() + "_" + ttim.time);

				if (!a.oTIMcorr) 
					a.oTIM = ttim;

				AdjustExDate(a.iID, a.oTIM, cuevV.sBEG(), cuevV.sEND());

				if (fDBG) DebugDB("CurID", Apo("gURL", a.gURL));	
				if (fDBG) DebugDB("CurID", a.dispUID());
				if (fDBG) DebugDB("CurID", a.oTIM_() + " / " + Bo("sOK", sOK));

				// A matching sync id on an event that still has a valid start and zero diff does
				// not count as a match, so the gUID below is written again.
				if (sOK && cuevV.sb_ok() && (cuevV.diff() == 0)) // not yet invisible
				{
					if (fDBG) DebugDB("CurID", "not yet invisible");
					sOK = false;
				}

				if (!sOK)
				{
					if (fDBG) DebugDB("CurID", "valid " + Bo("sOK", sOK));

					aif_elem ai = aif.SearchA_gUID(a.sUID, a.cID);

					if (ai != null) a.gUID = ai.gUID;

					aif.fAIF_reset = true;

					// fill empty gUID from the original event
					if (empty(a.gUID) && empty(a.sUID))
						a.gUID = CutURL(cuevV.oEV(), a.gURL);

					if (fDBG) DebugDB("CurID", "get " + a.gUID_() + " " + Bo("ai", ai != null) + " / " + Bo("fAIF_reset", aif.fAIF_reset));

					// save the unique gUId hereby
					if (fCal.forced_exdates(fDSi, cuevV.cID()) || (!empty(a.gURL) && !empty(a.gUID)))
					  if (ai != null)
					{
						// fCV is replaced with a fresh set before Adapt_gUID and the update use
						// it; the update runs only when a stored element was found.
						fCV = new ContentValues();
						ai.gURL = a.gURL; // this is the pivot object
						Adapt_gUID(ai, a.oTIM, fInvis);
						Uri uri = SyncAdapterUri_cID(Uri.withAppendedPath(evtURI, cuevV.iID()), cuevV.cID(), false);
						DebugDB("CurID", "force gUID: update " + Ass("rslt", util_info.appResolver.update(uri, fCV, null, null)));
					}
				}

				// Invisible exceptions still get their hash checked but return no id.
				if (fInvis) 
					atFirst = false;
			}

			Time_BEGIN("CurID hash");
			boolean oTIMcorr;
			if (a != null)
			{
				a.cID = cuevV.cID();

				oTIMcorr = a.oTIMcorr;
			}
			else
			  oTIMcorr = false;

			try
			{				
				// If SameHash throws, isChanged keeps its earlier value.
				isChanged = !SameHash('R', cuevV, a, cuevV.sum(), oTim, true, !atFirst);
			}
			catch (Exception exHb)
			{
				DebugStack("CurID", exHb, true);
			}

			long HashID = a != null ? a.hash : 0;
			if (fDBG) DebugDB("CurID", Ass("# cals", fDS.accs.cntN()) +
			                             " / " + cID_(cuevV.cID()) + " / " + iID_(cuevV.iID()) + " / " + Ass("eID", rvID) +
			                             " / " + Bo("delEX", fInvis) + " / " + Bo("a", a != null) +
			                             " / " + h_(HashID) + " / " + Bo("fChanged", isChanged) + " / " + Bo("corr", oTIMcorr) + " / " + ok_(atFirst));

			if (isChanged) TouchPrep(cuevV.iID());
			Time_END("CurID hash");
		}

		if (fDBG) DebugEndBlock("CurID");

		rvCur = atFirst ? rvID : "";
		if (fDBG) DebugDB("CurID", "return " + Apo(rvCur));	 
		return rvCur;
	}

	private boolean ExcConn(cur_event cuevV)
	{
		tzTime oTim = cuevV.sBEG();

		// Strips one trailing marker so the title can be matched against base summaries, e.g.
		// "Meeting (EXDATE)" gives "Meeting".
		String dispUidP = CutEnd(CutEnd(cuevV.sum(), " (EXDATE)"), " (DELETED)");
		exd e = null;
		for (exd elem : exd.exdL.li)
			if (eq(elem.base_sum, dispUidP))
		{
			e = elem;
			break;
		}

		if (e == null) return false;

		if (fDBG) DebugDB("ExcConn", sum_(dispUidP) + " FOUND / " + oTim.disp());

		boolean fExist = false;
		// The connection holds only if some known original time equals this event's start; then an
		// invisible entry for this event is appended.
		for (oInfo orig : e.orig)
		{
			if (fDBG) DebugExotic("ExcConn", orig.oTIM_());
			if (oTim.eq(orig.oTIM)) { fExist = true; break; }
		}

		if (fExist)
		{
			oInfo nOrg = new oInfo(e);
			nOrg.iID = cuevV.iID();
			nOrg.aID = null;
			nOrg.cID = cuevV.cID();
			nOrg.oTIM.assign(oTim);
			nOrg.dBEG.assign(oTim);
			nOrg.eINV = true;
			nOrg.sUID = cuevV.sUID;
			nOrg.gUID = cuevV.sUID;
			nOrg.sum  = cuevV.sum();
			nOrg.a = null;

			e.orig.add(nOrg);
		}

		return fExist;
	}


	//=============================================================================================
	public boolean CalQuery(int num, int anum, String[] fListA, String wVal)
	{
		boolean fOK = false;

		try
		{
			Cursor CUR = util_info.appResolver.query(evtURI, fListA, wVal, null, null);
		    int iCnt   = 0;

			if (CUR != null)
			{
				iCnt = CUR.getCount();
				// A cursor is stored only when the query returns one; a null cursor still counts
				// as success with zero rows.
				fRN_Array[num] = CUR;
			}

			if (fDBG) DebugDB("CalQuery", ic_(num) + Apo("sel", wVal) + " / " + Ass("cnt", iCnt));

			dsTot += iCnt;

			fOK = true;
		}
		catch (Exception exCQ)
		{
			DebugStack("CalQuery", exCQ);
			DebugDB("CalQuery", cID_(anum) + " " + exCQ.getMessage());
		}

		return fOK;
	}

	private short ReadCategories(ItemID iID, String pList)
	{
		//-- get categories
		Time_BEGIN("ReadCategories");

		int ind = 0, rType = GetValueID("CATEGORIES");
		if (empty(pList))
		{
			// try to find an alternate
			int CAid = DatI("calendar_id");
			boolean engCRC_ = fDS.engCRC;

			for (int i = 0, cnt = fDS.accs.cntN(); i < cnt; i++)
			  if (fDSi.is_cID(CAid, i))
			{
				pList = fDS.u.category(i);
				if (engCRC_ && pList.startsWith(fDS.catPrefix)) pList = "";

				break;
			}
		}

		if (fDBG || enabled.aDBG) DebugDB("ReadCategories", iID.PairInfo("cat", pList), enabled.aDBG);

		tokens TKS = new tokens(pList, ",");

		String qStr;
		while (!(empty(qStr = TKS.NextStr())))
		{
			boolean itV2 = eqIgnore(qStr, "<none>");

			if (fDBG) DebugDB("ReadCategories", Ass("ind", ind) + " " + Apo(qStr) + " / " + Bo("<none>", itV2));

			if (!itV2)
			{
				ToEng(rType, ind, qStr);
				ind++;
			}
		}

		Time_END("ReadCategories");

		//-- end categories
		return 0;
	}

	/**
	 * Keeps orig sorted ascending by time without duplicates; invalid times are ignored. With 10,
	 * 20 and 30 present, 25 goes in at index 2 and a second 20 is not added.
	 */
	private void UniqueAdd(LinkedList<tzTime> orig, tzTime timX)
	{
		boolean rv = timX.is_valid();

		if (rv)
		{
			long timi = timX.TimeMilli();

		    int rvu = 0;
		    list_util<tzTime> uli = new list_util<tzTime>(orig);
		    for (tzTime oTIM : uli.li)
		      if (oTIM.TimeMilli() < timi) rvu++;
		      else
		      {
		        if (oTIM.TimeMilli() == timi) rv = false;
		        break;
		      }

			if (rv) uli.insert(rvu, new tzTime(timX));
		}

		DebugDB("UniqueAdd", timX.disp() + " " + (rv ? "ADD" : "---"));
	}

	private void AdjustExDate(String iID, tzTime oTIM, tzTime dBEG, tzTime dEND)
	{
		// Only the first entry with this iID is updated.
		for (exd e : exd.exdL.li)
		  for (oInfo o : e.orig)
		    if (eq(o.iID, iID))
			{
			  o.oTIM.assign(oTIM);
			  o.dBEG.assign(dBEG);
			  o.dEND.assign(dEND);

			  if (fDBG)
			  {
			    DebugDB("AdjustExDate", "found: " + iID_(iID));
			    o.disp("AdjustExDate", false);
			    DebugDB("AdjustExDate", o.oTIM_());
			    DebugDB("AdjustExDate", o.dBEG.disp("dBEG"));
			    DebugDB("AdjustExDate", o.dEND.disp("dEND"));
			  }

			  return;
			}
	}

	
	private void DispEx(boolean fDel, boolean fCorr)
	{
		int oCnt = 0;

		String aCntS = exd.size_();
		if (exd.size() == 0)
		{
			if (fDBG) DebugExotic("DispEx", aCntS);

			return;
		}

		Time_BEGIN_blk("DispEx", aCntS);

		// Deletion needs both the deleteUnusedEX setting and the caller's request.
		boolean doDel = enabled.deleteUnusedEX && fDel;

		for (exd e : exd.exdL.li)
		{
			list_util<oInfo> XU = new list_util<oInfo>(e.orig);
			int cnt = XU.size();
			String xCnt = (cnt == 0) ? "" : (" / " + n_(cnt));
			String rowID = i_(++oCnt); 
			if (fDBG) DebugBlock(rowID, sum_(e.base_sum) + xCnt);

			// True when the base event is known with a valid time; those invisible entries are
			// retitled " (EXDATE)" and never deleted.
			boolean xDelV = !empty(e.base_iID) && tzTime.is_valid(e.bTIM);

			// dup logic
			RemoveDupOrigs_P(e);

			list_STR toDelete = null;
			if (doDel) toDelete = new list_STR();

			if (fDBG) DebugExotic(rowID, e.disp());
			if (fDBG) DebugExotic(rowID, e.disp_range() + " / " + Bo("p_valid", xDelV));

			//-- last transition, go through the whole list
			Time_BEGIN("DispEx elems");
			while (XU.hasNext())
			{
			  oInfo o = XU.next();
			  boolean fDel_ = o.eINV || !o.dBEG.is_valid();

				if (fDBG) DebugDB(rowID, o.disp1());
				if (fDBG) DebugDB(rowID, o.iID_() + " / " + o.disp2() + " / " + Bo("inv", fDel_));

				if (fDel_)
				{
					// correct the title of invisible elements
					if (fCorr && o.a != null)
					{
						String App = xDelV ? " (EXDATE)" : " (DELETED)";
						String ntitl;

						if (!empty(e.base_sum))
						   ntitl = CutSum(e.base_sum) + App;
						else
						   ntitl = CutSum(o.sum) + App; // filter previous corrections

						boolean eqSumX = eq(o.sum, ntitl);

						if (fDBG) DebugExotic(rowID, Bo("eqSum", eqSumX) + " / " + Apo(o.sum) + " " + Apo(ntitl) + " / " + Apo("base_sum", e.base_sum));

						if (!eqSumX) TouchTitle(o, ntitl, hidden.CUMO);
					}

					// normally all invisible exdates can be deleted in case of enforced <deleteUnusedEX>
					if (!xDelV && (doDel || fDBG))
					{		
						aif_elem a = aif.al.get_elem(o.iID);

						// summary is only needed for debugging
						String sum = !fDBG ? null : (a == null) ? "a==null" : (Apo("a.iID", a.iID) + " / " + Apo("a.aID", a.aID) + " / " + Bo("o.eINV", o.eINV) + " / o.dBEG" + o.dBEG.TimeMilli());

						// in case of enabled deleteUnusedEX already here
						if (doDel && (a != null))
						{
							toDelete.insert(a.aID);
							// The entry leaves the list while iterating, and xDel makes CurID skip
							// the element afterwards.
							XU.remove();

							a.xDel = true;
						}

						if (fDBG) DebugDB("DispEx elems", rowID + "Prep REMOVE: " + sum);
					}
				}
			}

			if (doDel) DelK(toDelete);
			Time_END("DispEx elems");

			if (fDBG) DebugEndBlock(rowID);
		}

		Time_END_blk("DispEx");
	}
}
