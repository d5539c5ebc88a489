package com.belbelor;

/**
 * A mutable holder lets a method hand a String back to its caller.
 */
public class VAR_String { public String value; // used to pass a value variable.
	public VAR_String() { value=null; }
	public VAR_String(String v) { value=v; }
	public static String toStr(VAR_String var) {
		// Prints "null" for either a null holder or a null value.
		return var==null || var.value==null ? "null" : var.value;
	}
}
