/*
 * Abstract base that connects a datastore to Android `Cursor` rows for reading and to
 * `ContentValues` for writing. ReadNext walks `fCur` through the cursors in `fRN_Array`, skips
 * rows whose ID is empty or repeats the previous one, and counts progress in dsCnt/dsNth against
 * dsTot. Read finds the row for a requested ID and then calls the abstract ReadFields, while
 * Insert, Update and Delete route to UpdateFields and DeleteFields, turning exceptions into status
 * codes. Item trees are built as `dat_elem` lists with `dat_leaf` children through InsertElem,
 * AddOrdered and CreateLeaf. EndW closes every cursor, so it ends both reading and writing.
 */
package com.belbelor.android;

import android.content.ContentValues;
import android.database.Cursor;

import com.belbelor.DB_Callback;
import com.belbelor.ItemID;
import com.belbelor.SDK_time;
import com.belbelor.STR;
import com.belbelor.VAR_String;
import com.belbelor.VAR_int;
import com.belbelor.VAR_module;
import com.belbelor.datastore;
import com.belbelor.list_util;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.tokens;
import com.belbelor.uiapp;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

public abstract class ds_bridge extends util_debug {
  /**
   * Cursor that every reader overload without a cursor argument uses; NextCursor moves it through
   * `fRN_Array`, and CloseCursor sets it to null.
   */
  public Cursor fCur;

  /**
   * When true, NextCursor, ReadNext and EndW's caller paths leave cursors open instead of closing
   * them, and Read searches the cursor rows for a requested ID.
   */
  protected boolean fCur_prep = false;

  /**
   * ID that ReadNext returned last; rows carrying the same ID are skipped, and it is reset to ""
   * when a walk starts at dsCnt 0.
   */
  public String fLastID = "";

  /**
   * Target of the ToDat/ToDatL overloads that take no ContentValues.
   */
  protected ContentValues fCV;

  protected String fRD_ID;

  /**
   * AddOrdered inserts into `fRD_dat` sorted by mimeN, and InsertElem appends to `fUP_dat`.
   */
  protected LinkedList<dat_elem> fRD_dat, fUP_dat;

  /**
   * Element that CreateLeaf appends leaves to; InsertElem and AddOrdered replace it.
   */
  protected dat_elem fActM;

  /**
   * `fIndM` is the array index that the short CreateLeaf and Eng_ToLeaf forms use; `fIIndex` is
   * the fallback index GetID uses when the name lookup gives zero or less.
   */
  protected int fIndM, fIIndex = -1;

  /**
   * When true, CreateLeaf refuses a leaf whose non-negative ID already appears in `fActM`.
   */
  protected boolean fMergeM;

  /**
   * Cursors read one after another; `fRN_n` is the position of the one currently in `fCur`.
   */
  public Cursor[] fRN_Array = null;

  public int fRN_n = 0;

  /**
   * SetStatus reports 1 for true and 2 for false.
   */
  protected boolean isChanged = false;

  protected boolean fAllDeleted = false;

  /**
   * Tables indexed by field number: `oDatKey` gives the column name for writes, and `oDatInd`
   * gives the cursor column index for the K* readers.
   */
  public String[] oDatKey = null;

  public int[] oDatInd = null;

  protected ds_bridge(DB_Callback aCB, datastore ds) {
    super("", aCB, ds);
    assign(false);
  }

  protected ds_bridge(String aPlugin, datastore ds) {
    super(aPlugin, null, ds);
    assign(true);
  }

  protected ds_bridge(VAR_module aMod) {
    super(aMod.module.plugin, aMod.module.aCB, aMod.module.ds);
    assign(false);
  }

  /**
   * Only the plugin constructor passes true; it sets the callback's dbgFlags to -1.
   */
  private void assign(boolean aDBG) {
    if (aDBG)
      fCB.dbgFlags = -1;
  }

  private int Len(Cursor[] aCCC) {
    return aCCC == null ? 0 : aCCC.length;
  }

  public void disp_dsTot() {
    String S = "";
    if (dsVis > 0)
      S = " / " + Parans(Ass("# vis", dsVis));
    DebugDB("StartDataRead", Parans(fDS.dsName) + " " + Ass("# of DB", Len(fRN_Array)) + " / "
        + Ass("# of DB entries", dsTot) + S, true);
  }

