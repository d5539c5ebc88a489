/*
 * Turns sync-engine progress callbacks into per-datastore status text and screen refreshes.
 * ReportStep looks up the datastore for each event with ds_p, branches on the event type, stores
 * counters, error codes and the s1_txt/s2_txt lines, then calls Upd, which forwards to main_util.
 * Client change info (event 25) must come before server change info (event 26), because the shared
 * later flag set by the client call decides whether the server call writes text. Report,
 * ReportRead and ReportBLOB are called item by item and limit refreshes with DS.nDisp or a call
 * counter.
 */
package com.belbelor.android;

import android.app.Activity;

import com.elrirex.R;
import com.belbelor.TEngineProgressInfo;
import com.belbelor.datastore;
import com.belbelor.debug_calls;
import com.belbelor.enabled;
import com.belbelor.interface_reporting;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.stats;
import com.belbelor.uiapp;

//##########################################################################

public class sync_reporting extends util_info implements interface_reporting
{
	/**
	 * Profile name captured at event 15 and used as the prefix in UpdBlk; it stays empty until
	 * that event arrives.
	 */
	private String profTxt = "";
	/**
	 * Set by the client ChangeInfo call when the client saw no changes and no error, so the text
	 * is left to the next server call, which clears it.
	 */
	private boolean later;
	/**
	 * Counts ReportBLOB calls to limit refreshes to every 20th call; it is reset to 0 whenever a
	 * blob reaches blobMax.
	 */
	private int blobCount = 0;
	
	//========================================================================
	
	private void ChangeInfo(TEngineProgressInfo progressInfo, stats ST, boolean client)
	{
		// Events without a target datastore are ignored, as in the per-datastore cases of
		// ReportStep.
		if (progressInfo.targetID == 0)
			return;
		
		String s = "";
		debug_calls du = uiapp.du;
		
		datastore DS = ds_p(progressInfo);
		
		boolean isOK = (DS.lError == 0);
		
		// extra1, extra2 and extra3 carry the added, updated and deleted counts for the side named
		// by client.
		ST.added = progressInfo.extra1;
		ST.updated = progressInfo.extra2;
		ST.deleted = progressInfo.extra3;
		
		String S_C = client ? "client" : "server";
		
		if (du.fDBG)
			// log all notifications: 
			du.DebugDB("ChangeInfo", ST.disp() + " " + Parans(S_C));
		
		// Runs after the three counters are stored, so assign sees this event's counts.
		ST.assign(DS, client);
		
		if (client)
		{
			// cli
			
			later = false;
			
			// A quiet, error-free client side defers its text to the server call; any client
			// change shows the stats string at once.
			if (ST.no_changes())
			{
				if (isOK)
					later = true;
			}
			else
				s = ST.StatsString();
			
			int N;
			
			// The count comes from cHash plus delFARD when cHash is set and engCRC is false,
			// otherwise from total_new. For example, cHash 120 and delFARD 3 give N = 123; a
			// negative result is clamped to 0.
			if (DS.cHash > 0 && !DS.engCRC)
				N = DS.cHash + DS.delFARD;
			else
				N = ST.total_new();
			
			if (N < 0)
				N = 0;
			
			// cN is left untouched while the global error is 20054; a datastore error stores -1
			// instead of the count.
			if (setup.fError != 20054)
			{
				DS.cN = (DS.dsErr != 0) ? -1 : N;
				du.DebugExotic("ChangeInfo", Ass("cN", DS.cN) + " " + Apo(DS.dsName), true);
			}
		}
		else
		{
			// The server branch does nothing unless the preceding client call deferred its text.
			if (!later)
				return;
			
			if (isOK)
			{
				String sT = "";
				// Priority order is deleted duplicates first, then no changes on either side, else
				// the local-only message because the server side had changes.
				if (DS.delDups > 0)
					sT = RS(R.string.done_deldups) + ": " + DS.delDups;
				else
				if (ST.no_changes())
					sT = RS(R.string.both_nochange);
				else
					sT = RS(R.string.local_nochange);
				
				s = Parans(sT);
			}
			
			later = false;
		}
		
		// Text is written only when nothing is deferred and the datastore has no error, so error
		// text set elsewhere is not overwritten.
		if (!later)
			if (DS.lError == 0)
			{
				DS.s2_txt = s;
				Upd();
			}
	}
	
