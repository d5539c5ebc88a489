package com.belbelor;

/** used to pass a value variable. **/
public class VAR_int { public int value=0;
	public VAR_int() { }
	public VAR_int(int v) { value=v; }
	/**
	 * Prints "null" only for a null holder.
	 */
	public static String toStr(VAR_int var) { return var==null ? "null" : ""+var.value; }
}
