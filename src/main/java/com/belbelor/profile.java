/*
 * Manages sync profiles and the settings files ("BFI" files) kept both in app storage and in a
 * download folder. Get_BFI_Files and DownFiles fill shared static path fields for three download
 * layouts: the new per-target settings folder, the old flat folder and the package-named settings
 * folder. The Load, Save, CopyExt and CopyInt methods then move files along those paths, so a
 * path-setting call must come first. Profile records are read and written through uiapp.du key
 * handles: GetProfile pulls fields into shared static state, and UpdateProfile writes them back
 * and then calls Save_BFI. LogAdapt switches between a live and a kept log folder, and ChkChange
 * restarts the engine when a saved settings snapshot no longer matches.
 */
package com.belbelor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;

/************************************************************************************************************
// profile
************************************************************************************************************/

public class profile extends profile_log {
	private static final String TAG_C = "profile";
	/**
	 * Example: TAG_S("CheckExt") yields "profile.CheckExt".
	 */
	private static String TAG_S(String mName){ return TAG_C+"."+mName; }    /* Prepends the name of the class to a method name. */

	public static String	last_reg_text = "";
	public static boolean chgLicense;                      // flag: license to change
	public static int draw_title;
	public static int draw_title_main;
	public static int last_sync_icon;

	public static int syncMLVersion;
	/**
	 * Prefix of the internal settings file names. For example, profFile becomes
	 * setup.myDatSubPath("sysynclib_prof.bfi").
	 */
	public final static String SY_LIB = "sysynclib";

	/**
	 * The suffixes below are appended to a base path. For example, DownFiles_NEW("/x/settings/T")
	 * sets profDown to "/x/settings/T_prof.bfi".
	 */
	public final static String	_BUSY_BFI = "_busy.bfi";
	public final static String	_PROF_BFI = "_prof.bfi";
	public final static String	_TARG_BFI = "_targ.bfi";
	public final static String	_SAV_TXT = "_sav.txt";
	public final static String	_MPS_TXT = "_mps.txt";
	public final static String	_LIT_TXT = "_loginfo.txt";
	/**
	 * Unlike _LIT_TXT, this name has no base prefix and is used for the internal copy in lit_File.
	 */
	public final static String	LIT_TXT = "loginfo.txt";
	/**
	 * Holds the current profile number as text; Save_CurProfile writes it and MyCurProfile reads
	 * it.
	 */
	private final static String	PROFILE_FILE = "profile.txt";

	// file pathes of the BFI-files
	private static String pkg, pathDown, pathDown_OLD, profDown, profDown_OLD, profDown_BAD, targDown,
		targDown_OLD, targDown_BAD, busyDown, sav_Down, sav_Down_OLD, sav_Down_BAD,
		mps_Down, mps_Down_OLD, mps_Down_BAD, lit_Down, lit_Down_OLD, lit_Down_BAD,
		profFile, targFile, sav_File, mps_File, lit_File;

	/**
	 * These are filled by PrepVars. A name array is null when File.list cannot list the folder
	 * (missing or not a directory), and several methods treat null as "folder absent".
	 */
	private static String pLogs;
	private static File logDir, keptLogDir;
	private static String pKept;
	private static String[] logNames, keptLogNames;

	/**
	 * Takes snapshots of the live log folder (LogPath()) and the kept log folder (LogPath(true)).
	 * ToKept, FromKept, MoveToDownloads and the Remove_ helpers work only from these arrays, and
	 * nothing refreshes them after files are renamed or deleted, so PrepVars must run first.
	 */
	private static void PrepVars(){
		pLogs = uiapp.du.LogPath();
		logDir = new File(pLogs);
		logNames = logDir.list();

		pKept = uiapp.du.LogPath(true);
		keptLogDir = new File(pKept);
		keptLogNames = keptLogDir.list();
	}

	/**
	 * Deletes every listed entry under path. With apply it also deletes the folder itself, but
	 * File.delete only removes an empty directory, so the folder stays if any entry survived. A
	 * null list does nothing, not even the folder delete.
	 */
	private static void Remove_Them(String path, File dir, String[] names, boolean apply){
		if( names==null )
			return;
		for( String n : names )
			SDK_util.Delete(SDK_util.ConcatPaths(path, n));
		if( apply )
			dir.delete();
	}

	private static void Remove_Logs(boolean apply){
		Remove_Them(pLogs, logDir, logNames, apply);
	}

	private static void Remove_KeptLogs(boolean apply){
		Remove_Them(pKept, keptLogDir, keptLogNames, apply);
	}

	/**
	 * Empties the download log folder and the live log folder while keeping both folders, then
	 * removes the kept log folder completely. The download folder is listed here because PrepVars
	 * does not cover it.
	 */
	public static void Remove_AllLogs(){
		String pd = custom.sd_dl_logs();
		File dd = new File(pd);
		String[] ld = dd.list();

		PrepVars();

		Remove_Them(pd, dd, ld, false);
		Remove_Logs(false);
		Remove_KeptLogs(true);
	}

	public static boolean isDelAllowed; //calculated by function ChkDelAllowed

	/**
	 * Parks the live logs when logging is off. A null listing does nothing. An empty live folder
	 * is simply deleted. Otherwise the kept folder is emptied and removed first, so the rename
	 * target no longer exists, and then the live folder is renamed onto it.
	 */
	private static void ToKept(){
		if( logNames==null )
			return;
		if( logNames.length == 0 ){
			logDir.delete();
			return;
		}

		Remove_KeptLogs(true);
		logDir.renameTo(keptLogDir);
	}

	/**
	 * Makes logs live again. With no kept folder, it creates the live folder when that is missing.
	 * A live folder that already has entries wins, and the kept folder is left alone. Otherwise an
	 * empty live folder is deleted and the kept folder is renamed into its place.
	 */
	private static void FromKept(){
		if( keptLogNames==null )
		{
			if( logNames==null )
				logDir.mkdir();
			return;
		}

		if( logNames!=null ){
			if( logNames.length > 0 )
				return;
			logDir.delete();
		}
		keptLogDir.renameTo(logDir);
	}

	/**
	 * Exports HTML logs to the download log folder. A file is copied only when the destination has
	 * length 0, which File.length also returns for a missing file. The source is then renamed, for
	 * example "run.html" to "run_kept.html", so the suffix check skips it on later calls.
	 */
	private static void MoveToDownloads(){
		if( logNames == null )
			return;
		File dd = new File(custom.sd_dl_logs());
		dd.mkdir();
		String[] ld = dd.list();
		// A null listing means the download log folder could not be created or read, so nothing is
		// exported.
		if( ld==null )
			return;

		for( String n : logNames ){
			if( !n.endsWith(".html") ) continue;
			if( n.endsWith("_kept.html") ) continue;

			String temp;
			String pSrc = SDK_util.ConcatPaths(pLogs, n);
			String pDst = SDK_util.ConcatPaths(custom.sd_dl_logs(), n);
			File file = new File(pDst);
			if( file.length() == 0 ){
				SDK_util.CopyFile(pSrc, pDst, true);
				temp = pSrc.replace(".html", "_kept.html");
				file = new File(pSrc);
				file.renameTo(new File(temp));
			}
		}
	}

	/**
	 * Returns s up to its last separator, for example "/a/b/c" gives "/a/b". The scan stops before
	 * index 0, so "/a" and strings without a separator come back unchanged.
	 */
	private static String CutLast(String s){
		for( int k=SDK_util.Len(s)-1; k>0; k-- ){
			String cs = ""+SDK_util.CharAt(s, k);
			if( SDK_util.eq(cs, SDK_util.File_separator) )
				return( SDK_util.SubStr(s, 0, k) );
		}
		return( s );
	}

	/**
	 * Fills the new-layout path fields and each datastore's aEXTFile from one base path. pathDown
	 * is that base's parent folder. It returns true only when both the profile file and the
	 * targets file exist there.
	 */
	private static boolean DownFiles_NEW(String path){
		// pathes of the BFI-DOWNLOAD-Files
		pathDown = CutLast(path);
		profDown = path + _PROF_BFI;
		targDown = path + _TARG_BFI;
		busyDown = path + _BUSY_BFI;
		sav_Down = path + _SAV_TXT;
		mps_Down = path + _MPS_TXT;
		lit_Down = path + _LIT_TXT;

		for( int k=0; k<datastore.fDB.length; k++ )
			datastore.fDB[k].aEXTFile = path + datastore.bfi(k);

		return (SDK_util.FileFound(profDown) && SDK_util.FileFound(targDown));
	}

	/**
	 * Does the same as DownFiles_NEW for the old flat layout, filling the _OLD fields and
	 * aEXT_OLD. There is no busy file in this layout.
	 */
	private static boolean DownFiles_OLD(String fn){
		// pathes of the old BFI-Download-Files
		pathDown_OLD = CutLast(fn);
		profDown_OLD = fn + _PROF_BFI;
		targDown_OLD = fn + _TARG_BFI;
		sav_Down_OLD = fn + _SAV_TXT;
		mps_Down_OLD = fn + _MPS_TXT;
		lit_Down_OLD = fn + _LIT_TXT;

		for( int k=0; k<datastore.fDB.length; k++ )
			datastore.fDB[k].aEXT_OLD = fn + datastore.bfi(k);

		return (SDK_util.FileFound(profDown_OLD) && SDK_util.FileFound(targDown_OLD));
	}

