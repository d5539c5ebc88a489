/*
 * Supplies an ac_sms built from ds_sms.Mo() with debugging switched on, and logs once when
 * constructed.
 */
package com.belbelor;

class SMS_dsv implements interface_dsv {
  
    	public SMS_dsv() {
    	 SDK_util.Log_t("SMS_dsv", "constructor");
    	}

        @Override
        public ds_virtual get_ds_virtual() {
		 ds_virtual ds_var= new ac_sms(ds_sms.Mo());
		 ds_var.fDBG= true;
	     return ds_var;
        }

}