  /**
   * The base start only dispatches "StartDataRead"; StartRR calls this after its permission check.
   */
  public short StartR(String aRemoteUri, String aSessionID) {
    return dsp("StartDataRead");
  }

  @Override
  public short StartRR(String aRemoteUri, String aSessionID) {
    {
      // A denied permission returns 10403 without starting the read; otherwise the call falls
      // through to StartR.
      boolean aDenied = util_perm.Denied("StartRR", fDS, true);
      Log_t("StartRR", fDSName + ": " + Bo("denied", aDenied));
      if (aDenied)
        return 10403;
    }
    return StartR(aRemoteUri, aSessionID);
  }

  @Override
  public short EndW(boolean aAbort, VAR_String aUserMsg) {
    atBridge = true;
    if (fDBG)
      DebugDB("EndDataWrite", fDS.cN_cX());

    atBridge = false;

    // Without an array only `fCur` is closed. With one, each cursor is loaded into `fCur` and
    // closed in turn, so `fCur` ends null.
    if (fCur_prep || fRN_Array != null) {
      int i, n = Len(fRN_Array);
      if (n == 0)
        CloseCursor(-1);
      else
        for (i = 0; i < n; i++) {
          fCur = fRN_Array[i];
          CloseCursor(i);
        }
    }

    // The message and the return value are the same whatever aAbort is.
    aUserMsg.value = "<unused>";
    if (fDBG)
      DebugDB("EndDataWrite", Bo("success", aAbort));
    return 0;
  }

  public void ds_reset() {
    dsCnt = dsNth = dsTot = dsVis = 0;
    // -1 makes totItems fall back to dsVis or dsTot.
    rawTot = -1;
  }

  protected int GetID(int aMime, int aArr, String aKey) {
    if (aArr >= 0)
      oDatKey[aArr] = aKey;
    return aArr;
  }

  /**
   * The looked-up ID is replaced by `fIIndex` when it is zero or less and `fIIndex` is set. For
   * example, a lookup giving -1 with `fIIndex` 3 stores aKey in oDatKey[3] and returns 3.
   */
  protected int GetID(int aMime, String aInd, String aKey) {
    int Arr = GetValueID(aInd);
    if (Arr <= 0 && fIIndex >= 0)
      Arr = fIIndex;
    GetID(aMime, Arr, aKey);
    return Arr;
  }

  // fCur DB data read functions
  protected String Dat(int aIndex) {
    return Dat(fCur, aIndex);
  }

  public String Dat(Cursor aCursor, int aIndex) {
    return util_dat.Dat(aCursor, aIndex);
  }

  public String KDat(int aIndex) {
    return KDat(fCur, aIndex);
  }

  /**
   * Reads through the `oDatInd` mapping; with oDatInd[2] = 5, KDat(2) returns column 5 of the
   * cursor.
   */
  protected String KDat(Cursor aCursor, int aIndex) {
    return Dat(aCursor, oDatInd[aIndex]);
  }

  protected String Dat(String aColumnName) {
    return Dat(fCur, aColumnName);
  }

  protected String Dat(Cursor aCursor, String aColumnName) {
    return util_dat.Dat(aCursor, aColumnName);
  }

  protected int DatI(int aIndex) {
    return DatI(fCur, aIndex);
  }

  protected int DatI(Cursor aCursor, int aIndex) {
    return util_dat.DatI(aCursor, aIndex);
  }

  protected int KDatI(int aIndex) {
    return KDatI(fCur, aIndex);
  }

  protected int KDatI(Cursor aCursor, int aIndex) {
    return DatI(aCursor, oDatInd[aIndex]);
  }

  protected int DatI(String aColumnName) {
    return DatI(fCur, aColumnName);
  }

  protected int DatI(Cursor aCursor, String aColumnName) {
    return util_dat.DatI(aCursor, aColumnName);
  }

  protected long DatL(int aIndex) {
    return DatL(fCur, aIndex);
  }

  protected long DatL(Cursor aCursor, int aIndex) {
    return util_dat.DatL(aCursor, aIndex);
  }

  protected long DatL(String aColumnName) {
    return DatL(fCur, aColumnName);
  }

