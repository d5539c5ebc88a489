/*
 * Registers the example datastore. Mo() fetches its module record by name, type constant and icon,
 * Module_CreateContext and Module_Capabilities act on that record, and CreateContext stores a new
 * ac_example under the handle for later calls.
 */
package com.belbelor;

public class ds_example extends ds_common
{
  private static final String EXP_DESC="Android Plugin Example";

  private static VAR_module Mo()
    { return GetModule("ds_example",datastore.ds_EXAMPLE,com.quadavia.R.drawable.icon1009); }

  public static short Module_CreateContext(VAR_long hCtx,String app,String dev,String sets,DB_Callback Callback)
    { return Mo().CreateContext(hCtx,app,dev,sets,Callback); }

  public static short Module_Capabilities(long handle,VAR_String data)
    { return Mo_c(handle).Capabilities_DS(data,"Example Vendor",EXP_DESC,false); }

  public static short CreateContext(VAR_long hCtx,String name,DB_Callback Callback,String rem_id,String rem_info)
    { VAR_module Mod=Mo(); return Mod.insert(hCtx,name,Callback,new ac_example(Mod)); }
}
