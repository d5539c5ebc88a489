/*
 * Keeps per-routine timing records and reports them as statistics. find_hash looks up or creates a
 * record keyed by a hash value, using one open-addressing table per datastore index plus a base
 * table for no datastore. EndOfT and CloseHigher close timed records through the shared nesting
 * depth cLev. merge rebuilds mainList from lastList, the datastore lists and the hashes via
 * copy_add, and cre_stat then prints one line per mainList record and per TCnt counter. init must
 * run first, since it creates every list and table the other methods dereference.
 */
package com.belbelor;

import java.util.Collections;

/**
 * Time-info.
 **/
public class TInfo extends SDK_util implements Comparable<TInfo> {
	public static engine_glue d = uiapp.du;
	public static final int DS_N = 16;
    public static final int MAX_LEVEL = 50;
    public static final int H_SIZE = 256;
    /**
     * H_SIZE is a power of two, so hash&H_MASK gives a start slot of 0..255; for example a hash of
     * 0x1234 starts probing at slot 0x34.
     */
    public static final int H_MASK = H_SIZE - 1;
	public static final String Ot = "others";
    public static boolean statActive = false;
	public static list_STR statHd = null;
	public static long mSumG = 0;
	public static int cLev = 0;

	public static long vN = 0;
    public static TCnt v = null;
    private static TCnt totalCnt = new TCnt("TOT");
    public static TCnt tPRV = new TCnt("PRV");
    public static TCnt tLEV = new TCnt("LEV");
    public static TCnt tFND = new TCnt("FND");
    public static TCnt tNEW = new TCnt("NEW");

    public static final int SORTMODE_MS = 0;
    public static final int SORTMODE_CNT = 1;
    private static int sortMode;

	private static list_TInfo mainList=null,lastList=null;
	private static list_TInfo[] dsLists=new list_TInfo[DS_N];
	private static hash_TInfo baseHash=null;
	private static hash_TInfo[] dsHashes=new hash_TInfo[DS_N];

	public long rH; // hash of the routine name
    public String routine;

    public long ms=0; // start time while running, else 0
    public long mTot=0; // accumulated time
    public int n1=0; // number of calls
    public int nN=0; // weighted number of calls
    public int level=0;
    public int badB=0; // bad begin
    public int badE=0; // bad end
    public int badC=0; // close (implicite end or begin)
	/**
	 * EndOfT treats tA[cLev-1] as the enclosing open record, so that slot must be set for each
	 * open level before an inner record ends.
	 */
	public static TInfo[] tA=new TInfo[MAX_LEVEL];

	public TInfo(String tableName) { assign("",tableName,null,1); }

	public TInfo(datastore ds) { assign(Ot,"",ds,1); }

	public TInfo(String tableName, datastore ds, long weight1) {
	    assign("",tableName,ds,weight1);
	}

	/**
	 * rH is the String hashCode of tableName and is the only key find_hash compares, so a record
	 * is found again only when callers pass that same value as hash.
	 */
	private void assign(String prefix, String tableName, datastore ds, long weight1) {
		rH=tableName.hashCode();
		routine=((ds!=null) ? (ds.dsName+" ") : prefix)+tableName;
	}

	private static boolean is_active() { return enabled.stat() || profile.withLog() || profile.once==1; }
	public static void tM_clr() { mainList = null; }

	public static boolean tM_null() { return mainList==null; }

	/**
	 * Resets all four counters and the nesting stack, and creates fresh lists and one empty hash
	 * per datastore index, dropping any earlier records.
	 */
	public static void init() {
	    tPRV.init();
	    tLEV.init();
	    tFND.init();
	    tNEW.init();
		statActive = TInfo.is_active();
		statHd = new list_STR();
		cLev = 0;
        for (int i=0; i<MAX_LEVEL; i++) tA[i]=null;


		mainList=new list_TInfo();
		lastList=new list_TInfo();
		for (int i=0; i<DS_N; i++) dsLists[i]=new list_TInfo();

		baseHash=new hash_TInfo(null);
		for (int i=0; i<DS_N; i++) dsHashes[i]=new hash_TInfo(datastore.dsN(i));
	}