	/**
	 * Fills the package-layout (_BAD) paths. It walks dsN(0..15) instead of fDB.length. DownFiles
	 * logs this result but leaves it out of its return value.
	 */
	private static boolean DownFiles_BAD(String p) {
		profDown_BAD = p + _PROF_BFI;
		targDown_BAD = p + _TARG_BFI;
		sav_Down_BAD = p + _SAV_TXT;
		mps_Down_BAD = p + _MPS_TXT;
		lit_Down_BAD = p + _LIT_TXT;
		for (int n = 0; n < 16; n++) {
			datastore d = datastore.dsN(n);
			d.aEXT_BAD = p + datastore.bfi(n);
		}
		boolean ok = (SDK_util.FileFound(profDown_BAD) && SDK_util.FileFound(targDown_BAD));
		return ok;
	}

/*
* INFO: function DownFiles
*
*	Sets the download paths of the settings files (new, old and package folder);
*	returns true if the new or the old settings are found.
*
*/
	public static boolean DownFiles(String path, boolean newExt, boolean create){
		// Example: with targetDB "T", path1 is path/settings/T and path3 is path/settings/<Pkg
		// name>. All three layouts are resolved on every call, so every path field is refreshed
		// even when the first layout is found.
		String spfr_path  = SDK_util.ConcatPaths("settings", setup.targetDB);
		String spfr_pkg_path = SDK_util.ConcatPaths("settings", Pkg(newExt, ""));

		// The settings subfolder must exist before Save_BFI writes into path/settings.
		if( create ){
			SDK_util.CreatePath(path);
			String ps = SDK_util.ConcatPaths(path, "settings");
			SDK_util.CreatePath(ps);
		}

		String path1 = SDK_util.ConcatPaths(path, spfr_path);
		boolean fnd1 = DownFiles_NEW(path1);

		String path2 = SDK_util.ConcatPaths(path, "");
		boolean fnd2 = DownFiles_OLD(path2);

		String path3 = SDK_util.ConcatPaths(path, spfr_pkg_path);
		boolean fnd3 = DownFiles_BAD(path3);

		if( enabled.aDBG ) {
			SDK_util.Log_t("DownFiles", SDK_util.Apo("path", path) + " " + SDK_util.Bo(SDK_util.FileFound(path)));
			SDK_util.Log_t("DownFiles", SDK_util.Apo("path1", path1) + " " + SDK_util.Bo(fnd1));
			SDK_util.Log_t("DownFiles", SDK_util.Apo("path2", path2) + " " + SDK_util.Bo(fnd2));
			SDK_util.Log_t("DownFiles", SDK_util.Apo("path3", path3) + " " + SDK_util.Bo(fnd3));
		}

		return (fnd1 || fnd2);
	}

	/**
	 * Sets the internal file paths, then resolves the download paths. When isSyProv() holds it
	 * returns false before setting any path, so the fields keep their values from an earlier call.
	 */
	private static boolean Get_BFI_Files(boolean create){
		SyPkg();

		if( isSyProv() )
			return( false );

		profFile = setup.myDatSubPath(SY_LIB+_PROF_BFI);
		targFile = setup.myDatSubPath(SY_LIB+_TARG_BFI);
		sav_File = setup.myDatSubPath(SY_LIB+_SAV_TXT);
		mps_File = setup.myDatSubPath(SY_LIB+_MPS_TXT);
		lit_File = setup.myDatSubPath(LIT_TXT);

		for( int k=0; k<datastore.fDB.length; k++ )
			datastore.fDB[k].aINTFile = setup.myDatSubPath(SY_LIB + datastore.bfi(k));

		enabled.newForeignInst = false;
		String path = DL(true);

		boolean ret = DownFiles(path, true, create);

		boolean pt = SDK_util.PathFound(path);

		// If nothing is found and create is false, newForeignInst records whether the download
		// folder itself is missing. Certain editions then retry DL(false) and the suffixed
		// variants in order, stopping at the first hit. Each retry overwrites the path fields, so
		// after a full miss they point at the "_cal" variant.
		if( !ret && !create ){
			enabled.newForeignInst = !pt;

			if( isSy || isPRO || isSTD || isLITE || isCAL ){
				path = DL(false);
				ret = DownFiles(path, false, false);
				if( !ret ) ret = DownFiles(path + "_pro", false, false);
				if( !ret ) ret = DownFiles(path + "_std", false, false);
				if( !ret ) ret = DownFiles(path + "_lite", false, false);
				if( !ret ) ret = DownFiles(path + "_cal", false, false);
			}
		} else
			ret = true;

		return( ret );
	}
	/**
	 * Decides whether stored A files are used for one datastore. Contacts (0) and calendar (1)
	 * have their A files deleted and return false when their hash setting is off. For contacts the
	 * deletion is forced and also happens when oldC is set; for calendar it is not forced. Tasks
	 * (2) return false without deleting when extTasks() holds.
	 */
	public static boolean Use_HIF(datastore dst, int proNr){
		String TAG_M = TAG_S("Use_HIF");

		int	dbnr = dst.dbN;

		switch( dbnr ){
			case 0:
				if( !enabled.useContactsHash || enabled.oldC ){
					Delete_A(dst, true);
					return( false );
				}
				break;
			case 1:
				if( !enabled.useCalendarHash ){
					Delete_A(dst, false);
					return( false );
				}
				break;
			case 2:
				if( extTasks() )
					return( false );
				break;
		}

		boolean force = dst.kForceSlow;
		// Get_A runs before the OR, so its side effects happen even when newInst or force already
		// decide the result. Events pass false as the third argument, and every other datastore
		// passes true.
		boolean get_A = Get_A(SDK_util.Str(), dst, dst!=datastore.ds_EVENTS, proNr);
		boolean ret = enabled.newInst || force || get_A;

		debug_calls du = uiapp.du;
		if( du.fDBG ) du.DebugDB(TAG_M, SDK_util.Bo(ret)+": " + SDK_util.Bo("newInst", enabled.newInst) +
									" / " + SDK_util.Bo("force", force) + " / " + SDK_util.Bo("get_A", get_A) +
									" / " + SDK_util.Ass("proNr", proNr) + " " + SDK_util.Apo(dst.dsName));

		return( ret );
	}

	/**
	 * Builds proLi once; later calls return early unless force is set. The list is assigned before
	 * OpenProfiles, so a failed open leaves an empty list that non-forced calls keep.
	 */
	public static void init(boolean force){
		if( proLi != null && !force )
			return;

		proLi = new ArrayList<profile_info>();

		int rc = OpenProfiles();
		if( rc != 0 )
			return;

		INT 	ix 	= SDK_util.Int(-2);
		INT 	iD 	= SDK_util.Int();
		String  pN;

		// ProfileName advances ix from the -2 start value and returns null after the last profile.
		// Empty names are skipped.
		while( true ){
			pN = ProfileName(ix, iD);
			if( pN == null )
				break;
			if( SDK_util.empty(pN) ) continue;

			proLi.add(new profile_info (iD.i, pN));
		}
	}

	public static int nProv;                           // size of ProvList(), see ChkDelAllowed

	/**
	 * Runs AAbs and ADown for both values of their second flag on profile proNr and discards the
	 * results.
	 */
	public static void Check_A(datastore ds, boolean force, int proNr){
		STR tmp = SDK_util.Str();
		AAbs(tmp, ds, false, false, force, proNr, true);
		AAbs(tmp, ds, true, false, force, proNr, true);
		ADown(tmp, ds, false, false, force, proNr, true);
		ADown(tmp, ds, true, false, force, proNr, true);
	}

	/**
	 * The fourth flag of AAbs/ADown is false for the source profile proNr and true for the
	 * destination toProfile. Each of the four file kinds is resolved on both sides and then
	 * copied.
	 */
	public static void Copy_A(datastore ds, int proNr, int toProfile, boolean force, boolean style){
		Check_A(ds, force, proNr);

		STR sSrc = SDK_util.Str();
		STR sDst = SDK_util.Str();

		AAbs(sSrc, ds, false, false, force, proNr, true);
		AAbs(sDst, ds, false, true, force, toProfile, true);
		SDK_util.CopyFile(sSrc.v, sDst.v, true, style);

		AAbs(sSrc, ds, true, false, force, proNr, true);
		AAbs(sDst, ds, true, true, force, toProfile, true);
		SDK_util.CopyFile(sSrc.v, sDst.v, true, style);

		ADown(sSrc, ds, false, false, force, proNr, true);
		ADown(sDst, ds, false, true, force, toProfile, true);
		SDK_util.CopyFile(sSrc.v, sDst.v, true, style);

		ADown(sSrc, ds, true, false, force, proNr, true);
		ADown(sDst, ds, true, true, force, toProfile, true);
		SDK_util.CopyFile(sSrc.v, sDst.v, true, style);
	}

	/**
	 * Deletes the four A files of the current profile, each only when its path lookup returned
	 * true.
	 */
	public static void Delete_A(datastore ds, boolean force){
		STR file = SDK_util.Str();

		boolean rt = AAbs(file, ds, false, false, force, curProfile, true);
		if( rt ) SDK_util.DeleteFile(file.v);

		rt = AAbs(file, ds, true, false, force, curProfile, true);
		if( rt ) SDK_util.DeleteFile(file.v);

		rt = ADown(file, ds, false, false, force, curProfile, true);
		if( rt ) SDK_util.DeleteFile(file.v);

		rt = ADown(file, ds, true, false, force, curProfile, true);
		if( rt ) SDK_util.DeleteFile(file.v);

	}

	/**
	 * On non-Android it returns false and leaves newInst untouched. Otherwise newInst is true only
	 * when both the internal profile file and the internal targets file are missing. FMiss counts
	 * an empty path as present.
	 */
	public static boolean New_BFI() {
		enabled.newForeignInst = false;

		if( !setup.isAndroid )
			return( false );
		Get_BFI_Files(false);

		enabled.newInst = FMiss(profFile) && FMiss(targFile);
		return enabled.newInst;
	}

	private static void CopyFromDL(String extDL, String intDL){
		SDK_util.CopyFile(extDL, intDL, true, false);
	}

