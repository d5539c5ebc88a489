/*
 * Adapts a raw datastore through an ac_raw context whose fGS flag is set at creation.
 * StartDataRead resets the context and sets its total count. ReadNextItemAsKey uses the dsNth
 * counter to hand out one fixed item on the first call after dsNth is zero.
 */
package com.belbelor;

public class ds_raw extends ds_common
{
  private static final String RAW_DESC="Android Raw Adapter";

  private static VAR_module Mo()
    { return GetModule("ds_raw" ,datastore.ds_RAW,com.priteno.R.drawable.icon1006); }

  public static short Module_CreateContext(VAR_long hCtx,String app,String dev,String sets,DB_Callback Callback)
    { return Mo().CreateContext(hCtx,app,dev,sets,Callback); }

  public static short Module_Capabilities(long handle,VAR_String data)
    { return Mo_c(handle).Capabilities_DS(data,"Example Vendor",RAW_DESC); }

  private static ac_raw MyContext(long handle,String sub)
    { return (ac_raw)My_ds(handle,sub); }

  private static ac_raw MyContext(long handle,long loc)
    { return (ac_raw)My_ds(handle,loc); }

  /**
   * fGS is set before insert so the context already carries it when it is registered.
   */
  public static short CreateContext(VAR_long hCtx,String name,DB_Callback Callback,String rem_id,String rem_info)
    { VAR_module Mod=Mo(); ac_raw raw=new ac_raw(Mod); raw.fGS=true; return Mod.insert(hCtx,name,Callback,raw); }

  public static short StartDataRead(long handle,String lDBPastIDs,String rDBPastIDs)
    { ac_raw raw=MyContext(handle,"StartDataRead"); raw.ds_reset();
      // Because fCur is set to null just above, the next line always leaves dsTot at 0 before it
      // is displayed.
      raw.fCur=null;
      raw.dsTot=(raw.fCur==null) ? 0 : raw.fCur.getCount();
      raw.disp_dsTot(); return 0; }

  public static short ReadNextItemAsKey(long handle,ItemID item,long loc,VAR_int eof,boolean first)
    { ac_raw raw=MyContext(handle,loc);
      // Once dsNth is above 0, every later call sets eof to 0 and leaves item untouched.
      if (raw.dsNth>0) { eof.value=0; return 0; }
      // With dsNth at 0 the call fills item "aaa" with an empty parent, sets eof to 1 and moves
      // dsNth to 1.
      eof.value=1; item.item="aaa"; item.parent=""; raw.dsNth++; return 0; }
}