  protected long DatL(Cursor aCursor, String aColumnName) {
    return util_dat.DatL(aCursor, aColumnName);
  }

  protected boolean DatBo(Cursor aCursor, int aIndex) {
    return util_dat.DatBo(aCursor, aIndex);
  }

  protected boolean KDatBo(int aIndex) {
    return KDatBo(fCur, aIndex);
  }

  protected boolean KDatBo(Cursor aCursor, int aIndex) {
    return DatBo(aCursor, oDatInd[aIndex]);
  }

  protected boolean DatBo(String aColumnName) {
    return DatBo(fCur, aColumnName);
  }

  protected boolean DatBo(Cursor aCursor, String aColumnName) {
    return util_dat.DatBo(aCursor, aColumnName);
  }

  /**
   * Empty data returns before anything is stored, so no zone name is set either. With fOlson the
   * zone is first converted through util_time.tzInfo.
   */
  protected void ToEngTZ(String aKey, String aData, String tz, boolean fOlson) {
    if (empty(aData))
      return;
    ToEng(aKey, aData);
    if (fOlson)
      tz = util_time.tzInfo(tz);
    SetTZName(aKey, tz);
    if (D())
      DebugDB("ToEng", Ass(aKey, new tzTime(aData, tz).disp()), fShowInfo);
  }

  protected void ToEngTZ(String aKey, tzTime tt, boolean fOlson) {
    ToEngTZ(aKey, tt.time, tt.tz, fOlson);
  }

  /**
   * Unlike the key form, this one stores the value even when it is empty.
   */
  protected void ToEngTZ(int aMime, int aArr, String aKey, String tz, boolean fOlson) {
    ToEng(aMime, aArr, aKey);
    if (fOlson)
      tz = util_time.tzInfo(tz);
    SetTZName(aMime, aArr, tz);
  }

  protected void ToEngTZ(int aMime, int aArr, tzTime tt, boolean fOlson) {
    ToEngTZ(aMime, aArr, tt.time, tt.tz, fOlson);
  }

  /**
   * Always returns the raw column value read through `oDatInd`; it is stored into the engine at
   * aOccur only when fOlson is true.
   */
  public String DatToEng(int aIndex, int aOccur, boolean fOlson) {
    String sData = KDat(aIndex);
    if (fOlson)
      ToEng(aIndex, aOccur, sData);
    return sData;
  }

  public String DatToEng(int aIndex, boolean fOlson) {
    return DatToEng(aIndex, 0, fOlson);
  }

  protected String EngTZ(String aKey) {
    return EngTZ(GetValueID(aKey));
  }

  public String EngTZ(int aIndex) {
    return EngTZ(aIndex, 0);
  }

  protected String EngTZ(int aIndex, int aOccur) {
    return GetTZName(aIndex, aOccur);
  }

  protected tzTime EngTZTime(String aKey) {
    return EngTZTime(GetValueID(aKey));
  }

  protected tzTime EngTZTime(int aIndex) {
    return EngTZTime(aIndex, 0);
  }

  /**
   * Pairs the engine value with the zone name stored at the same index and occurrence.
   */
  public tzTime EngTZTime(int aIndex, int aOccur) {
    return new tzTime(Eng(aIndex, aOccur), EngTZ(aIndex, aOccur));
  }

  // ContentValues Write
  protected void ToDat(int aIndex, String aValue) {
    // The field number is mapped to its column name through `oDatKey`, and the value goes into
    // `fCV`.
    ToDat(oDatKey[aIndex], aValue);
  }

  protected void ToDatL(int aIndex, long aValue) {
    ToDatL(oDatKey[aIndex], aValue);
  }

  protected void ToDat(ContentValues aCV, int aIndex, String aValue) {
    ToDat(aCV, oDatKey[aIndex], aValue);
  }

  protected void ToDatL(ContentValues aCV, int aIndex, long aValue) {
    ToDatL(aCV, oDatKey[aIndex], aValue);
  }

  protected void ToDat(String aKey, String aValue) {
    ToDat(fCV, aKey, aValue);
  }

  protected void ToDatBo(String aKey, boolean aValue) {
    // Booleans are written as a long through BoInt.
    ToDatL(aKey, BoInt(aValue));
  }

  protected void ToDatL(String aKey, long aValue) {
    ToDatL(fCV, aKey, aValue);
  }

