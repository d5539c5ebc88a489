/*
 * Keeps a small key-value store, cached in the static pDB and saved to the SAV file as one
 * "key:value" line per entry, and provides the line-file reading and writing it relies on.
 * V_DB_Read, V_DB_Write and inc_cnt use pDB only between P(sema) and V(sema), and they load it
 * through Get_pDB. Each V_DB_Write that adds or changes a value bumps the "cnt" entry. L_Write
 * writes through a "_SV" side file that is renamed over the target, and L_Read falls back to that
 * side file when the target is missing. L_Sync_W builds up a sync text either directly in its file
 * or in fTSyncStr.
 */
package com.belbelor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Semaphore;

public class SDK_rw extends SDK_util {

	private static String SAV= "sysynclib_sav.txt";
	/**
	 * Cached entries. When this is null or empty, Get_pDB reloads it from SAV. Changes stay in
	 * memory until Put_pDB runs or V_DB_Write is called with fPut set.
	 */
	private static list_Entry pDB;
	public static Semaphore sema= Init();
	public static String fTSyncPrep="";
	public static String fTSyncFile="", fTSyncLast="";
	public static String fTSyncStr="";

	public static void Reset_pDB() {
		P(sema);		
		pDB= null;
		V(sema);
	}
	
	/**
	 * This method does not touch sema itself; the callers in this class call it between P(sema)
	 * and V(sema). A missing or empty SAV file gives an empty list, which is seeded with "cnt"="0"
	 * so that inc_cnt has an entry to bump.
	 */
	public static list_Entry Get_pDB() {
		if ( pDB==null || pDB.empty() )
		 pDB= L_ReadP(SAV, true, false);
 	    if ( pDB.empty() )
		 pDB.insert( new Entry("cnt", "0") );
		
		return pDB;
	}
	
	public static void Put_pDB() {
		L_WriteP(SAV, pDB, true, false);
	}
	
	/**
	 * Turns a file path into a short DB key. The data-path prefix and the ".txt" end are passed to
	 * CutBegin and CutEnd, and "deviceID" and "version" are stored as "dev" and "ver".
	 */
	private static String AdaptKey(String sKey) {
		String s= CutEnd(CutBegin(sKey, setup.myDatPath()+File_separator), ".txt");
		if ( eq(s, "deviceID") )
		 s= "dev";
		if ( eq(s, "version") )
		 s= "ver";
		return s;
	}

	/**
	 * The time flag is passed on as debug, so it only switches the extra logging; the text is
	 * added without ending the sync.
	 */
	public static void L_Sync(String s, boolean time) {
		L_Sync_W(fTSyncFile, s, false, time);
	}

	public static void L_Sync_W(String s, boolean end, boolean debug) {
		L_Sync_W(fTSyncFile, s, end, debug);
	}

	public static void L_Sync_W(String file, String s, boolean end, boolean debug) {
		if ( empty(file) ) return;
		
		list_STR ls= null;
		
		if ( debug ) {
         Time_BEGIN("L_Sync_W d", null);
		 Log_t("L_Sync_W", file+": "+Apo(s));
		 Time_END("L_Sync_W d", null);
		}
       Time_BEGIN("L_Sync_W", null);
        // While during.T_P_O() holds, each piece goes straight into the file: the file is reread
        // and s is glued onto its last line, so lines "a","bc" plus "d" become "a","bcd". A
        // missing or empty file has no last line, so s is not added to it.
        if ( during.T_P_O() ) {
		 ls= L_Read(file);
		 if ( ls==null ) ls= new list_STR();
		
         // append s to the last line
         for (list_STR lsi= ls; lsi.hasNext(); ) {
           String line= lsi.next().v;
		   if ( !lsi.hasNext() ) {
		    lsi.remove();
		    lsi.insert(line + s);
		    break;
		   }
         }
        } else {
		 // Otherwise the pieces pile up in memory, and only a call with end set turns them into a
		 // one-line list. fTSyncStr is not cleared here.
		 fTSyncStr+=s;
		 if ( end ) {
		  ls= new list_STR();
		  ls.insert(fTSyncStr);
		 }
        }
       Time_END("L_Sync_W", null);

		// Writes directly, with no _SV step. An empty list makes L_Write delete the file. On end,
		// the same text is also written to fTSyncLast.
		if ( end || during.T_P_O() ) {
         Time_BEGIN("L_Sync_W w", null);
	 	 L_Write(file, ls, null, false, true, false);
		
		 if ( end ) { 
	 	  L_Write(fTSyncLast, ls, null, false, true, false);
          Log_t("L_Sync_W", Apo(file));
		 }
       Time_END("L_Sync_W w", null);
		}
	}
	
