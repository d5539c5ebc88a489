/*
 * Static helpers that Android screens share. They keep references to open activities and choose a
 * usable context. They convert between dip and pixels using the densities stored on custom, and
 * they wrap view lookup, casting, visibility, colour, text and layout calls so that null views are
 * mostly ignored. Densities must be measured first (getDensity, or MyWH through MyWidth) for Dip,
 * Px and UnDip to give real sizes. The title and button helpers build on these: they find a view
 * by ID, measure text with a Paint and step the text size down until it fits a dip width. The icon
 * helpers pick a drawable ID from license and app mode, profile flags and session state, and
 * SyncIconP caches the pick in profile.last_sync_icon so a running session keeps its icon.
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quadavia.R;
import com.belbelor.custom;
import com.belbelor.datastore;
import com.belbelor.during;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.tokens;
import com.belbelor.uiapp;

import java.util.Locale;

/**
 * Static members of util_info such as appContext, appRsc, eq, Len, Max and Log_t are used here
 * unqualified.
 */
public class util_base extends util_info {
  // Context ---------------------------------------------------------------------------
  public static Activity main_fA = null;
  /**
   * validActivity reads these screen slots in a fixed priority order, and a null slot is skipped.
   */
  public static Activity tasks_fA = null;
  public static Activity tasks_edit_fA = null;
  public static Activity notes_fA = null;
  public static Activity notes_edit_fA = null;
  public static Activity spinner_fA = null;

  public static Activity profiles_fA = null;
  public static Activity about_fA = null;
  public static Activity log_fA = null;
  public static Activity settings_fA = null;
  public static Activity settings_tsync_fA = null;
  public static Activity settings_tsync_fA_sv = null;
  public static Activity settings_ds_fA = null;
  public static Activity settings_srv_fA = null;
  public static Activity settings_account_fA = null;
  public static Activity registration_fA = null;

  public static Context main_fC = null;
  public static boolean fIsSending = false;
  public static boolean fIsDone = false;
  public static boolean fIsDoneS = false; // Send done

  /**
   * setCurTextCol reads this title and colour pair, and the colour is passed through setColor as a
   * colour value.
   */
  public static String fCurTitle = "";
  public static int fCurColor = 0;
  public static int fItem = -1;
  public static boolean fDoit = false;

  /**
   * Only the application context is stored, so the cached context and resources are not tied to
   * one activity. A null argument, or a null application context, leaves the previous values in
   * place.
   */
  public static void Assign_AppContext(Context c) {
    final Context ctx = (c == null ? null : c.getApplicationContext());
    if (ctx != null) {
      appContext = ctx;
      appResolver = ctx.getContentResolver();
      appRsc = ctx.getResources();
    }
  }

  /**
   * The slots are checked in this order and the first non-null one wins; spinner_fA, log_fA,
   * settings_tsync_fA_sv, settings_srv_fA and registration_fA are not consulted. It returns null
   * when every checked slot is null.
   */
  public static Activity validActivity() {
    if (settings_tsync_fA != null) return settings_tsync_fA;
    if (profiles_fA != null) return profiles_fA;
    if (about_fA != null) return about_fA;
    if (settings_fA != null) return settings_fA;
    if (settings_ds_fA != null) return settings_ds_fA;
    if (settings_account_fA != null) return settings_account_fA;
    if (main_fA != null) return main_fA;
    if (tasks_fA != null) return tasks_fA;
    if (tasks_edit_fA != null) return tasks_edit_fA;
    if (notes_fA != null) return notes_fA;
    return notes_edit_fA;
  }

  /**
   * The application context is preferred, then any recorded activity, then main_fC; the result can
   * still be null.
   */
  public static Context validContext() {
    if (appContext != null) return appContext;
    final Activity activity = validActivity();
    if (activity != null) return activity;
    return main_fC;
  }

  /**
   * The field starts as an empty_v4 instance and, being non-final, can be replaced at run time;
   * ButColorT and Title call it.
   */
  public static interface_support_v4 v4 = new empty_v4();

  /**
   * It compares the current thread with the thread owning the main Looper, which is the UI thread.
   */
  public static boolean isMainThread() {
    return (Thread.currentThread() == Looper.getMainLooper().getThread());
  }

  /**
   * It returns 0 until Assign_AppContext has set appRsc, or for an ID of 0 or less; setColor later
   * turns a 0 colour into black through ColB.
   */
  public static int Color(int color_id) {
    return ((appRsc == null || color_id <= 0) ? 0 : appRsc.getColor(color_id));
  }

  /**
   * It yields null rather than an empty array when resources are unset or the ID is not positive.
   */
  public static String[] RSArray(int ID) {
    return ((appRsc == null || ID <= 0) ? null : appRsc.getStringArray(ID));
  }

  /**
   * Any non-zero level counts as an error (red), and zero gives black.
   */
  public static int ColE(short i) {
    return ColE((i != 0));
  }

  /**
   * The product is truncated, not rounded: at density 2.625, 27 dip gives 70.875, which becomes 70
   * px.
   */
  public static int Dip(int dip) {
    return (int) (dip * custom.screenDensity);
  } // see UnDip

  /**
   * It rounds up so that it undoes Dip: 70 px at density 2.625 gives 69 / 2.625 = 26.28, truncated
   * to 26, plus 1, which is 27. For 0 px it returns 1 whenever the density is above 1.
   */
  public static int UnDip(final int px) {
    return (int) ((px - 1) / custom.screenDensity) + 1;
  } // see Dip

  /**
   * Unlike Dip, it also applies the text density and rounds to nearest: 12 dip at densities 2.625
   * and 1.0 gives 31.5 + 0.5, so 32 px.
   */
  public static int Px(int dip) {
    return (int) (dip * custom.screenDensity * custom.textDensity + 0.5);
  }

