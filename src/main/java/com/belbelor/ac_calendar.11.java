package com.belbelor;

import com.belbelor.android.Cal_Del;
import com.belbelor.android.HIF_acc;
import com.belbelor.android.HIF_elem;
import com.belbelor.android.aif_elem;
import com.belbelor.android.alarms;
import com.belbelor.android.cur_event;
import com.belbelor.android.cur_util;
import com.belbelor.android.exd;
import com.belbelor.android.haParams;
import com.belbelor.android.list_cuev;
import com.belbelor.android.oInfo;
import com.belbelor.android.tzTime;
import com.belbelor.android.util_evt;

class ac_calendar extends util_evt
{	// Calendar sync-DeSyncing
	
	private TCal fCal   = new TCal();

	// removes invisible exceptions that share the original time of a
	private void CheckDel(aif_elem a) {
		exd base_SE=exd.fnd_sUID(a.sUID);
		if (fDBG) {
			String s = Ass("p",""+base_SE)+" "+a.iID_()+" "+a.oTIM_();
			DebugDB("CheckDel",s);
		}
		if (base_SE==null) return;
		if (base_SE.orig==null) return;
		list_STR l = new list_STR();
		list_util<oInfo> lu = new list_util<oInfo>(base_SE.orig);
		boolean seen = false;
		while (lu.hasNext()) {
			oInfo i = lu.next();
			// seen is recomputed for every entry, so it reflects only whether this entry's
			// original time equals a's, not whether any earlier entry matched.
			seen = a.oTIM.eq(i.oTIM);
			if (fDBG) {
				String s = mode_(a.mode)+" "+i.iID_()+" "+i.oTIM_info(a.oTIM);
				DebugDBE("CheckDel",s,!seen);
			}
			if (!i.eINV) continue;
			if (seen) {
				// An entry with a's own iID is kept; only other invisible items at the same
				// original time are collected and removed.
				if (!eq(a.iID,i.iID)) {
					if (fDBG) DebugExotic("CheckDel",i.iID_()+" / "+i.aID_());
					l.insert(i.aID);
					// Removing through the iterator drops the entry from base_SE.orig while it is
					// being walked; the collected aIDs are deleted afterwards in one DelK call.
					lu.remove();
				}
			}
		}
		DelK(l);
	}
	
	public short DeleteFields_iID(String iID, char mode, boolean hardDel, boolean delEX) {
		if (empty(iID)) return 0;
		aif_elem a = null;
		try { a = aif.al.get_elem(iID); }
		catch (Exception e) { DebugStack("DeleteFields",e); }
		if (a==null) return 0;
		return DeleteFields(a,mode,Int(),hardDel,delEX);
	}
	
	@Override
	protected short DeleteFields(ItemID iID) {
		return DeleteFields(iID,'D',Int(),false,true);
	}

	private short DeleteFields(ItemID iID, char mode, INT d, boolean hardDel, boolean delEX) {
		if (empty(iID)) return 0;
		aif_elem a = null;
		try { a = aif.GetAIF(iID,true,fDBG); }
		catch (Exception e) { DebugStack("DeleteFields",e); }
		if (a==null) return 0;
		return DeleteFields(a,mode,d,hardDel,delEX);
	}
	
	private short DeleteFields(aif_elem a, char mode, INT d, boolean hardDel, boolean delEX) {
		if (a==null) return 0;
		int err = 0;
		boolean active = fDSi.is_active(a.cID);
		if (fDBG) DebugDB("DeleteFields",a.iID_()+" "+a.aID_()+" "+a.cID_()+" / "+sum_(a.sum));
		if (fDBG) DebugDB("DeleteFields",mode_(mode)+" "+Bo("hardDel",hardDel)+" "+Bo("delEX",delEX)+" "+Bo("active",active));
		// For an inactive calendar nothing is changed, but 0 is still returned and the change
		// tracker still runs.
		if (!active)       ;  // nop
		else {
			// An item is physically deleted only on hardDel or when it has no valid original time;
			// otherwise it is kept and marked invisible.
			boolean mkDel = hardDel || !a.oTIM.is_valid();
			// Mode 'd' stores zero begin and end times in the hash parameters instead of the
			// item's own.
			boolean doDel = (mode=='d');
			tzTime dBEG  = (doDel ? tz0() : a.dBEG);
			tzTime dEND  = (doDel ? tz0() : a.dEND); 
			haParams hd=haParams.haZ();
			hd.add_more(false,a.oTIM,dBEG,dEND,a.rr);
			MarkHash(mkDel?mode:'U',a.iID,a.aID,0L,new account(),a.sum,hd);
			if (mkDel) {
				int n =  Cal_Del.DeleteItems(this,a.iID,fCal.acc(fDSi,a.cID),a.cID,false); 
				// d accumulates the number of removed calendar items; finding none yields error
				// 404.
				if (n>0) {
					d.i += n; 
					err=0;
				} else {
					err=404;
				}
				// Alarms are removed whether or not the item delete succeeded.
				int nAlarmDel = fAlarms.delete(a.iID); 
				if (fDBG) DebugDB("DeleteFields",aID_(a.aID)+" "+E((short)err)+" / "+a.oTIM_()+" / "+Ass("nAlarmDel",nAlarmDel));
				// The exdates and the AIF entry are dropped only after a successful delete. With
				// debug on, a fake summary keeps them.
				if (err==0) { // all deleted fine
					if (Fake(a.sum) && fDBG) DebugDB("DeleteFields","fake");
					else {
						if (delEX) DelExDate(a.iID); 
						DeleteAIF(a.aID,a);
					}
				}
			} else {
				TouchEx(a.iID,a.cID,a.dBEG,a.dEND,a.oTIM,a,0,true,true,false);
				MarkInv(a.iID,true);
			}
		}
		if (fDBG) DebugDB("DeleteFields",Apo("aID",a.aID)+" "+E((short)err));
		elc_ChangeTracker("DeleteFields",false);
		return (short)err;
	}
	
