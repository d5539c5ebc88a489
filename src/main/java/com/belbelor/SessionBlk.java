/*
 * Breaks one session log line into a list of values for each key and prints them back as debug
 * lines. Only when se or msg entries exist does the constructor read st and run GetErrs, which
 * collects the trailing free-text tokens into elided and cuts them out of line when their count
 * matches se. Disp_Se prints three grouped lines and then one line per se entry.
 */
package com.belbelor;

class SessionBlk extends SDK_util {
	private STR line;
	private list_STR eConns, dur, ini, profileTsyncs, tsyncs, avails, ton, spc, stp, 
		beg, ena, chk, done, specs, syType, se, msg, st, elided;
	public boolean emp, exotic; 

	public SessionBlk(STR line, boolean exotic) {
		this.line= line;
		this.exotic= exotic;
		eConns= GetItems("eConn");
		dur= GetItems("dur");
		ini= GetItems("ini");
		profileTsyncs= GetItems("profile.tsync");
		tsyncs= GetItems("tsync");
		avails= GetItems("avail");
		ton= GetItems("t_on");
		spc= GetItems("special");
		stp= GetItems("stop");
		beg= GetItems("beg");
		ena= GetItems("ena");
		chk= GetItems("chk");
		done= GetItems("done");
		specs= GetItems("spec");
		syType= GetItems("syType");
		se= GetItems("se");
		msg= GetItems("msg");
		st= new list_STR();
		elided= new list_STR();
		emp= se.empty() && msg.empty();
		if ( !emp ) {
		 st= GetItems("st");
		 GetErrs();
		}
	}

	private list_STR GetItems(String key) {
		String n;
		list_STR ls= new list_STR();
		// Calls GetItem on line until it returns an empty value; each item found becomes one
		// entry.
		while ( !empty(n= GetItem(line, key, " ", true)) ) {
		 ls.insert(n);
        }
		return ls;
	}
		
	// joins the plain entries and puts them in place of the next "<" entry
	private void Align_eli() {
		// For example, "a","b","<1>","c" becomes the CombineSP join of a and b, followed by "c".
		// The "<" entry takes the text collected before it, and whatever is left after the last
		// "<" is added at the end.
		String e;
		elided.start();
		next: while (true) {
		 e= "";
		 while ( elided.hasNext() ) {
		  STR s= elided.next();
		  if ( SameBegin(s.v, "<") ) {
		   s.v= e;
		   continue next;
		  } else {
		   e= CombineSP(e, s.v);
		   elided.remove();
		  }
		 }
	     if ( !empty(e) )
		  elided.insert(e);
	     return;
		}
	}

	private void Reduce() {
		for (STR s : elided.li)
		 Replace(line, " "+s.v,"");
		// Cuts each elided text out of line, then removes the markers ABracks(1) to ABracks(n-1),
		// first where they are followed by two spaces so that the gap shrinks to one.
		int i, n= Len(elided);
		String x;
		for (i=1; i<n; i++) {
		 Replace(line, (x= " "+ABracks(i))+"  ", " ");
		 Replace(line, x, "");
		}
	}
	
	private void GetErrs() {
	    int n= Len(se);
		int i;
		boolean k= false;
		String[] t= Split(line.v);
		elided= new list_STR();
		// Walks the tokens from the end back to the first chk=, n=, batt= or err= token, skipping
		// the counters and "/". Inserting at 0 keeps the original order, and k notes any "<"
		// token.
		for (i=Len(t); --i>=0;) {
		 if ( SameBegin(t[i], "chk=") || SameBegin(t[i], "n=") || SameBegin(t[i], "batt=") || SameBegin(t[i], "err=") )
	      break;
		 else if ( !(SameBegin(t[i], "secs=") || SameBegin(t[i], "mem=") || 
			   SameBegin(t[i], "used=") || SameBegin(t[i], "lost=") || SameBegin(t[i], "+=") || SameBegin(t[i], "-=")) &&
			 !eq(t[i], "/") ) {
		  k|= SameBegin(t[i], "<");
		  elided.insert(0, t[i]);
		 }
		}
		
	  if ( n == 1 || (k && n != Len(elided)) )
	   Align_eli();
	  	
	  // Only when there is one elided text per se entry are they cut from line; otherwise none are
	  // shown.
	  if ( n == Len(elided) )
	   Reduce();
	  else
	   elided= new list_STR();
	}
	
	private void elemStr(STR out, String key, list_STR in) {
		STR s= Str(); 
		for (STR i : in.li)
		 CombineSP(s, Ass(key, i));
		CombineSP(out, s.v);
	}
	
	public void Disp_Se() {
		if ( emp ) return;
	
		final debug_calls du= uiapp.du;

		final STR sEs= Str();
		elemStr(sEs, "eConn", eConns);
		elemStr(sEs, "dur", dur);
		elemStr(sEs, "ini", ini);
		elemStr(sEs, "profile.tsync", profileTsyncs);
		elemStr(sEs, "tsync", tsyncs);
		elemStr(sEs, "avail", avails);
		elemStr(sEs, "t_on", ton);
		elemStr(sEs, "special", spc);
		elemStr(sEs, "stop", stp);
		du.DebugDBE("", sEs.v, exotic);

		final STR sTs= Str(); 
		elemStr(sTs, "beg", beg);
		elemStr(sTs, "ena", ena);
		elemStr(sTs, "chk", chk);
		elemStr(sTs, "done", done);
		elemStr(sTs, "spec", specs);
		elemStr(sTs, "syType", syType);
		du.DebugDBE("", sTs.v, exotic);
		
		final STR sSt= Str();
		elemStr(sSt, "st", st);
		du.DebugDBE("", sSt.v, exotic);
		
		msg.start();
		elided.start();
		// msg and elided are read in step with se, so the n-th se entry gets the n-th msg and the
		// n-th elided text while they last.
		for (final STR r : se.li) {
		 String s= Ass("se", r.v);
		 if ( msg.hasNext() ) {
		  String a= msg.next().v;
		  s+= ": "+ReplaceAll(a, "0<", "0< ");
		 }
		 if ( elided.hasNext() )
		  s+= " / "+elided.next().v;
		 du.DebugDBE("", s, exotic);
		}
	}
}