	/**
	 * Restores one file from the download folder into app storage. With cLarger, an internal copy
	 * that is already non-empty is kept. The new-layout file is preferred, and when it is used the
	 * old-layout copy is deleted. The package-layout copy is deleted unless its path equals the
	 * new one.
	 */
	private static void CopyExt(String dl, String dl_OLD, String dl_BAD, String intDl, boolean cLarger){
		if( cLarger && (SDK_util.FileSize(intDl) > 0) )
			return;

		if( SDK_util.FileFound(dl) ){
			CopyFromDL(dl, intDl);
			SDK_util.DeleteFile(dl_OLD);
		} else if( SDK_util.FileFound(dl_OLD) )
			CopyFromDL(dl_OLD, intDl);

		if( !SDK_util.eq(dl, dl_BAD) )
			SDK_util.DeleteFile(dl_BAD);
	}

	/**
	 * These wrappers rely on the path fields filled by an earlier Get_BFI_Files.
	 */
	private static void CopyExt_prof(boolean cLarger){
		CopyExt(profDown, profDown_OLD, profDown_BAD, profFile, cLarger);
	}

	private static void CopyExt_targ(boolean cLarger){
		CopyExt(targDown, targDown_OLD, targDown_BAD, targFile, cLarger);
	}

	private static void CopyExt_SAV(boolean cLarger){
		CopyExt(sav_Down, sav_Down_OLD, sav_Down_BAD, sav_File, cLarger);
	}

	private static void CopyExt_MPS(boolean cLarger){
		CopyExt(mps_Down, mps_Down_OLD, mps_Down_BAD, mps_File, cLarger);
	}

	private static void CopyExt_LIT(boolean cLarger){
		CopyExt(lit_Down, lit_Down_OLD, lit_Down_BAD, lit_File, cLarger);
	}

	/**
	 * Datastore files are restored without the cLarger check, so the download copy overwrites the
	 * internal one.
	 */
	private static void CopyExt(datastore dst){
		CopyExt(dst.aEXTFile, dst.aEXT_OLD, dst.aEXT_BAD, dst.aINTFile, false);
	}

	/**
	 * True only for a non-empty path whose file does not exist.
	 */
	private static boolean FMiss(String file){
		if( SDK_util.empty(file) || SDK_util.FileFound(file) )
			return false;
		return true;
	}

	/**
	 * Backs up one internal file to the new-layout download path through CopySettings, passing
	 * setup.any_off. The old-layout and package-layout copies are then deleted whatever the copy
	 * returned, except that the package path is spared when it equals the new path.
	 */
	private static boolean CopyInt(String intDL, String extDL, String extDL_OLD, String extDL_BAD){
		boolean ret = SDK_util.CopySettings(intDL, extDL, setup.any_off);
		SDK_util.DeleteFile(extDL_OLD);
		if( !SDK_util.eq(extDL, extDL_BAD) )
			SDK_util.DeleteFile(extDL_BAD);

		return ret;
	}

	private static void CopyInt(int n){
		datastore d = datastore.fDB[n];
		CopyInt(d.aINTFile, d.aEXTFile, d.aEXT_OLD, d.aEXT_BAD);
	}

	/**
	 * Restores only the sav, mps and loginfo files, and only where the internal copy is missing or
	 * empty.
	 */
	public static void CheckExt(){
		String TAG_M = TAG_S("CheckExt");
		SDK_util.Log_t_BEGIN(TAG_M);

		CopyExt_SAV(true);
		CopyExt_MPS(true);
		CopyExt_LIT(true);

		SDK_util.Log_t_END(TAG_M);
	}

	/**
	 * Full restore from downloads into the data folder, overwriting internal files. Only the first
	 * 16 datastores are considered, and only if accessible. The three text files come last and are
	 * not size-checked.
	 */
	public static void Load_BFI(){
		new File(setup.myDatPath()).mkdir();

		// profile & targets must be first
		CopyExt_prof(false);
		CopyExt_targ(false);
		for( int k=0; k<16; k++ ){
			datastore ds = datastore.dsN(k);
			if( ds.is_accessible ) CopyExt(ds);
		}

		CopyExt_SAV(false);
		CopyExt_MPS(false);
		CopyExt_LIT(false);
	}

	/**
	 * True when S starts with pkg + D. pkg must be set by DispDir beforehand.
	 */
	private static boolean Targ(String S, String D){
		String s = pkg + D;
		return( SDK_util.SameBegin(S, s) );
	}

	/**
	 * Matches S against every datastore's suffix of one kind: mode 2 is the BFI suffix, 3 is
	 * hif_file and 4 is bxt_file. The four fixed suffixes at the end match in every mode. Any
	 * other mode compares against "", which matches any name starting with pkg.
	 */
	private static boolean is_ds(String S, int mode){
		for( int n=0; n < datastore.fDB.length; n++ ){
			String ext = "";
			switch( mode ){
				case 2:
					ext = datastore.bfi(n);
					break;
				case 3:
					ext = datastore.dsN(n).hif_file;
					break;
				case 4:
					ext = datastore.dsN(n).bxt_file;
					break;
			}
			if( Targ(S, ext) )
				return true;
		}

		return (Targ(S, "_aast") || Targ(S, "_aasn") || Targ(S, "_api_") || Targ(S, "_oino"));
	}

	/**
	 * Renames start/n to stop/s, where s is n with pkg replaced by targetDB. If stop/s already
	 * exists, the source is deleted instead and true is returned.
	 */
	private static boolean MoveIt(String start, String stop, String n){
		String s = SDK_util.ReplaceAll(n, pkg, setup.targetDB);

		String fStart	= SDK_util.ConcatPaths(start, n);
		String fStop	= SDK_util.ConcatPaths(stop, s);

		boolean ret = SDK_util.FileFound(fStop);
		if( ret ) SDK_util.DeleteFile(fStart);
		else SDK_util.Rename(fStart, fStop);
		return( ret );
	}

	/**
	 * Runs one pass over a folder listing. Only names starting with targetDB + "_" are considered.
	 * Mode 0 keeps entries whose path is found, and modes 1 to 4 keep entries whose path is not
	 * found. Modes 1, 2 and 3 then keep only BFI, hif or bxt names respectively, and mode 4 keeps
	 * the rest.
	 */
	private static void MoveX(String start, String stop, String[] L, int mode, boolean apply){
		final String CH_SP 		= " ";
		final String CH_EXIST 	= "-";
		final String CH_OK 		= ">";
		// Two-character tags used in the log line below. CH_EXIST marks a move whose target
		// already existed, and CH_OK marks a rename.
		final String CH_NONE 	= "  ";
		final String CH_MOVED 	= " -";
		final String CH_BFI 	= "* ";
		final String CH_HIF 	= "h ";
		final String CH_BXT 	= "b ";

		String bef = setup.targetDB+"_";
		int lL = SDK_util.Len(L);

		for( int k=0; k<lL; k++ ){
			boolean fnd, isBFI, isHIF, isBXT;
			String isCH 	= CH_NONE;

			String n = L[k];
			if( !SDK_util.SameBegin(n, bef) )
				continue;

			String fStart	= SDK_util.ConcatPaths(start, n);
			fnd = SDK_util.PathFound(fStart);

			if( fnd != (mode==0) ) continue;

			isBFI	= is_ds(n, 2);
			isHIF	= is_ds(n, 3);
			isBXT	= is_ds(n, 4);

			switch( mode ){
				case 0:
					isCH = CH_MOVED;
					break;
				case 1:
					if( !isBFI )
						continue;
					isCH = CH_BFI;
					break;
				case 2:
					if( !isHIF )
						continue;
					isCH = CH_HIF;
					break;
				case 3:
					if( !isBXT )
						continue;
					isCH = CH_BXT;
					break;
				case 4:
					if( isBFI || isHIF || isBXT )
						continue;
			}

			boolean dis = false;
			String display = CH_SP;

			// only bfi, hif and bxt files are moved
			if( apply && (mode >= 1) && (mode <= 3) ) {
				// Modes 0 and 4 only classify entries and never move a file.
				dis = MoveIt(start, stop, n);
				display = dis ? CH_EXIST : CH_OK;
			}

			// Only moves that hit an existing target are logged, for example "  -* name". Plain
			// renames produce no output.
			if( dis )
				SDK_util.Log_t("", "  " + display + isCH + n );
		}
	}

	/**
	 * Does nothing unless apply is set and path is non-empty. It sets pkg for Targ and MoveIt,
	 * then runs the five MoveX passes over one listing. Names renamed by an earlier pass remain in
	 * ld.
	 */
	private static void DispDir(String path, String stop, boolean apply){
		if( !apply )
			return;
		if( SDK_util.empty(path) )
			return;

		pkg = Pkg(true, "");
		File dd = new File(path);
		String[] ld = dd.list();

		MoveX(path, stop, ld, 0, apply); // files already moved
		MoveX(path, stop, ld, 1, apply);
		MoveX(path, stop, ld, 2, apply);
		MoveX(path, stop, ld, 3, apply);
		MoveX(path, stop, ld, 4, apply);
	}

	/**
	 * The first call is a no-op because apply is false. The second moves matching files from the
	 * old flat folder into the new settings folder.
	 */
	private static void Copy_Others(){
		DispDir(pathDown, pathDown_OLD, false);
		DispDir(pathDown_OLD, pathDown, true);
	}

	/**
	 * Profile numbers of 0 or below count as found; any other number must be in the list.
	 */
	private static boolean pFnd(list_util<INT> profIDs, int pr){
		if( pr<=0 )
			return( true );
		for( INT I : profIDs.li )
			if( I.i==pr )
				return( true );
		return( false );
	}