	private void MarkInv(String iID, boolean bo) {
		for (exd b : exd.exdL.li) {
			DebugExotic("MarkInv",Apo("base_iID",b.base_iID));
			for (oInfo i : b.orig) {
				if (!eq(iID,i.iID)) continue;
				DebugExotic("MarkInv",iID_(iID)+" => invisible");
				i.eINV=bo;
				// Stops at the first matching entry across all exd lists, so at most one entry
				// changes.
				return;
			}
		}
	}
	
	class om_elem {
		public String iID;
		public String sum;
		public long  m;
		public String tz;
		public boolean eINV;
		public om_elem(String iid,String s,long t,String tzS,boolean e) {
			iID=iid; sum=s; m=t; tz=tzS; eINV=e;
		}
		public String tz_disp(String payload) {
			tzTime a = new tzTime(m,tz);
			return a.disp(payload);
		}
		public String disp() {
			String S = iID_(iID)+" "+Bo("eINV",eINV)+" "+tz_disp("ex");
			return S;
		}
	}
	
	private void VV_begin() {
		Time_BEGIN("VV_begin");
		try { ListOfExDates("VV_begin"); }
		catch (Exception e) { DebugStack("VV_begin",e); }
		int n1=0,n2=0,n3=0;		
		for (HIF_acc a:hif.hd.li)  { // made elems dirty
			if (!a.inUse)     continue;
				for (HIF_elem e:a.u.li) {
					if (e.is_mode('Z') ||e.is_mode('I') ||e.is_mode('a')) {
						e.set_mode('d'); e.h=0; }
					if (e.is_mode('Z'))							n1++;
					else if (e.is_mode('d'))						n2++;
					else												n3++;
			}
		}
		DebugDB("VV_begin",Ass('Z',n1)+" / "+Ass('d',n2)+" / "+Ass("other",n3),true);
		Time_END("VV_begin");
	}	
		
	private void VV_run() {
		ds_vHd = new list_cuev();
		int n = Len (fRN_Array);
		for (int i=0; i<n; i++) {
			account Acc = fDSi.acc(i);
			cur_util cu = new cur_util(fRN_Array[i]);
			int  nn =  cu.cnt;
			if (nn>0) Time_BEGIN_blk("VV_run",n_(nn)+" "+Acc.disp());
			int icc=0;
			while (cu.CStep()) {
				icc++;
				cur_event EV=null;   
				try {
					String iID = Dat(cu.cur,"_id");
					aif_elem E = aif.al.get_elem(iID);
					boolean isNew=E==null;
					if (isNew) { 
						E = new aif_elem(this,Dat(cu.cur,"title")); 
						if (fDBG) DebugDB("VV_run",ic_(icc)+iID_(iID)+" / "+Ass("a",E));
					}
					EV = new cur_event(this,cu.cur,E.sUID,false);
					EV.GetHash(icc,E,"h1",Acc,true,false);
					// Fields of a new entry are filled only after GetHash has run on it.
					if (isNew) {
						E.iID=iID;
						E.cID=EV.cID();
						E.oTIM=EV.oTIM();
						aif.al.Add(E);
					}
				} catch (Exception e) {
					DebugStack("VV_run",e,true);
				}
				// An event that was built before an exception is still collected.
				if (EV!=null) ds_vHd.insert(EV);
			}
			if (nn>0) Time_END_n_blk("VV_run",nn);
		}
	}
		