	public void inc(TInfo a) {
		if (a==null) return;
		ms+=a.ms;
		mTot+=a.mTot;
		n1+=a.n1;
		nN+=a.nN;
		badB+=a.badB;
		badE+=a.badE;
		badC+=a.badC;
	}

	// used for sorting --------------------

	@Override
	public int compareTo(TInfo cti){
		// Arguments are swapped so larger values sort first; count mode compares only n1, while
		// time mode orders by mTot, then nN, then routine.
		if (sortMode==SORTMODE_CNT) return cmp(cti.n1,n1);
		int r=cmp(cti.mTot,mTot); if (r!=0) return r;
		r=cmp(cti.nN,nN); if (r!=0) return r;
		return cmpIgnore(routine,cti.routine);
	}

	//---------------
	// sort
	//---------------

	private static void sort(list_TInfo ll) { Collections.sort(ll.li); }

	private static void sort(int mode, boolean all) {
		// compareTo reads the static sortMode, so it must be set before Collections.sort runs.
		sortMode=mode;
		if (!all) sort(mainList);
		else { sort(lastList);
			for (int i=0; i<DS_N; i++) sort(dsLists[i]); }
	}

	/**
	 * Merging first makes mainList reflect the current hashes and lists before it is sorted by
	 * time.
	 */
	public static void sort_ms() { merge(); sort(SORTMODE_MS,false); }

	//---------------
	// merge
	//---------------

	public static void merge() {
		mainList=new list_TInfo();
		lastList=mainList.copy_add(lastList,baseHash,null);
		for (int i=0; i<DS_N; i++) dsLists[i]=mainList.copy_add(dsLists[i],dsHashes[i],datastore.dsN(i));
	}

	private static String pad6(int i) { return StrBlk(i,6); }
	private static String pad6(int i, int j) { return pad6(i)+" "+pad6(j); }

	public static void steps(String hd, String meth, boolean inc) {
		TCnt tCnt = v;
		String n = "UNK";
		if (tCnt == tPRV) n = "PRV";
		else {
			if (tCnt == tLEV) n = "LEV";
			else {
				if (tCnt == tFND) n = "FND";
				else if (tCnt == tNEW) n = "NEW";
			}
		}
		int ll=cLev;
		// On an exit line the shown level is cLev+1, so with cLev 2 an exit prints 3 with "<-".
		if (!inc) ll++;
        Log_t(hd, n+" "+(inc ? "->" : "<-")+StrBlk(ll)+" "+ll+" "+meth);
	}

	public static TInfo find_hash(long hash, String tableName, datastore ds) {
		hash_TInfo ll=null;
		// ds.dbN indexes dsHashes directly, so it must lie in 0..DS_N-1.
		if (ds==null) ll=baseHash; else ll=dsHashes[ds.dbN];
		ll.n++;
		// Linear probing: if slot 52 holds a record with another rH and slot 53 is empty, the new
		// record goes to 53 and vN ends at 2.
		int ix0=(int)(hash&H_MASK);
		vN = 1;
		int ix=ix0;
		TInfo a=null; boolean fnd=false;
		if (ll.t!=null) {
			for (;;) {
				a=ll.t[ix];
				if (a==null) break; // new
				if (a.rH==hash) { fnd=true; break; }
				ix++; if (ix==H_SIZE) ix=0;
				// The probe wrapped back to its start, so all 256 slots hold other hashes and the
				// caller gets null.
				if (ix==ix0) return null; // hash-table full
				vN++;
			}
		}
		else ll.t=new TInfo[H_SIZE];

		// When the table was just allocated, ix still equals ix0, so the first record goes into
		// its home slot.
		if (!fnd) {
			a=new TInfo(tableName, ds, vN);
			ll.t[ix]=a;
		}

        // v tells steps whether this lookup found an existing record or created one.
        v = fnd ? tFND : tNEW;

		return a;
	}


