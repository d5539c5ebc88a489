/*
 * Keeps a static registry of modules, each with a name and a numeric id, and routes every
 * datastore entry point for a context to the module and ds_virtual that claim it. Subclasses call
 * GetModule to register once by name, then insert contexts into the module. My_ walks the
 * registry, asking each module whether it owns the context, and the static entry points forward to
 * the ds_virtual it finds. The registry and the id counter are static and shared by all
 * subclasses.
 */
package com.belbelor;

public class ds_common implements SDK_def {

  private static list_module moLi = new list_module();
  /**
   * Returned when no module matches, so callers get an object with a null module instead of null.
   */
  private static VAR_module moEmp = new VAR_module(null,0,null);
  /**
   * Last module id handed out; ids are never reused.
   */
  private static long moId = 1;
  
  /**
   * Modules are keyed by name and valued by id, both as strings, so the two lookups search
   * different sides of the same list.
   */
  private static VAR_module fnd(String aName) { return moLi.fnd_key(STR.Str(aName)); }
  private static VAR_module fnd(long aId) { return moLi.fnd_value(STR.Str(aId)); }

  protected static VAR_module GetModule(String n) { return GetModule(n, null, null); }
  protected static VAR_module GetModule(String n, datastore d, int aIcon) { return GetModule(n, d, draw_icons.icon(aIcon)); }
  /**
   * Only the first call for a name creates a module and assigns icons; later calls return the
   * existing one and ignore d and aIcons.
   */
  protected static VAR_module GetModule(String n, datastore d, draw_icons aIcons) {
    VAR_module m = fnd(n);
    if (m==null) {
      // get a new, unique module id
      long i = ++moId; // ids start at 2
      m = moLi.insert(new VAR_module(n,i,d));
      if (d!=null) {
        // assign(draw_icons) does nothing when aIcons is null.
        d.draw.assign(aIcons);
      }
    }
    return m;
  } // GetModule

  protected static VAR_module Mo_mc(long aContext) {
    // we should always find it, but...
    VAR_module ret = fnd(aContext);
    // fnd(long) matches on the id side, so aContext is looked up as a module id here; a miss
    // yields moEmp.
    return (ret==null) ? moEmp : ret;
  } // Mo_mc
  protected static module Mo_c(long aContext) {
    VAR_module ret = Mo_mc(aContext);
    // A fresh module is returned when none is registered, so capability queries still get an
    // answer.
    return (ret.module!=null) ? ret.module : new module(); // dummy
  } // Mo_c

  public static int Module_Version(long aContext)
  { return module.Version(); } // Module_Version

  public static short Module_PluginParams(long aContext, String aKey, int aDefault) {
    VAR_module mo = Mo_mc(aContext);
    return mo.module.PluginParams(aKey, aDefault);
  } // Module_PluginParams

  //// @brief Delete a context.
  public static short Module_DeleteContext(long aContext)
  {
    VAR_module mo = Mo_mc(aContext);
    short Sta = 0;
    if (mo.module!=null) {
      datastore ds = mo.module.ds;
      if (ds!=null && ds.dsv!=null) {
        ds.dsv = null;
        SDK_util.Log_t("remove", "dsv: " + ds.dsName);
      }
      Sta = mo.module.DeleteContext();
    }
    // The module leaves the registry only after its own DeleteContext has run.
    moLi.remove(mo);
    return Sta;
  } // Module_DeleteContext

  
  private static VAR_module My_(String aCaller, long aContext, long aItemKey, String aCall, VAR_ds out)
  {
    final debug_calls du = uiapp.du;
    // Time_BEGIN and Time_END bracket the search, timing it under the caller's name.
    du.Time_BEGIN(aCaller);

    VAR_module res = moEmp;
    // The first module whose MyContext returns non-null wins: its ds_virtual goes into out and the
    // module is returned.
    for (VAR_module mo : moLi.li) {
      ds_virtual dsv = mo.MyContext(aContext, aItemKey, aCall, "");
      if (dsv!=null) {
        out.virtual = dsv; // found!
        res = mo;
        break;
      }
    }

    du.Time_END(aCaller);
    return res;
  } // My_

  private static VAR_module My_mo(long aContext)
  { VAR_ds dummy = new VAR_ds(); // we need an instance here!
    return My_("My_mo",aContext,0,null,dummy); }
  private static ds_virtual My_ds(long aContext, long aItemKey, String aCall) {
    VAR_ds out = new VAR_ds();
    My_("My_ds",aContext,aItemKey,aCall,out);
    return out.virtual;
  }
  protected static ds_virtual My_ds(long aContext)                         { return My_ds(aContext, 0, null); }
  protected static ds_virtual My_ds(long aContext, long aItemKey)          { return My_ds(aContext, aItemKey, null); }
  protected static ds_virtual My_ds(long aContext, String aCall)           { return My_ds(aContext, 0, aCall); }

  public static int ContextSupport(long aContext, String aIDorFeature)
  { return My_mo(aContext).Debug_n0(aContext, false, aIDorFeature); }
  public static int FilterSupport(long aContext, String aIDorFeature)
  { return My_mo(aContext).Debug_n0(aContext, true, aIDorFeature); }

  public static void WriteLogData(long aContext, String aID)
  { My_ds(aContext).WriteLogData(aID); }
  public static short StartDataRead(long aContext, String lastToken, String resumeToken)
  { return My_ds(aContext).StartR_(lastToken, resumeToken); }
  public static short ReadNextItemAsKey(long aContext, ItemID localID, long aItemKey, VAR_int pendingItems, boolean aTemplate)
  { return My_ds(aContext,aItemKey).ReadNext(localID,pendingItems); }
  public static short ReadItemAsKey(long aContext, ItemID localID, long aItemKey)
  { return My_ds(aContext,aItemKey).Read(localID); }
  public static short EndDataRead(long aContext)
  { return My_ds(aContext).EndR_(); }
  public static short StartDataWrite(long aContext)
  { return My_ds(aContext).StartW_(); }
  public static short InsertItemAsKey(long aContext, long aItemKey, ItemID newLocalID)
  { return My_ds(aContext,aItemKey).Insert(newLocalID); }
  public static short UpdateItemAsKey(long aContext, long aItemKey, ItemID oldLocalID, ItemID newLocalID)
  { return My_ds(aContext,aItemKey).Update(oldLocalID,newLocalID); }
  public static short MoveItem(long aContext, ItemID localID, String newParentID) 
  { return My_ds(aContext,"MoveItem").Move(localID,newParentID); }
  public static short DeleteItem(long aContext, ItemID localID)
  { return My_ds(aContext).Delete(localID); }
  public static short DeleteSyncSet(long aContext)
  {
    ds_virtual dsv = My_ds(aContext,"DeleteSyncSet");
    // The owning module's delSS flag chooses between deleting all items and No_DSS.
    return (My_mo(aContext).module.delSS) ? dsv.DeleteAll() : dsv.No_DSS();
  } // DeleteSyncSet
  public static short EndDataWrite(long aContext, boolean success, VAR_String newToken)
  { return My_ds(aContext).EndW_(success,newToken); }
  public static void DispItems(long aContext, boolean aBefore, String aID)
  {
  } // DispItems
  public static void ThreadMayChangeNow(long aContext)
  {
    // nothing to do
  } // ThreadMayChangeNow

  public static short DeleteContext(long aContext)
  {
    return My_mo(aContext).remove(aContext);
  } // DeleteContext

  public static short FinalizeLocalID(long aContext, ItemID aLocalID, ItemID aUpdItem)
  {
    // not implemented
    return 20030;
  } // FinalizeLocalID


}
