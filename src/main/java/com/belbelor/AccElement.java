/*
 * Holds one account together with its group data, count arrays and GroupElement list.
 */
package com.belbelor;

import java.util.ArrayList;

public class AccElement
{
	public account
	acc;
	
	public dat_arr
	grp = new dat_arr();
	
	public int
	[]cnt;
		
	public int[]gID;
		
	public ArrayList<GroupElement>
	hd = new ArrayList<GroupElement>();

	public int cntN() { return grp.cntN(); }
}