	private void disp(String payload,list_util<cur_event> lu,boolean eDisp) {
		if (!fDBG && !eDisp) return;
		DebugDB(payload,"---------------------",eDisp);
		for (cur_event ev : lu.li)
			DebugDB(payload,ev.cID()+" "+ev.iID()+" / "+ev.oTIM().disp()+" / "+Apo(ev.sum())+" / "+Apo("rr",ev.dRR()),eDisp);
	}
		
	private void VV_exc(boolean eDisp) {
		list_cuev oHd = new list_cuev(); // has a orig
		list_cuev rHd = new list_cuev(); // has a RR
		list_cuev xHd = new list_cuev(); // has exescp
		for (cur_event ev : ds_vHd.li) {
			if (ev.ot_ok())			
				oHd.insert(ev);
		}
		disp("oHd",oHd,eDisp);
		for (cur_event ev : ds_vHd.li) {
			if (!empty(ev.dRR()))			
				rHd.insert(ev);
		}
		disp("rHd",rHd,eDisp);
		// xHd holds events sharing an sUID with an event that has an original time; recurring ones
		// go to the front.
		for (cur_event ev : ds_vHd.li)
			for (cur_event orig : oHd.li) {
				if (!eq(orig.sUID, ev.sUID))                  continue;     
				if (!empty(ev.dRR()))  { xHd.insert(0,ev);     break;}
				else                                 { xHd.insert(ev);       break;}
			}
		disp("xHd",xHd,eDisp);
		DebugDB("VV_exc","---------------------",eDisp);
		// The hard deletes happen only when setup.isWP is set.
		if (!setup.isWP) return;
		for (cur_event a : xHd.li) {
			String aIID = a.iID();
			DeleteFields_iID(aIID,'D',true,true);
		}
	}
	
	private void VV_end() {  
		Time_BEGIN("VV_end");
		int n1=0,n2=0,n3=0;		
		for (HIF_acc a:hif.hd.li)  {
			if (!a.inUse)     continue;
			for (HIF_elem e:a.u.li) {
				     if (e.is_mode('Z') ) n1++;
				else if (e.is_mode('d')) n2++;
				else n3++; 
			}
		}
		DebugDB("VV_end",Ass("Z",n1)+" / "+Ass("d",n2)+" / "+Ass("other",n3),true);
		Time_END("VV_end");
	}
	
	private void VV_cur() {
		Time_BEGIN_blk("VV_cur");
		VV_begin();
		VV_run();
		VV_exc(false);
		VV_end();
		Time_END_blk("VV_cur");
	}
	
	@Override
	public short DeleteAll() {
		Time_BEGIN("DeleteSyncSet");
		ReportTot(0);
		if (fDS.withDS()) {
			boolean online = fDS.is_FARD(this);
			boolean session=online && during.session();
			if (session && online) VV_cur();
			else {
				// Using the smaller count keeps both fDS.accs and fDS.u in range.
				int n = Min(fDS.accs.cntN(),fDS.u.n());
				for (int i=0; i<n; i++) {
					boolean inUse = fDS.inUse(i);
					boolean isSidS = is_1(fDS.accs.get(2,i));
					int cID = fDS.accs.Dat_cID(i);
					boolean selOn = inUse && cID>0 && (fDS.i_sp()<=0 || fDS.sepa_inUse(i));
					account a = fCal.acc(fDSi,cID);
					DebugDBE("DeleteAllFields",i_(i)+" / "+cID_(cID)+" "+account.disp(a)+" / "+Bo("inUse",inUse)+" / "+Bo("selOn",isSidS),!selOn);
					if (selOn) {
						ReportDel_(0,0);
						int nu =  Cal_Del.DeleteItems(this,"",a,cID,false); 
						DebugDB("DeleteAllFields","del # of items: "+nu,true);
						// Alarms are rebuilt empty after each account's items are deleted.
						fAlarms = new alarms(this);
						account b = fDSi.acc(i);
						MarkHash_DelAll(b);
						MarkAIF('Z',b);
						aif.RemoveUnusedAIF(fDSi);
						Report____(0,0);
					}
				}
			}
			// Set whenever fDS.withDS() holds, even if no account was selected; the method always
			// returns 0.
			fAllDeleted=true;
		}
		Time_END("DeleteSyncSet");
		return 0;
	}
	
	private String modeS(int tm_mode) {
		switch (tm_mode) {
			case 0: return "TM_UNDEF";
			case 1: return "TM_START";
			case 2: return "TM_END";
			case 4: return "TM_ALARM";
			case 3: return "TM_ORIG";
		}
		return "?";
	}
	
	private String txt_EX(tzTime time) {
		return (time!=null?" EX":"");
	}
	
}
