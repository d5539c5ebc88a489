/*
 * Fallback for interface_pro: each method writes its name and the not-available marker to Log_t
 * and does nothing else. Counts return 0, PrepNotes returns true and get_typeNotes returns -1.
 */
package com.belbelor;

class default_pro extends SDK_util implements interface_pro {
  final String NAV="(*** PRO not available ***)";
  default_pro() {}

  private void Log_NAV(String s1) { Log_NAV(s1,""); }
  private void Log_NAV(String s1, String s2) { Log_t(s1, CombineSP(NAV,s2)); }

  @Override
  public void StartTSyncService()
  { Log_NAV("StartTSyncService"); }

  @Override
  public void SetupAlarm(int wMode)
  { Log_NAV("SetupAlarm",ts_mode_disp(wMode)); }

  @Override
  public int NotesCnt()
  { Log_NAV("NotesCnt"); return 0; }

  @Override
  public void InitNotes()
  { Log_NAV("InitNotes"); }
  @Override
  public boolean PrepNotes()
  { Log_NAV("PrepNotes"); return true; }

  @Override
  public void DispNotes()
  { Log_NAV("DispNotes"); }

  @Override
  public int get_typeNotes()
  { Log_NAV("get_typeNotes"); return -1; }

  @Override
  public void Upd_TSync()
  { Log_NAV("Upd_TSync"); }

  @Override
  public void DispTSync()
  { Log_NAV("DispTSync"); }

}
