/*
 * Builds and runs the settings screen for the tasks data source. DispInfo lays out a row of four
 * source toggles, an internal-source block and an external-source block, and updateVisibility
 * shows the block that matches the pending choice. Clicks on the source toggles change the flags
 * held in the sv_class state, which mirrors every setting on the screen. The state's assign_local
 * reads the widgets into its fields, is_same_local compares them with the stored values, and
 * save_local writes them back, which can also create, delete or update the task calendar.
 */
package com.belbelor.android;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrolin.R;
import com.belbelor.INT;
import com.belbelor.SDK_util;
import com.belbelor.android.choice.selector_entry;
import com.belbelor.chk;
import com.belbelor.custom;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.profile;
import com.belbelor.setup;

public class settings_tasks extends settings_ds {
  private static final String TAG_C = "settings_tasks";
  static private String TAG_S(String s) { return TAG_C + "." + s; }

  /**
   * Pending copy of all settings. DispInfo creates it anew, so DispInfo must run before any click,
   * save or comparison.
   */
  private sv_class state;
  /**
   * The source toggles. A click in onClick_glob leaves only the clicked one checked.
   */
  private TToggle tUseAstrid = TToggle.TT(), tUseBaker = TToggle.TT(), tUsePI = TToggle.TT(), tUseInternal = TToggle.TT();  // flags
  /**
   * True only when the task calendar feature is enabled and the events datastore is accessible.
   * DispInfo sets it before calling Tasks_Cal_Rmd, which reads it.
   */
  private boolean tasks_cal_ok = false;
  private TToggle task_sw = TToggle.TT(), fCNT_select = TToggle.TT(), tAWidget = TToggle.TT();
  private TEdit tDaysP_edit = TEdit.TE(), tDaysF_edit = TEdit.TE();
  private TToggle tUZ_sw_INT = TToggle.TT(), tUZ_sw_AST = TToggle.TT(), tDirectTE = TToggle.TT(), tDelDone = TToggle.TT();
  /**
   * Task count of the chosen external source, copied into cN and cX on save. It stays -1 until
   * DispInfo fills it.
   */
  private int externalN = -1;
  /**
   * Filled by Astrid_PI_N. In DispInfo a value of -1 shows that source greyed with its button
   * hidden, and a value below -1 hides the row outside screenshot mode.
   */
  private INT astridCount = util_base.Int(), bakerCount = util_base.Int(), piCount = util_base.Int();
  private selector_entry prioScheme = new selector_entry();
  /**
   * Each helper only constructs a tasks_cal with a mode letter for create, delete or update. The
   * object is not kept.
   */
  private void CreTASK() {new tasks_cal('C');}
  private void DelTASK() {new tasks_cal('D');}
  private void UpdTASK() {new tasks_cal('U');}

  private LinearLayout internalLayout, astridLayout;
  private TextView tRangeTxt, accountVisInternal, accountVisExternal;