	/**
	 * Classifies a settings file name and reports validity, writing mode and pr. Non-.bfi names
	 * get mode -1 and are valid. A .bfi name without the targetDB + "_" marker gets mode -2 and is
	 * valid. The STR is cut in place, so the order of the Cut calls matters.
	 */
	private static boolean isValid(String n, list_util<INT> profIDs, INT mode, INT pr){
		mode.i = -1;	// no bfi
		pr.i = -1;

		STR s = SDK_util.Str(n);
		if( !SDK_util.CutEnd(s, ".bfi") ) return( true );

		String bef = setup.targetDB+"_";
		mode.i = -2;
		if( !SDK_util.CutBegin(s, bef) && !SDK_util.CutEnd(s, bef) ) return( true );

		// Names ending in one of these per-profile markers are valid (mode -3) only for a
		// positive, known profile number. Otherwise they get mode -2 and are invalid. For example,
		// pr 7 with a marker but 7 not in profIDs returns false.
		boolean mpr = SDK_util.CutEnd(s, "_clg_") || SDK_util.CutEnd(s, "_pitm_") || SDK_util.CutEnd(s, "_pmap_");

		pr.i = SDK_util.Get_Nr(s);
		if( pr.i < 0 )
			pr.i = 0;

		if( mpr ){
			if( (pr.i > 0) && pFnd(profIDs, pr.i) ){
				mode.i = -3;
				return( true );
			}
			mode.i = -2;
			return( false );
		} else {
			mode.i = pr.i;
			return( pFnd(profIDs, mode.i) );
		}
	}

	/**
	 * Lists one group of files, numbered on from counter m. A negative m turns the listing off.
	 * disp 2 collects invalid names. disp 1 collects valid names with a positive mode. Any other
	 * disp collects valid names whose mode equals it.
	 */
	private static void pDisp(INT m, String[] L, list_util<INT> profIDs, int disp, boolean nsd){

		if( m.i < 0 )
			return;
		INT mode = SDK_util.Int();
		INT prof = SDK_util.Int();

		int m0 = m.i;
		list_util<fInfo> li = new list_util<>();
		int lL = SDK_util.Len(L);

		for( int k=0; k<lL; k++ ){
			String n = L[k];
			fInfo fi;
			boolean ok = isValid(n, profIDs, mode, prof);
			if( disp == 2 ){
				if( ok )
					continue;
			} else {
				if( !ok )
					continue;
				if( !((disp == 1) && (mode.i > 0)) && (mode.i != disp) ) continue;
			}
			// When nsd is set and setup.any_off is on, every listed entry is shown as not valid,
			// which matches how RemoveUnusedP treats that folder.
			if( nsd && setup.any_off ) ok = false;
			fi = new fInfo(n, prof.i, ok );
			li.insert(fi);
		}
		Collections.sort(li.li);
		for( fInfo fi : li.li ){
			fi.disp(++m.i);
		}
		if( m.i > m0 ) SDK_util.Log_t("", "");
	}

	/**
	 * Prunes settings files of profiles that no longer exist. nsd selects the download settings
	 * folder, otherwise the internal data folder is used. Known profile IDs come from MyProfiles
	 * keys parsed with atoi.
	 */
	private static void RemoveUnusedP(boolean nsd, boolean apply){

		list_Entry pL = MyProfiles(uiapp.du, false, false);
		list_util<INT> profIDs = new list_util<INT>();

		for( Entry e : pL.li ){
			profIDs.insert(SDK_util.Int(SDK_util.atoi(e.key)));
		}

		File dd;
		String path = DL(true);
		String path1 = SDK_util.ConcatPaths(path, "settings");

		if( nsd )
			path = path1;
		else
			path = setup.myDatPath();

		dd = new File(path);
		String[] L = dd.list();
		int lL = SDK_util.Len(L);
		INT m = SDK_util.Int(-1);

		pDisp(m, L, profIDs, 0, nsd);
		pDisp(m, L, profIDs, 1, nsd);
		pDisp(m, L, profIDs, -1, nsd);		// files which are not *.bfi
		pDisp(m, L, profIDs, -2, nsd);
		pDisp(m, L, profIDs, -3, nsd);
		pDisp(m, L, profIDs, 2, nsd);		// invalid files

		INT mode = SDK_util.Int();
		INT prof = SDK_util.Int();

		for( int k=0; k<lL; k++ ){
			boolean ok;
			String n = L[k];
			// When nsd is set and setup.any_off is on, ok is false for every name, so with apply
			// the whole download settings listing is deleted.
			ok = !(nsd && setup.any_off) && isValid(n, profIDs, mode, prof);
			if( apply ){
				String p0 = SDK_util.ConcatPaths(path, n);
				if( !ok )
					SDK_util.DeleteFile(p0);
				// From the internal folder, valid files with a positive profile number (mode > 0)
				// are copied into the download settings folder.
				if( ok && !nsd && !setup.any_off ){
					if( mode.i > 0 ){
						String p1 = SDK_util.ConcatPaths(path1, n);
						SDK_util.CopyFile(p0, p1, false);
					}
				}
			}
		}
	}

/*
*
* INFO: function Save_BFI
*
*	Save BFI
*
*/
	public static void Save_BFI(){
		// Android only. Get_BFI_Files(true) creates the folders and sets all paths. busyDown holds
		// "busy" for the whole save and is reset to empty at the end, so the marker stays if a
		// step throws. Profile and targets files go first, then datastores, then old-layout moves,
		// the text files and pruning of both folders.
		if( !setup.isAndroid ) return;
		new File(custom.sd_dl()).mkdir();
		Get_BFI_Files(true);
		SDK_util.VA_Write(busyDown, "busy");

		CopyInt(profFile, profDown, profDown_OLD, profDown_BAD);
		CopyInt(targFile, targDown, targDown_OLD, targDown_BAD);

		for( int k=0; k<datastore.fDB.length; k++ ){
			datastore ds = datastore.fDB[k];

			// Entries from index 16 on are saved even when not accessible.
			if( ds.is_accessible || k>=16 )
				CopyInt(k);
		}

		Copy_Others();

		CopyInt(sav_File, sav_Down, sav_Down_OLD, sav_Down_BAD);
		CopyInt(mps_File, mps_Down, mps_Down_OLD, mps_Down_BAD);
		CopyInt(lit_File, lit_Down, lit_Down_OLD, lit_Down_BAD);
		RemoveUnusedP(false, true);
		RemoveUnusedP(true, true);
		SDK_util.VA_Write(busyDown, "");
	}

	/**
	 * Each STR's iInfo holds the profile number to delete.
	 */
	public static void DeleteProfiles(list_STR pL){
		for( STR str : pL.li )
			DeleteProfile(str.iInfo);
	}

	/**
	 * The profile name is read before the subkey is deleted so that actives.Cnt_Del can use it.
	 * Cnt_Del runs only when the delete succeeded and the name is non-empty. An OpenProfiles error
	 * is returned unchanged.
	 */
	public static short DeleteProfile(int nr){
		short rc = OpenProfiles();
		if( rc!=0 ) return( rc );

		KeyH pKey = Profile(SDK_util.Int(nr));
		String pName = uiapp.du.GetStr("profileName");
		uiapp.du.CloseKey(pKey);

		rc = uiapp.du.DeleteSubkey(kProfiles, nr);

		if( rc == 0 && !SDK_util.empty(pName) )
			actives.Cnt_Del(pName);

		return( rc );
	}

	/**
	 * Picks the current profile. For example, PROFILE_FILE containing "3" gives curProfile 3 and
	 * its name. Without that file it looks up the initial profile name. If the number is still 0,
	 * the name becomes "default profile".
	 */
	public static void MyCurProfile(){
		curProfile = 0;
		init(false);

		String tmp = SDK_util.VA_Read(PROFILE_FILE);
		if( !SDK_util.empty(tmp) ){
			curProfile = SDK_util.atos(tmp);
			pName = ProfileName(curProfile);
		} else {
			pName = Initial_ProfileName();
			if( !SDK_util.empty(pName) )
				curProfile = ProfileID(pName);
		}
		if( curProfile == 0 )
			pName = "default profile";

		actives.LoadDS(uiapp.du);

		if( enabled.aDBG ){
			dat_inUse.disp(datastore.ds_CON);
			dat_inUse.disp(datastore.ds_EVENTS);
			dat_inUse.disp(datastore.ds_TSK);
		}
	}

	/**
	 * The same number goes to prf.txt, which ChkChange reads, and to PROFILE_FILE, which
	 * MyCurProfile reads.
	 */
	public static void Save_CurProfile(){
		String s = "" + curProfile;
		SDK_util.VA_Write("prf.txt", s);
		SDK_util.VA_Write(PROFILE_FILE, s);
	}

	/**
	 * Snapshot of the settings from the last engine start, compared by ChkChange. svDevID starts
	 * as "-", so the first call differs unless the device ID is exactly that string.
	 */
	public static boolean svOI, svPI, svAstrid, svAstNEW;
	private static boolean svACON, svACAL, svAltModel;
	private static String svDevID = "-";
	private static boolean svExotic = true, svMsgNext;

	/**
	 * Returns the labelled value only when b is true. ChkChange passes each "unchanged" flag as b.
	 */
	private static String eqD(String s, boolean a, boolean b){ if( b ) return( " "+SDK_util.Bo(s, a) ); else return( "" ); }

