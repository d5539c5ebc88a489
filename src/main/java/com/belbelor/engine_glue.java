/*
 * Passes app settings into the engine's key-value configuration and reads engine, license and
 * session values back into the shared setup, license and enabled objects. Reads follow one
 * pattern: open a key by path, return early on a nonzero status, read values with GetStr/GetInt32,
 * then CloseKey. InitConfig runs the engine init, then reads license data twice: first without
 * storing the status, then storing it. SetFields saves the strings it writes into private fields
 * so dispFields can show them later. The remaining methods build debug lines for datastores,
 * profile entries and POST traffic.
 */
package com.belbelor;

import java.util.Collections;

public class engine_glue extends enginemodule {

	/**
	 * The seven *_Val fields hold the exact Yes() strings last sent by SetFields; they stay null
	 * until SetFields has run, and dispFields only reads them.
	 */
	private String ncoc_Val;
	private String ncac_Val;
	private String ntsc_Val;
	private String phot_Val;
	private String note_Val;
	private String trns_Val;
	private String alrm_Val;
	
	/**
	 * Filled by GetSessionInfo; when the session key cannot be opened both keep their previous
	 * values.
	 */
	public String sConnectURI;
	public String sContentType;

	/**
	 * Used by PostDbg as the prefix of each sync-log tag; this class never changes it.
	 */
	public int fPostN = 0;

	/**
	 * fLogPath is returned by LogPath(false) and fLogKept by LogPath(true); fLogTmp is the
	 * directory InitConfig uses as a log target around the engine init.
	 */
	public String fLogPath    = "";
	public String fLogKept    = "";
	public String fLogTmp    = "";
	
	public engine_glue(String eid) { super(eid); }
	
	public void EngineInfo() {
		// A nonzero open status leaves setup untouched and skips CloseKey, so a key is closed only
		// when it was opened.
		if (OpenKeyByPath("/engineinfo") != 0) return;
		setup.engVersionStr = GetStr("version");
		setup.engPlatform   = GetStr("platform");
		CloseKey();
		setup.DispInfo(null);
	}

	public void SetCustom(String var, String val) {
		// Empty values are not written at all, so the engine keeps its own value; the key is
		// "custom" plus var, e.g. "custommodel".
		if (!empty(val)) SetStr("custom"+var, val);
	}
	
	private void SetCustom() {
		SetCustom("manufacturer"   , "Example Vendor");
		SetCustom("model"          , custom.Model());
		SetCustom("hardwareversion", custom.vHardware());
		SetCustom("firmwareversion", custom.vFirmware());
		SetCustom("devicetype"     , custom.deviceType);
		SetCustom("deviceid"       , custom.devID_stable());
	}

	//========================================  InitConfig  ====
	
	public void SetParams() {
		// init engine parameters
		String pathKey = setup.isWP ? "prefs_path" : "userdir_path";
		// The user location is stored under "prefs_path" when setup.isWP holds and under
		// "userdir_path" otherwise.
		String loc     = setup.myAppPath;  // user loc
		String pathV   = setup.myDatPath(); // storage engine
		SetTextMode((short) 4, (short) 4, false);
		SetCustom();
		SetStr("logpath"       , fLogPath);
		SetStr("targetdb"      , setup.targetDB);
		// logging output
		SetStr("conferrpath"   , "console");
		SetStr(pathKey         , loc);   
		SetStr("datafilepath"  , pathV);
		// Both paths are logged with whether they exist on disk, to check the storage directories
		// at startup.
		Log_t("SetParams", Bo(loc, PathFound(loc)));
		Log_t("SetParams", Bo(pathV, PathFound(pathV)));
	}

	//-----------------------------------------  log path / session  ------
	
	public String LogPath(boolean kept) {
		return kept ? fLogKept : fLogPath;
	}
	public String LogPath() { return LogPath(false); }
	/**
	 * Appends a file name to the normal log path, e.g. "/logs" and "a.txt" give "/logs",
	 * separator, "a.txt".
	 */
	public String LogPath(String s) { return LogPath()+File_separator+s; }
	
