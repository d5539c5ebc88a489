/*
 * Entry points for the contacts datastore module. Each call looks up the module named
 * "cc_contacts" through Mo, registered as ds_CON with the contacts icons. Module_CreateContext
 * creates the context and then equips the module's datastore with a ContactsAccount, updated
 * against that datastore, and a CON_dsv. Module_Capabilities reports a fixed manufacturer and
 * description, and CreateContext inserts the module wrapped in an ac_cc.
 */
package com.belbelor;

import com.belbelor.android.util;
import com.belbelor.android.util_base;

public class cc_contacts extends ds_common
{

  static private String CON_DESC = "Android ContactsContract";

  public static VAR_module Mo()
  {
    String name = "cc_contacts";

    return GetModule(name, datastore.ds_CON, util.contacts_icons());
  }

  public static short Module_CreateContext(VAR_long pContext, String dummy0,
                                           String dummy1, String dummy4, DB_Callback addCallback)
  {
    VAR_module m = Mo();
    short ret = m.CreateContext(pContext, dummy0, dummy1, dummy4, addCallback);
    datastore d = m.module.ds;
    // The account is assigned before Update so that Update runs on it, and the returned code is
    // from context creation alone.
    d.ai = new ContactsAccount(d);
    d.ai.Update(d);
    d.dsv = new CON_dsv();

    util_base.Log_t("Module_CreateContext", util_base.E(ret));
    return ret;
  }

  public static short Module_Capabilities(long pContext, VAR_String PcapsStr)
  {
    module m = Mo_c(pContext);
    String manufacturer = "Example Vendor";
    return m.Capabilities_DS(PcapsStr, manufacturer, CON_DESC, true);
  }

  public static short CreateContext(VAR_long pContext, String dbPath, DB_Callback addCallback,
                                    String DsSes, String logMsg)
  {
    VAR_module m = Mo();
    ac_cc a = new ac_cc(m);
    short ret = m.insert(pContext, dbPath, addCallback, a);
    return ret;
  }

}