	// react on changes to settings, restart engine if needed
	public static short ChkChange(boolean force){
		// Use_HIF runs for four datastores with the number from prf.txt, and its deletions happen
		// before any comparison. The tasks and notes results are not used. The astridNEW change
		// counts only while astridTasks is on. Contacts and calendar also count as unchanged under
		// fWeak when the datastore is disabled.
		String devID = SDK_util.Stable_DeviceID(2);
		boolean eDevID = SDK_util.eq(svDevID, devID);

		int n = SDK_util.VA_ReadI("prf.txt");
		boolean acon = profile.Use_HIF(datastore.ds_CON, n);
		boolean acal = profile.Use_HIF(datastore.ds_EVENTS, n);
		profile.Use_HIF(datastore.ds_TSK, n);
		profile.Use_HIF(datastore.ds_NOTES, n);

		boolean eAlt = svAltModel == useAltModel;
		boolean eExot = svExotic == exotic;
		boolean eMSG = svMsgNext == msgNext;
		boolean eAst = svAstrid == astridTasks;
		boolean eA_NEW = svAstNEW == astridNEW;
		boolean ePI = svPI == pi_Tasks;
		boolean eOI = svOI == oi_Notes;
		boolean eLic = ! chgLicense;
		boolean bCON = (svACON == acon) || (fWeak && !datastore.ds_CON.is_enabled);
		boolean bCAL = (svACAL == acal) || (fWeak && !datastore.ds_EVENTS.is_enabled);

		// If nothing changed and force is off, only the icons are refreshed and 0 is returned
		// without restarting the engine.
		if( eAlt && eDevID && eExot && eMSG && eAst && (!astridTasks || eA_NEW) && ePI && eOI && eLic && bCON && bCAL && !force ){
			datastore.AssignIcons();

			return( 0 );
		}

		// The snapshot is updated before InitEngine, so the next call compares against these
		// values.
		svAltModel = useAltModel;
		svDevID = devID;
		svExotic = exotic;
		svMsgNext = msgNext;
		svAstrid = astridTasks;
		svAstNEW = astridNEW;
		svPI = pi_Tasks;
		svOI = oi_Notes;
		svACON = acon;
		svACAL = acal;

		chgLicense = false;

		SDK_util.Log_t("ChkChange", SDK_util.Apo("model", custom.Model()) + SDK_util.eqS(eAlt) +
				eqD("exotic", exotic, eExot) + eqD("msg", msgNext, eMSG) +
				eqD("astrid", astridTasks, eAst) + eqD("astNEW", astridNEW, eA_NEW) +
				eqD("pi", pi_Tasks, ePI) + eqD("oi", oi_Notes, eOI));

		SDK_util.Log_t("ChkChange", eqD("acon", acon, bCON) + eqD("acal", acal, bCAL) + " / " + SDK_util.Bo("always", force));

		return uiapp.InitEngine();
	}

	/**
	 * With sync, logAll and msgAll force logNext and msgNext for this pass. They are set to false
	 * afterwards, not back to their previous values. HTML logs are exported first, and then the
	 * live log folder is restored or parked depending on whether any logging is wanted.
	 */
	public static void LogAdapt(boolean sync){

		if( sync ){
			if( logAll )
				logNext = true;
			if( msgAll )
				msgNext = true;
		}
		PrepVars();

		if( sync )
			MoveToDownloads();

		if( logNext || msgNext )
			FromKept();
		else
			ToKept();

		if( sync ){
			if( logAll )
				logNext = false;
			if( msgAll )
				msgNext = false;
		}
	}

	/**
	 * Wraps Get_TSyncFiles_Local with timing logs.
	 */
	public static ArrayList<String> Get_TSyncFiles(int nMax, int nSafe){
		String TAG_M = "Get_TSyncFiles"+nMax;
		SDK_util.Time_BEGIN(TAG_M, null);

		ArrayList<String> R = Get_TSyncFiles_Local(nMax, nSafe);

		SDK_util.Time_END(TAG_M, null);
		return( R );
	}

	/**
	 * Collects timed-sync files from DL_TSync() and from sd_dl/targetDB/tsync. With nMax <= 0 it
	 * returns the sorted combined names. Otherwise it prunes and returns null. For example, lenT
	 * 12, nMax 10 and nSafe 3 delete the 5 first names in sorted order.
	 */
	public static ArrayList<String> Get_TSyncFiles_Local(int nMax, int nSafe){
		engine_glue du = uiapp.du;
		String pathT = DL_TSync();

		File dd = new File(pathT);
		String[] ldT = dd.list();
		int lenT = SDK_util.Len(ldT);
		boolean tst = (nMax > 0);

		if( du.fDBG ) du.DebugDB("Get_TSyncFiles", SDK_util.Ass("maxEntries", nMax) + " / " + SDK_util.Ass("lenT", lenT));

		String pathTarg = SDK_util.ConcatPaths(custom.sd_dl(), "targetDB");
		String pathA = SDK_util.ConcatPaths(pathTarg, "tsync");

		File d = new File(pathA);
		String[] ldA = d.list();
		int lenA = SDK_util.Len(ldA);
		if( du.fDBG ) du.DebugDB("Get_TSyncFiles", SDK_util.Apo(pathA) + " / " + SDK_util.Ass("lenA", lenA));

		String pLast;
		boolean bFnd;
		// last.txt is removed from the secondary folder whenever it has entries. ldA was read
		// before this, so the name still appears in the combined list.
		if( lenA > 0 ){
			pLast = SDK_util.ConcatPaths(pathA, "last.txt");
			bFnd = SDK_util.FileFound(pLast);
			SDK_util.DeleteFile(pLast);
			if( du.fDBG ) du.DebugDB("Get_TSyncFiles", SDK_util.Apo("last.txt") + " deleted " + SDK_util.Bo(bFnd));
		}

		// An existing but empty secondary folder is removed together with its targetDB parent.
		if( (lenA == 0) && (ldA != null) ){
			SDK_util.DeletePath(pathA);
			SDK_util.DeletePath(pathTarg);
			if( du.fDBG ) du.DebugDB("Get_TSyncFiles", "paths deleted");
		}

		// Nothing is pruned while the primary folder holds no more than nMax files.
		if( tst && (nMax >= lenT) ) return null;

		String n0;
		ArrayList<String> sL = new ArrayList<String>();

		int k;
		for( k=0; k<lenT; k++ ){
			n0 = ldT[k];
			sL.add(n0);
		}
		for( k=0; k<lenA; k++ ){
			n0 = ldA[k];
			sL.add(n0);
		}
		Collections.sort(sL);
		if( du.fDBG ) du.DebugDB("Get_TSyncFiles", SDK_util.Ass("sL.size", sL.size()));

		if( !tst ) return( sL );
		ListIterator<String> it = sL.listIterator();

		// The count comes from the primary folder only, but the iterator walks the combined sorted
		// list. Each name is looked up in pathT first and then in pathA.
		int n = lenT - nMax + nSafe;
		if( du.fDBG ) du.DebugDB("Get_TSyncFiles", "delete: " + SDK_util.Ass("n", n));

		for( k=0; k<n; k++ ){
			if( !it.hasNext() ) break;
			n0 = it.next();

			pLast = SDK_util.ConcatPaths(pathT, n0);
			bFnd = SDK_util.FileFound(pLast);
			if( !bFnd ) pLast = SDK_util.ConcatPaths(pathA, n0);

			if( du.fDBG ) du.DebugDB("Get_TSyncFiles", SDK_util.ic_(k)+SDK_util.Apo(pLast));
			SDK_util.DeleteFile(pLast);
		}

		return( null );
	}

	/**
	 * "default profile" and empty names both give "". A max of 0 means no length limit. paran
	 * prefixes three spaces and puts the name in parentheses.
	 */
	public static String CutName(String name, int max, boolean paran){
		String defProf = "default profile";
		if( SDK_util.eq(name, defProf) )
			name = "";

		int lenP = SDK_util.Len(name);
		if( lenP == 0 )
			return "";

		if( max < lenP && max != 0 )
			name = SDK_util.StrBlk(name, -max);
		if( paran )
			name = "   "+SDK_util.Parans(name);
		return name;
	}

	/**
	 * Deletes profiles with an empty name, except number 0. After each delete the walk restarts
	 * from -2 because the key set has changed.
	 */
	private static void RemoveEmptyProfiles(){
		INT ix = SDK_util.Int(-2);
		INT nr = SDK_util.Int();
		String pName;

		while( true ){
			pName = ProfileName(ix, nr);
			if( pName==null )
				break;
			if( (nr.i==0) || !SDK_util.empty(pName) )
				continue;
			DeleteProfile(nr.i);
			ix.i = -2;
		}
	}

	/* returns the number of elements in the profile list*/
	public static int NumberOfProfiles(boolean showInvis, boolean requireProvisionProfile,
										boolean Log){
		// Has a side effect: empty-named profiles are removed first. Profile 0 is not counted, and
		// isElem filters by showInvis. Returns 0 when OpenProfiles fails, the same as when there
		// are no profiles.
		String tag = TAG_S("NumberOfProfiles");

		int n = 0;

		short rc = OpenProfiles();
		if( rc != 0 ) return 0;

		RemoveEmptyProfiles();
		INT ix = SDK_util.Int(-2);
		INT nr = SDK_util.Int();
		BOOL isProv = SDK_util.Bool();
		String pName;

		while( true ){
			pName = ProfileName(ix, nr, isProv);
			if( pName==null ) break;
			if( requireProvisionProfile && !isProv.flag ) continue;
			if( nr.i == 0 ) continue;
			if( !isElem(pName, showInvis) ) continue;
			if( Log )
				SDK_util.Log_t(tag, SDK_util.nc_(n) + SDK_util.Apo(pName));
			n++;
		}
		return( n );
	}

	/**
	 * Deletion needs more than one counted profile. Under isSyProv only provisioning profiles are
	 * counted, and ProvBase() must also be false. nProv is refreshed on each call.
	 */
	public static boolean ChkDelAllowed(){
		boolean onlyProv = isSyProv();
		isDelAllowed = (NumberOfProfiles(false, onlyProv, false) > 1) && (!onlyProv || !ProvBase());

		nProv = list_STR.size(ProvList());

		return( isDelAllowed );
	}

	/* compares given profile name with other profile names*/        // this version compares the profiles in the local array
	public static boolean ProfileFound(String[] py, String p, int x){
		// A negative x or one beyond the array length means the whole array is searched. For
		// example, x 2 checks only py[0] and py[1].
		int i;

		int m = SDK_util.Len(py);
		if( (x < 0) || (x > m) ) x = m;
		for( i = 0; i < x; i++ ){    // loop through the first x profiles
			if( SDK_util.eqIgnore(p, py[i]) )
				return(true);          // case-insensitive compare
		}

		return(false);
	}

