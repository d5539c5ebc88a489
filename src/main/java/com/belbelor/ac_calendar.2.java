package com.belbelor;
import android.database.Cursor;
import com.belbelor.android.HIF_acc;
import com.belbelor.android.cur_util;
import com.belbelor.android.db_info;
import com.belbelor.android.evt;
import com.belbelor.android.provisioning;
import com.belbelor.android.util;
import com.belbelor.android.util_evt;
import com.belbelor.android.util_info;
import java.util.Random;

class ac_calendar extends util_evt {

	/**
	 * Returns false as soon as any in-use calendar holds an event. A null cursor counts as zero
	 * events.
	 */
	public static boolean ChkEmpty() {
		engine_glue du  = uiapp.du;
		datastore fDS = datastore.ds_EVENTS;
		if  (fDS.u==null) actives.LoadIt(du,fDS);
		db_info info = db_info.fDBi[fDS.dbN];
		provisioning.BelbeLor_Only(fDS,true,du);
		for (int i=0; i<info.d_len(); i++) {
			boolean use_i = info.inUse(i) && fDS.sepa_inUse(i);
			if (!use_i) continue;
			int cid = fDS.accs.Dat_cID(i);
			String sel = util.QD0_CAL(cid);
			Cursor cur = util_info.appResolver.query(
					util.EVENTS_URI(),
					ID_CAL_PROJ,
					sel,null,null
			);
			int cnt=0;
			if (cur!=null) {
				cnt=cur.getCount();
				cur.close();
				Log_t("ChkEmpty", nc_(i)+Ass("cID",cid)+" / "+Ass("cnt",cnt)+" "+fDS.dsName);
			}
			if (cnt>0) return false;
		}
		return true;
	}

	private TCal fCal = new TCal();
	private boolean fCreCal;

	private int IndexFound(dat_arr accs, attInfo att, boolean[] inUse) {
		if (fDBG) DebugDB("IndexFound",Apo(att.vE)+" / "+att.vR);
		String email;
        attInfo a2;
        int cnt = accs.cntN();
		// Indices already marked in inUse are skipped. A candidate must have the same ORG status
		// as att, and the first email match is returned; -1 means none.
		for (int i=0; i<cnt; i++) { if (inUse[i]) continue;
            a2 = new attInfo(accs,i);
			if (fDBG) DebugExotic("IndexFound", ic_(i)+Apo(a2.vE)+" / "+a2.vR);
			boolean orgOk = a2.isORG() ==att.isORG();
			if (!orgOk) continue;
			email = a2.vE;
			boolean emailOk = VFnd(email,att.vE);
			if (emailOk) return i;
		}
		if (fDBG) DebugExotic("IndexFound","not found");
		return -1;
	}

	private int CatInfo(String dbgs, String cat, int mode, String cMat, boolean ok, int i) {
		// With ok false the result is always 0, so a non-matching index never yields a calendar
		// ID.
		int cID0 = ok ? fDSi.cID_(i,true) : 0;
		int cID  = fDSi.cID_(i,false);
		if (fDBG) DebugDBE(dbgs,
				ic_(i) + mode_(mode) + " / "
				+ Apo("catNam", cat) + " / "+ Apo("cRef", cMat)
				+ " " + Bo("active", fDSi.is_active(i))
				+ " " + ok_(ok)
				+ " " + cID_(cID)
				+ " " + cID_(cID0)
		,!ok);
		return cID0;
	}

	private String cli_cat(int i) {
		if (!fDS.inUse(i)) return "";
		String cli = fDS.u.category(i);
		if (eqIgnore(cli,"<none>")) return "";
		return cli;
	}

	private int CatCmp(String cat, int mode, int cnt) {
		boolean ok = false;
		for (int i = 0; i < cnt; i++) {
			String cMat = cli_cat(i);
			if (empty(cMat)) continue;
			if (fDBG) DebugExotic("CatCmp", ic_(i) + Apo(cat) + " " + Apo("cat", cMat));
			if (mode==0) { ok = eqIgnore(cMat, cat); } else
			if (mode==1) { ok = SameBegin(cMat, cat); } else
			if (mode==2) { ok = eqIgnore(cMat, cat); }
			int cID = CatInfo("CatCmp a)",cat, mode, cMat, ok, i);
			if (fDBG) DebugDBE("CatCmp",ic_(i) + cID_(cID) + " / " + ok_(ok),!ok);
			if (ok && cID > 0) return cID;
		}
		return 0;
	}

