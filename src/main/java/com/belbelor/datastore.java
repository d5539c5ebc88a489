/*
 * Holds one static instance per kind of synchronised data, built at class initialisation and
 * registered by number in fDB. Each instance carries the state the UI and engine read and write:
 * enable and visibility flags, sync mode, server paths, accounts, extras bits, counters and list
 * settings. The static methods loop over fDB to act on every datastore at once. The sync mode is
 * kept as a mode plus a slow/reload flag and packed into one number by SyncMode, which the mode
 * choice rows use as their list index.
 */
package com.belbelor;

/**
 * One object per kind of synchronised data. dbN is the index in fDB, the engine target is subkey
 * dbN+1001 and the icon id 1001+dbN. The 17 datastores are created here; the public no-argument
 * constructor registers nothing (bw, actives, plugins, ... build their own, log a dummy).
 */
public class datastore extends SrvPath {

  //============================================================ registry

  public static datastore[] fDB = new datastore[17];

  /**
   * fDB is declared above this list, so it is already an array when these initialisers run. Each
   * constructor stores itself into it. The numbers 0..16 must stay unique and in the same order as
   * tags, since bfi and ida index tags by dbN.
   */
  public static datastore
    ds_CON     = new datastore( 0, "contacts",  "CON", "con", true),
    ds_EVENTS  = new datastore( 1, "events",    "EVT", "evt", true),
    ds_TSK     = new datastore( 2, "tasks",     "TSK", "tsk", true),
    ds_SMS     = new datastore( 3, "sms",       "SMS", "sms", true),
    ds_NOTES   = new datastore( 4, "notes",     "NOT", "not", true),
    ds_RAW     = new datastore( 5, "raw",       "RAW", "raw", false),
    ds_FILES   = new datastore( 6, "files",     "FIL", "fil", true),
    ds_DOC     = new datastore( 7, "docs",      "DOC", "doc", true),
    ds_EXAMPLE = new datastore( 8, "example",   "EXA", "exa", false),
    ds_CLG     = new datastore( 9, "calllog",   "CLG", "clg", true),
    ds_BKM     = new datastore(10, "bookmarks", "BKM", "bkm", true),
    ds_USR1    = new datastore(11, "usr1",      "US1", "us1", false),
    ds_USR2    = new datastore(12, "usr2",      "US2", "us2", false),
    ds_USR3    = new datastore(13, "usr3",      "US3", "us3", false),
    ds_USR4    = new datastore(14, "usr4",      "US4", "us4", false),
    ds_FOLDER  = new datastore(15, "folder",    "FLD", "fld", false),
    ds_PI_TSK  = new datastore(16, "pi_tasks",  "PIT", "pit", false);

  public static int forced_ds = -1;

  /**
   * Indexed by dbN, in the same order as the list above; bfi(2) gives "_tsk.bfi".
   */
  private static final String[] tags = { "con","evt","tsk","sms","not","raw","fil","doc","exa","clg","bkm","us1","us2","us3","us4","fld","pit" };

  /**
   * Every instance, registered or not, gets its own icon drawer, client and server stats, extras
   * 0, sealed account -1 and an account array bound to it. These fields are therefore non-null
   * from the start.
   */
  public datastore() {
    draw = new draw_icons();
    cli = new stats(false);
    srv = new stats(false);
    extras = Int(0);
    sealed_1 = Int(-1);
    accs = new dat_arr(this);
  }

  /**
   * For example, 2, "tasks", "TSK", "tsk" gives hif_file "_atsk", bxt_file "_btsk", catPrefix
   * "TSK:" and the files "srv_tsk.txt" and "smd_tsk.txt". Only docs (7), bookmarks (10) and folder
   * (15) get a tyS_key, which is "ty_" plus the name.
   */
  private datastore(int n, String name, String tag, String t, boolean acc) {
    this();
    dbN = n; dsName = name; h = tag;
    hif_file = "_a" + t;
    bxt_file = "_b" + t;
    catPrefix = tag + ":";
    is_accessible = acc;
    ai = new ADefault();
    if (n == 7 || n == 10 || n == 15) tyS_key = "ty_" + name;
    set_s("srv_" + t + ".txt", "smd_" + t + ".txt");
    fDB[n] = this;
  }

  /**
   * Out-of-range numbers, including -1, give null rather than an exception.
   */
  public static datastore dsN(int i) { return i >= 0 && i < fDB.length ? fDB[i] : null; }

