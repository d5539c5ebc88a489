/*
 * Routes debug text for a plugin either to its DB_Callback through the inherited DebugDB,
 * DebugExotic and DebugBlock sinks, or to the local log through Log_t. The choice depends on the
 * callback's dbgFlags, the callback reference, and the quiet and cons switches. Public overloads
 * funnel into two workers, DebugDB(long,...) and DebugExotic(long,...), where a callback value of
 * -1 means resolve it from fCB; each resolution bumps a counter in setup unless quiet. Read and
 * write phase flags, updated around each DebugDB message, feed the fallback label from DB_Nm.
 * Comparison helpers keep a running verdict in cOK and cCMP, and timed blocks pair the Time_*
 * calls with block markers.
 */
package com.belbelor;

import java.io.PrintWriter;
import java.io.StringWriter;

public class debug_calls extends SDK_util {

	public boolean fDBG;
	/**
	 * Read only by SET_t and GET_t; while false they log nothing.
	 */
	public boolean fGS;
	public debug_calls () {
		// No plugin, callback or store makes assign install a default callback with dbgFlags -1,
		// so fDBG ends up true.
		assign("", null, null);
	}
	public debug_calls (boolean dbg, boolean cons) {
		// Set after assign so they replace what assign derived from the default callback.
		assign("", null, null);
		this.fDBG=dbg;
		this.cons=cons;
	}
	public debug_calls(String plugin, DB_Callback cb_cb, datastore db) {
		assign(plugin, cb_cb, db);
	}

	/**
	 * Shared by every constructor: fDBn is -1 without a store, and fCB_ref holds the callback's
	 * thisCB or 0. A missing callback is replaced by a fresh one with dbgFlags -1, so fCB is not
	 * null afterwards and the no-reference-but-debugging case makes DebugDB log locally.
	 */
	private void assign(String plugin, DB_Callback cb_cb, datastore db) {
		fDS_ext = fDS = db;
		fDBn_ext = fDBn = db != null ? db.dbN : -1;
		fPlugin = plugin;
		fCB_cb = cb_cb;
		fThisCB = fCB_ref = cb_cb == null ? 0 : cb_cb.thisCB;
		fCB = cb_cb;
		// without a callback all debug output goes through the default one
		if (fCB == null) { fCB = new DB_Callback(); fCB.dbgFlags = -1; }
		fDBG = fCB.dbgFlags != 0;
	}
	public String fPlugin,
		fCName = "";
	public datastore fDS, fDS_ext;
	public int fDBn, fDBn_ext;

	public DB_Callback fCB,
		fCB_cb;
	public long fThisCB,
		fCB_ref,
		fKey = 0,
		fID = 0;
	public boolean fUConv = true, cons = false;
	public dat_arr fGrpArr = new dat_arr();
	/**
	 * Console instance: cons true makes every DebugDB call through it skip the callback and go
	 * straight to Log_t.
	 */
	public static debug_calls CONS = Cons(true);

	public static debug_calls Cons(boolean fDBG) {
		return new debug_calls(fDBG,fDBG); }

	public void Time_BEGIN( String cName ) { SDK_util.Time_BEGIN( cName, fDS ); }
	public void Time_END( String cName ) { SDK_util.Time_END( cName, fDS ); }
	public void Time_END_n( String cName, int n ) { SDK_util.Time_END_n( cName, n, fDS ); }
	public void Time_CHECK( String cName ) { SDK_util.Time_CHECK( cName, fDS ); }

	/**
	 * True for names that are not password or license fields, so key_pass leaves those values out
	 * of the log.
	 */
	private boolean is_pass( String nm ) { return IndexOf(nm,"Password") < 0 && !eq(nm,"licensecode"); }
	private void key_pass(String cmd, String nm, String v,short L) {
		if (fGS && is_pass(nm)) Log_t(cmd,Ass(nm,v) + Sl_E(L));
	}
	protected void SET_t(String nm,String v,short L) { key_pass("SET",nm,v,L); }
	protected void GET_t(String nm,String v,short L) { key_pass("GET",nm,v,L); }

	/**
	 * Label used when a message has no name: phase letters b, R, W, e from the dur flags, a marker
	 * of ---- at base, **** at bridge, else +++, then the plugin and class name. With only durR
	 * and durW set and neither location flag, this gives " +++ plugin" followed by the Apo-wrapped
	 * "RW".
	 */
	private String DB_Nm() { String s0;
		s0 = ""; if (durBEG) s0 += "b";
		if (durR) s0 += "R";
		if (durW) s0 += "W";
		if (durEND) s0 += "e";
		String s = " " + (this.atBase ? "----" : this.atBridge ? "****" : " +++") + " " + fPlugin;
		if (!empty(s0)) s += " " + Apo(s0);
		if (!empty(fCName)) s += " " + Parans(fCName);
		return s;
	}

