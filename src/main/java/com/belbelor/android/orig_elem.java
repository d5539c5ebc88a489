/*
 * Pairs a tasks_entry with a long value orig, and counts a list of such pairs through
 * SDK_util.Len.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;

import java.util.List;

// ##################################################################################################################################
//                                                        orig_elem
// ##################################################################################################################################

public class orig_elem {
	public long      orig;
	public tasks_entry te;
	
	public orig_elem(tasks_entry ne, long _orig) { 
		te 	   = ne;
		orig   = _orig;
	}
	
	public static int cnt(List<orig_elem> ss_hd)  { return SDK_util.Len(ss_hd); }

	
}