	//-----------------------------------------------------------------------
	
	// log pending read offsets of the enabled datastores
	
	private void SendOffs()
	{
		debug_calls du = uiapp.du;
		
		// Scans the 16 datastore slots; it only logs and changes no state.
		for (int i = 0; i < 16; i++)
		{
			datastore ds = datastore.dsN(i);
			if (ds.is_enabled)
			{
				// Max clamps the gap so that sent beyond read gives 0. For example, read 50 and
				// sent 40 give an offset of 10.
				int offsT = Max(0, ds.readItem - ds.sentItem);
				if (offsT != 0)
				{
					if (du.fDBG)
						du.DebugExotic("SendOffs", Apo(ds.dsName) + " " + Ass("read", ds.readItem) + " " + Ass("sent", ds.sentItem) + " " + Ass("offs", offsT));
				}
			}
		}
	}
	
	//----------------------------------------------------------------------------
	
	public void UpdBlk(String s)
	{
		Activity main_fA = util_base.main_fA;
		String sK;
		
		// Without an activity there is no width to measure, so the profile name is cut to 20 and s
		// is appended directly.
		if (main_fA == null)
		{
			sK = util.CurProfName(20, false) + s;
		}
		else
		{
			// The available width is the screen width minus 76 and 40 and minus the width of s at
			// size 12. For example, 720 - 76 - 40 - 100 = 504; profTxt is limited to that width,
			// and its trailing spaces and colon are stripped before ": " and s are joined.
			int avail = util_base.MyWidth(main_fA) - 76 - 40 - util_base.GetTxtWidth(s, 12, false);
			
			sK = Combine(
							CutEnd(
									CutSP_E(
											util_base.LimitStr(profTxt, 12, avail, false, false, false))
									, ":")
						 , ": "
						 , s);
		}
		
		Upd(sK);
	}
	
	//========================================================================
	