  /**
   * All four arguments are in dip and are converted with Dip before Android sees them.
   */
  public static void setPadding(View v, int l, int t, int r, int b) {
    if (v != null) v.setPadding(Dip(l), Dip(t), Dip(r), Dip(b));
  }

  public static TextView setErrColor(View v, short errLevel) {
    return setColor(v, ColE(errLevel));
  }

  /**
   * TV_ is a plain cast, so a view that is not a TextView throws here; a colour of 0 is applied as
   * opaque black.
   */
  public static TextView setColor(View v, int c) {
    TextView v2 = TV_(v);
    if (v2 != null) v2.setTextColor(ColB(c));
    return v2;
  }

  public static View setColorBG(View v, int c) {
    if (v != null) v.setBackgroundColor(c);
    return v;
  }

  /**
   * A resource ID of 0 leaves the current background untouched instead of clearing it.
   */
  public static View setRscBG(View v, int ID) {
    if (v != null && ID != 0) v.setBackgroundResource(ID);
    return v;
  }

  public static TextView setGravity(View v, int g) {
    final TextView v2 = TV_(v);
    if (v2 != null) v2.setGravity(g);
    return v2;
  }

  // Lang ------------------------------------------------------------------------------
  public static Locale MyLocale() {
    // Only English, German and French keep the device locale; any other language falls back to
    // Locale.US.
    Locale pk = Locale.getDefault();
    String lang = pk.getLanguage();
    return (!(eq(lang, "en") || eq(lang, "de") || eq(lang, "fr")) ? Locale.US : pk);
  }

  public static String Lang() {
    return MyLocale().getLanguage();
  }

  private static boolean eq_lang(String p) {
    return eq(Lang(), p);
  }

  /**
   * Because Lang goes through MyLocale, an unsupported device language is reported as "en" and
   * never as "fr".
   */
  public static boolean is_fr() {
    return eq_lang("fr");
  }

  /**
   * It reads the versionName of the package named by setup.pkgFull. It returns an empty string
   * when appContext is not set yet or the package is not found.
   */
  private static String AppVersionName() {
    final Context ctx = appContext;
    PackageManager pm = null;
    try {
      pm = (ctx != null ? ctx.getPackageManager() : null);
      return (pm != null ? pm.getPackageInfo(setup.pkgFull, 0).versionName : "");
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }
  }

  public static int AppVersion() {
    return VersionNr(AppVersionName(), 3);
  }

  /**
   * The suffix is the second element Split returns for "-", or empty when there is at most one
   * part.
   */
  public static String AppVersionSuff() {
    final String[] parts = Split(AppVersionName(), "-");
    return (Len(parts) > 1 ? parts[1] : "");
  }

  // Prog/Layout Layout ----------------------------------------------------------------
  public static final int FLD_WIDTH = 94;
  public static final int FLD_HEIGHT = 27;

  /**
   * It measures how many pixels Android uses for a text size, then divides by Dip of the same
   * number. The result is the text scale beyond screen density: with density 2 and font scale
   * 1.15, size 20 gives 46 px / 40 = 1.15.
   */
  private static double getDensity(Activity act, int size) {
    double width = getTxtSize_px(act, size);
    double res = (width / Dip(size));
    return res;
  }

  /**
   * screenDensity has to be stored before the two text ratios are computed, because those divide
   * by Dip, which reads it. Any value near zero is replaced by 1, so later divisions in UnDip
   * never divide by zero.
   */
  public static void getDensity(Activity act) {
    double dens = 0;
    if (act != null) {
      DisplayMetrics metrics = new DisplayMetrics();
      act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      dens = metrics.density;
    }
    custom.screenDensity = (Abs(dens) < 0.000001) ? 1 : dens;

    dens = getDensity(act, 20);
    custom.textDensity = (Abs(dens) < 0.000001) ? 1 : dens;
    dens = getDensity(act, 12);
    custom.textDensity2 = (Abs(dens) < 0.000001) ? 1 : dens;
  }

  /**
   * The view is cast to ImageView, so a non-image view throws when a non-zero ID is given; ID 0
   * does nothing.
   */
  public static void setImage(View v, int ID) {
    if (v != null && ID != 0) {
      ((ImageView) v).setImageResource(ID);
    }
  }

  private static int ArrowID(boolean isLeft) {
    return (isLeft ? R.drawable.to_right_state : R.drawable.to_right_off);
  }

  /**
   * After the image is set the background is cleared to colour 0, which is transparent in ARGB.
   */
  public static void SetArrow(View v, boolean isLeft) {
    setImage(v, ArrowID(isLeft));
    setColorBG(v, 0);
  }

  /**
   * It returns null for a null activity or an ID of 0, and every finder below builds on it.
   */
  public static View V_(Activity act, int ID) {
    return (act != null && ID != 0 ? act.findViewById(ID) : null);
  }

  public static TextView TV_(Activity act, int ID) {
    return TV_(V_(act, ID));
  }

  /**
   * These finders only cast: null passes through, while a view of another class throws
   * ClassCastException.
   */
  public static TextView TV_(View v) {
    return ((TextView) v);
  }

  public static EditText EV_(Activity act, int ID) {
    return EV_(V_(act, ID));
  }

  public static EditText EV_(View v) {
    return ((EditText) v);
  }

  public static ImageView IV_(Activity act, int ID) {
    return IV_(V_(act, ID));
  }

  public static ImageView IV_(View v) {
    return ((ImageView) v);
  }

  public static LinearLayout LL_(Activity act, int ID) {
    return LL_(V_(act, ID));
  }

  public static LinearLayout LL_(View v) {
    return ((LinearLayout) v);
  }

