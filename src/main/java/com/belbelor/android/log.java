/*
 * Shows a history of sync runs kept as a text file (setup.LogInfo()) with one line per run and
 * datastore, and edits that file. After a sync, WriteLogInfo merges new lines into the file in
 * counter order, trims it to a size cap and deletes session files that no kept line refers to.
 * DispLogs parses the file into log_info.l_hd, adding a header row whenever the version changes
 * and, optionally, rows for tsync files, then hands the list to LogFeeder for display. Taps open a
 * detail screen or ask to delete an entry, and a dialog can delete all logs. Static fields hold
 * the views, the feeder and the highlight state shared by the static methods and the live
 * instance, and fCnt counts instances so static calls do nothing once none is alive.
 */
package com.belbelor.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velrolin.R;
import com.belbelor.INT;
import com.belbelor.SDK_rw;
import com.belbelor.STR;
import com.belbelor.android.choice.base_choice;
import com.belbelor.custom;
import com.belbelor.datastore;
import com.belbelor.during;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.list_STR;
import com.belbelor.list_util;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.stats;
import com.belbelor.uiapp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ListIterator;

public class log extends Activity
		implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private static String TAG_C="log";
	private static String TAG_S(String s){return TAG_C+"."+s;}

	/**
	 * Views are set in onCreate and read by the static Vis_ldt_ldc and Nxs; t_llc stays null for
	 * non-PRO users.
	 */
	private static ToggleButton	t_ldc;
	private static View			t_ldt;
	private static TEdit			t_llc;

	private static TextView t_snxTxt;
	private boolean fShow=false;

	/**
	 * Set by Call_Detail before the detail screen opens; lDetail_n is the icon index, or -1 for
	 * the whole row.
	 */
	public static int lDetail_n=-1;
	public static log_info lDetail_l;

	/**
	 * Counts created, not yet destroyed instances; DispLogs returns at zero, and onDestroy clears
	 * the shared references only when it drops to zero.
	 */
	private static int fCnt=0;

	private final static String GAP="   ";
	/**
	 * Number of file lines loaded by DispLogs; the delete button is visible only when it is above
	 * zero.
	 */
	private static int nLogs;
	private static LogFeeder feeder;
	/**
	 * Row or icon highlighted by the last tap; do_white restores them and clears these.
	 */
	private static View last_row, last_img;
	private static log_elem last_el;
	private static del_log_entry entryDeleter;
	private static Button t_delLog;

	/**
	 * Parallel arrays: names in the session directory and whether some kept log line refers to
	 * them. Get_SessionFiles must run before CheckFiles and RemoveUnused.
	 */
	private static boolean[] sessionFileUsed;
	private static String[] sessionFiles;
	private static String sessionPath="";

// Activity-Switches:

	private void Call_Detail(log_info l, int nth){
		// The filter text is saved before leaving; if no detail class is configured, only the
		// selection is stored.
		util.Save_LLC(t_llc);
		lDetail_l=l; lDetail_n=nth;
		Class cls=setup.log_details_class;
		if(cls != null) menu_goto.AGoto(this,cls,7,false);
	}//Call_Detail