	/**
	 * Returns the string it wrote so callers such as SetFields can keep it for display.
	 */
	public String SetYes(String k, boolean v) {
		String s = Yes(v);
		SetStr(k, s);
		return s;
	}
	public void SetYesNo(String k, boolean v) {
		SetStr(k, YesNo(v));
	}
	
	//========================================  Config  ====

	public void SetDS(datastore dsT) {
		String dsV = dsT.dsName;
		// The datastore name is the key and the plugin name the value; the "ian_" flag is yes only
		// for the "[SDK_textdb]" plugin.
		SetStr(dsV, dsT.pluginName);
		SetYesNo("ian_"+dsV, eq(dsT.pluginName, "[SDK_textdb]"));
		SetYesNo("crc_"+dsV, dsT.engCRC);
		String type = profile.typestring(dsT.dbN);
		if (!empty(dsT.tyS_key)) SetStr(dsT.tyS_key, type);
		// Only datastore number 10 also gets the "t_bkm" text-format flag.
		if (dsT.dbN == 10) SetYesNo("t_bkm", profile.bkms_formatIsText);
	}

	public short SetEnabled(datastore dsT) {
		return SetBool("enabled", dsT.is_enabled);
	}
	
	public void SetEnabled(boolean is) {
		SetBool("enabled", is);
	}

	public void GetEnabled(datastore dsT) {
		dsT.is_enabled = GetBool("enabled");
	}

	public void SetRemote(String path) {
		SetStr("remotepath", path);
	}
	
	public void SetSyncMode(int n) {
		// The single sync code n is split by datastore into a slow-sync flag and a mode number,
		// and each is set separately.
		boolean force = datastore.kForce(n);
		int mode      = datastore.kMode (n);
		SetForceSlow(force);
		SetInt32("syncmode", mode);
	}

	public void SetFields() {
		// calculate
		boolean altC = datastore.ds_CON.engCRC || enabled.oldC;
		boolean altT = !profile.calCat;

		boolean gotC = altC || !enabled.conCat_glob;
		// Calendar gets "ncac" yes when categories are not global or profile.calCat is off.
		boolean gotT = !enabled.calCat_glob || altT;

		ncoc_Val = SetYes("ncoc", gotC);
		ncac_Val = SetYes("ncac", gotT);
		ntsc_Val = SetYes("ntsc", !enabled.tskCat_glob);

		phot_Val = SetYes("phot", enabled.photoField);
		note_Val = SetYes("note", enabled.notesField);
		trns_Val = SetYes("trns", enabled.transpField);
		alrm_Val = SetYes("alrm", enabled.alarmField);
	}

	public String dispFields() {
		return Apo("NCOC", ncoc_Val) + " "
		+ Apo("NCAC", ncac_Val) + " "
		+ Apo("NTSC", ntsc_Val) + " "
		+ Apo("PHOT", phot_Val) + " " + Parans(profile.photoMode)+ " "
		+ Apo("NOTE", note_Val) + " "
		+ Apo("TRNS", trns_Val) + " "
		+ Apo("ALRM", alrm_Val);
	}
	
	//----------------------------------------  other xx stuff  ------

	public void SetXX() {
		SetStr ("coXX", hidden.CoXX());
		SetStr ("caXX", hidden.CaXX());
		SetYes ("oldc", enabled.oldC);
		SetYes ("is_exotic", profile.exotic);
	}
	
	public short SetEncoding() {
		// Encoding value is 2 when hidden.XML is set and 1 otherwise.
		return SetInt8("encoding", (byte)(hidden.XML ? 2 : 1));
	}
	
	//----------------------------------------  Auth  ------

