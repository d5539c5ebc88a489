/*
 * Registers the calendar module and overrides the read, write and delete entry points so they go
 * to the ac_calendar held by the context. Module_CreateContext runs the common setup, then
 * attaches a CalendarAccount and an EVT_dsv to the module's datastore. CreateContext later calls
 * that account's Update again for each new context. Reads and deletes return 0 without touching
 * data while withDS() is false.
 */
package com.belbelor;

import com.belbelor.android.util;

public class ds_calendar extends ds_common {

  private static String EVT_DESC = "Android Calendar";

  public static VAR_module Mo()
  {
    return GetModule("ds_calendar", datastore.ds_EVENTS,
        draw_icons.icons(com.velrolin.R.drawable.icon1002, com.velrolin.R.drawable.icon1002_cc) );
  }

  public static short Module_CreateContext(VAR_long ctx, String aDB_ID, String aPW, String aFlags, DB_Callback mCB)
  {
    VAR_module mo = Mo();

    /* common part */
    short sta = mo.CreateContext(ctx, aDB_ID, aPW, aFlags, mCB);

    /* custom part */
    datastore ds = mo.module.ds;
    ds.ai = new CalendarAccount();
    // The account is updated right after creation so it reflects the datastore at module setup.
    ds.ai.Update(ds);
    ds.dsv = new EVT_dsv();
    SDK_util.Log_t("Module_CreateContext", SDK_util.E(sta));
    return sta;
  }

  public static short Module_Capabilities(long aContext, VAR_String aCap)
  { return Mo_c(aContext).Capabilities_DS(aCap, "Sample Vendor", EVT_DESC, true); }

  private static ac_calendar MyContext(long aContext) 
  { return (ac_calendar)My_ds(aContext); }
  private static ac_calendar MyContext(long aContext, String aCall)
  { return (ac_calendar)My_ds(aContext, aCall); }
  private static ac_calendar MyContext(long aContext, long aItemKey)
  { return (ac_calendar)My_ds(aContext, aItemKey); }

  public static short CreateContext(VAR_long aContext, String aDB_ID, DB_Callback mCB, String aPW, String aFlags)
  {
    VAR_module mo = Mo();
    // Kept in a local so the same object can be logged after insert registers it.
    ac_calendar sc = new ac_calendar(mo,mCB);
    /* common part */
    short sta = mo.insert(aContext,
        aDB_ID,
        mCB,
        sc);      
    if (sc.fDBG) sc.DebugDB("CreateContext", util.url_(sc.evtURI));
    
    datastore ds = mo.module.ds;
    // Refreshes the account data for each new context; the debug line below then reports the
    // account count.
    ds.ai.Update(ds);
    if (sc.fDBG) sc.DebugDB("CreateContext", "ds_calendar: " + SDK_util.Ass("dbgFlags",SDK_util.HexStr(sc.fCB.dbgFlags, 4)) + " / " + SDK_util.Ass("n",ds.accs.cntN()));
    // Returns the status of mo.insert.
    return sta;
  } // CreateContext

  public static short StartDataRead(long aContext, String lastToken, String resumeToken)
  {
    // A null call name gives the same lookup as My_ds(aContext, 0, null).
    return MyContext(aContext, null).StartR(lastToken, resumeToken);
  } // StartDataRead

  public static short ReadNextItemAsKey(long aContext, ItemID localID, long aItemKey, VAR_int pendingItems, boolean aTemplate)
  {
    ac_calendar sc = MyContext(aContext, aItemKey);
    // Without a datastore the read reports zero pending items and status 0, so the caller sees an
    // empty set.
    if (!sc.fDS.withDS()) {
      pendingItems.value = 0;
      return 0;
    }
    return sc.ReadNext(localID, pendingItems);
  } // ReadNextItemAsKey

  public static short ReadItemAsKey(long aContext, ItemID localID, long aItemKey)
  {
    ac_calendar sc = MyContext(aContext, aItemKey);
    return sc.fDS.withDS() ? sc.Read(localID) : (short) 0;
  } // ReadItemAsKey

  public static short StartDataWrite(long aContext)
  {
    ac_calendar sc = MyContext(aContext, "StartDataWrite");
    // When is_FARD holds for this context, the method returns before the AIF cleanup and display.
    if (sc.fDS.is_FARD(sc)) { return 0; }
    sc.aif.RemoveUnusedAIF(sc.fDSi);
    sc.aif.DispAIF(true, false);
    return 0;
  } // StartDataWrite

  public static short DeleteItem(long aContext, ItemID localID)
  {
    ac_calendar sc = MyContext(aContext);
    return sc.fDS.withDS() ? sc.Delete(localID) : (short) 0;
  } // DeleteItem

  public static short EndDataWrite(long aContext, boolean success, VAR_String newToken)
  {
    ac_calendar sc = MyContext(aContext, null);
    // 500 is returned if EndW throws, because sta is only overwritten on a normal return.
    short sta = 500;
    try {
      sta = sc.EndW(success, newToken);
    } catch (Exception e) {
      sc.DebugStack("EndDataWrite", e);
    }
    return sta;
  } // EndDataWrite

} // ds_calendar