  public static ImageButton IB_(Activity act, int ID) {
    return IB_(V_(act, ID));
  }

  public static ImageButton IB_(View v) {
    return ((ImageButton) v);
  }

  public static ToggleButton TB_(Activity act, int ID) {
    return ((ToggleButton) V_(act, ID));
  }

  public static Button But_(Activity act, int ID) {
    return But_(V_(act, ID));
  }

  /**
   * It creates a new, unattached Button on the activity and runs it through the same setup as
   * found buttons.
   */
  public static Button But_(Activity act) {
    return But_(new Button(act));
  }

  /**
   * Removing the transformation method drops any caps transformation a theme applies, so captions
   * show exactly as set.
   */
  public static Button But_(View v) {
    Button v2 = ((Button) v);
    if (v2 != null) v2.setTransformationMethod(null);
    return v2;
  }

  public static void Visible(Activity act, int ID, boolean vis) {
    Visible(act, ID, 0, vis);
  }

  public static void Visible(Activity act, int ID, int imageID, boolean vis) {
    Visible(V_(act, ID), imageID, vis);
  }

  public static void Visible(View v, boolean vis) {
    Visible(v, 0, vis);
  }

  /**
   * INVISIBLE keeps the view's space in the layout. A non-zero imageID is applied even when
   * hiding, and then the view must be an ImageView.
   */
  public static void Visible(View v, int imageID, boolean vis) {
    if (v != null) v.setVisibility(VInvs(vis));
    setImage(v, imageID);
  }

  // Visible & Enabled ------------------------------------------------------------
  public static void VisibleGoneE(Activity act, int ID, boolean vis) {
    VisibleGone(act, ID, vis && setup.isEXT());
  }

  public static void VisibleGone(Activity act, int ID, boolean vis) {
    VisibleGone(act, ID, 0, vis);
  }

  public static void VisibleGone(Activity act, int ID, int imageID, boolean vis) {
    VisibleGone(V_(act, ID), imageID, vis);
  }

  public static void VisibleGone(View v, boolean vis) {
    VisibleGone(v, 0, vis);
  }

  /**
   * GONE frees the view's space, unlike the Visible family, which leaves a blank area.
   */
  public static void VisibleGone(View v, int imageID, boolean vis) {
    if (v != null) v.setVisibility(VGone(vis));
    setImage(v, imageID);
  }

  public static void VisibleGone2(View v1, View v2, boolean vis) {
    VisibleGone(v1, vis);
    VisibleGone(v2, vis);
  }

  public static void VisibleGone2(Activity act, int ID1, int ID2, boolean vis) {
    VisibleGone(act, ID1, 0, vis);
    VisibleGone(act, ID2, 0, vis);
  }

  // Scale & Size ----------------------------------------------------------------------
  private static int
      drawable_icon = 0,
      drawable_icon_active = 0,
      drawable_icon_red = 0,
      drawable_icon_yellow = 0;

  /**
   * These IDs are stored as the fallbacks that iconS hands to getS for its default case; until
   * this is called they are 0.
   */
  public static void set_iconS(int ID, int ID_A, int ID_E, int ID_Y) {
    drawable_icon = ID;
    drawable_icon_active = ID_A;
    drawable_icon_red = ID_E;
    drawable_icon_yellow = ID_Y;
  }

  /**
   * The mode starts as 'p', which returns otherID. Only when IsBelbeLor holds and both_T does not
   * is the license mode read, and it is reset to 'p' if it equals the app mode. For example,
   * license 'l' with app 's' gives RID_lite, while license 's' with app 's' gives otherID; any
   * unknown char also gives otherID.
   */
  private static int getS(int RID_lite, int RID_cal, int RID_std, int otherID) {
    // the license mode only counts when it differs from the app mode
    char mode = 'p';
    if (setup.IsBelbeLor() && (!setup.both_T())) {
      mode = setup.licMode();
      if (mode == setup.appMode()) mode = 'p';
    }

    switch (mode) {
      case 'l':
        return RID_lite;
      case 's':
        return RID_std;
      case 'c':
        return RID_cal;
      default:
        return otherID;
    }
  }

  /**
   * Kind 0 and any unlisted value use the base icon set. The result can be 0 when the default case
   * is taken and set_iconS never filled that slot, which is why callers test for 0.
   */
  public static int iconS(int kind) { // 1:active, 2:error, 3:warning
    switch (kind) {
      case 1:
        return getS(
            R.drawable.icon_lite_active,
            R.drawable.icon_cal_active,
            R.drawable.icon_std_active,
            drawable_icon_active);
      case 2:
        return getS(
            R.drawable.icon_lite_red,
            R.drawable.icon_cal_red,
            R.drawable.icon_std_red,
            drawable_icon_red);
      case 3:
        return getS(
            R.drawable.icon_lite_yellow,
            R.drawable.icon_cal_yellow,
            R.drawable.icon_std_yellow,
            drawable_icon_yellow);
      case 0:
      default:
        return getS(R.drawable.icon_lite, R.drawable.icon_cal, R.drawable.icon_std, drawable_icon);
    }
  }

  /**
   * It uses enabled.disp_orange as C_active and does not force the active icon.
   */
  public static int IconMode() {
    return IconMode(enabled.disp_orange, false);
  }

  /**
   * The active icon is used when forced, or when C_active is set during a session and T_P_O is
   * false; otherwise LogIcon picks the icon. A 0 ID from either path falls back to the built-in
   * icon_active or icon drawable.
   */
  public static int IconMode(boolean C_active, boolean only_active) {
    boolean use_Act =
        only_active || (C_active && during.session() && (!during.T_P_O()));

    int act_resID = (use_Act ? iconS(1) : LogIcon(true));
    return (act_resID == 0
            ? (use_Act
                ? R.drawable.icon_active
                : R.drawable.icon)
            : act_resID);
  }

