/*
 * Declares sync progress hooks: reports per datastore and data ID, BLOB transfer size and timing,
 * read lengths, engine step progress, UI updates, waiting, and a check for forced slow mode.
 */
package com.belbelor;

public interface interface_reporting {
  void Report(char kind, datastore ds, int datID, int txt);
  void ReportBLOB(datastore ds, int prot, int datID, long ms, long bytes, boolean sent);
  void ReportRead(datastore ds, int length, int datID, boolean add);
  void ReportStep(short datID, short length, TEngineProgressInfo pInfo);
  String LTime(String ms);
  void UpdE();
  void UpdB(int kind);
  void Upd(String ckKey);
  void UpdPost(String ckKey);
  void Wait();
  boolean ForcedSlow(String data, datastore ds);
}