	/**
	 * The callback reference to write to, or 0 when the callback has debugging switched off; the
	 * three wrappers below also count the request in setup unless quiet.
	 */
	private long cb_() { return fCB.dbgFlags == 0 ? 0 : fCB_ref; }
	private long cb_dbg(boolean quiet) { if(!quiet)setup.dbCnt_dbg++; return cb_(); }
	private long cb_exo(boolean quiet) { if(!quiet)setup.dbCnt_exo++; return cb_(); }
	public long cbe(boolean quiet) { if(!quiet)setup.dbCnt_ext++; return cb_(); }

  public void DebugDBE(String nm, String s, boolean exotic) {
	  DebugDBE(nm,s,exotic,false);
  }
	public void DebugDBE(String nm, String s, boolean exotic, boolean quiet) {
	  if (exotic) DebugExotic(nm, s, quiet); else DebugDB(nm, s, quiet);
	}

	private boolean durBEG=false;
	protected boolean durR=false,durW=false,durEND=false, atBase=false,atBridge=false;

	/**
	 * Runs before a message is emitted so its own label already shows the phase it opens.
	 * EndDataRead sets R here and trackDataEnd clears it afterwards, so the closing message still
	 * carries R.
	 */
	private void trackDataStart(String N) {
		if ( eq(N,"CreateContext") )
			durBEG=true;
		if ( eq(N,"StartDataRead") || eq(N,"EndDataRead") ) {
			durBEG=false; durR=true; durW=false;
		} else if ( eq(N,"StartDataWrite") ) {
			durW=true;
		} else if ( eq(N,"EndDataWrite") ) {
			durW=true; durEND=true;
		}
	}
	/**
	 * Runs after the message and closes the read or write phase; durEND stays set once
	 * EndDataWrite has been seen.
	 */
	private void trackDataEnd(String N) {
		if ( eq(N,"EndDataRead") ) {
			durR=false;
		} else if ( eq(N,"EndDataWrite") ) {
			durW=false;
		}
	}

	/**
	 * Prefixes the total of the three setup counters when console debugging is on and the call is
	 * not quiet.
	 */
	private static String DBCons(String nm, String s, boolean quiet) {
		String s2 = (!empty(nm) ? (Parans(nm) + P(s)) : s);
		if (enabled.cDBG && !quiet) s2 = (setup.dbCnt_dbg + setup.dbCnt_exo + setup.dbCnt_ext)
			+ " ++++++ " + s2;
		return s2;
	}

	/**
	 * If quiet, or if the text already begins with the name and a space, the command is the tag
	 * and the text goes out as is. Otherwise the name is the tag and the command is folded into
	 * the text through Parans.
	 */
	private static void DLog(String nm, String cmd, String s, boolean quiet) {
		boolean B = quiet || SameBegin(s, nm + " ");
		Log_t(B ? cmd : nm, DBCons(B ? null : cmd, s, quiet));
	}

	/**
	 * cb_dbg of -1 asks for the callback to be resolved, and a resolved 0 drops the message unless
	 * quiet. With console debugging on, a resolved message is marked **** and also forced to the
	 * local log. Output goes to the callback when cb_dbg is non-zero, and to Log_t when quiet or
	 * console debugging is on. For example, cons true forces cb_dbg 0 and quiet, so only Log_t is
	 * written.
	 */
	public void DebugDB(long cb_dbg, String nm, String cmd, String pp, boolean quiet) {
		if (cons) { cb_dbg=0; quiet = true; }
		if (cb_dbg == -1) { cb_dbg = cb_dbg(quiet);
			if (enabled.cDBG && !quiet ) { cmd = "**** " + cmd; quiet = true; }
		}
		if (cb_dbg == 0 && !quiet) return;
		trackDataStart(cmd);
		if (empty(nm) && !empty(cmd)) nm = DB_Nm();
		if (cb_dbg != 0) DebugDB(cb_dbg, DTxt(nm, cmd, pp) );
		if (cb_dbg != 0 && enabled.cDBG || quiet) DLog(nm, cmd, pp, quiet);
		trackDataEnd(cmd);
	}
	public static void DebugDB(String n, String p, debug_calls DBG) {
		if (DBG != null && DBG.fDBG) DBG.DebugDB(n, p); }
	public void DebugDB(String nm, String pp, boolean quiet) {
		DebugDB(-1, null, nm, pp, quiet); }
	public void DebugDB_Cons(String nm, String pp) {
		// Callback 0 with quiet true: Log_t only, never the callback.
		DebugDB(0, null, nm, pp, true); }
	public void DebugDB(String nm, Throwable T, boolean quiet) {
		DebugDB(-1, null, nm, Msg(T), quiet ); }
	public void DebugDB(String nm, String pp) {
		// Quiet, meaning local logging, when there is no callback reference but debugging is on,
		// as with the default callback from assign.
		DebugDB(nm, pp, fCB_ref == 0 &&  fCB.dbgFlags != 0 ); }
	public void DebugDBX(String nm, String pp) {
		if (enabled.aDBG) DebugDB(nm, pp); }

