/*
 * Provides thin wrappers around the native engine: session calls go through SDK_util, and key and
 * value calls go through JCallback64, all passing fThisCB. The current key handle lives in fKey.
 * The open-key calls replace it, CloseKey() clears it, and every value get and set uses it, so a
 * key must be open before values are read or written. OpenSession and CloseSession flip
 * enabled.closeDone, and InitEngineCall loads the configuration either from a file or from an XML
 * string.
 */
package com.belbelor;

public class enginemodulebase extends debug_calls {
  // JNI calls

public String fConfigXML  = "";
public String fConfigPath = "";

public enginemodulebase (String fileName)  { super (fileName, null, null); }

public enginemodulebase (String fileName, DB_Callback cb, datastore ds)  { super (fileName, cb, ds); }

/*-----------------BEGIN ENGINE AND SESSION CONTROL------------------------------------------------------*/

public void k (KeyH keyH) { this.fKey = keyH == null? 0: keyH.value; }


/**
 * Clears closeDone before the session is opened.
 */
public short OpenSession (SessionH sessionH, int handlerMode, String sessionType) {
  enabled.closeDone = false;
  return SDK_util.OpenSession (fThisCB, sessionH, handlerMode, sessionType); }

public short SessionStep (SessionH sessionH, VAR_short lStep, TEngineProgressInfo progressInfo) {
  Time_BEGIN ("SessionStep");
  short Err = SDK_util.SessionStep (fThisCB, sessionH, lStep, progressInfo);
  Time_END ("SessionStep");
  return Err; } // SessionStep ()

public short ReadSyncMLBuffer (SessionH sessionH, byte[] buffer, VAR_long bufferSize) {
    return SDK_util.ReadSyncMLBuffer (fThisCB, sessionH, buffer, bufferSize); }

public short WriteSyncMLBuffer (SessionH sessionH, byte[] buffer, VAR_long bufferSize) {
  // The buffer size is passed by value here, whereas ReadSyncMLBuffer hands over the holder
  // itself.
  return SDK_util.WriteSyncMLBuffer (fThisCB, sessionH, buffer, bufferSize.value); }

/**
 * closeDone is set even when the close returns an error.
 */
public short CloseSession (SessionH sessionH) {
  short Err = SDK_util.CloseSession (fThisCB, sessionH);
  enabled.closeDone = true;
  return Err; } // CloseSession ()

/*--------------------------BASIC ENGINE ACCESS-- keys -------------------------------------------------*/

public short OpenKeyByPath (String path) { return OpenKeyByPath (new KeyH (), path); }

/**
 * fKey is reset first, so a failed open leaves no key current. For "/profiles", the handle in
 * profile.kProfiles is reused and 0 is returned without an engine call when that handle is
 * nonzero. Any other path starting with "/" closes the profiles first. On success the new handle
 * goes to fKey, not into ret, and fUConv is cleared.
 */
public short OpenKeyByPath (KeyH ret, String path) { fKey = 0; VAR_long key = new VAR_long ();
  if (SameBegin (path, "/")) { // root path
    if (eq (path, "/profiles")) { fKey = profile.kProfiles.value;
      Log_t ("OpenKeyByPath", path + " => " + fKey);
      if (fKey != 0) return 0; } // already open, no need to engine
    else profile.CloseProfiles (); }

  short Err = JCallback64.OpenKeyByPath (fThisCB, key, ret.value, path, (short)0);
  if (Err == 0) { fKey = key.value; fUConv = false; }
  return Err; }

/**
 * Follows the same pattern, opening relative to the handle in ret and addressing the subkey by
 * numeric ID.
 */
public short OpenSubkey (KeyH ret, int path) { fKey = 0; VAR_long key = new VAR_long ();
  short Err = JCallback64.OpenSubkey (fThisCB, key, ret.value, path, (short)0);
  if (Err == 0) { fKey = key.value; fUConv = false; }
  return Err; } // OpenSubkey ()

public short DeleteSubkey (KeyH ret, int path) {
  return JCallback64.DeleteSubkey (fThisCB, ret.value, path); }

public short DeleteSubkey (int path) {
  return JCallback64.DeleteSubkey (fThisCB, fKey, path); }

public short OpenSessionKey (SessionH sessionH) { fKey = 0;
  VAR_long key = new VAR_long ();
  short Err = JCallback64.OpenSessionKey (fThisCB, sessionH.value, key, (short)0);
  if (Err == 0)  { fKey = key.value; fUConv = false; }
  return Err; }   // OpenSessionKey ()

/**
 * A null or zero handle counts as already closed. The holder is zeroed only when the close
 * succeeds.
 */
public short CloseKey (KeyH key) { if (key == null || key.value == 0) return 0; // not open
  short Err = JCallback64.CloseKey (fThisCB, key.value);
  if (Err == 0) key.value = 0;
  return Err; }

/**
 * Closes the current key and clears fKey only on success.
 */
public short CloseKey () {
  KeyH key = new KeyH (fKey);
  short Err = CloseKey (key);
  if (Err == 0) fKey = 0;
  return Err; }

public short SetTextMode (short path, short index, boolean value) {
  return JCallback64.SetTextMode (fThisCB, fKey, path, index, value); }

/**
 * The holder starts with retID's value and is copied back whatever the status.
 */
public short GetKeyID (INT retID)  { VAR_int keyIDB = new VAR_int (retID.i);
  short Err = JCallback64.GetKeyID (fThisCB, fKey, keyIDB);
  retID.i = keyIDB.value; return Err; }

/*------------------------BASIC ENGINE ACCESS-- values --------------------------------------------------*/

// id of the value at path
public int  GetValueID (String path) {
  return JCallback64.GetValueID (fThisCB, fKey, path); }

// ret receives the size of the value, 0 on error
protected short GetValue (String path, short nType, byte[] dataP, LONG ret)
  { VAR_long len = new VAR_long ();
    // GetSize_E calls this with a null buffer to learn only the length.
    short Err = JCallback64.GetValue (fThisCB, fKey, path, nType, dataP, Len (dataP), len);
    if (ret != null) ret.l = Err == 0 ? len.value : 0;
    return Err; } // GetValue ()

// ret receives the size of the value, 0 on error
protected short GetValue (int arrayPath, int recordPath, short nType, byte[] dataP, LONG ret)
  { VAR_long len = new VAR_long ();
    short Err = JCallback64.GetValueByID (fThisCB, fKey, arrayPath, recordPath, nType, dataP, Len (dataP), len);
    if (ret != null) ret.l = Err == 0 ? len.value : 0;
    return Err; } // GetValue ()

protected short SetValue (String path, short nType, byte[] p) {
  // A null buffer is replaced by an empty array, so the native call always receives an array and a
  // length.
  byte[] q = p == null ? new byte[0] : p;
  return JCallback64.SetValue (fThisCB, fKey, path, nType, q, Len (q)); }

protected short SetValue (int arrayPath, int recordPath, short nType, byte[] p) {
  byte[] q = p == null ? new byte[0] : p;
  return JCallback64.SetValueByID (fThisCB, fKey, arrayPath, recordPath, nType, q, Len (q)); }

/**
 * File mode is chosen when hidden.CONF is set or no XML text is held. With hidden.CONF the file is
 * client_config.xml under custom.sd_dl(); otherwise it is fConfigPath. Failures are logged with
 * "<xml>" in place of the XML text.
 */
public short InitEngineCall ()
  { boolean asFile = hidden.CONF || empty (fConfigXML);
    String path = hidden.CONF ? ConcatPaths (custom.sd_dl (), "client_config.xml") :
      fConfigPath;
    long Addr = fThisCB;
    String s = asFile ? path : "<xml>";
    short Err = asFile ? JCallback64.InitEngineFile (Addr, path):
      JCallback64.InitEngineXML (Addr, fConfigXML);
    if (Err != 0)
      Log_t ("InitEngineCall", E (Err) + " / " + Bo ("asFile", asFile) + " " + s);
    return Err;
  } // InitEngineCall ()

} // enginemodulebase
