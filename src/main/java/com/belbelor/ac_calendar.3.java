package com.belbelor;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import com.belbelor.android.HIF_acc;
import com.belbelor.android.HIF_elem;
import com.belbelor.android.aif_elem;
import com.belbelor.android.alarms;
import com.belbelor.android.cur_event;
import com.belbelor.android.db_info;
import com.belbelor.android.eng_entry;
import com.belbelor.android.exd;
import com.belbelor.android.list_cuev;
import com.belbelor.android.rrule_wp8;
import com.belbelor.android.util;
import com.belbelor.android.util_entries;
import com.belbelor.android.util_events;
import com.belbelor.android.util_evt;
import com.belbelor.android.util_info;
import com.belbelor.android.util_perm;

class ac_calendar extends util_evt
{
private TCal fCal= new TCal();
public eng_entry elc;
private boolean fCreCal;
//-- Display ---------------------------------------------------------------------------------------------------------
private void dispLine(int no, list_STR uu, aif_elem a){
	String sA= "-";
	if(fAlarms.MyAlarm(a.iID) && fAlarms.sA!=null)
		sA= a.iID_() +": "+ Ass("mins",fAlarms.sA[0]);
	boolean f= uu.fnd(a.cID);
	DebugDBE(i_(no), a.iID_() +" "+ a.cID_() +" / "+ sum_(a.sum) +" "+ sA, !f);
}
private list_STR GetCals(boolean all){
	list_STR u= new list_STR();
	int n= fDS.u.n();
	for(int i=0; i<n; i++){
		if(all || fDS.u.inUse(i)) u.insert(fDS.u.cID(i));
	}
	if(fDBG){
		DebugDB("GetCals", len_(n) +" / "+ size_(u.size()));
		DebugDB("GetCals", Apo("u",u.toStr(" ")));
	}
	return u;
}
private void ADisp(){
	Time_BEGIN_blk("ADisp");
	list_STR uu= GetCals(true);
	int no= 0;
	list_STR uin= GetCals(false);
	Time_BEGIN_blk("ADisp nx");
	int nx= 0;
	// Entries outside every known calendar are listed first with their own counter, then the rest.
	// dispLine flags entries whose calendar is not in use.
	for(aif_elem a: aif.al.u.li){
		if(!uu.fnd(a.cID)){ nx++;
		//not in any known calendar
			dispLine(nx,uin,a);
		}
	}
	Time_END_blk("ADisp nx");
	for(aif_elem a: aif.al.u.li){
		if(uu.fnd(a.cID)){ no++;
		//in a known calendar
			dispLine(no,uin,a);
		}
	}
	fAlarms.disp(this,"ADisp");
	Time_END_blk("ADisp");
}
private void emwa_line(String p){
	attInfo info= new attInfo(p,"","","",0);
	DebugExotic("emwa_line", info.disp(), true);
}
private void emwa_tests(){
	//EMWA
	String p;
	p="Anna Miller <amiller@mail.example"; emwa_line(p);
	p="Anna Miller amiller@mail.example"; emwa_line(p);
	p="\"Anna Miller\" <amiller@mail.example>"; emwa_line(p);
	p="\"Anna Miller\" amiller@mail.example"; emwa_line(p);
	p="Miller, Anna amiller@mail.example"; emwa_line(p);
	p="Miller, Anna<gaga>"; emwa_line(p);
	p="Miller, Anna <gaga>"; emwa_line(p);
	p="\"Miller, Anna\" <amiller@mail.example>"; emwa_line(p);
	p="\"Miller, Anna\"<amiller@mail.example>"; emwa_line(p);
	p="\"Miller\\, Anna\" <amiller@mail.example>"; emwa_line(p);
	p="\"Miller\\, Anna\"<amiller@mail.example>"; emwa_line(p);
	p="Miller, Anna <amiller@mail.example>"; emwa_line(p);
	p="Miller, Anna<amiller@mail.example>"; emwa_line(p);
	p="Miller\\, Anna <amiller@mail.example>"; emwa_line(p);
	p="Miller\\, Anna<amiller@mail.example>"; emwa_line(p);
}
private boolean CalsAvail(){
boolean wP8= setup.isWP; if(wP8) return true;
	dat_arr da= new dat_arr(fDS);
	String[] fields= util_events.CALS_FIELDS();
	util_entries.GetEntries(da,util.CALS_URI(),"",fields,false);
	int n= da.cntN();
	int ix= n==0 ? -1 : da.dA[0].index;
	Log_t("CalsAvail",Ass("#calendars",n) +" / "+ Ass("index",ix));
	// With no rows, ix stays -1, so the result comes down to n > 0. dA[0] is read only when at
	// least one row exists.
	return (n > 0 || ix >= 0);
}
@Override public short StartR(String p, String opt){
	// Returned when StartR throws.
	short rc=500;
	try{ rc= StartR();
	}catch(Exception e){ DebugStack("StartDataRead", e); }
	return rc;
}
public short StartR() throws Exception{
	if(util_perm.Denied("StartR", fDS, true)) return 10403;
	fAllDeleted= false;
	fDS.delFARD= 0;
	ds_vHd= new list_cuev();
	if(fDBG && hidden.do_rar_tests) rrule_wp8.test(this);
	if(hidden.EMWA) emwa_tests();
	FileContents("sysynclib"+datastore.bfi(fDBn),false);
	DispEntries(util_events.CALS_FIELDS(),fDS.accs.dA);
	if(!fDS.withDS()) return 10403;
	fDS.ai.Update(fDS);
	init();
	fCreCal= false;
	DispActiveCals();
	ReportTot(-1);
	//
	int n= fDSi.d_len();
	fDSi.cID_orig= new int[n];
	fDSi.cID_active= new int[n];
	fCal.creGoo(n);
	fRN_Array= new Cursor[n];

	// A failing elc start aborts before any cursor is prepared.
	short rc= 0;
	if(elc!=null){
		rc= elc.StartR();
		if(rc!=0) return rc;
	}
	rc= PrepCursors(false);
	if(rc!=0) return rc;
	fDS.nDisp= 20;
	list_STR u= GetCals(true);
	aif.LoadAIF(u);
	aif.DispAIF(false,false);
	fAlarms= new alarms(this);
	if(fDBG) ADisp();
	aif.fAIF_reset= true;
	if(enabled.useCalendarHash){
		account[] accs= db_info.get_accounts(fDS, false);
		fDS.badAcc= LoadHIF(accs,null,3);
		// A bad account marks the result but does not stop the setup below.
		if(fDS.badAcc!=null) rc= 20054;
	}
	fUseH1= (HIF_Version()>=4) && VA_ReadBo("events_h1.txt");
	return rc;
}
//-----------------------------------------------------------------------------------------
private void c_disp(int no, HIF_elem h, aif_elem a, short rc, INT nDel){
	if(fDBG)
		DebugDB("c_disp", ic_(no) + h.iID_()+" "+h.aID_()+" "+aID_((a!=null) ? a.aID : null)+" "+ h.mode() +" "+ E(rc)+" "+Ass("nDel",nDel) +" "+ h_(h.h) +" / "+ Apo(h.title));
}
private void DelZ_FARD(list_STR dzu, boolean bReal){
	Time_BEGIN_blk("DelZ_FARD");
	DebugDB("DelZ_FARD", "start deletion of unsued items: "+fDS.dsName, true);
	String s1_txt= fDS.s1_txt;
	String s2_txt= fDS.s2_txt;
	// Suspend/abort is read once, so the flag that gets cleared at the end is always the one set
	// here.
	boolean brk= uiapp.isSuspend || uiapp.isAbort;
	if(brk) fDS.duringSuspend= true; else fDS.duringDelete= true;
	DebugDB("DelZ_FARD", Bo("isSuspend",uiapp.isSuspend)+" "+Bo("isAbort",uiapp.isAbort)+" "+Bo("brk",brk), true);
	int nZ= 0;
	INT nDel= Int(0);
	int nRaw= 0, nI= 0, nJ= 0, nU= 0, nd= 0, nD= 0, nV= 0, nN= 0;
	int nAif= 0, nAifInUse=0, nOth=0;
	int nAll= 0;
	for(HIF_acc a: hif.hd.li){
		if(!a.inUse) continue;
		for(HIF_elem h: a.u.li){
			nAll++;
			aif_elem al= aif.al.get_elem(h.iID);
			if(al!=null){ nAif++;
				if(al.fnd) nAifInUse++;
				else{
					//re-activate the aif entry with the hash data
					al.aID= h.aID;
					// An empty hash UID keeps the existing sUID.
					if(!empty(h.sUID)) al.sUID= h.sUID;
					al.mode= 'I';
					al.fnd= true;
				}
			}
			switch(h.mode()){
			case 'R':{ nRaw++;
				}break;
			case 'd':{ nd++;
				}break;
			case 'I':{ nI++;
				}break;
			case 'J':{ nJ++;
				}break;
			case 'U':{ nU++;
				}break;
			case 'D':{ nD++;
				}break;
			// Only 'Z' entries are deleted, and only on a real run. Each deleted iID is collected
			// so EndW can lower cHash.
			case 'Z':{ nZ++;
				if(bReal){
					c_disp(nAll, h, al, DeleteFields(al,'D',nDel,true,true), nDel);
					fDS.delSuspended= nDel.i;
					dzu.insert(h.iID);
				} }break;
			case 'V':{ nV++;
				}break;
			case 'N':{ nN++;
				}break;
			default:{ nOth++;
				c_disp(nAll, h, null, (short)0, nDel);
				} break;
			}
		}
	}
	DebugDB("DelZ_FARD", Ass('R',nRaw) +" "+ Ass('I',nI) +" "+ Ass('J',nJ)
		+" "+ Ass('U',nU) +" "+ Ass('d',nd) +" "+ Ass('D',nD)
		+" "+ Ass('Z',nZ) +" "+ Ass('V',nV) +" "+ Ass('N',nN) +" / "+ Ass("aif",nAif) +" "+ Ass("fnd",nAifInUse) +" / "+ Ass("other",nOth) +" / "+ Ass("nDel",nDel), true);
	// Only a pass that finished without suspend or abort publishes its delete count to delFARD. A
	// suspended pass drops it.
	if(brk) fDS.duringSuspend= false; else{ fDS.duringDelete= false; fDS.delFARD= fDS.delSuspended; };
	fDS.delSuspended= 0;
	// Restored so the deletions leave these texts as they were before the pass.
	fDS.s1_txt= s1_txt;
	fDS.s2_txt= s2_txt;
	Time_END_blk("DelZ_FARD");
}

private void FixOrganizers(){
	Log_t_BEGIN("FixOrganizers");
	int n= 0, i= 0;
	for(cur_event e: ds_vHd.li){
		n++;
		String org_a= e.org_a;
		// Only events whose stored organizer is set and differs from the current one are
		// rewritten.
		if(empty(org_a)) continue;
		String s= e.org();
		if(empty(s)) continue;
		boolean eq= eq(org_a,s);
		if(eq) continue;
		// Stays -1 in the log when the update throws.
		int rc= -1;
		try{
			fCV= new ContentValues();
			ToDat("organizer",org_a);
			Uri uri= SyncAdapterUri_cID(Uri.withAppendedPath(evtURI, e.iID()), e.cID(), false);
			rc= util_info.appResolver.update(uri, fCV, null, null);
		}catch(Exception ex){
			DebugStack("FixOrganizers", ex);
		}
		String sPost= eq ? "" : " / "+ Apo(org_a) +" / "+ Apo(e.sum());
		i++;
		DebugDB(i_(i), n +" "+ Apo(s)+sPost +" / "+ Ass("rslt",rc), true);
	}
	Log_t_END("FixOrganizers");
}
@Override public short EndW(boolean bCommit, VAR_String sErr){
	if(bCommit){
		Time_BEGIN("EndW");
		list_STR dzu= new list_STR();
		if(fDS.is_FARD(this)) DelZ_FARD(dzu,true);
		int ndzu= dzu.size();
		elc_EndW();
		if(enabled.useCalendarHash){
			try{
				DispEx(true,true);
				if(FixedEx()) DispEx(true,false);
			}catch(Exception e){ DebugStack("EndW",e);
			}
			//touch all exceptions (not in WP mode)
			if(!setup.isWP){
				if(fDBG) DebugBlock("TouchAllEx");
				INT nDel= Int(0);
				for(exd ex: exd.exdL.li) TouchAllEx(ex,nDel);
				if(fDBG) DebugEndBlock("TouchAllEx");
			}
			if(fDBG) DebugDB("EndW", Parans(fDS.dsName)+" "+HIF_info(null)+" / "+ Ass("dzu",ndzu) +" / "+ Ass("cN",fDS.cN));
			DispHIF_Changes();
			// When duplicates are found, changes are tracked again and shown before the hash file
			// is saved.
			if(FoundDups_sBEG()){
				elc_ChangeTracker("EndW",true);
				DispHIF_Changes();
			}
			SaveHIF(true);
			// Lowered by the number of 'Z' deletions and clamped at 0 so the count never goes
			// negative.
			fDS.cHash-= ndzu;
			if(fDS.cHash<0) fDS.cHash= 0;
		}
		aif.DispAIF(true,false);
		aif.SaveAIF();
		aif.SaveID();
		// This flag, together with HIF version 4 or higher, enables fUseH1 on the next StartR.
		VA_WriteBo("events_h1.txt", true);
		if(fCreCal){
			if(fDBG) DebugExotic("EndW","SaveIt");
			actives.SaveIt(fDS, true, true);
		}
		if(profile.syncAttToCli && setup.isAndroid) FixOrganizers();
		Time_END("EndW");
	}
	ds_vHd= null;
	return super.EndW(bCommit, sErr);
}
//-----------------------------------------------------------------------------------------
private String Status(String status){
	int ic= IntOf(status);
	switch(ic){
	case 0:			return "NONE";
	case 1:			return "ACCEPTED";
	case 2:			return "DECLINED";
	case 3:			return "NEEDS_ACTION";
	case 4:			return "TENTATIVE";
	}
	// Codes outside 0..4 are shown raw and quoted.
	return Apo(status);
}
private void DebugAttendees(int i, String sum, attInfo info){
	// Role 2 is shown as blank.
	String sRole= (info.vR==2) ? " " : Parans(info.vR);
	DebugDB(sum +(info.isORG() ? "ORG"+sRole : "ATT"+i), info.vE + SP___Parans(info.vN) +" / "+ Status(info.vS));
}
private void PutValues(attInfo info, String event_id){
	//with api 2.2+ an empty status is not written
	boolean statOk= !(custom.an22_plus() && empty(info.vS));
	// 2 marks the organizer, 1 any other attendee.
	int rl= info.isORG() ? 2 : 1;
	fCV= new ContentValues();
	ToDat("attendeeEmail", info.vE);
	ToDat("attendeeName", info.vN);
	if(statOk) ToDat("attendeeStatus", info.vS);
	ToDatL("attendeeRelationship", rl);
	ToDat("event_id", event_id);
}
private void GetFields(String[] a, STR v, INT rel){
	int len= Len(a);
	String a0= (len>0) ? a[0] : "";
	v.v= a0;
	int ic= IndexOf(a0,"(");
	if(ic>=0){
		v.v= SubStr(a0,0,ic);
		String sAtt= SubStr(a0, ic);
		String sdRel= Peel_Parans(sAtt);
		// Only a positive value in "(n)" replaces the incoming relationship. Otherwise rel is left
		// unchanged.
		int iRel= atoi(sdRel);
		if(iRel>0) rel.i= iRel;
	}
	if(fDBG) DebugDB("GetFields", Apo("v0",v)+" / "+ Ass("rel",rel) +" / "+ Apo("a",a0) +" "+ ic);
}
private dat_arr Get_da(int n){
	int ne= Len(ATT.FIELDS);
	dat_arr da= new dat_arr(fDS);
	da.dA= new dat_entry[ne];
	for(int i2=0; i2<ne; i2++){
		da.dA[i2]= new dat_entry();
		// -1 marks the entry as having no source column.
		da.dA[i2].index= -1;
		da.dA[i2].value= new String[n];
	}//for i2
	return da;
}
private dat_arr GetORGA(){
	dat_arr da= Get_da(1);
	da.set(3,0,"2");
	da.set(2,0,"1");
	da.set(0,0,uORG());			//email
	da.set(1,0,setup.alt_organizerName);
	return da;
}
/**
 * Two passes over the same tokens: the first only counts entries so the arrays can be sized, and
 * the second fills them. Both skip the first token and stop at the first empty one.
 */
private dat_arr GetShadowEntries(String sA){
	int n=0;
	tokens x0= new tokens(sA,";");
	x0.NextStr();
	while(true){
		String sT= x0.EscOut(fDS);
		if(empty(sT)) break;
		n++;
	}
	int ne= Len(ATT.FIELDS);
	dat_arr da= Get_da(n);
	// The first entry defaults to relationship 2. Every later entry gets 1 unless its own "(n)"
	// suffix gives a positive value.
	INT rel= Int(2);
	tokens x= new tokens(sA, ";");
	x.NextStr();
	int r=0;
	while(true){
		String sT= x.EscOut(fDS);
		if(empty(sT)) break;
		String[] a= Split(sT,":");
		int len= Len(a);
		STR v= Str();
		GetFields(a,v,rel);
		String sn= len > 1 ? a[1] : "";
		String email= len > 2 ? a[2] : "";
		String status= ""+rel.i;
		int i=3;
		da.set(3,r,status);
		da.set(2,r,v.v);
		da.set(0,r,sn);
		while(i < len) email +=":"+ a[i++];
		da.set(1,r,email);
		rel.i= 1;
		r++;
	}
	return da;
}

private void SetORG(attInfo info, String sx){
	if(fDBG) DebugExotic("SetORG", sx+": "+info.disp() +" / "+ Apo("uORG",uORG()));
	if(fDBG) DebugExotic("SetORG", sx+": "+info.disp() +" / "+ Dat("title"));
	// Skipped only when both the email is a placeholder and the name is "unknown".
	if(eq(info.vE,"<unknown>") || eq(info.vE,"<unknown@unknown.com>"))
		if(eq(info.vN,"unknown"))
			return;

	ToEng(oo.org,			0, info.vE);
	ToEng(oo.org_CN,		0, info.vN);
	ToEng(oo.org_ROLE,		0, info.Role());
}
private boolean Find_vE(dat_arr parts, String sEmail, String sOrgEmail){
	if(empty(sEmail)) return false;
	int n=  parts.cntN();
	for(int iA=0; iA<n; iA++){
		attInfo info= new attInfo(parts, iA, sOrgEmail);
		if(fDBG) DebugExotic("Find_vE", i_(iA) +" "+ Apo(info.vE));
		if(eq(info.vE,sEmail)){
			// Marks only the first matching row, and changes parts in place.
			parts.set(3,iA,"2");
			if(fDBG) DebugDB("Find_vE", ic_(iA) + "fnd "+ Apo(info.vE));
			return true;
		}
	}
	return false;
}
private boolean RoleOwner(dat_arr parts, String sOrgEmail){
	int n=  parts.cntN();
	for(int iA=0; iA<n; iA++){
		attInfo info= new attInfo(parts, iA,sOrgEmail);
		// Only the first organizer row decides. It is an owner only when its role is 13.
		if(info.isORG()){
			return (info.vR == 13);
		}
	}
	return false;
}
private static String uORG(){
	return profile.usr_as_org ? profile.serverUsr_cut : setup.alt_organizerEmail;
}
private void rDisp(String sTag, int no, attInfo info, int rel, boolean fnd){
	DebugDB(sTag, ic_(no) + info.disp() +" / "+ Apo("role",info.Role()) +" => "+ attInfo.Role(rel) +" "+ Bo("fnd",fnd));
}
}