	public static String Msg(Throwable e) { return e.getMessage(); }
	/**
	 * Message, a newline, then the printed trace, whose first line repeats the exception and its
	 * message.
	 */
	public static String stackTrace(Throwable e) {
		StringWriter sw=new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return Msg(e) + "\n" + sw.toString(); }
	public void DebugStack(String nm, Throwable e) { String s=null;
			DebugStack(nm, s, e); }
	public void DebugStack(String nm, String msg, Throwable e) {
			DebugStack(nm, msg, e, false); }
	public void DebugStack(String nm, Throwable e, boolean quiet) {
			DebugStack(nm, null, e, quiet); }
	public void DebugStack(String nm, String msg, Throwable e, boolean quiet) {
			DebugStack(-1, null, nm, msg, e, quiet); }
	/**
	 * The optional text goes out first as its own message, then the trace, both with the same
	 * routing.
	 */
	public void DebugStack(long cb_dbg, String nm, String cmd, String pp, Throwable t, boolean quiet) {
		if (!empty(pp)) DebugDB(cb_dbg, nm, cmd, pp, quiet);
		DebugDB(cb_dbg, nm, cmd, stackTrace(t), quiet); }

	/**
	 * Same routing as DebugDB but counted as exotic and marked ++++. It has no cons override and
	 * no phase tracking, and the DB_Nm label is used whenever nm is empty.
	 */
	public void DebugExotic(long cb_dbg, String nm, String cmd, String pp, boolean quiet) {
		if (cb_dbg == -1) { cb_dbg = cb_exo(quiet);
			if (enabled.cDBG && !quiet ) {cmd = "++++ " + cmd; quiet = true; }
		}
		if (cb_dbg == 0 && !quiet) return;
		if (empty(nm)) nm = DB_Nm();
		if (cb_dbg != 0) DebugExotic(cb_dbg, DTxt(nm, cmd, pp) );
		if (cb_dbg != 0 && enabled.cDBG || quiet) DLog(nm, cmd, pp, quiet);
	}
	public void DebugExotic(String cmd, String pp) {
		// Local logging only when there is no callback reference and dbgFlags is exactly -1,
		// narrower than the test in DebugDB(String,String).
		DebugExotic(cmd, pp, fCB_ref == 0 && fCB.dbgFlags == -1); }
	public void DebugExotic(String cmd, String pp, boolean quiet) {
		DebugExotic(-1, null, cmd, pp, quiet); }

