/*
 * Registers the call log module with one icon. After the common setup it attaches a ClgAccount and
 * a CLG_dsv to the module's datastore, and it gives each new context an ac_call_log; the data
 * entry points are inherited from ds_common.
 */
package com.belbelor;

public class ds_call_log extends ds_common {

  private static final String CLG_DESC = "Android Call Log Plugin";

  public static VAR_module Mo()
  {
    return GetModule("ds_call_log", datastore.ds_CLG, com.priteno.R.drawable.icon1010);
  }

  public static short Module_CreateContext(VAR_long ctx, String aDB_ID, String aPW, String aFlags, DB_Callback mCB)
  {
    VAR_module mo = Mo();

    /* common part */
    short sta = mo.CreateContext(ctx, aDB_ID, aPW, aFlags, mCB);

    /* custom part */
    datastore ds = mo.module.ds;
    ds.ai = new ClgAccount();
    // Module_DeleteContext in ds_common sets this view back to null when the module is removed.
    ds.dsv = new CLG_dsv();
    return sta;
  }

  public static short Module_Capabilities(long aContext, VAR_String aCap)
  {
    return Mo_c(aContext).Capabilities_DS(aCap, "Sample Vendor", CLG_DESC, true);
  }

  public static short CreateContext(VAR_long aContext, String aDB_ID, DB_Callback mCB, String aPW, String aFlags)
  {
    VAR_module mo = Mo();

    return mo.insert(aContext,
        aDB_ID,
        mCB,
        new ac_call_log(mo));
  } // CreateContext

} // ds_call_log