  protected void ToDat(ContentValues aCV, String aKey, String aValue) {
    util_dat.ToDat(this, aCV, aKey, aValue);
  }

  protected void ToDatL(ContentValues aCV, String aKey, long aValue) {
    util_dat.ToDatL(this, aCV, aKey, aValue);
  }

  /**
   * The value is stored unchanged; fTZ_aware only affects how the debug line shows it.
   */
  protected void ToDatTA(String aKey, long aValue, boolean fTZ_aware) {
    if (fDBG)
      DebugDB("ToDatT", Ass(aKey, aValue) + " / "
          + Parans(tzTime.tzTime_utc(aValue, fTZ_aware).disp()));
    ToDatL(fCV, aKey, aValue);
  }

  protected void ToDatEN(String aKey, String aValue) {
    // The value passes through to_null before it is written.
    ToDat(aKey, to_null(aValue));
  }

  protected void ToDatTZ(String aKey, tzTime tT) {
    util_dat.ToDatTZ(this, fCV, aKey, tT);
  }

  /**
   * Copies one engine field into one column and returns the copied text.
   */
  protected String EngToDat(String aEngKey, String aDatKey) {
    String S = Eng(aEngKey);
    ToDat(aDatKey, S);
    return S;
  }

  protected abstract short UpdateFields(ItemID gID, boolean newItem, boolean fInsert);

  protected abstract short DeleteFields(ItemID gID);

  protected abstract short ReadFields(ItemID gID, boolean fName);

  /**
   * The new element is appended to `fUP_dat` and becomes `fActM`, and its data ID becomes `fIndM`,
   * so the following short CreateLeaf calls use it as their array index.
   */
  protected void InsertElem(int aMimeN, int aDat_ID) {
    fActM = new dat_elem(aMimeN, 0, aDat_ID);
    fUP_dat.add(fActM);
    fIndM = aDat_ID;
  }

  /**
   * An empty value with no BLOB adds nothing and returns false. In merge mode a leaf with a
   * non-negative ID already present is dropped, while negative IDs are always appended.
   */
  protected boolean CreateLeaf(int aID, int aArr, String aValue, byte[] aBLOB) {
    if (empty(aValue) && aBLOB == null)
      return false;

    if (fMergeM && aID >= 0) {
      for (dat_leaf D : fActM.leaf_hd) {
        if (aID == D.l_ID)
          return false;
      }
    }
    fActM.leaf_hd.add(new dat_leaf(aID, aArr, aValue, aBLOB));
    return true;
  }

  protected void CreateLeaf(int aID, String aValue) {
    CreateLeaf(aID, fIndM, aValue, null);
  }

  protected void CreateLeaf(int aID, int aValue) {
    CreateLeaf(aID, "" + aValue);
  }

  protected void CreateLeaf(int aID, long aValue) {
    CreateLeaf(aID, "" + aValue);
  }

  protected void Eng_ToLeaf(int aEdit_ID, boolean aOld) {
    // The aOld flag is passed to Eng unchanged, and `fIndM` supplies the array index.
    CreateLeaf(aEdit_ID, Eng(aEdit_ID, fIndM, aOld));
  }

  protected void Eng_ToLeaf(int aEdit_ID) {
    CreateLeaf(aEdit_ID, Eng(aEdit_ID, fIndM, false));
  }

  protected boolean OldFormat() {
    String S = Eng("FVERSION");
    // The format counts as old only when FVERSION equals "vtodoz10" exactly.
    boolean b = eq(S, "vtodoz10");
    if (fDBG)
      DebugDB("OldFormat", Apo("fversion", S) + " " + Bo("old", b));
    return b;
  }

  /**
   * Scans `fRD_dat` up to the first element with a greater mimeN; i becomes the insert position
   * and n counts same-mime elements before it.
   */
  protected void AddOrdered(int aMime_ID, int aItem_ID, int iind) {
    int i, n;
    list_util<dat_elem> U = new list_util<dat_elem>(fRD_dat);
    // With mimes [1,1,3] and aMime_ID 1, the loop counts n=1 and then n=2 and breaks at i=2, so
    // the new element goes at position 2 with index 2 when iind ≤ 0. If no mimeN is greater, i
    // ends at the list size and the element is appended. `fActM` points at scanned elements until
    // it is replaced.
    for (i = n = 0; U.hasNext(); i++) {
      fActM = U.next();
      if (fActM.mimeN > aMime_ID)
        break;
      if (fActM.mimeN == aMime_ID)
        n++;
    }
    if (iind <= 0)
      fActM = new dat_elem(aMime_ID, aItem_ID, n);
    else
      fActM = new dat_elem(aMime_ID, aItem_ID, iind);
    U.insert(i, fActM);
  }

