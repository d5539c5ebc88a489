/*
 * Mutable string value that also carries a title, separator, index, info number, error code,
 * string array and debug hook, and doubles as a message builder for checks. The eq overloads
 * compare two values and, on a mismatch or when hidden.eqDBG is set, append a note built by AssTo
 * to this STR through combine. One static saved STR is shared by all instances: save fills it, P()
 * formats its index for titles, and StrT passes on its debug hook.
 */
package com.belbelor;

public class STR implements SDK_def, interface_fnd<STR>, Comparable<STR> {
  static public final STR STR_null= null;
  static public final String s_null= null;
  public static STR Str() {
	return Str(s_null);
  }
	
  public static STR Str(long i) {
	return Str(""+i);
  } 
	
  /**
   * Copies v, ind and sep; every other field goes back to the defaults set by assign.
   */
  public static STR Str(STR s) {
 	STR str= Str(s.v);
 	str.ind= s.ind;
 	str.sep= s.sep;
 	return str;
  } 
	
  public static STR Str(String s) {
	return new STR(s);
  }

  public static STR Str(String s, short err) {
		return new STR(s, err);
	  } 
	  
  public static STR StrI(String s, int i) {
	STR str= Str(s);
	str.iInfo= i;
	return str;
  }

  public static STR StrI(String s, int i, boolean bIgnoreCase) {
		STR str= Str(s);
		str.iInfo= i;
		str.ignoreCase= bIgnoreCase;
		return str;
	  }

  public static STR Str(String s, boolean bIgnoreCase) {
	STR str= Str(s);
	str.ignoreCase= bIgnoreCase;
	return str;
  }

  public static STR StrA(String[] arr) {
 	STR str= Str();
 	str.arr= arr;
 	return str;
  } 
	
  /**
   * Shared by all STR objects: it is the scratch value for save and restore, the index for P(),
   * and the debug hook that StrT passes on.
   */
  private static STR saved = Str();
  public debug_calls d;
  /**
   * Also stores the hook in saved, so later StrT calls made without a hook pick it up.
   */
  public static STR StrT(String s, debug_calls dfDebugger) {
	STR str= StrT(s);
	str.d= dfDebugger;
	saved.d= str.d;
	return str;
  }

  public static STR StrT(String s) {
	return StrT(s, "\n");
  }
  
  /**
   * The title gets the current saved index appended through PParans, and the debug hook is taken
   * from saved.
   */
  public static STR StrT(String s, String sep) {
	STR str= Str();
	str.title= s+P();
	str.sep= sep;
	str.d= saved.d;
	return str;
  }

  /**
   * An array of i null slots; StrL(String[]) sizes it to Len(t).
   */
  public static STR StrL(int i) {
	return StrA(new String[i]);	
  }

  public static STR StrL(String[] t) {
	return StrL(SDK_util.Len(t));
  }

  public short err;
  public int iInfo;
  public boolean ignoreCase;
  public String sep;
  public String[] arr;
  private int ind;
  public String title;
  public String v;

  public void assign(STR v) {
	assign(v.v);	
  }

  public void assign(String s) {
	assign(s, (short) 0);	
  }

  /**
   * Resets every field, so reassigning drops the title, arr, debug hook and ignoreCase, sets ind
   * and iInfo to -1, and sets sep to a newline.
   */
  public void assign(String s, short err) {
	this.v= s;
    this.ind= -1;
	this.d= null;
    this.title= null;
    this.iInfo= -1;
    this.sep= "\n";
    this.arr= null;        
    this.err= err;        
    this.ignoreCase= false;
  }

  @Override
  public int compareTo(STR x) {
     return SDK_util.cmp(this, x);
  }
  
  private STR(String s) {
	assign(s);
  }

  private STR(String s, short err) {
		assign(s, err);
	  }

  private boolean empty(String s) {
	return SDK_util.empty(s);
  }
  
  private String ApoQ(String s, boolean b) {
	return SDK_util.ApoQ(s, b);
  }
  
  private String Combine(String ctrl, String init, String str) {
	return SDK_util.Combine(ctrl, init, str);
  }
  
  /**
   * Always returns null, so an STR never matches as a key; only is_value compares contents.
   */
  @Override
  public STR is_key(STR key) {
	return null;
  }
    
  @Override
  public STR is_value(STR e) {
	return (SDK_util.eq(this, e) ? this : null);
  }

  public void save() {
	saved.v= v;
	saved.ind= ind;
	saved.sep= sep;
  }

  public static void save(String s, int p) {
	saved.v= s;
	saved.ind= p;
  }

  private static STR restore() {
	return Str(saved);
  }
  
  public static String P() {
	return SDK_util.PParans(saved.ind);	
  }

  /**
   * With a single-space separator and a non-empty value, the title is left out.
   */
  private String Tit() {
	return (SDK_util.eq(sep, " ") && !empty(v) ? "" : title);
  }
  
