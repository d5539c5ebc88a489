/*
 * Holds the settings of the current sync profile in static fields and moves them between three
 * stores: small key files read and written through SDK_util, the engine's profile tree reached
 * through uiapp.du, and settings files on disk. Engine access always starts with OpenProfiles,
 * which caches the "/profiles" root in kProfiles; OpenProfile or OpenCurProfile then opens one
 * profile subkey, and the caller reads or writes values on it and closes it again.
 * GetProfileFlags/ProfileFlags and GetTranspFlags/TranspFlags unpack and pack the static booleans
 * to and from two 32-bit masks, so each pair must keep the same bit assignments. Lookups by name
 * or id use the cached proLi list when it is set, and otherwise walk the engine's profiles with
 * the -2/-3 iteration ids.
 */
package com.belbelor;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Every member is static, so the fields form one shared snapshot of the current profile that all
 * callers see; nothing here synchronises access to them.
 */
public class profile_util {
	/**
	 * Names of values stored under a profile key in the engine. Several methods below write the
	 * same names as literals ("profileFlags", "serverURI", "profileName"), so a rename has to
	 * change both places.
	 */
	public static final String DANGER_FLAGS = "dangerFlags";
	public static final String LAST_NONCE = "lastNonce";
	public static final String PRF_DEFAULT = "default profile";
	public static final String PRF_CURRENT = "current profile";
	/**
	 * ProvBase compares names to this case-insensitively, and ProvList moves the first match to
	 * the top of its list.
	 */
	public static final String PRF_ORACLE = "ORACLE PROFILE";
	public static final String PROFILE_FLAGS = "profileFlags";
	public static final String PROFILE_NAME = "profileName";
	/**
	 * ProfileID strips this suffix from the end of a name before the lookup, so "Work (*)" finds
	 * the profile "Work".
	 */
	public static final String PROV_SUFF = " (*)";
	public static final String P_BATT = "battery";
	public static final String P_HASHDATA = "hashdata";
	public static final String P_SESSIONS = "sessions";
	public static final String P_SETTINGS = "settings";
	public static final String P_TSYNC = "tsync";
	public static final String SERVER_PWD = "serverPassword";
	public static final String SERVER_URI = "serverURI";
	public static final String SERVER_USR = "serverUser";
	public static final String SYNCML_VERS = "syncmlvers";
	public static final String TIMED_SYNC = "timedSyncMobile";
	public static final String TRANSP_FLAGS = "transpFlags";
	public static final String TRANSP_PWD = "transportPassword";
	public static final String TRANSP_USR = "transportUser";

	/**
	 * These are only the stored settings; is_push and is_obsv also require setup.withPUSH and
	 * setup.withOBSV respectively.
	 */
	public static boolean push;
	public static boolean obsv;
	/**
	 * Stored inverted as transport bit 0x20000000, so a zero transport mask means logging is on.
	 */
	public static boolean logging=true;
	public static boolean logAll;
	public static boolean logAsk;
	public static boolean logNext;
	public static boolean msgAll;
	public static boolean msgNext;
	public static boolean logE;
	public static boolean syncAttToCli;
	/**
	 * Stored inverted as profile bit 0x10000, which is why it defaults to true.
	 */
	public static boolean syncAttToSrv = true;
	public static boolean isProvisioning;

	public static boolean ignore_SSL;
	public static boolean useHttpAuth;
	public static boolean ask_MD5Auth;
	public static boolean sav_MD5Auth;
	public static boolean with_RSA;

	public static boolean scheme_1_5_9;
	public static boolean bkms_samsung;

	/**
	 * Bit set persisted in ads.txt: bit 1 marks active data stores, bit 2 visible-active, bit 4
	 * the last-next option.
	 */
	public static INT actives_v = SDK_util.Int();

	public static int lastProfile = 0;
	public static boolean del_done;
	public static boolean oracleStatus;
	public static String pushFilter = "";

	public static boolean astridTasks;
	public static boolean astridNEW;
	public static boolean pi_Tasks;
	public static boolean oi_Notes;
	public static boolean pi_Notes;

	public static boolean smallMessages;
	public static boolean docs_formatIsText;
	public static boolean fold_formatIsText;
	public static boolean bkms_formatIsText;

	/**
	 * allDayFlag, exotic and calCat are stored as inverted bits (0x2000, 0x80000, 0x40000), so a
	 * profile mask with those bits clear leaves them true.
	 */
	public static boolean allDayFlag = true;
	public static boolean useAltDeviceID;
	public static boolean useAltModel;
	public static boolean visPRIV;
	public static boolean exotic = true;
	public static boolean calCat = true;
	public static boolean creNewCal;
	public static boolean evt_userZone;
	public static boolean tsk_userZone;
	public static boolean usr_as_org;
	public static boolean setFiles = true;
	public static boolean legacy;
	public static boolean duringOpen;
	public static boolean fWeak;
	/**
	 * A set bit hides one settings item; ui_vis and the ui_vis_* accessors below decode it.
	 */
	public static int invisFlags;
	public static int maxMsgSize;
	/**
	 * Encoded by profile bits 0x100000 (gives 0) and 0x200000 (gives 2); with neither bit set the
	 * mode is 1.
	 */
	public static int photoMode = 1;
	public static int piMode = 2;
	/**
	 * Read and written only through the accessors below, which ignore these values unless
	 * setup.isSTD() is true.
	 */
	private static boolean _largePhotos = false;
	private static boolean _with_BDAY = false;
	private static boolean _with_TASK = false;

	public static boolean force_disable = false;

	public static String serverURL = "http://www.";
	public static String serverURL_OLD = "";
	public static String serverUsr = "";
	public static String serverUsr_attr = "-";
	public static String serverUsr_cut = "";
	/**
	 * The *_P_x fields hold a marker rather than a password: "" when no password is set (empty or
	 * "-"), otherwise "x", as produced by No_P_x.
	 */
	public static String serverP_x = "";

	public static String transpUsr = "";
	public static String transpP_x = "";
	public static String transpEnc = "";

	public static String wifiName = "";
	public static boolean wifiOn;
	/**
	 * When this is not the "x" marker, VA_SaveProfile treats it as a newly entered password,
	 * stores it and then turns it back into a marker.
	 */
	public static String wifiP_x = "";
	public static String wifiPwd = "";

	public static String fileSel = "";
	public static String fileSyncPath = "";
	public static String doc_Sel = "";
	public static String doc_SyncPath = "";
	public static String prefix = "";

	public static String pName = "";
	public static String[] profArray = null;

	public static String fURL = "";
	public static String fUsr = "";
	public static String fProfile = "";

	public static tsyncParams tsync = new tsyncParams();

