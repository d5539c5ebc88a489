/*
 * Mutable boolean holder, so a method can set a flag that its caller reads afterwards.
 */
package com.belbelor;

public class BOOL
{
	public boolean flag;

	private BOOL(boolean flag) { assign(flag); }

	private void assign(boolean i) { flag = i; }

	public static BOOL Bool() { return new BOOL(false); }

	public static BOOL Bool(boolean init) { return new BOOL(init); }


}
