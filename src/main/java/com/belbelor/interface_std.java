/*
 * Declares the standard UI hooks: task setup, display and counting, license and log display,
 * profile change, deleting an account's tasks or events, color picking and writing log info.
 */
package com.belbelor;

public interface interface_std {
  void InitTasks();
  void DispTasks();
  int get_typeTasks();
  void DispLicense();
  boolean PrepTasks();
  int TasksCnt();
  int TasksCnt(int profileID, INT actMode, STR actPara);
  void DispLogs(boolean fromBtn);
  void ObserverSync_update();
  void WriteLogInfo(short perflog_datereset, String profileform_LCLR, String dispTasks_LCLR, String act, INT answer, int from, int to);
  void ChangeProfile(int oldID);
  int Del_Tasks(account acc);
  int DeleteEvents(account acc, int info);
  void PickColor(int colID, boolean showTitle);
}
