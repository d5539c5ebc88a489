/*
 * Mutable long made only through Long(), which starts at 0.
 */
package com.belbelor;

public class LONG implements Comparable<LONG> {
	public long l;

	private LONG(long value) { assign(value); }
	public static LONG Long() { return new LONG(0); }
	public void assign(long value) { this.l = value; }

	/**
	 * A null argument returns 1, so any LONG ranks above null.
	 */
	public int compareTo(LONG v) { return (v != null ? SDK_util.cmp(l, v.l) : 1); }
	public static String toStr(LONG v) { return (v == null ? "null" : v.toStr()); }
	public String toStr() { return ""+l; }
}
