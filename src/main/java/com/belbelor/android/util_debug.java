/*
 * Extends ds_virtual with test helpers for one datastore: time comparisons that clear cOK and log
 * on a mismatch, and a new-ID counter kept in a file. The constructor resolves per-datastore
 * names, with a null datastore mapping to "main", and the counter file name is derived from that
 * name. CreID updates fNewID through SDK_util.CreID, and SavID writes it back under the same file
 * name.
 */
package com.belbelor.android;

import com.belbelor.DB_Callback;
import com.belbelor.SDK_util;
import com.belbelor.datastore;
import com.belbelor.ds_virtual;

public class util_debug extends ds_virtual
	{
	// -----------------------------------------------------------------------------------
	public db_info  fDSi  ;
	public String   fDSName;
	private String   nm_NID;

	public util_debug (String dsN_, DB_Callback   DB, datastore DS) {
		super  (dsN_, DB, DS);
		assign (DS);
		}
	private void assign (datastore DS) {
		boolean ddN = DS != null;
		// DS.dbN must be a valid index into db_info.fDBi.
		fDSi       = ddN ? db_info.fDBi [DS.dbN] : null;
		fDSName    = ddN ? DS.dsName : "main";
		// For example, dsName "tasks" gives "tasks_NID.txt", and a null datastore gives
		// "main_NID.txt".
		nm_NID     = fDSName+ "_NID.txt";
		}
	// -----------------------------------------------------------------------------------
	// comparison functions incl. check of time
	// -----------------------------------------------------------------------------------
	public void cmpT      (int ln, String txt,                 long date1,             long date2,             long tol)
		{// check times with tolerance tol
		// For example, date1 1000, date2 1500 and tol 400 give a diff of 500, which is above 400,
		// so cOK is cleared and both times are logged.
		long diff = Abs (date1 - date2);
		if (diff > tol)
			{cOK = false;
			DebugInd (ln, txt + " " + TL(date1) + " / " + TL(date2), true);
			}
		}
	public void cmpT  (int ln, String txt, tzTime date1, tzTime date2)
		{cmpT (ln, txt,       date1, date2, true);
		}
	/**
	 * Equal times return at once. Otherwise, with detail the verdict is left to cmpS on the
	 * printed forms, and without it cOK is cleared directly. The fDBG log runs in either case.
	 */
	public void cmpT  (int ln, String txt, tzTime date1, tzTime date2, boolean detail)
		{if      (tzTime.eq    (date1, date2))return;
		// time difference
		if      (fDBG)
			{DebugInd (ln, txt + " " + TT(date1) + " / " + TT (date2), detail);
			}
		// diff of print repr
		if       (detail)
			{cmpS  (ln, txt, tzTime.dispE (date1), tzTime.dispE (date2));
			}
		else cOK = false;
		}
	// -----------------------------------------------------------------------------------
	private void DebugNewID     (String txt)
		{DebugDB (txt, Apo (nm_NID) + ": " + Ass ("fNewID", fNewID));
		}
	// ===============================================================================
	public  int  CreID (int newID_)
		{Time_BEGIN ("CreID")          ;
		// SDK_util.CreID gets the file name, the current value and the requested id, and its
		// result replaces fNewID.
		fNewID = SDK_util.CreID (nm_NID, fNewID, newID_);
		if      (fDBG)
			DebugNewID ("CreID");
		Time_END ("CreID")    ;
		return     fNewID;
		}
	protected void SavID  ()
		{SDK_util.SavID (nm_NID, fNewID);
		if      (fDBG)
			DebugNewID ("SavID");
		}
	/**
	 * Holds -1 until CreID sets it. SavID writes whatever value is held.
	 */
	protected int fNewID = -1;
	}