  public static datastore ds_byName(String name) {
    // Compares with eqIgnore in fDB order. The first match wins, and no match gives null.
    for (datastore ds : fDB) if (eqIgnore(ds.dsName, name)) return ds;
    return null;
  }

  /**
   * A null datastore gives "---", so dsName_(-1) and dsName_(99) both print "---".
   */
  public static String dsName_(datastore ds) { return ds == null ? "---" : ds.dsName; }
  public static String dsName_(int i) { return dsName_(dsN(i)); }

  /**
   * n must be 0..16; any other value throws ArrayIndexOutOfBoundsException.
   */
  public static String bfi(int n) { return "_" + tags[n] + ".bfi"; }

  //============================================================ identity

  public int dbN = -1;
  /**
   * These start as "" because the public constructor sets none of them, so string operations on
   * them work from the start.
   */
  public String dsName = "", h = "", iTit = "", pluginName = "", tyS_key = "", catPrefix = "";
  public String hif_file = "", bxt_file = "";
  public String aEXTFile, aEXT_OLD, aEXT_BAD, aINTFile;
  public int id_dispNm;
  public boolean engCRC = true;
  public Class<?> settings_class;
  public draw_icons draw;
  public interface_dsv dsv;
  public Object hif_struct;

  public void APlug(String module) { APlug(module, 1, true, false); }
  public void APlug(String module, boolean crc) { APlug(module, 1, crc, false); }
  public void APlug(String module, int mode, boolean crc) { APlug(module, mode, crc, false); }
  /**
   * Every overload ends here, defaulting to mode 1 and crc true. pluginName is the JNI prefix plus
   * the module name, and mode goes to the icon drawer.
   */
  public void APlug(String module, int mode, boolean crc, boolean flag) {
    pluginName = sync_dbapidef.JNI_BELBELOR + module;
    engCRC = crc;
    draw.AssignIcon(mode);
  }

  public static void AssignIcons() { for (datastore ds : fDB) ds.draw.AssignIcon(); }

  /**
   * An id is accepted only when the drawer's AMode for it is positive.
   */
  public boolean idOK(int id) { return draw.AMode(id) > 0; }

  public ds_virtual get_ds_virtual() { return dsv == null ? null : dsv.get_ds_virtual(); }

  /**
   * With tyS_key set the result is ty_docs= (for docs) followed by the quoted type string. The
   * other datastores have an empty key, so only the quoted string remains.
   */
  public String TypeString() { return Apo(tyS_key, profile_util.typestring(dbN)); }

  public boolean isCON()   { return this == ds_CON; }
  public boolean isEVT()   { return this == ds_EVENTS; }
  public boolean isTSK()   { return this == ds_TSK; }
  public boolean isNOTES() { return this == ds_NOTES; }
  public boolean isSMS()   { return this == ds_SMS; }
  public boolean isCLG()   { return this == ds_CLG; }
  public boolean isDOC()   { return this == ds_DOC; }
  public boolean isBKM()   { return this == ds_BKM; }
  /**
   * Covers contacts, events, SMS, call log, docs and bookmarks; tasks and notes are excluded.
   */
  public boolean isOther() { return isCON() || isEVT() || isSMS() || isCLG() || isDOC() || isBKM(); }
  public boolean BaseType() { return isCON() || isEVT() || isTSK() || isNOTES(); }

  //============================================================ enabled / visible / accessible

  public boolean is_accessible, is_visible = true, is_enabled, is_enabled_org, is_enabledRemFix;
  public boolean perm, denied, denied_last, sepa, refresh;
  private boolean always, sv_enabled;

  public boolean Accessible()    { return is_accessible; }
  public boolean EnabledAlways() { return always; }
  /**
   * Needs both accessible and enabled. An invisible datastore still counts when always is set,
   * which only set_CON_EVT does.
   */
  public boolean Enabled()       { return is_accessible && is_enabled && (is_visible || always); }
  public static boolean Enabled(datastore ds) { return ds.Enabled(); }
  /**
   * Same visibility rule as Enabled, but without the is_enabled test.
   */
  public boolean DS_Visible(boolean set) { return is_accessible && (is_visible || always); }
  /**
   * Only bookmarks depend on the profile; every other datastore gives true.
   */
  public boolean withDS() { return !isBKM() || profile.hasBKM(); }

