/*
 * A list of STR values that adds string-based insert, lookup and removal, joining with optional
 * line breaks, and lookup by the iInfo tag each STR carries. The static helpers accept a null
 * list. getNext moves the list's own iterator forward without calling start, so it continues
 * wherever that iteration stands.
 */
package com.belbelor;

import java.util.List;

public class list_STR extends list_util <STR>  {
  public list_STR() { }
  public list_STR(boolean dbg) { this.dbg = dbg; }
  public list_STR(List<STR> list) { super(list); }
  public list_STR(list_STR list) { super(list); }

  /**
   * Returns null for null input; otherwise a new list with each element inserted in order.
   */
  public static list_STR assign(list_STR list) {
    if (list == null) return null;
    list_STR utst = new list_STR();
    for (STR str: list.li)
      utst.insert(str);
    return utst;
  }
  
  public static int size(list_STR list) {
    return list==null? 0:list.size();
  }
  
  public static String size_(list_STR list) {
    return size_(size(list));
  }
  
  public static String toStr(list_STR list, String sep) {
    return list==null? null:list.toStr(sep);
  }
  
  public String toStr(String sep) {
    return toStr(sep, -1);
  }
  
  /**
   * With newline at 0 or below, sep is used throughout. Otherwise the separator before items 0,
   * newline, 2×newline and so on is a line break; for example, newline 2 with items a, b, c gives
   * the separators "\n", " ", "\n".
   */
  public String toStr(String sep, int newline) {
    STR str = Str();
    String lsep = sep;
    int n = 0;
    for (STR s: li) {
      if (newline <= 0) {
        // no line breaks
      } else if (n++ % newline == 0) {
        lsep = "\n";
      } else
        lsep = sep;
      str.combine(lsep, s);
    }
    return str.v;
  }

  public void disp(String f) {
    int n = 0;
    for (STR s: li) {
      String t = "";
      // A negative iInfo means the entry is untagged, so only tags of 0 or more are shown in
      // parentheses.
      if (s.iInfo >= 0)
        t = Parans(s.iInfo) + " ";
      Log_t(f, ic_(++n) + t + Apo(s.v));
    }
  }

  public STR insert(long str) {
    return insert(Str(str));
  }

  public STR insert(String str) {
    return insert(Str(str));
  }

  public STR insert(int i, String str) {
    return insert(i, Str(str));
  }

  public STR insertI(String str, int i) {
    return insert(StrI(str, i));
  }

  public boolean insertUnique(STR str) {
    // Uniqueness is checked by value through fnd_value, and the return value reports whether the
    // item was added.
    boolean unique = !fnd(str);
    if (unique)
      insert(str);
    return unique;
  }

  public boolean insertUnique(int i, STR str) {
    boolean unique = !fnd(str);
    if (unique)
      insert(i, str);
    return unique;
  }

  public boolean fnd(long str) {
    return fnd(Str(str));
  }

  public boolean fnd(String str) {
    return fnd(Str(str));
  }
  
  public boolean fnd(STR str) {
    return fnd_STR(str) != null;
  }
  
  private STR fnd_STR(STR str) {
    return fnd_value(str);
  }
  
  public STR fndI(int i) {
    return fndI(i, null);
  }
  
  private STR fndI(int i, String sep) {
    // With sep null the first match is returned at once; with a sep, all matches are joined with
    // it. A negative i matches nothing and gives an empty STR.
    boolean tsep = sep != null;
    STR str = Str();
    for (STR s: li)
      if (i >= 0 && i == s.iInfo) {
        Combine(str, sep, s.v);
        if (!tsep)
          return str;
      }
    return str;
  }
  
  public String fndStr(int i) {
    return fndStr(i, null);
  }
  
  public String fndStr(int i, String sep) {
    return toStr(fndI(i, sep));
  }
  
  public boolean ok(String str) {
    // end is true here, so every matching entry is removed, not only the first.
    return remove_STR(Str(str, true), true);
  }
  
  public boolean remove(String str) {
    return remove_STR(Str(str), false);
  }
  
  /**
   * end false stops after the first match, and end true removes all matches; the count is logged
   * only when dbg is set.
   */
  public boolean remove_STR(STR str, boolean end) {
    if (empty()) return false;
    int n = 0;
    start();
    while (hasNext()) {
      STR e = (STR) next();
      if (eq(e.v, str)) {
        remove();
        n++;
        if (!end)
          break;
      }
    }
    if (dbg && n > 0)
      Log_t("remove_STR", n_(n) + Parans(size()) + " " + Apo(str));
    return n > 0;
  }

  public static String getNext(list_STR list) {
    // A null list gives an empty string, as does an iterator with no next item.
    return list != null ? list.getNext() : "";
  }
  
  private String getNext() {
    return hasNext() ? ((STR) next()).v : "";
  }

  private boolean dbg = false;
}
