/*
 * Gives default datastore operations that only log through dsp and report success, so a context
 * can override just the ones it needs. Each default passes dsp a fixed label. The underscore
 * wrappers time the overridable call between Time_BEGIN and Time_END and return its result.
 * Counters such as dsNth and dsTot are public fields that contexts read and set directly.
 */
package com.belbelor;

// generic datastore API
public class ds_virtual extends enginemodule
{
  /**
   * Label N_Changes logs, so its debug line uses this label and not the method name.
   */
  private final String N_DEL="N_Deleted";

  public int dsCnt=0;
  public int dsNth=0;
  public int dsTot=0;
  public int dsVis=0;
  public int rawCnt=0;
  /**
   * Starts at -1 while the other counters start at 0, so it can be told apart from a count of
   * zero.
   */
  public int rawTot=(-1);
  public boolean from_obsv=false;

  public ds_virtual(String nm)
    { super(nm); }

  public ds_virtual(String nm,DB_Callback Cb,datastore ds)
    { super(nm,Cb,ds); }

  /**
   * Logs the datastore name in parentheses, or "---" when fDS is null, under the given label, and
   * always returns 0.
   */
  protected short dsp(String sub)
    { String mem=(fDS==null) ? "---" : Parans(fDS.dsName);
      // atBridge is true only during the DebugDB call and is cleared right after it.
      atBridge=true;
      DebugDB(sub,mem,setup.isRealApp); atBridge=false; return 0; }

  public short StartRR(String lDBPastIDs,String rDBPastIDs)
    { return dsp("StartDataRead"); }

  /**
   * The timer is named for the wrapper, while the call goes to StartRR, which subclasses can
   * override.
   */
  public short StartR_(String lDBPastIDs, String rDBPastIDs)
    { Time_BEGIN("StartR_"); short ret=StartRR(lDBPastIDs,rDBPastIDs); Time_END("StartR_"); return ret; }

  public short EndR()
    { return dsp("EndDataRead"); }

  public short EndR_()
    { Time_BEGIN("EndR_"); short ret=EndR(); Time_END("EndR_"); return ret; }

  public short StartW()
    { return dsp("StartDataWrite"); }

  public short StartW_()
    { Time_BEGIN("StartW_"); short ret=StartW(); Time_END("StartW_"); return ret; }

  @SuppressWarnings("unused")
  public short EndW(boolean forced_SuspT,VAR_String lastRemoteLUID)
    { return dsp("EndDataWrite"); }

  public short EndW_(boolean forced_SuspT,VAR_String lastRemoteLUID)
    { Time_BEGIN("EndW_"); short ret=EndW(forced_SuspT,lastRemoteLUID); Time_END("EndW_"); return ret; }

  @SuppressWarnings("unused")
  public void WriteLogData(String logData)
    { dsp("WriteLogData"); }

  @SuppressWarnings("unused")
  public short ReadNext(ItemID item,VAR_int eof)
    { return dsp("ReadNextItemAsKey"); }

  @SuppressWarnings("unused")
  public short Read(ItemID item)
    { return dsp("ReadItemAsKey"); }

  @SuppressWarnings("unused")
  public short Insert(ItemID newID)
    { return dsp("InsertItemAsKey"); }

  @SuppressWarnings("unused")
  public short Update(ItemID item,ItemID newID)
    { return dsp("UpdateItemAsKey"); }

  @SuppressWarnings("unused")
  public short Move(ItemID item,String newParent)
    { return dsp("MoveItem"); }

  /**
   * The label logged here is "DispItems", not a delete label.
   */
  @SuppressWarnings("unused")
  public short Delete(ItemID item)
    { return dsp("DispItems"); }

  public short DeleteAll()
    { return dsp("DeleteSyncSet"); }

  /**
   * Logs and always reports zero changes.
   */
  public int N_Changes()
    { dsp(N_DEL); return 0; }

  /**
   * Returns 20030 at once, with no log line.
   */
  public short No_DSS()
    { return 20030; }
}