  /**
   * Clears is_accessible on every datastore first. Afterwards only contacts and events can be
   * accessible, and their always flags follow the same two values.
   */
  public static void set_CON_EVT(boolean con, boolean evt) {
    for (datastore ds : fDB) ds.is_accessible = false;
    ds_CON.is_accessible = ds_CON.always = con;
    ds_EVENTS.is_accessible = ds_EVENTS.always = evt;
  }

  public static void disp_CON_EVT(String tag) {
    for (datastore ds : new datastore[] { ds_CON, ds_EVENTS })
      Log_t(tag, ds.h + ": " + Bo("acc", ds.is_accessible) + " / " + Bo("ena", ds.is_enabled) + " / " + Bo("vis", ds.is_visible) + " / " + Bo("always", ds.always));
  }

  /**
   * A datastore is visible only if it is accessible and its extras lack the masked bit. Rerun this
   * after accessibility or extras change.
   */
  public static void SetVisDS() { for (datastore ds : fDB) ds.is_visible = ds.is_accessible && !ds.extras_masked(); }

  /**
   * Gives 1 when the datastore has accounts and a non-empty in-use list but none of them is
   * active. Any other enabled state, including a null ai, gives 0.
   */
  public static int DS_Enabled(datastore ds) {
    if (ds == null || !ds.Enabled()) return -1;
    return ds.ai != null && ds.ai.HasAccounts() && dat_inUse.n(ds.u) > 0 && ds.u.nActives() == 0 ? 1 : 0;
  }
  /**
   * With chk set, a denied datastore gives -1 before the other checks run.
   */
  public static int DS_Enabled(datastore ds, boolean chk) { return chk && ds != null && ds.denied ? -1 : DS_Enabled(ds); }
  public int DS_Enabled() { return DS_Enabled(this); }

  /**
   * Scans indices 0 to 15 and returns the index plus one of the first datastore that gives 1. So 0
   * means none, and datastore 0 is reported as 1.
   */
  public static int DS_Enabled_any() {
    for (int i = 0; i < 16; i++) if (DS_Enabled(fDB[i]) > 0) return i + 1;
    return 0;
  }

  public static boolean enabled_any() {
    // Also covers indices 0 to 15 only. It reads is_enabled directly, without the accessible and
    // visible checks of Enabled.
    for (int i = 0; i < 16; i++) if (fDB[i].is_enabled) return true;
    return false;
  }

  /**
   * sv_prep_all must run before sv_disable_all or sepa_disable_all, since sv_enable_all restores
   * from the copy it saves.
   */
  public static void sv_prep_all()      { for (datastore ds : fDB) ds.sv_enabled = ds.is_enabled; }
  public static void sepa_disable_all() { for (datastore ds : fDB) if (ds.sepa) ds.is_enabled = false; }
  public static void sv_disable_all()   { for (datastore ds : fDB) ds.is_enabled = false; }
  /**
   * Restores the saved flags and reports whether any datastore's current flag differed from its
   * saved one.
   */
  public static boolean sv_enable_all() {
    boolean chg = false;
    for (datastore ds : fDB) { if (ds.is_enabled != ds.sv_enabled) chg = true; ds.is_enabled = ds.sv_enabled; }
    return chg;
  }
  public static boolean sepa_any() {
    for (datastore ds : fDB) if (ds.is_enabled && ds.sepa) return true;
    return false;
  }
  public static void sepa_false() { for (datastore ds : fDB) ds.sepa = false; }
  /**
   * sepa ends true only for an enabled datastore with more than one server path.
   */
  public void sepa_is_multiPath() { sepa = is_enabled && srvP_len() > 1; }

  //============================================================ sync mode

  public int kSync_Mode, kSync_Mode_sv, lSync_Mode, sSync_ID;
  public boolean kForceSlow, kForceSlow_sv, lForceSlow;
  public String lastSync = "";

  /**
   * Mode 1 with force gives 3 (reload device), and mode 2 without force gives 4 (update server).
   * kForce and kMode take the number apart again.
   */
  public static int SyncMode(boolean force, int mode) { return 2 * mode + (force ? 1 : 0); }
  public static int SyncMode(datastore ds) { return ds.SyncMode(); }
  public int SyncMode() { return SyncMode(kForceSlow, kSync_Mode); }
  public static boolean kForce(int n) { return (n & 1) != 0; }
  public static int kMode(int n) { return n >> 1; }
  public static int VMode(int mode) { return mode >= 0 && mode <= 2 ? mode : 0; }