  // Placeholder names that count as no name
  protected boolean Is_Unk(String aName) {
    return eq(aName, "---") || eq(aName, "<unnamed>");
  }

  // True if the name element holds no real name; optionally removes that element
  protected boolean Is_UNNAMED(LinkedList<dat_elem> aD_hd, boolean aLeaf) {
    // Only the first element with mimeN 1 is examined. Any leaf with ID 1 or 7 holding a
    // non-placeholder value makes the result false; otherwise it is true and the element is
    // removed when aLeaf is set. A list with no such element gives false.
    list_util<dat_elem> U = new list_util<dat_elem>(aD_hd);
    while (U.hasNext()) {
      dat_elem E = U.next();
      if (E.mimeN != 1)
        continue;
      for (dat_leaf L : E.leaf_hd) {
        int aID = L.l_ID;
        if ((aID == 1 || aID == 7) && !Is_Unk(L.l_Value))
          return false;
      }
      if (aLeaf)
        U.remove();
      return true;
    }
    return false;
  }

  protected String MimeName(int aMime_ID) {
    // The base returns "", so DispTree shows only the numeric mime unless an override names it.
    return "";
  }

  public void DispTree(LinkedList<dat_elem> aDat, ItemID gID, char aCh, String aStr) {
    if (!fDBG)
      return;
    String S = gID.item;
    DebugBlock("DispTree", Parans(S == null ? "???" : S) + " " + aCh + " " + aStr);
    for (dat_elem dE : aDat) {
      // Deleted elements and their leaves are logged with the flag false.
      boolean fOK = !dE.del;
      DebugDBE("DispTree", "==mime== " + MimeName(dE.mimeN) + " " + Parans(dE.mimeN) + " "
          + Ass("id", dE.dID) + (dE.del ? " DEL" : ""), fOK);
      for (dat_leaf dL : dE.leaf_hd) {
        S = "  " + Ass("id", dL.l_ID) + " " + Ass("ind", dL.l_Arr);
        if (dL.l_BLOB != null)
          S += " BLOB " + Parans(size_(dL.l_BLOB.length));
        else
          S += " " + Apo("v", dL.l_Value);
        DebugDBE("DispTree", S, fOK);
      }
    }
    DebugEndBlock("DispTree");
  }

  /**
   * Reads the data-subpath file line by line and splits each line on ";". Lines whose first field
   * matches profile.pName, ignoring case, are logged directly and close any open block. In exotic
   * mode other lines are grouped into a block that restarts whenever the first field changes.
   */
  public void FileContents(String aF_name, boolean fForce) {
    if (!fDBG && !fForce)
      return;
    String sF_name = setup.myDatSubPath(aF_name), sLine, sKey, sLastKey = "";
    boolean fMarker = false;

    DebugExotic("FileContents", "=start= " + sF_name, fForce);
    try {
      BufferedReader INF = new BufferedReader(new FileReader(sF_name), 4096);
      try {
      while (null != (sLine = INF.readLine())) {
        String[] F = Split(sLine, ";");
        sKey = F.length == 0 ? "" : F[0];
        if (eqIgnore(sKey, profile.pName)) {
          if (fMarker) {
            DebugEndBlock("FileContents");
            fMarker = false;
          }
          DebugDB("FileContents", sLine, fForce);
        } else {
          if (profile.exotic && !eq(sKey, sLastKey)) {
            if (fMarker)
              DebugEndBlock("FileContents");
            DebugBlock("FileContents", sKey);
            fMarker = true;
          }
          DebugExotic("FileContents", sLine);
        }
        sLastKey = sKey;
      }
      } finally {
      // The reader is closed even when readLine throws; an IOException is only logged, and the
      // closing log lines still run.
      INF.close();
      }
    } catch (IOException eE) {
      DebugStack("FileContents", eE);
    }

    if (fMarker)
      DebugEndBlock("FileContents");
    DebugExotic("FileContents", "=end= " + sF_name, fForce);
  }

