/*
 * Declares notes and TSync hooks: note type, setup, display and count, plus alarm setup and
 * service start.
 */
package com.belbelor;

public interface interface_pro {
  int get_typeNotes();
  void InitNotes();
  void DispNotes();
  int NotesCnt();
  boolean PrepNotes();
  void DispTSync();
  void StartTSyncService();
  void SetupAlarm(int profileID);
  void Upd_TSync();
}
