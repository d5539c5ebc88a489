/*
 * Produces recolored and badged icon bitmaps that show a data store's sync state and permission. A
 * mode number picks both the tint (colored, black-and-white or orange sync families, or the plain
 * brighter, red, orange and gray transforms) and the badge for slow, reload or update syncing. The
 * static IMode and set_bitmap helpers turn a datastore's sync setting, enabled flag and permission
 * into a mode and an ImageView update. get_bitmap builds each image once through a chain of
 * convert passes and keeps it in a static cache keyed by id, mode, permission and size.
 */
package com.belbelor.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

import com.elrirex.R;
import com.belbelor.SDK_def;
import com.belbelor.STR;
import com.belbelor.custom;
import com.belbelor.datastore;
import com.belbelor.during;
import com.belbelor.hidden;
import com.belbelor.list_util;
import com.belbelor.setup;

@SuppressWarnings({ "boxing", "hiding" })
public class bw
extends datastore
implements SDK_def
{
   // perm false adds the minus badge and brightens the base image; smaller skips the final
   // grayscale pass and is passed to bw_elem for the badge bitmaps.
   private boolean      perm = true;
   private boolean      smaller = false;
   private int          id;
   private int          mode;

   // Sync modes come in three families of six, colored 5-10, black-and-white 11-16 and orange
   // 17-22, each ordered slow, normal, reload C, update C, reload S, update S; the public 0-4
   // values are plain color transforms.
   private static final int NORMAL  =  6;
   private static final int SLOW    =  5;
   private static final int RELOAD_C=  7;
   private static final int UPDATE_C=  8;
   private static final int RELOAD_S=  9;
   private static final int UPDATE_S= 10;

   private static final int BW_SLOW    = 11;
   private static final int BW_NORMAL  = 12;
   private static final int BW_RELOAD_C= 13;
   private static final int BW_UPDATE_C= 14;
   private static final int BW_RELOAD_S= 15;
   private static final int BW_UPDATE_S= 16;

   private static final int O_SLOW     = 17;
   private static final int O_NORMAL   = 18;
   private static final int O_RELOAD_C = 19;
   private static final int O_UPDATE_C = 20;
   private static final int O_RELOAD_S = 21;
   private static final int O_UPDATE_S = 22;
   // Shared by all instances; get_bitmap looks results up here before building them.
   private static list_util<bw_elem> cache = new list_util<bw_elem>();

   public static final int NONE       =  0;
   public static final int BRIGHTER   =  1;
   public static final int TO_RED     =  2;
   public static final int TO_ORANGE  =  3;
   public static final int TO_BW      =  4;
   
   protected bw (int Mode) { mode = Mode; } 
   
   private bw (int ID, int Mode) { id = ID; mode = Mode; }
   
   protected bw (int ID, int Mode, boolean Perm, boolean Smaller) {
      id = ID; mode = Mode; 
      perm = Perm; 
      smaller = Smaller;
   }

   // Used only for the no-permission pass: mode stays 0, so convert applies no color matrix and
   // just draws the minus badge.
   private bw (boolean Perm) { perm = Perm; } 

   // Each channel is scaled, then offset by c and clamped, e.g. red(140) gives R + 140 with G and
   // B both set to 140, a pale red tint; brighter adds c to all three channels.
   private static float[] brighter (int c) { return matrix (1, 1, 1, c); }
   private static float[] red (int c)      { return matrix (1, 0, 0, c); }
   private static float[] orange (int c)   { return matrix (1, 0.2f, 0f, c); }
   
   // The white backing is drawn only for the events icon in BelbeLor, and only in the colored SLOW,
   // RELOAD_C and UPDATE_C modes.
   private boolean do_white(){
   	return setup.IsBelbeLor() && ds_EVENTS.idOK (id) && (mode == SLOW || mode == RELOAD_C || mode == UPDATE_C);
   }
   
   protected boolean isRed    () { return mode == TO_RED   ; }
   protected boolean isOrange () { return mode == TO_ORANGE || mode == O_SLOW || mode == O_NORMAL || mode == O_RELOAD_C || mode == O_UPDATE_C|| mode == O_RELOAD_S|| mode == O_UPDATE_S; }
   protected boolean isBW     () { return mode == TO_BW || mode == BW_SLOW || mode == BW_NORMAL || mode == BW_RELOAD_C || mode == BW_UPDATE_C || mode == BW_RELOAD_S || mode == BW_UPDATE_S; }

   // These group modes by sync state across all three families, e.g. RELOAD_C, BW_RELOAD_C and
   // O_RELOAD_C all count as reload.
   private boolean isReload   () { return isSlow() || isReloadC() || isReloadS (); }
   private boolean isSlow     () { return mode == SLOW     || mode == BW_SLOW     || mode == O_SLOW    ; }
   private boolean isReloadC  () { return mode == RELOAD_C || mode == BW_RELOAD_C || mode == O_RELOAD_C; }
   private boolean isReloadS  () { return mode == RELOAD_S || mode == BW_RELOAD_S || mode == O_RELOAD_S; }
   private boolean isUpdate   () { return isNormal() || isUpdateC() || isUpdateS (); }
   private boolean isNormal   () { return mode == NORMAL   || mode == BW_NORMAL   || mode == O_NORMAL  ; }
   private boolean isUpdateC  () { return mode == UPDATE_C || mode == BW_UPDATE_C || mode == O_UPDATE_C; }
   private boolean isUpdateS  () { return mode == UPDATE_S || mode == BW_UPDATE_S || mode == O_UPDATE_S; }

   private boolean isAnyMode  () { return isReload() || isUpdate(); }

   private String  modeLetterB() { return isBW() ? "b" : ""; }
   private String  modeLetterX() {
      if (isSlow() || isNormal()) return "x";
      return "";
   }
   private String  modeLetterD() { return (isReloadC() || isUpdateC() ? "d" : ""); }
   private String  modeLetterS() { return (isReloadS() || isUpdateS() ? "s" : ""); }
   private String  modeLetterL() { return (isReload() ? "l" : ""); }
   private String  modeLetterU() { return (isUpdate() ? "u" : ""); }
   // Builds a short code from the mode, e.g. BW_RELOAD_S gives 'b' + 's' + 'l' = 'bsl' and NORMAL
   // gives 'xu'.
   protected String mAll () { return modeLetterB() + modeLetterX() + modeLetterD() + modeLetterS() + modeLetterL() + modeLetterU(); }

   // Draws src into a new ARGB_8888 bitmap of the same size through a color filter, then lays
   // badges on top; Ctr is the channel offset, used only by the BRIGHTER, TO_RED and TO_ORANGE
   // matrices.
   private Bitmap convert(Bitmap src, int Ctr) {
      if (src == null) return null;
      Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
      if (custom.an20_plus()) {
        int s = bw_elem.getDensity(src);
        bw_elem.setDensity (dst, s);
      }
      Canvas c = new Canvas (dst);

      // A fresh ColorMatrix is the identity, so modes outside the switch keep their colors unless
      // setSaturation(0) turns them gray.
      ColorMatrix cm = new ColorMatrix();
      Paint p = new Paint();
      boolean do_white = do_white();
      // && binds tighter than ||, so the pure badge is used for a non-gray contacts icon outside
      // SLOW mode, or whenever the white backing is drawn.
      boolean do_arrow = !isBW() && (ds_CON.idOK (id) && !isSlow() || do_white);
      
      switch (mode) {
      case BRIGHTER   : cm.set(brighter (Ctr)); break;
      case TO_RED     : cm.set(red      (Ctr)); break;
      case TO_ORANGE  : cm.set(orange   (Ctr)); break;
      }
      int icon_drawable = 0;
      // Missing permission always gives the minus badge; with permission, NORMAL modes and the
      // plain transforms get no badge.
      if (!perm) icon_drawable = R.drawable.icon_minus;
      else
      if      (isSlow    ()) icon_drawable = do_arrow ? R.drawable.icon_rx_pure : R.drawable.icon_rx;
      else    if (isReloadC()) icon_drawable = do_arrow ? R.drawable.icon_rd_pure : R.drawable.icon_rd;
      else    if (isUpdateC()) icon_drawable = do_arrow ? R.drawable.icon_ud_pure : R.drawable.icon_ud;
      else    if (isReloadS()) icon_drawable = do_arrow ? R.drawable.icon_rs_pure : R.drawable.icon_rs;
      else    if (isUpdateS()) icon_drawable = do_arrow ? R.drawable.icon_us_pure : R.drawable.icon_us;

      if (isBW()) cm.setSaturation(0f);
      p.setColorFilter(new ColorMatrixColorFilter (cm));

      c.drawBitmap  (src, 0, 0, p);

      if (icon_drawable != 0) {
         bw_elem xel;
         if (do_white) {
            xel = new bw_elem (R.drawable.icon_white, 0, true, smaller);
            c.drawBitmap (xel.bm, 0, 0, new Paint());
         }
         xel = new bw_elem (icon_drawable, 0, true, smaller);
         Bitmap bx = xel.bm;
         // In gray modes the badge goes through the same filter, so it is desaturated too.
         c.drawBitmap (bx, 0, 0, isBW()? p : new Paint());
      }
      return dst;
   }

   // Each helper runs convert on a fresh bw set up for one pass; toArrow copies this object's
   // settings so its mode picks the badge.
   private Bitmap toBright (Bitmap src, int Ctr) { return (new bw (BRIGHTER).convert (src, Ctr));  }
   private Bitmap toRed    (Bitmap src)          { return (new bw (TO_RED  ).convert (src, 140));  }
   private Bitmap toOrange (Bitmap src)          { return (new bw (TO_ORANGE  ).convert (src, 140));}
   private Bitmap toBW     (Bitmap src)          { return (new bw (TO_BW   ).convert (src, -1 ));  }
   private Bitmap toArrow  (Bitmap src)          { return (new bw (id, mode, perm, smaller).convert (src, -1));  }
   private Bitmap noPerm   (Bitmap src)          { return (new bw (false).convert (src, -1));  }

   // Modes above NONE show the cached processed bitmap; NONE or below shows the raw resource.
   public static void
   setImg (View iView, int id, int Mode) {
      if (iView == null) return;
      ImageView img = util_base.IV_ (iView);
      if (Mode > NONE) img.setImageBitmap (new bw (id, Mode).get_bitmap());
      else             img.setImageResource (id);
   }

   // Goes through BW_Mode first so colored and gray sync modes both reach the orange family, e.g.
   // RELOAD_C 7 becomes BW_RELOAD_C 13 and then O_RELOAD_C 19; TO_BW becomes TO_ORANGE and other
   // values pass unchanged.
   private static int O_Mode (int bw) {
      int x = BW_Mode (bw);
      switch (x) {
      case BW_SLOW    : x=O_SLOW    ; break; 
      case BW_NORMAL  : x=O_NORMAL  ; break; 
      case BW_RELOAD_C: x=O_RELOAD_C; break; 
      case BW_UPDATE_C: x=O_UPDATE_C; break;
      case BW_RELOAD_S: x=O_RELOAD_S; break; 
      case BW_UPDATE_S: x=O_UPDATE_S; break;
      case TO_BW      : x=TO_ORANGE ; break;
      }
      return x;
   }

   // Enabled(ds) is passed as don_t_set_bw, so a disabled store's icon goes gray.
   private static int IMode (datastore ds) { return IMode (SyncMode (ds), Enabled (ds), false, false); }
   public  static int
   IMode (boolean with_hidden_sync, int syn_mode, boolean don_t_set_bw, boolean orange, boolean small_icon) {
      return IMode (SyncMode (with_hidden_sync, syn_mode), don_t_set_bw, orange, small_icon);
   }

   // The sync kind (0, 1, 2) picks the normal, C or S pair and kForce picks the slow or reload
   // member; any other kind, a disabled caller or hidden.ARIC give TO_BW. The orange flag moves
   // the result to the black-and-white family, and small_icon then to the orange family.
   private static int
   IMode (int syn_mode, boolean don_t_set_bw, boolean orange, boolean small_icon) {
      int icon_mode = NORMAL;
      
      if (!don_t_set_bw || hidden.ARIC) icon_mode = TO_BW; 
      else {
         boolean force = kForce (syn_mode);
         switch (kMode (syn_mode)) {
         case 0 : icon_mode = force ? SLOW : NORMAL  ; break;
         case 1 : icon_mode = force ? RELOAD_C : UPDATE_C; break;
         case 2 : icon_mode = force ? RELOAD_S : UPDATE_S; break;
         default: icon_mode = TO_BW; break;
         }
      }
      if (orange) icon_mode = BW_Mode (icon_mode);

      return small_icon ? O_Mode (icon_mode) : icon_mode;
   }

   // Within a session the stored last result is reused instead of querying permissions again.
   public static boolean is_denied(datastore ds) {
      return during.session() ?
         ds.denied_last :
         util_perm.Denied ("set_bitmap", ds, false);
   }
   
   private static View
   ds_icon(datastore ds, boolean Set) { return (View)(Set? ds.set_icon : ds.icon); }
   
   public static void
   set_bitmap (boolean tsync_icon, datastore ds) {
      View view = ds_icon(ds, tsync_icon);
      set_bitmap (view, ds);
   }
   
   public static void
   set_bitmap (View view, datastore ds) { set_bitmap (view, IMode (ds), ds); }

   // imode is passed on as the drawable id, the mode comes from syn_mode with enabled as
   // don_t_set_bw, and permission is taken as granted.
   public static void set_bitmap_tmp (View view, int imode, int syn_mode, boolean enabled){
   	set_bitmap (view, imode, IMode (syn_mode, enabled, false, false), true, enabled, true, false);
   }
   
   private static void
   set_bitmap (View iView, int mode, datastore ds) {
      // Permission is the negation of is_denied, passed in the position named denied.
      int id = ds.draw.D;
      set_bitmap (iView, id, mode, true, ds.Enabled(), !is_denied(ds), false);
   }
   

   public static void
   set_bitmap (View iView, int id, int x_mode, boolean visible, boolean enabled1) {
   	set_bitmap (iView, id, x_mode, visible, enabled1, true, false);
   }
   
   // denied becomes the perm field, so true draws without the minus badge. The image is replaced
   // only when disabled, in a sync mode or for a small icon; an enabled icon in NONE or a plain
   // transform keeps the image it already has.
   public static void  
   set_bitmap (View iView, int id, int x_mode, boolean visible, boolean enabled, boolean denied, boolean small_icon) {
      if (iView == null) return;
      ImageView img = util_base.IV_ (iView);
      util_base.Visible (img, id, visible);

      bw t = new bw (id, x_mode, denied, small_icon);
      if (!enabled || t.isAnyMode() || small_icon) img.setImageBitmap (t.get_bitmap());
   }

   private Bitmap
   get_bitmap() {
      // The key combines id, mode, perm and smaller, so each combination is built once and then
      // reused.
      STR key = bw_elem.IdC(id, mode, perm, smaller);
      bw_elem item = cache.fnd_key (key);
      if (item == null) {
         item = new bw_elem (id, mode, perm, smaller);
         if (setup.IsBelbeLor()) {
            item.setBright (ds_CON   ,110); 
            item.setBright (ds_EVENTS,95); 
            item.setBright (ds_TSK    ,70, 100, 100);
            item.setBright (ds_DOC   ,80);
            item.setBright (ds_NOTES  , 0, 70, 120);
            item.setBright (ds_BKM   ,120);
            item.setBright (setup.tsync_icon, 90  );
            item.setBright (setup.tsync_icon_small, 110);
         }
         else
            item.setBright (ds_TSK, 70);
         
         // Red replaces the whole chain. Otherwise the steps run in order: orange tint,
         // brightening by item.bright when permission is missing or the mode is gray, then either
         // the sync badge or, for non-orange full-size icons, a grayscale pass.
         if (isRed()) item.bm = toRed       (item.bm); else 
         {
            boolean is_orange = isOrange();
            if (is_orange) item.bm = toOrange (item.bm);

            if (!perm || isBW()) item.bm = toBright (item.bm, item.bright);
            if (perm && isAnyMode()) {
               item.bm = toArrow (item.bm);
            }
            else
               if (!is_orange && !smaller) item.bm = toBW (item.bm);
         }
         // The minus badge is drawn last, on top of all earlier passes.
         if (!perm) item.bm = noPerm (item.bm);

         cache.insert (item);
      }
      return item.bm;
   }
   // Moves colored sync modes 5-10 to their black-and-white twins; any other value, including gray
   // and orange modes, is returned unchanged.
   private static int BW_Mode (int mode2) {
      int mode = mode2;
      switch (mode) {
      case SLOW     : mode = BW_SLOW    ; break; 
      case NORMAL   : mode = BW_NORMAL  ; break; 

      case RELOAD_C : mode = BW_RELOAD_C; break;
      case UPDATE_C : mode = BW_UPDATE_C; break;
      case RELOAD_S : mode = BW_RELOAD_S; break;
      case UPDATE_S : mode = BW_UPDATE_S; break;
      }
      return mode;
   }

   // A 4x5 Android color matrix in row order: R, G and B are scaled by a, b and c and each gets c5
   // added, while alpha passes through.
   private static float[] matrix (float a, float b, float c, int c5) {
      return new float[] { a, 0f, 0f, 0f, c5, 0f, b, 0f, 0f, c5, 0f, 0f, c, 0f, c5, 0f, 0f, 0f, 1f, 0f };
   }
   public static int moRed (boolean b) { return b ? TO_RED : NONE; }

}
