/*
 * An eng_entry whose only real work is reading one record by id from a content URI. Dat(cUri,iID)
 * appends the id to the URI and queries with evtPROJ. A query exception or a null cursor is
 * logged, sets uiapp.fBreak and uiapp.fMem, and returns 420. An empty result returns 404;
 * otherwise the row reader returns 0, and the cursor is closed on every path. The remaining
 * overrides return 0, some after logging their arguments.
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

public class task_entry_dat extends eng_entry {

    private static final String TAG_C = "event_entry_dat";
    private static String TAG_S(final String f) { return TAG_C + "." + f; }

    @Override public short StartR() {
        return 0; }
    
    public task_entry_dat(debug_calls fDU) { super(fDU); }
    
    /**
     * Status 420 means no usable cursor, 404 means no row, and 0 comes from the row reader.
     */
    public short Dat(String cUri, String iID) {
        Cursor cursor = null;
        boolean fS = false;
        try {
            Uri uri = Uri.withAppendedPath(Uri.parse(cUri), iID);
            cursor = util_base.appResolver.query(uri, evtPROJ, null, null, null);
        } catch (Exception e) {
            d.DebugStack("ReadFields", e);
            fS = true; }
        if(cursor == null || fS) { d.DebugDB("ReadFields", "forcedBreak: " + Apo("iID",iID));
                                 // The cursor is closed here too, because the failure branch can
                                 // be reached with a cursor already obtained.
                                 if(cursor!=null) cursor.close();
                                 uiapp.fBreak=true; uiapp.fMem=true;
                                 return 420; }
        short nErr = cursor.moveToFirst() ? Dat(cursor) : 404;
        cursor.close();
        return nErr; }

    @Override public short fill(int nCnt) { return 0; }
        
    /**
     * Logs the LUID, id and insert mode, then reports 0.
     */
    @Override public short ToDat(String cLUID, final STR cID, final list_Entry d, boolean fIns) {
        String tag=TAG_S("ToDat");
        uiapp.du.DebugDB(tag, Apo(cLUID) + " / " + iID_(cID) + " " + Bo("insertMode",fIns));
        return 0; }

    @Override public int Del(final String pLUID, String pField, final String pKey) {
        return 0; }
        
    /**
     * Logs under the ToDat tag with the fMatch flag, then reports 0.
     */
    @Override public short Dat(final String cLUID, STR cID, Entry[] DE, Entry[] vEntry, boolean fField, boolean fMatch, INT iCount) {
       	String tag=TAG_S("ToDat");
       	uiapp.du.DebugDB(tag, Apo(cLUID) + " / " + iID_(cID) + " " + Bo("readNext", fMatch));
        return 0; }
        
     /**
      * Row reader used by Dat(cUri,iID); it returns 0 for any cursor.
      */
     private short Dat(Cursor fCs) { return 0; }
     
     @Override public short ChangeTracker(final String iCal, boolean fSet) {
        return 0; }

    public short BeginX(String cApp) { return 0; }
    public short EndW()  { return 0; }
    public short EndX(String cApp) { return 0; }
    public short EndU(String msg,boolean fX) { return 0; }
    }
