/*
 * A mutable long holder used as an out-parameter; toStr prints "null" when the holder itself is
 * missing.
 */
package com.belbelor;

public class VAR_long { public long value=0;
	public VAR_long() { }
	public VAR_long(long v) { value=v; }
	public static String toStr(VAR_long var) { return var==null ? "null" : ""+var.value; }
}
