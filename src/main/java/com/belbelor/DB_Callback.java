/*
 * Holds long handles named after session, key, item, buffer and debug operations, along with
 * counters, flags and a version field. Nothing in the class reads them; the only write is the
 * second constructor storing thisCB. CalendarAccount.Rearrange passes a fresh instance with every
 * field still zero to TAIF.
 */
package com.belbelor;

public class DB_Callback {
    public long thisCB = 0;
    public long thisBase;
    public boolean allow_DLL;
    public short dbgFlags;
    public long OpenSession, CloseSession, SessionStep;
    public long SetStringMode;
    public long SetTextMode;
    public long SetTimeMode;
    public long OpenSessionKey, OpenKeyByPath, OpenSubkey, CloseKey, DeleteSubkey;
    public long ReadNextItem, InsertItem, UpdateItem, MoveItem, DeleteItem;
    public long ReadSyncMLBuffer, WriteSyncMLBuffer;
    public long StartDataRead, StartDataWrite, EndDataRead, EndDataWrite;
    public long SetValue, GetValue, GetValueByID, SetValueByID, GetKeyID, GetValueID, ReadItem;
    public long cContext, gContext, mContext, sContext, DB_DbgBlock, DB_DbgEndBlock, DB_DbgPuts, DB_DbgExotic;
    public int lCount, logCount;

    public long DB_DbgEndThread;
    public long cbRef;
    public short cbVersion;
    public long jRef;
    public long InitEngineCB;
    public long InitEngineXML;
    public long InitEngineFile;
    public long ReadNextItemAsKey;
    public long ReadItemAsKey;
    public long InsertItemAsKey;
    public long UpdateItemAsKey;

    public long SDK_Interface_size;

    /**
     * Leaves every field at the language default of zero or false, thisCB included.
     */
    public DB_Callback() {
    }

    public DB_Callback (long thisCB) {
        this.thisCB = thisCB;
    }
}
