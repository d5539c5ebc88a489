/*
 * Plain status holder whose constructor clears every flag and counter.
 */
package com.belbelor;

public class fuInfo // file update info
{ public int  d;
       public int  v;
       public boolean atDB;
       public boolean eq;
       public boolean same;
public fuInfo () { eq = same = atDB = false; v = d = 0; }};
