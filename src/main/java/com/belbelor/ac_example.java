/*
 * Serves as a minimal bridge: StartR queries a content URI for rows whose selected column is 1 and
 * records their count, EndW defers to the base class, and the field hooks return 0 without doing
 * anything.
 */
package com.belbelor;

import android.net.Uri;

import com.belbelor.android.ds_bridge;
import com.belbelor.android.util_base;

//---------------------------------------------------------------------------
class ac_example extends ds_bridge {
//---------------------------------------------------------------------------
  ac_example (VAR_module aModule) {
    super(aModule);
  }

  //---------------------------------------------------------------------------
  @Override
  public short StartR (String adbTypeParss, String adbVer) {
    // Clears the previous state before the new query.
    ds_reset();
    Uri tPers;
    // Query the example provider for the rows in field "selected"
    tPers = Uri.parse("content://test");
    fCur = util_base.appResolver.query(tPers, null, Ass("selected",(long)1), null, null);
    // A null cursor counts as zero items; StartR still returns 0.
    dsTot = (fCur==null)?(0):(fCur.getCount());
    disp_dsTot();
    return (0);
  }
//END StartR

  //---------------------------------------------------------------------------
  @Override
  public short EndW (boolean aSaveOK, VAR_String aLuid) {
    // Passes the save result and LUID holder straight to the base class.
    return (super.EndW(aSaveOK, aLuid));
  }
//END EndW

  //---------------------------------------------------------------------------
  @Override
  public short DeleteFields (ItemID aID) {
    return 0;
  }
//END DeleteFields

  //---------------------------------------------------------------------------
  @Override
  public short ReadFields (ItemID aID, boolean aDetail) {
    return 0;
  }
//END ReadFields

  //---------------------------------------------------------------------------
  @Override
  public short UpdateFields (ItemID aID, boolean aNewID, boolean aReplace) {
    return 0;
  }
//END UpdateFields
}
//END ac_example
