/*
 * inc passes t[0] through t[255] to info.inc; t starts null and must be filled first.
 */
package com.belbelor;

class hash_TInfo {
     public int n;
     public TInfo[] t;
     public datastore ds;
public hash_TInfo (datastore ds) { n = 0; t = null; this.ds = ds; }
public void inc (TInfo info) { for (int i = 0; i < 256; i++) info.inc (t[i]); }
} // hash_TInfo
