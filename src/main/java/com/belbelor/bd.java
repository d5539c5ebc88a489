/*
 * Holds a dated entry with an id, a start string and an event type; two entries are equal when
 * type and start match, whatever their dID and same.
 */
package com.belbelor;

import com.belbelor.android.util_base;

class bd
{
  public int dID;
  private String date;
  private int evType;
  public boolean same = false;

  public bd(int r, String start, int ev) {
    dID = r;
    date = start;
    evType = ev;
  }

  /**
   * Takes a bd, so it overloads rather than overrides Object.equals.
   */
  public boolean equals(bd dd) {
    return null != dd
      && dd.evType == evType
      && util_base.eq(dd.date, date);
  }

  public String disp()
  {
    return "" + dID + ": " + date + " " + evType;
  }

  public static String disp(list_util<bd> al)
  {
    STR s = util_base.Str();
    for (bd d : al.li)
      util_base.CombineSl(s, d.disp());
    return s.v;
  }
}