	public String DefaultAuth() {
		// MD5 takes precedence: basic is chosen only when MD5 is off and CTPW is set, otherwise
		// "none".
		return profile.use_MD5Auth() ? "md5_forced" : hidden.CTPW ? "basic_forced" : "none"; 
	}
	
	//-----------------------------------------  Android paths  ------
	
	public void GetAppPath() {
		String ap, cutF;
		// Platform names are compared ignoring case; on WIN32 and MACOSX the app path is a
		// subfolder of the prefs path.
		if (eqIgnore(setup.engPlatform, "WIN32") || eqIgnore(setup.engPlatform, "MACOSX") ) ap = GetStr("prefs_path")+File_separator+"vendor.example";
		else {
			ap = GetStr("appdata_path");
			// For a positive user ID the path is moved into that user's tree, e.g. userID 10 turns
			// "/data/data/..." into "/data/user/10/...".
			if (custom.userID > 0) ap = Replace(ap, "/data/data", "/data/user/"+custom.userID);
			// The engine reports paths under "com.belbelor". They are rewritten only when a package
			// name is set.
			if (!empty(setup.pkgName)) ap = Replace(ap, "com.belbelor", setup.pkgName);
		}
		cutF = setup.myLocCut;
		boolean same = eq(ap, cutF);
		Log_t("GetAppPath", Apo("ap", ap, "cutF", cutF)+" / "+Bo("same", same)+" / "+Bo("ap", PathFound(ap))+" / "+Bo("cutF", PathFound(cutF)));
		// Reads as (exists || same) ? ap : cutF, so cutF is used only when ap is missing on disk
		// and differs from it.
		setup.myAppPath = PathFound(ap) || same ? ap : cutF;
	}

	//--------------------------------------------  Disp DB  --- 

	public void DispDS(datastore dsT, boolean is_engStart) {
		boolean disp = dsT.is_accessible;
		// Inaccessible stores are shown only during engine start.
		if (!disp && !is_engStart) return;
		
		String perm  = dsT.perm ? "perm" : "---";
		
		// "XXX" marks an inaccessible store, "ena" an enabled one and "---" an accessible but
		// disabled one.
		String st = dsT.is_accessible ? dsT.is_enabled ? "ena" : "---" : "XXX";
		String cr = dsT.engCRC ? "crc" : "---";
		String sp = "", add = "", suf;
		String locN = ConcatPaths(dsT.dsName, dsT.local());
		String remoteInfo = dsT.remote();
		// sync direction
		String forcM = dsT.kSync_Mode == 0 ? "2-way" : dsT.kSync_Mode == 1 ? "to device" : dsT.kSync_Mode == 2 ? "to server" : "";
		
		if (dsT.is_enabled) {
			add = (dsT.kForceSlow ? "slow" : "normal")+" "+forcM;
			sp = " => "+add;
		}
		
		String dbIS = st+" "+cr;
		
		if (dsT.is_enabled) dbIS += " "+perm;
		
		String srvP = dsT.S_srvP(profile.curProfile);
		// The parenthesized server path is appended only when datastore.superSize reports more
		// than 1 for it.
		suf = datastore.superSize(srvP) > 1 ? sp+" "+Parans(srvP) : sp;
		
		// The shown number is dbN plus 1001, e.g. dbN 0 shows as 1001.
		String dbIS1 = dbIS+" "+(dsT.dbN+1001) +" "+ Apo("local", locN);
		String dbIS2 = Apo("remote", remoteInfo) + " / "+ Apo("pluginName", dsT.pluginName)+suf;  
		
		DebugDBE(dbIS1, dbIS2, !dsT.is_enabled, is_engStart);
	}

