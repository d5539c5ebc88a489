/*
 * Registers the internal tasks datastore. Module_CreateContext calls ac_tasks.GetAccounts and puts
 * a TSK_dsv on the shared datastore. CreateContext stores a new ac_tasks under each handle.
 */
package com.belbelor;

import com.belbelor.android.util_tasks;

public class ds_tasks extends ds_common
{
  private static final String TSK_DESC="Internal Tasks";

  public static VAR_module Mo()
    { return GetModule("ds_tasks",datastore.ds_TSK,util_tasks.tasks_icons()); }

  public static short Module_CreateContext(VAR_long hCtx,String app,String dev,String sets,DB_Callback Callback)
    { VAR_module Mod=Mo(); short err=Mod.CreateContext(hCtx,app,dev,sets,Callback);
      // GetAccounts is static and runs on each call, after the context is created and before dsv
      // is replaced.
      datastore ds=Mod.module.ds; ac_tasks.GetAccounts();
      ds.dsv=new TSK_dsv(); return err; }

  public static short Module_Capabilities(long handle,VAR_String data)
    { return Mo_c(handle).Capabilities_DS(data,"Example Vendor",TSK_DESC,true); }

  public static short CreateContext(VAR_long hCtx,String name,DB_Callback Callback,String rem_id,String rem_info)
    { VAR_module Mod=Mo(); return Mod.insert(hCtx,name,Callback,new ac_tasks(Mod)); }
}
