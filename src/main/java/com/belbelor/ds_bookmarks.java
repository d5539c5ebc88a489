/*
 * Registers the bookmarks module under a single icon and gives each new context an ac_bookmarks
 * ops object; the data entry points are inherited from ds_common.
 */
package com.belbelor;

public class ds_bookmarks extends ds_common {

  private static final String BKM_DESC = "Android Bookmarks Plugin";

  private static VAR_module Mo()
  {
    // GetModule wraps this int into a draw_icons with all four levels equal.
    return GetModule("ds_bookmarks", datastore.ds_BKM, com.priteno.R.drawable.icon1011);
  }

  public static short Module_CreateContext(VAR_long ctx, String aContext, String aPW, String aFlags, DB_Callback mCB)
  {
    return Mo().CreateContext(ctx, aContext, aPW, aFlags, mCB);
  }

  public static short Module_Capabilities(long aContext, VAR_String aCap)
  {
    return Mo_c(aContext).Capabilities_DS(aCap, "Sample Vendor", BKM_DESC, true);
  }

  public static short CreateContext(VAR_long aContext, String aDB_ID, DB_Callback mCB, String aPW, String aFlags)
  {
    VAR_module mo = Mo();

    return mo.insert(aContext,
        aDB_ID,
        mCB,
        new ac_bookmarks(mo));
  } // CreateContext

} // ds_bookmarks
