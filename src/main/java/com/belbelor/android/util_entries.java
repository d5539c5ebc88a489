/*
 * Copies the result of a content query into a dat_arr, one dat_entry per column, each holding that
 * column's values as strings by row. A cursor_util (cu) opens the query. The column entries are
 * made before any row is read, and they are sized on the first row to the cursor count plus
 * add_entries. Debug tracing runs only when url is set and du.fDBG is on, and any exception is
 * logged rather than thrown.
 */
package com.belbelor.android;

import android.net.Uri;

import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.dat_arr;
import com.belbelor.dat_entry;
import com.belbelor.engine_glue;
import com.belbelor.uiapp;

public class util_entries extends SDK_util
{

    public static void GetEntries (dat_arr arr, Uri uri, String sel, String [] arg, boolean url) 
    { 
      // Reserves no extra slots.
      GetEntries(arr, uri, sel, arg, 0, url); 
    }
 public static void GetEntries (dat_arr arr, Uri uri, String sel, String [] arg, int add_entries, boolean url)
 { 
     engine_glue du = uiapp.du;
     boolean print = url && du.fDBG;
     // block records whether a debug block was opened, so that it is closed after the try, even
     // after an exception.
     boolean block = false;
     try
     { 
     	if (print) du.DebugDB("GetEntries", util.url_(uri) + " / " + Ass("add", add_entries));	
      	cur_util cu = new cur_util (uri, arg, sel);
      	String Sel = "";
      	if (print) 
      	{
      		int cnt = cu.cnt;
      		Sel += Apo("sel", sel) + " / " + n_(cnt);

      		if (cnt > 0) 
      			{ block = true;
      				du.DebugBlock("GetEntries", Sel, "", false, false); }
      		else  du.DebugExotic("GetEntries", Sel);
      	}
      	
     	 // Cleared first so that a null cursor leaves dA null.
     	 arr.dA = null;
     	
     	String names[];
       int na = 0;
       if (cu.cur != null) 
       {
       	 names = cu.cur.getColumnNames(); na = Len(names);   
       	 arr.dA = new dat_entry[na];
       	 // Placeholders with index -1 and empty values remain if the cursor has columns but no
       	 // rows.
       	 for (int i = 0; i < na; i++) { arr.dA[i] = new dat_entry();
           arr.dA[i].index = -1;
           arr.dA[i].value  = new String[0]; 
         }
       } else names = null;
       
       boolean first = true;
       STR b = Str();
       int i = 0;
       while (cu.CStep())
       {
         if (first) 
         { 
           first = false;
           for (int j = 0; j < na; j++)
           { arr.dA[j].index = j;
             // Sized once, on the first row: with cu.cnt 5 and add_entries 2 each column gets 7
             // slots; rows fill 0 to 4 and the last two are left for the caller.
             arr.dA[j].value  = new String[cu.cnt + add_entries];
           }  
           
           
           if (print) 
           { b.v = "";
             for (int j = 0; j < na; j++) CombineSl(b, names[j]); 
             du.DebugExotic("GetEntries", b.v, false); }   
         }
    
         b.v = "";        
         for (int j = 0; j < na; j++)
         { 
           String ss = to_empS(cu.cur.getString(j)); 
           CombineSl(b, ss);
           // Cell j of row i goes to column j at position i, with the same text appended to the
           // debug line.
           arr.set(j, i, ss); 
          
         }      
          
         if (print) du.DebugDB("GetEntries", nc_(cu.n) + b.v, false);
         i++;
       }     //step
     
     } catch (Exception e)  { du.DebugStack("GetEntries", e, true); }
     if (block) du.DebugEndBlock("GetEntries");
 };

 public static void GetIDEntries (dat_arr arr, Uri uri, String sel, String [] arg, boolean byURI)
 {
 	// With byURI, sel is appended to the URI as a path segment and no selection is passed;
 	// otherwise sel becomes an event_id selection on the base URI.
 	GetEntries(arr, byURI ? Uri.withAppendedPath(uri, sel) : uri, 
 	   byURI ? null : Ass("event_id", sel), arg, true);	
 }

}
