package com.belbelor;

/**
 * Base for comparing a group of values with their saved state. is_same calls assign, which runs
 * the subclass's assign_local, then clears res and runs is_same_local, whose eq helpers record
 * each differing name with both values in res. The outcome is stored in same and logged. save
 * calls save_local only when the last comparison found a difference, so it depends on is_same
 * having run; before any comparison same is false and save always writes.
 */
public abstract class chk extends SDK_util
{
  protected boolean same = false;
  public STR res = Str();
  private static final String TAG_C = "chk";
  private static String TAG_S(String func) {
    return TAG_C + '.' + func;
  }


  /**
   * An empty name is recorded as "?" with blank values.
   */
  public void AssTo(String name, String s1, String s2, boolean split){
    if (empty(name))
      res.AssTo("?", "","",true);
    else
     res.AssTo(name, s1, s2, split);
  }



  protected boolean eq(boolean v1, boolean v2, String name){
    // The local same shadows the field, so these helpers never change the stored result.
    boolean same = v1 == v2;
    if (!same)
      AssTo(name, Bo(v1), Bo(v2), false);
    return same;
  }

  protected boolean eq(INT v1, INT v2, String name){
    return eq(v1.i, v2.i, name);
  }

  protected boolean eq(int s1, int s2, String name){
    boolean same = s1 == s2;
    if (!same)
      AssTo(name, ""+s1, ""+s2, false);
    return same;
  }

  protected boolean eqH(int s1, int s2, String name){
    boolean same = s1 == s2;
    if (!same)
      AssTo(name, HexStr(s1), HexStr(s2), false);
    return same;
  }

  protected boolean eq(STR v1, STR v2, String name) {
    return eq(v1.v, v2.v, name);
  }

  /**
   * Strings are recorded with split true; booleans, numbers and accounts with false, and eqH shows
   * ints in hex.
   */
  protected boolean eq(String s1, String s2, String name){
    boolean same = SDK_util.eq(s1,s2);
    if (!same)
      AssTo(name, s1, s2, true);
    return same;
  }

  protected boolean eq(account s1, account s2, String name){
    boolean same = account.eq(s1,s2);
    if (!same)
      AssTo(name, account.disp(s1), account.disp(s2), false);
    return same;
  }

  public void assign()
  {
    assign_local();
  }

  protected abstract void save_local();
  protected abstract boolean is_same_local();
  protected abstract void assign_local();


  private void LogS(boolean same_ds, boolean chk_same, boolean has_ds)
  {
    String FUNC = TAG_S("is_same");
    if (!chk_same)
      Log_t(FUNC, "chg: " + SDK_util.toStrN(res));
    // same_ds is logged only for is_same_ds; is_same passes true without logging it.
    String st = (has_ds) ?  (Bo("same_ds", same_ds) + " ") : "";
    Log_t(FUNC, st + Bo("same", chk_same));
  }

  public boolean is_same()
  {
    return is_same(true, false);
  }

  public boolean is_same_ds(boolean same_ds_)
  {
    return is_same(same_ds_, true);
  }

  private boolean is_same(boolean same_ds_, boolean has_ds)
  {
    assign();

    res = Str();
    boolean chk_same = is_same_local();
    same = chk_same;

    LogS(same_ds_, chk_same, has_ds);
    return chk_same;
  }

  public void save()
  {
    if (same) return;

    save_local();
  }

  public static String res_(chk c)
  {
    return c != null ? c.res_() : "null";
  }

  private String res_()
  {
    return Apo("res", res);
  }


}
