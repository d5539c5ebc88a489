package com.belbelor;

/** fancy split of lines made of server path **/
public class SrvPath extends SDK_util {

	public int i_sp = -1;
	private String s_sp = null;
	private String s_sm = null;

	private String [] sArr = null;                         // tokens set by srvP(String)

	public int srvP_len() {
		return Len(sArr);
		}

	public boolean multiPath() {                           // more than one server path?
		return (srvP_len() > 1);
		}


	// begin of fancy split ---------------------------------------------------------------

	private static String nextToken(String txt, INT pos) {
		// Returns the next token from pos.i and leaves pos.i on the delimiter that ended it, or at
		// the end of txt. An empty result means no tokens are left. Inside quotes, blanks and
		// newlines are content, and an unclosed quote runs to the end. Example: "a  'b c'\nd"
		// gives "a", "'b c'", "d".
		int l = Len(txt);

		int off = pos.i;
		boolean doSub = true;                              // still skipping leading delimiters

		boolean esc = false;

		boolean isSingleQuote = false;
		boolean isDoubleQuote = false;

		while (pos.i < l) {

			int i = pos.i++;

			char c = CharAt(txt, i);       // delimiters are '\n' and ' '

			// A backslash only shields a following non-delimiter; a delimiter after it still ends
			// the token.
			boolean isDelim = ((c == 10) || (c == ' '));

			// an escaped non-delimiter is taken as it is
			if (esc && (!isDelim)) {
				esc = false;                             // reset escape mode
				continue;                                // step over this char
				}

			// no esc
			esc = (c == '\\');                           // possibly keep escape mode

			if ((!isSingleQuote) && (!isDoubleQuote)) {             // need end-quote ?

				if (isDelim) {

					if (!doSub) {
						// The next call skips this delimiter as a leading one.
						pos.i = pos.i -1;                // back char
						break;
						}

					// The token start moves past each leading delimiter.
					off = pos.i;
					continue;                            // leading delim is no content
					}

				if (c == '\'') {
					isSingleQuote = true;
					}
				if (c == '"') {
					isDoubleQuote = true;
					}

				doSub = false;                           // token content has started
				continue;
				}

			// inside quotes: wait for the end-quote

			if (isSingleQuote) {
				if (c == '\'') {
					isSingleQuote = false;
					}
				}
			if (isDoubleQuote) {
				if (c == '"') {
					isDoubleQuote = false;
					continue;
					}
				}
			}

		return SubStr(txt, off, pos.i);
		}

	public static int superSize(String txt) {            // just count tokens
		int count = 0;
		String token = "";
		INT pos = Int(0);
		while (true) {
			token = nextToken(txt, pos);
			if (empty(token)) {
				break;
				}
			count++;
			}
		return count;
		}

	// split into tokens separated by blanks or newlines, quotes and escapes are kept
	private static String[] superSplit(String txt) {
		// superSize runs the same scan, so the array length always matches the tokens stored
		// below.
		String [] array = new String[superSize(txt)];
		int i = 0;
		String token = "";
		INT pos = Int(0);
		while (true) {
			token = nextToken(txt, pos);
			if (empty(token)) {
				break;
				}
			array[i++] = token;
			}
		return array;
		}

	// combine tokens with the given separator
	private static String superCombine(String [] array, String sep, boolean unAsOld) {
		int l = Len(array);
		STR str_unAsOld = Str();
		for (int i = 0; i < l; i++)
			Combine(str_unAsOld, sep, srvArr(array, i, unAsOld), false);
		return str_unAsOld.v;
		}

	public static String unify(String txt) {               // tokens joined by newlines
		// Tokens are joined raw, so quotes and %HH sequences stay as they are.
		return superCombine(superSplit(txt), "\n", false);
		}

	// end of fancy split -----------------------------------------------------------------

	public void set_s(String s_sp, String s_sm) {
		this.s_sp = s_sp;
		this.s_sm = s_sm;
		}

	public int S_syncMode() {
		return VA_ReadI(s_sm, -1);
		}

	public void set_S_syncMode(int lastSync) {
		VA_WriteL(s_sm, lastSync);
		}

	public String S_srvP(int i) {
		return VA_PReadP(s_sp, i);
		}

	public void set_S_srvP(String uri, int idx) {                   // write URI
		VA_Write(s_sp, uri);
		VA_PWriteP(s_sp, uri, idx);
		}

	public void srvP(String txt) {
		sArr = superSplit(txt);
		}