	public void DebugBAD(char c, boolean start) {
		// The bad counters grow only while stat_show is on; a char other than 'b', 'e' or 'c' logs
		// "?" with bad 0.
		if (!enabled.stat_show) return;
		String m="?";
		int bad=0;
		switch(c) {
		case 'b': bad=++badB; m="begin"; break;
		case 'e': bad=++badE; m="end"; break;
		case 'c': bad=++badC; m="close"; break;
		}
		d.DebugDB("DebugBAD",
		  "BAD "+m+": "+Ass("bad",bad)+" / "+Ass("cLev",cLev)+" / "+Ass("level",level)+
		    " / "+Ass("n1",n1)+" / "+Ass("nN",nN)+
		    " "+
		    Apo(routine)+" "+Bo("fnd",start),true);
	}



	/**
	 * Returns the time to credit upward. With ms 1000, end 1250 and cLev 2, mTot gains 250, cLev
	 * drops to 1, tA[0] loses 250 and 0 is returned, so the outer record keeps only its own time.
	 */
	public long EndOfT(long end, int weight1) {
		long was=0;
		if (ms>0) was=end-ms;
		mTot+=was;
		ms=0;
		level=0;
		n1++;
		// Max keeps a zero or negative weight from lowering nN.
		nN+=Max(1,weight1);
		if (cLev>0) {
			cLev--;
			// the enclosing level does not count this time again
			if (cLev>0) { tA[cLev-1].mTot-=was; was=0; }
		}
		return was;
	}

	/**
	 * Ends only the first record at the current depth that is still running; the cLev>1 check is
	 * made after EndOfT has already decremented cLev.
	 */
	private static boolean CloseHigher(list_TInfo ll, long ms, boolean start) {
		for (TInfo a : ll.li) {
			if (a.level!=cLev) continue; if (a.ms==0) continue;
			a.EndOfT(ms,1);
			if (cLev>1) a.DebugBAD('c',start);
			return true;
		}
		return false;
	}

	/**
	 * Unlike the list version, a record here matches on level alone, whether or not it is running.
	 */
	private static boolean CloseHigher(hash_TInfo ll, long ms, boolean start) {
		if (ll.t==null) return false;
		d.DebugDB("CloseHigher",datastore.dsName_(ll.ds),true);
		for (int i=0; i<H_SIZE; i++) {
			TInfo a=ll.t[i];
			if (a==null) continue;
			if (a.level!=cLev) continue;
			d.DebugDB("CloseHigher",a.level+" / "+cLev+" "+a.routine,true);
			a.EndOfT(ms,1);
			if (cLev>1) a.DebugBAD('c',start);
			return true;
		}
		return false;
	}

	public static boolean CloseHigher(long ms, boolean start) {
		// Searches lastList, then each datastore list, then the base hash, then each datastore
		// hash, and stops at the first hit, so one call ends at most one record.
		if (CloseHigher(lastList,ms,start)) return true;
		for (int i=0; i<DS_N; i++) if (CloseHigher(dsLists[i],ms,start)) return true;
		if (CloseHigher(baseHash,ms,start)) return true;
		for (int i=0; i<DS_N; i++) if (CloseHigher(dsHashes[i],ms,start)) return true;
		return false;
	}


	//-----------------
	// statistics
	//-----------------

	private static void stat(TCnt tC, long tmT, char ch) {
		// The counter's time and count for the begin or end side ('b'/'e') are printed against tmT
		// as the percentage base.
		stat(tC.sum_m(ch),tmT,tC.sum(ch),"stat."+tC.id_sum(ch));
	}

	private static void stat(long mS, long n, String tableName) {
		stat(mS,mSumG,n,"stat."+tableName);
	}

	private static void stat(long mS, long mSum, long n, String routine) {
		// Rows with neither time nor count are skipped.
		if (mS==0 && n==0) return;
		new TInfo(routine).stat(mS,mSum,n);
	}