	/**
	 * A stored non-empty value wins, and a stored empty value yields sDflt. A missing key stores
	 * sDflt with mode 'r' and returns it; for example, with no "x" and default "5", x=5 is stored
	 * and "5" is returned. A missing key with a null default returns null.
	 */
	public static String V_Read(String sKey, String sDflt, boolean std) {
		if ( empty(sKey) )
		 return sDflt;
		
		if ( std )
		 sKey= setup.myDatSubPath(sKey);
		
		String s= V_DB_Read(sKey);
		if ( s!=null ) {
		 sDflt= (!empty(s) ? s : sDflt);
		} else if ( sDflt!=null )
		 V_DB_Write(sKey, sDflt, 'r');
		else
		 sDflt= s;

		return sDflt;
	} 

	private static void LogLine(String f, String file, String line, String lead) {
		if ( SameBegin(line, (lead!=null ? lead+";" : lead)) )
		 Log_t(f, Apo(file) + ": " + Apo(line) );
	}
	
	
	public static list_STR L_Read(String file) {
		return L_Read(file, false, false);
	}
	
	public static list_STR L_Read(String file, boolean std, boolean fDBG) {
		return L_Read(file, null, std, fDBG);
	}
	
	/**
	 * Returns null for an empty file name, for a read error, or for a file with no lines, because
	 * ls is only created when the first line is read.
	 */
	public static list_STR L_Read(String file, String lead, boolean std, boolean fDBG) {
		if ( fDBG )
		 Log_t("L_Read", Apo(file)+" / "+Apo(lead) );
		
		if ( empty(file) ) return null;
		
		if ( std )
		 file= setup.myDatSubPath(file);
		
		// Falls back to the side file that L_Write writes before its rename step.
		if ( !FileFound(file) )
		 file= file+"_SV";
		
		if ( fDBG )
		 Log_t("L_Read", Apo(file));
		
		boolean ok= false;
		
		list_STR ls= null;
		try {
			BufferedReader bR= new BufferedReader(new FileReader(file), 4096);
			String line;
			int i=0;
			try {
			while ( (line= bR.readLine())!=null ) {
			 ++i;
		     if ( ls==null ) ls= new list_STR();
			 ls.insert(line);
			}
			} finally {
			bR.close();
			}
			if ( fDBG )
			 Log_t("L_Read", ic_(i)+list_STR.size(ls)+" done");
			ok= true;
		} catch (IOException e) {
			if ( fDBG )
			 uiapp.du.DebugStack("L_Read", e, true);
		}
		
		if ( fDBG )
		 Log_t("L_Read", Apo(file)+" "+ok_(ok));
			
		return ls;
	}

	/**
	 * Never returns null; an unreadable file gives an empty list.
	 */
	public static list_Entry L_ReadP(String file, boolean std, boolean fDBG) {
		list_Entry lE= new list_Entry();
		
		list_STR ls= L_Read(file, std, fDBG);
		if ( ls==null ) return lE;
		
		for (STR aLine : ls.li) {
		 String line= aLine.v;
	     // Splits each line at its first colon, so "url:a:b" gives key "url" and value "a:b".
	     // Lines with no colon, lines starting with a colon, and keys beginning with "null" are
	     // skipped.
	     int i= line.indexOf(":");
		 if ( i<=0 ) continue;
		 String sKey= SubStr(line, 0, i);
		 if ( SameBegin(sKey, "null") ) continue;
		 String sValue= SubStr(line, ++i);
		 lE.insert( new Entry(sKey, sValue, 'f') );
		}
		return lE;
	}
	
	/**
	 * Runs AdaptKey on the key, then a linear search under sema; it returns the first matching
	 * value, or null when the key is absent.
	 */
	public static String V_DB_Read(String sKey) {
		if ( empty(sKey) )
		 return null;
		
		sKey= AdaptKey(sKey);
		Entry e= null;
		P(sema);
	    Get_pDB();
	    for (Entry aEntry : pDB.li) {
         if ( eq(aEntry.key, sKey) ) {
          e= aEntry;
          break;
         }
	    }
		V(sema);
		return (e!=null ? e.value : null);
	}

