/*
 * A list of Entry objects with a key lookup that accepts a null list, joining of entry displays,
 * and insertion that skips a key already present.
 */
package com.belbelor;

import java.util.List;

public class list_Entry extends list_util <Entry>  {
  public list_Entry() { super(); }
  public list_Entry(List<Entry> list) { super(list); }

  public static Entry fnd_key(list_Entry list, STR key) {
    return list == null ? null : list.fnd_key(key);
  }
  
  public String toStr(String sep) {
    STR str = Str();
    for (Entry entry: li)
      str.combine(sep, entry.disp());
    return str.v;
  }

  public void insertUnique(Entry entry, boolean ichar) {
    if (fnd_key(Str(entry.key, ichar)) == null)
      insert(entry);
  }
}