	public static String NewProfileName()
	{     // Returns a new profile name that is not used already.
		// Counting starts one past the current number of names. For example, with 3 names it tries
		// "New Profile #04", then #05 and so on. Numbers from 10 up have no zero padding.
		int n = SDK_util.Len(profArray);
		String p;
		do
		{    // loop until we have an unused profile name
			n++;
			p = "New Profile #";
			if( n < 10 )
				p = p + "0";            // prepend a zero for <10
			p = p + n;                      // append the number
		}
		while( ProfileFound(profArray, p, -1) );
		return(p);                 // return an unused profile name
	}

	/**
	 * Insertion step of an insertion sort. Starting from the end, it shifts entries one slot right
	 * until it meets one that sorts before p (ignoring case) and stores p after it. Null slots are
	 * skipped. The new name needs a spare slot, because the last slot is only ever overwritten.
	 */
	private static void AInsert(String[] py, String p, boolean prov){
		int n, l, lm;
		String c, s0;
		s0 = "";
		if( prov )
			s0 = " (*)";

		// Example: py ["b","d",null] and p "c" become ["b","c","d"]. The " (*)" suffix for
		// provisioning is added after the comparison.
		l = SDK_util.Len(py);
		lm = l-1;

		for( n=lm; n>=0; n-- ){
			if( py[n] != null && n+1 < l ){
				c = py[n];
				if( SDK_util.cmpIgnore(c, p) < 0 ){
					py[n+1] = p + s0;
					return;
				} else
					py[n+1] = c;
			}
			if( n == 0 ){
				py[0] = p + s0;
				break;
			}
		}
	}

	public static String[] ProfileNameArray(prParams p){
/*
	* 	this code reads the names of the profiles into an array of names sorted in alphabetical order.
	*/
		int n = NumberOfProfiles(p.all, p.provOnly, false);
		if( n==0 ) return( null );
		short rc = OpenProfiles();
		if( rc != 0 ) return( null );

		// Named entries are always collected for the plain list (nCur 0). When current-profile
		// entries are requested, they need long profiles enabled and more than one profile, and the
		// list is built outside provisioning unless provOnly is set. Otherwise py holds just the nCur
		// leading entries.
		boolean b = ((p.nCur==0) || enabled.sync_longProfiles) && ((p.nCur==0) || (n>1)) && ((p.nCur==0) || !isProvisioning || p.provOnly);
		// With b false, no profile names are collected and py holds only the nCur leading entries.
		if( !b ) n = 0;

		String[] py = new String[n+p.nCur];

		INT ix = SDK_util.Int(-2);   // profile key index (to start)

		boolean prov, quit;
		String pName, pNr;
		int l, f, k, keyID;
		p.csv = "";
		k = 0;
		KeyH pKey;
		quit = !b;

		while( !quit ){    // open first/next profile
			pKey = Profile(ix);
			if( pKey == SDK_util.KeyH_UNDEF )
				break;
			pName  = uiapp.du.GetStr("profileName");
			keyID  = uiapp.du.GetKeyID();
			prov   = IsProvisioning(pKey);

			// A profile is kept when its name is non-empty, passes isElem, and is a provisioning
			// profile whenever provOnly is set.
			b = !prov && p.provOnly;
			if( SDK_util.empty(pName)
				|| b
				|| !isElem(pName, p.all) )
				b = false;
			else
				b = true;
			if( b ){
				f = 1;
				pNr = pName;
				// Duplicate names get " (2)", " (3)" and so on until unused among the first k
				// entries. A renamed entry is written back as the profile's name.
				do{
					if( f > 1 )
						pNr = pName + " " + SDK_util.Parans(f);
					b = ProfileFound(py, pNr, k);
					if( !b )
						break;
					f++;
				}
				while( b );
				AInsert(py, pNr, prov && !p.provOnly);
				k++;
				if( f > 1 )
					uiapp.du.SetStr("profileName", pNr);

				// For the current profile, its server URL, user and listed name are returned
				// through p.
				if( keyID == curProfile ){
					p.url = uiapp.du.GetStr("serverURI");
					p.usr = uiapp.du.GetStr("serverUser");
					p.csv = pNr;
				}
			}
			uiapp.du.CloseKey(pKey);
		}  // end of loop

		// Shifts the names right by nCur and fills the leading slots. For example, nCur 1 with
		// ["A","B",null] gives ["current profile","A","B"]. With nCur 2, both slots carry the
		// with-logs and without-logs labels.
		if( p.nCur > 0 ){
			l = n + p.nCur;
			for( n=l-1; n>=p.nCur; n-- )
				py[n] = py[n-p.nCur];
			for( n=0; n<p.nCur; n++ )
				py[n] = "current profile";

			if( p.nCur == 2 ){
				py[0] = enabled.sync_longProfiles ? setup.cur_profile : "";
				py[1] = py[0];
				b = logNext || logAsk || logAll || !enabled.sync_longProfiles;
				if( b )
					py[0] = SDK_util.CombineLF(py[0], SDK_util.Parans(setup.without_logs));
				py[1] = SDK_util.CombineLF(py[1], SDK_util.Parans(setup.with_logs));
			}
		}
		return(py);
	}

	/**
	 * The default is 20000 with smallMessages, else 50000. A negative stored size gives 50000. A
	 * non-zero size is used as is when disp_maxmsgsize is on. Otherwise the stored size is reset
	 * to the default. Outside provisioning the stored size always ends up equal to the returned
	 * value.
	 */
	public static String MaxMsg(){
		int n = smallMessages ? 20000 : 50000;

		if( profile.maxMsgSize < 0 )
			n = 50000;
		else if( (profile.maxMsgSize != 0) && enabled.disp_maxmsgsize )
			n = profile.maxMsgSize;
		else
			profile.maxMsgSize = n;

		if( !isProvisioning )
			profile.maxMsgSize = n;
		return( ""+n );
	}

	/**
	 * Writes connection settings into pKey. With fixedURL, the URL is chosen from setup first. A
	 * password field is written only when it is not "x", followed by SPwd_x or TPwd_x. The name is
	 * written only when non-empty. pKey is selected again before the flag updates.
	 */
	public static void UpdateProfileData(KeyH pKey, String pName, int version){
		String tag = TAG_S("UpdateProfileData");
		if( setup.fixedURL )
			serverURL = setup.use_altServerURL ? setup.altServerURL : setup.defaultServerURL;

		uiapp.du.k(pKey);

		uiapp.du.SetStr("serverURI", serverURL);
		uiapp.du.SetStr("serverUser", serverUsr_cut);
		uiapp.du.SetStr("transportUser", transpUsr);
		uiapp.du.SetInt32("syncmlvers", version);

		if( !SDK_util.eq(serverP_x, "x") ){
			uiapp.du.SetStr("serverPassword", serverP_x);
			SPwd_x();
		}
		if( !SDK_util.eq(transpP_x, "x") ){
			uiapp.du.SetStr("transportPassword", transpP_x);
			TPwd_x();
		}
		if( !SDK_util.empty(pName) )
			uiapp.du.SetStr("profileName", pName);

		uiapp.du.k(pKey);
		UpdateProfileFlags();
		UpdateTranspFlags();

		String copy = MaxMsg();

		uiapp.du.SetStr("maxmsg", copy);
		if( setup.isMobile )
			uiapp.du.SetInt32("timedSyncMobile", tsync.t_mins);
		UpdateProfile_AutoSync(pKey);
	}

	/**
	 * Target subkeys are numbered dbN + 1001. Unless copying, the server path is assigned first.
	 * With doit, the target is disabled and its extras are set. Finally the datastore writes its
	 * settings under profile nr.
	 */
	public static void SetRemote(KeyH dKey, datastore ds, int nr, boolean copy, boolean doit){
		if( uiapp.du.OpenSubkey(dKey, ds.dbN+1001) != 0 ) return;

		if( !copy ) ds.srvP_assign();

		uiapp.du.SetStr("remotepath", ds.remote());
		if( doit ){
			uiapp.du.SetEnabled(false);
			uiapp.du.SetInt32("extras", 0x20000000);
		}
		uiapp.du.CloseKey();

		ds.S_Write(nr);
	}

	/**
	 * A non-zero pNr reuses that profile: it becomes current, the rsa and password values are
	 * restored and UpdateProfile runs. Those values are empty unless copy is set without
	 * provision, so rsa.txt is then written empty.
	 */
	public static short CreateProfile(String pName, int version, boolean copy, boolean provision, INT pNr){
		String TAG_M = TAG_S("CreateProfile");

		SDK_util.Log_t_BEGIN(TAG_M, SDK_util.Ass("profileName", pName) + " / "
				+ SDK_util.Bo("copyProfile", copy) + " / " + SDK_util.Bo("syProv", provision) + " / "
				+ SDK_util.Ass("pID", pNr));

		String rsa = "", pwd = "", cP;
		if( copy && !provision ){
			rsa = SDK_util.VA_PRead("rsa.txt");
			pwd = GetPwd();
		}

		if( pNr.i != 0 ) {
			curProfile = pNr.i;
			cP = pName;
			profile.pName = cP;
			SDK_util.VA_PWrite("rsa.txt", rsa);
			serverP_x = pwd;
			UpdateProfile();
			SDK_util.Log_t_END(TAG_M, "already");
			return( 0 );
		}

		short rc = OpenProfiles();
		if( rc != 0 ) return( rc );

		KeyH pKey = new KeyH();

		// If OpenProfile returns 0 but the key value is 0, rc becomes 404. GetProfile below still
		// runs with pNr.i.
		rc = OpenProfile(pKey, -5);			// -5: (Get)/Create a new profile
		if( rc == 0 ){
			long nr = pKey.value;
			uiapp.du.k(pKey);
			uiapp.du.GetKeyID(pNr);			// get ID of profile in profile.bfi

			if( nr == 0 )
				rc = 404;
			else {
				if( copy )	{
					curProfile = pNr.i;
					cP = pName;
					profile.pName = cP;
					SDK_util.VA_PWrite("rsa.txt", rsa);
					serverP_x = pwd;
					UpdateProfile(pKey);
				} else
					UpdateProfileData(pKey, pName, version);

				// Target remote paths are written for a new or provisioning profile. With
				// provision, every target except index 1 is disabled.
				if( !copy || provision ){
					rc = uiapp.du.OpenKeyByPath(pKey, "targets");
					if( rc == 0 ){
						KeyH dKey = new KeyH(uiapp.du.fKey);

						for( int n=0; n<datastore.fDB.length; n++ ){
							datastore ds = datastore.dsN(n);
							if( ds.is_accessible ){
								boolean doit = provision && (n != 1);
								SetRemote(dKey, ds, pNr.i, copy, doit);
							}
						}
						uiapp.du.CloseKey(dKey);
					}
				}
				VA_MsgSize(pNr.i);
			}
			uiapp.du.CloseKey(pKey);
		}

		GetProfile(pNr.i, true);

		// Resetting cN and cX to -1 on every datastore, then persisting the counts, forces a slow
		// sync on the next run.
		if( !copy || provision ){
			for( int n = 0; n < datastore.fDB.length; n++ ){
				datastore ds = datastore.dsN(n);
				ds.cN = -1;  // reset slow sync
				ds.cX = -1;
			}
			actives.Cnt_Write();
		}
		Save_BFI();

		SDK_util.Log_t_END(TAG_M, SDK_util.Ass("curProfile", curProfile) + " / " + SDK_util.Ass("pID", pNr));

		return( rc );
	}