  /**
   * An inaccessible datastore always gets the inactive text. 0, or any number outside 1..5, gets
   * normal sync.
   */
  public static int SyncModeID(int n, boolean acc) {
    if (!acc) return R.string.do_inactive;
    switch (n) {
      case 1: return R.string.slowsync;
      case 2: return R.string.updatedevice;
      case 3: return R.string.reloaddevice;
      case 4: return R.string.updateserver;
      case 5: return R.string.reloadserver;
    }
    return R.string.normalsync;
  }

  public void set_SyncMode(int n) { kForceSlow = kForce(n); kSync_Mode = kMode(n); }
  /**
   * Built from the last-used mode and flag, not the configured ones.
   */
  public void set_sSync_ID() { sSync_ID = SyncModeID(SyncMode(lForceSlow, lSync_Mode), Accessible()); }

  /**
   * Returns true only when it changed kSync_Mode; kForceSlow is left as is. For esdo events the
   * mode becomes 1. Otherwise mode 2 falls back to 0 when server modes are not enabled.
   */
  public boolean CheckMode() {
    int m = kSync_Mode;
    if (esdo()) m = 1;
    else if (m == 2 && !enabled.syncModes_server) m = 0;
    if (m == kSync_Mode) return false;
    kSync_Mode = m;
    return true;
  }

  public boolean normalSync() { return kSync_Mode == 0 && !kForceSlow; }
  public boolean slowSync()   { return kSync_Mode == 0 && kForceSlow; }
  public boolean reloadDev()  { return kSync_Mode == 1 && kForceSlow; }
  public boolean updateDev()  { return kSync_Mode == 1 && !kForceSlow; }
  public boolean reloadSrv()  { return kSync_Mode == 2 && kForceSlow; }
  public boolean lReloadDev() { return lSync_Mode == 1 && lForceSlow; }
  public boolean toDev()      { return kSync_Mode == 1; }
  public boolean toSrv()      { return kSync_Mode == 2; }

  /** Only one-way to device for events, by hidden option or app restriction. */
  public String esdo_restrict() { return isEVT() && uiapp.fMain != null ? uiapp.fMain.getAppConfigRestriction(SDK_def.RESTRICT_ESDO) : null; }
  public boolean esdo() { return isEVT() && (hidden.esdOnly || esdo_restrict() != null); }
  /**
   * The esdo choice lists only packed modes 2 and 3. Subtracting 2 turns the packed mode into the
   * list index, so packed mode 2 is index 0.
   */
  public int esdo_offs() { return esdo() ? 2 : 0; }

  /**
   * Debug text: kForceSlow true with mode 1 gives "k=true1".
   */
  public String k()    { return Bo("k", kForceSlow) + kSync_Mode; }
  public String k_sv() { return Bo("k_sv", kForceSlow_sv) + kSync_Mode_sv; }
  public String l()    { return Bo("l", lForceSlow) + lSync_Mode; }

  //============================================================ server paths

  public String remoteUri, remoteDesc, remoteInfo;

  public String srvP_LF() { return srvP_sep("\n"); }
  public String srvP_LF(boolean demo) { return demo ? dsName : srvP_LF(); }
  public String srvP_SP() { return srvP_sep(" "); }
  public void srvP_assign() { srvP(dsName); }

  /**
   * An empty stored value leaves the current paths untouched.
   */
  public void S_Read(int p)  { String s = S_srvP(p); if (!empty(s)) srvP(s); }
  /**
   * Only multiple paths are stored, joined by line feeds. A single path writes "", so a later
   * S_Read leaves the paths as they are.
   */
  public void S_Write(int p) { set_S_srvP(srvP_multi(), p); }
  private String srvP_multi() { return srvP_len() > 1 ? srvP_LF() : ""; }

  public int i_sp() { return i_sp; }
  public void set_i_sp(int i) { i_sp = i; }
  public boolean i_sp_active() { return i_sp >= 0; }
  public int n_remote() { return remote_n(accs); }
  public boolean sepa_inUse(int i) { return sepa_inUse(accs, i); }

  //============================================================ accounts

  public interface_account ai;
  public dat_arr accs;
  public dat_inUse u;
  public INT sealed_1, extras;
  public int sy_only;
  public account badAcc, acc_prep;
  public boolean bad_accs;
  public list_account prov_hd;

