/*
 * Static string-building and small value helpers that the rest of the SDK inherits through the
 * helper chain. Emptiness and equality tests accept null, and the formatters rely on them. Ass
 * builds key=value text, Apo wraps values in single quotes, and Bo renders booleans. Combine joins
 * two fragments, adding the separator only when both are non-empty. The remaining methods clamp
 * numbers and forward to the holder classes' factories, so subclasses can write Str(...) or
 * Int(...) without a class prefix.
 */
package com.belbelor;

/**
 * Root of the SDK helper chain (SDK_base <- SDK_lang <- SDK_util). Static helpers only; the
 * key=value and quote formats below end up in SQL selections, RRULEs and stored fields, so they
 * must not change.
 */
public class SDK_base implements SDK_def {

  //----- emptiness and equality -----
  public static boolean empty(String s) {
	// A null and a zero-length string both count as empty, but blanks count as content, so " " is
	// not empty.
	return s==null || s.length()==0;
  }

  public static boolean empty(STR s) {
	// The string holder is also empty when it exists but its v is null or zero-length.
	return s==null || empty(s.v);
  }

  public static boolean empty(ItemID id) {
	// An ID counts as empty when its item field is empty, whatever its other fields hold.
	return id==null || empty(id.item);
  }

  // null equals null, but not "".
  public static boolean eq(String s1, String s2) {
	return s1==null ? s2==null : s1.equals(s2);
  }

  public static boolean eq(long l1, long l2) {
	return l1==l2;
  }

  /**
   * Identity is tested first, so two nulls or the same instance match without calling equals. A
   * null o1 with a non-null o2 gives false.
   */
  public static boolean eq(Object o1, Object o2) {
	return o1==o2 || (o1!=null && o1.equals(o2));
  }

  //----- booleans and flags -----
  public static String Bo(String key, boolean b) {
	// Bo("sync", true) gives "sync=true". The value is the Java boolean text, not the "1"/"0" form
	// of BoStr.
	return Ass(key, ""+b);
  }

  public static String Bo(String key, BOOL b) {
	// A null holder prints false.
	return Bo(key, b!=null && b.flag);
  }

  public static String Bo(String key, VAR_boolean b) {
	return Bo(key, b!=null && b.value);
  }

  // Any other object prints whether it is set.
  public static String Bo(String key, Object o) {
	return Bo(key, o!=null);
  }

  // One character wide, so flags can stand side by side.
  public static String Bo(boolean b) {
	return b ? "+" : "-";
  }

  public static String Bo(boolean b, char ch) {
	// Bo(true, 'x') gives "x" and Bo(false, 'x') gives "-", so both cases stay one character wide.
	return b ? ""+ch : "-";
  }

  public static String Bo(BOOL b) {
	return Bo(b!=null && b.flag);
  }

  public static String BoV(boolean b) {
	return ""+b;
  }

  // Shown only when set.
  public static String SP___BoV(String key, boolean b) {
	// The leading blank lets several results be appended one after another: SP___BoV("dr", true)
	// gives " dr".
	return b ? " "+key : "";
  }

  // Shown only when not set.
  public static String SP___BoO(String key, boolean b) {
	// SP___BoO("vis", false) gives " !vis".
	return b ? "" : " !"+key;
  }

  public static String BoEq(boolean b) {
	return b ? "==" : "!=";
  }

  // Stored; read back with is_1.
  public static String BoStr(boolean b) {
	return b ? "1" : "0";
  }

  public static int BoInt(boolean b) {
	return b ? 1 : 0;
  }

  public static boolean is_0(String s) {
	// Only an exact match counts: null, " 0" and "00" are not 0.
	return eq(s, "0");
  }

  public static boolean is_0(long i) {
	return i==0;
  }

  public static boolean is_1(String s) {
	// Only the text "1" counts, so "true", " 1" and null all give false.
	return eq(s, "1");
  }

  public static boolean is_1(long i) {
	return i==1;
  }

  public static String _Bo(String s) {
	// Turns a stored "1"/"0" into the one-character "+"/"-" form. Anything other than "1" gives
	// "-".
	return Bo(is_1(s));
  }

  //----- key=value and quotes -----
  // "key=v", no blanks and no quotes; an empty key gives only the value.
  public static String Ass(String key, String v) {
	// The value is not checked: a null v prints as "key=null", and an empty key with an empty
	// value gives "".
	return (empty(key) ? "" : key+"=")+v;
  }

  public static String Ass(String key, long v) {
	return Ass(key, ""+v);
  }

  public static String Ass(String key, double v) {
	return Ass(key, ""+v);
  }

  public static String Ass(String key, char c) {
	return Ass(key, ""+c);
  }

  public static String Ass(char key, long v) {
	return Ass(""+key, v);
  }

  public static String Ass(String key, boolean b) {
	return Ass(key, ""+b);
  }

  public static String Ass(String key, INT v) {
	return Ass(key, INT.toStr(v));
  }

  public static String Ass(String key, LONG v) {
	return Ass(key, LONG.toStr(v));
  }

  public static String Ass(String key, STR v) {
	return Ass(key, STR.toStrN(v));
  }

  public static String Ass(String key, VAR_long v) {
	return Ass(key, VAR_long.toStr(v));
  }

  public static String Ass(String key, VAR_int v) {
	return Ass(key, VAR_int.toStr(v));
  }

  public static String Ass(String key, VAR_short v) {
	return Ass(key, VAR_short.toStr(v));
  }