	/**
	 * The multi case sizes by accs alone. Otherwise the smaller count is used so index i is valid
	 * in both fDS.u and accs; for example, 5 and 3 give 3.
	 */
	private int CalLen(boolean multi) {
		int len_ac = fDS.u.n();
		int len_da = fDS.accs.cntN();
		int len    = multi ? len_da : Min(len_ac, len_da);
		if (fDBG) DebugExotic("CallLen",Ass("len_ac",len_ac)+" / "+Ass("len_da",len_da)+" => "+len_(len));
		return len;
	}

	/**
	 * True only if all anz server categories were taken out of the client list c0 and nothing of
	 * c0 remains. For example, client "A,B" with server A, B gives true, but client "A,B,C" leaves
	 * "C" and gives false. With all set, the first server category that is not in c0 ends the loop
	 * early, so j stays below anz.
	 */
	private boolean eq_cat(String c0, int v0, int anz, boolean all) {
		String c1 = c0;
        String cX;
        String cY;
        int j;
		String ok = "";
		for (j = 0; j < anz; j++) {
			cX = GetVStr(v0, j);
			ok = Combine(ok, ",", cX);
			cY = CutItem(c1, cX, ",");
			// stop when this server category is not part of the client list
			if (all && eq(cY,c1)) {
				break;
			}
			c1 = cY;
		}
		boolean ok1 = (j == anz) && empty(c1);
		if (fDBG) DebugExotic("eq_cat", Bo(ok1)+" / "+Apo("cli", c0) + " <-> " + Apo("srv", ok));
		return ok1;
	}

	/**
	 * Modes 1 and 2 look only at client categories that contain a comma, and mode 3 only at those
	 * without one. Mode 1 returns -1 when no client category has a comma, and 0 when at least one
	 * has a comma but none matched.
	 */
	private int cID_rslt(int cnt, int v0, int anz, int mode) {
		int nnn = (mode == 1 ? -1 : 0);
		for (int i=0; i<cnt; i++) {
			String cMat = cli_cat(i);
			if (empty(cMat)) continue;
			// A single server category that equals a client category exactly wins, whether or not
			// that client category has a comma.
			if (mode == 1 && anz == 1) {
				if (eqIgnore(GetVStr(v0, 0), cMat)) return fDSi.cID_(i,true);
			}
			int    j = cMat.indexOf(",");
			if (fDBG) DebugDB("cID_rslt", i_(i)+j_(j)+anz+" / "+Apo("cat", cMat));
			boolean mm = ((mode == 1 || mode == 2) ? j >= 0 : (mode == 3 && j < 0));
			if (mm && eq_cat(cMat, v0, anz, mode == 1)) {
				return fDSi.cID_(i,true);
			}
			if (mm && mode == 1) nnn=0;
		}
		return nnn;
	}

	private int CheckMultiCat(int v0, int anz, boolean multi, boolean traceOn) {
		if (anz <= 0) return 0;
		boolean trc = fDBG || traceOn;
		int cnt = CalLen(multi);
		int oo0 = cID_rslt(cnt,v0,anz,1);
		if (trc) DebugDB("CheckMultiCat", Apo("c0",GetVStr(v0,0))+" / "+cID_(oo0),traceOn);
		// A result of -1 means no client category contains a comma, so modes 2 and 3 are skipped
		// and 0 is returned.
		if (oo0 == -1) return 0;
		if (oo0 !=  0) return oo0;
		int oo1 = cID_rslt(cnt,v0,anz,2);
		if (trc) DebugDB("CheckMultiCat", "j>=0 "+cID_(oo1),traceOn);
		if (oo1 != 0)  return oo1;
		int oo2 = cID_rslt(cnt,v0,anz,3);
		if (trc) DebugDB("CheckMultiCat", "j<0 "+cID_(oo2),traceOn);
		return oo2;
	}