	/**
	 * Reads the settings that are not kept per profile from their key files. Initial_ProfileName
	 * loads the saved actives of three data stores to find the profile name, so this has side
	 * effects on setup.savedProfile.
	 */
	public static void VA_LoadProfile() {
		curProfile = SDK_util.VA_ReadI("prf.txt");
		serverURL = SDK_util.VA_Read("url.txt");
		serverUsr = SDK_util.USR_Read();
		pName = Initial_ProfileName();

		astridTasks = SDK_util.VA_ReadBo("ast.txt");
		astridNEW = SDK_util.VA_ReadBo("asn.txt");
		pi_Tasks = SDK_util.VA_ReadBo("pit.txt");
		oi_Notes = SDK_util.VA_ReadBo("oin.txt");
		pi_Notes = SDK_util.VA_ReadBo("pin.txt");
		// The stored files hold the inverse flags, so a missing or false file means full display.
		enabled.disp_fullTasks = ! SDK_util.VA_ReadBo("tto.txt");
		enabled.disp_fullNotes = ! SDK_util.VA_ReadBo("nto.txt");
		actives_v.i = SDK_util.VA_ReadI("ads.txt");
		invisFlags = SDK_util.atoi(SDK_util.VA_PRead("ivf.txt"));
		setup.disp_chg_log = SDK_util.VA_ReadBo("ldc.txt");
		enabled.multiProfileSync = SDK_util.VA_ReadBo("mpo.txt");
		enabled.direct_ne = SDK_util.VA_ReadBo("dne.txt");
		enabled.direct_te = SDK_util.VA_ReadBo("dte.txt");
		enabled.marketToken = SDK_util.VA_Read("tok.txt");
		setup.hours_BDAY = SDK_util.VA_Read("brt.txt");
		setup.hours_TASK = SDK_util.VA_Read("trt.txt");
		setup.alt_org(SDK_util.EscOut(SDK_util.VA_Read("org.txt")));
		setup.supportMail = SDK_util.VA_Read("sup.txt");
		enabled.sumFilter = SDK_util.VA_Read("flt.txt");
		hidden.TCMP = SDK_util.VA_ReadBo("cmp.txt");
		lastProfile = SDK_util.VA_ReadI("lpr.txt");
		calCat = SDK_util.VA_ReadBo("cac.txt");
		useAltModel = SDK_util.VA_ReadBo("uam.txt");
		smallMessages = SDK_util.VA_ReadBo("sme.txt");
		maxMsgSize = SDK_util.VA_ReadI("mxm.txt");
		docs_formatIsText = SDK_util.VA_ReadBo("dft.txt");
		fold_formatIsText = SDK_util.VA_ReadBo("fft.txt");
		bkms_formatIsText = SDK_util.VA_ReadBo("bft.txt");
	}

	/**
	 * Writes the per-profile values for profile p, and with with_URL also the global copies of the
	 * URL, the active flags, the format switches and the nonces. The wifi and push settings are
	 * stored with their on/off state as a leading "-" marker, e.g. wifi off with the name "home"
	 * gives "-home".
	 */
	public static void VA_SaveProfile(int p, boolean with_URL) {
		// The name is cut at "-" before a fresh marker is added in front of it on the next line.
		wifiName = SDK_util.Cut(wifiName, "-", 1);
		String wla = (wifiOn? "" : "-") + wifiName;
		// Only the observe state is stored here, as "x" when on and "-x" when off.
		String taf = (obsv ? "" : "-") + "x";
		pushFilter = SDK_util.Cut(pushFilter, "-", 1);
		String paf = (push ? "" : "-") + pushFilter;
		// Taken before any write, but only stored when with_URL is set.
		String nce = san_message.get_nonces();
		SDK_util.VA_PWriteP("fpa.txt", fileSyncPath, p);
		SDK_util.VA_PWriteP("fse.txt", fileSel, p);
		SDK_util.VA_PWriteP("dpa.txt", doc_SyncPath, p);
		SDK_util.VA_PWriteP("dse.txt", doc_Sel, p);
		SDK_util.VA_PWriteP("tsl.txt", tsync.t_minsLow, p);
		SDK_util.VA_PWriteP("ads.txt", actives_v.i, p);
		SDK_util.VA_PWriteP("ivf.txt", invisFlags, p);
		SDK_util.VA_PWriteP("ppr.txt", prefix, p);
		SDK_util.VA_PWriteP("wla.txt", wla, p);
		SDK_util.VA_PWriteP("taf.txt", taf, p);
		SDK_util.VA_PWriteP("paf.txt", paf, p);
		// Stores the entered password as wifiPwd, then WPwd_x leaves only the marker, so later
		// saves skip this branch until a new password is entered.
		if (!SDK_util.eq(wifiP_x, "x")) {SDK_util.VA_PWriteP("wlp.txt", wifiPwd = wifiP_x, p); WPwd_x();}

		if (with_URL) {
			SDK_util.VA_Write("url.txt", serverURL);
			SDK_util.VA_WriteL("ads.txt", actives_v.i);
			SDK_util.VA_WriteBo("cac.txt", calCat);
			SDK_util.VA_WriteBo("uam.txt", useAltModel);
			SDK_util.VA_WriteBo("sme.txt", smallMessages);
			SDK_util.VA_WriteBo("dft.txt", docs_formatIsText);
			SDK_util.VA_WriteBo("fft.txt", fold_formatIsText);
			SDK_util.VA_WriteBo("bft.txt", bkms_formatIsText);
			SDK_util.VA_Write("nce.txt", nce);
		}

		// Runs whether or not with_URL is set, so the message size always goes to both the
		// per-profile and the global file.
		VA_MsgSize(p);
	}

	/**
	 * Writes maxMsgSize both for profile p (as a string) and as the global value that
	 * VA_LoadProfile reads back from mxm.txt.
	 */
	public static void VA_MsgSize(int p) {
		SDK_util.VA_PWriteP("mxm.txt", "" + maxMsgSize, p);
		SDK_util.VA_WriteL("mxm.txt", maxMsgSize, true);
	}

	// check if only the active data stores are to be displayed
	public static boolean disp_active_ds() {
		// enabled.disp_all_ds overrides both other conditions: when it is set the result is false.
		return
				(is_active_ds() || enabled.disp_active_on)
						&&
						!enabled.disp_all_ds;
	}

	// check for updates only if enabled and visible
	public static boolean chkForUpdates() {
		return enabled.chkForUpdates && ui_vis_chk_updates();
	}

	// check if with profiles
	public static boolean withProfiles() {
		// Needs a profiles class, the profiles item not hidden through invisFlags, and either
		// enabled.AAPP or a non-provisioned package.
		return
			setup.profiles_class != null &&
			ui_vis_profiles() &&
			( enabled.AAPP || !isSyProv() );
	}

	/**
	 * A KeyH value of 0 means "not open"; OpenProfiles relies on this for kProfiles.
	 */
	protected static KeyH NewKeyH() {
		return NewKeyH(0L);
	}

	protected static KeyH NewKeyH(long k) {
		return new KeyH(k);
	}

	/**
	 * Engine handle of the "/profiles" root, filled by OpenProfiles on first use and reused while
	 * its value is non-zero.
	 */
	public static KeyH kProfiles = NewKeyH();

	public static boolean isSy;
	public static boolean isPRO;
	public static boolean isSTD;
	public static boolean isLITE;
	public static boolean isCAL;
	/**
	 * Kept private and exposed through isSyProv; it is set only by SyPkg.
	 */
	private static boolean isSyML;

	private static boolean eq_pkg(String p) {
		return SDK_util.eq(setup.pkgSub, p);
	}

	public static boolean isSyProv() {return isSyML;}

	/**
	 * An empty string and "-" both count as "no password".
	 */
	public static boolean No_Pwd(String p) {return (SDK_util.empty(p) || SDK_util.eq(p, "-"));}

	/**
	 * Returns a fixed-length mask, so the shown text says nothing about the real length.
	 */
	public static String Blind(String p) {return No_Pwd(p) ? "" : "xxxxxxxxxx";}

	/**
	 * Also rejects the "x" marker, which stands for a stored password and not for a usable one.
	 */
	public static boolean BadPwd(String p) {return SDK_util.eq(p, "x") || No_Pwd(p);}

	public static boolean No_SPwd() {return No_Pwd(serverP_x);}
	public static void    SPwd_x()  {serverP_x  = No_P_x(No_SPwd());}

	private static boolean No_TPwd() {return No_Pwd(transpP_x);}
	public static void     TPwd_x()  {transpP_x  = No_P_x(No_TPwd());}

	private static boolean No_WPwd() {return No_Pwd(wifiP_x);}
	public static void     WPwd_x()  {wifiP_x  = No_P_x(No_WPwd());}

	// the photo, birthday and task options are only available in the STD variant
	public static boolean largePhotos() {return setup.isSTD() && _largePhotos;}
	/**
	 * On builds that are not STD the setter does nothing, so GetProfileFlags cannot turn the
	 * option on and ProfileFlags then writes its bit as 0.
	 */
	public static void    largePhotos(boolean b) {if (setup.isSTD()) {_largePhotos = b;}}

	public static boolean with_BDAY() {return setup.isSTD() && _with_BDAY;}
	public static void    with_BDAY(boolean b) {if (setup.isSTD()) {_with_BDAY = b;}}

