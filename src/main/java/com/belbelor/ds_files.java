/*
 * Registers the file sync datastore. Mo() fetches its module record, the two Module_ calls act on
 * it, and CreateContext stores a new ac_files under the handle so later per-handle calls reach it.
 */
package com.belbelor;

public class ds_files extends ds_common
{
  private static final String FIL_DESC="Android FileSync";

  private static VAR_module Mo()
    { return GetModule("ds_files",datastore.ds_FILES,com.priteno.R.drawable.icon1007); }

  public static short Module_CreateContext(VAR_long hCtx,String app,String dev,String sets,DB_Callback Callback)
    { return Mo().CreateContext(hCtx,app,dev,sets,Callback); }

  public static short Module_Capabilities(long handle,VAR_String data)
    { return Mo_c(handle).Capabilities_DS(data,"Example Vendor",FIL_DESC,true); }

  public static short CreateContext(VAR_long hCtx,String name,DB_Callback Callback,String rem_id,String rem_info)
    { VAR_module Mod=Mo(); return Mod.insert(hCtx,name,Callback,new ac_files(Mod)); }
}
