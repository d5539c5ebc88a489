package com.belbelor;

import android.content.ContentValues;
import android.net.Uri;
import com.belbelor.android.HIF_acc;
import com.belbelor.android.HIF_elem;
import com.belbelor.android.aif_elem;
import com.belbelor.android.cur_event;
import com.belbelor.android.evt;
import com.belbelor.android.geo;
import com.belbelor.android.haParams;
import com.belbelor.android.tzTime;
import com.belbelor.android.util;
import com.belbelor.android.util_evt;
import com.belbelor.android.util_info;

class ac_calendar extends util_evt {
		
	private TCal fCal = new TCal();
	private boolean forcedBreak, fAllDay;
	private String fRR, fAtt;
	
	
	// Pairs the incoming event with a stored hash entry (by hash, else by summary and start);
	// true if the stored entry is unchanged and nothing has to be written.
	private boolean Ins_FARD (ItemID ai_ID, int cID, tzTime myOT, BOOL upd)
	{ 
		this.Time_BEGIN_blk("Ins_FARD");
		
		boolean cEQ = false, cFND = false;
		if (hif!=null) {
		cur_event vE = null;
		
		list_attInfo att = null;
		
		HIF_acc ha = hif.get_acc(cID);
		HIF_elem he_x = null;
		long myH;
		String s;
		
		int excs_n=0;
		if (profile.syncAttToCli) {
			if (!custom.an1X()) {
				att = GetAtts(get_accName (cID));
			}
		}

		vE = new cur_event(this, myOT, att);
		aif_elem ai_x = new aif_elem(this, vE.sum());
		myH = vE.GetHash(ai_x);
		excs_n = vE.excs_n();
		
		s = Eng("SUMMARY");
		String sL = profile.StaSum(s);
		Time_BEGIN("Ins_FARD get_elem");
		he_x = HIF_acc.get_h_elem (ha, myH); 
		if (he_x==null) {
			if (fDBG) DebugDB ("Ins_FARD", "not yet found / "+h_(myH));
			// If the first hash finds no entry, a second hash variant ("h1x") is tried before
			// giving up on a hash match.
			myH = vE.GetHash(ai_x, "h1x", false); 
			he_x = HIF_acc.get_h_elem (ha, myH);
		}
		cEQ = 
			(he_x!=null) 
				&& he_x.is_ZX()
				&& he_x.sameTitle(sL);
		cFND = cEQ;
		
		// The summary-and-start lookup runs only with no hash hit and no exceptions. An event with
		// exceptions has to match by hash.
		if (!cEQ && (he_x==null) && (excs_n<=0)) {
			he_x = HIF_acc.get_sum_sb (ha, sL, vE.sb(), vE.sBEG().time);
			cFND = 
						(he_x!=null) 
							&& he_x.is_ZX()
							&& he_x.sameTitle(sL);
			if (fDBG && !cFND) DebugDB ("Ins_FARD", Bo("cFND", cFND)+" "+Ass("c", he_x)
					+" / "+Apo(sL));
		}
		if (fDBG && !cEQ && !cFND && (he_x!=null)) 
			DebugDB ("Ins_FARD", Apo (he_x.mode())+" / "+Apo(he_x.title)+" / "+Ass("excs_cnt", excs_n));
		if (fDBG) DebugDB ("Ins_FARD", Bo("cEQ", cEQ)+" "+Bo("cFND", cFND)+" / "+Apo(sL));
		this.Time_END("Ins_FARD get_elem");
		if (fDBG) 
			{ String s2 = (he_x==null) ? "null" : he_x.iID_()+" "+he_x.aID_()+" "+he_x.mode();
			  DebugDB ("Ins_FARD", h_(myH)+" "+Apo(s)+" "+cID_(cID)+" "+s2);
			  DebugDB ("Ins_FARD", Bo(cFND) + " / " + Apo ("vE.sum", vE.sum()));
			}
		// Only a master event (no myOT) with a recurrence rule gets a last chance through
		// Eliminate_RR.
		if (!cFND && (myOT==null) && !empty(vE.dRR()))
			cFND = Eliminate_RR (vE, cFND, true);
		this.Time_CHECK ((cFND ? "" : "!")+"cFND");
		if (cFND && (he_x!=null)) {
			// An update is still needed when the entry was found only by summary and start, or
			// when the event has exceptions, even if the hash matched.
			upd.flag = (!cEQ) || (excs_n>0); 
			char oldMode = he_x.mode(),
				 newMode = IUch(!upd.flag);
			  ai_ID.item = he_x.aID; he_x.sUID = vE.sUID;
			he_x.set_mode(newMode);
			if (fDBG) DebugDB ("Ins_FARD", oldMode+" => "+he_x.mode()+" / "+excs_n+" / "+Apo(vE.sum()));
		}
		}
		this.Time_END_blk("Ins_FARD");
		// True only for an exact hash match with no exceptions. UpdateFields then skips writing.
		return (cEQ && !upd.flag);
	}
	

