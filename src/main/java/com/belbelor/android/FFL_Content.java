package com.belbelor.android;

import com.belbelor.SDK_def;
import com.belbelor.SDK_util;

/**
 * Holds the column numbers and string values of a field, its flags and its label; -1 marks a
 * column number not yet assigned, and null marks a value not read. disp formats all three pairs
 * for logging.
 */
class FFL_Content implements SDK_def {

  int fieldID = -1, flagsID = -1, labelID = -1;
  String field = null, flags = null, label = null, add1 = null, add2 = null;

  public void assign (int n_fld, int n_flg, int n_lbl) {
    fieldID = n_fld; flagsID = n_flg; labelID = n_lbl; }

  public String disp () {
    String r = fieldID + ":" + SDK_util.Apo (field) + " / " + flagsID + ":" + SDK_util.Ass ("flags", flags) +
      " / " + labelID + ":" + SDK_util.Apo ("label", label);
    return (r); }

  }
