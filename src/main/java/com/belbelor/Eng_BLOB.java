/*
 * Holds a byte buffer, its length and a short error code.
 */
package com.belbelor;

public class Eng_BLOB {
	public  byte[]	b		= null;
	public  int		size	= 0;
	public  short	err		= 0;			// error code

	public Eng_BLOB() { }
	public Eng_BLOB(byte[] data) { assign(data); }
	public Eng_BLOB(byte[] data, short err) { assign(data, err); }
	public Eng_BLOB(byte[] data, VAR_short err) { assign(data, err.value); }

	private void assign(byte[] data) {
		assign(data, (short)0);
	}
	private void assign(byte[] data, short err) {
		this.b = data;
		// Each constructor that takes data ends here, so size equals the array length, or 0 for a
		// null array.
		this.size =  data == null ? 0 : data.length;
		this.err = err;
	}
}