	private int CategoriesCal_Cmp(String cat, int mode, boolean multi) {
		if (fDBG) DebugBlock("CategoriesCal_Cmp",Apo(cat)+" "+Ass("mode",mode));
		int len = CalLen(multi);
		int cID = CatCmp(cat,mode,len);
		boolean ok = cID>0;
        String cMat;
        if (!ok) {
            for (int i=0; i<len; i++) {
                // Fallback that compares catPrefix plus an accs column instead of the client
                // category. Column 1 is used for modes 0 and 1, column 0 for mode 2.
                if      (mode==0) cMat = fDS.accs.get(1, i);
                else if (mode==1) cMat = fDS.accs.get(1, i);
                else if (mode==2) cMat = fDS.accs.get(0, i);
                else              cMat = "";
                cMat = fDS.catPrefix+cMat;
                if      (mode==0) ok   = eqIgnore(cMat, cat);
                else if (mode==1) ok   = cMat.startsWith(cat);
                else if (mode==2) ok   = eqIgnore(cMat, cat);
                cID = CatInfo("CategoriesCal_Cmp b)",cat, mode, cMat, ok, i);
                if (ok && cID > 0) break;
            }
        }
		// Clamps the result so callers only ever see 0 or a positive calendar ID.
		if (!(ok && cID>=0)) cID=0;
		if (fDBG) DebugEndBlock("CategoriesCal_Cmp");
		if (fDBG) DebugDB("CategoriesCal_Cmp",cID_(cID));
		return cID;
	}

	private int GetCat(boolean multi, boolean traceOn) {
		boolean trc = fDBG || traceOn;
		int v0 = GetValueID("CATEGORIES");
		int anz = GetArrSize(v0);
		if (trc) DebugBlock("GetCat",n_(anz));
		int cID;
		if (anz > 0) {
			cID = CheckMultiCat(v0, anz, multi, traceOn);
			// Order matters: the multi-category match first, then each category by exact, prefix
			// and column-0 comparison. The first positive ID wins.
			if (cID == 0) for (int i=0; i<anz; i++) {
				String cat = GetVStr(v0,i);
				if (trc) DebugDB("GetCat",Apo("cN",cat),traceOn);
				cID = CategoriesCal_Cmp(cat, 0, multi);
				if (cID > 0) break;
				cID = CategoriesCal_Cmp(cat, 1, multi);
				if (cID > 0) break;
				cID = CategoriesCal_Cmp(cat, 2, multi);
				if (cID > 0) break;
			}
		} else cID = 0;
		if (trc) DebugEndBlock("GetCat");
		if (trc) DebugDB("GetCat",Apo("cID",cID),traceOn);
		return cID;
	}

	/**
	 * isActive is written only when a match is found; otherwise it keeps its previous value.
	 */
	private boolean cID_there(String dbgs, String dbN,  String acc, BOOL isActive) {
		if (fDBG) DebugBlock("cID_there",Apo(dbgs)+" "+Apo(acc));
		dat_inUse acc_get = fDS.u;
		int acc_len = acc_get.n();
		boolean found=false;
		for (int used_i=0; used_i<acc_len; used_i++) {
			if (acc_get.eq(this,used_i,acc,dbN,dbgs)) {
				found = true;
				isActive.flag = acc_get.inUse(used_i);
				break;
			}
		}
		if (fDBG) DebugEndBlock("cID_there");
		if (fDBG) DebugDB("cID_there",ok_(found)+" / "+Bo("inUse",isActive));
		return found;
	}

	/**
	 * Returns an opaque color (alpha forced to 0xFF) and retries up to 30 times while all three
	 * RGB channels have their top bit set. For example, 0xFFC0D0E0 masks to 0xFF808080 and is
	 * rejected, while 0xFF40D0E0 masks to 0xFF008080 and is kept. If every try fails, opaque black
	 * is returned.
	 */
	private int RandomColor() {
		int col;
		Random rng = new Random();
		for (int i=0; i<30; i++) {
			col = 0xFF000000 | rng.nextInt();
			if ((col & 0xFF808080) != 0xFF808080) {
				return col;
			}
		}
		col = 0xFF000000;
		return col;
	}