	public void DispAllDS(boolean is_engStart, boolean forceDisp) {
		// Walks all 16 datastore slots.
		for (int i = 0; i < 16; i++) {
			datastore dsT = datastore.dsN(i);

			if (fDBG || forceDisp) DispDS(dsT, forceDisp);

			// At engine start the current slow flag and sync mode are copied into the saved and
			// last copies, and the remote descriptions are cleared.
			if (is_engStart) {
				dsT.kForceSlow_sv = dsT.kForceSlow;
				dsT.lForceSlow    = dsT.kForceSlow;
				dsT.kSync_Mode_sv = dsT.kSync_Mode;
				dsT.lSync_Mode    = dsT.kSync_Mode;
				dsT.set_sSync_ID();
				dsT.remoteUri  = null;
				dsT.remoteDesc = null;
				dsT.remoteInfo = null;
			}
		}
	}
	
	//----------------------------------------  Disp DB  --- 

	public void V_DB_Disp() {
		
		if (fDBG) DebugBlock("V_DB_Disp"); 
		
		list_Entry dbL = profile.MyProfiles(this, true, true);

		// The semaphore guards the whole read, prune and write-back of the profile DB list; the
		// code between P and V has no return.
		P(SDK_rw.sema);
		list_Entry u = SDK_rw.Get_pDB();
		// Sorting is done in place on the list's backing collection before iteration.
		Collections.sort(u.li);
		if (fDBG) DebugDB("V_DB_Disp", Ass("u.size", u.size()));
		
		int nDel = 0;
		String iS, iT;
		u.start();
		for (int nA = 0; u.hasNext();) {
			boolean same = false, sel = true;
			Entry e = u.next();
			STR E = Str(e.key);
			// Get_Nr gives the profile number in the key, negative when there is none; only
			// numbered keys can be pruned.
			int nB = Get_Nr(E);
			boolean one = nB >= 0;
			// A numbered key ending in "_" is only highlighted in the debug line.
			if (one && SameEnd(E.v, "_")) same = true;  
			if (one) {
				// entries of profiles which no longer exist are removed
				if (dbL.fnd_key(Str(nB)) == null) sel = false;
			}

			if (fDBG) {
				iS = i_(++nA);
				iT = e.mode+" "+e.key+": "+Apo(e.value)+(sel ? "" : " XXXX");
				DebugDBE(iS, iT, same);
			}
			
			if (!sel) {
				u.remove();
				nDel++;
			}
		}
		
		if (fDBG) DebugDB("V_DB_Disp", Ass("rem", nDel));
		if (fDBG) DebugDB("V_DB_Disp", Ass("u.size", u.size()));
		
		// The list is written back only when at least one entry was removed.
		if (nDel > 0) {
			SDK_rw.Put_pDB();
		}
		
		V(SDK_rw.sema);
		
		if (fDBG) DebugEndBlock("V_DB_Disp");
	}

	//----------------------------------------  init  ---

	public short InitConfig() {
				
		boolean fnd = false;
		// The temporary log directory is created if missing so logging during InitEngineCall has a
		// target; fnd records whether it existed before.
		if (hidden.LOGG) {
			fnd = PathFound(fLogTmp);
			Log_t("InitConfig", Apo("fLogTmp", fLogTmp)+" / "+Bo("fnd", fnd));
			if (!fnd) CreatePath(fLogTmp);		
		}

		short rc = InitEngineCall();
		
		GetLicenseInfo();
		GetTmpLicenseStatus();

		//--------------------- write tmpLog 
		 
		if (hidden.LOGG) {
			// Temporary logs are copied to the kept log path unless setup.isWP is set, and the
			// directory is deleted only if it was created here.
			CopyDir(fLogTmp, LogPath(!setup.isWP), false, true);
			if (!fnd) DeletePath(fLogTmp);
		}
		
		// Status 20014 is replaced by the license status that GetTmpLicenseStatus just stored.
		if (rc == 20014) rc = license.status;
		
	    if (rc != 0) {
	        Log_t("InitConfig", E(rc));
	    }
	    
		return rc;
	}

	public void GetTmpLicenseStatus() {
	    GetLicenseStatus(true);
	}
	
