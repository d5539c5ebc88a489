/*
 * Keeps a bitmap loaded from an app drawable resource together with a brightness value, and acts
 * as a lookup element through interface_fnd. is_key matches only when the key built by IdC from
 * this element's id, mode, perm and smaller flags equals the given key, while is_value never
 * matches. The constructor leaves every field at its default and bm null when util_base.appRsc is
 * missing or the id is 0. The setBright overloads change brightness either through ds.draw.AMode
 * for this id or by direct id match.
 */
package com.belbelor.android;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.custom;
import com.belbelor.datastore;
import com.belbelor.interface_fnd;

// B/W icon bitmap element

class bw_elem implements interface_fnd <bw_elem>
{
  private int id   = 0;

  private int mode = 4;
  private boolean perm    = true;
  private boolean smaller = false;

  public Bitmap bm     = null;
  public int    bright = 30;

  /**
   * When smaller is set, the bitmap is cropped by 15 px at left and right and 10 px at top and
   * bottom (a 100x80 image becomes 70x60), then scaled to util_base.Dip(24) square without
   * filtering. When custom.an90_plus() is true the crop offsets are 0, and the density read from a
   * fresh 64x64 bitmap is set on the copy before scaling.
   */
  bw_elem (int _id, int _mode, boolean _perm, boolean _smaller)
  {
    Resources rsc = util_base.appRsc;

    if (null == rsc || _id == 0)
      return;

    id = _id;

    mode  = _mode;
    perm  = _perm;
    smaller = _smaller;

    bm = ((BitmapDrawable) rsc.getDrawable (id)).getBitmap ();

    if (smaller) {
      int w = bm.getWidth ();
      int h = bm.getHeight();

      int d = 15, e = 10;
      int density = 0;

      if (custom.an90_plus ()) {
        Bitmap b = Bitmap.createBitmap (64, 64, Bitmap.Config.ARGB_8888);
        density = getDensity (b);
        d = 0;
        e = 0;
      }

      bm = Bitmap.createBitmap (bm, d, e, w-2*d, h-2*e);

      if (custom.an90_plus ())
        setDensity (bm, density);

      bm = Bitmap.createScaledBitmap (bm, util_base.Dip (24), util_base.Dip (24), false);
    }
  }

  public static int getDensity (Bitmap b)
  {
    if (null == b)
      return 0;

  	int dens = b.getDensity ();

  	return dens;
  }

  public static void setDensity (Bitmap b, int dens)
  {
    if (null == b)
      return;

  	b.setDensity (dens);
  }

  private STR currentKey ()
  {
    return IdC (id, mode, perm, smaller);
  }

  public static STR IdC (int id, int mode, boolean perm, boolean smaller)
  {
    bw tinter = new bw (id, mode, perm, smaller);
    // Example: id 5 with perm true and smaller true, and neither isRed nor isOrange, gives "5"
    // followed by mAll() and then "%"; perm false would add "/" before that "%".
    return STR.Str (id + (tinter.isRed () ? "r" : "") + (tinter.isOrange () ? "o" : "") + tinter.mAll () + (perm ? "" : "/") + (smaller ? "%" : ""));
  }

  @Override
  public bw_elem is_key (STR key)
  {
    if (SDK_util.eq (currentKey (), key))
      return this;

    return null;
  }

  @Override
  public bw_elem is_value (STR value)
  {
    return null;
  }

  public void setBright (datastore ds, int brt)
  {
    setBright (ds, brt, brt, brt);
  }

  /**
   * An AMode of 0 or less leaves bright unchanged. A mode of 1 picks brt1, 2 picks brt2 and any
   * higher value picks brt3, so 10, 20, 30 with AMode 3 sets 30.
   */
  protected void setBright (datastore ds, int brt1, int brt2, int brt3)
  {
    int amode = ds.draw.AMode (id);

    if (amode > 0) {
      switch (amode) {
      case 1  : break;
      case 2  : brt1 = brt2; break;
      default : brt1 = brt3; break;
      }

      bright = brt1;
    }
  }

  public void setBright (int _id, int brt)
  {
    // Calls for other ids are ignored, so the same call can be passed to many elements.
    if (_id == id)
      bright = brt;
  }
}
