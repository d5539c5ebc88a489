/*
 * Reads one event row from the content resolver into the inherited ee buffer; its write, delete,
 * transaction and change-tracking overrides do no work and report 0. Dat(path, iidey) queries
 * path/iidey with evtPROJ and copies the first row's columns into ee through the oo offsets and
 * oDatInd. It then lets ee compute its derived fields. It returns 0 when a row was read and 404
 * when the query found none. It returns 420 when the query threw or gave a null cursor, and then
 * raises uiapp.fBreak and uiapp.fMem.
 */
package com.belbelor.android;

import android.database.Cursor;
import android.net.Uri;

import com.belbelor.Entry;
import com.belbelor.INT;
import com.belbelor.STR;
import com.belbelor.debug_calls;
import com.belbelor.list_Entry;
import com.belbelor.uiapp;

public class event_entry_dat extends eng_entry {
    private static final String TAG_C = "event_entry_dat";

    private static String TAG_S(String method) {
        return TAG_C + "." + method;
    }

    public event_entry_dat(debug_calls ref_d) {
		super(ref_d);
	}

    @Override public short BeginX(String dbAccount) {return 0 ;}
    @Override public short EndX(String dbAccount) {return 0 ;}

    @Override
	public short EndU(String iID, boolean del) {return 0 ;}

    @Override
	public short StartR() {return 0 ;}

    @Override
	public short EndW() {return 0 ;}

    @Override public int Del(String evID,String uID,String accountN) {
        int rval = 0 ;
        return rval ;
    }

	@Override
	public short ChangeTracker(String dbAccount, boolean current) {
        return 0 ;
	}

	/**
	 * off is a logical offset from oo, and oDatInd maps it to the cursor column index, so both
	 * must describe the same projection.
	 */
	private String KDat(Cursor record, int off) {return util_dat.Dat(record,oDatInd[off]);}
	private boolean KDatBo(Cursor record, int off) {return util_dat.DatBo(record,oDatInd[off]);}
	private int KDatI(Cursor record, int off) {return util_dat.DatI(record,oDatInd[off]);}
	private long KDatL(Cursor record, int off) {return util_dat.DatL(record,oDatInd[off]);}

    private short Dat(Cursor record) {
        // from oo.
        ee.mORG = KDatL(record, oo.origTIM);
        ee.allDay_ORG = KDatBo(record, oo.origAllDay);

        ee.mBEG = KDatL(record, oo.dtstart);
        ee.mEND = KDatL(record, oo.dtend);

        // The duration stays local and reaches ee only through Dat_DT, which runs last so every
        // raw field is already in ee.
        String duration = KDat(record, oo.duration);

        ee.sum = KDat(record, oo.sum);

        ee.vis = KDatI(record, oo.vis);

        ee.transp = KDatI(record, oo.transp);

        ee.dsc = KDat(record, oo.dsc);
        ee.loc = KDat(record, oo.loc);

        ee.eventTZ = KDat(record, oo.eventTZ);
        ee.allDay = KDatBo(record, oo.allDay);

        ee.rrule = KDat(record, oo.rrule);

        ee.status = KDatI(record, oo.evSTAT);

        // calculated
        ee.Dat_DT(duration,false);

        return 0 ;
    }

	@Override public short Dat (String path, String iidey) {
		Cursor mCu = null;
		boolean mem = false;
		try {
			Uri uri = Uri.withAppendedPath(Uri.parse(path), iidey);

			mCu = util_base.appResolver.query(uri, evtPROJ, null, null, null);
		} catch (Exception eCu) {
			d.DebugStack("ReadFields", eCu);
			mem = true;
		}

		// Remains 420 unless a cursor is obtained. If the query throws, mCu stays null, mem is set
		// and the else branch raises the flags.
		short rval = 420;
		if (mCu != null && !mem) {
			if (mCu.moveToFirst()) {
                rval = Dat(mCu) ;
			} else
				rval = 404; // no such elem
			
			mCu.close();
			mCu = null;
		} else {
			d.DebugDB("ReadFields", "forcedBreak: " + Apo("iID",iidey));
			if(mCu != null) mCu.close() ;
			uiapp.fBreak = uiapp.fMem = true;
		}

		return rval;
	}

	@Override 
public short Dat(String db_Account, STR iidey, Entry[] KEYS, Entry[] key, boolean del, boolean BIN, INT binLen) {
	String method = TAG_S("ToDat");
    uiapp.du.DebugDB(method,Apo(db_Account) + " / "  + iID_(iidey) + " " + Bo("readNext",BIN)) ;
    return 0 ;
}

	@Override 
public short ToDat(String db_Account, STR iidey, list_Entry _EN, boolean ins) {
    String method = TAG_S("ToDat");
	uiapp.du.DebugDB(method,Apo(db_Account) + " / "  + Apo(iidey) + " " + Bo("insertMode",ins)) ;
	return 0 ;
}

	@Override 
	public short fill(int mode) {
    return 0 ;
}

}