	private int CategoriesCal() {
		int cID;
		// A sealed calendar index overrides any category matching.
		int sealedInd = fDS.sealed_1.i;
        if (sealedInd>=0) {
            cID = fDS.accs.Dat_cID(sealedInd);
            if (fDBG) DebugDB("CategoriesCal",Ass("seal1",sealedInd)+" / "+cID_(cID));
            return cID;
        }
		int v0 = GetValueID("CATEGORIES");
		int anz = GetArrSize(v0);
		if (fDBG) DebugBlock("CategoriesCal",n_(anz));
		cID = GetCat(false,false);
		if (cID == 0) {
			// The fallback calendar is noMatchIndex only when noMatchSw is set. When split is
			// active and that index is not in use, n_remote() is taken instead.
			int nm_int = fDS.u.noMatchSw ? fDS.u.noMatchIndex : -1;
			if (fDS.i_sp_active() &&  !fDS.sepa_inUse(nm_int)) {
				nm_int = fDS.n_remote();
			}
			boolean okN = fDS.accs.cnt_range(nm_int);
			if (fDBG) DebugExotic("CategoriesCal", n_(nm_int)+" / "+Bo("okN", okN));
			String calNam = "";
			String accNam = "";
			String accDom = "";
			// The first category (with its prefix cut) that has no calendar yet names the new one.
			// If all already exist, okN is cleared so no fallback ID is used either.
			if (anz > 0 && okN && profile.creNewCal) {
				accNam = fDS.accs.Dat_Acc(nm_int);
				accDom = fDS.accs.Dat_Typ(nm_int);
				BOOL isActive = Bool();
				for (int i=0; i<anz; i++) {
					String cat = GetVStr(v0, i);
					cat = CutBegin(cat, fDS.catPrefix);
					boolean notFound = !cID_there(accNam, accDom, cat, isActive);
					if (fDBG) DebugDBE("CategoriesCal", Apo("cX", cat), !notFound);
					if (notFound) {
						calNam = cat;
						break;
					}
				}
				if (empty(calNam)) okN=false;
			}
			if (!empty(calNam)) {
				int acc_len = Len(fDSi.aE);
				if (fDBG) {
					DebugDB("CategoriesCal", "creNewCal: "+Bo("noMatchSw",fDS.u.noMatchSw)+" / "+Apo("noMatchIndex",fDS.u.noMatchIndex));
					DebugDB("CategoriesCal", len_(acc_len)+" / "+Bo("okN",okN)+" / "+n_(nm_int)+" / "+(fDS.u==null?"?":Ass("fDS.u.n",fDS.u.n())));
				}
				// calNam is only set after cnt_range(nm_int) passed, so nm_int is a checked index
				// here.
				account srv = fDSi.aE[nm_int].acc;
                account acc = new account(accNam, accDom, calNam);
                acc.col = RandomColor();
				if (fDBG) {
					 DebugDB("CategoriesCal",nc_(nm_int)+srv.disp()+" / "+Apo("cNam",srv.cNam)+" / "+len_(acc_len)+Bo("okN",okN));
					 DebugDB("CategoriesCal",nc_(nm_int)+acc.disp_ext()+" / "+Apo("col",acc.col));
				}
				fDS.ai.Update(fDS, acc, true);
				actives.LoadIt(this, fDS);
				short errCod = fDS.ai.CreateAccount(fDS, acc, false, true, true);
				provisioning.cre_account(fDS,acc,this);
				// Set even when CreateAccount reports an error.
				fCreCal = true;
				DebugExotic("CategoriesCal",E(errCod),true);
				if (errCod == 0) {
					int dbN_i = fDSi.insert(fDS,acc);
					if (fDBG) DebugDB("CategoriesCal",ic_(dbN_i)+acc.disp_ext()+" "+Bo("inUse",acc.inUse)+" nach MyIndex");
					if (dbN_i >= 0) fCal.addGoo(dbN_i,accDom);
					// multi is true, so the length comes from accs alone.
					cID = GetCat(true,false);
					if (cID > 0) {
						 hif.hd.insert(new HIF_acc(new account(
								calNam, accDom),
								true, hif.ds
						));
						actives.SaveIt(fDS,true,false);
					}
				}
				Log_t("CategoriesCal",Ass("cID",cID));
			} else {
				if (okN) cID = fDSi.cID_(nm_int);
				if (fDBG) DebugDB("CategoriesCal", "try match: "+n_(nm_int)+" / "+cID_(cID));
			}
		}
		if (fDBG) DebugEndBlock("CategoriesCal");
		if (fDBG) DebugDB("CategoriesCal",cID_(cID));
		return cID;
	}

	public void DispEntries(String[] entNam, dat_entry[] ent) {
		if (!fDBG) return;
		DebugDB("DispEntries","=start=");
		if (ent == null || ent.length == 0) return;
        String lin = "";
        if (entNam!=null) for (int i=0; i<ent.length; i++) {
            lin = Combine(lin, " / ", entNam[i]);
        }
		DebugDB("DispEntries",lin);
		String val;
        // Expects every ent[cno].value to have at least as many rows as ent[0], and entNam to be
        // as long as ent.
        int len = ent[0].value.length;
		for (int rno=0; rno<len; rno++) {
			lin="";
			for (int cno=0; cno<ent.length; cno++) {
				val = ent[cno].value[rno];
				if (entNam!=null && eq(entNam[cno],"color")) lin = Combine(lin, " / ", HexStr(atoi(val)));
				else lin = Combine(lin," / ",Apo(val));
			}
			DebugDB("DispEntries",lin);
		}
		DebugDB("DispEntries","=end=");
	}

