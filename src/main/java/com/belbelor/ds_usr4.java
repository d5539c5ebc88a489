/*
 * Registers the USR4 plugin datastore. Mo() fetches its module record, Module_CreateContext and
 * Module_Capabilities act on it, and CreateContext puts a new ac_usr4 under the handle so later
 * calls can reach it.
 */
package com.belbelor;

public class ds_usr4 extends ds_common
{
  private static final String USR4_DESC="Android USR4 Plugin";

  private static VAR_module Mo()
    { return GetModule("ds_usr4" ,datastore.ds_USR4,com.quadavia.R.drawable.icon1015); }

  public static short Module_CreateContext(VAR_long hCtx,String app,String dev,String sets,DB_Callback Callback)
    { return Mo().CreateContext(hCtx,app,dev,sets,Callback); }

  public static short Module_Capabilities(long handle,VAR_String data)
    { return Mo_c(handle).Capabilities_DS(data,"Example Vendor",USR4_DESC,false); }

  public static short CreateContext(VAR_long hCtx,String name,DB_Callback Callback,String rem_id,String rem_info)
    { VAR_module Mod=Mo(); return Mod.insert(hCtx,name,Callback,new ac_usr4(Mod)); }
}