  private String Txt(String s) {
	return (empty(s) ? "???" : s);
  }
  
  private String Emp(String s) {
	return Combine(Tit(), ": ", Txt(s));
  }
  
  /**
   * Puts s2, quoted by ApoQ, first, then " => " and s1; s1 is dropped when the two are equal.
   */
  private String B_A(String s1, String s2, boolean b) {
	return Combine(ApoQ(s2, b), " => ", (SDK_util.eq(s1, s2) ? "" : ApoQ(s1, b)));
  }
  
  public void AssTo(String s1, String s2, String s3, boolean b) {
    combine(Combine(Emp(s1), "=", B_A(s2, s3, b)));  
  }
  
  /**
   * Equal values return true at once unless hidden.eqDBG is set; otherwise both go through their
   * string forms so that the note is written. The char overload quotes the values, while the
   * boolean and long overloads do not.
   */
  public boolean eq(boolean a, boolean b, String s) {
	return ((a==b && hidden.eqDBG==false) ? true : eq(""+a, ""+b, s, false));
  }

  public boolean eq(char a, char b, String s) {
	return ((a==b && hidden.eqDBG==false) ? true : eq(""+a, ""+b, s));
  }

  public boolean eq(long a, long b, String s) {
	return ((a==b && hidden.eqDBG==false) ? true : eq(""+a, ""+b, s, false));
  }

  public boolean eq(STR a, STR b, String s) {
	return eq(a.v, b.v, s, true);
  }

  public boolean eq(String s1, String s2, String s3) {
	return eq(s1, s2, s3, true);
  }
  
  public boolean eqIgnore(String s1, String s2, String s3) {
	return eqIgnore(s1, s2, s3, true);
  }
  
  public boolean eq(String s1, String s2, String s3, boolean b) {
	return eq(s1, s2, s3, b, false, false);
  } 
  
  public boolean eqIgnore(String s1, String s2, String s3, boolean b) {
	return eq(s1, s2, s3, b, false, true);
  }
  
  /**
   * With both_empty set, two empty strings count as equal and no note is written.
   */
  public boolean eq(String s1, String s2, String s3, boolean b, boolean both_empty, boolean bIgnoreCase) {
	if ( both_empty && empty(s1) && empty(s2) )	
	 return true;

	boolean bRet= SDK_util.eq(s1, s2, bIgnoreCase);
	// A mismatch always adds a note; with hidden.eqDBG set, a match adds one too.
	if ( !bRet || hidden.eqDBG )
     AssTo(s3, s1, s2, b); 

    return bRet;
  }
  
  public boolean eq(Object o1, Object o2, String s) {
	return eq(o1, o2, s, -1);	
  }
  
  public boolean eq(Object o1, Object o2, String s, int p) {
    // Clears saved (empty value, index p) so that the check below only sees text stored through
    // save during the comparison.
    save("", p);
    
    boolean bRet= SDK_util.eq(o1, o2);
    if ( bRet && hidden.eqDBG==false )
     return true;
    
    final STR r= restore();
    // Text stored during the comparison is reported under the title with the saved separator;
    // without such text, a mismatch is reported through AssTo.
    if ( !SDK_util.empty(r) )
     combine(Combine(title, ":"+r.sep, r.v));
    else if ( !bRet )
     AssTo(s, ""+o1, ""+o2, false);
      
    return bRet; 
  }
  
  /**
   * toStrN shows "none" for a missing STR and "null" for a missing value, while toStr gives an
   * empty string for both.
   */
  public static String toStrN(STR s) {
	return (s==null ? "none" : s.toStrN());  
  }
  
  public String toStrN() {
	return (v==null ? "null" : v);  
  }

  public static String toStr(STR s) {
	return (s==null ? "" : s.toStr());  
  }

  public String toStr() {
	return (v==null ? "" : v);  
  }
  
  /**
   * A null value gives a space, an empty value gives nothing, and any other value gives the
   * separator followed by the value.
   */
  private String sep_toStr() {
	return (v==null ? " " : empty(v) ? "" : sep+toStr());
  }
  
  public static String toStr(boolean b, STR s) {
	return (s==null ? "" : s.toStr(b));  	
  }
  
  public String toStr(boolean b) {
	return SDK_util.BoEq(b)+sep_toStr();  	
  }

  private String iStr() {
	return (iInfo>=0 ? ""+iInfo : "");
  }
  
  /**
   * Joins the info number (only when it is zero or more) and v through Combine with ":".
   */
  public String disp() {
	return Combine(iStr(), ":", v);  	
  }
  
  public void combine(String pre, STR s) {
	if ( s!=null )
	 combine(pre, s.disp());  	
  }
  
  /**
   * Uses this STR's own separator as the leading part.
   */
  public void combine(String pre) {
	combine(sep, pre);
  }
  
  public void combine(String pre, String post) {
    SDK_util.Combine(this, pre, post, false);
  }

} //END-CLASS-STR
