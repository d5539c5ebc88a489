/*
 * Describes one plugin module: it builds the capability text the module reports, logs through
 * debug_calls, and keeps a registry of ds_virtual contexts. insert gives each context an id from a
 * counter shared by all instances and adds it to dsLi. MyContext and disp_dbCnt find a context by
 * that id, and remove drops it. Log calls pass the callback handle cb, which CreateContext sets,
 * or 0 when enabled.cDBG is on.
 */
package com.belbelor;

public class module  extends SDK_util {

  public long cb;
  public long mc;

  private list_util<ds_virtual> dsLi;
  
  public String plugin;
  
  public static final int BuildNumber = 0;
  
  public String mName;
  
  public String ctxName;

  private static long coCnt = 1;

  public String subName;
  
  public datastore ds;
  
  public DB_Callback aCB;
  
  public boolean delSS;

  public module() {
    aCB = null;
    cb = mc = 0;
    ds = null;
    ctxName = mName = plugin = "none";
    subName = "";
    delSS = false;
    dsLi = new list_util<ds_virtual>();
  }
  
  private long cb_cons() { 
    return enabled.cDBG ? 0 : cb; 
  }
  
  public short DebugDB(String where, String what) {
    return DebugDB(where, what, false);
  }

  /**
   * Always returns 0, so PluginParams and DeleteContext report 0 whatever was logged.
   */
  public short DebugDB(String where, String what, boolean asMSG) {
    new debug_calls().DebugDB(cb_cons(), plugin, where, what, asMSG);
    return 0;
  }
  
  public short DebugExotic(String where, String what) {
    debug_calls din = new debug_calls();
    din.DebugExotic(cb_cons(), plugin, where, what, false);
    return 0;
  }

  public void DebugBlock(String where, String prefix, String extra) {
    DebugBlock(cb_cons(), where, prefix, extra);
  }
  
  public void DebugEndBlock(String where) {
    DebugEndBlock(cb_cons(), where);
  }
  
  private String m_c() {
    return StrBlk(mName + " " + Parans(ctxName), -25) + " " + x_("mc", mc);
  }
  
  public void CreateContext(DB_Callback cCB, short iSyncMode) {
    cb = cCB.thisCB;
    DebugDB("Module_CreateContext", m_c() + " / " + E(iSyncMode), enabled.aDBG);
    DebugDB("Module_CreateContext", Ass("cContext",cCB.cContext) + " " + Ass ("thisCB", cb));
  }
  
  /**
   * params is the key and str the value. An empty key adds nothing, and each entry is appended to
   * cc.value as key:value after a newline, so PLATFORM with Java adds PLATFORM:Java.
   */
  private void AddCapa(VAR_String cc, String params, String str) {
    boolean proceed = !empty(params);
    if (!proceed)
      return;
    cc.value = Combine(cc.value, "\n", params + ":" + str);
  }
  
  public void NoField(VAR_String cc, String fld) { AddCapa(cc, fld, "no"); }
  
  public void YesField(VAR_String cc, String fld) { AddCapa(cc, fld, "yes"); }
  
  public short Capabilities(VAR_String cc, String manufacturer, String description, boolean withSession, boolean withSessionAuth, boolean withDataStore, boolean withDataStoreAdmin, boolean item_as_key, boolean p_delSS, boolean withBlob) {
    delSS = p_delSS;
    // cc.value is reset first, so each call reports a complete set instead of adding to an earlier
    // one.
    cc.value = "";
    String token_cCxt = VersionStr(33619968);
    AddCapa(cc, "PLATFORM", "Java");
    AddCapa(cc, "MANUFACTURER", manufacturer);
    AddCapa(cc, "DESCRIPTION", description);
    AddCapa(cc, "MINVERSION", token_cCxt);
    // Without a session, only plugin_se is marked no. With a session but no auth, four session
    // fields are marked no. With both, nothing is added.
    if (withSession) {
      if (!withSessionAuth) {
        NoField(cc, "plugin_sessionadapt");
        NoField(cc, "plugin_sessionauth");
        NoField(cc, "plugin_deviceadmin");
        NoField(cc, "plugin_dbtime");
      }
    }
    else 
      NoField(cc, "plugin_se");
    // With either datastore flag, plugin_dataadapt is marked no, and so is ADMIN_Info unless both
    // flags are set. With neither, only plugin_ds is marked no, and item_as_key, delSS and
    // withBlob add nothing, though delSS is still stored.
    boolean hasDs = withDataStore || withDataStoreAdmin;
    if (hasDs) {
      NoField(cc, "plugin_dataadapt");
      if (!withDataStore || !withDataStoreAdmin) {
        NoField(cc, "ADMIN_Info");
      }
      if (!withDataStore)
        NoField(cc, "plugin_datastore");
      if (!withDataStoreAdmin)
        NoField(cc, "plugin_datastoreadmin");
      if (item_as_key)
        YesField(cc, "ITEM_AS_KEY"); 
      if (delSS)
        YesField(cc, "DeleteSyncSet");
      if (!withBlob)
        NoField(cc, "plugin_datablob");
    }
    else
      NoField(cc, "plugin_ds");
    debug_calls d = new debug_calls();
    String md = "Module_Capabilities";
    String block = d.M(md, false);
    DebugBlock(block, plugin, "");
    DebugDB(md, Apo(mName) + " / " + Parans(ctxName) + " " + Bo("delSS", delSS));
    DebugExotic(md, Apo(cc));
    DebugEndBlock(block);

    return 0;
  }