	@Override
	public void ReportStep(short reason, short currentStep, TEngineProgressInfo progressInfo)
	{
		String ST_Step_Prep = "ReportStep prep";
		
		String J1 = "ReportStep " + Bo("fPrepAbort", uiapp.fPrepAbort);
		
		String s;
		String ST_Step;
		datastore DS;
		
		debug_calls du = uiapp.du;
		du.Time_BEGIN(J1);
		
		if (du.fDBG)
			du.DebugExotic("ReportStep", disp(progressInfo, currentStep, reason));
		
		// Runs for every reason value, before the check below that drops nonzero reasons.
		if (uiapp.fPrepAbort)
			main_util.UpdStatus();
		
		du.Time_END(J1);
		
		if (reason != 0)
			return;
		
		du.Time_BEGIN("ReportStep");
		
		DS = ds_p(progressInfo);
		
		// Throttles per-item events: show when there is no datastore, at the last item (extra1
		// equals extra2), or on every nDisp-th item. With nDisp 10, items 10, 20, … and the final
		// one are shown.
		boolean showThis = (DS == null) || (progressInfo.extra1 == progressInfo.extra2) || ((progressInfo.extra1 % DS.nDisp) == 0);
		
		switch (currentStep)
		{
			case 100:
			case 101:
				ST_Step = RS(R.string.do_processing);
				break;
			case 111:
				ST_Step = RS(R.string.do_waiting);
				break;
			case 110:
				ST_Step = RS(R.string.do_sending);
				// The sending step also logs pending read offsets.
				SendOffs();
				break;
			default:
				ST_Step = "";
				break;
		}
		
		switch (progressInfo.eventtype)
		{
			case 6:
			case 7:
			case 8:
			case 9:
				s = ST_Step;
				if (!empty(s))
					UpdBlk(" " + s);
				break;
			case 3:
				break;
			case 15:
				profTxt = util.CurProfName(80, false);
				break;
			case 16:
				// Final result: 20043 is mapped to uiapp.fComuErr; if there is still no error,
				// rejects on any enabled datastore turn it into 20023; a nonzero fError_sv
				// overrides all of these.
				setup.fError = (short)progressInfo.extra1;
				if (setup.fError == 20043)
					setup.fError = uiapp.fComuErr;
				
				// rejected items on any enabled datastore count as error
				if (setup.fError == 0)
				{
					for (int i = 0; i < 16; i++)
					{
						datastore ds = datastore.dsN(i);
						if (ds.is_enabled && (ds.cli.rejected > 0 || ds.srv.rejected > 0))
						{
							setup.fError = 20023;
							break;
						}
					}
				}
				
				if (setup.fError_sv != 0)
					setup.fError = setup.fError_sv;
				
				// During a separate sync the preparing text replaces the final error line.
				if (enabled.duringSepSync)
				{
					UpdBlk(RS(R.string.do_preparing));
					break;
				}
				
				Upd(util.MPS_Info() + util_error.ErrText(setup.fError, false));
				break;
			case 17:
				if (progressInfo.targetID == 0)
					break;
				
				if (!showThis)
					break;
				
				DS.Time_BEGIN(ST_Step_Prep);
				
				DS.s1_txt = RS(R.string.check) + ProgressInfo(progressInfo);
				DS.s2_txt = RS(DS.sSync_ID);
				
				if (du.fDBG)
					du.DebugDB(Now_ms(), Apo(DS.s1_txt) + " / " + Apo(DS.s2_txt));
				
				Upd();
				
				DS.Time_END(ST_Step_Prep);
				break;
			case 19:
				if (progressInfo.targetID == 0)
					break;
				
				// A positive extra1 marks a forced slow sync and extra3 gives the mode;
				// set_sSync_ID must run before sSync_ID is read for s2_txt.
				DS.lForceSlow = (progressInfo.extra1 > 0);
				DS.lSync_Mode = progressInfo.extra3;
				
				DS.set_sSync_ID();
				
				DS.s2_txt = RS(DS.sSync_ID);
				
				if (du.fDBG)
					du.DebugDB("ReportStep", Apo(DS.s2_txt));
				
				Upd();
				break;
				
			case 21:
				if (progressInfo.targetID == 0)
					break;
				
				if (!showThis)
					break;
				
				// Received counters are stored only on events that pass the showThis throttle.
				DS.rcvdItem = progressInfo.extra1;
				DS.rcvdTot  = progressInfo.extra2;
				
				DS.s1_txt = RS(R.string.received) + ProgressInfo(progressInfo);
				DS.s2_txt = RS(DS.sSync_ID);
				
				Upd();
				break;
				
			case 22:
				if (progressInfo.targetID == 0)
					break;
				
				if (!showThis)
					break;
				
				DS.sentItem = progressInfo.extra1;
				DS.s1_txt = RS(R.string.sent) + ProgressInfo(progressInfo);
				DS.s2_txt = RS(DS.sSync_ID);
				Upd();
				break;
			case 20:
			case 23:
				break;
			case 24:
			{
				if (progressInfo.targetID == 0)
					break;
				
				short fErr = (short)progressInfo.extra1;
				// map communication error and bad accounts to app error codes
				if (fErr == 20043)
					fErr = uiapp.fComuErr;
				// A clean result on datastore dbN 3 with bad_accs is still reported as 20056.
				if (fErr == 0 && DS.dbN == 3 && DS.bad_accs)
					fErr = 20056;
				
				if (fErr != 0)
					DS.lError = DS.dsErr = fErr;
				
				// HTTP errors skip the error text and refresh here.
				if (HttpError(fErr))
					break;
				
				// Error text is written unless the sync succeeded with deleted duplicates, whose
				// message comes from ChangeInfo instead.
				if (fErr != 0 || DS.delDups == 0)
					util_error.ErrText(fErr, DS);
				
				Upd();
			} break;
			
			// -------------------------------------------------------------------
			
			case 25:
				// Event 25 feeds the client stats and event 26 the server stats; the client call
				// must arrive first for the later flag to work.
				ChangeInfo(progressInfo, DS.cli, true);
				break;
			case 26:
				ChangeInfo(progressInfo, DS.srv, false);
				break;
			case 30:
			{
				if (progressInfo.targetID == 0)
					break;
				
				DS.cli.bytesSent = progressInfo.extra1;
				DS.srv.bytesSent = progressInfo.extra2;
				
				if (du.fDBG)
					du.DebugDB("ReportStep", Ass("sent cli", DS.cli.bytesSent) + " " + Ass("srv", DS.srv.bytesSent) + " / " + Ass("BLOB cli", DS.cli.bytesBLOB) + " " + Ass("srv", DS.srv.bytesBLOB));
				
				// Server bytes exclude BLOB bytes only when larger, so the value never goes
				// negative. For example, 5000 sent and 1200 BLOB give 3800.
				if (DS.srv.bytesSent > DS.srv.bytesBLOB)
					DS.srv.bytesSent -= DS.srv.bytesBLOB;
				
				if (du.fDBG)
					du.DebugDB("ReportStep", Ass("sent cli", DS.cli.bytesSent) + " " + Ass("srv", DS.srv.bytesSent));
			} break;
			case 27:
			{
				if (progressInfo.targetID == 0)
					break;
				
				int cli = progressInfo.extra1;
				int srv = progressInfo.extra2;
				
				DS.cli.rejected = cli;
				DS.srv.rejected = srv;
				
				if (du.fDBG)
					du.DebugDB("ReportStep", DS.RejectInfo());
				
				// With no rejects, only the counts are stored.
				if (cli <= 0 && srv <= 0)
					break;
				
				// Rejects without a prior error set lError to 404; an existing error keeps its
				// text on a line above the reject message.
				if (DS.lError == 0)
				{
					DS.lError = 404;
					s = "";
				}
				else
					s = util_error.ErrText(DS.lError, false) + "\n";
				
				String s1 = Combine(NZ(cli), "/", NZ(srv));
				// The singular text is used only when the two counts add up to exactly one. For
				// example, 0/1 uses error1, while 1/1 uses errorM.
				boolean oneOnly = (cli == 0 && srv == 1) || (cli == 1 && srv == 0);
				String s2 = RS(oneOnly ? R.string.error1 : R.string.errorM);
				
				DS.s1_txt = s + RTitle(R.string.sync_rejects, s1, s2);
				DS.dsErr = DS.lError;
				
				Upd();
			} break;
			// -------------------------------------------------------------------
				
			default:
				if (du.fDBG)
					du.DebugDB("ReportStep", ">>> " + disp(progressInfo, currentStep, reason));
				break;
		}
		
		du.Time_END("ReportStep");
	}
	
