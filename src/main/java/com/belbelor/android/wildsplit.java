/*
 * Splits a wildcard pattern at each '*' and walks the pieces. next sets cmp and len to the next
 * non-empty piece, so "a**b" yields "a" and then "b".
 */
package com.belbelor.android;

import com.belbelor.SDK_util;

class wildsplit extends SDK_util
{	private String parts[] = null;
	private int i = 0;
	  public String cmp = null;
	  public int len     = 0;
	  public int n() { return Len(parts); }

	public wildsplit(String wild)	{ if( !empty(wild)) parts = wild.split("[*]"); }

	public boolean next()
	{	while( i < n())
		  { cmp = parts[i++];
		    len  = Len(cmp);
			if( !empty(cmp)) return true; // empty parts are skipped
		  	}// loop
	  return false;
	}// next
}// class wildsplit