	public int GetLicenseStatus(boolean set) {
		short s;
	    int regStatus;
	    // On an open failure the status goes into license.status and -1 is returned, which
	    // GetLicenseInfo treats as no data.
	    s = OpenKeyByPath("/licensing");
	    if (s != 0) {
	        license.status = s;
	        return -1;  
	    }
	    license.daysLeft = GetInt32("daysleft");
	    // The first nonzero fEE seen, after the "daysleft" or "regStatus" read, is kept in s.
	    s = fEE;
	    regStatus = GetInt32("regStatus");
	    if (s == 0) s = fEE;
	    if (regStatus == 0) {
	    	// Flags and type are read only when regStatus is 0 and keep only their low 8 bits.
	    	license.productFlags = GetInt32("productFlags") & 0xFF;
	    	license.licenseType  = GetInt32("licenseType") & 0xFF;
	    }
	    CloseKey();

	    if (set) {
	    	// With set, a zero regStatus is replaced by the read status s, so license.status shows
	    	// read errors too.
	    	if (regStatus == 0) regStatus = s;
	    	license.status = (short)regStatus;
	    }
	    return regStatus;
	}
	
	public void GetLicenseInfo() {
		int regStatus = GetLicenseStatus(false);
		if (regStatus < 0) return;
		// The four content-type license flags are cleared before being derived again below.
		setup.isCON_lic = setup.isCONTlic = setup.isCAL_lic = setup.isCALTlic = false;
		if (setup.playStore || setup.isWP) {
			// Store and WP builds take STD/PRO from the package subtype; other builds from the
			// license type, or false when regStatus is 0.
			setup.isSTD_lic = eq(setup.pkgSub, "synthesis_std");
			setup.isPRO_lic = eq(setup.pkgSub, "synthesis_pro");
		} else {
			if (regStatus == 0) setup.isSTD_lic = setup.isPRO_lic = false;
			else {
				setup.isSTD_lic = setup.tySTD();
				setup.isPRO_lic = setup.tyPRO();
			}
		}
		if (regStatus == 0) {
			// flag bits: cal 64, con 32, pro+cal/con 16
			int f = license.productFlags;
			boolean betterIS = (f & 8) != 0;
	    	// old needs both bits 2 and 4; e.g. f 0x3E sets 0x10, 0x20 and 8, so the contacts
	    	// branch gives isCONTlic true and isCON_lic false.
	    	boolean old      = (f & 6) == 6;
			if ((f & 0x10) == 0) {
				if (old) {
					setup.isPRO_lic = betterIS;
					setup.isSTD_lic = !setup.isPRO_lic;
				}
			} else {
				int co = 0;
				int ca = 0;
				if (old) {
					co   = f & 0x20;
					ca   = f & 0x40;
					if (co != 0) setup.isCONTlic = betterIS;
					if (ca != 0) setup.isCALTlic = betterIS;
					if (co != 0) setup.isCON_lic = !setup.isCONTlic;
					if (ca != 0) setup.isCAL_lic = !setup.isCALTlic;
				}
				// co and ca stay 0 unless old, so outside store and WP builds a flagged license
				// without old bits gets the invalid license code.
				if (!setup.playStore && !setup.isWP && (co == 0) && (ca == 0)) {
					SetStr("licensecode", license.setInvalid());
				}
			}
		}
		
		// These features depend on the license flags just computed.
		enabled.tsync_avail = setup.isT_lic();
		enabled.cal_birthdays = setup.isPRO();
		enabled.cal_tasks     = setup.isPRO();
	}

	//----------------------------------------  Session handling  ---
	
	public short GetSessionInfo(SessionH h) {
		// A failed open returns its status unchanged and leaves the session fields as they were.
		short s = OpenSessionKey(h);
	    if (s != 0) return s;
		sConnectURI = GetStr("connectURI");
		sContentType = GetStr("contenttype");

        CloseKey();
		return 0;
	}

