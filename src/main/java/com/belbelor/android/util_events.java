/*
 * Builds the list of calendar columns to query, using newer column names when custom.sdk14_plus()
 * is true and older ones otherwise. The extra columns depend on setup.isWP and custom.an20_plus().
 */
package com.belbelor.android;

import com.belbelor.SDK_def;
import com.belbelor.custom;
import com.belbelor.setup;

public class util_events implements SDK_def
{
  public static String[] CALS_FIELDS (  )
  { 
    boolean an20_plus = custom.an20_plus();
  
    // The sdk14 branch writes 7 names, or 8 with isWP; the older branch writes 7 with an20_plus
    // and 4 without.
    String [] arg = new String [setup.isWP ? 8 : (an20_plus ? 7 : 4)];
    int i = 0;
    arg[i++] = "_id";
      
    if (custom.sdk14_plus())
    	 { 
    		 arg[i++] = "calendar_displayName"; //title of calendar     
    		 arg[i++] = "visible";
    		 arg[i++] = "account_type";  //calendar type
    		 arg[i++] = "calendar_access_level";
    		 arg[i++] = "account_name";
    		 arg[i++] = "calendar_color";
    		 // in_use is asked for only when setup.isWP is set.
    		 if (setup.isWP) arg[i++] = "in_use";
    	 } else
    	 { arg[i++] = "displayName";
    	   arg[i++] = "selected";
    	   if (an20_plus) { 
    	     arg[i++] = "_sync_account_type";
    	     arg[i++] = "access_level";
    	     arg[i++] = "_sync_account";
    	     arg[i++] = "color"; }
    	   else arg[i++] = "access_level";
    	 }
    return arg;	  
  }
 

}
