/*
 * Creates a new ac_cc over cc_contacts.Mo() on each call, with fDBG on.
 */
package com.belbelor;

class CON_dsv implements interface_dsv
{
    public CON_dsv() { SDK_util.Log_t("CON_dsv", "constructor"); }
		
    public ds_virtual get_ds_virtual()
    {
		ds_virtual dsv = new ac_cc(cc_contacts.Mo());
		
		dsv.fDBG       = true;		
		
		return dsv; 
    }
}