  private String CntInfo() {
    return Bo("dsCur", fCur != null) + " / " + Ass("dsCnt", dsCnt) + " / " + Ass("dsNth", dsNth)
        + " / " + Ass("dsTot", dsTot) + " / " + Ass("dsVis", dsVis);
  }

  protected void DebugStatus(VAR_int aStatus) {
    if (durEND)
      return;

    int aVal = aStatus.value;
    // Status values outside the table are shown as "<unknown>".
    String sStatus =
        (aVal >= 0 && aVal < ReadNextItem_Status.length) ? ReadNextItem_Status[aVal] : "<unknown>";
    if (fDBG)
      DebugDB(Ass("status", sStatus), CntInfo());
  }

  /**
   * Because `fCur` is set to null, a repeated call does nothing; aN only labels the log line.
   */
  private void CloseCursor(int aN) {
    if (fCur == null)
      return;
    fCur.close();
    fCur = null;
    if (fDBG)
      DebugDB("CloseCursor", aN < 0 ? "last" : "" + aN);
  }

  /**
   * fStart positions on the first cursor of the array; any other call first increments dsCnt. When
   * the current cursor runs out, it is closed unless prepared, and the walk moves to the next
   * non-null cursor that has a row. It returns false after the last one.
   */
  private boolean NextCursor(boolean fStart, boolean fRewind) {
    if (fStart) {
      if (fRN_Array != null && fRN_Array.length > 0) {
        fRN_n = 0;
        fCur = fRN_Array[0];
      }
    } else
      dsCnt++;
    // The ternary applies to the whole `||` chain: moveToFirst for start, rewind or dsCnt 0,
    // otherwise moveToNext. A rewind restarts only the current cursor and does not go back to
    // earlier ones in the array.
    if (fCur != null && (fStart || fRewind || dsCnt == 0 ? fCur.moveToFirst() : fCur.moveToNext()))
      return true;
    // Out of rows, continue with the next cursor
    if (fRN_Array == null)
      return false;
    do {
      if (!fCur_prep)
        CloseCursor(fRN_n);
      if (fRN_n >= fRN_Array.length - 1)
        return false;
      fCur = fRN_Array[++fRN_n];
      if (fDBG)
        DebugDBE("NextCursor", Ass("n", fRN_n) + " " + CntInfo(), fCur == null);
    } while (fCur == null || !fCur.moveToFirst());
    return true;
  }

  protected void SetStatus(VAR_int aStatus) {
    aStatus.value = isChanged ? 1 : 2;
  }

  protected String Time_Conv(long aT, boolean fLocal) {
    return util_time.Time_Conv(fDS, aT, fLocal);
  }

  /**
   * rawTot wins unless it is -1; then a positive dsVis is used, else dsTot. For example, rawTot
   * -1, dsVis 0 and dsTot 40 give 40.
   */
  public int totItems() {
    if (rawTot != -1)
      return rawTot;
    if (dsVis > 0)
      return dsVis;
    return dsTot;
  }

  public void ReportTot(int aN) {
    // Each report passes a one-character kind code with the datastore to the shared reporter.
    SDK_time.fReporting.Report('t', fDS, 0, aN);
  }

  protected void ReportReadNext(int aN) {
    SDK_time.fReporting.Report('n', fDS, aN, -1);
  }

  protected void ReportRN_Tot(int aNth) {
    SDK_time.fReporting.Report('n', fDS, aNth, totItems());
  }

  public void ReportRead(int aN, int aTot, boolean fBLOB) {
    SDK_time.fReporting.ReportRead(fDS, aN, aTot, fBLOB);
  }

  protected void ReportCleanup(int aN, int aTot) {
    SDK_time.fReporting.Report('c', fDS, aN, aTot);
  }

  protected void ReportDel_(int aN, int aTot) {
    SDK_time.fReporting.Report('d', fDS, aN, aTot);
  }

  protected void Report____(int aN, int aTot) {
    SDK_time.fReporting.Report('_', fDS, aN, aTot);
  }