	/**
	 * The cons parameter hides the field of that name; it only chooses whether the second line is
	 * quiet.
	 */
	public void DebugContext(String nm, boolean cons) {
		if (fDBG) {
			boolean B;
			DebugDB(nm, Ass("cC",fCB.cContext) + " / " + Ass("mC",fCB.mContext) +
					" / " + Ass("sC",fCB.sContext));
			DebugDB(nm, Ass("flags",HexStr(fCB.dbgFlags,4)) + " / " +
				Ass("cb",HexStr(fCB_ref,16)) + " / " + Ass("context",fID) + " / " + Bo("cons",B=cons), B); }
	}

public int Debug_n0(String TAG, String cmd) {
	 if (fDBG) DebugDB(TAG, Apo(cmd) + " " + Ass("n",0L));
	 return 0; }

public int Debug_allFields(String TAG, String item, boolean X) {
		// 1 only when X is set and the item starts with the allfields header; the count is
		// returned whether or not debugging is on.
		int n = (X && SameBegin(item,"ReadNextItem:allfields\n",false) ? 1 : 0);
		if (fDBG) {
			DebugDB(TAG, Apo("ReadNextItem:allfields\n"));
			DebugDB(TAG, Apo(item) + " " + Ass("n",n)); }
		return n; }

// flag comparison test
public String cTAG = "";
public boolean cOK = false;
public int cCMP = 0;

/**
 * cTAG alone for negative n, otherwise cTAG followed by n, e.g. "cmp" and 3 give "cmp3".
 */
private String Tag(int n) { return cTAG + (n >= 0 ? "" + n : ""); }

private void DebugInd(int n, String cmd, int t1, int t2) {
	DebugInd(n, cmd, "" + t1, "" + t2); }
private void DebugInd(int n, String cmd, String t1, String t2) {
	DebugInd(n, cmd + " " + t1 + " / " + t2, true); }

/**
 * With flag set, the current verdict and direction are printed ahead of the text.
 */
public void DebugInd(int n, String cmd, boolean flag) {
	if (fDBG) {
		if (flag) cmd = Bo(cOK) + " " + cCMP + " " + cmd;
		DebugExotic(Tag(n), cmd);
	}
}
public void DebugApo(int n, String cmd, String v) {
	if (fDBG) DebugInd(n, Apo(cmd,v), false); }
public void DebugBo(int n, String cmd, boolean flag) {
	DebugExotic(Tag(n), Bo(cmd,flag)); }
public void DebugL(int n, String cmd, long v) {
	DebugExotic(Tag(n), Ass(cmd, v)); }

/**
 * A mismatch clears cOK, and nothing in this class sets it back to true; both values are logged
 * when debugging.
 */
public void cmpI(int n, String cmd, int i1, int i2) {
	if (i1 != i2) { cOK = false; if (fDBG) DebugInd(n,cmd,i1,i2); } }
public void cmpBo(int n, String cmd, boolean i1, boolean i2) {
	if (i1 != i2) { cOK = false; if (fDBG) DebugInd(n,cmd,Bo(i1),Bo(i2)); } }
public void cmpS(int n, String cmd, STR s1, STR s2) {
	cmpS(n, cmd, s1.v, s2.v); }
public void cmpS(int n, String cmd, String s1, String s2) {
	cmpS(n, cmd, s1, s2, true, false, false, true); }
public void cmpSB(int n, String cmd, String s1, String s2) {
	cmpS(n, cmd, s1, s2, true, false, true, true); }
private boolean Same(String s1, String s2, boolean B1, boolean B2) {
	return (SameBegin(s1,s2,B1)) ? true : (!B2 ? false : SameEnd(s1,s2,B1)); }
/**
 * Runs only while the verdict still holds or debugging is on. Unequal strings fail outright unless
 * weak; the weak check is done only while cOK is still true.
 */
public void cmpS(int n, String cmd, String s1, String s2, boolean weak, boolean B1, boolean B2, boolean DBG) {
	if (cOK || fDBG) {
		if (!SDK_util.eq(s1,s2,B1)) {
			if (!weak) cOK = false; else if (cOK) {
				Time_BEGIN("cmpS weak");
				// a weak match allows one string to be a prefix (or suffix) of the other, in one direction only
				int l1 = Len(s1), l2 = Len(s2);
				// cCMP records which side was longer, 1 for s2 and -1 for s1, and a later match in
				// the other direction fails. For example, "ab" vs "abc" sets cCMP to 1, then "xyz"
				// vs "xy" clears cOK. Equal-length unequal strings fail here.
				if (l1 < l2 && Same(s2, s1, B1,B2)) {
					if (cCMP == -1) cOK = false; else cCMP = 1;
				} else if (l2 < l1 && Same(s1, s2, B1,B2)) {
					if (cCMP == 1) cOK = false; else cCMP = -1;
				} else cOK = false;
				Time_END("cmpS weak"); }
			if (fDBG && DBG) {
				String tmp = ApoEscIn(s1), tmp1 = ApoEscIn(s2);
				// Values longer than 30 characters after escaping are printed on separate lines.
				boolean ml = Len(tmp) > 30 || Len(tmp1) > 30;
				if (!ml)
					tmp += " / " + tmp1;
				DebugInd(n, cmd + " " + tmp, true);
				if (ml) DebugInd(n, cmd + " " + tmp1, true); }
		}
	}
}

private String Span_BEGIN(String s) { return ABracks("span class=" +ApoD(s)); }
private String Span_END() { return ABracks("/span"); }
/**
 * Wraps the text, passed through ReplaceABracks, in a span of the given class; GreenText,
 * ExoticText and RedText supply the class names.
 */
private String Span(String cl,String s) { return Span_BEGIN(cl) + ReplaceABracks(s) + Span_END(); }

private final String SPAN_CLASS = "span class=";
private final String SPAN_BEGIN = "<span class=\"";
private final String CL_remote = "remote";
protected String GreenText(String s) { return Span(CL_remote,s); }
private final String CL_exotic = "exotic";
protected String ExoticText(String s) { return Span(CL_exotic,s); }
private final String CL_attrval = "attrval";
protected String RedText(String s) { return Span(CL_attrval,s); }

/**
 * Adds "-" unless LOInd, and leaves text that already starts with a span tag unchanged, so output
 * from the colour helpers is not passed through ReplaceABracks again.
 */
public String M(String s, boolean LOInd) {
	return (LOInd ? "" : "-") + (SameBegin(s,SPAN_BEGIN) ? s : ReplaceABracks(s)); }

public void DebugBlock(String s1) { DebugBlock(s1,""); }
public void DebugBlock(String s1, String s2) { DebugBlock(s1, s2, "", false); }
public void DebugBlock(String s1, String s2, String s3, boolean LOInd) {
	DebugBlock(s1, s2, s3, LOInd, false); }
/**
 * The block opening goes to three places: a console line when iDB, the callback block when fDBG,
 * and Log_t when console debugging is on.
 */
public void DebugBlock(String s1, String s2, String s3, boolean LOInd, boolean iDB) {
	if (iDB) DebugDB_Cons(s1 + " BEGIN",s2);
	if (fDBG) DebugBlock(fCB_ref, M(s1, LOInd), ReplaceABracks(s2), s3);
	if (enabled.cDBG) Log_t(">>BLOCK " + s1, s2 + " " + s3); }

public void DebugEndBlock(String s1) { DebugEndBlock(s1, false); }
public void DebugEndBlock(String s1, boolean LOInd) {
	DebugEndBlock(s1, LOInd, false); }
public void DebugEndBlock(String s1, boolean LOInd, boolean iDB) {
	if (iDB) DebugDB_Cons(s1 + " END","");
	if (fDBG) DebugEndBlock(fCB_ref, M(s1, LOInd));
	if (enabled.cDBG) Log_t("<<BLOCK " + s1, ""); }

/**
 * B chooses begin or end, and b1 emits block markers. When there is no block, or b3 forces it, a
 * plain BEGIN or END line also goes out: console-only when b1, otherwise through DebugDB with b3
 * as quiet. The timing wrappers always pass b1 true, so there the plain line appears only with b3.
 */
protected void DebugInfo(String s1, String s2, boolean B,boolean b1,boolean B2,boolean b3) {
	boolean B3 = !b1 || b3;
	if (B) {
		if (b1) DebugBlock(s1, s2, "", B2);
		if (B3) s2 = CombineSP("BEGIN",s2);
	} else {
		if (b1) DebugEndBlock(s1, B2);
		if (B3) s2 = "END";
	}
	if (B3) {
		if (b1) DebugDB_Cons(s1, s2);
		else DebugDB(s1, s2, b3);
	}
}

public void Time_BEGIN_blk(String s1) { Time_BEGIN_blk(s1, ""); }
public void Time_BEGIN_blk(String s1, String s2) {
	Time_BEGIN_blk(s1, s2, false, false); }
/**
 * The timer starts even when no block is shown; the block appears when debugging is on or b3
 * forces it.
 */
public void Time_BEGIN_blk(String s1, String s2, boolean B2, boolean b3) {
	Time_BEGIN(s1);
	if (fDBG || b3) DebugInfo(s1, s2, true, true, B2, b3); }

public void Time_END_blk(String s1) { Time_END_n_blk(s1, 1); }
public void Time_END_blk(String s1, boolean B2, boolean b3) {
	Time_END_n_blk(s1, 1, B2, b3); }
public void Time_END_n_blk(String s1, int n) { Time_END_n_blk(s1, n, false, false); }
/**
 * n is handed to Time_END_n; the forms without n pass 1.
 */
public void Time_END_n_blk(String s1, int n, boolean B2, boolean b3) {
	Time_END_n(s1, n);
	if (fDBG || b3) DebugInfo(s1, "", false, true, B2, b3); }

public String TL(long t) { return t == 0 ? "<none>" : t + " " + Parans(Time8601(t)); }
	protected String TL(String nm, long t) { return Ass(nm, TL(t)); }
protected String TT(tzTime_base t) { return t == null ? "<none>" : t.disp(); }
	protected String TT(String nm, tzTime_base t) { return Ass(nm, TT(t)); }
public void DebugTL(int n, String nm, long t) { DebugInd(n, TL(nm, t), false); }
public void DebugTT(int n, String nm, tzTime_base t) { DebugInd(n, TT(nm, t), false); }
}