	public static boolean with_TASK() {return setup.isSTD() && _with_TASK;}
	public static void    with_TASK(boolean b) {if (setup.isSTD()) {_with_TASK = b;}}

	/**
	 * The per-profile value is used first; a result of 0 (missing or stored as 0) falls back to
	 * the global file.
	 */
	public static long NXA_Read() {
		long nxa = SDK_util.atol(SDK_util.VA_PRead("nxa.txt"));
		if (nxa == 0) {nxa = SDK_util.VA_ReadL("nxa.txt");}
		return nxa;
	}

	/**
	 * Writes tsync.nextAlarm to both stores that NXA_Read consults.
	 */
	public static void NXA_Write(boolean b) {
		SDK_util.VA_PWrite("nxa.txt", tsync.nextAlarm);
		SDK_util.VA_WriteL("nxa.txt", tsync.nextAlarm, b);
	}

  /**
   * Recomputes every package flag from setup.pkgSub on each call; Pkg calls it too, so these
   * fields are refreshed whenever a path is built.
   */
  public static boolean SyPkg() {
	  isSy = eq_pkg("belbelor");
	  isPRO = eq_pkg("synthesis_pro");
	  isSTD = eq_pkg("synthesis_std");
	  isLITE = eq_pkg("synthesis_lite");
	  isCAL = eq_pkg("synthesis_cal");
	  isSyML = eq_pkg("syncml");
	  return isSy || isPRO || isSTD || isLITE || isCAL || isSyProv();
  }
  /**
   * Builds a folder name from setup.targetDB. For a known package with with_Flv, the flavour
   * suffix is added, e.g. targetDB "db" on an STD build gives "db_std"; without with_Flv suff is
   * added instead. Any other package gets targetDB unchanged, and the "belbelor" package gets no
   * flavour suffix.
   */
  public static String Pkg(boolean with_Flv, String suff) {
	  String w = setup.targetDB;
	  if (SyPkg()) {
	    if (with_Flv) {
	    	if (isSyML) w += "_syncml";
			else if (isPRO) w += "_pro";
	      else if (isSTD)  w += "_std";
		    else if (isLITE) w += "_lite";
		    else if (isCAL)  w += "_cal";
	    }
	    else {w += suff;}
	  }
	  return w;
  }
  public static String DL(boolean with_Flv) {
	  return SDK_util.ConcatPaths(custom.sd_dl(), Pkg(with_Flv, ""));
  }
  /**
   * Returns "" on setup.isWP. With create it tries the download folder first and falls back to
   * setup.myDatPath() when that folder cannot be created; without create it always uses
   * myDatPath(). Subfolder p is then appended and created.
   */
  public static String DL_X(String p, boolean create) {
  	String f = "";
  	if (!setup.isWP) {
  		boolean ok = false;
  		if (create) {
  			f = DL(true);
  			SDK_util.CreatePath(f);
  			ok = SDK_util.FileFound(f);
  		}
  		if (!ok) {f = setup.myDatPath();}
  		f = SDK_util.ConcatPaths(f, p);
  		SDK_util.CreatePath(f);
  	}
  	return f;
	}
  public static String DL_TSync() {return DL_X("tsync", true);}
  public static String DL_Hash() {return DL_X("hashdata", true);}
  public static String DL_Batt() {return DL_X("battery", true);}
  public static String DL_Session(boolean c) {return DL_X("sessions", c);}
  public static String DL_Session(int i) {
  	// Uses the current setup.sessionID and the name of data store i in datastore.fDB.
  	return DL_Session(setup.sessionID, datastore.fDB[i].dsName);
  }
	/**
	 * Session files are named "<id>_<ds>.txt", e.g. id "7" and store "cal" give "7_cal.txt". The
	 * download copy is preferred; the private copy is used only if it exists and the download one
	 * does not, otherwise the download path is returned even though the file is missing there.
	 */
	public static String DL_Session(String id, String ds) {
		String file = id + "_" + ds + ".txt";
		String p = SDK_util.ConcatPaths(DL_Session(true), file);
		if (!SDK_util.FileFound(p)) {
			String o = SDK_util.ConcatPaths(DL_Session(false), file);
			if (SDK_util.FileFound(o)) {p = o;}
		}
		return p;
	}

  public static boolean is_push() {
  	return push && setup.withPUSH();
  }
  public static boolean is_obsv() {
  	return obsv && setup.withOBSV();
  }

	/**
	 * Bit 1 of actives_v.
	 */
	public static boolean is_active_ds() {return SDK_util.isFlag(actives_v, 1);}
	public static void    set_active_ds(boolean b)  {SDK_util.setFlag(actives_v, 1, b);}

	public static boolean is_visact_ds() {return   SDK_util.isFlag(actives_v, 2);}
	public static boolean is_last_next() {return   SDK_util.isFlag(actives_v, 4);}
  public static void    set_last_next(boolean b) {SDK_util.setFlag(actives_v, 4, b);}

  public static boolean withLog() {return logNext || msgNext || logAll;}

  public static boolean extTasks() {return astridTasks || pi_Tasks;}
  public static boolean extNotes() {return oi_Notes    || pi_Notes;}

  /**
   * Requires custom.an70_plus() to be false, and then either bkms_samsung or custom.sdk23_plus()
   * being false.
   */
  public static boolean hasBKM() {
  	return !custom.an70_plus() && (bkms_samsung || !custom.sdk23_plus());
  }

	/**
	 * Picks the MIME type for three data store type codes, switching to "text/plain" when the
	 * matching *_formatIsText flag is set; any other code gives "".
	 */
	public static String typestring(int dsType) {
		String s;
		switch (dsType) {
			case 15:
				s = fold_formatIsText ? "text/plain" : "application/vnd.omads-folder+xml";
				break;
			case 7:
				s = docs_formatIsText ? "text/plain" : "application/vnd.omads-file+xml";
				break;
			case 10:
				s = bkms_formatIsText ? "text/plain" : "text/x-vbookmark";
				break;
			default:
				s = "";
		}
		return s;
	}

	// user part (before '@', without blanks) of the provisioned server user
	public static String serverUsr_pure() {
		// Returns something only for a provisioned package whose udi.txt holds 1. With hidden.RUDI
		// set, the stored flag is reset to 0 first, so this and all later calls return "".
		// Example: serverUsr_cut "a b@host" gives "ab".
		if (isSyProv() && SDK_util.is_1(SDK_util.VA_PRead("udi.txt"))) {
			if (hidden.RUDI) {
				SDK_util.VA_PWrite("udi.txt", 0L);
				return "";
			}
			return SDK_util.ReplaceAll(new tokens(serverUsr_cut, "@").NextStr(), " ", "");
		}
		return "";
	}

	/**
	 * actives.Load fills setup.savedProfile as a side effect; a non-empty result means this data
	 * store recorded a profile.
	 */
	private static boolean SavedProfile(datastore ds) {
		actives.Load(uiapp.du, ds);
		return !SDK_util.empty(setup.savedProfile);
	}

	public static String Initial_ProfileName() {
		setup.savedProfile = "";
		// setup.savedProfile is cleared first so an earlier value cannot leak in. The checks stop
		// at the first data store with a saved name, in the order contacts, events, tasks; when
		// none has one the result is PRF_DEFAULT.
		return !SavedProfile(datastore.ds_CON) && !SavedProfile(datastore.ds_EVENTS) && !SavedProfile(datastore.ds_TSK)
				? PRF_DEFAULT : setup.savedProfile;
	}

	public static String No_P_x(boolean b) {return b ? "" : "x";}

	/**
	 * Splits an entry at ":". "name" stays "name", "name:1" gives "name", "name:0" gives "", and
	 * any entry with more than one ":" gives "".
	 */
	public static String BaseElem(String elem) {
		String[] li = SDK_util.Split(elem, ":");
		int l = SDK_util.Len(li);
		switch (l) {
			case 1:
				return elem;
			case 2:
				return SDK_util.atoi(li[1]) != 0 ? li[0] : "";
			default:
				return "";
		}
	}

