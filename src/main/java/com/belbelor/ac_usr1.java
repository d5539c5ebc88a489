package com.belbelor;

import android.net.Uri;

import com.belbelor.android.ds_bridge;
import com.belbelor.android.util_base;

class ac_usr1 extends ds_bridge
{
  ac_usr1 (VAR_module pPlugin)
  {
    super (pPlugin);
  }

  @Override
  public short ReadFields (ItemID id, boolean fOverwritePC)
  {
    return 0;
  }

  @Override
  public short UpdateFields (ItemID id, boolean fSkipDup, boolean fForMerge)
  {
    return 0;
  }

  @Override
  public short DeleteFields (ItemID item_id)
  {
    return 0;
  }

  @Override
  public short StartR (String pLastT, String pResume)
  {
String selected = "selected";

    ds_reset ();

    Uri uri = Uri.parse ("content://test");

    fCur = util_base.appResolver.query (uri, null, Ass (selected, 1L), null, null);

    // A null cursor counts as zero rows.
    dsTot = (fCur == null) ? 0 : fCur.getCount ();

    disp_dsTot ();

    return 0;
  }

  @Override
  public short EndW (boolean fSaAll, VAR_String VA_LtT)
  {
    return super.EndW (fSaAll, VA_LtT);
  }

}