	public void DispActiveCals() {
		if (fDBG) DebugDB("DispActiveCals",Bo("noMatchSw",fDS.u.noMatchSw)+" / "+Ass("noMatchIndex",fDS.u.noMatchIndex)+" / "+Ass("n",fDS.u.n()));
	}

	private int visCnt(Cursor cur) {
		Time_BEGIN("visCnt");
		int cnt=0;
		cur_util cu = new cur_util(cur,false);
		while (cu.CStep()) {
			int eS = cu.DatI("eventStatus");
			// Events with status 2 are left out of the visible count.
			if (eS==2) continue;
			cnt++;
		}
		Time_END("visCnt");
		return cnt;
	}

	public short PrepCursors(boolean justCheck) {
		ds_reset();
		provisioning.BelbeLor_Only(fDS,true,this);
        boolean inUse;
        account acc;
        int cID;
        Cursor cur;
        int num_inUse=0;
		String[] proj = evt.PROJ();
		for (int i=0; i<fDSi.d_len(); i++) {
			fRN_Array[i] = null;
			inUse = fDSi.inUse(i) && fDS.sepa_inUse(i);
			if (inUse) num_inUse++;
			acc = fDSi.acc(i);
			if (acc!=null) acc.inUse=inUse;
			cID = fDS.accs.Dat_cID(i);
			// cID_orig keeps the account's ID even when the calendar is unused; cID_active is
			// zeroed so no query is run for it.
			fDSi.cID_orig[i] = cID;
			if (!inUse) cID = 0;
			fDSi.cID_active[i] = cID;
			int chg = HIF_cnt(acc,'C');
			int del = HIF_cnt(acc,'D');
			// In check mode, only calendars with pending 'C' entries are queried.
			boolean active = chg > 0 || !justCheck;
			if (active && cID>0) {
				if (fDBG) DebugBlock("PrepCursors",cID_(cID));
				String sel = util.QD0_CAL(cID);
				if (fDBG) {
					DebugDB("PrepCursors",Ass("sel",sel));
					if (profile.exotic) {
						util.DispDBFields(evtURI,proj,sel,null,false);
						if (!setup.isWP)
							util.DispDBFields(evtURI,null,sel,null,false);
					}
				}
				// on failure retry with the optional columns dropped one after the other
				if (!CalQuery(i,cID,proj,sel)) {
					if (!CalQuery(i,cID,URL_PROJ,sel)) evt.NoURL();
					if (!CalQuery(i,cID,ORG_PROJ,sel)) evt.NoORG();
					if (custom.sdk14_plus()) if (!CalQuery(i,cID,VIS_PROJ,sel)) evt.NoVis();
					CalQuery(i,cID,proj,sel);
				}
				if (fDBG) DebugEndBlock("PrepCursors");
			}
			cur = fRN_Array[i];
			String cntStr = "";
			if (cur!=null) {
				int cnt = cur.getCount();
				int vis = visCnt(cur);
				dsVis += vis;
				if (acc!=null) acc.nCnt=cnt;
				cntStr = " / " + Ass("cnt", cnt) + " / " + Ass("vis", vis);
			}
			String typ = fDS.accs.get(3,i);
			if (fDBG) {
				String toBeDone = inUse ? Bo(active,'v') : " ";
				DebugDBE("PrepCursors",Bo(inUse)+toBeDone
						+" "+Ass("i",i)
						+" / "+Ass("chg",chg)
						+" / "+Ass("del",del)
						+" / "+Bo("isG",eq(typ,"com.google"))
						+" "+Bo("force",fCal.forced_exdates(fDSi,cID))
						+(acc==null?"":" "+acc.disp())
						+cntStr
				,!inUse);
			}
			fCal.setGoo(i,typ);
		}
		// This check runs before the in-use check. With no events in a normal sync the code is dbN
		// + 20070; for example, dbN 2 gives 20072.
		if (dsTot==0 && fDS.normalSync()) return (short)( fDS.dbN + 20070);
		if (fDBG) DebugDB("PrepCursors",Ass("dsVis",dsVis)+" / "+Ass("dsTot",dsTot));
        disp_dsTot();
        if (fDBG) DebugDB("PrepCursors",Bo("evt.withURL",evt.withURL)+" / "+Bo("evt.withVis",evt.withVis));
        if (num_inUse==0) {
			return fDS.i_sp_active() ? (short) 20063 : (short) 20059;
		}
		return 0;
	}
}