	public static boolean isElem(String elem, boolean multi) {
		// An entry counts unless it carries a ":" part that changes it, e.g. "name:1" is skipped
		// while "name" is kept. The multi and hidden.PROA switches, or an empty entry, accept
		// everything.
		return multi || hidden.PROA || SDK_util.empty(elem) || SDK_util.eq(elem, BaseElem(elem));
	}

	/**
	 * Scans proLi and returns the id of the first usable entry whose name matches
	 * case-insensitively, or of the first usable entry at all when elem is empty; with no match
	 * the result is 0. The loop keeps running but find keeps the first hit.
	 */
	private static int profileID(String elem, boolean multi) {
		boolean find = false;
		int ret = 0;
		for (profile_info c : proLi) {
			boolean f = isElem(c.name, multi) &&
					(SDK_util.empty(elem) || SDK_util.eqIgnore(elem, c.name));
			if (f && !find) {ret = c.id; find = true;}
		}
		return ret;
	}

	/**
	 * Id -2 takes the first entry in proLi; an unknown id gives "".
	 */
	private static String profileName(int i) {
		String ret = "";
		for (profile_info info : proLi) {
			if (i == info.id || i == -2) {ret = info.name; break;}
		}
		SDK_util.Log_x("profileName", SDK_util.Apo(ret));
		return ret;
	}

	public static KeyH Profile(INT id) {
		KeyH k = new KeyH();
		// Failure to open is reported as SDK_util.KeyH_UNDEF, not as a null key.
		KeyH kr = OpenProfile(k, id.i) == 0 ? k : SDK_util.KeyH_UNDEF;
		if (id.i == -2) {id.i = -3;} // next one
		return kr;
	}

	public static String ProfileName(INT id)                                {return ProfileName(id, SDK_util.Int());}
	public static String ProfileName(INT id, INT pid)                       {return ProfileName(id, pid, SDK_util.Bool());}
	/**
	 * Returns the name of profile id, or null when it cannot be opened; pid gets the matching
	 * profile id (0 otherwise). prov is set only on the engine path and is left untouched when
	 * proLi answers.
	 */
	public static String ProfileName(INT id, INT pid, BOOL prov) {
		String ret = null;
		pid.i = 0;

		// The cached list can only answer for a concrete id; the iteration ids -2 and -3 always go
		// to the engine.
		if (proLi != null && id.i != -2 && id.i != -3) {
		  ret = profileName(id.i);
			if (!SDK_util.empty(ret)) {pid.i = id.i; return ret;}
		}

		// Profile advances id from -2 to -3, so repeated calls on the same INT step through the
		// profiles.
		KeyH fProfKey = Profile(id);
		if (fProfKey == SDK_util.KeyH_UNDEF) {ret = null;}
		else {
		  prov.flag = IsProvisioning(fProfKey);
			engine_glue du = uiapp.du;
		  // The name and the key id are read before CloseKey while the opened profile is still the
		  // engine's current key.
		  ret = du.GetStr("profileName");
		  du.GetKeyID(pid);
			du.CloseKey();
		}
		return ret;
	}

	public static String ProfileName(int id) {
		// Id 0 is mapped to -2 and gives the name of the first profile.
		if (id == 0) {id = -2;}
	  String r  = proLi != null ? profileName(id) : null;
		return SDK_util.empty(r) ? ProfileName(SDK_util.Int(id)) : r;
	  }

  public static int ProfileID(String pName) {return ProfileID(pName, false);}

	public static int ProfileID(String pName, boolean multi) {
		int ret = 0;
		pName = SDK_util.CutEnd(pName, PROV_SUFF);
		boolean all = SDK_util.empty(pName);
		// The cached list is used only for a non-empty name; an empty name always walks the engine
		// starting from curProfile.
		if (proLi != null && !all) {return profileID(pName, multi);}
		// -1 means the profiles root could not be opened, and 0 means no match.
		if (OpenProfiles() != 0) {return -1;}

	  // -2 starts a walk over all profiles. Profile turns it into -3 after the first call, so each
	  // ProfileName call moves to the next one, and a null name ends the loop. With an empty name
	  // the walk starts at curProfile when that is set (going on from the first profile if that one
	  // is not usable), and stops at the first usable entry.
	  INT id = SDK_util.Int(-2);
		if (all) {int tmp = curProfile; if (tmp != 0) {id.i = tmp;}}

		INT pid = SDK_util.Int(); boolean find = false;
		while (true) {
			String qName = ProfileName(id, pid);
			if (qName == null) {break;}
			if (!isElem(qName, multi)) {if (id.i != -3) {id.i = -2;} continue;}
			boolean b =      all || SDK_util.eqIgnore(pName, qName);
			// Only the first match is kept, but for a named lookup the walk runs on until the
			// names run out.
			if (b && !find) {ret = pid.i; find = true;}
			if (all) {break;}
		}
		return ret;
	}

	/**
	 * Makes k the engine's current key, so a key opened earlier stops being current.
	 */
	public static boolean PFlag(KeyH k, String n, int bit) {
		uiapp.du.k(k);
		int f = uiapp.du.GetInt32(n);
		return SDK_util.isFlag(f, bit);
	}

	private static boolean PF_prof(KeyH k, int fl) {return PFlag(k, "profileFlags", fl);}

	public static boolean IsProvisioning (KeyH k) {return PF_prof(k, 0x8000);}
	public static boolean IsLegacyMode   (KeyH k) {return PF_prof(k, 0x2);}
	public static boolean IsAltModel     (KeyH k) {return PF_prof(k, 0x4000);}
	public static boolean IsOracleStatus (KeyH k) {return PF_prof(k, 0x800);}
	public static boolean IsSyncAttToCli (KeyH k) {return PF_prof(k, 0x1000);}
	/**
	 * Inverted bit, matching how GetProfileFlags sets syncAttToSrv.
	 */
	public static boolean IsSyncAttToSrv (KeyH k) {return !PF_prof(k, 0x10000);}

	private static boolean PF_transp(KeyH k, int fl) {return PFlag(k, "transpFlags", fl);}

	public static boolean IsIgnoreSSL   (KeyH k) {return PF_transp(k, 1);}
	public static boolean IsUsr_As_Org  (KeyH k) {return PF_transp(k, 0x10000000);}
	/**
	 * IsWithLogging and IsWithSetFiles are inverted bits, matching logging and setFiles in
	 * GetTranspFlags.
	 */
	public static boolean IsWithLogging (KeyH k) {return !PF_transp(k, 0x20000000);}
	public static boolean IsWithSetFiles(KeyH k) {return !PF_transp(k, 0x40000000);}

	/**
	 * Example: invisFlags 96 (32+64) hides the update check and the profiles item, and leaves
	 * everything else visible.
	 */
	private static boolean ui_vis(int bit) {
		return !SDK_util.isFlag(invisFlags, bit);
	}

	public static boolean ui_vis_syncmlvers()  {return ui_vis(1);}
	public static boolean ui_vis_ignore_SSL()  {return ui_vis(2);}
	public static boolean ui_vis_http_auth()   {return ui_vis(4);}
	public static boolean ui_vis_diag_title()  {return ui_vis(8);}
	public static boolean ui_vis_alt_model()   {return ui_vis(16);}
	public static boolean ui_vis_chk_updates() {return ui_vis(32);}
	public static boolean ui_vis_profiles()    {return ui_vis(64);}

	public static boolean ProvBase() {return ProvBase(pName);}
	public static boolean ProvBase(String name) {
		return SDK_util.eqIgnore(name, PRF_ORACLE);
	}