	public static void disp_flags(String TAG_M){
		SDK_util.Log_t(TAG_M, SDK_util.Apo("profile", pName) + " / " + SDK_util.Bo("logNext", logNext) + " / " +
				SDK_util.Bo("msgNext", msgNext) + " / " + SDK_util.Bo("logAsk", logAsk) + " / " +
				SDK_util.Bo("logAll", logAll) + " / " + SDK_util.Bo("msgAll", msgAll));
	}

	/**
	 * An inaccessible datastore is forced to disabled, and "enabled" also requires visibility. The
	 * stored force-slow and sync mode are read before being overwritten, so resumeAlertCode is
	 * cleared only when either one actually changes.
	 */
	private static short UpdateProfile_Target(KeyH dKey, int ix, datastore ds, int n){

		short rc = uiapp.du.OpenSubkey(dKey, ix);
		if( rc != 0 ) return( rc );

		if( !ds.is_accessible )
			ds.is_enabled = false;

		uiapp.du.SetBool("enabled", ds.is_enabled && ds.is_visible);

		boolean kForceSlow = uiapp.du.GetForceSlow();
		boolean dForceSlow = ds.kForceSlow;
		int kMode = uiapp.du.GetInt32("syncmode");
		int dMode = ds.kSync_Mode;

		ds.S_Write(n);

		if( (kForceSlow!=dForceSlow) || (kMode!=dMode) )
			uiapp.du.SetInt32("resumeAlertCode", 0);

		uiapp.du.SetForceSlow(dForceSlow);
		uiapp.du.SetInt32("syncmode", dMode);
		uiapp.du.SetStr("remotepath", ds.remote());
		uiapp.du.SetInt32("extras", ds.extras.i);
		uiapp.du.SetInt32("limit1", ds.limit1);
		uiapp.du.SetInt32("limit2", ds.limit2);
		uiapp.du.CloseKey();

		return( 0 );
	}

	/**
	 * Walks every accessible datastore. The loop continues past errors, and the first non-zero
	 * result is returned.
	 */
	private static short UpdateProfile_Targets(KeyH pKey, int n){
		short rc, rd;

		rc = uiapp.du.OpenKeyByPath(pKey, "targets");
		if( rc != 0 ) return( rc );
		KeyH dKey = new KeyH(uiapp.du.fKey);

		for( int n1=0; n1<datastore.fDB.length; n1++ ){
			if( !datastore.fDB[n1].is_accessible ) continue;
			rd = UpdateProfile_Target(dKey, n1+1001, datastore.fDB[n1], n);

			if( uiapp.du.fGS )
				SDK_util.Log_t("UpdateProfile_Targets", datastore.fDB[n1].dsName + SDK_util.Sl_E(rd));

			if( rc == 0 )
				rc = rd;
		}
		uiapp.du.CloseKey(dKey);

		return( rc );
	}

	/**
	 * Does nothing outside mobile builds. The values go into subkey 0 under autosynclevels.
	 */
	private static short UpdateProfile_AutoSync(KeyH pKey){
		if( !setup.isMobile ) return( 0 );

		short rc = uiapp.du.OpenKeyByPath(pKey, "autosynclevels");
		if( rc != 0 ) return( rc );
		KeyH dKey = new KeyH(uiapp.du.fKey);

		rc = uiapp.du.OpenSubkey(dKey, 0);
		if( rc == 0 ){

			uiapp.du.SetInt32("mode", tsync.mode());
			uiapp.du.SetInt8("weekdayMask", tsync.weekdayMask);
			uiapp.du.SetInt32("startDayTime", tsync.startTime);
			uiapp.du.SetInt32("endDayTime", tsync.endTime);
			uiapp.du.SetInt16("chargeLevel", tsync.chargeLevel);

			uiapp.du.CloseKey();
		}
		uiapp.du.CloseKey(dKey);
		return( rc );
	}

	/**
	 * Pushes the current state into pKey and then saves the BFI files. The result is the first
	 * error from encoding or targets; if neither failed, it is the auto-sync result.
	 */
	public static short UpdateProfile(KeyH pKey){
		String tag = TAG_S("UpdateProfile");
		hidden.LCut();

		uiapp.du.k(pKey);

		LogAdapt(true);
		UpdateProfileFlags();
		UpdateTranspFlags();
		UpdateProfileData(pKey, pName, syncMLVersion);
		uiapp.du.k(pKey);
		short rd, rc = uiapp.du.SetEncoding();		// SyncEncoding

		INT pNr = SDK_util.Int();
		uiapp.du.GetKeyID(pNr);
		rd = UpdateProfile_Targets(pKey, pNr.i);
		if( rc == 0 ) rc = rd;
		rd = UpdateProfile_AutoSync(pKey);
		if( rc!=0 ) rd = rc;

		VA_SaveProfile(pNr.i, true);

		if( uiapp.du.fGS ){
			disp_flags(tag);
			SDK_util.Log_t_END(tag, SDK_util.E(rd));
		}
		Save_BFI();
		return( rd );
	}

	/**
	 * Opens the current profile key if none is held. ChkChange runs even if the open failed, and 0
	 * is returned in every case.
	 */
	public static short UpdateProfile(){
		if( (fProfKey == null) || (fProfKey.value == 0) )
			OpenCurProfile();
		if( (fProfKey != null) && (fProfKey.value != 0) ){
			UpdateProfile(fProfKey);
			CloseCurProfile();
			CloseProfiles();
		}

		ChkChange(false);

		return( 0 );
	}

// Note: at this point uiapp.du must contain an open profile key
	private static short GetProfile_AutoSync(KeyH pKey){
		// Mirror of UpdateProfile_AutoSync: it loads the tsync fields from subkey 0.
		if( !setup.isMobile ) return( 0 );

		short rc = uiapp.du.OpenKeyByPath(pKey, "autosynclevels");
		if( rc != 0 ) return( rc );
		KeyH dKey = new KeyH(uiapp.du.fKey);

		rc = uiapp.du.OpenSubkey(dKey, 0);
		if( rc == 0 ){
			tsync.set_mode(uiapp.du.GetInt32("mode"));
			tsync.weekdayMask = uiapp.du.GetInt8("weekdayMask");
			tsync.startTime = uiapp.du.GetInt32("startDayTime");
			tsync.endTime = uiapp.du.GetInt32("endDayTime");
			tsync.chargeLevel = uiapp.du.GetInt16("chargeLevel");
			uiapp.du.CloseKey();
		}
		uiapp.du.CloseKey(dKey);
		return( rc );
	}