	//========================================================================
	
	private void ReportTot(datastore DS, int tot)
	{
		if (DS == null)
			return;
		
		// A negative total marks both cN and cX as -2; otherwise cN takes the total, and cX does
		// too only for the task datastore with external tasks.
		if (tot < 0)
		{
			DS.cX = -2;
			
			DS.cN = -2;
		}
		else
		{
			DS.cli.total = tot;
			
			DS.cN = tot;
			if (DS == datastore.ds_TSK && profile.extTasks())
				DS.cX = tot;
		}
		
		debug_calls du = uiapp.du;
		if (du.fDBG)
			du.DebugDB("ReportTot", DS.dsName + ": " + Ass("tot", tot) + " / " + Ass("cN", DS.cN) + " / " + Ass("cX", DS.cX));
		
		Upd();
	}
	
	//----------------------------------------------------------------------------
	
	public void Report(datastore DS, int nth, int tot, boolean showTot, String label)
	{
		if (DS == null)
			return;
		
		// When showTot is false, s1_txt keeps its previous text, but the status line is refreshed
		// anyway.
		if (showTot)
			DS.s1_txt = label + ProgressInfo(nth, tot);
		
		UpdBlk(label);
	}
	
	//----------------------------------------------------------------------------
	
	private void ReportReadNext(datastore DS, int nth, int tot)
	{
		if (DS == null)
			return;
		
		// Refreshes when the total is unknown (-1), on every nDisp-th item, and on the last item.
		if (tot == -1 || (nth % DS.nDisp) == 0 || nth == tot)
		{
			String J4 = "ReportReadNext";
			Time_BEGIN(J4, DS);
			
			boolean showTot = (nth > 0) || (tot != 0);
			
			if (showTot)
				DS.s1_txt = RS(R.string.do_comparing) + ProgressInfo(nth, tot);
			
			UpdBlk(RS(R.string.do_reading));
			
			Time_END(J4, DS);
		}
	}
	
	//----------------------------------------------------------------------------
	