	/**
	 * Returns null when the profiles root cannot be opened. Otherwise it collects the names of
	 * provisioning profiles, sorts them, and moves the first name equal to PRF_ORACLE (ignoring
	 * case) to index 0.
	 */
	public static list_STR ProvList() {
	  if (OpenProfiles() != 0) {return null;}

		engine_glue du = uiapp.du;
		list_STR li = new list_STR();
		INT id = SDK_util.Int(-2);
		while (true) {
			KeyH k = Profile(id);
			if (k == SDK_util.KeyH_UNDEF) {break;}
			if (IsProvisioning(k)) {li.insert(SDK_util.Str(du.GetStr("profileName"), true));}
			du.CloseKey(k);
		}

		Collections.sort(li.li);
		// then move the base profile to the top
	  li.start();
	  while (li.hasNext()) {
	    STR tmp = li.next();
	    if (ProvBase(tmp.v)) {
	      li.remove();
	      li.insert(0, tmp);
	      break;
	    }
	  }
		return li;
	}

	/**
	 * Lists every profile as an Entry of its id as a string, its name and '*' for provisioning or
	 * ' ' otherwise. With prov the sort runs in sortMode 6 and afterwards Entry.sortMode is left
	 * at 5, whatever it was before; without prov the current sortMode is used.
	 */
	public static list_Entry MyProfiles(enginemodule du, boolean prov, boolean dbg) {
		list_Entry ret = new list_Entry();
		INT id = SDK_util.Int(-2);
		while (true) {
			KeyH k = Profile(id);
			if (k == SDK_util.KeyH_UNDEF) {break;}
			boolean isProv = IsProvisioning(k);
			Entry ent = new Entry("" + du.GetKeyID(), du.GetStr("profileName"),
					isProv ? '*' : ' ');
			ret.insert(ent);
		  du.CloseKey(k);
		}

		if (prov) {Entry.sortMode = 6;}
		Collections.sort(ret.li);
		if (prov) {Entry.sortMode = 5;}

		if (du.fDBG && dbg) {
			du.DebugBlock("MyProfiles", SDK_util.size_(ret.size()));
			int num = 0;
			for (Entry e : ret.li) {
				String mode = SDK_util.SP___Parans(e.mode);
				// In the debug listing an entry that isElem rejects is flagged, the same test
				// ProfileID uses to skip entries.
				boolean restore = !isElem(e.value, false);
				du.DebugDBE(SDK_util.i_(++num), e.key + " / " + SDK_util.Apo(e.value) + mode, restore);
			}
			du.DebugEndBlock("MyProfiles");
		}
		return ret;
	}

	public static String StaSum(String buf) {
		// Only when profile.oracleStatus is set; the split-off status part is thrown away and the
		// rest is returned.
		if (profile.oracleStatus) {
			STR s = SDK_util.Str(buf);
			StaSum(uiapp.du, s);
			buf = s.v;
		}
		return buf;
	}

	// split off a leading "[...]" status part; the rest stays in buf
	public static String StaSum(debug_calls du, STR buf) {
		String ret = "";
		int e = 0;
		int i = -1;
		int l = SDK_util.Len(buf);
		loop: while (true) {
			i++;
			if (i >= l) {break;}
			char c = SDK_util.CharAt(buf, i);
			if (c == ' ') {continue;}
			switch (e) {
				case 0: if (c == '[') {e = 1; break;}
				        break loop;
				case 1: if (c == ']') {e = 2; }
				        break;
				default: break loop;
			}
		}
		// Only a complete bracket pair counts; otherwise the split position is reset so nothing is
		// cut.
		if (e < 2) {i = 0;}
		if (i > 0) {
			ret = SDK_util.SubStr(buf.v, 0, i);
			buf.v = SDK_util.SubStr(buf.v, i);
		}
		if (du.fDBG) {
			du.DebugDB("StaSum", SDK_util.Apo("sta", ret) + " " + SDK_util.sum_(buf.v) + " / " + SDK_util.n_(i));
		}
		return ret;
	}

	// return filepath to settings
  protected static String AFile_Local(String path, datastore ds, boolean with_Nam, boolean rw, boolean numkey, boolean sv, int p) {
  	// With numkey the profile number is appended without a separator; otherwise "_" and the
  	// profile name are appended, with special characters cut when with_Nam is set. Example: path
  	// "/d/", style "tsk", p 3 and rw give "/d/tsk3_W.bfi".
  	String n = numkey ? "" + p :
	  	"_" + (with_Nam ? SDK_util.Cut_AllSpec(pName) : pName);
    String sty = sv ? ds.hif_file : ds.bxt_file;
	  if (ds == datastore.ds_TSK) {
		  // If both task sources are set, the first replacement already removed "tsk", so the
		  // second one finds nothing and astridTasks wins; the same holds for oi_Notes over
		  // pi_Notes below.
		  if (astridTasks) {sty = SDK_util.Replace(sty, "tsk", astridNEW ? "asn" : "ast");}
		  if (pi_Tasks) {sty = SDK_util.Replace(sty, "tsk", "pi_");}
	  }
	  else if (ds == datastore.ds_NOTES && sv) {
		  if (oi_Notes) {sty = SDK_util.Replace(sty, "_anot", "_oino");}
		  if (pi_Notes) {sty = SDK_util.Replace(sty, "_anot", "_pino");}
	  }
    return path + sty + n + (rw ? "_W" : "") + ".bfi";
  }

  // return filepath to settings
  protected static String AFile_Local(String path, datastore ds, boolean rw, boolean sv, int p) {
    // The numeric name is the one returned. On Android, files under the older name-based names are
    // moved to it: if the numeric file exists both older names are deleted, otherwise the
    // cleaned-name file is renamed, or else the raw-name file.
    String file = AFile_Local(path, ds, true, rw, true, sv, p);
	  if (setup.isAndroid) {
		  String nam1 = AFile_Local(path, ds, true, rw, false, sv, p);
		  String nam0 = AFile_Local(path, ds, false, rw, false, sv, p);
		  if (SDK_util.FileFound(file)) {
			  SDK_util.DeleteFile(nam1);
			  SDK_util.DeleteFile(nam0);
		  }
		  else {
			  if (SDK_util.FileFound(nam1)) {
				  SDK_util.Rename(nam1, file);
				  SDK_util.DeleteFile(nam0);
			  }
			  else if (SDK_util.FileFound(nam0)) {SDK_util.Rename(nam0, file);}
		  }
	  }
    return file;
  }

  // look up the settings file in the local and in the download folders
  public static boolean Get_A(STR f, datastore ds, boolean sv, int profile) {
	  boolean i = false;
	  // Tries four candidates in order and stops at the first that exists: local plain, local
	  // "_W", download plain, download "_W". Since apo is false in all four, a failed attempt
	  // clears f, so f ends up empty when nothing is found.
	  return AAbs(f, ds, i, i, sv, profile, true) ||
		  AAbs(f, ds, true, i, sv, profile, true) ||
	    ADown(f, ds, i, i, sv, profile, true) ||
	    ADown(f, ds, true, i, sv, profile, true);
  }

  public static String AAbs(datastore ds, boolean sv) {
    // Example: data store "cal" with sv gives AAbs() + "_cal_W.txt".
    return AAbs() + "_" + ds.dsName + (sv ? "_W" : "") + ".txt";
  }

  public static String AAbs() {
	  String path = setup.myDatSubPath(setup.targetDB);
	  return path;
  }

  public static boolean AAbs(STR f, datastore ds, boolean with_Nam, boolean apo, boolean sv, int profile, boolean loc) {
    // loc selects the per-profile ".bfi" name, otherwise the ".txt" name. With apo set, a missing
    // file's path is kept in f so the caller can create it.
    f.v = loc ? AFile_Local(AAbs(), ds, with_Nam, sv, profile) : AAbs(ds, with_Nam);
    boolean tsf = SDK_util.FileFound(f.v);
	  if (!tsf && !apo) {f.v = "";}
  	return tsf;
  }

  public static String AFile(String path, datastore ds, boolean sv) {
    return path + "_" + ds.dsName + (sv ? "_W" : "") + ".txt";
  }

