/*
 * Provides typed get and set calls over the engine's value store, built on the raw GetValue and
 * SetValue of enginemodulebase. Integer reads allocate a buffer sized from a type code (1, 2, 3, 4
 * become 1, 2, 4, 8 bytes). String reads use type 20 and retry with a larger buffer, and byte
 * blobs use type 10 with a size query first. Each read and write is logged through GET_t or SET_t.
 * fEE holds the status of the last integer read, and fErr keeps the first hard error from the
 * ToEng and GetVStr calls. Set_OFFS must run before the array helpers, because they add the field
 * IDs it resolves to an array ID.
 */
package com.belbelor;

public class enginemodule extends enginemodulebase
{
private final String TAG = TAG_Cl(this);
/**
 * Status of the most recent integer read, with codes 20042 and 404 already folded into 204.
 */
public short fEE = 0;
/**
 * Counter behind CreID; 0 means no starting base has been chosen yet.
 */
private int fCID = 0;
/**
 * Initial string buffer length; values that do not fit go through the resize path.
 */
private static final int STR_SIZE = 80;
private int fField;
private int fArrSize;
private int fTZName;
/**
 * First nonzero status kept by ToEng and GetVStr; later errors do not overwrite it until it is
 * reset to 0.
 */
protected short fErr = 0;
/**
 * Guards Set_OFFS so the field IDs are resolved only once per object.
 */
protected boolean fOFFS_ok = false;
protected boolean fShowInfo = false;
protected final String TE = "ToEng";

public enginemodule (String filename)  { super (filename); }
public enginemodule (String filename, DB_Callback cb, datastore ds)  { super (filename, cb, ds); }

/**
 * Maps the type code to a width label, e.g. code 3 gives "32" and codes outside 1 to 4 give "--".
 */
private String BIdent (short bytes) {
  String ret = "--";
  switch (bytes) {
    case  1: ret = "8";  break;
    case  2: ret = "16"; break;
    case  3: ret = "32"; break;
    case  4: ret = "64"; break;
    }
  return Parans (ret + "bit");
  }
/**
 * Builds the log text for an integer: the decimal value, then HexStr_0x padded to the type's digit
 * count, then the width label. For example, 255 with code 1 uses 2 hex digits and "8bit", and 0
 * shows as just "0" plus the label.
 */
private String LHex (long i, short bytes) {
  String s = "0";
  int l_len = -1; // digit count for HexStr_0x ()
  if (i != 0) {
    switch (bytes) {
      case  1: l_len = 2; break;
      case  2: l_len = 4; break;
      case  3: l_len = 8; break;
      case  4: l_len = 16; break;
    }
    s = i + " " + HexStr_0x (i, l_len);
  }
  return s + " " + BIdent (bytes);
}

/**
 * Reads an integer by path into a buffer of BSize(nType) bytes, and ToInt converts it. Any nonzero
 * status yields 0. The status stays in fEE after the 20042/404 to 204 folding, so callers must
 * check fEE rather than the return value to tell a stored 0 from a failure.
 */
private long GetInt (String path, short nType) { long ret;
  byte[] data = new byte [BSize (nType)];
  fEE = GetValue (path, nType, data, Long ()); if (fEE == 0) ret = ToInt (data); else ret = 0;
  if ((fEE == 20042) || (fEE == 404)) fEE = 204;
  GET_t (path, LHex (ret, (short)nType), fEE);
  return ret; }

/**
 * Works like the path form, but addresses the value by numeric ID and array index; the log key
 * comes from Key().
 */
private long GetInt (int path, int indx, short nType)
  { byte[] data = new byte [BSize (nType)];
    fEE = GetValue (path, indx, nType, data, Long ());long ret;
    if (fEE == 0) ret = ToInt (data); else ret = 0;
    if (fEE == 20042 || fEE == 404) fEE = 204;
    GET_t (Key (path, indx), LHex (ret, (short)nType), fEE);
  return ret; }

/**
 * SetEngOffsets is an empty hook in this class. The three IDs are offsets that GetField,
 * GetArrSize and GetTZName/SetTZName add to an array ID. Until this runs they are 0, so those
 * helpers would address the array ID itself.
 */
protected void Set_OFFS () throws Exception {
  if (this.fOFFS_ok) return;
  SetEngOffsets ();
  this.fField = GetValueID (".FLAG.VALNAME");
  this.fArrSize = GetValueID (".FLAG.ARRAYSIZE");
  this.fTZName = GetValueID (".FLAG.TZNAME");
  this.fOFFS_ok = true;
  if (fDBG) DebugDB ("Set_OFFS", A0x ("fField", fField) + " " + A0x ("fArrSize", fArrSize) +
                         " " + A0x ("fTZName", fTZName) + " / " + Bo ("lForce", fDS.lForceSlow));
} // Set_OFFS ()

/*----------------------------------- get data------------------------------------*/

public int GetKeyID () { INT lIID = Int (); GetKeyID (lIID); return lIID.i; }

/**
 * The narrow getters read the width given by the code and cast the long result. On error they
 * return 0 (false for GetBool) and leave the status in fEE.
 */
public boolean GetBool (String path) { return GetInt (path, (short)1) != 0; }
public byte GetInt8 (String path) { return (byte)GetInt (path, (short)1); }
public short GetInt16 (String path) { return (short)GetInt (path, (short)2); }
public int GetInt32 (String path) { return (int)GetInt (path, (short)3); }
protected int GetInt32 (int path, int index) { return (int)GetInt (path, index, (short)3); }
public boolean GetForceSlow () { return GetBool ("forceslow"); }

protected int EngI (String path) { return GetInt32 (path); }
/**
 * A null holder is ignored; otherwise the value and fEE are copied in together.
 */
protected void EngI (String path, INT retval) { if (retval != null ) {
  retval.i = EngI (path); retval.err = fEE; }}
protected boolean EngBo     (String path) { return !is_0 (EngI (path)); }

/*------------------------- strings --------------------------------*/

public String Eng (String path) { return GetVStr (path); }
protected void Eng (String path, STR ret) { GetStr (path, ret); }

/**
 * Reads a type-20 value into an 80-byte buffer first. iSize receives the length that GetValue
 * reports, which is 0 on error, and the returned buffer can be longer than that length. lErr
 * carries the final status.
 */
private byte[] Eng_E (String path, LONG iSize, SHORT lErr) {
  byte[] cBuffer = new byte [STR_SIZE];
  LONG l = Long ();
  int NumAppUnits;
  lErr.s = GetValue (path, (short)20, cBuffer, l);
  if (lErr.s == 20040) { // buffer too small: retry with the reported size
    l.l = GetSize (path, (short)20);
    NumAppUnits = (int)l.l;
    cBuffer = new byte [NumAppUnits+1];
    lErr.s = GetValue (path, (short)20, cBuffer, l);
    }
  if (iSize != null) iSize.l = l.l;
  return cBuffer; } // Eng_E ()

/**
 * Decodes only on success, using bSize as the byte count and fUConv as the conversion flag; on
 * failure ret.v is left as Str() created it.
 */
private void GetStr (String path, STR ret) {
  LONG bSize = Long ();
  SHORT Err = Short ();
  byte[] Str = Eng_E (path, bSize, Err);
  ret.err = Err.s;
  if (ret.err == 0) ret.v = As_StringU (Str, bSize.l, fUConv);
  GET_t (path, Apo (ret), ret.err); }

/**
 * Records the status in fErr only when no error is stored yet and the status is a hard one, that
 * is, not 0, 204 or 404.
 */
public String GetVStr (String path) { SHORT Err = Short (); String strrs = GetStr_E (path, Err);
  if ((fErr == 0) && (Err.s != 0) && (Err.s != 204) && (Err.s != 404)) fErr = Err.s;
  return strrs; }

public String GetStr (String path) { SHORT Err = Short ();
  return GetStr_E (path, Err); }

/**
 * Err is both input and output. A nonzero input other than 204 or 404 skips the read and is
 * returned unchanged. An input of 204 or 404 is cleared for the read and restored if the read
 * succeeds. For example, Err.s = 204 with a successful read gives 204 out, while Err.s = 5 gives
 * no engine call and 5 out.
 */
public String GetStr_E (String path, SHORT Err) {
  boolean wasError204 = Err.s == 204, wasError404 = Err.s == 404;
  STR ret = Str ();
  if (wasError204 || wasError404) Err.s = 0;
  if (Err.s == 0) {
    GetStr (path, ret);
    Err.s = ret.err;
    if (Err.s == 0) {
      if (wasError204) Err.s = 204;
      if (wasError404) Err.s = 404; }}
  // Failures are logged a second time here with the final status, in addition to the log written
  // by GetStr(path, ret).
  if (Err.s != 0) GET_t (path, Apo (ret), Err.s);
  return ret.v; } // GetStr ()

/**
 * ID-addressed variant with the same Err gating. It does its own 80-byte read and resize instead
 * of going through Eng_E, and returns "" when the read does not succeed.
 */
public String GetStr_E (int arrayPath, int recordPath, SHORT Err) {
  boolean wasError204 = Err.s == 204, wasError404 = Err.s == 404;
  String strrs = "";
  if (wasError204 || wasError404) Err.s = 0;
  if (Err.s == 0) {
    byte[] Str = new byte [STR_SIZE];
    LONG bSize = Long ();
    Err.s = GetValue (arrayPath, recordPath, (short)20, Str, bSize);
    if (Err.s == 20040) {
      bSize.l = GetSize (arrayPath, recordPath, (short)20);
      Str = new byte [(int)bSize.l+1];
      Err.s = GetValue (arrayPath, recordPath, (short)20, Str, bSize);
    }
    if (Err.s == 0) strrs = As_StringU (Str, bSize.l, fUConv);
  }
  if (Err.s == 0) { if (wasError204) Err.s = 204; if (wasError404) Err.s = 404; }
  // Unlike the path variant, this logs every call, successes included.
  GET_t (Key (arrayPath, recordPath), Apo (strrs), Err.s);
  return strrs; } // GetStr ()

public String GetVStr (int arrayPath, int recordPath) { SHORT Err = Short ();
  String strrs = GetStr_E (arrayPath, recordPath, Err);
  // Also treats 20042 as soft, so that status never lands in fErr from this call.
  if ((fErr == 0) && (Err.s != 0) && (Err.s != 204) && (Err.s != 404) && (Err.s != 20042)) fErr = Err.s;
  return strrs; }
/**
 * Convenience forms that use index 0 and skip CutSP_B.
 */
public String Eng (int path)         { return Eng (path, 0); }
public String Eng (int path, int index) { return Eng (path, index, false); }
protected String Eng (int path, int index, boolean lCutSP_B) {
  String ret = GetVStr (path, index);
  if (lCutSP_B) ret = CutSP_B (ret);
  return ret; } // Eng ()

private int GetSize (String path, short nType) { return GetSize_E (path, nType, null); }
/**
 * Size query: GetValue with no buffer reports the value's length in ret. The result is 0 whenever
 * the status is nonzero, and lErr receives that status if it is given.
 */
private int GetSize_E (String path, short nType, SHORT lErr) {
  LONG ret = Long ();
  short status = GetValue (path, nType, null, ret);
  if (lErr != null) lErr.s = status;
  return status == 0 ? (int)ret.l : 0; }

public int GetSize (int arrayPath, int recordPath, short nType) { return GetSize_E (arrayPath, recordPath, nType, null); }
private int GetSize_E (int arrayPath, int recordPath, short nType, SHORT lErr) {
  LONG ret = ret = Long ();
  short status = GetValue (arrayPath, recordPath, nType, null, ret);
  if (lErr != null) lErr.s = status;
  return status == 0 ? (int)ret.l : 0; }

/**
 * These add the IDs from Set_OFFS to the array ID, so Set_OFFS must have run first.
 */
protected String GetTZName (int arrayPath, int recordPath) { return Eng (arrayPath + fTZName, recordPath); }
protected String GetField (int arrayPath) { return Eng (arrayPath + fField, 0); }
public int GetArrSize (int path) { return GetInt32 (path + fArrSize, 0); }
/**
 * Reads the array size stored under both IDs and returns the larger of the two.
 */
protected int GetArrSize (int path, int index) { int x = GetArrSize (path), y = GetArrSize (index);
  return Max (x, y); }

/**
 * Reads a blob in two steps: query the type-10 size, then allocate exactly that many bytes and
 * read. If the size query fails, data.b stays null and data.err holds the query status. The log
 * shows only the size.
 */
public void Eng (String path, Eng_BLOB data) {
  data.b = null; SHORT err = Short (); data.size = GetSize_E (path, (short)10, err);
  data.err = err.s;
  if (data.err == 0) {
    data.b = new byte [data.size];
    data.err = GetValue (path, (short)10, data.b, Long ());
  }
  GET_t (path, "" + data.size, data.err); } // Eng_BLOB ()

/**
 * ID-addressed form of the two-step blob read above.
 */
public void Eng (int arrayPath, int recordPath, Eng_BLOB data) {
  data.b = null; SHORT err = Short (); data.size = GetSize_E (arrayPath, recordPath, (short)10, err);
  data.err = err.s;
  if (data.err == 0) {
    data.b = new byte [data.size];
    data.err = GetValue (arrayPath, recordPath, (short)10, data.b, Long ());
  }
  GET_t (Key (arrayPath, recordPath), "" + data.size, data.err); } // Eng_BLOB ()

/*----------------------------------- set data------------------------------------*/

private byte[] ToByteArray (String path, long i, short nType) { byte[] ret = null;
  int size = (int)BSize (nType);
  long l = (long)i;
  SET_t (path, LHex (l, (short)nType), (short)0);
  ret = SDK_util.ToByteArray (l, size);
  return ret; } // for Set

/**
 * The int value is widened to long before encoding.
 */
private short SetInt (String path, int l, short nType) {
  return SetValue (path, nType, ToByteArray (path, l, nType)); }

private short SetInt (int arrayPath, int recordPath, int l, short nType) {
  return SetValue (arrayPath, recordPath, nType, ToByteArray (Key (arrayPath, recordPath), l, nType)); }

public short SetBool (String path, boolean value) { return SetInt8  (path,  (byte)BoInt (value)); }
public short SetInt8 (String path,  byte value)   { return SetInt (path,  value, (short)1); }
/**
 * Unlike the other setters, this one drops the status.
 */
public void SetInt16 (String path,  short value)  { SetInt (path, value, (short)2); }
public short SetInt32 (String path, int value)    { return SetInt (path, value, (short)3); }
public short SetInt32 (int arrayPath, int recordPath, int value) {return SetInt (arrayPath, recordPath, value, (short)3); }
public short SetForceSlow (boolean lForceSlow)    { return SetBool ("forceslow", lForceSlow); }

/**
 * A null buffer skips the write but is still logged, with status 0.
 */
public short SetBuf (String path, byte[] pBuf) {
  short  Err = 0; if (pBuf != null) Err = SetValue (path, (short)10, pBuf);
  SET_t ("(Buf) " + path, len_ (Len (pBuf)), Err);
  return Err; }

/*-----ToEng----------------------- for use------------------------------------*/
protected short ToEng (String path, INT l) { return ToEng (path, l.i); }
protected short ToEng (String path, boolean l) { return ToEng (path, BoInt (l)); }
/**
 * Each ToEng write keeps only the first error in fErr and logs through DebugDB when D() holds.
 */
protected short ToEng (String path, int l) {
  short  Err = SetInt32 (path, l);
  if (fErr == 0) fErr = Err;
  if (D ()) DebugDB (TE, Ass (path, l) + Sl_E (Err), fShowInfo);
  return Err; }

public short  ToEng (int arrayPath, int recordPath, int l ) {
  short  Err = SetInt32 (arrayPath, recordPath, l);
  if (fErr == 0) fErr = Err;
  if (D ()) DebugDB (TE, Ass (arrayPath, recordPath, l) + Sl_E (Err), fShowInfo);
  return Err; }

/**
 * Debug output is on when either fDBG or fShowInfo is set.
 */
protected boolean D () { return fDBG || fShowInfo; }

/**
 * Log name of a value addressed by id and array index, e.g. "0x00000012[3]".
 */
protected String Key (int arrayPath, int recordPath) { return HexStr_0x (arrayPath, 8) + "[" + recordPath + "]"; }
protected String Ass (int arrayPath, int recordPath, long l) { return Ass (Key (arrayPath, recordPath), l); }
protected String Apo (int arrayPath, int recordPath, String strrs) { return Apo (Key (arrayPath, recordPath), strrs); }

protected short ToEng (String path, STR str) { return ToEng (path, str.v); }
public short ToEng (String path, String strrs) {
  short  Err = SetStr (path, strrs);
  if (fErr == 0) fErr = Err;
  if (D ()) DebugDB (TE, Apo (path, strrs) + Sl_E (Err), fShowInfo);
  return Err; }

public short ToEng (int arrayPath, int recordPath, String strrs) {
  short  Err = SetStr (arrayPath, recordPath, strrs);
  if (fErr == 0) fErr = Err;
  if (D ()) DebugDB (TE, Apo (arrayPath, recordPath, strrs) + Sl_E (Err), fShowInfo);
  return Err; }

/*-----------------------------------------------------------------------------*/
public short SetStr (String path, String strrs) {
  short  Err = 0;
  byte[] Str = As_UTF8 (strrs, fUConv);
  if (Str == null) return Err;
  Err = SetValue (path, (short)20, Str);
  SET_t (path, Apo (strrs), Err);
  return Err; }

protected short SetStr (int arrayPath, int recordPath, String strrs) {
  short  Err = 0;
  byte[] Str = As_UTF8 (strrs, fUConv);
  if (Str == null) return Err;
  Err = SetValue (arrayPath, recordPath, (short)20, Str);
  SET_t (Key (arrayPath, recordPath), Apo (strrs), Err);
  return Err; }

/**
 * Resolves the array ID from its name and writes record 0.
 */
protected short SetTZName (String arrayPathName, String path) { return SetTZName (GetValueID (arrayPathName), 0, path); }
protected short SetTZName (int arrayPath, int recordPath, String path) { return SetStr (arrayPath + fTZName, recordPath, path); }

/**
 * Hands out increasing IDs as strings. On the first call the start depends on fCName: "contacts"
 * sets 600, so the first ID is "601" and the next is "602". Any other name starts from 0, giving
 * "1".
 */
public String CreID () { if (fCID == 0) {
    if      (eq (fCName, "contacts")) fCID = 600;
    else if (eq (fCName, "events"))   fCID = 700;
    else if (eq (fCName, "tasks"))    fCID = 800;
  }
  return "" + ++fCID;
} // CreID ()

// byte count for a type code
private int BSize (short nType) { int nBytes = 0; switch (nType) {
  case 1: nBytes = 1;   break;
  case 2: nBytes = 2;   break;
  case 3: nBytes = 4;   break;
  case 4: nBytes = 8;   break;
  }
  return nBytes; } // BSize ()

/**
 * Empty hook that Set_OFFS calls before resolving the field IDs.
 */
protected void SetEngOffsets () throws Exception {}

}