  /**
   * Fallback icon for each tskMode value: 1 internal, 2 Astrid toggle, 3 Baker toggle, 4 PI
   * toggle. Any other value yields 0.
   */
  private int Hardcoded(int mode) {
    switch (mode) {
      case 1: return R.drawable.icon1003;
      case 2: return R.drawable.icon1003_astrid;
      case 3: return R.drawable.icon1003_tasks;
      case 4: return R.drawable.icon1003_pi;
    }
    return 0;
  }
  /**
   * Shows the block for the pending choice and refreshes the icon. It needs every view built by
   * DispInfo, so it runs at the end of DispInfo and after each click.
   */
  private void updateVisibility() {
    boolean isExt = state.isExt();
    // isInt means the pending choice is internal while the saved profile still uses an external
    // source. isPI means PI is pending but not yet saved. Both decide whether the account warnings
    // below are shown.
    boolean isInt = !isExt && (profile.pi_Tasks || profile.astridTasks);
    boolean isPI  =  state.isPI && !profile.pi_Tasks;
    int tskMode = state.tskMode();
    util_base.VisibleGone(internalLayout, !isExt);
    util_base.VisibleGone(astridLayout, isExt);

    util_base.VisibleGone(tUZ_sw_AST.vBlk, state.isAstrid);

    util_base.VisibleGone(lDAI, !state.isAstrid && !isInt && !isPI && !keep_refresh);
    util_base.VisibleGone(lRfr, keep_refresh);
    boolean hasAccounts = fDS.ai.HasAccounts();

    View view = util_base.V_(this, R.id.ds_icon);
    // The draw object's icon for the mode wins. When it returns 0, the hardcoded drawable is used
    // instead, e.g. mode 4 gives icon1003_pi.
    sv_icon = fDS.draw.AIcon(tskMode);
    if (0 == sv_icon)  sv_icon = Hardcoded(tskMode);
    bw.set_bitmap_tmp(view, sv_icon, fSel(), sv_is_enabled);

    util_base.Log_t("VisBlk", util_base.Ass("sv_icon", sv_icon) + " " + util_base.Ass("mode", tskMode) + " " + util_base.Bo("hasAcc", hasAccounts));

    // The reminder block is shown only while the show-tasks switch is on.
    util_base.VisibleGone(util_tasks.fRmd.tBlk, task_sw.isChecked());

    boolean show = custom.an20_plus();
    util_base.VisibleGone(accountVisInternal, show && isInt);
    util_base.VisibleGone(accountVisExternal, show && isPI && hidden.use_piTsk_calID);
  }
  private void setFlags(boolean isA, boolean isNew, boolean isPI) { state.isAstrid = isA; state.isAstNEW = isNew; state.isPI = isPI; }
  /**
   * Shift clicks are ignored. A click on a source toggle checks only that toggle and sets the
   * three state flags; e.g. the Baker toggle gives isAstrid and isAstNEW true and isPI false, and
   * externalN then takes the matching count. Every other click still refreshes visibility and
   * calls state.assign().
   */
  @Override
  protected void onClick_glob(View v, boolean shift) {
    if (shift) return;
    boolean a = v == tUseAstrid.vBut, b = v == tUseBaker.vBut, p = v == tUsePI.vBut, c = v == tUseInternal.vBut;
    if (a || b || p || c) {
      tUseAstrid.vBut.setChecked(a);     if (a) setFlags(true, false, false);
      tUseBaker.vBut.setChecked(b);      if (b) setFlags(true,  true, false);
      tUsePI.vBut.setChecked(p);         if (p) setFlags(false, false, true);
      tUseInternal.vBut.setChecked(c);   if (c) setFlags(false, false, false);
      if (state.isAstrid)  externalN = (state.isAstNEW ? bakerCount : astridCount).i;
      if (state.isPI)      externalN = piCount.i;
    }
    updateVisibility();
    state.assign();
  }

  /**
   * The change flags are computed before state.save() because save_local overwrites astridTasks,
   * astridNEW and pi_Tasks. A change of source or Baker flag forces a slow reload only when cX is
   * 0. The return value reports source changes only.
   */
  @Override
  protected boolean onClick_save() {
    boolean plugin_change = state.isAstrid != profile.astridTasks || state.isPI != profile.pi_Tasks;
    boolean ast_new_change = state.isAstNEW != profile.astridNEW;
    state.save();
    enabled.settings_save = true;

    if ((plugin_change || ast_new_change) && fDS.cX == 0)  fDS.kForceSlow = true;

    return plugin_change;
  }

