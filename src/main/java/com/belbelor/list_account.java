/*
 * A list of accounts with lookup by account.eq that returns the first matching element. When the
 * debug_calls argument has fDBG set, each comparison is traced. The static helpers give false or
 * null for a null list.
 */
package com.belbelor;

import java.util.Iterator;

public class list_account extends list_util<account>  {
  public static boolean fnd(list_account list, account acc, debug_calls calls) {
    return fnd_account(list, acc, calls) != null;
  }

  public account first_acc() {
    // The loop returns the first element at once, so null comes back only when the list is empty.
    for (Iterator<account> iter = li.iterator(); iter.hasNext();)
      return iter.next();
    return null;
  }

  public static account fnd_account(list_account list, account acc, debug_calls calls) {
    return list != null ? list.fnd_account(acc, calls) : null;
  }

  public account fnd_account(account acc, debug_calls calls) {
    boolean dbg = calls != null && calls.fDBG;
    if (dbg)
      calls.DebugExotic("fnd_account", account.disp(acc));
    for (account auser: li) {
      STR str = Str();
      boolean same = account.eq(acc, auser, str);
      if (dbg)
        calls.DebugDB("fnd_account", ok_(same) + " / " + str.v);
      if (same)
        return auser;
    }
    return null;
  }

  
  public void disp(String f) {
    int n = 0;
    for (account acc: li)
      Log_t(f, ic_(++n) + acc.disp());
  }
}
