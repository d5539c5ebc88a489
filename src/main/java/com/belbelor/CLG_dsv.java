/*
 * Creates a new ac_call_log over ds_call_log.Mo() on each call, with fDBG on.
 */
package com.belbelor;

class CLG_dsv implements interface_dsv
{
	public CLG_dsv() { SDK_util.Log_t("CLG_dsv", "constructor"); }
		
    public ds_virtual get_ds_virtual()
    {
		ds_virtual dsv = new ac_call_log(ds_call_log.Mo());
		
		dsv.fDBG       = true;		
		
		return dsv; 
    }
}