	private static String ReplacePerc(String txt) {              // replace all %HH => character, while %xy and %x  remains unchanged
		int i = 0;
		while (true) {
			i = IndexOf(txt, "%", i);                             // pos of first %
			if (i < 0)
				break;                                            // none found
			// i now points past the '%'. A non-hex pair is searched on from here, so "%zz" stays.
			// After a replacement i indexes the char after the decoded one, so that char is not
			// scanned again.
			i++;
			char c = CharAt(txt, i);                              // get char following %

			if (!is_hex(c)) {
				continue;
				}

			char d = CharAt(txt, i + 1);                          // get char following c

			if (!is_hex(d)) {
				continue;
				}

			String chcode = c + "" + d;              // get 2 hex digits

			char newChar = (char) toHex(chcode);                           // hex => char

			txt = Replace(txt, "%" + chcode, newChar + "");
			}

		return txt;
		}

	private String srvArr(int i) {                                // entry i, quotes removed or %HH decoded
		return srvArr(sArr, i, true);
		}

	/**
	 * Quoted tokens only lose their quotes and keep %HH literally; unquoted ones get %HH decoded.
	 * An i out of range gives "".
	 */
	private static String srvArr(String [] array, int i, boolean unAsOld) {
		if (!inRange(i, Len(array))) {
			return "";                                // no such srv_
			}
		String srv_ = array[i];

		if (unAsOld) {
			boolean quote = (In_S_Quotes(srv_) || In_D_Quotes(srv_));
			if (quote) {
				srv_ = Peel_Quotes(srv_);
				}
			else {
				srv_ = ReplacePerc(srv_);
				}
			}

		return srv_;
		}

	public String srvP(int i) {                                   // entry i, quotes removed or %HH decoded
		return srvArr(i);
		}

	public String srvP() {                                        // selected entry, first one if none selected
		return srvP(i_sp == -1 ? 0 : i_sp);
		}

	public String srvP_c() {                                      // insert / remove token ":" if srv is multi token.
		// The ":" steers local(). A single path without ":" has no local part. Example:
		// "host/db:other" gives remote "host/db" and local "other", and "host/db:" falls back to
		// local "db".
		String srv = srvP();
		if (srvP_len() > 1) {
			if (IndexOf(srv, ":") < 0) {
				srv += ":";                               // ensure ":" is present
				}
			}
		else {
			srv = CutEnd(srv, ":");                       // ensure ":" is not present
			}
		return srv;
		}

	/**
	 * Joins the raw tokens, without peeling quotes or decoding %HH.
	 */
	public String srvP_sep(String sep) {
		STR str = Str();
		int l = srvP_len();
		for (int i = 0; i < l; i++)
			Combine(str, sep, sArr[i], false);
		return str.v;
		}

	// client path split into sub paths
	private static String[] srvPA(String txt) {
		return Split(txt, ":");                   // split srv into sub paths
		}

	// remote path = left of first ":", or full path if no ':' inside
	private static String remote(String txt) {
		String[] array = srvPA(txt);
		return (Len(array) > 0) ? array[0] : "";
		}

	public static String local(String txt) {
		String [] array = srvPA(txt);
		int l = Len(array);
		if (l == 0) {
			return "";
			}
		// A single part counts as having a local part only if txt ends with ":".
		if ((l == 1) && (!SameEnd(txt, ":"))) {           // single path no local is present
			return "";
			}
		if (l > 1) {
			String path = array[1];
			if (!empty(path)) {
				return path;                                  // array [1] is used
				}
			// else fall back to backup plan
			}

		// Example: "host/db:" gives "db"; a remote path without "/" gives "".
		array = Split(array[0], "/");                 // parts of remote path
		return (Len(array) > 1) ? array[1] : "";      // second part of path is the local DB
		}

	public String remote() {
		return remote(srvP_c());
		}

	public String local() {
		return local(srvP_c());
		}

	public static String disp_rp(String txt) {
		String s_srv = Apo(remote(txt));
		String loc = local(txt);
		if (!empty(loc)) s_srv += "  " + Parans(loc);
		return s_srv;
		}

	// index of the first column in use, -1 if none
	public int remote_n(dat_arr rem_loc) {
		// With no path selected this is 0 whenever there is a column.
		int N = rem_loc.cntN();
		for (int i = 0; i < N; i++) {
			if (sepa_inUse(rem_loc, i))
				return i;
			}
		return -1;
		}

	/**
	 * Otherwise only the column whose name equals the local path, ignoring case, is in use.
	 */
	public boolean sepa_inUse(dat_arr rem_loc, int col) {          // evaluates if sepa shall be feeded
		if (i_sp == -1) return true;                         // no path selected: all are in use
		String s_srv = remote();
		if (empty(s_srv)) return true;
		String s_loc = local();                              // local path according extended srv path
		return eqIgnore(s_loc, rem_loc.Dat_Nam(col));
		}

	}