	//----------------------------------------  disp info  ---
	
	public String StatFlags() { return enabled.StatFlags(fCB.dbgFlags); }

	public void ReportAbout(boolean Ego) {
		// Ego forces the info summary; everything after it is shown only with fDBG.
		boolean is = fDBG || Ego;

		if (is) {
			setup.DispInfo(this);
			DebugDB("type", Ass("LicenseType", setup.LicenseType())+ " / " +Ass("AppType", setup.AppType()), Ego);
		}

		if (!fDBG) return;

		String XID, YID;
		String sPug, sTypBas, sTypAdd;
		sPug    = custom.Prod();
		XID     = custom.ABIs();
		YID   = " / "+Ass("type", custom.abis_type);
		sTypBas = custom.Info();
		
		sTypAdd = custom.Stable();

		DebugDB("stat" , StatFlags()+ " / " +Bo("exotic", profile.exotic));
		DebugDB("prod", sPug);

		DebugDB("abis",    XID+YID);
		DebugDB("info",    sTypBas);
		DebugDB("stable",  sTypAdd);
		
		DebugDB("dev",     custom.DevBas());
		DebugDB("add", custom.DevAdd());
		
		DebugDB("lic"  , Ass("daysLeft", license.daysLeft) + " / " + Ass("productFlags", license.productFlags) + " / " + Ass("licenseType", license.licenseType) + " / " + Ass("status", license.status));

		DebugDB("wifi" , Apo("ip", custom.IP_Str()) + " / " +Apo("name", custom.wifiName)+" / "+Ass("status", custom.wifiState)+" / "+Bo("wifiReq", profile.tsync.wifiReq)+" / "+Bo("wifiChkOnly", profile.tsync.wifiChkOnly));
		
		DebugDB("syType", Bo("widget", during.widget()) + " / " + Bo("manual", during.manual()) + " / " + Bo("tsync", during.tsync()) + " / " + Bo("push", during.push())+ " / " + Bo("obsv", during.obsv())+ " / " + Bo("ignore SSL", profile.ignore_SSL));
		      
		DebugDB("wifi spec", Bo("wifiOn", profile.wifiOn)+" / "+Apo("wifiName", profile.wifiName));
		
		DebugDB("perm", Bo("sd", custom.perm_sd)+" / "+Bo("phs", custom.perm_phs)+" / "+Bo("loc", custom.perm_loc)+" / "+Bo("battOpt", custom.perm_battOpt));
		
		DebugDB("serverUsr", Apo(profile.serverUsr_cut)+ " / " +Apo("attr", profile.serverUsr_attr)+" / "+Apo("lastNonce", profile.lastNonce));

		DebugDB("license", Apo(hidden.license_cut)+" / "+Apo("attr", hidden.license_attr()));
		
		DebugDB("screen", Ass("width", custom.screenWidth)+" / "+Ass("height", custom.screenHeight)+" / "+Ass("screenDensitiy", custom.screenDensity)+" / "+Ass("textDensitiy", custom.textDensity));

		DebugDB("fields", dispFields());

		DebugDB("CON", Apo("COXX", hidden.CoXX()) + " / " + Ass("photoMode", profile.photoMode) + " / " + Bo("OLDC", enabled.oldC));
		
		DebugDB("EVT", Apo("CAXX", hidden.CaXX()) + " / " + Bo("birthdays", enabled.cal_birthdays) + " / " + Bo("tasks", enabled.cal_tasks) + " / " + Bo("Oracle status", profile.oracleStatus) + " / " + Bo("calCat_glob", enabled.calCat_glob) + " / " +Bo("calCat", profile.calCat)+ " / " + Ass("daterange", datastore.ds_EVENTS.DateRange()));
		DebugDB("TSK", Bo("astridAllowed", enabled.astridAllowed) + " / " + Bo("astridTasks", profile.astridTasks)+ " / " + Bo("astridNEW", profile.astridNEW)+ " / " + Bo("pi_Tasks", profile.pi_Tasks)+ " / " + Ass("daterange", datastore.ds_TSK.DateRange()));
		DebugDB("NOT", Bo("oiNotesAllowed", enabled.oiNotesAllowed) + " / " +Bo("oi_Notes", profile.oi_Notes)+ " / " + Bo("pi_Notes", profile.pi_Notes));
		
		DebugDBE("flags", A0x("profileFlags", profile.ProfileFlags())+ " / " + A0x("transpFlags", profile.TranspFlags())+ " / " + A0x("invisFlags", profile.invisFlags), true);
		DebugDB("flags", Bo("legacyMode", profile.legacy) + " / " + Bo("syncAttToCli", profile.syncAttToCli)+ " / " + Bo("syncAttToSrv", profile.syncAttToSrv) + " / " + Bo("allDayFlag", profile.allDayFlag)+" / "+Bo("multiProfile", enabled.multiProfileSync) + " / " + Bo("isProvisioning", profile.isProvisioning));
		DebugDB("force UID", Bo("gmail", enabled.forced_uid_G)+" / " + Bo("others", enabled.forced_uid_O));
		
		DebugDB("DOC",    datastore.ds_DOC.TypeString());
		DebugDB("FLD",  datastore.ds_FOLDER.TypeString());
		DebugDB("BKM",    datastore.ds_BKM.TypeString());

		DebugDB("more", Bo("msg_dump", profile.msgNext)+" / "+Bo("useragent", enabled.userAgent)+" / "+Bo("userzone (evt)", profile.evt_userZone)+" / "+Bo("userzone (tsk)", profile.tsk_userZone)+" / "+Bo("javazone out", enabled.javaZoneOut)+" / "+Ass("maxmsgsize", profile.maxMsgSize)+" / "+Bo("auth-basic", hidden.CTPW)+" / "+Bo("auth-md5", profile.use_MD5Auth())+" / "+Bo("md5 save", profile.sav_MD5Auth));
		
		DebugExotic("myLocPath", Apo(setup.myLocPath));
		DebugExotic("myLocPCut", Apo(setup.myLocCut));
		DebugExotic("myAppPath", Apo(setup.myAppPath));
		DebugExotic("myDatPath", Apo(setup.myDatPath()));
		
		uiapp.DispAliases();
		// Prints two non-ASCII characters to check that the log shows UTF-8 text correctly.
		DebugDB("utf8", Apo(((char)8364)) + " " + Apo(((char)0x3A9)));

	}

