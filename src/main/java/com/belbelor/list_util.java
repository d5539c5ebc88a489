/*
 * Wraps a List with its own cursor on top of a ListIterator. start resets the cursor, hasNext
 * creates the iterator on its first call after a reset, and next advances, keeping the current
 * element in curT and its index in iPos. Lookups ask elements that implement interface_fnd, and
 * equals compares two lists pair by pair through an STR diff. The cursor state belongs to the
 * instance, so nested walks over one instance interfere with each other.
 */
package com.belbelor;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class list_util<T> extends SDK_util {
  private static final String TAG_C = "list_util";
  
  public List<T> li;
  private ListIterator<T> it = null;

  private boolean next_T = false;
  private T curT = T_default();
  public int iPos;
  private boolean firstT;

  private T T_next() {
    return it.next();
  }

  private T T_i(int i) {
    return li.get(i);
  }

  public T fnd_key(STR str) { return fnd_(str, true); }
  public T fnd_value(STR str) { return fnd_(str, false); }
    
  /**
   * Returns the first non-null result of an element's is_key (when cmp_value is true) or is_value,
   * or null if there is none. An element that does not implement interface_fnd, or whose call
   * throws, is logged and skipped.
   */
  private T fnd_(STR str, boolean cmp_value) {
    if (str == null)
      return T_default();
    
    debug_calls dbg = uiapp.du;
    for (T obj : li) {
      try {
        interface_fnd int_fnd = (interface_fnd) obj;
        Object found;
        if (cmp_value)
          found = int_fnd.is_key(str);
        else    
          found = int_fnd.is_value(str);
        if (found != null)
          return (T) found;
      }
      catch(Exception e) { 
        dbg.DebugStack("fnd", e, true);
      }
    }
    return T_default();
  }
  
  public void remove() { it.remove(); }
  public boolean remove(T obj) {
    boolean ret = obj != null;
    if (ret)
      ret = li.remove(obj);
    return ret;
  }
  
  public list_util() {
    assign(null, false);
  }
  public list_util(List<T> p) {
    assign(p, false);
  }

  public list_util(list_util<T> p) {
    assignFrom(p, false);
  }
  
  private void assignFrom(list_util<T> p, boolean cut) {
    List<T> newLi = null;
    if (p != null)
      newLi = p.li;
    assign(newLi, cut);
  }

  /**
   * With switched false the given list is adopted as it is, so the caller shares it, and null
   * becomes a new empty ArrayList. With switched true the elements are copied into a new
   * ArrayList. Either way the cursor is reset.
   */
  protected void assign(List<T> p, boolean switched) {
    if (switched)
      copy(new list_util<T>(p), false);
    else {
      List<T> newLi;  
      if (p == null)
        newLi = new ArrayList<T>();
      else
        newLi = p;
      li = newLi;
    }
    start();
  }

  /**
   * Resets both cursors and stops at the first pair that diff.eq rejects. Only as many pairs as
   * the shorter list holds are checked, so equals compares sizes first.
   */
  private boolean do_list(STR diff, list_util<T> p_li) {
    start();
    p_li.start();

    int i = 0;
    while (hasNext() && p_li.hasNext()) {
      T t1 = next();
      T t2 = p_li.next();
      if (!diff.eq(t1, t2, TAG_C, i))
        return false;
      if (hidden.eqDBG) {
        String sToStr = diff.toStr(true);
        diff.d.DebugDB("", sToStr, true);
        diff.v = null;
      }
      ++i;
    }
    return true;
  }
  
  public void copy(list_util<T> p, boolean reuse) {
    if (!reuse)
      li = new ArrayList<T>();
    if (p == null)
      return;
    for (T t : p.li)
      insert(t);
  }

  public T insert(T obj) {
    li.add(obj);
    return obj;
  }

  public T insert(int idx, T obj) {
    li.add(idx, obj);
    return obj;
  }
  
  
  @Override
  public boolean equals(final Object other) {
    if (!(other instanceof list_util<?>))
      return false;
    
    boolean ret, fDebug = hidden.eqDBG;
    list_util<T> o = (list_util<T>) other;
    STR diff = StrT(TAG_C, " ");
    ret = diff.eq(size(), o.size(), "size");
    String save = diff.v;
    // Two empty lists are equal without a walk, and unequal sizes skip do_list through the &&
    // below.
    boolean extra = ret && (size() == 0);
    if (extra) {
      if (fDebug)
        diff.d.DebugExotic("equals", diff.toStr(ret), true);
    }
    else {
      if (fDebug) {
        diff.d.DebugBlock("equals", diff.toStr(ret), "", false, true);
        diff.v = null;
      }
      boolean ret1 = ret && do_list(diff, o);
      ret = ret1;
      if (fDebug) {
        diff.d.DebugEndBlock("equals", false, true);
        if (ret1) 
          diff.v = save;
      }
    }
    diff.save();
    return ret;
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }
  
  public void start() {
    firstT = true;
    iPos = -1;
  }
  
  public boolean first() { return firstT; }
  
  public T nth(int idx) { 
    T ret = T_default();
    if (idx >= 0 && idx < this.size())
      ret = T_i(idx);
    return ret;
  }
  
  public static int size(list_util<?> p) {
    return p == null ? 0 : p.size();
  }
  
  public int size() {
    return li == null ? -1 : li.size();
  }
  
  public T cur() { return curT; }
  
  public boolean empty() { return size() <= 0; }
  
  public boolean hasNext() {
    if (li == null)
      return false;
    
    if (firstT) {
      firstT = false;
      it = li.listIterator();
    }
    next_T = it.hasNext();
    return next_T;
  }

  /**
   * Removes curT by value, which removes its first equal occurrence. It then restarts and steps
   * forward iPos elements, because removing through the list leaves the old iterator unusable. For
   * [a,b,c] with b current at iPos 1, the list becomes [a,c], the cursor rests on a at iPos 0, and
   * the next call to next returns c.
   */
  protected void remove_cs() {
    if (iPos == -1) {
      firstT = true; // next hasNext() restarts the iteration
      return;
    }
    remove(curT);
    int jPos = iPos;
    start();
    int i = 0;
    while (i < jPos && hasNext()) {
      next();
      ++i;
    }
 }

  /**
   * Calls hasNext itself when the caller did not. Past the end it returns null and sets iPos to
   * -1: for [a,b], three calls give a at 0, b at 1, then null.
   */
  public T next() {
    if (firstT || !next_T)
      hasNext();
    curT = next_T ? T_next() : T_default();
    if (next_T)
      ++iPos;
    else
      iPos = -1;
    next_T = false;
    return curT;
  }
  
  private T T_default() { return null; }

 
}