	private void stat(long mS, long mSum, long n) {
		boolean zero1=(mSum==0),zero2=(n==0);

		boolean stat_show=enabled.stat_show;
		float s=mS/(float)1000;
		// A zero sum prints blanks instead of dividing; mS 250 with mSum 1000 gives 0.250 s and
		// 25.00 %.
		float percent=(zero1 ? 0.0f : (float)mS/(float)mSum*100.0f);
		if (stat_show || d.fCB.dbgFlags!=0) {
			String mark=" ",r=routine;
            if (mSum>0 || n>0) {
				if (badB>0) r+=" "+Ass("B",badB);
				if (badE>0) r+=" "+Ass("E",badE);
				if (badC>0) r+=" "+Ass("C",badC);
				// A leading "*" marks a row whose record had any bad begin, end or close.
				if (badB>0 || badE>0 || badC>0) mark="*";
			}
            String sb = UnitBlk(s, "s", 10, 3);
            String sp = zero1 ? StrBlk(7) : UnitBlk(percent, "%", 7, 2);
            String sx = zero2 ? StrBlk(3) : " / ";
            if (d.fDBG || stat_show)
                d.DebugDB("stat",
                        mark + sb + sx + sp + sx +
                                UnitBlkZ(n, "", 9, 0) + sx +
                                r,
                        stat_show);
        }
		if ((is_active() || enabled.stat_session) && setup.isPRO()) statHd.insert(Str(TimeS(s)+"\t"+
			  UnitBlkZ(percent,"%",0,2)+"\t"+(zero2 ? "" : (n+""))+"\t"+routine));
	}

	/**
	 * mainList must already be built, normally by merge; mSumG is the sum of all its mTot values
	 * and is the percentage base for each row.
	 */
	public static void cre_stat(long mSum) {
		mSumG=0;
		for (TInfo a : mainList.li) mSumG+=a.mTot;
		for (TInfo a : mainList.li) // for time and order
			a.stat(a.mTot,mSumG,a.nN);

		totalCnt.bm = tPRV.bm+tLEV.bm+tNEW.bm+tFND.bm;
        totalCnt.b1 = tPRV.b1+tLEV.b1+tNEW.b1+tFND.b1;
        totalCnt.em = tPRV.em+tLEV.em+tNEW.em+tFND.em;
        totalCnt.e1 = tPRV.e1+tLEV.e1+tNEW.e1+tFND.e1;

		// tmT, the summed begin and end time of the four counters, is the base for every counter
		// row.
		long tmT=totalCnt.bm + totalCnt.em;
		stat(totalCnt.bm,totalCnt.b1,"BEG --------------");
		stat(tPRV,tmT,'b');
		stat(tLEV,tmT,'b');
		stat(tFND,tmT,'b');
		stat(tNEW,tmT,'b');
		stat(totalCnt.em,totalCnt.e1,"END --------------");
		stat(tPRV,tmT,'e');
		stat(tLEV,tmT,'e');
		stat(tFND,tmT,'e');
		stat(tNEW,tmT,'e');
		// The mSum argument appears only in this last row and is not used as a percentage base.
		stat(mSumG,0,0,"TOTAL"); stat(mSum,0,0,"-----");
	}

	public static void disp(String meth, long sum, boolean stat) {
		d.DebugDB(meth,
		  tPRV.disp()+" / "+tLEV.disp()+" / "+tNEW.disp()+" / "+tFND.disp(),stat);

		d.DebugDB(meth,totalCnt.disp_m()+" / "+sum,stat);
	}

	// Debug in full
	private static void disp_ti(String pre, list_TInfo lD, String dsn) {
		// Lists that are missing or have n 0 print nothing.
		if (lD==null || lD.n==0) return;
		Log_t(pre,StrBlk(lD.n,7)+" "+StrBlk(lD.size(),6)+" "+dsn);
	}

	public static void disp_tD() {
		disp_ti("---  ",lastList,"---");
		for (int i=0; i<DS_N; i++) disp_ti(i_(i),dsLists[i],datastore.dsName_(i));
	}

}
