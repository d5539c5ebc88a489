/*
 * Exposes the folder datastore as static calls keyed by a context handle. Mo() fetches the module
 * record, and Module_CreateContext and Module_Capabilities act on it at module level.
 * CreateContext stores a new ac_folder under the handle. The read, write and blob calls each look
 * that ac_folder up by handle and forward to it, so CreateContext must run for a handle first.
 */
package com.belbelor;

public class ds_folder extends ds_common
{
  private static final String FLD_DESC="Android FOLDEROBJ Sync";

  private static VAR_module Mo()
    { return GetModule("ds_folder",datastore.ds_FOLDER,com.priteno.R.drawable.icon1016); }

  public static short Module_CreateContext(VAR_long hCtx,String app,String dev,String sets,DB_Callback Callback)
    { return Mo().CreateContext(hCtx,app,dev,sets,Callback); }

  public static short Module_Capabilities(long handle,VAR_String data)
    { return Mo_c(handle).Capabilities_DS_Text(data,"Example Vendor",FLD_DESC,true,true); }

  /**
   * The cast holds because CreateContext below is where an ac_folder is put under the handle.
   */
  private static ac_folder MyContext(long handle)
    { return (ac_folder)My_ds(handle); }

  public static short CreateContext(VAR_long hCtx,String name,DB_Callback Callback,String rem_id,String rem_info)
    { VAR_module Mod=Mo(); return Mod.insert(hCtx,name,Callback,new ac_folder(Mod)); }

  /**
   * The text output is set to empty and never given to ReadNext, which fills only item and eof.
   */
  public static short ReadNextItem(long handle,ItemID item,VAR_String data,VAR_int eof,boolean first)
    { data.value=""; return MyContext(handle).ReadNext(item,eof); }

  public static short ReadItem(long handle,ItemID item,VAR_String data)
    { return MyContext(handle).ReadS(item,data); }

  public static short ReadBlob(long handle, ItemID item, String field, VAR_byteArray blockPtr, VAR_long blockSizeP, VAR_long blockOffsetP, boolean first, VAR_boolean last)
    { return MyContext(handle).ReadBlob(item, field, blockPtr, blockSizeP, blockOffsetP, first, last); }

  /**
   * One UpdS path serves insert and update, told apart by the flag; update passes item and ignores
   * newID.
   */
  public static short InsertItem(long handle,String data,ItemID newID)
    { return MyContext(handle).UpdS(newID,data,true); }

  public static short UpdateItem(long handle,String data,ItemID item,ItemID newID)
    { return MyContext(handle).UpdS(item,data,false); }

  public static short WriteBlob(long handle, ItemID item, String field, byte[] blockPtr, long blockSize, long blockOffset, boolean last, boolean moreData)
    { return MyContext(handle).WriteBlob(item,field,blockPtr,blockSize,blockOffset,last,moreData); }

  public static short DeleteBlob(long handle, ItemID item, String field)
    { return MyContext(handle).DeleteBlob(item,field); }
}