  public static String Ass(String key, Object o) {
	// String.valueOf turns a null object into the text "null", so the result is "key=null".
	return Ass(key, String.valueOf(o));
  }

  // null prints bare, without quotes, so it stays distinct from the text 'null'.
  public static String Apo(String v) {
	return v==null ? "null" : "'"+v+"'";
  }

  public static String Apo(char c) {
	return Apo(""+c);
  }

  public static String Apo(STR s) {
	return Apo(s==null ? null : s.v);
  }

  public static String Apo(VAR_String v) {
	return Apo(v==null ? null : v.value);
  }

  // "key='v'", the form SelStr and Selector use in SQL.
  public static String Apo(String key, String v) {
	// Apo("name", "x") gives name='x'. A null value gives name=null, and an empty key leaves only
	// the quoted value.
	return empty(key) ? Apo(v) : key+"="+Apo(v);
  }

  public static String Apo(String key, char c) {
	return Apo(key, ""+c);
  }

  public static String Apo(String key, long v) {
	return Apo(key, ""+v);
  }

  public static String Apo(String key, STR s) {
	return Apo(key, s==null ? null : s.v);
  }

  public static String Apo(String key, VAR_String v) {
	return Apo(key, v==null ? null : v.value);
  }

  public static String ApoQ(String s, boolean quote) {
	// Without quoting, ""+s turns null into the text "null", the same bare null the quoted branch
	// gives.
	return quote ? Apo(s) : ""+s;
  }

  public static String ApoD(String s) {
	// This uses double quotes instead. A null s prints as "null" inside the quotes.
	return "\""+s+"\"";
  }

  //----- brackets and joining -----
  public static String Parans(String s) {
	return "("+s+")";
  }

  public static String Parans(long v) {
	return Parans(""+v);
  }

  public static String Parans(char c) {
	return Parans(""+c);
  }

  // Joins only the non-empty parts: Combine("5", ",", "12") = "5,12", Combine("", ",", "12") = "12".
  public static String Combine(String s1, String sep, String s2) {
	// Repeated calls therefore never produce a leading, trailing or doubled separator. A null sep
	// joins the parts directly. When s1 is empty the result is s2, even if s2 is null.
	return empty(s1) ? s2 : empty(s2) ? s1 : s1+(sep==null ? "" : sep)+s2;
  }

  public static String Combine(String s1, String sep, String s2, boolean sql) {
	return Combine(s1, sep, s2);
  }

  public static void Combine(STR d, String sep, String s) {
	// Appends into the holder in place. A null d throws NullPointerException. A null or empty d.v
	// simply becomes s.
	d.v= Combine(d.v, sep, s);
  }

  public static void Combine(STR d, String sep, String s, boolean sql) {
	Combine(d, sep, s);
  }

  //----- numbers -----
  public static int Max(int a, int b) { return Math.max(a, b); }
  public static long Max(long a, long b) { return Math.max(a, b); }
  public static int Min(int a, int b) { return Math.min(a, b); }
  public static long Min(long a, long b) { return Math.min(a, b); }
  public static int Abs(int a) { return Math.abs(a); }
  public static long Abs(long a) { return Math.abs(a); }
  public static double Abs(double a) { return Math.abs(a); }

  // v clamped to [lo,hi].
  public static int lim(int v, int lo, int hi) { return Max(lo, Min(v, hi)); }
  /**
   * The clamp runs on int, and the result is cast back to short afterwards.
   */
  public static short lim(short v, int lo, int hi) { return (short) lim((int) v, lo, hi); }
  public static long lim(long v, long lo, long hi) { return Max(lo, Min(v, hi)); }
  public static double lim(double v, double lo, double hi) { return Math.max(lo, Math.min(v, hi)); }

  //----- holder factories -----
  public static STR Str() { return STR.Str(); }
  public static STR Str(String s) { return STR.Str(s); }
  public static STR Str(long i) { return STR.Str(i); }
  public static STR Str(STR s) { return STR.Str(s); }
  public static STR Str(String s, boolean bIgnoreCase) { return STR.Str(s, bIgnoreCase); }
  public static STR Str(String s, short err) { return STR.Str(s, err); }
  public static STR StrI(String s, int i) { return STR.StrI(s, i); }
  public static STR StrI(String s, int i, boolean bIgnoreCase) { return STR.StrI(s, i, bIgnoreCase); }
  public static STR StrA(String[] arr) { return STR.StrA(arr); }
  public static STR StrL(String[] t) { return STR.StrL(t); }
  public static STR StrL(int i) { return STR.StrL(i); }
  public static STR StrT(String s) { return STR.StrT(s); }
  public static STR StrT(String s, String sep) { return STR.StrT(s, sep); }
  public static STR StrT(String s, debug_calls d) { return STR.StrT(s, d); }
  public static String toStr(STR s) { return STR.toStr(s); }
  public static String toStrN(STR s) { return STR.toStrN(s); }
  public static INT Int() { return INT.Int(); }
  public static INT Int(int i) { return INT.Int(i); }
  public static LONG Long() { return LONG.Long(); }
  public static SHORT Short() { return SHORT.Short(); }
  public static SHORT Short(short s) { return SHORT.Short(s); }
  public static BOOL Bool() { return BOOL.Bool(); }
  public static BOOL Bool(boolean b) { return BOOL.Bool(b); }

} //END-CLASS-SDK_base