  /**
   * A session-only module whose description is the plugin name. With no auth and no datastore, the
   * text marks the four session fields and plugin_ds as no.
   */
  public short Capabilities_Session(VAR_String cc, String manufacturer) {
    return Capabilities(cc, manufacturer, plugin, true, false, false, false, false, false, false);
  }

  /**
   * Datastore without admin, so ADMIN_Info and plugin_datastoreadmin are always marked no.
   */
  private short Capabilities_DS(VAR_String cc, String manufacturer, String description, boolean item_as_key, boolean deleteSyncset, boolean has_blob) {
    return Capabilities(cc, manufacturer, description, false, false, true, false, item_as_key, deleteSyncset, has_blob);
  }
  
  public short Capabilities_DS_Text(VAR_String cc, String manufacturer, String description, boolean deleteSyncset, boolean has_blob) {
    return Capabilities_DS(cc, manufacturer, description, false, deleteSyncset, has_blob);
  }
  
  /**
   * Declares ITEM_AS_KEY and no blob support. The three-argument form below also leaves
   * DeleteSyncSet out.
   */
  public short Capabilities_DS(VAR_String cc, String manufacturer, String description, boolean deleteSyncset) {
    return Capabilities_DS(cc, manufacturer, description, true, deleteSyncset, false);
  }
  
  public short Capabilities_DS(VAR_String cc, String manufacturer, String description) {
    return Capabilities_DS(cc, manufacturer, description, true, false, false);
  }
  
  public short PluginParams(String buf, int len) {
    String apBuf = Apo(buf);
    short ret = DebugDB("Module_PluginParams", apBuf);
    return ret;
  }
  
  public short DeleteContext() {
    return DebugDB("Module_DeleteContext", m_c(), enabled.aDBG);
  }
  
  private ds_virtual my_dsv(long ref) { 
    for (ds_virtual dsv : dsLi.li)
      if (ref == dsv.fID) {
        return dsv;
      }
    return null;
  }
  
  public ds_virtual MyContext(long ref) { return MyContext(ref, 0L, "", ""); }
  
  /**
   * Finds a context by ref and overwrites its fKey with my_mc, which is 0 on the short form. It
   * logs only for a non-empty session, with atBase held true just for that call. Returns null when
   * no context has that id.
   */
  public ds_virtual MyContext(long ref, long my_mc, String session, String sKey) {
    ds_virtual dsv = my_dsv(ref);
    if (dsv != null) {
      dsv.fKey = my_mc;
      boolean dbg_ = setup.isRealApp;
      if (!empty(session)) {
        dsv.atBase = true;
        String token_C = CombineSP(Parans(dsv.fCName), sKey);
        dsv.DebugDB(session, token_C, dbg_);
        dsv.atBase = false;
      }
    }
    return dsv;
  }
  
  /**
   * Looks the context up by id, while ref only appears in the log text.
   */
  private ds_virtual MyContext(String session, long ref, long id) {
    return MyContext(id, 0, session, Ass("mc",ref) + " " + Ass("ac",id));
  }

  /**
   * p_dsv and referencedCB must not be null. Ids come from the static coCnt, which starts at 1 and
   * grows across all modules. The context is added to dsLi before MyContext is called, so that
   * lookup finds it.
   */
  public short insert(long ref, VAR_long ctx, String label, DB_Callback referencedCB, boolean isDS, ds_virtual p_dsv) {
    String session = isDS ? "CreateContext" : "Session_CreateContext";
    ds_virtual dsv = p_dsv;
    dsv.fID = coCnt++;
    ctx.value = dsv.fID;
    dsv.fCName = label;
    dsv.fCB = referencedCB;
    dsv.fCB_cb = referencedCB;
    dsv.fCB_ref = referencedCB.thisCB;
    dsv.fThisCB = referencedCB.thisCB;
    dsv.fDBG = (referencedCB.dbgFlags != 0);
    dsLi.insert(dsv);
    MyContext(session, ref, ctx.value);
    dsv.DebugContext(session, false);
    return 0;
  }
  
  public void disp_dbCnt(long id) {
    ds_virtual dsv = my_dsv(id);
    if (dsv != null)
      dsv.DebugDB("Session", Ass("dbCnt_dbg", setup.dbCnt_dbg) + " / " + Ass("dbCnt_exo", setup.dbCnt_exo) + " / " + Ass("dbCnt_ext", setup.dbCnt_ext), setup.isRealApp);
  }

  /**
   * An unknown id makes MyContext return null, and remove(null) then leaves the list unchanged.
   */
  public short remove(long ref, long id, boolean isDS) {
    String session = isDS ? "DeleteContext" : "Session_DeleteContext";
    dsLi.remove(MyContext(session, ref, id));
    return 0;
  }
  
  public static int Version() {
    return 33685504;
  }

}
