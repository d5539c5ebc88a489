/*
 * Plain holder of three int values: field, flags and label.
 */
package com.belbelor.android;

public class FFL {
  public int field;
  public int flags;
  public int label;
  }