// On-Click:

	private static void Vis_ldt_ldc(Activity fA){
		boolean show=true;
		if(t_llc != null){
			setup.llc=util_base.getTxt_CLT(t_llc.vField);
			show=!setup.is_ac();
		}
		util_base.VisibleGone(t_ldt,show);
		util_base.VisibleGone(t_ldc,show);
		util_base.VisibleGone(t_snxTxt,show&&is_wide(fA));
	}
	
	private int indexOfChild(ViewGroup vg, View v){
		int n=0;
		// Scans with getChildAt until it returns null past the last child, so -1 means v is not a
		// direct child.
		for(;;n++){View v1=vg.getChildAt(n); if(v1 == null) return -1; if(v1 == v) return n;}
	}

	/**
	 * Resolves a tap on a row or on an icon inside it. For an icon the row is its parent, and
	 * nth_c is the icon's child index minus LogFeeder.c_ICON, so the first icon is 0. The row
	 * number is the text of the child at c_SEPL, parsed as an int. A cast failure is logged and
	 * treated as not found, and false leaves a long click unconsumed.
	 */
	private boolean onItem_SEP(View v, boolean fLong){
		TextView t_nth=null; int nth_c=-1; ViewGroup vg_row,vg_cvHor=null;
		View row=v;
		try{
			if(v instanceof ImageView){
				vg_row=(ViewGroup)v.getParent(); row=vg_row; nth_c=indexOfChild(vg_row,v);
				if(nth_c >= 0) nth_c-=LogFeeder.c_ICON;
			}else
				vg_row=(ViewGroup)v;
			t_nth=(TextView)vg_row.getChildAt(LogFeeder.c_SEPL);
			// horizontal scrolling: the number is inside a nested group
			if(hidden.horScroll && t_nth == null){
				// With horizontal scrolling, the number sits in the first child of the row's child
				// at index 7, and that inner group is passed on as the row's list view.
				vg_cvHor=(ViewGroup)((ViewGroup)vg_row.getChildAt(7)).getChildAt(0); // vg_cvHor
				t_nth=(TextView)vg_cvHor.getChildAt(LogFeeder.c_SEPL); // t_id
			}
		}catch(ClassCastException e){uiapp.du.DebugStack("onItem_SEP",e,true);}
		boolean done=(t_nth != null);
		if(done) onItem(row/*view*/, vg_cvHor, v, util_base.atoi(""+t_nth.getText()), nth_c, fLong);
		return done;
	}

	@Override public void onClick(View v){
		if(v == findViewById(R.id.done)){
			menu_goto.AFinish(this);
		}else if(v == findViewById(R.id.title)){
			// The title alternates between the program version and the normal title on each tap.
			fShow=!fShow; util_base.setTxt(v,fShow?setup.PrgVersion():util_base.RS(R.string.log_title));
		}else if(v == t_delLog){
			new DelLogs(this);
		}else if(v == t_ldc){
			setup.disp_chg_log=t_ldc.isChecked();
			// The setting is persisted, the expanded group (l_lCnt) is collapsed and the list
			// redrawn.
			util_base.VA_WriteBo("ldc.txt",setup.disp_chg_log);
			log_info.l_lCnt=-1;
			LogFeeder.NotifyChanged(feeder);
		}else onItem_SEP(v,false);
	}

	@Override public boolean onLongClick(View v){return onItem_SEP(v,true);}

	private void onItem(View v, View vg_cvList, View vg_cvList_child, int nth, int nth_c, boolean fLong){
		boolean is_prio=setup.isPRO();
		log_info l=feeder.getItem(nth);
		// Version header and tsync rows ignore taps.
		if(l.titV||l.rosa) return;

		if(nth_c != -1){
			// Turns the display position into an index counted from the end of l.k; with 3 icons,
			// position 0 becomes 3-0-1=2.
			nth_c= l.k.size()-nth_c-1;
		}
		// A short tap on the row area (not an icon) toggles expansion of the group sharing l.lCnt:
		// tapping the same group again sets -1. When rSuppress() holds, expansion is cleared and
		// the tap falls through to the detail screen.
		if(!fLong && log_info.logd_T() && nth_c == -1 && vg_cvList != null){
			if(!l.rSuppress()){
				log_info.l_lCnt=(log_info.l_lCnt == l.lCnt) ? -1 : l.lCnt;
				LogFeeder.NotifyChanged(feeder);
				return;
			}
			log_info.l_lCnt=-1;
		}
		if(nth_c >= 0){
			// The icon's own log_info replaces the row's; if it has no element list, one is built
			// holding just this element, so the delete and detail code always find one.
			log_elem le=(log_elem)l.k.nth(nth_c); l=le.l;
			if(l.k == null){l.k=new list_util<log_elem>(); l.k.insert(le);}
			if(fLong||is_prio) le.setOrange(vg_cvList_child); last_el=le; last_img=vg_cvList_child;
		}else{
			if(is_prio) LogFeeder.bg_sel(feeder,v);
			last_row=vg_cvList; if(is_prio) util_base.setColorBG(vg_cvList,-949480);
		}
		// l.nth tells del_log_entry whether a whole row (-1) or one icon was chosen.
		l.nth=nth_c;
		if(fLong) DelLogEntry(this,l,false);
		else Call_Detail(l,nth_c);
	}//onItem

	@Override public void onItemClick(AdapterView<?> parent, View v, int nth, long id){
			onItem(v,null,null,nth,-1,false);
	}

	@Override public boolean onItemLongClick(AdapterView<?> parent, View v, int nth, long id){
		onItem(v,null,null,nth,-1,true);
		return true;
	}

	/**
	 * Static so the detail screen can call it; does nothing once the last instance has been
	 * destroyed and entryDeleter cleared.
	 */
	public static void DelLogEntry(Activity act, log_info l, boolean fFromDetail){
		if(entryDeleter != null) entryDeleter.call(act,l,fFromDetail);
	}
	
	private void do_white(){
		// -1 is the colour int with all bits set, opaque white.
		LogFeeder.bg_white(feeder); util_base.setColorBG(last_row,-1); last_row=null;
		if(last_el != null){last_el.setImg(last_img); last_el=null;}
	}

