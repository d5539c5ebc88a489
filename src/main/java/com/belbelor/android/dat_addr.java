package com.belbelor.android;

/**
 * Postal address parts. All start as "", since GetAddrParts calls equals("") on them.
 */
public class dat_addr {
	public String addr = "", zip = "", city = "", country = "", rem = "";
}