	//-----------------------------------------  Debug ------

	public short PostDbg(char io, String path, boolean fs) {
		// fs picks code 20047, otherwise 20046; the chosen code is both logged and returned.
		short code = (short)(fs ? 20047 : 20046);
		PostDbg(io, path, code);
		return code;
	}
	
	public void PostDbg(char io, long len, short code) {
		// The length is shown as formatted size text in place of a path.
		PostDbg(io, size_(len), code);
	}
	
	public void PostDbg(char io, String path, short code) {
		String dir, add, av;
		boolean fs = false;
		
		// Code 0 tags the sync log with the direction char, e.g. fPostN 3 and '>' give "3>"; other
		// codes give fPostN plus the parenthesized code.
		if (code == 0) av = ""+io;
		else av = Parans(code);

		SDK_rw.L_Sync(fPostN+av, false);
		fs = code == 0;
		
		dir = "?";
		// '<' and '>' map to arrows; any other char shows "?".
		switch(io) {
			case '<' : dir = "<="; break;
			case '>' : dir = "=>"; break;
		}

		add = E(code);
		// A zero code reports "POST n" with its arrow instead of the E(code) text; the path is
		// then joined on.
		if (fs) {
			add = "POST "+fPostN+" "+dir;
		}

		add = CombineSP(add, path);
		
		SDK_time.fReporting.UpdPost(add);
	}
}
