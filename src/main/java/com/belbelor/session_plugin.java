/*
 * Connects the session plugin module to the debug output of uiapp.du. Session_CreateContext saves
 * the current debug flags in svFlags and applies the caller's flags and callback only when profile
 * logging is on. It then builds a ds_virtual named by the session ID, resets setup's debug
 * counters, starts time statistics and registers the context. Session_DeleteContext ends the
 * statistics, shows the counters, restores the flags and removes the context, so it relies on
 * svFlags from a prior create.
 */
package com.belbelor;

/* * Session plugin
+--+++++++++++++++++++++++++++++++*/

public class session_plugin extends ds_common
{

/*---------------------------
data
-----------------------------*/
    
private static short svFlags;

/*---------------------------
methods
-----------------------------*/

private static VAR_module getModule ()
{
  return GetModule ("session_plugin");
}

//------------------------------------------------------------------

public static short Module_CreateContext (VAR_long contextID, String sesID, String devID, String resID, DB_Callback sCB)
{ return getModule ().CreateContext (contextID, sesID, devID, resID, sCB);
}

//------------------------------------------------------------------

public static short Module_Capabilities (long contextID, VAR_String caps)
{ return Mo_c (contextID).Capabilities_Session (caps, "Synthesis AG"); }

//------------------------------------------------------------------

public static short Session_CreateContext (VAR_long contextID, String sesID, DB_Callback pCB)
{
  boolean withLog = profile.withLog ();

  debug_calls DU = uiapp.du;

  svFlags = DU.fCB.dbgFlags; //restored in Session_DeleteContext
  DU.fCB.dbgFlags = pCB.dbgFlags;
  // With logging off the callback reference is 0.
  DU.fCB_ref =  withLog ? pCB.thisCB : 0;
  
  DU.fDBG = withLog;
  // The caller's flags are copied first and then cleared when logging is off.
  if (! withLog) DU.fCB.dbgFlags = 0;

  VAR_module c = getModule();
  ds_virtual v = new ds_virtual (c.module.plugin);
  v.fDBG = DU.fDBG;
  v.fCName = sesID;

  DU.DebugDB ("Session_CreateContext", SDK_util.Bo("log", withLog) + " / " + SDK_util.Ass ("thisCB", pCB.thisCB) + " / " + SDK_util.Ass ("flags", SDK_util.HexStr (DU.fCB.dbgFlags, 4)) + " / " + SDK_util.Ass ("sCB flags", SDK_util.HexStr (pCB.dbgFlags, 4)));
  
  setup.dbCnt_dbg = 0; //nur ab jetzt zaehlen
  setup.dbCnt_exo = 0;
  setup.dbCnt_ext = 0;

  SDK_util.Time_BEGIN_Statistics ();
  SDK_util.Time_CHECK ("Session_CreateContext", null);
  
  setup.sessionID = sesID;
  
  // The context is registered only after the debug state and the counters are set.
  return c.module.insert (c.module.mc, contextID, sesID, pCB, false, v);
}

//------------------------------------------------------------------

public static void Session_ThreadMayChangeNow (long contextID)
{
  getModule ().module.MyContext (contextID).DebugContext ("Session_ThreadMayChangeNow", false);
}

//------------------------------------------------------------------

public static void Session_DispItems (long contextID, boolean allFields, String itemIDSPlistStr)
{ uiapp.du.DebugDB ("Session_DispItems", contextID + " / " + SDK_util.Bo ("allFields", allFields) + " / " + SDK_util.Apo (itemIDSPlistStr));
}

//------------------------------------------------------------------

public static short Session_DeleteContext (long contextID)
{
  // The SessionStep timer is ended only while enabled.closeDone is false.
  if (! enabled.closeDone) SDK_util.Time_END_ ("SessionStep");
  SDK_util.Time_END_Statistics ();
  
  VAR_module module_c = getModule ();
  module_c.module.disp_dbCnt (contextID);
  
  debug_calls DU = uiapp.du;
  // The callback is reset to uiapp.uiCB, not to the value it had before the create.
  DU.fCB_ref = uiapp.uiCB;
  DU.fCB.dbgFlags = svFlags;
  DU.fDBG = false;
  return module_c.module.remove (module_c.module.mc, contextID, false);
}

} //session_plugin