// Log-Info:

	private static String StatsInfo(stats s){
		// Five client or server counters, space-separated in a fixed order that readers of the
		// file depend on.
		return s.added+" "+s.updated+" "+s.deleted+" "+s.rejected+" "+s.bytesSent;
	}
	private static String LogInfo(datastore ds, short lError, String semicolon, String prio, String battLev, int lCnt, int nUpdates, int n_files){
		String nl="\t";
		boolean tsync=during.tsync();
		int n=ds.draw.AMode();
		// The datastore's own error wins if it is nonzero and not 20059, or if lError is 20023;
		// e.g. ds.lError=0, lError=20059 gives 20059, while ds.lError=20059, lError=0 gives 0.
		short nErr=((ds.lError != 0 && ds.lError != 20059) || lError == 20023) ? ds.lError : lError;
		int fEC=-1; if(tsync&&setup.ErrCond(true)) fEC=setup.fE_cnt;
		int useNum=20;
		String s1="#"+useNum+" "+util_base.PVersionStr(setup.prgVersion,true)
				+" "+setup.sessionID+" "+ds.srvP_c()+" "+lCnt+" "+nUpdates
				+" "+ds.dsName+" "+semicolon+" "+prio
				+" "+nErr+" "+ds.lForceSlow+" "+ds.lSync_Mode+
				" "+StatsInfo(ds.cli)+" "+StatsInfo(ds.srv)+" "+n_files
                +" "+n+" "+(during.early?"early":(during.obsv()?"obsv":(during.push()?"push":(tsync?"true":"false"))))+" "+battLev
				+" "+util_base.Stable_DeviceID(2)+" "+fEC+" "+profile.pName;
	    String sURL=ds.remoteUri; if(util_base.empty(sURL)) sURL=profile.serverURL;
		// Fields after the first group are joined by tabs, so the whole entry stays on one file
		// line.
		String s=s1+nl+util_base.to_Minus(sURL)+nl+util_base.to_Minus(ds.remoteDesc)+nl+util_base.to_Minus(ds.remoteInfo)
			+nl+profile.maxMsgSize+nl+util_base.to_Minus(hidden.opts(true,-1))+nl+custom.cpu()+nl+custom.vSDK
			+nl+uiapp.fBytesOut+nl+uiapp.fBytesIn+nl+setup.battIdent_sv+nl+(uiapp.nPost()-1)+nl+util_base.BoInt(setup.tsync_delayed)
			+(!util_base.empty(setup.badSyncMLAnswer)?nl+setup.badSyncMLAnswer:"");
		if(hidden.LOGW){
			util_base.Log_t("LogInfo",util_base.Apo(battLev));
			util_base.Log_t("LogInfo",util_base.Apo(s));
		}
		return s;
	}
	/**
	 * For 20059 only the datastore at index nEnabled-1 keeps the error (if DS_Enabled_any yields
	 * 3, only i==2); for 20054, datastores with null badAcc get 0. 20068 skips the loop and writes
	 * one line from a fresh datastore. n0 is advanced in place, and lines past maxLogs are
	 * dropped.
	 */
	private static void AddLogInfo(String[] sa, INT n0, int maxLogs, short lError, String semicolon, String prio_, String battLev, int lCnt, int nUpdates, int n_files){
	// adds one line per enabled datastore, or a single line if none was added
		boolean fDone=false;
	    if(lError != 20068){
			final boolean fSlow=(lError == 20059), fAcc=(lError == 20054);
			int nEnabled=fSlow ? datastore.DS_Enabled_any() : 0;
		    for(int i=0;i < 16;i++){
				datastore ds=datastore.dsN(i);
				if(ds.is_enabled){
					short lError_=(fSlow&&nEnabled-1 != i) ? 0 : lError;
					if(fAcc&&ds.badAcc == null) lError_=0;
					if(n0.i < maxLogs) sa[n0.i++]=LogInfo(ds,lError_,semicolon,prio_,battLev,lCnt,nUpdates,n_files);
					fDone=true;
				}
		    }
	    }
		if(!fDone){
			datastore ds=new datastore();
			if(n0.i < maxLogs) sa[n0.i++]=LogInfo(ds,lError,semicolon,prio_,battLev,lCnt,nUpdates,n_files);
		}
	}

	private static void Get_SessionFiles(){
    	sessionPath=profile.DL_Session(true);
    	sessionFiles=(new File(sessionPath)).list();
		// list() gives null when the directory is missing; the array then has length 0 and the
		// marking and deleting loops do nothing.
		sessionFileUsed=new boolean[sessionFiles == null?0:sessionFiles.length];
	}//Get_SessionFiles
	/**
	 * Marks still-unmarked session files of a log line as used and returns how many were newly
	 * marked, -1 for an empty session. For session "S1" and dsName "cal" it matches "S1_cal.txt"
	 * and "S1_stat.txt", ignoring case; an empty dsName matches every "S1_..." file.
	 */
	private static int CheckFiles(String session, String dsName){
		if(util_base.empty(session)) return -1;
		String f=session+"_"+dsName+".txt"; String f1=session+"_stat.txt";
		int count=0;
		for(int i=0;i < sessionFileUsed.length;i++){if(!sessionFileUsed[i]){
			boolean ok=util_base.empty(dsName) ?
					util_base.SameBegin(sessionFiles[i],session+"_") // all files of the session
					: (util_base.eqIgnore(sessionFiles[i],f)||util_base.eqIgnore(sessionFiles[i],f1));
			if(ok){sessionFileUsed[i]=true; count++;}
		}}
		return count;
	}//CheckFiles
	private static void RemoveUnused(){
		// Deletes every file no CheckFiles call marked, so it must follow all of them, including
		// the one for the current session.
		for(int i=0;i < sessionFileUsed.length;i++){if(!sessionFileUsed[i]){
			util_base.DeleteFile(util_base.ConcatPaths(sessionPath,sessionFiles[i]));
		}}
	}//RemoveUnused

	// write file in setup.LogInfo()
	private static void WriteLogInfoFile(String[] sa, int n){
		BufferedWriter bw=null;
		try{
			// Overwrites the file with the first n entries; write errors are ignored.
			bw=new BufferedWriter(new FileWriter(setup.LogInfo()),4096);
			for(int i=0;i < n;i++){bw.write(sa[i]); bw.newLine();}
			bw.close();
		}catch(IOException e){
		}finally{
			if(bw != null) try{bw.close();}catch(IOException e){}
		}
	}//WriteLogInfoFile

	/**
	 * 60 lines, doubled for PRO, times four with MOLO. For PRO without MOLO, DspLogs is 3*120=360
	 * and MaxLogs is 360+120=480; non-PRO gives 180 and 240.
	 */
	private static int N_Logs(boolean MOLO){
		int MAX_LOGS=60;
		if(setup.isPRO()) MAX_LOGS*=2;
		return MOLO?MAX_LOGS*4:MAX_LOGS;
	}
	private static int DspLogs(){return 3*N_Logs(hidden.MOLO);}
	private static int MaxLogs(){return DspLogs()+N_Logs(false);}

	/**
	 * The new lines go before the first existing line whose counter is below lCnt, or at the end
	 * if none is (also for an empty or missing file). E.g. counters 12,12,11 with lCnt=5: 5 is
	 * raised to 13 and the lines go first; with lCnt=12 they go before the 11. lCnt is updated for
	 * the caller. Beyond DSP_LOGS lines, entries marked nothing are dropped.
	 */
	public static void WriteLogInfo(short lError,String semicolon, String prio_, String battLevel, INT lCnt, int nUpdates, int n_files){
		final int MAX_LOGS=MaxLogs();
		final int	DSP_LOGS=DspLogs();
		String[] sa=new String[MAX_LOGS];
		INT to=util_base.Int(); log_info l0;
		Get_SessionFiles();
		boolean add=true;
	    try{
			BufferedReader br=new BufferedReader(new FileReader(setup.LogInfo()),4096);
			int nRead=0;
		    try{
		    while(to.i < MAX_LOGS){
				String s=br.readLine(); if(s == null) break;
				nRead++;
				l0=new log_info(util_base.log_fA,s);
				// Every line read keeps its session files, even one later dropped by the cap.
				CheckFiles(l0.sessionID,l0.dsName);
		    	// Only the first line is checked; it holds the highest counter, so a counter below
		    	// it is raised to one past it. An equal counter (the rows of one multi-profile run
		    	// share it) is kept, and the new lines go in after those rows.
		    	if(nRead == 1 && lCnt.i < l0.lCnt) lCnt.i=l0.lCnt+1;
				if(add && lCnt.i > l0.lCnt){
					add=false;
					AddLogInfo(sa,to,MAX_LOGS,lError,semicolon,prio_,battLevel,lCnt.i,nUpdates,n_files);
					add=false;
				}
				if(to.i >= DSP_LOGS && l0.nothing) continue;
				if(to.i < MAX_LOGS) sa[to.i++]=s;
		    }
		    }finally{br.close();}
	    }catch(IOException e){
	    }
	    if(add) AddLogInfo(sa,to,MAX_LOGS,lError,semicolon,prio_,battLevel,lCnt.i,nUpdates,n_files);
	    WriteLogInfoFile(sa,to.i);
	    CheckFiles(setup.sessionID,""); // Current Session
		RemoveUnused();
	}//WriteLogInfo

	/**
	 * Rewrites the file without the lines fnd() matches, also dropping nothing entries beyond
	 * DSP_LOGS.
	 */
	public static void RemoveLogInfo(int lCnt, int lMPS, String dsName){
		final int MAX_LOGS=MaxLogs();
		final int	DSP_LOGS=DspLogs();
		String[] sa=new String[MAX_LOGS];
		log_info l0;
		INT to=util_base.Int();
	    try{
			BufferedReader br=new BufferedReader(new FileReader(setup.LogInfo()),4096);
		    try{
		    while(to.i < MAX_LOGS){
				String s=br.readLine(); if(s == null) break;
				l0=new log_info(util_base.log_fA,s);
				if(!l0.fnd(lCnt,lMPS,dsName) && (to.i < DSP_LOGS||!l0.nothing))
					sa[to.i++]=s;
		    }
		    }finally{br.close();}
	    }catch(IOException e){}
	    WriteLogInfoFile(sa,to.i);
	}//RemoveLogInfo

	// Del
	private static void RemoveAll(){
		// Only the display list is cleared; the file is untouched.
		log_info.l_hd=new list_util<log_info>(); nLogs=0;
	}
	// Insert
	private static String AddOptV(STR sLine, String opt){return !util_base.eq(util_base.GetItem(sLine,opt," ",true),"v") ? "" : GAP+opt;}
	private static String AddOptO(STR sLine, String opt){return !util_base.eq(util_base.GetItem(sLine,opt," ",true),"o") ? "" : GAP+opt+" off";}
	private static String AddOpt(STR sLine, String opt){String s=util_base.GetItem(sLine,opt," ",false); return util_base.empty(s) ? "" : GAP+s;}
	/**
	 * Empty sorts before non-empty and two empties are equal, e.g. ("", "A") gives -1; otherwise
	 * String.compareTo.
	 */
	private static int cmp_se(String se, String sessID){
		boolean empty_se=util_base.empty(se); boolean empty_ID=util_base.empty(sessID);
		return (!empty_se&&!empty_ID) ? se.compareTo(sessID):(empty_se&&empty_ID) ? 0: empty_se?-1:1;
	}
	// Inserts an entry for the tsync file fName; returns false if its session lies before l's session
	private static boolean InsertTS(Activity fA, log_info l, String path, String fName, INT lCnt){
		String t=util_base.CutEnd(fName,"Z.txt");
		String tLog=util_base.LDateTime(t);
		boolean valTime=(l == null)||t.compareTo(l.tStart) <= 0;
		boolean fDoll=(l == null||!valTime);
		String txt="";
		list_STR l0=SDK_rw.L_Read(util_base.ConcatPaths(path,fName)); int fEC=0;
		if(l0 != null){
			STR sLine=util_base.Str(l0.hasNext() ? ((STR)l0.next()).v : "");
			String se=util_base.GetItem(sLine,"se"," ",true);

			if(l != null && valTime){
				int is_se=cmp_se(se,l.sessionID);
				// A file from an earlier session is not inserted; the caller keeps its name
				// pending for a later row. Equal and later sessions return true.
				if(is_se<0) return false; fDoll = true;
			}
			if(!util_base.empty(se)) se=GAP+se;

			String sFE=AddOpt(sLine,"fE_cnt");
			fEC=util_base.atoi(util_base.GetItem(util_base.Str(sFE),"fE_cnt"," ",true));
			// The fE_cnt value, when positive, is written to lCnt, and the shown label is renamed
			// to "r".
			sFE=util_base.ReplaceAll(sFE,"fE_cnt","r");

			String fVV= "";	fVV+=AddOptV(sLine,"boot");
			fVV+=AddOptV(sLine,"init");
			fVV+=AddOptV(sLine,"during");
			fVV+=AddOptV(sLine,"blocked");
			fVV+=AddOptO(sLine,"tsync");
			fVV+=sFE; fVV+=AddOptV(sLine,"airplane");
			String newSettings=""+AddOpt(sLine,"new_settings");
			String sN=AddOpt(sLine,"n");
			if(l == null||!util_base.empty(fVV)||!util_base.empty(newSettings)) txt=se+newSettings+fVV;
			// With no flags and no session, the "n" item or a "  **" marker is shown instead.
			if(util_base.empty(txt)&&util_base.empty(se)){
				if(!util_base.empty(sN)) txt=sN;
				else txt="  **";
			}
		}
		if(!util_base.empty(txt)){
			if(fEC>0) lCnt.i=fEC;
			if(hidden.tsync_rosa){
				log_info l1=new log_info(fA); l1.pVers=tLog+txt; l1.rosa=true; log_info.l_hd.insert(l1);
			}
		}
		return fDoll;
	}//InsertTS
	private static void CheckTS(Activity fA, log_info l, ListIterator<String> lIt_ts, String path, STR sCurTS, INT lCnt){
		if(!hidden.tsync_rosa) return;
		if(sCurTS == null) return;
		// sCurTS carries the pending file name between calls, so a file refused at one row is
		// retried before the next row.
		if(util_base.empty(sCurTS)) sCurTS.v=(lIt_ts != null&&lIt_ts.hasPrevious()) ? (String)lIt_ts.previous() : "";
		int n=0;
		// Names are taken from the end of the list backwards. "last.txt" is skipped but consumed.
		// With no row (l null), at most 10 files are inserted; with a row, the loop ends when
		// InsertTS refuses or names run out.
		while(!util_base.empty(sCurTS) && n<10){
			boolean fN=util_base.eq(sCurTS.v,"last.txt");
			if(!fN && !InsertTS(fA,l,path,sCurTS.v,lCnt)){
				break;
			}
			sCurTS.v=(lIt_ts != null&&lIt_ts.hasPrevious()) ? (String)lIt_ts.previous() : "";
			if(!fN&&l == null) n++;
		}
	}//CheckTS

	private static boolean is_wide(Activity fA){
		return (util_base.MyWidth(fA) > 683);
	}
	public static void Nxs(Activity fA){
		boolean is_wide=is_wide(fA);
		// Next-sync text needs a screen wider than 683 per MyWidth and is_ac() false.
		util_base.VisibleGone(t_snxTxt,is_wide&&!setup.is_ac());
		if(is_wide){
			String s=util.NxsLog();
			util_base.setTxt(t_snxTxt,s);
		}
	}
	private static void DispEndLog(boolean fRemoveAll){
		if(fRemoveAll){RemoveAll(); LogFeeder.NotifyChanged(feeder);}
		util_base.Visible(t_delLog,nLogs>0);
	}
	/**
	 * first is true only from onCreate, which creates the feeder; later calls clear the list and
	 * notify. prevVers starts empty, so the first line always gets a version header. CheckTS runs
	 * before each row to interleave tsync rows, and once after the loop with null to add up to 10
	 * remaining ones; the Int passed as lCnt is discarded.
	 */
	public static void DispLogs(boolean first){
		main_util.Upd_LastNext(util_base.main_fA);
		Activity fA=util_base.log_fA;
		if(fA == null) return;
		if(fCnt == 0) return;
		boolean session=during.session(); if(!session) util_base.Time_BEGIN_Statistics();
		if(!first) RemoveAll();
		String base_ts="";
		ArrayList<String> logs_ts=null; ListIterator<String> lIt_ts=null;
		if(hidden.tsync_rosa){
			util_base.Time_BEGIN_("tsync");
			base_ts=profile.DL_TSync();
			logs_ts=profile.Get_TSyncFiles(0,0);
			lIt_ts=logs_ts.listIterator(logs_ts.size()); // backwards
			util_base.Time_END_("tsync");
		}
		String prevVers="";
		STR sCurTS=util_base.Str("");
		try{
			log_info l; log_info.l_hd=new list_util<log_info>();
			util_base.Time_BEGIN_("file");
			BufferedReader br=new BufferedReader(new FileReader(setup.LogInfo()),4096); String s;
			try{
			while((s=br.readLine()) != null){
				l=log_info.LogInfo(fA,s);

				l.sessionID_disp=null;
				l.newVers=!util_base.eq(prevVers,l.pVers);
				if(l.newVers) log_info.l_hd.insert(new log_info(fA,l.pVers,prevVers));
				CheckTS(fA,l,lIt_ts,base_ts,sCurTS,util_base.Int());
				l.pVers_last=prevVers; prevVers=l.pVers;
				log_info.l_hd.insert(l);
				nLogs++;
			}}finally{br.close();}
			util_base.Time_END_("file");
		}catch(IOException e){}
		// l_cp holds a copy of the full list.
		log_info.l_cp=new list_util<log_info>(log_info.l_hd);
		if(first) feeder=new LogFeeder(fA); else LogFeeder.NotifyChanged(feeder);
		CheckTS(fA,null,lIt_ts,base_ts,sCurTS,util_base.Int());
		DispEndLog(false);
		Nxs(fA);
		if(!session) util_base.Time_END_Statistics();
	}//DispLogs

