/*
 * Declares logging hooks: choosing the log file, formatting millisecond times, refreshing profile
 * text and writing tagged log lines.
 */
package com.belbelor;

public interface interface_log {
  void LogTo (String logfile);
  String Time8601(long ms);
  String LDateTime(long ms);
  String LDateTime(String datetime);
  void UpdProfTxt();
  void UpdLastSync(datastore ds);
  void Log_t(String kind, String dbg, String txt);
}
