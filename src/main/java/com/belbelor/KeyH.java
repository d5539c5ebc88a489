package com.belbelor;

/**
 * Wraps a key handle value.
 */
public class KeyH {
	public long value;

	/**
	 * Starts at 0, the same as the field default.
	 */
	public KeyH() { value = 0; }
	public KeyH(long value) { this.value = value; }
}
