/*
 * Registers the notes datastore. Module_CreateContext creates the module context and then gives
 * the shared datastore a NotesAccount and a NOT_dsv. CreateContext stores a new notes_ops under
 * each handle.
 */
package com.belbelor;

import com.belbelor.android.notes_ops;
import com.belbelor.android.util_notes;

public class ds_notes extends ds_common
{
  private static final String NOT_DESC="Android Notes Datastore";

  public static VAR_module Mo()
    { return GetModule("ds_notes",datastore.ds_NOTES,util_notes.notes_icons()); }

  public static short Module_CreateContext(VAR_long hCtx,String app,String dev,String sets,DB_Callback Callback)
    { VAR_module Mod=Mo(); short err=Mod.CreateContext(hCtx,app,dev,sets,Callback);
      datastore ds=Mod.module.ds;
      // These are assigned whatever err CreateContext gave, and err is then returned unchanged.
      ds.ai=new NotesAccount(); ds.dsv=new NOT_dsv();
      return err; }

  public static short Module_Capabilities(long handle,VAR_String data)
    { return Mo_c(handle).Capabilities_DS(data,"Example Vendor",NOT_DESC,true); }

  public static short CreateContext(VAR_long hCtx,String name,DB_Callback Callback,String rem_id,String rem_info)
    { VAR_module Mod=Mo(); return Mod.insert(hCtx,name,Callback,new notes_ops(Mod)); }
}