	@Override
	protected short UpdateFields (ItemID ai_ID, boolean insertMode, boolean bDelete)
	{ return UpdateFields (ai_ID, Str(), null, null, insertMode, bDelete); }
	
	private short UpdateFields (ItemID ai_ID, STR myID, 
			tzTime myOT, String myRR, boolean insertMode, boolean bDelete)
	{
		
		fErr = 0;
		
		int cID = 0; boolean cal_active;
		if (fDS.withDS()) {
			cID = CategoriesCal();
			cal_active = fDSi.is_active(cID);
			// A zero calendar ID counts as a reject, and cal_active is then checked for ID 0.
			if (cID==0) fDS.INC_rejects(bDelete);
			}
		else cal_active = false;
		
		if (fDS.is_FARD(this) && during.session() 
				&& (ai_ID!=null) && (cID>0)) {
		 	BOOL upd = Bool(false);
			if (Ins_FARD (ai_ID, cID, myOT, upd)) {
				// Early return only if Ins_FARD also gave an item ID. fErr is still 0 here.
				if (!empty(ai_ID.item)) return fErr;
				}
			// A matched entry that needs updating switches an insert into an update of that item.
			if (upd.flag) insertMode = false;
			if (fDBG) DebugExotic ("UpdateFields", 
					Bo ("upd", upd)+" / "+Bo("insertMode", insertMode));
		}
		
		fCV = new ContentValues();
		boolean is_FS = is_wpExt ("UpdateFields", cID);
		
		ToDat_no_rdate ();
		fRR = Get_RR (myOT, EngTZ("DTSTART"));
		String rr = fRR;
		fWithRR = !empty(rr);
		boolean fForcedExDates = fCal.forced_exdates(fDSi, cID);
		boolean isAllDay = UpdateDT(myOT, fForcedExDates, true);
		if (fWithRR) Check_RR (is_FS);
		UpdateRR ();
		String sum = Sum (myOT);
		boolean isException = (myOT!=null);
		tzTime ot_ = isException ? new tzTime(myOT,true) : new tzTime (fsORG);
		geo vG = geo.Geo(this);
		String s = vG.CombiLoc();
		String aIDs = (ai_ID==null) ? "---" : Apo(ai_ID.item);
		if (fDBG) 
			DebugExotic ("UpdateFields", 
				cID_(cID)
				+ " / " + aID_ (aIDs) 
				+ " / " + Bo("calActive", cal_active) 
			);
		if (!cal_active) {
			this.fErr = 404;
			if (fDBG) DebugDB ("UpdateFields", 
					ai_ID.PairInfo() +" "+ IU_(insertMode)
					+ " " + cID_(cID)
					+ " / " + Ass("fErr", this.fErr)
					);
			// The hash is marked failed with code 10000 + fErr, e.g. 404 gives 10404.
			short xErr = (short) (10000 + this.fErr);
			haParams haP = haParams.haZ();
			haP.add_more(false, ot_, null, null, rr);
			MarkHash ('F', null, null, 0, GetAcc (cID), 
				E(xErr)+" / "+sum, haP);
			return this.fErr;
		}
		String iID;
		int oldCID;
			{ aif_elem ai_x = aif.GetAIF (ai_ID, false, fDBG);
			  iID = (ai_x==null) ? "?" : ai_x.iID;
			  oldCID = (ai_x==null) ? cID : ai_x.cID;
			}
			if (fDBG) DebugExotic ("UpdateFields", cID_(oldCID)+" <=> "+cID);
		if (!insertMode && enabled.tryUpdate) {
		try {
			UpdateDB (cID, iID);
		} catch (Exception e) { DebugStack ("UpdateFields", e); }
		}
		// Fields are reloaded when the item is not the one last read. If the reload fails, the
		// item is written as a new insert.
		if (!insertMode && !eq(ai_ID.item, this.fRD_ID)) {
			if (fDBG) DebugDB ("UpdateFields", "RELOAD "+Apo(ai_ID.item)
				+" / "+Parans(fRD_ID));
			fAllDay = isAllDay;
			short rf = ReadFields(ai_ID, false);
			if (fDBG) DebugDB ("UpdateFields", "RELOAD done "+E(rf));
			if (rf != 0) insertMode = true;
			}
		
		boolean match = true;
		if (enabled.sumFilterFlag) match = new Wildcard (enabled.sumFilter).match(sum, false);
		
		if (fDBG) DebugDB ("UpdateFields", sum_(sum)+" "+ot_.disp("oTIM")
				+" / "+Bo("isEX", isException) 
				+ (!enabled.sumFilterFlag ? "" : " " + Bo ("match", match))
			);
		// A summary that fails the filter is skipped, returning the current fErr.
		if (!match) return this.fErr;
		if (hidden.forcedBrk1) { 
			boolean forceBrk = eq (sum, "forced_break"); 
			if (forceBrk) { 
				forcedBreak = true;
				}}
		String insUPD = IU_(insertMode);
		DebugBlock (insUPD, 
			insertMode ? (Apo(sum)) : ai_ID.PairInfo (null, sum));
		if (evt.withVis) { 
			String CLASS = Eng("CLASS");
		    CLASS = empty(CLASS) ? "0" : CLASS;
		    ToDat(custom.DAT_vis(), CLASS);
			}
		EngToDat_TRANSP();
		STR myTitle = Str(sum);
		String sS = profile.StaSum(this, myTitle);
		if (!profile.oracleStatus) 
			myTitle.v = sum;
		ToDat("title", myTitle.v);
		if (!isException) {
		  EngToDat("DESCRIPTION", "description");
	      ToDat("eventLocation", s);
		  }
		ToDat_CA (cID);

		String time_db = insUPD+" db"+txt_EX(myOT);
		this.Time_BEGIN(time_db);
		tzTime oT = new tzTime(ot_);
		if (!oT.is_valid() && fWithRR) oT.assign(-1);
	  try {
		// Every "break update" skips the rest of the write and goes on to the forced-break and
		// error handling below.
		update: {
		if (fDBG) DebugDB ("UpdateFields", IU_(insertMode) 
			+ " / " + Ass("fErr", this.fErr));
		if (this.fErr != 0) break update;

		if (hidden.forcedBrk2 && eq (sum, "forced_break")) {
			forcedBreak = true;
			break update;
			}

		if (!insertMode) {
			aif_elem ai_x = aif.GetAIF (ai_ID, false, fDBG);
			// An update needs the stored iID. Without it the write stops with 404.
			myID.v = (ai_x==null) ? "?" : ai_x.iID;
			if (eq (myID.v, "?"))
			{ this.fErr = 404;
			  break update;
			}
		}
		INT mySP=Int(), myMSG=Int();
		// exceptions of a recurring event get no alarm of their own
		boolean nowAlarm = !isException 
				&& NowAlarm (myID.v, mySP, myMSG, isAllDay, insertMode);
		boolean hasAlarm = nowAlarm || (mySP.i>1);
		ToDatBo("hasAlarm", hasAlarm);
		String acc1 = get_accName(cID);
		list_attInfo att = GetAtts(acc1); 
		att.disp ("UpdateFields", this, false);
		int nAtt = att.size(); 
		if (fDBG) DebugDB ("UpdateFields", Ass("nAtt", nAtt));
		if (custom.an20_plus()) {
		  boolean hasAttData = (nAtt>0) && profile.syncAttToCli;
		  ToDatBo("hasAttendeeData", hasAttData);
		  if (setup.isAndroid) {
			  String org = att.org();
			  if (!empty(org)) {
				ToDat("organizer", org);
				} 
			}
		  }	
		if (insertMode) 
			ai_ID.assign(aif.CreateNewID());
		aif_elem ai_x = UID_Pairing (ai_ID, ot_, fsBEG, fsEND, myOT, 
				myRR, insertMode, cID);
		
		if (ai_x==null) 
			{ fErr = 404; break update; }
		ai_x.staOracle = sS;
		if (eq(sum, "beat_crash42"))
			beat_crash(null);
		
		Uri calURI = SyncAdapterUri_cID(evtURI, cID, false);
		String time_res = insUPD+" fResolver";
		Time_BEGIN(time_res);
		try {
			if (custom.sdk10_plus())
				ToDatBo("guestsCanModify", hidden.guestsCanModify);
		} catch (Exception e1) { DebugStack("UpdateFields", e1); }
		boolean failed;
		try {
		if (insertMode) {
			Uri testURI = util_info.appResolver.insert (calURI, fCV);
			if (fDBG) DebugDB ("UpdateFields", 
				util.url_(calURI)
				+ " / " + util.url_("rslt", testURI)
				);
			// A null insert URI is a failure. On update only a negative count is, so zero rows
			// updated passes.
			if (testURI == null) failed = true;
			else {
			myID.v = util.LastPathSegment (testURI);
			if (fDBG) DebugDB ("UpdateFields", iID_(myID.v));
			ai_x.iID = myID.v;
			ai_x.aID = ai_ID.item;
			long ot_ms = oT.TimeMilli();
			if (!isException && (ot_ms != 0L) && (ot_ms != -1L)) {
				if (fDBG) DebugDB ("UpdateFields", 
					"AddExDate (insertMode): "+oT.disp("ot")
					+" / "+Ass("ot_ms", ot_ms));
				AddExDate (ai_x, false, null, null, false); 
			}
			if (fDBG) DebugDB ("UpdateFields", 
				iID_(ai_x.iID)+" "+aID_(ai_x.aID)
				+" / "+mode_(ai_x.mode));
			failed = false;
			}
		} else {
			int rslt = util_info.appResolver.update (
					Uri.withAppendedPath (calURI, myID.v), fCV, null, null);
			if (rslt < 0) failed = true;
			else {
				if (fDBG) DebugDB ("UpdateFields", iID_(myID.v)+" "+Ass("rslt", rslt));
				failed = false;
			}
		}
		} catch (Exception e1) {
			DebugStack("UpdateFields", e1);
			// A resolver exception is not counted as a failure. It is handled as a forced break,
			// which ends in 420 unless the data source reports its own error.
			forcedBreak = true;
			failed = false;
		}
		Time_END(time_res);
		if (failed) {
			this.fErr = 404;
			break update;
			}
		if (forcedBreak) break update;
		this.fErr = UpdateSubFields (myID.v, myOT, att, acc1, 
				nowAlarm, myMSG.i, mySP.i);
		if (myOT==null) {
			if (fWithRR) {
				// UpdateExDates may move fsBEG and fsEND, so both are saved and restored around
				// it.
				tzTime bTim1 = new tzTime(fsBEG);
				tzTime eTim1 = new tzTime(fsEND);
				UpdateExDates (ai_x, rr);
				fsBEG.assign(bTim1); fsEND.assign(eTim1);
				}
			}
		if ((fErr==0) && (ai_x != null)) {
			String time_hash = "UpdateHashes"+txt_EX(myOT);
			this.Time_BEGIN(time_hash);
			if (!empty(fAtt)) ai_x.att = fAtt;
			if (fDBG) DebugExotic ("UpdateFields", cID_(oldCID)+" <=> "+cID
					+ " / " + Apo("rr", rr)
					);
			// Mode is 'I' for a new master, 'J' for a new exception and 'U' for an update.
			UpdateHashes (ai_x, oldCID, cID, 
					insertMode ?
					(isException ? 'J' : 'I') : 'U', 
					sum, s, rr, oT);
			elc_EndU(myID.v);
			if (ai_x.oTIM.is_valid())
				CheckDel(ai_x);
			this.Time_END(time_hash);
		}
		}
	} catch (Exception e) { DebugStack("UpdateFields", e);
		// Any exception in the write block sets fErr to 415.
		this.fErr = 415; }
		this.Time_END (time_db);
		if (forcedBreak) {
			// Reset so the next call does not break again. A pending dsErr takes priority and is
			// consumed.
			forcedBreak = false;
			if (this.fDS.dsErr!=0) {
				this.fErr = this.fDS.dsErr;
				this.fDS.dsErr = 0;
				}
			else {
			uiapp.fBreak = true;
			uiapp.fMem = true;
			this.fErr = 420;
			}
			} 
		if (fErr != 0) {
			short xErr = (short) (10000+fErr);
			haParams haP = haParams.haZ();
			haP.add_more(false, oT, new tzTime(fStart), new tzTime(fEnd), rr);
			MarkHash ('F', null, null, 0, MyAcc(cID), 
				E(xErr)+" / "+sum, haP);
			// Only the first error of the run is kept in lError.
			if (fDS.lError==0) fDS.lError = xErr;
			}
		DebugEndBlock(insUPD);
		if (fDBG) DebugDB ("UpdateFields", iID_(myID.v)
				+" / "+ai_ID.PairInfo()
				+ " / " + Ass("fErr", this.fErr)
				);
		elc_ChangeTracker("UpdateFields", false);
		return this.fErr;
	}

	}