	/**
	 * Loads one profile into shared state. The URL and user come from iur.txt and ius.txt when
	 * present. Otherwise they are read from the key and cached in those files, so the cached
	 * values win from then on.
	 */
	public static short GetProfile(KeyH pKey, boolean master){

		String TAG_M = "GetProfile";

		SDK_util.Log_t_BEGIN(TAG_M, SDK_util.Ass("profKey", pKey.value));

		uiapp.du.k(pKey);
		pName  = uiapp.du.GetStr("profileName");
		String dirt = SDK_util.VA_PRead("iur.txt");
		if( SDK_util.empty(dirt) ) {
			dirt = SDK_util.CutSP(uiapp.du.GetStr("serverURI"), true);
			SDK_util.VA_PWrite("iur.txt", dirt);
		}
		serverURL = dirt;
		dirt = SDK_util.VA_PRead("ius.txt");
		if( SDK_util.empty(dirt) ) {
			dirt = uiapp.du.GetStr("serverUser");
			SDK_util.VA_PWrite("ius.txt", dirt);
		}
		serverUsr_cut  = dirt;
		transpUsr = uiapp.du.GetStr("transportUser");
		if( setup.isMobile )
			tsync.t_mins = uiapp.du.GetInt32("timedSyncMobile");

		// Example: serverUsr_cut "bob" with USR_Read "x1" gives "bob x1". A value that already
		// starts with a space gets no extra space.
		String usr = SDK_util.USR_Read();
		if( !SDK_util.SameBegin(usr, " ") )
			usr = " " + usr;
		serverUsr = serverUsr_cut + usr;

		uiapp.du.SetEncoding();		// SyncEncoding
		syncMLVersion  = uiapp.du.GetInt32("syncmlvers");
		serverP_x	  = uiapp.du.GetStr("serverPassword");
		SPwd_x();
		transpP_x	  = uiapp.du.GetStr("transportPassword");
		lastNonce	  = uiapp.du.GetStr("lastNonce");
		GetTranspFlags();
		transpEnc	  = useHttpAuth ? B64.encode(transpUsr, transpP_x) : "";
		TPwd_x();
		GetProfileFlags();
		GetDangerFlags();

		SDK_util.VA_WriteBo("uam.txt", useAltModel);
		SDK_util.VA_WriteBo("sme.txt", smallMessages);
		SDK_util.VA_WriteBo("ast.txt", astridTasks);
		SDK_util.VA_WriteBo("asn.txt", astridNEW);
		SDK_util.VA_WriteBo("oin.txt", oi_Notes);
		SDK_util.VA_WriteBo("pin.txt", pi_Notes);

		int rc=0;

		LogAdapt(false);
		boolean sT = master && isProvisioning;
		short rr, rd = GetProfile_Targets(pKey, sT);
		rr = GetProfile_AutoSync(pKey);
		if( rd!=0 ) rr = rd;

		String temp = SDK_util.VA_PRead("wla.txt");
		// For wla.txt, taf.txt and paf.txt, a leading "-" means off. The text after "-" still
		// supplies the wifi name or push filter.
		wifiOn = !SDK_util.empty(temp) && !SDK_util.SameBegin(temp, "-");
		wifiName = SDK_util.Cut(temp, "-", 1);
		wifiPwd = SDK_util.VA_PRead("wlp.txt");
		wifiP_x = wifiPwd;
		WPwd_x();

		temp = SDK_util.VA_PRead("taf.txt");
		obsv = !SDK_util.empty(temp) && !SDK_util.SameBegin(temp, "-");
		temp = SDK_util.VA_PRead("paf.txt");
		push = !SDK_util.empty(temp) && !SDK_util.SameBegin(temp, "-");
		pushFilter = SDK_util.Cut(temp, "-", 1);

		temp = SDK_util.VA_Read("nce.txt");
		san_message.set_nonces(temp);
		long n = NXA_Read();
		if( n != 0 )
			tsync.nextAlarm = n;

		temp = SDK_util.VA_PRead("ads.txt");
		if( !SDK_util.empty(temp) )
			actives_v.i = SDK_util.atoi(temp);

		invisFlags = SDK_util.atoi(SDK_util.VA_PRead("ivf.txt"));
		prefix = SDK_util.VA_PRead("ppr.txt");
		temp = SDK_util.VA_PRead("mxm.txt");

		profile.maxMsgSize = SDK_util.atoi(temp);
		// 0, 20000 and 50000 count as defaults and follow smallMessages, so toggling it switches
		// between them. Any other size is kept and written back.
		if( (profile.maxMsgSize == 0) || (profile.maxMsgSize == 20000) || (profile.maxMsgSize == 50000) )
			profile.maxMsgSize = smallMessages ? 20000 : 50000;

		temp = SDK_util.VA_PRead("tsl.txt");

		tsync.t_minsLow = SDK_util.atoi(temp);

		fileSyncPath = SDK_util.VA_PRead("fpa.txt");
		if( SDK_util.empty(fileSyncPath) ){
			fileSyncPath = custom.sd_sync();
			SDK_util.CreatePath(fileSyncPath);
		}

		fileSel = SDK_util.VA_PRead("fse.txt");

		temp = SDK_util.VA_PRead("dpa.txt");
		if( SDK_util.empty(temp) ){
			doc_SyncPath = custom.sd_sync();
			SDK_util.CreatePath(doc_SyncPath);
		} else
			doc_SyncPath = temp;

		doc_Sel = setup.doc_sel_fix ? setup.doc_sel_default : SDK_util.VA_PRead("dse.txt");

		if( SDK_util.empty(doc_Sel) )
			doc_Sel =setup.doc_sel_default;

		if( enabled.aDBG ){
			disp_flags(TAG_M);
			SDK_util.Log_t(TAG_M, SDK_util.Apo(pName) + " " + SDK_util.Ass("curProfile", curProfile) +
							" / " + SDK_util.Bo("astrid", astridTasks) + " / " + SDK_util.Bo("astridNEW", astridNEW) +
							" / " + SDK_util.Bo("oi", oi_Notes) + " " + SDK_util.Bo("tsync.dispLast", tsync.dispLast));

			SDK_util.Log_t(TAG_M, SDK_util.Apo("file_sel", fileSel) + " / " + SDK_util.Apo("doc_sel", doc_Sel));

			SDK_util.Log_t(TAG_M, SDK_util.Bo("smallMessages", smallMessages) + " / " + SDK_util.Ass("maxMsgSize", profile.maxMsgSize));
		}

		SDK_util.VA_WriteL("mxm.txt", profile.maxMsgSize, true);		// save the corrected value

		if( sT )
			datastore.SetVisDS();

		setup.any_off = Settings_Any_Off();

		SDK_util.Log_t_END(TAG_M);

		// rc is still 0 here, so the result is the targets error if there was one, else the
		// auto-sync result.
		if( rc == 0 ) rc = rr;
		return( (short)rc );
	}

	/**
	 * Deletes every profile except nr and the current one. With prov, only provisioning profiles
	 * are candidates. rc is reused for each profile's key ID.
	 */
	private static void DeleteExcept(int nr, boolean prov){
		int n, rc = OpenProfiles();
		if( rc!=0 ) return;

		n = curProfile;

		INT ix = SDK_util.Int(-2);
		KeyH pk;

		boolean np;

		while( true ){
			pk = Profile(ix);
			if( pk == SDK_util.KeyH_UNDEF ) break;

			np = IsProvisioning(pk);
			if( prov && !np ){
				uiapp.du.CloseKey(pk);
				continue;
			}

			rc = uiapp.du.GetKeyID();
			uiapp.du.CloseKey(pk);

			if( (rc!=nr) && (rc!=n) )
				DeleteProfile(rc);
		}
		CloseProfiles();
	}

	/**
	 * Plain lookup: provisioning allowed, nothing deleted.
	 */
	private static int GetDefault(){
		return GetDefault(true, false, false);
	}

	/**
	 * Priority is the first provisioning profile (when prov), then the profile named "default
	 * profile", then the first eligible one. Example: profiles 2 ("A"), 5 (provisioning) and 7
	 * ("default profile") give 5 with prov, or 7 without it.
	 */
	public static int GetDefault(boolean prov, boolean delete, boolean only_prov){
		boolean np, useProvisioning = prov;
		int n, first = 0, other = 0, provNo = 0;
		INT ix = SDK_util.Int(-2);   // profile key index (to start)
		KeyH pk;
		String name;

		while( true ){
			pk = Profile(ix);
			if( pk == SDK_util.KeyH_UNDEF ) break;

			np	= IsProvisioning(pk);
			n	= uiapp.du.GetKeyID();
			name  = uiapp.du.GetStr("profileName");

			if( (first==0) && (useProvisioning || !np) )
				first = n;
			if( (other == 0) && SDK_util.eq(name, "default profile") )
				other = n;
			if( (provNo == 0) && useProvisioning && np )
				provNo = n;
			uiapp.du.CloseKey(pk);
		}

		if( provNo == 0 )
			provNo = other;
		if( provNo != 0 )
			first = provNo;

		// With delete, the other profiles are removed and the choice is saved and loaded. If no
		// "default profile" existed and only_prov is off, the loaded profile is renamed to it.
		if( (first != 0) && delete ){
			DeleteExcept(first, only_prov);
			CloseProfiles();

			Save_BFI();
			GetProfile(first, true);
			if( !only_prov ) {
				if( other == 0 ){
					pName = "default profile";
					UpdateProfile();
				}
			}
		}
		return( first );
	}

	/**
	 * Returns true as soon as one provisioning profile lacks the set-files flag. The profile list
	 * must already be open.
	 */
	public static boolean Settings_Any_Off(){
		INT ix = SDK_util.Int(-2);   // profile key index (to start)
		KeyH pk;
		boolean p, prov, sO;

		while( true ){
			pk = Profile(ix);
			if( pk == SDK_util.KeyH_UNDEF ) break;

			prov = IsProvisioning(pk);
			sO = IsWithSetFiles(pk);
			uiapp.du.CloseKey(pk);

			p = prov && !sO;
			if( p )
				return( true );
		}

		return( false );
	}

	/**
	 * nr 0 resolves through GetDefault. If the key opens under number 0, the real key ID is
	 * adopted. When loading fails or the number changed, GetDefault() runs again. lastProfile
	 * keeps the previous number, and the cached u fields of three datastores are cleared when the
	 * final profile differs from nr.
	 */
	public static short GetProfile(int nr, boolean master)
	{
		int rc = 0, n;
		n = curProfile;
		init(false);

		rc = OpenProfiles();
		if( rc != 0 ) return( (short)rc );

		if( nr == 0 )
			nr = GetDefault();
		curProfile = nr;
		rc = OpenCurProfile();
		if( rc == 0 ){
			if( curProfile == 0 ){
				uiapp.du.k(fProfKey);
				INT pNr = SDK_util.Int();
				uiapp.du.GetKeyID(pNr);
				curProfile = pNr.i;
			}
			rc = GetProfile(fProfKey, master);
		}

		if( (rc != 0) || (curProfile != nr) )
			GetDefault();
		CloseCurProfile();

		if( curProfile != n )
			lastProfile = n;

		Save_CurProfile();
		if( curProfile != nr ){
			datastore.ds_CON.u = null;
			datastore.ds_EVENTS.u = null;
			datastore.ds_TSK.u = null;
		}
		SDK_util.VA_WriteL("lpr.txt", lastProfile);

		ChkChange(false);
		return( (short)rc );
	}

	/**
	 * Reloads the current profile as master.
	 */
	public static short GetProfile(){
		return( GetProfile(true) );
	}

	/**
	 * Reloads the current profile number with the given master flag.
	 */
	public static short GetProfile(boolean master){
		int n = curProfile;
		return( GetProfile(n, master) );
	}
}
