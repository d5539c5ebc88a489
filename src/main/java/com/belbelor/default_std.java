/*
 * Fallback for interface_std: each method logs its name with the not-available marker through
 * Log_t and otherwise does nothing, except ObserverSync_update, which stays silent. Counts and
 * deletions return 0, PrepTasks returns true and get_typeTasks returns -1.
 */
package com.belbelor;

class default_std extends SDK_util implements interface_std {
  final String NAV="(*** STD not available ***)";
  default_std() {}

  private void Log_NAV(String s1) { Log_NAV(s1,""); }
  private void Log_NAV(String s1, String s2) { Log_t(s1, CombineSP(NAV,s2)); }

  @Override
  public void ChangeProfile(int oldindex)
  { Log_NAV("ChangeProfile" + Ass("item",oldindex)); }

  @Override
  public void DispLicense()
  { Log_NAV("DispLicense"); }

  @Override
  public void DispLogs(boolean doAsk)
  { Log_NAV("DispLogs", Bo("first",doAsk)); }

  @Override
  public void WriteLogInfo(short type, String timestamp,
    String plugin,String text, INT n, int thisCB, int aCB)
  { Log_NAV("WriteLogInfo"); }

  @Override
  public void PickColor( int cVal, boolean from_ds )
  { Log_NAV("PickColor", Ass("col",cVal) + " / " + Bo("from_ds",from_ds)); }

  @Override
  public int DeleteEvents( account ac, int cID )
  { Log_NAV("DeleteEvents", ac.disp() + " / " + Ass("cID",cID) ); return 0; }

  @Override
  public int TasksCnt(int wMode, INT err, STR saveCat)
  { Log_NAV("TasksCnt", Ass("wMode",wMode)); return 0; }
  @Override
  public int TasksCnt()
  { Log_NAV("TasksCnt"); return 0; }
  @Override
  public int Del_Tasks( account ac )
  { Log_NAV("Del_Tasks", ac.disp()); return 0; }
  @Override
  public void InitTasks()
  { Log_NAV("InitTasks"); }
  @Override
  public boolean PrepTasks()
  { Log_NAV("PrepTasks"); return true; }
  @Override
  public void DispTasks()
  { Log_NAV("DispTasks"); }
  @Override
  public int get_typeTasks()
  { Log_NAV("get_typeTasks"); return -1; }

  @Override
  public void ObserverSync_update() { }
}