  /**
   * draw_sync_icon_yellow is only used when it is non-zero and use_RID is set. Otherwise the
   * warning icon is used, and if that is 0 too, the standard one.
   */
  private static int LogIcon_Yellow(boolean use_RID) {
    int ret_RID = draw_sync_icon_yellow;
    if (ret_RID == 0 || (!use_RID)) ret_RID = iconS(3);
    if (ret_RID == 0) ret_RID = iconS(0); // standard
    return ret_RID;
  }

  /**
   * These overrides are consulted by LogIcon and LogIcon_Yellow only while they are non-zero.
   */
  public static int draw_sync_icon = 0;
  public static int draw_sync_icon_yellow = 0;

  /**
   * It starts from draw_sync_icon, or the standard icon when that is 0 or use_RID is false. An
   * active screenshot returns this at once, skipping the log flags. Otherwise withLog switches to
   * red, and logAsk or msgAll then override with yellow, so withLog and msgAll together show
   * yellow.
   */
  public static int LogIcon(boolean use_RID) {
    int ret_RID = draw_sync_icon;

    if (ret_RID == 0 || (!use_RID)) ret_RID = iconS(0);
    if (enabled.screenshot_active) return ret_RID;
    else if (profile.withLog()) ret_RID = iconS(2);

    if (profile.logAsk || profile.msgAll) ret_RID = LogIcon_Yellow(use_RID);

    return ret_RID;
  }

  public static void SyncIcon(Activity act) {
    SyncIconP(act, false, false);
  }

  /**
   * Without an engine connection the plain icon is shown and last_sync_icon is left alone. During
   * a session the cached ID is reused, so the icon stays fixed. Outside one, the profile can be
   * reloaded first, because LogIcon reads its flags, and the new pick is cached. The sync_icon
   * view must be an ImageView.
   */
  public static void SyncIconP(Activity act, boolean use_RID, boolean do_Get) {
    int RID = R.drawable.icon;

    if (setup.engineConnected) {
      if (during.session()) {
        RID = (profile.last_sync_icon != 0 ? profile.last_sync_icon : RID);
      } else {
        if (do_Get) profile.GetProfile();
        RID = LogIcon(use_RID);
      }
      profile.last_sync_icon = RID;
    }
    Visible(act, setup.sync_icon, RID, true);
  }

  // Screen Height/Width Size on Devices --------------------------------------------------------------------
  private static void MyWH(Activity act) {
    if (act == null) return;
    getDensity(act);
    final Display display = act.getWindowManager().getDefaultDisplay();
    custom.screenHeight = display.getHeight();
    custom.screenWidth = display.getWidth();
  }

  /**
   * The view is cast to TextView, so other view classes throw; setWidth fixes an exact pixel
   * width.
   */
  public static void setW_px(View v, int w_px) {
    if (v != null) TV_(v).setWidth(w_px);
  }

  public static void setW(View v, int w) {
    setW_px(v, Dip(w));
  }

  public static void setH_px(View v, int h_px) {
    if (v != null) TV_(v).setHeight(h_px);
  }

  public static void setH(View v, int h) {
    setH_px(v, Dip(h));
  }

  /**
   * The width is returned in dip and re-measured on every call, through MyWH.
   */
  public static int MyWidth(Activity act) {
    MyWH(act);
    return UnDip(custom.screenWidth);
  }

  public static View BlkWidth(Activity act, int ID, int offset) {
    return (ID == 0 ? null : BlkWidth(act, V_(act, ID), offset));
  }

  public static View BlkWidth(Activity act, View v, int offset) {
    setW(v, BlkWidth(act, offset));
    return v;
  }

  /**
   * It gives the width beyond 320 dip plus offset, never below 0: a 411 dip screen with offset 10
   * gives 101. A null activity gives 0.
   */
  public static int BlkWidth(Activity act, int offset) {
    return Max(act == null ? 0 : MyWidth(act) - 320 + offset, 0);
  }

  public static int BLK_ExtDiff(Activity act) {
    return ExtDiff(act) + 190;
  }

  /**
   * It can be negative on screens narrower than 320 dip: 360 dip gives 40, while 600 dip is capped
   * at 450 and gives 130.
   */
  public static int ExtDiff(Activity act) {
    return ExtWidth(act) - 320;
  }

  public static int ExtWidth(Activity act) {
    return Min(MyWidth(act), 450);
  }

  /**
   * The drawable background is applied only when setup.withButtonCol is set, but v4.notDark runs
   * either way.
   */
  public static void ButColorT(View v, boolean secondary) {
    final int ID = (secondary ? R.drawable.button2_state : R.drawable.button_state);
    if (setup.withButtonCol) setRscBG(v, ID);
    v4.notDark(v);
  }

  public static void ButColorS(View v) {
    ButColorT(v, true);
  }

  public static void ButColor(View v) {
    ButColorT(v, false);
  }

  public static void ButColor(Activity act, int vid) {
    ButColor(But_(act, vid));
  }

  /**
   * An error caption is red and not bold. Otherwise it is bold in the resource colour, and an
   * unset or zero colour ID ends up black via ColB.
   */
  public static void SButton(int caption, boolean isErr, Button bud, int colID) {
    if (bud != null) bud.setText(caption);
    setColor(bud, isErr ? Color.RED : Color(colID));
    setBold(bud, !isErr);
  }

  /**
   * With empty on and off texts, only the toggle drawable shows, in a fixed 94 x 27 dip box.
   */
  public static ToggleButton Toggle(Activity act) {
    final ToggleButton v = new ToggleButton(act);
    setLayout(v, FLD_WIDTH, FLD_HEIGHT);
    v.setTextOn("");
    v.setTextOff("");
    setRscBG(v, R.drawable.toggle);
    return v;
  }