	@Override
	public void ReportBLOB(datastore DS, int nth, int tot, long blobLoc, long blobMax, boolean reading)
	{
		// A zero blobMax returns early, before the percentage division.
		if (blobMax == 0)
			return;
		
		// Resetting at the end makes the final chunk pass the every-20th check, so 100% is always
		// shown.
		if (blobLoc == blobMax)
			blobCount = 0;
		
		// refresh only every 20th call
		if (blobCount % 20 == 0)
		{
			// For example, blobLoc 250 of 1000 gives 25.0%.
			float PerCent = (float)blobLoc / blobMax * 100;
			String s1 = Parans(RealStr(PerCent, 3, 1) + "%");
			String s2 = RS( reading ? R.string.do_reading : R.string.do_inserting );
			
			if (DS != null)
				DS.s1_txt = s2 + ProgressInfo(nth, tot) + StrBlk(s1, 11);
			Upd();
		}
		
		blobCount++;
	}
	
	//----------------------------------------------------------------------------
	
	@Override
	public void ReportRead(datastore DS, int nth, int tot, boolean last)
	{
		debug_calls du = uiapp.du;
		
		if (DS == null)
			return;
		
		boolean showNth = ((nth % DS.nDisp) == 0);
		
		if (du.fDBG)
			du.DebugExotic("ReportRead", Ass("nth", nth) + (showNth ? " => " : "") + " / " + Ass("tot", tot));
		
		if (showNth)
		{
			// The total is shown only on the last call and only when either count is nonzero.
			boolean showTot = last && (nth > 0 || tot > 0);
			
			Report(DS, nth, tot, showTot, RS(R.string.do_reading));
		}
	}
	//----------------------------------------------------------------------------
	
	@Override
	public void Report(char jKind, datastore DS, int nth, int tot)
	{
		String s;
		
		// 'n' and 't' hand off to their own methods and return; the other kinds pick a label, and
		// an unknown kind uses RS(0).
		switch (jKind)
		{
			case 'i':
				s = RS(R.string.do_inserting);
				break;
			case 'n':
				ReportReadNext(DS, nth, tot);
				return;
			case 'c':
				s = RS(R.string.do_cleanup);
				break;
			case 'x':
				s = RS(R.string.do_touchex);
				break;
			case 's':
				s = RS(R.string.do_suspend);
				break;
				
			case 'e':
				s = RS(R.string.do_deldups);
				break;
			case 'd':
				s = RS(R.string.do_deleting);
				break;
			case 't':
				ReportTot(DS, tot);
				return;
				
			default:
				s = RS(0);
				break;
		}
		Report(DS, nth, tot, true, s);
	}
	
	private String Now_ms()
	{
		long ms = Now();
		// Appends the millisecond part ms % 1000 to the date-time text.
		return util_time.LDateTime(ms, true) + "." + Dn(ms % 1000, 3);
	}
	
	@Override
	public void Wait()
	{
		// These interface methods forward straight to main_util.
		main_util.UpdWait();
	}
	
	@Override
	public void UpdB(int perCent)
	{
		main_util.UpdB(perCent);
	}
	
	@Override
	public void UpdE()
	{
		main_util.UpdE();
	}
	
	// ============================================================================
	
	public void Upd()
	{
		main_util.Upd();
	}
	
	@Override
	public void Upd(String ST_Info)
	{
		main_util.Upd(ST_Info);
	}
	
	@Override
	public void UpdPost(String ST_Info)
	{
		// Only logs with a timestamp; the screen is not updated.
		uiapp.du.DebugDB(Now_ms(), ST_Info, true);
	}
	
	//---------------------------------------------------------------------------------
	
	@Override
	public boolean ForcedSlow(String ST_Function, datastore forced_ds)
	{
		boolean res = true;
		
		debug_calls du = uiapp.du;
		
		du.DebugDB("ForcedSlow"
			, ST_Function + " / " + Bo("warn", profile.warnForcedSlow) + " / " + forced_ds.k() + " " + forced_ds.k_sv() + " " + forced_ds.l() + " / " + Apo(forced_ds.dsName), true);
		
		// No prompt is shown when the warning is off or the datastore already has a nonzero
		// kSync_Mode.
		if (!profile.warnForcedSlow)
			return true; // confirmed
		
		if (forced_ds.kSync_Mode != 0)
			return true; // confirmed
		
		// The datastore is handed to sync_update before the prompt, and the answer is read from
		// util_base.fDoit as soon as UpdForcedSlow returns.
		sync_update.forced_ds = forced_ds;
		
		main_util.UpdForcedSlow();
		res = util_base.fDoit;
		
		return res;
	}
	
	//-----------------------------------------------------------------------------------
	
	@Override
	public String LTime(String value)
	{
		return util_time.LTime(value);
	}

}
