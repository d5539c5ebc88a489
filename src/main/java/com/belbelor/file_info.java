/*
 * Describes a whole file, or one part of a file split into parts, and keeps a shared list of them
 * in fLi. Part names round-trip as "name:n:nTot:sizeTot": name_ext builds that form and
 * get_fi(name, size) parses it back. fLi must be set before new_fi or fnd_fi is called. Lookups go
 * either by the bare name or by the "iID:n" form built by iID_ext.
 */
package com.belbelor;

import java.util.ArrayList;

public class file_info {
public static ArrayList <file_info> fLi = null;
public int  iID = 0;
public String fName = "";
public int    n = 0; // 0 if whole file, 1-based part number otherwise
public int    nTot = 1; // total number of parts
public long   size = 0; // this part size.
public long   sizeTot = 0; // total file size
private boolean upd = false;
public file_info (long lSize) { this.size = lSize; }
public file_info (String lName, long lSize) { this.fName = lName; this.size = lSize; this.sizeTot = lSize; }
public file_info (String lName, int lIndex, int lNTot, long lSize, long lSizeTot) { this.fName = lName;
  this.n = lIndex; this.nTot = lNTot; this.size = lSize; this.sizeTot = lSizeTot; }
// ----------------------------------------------------------------------------------------------------------
public String nTot () { return n == 0 ? "" : "" + this.nTot; }
public String n_nTot () { return n == 0 ? "" : n + ":" + this.nTot; }
public String suff_n () { return n == 0 ? "" : ":" + n; }
private String suff_n_nTot () { return n == 0 ? "" : ":" + n_nTot (); }
private String suff_size () { return n == 0 ? "" : ":" + sizeTot; }
public String info ()   { return fName + (n == 0 ? "" : " / " + SDK_util.Ass ("n", n_nTot ())) + " / " + SDK_util.Ass ("size", size); }
public String iID_ext ()   { return iID + suff_n (); }
public String name_ext ()   { return fName + suff_n_nTot () + suff_size (); }
/**
 * Byte offset of this part, treating all parts but the last as equal in size. For example, with
 * sizeTot 250 and nTot 3, part 1 starts at 0, part 2 of size 100 starts at 100, and the last part
 * of size 50 starts at 250 - 50 = 200.
 */
public long  seekPos () { long ret = 0; if (n > 1) ret = (n == nTot) ? (sizeTot - size) :
  (n - 1) * size; return ret; }
// ----------------------------------------------------------------------------------------------------------
private static file_info get_fi (String name, long size) { // parses "name:n:nTot:sizeTot"
  file_info ret = new file_info (size);
  String[] sa = name.split (":");
  if ((sa != null) && (sa.length >= 1)) {
    ret.fName = sa [0];
    if (sa.length > 2) { ret.n = SDK_util.atoi (sa [1]); ret.nTot = SDK_util.atoi (sa [2]); }
    if (sa.length > 3) ret.sizeTot = SDK_util.atol (sa [3]); }
  return ret; } // get_fi ()

public static String pure (String name) {
  return get_fi (name, 0).fName; }

/**
 * Returns null when att or fLi is null or no entry matches; a whole file (n 0) matches on its
 * plain iID.
 */
public  static file_info get_fi (ItemID att) {
  file_info ret = null;
  if ((att != null) && (fLi != null)) { ret = null;
    for (file_info fi : fLi) {
      if (SDK_util.eq (fi.iID_ext (), att.item)) { ret = fi; break; }}}
  return ret; } // get_fi ()
/**
 * Searches only entries created with lupd set, after reducing the name with pure.
 */
public  static file_info fnd_fi (String name) { file_info ret = null;
  name = pure (name);
  for (file_info fi : fLi) {
    if (fi.upd && SDK_util.eq (fi.fName, name)) { ret = fi; break; }}
  return ret; } // fnd_fi ()

/**
 * upd is set only here, so this flag decides whether fnd_fi can find the entry later.
 */
public  static file_info new_fi (String name, long size, boolean lupd) {
  file_info ret = get_fi (name, size); ret.upd = lupd;
  fLi.add (ret);
  return ret; } // new_fi ()

} // file_info