  @Override
  protected boolean same_glob(boolean tmp) { boolean same = state.is_same_ds(tmp); ass_glob(state, tmp, same); return same; }
  /**
   * AccExtend runs only when the internal source is pending.
   */
  @Override
  protected void doEnd_glob() {
    if (state.isExt())  return;
    AccExtend();
  }
  @Override
  protected int DB_index() { return 2; }
  /**
   * The range label width repeats the formula DispInfo used when it built the label.
   */
  @Override
  protected void onConfigurationChanged() {
    tUseAstrid.update();
    tUseBaker.update();
    tUsePI.update();
    tUseInternal.update();
    util_tasks.fCNT.update();
    fCNT_select.update();
    util.fCNT_widget.update();
    task_sw.update();
    tAWidget.update();
    util_base.setW(tRangeTxt, util_base.ExtDiff(this) + 208 + 94);

    tDaysP_edit.update();
    tDaysF_edit.update();

    tUZ_sw_INT.update();
    tUZ_sw_AST.update();
    tDirectTE.update();
    tDelDone.update();

    util_tasks.fRmd.update();
    prioScheme.update();
  }
  /**
   * If no calendar id exists but tasks are wanted, it tries to create a calendar. If the id is
   * still 0 afterwards, tasks are switched off. Reminder hours are read from trt.txt only when a
   * calendar exists.
   */
  private void Tasks_Cal_Rmd() {
    String tag = TAG_S("Tasks_Cal_Rmd");
    boolean w_TA = false;
    if (tasks_cal_ok) {datastore ds = datastore.ds_EVENTS; ds.ai.Update(ds); if (setup.calID_TASK == 0) {if (profile.with_TASK()) {CreTASK();} if (setup.calID_TASK == 0) profile.with_TASK(false);} w_TA = profile.with_TASK();}
    setup.hours_TASK = setup.calID_TASK == 0 ? "" : util_base.VA_Read("trt.txt");
    util_tasks.fRmd.mins = setup.TASK_m();
    util_base.Log_t(tag, "read " + util_base.Apo("trt", setup.hours_TASK) + " "  + setup.TASK_hs());
    util_base.Log_t(tag, "read " + util_base.Ass("mins", util_tasks.fRmd.mins));
    // The show-tasks switch appears only when the calendar is usable, but the reminder choice is
    // always added.
    if (tasks_cal_ok) {Distance (internalLayout, 10); task_sw.add (this, internalLayout, R.string.show_tasks, w_TA, 40);}
    util_tasks.fRmd.AddChoiceEntry(this, internalLayout, false);
    if (tasks_cal_ok)  Sep_Line(internalLayout);
  }
  /**
   * Index 1 of the schemes array is 1-5-9, and assign_local turns that index back into the scheme
   * flag.
   */
  private void AddChoiceEntry_prioScheme(LinearLayout la) {
    prioScheme.tTit = util.BlkView(this, R.string.prioscheme, 12, 0, 30, false, false);
    prioScheme.update(203);
    prioScheme.tBut = util_disp.ButtonView(this); util_base.setLayout(prioScheme.tBut, 104, 48); util_base.ButColor(prioScheme.tBut);
    prioScheme.fSel = profile.scheme_1_5_9 ? 1 : 0;
    CharSequence [] schemes = {"1-2-3", "1-5-9"};
    prioScheme.AddChoiceEntry(this, la, R.string.prioscheme, schemes, false);
    Distance(la, 5);
  }
  @Override
  protected void DispInfo() {
    state = new sv_class();
    // Without a task calendar id, tasks are switched off before the snapshot, so the snapshot
    // cannot record them as on.
    if (setup.calID_TASK == 0) profile.with_TASK(false);
    state.with_TASK = profile.with_TASK();
    state.aWidget = fDS.kWidgetMode != 0;
    state.scheme = profile.scheme_1_5_9;

    fDS.iTit = util_base.RS(R.string.tasks_int);
    // Stored range limits are shown only while extras_dr is on. Otherwise the edits start at 0.
    int limit1 = fDS.extras_dr() ? fDS.limit1 : 0;
    int limit2 = fDS.extras_dr() ? fDS.limit2 : 0;
    util_base.Log_t("DispInfo", fDS.cN_cX());

    externalN = util_divers.Astrid_PI_N(astridCount, bakerCount, piCount, true);
    boolean shot = screenshot.active();
    // In screenshot mode fMode picks the source: 0 Astrid, 1 Baker, 2 PI, any other value
    // internal.
    state.isAstrid = shot ? (screenshot.fMode == 0 || screenshot.fMode == 1) : profile.astridTasks;
    state.isAstNEW = shot ? (screenshot.fMode == 1) : profile.astridNEW;
    state.isPI     = shot ? (screenshot.fMode == 2) : profile.pi_Tasks;

    util_base.Log_t("DispInfo", util_base.Ass("nA", astridCount) + " " + util_base.Ass("nB", bakerCount) + " " + util_base.Ass("nC", piCount) + " / " + util_base.Bo("isAst", state.isAstrid) + " / " + util_base.Bo("isNEW", state.isAstNEW) + " / " + util_base.Bo("isPI", state.isPI) + " " + util_base.Ass("n", externalN));
    // Outside screenshot mode, a source with a negative count is dropped. E.g. saved Astrid with
    // the Baker flag, bakerCount -2 and astridCount 5 leaves Astrid selected without the Baker
    // flag. If both counts are negative, the choice falls back to internal.
    if (state.isAstrid && !shot) {
      if (bakerCount.i < 0)  state.isAstNEW = false;  // bakers n/a
      if (astridCount.i < 0 && bakerCount.i < 0)  state.isAstrid = false;  // both n/a
    }
    if (state.isPI && !shot && piCount.i < 0)  state.isPI = false;

    if (state.isAstrid)  fDS.cX = fDS.cN = externalN;
    util_base.Log_t("DispInfo", fDS.cN_cX());

    // The source row is built only in screenshot mode or when some count is -1 or above.
    if (shot || astridCount.i >= -1 || bakerCount.i >= -1 || piCount.i >= -1) {
      int n = profile.piMode == 2 ? R.string.WebIS_Informant : R.string.Pocket_Informant;
      add(tUseAstrid,   R.string.Astrid_Tasks,   state.isAstrid && !state.isAstNEW);
      add(tUseBaker,    R.string.Bakers_Tasks,   state.isAstrid && state.isAstNEW);
      add(tUsePI,       n,                       state.isPI);
      add(tUseInternal, R.string.Internal_Tasks, !state.isAstrid && !state.isPI);

      Sep_Line(fLa, 7, 0); Distance(10);
      if (astridCount.i == -1)  {util_disp.ActiveCol(tUseAstrid.vTit,  false); util_base.VisibleGone(tUseAstrid.vBut, false);}
      if (bakerCount.i  == -1)  {util_disp.ActiveCol(tUseBaker.vTit,   false); util_base.VisibleGone(tUseBaker.vBut,  false);}
      if (piCount.i     == -1)  {util_disp.ActiveCol(tUsePI.vTit,      false); util_base.VisibleGone(tUsePI.vBut,     false);}

      util_base.VisibleGone(tUseAstrid.vBlk, shot || astridCount.i >= -1);
      util_base.VisibleGone(tUseBaker.vBlk,  shot || bakerCount.i  >= -1);
      util_base.VisibleGone(tUsePI.vBlk,     shot || piCount.i     >= -1);

      Distance(5);
    }

    internalLayout = util_base.LinLay_VER_FW(this);
    fLa.addView(internalLayout);

    util_tasks.fCNT.AddChoiceEntry(this, internalLayout, false, false, !fromTasks || fDS.cX == 0);
    // The count choice is built while cX may still hold the external count set above. After that,
    // cN and cX are overwritten from the choice.
    fDS.cN = util_tasks.fCNT.fCnt_all; fDS.cX = util_tasks.fCNT.fCnt_sel;
    if (enabled.tasksWidget) {
      fCNT_select.add (this, internalLayout, R.string.tasks_edit_show,   fDS.kDisp,             45);
      util.fCNT_widget.add (this, internalLayout, R.string.widget_cnt,   fDS.kWidgetMode > 0,   45);
    }

    Sep_Line(internalLayout, 7, 0); Distance(internalLayout, 10);
    if (enabled.tasksRR) {
      int text_width = util_base.ExtDiff(this) + 208 + 94;
      tRangeTxt = util.BlkView(this, util_base.RS(R.string.repetition_window) + ":", 14, text_width, 30, true, false); internalLayout.addView(tRangeTxt);
      tDaysP_edit.insert(this, internalLayout, R.string.past_days,   "" + limit1, 0, -1, true);
      tDaysF_edit.insert(this, internalLayout, R.string.future_days, "" + limit2, 0, -1, true);
      Sep_Line(internalLayout, 7, 0);
    }
    Distance(internalLayout, 15);
    tUZ_sw_INT.add(this, internalLayout, R.string.userzone_flag,  profile.tsk_userZone, 50);
    tDirectTE.add( this, internalLayout, R.string.tasks_te,       enabled.direct_te,    40);
    tDelDone.add(this, internalLayout, R.string.del_done,       profile.del_done,     40);
    Sep_Line(internalLayout, 5, 0); Distance(internalLayout, 10);

    // Must be set before Tasks_Cal_Rmd, which reads it.
    tasks_cal_ok = enabled.cal_tasks && datastore.ds_EVENTS.is_accessible;
    Tasks_Cal_Rmd();

    astridLayout = util_base.LinLay_VER_FW(this);
    fLa.addView(astridLayout);
    tAWidget.add(this, astridLayout, R.string.widget_cnt,  state.aWidget,       45);
    tUZ_sw_AST.add(this, astridLayout, R.string.userzone_flag,  profile.tsk_userZone, 50);

    AddChoiceEntry_prioScheme(astridLayout);

    Sep_Line(astridLayout, 0, 10);

    // Keeps the current icon in sv_icon. In screenshot mode draw.D switches to the icon of the
    // chosen mode.
    sv_icon = fDS.draw.D;
    if (shot)  fDS.draw.D = fDS.draw.AIcon(state.tskMode());

    // The red account warnings go last in each block, and updateVisibility decides whether they
    // show.
    accountVisInternal = util.BlkView(this, R.string.account_vis, 12, 300, 60, true, false);
    util_base.setColor(accountVisInternal, 0xFFFF0000);
    internalLayout.addView(accountVisInternal);

    accountVisExternal = util.BlkView(this, R.string.account_vis, 12, 300, 60, true, false);
    util_base.setColor(accountVisExternal, 0xFFFF0000);
    astridLayout.addView(accountVisExternal);

    updateVisibility();

    // Task info is refreshed only when accounts exist, and for PI only with use_piTsk_calID. In
    // screenshot mode an external choice skips it.
    boolean hasAccounts = fDS.ai.HasAccounts() && (!state.isPI || hidden.use_piTsk_calID);
    if (hasAccounts && (!shot || !state.isExt())) UpdateTasksInfo(state.isPI);
  }