  public static View Gray_Line(Activity act, LinearLayout linear) {
    return Col_Line(act, linear, Color.LTGRAY, -1);
  }

  /**
   * The line is 2 dip high and as wide as its parent, since -1 is MATCH_PARENT. A negative pos
   * appends, and any other value inserts at that index. With a null layout nothing is created and
   * null is returned.
   */
  public static View Col_Line(Activity act, LinearLayout linear, int color, int pos) {
    View res;
    if (linear == null) return null;
    res = new TextView(act);
    res.setLayoutParams(new ViewGroup.LayoutParams(-1, Dip(2)));
    setColorBG(res, color);
    if (pos < 0) linear.addView(res);
    else linear.addView(res, pos);
    return res;
  }

  public static TextView Distance(Activity act, int w) {
    return Distance(act, null, w);
  }

  /**
   * It makes a blank spacer w dip high. A null layout gives a detached spacer, and a null activity
   * gives null.
   */
  public static TextView Distance(Activity act, LinearLayout linear, int w) {
    TextView res = null;
    if (act != null) {
      res = new TextView(act);
      res.setLayoutParams(new ViewGroup.LayoutParams(-1, Dip(w)));
      if (linear != null) linear.addView(res);
    }
    return res;
  }

  /**
   * Passing a null typeface applies the style to the default family, so bold and italic replace
   * each other rather than combine.
   */
  private static void set_tf(View v, int kind) {

    if (v != null) {
      TV_(v).setTypeface(null, kind);
    }
  }

  public static void setBold(View v) {
    setBold(v, true);
  }

  public static void setBold(View v, boolean bold) {
    set_tf(v, (bold ? Typeface.BOLD : Typeface.NORMAL));
  }

  public static void setItalic(View v) {
    set_tf(v, Typeface.ITALIC);
  }