  /**
   * Builds the settings path under src+d1/settings/targetDB. With apo the folders are created and
   * a copy directly in src is deleted; without apo that copy is used when the settings copy is
   * missing. When the package name tb differs from targetDB, the file under settings/tb is
   * deleted.
   */
  private static String AFile(String src, String d1, datastore ds, boolean with_Nam, boolean apo, boolean sv, int p, boolean loc, boolean with_Flv) {
    String tb = Pkg(with_Flv, d1);
	  src += d1;
	  String aPath = SDK_util.ConcatPaths("settings", setup.targetDB);
	  if (apo) {
		  SDK_util.CreatePath(src);
		  SDK_util.CreatePath(SDK_util.ConcatPaths(src, "settings"));
	  }
    String sPath = SDK_util.ConcatPaths(src, aPath);
    String aFile = loc ? AFile_Local(sPath, ds, with_Nam, sv, p) : AFile(sPath, ds, with_Nam);
	  boolean fs0 = SDK_util.FileFound(aFile);
	  String nPath = SDK_util.ConcatPaths(src, "");
	  String nst = loc ? AFile_Local(nPath, ds, with_Nam, sv, p) : AFile(nPath, ds, with_Nam);
	  boolean fs1 = SDK_util.FileFound(nst);
	  if (apo) {if (fs1) {SDK_util.DeleteFile(nst);}}
	  else if (!fs0 && fs1) {aFile = nst;}
	  if (!SDK_util.eq(setup.targetDB, tb)) {
		  String oPath = SDK_util.ConcatPaths(src, SDK_util.ConcatPaths("settings", tb));
		  String nOld = loc ? AFile_Local(oPath, ds, with_Nam, sv, p) : AFile(oPath, ds, with_Nam);
		  if (SDK_util.FileFound(nOld)) {SDK_util.DeleteFile(nOld);}
	  }
	  return aFile;
  }

  @SuppressWarnings("RedundantIfStatement")
  public static boolean ADown(STR f, datastore ds, boolean with_Nam, boolean apo, boolean sv, int p, boolean loc) {
	  // A provisioned package returns false and leaves f as it was, while setup.isWP clears it.
	  if (isSyProv()) {return false;}
	  if (setup.isWP) {f.v = ""; return false;}

	  f.v = AFile(DL(true), "", ds, with_Nam, apo, sv, p, loc, true);
	  boolean tsf = SDK_util.FileFound(f.v);
	  // Without apo, a known package also searches the folder without flavour and then that folder
	  // with the suffixes "_pro", "_std", "_lite" and "_cal", in this order; the first file found
	  // wins.
	  if (!tsf && !apo) {
		  if (isSy || isPRO || isSTD || isLITE || isCAL) {
			  String src = DL(false);
			  f.v = AFile(src, "", ds, with_Nam, false, sv, p, loc, false);
			  if (SDK_util.FileFound(f)) {return true;}
			  f.v = AFile(src, "_pro", ds, with_Nam, false, sv, p, loc, false);
			  if (SDK_util.FileFound(f)) {return true;}
			  f.v = AFile(src, "_std", ds, with_Nam, false, sv, p, loc, false);
			  if (SDK_util.FileFound(f)) {return true;}
			  f.v = AFile(src, "_lite", ds, with_Nam, false, sv, p, loc, false);
			  if (SDK_util.FileFound(f)) {return true;}
			  f.v = AFile(src, "_cal", ds, with_Nam, false, sv, p, loc, false);
			  if (SDK_util.FileFound(f)) {return true;}
		  }
		  f.v = "";
		  return false;
	  }
	  else {
	  	return tsf;
	  }
  }

	/**
	 * Key of the profile opened by OpenCurProfile. CloseProfiles replaces it with
	 * SDK_util.KeyH_UNDEF, and the next OpenCurProfile creates a new KeyH.
	 */
	public static KeyH fProfKey;

	/**
	 * Opens curProfile, or the first profile when curProfile is 0 or fails to open, and then takes
	 * that profile's id as curProfile. On failure fProfKey.value is 0 and the status is returned;
	 * on success the caller must close fProfKey.
	 */
	protected static short OpenCurProfile() {
	  engine_glue du = uiapp.du;
		short stat = OpenProfiles();
		if (stat != 0) {return stat;}
		fProfKey = new KeyH();
	  int id = curProfile;
		if (id != 0) {stat = OpenProfile(fProfKey, id);}
		if (curProfile == 0 || stat != 0) {stat = OpenProfile(fProfKey, -2); curProfile = du.GetKeyID();}
		if (stat != 0) {fProfKey.value = 0; return stat;}
		return 0;
	}

	protected static void CloseCurProfile() {
		engine_glue du = uiapp.du;
	  // Works only while the profiles root is open. Reopening resolves curProfile again, falling
	  // back to the first profile if it no longer opens, before the final close.
	  if (kProfiles.value != 0) {
			du.CloseKey(fProfKey);
			OpenCurProfile();
			du.CloseKey(fProfKey);
	  }
	}

  public static boolean use_MD5Auth() {
    return ask_MD5Auth || hidden.ask_MD5Auth || sav_MD5Auth;
    }

	public static boolean use_RSA() {
		return use_RSA(hidden.use_RSA);
	}

	public static boolean use_RSA(boolean u) {
		return custom.has_RSA() && u;
	}

	public static boolean chg_RSA(boolean u) {
  	// True when switching to u would change whether RSA is used; without custom.has_RSA() both
  	// sides are false, so this is always false.
  	return use_RSA() != use_RSA(u);
	}

	/**
	 * Same pattern as the next three methods: open the current profile, make it current with du.k,
	 * write or read one value, close it.
	 */
	public static void UpdateURL(String url) {
	  OpenCurProfile();
		engine_glue du = uiapp.du;
	  du.k(fProfKey);
		du.SetStr("serverURI", url);
		du.CloseKey(fProfKey);
		SDK_util.Log_t("UpdateURL", SDK_util.Apo("url", url));
	}

	public static void UpdateUsr(String usr) {
	  OpenCurProfile();
		engine_glue du = uiapp.du;
	  du.k(fProfKey);
		du.SetStr("serverUser", usr);
		du.CloseKey(fProfKey);
		SDK_util.Log_t("UpdateUsr", SDK_util.Apo("usr", usr));
	}

	public static void UpdatePwd(String pwd) {
	  OpenCurProfile();
		engine_glue du = uiapp.du;
	  du.k(fProfKey);
		du.SetStr("serverPassword", pwd);
		// Unlike the URL and user setters, no log line is written here.
		du.CloseKey(fProfKey);
	}

	public static String GetPwd() {
	  OpenCurProfile();
		engine_glue du = uiapp.du;
	  du.k(fProfKey);
	  String pwd = du.GetStr("serverPassword");
		du.CloseKey(fProfKey);
		return pwd;
	}

	/**
	 * Opens the "targets" key of the profile and the subkey ds.dbN + 1001, the same numbering
	 * GetProfile_Targets uses. Mode 1 sets the remote path, 2 the enabled state, 3 the sync mode
	 * and 4 force-slow; any other mode opens and closes the keys without a change. A null ds
	 * returns 0 without touching the engine.
	 */
	private static short UpdateProfile_Info(KeyH fProfKey, datastore ds, int mode, String v) {
	  short stat = 0;
	  if (ds != null) {
	  	engine_glue du = uiapp.du;
	  	stat = du.OpenKeyByPath(fProfKey, "targets");
			if (stat == 0) {
				KeyH kTarget = NewKeyH(du.fKey);
				stat = du.OpenSubkey(kTarget, ds.dbN + 1001);
				if (stat == 0) {
					switch (mode) {
						case  1: du.SetRemote(v);   break;
						// A store that is not accessible is always stored as disabled, whatever v
						// says.
						case  2: du.SetEnabled(ds.is_accessible && SDK_util.is_1(v)); break;
						case  3: du.SetSyncMode    (SDK_util.atoi(v)); break;
						case  4: du.SetForceSlow(SDK_util.atoi(v) != 0); break;
						default: break;
					}
					du.CloseKey();
				}
				du.CloseKey(kTarget);
			}
	  }
	  return stat;
	}