  private class sv_class extends chk {
    private int     kWidgetMode, kSelectMode;
    private boolean kDisp, extras, tsk_userZone, direct_te, del_done;
    private int     limit1, limit2;
    private boolean isAstrid, isAstNEW, isPI, aWidget;
    private String hours_TASK; private boolean with_TASK;
    private boolean scheme;

    /**
     * PI takes precedence and gives 4. Astrid gives 3 with the Baker flag and 2 without it.
     * Internal gives 1.
     */
    public int tskMode() { return isPI ? 4 : isAstrid ?  (isAstNEW ? 3 : 2) : 1; }
    public boolean isExt() { return isPI || isAstrid; };
    /**
     * Returns def when repetition is disabled. Otherwise it returns the edited days capped at 180
     * and raised to 0 if negative, e.g. 250 gives 180 and -3 gives 0.
     */
    private int DLim(TEdit tD, int def) {
      if (!enabled.tasksRR)  return def;
      int days = Min(IntOf(tD.Edit_cut()), 180);
      return days < 0 ? 0 : days;
    }

    @Override
    protected void assign_local() {
      String tag = TAG_S("assign_local");
      // Without a usable calendar, with_TASK keeps the value snapshotted in DispInfo.
      if (tasks_cal_ok)  with_TASK = task_sw.isChecked();

      if (isExt()) {
        aWidget = tAWidget.isChecked();
        scheme = prioScheme.fSel == 1;
      }

      // External source: select mode is 1 with the widget on and 0 otherwise, and the widget mode
      // equals it. Internal source: the widget mode copies the count choice only when the widget
      // box is checked, e.g. choice 2 gives 2 when checked and 0 when unchecked.
      kSelectMode = isExt() ? (aWidget ? 1 : 0) : util_tasks.fCNT.fSel;  // astrid or internal
      kWidgetMode = isExt() ? (aWidget ? kSelectMode : 0) : (
                  util.fCNT_widget.isChecked() ?      kSelectMode  : 0);
      kDisp = fCNT_select.isChecked();

      // The external check runs second, so an external source turns extras off even with
      // repetition enabled. This changes fDS already during assignment.
      if (enabled.tasksRR)  fDS.set_extras_dr(true);
      if ( isExt())         fDS.set_extras_dr (false);
      extras = fDS.extras_dr();
      limit1 = DLim(tDaysP_edit, fDS.limit1);  // could be disabled
      limit2 = DLim(tDaysF_edit, fDS.limit2);

      tsk_userZone = isExt() ? tUZ_sw_AST.isChecked() : tUZ_sw_INT.isChecked();
      direct_te    = tDirectTE.isChecked();
      del_done     = tDelDone.isChecked();

      // Minutes become hours, e.g. 90 gives 1.5 and the text "1.5". A negative value gives an
      // empty string.
      double h = util_tasks.fRmd.mins / (double)60;
      String hh = util_tasks.fRmd.mins < 0 ? "" : "" + h;
      hours_TASK = setup.TASK_hours(hh);
      // A "-" result with no stored hours counts as empty, so is_same_local does not report a
      // change.
      if (empty(setup.hours_TASK) && SDK_util.eq(hours_TASK, "-"))  hours_TASK = "";
      Log_t(tag, Ass("h", StrBlk(h, 10, 2)));
      Log_t(tag, "write " + Apo("hours_TASK", hours_TASK) + " "  + Apo(hh));
      Log_t(tag, Ass("limit1", limit1) + " / " + Ass("limit2", limit2));
    }
    /**
     * Also stores on the outer screen whether the source flags match. Limits are compared only
     * while extras is on, and hours only while with_TASK is on. Once a comparison fails, && skips
     * the rest.
     */
    @Override
    protected boolean is_same_local() {
      settings_tasks.this.samePlugin =          eq(isAstrid, profile.astridTasks, "isAstrid") &&
                                                eq(isAstNEW, profile.astridNEW, "isAstNEW") &&
                                                eq(isPI, profile.pi_Tasks, "isPI");
      return settings_tasks.this.samePlugin && (  eq(kSelectMode,    fDS.kSelectMode, "kSelectMode") &&
                              eq(kWidgetMode,    fDS.kWidgetMode, "kWidgetMode") &&
                              eq(kDisp,          fDS.kDisp, "kDisp") &&
                              eq(extras,         fDS.extras_dr(), "extras_dr") && (!fDS.extras_dr() ||
                           (  eq(limit1,         fDS.limit1, "limit1") &&
                              eq(limit2,         fDS.limit2, "limit2"))) &&
                              eq(tsk_userZone,   profile.tsk_userZone, "tsk_userZone") &&
                              eq(direct_te,      enabled.direct_te, "direct_te") &&
                              eq(del_done,       profile.del_done, "del_done") &&
                              eq(with_TASK,      profile.with_TASK(), "with_TASK") && (!with_TASK || 
                              eq(hours_TASK,     setup.hours_TASK, "hours_TASK")) &&
                              eq(scheme,         profile.scheme_1_5_9, "scheme")
                          );
    }
    @Override
    protected void save_local() {
      String tag = TAG_S("save_local");
      // Each assignment updates the profile and passes the same value to the file write.
      VA_WriteBo("ast.txt", profile.astridTasks    = isAstrid);
      VA_WriteBo("asn.txt", profile.astridNEW      = isAstNEW);
      VA_WriteBo("pit.txt", profile.pi_Tasks       = isPI);

      VA_WriteL("sct.txt", fDS.kSelectMode    = kSelectMode);
      VA_WriteL("wct.txt", fDS.kWidgetMode    = kWidgetMode);

      VA_WriteBo("dct.txt", fDS.kDisp         = kDisp);

      fDS.set_extras_dr(extras);
      fDS.limit1                    = limit1; // could be disabled
      fDS.limit2                    = limit2;

      profile.tsk_userZone = tsk_userZone;

      VA_WriteBo("dte.txt", enabled.direct_te = direct_te);

      profile.del_done = del_done;

      setup.hours_TASK = hours_TASK;
      // When the calendar switch has changed, with_TASK is forced on before the create or delete
      // runs, and the final value is set afterwards. An unchanged switch that is on gets an update
      // instead.
      if (tasks_cal_ok) {
        if (with_TASK != profile.with_TASK()) {
          profile.with_TASK(true);
          if (with_TASK) CreTASK();
          else DelTASK();
        } else if (with_TASK)
          UpdTASK();
      }
      profile.with_TASK(with_TASK);
      // Tasks_Cal_Rmd reads this file the next time the screen is shown.
      VA_Write("trt.txt", hours_TASK);

      profile.scheme_1_5_9 = scheme;

      // External sources use externalN for both counts, and the internal source uses the count
      // choice's totals.
      fDS.cN = isExt() ? externalN : util_tasks.fCNT.fCnt_all; fDS.cX = isExt() ? externalN : util_tasks.fCNT.fCnt_sel;
      // updateVisibility sets sv_icon from the pending mode, so the saved icon matches tskMode.
      fDS.draw.iconMode = tskMode(); fDS.draw.D = sv_icon;
      Log_t(tag, Bo("astrid", profile.astridTasks) + " / " + Bo("pi", profile.pi_Tasks) + " / " + Ass("cN", fDS.cN) + " / " + Ass("cX", fDS.cX));
    }
  }
}