@Override protected void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);

	// log_fA and fCnt must be set before DispLogs(true), which returns early without them.
	util_base.log_fA=this;
	last_el=null;
	fCnt++;
	entryDeleter=new del_log_entry();

	screenshot.prep(this);
	setContentView(R.layout.log);

	// A delete-all dialog that was open when the screen was recreated is opened again.
	if(enabled.duringDelLog){
		util_base.Log_t("DURING LOG",util_base.Ass("what",util.fWhat)); new DelLogs(this); util_base.Log_t("DURING LOG","(continue)");
	}

	boolean is_prio=setup.isPRO();
	int extraWidth=util_base.ExtDiff(this); // PRO

	int dspW=202-0;

	util_base.TitleW(this); util_base.Clicker(this,R.id.title);
	if(main_util.fThread_ok()) util.ClrSyncTxt();
	util.ClickerDone(this);
	t_delLog=util_base.ClickerB(this,R.id.delete,false,true); // always

	t_ldt=util_base.V_(this,R.id.chg_log);
	util_disp.setWH(t_ldt,extraWidth+dspW,(int)(45.0*custom.textDensity));
	t_ldc=util.Toggle(this,R.id.chg_log_on,setup.disp_chg_log);

	if(!setup.isPRO()) setup.logd_M=false; // reset: logd_M only for PRO
	// In screenshot mode the filter is forced to "10", or "10M" in mode 2.
	setup.llc=screenshot.active() ? ""+10+((screenshot.fMode==2)?"M":"") : setup.logd_str();
	LinearLayout ll=util_base.LL_(this,R.id.log_entry);
	t_snxTxt=util_base.TV_(this,R.id.tsync_time_next);
	t_llc=null;
	if(is_prio){
		String txt_llc=util_base.RS(R.string.srv_set_llc);
		t_llc=new LLC();
		t_llc.insert(this,ll,txt_llc,setup.llc,-124,extraWidth+308,true);
		util_base.setPadding(t_llc.vTitle,17,0,0,0); util_base.setGravity(t_llc.vTitle,Gravity.LEFT);
		// Battery views are added only on wide PRO screens; util.log_tCurBatt lets other code
		// update the value.
		if(is_wide(this)){
			TextView t_battTitle=util_base.TxtView(this,util_base.RS(R.string.tsync_batt_level_cur),12,false,200);
			util_base.setPadding(t_battTitle,20,0,2,0); t_llc.vBlk.addView(t_battTitle);
			TextView t_battCur=util_base.TxtView(this,"",12,false,110);
			util_base.setGravity(t_battCur,Gravity.CENTER); t_llc.vBlk.addView(t_battCur);
			util.log_tCurBatt=t_battCur;
		}
	}

	util_base.Distance(this,ll,4); util_base.Gray_Line(this,ll);
	Vis_ldt_ldc(this);

	nLogs=0; DispLogs(true);
}//onCreate

	@Override protected void onResume(){
		super.onResume();
		Nxs(this);
		do_white(); util.UpdateBattCur(); LogFeeder.NotifyChanged(feeder);
		// In screenshot mode visible item 1 is preselected as the detail entry.
		lDetail_l=screenshot.active()?log_info.vis_nth(null,1) : null;
		screenshot.start();
	}
	@Override protected void onDestroy(){
		super.onDestroy();
		if(!screenshot.active()) util.Save_LLC(t_llc);
		if(fCnt>0) fCnt--;
		// Shared references are cleared only when the last instance goes, so later static calls
		// become no-ops.
		if(fCnt == 0){util_base.log_fA=null; entryDeleter=null; util.log_tCurBatt=null;}
	}

