package com.belbelor;

/** used to pass a value variable. **/
public class VAR_short { public short value=0;
	public VAR_short() { }
	public VAR_short(short v) { value=v; }
	/**
	 * Prints "null" only for a null holder.
	 */
	public static String toStr(VAR_short var) { return var==null ? "null" : ""+var.value; }
}