  public boolean inUse(int i) { return u != null && u.inUse(i); }
  public boolean inUse(int i, boolean act) { return u != null && (act ? u.inUse(i) : u.isVis(i)); }
  public boolean isVis(int i) { return u != null && u.isVis(i); }
  /**
   * When the seal bit is set and a sealed index exists, only that index counts. Otherwise the
   * caller's b is returned unchanged.
   */
  public boolean inUse_seal(int i, boolean b) { return extras_seal_acc() && sealed_1.i >= 0 ? i == sealed_1.i : b; }
  public boolean inUse_seal() { return sealed_1.i >= 0 && inUse(sealed_1.i); }

  public boolean Account_ok(boolean vis) {
    // True if any account index passes the test that vis selects; an empty in-use list gives
    // false.
    for (int i = 0; i < dat_inUse.n(u); i++) if (vis ? u.isVis(i) : u.inUse(i)) return true;
    return false;
  }

  /**
   * Copies colours over the shorter of the two lists, in the direction toU chooses.
   */
  public void copy_col(boolean toU) {
    for (int i = 0; i < dat_inUse.n(u) && i < accs.cntN(); i++)
      if (toU) u.set_col(i, accs.col(i)); else accs.set_col(i, u.col(i));
  }

  public static datastore BadDS() {
    for (datastore ds : fDB) if (ds.badAcc != null) return ds;
    return null;
  }

  public static void BadAccName(BOOL f) {
    datastore ds = BadDS();
    // f becomes true only when that datastore is in normal two-way mode: mode 0 and not slow.
    f.flag = ds != null && !ds.kForceSlow && ds.kSync_Mode == 0;
  }

  /**
   * One file per datastore, e.g. "ida_con.txt" for contacts.
   */
  private static String ida(datastore ds) { return "ida_" + tags[ds.dbN] + ".txt"; }
  /**
   * Without a bad account the file is written empty, just as del_IDA does.
   */
  public static void set_IDA(datastore ds) { VA_Write(ida(ds), ds.badAcc == null ? "" : ds.badAcc.name); }
  public static String get_IDA(datastore ds) { return VA_Read(ida(ds)); }
  public static void del_IDA(datastore ds) { VA_Write(ida(ds), ""); }

  //============================================================ extras, limits, ui

  public int limit1, limit2;

  private boolean ex(int bit) { return (extras.i & bit) != 0; }
  private void set_ex(int bit, boolean on) { extras.i = on ? extras.i | bit : extras.i & ~bit; }

  public static boolean cat_prefix(int x) { return (x & engine_defs.EXTRAS_NO_CAT_PREFIX) == 0; }
  public boolean extras_dr()     { return ex(engine_defs.EXTRAS_DATERANGE); }
  public void set_extras_dr(boolean on) { set_ex(engine_defs.EXTRAS_DATERANGE, on); }
  public boolean extras_pf()     { return ex(engine_defs.EXTRAS_PUSHFILTER); }
  public void set_extras_pf(boolean on) { set_ex(engine_defs.EXTRAS_PUSHFILTER, on); }
  public boolean extras_masked() { return ex(engine_defs.EXTRAS_MASKED); }
  public boolean extras_seal_acc() { return ex(engine_defs.EXTRAS_SEAL_ACCOUNTS); }

  /**
   * These tests invert their bits: a set INVIS bit hides the element, so extras 0 shows
   * everything.
   */
  public boolean ui_vis_bday()       { return !ex(engine_defs.EXTRAS_INVIS_BDAY); }
  public boolean ui_vis_credel()     { return !ex(engine_defs.EXTRAS_INVIS_CREDEL); }
  public boolean ui_vis_dr()         { return !ex(engine_defs.EXTRAS_INVIS_DATERANGE); }
  public boolean ui_vis_more()       { return !ex(engine_defs.EXTRAS_INVIS_MORE); }
  public boolean ui_vis_org()        { return !ex(engine_defs.EXTRAS_INVIS_ORGANIZER); }
  public boolean ui_vis_visibility() { return !ex(engine_defs.EXTRAS_INVIS_VISIBILITY); }

  public String DateRange() { return Bo("dr", extras_dr()) + " " + Ass("limit1", limit1) + " " + Ass("limit2", limit2); }

  //============================================================ counters, errors

