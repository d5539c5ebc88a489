package com.belbelor;

/**
 * interface sync_dbapidef<br>
 * 
 * common definitions for SDK, plugin and engine
 */
public interface sync_dbapidef extends syerror {
  /**
   * Read as ints, PluginVersion (0x02020000) is above MinVersion (0x02010000).
   */
  public int MinVersion = 0x02010000; ///< minimum version expected by this SDK to be used with a library
  public int PluginVersion = 0x02020000; ///< minimum plugin version expected (only newer versions are compatible)


  // JavaDebug Stuff
 short  DBG_PLUGIN_ALL = -1;     ///< debug flags for all plugins (-1)
 short  DBG_GET_SET_VALUE = 0x10; // !< (0x10) get/setSMLExString


  // CapabilityAttributes
  public String CA_MinVersion = "MINVERSION"; ///< attribute containing minimum required version of remote end
  public String CA_ADMIN_Info = "ADMIN_Info"; ///< attribute containg past session admin info
  public String CA_ItemAsKey = "ITEM_AS_KEY"; ///< support for WM7 (records are not RecordIds but content)
  public String CA_DeleteSyncSet = "DeleteSyncSet"; ///< support for Item deletion in SyncSet-Datastore (WM7)
  public String CA_Description  = "DESCRIPTION"; ///< description text
  public String CA_Platform     = "PLATFORM"; ///< platform (e.g. Java, C++, Android, bb, Symbian, WP ok, WP7 ok, N/A)
  public String CA_Manufacturer = "MANUFACTURER"; ///< manufacturer string

  // older capabilities, only for information
  public String DF  = "DeleteFields";
  public String RF  = "ReadFields";
  public String UF  = "UpdateFields";
  public String DAF = "DeleteAllFields";
  public String DI  = "DeleteItems";

  // --------------- generic functions common to all module/session/datastore interfaces ----------
  public String Mo_Ve = "Module_Version";
  public String Mo_Ca = "Module_Capabilities";
  public String Mo_PP = "Module_PluginParams"; // reading plugin params
  public String Mo_CC = "Module_CreateContext";
  public String Mo_DC = "Module_DeleteContext";

  /**
   * Equals the "Session" literal whose hash stat.Time uses to detect session begin and end;
   * changing one without the other stops session detection.
   */
  public String Se_ = "Session";
  public String Se_CC = "Session_CreateContext";
  public String Se_DC = "Session_DeleteContext";
  public String Se_LI = "Session_Login";
  public String Se_LO = "Session_Logout";
  public String Se_SD = "Session_SaveDeviceInfo";
  public String Se_CD = "Session_CheckDevice";
  public String Se_TC = "Session_ThreadMayChangeNow";
  public String Se_DI = "Session_DispItems";
  public String Se_GT = "Session_GetDBTime";
  public String Se_SN = "Session_SaveNonce";
  public String Se_GN = "Session_GetNonce";
  public String Se_PM = "Session_PasswordMode";
  public String SSTEP = "SessionStep";

  public String Da_CC = "CreateContext";
  public String Da_DC = "DeleteContext";
  public String Da_DI = "DispItems";
  public String Da_LA = "LoadAdminData";
  public String Da_SA = "SaveAdminData";
  public String Da_SR = "StartDataRead";
  public String Da_SW = "StartDataWrite";
  public String Da_WL = "WriteLogData";
  public String Da_ER = "EndDataRead";
  public String Da_EW = "EndDataWrite";
  public String Da_RI = "ReadItem";
  public String Da_IIK = "InsertItemAsKey"; // performs special client behaviour
  public String Da_II = "InsertItem"; // just plain insert without tracking updated records
  public String Da_UI = "UpdateItem";
  public String Da_DeI = "DeleteItem";
  public String Da_RIK = "ReadItemAsKey"; // performs special client behaviour
  public String Da_UIK = "UpdateItemAsKey"; // performs special client behaviour
  public String Da_RM = "ReadNextMapItem";
  public String Da_IM = "InsertMapItem";
  public String Da_UM = "UpdateMapItem";
  public String Da_DM = "DeleteMapItem";
  public String Da_RN = "ReadNextItem";
  public String Da_RNK = "ReadNextItemAsKey"; // performs special client behaviour
  public String Da_AI = "AdaptItem";
  public String Da_MI = "MoveItem";
  public String Da_FLI= "FinalizeLocalID";
  public String Da_FS = "FilterSupport"; // interface version & filterstring construction
  public String Da_CS = "ContextSupport"; // interface version & context support
  public String Da_RB = "ReadBlob"; // get BLOB
  public String Da_WB = "WriteBlob"; // put BLOB
  public String Da_DB = "DeleteBlob"; // delete BLOB
  public String Da_DSS = "DeleteSyncSet"; // delete all items in syncset at once

