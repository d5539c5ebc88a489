/*
 * Mutable int with an error code, created only through the static Int factories because the
 * constructor is private.
 */
package com.belbelor;

public class INT implements Comparable<INT> {
	public int i;
	public short err;

	private INT(int value) { assign(value); }

	public static INT Int() { return Int(0); }
	public static INT Int(int value) { return new INT(value); }
	public static void assign(INT v, int value) { if (v != null) v.assign(value); }
	/**
	 * A null source resets this to 0 with err 0.
	 */
	public void copy(INT v) {
		if (v != null) assign(v.i, v.err);
		else assign(0);
	}
	/**
	 * Plain assignment also clears err to 0.
	 */
	public void assign(int value) { assign(value, (short)0); }
	public void assign(int value, short err) { this.i = value; this.err = err; }

	/**
	 * Any INT ranks above null, since a null argument returns 1.
	 */
	public int compareTo(INT v) { return (v != null ? SDK_util.cmp(i, v.i) : 1); }
	public static String toStr(INT v) { return (v == null ? "null" : v.toStr()); }
	public String toStr() { return ""+i; }
}