	public static void L_Write(String file, list_STR ls) {
		L_Write(file, ls, null, false, false, false);
	}
	
	public static void L_Write(String file, list_STR ls, boolean std, boolean fDBG) {
		L_Write(file, ls, null, std, false, fDBG);
	}
	
	/**
	 * Unless direct is set, the lines go to file+"_SV", which then replaces file by a delete and a
	 * rename. A null or empty list instead deletes the file and any side file. An IOException
	 * leaves ok false.
	 */
	public static void L_Write(String file, list_STR ls, String lead, boolean std, boolean direct, boolean fDBG) {
		if ( std )
		 file= setup.myDatSubPath(file);
		
		String f= file+(!direct ? "_SV" : "");
		BufferedWriter bW;
		boolean ok= false;
		try {
			if ( ls!=null && !ls.empty() ) {
			 bW= new BufferedWriter(new FileWriter(f), 4096);
			 try {
			 for (STR aLine : ls.li) {
			  bW.write(aLine.v);
			  bW.newLine();
			  if ( fDBG )
			   LogLine("L_Write", f, aLine.v, lead);
			 }
			 } finally {
			 bW.close();
			 }
			 if ( !direct ) {
		      DeleteFile(file);
			  new File(f).renameTo(new File(file));
			 }
			 ok= true;
			} else {
			 DeleteFile(file);
			 if ( !direct )
			  DeleteFile(f);
			}
		} catch (IOException e) {
		}
		if ( fDBG )
		 Log_t("L_Write", Apo(file)+" "+Bo("ok", ok) );
	}
	
	/**
	 * Turns the entries into lines with disp(), leaving out empty entries, and writes them through
	 * the side-file path. Any exception is logged by its message.
	 */
	public static void L_WriteP(String file, list_Entry lE, boolean std, boolean fDBG) {
		try {
		 list_STR ls= new list_STR();
		 for (Entry anEntry : lE.li)
		  if ( !anEntry.empty() ) {
		   ls.insert( anEntry.disp() );
		  }
		 L_Write(file, ls, std, fDBG);
		
		} catch (Exception e) {
		 Log_t("L_WriteP", e.getMessage());
		}
	}
	
	/**
	 * Increments the stored "cnt" value and returns it, or returns 0 when no "cnt" entry exists.
	 * It takes sema itself.
	 */
	private static int inc_cnt() {
		int cnt= 0;
		STR key= Str("cnt");
		P(sema);
		Get_pDB();
	    for (Entry aEntry : pDB.li) {
	     if ( aEntry.is_key(key) != null ) {
	      cnt= atoi(aEntry.value);
		  cnt++;
		  aEntry.value= ""+cnt;
		  break;
		 }
	    }
		V(sema);
		return cnt;
	}
	
	public static void V_DB_Write(String sKey, String sValue, char mode) {
		V_DB_Write(sKey, sValue, mode, false);
	}
	
	public static void V_DB_Write(String sKey, String sValue, char mode, boolean fPut) {
		// Empty keys and keys starting with custom.sd_dl() are never stored.
		if ( empty(sKey) || SameBegin(sKey, custom.sd_dl()) ) 
		 return;
		
		String sKeyAdapted= AdaptKey(sKey);
		STR key= Str(sKeyAdapted);
		Entry e= null;
		// Stays true for a new key, so an insert counts as a change just like a changed value.
		boolean differ= true;
		P(sema);
		Get_pDB();
	    for (Entry aEntry : pDB.li) {
	     if ( aEntry.is_key(key) != null ) {
	      e= aEntry;
	      differ= (!eq(aEntry.value, sValue));
		  aEntry.value= sValue;
		  break;
	     }
	    }
	    
	    if ( e==null ) {
	     e= new Entry(sKeyAdapted, sValue, mode);
	     pDB.insert(e);
	    }
	    
	    // The save happens before cnt is bumped, so the file gets the new value but the old count.
	    if ( fPut ) Put_pDB();
		
		V(sema);
		
		// inc_cnt runs after V(sema) because it makes its own P(sema) call. Writing ver=2 over
		// ver=2 leaves cnt as it is, while writing it over ver=1 raises cnt by one.
		if ( !differ )
		 return;
				
		inc_cnt();
	}
}
