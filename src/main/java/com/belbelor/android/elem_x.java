/*
 * Common base for id-keyed rows: shared item and event ids, ordering by item id and id equality,
 * with STR conversion and display left to subclasses.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;
import com.belbelor.STR;

public abstract class elem_x extends SDK_util implements Comparable<elem_x> {
	public String iID ;
	public String eventID ;
	public boolean ins = true;

	@Override
	public int compareTo(elem_x x_ref) {
		// Orders by iID alone, which must be non-null on this object; a null argument sorts before
		// it.
		return (x_ref != null) ? iID.compareTo(x_ref.iID) : 1;
	}

	 protected static boolean eq_x(elem_x ref1, elem_x ref2) {    
	     return eq(ref1.iID,ref2.iID) && eq(ref1.eventID,ref2.eventID) ; 
	 }
	
	 public String[] assignA() {
		 return assign().arr;
	 }
	
	public abstract STR assign();

	public abstract boolean eq(elem_x x_ref);
	
	public abstract String disp();
}