	private static short UpdateProfile_Info(datastore ds, int mode, String v) {
		short stat = OpenCurProfile();
		// Only the status of opening the current profile is returned; the target update's own
		// status is dropped.
		if (stat == 0) {UpdateProfile_Info(fProfKey, ds, mode, v); CloseCurProfile();}
		return stat;
	}

	public static void ds_RemotePath(datastore ds, String v) {
		UpdateProfile_Info(ds, 1, v);
	}

	public static void ds_Enable(datastore ds, boolean v) {
		// The in-memory flag takes v directly while the stored value also needs ds.is_accessible,
		// so the two can differ.
		if (ds != null) {ds.is_enabled = v;}
		UpdateProfile_Info(ds, 2, SDK_util.BoStr(v));
	}

	public static void ds_SyncMode(datastore ds, int v) {
		UpdateProfile_Info(ds, 3, "" + v);
	}

	public static void ds_ForceSlow(datastore ds, boolean v) {
		UpdateProfile_Info(ds, 4, SDK_util.BoStr(v));
	}

	public static void adapt_serverURL() {
		// If setup.defaultServerURL is empty too, the placeholder is put back.
		if (SDK_util.empty(serverURL) || SDK_util.eq(serverURL, "http://www.")) {
			serverURL = setup.defaultServerURL;
			if (SDK_util.empty(serverURL)) {serverURL = "http://www.";}
		}
  }

	/**
	 * Reads target n of k into ds. The values are read only when the store is accessible or
	 * enabled, and a server path from ds.S_srvP(p) overrides the stored remote path. A missing
	 * subkey of a store that is not accessible counts as success, so the target loop goes on.
	 */
	public static short GetProfile_Target(KeyH k, int n, datastore ds, int p, boolean vis_mc) {
		engine_glue du = uiapp.du;
	  short stat = du.OpenSubkey(k, n);
		if (du.fGS) {SDK_util.Log_t("GetProfile_Target", ds.dbN + " " + SDK_util.Apo(ds.dsName) + SDK_util.Sl_E(stat));}
	  boolean acc = ds.is_accessible;
	  if (stat == 0) {
	    du.GetEnabled(ds);
	    boolean en = ds.is_enabled || ds.EnabledAlways();
	    if (acc || en) {
	    	String s = ds.S_srvP(p);
		    ds.srvP(SDK_util.empty(s) ? du.GetStr("remotepath") : s);
	      ds.kForceSlow = du.GetForceSlow();
	      ds.kSync_Mode = du.GetInt32("syncmode");
				ds.lastSync   = du.GetStr("lastSync");
	      // When ds.esdo() is true the sync mode is forced to 1 and written back to the engine.
	      if (ds.esdo() && ds.kSync_Mode != 1) {
		      SDK_util.Log_t("GetProfile_Target", SDK_util.Bo("kForce", ds.kForceSlow) + " / " + SDK_util.Ass("kMode", ds.kSync_Mode) + " => correct");
	        ds.kSync_Mode = 1;
	        du.SetInt32("syncmode", ds.kSync_Mode);
	      }
	      ds.extras.i = du.GetInt32("extras");
			  ds.limit1 = du.GetInt32("limit1");
	      ds.limit2 = du.GetInt32("limit2");
	    }
	    // In this mode an accessible always-enabled store is made visible and enabled. An enabled
	    // store is disabled when it is not accessible, or when it is neither always enabled nor
	    // visible; both changes are stored.
	    if (vis_mc || force_disable) {
	    	if (ds.is_accessible && ds.EnabledAlways()) {
			    ds.is_visible = true;
			    if (!ds.is_enabled) {ds.is_enabled = true; du.SetEnabled(ds);}
			  	}
					if (ds.is_enabled && (!ds.is_accessible || (!ds.EnabledAlways() && !ds.is_visible))) {
						ds.is_enabled = false;
						du.SetEnabled(ds);
					}
				}
			else if (ds.is_enabled) {ds.is_visible = true; }
	    du.CloseKey();
	  }
	  else if (!acc) {stat = 0;}
	  return stat;
	}

  /**
   * Loads up to 16 data store targets (subkeys 1001 to 1016) of profile k and stops at the first
   * error. kTarget is taken from du.fKey before du.k(k) changes the current key.
   */
  protected static short GetProfile_Targets(KeyH k, boolean vis_mc) {
		engine_glue du = uiapp.du;
	  short stat = du.OpenKeyByPath(k, "targets");
	  if (stat != 0) {return stat;}
	  KeyH kTarget = NewKeyH(du.fKey);
	  du.k(k);
		INT i = SDK_util.Int();
		du.GetKeyID(i);
	  int p = i.i;
	  // p is the profile's own id, which GetProfile_Target passes to ds.S_srvP for the server path
	  // override.
	  for (int n = 0; n < 16; n++) {
	    stat = GetProfile_Target(kTarget, n + 1001, datastore.dsN(n), p, vis_mc);
	    if (stat != 0) {break;}
	  }
	  du.CloseKey(kTarget);
	  return stat;
	}

	public static short OpenProfiles() {return OpenProfiles(false);}

	/**
	 * Opens "/profiles" once and caches the handle in kProfiles; force_open closes it first so it
	 * is reopened. duringOpen is true while this runs. The result is the "settingsstatus" value,
	 * replaced by du.fEE when that is non-zero. Once the handle is stored, later calls return 0
	 * without checking again, even if the first status was non-zero.
	 */
	public static short OpenProfiles(boolean force_open) {
		duringOpen = true;
		if (force_open) {CloseProfiles();}
		short stat; engine_glue du = uiapp.du;
	  long kProfiles_value = kProfiles.value;
	  if (kProfiles_value == 0) {
	    stat = du.OpenKeyByPath("/profiles");
	    if (stat == 0) {
	      kProfiles_value = du.fKey;
	      stat = du.GetInt16("settingsstatus");
	      if (du.fEE != 0) {stat = du.fEE;}
	    }
	    kProfiles.value = kProfiles_value;
	  }
	  else {stat = 0;}
		duringOpen = false;
	  return stat;
	}

	// open one profile, the caller has to call du.CloseKey
	public static short OpenProfile(KeyH k, int p) {
		engine_glue du = uiapp.du;
	  short stat = OpenProfiles();
	  if (stat == 0) {stat = du.OpenSubkey(kProfiles, p);}
	  // On failure k.value is 0, which callers use as the "not open" mark.
	  k.value = stat == 0 ? du.fKey : 0;
	  return stat;
	}

	public static short CloseProfiles() {
	  // Resets fProfKey because its key depends on the profiles root being closed here.
	  fProfKey = SDK_util.KeyH_UNDEF;
	  return uiapp.du.CloseKey(kProfiles);
	}

	protected static void GetProfileFlags() {GetProfileFlags(uiapp.du.GetInt32("profileFlags"));}

