/*
 * Returns a string as given the first time and, while the same non-empty string repeats, appends a
 * dot run that cycles: "x", "x", "x .", up to "x .....", then "x" again.
 */
package com.belbelor;

public class dotadder {
  private String ns;
  private int dot_cnt;

  public dotadder() { init(); }

  public void init() {
    dot_cnt = 0;
    ns = "";
  }

  public String add(String s) { String s2;
    if (!SDK_util.empty(s) && SDK_util.eq(ns,s)) {
      s2 = s;
      if (dot_cnt > 0) s2 += " ";
      for (int j = 0; j < dot_cnt; j++) s2 += ".";
      if (dot_cnt < 5) {
        dot_cnt++;
      } else
        dot_cnt = 0;
    } else {
      // Empty or null input restarts the cycle and is returned as given.
      ns = SDK_util.to_empS(s);
      s2 = s;
      dot_cnt = 0;
    }
    return s2;
  }
}