  public int cN = -1, cX = -1, nDisp = 1, cHash, readItem, sentItem, rcvdItem, rcvdTot;
  public int delDups, dupCnt, delFARD, delSuspended;
  public stats cli, srv;
  public short lError, dsErr;
  public boolean duringCleanup, duringDelDups, duringDelete, duringInsert, duringSuspend;

  /**
   * Clears each datastore's session errors, counters and texts. With prov it also drops the in-use
   * list, provider header, sealed account and sy_only.
   */
  public static void init_all(boolean prov) {
    for (datastore ds : fDB) {
      ds.lError = ds.dsErr = 0;
      ds.badAcc = null; ds.bad_accs = false;
      ds.readItem = ds.sentItem = ds.rcvdItem = ds.rcvdTot = 0;
      ds.delDups = ds.dupCnt = ds.delFARD = ds.delSuspended = ds.cHash = 0;
      ds.cli.init(); ds.srv.init();
      ds.s1_txt = ds.s2_txt = "";
      if (prov) { ds.u = null; ds.prov_hd = null; ds.sealed_1.i = -1; ds.sy_only = 0; }
    }
  }

  public static void s1_assign(String txt) {
    // Only enabled datastores take the new first line, and their second line is cleared.
    for (datastore ds : fDB) if (ds.is_enabled) { ds.s1_txt = txt; ds.s2_txt = ""; }
  }

  public String cN_cX() { return Ass("cN", cN) + " " + Ass("cX", cX); }
  public void disp_cN_cX(String tag) { Log_t(tag, dsName + ": " + cN_cX()); }

  /**
   * Empty while the count is unknown (cN below 0). With the hidden N999 option, counts above 999
   * show as 999+. A different cX is shown in front, so cX 5 with cN 1200 shows "5/999+".
   */
  public String dispCnt() {
    if (cN < 0) return "";
    String s = hidden.N999 && cN > 999 ? "999+" : "" + cN;
    return cX >= 0 && cX != cN ? cX + "/" + s : s;
  }

  /**
   * Each reject is added to the total and to exactly one of the insert or update counts.
   */
  public void INC_rejects(boolean ins) {
    cli.rejected++;
    if (ins) cli.rejected_ins++; else cli.rejected_upd++;
  }
  public String RejectInfo() { return Ass("rejected", cli.rejected) + " " + Ass("ins", cli.rejected_ins) + " " + Ass("upd", cli.rejected_upd); }

  /** FARD: on a device reload HIF items are kept and reused instead of deleted. */
  public boolean is_FARD(ds_virtual v) { return hidden.FARD && !engCRC && lReloadDev(); }

  //============================================================ timing

  public void Time_BEGIN(String name)        { Time_BEGIN(name, this); }
  public void Time_END(String name)          { Time_END(name, this); }
  public void Time_END_n(String name, int n) { Time_END_n(name, n, this); }
  public void Time_CHECK(String name)        { Time_CHECK(name, this); }

  //============================================================ ui handles and list state

  public Object block, ds_title, disp_cnt, icon, s1, s2;
  public String s1_txt = "", s2_txt = "";
  public Object set, set_block, set_icon, set_mode, set_name, set_on;
  public Object fld_search, fld_sv;
  public boolean fld_doInit;
  public boolean kDisp;
  public int kSelectMode, kWidgetMode, sortMode;

  public boolean isALPHA() { return sortMode == 1; }
  public boolean isASC()   { return sortMode == 3; }
  public boolean isDESC_X(){ return sortMode == 4; }
  public boolean isDUR()   { return sortMode == 7; }
  public boolean isSIZE()  { return sortMode == 8; }

  public String wc_search_txt = "";
  public boolean wc_vis;
  private String wc_last = "";
  private boolean wc_trig;

  public void wc_trigger() { wc_trig = true; }
  /**
   * A search counts as changed when a trigger is pending or the text differs from the last handled
   * one. wc_updated clears both, so call it after the search has run.
   */
  public boolean wc_changed() { return wc_trig || !eq(wc_search_txt, wc_last); }
  public void wc_updated() { wc_last = wc_search_txt; wc_trig = false; }
  public String wc_disp() { return Apo("wc", wc_search_txt) + " " + Apo("last", wc_last) + " " + Bo("trig", wc_trig); }

  // scratch state of HIF_elem.sort
  public int cmp_mode, cmp_cnt;
  public boolean cmp_iID, cmp_aID, cmp_SMS, cmp_CUT, cmp_ALPHA, cmp_tDESC;
  public Object cmp_A, cmp_B;
}
