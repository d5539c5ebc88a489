package com.belbelor;

// used to pass a value variable.
public class VAR_boolean { public boolean value;
	/**
	 * The default value is false.
	 */
	public VAR_boolean() { value=false; }
	public VAR_boolean(boolean v) { value=v; }
}