  protected void ReportBLOB(int aI, int aItems, long aN, long aTot, boolean fLoad) {
    SDK_time.fReporting.ReportBLOB(fDS, aI, aItems, aN, aTot, fLoad);
  }

  @Override
  public short ReadNext(ItemID gID, VAR_int aStatus) {
    // While the break flag is set, the call returns 20017 when aborting and 20032 otherwise,
    // without reading.
    if (uiapp.fBreak)
      return uiapp.fAbort ? (short) 20017 : (short) 20032;
    // dsCnt 0 marks a fresh walk: offsets are set if needed (a failure gives 500), the first row
    // is positioned, and the last ID, raw count and the datastore's read counters are reset.
    if (dsCnt == 0) {
      if (!fOFFS_ok) {
        try {
          Set_OFFS();
        } catch (Exception eE) {
          DebugStack("ReadNextItem", eE);
          return 500;
        }
      }
      Time_BEGIN("NextCursor");
      NextCursor(true, false);
      Time_END("NextCursor");
      fLastID = "";
      rawCnt = 0;
      fDS.readItem = fDS.delDups = 0;
    }
    Time_BEGIN("ReadNextItem");

    Time_BEGIN("XX");
    String sID = "";
    // Skips rows whose ID is empty or equal to the previous item's, so several consecutive rows of
    // one item yield it once; a CurID exception counts as an empty ID.
    while (dsCnt < dsTot) {
      isChanged = false;
      Time_BEGIN("CurID");
      try {
        sID = CurID();
      } catch (Exception eE) {
        DebugStack("ReadNextItem", eE);
        sID = "";
      }
      Time_END("CurID");
      if (!empty(sID) && !eq(sID, fLastID)) {
        rawCnt++;
        break;
      }
      Time_BEGIN("NextCursor");
      NextCursor(false, false);
      Time_END("NextCursor");
    }
    Time_END("XX");

    // The end of the walk gives status 0; a rawTot of -2 is then replaced by the number of
    // distinct IDs seen.
    if (dsCnt >= dsTot) {
      if (!fCur_prep)
        CloseCursor(-1);
      if (rawTot == -2)
        rawTot = rawCnt;
      Time_BEGIN("Rpo");
      ReportRN_Tot(dsNth);
      if (!durEND)
        ReportTot(dsNth);
      Time_END("Rpo");
      aStatus.value = 0;
    } else {
      Time_BEGIN("YY");

      fLastID = sID;
      gID.item = sID;
      gID.parent = "";
      Time_BEGIN("NextCursor");
      // The cursor is moved past the returned row here, so the next call starts by testing that
      // following row's ID.
      NextCursor(false, false);
      Time_END("NextCursor");
      dsNth++;
      SetStatus(aStatus);
      Time_BEGIN("Rpo");
      if (!durEND) {
        ReportRN_Tot(dsNth);
        if (fDBG)
          DebugDB("ReadNextItem", Ass("dsNth", dsNth) + " " + gID.PairInfo());
      }
      Time_END("Rpo");
      Time_END("YY");
    }

    if (fDBG) {
      if (!durEND && aStatus.value == 1) {
        String S = GreenText(ReadNextItem_Status[1]);
        DebugBlock(S);
        DebugDB("ReadNextItem", gID.PairInfo() + " " + Ass("dsNth/dsTot", dsNth) + "/" + dsTot);
        DebugEndBlock(S);
      }
      DebugStatus(aStatus);
    }
    Time_END("ReadNextItem");
    return 0;
  }

  @Override
  public short Insert(ItemID gID) {
    return Update(gID, null, true);
  }

  @Override
  public short Update(ItemID gID, ItemID updID) {
    return Update(gID, updID, false);
  }

  /**
   * An insert uses gID itself as a new item. An update copies gID into updID, or into a fresh
   * ItemID, and treats an empty gID as new. An exception leaves the status at 510.
   */
  public short Update(ItemID gID, ItemID updID, boolean fInsert) {
    if (!fOFFS_ok) {
      try {
        Set_OFFS();
      } catch (Exception eE) {
        DebugStack("UpdateFields", eE, true);
        return 500;
      }
    }
    ItemID uID;
    boolean newItem;
    if (fInsert) {
      uID = gID;
      newItem = true;
    } else {
      if (updID == null)
        uID = new ItemID();
      else
        uID = updID;
      uID.assign(gID);
      newItem = empty(gID);
    }
    String S = IU_(newItem) + (updID == null ? " (updID==null)" : "");
    Time_BEGIN(S);
    short Stat = 510;
    try {
      Stat = UpdateFields(uID, newItem, fInsert);
    } catch (Exception eE) {
      DebugStack("UpdateFields", eE, true);
    }
    if (fDBG)
      DebugDB(S, uID.PairInfo(Stat));
    Time_END(S);
    return Stat;
  }

