/*
 * Registers the USR3 plugin datastore. Mo() fetches its module record, Module_CreateContext and
 * Module_Capabilities act on it, and CreateContext puts a new ac_usr3 under the handle so later
 * calls can reach it.
 */
package com.belbelor;

public class ds_usr3 extends ds_common
{
  private static final String USR3_DESC="Android USR3 Plugin";

  private static VAR_module Mo()
    { return GetModule("ds_usr3" ,datastore.ds_USR3,com.quadavia.R.drawable.icon1014); }

  public static short Module_CreateContext(VAR_long hCtx,String app,String dev,String sets,DB_Callback Callback)
    { return Mo().CreateContext(hCtx,app,dev,sets,Callback); }

  public static short Module_Capabilities(long handle,VAR_String data)
    { return Mo_c(handle).Capabilities_DS(data,"Example Vendor",USR3_DESC,false); }

  public static short CreateContext(VAR_long hCtx,String name,DB_Callback Callback,String rem_id,String rem_info)
    { VAR_module Mod=Mo(); return Mod.insert(hCtx,name,Callback,new ac_usr3(Mod)); }
}
