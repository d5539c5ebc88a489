/*
 * A mutable holder through which a callee can hand back a ds_virtual.
 */
package com.belbelor;

class VAR_ds {
	public ds_virtual virtual=null;
}
