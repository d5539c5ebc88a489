/*
 * Works on the platform's legacy Contacts.People provider through the app's content resolver and
 * replaces the generic read, insert, update and delete entry points with its own. StartDataRead
 * opens a cursor of all person ids, and ReadItemAsKey reads one person into the ac_contacts
 * fields. Insert and update build the display name with GetName, then UpdateFields writes the
 * rest. Item ids are mapped between provider row ids and external ids through IntID and ExtID on
 * the context.
 */
package com.belbelor;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import com.belbelor.android.cur_util;
import com.belbelor.android.util;
import com.belbelor.android.util_base;

public class ds_contacts extends ds_common {

  private static final String CON_DESC = "Android Contacts";

  private static void GetAccounts(datastore ds)
  {
    // Both values are nulled at module creation and again at each read start, so no per-account
    // data is carried between reads.
    ds.accs.dA = null;
    ds.u = null;
  } // GetAccounts

  private static VAR_module Mo() {
    return GetModule("ds_contacts", datastore.ds_CON, util.contacts_icons());
  }

  public static short Module_CreateContext(VAR_long ctx, String aDB_ID, String aPW, String aFlags, DB_Callback mCB)
  {
    VAR_module mo = Mo();

    /* common part */
    short sta = mo.CreateContext(ctx, aDB_ID, aPW, aFlags, mCB);
    
    /* custom part */
    datastore ds = mo.module.ds;
    ds.ai = new ADefault();
    ds.ai.Update(ds);
    GetAccounts(ds);
    
    return sta;
  }

  public static short Module_Capabilities(long aContext, VAR_String aCap)
  {
    return Mo_c(aContext).Capabilities_DS(aCap, "Sample Vendor", CON_DESC, true);
  }

  private static ac_contacts MyContext(long aContext, String aName)
  {
    return (ac_contacts) My_ds(aContext, aName);
  }

  private static ac_contacts MyContext(long aContext, long aItemKey)
  {
    return (ac_contacts) My_ds(aContext, aItemKey);
  }

  public static short CreateContext(VAR_long aContext, String aDB_ID, DB_Callback mCB, String aPW, String aFlags)
  {
    VAR_module mo = Mo();
    
    return mo.insert(aContext,
                     aDB_ID,
                     mCB,
                     new ac_contacts(mo));
  } // CreateContext

  public static short StartDataRead(long aContext, String lastToken, String resumeToken)
  {
    short stat = 0;
    // Only row ids are fetched, sorted ascending; the cursor stays on the context for the reads
    // that follow.
    String[] proj = new String[] {Contacts.People._ID};

    ac_contacts sc = MyContext(aContext, "StartDataRead");
    // ReportTot(-1) is issued before the query, and dsTot holds the row count once the query
    // returns.
    sc.ReportTot(-1);
    sc.ds_reset();
    sc.fCur = util_base.appResolver.query(Contacts.People.CONTENT_URI, proj, null, null, "_id ASC");
    // A null cursor leaves dsTot as reset, and the method still returns 0.
    if (sc.fCur!=null) {
      sc.dsTot = sc.fCur.getCount();
      datastore ds = datastore.ds_CON;
      // Account data is refreshed at each read start as well as at module creation.
      ds.ai.Update(ds); // again
      GetAccounts(ds); // again
      sc.DebugDB("StartDataRead", SDK_util.Apo("last", lastToken) + " " + SDK_util.Apo("resume", resumeToken) + " # of DB entries=" + sc.dsTot, true);
    }
    return stat;
  } // StartDataRead

  public static short ReadItemAsKey(long aContext, ItemID localID, long aItemKey)
  {
    if (uiapp.fBreak) return uiapp.fAbort ? (short) 20017 : (short) 20032; // abort or break initiated
    ac_contacts sc = MyContext(aContext, aItemKey);

    int nID = sc.IntID(localID);

    // Ids that map to 0 or below cannot be provider rows, so the item is reported as 404.
    if (nID<=0) {
      return 404;
    }

    short stat = 0;
    Cursor cur = util_base.appResolver.query(sc.Person(nID), null, null, null, null);
    // An empty cursor leaves stat at 0 with no fields read.
    if (cur.moveToFirst()) {
      stat = sc.ReadFields(nID, cur);
    }
    cur.close();
    // The counter grows before it is passed, so the first read reports 1.
    sc.ReportRead(++sc.fDS.readItem, 0, !sc.durW);
    return stat;
  } // ReadItemAsKey

  private static String GetName(ac_contacts sc, VAR_short stat)
  {
    // The formatted name FN wins; only when it is empty are the first and last names combined with
    // CombineSP.
    String name = sc.Eng("FN");
    if (SDK_util.empty(name)) {
      String  namel, namef;
      namef = sc.Eng("N_FIRST");
      namel = sc.Eng("N_LAST");
      name = SDK_util.CombineSP(namef, namel);
    }
    return name;
  } // GetName

