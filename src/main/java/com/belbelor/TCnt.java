package com.belbelor;

public class TCnt extends SDK_util {                                     // counts sizes and entries, separately for begin and end of sync

	/**
	 * Static, so it switches every TCnt at once.
	 */
	public static boolean atBegin;                          // true: counts go to the begin values

// size management
	public long bm = 0;                                 // sizes at begin of sync
	public long em = 0;                                 // sizes at end of sync

// entry counting
	public long b1 = 0;                                 // entries at begin of sync
	public long e1 = 0;                                 // entries at end of sync

	public long bn = 0;                                 // n-sizes at begin of sync
	public long en = 0;                                 // n-sizes at end of sync


	public String id = null;
	public TCnt (String id_) { id = id_; }

	// overall reset
	public void init (){
		b1 = e1 = 0;
		bn = en = 0;
		bm = em = 0;
		}

	/**** counting ****/
	public void inc_m ( long size) {             // inc of M-size
		if (atBegin) bm += size;
		else         em += size;
		}


	public void inc ( ) {             // inc of entry count
		if (atBegin) b1++;
		else         e1++;
		}

	public void inc_n ( long size) {             // inc of entry count and N-size
		inc ();
		if (atBegin) bn += size;
		else         en += size;
		}

	public void inc ( long size, long size_n) {                  // inc of M-size  etc.
		inc_m(size);
		inc_n(size_n);
		}


	/**
	 * 'b' gives begin only, 'e' end only, any other char both. Example: b1=3, e1=5 give
	 * sum('b')=3, sum('e')=5, sum('x')=8.
	 */
	public long sum_m(char b)  {
		return (b == 'b' ? 0L : em) + (b == 'e' ? 0L : bm);
		}


	public long sum(char b)  { return (b == 'b' ? 0 : e1) + (b == 'e' ? 0 : b1);}
	public long sum_n (char b)  {
		return (b == 'b' ? 0L : en) + (b == 'e' ? 0L : bn);
		}
	private String ch_mode (char b) { return ((b == 'b') || (b == 'e')) ? (" " + b) : ""; }

	public String id_sum (char b)   {   // b = 'b' (regarding only _begin_ of sync) 'e' (regarding only _end_ of sync)
		long total   = sum(b);
		long dataRec = sum_n (b);
		// The n-size is shown only when it exceeds the entry count.
		String s = (total < dataRec) ? ("" + dataRec) : "";
		return CombineSP (StrBlk(id, -4) + ch_mode(b), k_(s, true));
		}

	/**
	 * Zero values are left out of the display.
	 */
	private String AssV (String s, long v) { return ((v == 0) ? "" : Ass (s, v)); }

	public String disp_m() { // disp of given id
		return (id +
				        ((0==bm) && (0==em) ? " -" :
						        AssV(".bm", bm) + " " + AssV(".em", em)));
		}

	public String disp() { // disp of given id
		return (id +
				        ((0==b1) && (0==e1) ? " -" : AssV(".b", b1) + " " + AssV(".e", e1)));
		}

	}
