package com.belbelor.android;

/**
 * One field of a dat_elem: field id, array index, text value and binary value (or null).
 */
public class dat_leaf {
	public int l_ID;
	public int l_Arr;
	public String l_Value;
	public byte[] l_BLOB;

	public dat_leaf(int l_ID, int l_Arr, String l_Value, byte[] l_BLOB) {
		this.l_ID = l_ID;
		this.l_Arr = l_Arr;
		this.l_Value = l_Value;
		this.l_BLOB = l_BLOB;
	}
}
