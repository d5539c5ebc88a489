/*
 * Registers a task-store module with the shared registry in ds_common and supplies its per-context
 * ops. CreateContext inserts a fresh astrid_ops into the module, and ReadItemAsKey finds that ops
 * object by context and item key to read one item. Other entry points are inherited from
 * ds_common.
 */
package com.belbelor;

import com.belbelor.android.astrid_ops;
import com.belbelor.android.util_tasks;

public class ds_astrid extends ds_common {

  private static final String AST_DESC = "Astrid Tasks Adapter";

  private static VAR_module Mo()
  {
    // The module is created on first use and found by name afterwards, so each call returns the
    // same registry entry.
    return GetModule("ds_astrid", datastore.ds_TSK, util_tasks.tasks_icons());
  }

  public static short Module_CreateContext(VAR_long ctx, String aContext, String aPW, String aFlags, DB_Callback mCB)
  {
    return Mo().CreateContext(ctx, aContext, aPW, aFlags, mCB);
  }

  public static short Module_Capabilities(long aContext, VAR_String aCap)
  {
    return Mo_c(aContext).Capabilities_DS(aCap, "Sample Vendor", AST_DESC);
  }

  private static astrid_ops MyContext(long aContext, long aItemKey) {
    return (astrid_ops) My_ds(aContext, aItemKey);
  }

  public static short CreateContext(VAR_long aContext, String aDB_ID, DB_Callback mCB, String aPW, String aFlags)
  {
    VAR_module mo = Mo();

    return mo.insert(aContext,
        aDB_ID,
        mCB,
        new astrid_ops(mo));
  } // CreateContext

  public static short ReadItemAsKey(long aContext, ItemID localID, long aItemKey)
  {
    // Checked before any lookup so a pending break stops reading at once: 20017 when aborting,
    // otherwise 20032.
    if (uiapp.fBreak) return uiapp.fAbort ? (short) 20017 : (short) 20032; // abort or break initiated
    astrid_ops sc = MyContext(aContext, aItemKey);
    short sta = sc.ReadFields(localID, true);

    // The counter grows even when the read fails, and the new value is passed to ReportRead.
    sc.fDS.readItem += 1;
    sc.ReportRead(sc.fDS.readItem, 0, !sc.durW);
    if (sc.fDBG) sc.DebugDB("ReadItemAsKey", localID.PairInfo(sta));
    return sta;
  } // ReadItemAsKey

} // ds_astrid