  public static void GetProfileFlags(int flags) {
	  // logAll and msgAll force logNext and msgNext on, so a later ProfileFlags stores bits 1 and
	  // 8 as set.
	  logNext = SDK_util.isFlag(flags, 1) || logAll;
    msgNext = SDK_util.isFlag(flags, 8) || msgAll;
    legacy  = SDK_util.isFlag(flags, 2);
    warnForcedSlow  = SDK_util.isFlag(flags, 0x100);
    oracleStatus = SDK_util.isFlag(flags, 0x800);
    syncAttToCli = SDK_util.isFlag(flags, 0x1000);
    syncAttToSrv   = !SDK_util.isFlag(flags, 0x10000);
    visPRIV        =  SDK_util.isFlag(flags, 0x20000);
	  allDayFlag     = !SDK_util.isFlag(flags, 0x2000);
    useAltModel  = SDK_util.isFlag(flags, 0x4000);
	  isProvisioning  =  SDK_util.isFlag(flags, 0x8000);
	  calCat  = !SDK_util.isFlag(flags, 0x40000);
	  exotic  = !SDK_util.isFlag(flags, 0x80000);
  	with_BDAY(SDK_util.isFlag(flags, 0x1000000));
	  with_TASK(SDK_util.isFlag(flags, 0x4000000));
	  tsync.dispLast = SDK_util.isFlag(flags, 0x2000000);
	  tsync.details = SDK_util.isFlag(flags, 0x8000000);
    astridTasks = SDK_util.isFlag(flags, 0x10000000);
    astridNEW = SDK_util.isFlag(flags, 0x200);
    del_done = SDK_util.isFlag(flags, 0x20000000);
    useAltDeviceID = SDK_util.isFlag(flags, 0x40000000);
    oi_Notes = SDK_util.isFlag(flags, 0x400);
	  largePhotos(SDK_util.isFlag(flags, 0x800000));
	  // Example: 0x100000 gives 0; 0x200000 alone gives 2; neither gives 1; both give 0.
	  photoMode = SDK_util.isFlag(flags, 0x100000) ? 0 : SDK_util.isFlag(flags, 0x200000) ? 2 : 1;
	  }

	public static int ProfileFlags() {
    // Starts from 0, so any bit not listed here that was read from the engine is cleared when
    // UpdateProfileFlags writes this mask.
    INT flags = SDK_util.Int(0);
    SDK_util.setFlag(flags, 0x1, logNext);
    SDK_util.setFlag(flags, 0x8, msgNext);
    SDK_util.setFlag(flags, 0x2, legacy);
    SDK_util.setFlag(flags, 0x100, warnForcedSlow);
    SDK_util.setFlag(flags, 0x800, oracleStatus);
    SDK_util.setFlag(flags, 0x1000, syncAttToCli);
    SDK_util.setFlag(flags, 0x10000, !syncAttToSrv);
    SDK_util.setFlag(flags, 0x20000, visPRIV);
	  SDK_util.setFlag(flags, 0x2000,  !allDayFlag);
    SDK_util.setFlag(flags, 0x4000,  useAltModel);
	  SDK_util.setFlag(flags, 0x8000,  isProvisioning);
	  SDK_util.setFlag(flags, 0x40000, !calCat);
	  SDK_util.setFlag(flags, 0x80000, !exotic);
	  SDK_util.setFlag(flags, 0x1000000, with_BDAY());
	  SDK_util.setFlag(flags, 0x4000000, with_TASK());
	  SDK_util.setFlag(flags, 0x2000000, tsync.dispLast);
	  SDK_util.setFlag(flags, 0x8000000, tsync.details);
    SDK_util.setFlag(flags, 0x10000000, astridTasks);
    SDK_util.setFlag(flags, 0x200, astridNEW);
    SDK_util.setFlag(flags, 0x20000000, del_done);
    SDK_util.setFlag(flags, 0x40000000, useAltDeviceID);
    SDK_util.setFlag(flags, 0x400, oi_Notes);
	  SDK_util.setFlag(flags, 0x800000, largePhotos());
	  SDK_util.setFlag(flags, 0x100000, photoMode == 0);
	  SDK_util.setFlag(flags, 0x200000, photoMode == 2);
    return flags.i;
  }

  protected static void UpdateProfileFlags() {uiapp.du.SetInt32("profileFlags", ProfileFlags());}

	protected static void GetTranspFlags() {GetTranspFlags(uiapp.du.GetInt32("transpFlags"));}

	/**
	 * Must stay the bit-for-bit inverse of TranspFlags below.
	 */
	public static void GetTranspFlags(int f) {
		ignore_SSL = SDK_util.isFlag(f, 0x1);
		ask_MD5Auth = SDK_util.isFlag(f, 0x100);
		sav_MD5Auth = SDK_util.isFlag(f, 0x200);
		with_RSA = SDK_util.isFlag(f, 0x800);
		useHttpAuth = SDK_util.isFlag(f, 0x1000);
		tsync.wifiReq = SDK_util.isFlag(f, 0x2000);
		tsync.wifiChkOnly = SDK_util.isFlag(f, 0x40000);
		docs_formatIsText = SDK_util.isFlag(f, 0x4000);
		fold_formatIsText = SDK_util.isFlag(f, 0x80000);
		bkms_formatIsText = SDK_util.isFlag(f, 0x20000);
		bkms_samsung = SDK_util.isFlag(f, 0x4000000);
		smallMessages = SDK_util.isFlag(f, 0x8000);
		scheme_1_5_9 = SDK_util.isFlag(f, 0x10000);
		evt_userZone = SDK_util.isFlag(f, 0x100000);
		tsk_userZone = SDK_util.isFlag(f, 0x200000);
		pi_Tasks = SDK_util.isFlag(f, 0x1000000);
		pi_Notes = SDK_util.isFlag(f, 0x2000000);
		creNewCal = SDK_util.isFlag(f, 0x8000000);
		usr_as_org = SDK_util.isFlag(f, 0x10000000);
		// logging and setFiles are stored as inverted bits, so a zero mask turns both on.
		logging=!SDK_util.isFlag(f, 0x20000000);
		setFiles=!SDK_util.isFlag(f, 0x40000000);
		}

	protected static void UpdateTranspFlags() {uiapp.du.SetInt32("transpFlags", TranspFlags());}

	/**
	 * Starts from 0 like ProfileFlags, so UpdateTranspFlags drops any transport bit not listed
	 * here.
	 */
	public static int TranspFlags() {
		INT flags = SDK_util.Int(0);
		SDK_util.setFlag(flags, 0x1, ignore_SSL);
		SDK_util.setFlag(flags, 0x100, ask_MD5Auth);
		SDK_util.setFlag(flags, 0x200, sav_MD5Auth);
		SDK_util.setFlag(flags, 0x800, with_RSA);
		SDK_util.setFlag(flags, 0x1000, useHttpAuth);
		SDK_util.setFlag(flags, 0x2000, tsync.wifiReq);
		SDK_util.setFlag(flags, 0x40000, tsync.wifiChkOnly);
		SDK_util.setFlag(flags, 0x4000, docs_formatIsText);
		SDK_util.setFlag(flags, 0x80000, fold_formatIsText);
		SDK_util.setFlag(flags, 0x20000, bkms_formatIsText);
		SDK_util.setFlag(flags, 0x4000000, bkms_samsung);
		SDK_util.setFlag(flags, 0x8000, smallMessages);
		SDK_util.setFlag(flags, 0x10000, scheme_1_5_9);
		SDK_util.setFlag(flags, 0x100000, evt_userZone);
		SDK_util.setFlag(flags, 0x200000, tsk_userZone);
		SDK_util.setFlag(flags, 0x1000000, pi_Tasks);
		SDK_util.setFlag(flags, 0x2000000, pi_Notes);
		SDK_util.setFlag(flags, 0x8000000, creNewCal);
		SDK_util.setFlag(flags, 0x10000000, usr_as_org);
		SDK_util.setFlag(flags, 0x20000000, !logging);
		SDK_util.setFlag(flags, 0x40000000, !setFiles);
		return flags.i;
		}

	protected static void GetDangerFlags() {
		// Only bits 1 and 2 are read; this class never writes "dangerFlags".
		int f = uiapp.du.GetInt32("dangerFlags");
		dangerZapClient = SDK_util.isFlag(f, 0x1);
		dangerZapServer = SDK_util.isFlag(f, 0x2);
	  }

	public static boolean dangerZapClient = false;
	public static boolean dangerZapServer = false;

	public static boolean warnForcedSlow;

	/**
	 * 0 means no profile chosen, and OpenCurProfile then takes the first profile and stores its id
	 * here; VA_LoadProfile loads it from prf.txt.
	 */
	public static int    curProfile = 0;
	public static String lastNonce = "";
	/**
	 * When null, name and id lookups walk the engine's profiles instead of this list.
	 */
	public static ArrayList<profile_info> proLi = null;

}