  /**
   * These two LayoutParams objects are shared by every view given them through setLayoutWW or
   * LinLay, so changing a field on one affects all those views.
   */
  public static ViewGroup.LayoutParams fwLayout =
      new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); // FW
  public static ViewGroup.LayoutParams wwLayout =
      new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); // WW

  public static void setLayoutWW(View v) {
    if (v != null) v.setLayoutParams(wwLayout);
  }

  /**
   * A negative size means WRAP_CONTENT and any other size is taken as dip, so setLayout(v, 94, -1)
   * gives a fixed width and a wrapping height.
   */
  public static void setLayout(View v, int w, int h) {
    if (v == null) return;
    int w_b = (w >= 0 ? Dip(w) : ViewGroup.LayoutParams.WRAP_CONTENT);
    int h_b = (h >= 0 ? Dip(h) : ViewGroup.LayoutParams.WRAP_CONTENT);
    v.setLayoutParams(new ViewGroup.LayoutParams(w_b, h_b));
  }

  private static LinearLayout LinLay(Activity act, boolean full_width, int orientation) {
    LinearLayout layout;
    if (act == null) return null;

    layout = new LinearLayout(act);
    layout.setLayoutParams(full_width ? fwLayout : wwLayout);
    layout.setOrientation(orientation);
    return layout;
  }

  public static LinearLayout LinLay_HOR(Activity act) {
    return LinLay(act, false, LinearLayout.HORIZONTAL);
  }

  public static LinearLayout LinLay_HOR_FW(Activity act) {
    return LinLay(act, true, LinearLayout.HORIZONTAL);
  }

  public static LinearLayout LinLay_VER(Activity act) {
    return LinLay(act, false, LinearLayout.VERTICAL);
  }

  public static LinearLayout LinLay_VER_FW(Activity act) {
    return LinLay(act, true, LinearLayout.VERTICAL);
  }

  /**
   * ll is used without a null check, so it must be non-null whenever ob is.
   */
  public static View addView(LinearLayout ll, View ob) {
    if (ob != null) {
      ll.addView(ob);
    }
    return ob;
  }

  /**
   * A txtSize of 0 or less keeps the TextView's default size, because setTxtSize ignores it.
   */
  public static View DialogTitle(Activity act, String txt, int txtSize) {
    TextView ret = new TextView(act);
    setLayoutWW(ret);
    setTxtSize(ret, txtSize);

    setColor(ret, Color.WHITE);
    setColorBG(ret, Color.DKGRAY);
    setPadding(ret, 4, 4, 4, 4);
    setTxt(ret, txt);
    return ret;
  }

  /**
   * A negative width gives MATCH_PARENT, a positive one gives that many dip, and 0 sets no layout
   * parameters at all. Colour 0 makes the text black.
   */
  public static TextView TxtView(
      Activity act, String txt, int txtSize, boolean bold, int w_dip_input) {
    if (act == null) return null;
    int w = w_dip_input >= 0 ? Dip(w_dip_input) : ViewGroup.LayoutParams.MATCH_PARENT;
    TextView ret = new TextView(act);
    if (w_dip_input != 0)
      ret.setLayoutParams(new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
    setTxtSize(ret, txtSize);
    setTxt(ret, txt);
    setColor(ret, 0);
    setBold(ret, bold);
    return ret;
  }

  public static TextView TxtView(Activity act, int txtSize) {
    return TxtView(act, null, txtSize, false, -1);
  }

  public static TextView TxtViewB(Activity act, int txtSize) {
    return TxtView(act, null, txtSize, true, -1);
  }

  public static TextView TxtViewB(Activity act, int txtSize, int w_dip_input) {
    return TxtView(act, null, txtSize, true, w_dip_input);
  }

  public static TextView TxtView(Activity act, String txt, int txtSize, boolean bold) {
    return TxtView(act, txt, txtSize, bold, -1);
  }

  public static TextView TxtView(Activity act, String txt) {
    return TxtView(act, txt, 11, false, -1);
  }

  /**
   * The field gets a 14 sp text size, black text, the edit colour resource as background, and
   * padding in dip.
   */
  public static EditText EditTxtView(Activity act) {
    EditText ret = new EditText(act);
    setTxtSize(ret, 14);
    setColor(ret, 0);
    setColorBG(ret, Color(R.color.edit));
    setPadding(ret, 5, 10, 5, 10);
    return ret;
  }

  public static TextView setTxt(Activity act, int ID, String txt) {
    return setTxt(V_(act, ID), txt);
  }

  /**
   * The width goes through setW, which casts to TextView, after the text is set.
   */
  public static TextView setTxt(View v, String txt, int w) {
    final TextView v2 = setTxt(v, txt);
    setW(v, w);
    return v2;
  }

  /**
   * The text passes through to_empS before it is set; a null view is ignored.
   */
  public static TextView setTxt(View v, String txt) {
    final TextView v2 = TV_(v);
    if (v2 != null) v2.setText(to_empS(txt));
    return v2;
  }

  public static TextView setTxt(View v, SpannableString txt) {
    final TextView v2 = TV_(v);
    if (v2 != null) v2.setText(txt);
    return v2;
  }

  /**
   * The size goes to TextView.setTextSize(float), which takes sp units; 0 or less is ignored.
   */
  public static TextView setTxtSize(View v, int txtSize) {
    final TextView v2 = TV_(v);
    if (v2 != null && txtSize > 0) v2.setTextSize(txtSize);
    return v2;
  }

  /**
   * It returns the current size in pixels, truncated to int; a null view gives 0.
   */
  public static int getTxtSize_px(View v) {
    return (v == null ? 0 : (int) TV_(v).getTextSize());
  }

  /**
   * The pixel size is converted back with UnDip alone, so the result still includes the font
   * scale.
   */
  public static int getTxtSize(View v) {
    return UnDip(getTxtSize_px(v));
  }

  public static int getTxtSize_px(int sizeDip) {
    return getTxtSize_px(appContext, sizeDip);
  }

  /**
   * It measures with a throwaway TextView made on the given context, so the value follows that
   * context's font scale; getDensity uses it this way.
   */
  public static int getTxtSize_px(final Context context, int sizeDip) {
    TextView tmp = new TextView(context);
    setTxtSize(tmp, sizeDip);
    return getTxtSize_px(tmp);
  }

  public static int getTxtSize(int size_dip) {
    return UnDip(getTxtSize_px(size_dip));
  }

  public static TextView setCurTextCol(Activity act, int textID) {
    return setTxtCol(act, textID, fCurTitle, fCurColor);
  }

  public static TextView setTxtCol(Activity act, int textID, String txt, int i_colID) {
    return setColor(setTxt(V_(act, textID), txt), i_colID);
  }

  /**
   * A null spannable falls back to the plain default text.
   */
  public static TextView setTxt(View v, SpannableString txt, String defTxt) {
    return (txt != null ? setTxt(v, txt) : setTxt(v, defTxt));
  }

  public static EditText SetEditText(Activity act, int eID, String val) {
    return SetEditText(V_(act, eID), val, "");
  }

  public static EditText SetEditText(View v, String val) {
    return SetEditText(v, val, "");
  }

  /**
   * When val is empty the alternative text is shown instead.
   */
  public static EditText SetEditText(View v, String val, String altVal) {
    EditText v2 = EV_(v);
    setTxt(v2, (empty(val) ? altVal : val));
    return v2;
  }

  public static View fld_search(datastore ds) {
    return (ds == null ? null : (View) ds.fld_search);
  }

  public static String get_fld_search(datastore ds) {
    return getTxt(fld_search(ds));
  }

  /**
   * ds must be non-null; when the search field is not visible, the stored search text is cleared.
   */
  public static void assign_fld_search(datastore ds) {
    ds.wc_search_txt = (ds.wc_vis ? get_fld_search(ds) : "");
  }

  /**
   * Concatenating with "" turns the CharSequence into a String, and a null view gives "".
   */
  public static String getTxt(View v) {
    return (v != null ? "" + TV_(v).getText() : "");
  }

  public static String getTxt_cut(View v) {
    return CutSP_CCL_E(getTxt(v));
  }

  public static String getTxt_CL_E(View v) {
    return CutSP_CL_E(getTxt(v), false);
  }

  public static String getTxt_CLT(View v) {
    return CutSP_CLT(getTxt(v));
  }

  public static int GetTxtWidth(String t, int size_dip) {
    return GetTxtWidth(t, size_dip, false);
  }

  /**
   * The dip size goes to pixels with Px, then the pixel width goes back to dip with UnDip.
   */
  public static int GetTxtWidth(String t, int size_dip, boolean bold) {
    int siz = Px(size_dip);
    int w = GetTxtWidth_px(t, siz, bold);
    return UnDip(w);
  }

  /**
   * It returns the width of the widest line, skipping tokens equal to "\n"; text with no lines
   * gives 0.
   */
  public static int GetTxtWidth_px(String t, int txtSize, boolean BOLD) {
    tokens lin;
    String l;
    int w_max = 0;
    int w0;

    lin = new tokens(t, "\n");
    while (lin.hasMoreTokens()) {
      l = lin.nextToken();
      if (!eq(l, "\n")) {
        w0 = GetTxtWidthLine_px(l, txtSize, BOLD);
        w_max = Max(w_max, w0);
      }
    }
    return w_max;
  }

  /**
   * getTextBounds gives the bounds of the drawn glyphs, which can differ from the advance width.
   * The size is clamped to at least 1 px.
   */
  private static int GetTxtWidthLine_px(String t, int txtSize, boolean BOLD) {
    Paint textPaint = new Paint();
    txtSize = Max(txtSize, 1);

    Rect bounds = new Rect();
    textPaint.setTypeface((BOLD ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT));
    textPaint.setTextSize(txtSize);

    textPaint.getTextBounds(t, 0, Len(t), bounds);
    return bounds.width();
  }

  /**
   * When txt is longer than |aLen|, it keeps the first |aLen|/2 characters, adds "...", then takes
   * the text from index len - |aLen| + |aLen|/2 + 3. For example, length 20 with aLen -10 keeps 5
   * characters, the dots, and the text from index 18. Without dots, or when the limit is too
   * small, it defers to StrMax.
   */
  private static String StrMaxP(String txt, int aLen, boolean use3Dot) {
    int sal = Len(txt);
    int sl = Abs(aLen);
    if (sal <= sl) return txt;
    int st_l = sl / 2;
    if (!use3Dot || sl < (st_l + 3)) return StrMax(txt, aLen);
    return SubStr(txt, 0, st_l) + "..." + SubStr(txt, sal - sl + st_l + 3);
  }

  public static String LimitStr(
      String txt,
      int size_dip,
      int a_width_dip,
      boolean use3Dot,
      boolean isReverse,
      boolean BOLD_res) {
    int txtSize = Px(size_dip);
    return LimitStr_px(txt, txtSize, a_width_dip, use3Dot, isReverse, BOLD_res);
  }

  /**
   * Lengths are tried from the full text down to 1 character, stopping at the first whose width,
   * as UnDip(px - 1) + 2, is under a_width_dip. With isReverse, a closing ")" is removed before
   * shortening and added back, so it always stays visible. Empty text is returned unchanged.
   */
  public static String LimitStr_px(
      String txt,
      int txtSize,
      int a_width_dip,
      boolean use3Dot,
      boolean isReverse,
      boolean BOLD_res) {
    int w, y, w_max;
    String s, dots;
    boolean isReverseB;

    isReverseB = (isReverse && SameEnd(txt, ")"));
    dots = (isReverseB ? ")" : "");

    s = (isReverseB ? CutEnd(txt, ")") : txt);
    y = Len(s);
    w_max = a_width_dip;
    for (int i = y; i > 0; i--) {
      txt = StrMaxP(s, -i, use3Dot);
      txt += dots;
      w = GetTxtWidth_px(txt, txtSize, BOLD_res) - 1;
      w = UnDip(w);
      w += 2;
      if (w < w_max) break;
    }
    return txt;
  }

  public static void DownSize(View v, int width, int sizeMax, int sizeMin) {
    DownSize(v, getTxt(v), width, sizeMax, sizeMin);
  }

  public static void DownSize(View v, String val, int width, int sizeMax, int sizeMin) {
    DownSize(v, val, width, sizeMax, sizeMin, false);
  }

  /**
   * Sizes are tried from sizeMax downward, and the first whose measured dip width fits w_dip is
   * applied; doLog records the sizes, the width and the text.
   */
  public static void DownSize(
      View v, String val, int w_dip, int sizeMax, int sizeMin, boolean doLog) {
    int w = -1;
    int f;

    for (f = sizeMax; f >= sizeMin; f--) {
      w = GetTxtWidth(val, f);
      if (w <= w_dip) break;
    }
    if (doLog)
      Log_t(
          "DownSize",
          Ass("fMax", sizeMax)
              + " "
              + Ass("fMin", sizeMin)
              + " "
              + Ass("f", f)
              + " / "
              + Ass("w", w)
              + " / "
              + Apo(val));
    setTxtSize(v, f);
  }

  public static void setTitleW(Activity act, View v) {
    setTitleW(act, v, true);
  }

  /**
   * With a button, the title is 120 dip plus the width beyond 320, less 5 and a per-screen margin.
   * For example, ExtDiff 130 on settings_srv_fA gives 110, so width 230, and the text is fitted to
   * 223 dip between 20 and 10 sp. Without a button the width is left alone and the text is fitted
   * to 113 dip.
   */
  public static void setTitleW(Activity act, View v, boolean has_btn) {
    int tmp;
    int tmp_ext_diff = 0;
    int Max_Sp = 20;
    int Min_Sp = 10;

    if (has_btn) {
      tmp = 0;
      if (act == settings_ds_fA) tmp += 5;
      else if (act == settings_srv_fA) tmp += 15;

      tmp_ext_diff = ExtDiff(act);
      tmp_ext_diff = Max(0, tmp_ext_diff - 5 - tmp);
      setW(v, 120 + tmp_ext_diff);
    }
    DownSize(v, 120 + tmp_ext_diff - 7, Max_Sp, Min_Sp);
  }

  /**
   * It gives the vertical padding as (55 - text size) / 2 - 5, never negative: size 20 gives 12.
   */
  private static int PadT(View v) {
    int size_v = getTxtSize(v);
    size_v = (55 - size_v) / 2 - 5;
    return Max(size_v, 0);
  }

  public static TextView TitleRsc(Activity act) {
    return TV_(act, setup.title_txt);
  }

  /**
   * Later steps override earlier ones: the profile background, the dark-mode colour, then the red
   * screenshot bar with transparent text. Width fitting and padding run only when useW or setF is
   * set, and setF alone shrinks the text without changing the width.
   */
  public static View Title(Activity act, String txt, boolean forMain, boolean useW, boolean setF) {
    TextView v;
    if (act == null) return null;

    int plain_color = setup.titleCol();

    int IBG_res = profile.draw_title;
    int drawS = profile.draw_title_main;
    if (drawS != 0 && forMain) IBG_res = drawS;

    v = TitleRsc(act);
    if (!empty(txt)) setTxt(v, txt);
    if (plain_color != 0) setColor(v, plain_color);
    LinearLayout bar = LL_(act, setup.title_bar);
    setRscBG(bar, IBG_res);
    if (v4.isDarkMode()) setColorBG(bar, -14671840);
    if (hidden.screenshot_red && enabled.screenshot_active) {
      setColorBG(bar, Color.RED);
      setColor(v, Color.TRANSPARENT);
    }
    if (useW || setF) {
      setTitleW(act, v, useW);
      int tmp = PadT(v);
      setPadding(v, 0, tmp, 0, tmp);
    }
    return v;
  }

  public static View Title(Activity act) {
    return Title(act, "", false, false, false);
  }

  public static View TitleW(Activity act) {
    return Title(act, "", false, true, false);
  }

  public static View TitleF(Activity act) {
    return Title(act, "", false, false, true);
  }

  public static View TitleMain(Activity act) {
    return Title(act, MainTitleTxt(act, false), true, false, false);
  }

  public static View TitleDS(Activity act, datastore ds) {
    return Title(act, disp_Nm(ds, true), false, true, false);
  }

  /**
   * The left padding right-aligns the caption inside 244 dip: a text 100 dip wide gives tmp 115
   * and padding 129. Text wider than that is shrunk and padding becomes 0. The description variant
   * keeps the initial 84 dip padding.
   */
  public static String MainTitleTxt(Activity act, boolean setDescription) {
    final String N_prefix = "  ";
    final String N_prefix2 = " ";

    String result;
    TextView txtRec = TitleRsc(act);
    int W_max = 244;
    int tmp = 84;
    int def_SP = 20;
    int Min_SP = 10;
    String prefix;
    boolean isC;
    if (setDescription) {
      prefix = N_prefix + setup.PrgVersion();
      isC = false;
    } else {
      prefix = (setup.titleRight ? (N_prefix + N_prefix2) : N_prefix2) + setup.titleTxt;
      isC = true;
    }

    result = prefix;
    setGravity(txtRec, Gravity.LEFT);

    if (isC && setup.isPRO() && setup.titlePRO) {
      result += " PRO";
      setGravity(txtRec, Gravity.RIGHT);
      tmp = 0;
    }

    if (isC) {
      tmp = 15 + GetTxtWidth(result, def_SP, true);
      if (tmp > W_max) {
        DownSize(txtRec, result, W_max, def_SP, Min_SP);
        tmp = 0;
      } else tmp = W_max - tmp;
    }

    int Pad_h = PadT(txtRec);
    setPadding(txtRec, tmp, Pad_h, 0, Pad_h);

    return result;
  }

  // find the largest text size whose dip size fits wantSize
  public static void setDipSize(View v, int wantSize) {
    int TryS;
    TryS = wantSize;
    for (int i = wantSize; i > 0; i--) {
      setTxtSize(v, TryS);
      if (getTxtSize(v) <= wantSize) break;
      TryS--;
    }
  }

  public static View Clicker(Activity act, int ID) {
    return Clicker(act, V_(act, ID));
  }

  public static View Clicker(Activity act, View v) {
    return Clicker(act, v, null, false);
  }

  public static View ClickerL(Activity act, View v) {
    return Clicker(act, v, null, true);
  }

  /**
   * The activity must implement the click listener, and the long-click listener when hasLong is
   * set; val requires a Button. A failed cast is caught and logged, and the view is still
   * returned.
   */
  public static View Clicker(Activity act, View v, String val, boolean hasLong) {
    if (v != null)
      try {
        v.setOnClickListener((View.OnClickListener) act);
        if (hasLong) v.setOnLongClickListener((View.OnLongClickListener) act);
        if (val != null) But_(v).setText(val);
      } catch (Exception ex) {
        uiapp.du.DebugStack("Clicker", ex, true);
        Log_t("Clicker", "bad " + Apo(val));
      }
    return v;
  }

  public static Button ClickerCancel(Activity act) {
    return ClickerB(act, R.id.cancel, false, true);
  }

  public static Button ClickerSave(Activity act) {
    return ClickerB(act, R.id.save, false, true);
  }

  public static Button ClickerB(Activity act, int ID) {
    return ClickerB(act, ID, true, false);
  }

  public static Button ClickerBs(Activity act, int ID) {
    return ClickerB(act, ID, true, true);
  }

  /**
   * Small buttons in French get 11, and every other button gets 14, fitted through setDipSize.
   */
  public static Button ClickerB(Activity act, int ID, boolean secondary, boolean is_small) {
    Button v = But_(Clicker(act, ID));
    ButColorT(v, secondary);
    int tmp = (is_small && is_fr() ? 11 : 14);
    setDipSize(v, tmp);
    return v;
  }

  /**
   * Colour 0 is treated as unset and mapped to opaque black; any other value, including
   * transparent colours with some RGB bits, is kept.
   */
  public static int ColB(int bg) {
    return (bg == 0 ? 0xff000000 : bg);
  } // Color.BLACK

  public static int ColE(boolean IS_ERR) {
    return (IS_ERR ? Color.RED : Color.BLACK);
  }

  /**
   * True gives a fixed colour constant, and false gives red.
   */
  public static int ColOK(boolean is_ok) {
    return (is_ok ? -16743621 : Color.RED);
  }

  public static int VGone(boolean b) {
    return (b ? View.VISIBLE : View.GONE);
  }

  public static int VInvs(boolean b) {
    return (b ? View.VISIBLE : View.INVISIBLE);
  }
}