  public static short InsertItemAsKey(long aContext, long aItemKey, ItemID newLocalID)
  {
    ac_contacts sc = MyContext(aContext, aItemKey);
    sc.DebugDB("InsertItemAsKey", SDK_util.Ass("aItemKey", aItemKey));

    VAR_short stat = new VAR_short();
    String name = GetName(sc, stat);
    sc.DebugDB("InsertItemAsKey", "Contacts: " + SDK_util.Apo("name", name) + " " + SDK_util.Ass("err", stat));
    // A nonzero status stops the insert before any row is created.
    if (stat.value!=0) {
      return stat.value;
    }
    ContentValues values = new ContentValues();
    // The new row carries only the name; the other fields are written by UpdateFields once the row
    // id is known.
    values.put(Contacts.People.NAME, name);
    /* this creates an Android Contact item */
    Uri uri = util_base.appResolver.insert(Contacts.People.CONTENT_URI, values);
    if (uri==null) { // insert unsuccessful
      return 404;
    }
    // The provider returns the new row's URI, whose last path segment is its numeric id; a URI
    // ending in 42 gives id 42.
    int nID = Integer.parseInt(uri.getLastPathSegment());
    newLocalID.item = sc.ExtID(nID);
    newLocalID.parent = "";

    stat.value = sc.UpdateFields(nID);
    sc.DebugDB("InsertItemAsKey", newLocalID.PairInfo(stat.value));
    // If the field write fails, the half-made row is deleted and the item id cleared, so the
    // caller gets no id for a partial contact.
    if (stat.value != 0) {
      DeleteItem(aContext, newLocalID); // remove the incomplete item
      newLocalID.item = "";
    }
    return stat.value;
  } // InsertItemAsKey

  public static short UpdateItemAsKey(long aContext, long aItemKey, ItemID oldLocalID, ItemID newLocalID)
  {
    ac_contacts sc = MyContext(aContext, aItemKey);
    sc.DebugDB("UpdateItemAsKey", SDK_util.Ass("aItemKey", aItemKey));

    VAR_short stat = new VAR_short();
    String name = GetName(sc,stat);
    int   nID = sc.IntID(oldLocalID);
    // Checked after GetName, so a missing id returns 404 whatever the name status.
    if (nID <= 0) return 404; // not existing

    // The name column is rewritten only when custom.an1X() holds and the name was built without
    // error.
    if (stat.value==0 && custom.an1X())
    { // name is written separately
      ContentValues values = new ContentValues();
      values.put(Contacts.People.NAME, name);
      util_base.appResolver.update(sc.Person(nID), values, null, null);
    }
    // UpdateFields runs even when the name step failed.
    short stat2 = sc.UpdateFields(nID);
    // The name status takes precedence; the UpdateFields status is returned only when the name
    // step succeeded.
    if (stat.value==0) {
      stat.value = stat2;
    }
    return stat.value;
  } // UpdateItemAsKey

  public static short DeleteItem(long aContext, ItemID localID)
  {
    ac_contacts sc = MyContext(aContext,null);

    int   nID = sc.IntID(localID);
    // Stays 404 unless the provider reports at least one deleted row.
    int   Sta = 404; // maybe not found
    if (nID > 0) {
      Uri personUri = Uri.withAppendedPath(Contacts.People.CONTENT_URI, "" + nID);
      int ret = util_base.appResolver.delete(personUri, null, null);
      if (ret > 0) Sta = 0;
    }
    sc.DebugDB("DeleteItem", localID.PairInfo((short) Sta),true);
    return (short) Sta;
  } // DeleteItem

  
  
  public static short DeleteSyncSet(long aContext)
  {
    ac_contacts sc = MyContext(aContext,"DeleteSyncSet");

    sc.DebugDB("DeleteSyncSet", "=begin=",true);
    sc.ReportTot(0);
    int nDel;
    Uri Adr = Contacts.People.CONTENT_URI;
    // The first attempt deletes the whole table in one call; an exception sets nDel to -1, which
    // triggers the per-row fallback.
    try {
      nDel = util_base.appResolver.delete(Adr,null,null); /* Delete everything */
    } catch(Exception e) {
      sc.DebugStack("DeleteSyncSet", "exception", e, true);
      nDel = -1;
    }
    if (nDel<0) {
      /* fall back to deleting item by item */
      sc.DebugDB("DeleteSyncSet", util.url_(Adr)+" (step by step)", true);
      nDel = 0;
      try {
        cur_util cur_util1 = new cur_util(Adr,ID_PROJ,null);
        // Each row id from the cursor is deleted through its own URI and the counts are summed; an
        // exception ends the loop but keeps the count so far.
        while (cur_util1.CStep()) {
          String itemID = cur_util1.Dat(0);
          Uri item = Uri.withAppendedPath(Adr, itemID);
          sc.DebugDB("DeleteSyncSet", util.url_(item)+" / "+SDK_util.iID_(itemID));
          nDel+=util_base.appResolver.delete(item,null,null);
          sc.DebugDB("DeleteSyncSet", SDK_util.Ass("nDel",nDel));
        } // while
      } catch(Exception e) {
        sc.DebugStack("DeleteSyncSet", "step exception", e, true);
      }
    }
    SDK_util.ReportDel(datastore.ds_CON,0,0);
    sc.DebugDB("DeleteSyncSet", "=end= "+SDK_util.Ass("nDel",nDel), true);    
    // Returns 0 in every case; failures show only in the debug log.
    return 0;
  } // DeleteSyncSet
}
