/*
 * Fills a tasks_entry from the cursor at construction, with fixed flags and mode 'K'. cmp_te
 * compares that entry against another row's entry and records the differences in diffMask.
 */
package com.belbelor.android;

import android.database.Cursor;

import com.belbelor.DB_Callback;
import com.belbelor.INT;
import com.belbelor.dat_arr;
import com.belbelor.datastore;

public class cur_task extends cur_cmp
{
 public tasks_entry te = new tasks_entry(this);

 public cur_task(String cPre, Cursor aCur, DB_Callback clb)
 {
  super(cPre, clb, datastore.ds_TSK);
  te.Dat_te(aCur, false, true, true, null, 'K');
 }

 public boolean cmp_te(dat_arr da_cmp, cur_task Cmp, INT diffMask)
 {
  return te.eq_te(da_cmp, Cmp.te, diffMask);
 }

}