  @Override
  public short Read(ItemID gID) {
    Time_BEGIN("Read");
    short Stat;
    boolean fFound = false;
    // An empty ID returns 0 without reading anything.
    if (!empty(gID)) {
      if (fCur_prep) {
        Time_BEGIN("Read fCur");
        // Searches forward for a row whose "_id" equals gID.item, restarting from the first cursor
        // when no item has been read yet in this round. If that fails, a second pass rewinds the
        // current cursor. Each step after a start increments dsCnt.
        for (boolean fStart = fDS.readItem == 0; NextCursor(fStart, false); fStart = false) {
          fFound = eq_id(gID);
          if (fFound)
            break;
        }
        Time_END("Read fCur");
        if (!fFound) {
          Time_BEGIN("Read fCur rep");
          for (boolean fRewind = true; NextCursor(false, fRewind); fRewind = false) {
            fFound = eq_id(gID);
            if (fFound)
              break;
          }
          Time_END("Read fCur rep");
        }
      } else
        fFound = true;

      try {
        Stat = fFound ? ReadFields(gID, true) : 510;
      } catch (Exception eE) {
        DebugStack("ReadNextItem", eE);
        Stat = 510;
      }
      // After a successful read the read counter goes up and is reported. Once it reaches the
      // total it goes back to 0; for example, with 3 items the third read resets it, so the next
      // Read restarts the search from the first cursor.
      if (Stat == 0) {
        fDS.readItem++;
        int aTot = totItems();
        boolean fEnd = fDS.readItem == aTot;
        ReportRead(fDS.readItem, aTot, !durW);
        if (fEnd)
          fDS.readItem = 0;
      }

    } else
      Stat = 0;
    Time_END("Read");
    return Stat;
  }

  protected String cur_id() {
    return Dat("_id");
  }

  private boolean eq_id(ItemID gID) {
    return eq(cur_id(), gID.item);
  }

  @Override
  public short Move(ItemID gID, String aTPView) {
    ItemID tID = new ItemID(gID.item, aTPView);
    if (fDBG)
      DebugDB("MoveItem", gID.PairInfo() + " => " + tID.Pair());
    // Only logs the target view; nothing is moved, and 20030 is returned.
    return 20030;
  }

  @Override
  public short Delete(ItemID gID) {
    if (fDBG)
      DebugDB("Delete", aID_(gID));
    // An empty ID returns 0 without calling DeleteFields; an exception gives 510.
    if (empty(gID))
      return 0;
    Time_BEGIN("Delete");
    short Stat = 510;
    try {
      Stat = DeleteFields(gID);
    } catch (Exception eE) {
      DebugStack("Delete", eE, true);
    }
    Time_END("Delete");
    return Stat;
  }

  protected String CurID() {
    // With this base value ReadNext sees only empty IDs and skips every row until dsCnt reaches
    // dsTot; an override supplies the row's ID.
    return "";
  }

  @Override
  public short No_DSS() {
    // Reports a total of 0 and returns 20030.
    DebugDB("No_DSS", "(not implemented)", true);
    ReportTot(0);
    return 20030;
  }

  @Override
  public void WriteLogData(String anAll) {
    // Each line is trimmed, and the text after a matching prefix is stored in the matching remote
    // field. Other lines are ignored, and a repeated prefix overwrites the earlier value.
    tokens T = new tokens(anAll, "\n");
    while (T.NextToken()) {
      STR str = Str(CutSP_CLT(T.token));
      if (CutBegin(str, "remoteuri:"))
        fDS.remoteUri = str.v;
      else if (CutBegin(str, "remotedesc:"))
        fDS.remoteDesc = str.v;
      else if (CutBegin(str, "remoteinfo:"))
        fDS.remoteInfo = str.v;
    }
  }

}
