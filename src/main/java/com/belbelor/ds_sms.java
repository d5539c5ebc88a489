/*
 * Registers the SMS datastore. Module_CreateContext also gives the shared datastore an SMS_dsv.
 * CreateContext stores a new ac_sms under each handle. Key-based read, insert and update find that
 * ac_sms by handle and location, while delete and ContextSupport find it by handle alone.
 * ReadItemAsKey keeps the running read count within the current item total.
 */
package com.belbelor;

public class ds_sms extends ds_common
{
  private static final String SMS_DESC="Android SMS Adapter";

  public static VAR_module Mo()
    { return GetModule("ds_sms" ,datastore.ds_SMS,com.priteno.R.drawable.icon1004); }

  public static short Module_CreateContext(VAR_long hCtx,String app,String dev,String sets,DB_Callback Callback)
    { VAR_module Mod=Mo(); short err=Mod.CreateContext(hCtx,app,dev,sets,Callback);
      Mod.module.ds.dsv=new SMS_dsv(); return err; }

  public static short Module_Capabilities(long handle,VAR_String data)
    { return Mo_c(handle).Capabilities_DS(data,"Example Vendor",SMS_DESC,true); }

  private static ac_sms MyContext(long handle)
    { return (ac_sms)My_ds(handle); }

  private static ac_sms MyContext(long handle,long loc)
    { return (ac_sms)My_ds(handle,loc); }

  public static short CreateContext(VAR_long hCtx,String name,DB_Callback Callback,String rem_id,String rem_info)
    { VAR_module Mod=Mo(); return Mod.insert(hCtx,name,Callback,new ac_sms(Mod)); }

  @SuppressWarnings("unused")
  public static int ContextSupport(long handle,String lDBPastIDs)
    { return Mo().Debug_allFields(handle,lDBPastIDs,!MyContext(handle).asThread); }

  public static short ReadItemAsKey(long handle,ItemID item,long loc)
    { if (uiapp.fBreak) return (uiapp.fAbort) ? (short)20017: (short)20032;
      // readItem is incremented before it is reported along with totItems, so the count is at
      // least 1 when shown.
      ac_sms sms=MyContext(handle,loc); short err=sms.ReadFields(item,true); int nit=sms.totItems(); sms.ReportRead(++sms.fDS.readItem,nit,!sms.durW);
      // The count wraps once it passes the total: with nit 50 and readItem 51 it becomes 1, and a
      // total of 0 disables the wrap.
      if ((nit>0) && (sms.fDS.readItem>nit)) { sms.fDS.readItem-=nit; sms.DebugDB("ReadItemAsKey","reset: "+nit+" => "+sms.fDS.readItem); }
      if (sms.fDBG) sms.DebugDB("ReadItemAsKey",item.PairInfo(err));
      return err; }

  /**
   * Insert passes null for the second ID and true, while update passes newID and false.
   */
  public static short InsertItemAsKey(long handle,long loc,ItemID newID)
    { return MyContext(handle,loc).UpdateFields(newID,null,true); }

  public static short UpdateItemAsKey(long handle,long loc,ItemID item,ItemID newID)
    { return MyContext(handle,loc).UpdateFields(item,newID,false); }

  public static short DeleteItem(long handle,ItemID item)
    { return MyContext(handle).DeleteFields(item); }
}