// menu:

	@Override
	public boolean onCreateOptionsMenu(Menu optionsMenu){
		super.onCreateOptionsMenu(optionsMenu);
		return menu.onCreateOptionsMenu(this,optionsMenu);
	}
	@Override public boolean onOptionsItemSelected(MenuItem item){
		super.onOptionsItemSelected(item);
		return menu.onOptionsItemSelected(this,item,7);
	}


	/**
	 * Choice 0 deletes all log files and the log file and empties the list; 2 deletes only the log
	 * files; 1 does nothing. duringDelLog stays true while the dialog is open and is cleared by
	 * any choice or Back.
	 */
	class DelLogs extends base_choice{
		public DelLogs(Activity fA){
			enabled.duringDelLog=true;
			sel_call(fA,R.string.dellogs_question,RSC(R.string.dellogs_yes,R.string.dellogs_no,R.string.dellogs_files),1,false);
		}
		@Override public void DoClick(int nth){
			if(nth == 0||nth == 2) profile.Remove_AllLogs();
			if(nth == 0){(new File(setup.LogInfo())).delete(); DispEndLog(true); uiapp.fSyncTxt=RS(R.string.dellog_done);}
			enabled.duringDelLog=false;
		}
		@Override public void DoKey_Back(){enabled.duringDelLog=false;}
	}

	class del_log_entry extends base_choice{
		private String TAG_C="del_log_entry";
		private String TAG_S(String s){return TAG_C+"."+s;}

		log_info l; boolean fFromDetail, all;

		public void call(Activity fA, log_info l, boolean fFromDetail){
			this.l=l; this.fFromDetail=fFromDetail;
			// A whole-row request deletes every entry in kM when logd_M or rAllErr() holds;
			// otherwise only the first usable entry of k. The question shows the end time or fVV
			// accordingly.
			all=(l.nth == -1 && (setup.logd_M||l.rAllErr()));
			String s=all?util_time.LTime(l.tEnd):l.fVV;
			sel_call(fA,RTitleA(R.string.del_qu1,s),RSC(R.string.del_yes,R.string.del_no),1,false);
		}
		@Override protected void DoClick(int nth){
			String fn=TAG_S("DoClick");
			do_white();
			boolean ok=(nth == 0);
			Log_t(fn,Ass("size",list_util.size(l.k))+" / "+list_util.size(l.kM)+" / "+Ass("nth",l.nth)+" / "+Bo("all",all));
			list_util<log_elem> k=(all) ? l.kM : l.k;
			// With no list, nothing is removed or reloaded.
			if(k == null) return;
			k.start(); while(k.hasNext()){
				log_info l=k.next().l;
				if(l == null) continue;
				// Entries marked nothing are skipped when the change display is on.
				if(l.nothing&&setup.disp_chg()) continue;
				Log_t(fn,Bo(ok)+" "+l.lCnt+" "+l.lMPS+" / "+Apo(l.dsName));
				if(ok) RemoveLogInfo(l.lCnt,l.lMPS,l.dsName);
				if(!all) break;
			}
			// delete from icons && list
			if(ok){
				// The list is reloaded from the file and expansion cleared; when called from the
				// detail screen, that screen closes because its entry is gone.
				DispLogs(false); log_info.l_lCnt=-1;
				if(fFromDetail){
					lDetail_l=null;
					menu_goto.AFinish(fA);
				}
			}
		}//DoClick
		/**
		 * Back counts as No.
		 */
		@Override protected void DoKey_Back(){DoClick(1);}
	}
	class LLC extends TEdit{
		@Override protected void onChange(TextView v){
			setup.llc=util_base.getTxt_CLT(v);
			// The list is redrawn only when any of the five display flags parsed from the new text
			// differ from the stored logd_* values; the text is saved every time.
			boolean changed=!(setup.logd_M == setup.is_m() && setup.logd_T == setup.is_t() && setup.logd_A == setup.is_a()
					&& setup.logd_C == setup.is_c() && setup.logd_B == setup.is_b());
			util.Save_LLC(t_llc);
			if(changed){Vis_ldt_ldc(fA); LogFeeder.NotifyChanged(feeder);}
		}//onChange
	}
}//log
