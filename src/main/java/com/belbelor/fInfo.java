/*
 * Sortable log entry that orders by pID, then by text, and compares greater than null; disp logs
 * it at an indent level.
 */
package com.belbelor;

class fInfo extends SDK_util implements Comparable<fInfo> {
private String text;
private int pID;
private boolean ok;
fInfo (String text, int pID, boolean ok) { this.text = text; this.pID = pID; this.ok = ok; }
public int compareTo (fInfo fi) {
  int ret = 1;
  if (fi != null) { // by pID first, then by text
    if (pID != fi.pID) ret = cmp (pID, fi.pID);
    else ret = cmp (text, fi.text); }
  return ret; } // compareTo ()
public void disp (int lev) {
  Log_t ("", ic_ (lev) + Bo (ok, 'v') + " " + pID + " " + Apo (text)); }
} // fInfo