  // ============= generic constants ==============

  public String CSharp  = "C#";  // C# DB access
  public String Java    = "Java"; // JAVA_API_PLUGIN
  public String Android = "Android"; // JAVA_API_PLUGIN

  // project names
  public String BelbeLor        = "BelbeLor";         // project, plugin
  public String Synthesis     = "Examplesoft";      // company
  public String Synthesis_AG  = "Examplesoft Inc.";   // corp

  public String Com_Synthesis = "com.synthesis";  // JAVA package name for cross-platform Java classes
  /**
   * "com.synthesis_" starts with Com_Synthesis, so a prefix test for Com_Synthesis also matches
   * this value.
   */
  public String Com_Sy_      = "com.synthesis_";   // JAVA package name for platform independant (DLL subs)
  /**
   * Com_Sy_Info and Com_Sy_android both start with Com_Belbelor followed by a dot, so a prefix test
   * for Com_Belbelor matches them too.
   */
  public String Com_Sy_Info   = "com.belbelor.Info"; // JAVA package name related to info
  /**
   * Equals the package these files are declared in.
   */
  public String Com_Belbelor   = "com.belbelor";       // JAVA package name for OS dependant functions
  public String Com_Sy_android= "com.belbelor.android"; // JAVA package name for android OS dependant functions
  public String Com_SyncML    = "com.syncml";      // JAVA package name for common SyncML classes

 // OS specific
  public String PocketPC = "PocketPC";
  public String WP      = "Windows Phone";
  public String WP_Belbelor = "wp.belbelor"; // WP Belbelor-dir (info, licenses)

  /**
   * Negative, so it cannot equal either packed version value above, which are both positive.
   */
  public int VP_BadVersion = -1; // internal version mismatch

  // ============ Language specific support =========================
  // - language specific interfaces
  // Java
  public String INT_TEXTDB = "[SDK_textdb]";
  /**
   * Each entry starts with the JNI_BELBELOR prefix, followed by a class name under com/belbelor; keep
   * that prefix when adding entries.
   */
  public String DS_astrid = "[JNI]!/com/belbelor/ds_astrid";   // Java datastore interface
  public String DS_example = "[JNI]!/com/belbelor/ds_example"; // Java datastore interface
  public String DS_javadb = "[JNI]!/com/belbelor/SDK_javadb";  // Java datastore "sdk" plugin interface (implemented by SDK)
  public String DS_raw = "[JNI]!/com/belbelor/ds_raw";         // Java datastore that provides raw item contents
  public String SE_plugin  = "[JNI]!/com/belbelor/session_plugin"; // Java session interface
  public String OI_notes = "[JNI]!/com/belbelor/oi_notes"; // Java OSInfo interface for notes on restricted applets (J2ME)

  // Simple JNI specific routines
  public String JNI_BELBELOR = "[JNI]!/com/belbelor/";

  // password modes
  public int Password_ClrText_IN = 0;
  /**
   * Password modes run from 0 to 3 in the order listed, with Password_ClrText_IN as 0.
   */
  public int Password_ClrText_OUT= 1;
  public int Password_MD5_OUT = 2;
  public int Password_MD5_Nonce_IN = 3;

  public int ID_OFFS = 1001;       ///< ID offset
  public int cFileBufferSize = 4096; ///< file buffer size
  // - RWParam values
 public int ReadNextItem_EOF       = 0x0; ///< no more items available
 public int ReadNextItem_Changed   = 0x1; ///< return next modified item
 public int ReadNextItem_Unchanged = 0x2; ///< return next unmodified item
  /**
   * Entries line up with the RWParam values: 0 EOF, 1 Changed, 2 Unchanged, with index 3 holding
   * "ReadNextItem_Resumed". Reordering either side mismatches names and values.
   */
  public String[] ReadNextItem_Status = {"ReadNextItem_EOF","ReadNextItem_Changed","ReadNextItem_Unchanged","ReadNextItem_Resumed"};
  // - plugins
  public String plugin_info = "plugin_info";
  public String Plugin_DS_Data  = "plugin_datastore";
  public String Plugin_DS_Adapt = "plugin_dataadapt";
  public String Plugin_DS_Admin = "plugin_datastoreadmin";
  public String Plugin_DS_Blob = "plugin_datablob";
  public String Plugin_SE_Adapt = "plugin_sessionadapt";
  public String Plugin_SE_Auth = "plugin_sessionauth";
  public String Plugin_DV_Admin = "plugin_deviceadmin";
  public String Plugin_DV_DBTime= "plugin_dbtime";
  public String Plugin_Session  = "plugin_se";
  public String Plugin_Datastore= "plugin_ds";

  public String TmpLic = "temporary license";

}
