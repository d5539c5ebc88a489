/*
 * Adapts a task datastore through pi_ops contexts. Module_CreateContext puts a CalendarAccount on
 * the shared datastore and updates it with ds_PI_TSK, and CreateContext repeats that update for
 * each new pi_ops. Key-based read, insert, update and delete look up the pi_ops by handle and
 * location and delegate field work to it. Read and delete check the global break flag first.
 */
package com.belbelor;

import com.belbelor.android.pi_ops;
import com.belbelor.android.util_tasks;

public class ds_pi_tasks extends ds_common
{
  private static final String PI_DESC="Pocket Informant Adapter";

  private static VAR_module Mo()
    { return GetModule("ds_pi_tasks",datastore.ds_TSK,util_tasks.tasks_icons()); }

  public static short Module_CreateContext(VAR_long hCtx,String app,String dev,String sets,DB_Callback Callback)
    { VAR_module Mod=Mo(); short err=Mod.CreateContext(hCtx,app,dev,sets,Callback);
      datastore ds=Mod.module.ds;
      ds.ai=new CalendarAccount(); ds.ai.Update(datastore.ds_PI_TSK);
      return err; }

  public static short Module_Capabilities(long handle,VAR_String data)
    { return Mo_c(handle).Capabilities_DS(data,"Example Vendor",PI_DESC); }

  private static pi_ops MyContext(long handle,String sub)
    { return (pi_ops)My_ds(handle,sub); }

  private static pi_ops MyContext(long handle,long loc)
    { return (pi_ops)My_ds(handle,loc); }

  public static short CreateContext(VAR_long hCtx,String name,DB_Callback Callback,String rem_id,String rem_info)
    { VAR_module Mod=Mo(); short err=Mod.insert(hCtx,name,Callback,new pi_ops(Mod));
      // This runs on the shared module's account info after the insert, whether or not the insert
      // failed.
      Mod.module.ds.ai.Update(datastore.ds_PI_TSK);
      return err; }

  public static short ReadItemAsKey(long handle,ItemID item,long loc)
    { if (uiapp.fBreak) return (uiapp.fAbort) ? (short)20017: (short)20032;
      // readItem is incremented before it is reported, so the first read reports 1; the total
      // passed is 0 and the last flag is the inverse of durW.
      pi_ops ops=MyContext(handle,loc); short err=ops.ReadFields(item,true); ops.ReportRead(++ops.fDS.readItem,0,!ops.durW);
      if (ops.fDBG) ops.DebugDB("ReadItemAsKey",item.PairInfo(err));
      return err; }

  public static short InsertItemAsKey(long handle,long loc,ItemID newID)
    { return MyContext(handle,loc).UpdateFields(newID,true,true); }

  /**
   * Both flags are false here and newID goes unused; insert passes true for both.
   */
  public static short UpdateItemAsKey(long handle,long loc,ItemID item,ItemID newID)
    { return MyContext(handle,loc).UpdateFields(item,false,false); }

  public static short DeleteItem(long handle,ItemID item)
    { if (uiapp.fBreak) return (uiapp.fAbort) ? (short)20017: (short)20032;
      // null selects the String overload of MyContext, because a long parameter cannot take null.
      return MyContext(handle,null).DeleteFields(item); }
}
