/*
 * Loads the phone's contacts through the legacy Contacts provider into a list of dat_feed entries.
 * It reads three lists, names keyed by person ID and companies and phone numbers keyed by owner
 * person ID, and then creates one entry per name with its company and number looked up by that
 * key. The timing wrappers log against the contacts datastore.
 */
package com.belbelor.android;

import android.provider.Contacts;

import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.dat_feed;
import com.belbelor.datastore;
import com.belbelor.debug_calls;
import com.belbelor.list_STR;
import com.belbelor.list_util;

public
class ds_CON_util extends SDK_util
{

  private static void Time_BEGIN(String o)  {
		Time_BEGIN(o, datastore.ds_CON); }
	private static void Time_END_n(String o, int n) {
		Time_END_n(o, n, datastore.ds_CON); }


  //---------------------------------------------------------------------------
  public static void GetEntries_CON_ds (list_util<dat_feed> a, debug_calls du)
  {
    // These labels name each GetList query, and df keys the timing of the merge loop.
    String fn="GetEntries_CON_ds"+" fn";
    String org="GetEntries_CON_ds"+" org";
    String tel="GetEntries_CON_ds"+" tel", df="GetEntries_CON_ds"+" df";
    list_STR fnList;
    list_STR orgList;
    list_STR telList;
    try
    {
      fnList  = cur_util.GetList (fn, Contacts.People.CONTENT_URI,
          null,
          Contacts.People.NAME, 			 Contacts.People._ID, null);
      orgList = cur_util.GetList (org, Contacts.Organizations.CONTENT_URI,
          null,
          Contacts.Organizations.COMPANY, 			 Contacts.Organizations.PERSON_ID, null);
      telList = cur_util.GetList (tel, Contacts.Phones.CONTENT_URI,
          null,
          Contacts.Phones.NUMBER, 			 Contacts.Phones.PERSON_ID, null);

      Time_BEGIN(df);
      dat_feed feed;
      for (STR contact : fnList.li)
        {  feed = new dat_feed();
          feed.acc=null;
          feed.title = contact.v;
          // Company and number are found by the name's iInfo key, which matches the person-ID
          // column given to the other two queries.
          feed.org   = orgList.fndStr(contact.iInfo);
          feed.tel=telList.fndStr(contact.iInfo);
          feed.col=0;
          a.insert (feed);
        } // for contact
      // The logged count is the number of names, one entry each.
      Time_END_n(df, fnList.size());
    }
						   catch(Exception e)
						   { du.DebugStack("GetEntries_CON_ds", e); }
  } // GetEntries_CON_ds

} // class ds_CON_util
