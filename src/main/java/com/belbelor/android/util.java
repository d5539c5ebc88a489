/*
 * Static helpers for the app's Android layer: content-provider URIs, menu and view setup,
 * timed-sync scheduling and its status lines, update checks and downloads over HTTP, address
 * parsing, and keeping stored profiles in step with the app's own providers, accounts and
 * datastores tables. Most methods share state through static fields of setup, profile, enabled,
 * uiapp and this class, so calls read and change globals rather than passing values. Provisioning
 * runs from Align_ProfileDB into AddAdaptProfiles, which applies one account row to a profile;
 * GetProvDS then copies that account's datastores rows into the profile's "targets" subkeys.
 * UpdateDB and Datastores work the other way and write profile values back into the tables. init
 * must run first, since it assigns the app context that getLocPath and StopService read.
 */
package com.belbelor.android;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CallLog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elrirex.R;
import com.belbelor.BOOL;
import com.belbelor.INT;
import com.belbelor.KeyH;
import com.belbelor.STR;
import com.belbelor.Wildcard;
import com.belbelor.account;
import com.belbelor.actives;
import com.belbelor.android.choice.ok_finish;
import com.belbelor.custom;
import com.belbelor.dat_arr;
import com.belbelor.datastore;
import com.belbelor.db_def;
import com.belbelor.debug_calls;
import com.belbelor.draw_icons;
import com.belbelor.during;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.license;
import com.belbelor.license_ops;
import com.belbelor.list_STR;
import com.belbelor.list_account;
import com.belbelor.multi_profile;
import com.belbelor.prParams;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.tokens;
import com.belbelor.tsyncParams;
import com.belbelor.tzParams;
import com.belbelor.uiapp;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class util implements db_def {
	public static final int BLK_TOT = 290;
	public static final int BLK_WIDTH = 196;
	public static final int GAP_LEFT = 12;
	public static final int GAP_WIDTH = 208;
	public static final int ICON_WIDTH = 83;
	public static final int NextUpdOffs = 7;

	/**
	 * SQL ORDER BY clauses; ORD_ALPHA and the ORD_SBEG_ pair add a second key, so equal titles
	 * come out by start time and equal start times by title.
	 */
	public static final String ORD_ALPHA = "title ASC, dtstart ASC";
	public static final String ORD_SBEG_ASC = "dtstart ASC, title ASC";
	public static final String ORD_SBEG_DESC = "dtstart DESC, title ASC";
	public static final String ORD_data1_ASC = "data1 ASC";
	private static final String ORD_dtstart_ASC = "dtstart ASC";
	private static final String ORD_dtstart_DESC = "dtstart DESC";
	private static final String ORD_title_ASC = "title ASC";
	public static final String TABLE_NOTES = "notes";
	public static final String TABLE_TASKS = "tasks";

	public static TEdit acc_col_edit;
	public static String acc_col_edit_sv;
	public static String acc_col_edit_txt = "";
	public static TextView acc_col_txtV;

	public static boolean fIsDoneB, fIsDoneLU, fIsDoneNT, fIsDonePU, fIsDoneSS;
	public static int fWhat = -1;
	public static boolean notes_done, tasks_done;
	public static long te_cur_dueM;
	public static boolean te_dueFlag, te_lastFlag;
	public static long tsync_now__sv;
	public static EditText tsync_time;
	public static String tsync_time_sv;
	public static String tsync_time_txt = "";
	public static TToggle fCNT_widget = TToggle.TT();
	public static account fCurAcc = null;
	public static int fCurCal = 0;
	public static int fCurDBn = 0;
	public static String pName_OLD = null;

	/**
	 * Builds log tags through util_base.TAG_Cl with this class, so every S_func in the file is
	 * tagged with util.
	 */
	private static String TAG_S(String s) { return util_base.TAG_Cl(util.class,s); }

	/**
	 * Selects what tmp_Charge reports: 0 returns 100, 2 returns 0, and any other value returns the
	 * clamped temporary chargeLevel.
	 */
	public static short tmp_chargeMode = 1;
	/**
	 * Clamps util_tsync.tmp.chargeLevel to 1..99 when inline and to 0..100 otherwise; the inline
	 * range leaves out the two end values, which tmp_ChargeMode expresses as modes 2 and 0.
	 */
	private static short tmp_lim(boolean inline) {
		return util_base.lim(util_tsync.tmp.chargeLevel,inline?1:0,inline?99:100);
		}
	public static short tmp_Charge(boolean inline) {
		if (tmp_chargeMode == 0) return 100;
		if (tmp_chargeMode == 2) return 0;
		return tmp_lim(inline);
		}

	/**
	 * Derives a mode from the stored level and normalises the level. 100 gives mode 0 and 0 gives
	 * mode 2; otherwise inline keeps the current tmp_chargeMode and non-inline returns 1. When not
	 * inline an end value is replaced by 60. E.g. level 100 with inline false returns 0 and leaves
	 * the level at 60.
	 */
	public static short tmp_ChargeMode(boolean inline) {
		util_tsync.tmp.chargeLevel = tmp_lim(false); // no inline constraint
		boolean min_val = util_tsync.tmp.chargeLevel == 0;
		boolean max_val = util_tsync.tmp.chargeLevel == 100;
		if ((min_val || max_val) && !inline) util_tsync.tmp.chargeLevel = 60;
		if (max_val) return 0;
		if (min_val) return 2;
		if (inline) return tmp_chargeMode;
		return 1;
		}

	/**
	 * Inline reads the temporary settings through tmp_Charge without its inline clamp; otherwise
	 * it uses the saved profile's threshold.
	 */
	public static short chargeLevel(boolean inline) {
		return inline ? tmp_Charge(false) : profile.tsync.chargeLevel;
		}

	/**
	 * Without detailed scheduling the battery always passes. With it, the check fails when
	 * battIdent ends in "%" and the level is below the threshold or the threshold is 100 or more.
	 * E.g. threshold 60 with battLevel 45 gives false, and a threshold of 100 fails whenever a
	 * percentage is known.
	 */
	public static boolean chargeOK(boolean inline) {
		if (!util_tsync.tParams(inline).details) return true;

		short charge = chargeLevel(inline);

		// Only the saved-profile check copies battIdent into battIdent_sv, which BattTxt prints.
		if (!inline) setup.battIdent_sv = setup.battIdent;
		return !(util_base.SameEnd(setup.battIdent,"%") && (setup.battLevel<charge || charge>=100));
		}

	public static TextView
		tmp_tCurBatt = null,
		log_tCurBatt = null
		;

	/**
	 * Inline means a temporary-settings label is registered; otherwise the log label is updated.
	 * Exceptions from the view calls are swallowed, but the logs are redisplayed in every case.
	 */
	public static void UpdateBattCur() {
		try {
			boolean inline = tmp_tCurBatt != null;
			TextView tCurBatt = inline ? tmp_tCurBatt : log_tCurBatt;
			util_base.setTxt(tCurBatt,setup.battIdent);
			util_base.setColor(tCurBatt,util_base.ColOK(chargeOK(inline)));
			enabled.duringBatt = true;
			}
		catch (Exception ex) { }
		setup.std.DispLogs(false);
		}

	public static datastore ds_disp;

	public static int fDownVersion,
		fBetaVersion,
		fNxVers,fNxVersPRO,
		fUpdVersion,fUpdPROVersion
		;

	/**
	 * Reads util_base.appContext, so it works only after init has assigned the context.
	 */
	private static String getLocPath() {
		File f = util_base.appContext.getFilesDir();
		return f.getAbsolutePath();
		}

	/**
	 * The context is assigned before getLocPath reads it, and myLocCut is myLocPath passed through
	 * CutEnd with "/files". A null context gives an empty package name. Custom info is fetched
	 * only while custom.vSDK is still 0.
	 */
	public static void init(Context context,interface_support_v4 support,int _sw_type, boolean _playStore) {
		main_util.connect_Log_t();
		util_base.v4 = support;
		util_base.Assign_AppContext(context);
		setup.AssignPkg(context==null?"":context.getPackageName());
		setup.myLocPath = getLocPath();
		setup.myLocCut = util_base.CutEnd(setup.myLocPath,"/files");
		setup.sw_type = _sw_type;
		setup.playStore = _playStore;

		if (custom.vSDK==0) util_custom.GetCustomInfo();
		}

	/**
	 * After the common setup, custom.v14 picks one of the two classes and IntentCall hands it with
	 * jobID to the support interface's job scheduler.
	 */
	public static void init(Context context,interface_support_v4 support, Class<?> cl_Pre14,Class<?> cl_14,int jobID, int _sw_type, boolean _playStore) {
		init(context,support,_sw_type,_playStore);
		IntentCall(context,custom.v14(cl_Pre14,cl_14),jobID);
		}

	public static Uri CON_URI() { return Uri.parse("content://com.android.contacts"); }
		private static Uri CON_URI(String uri) { return Uri.parse(CON_URI()+"/"+uri); }
		public static Uri CC_RAW_URI() { return CON_URI("raw_contacts"); }
		public static Uri CC_URI() { return CON_URI("data"); }
		public static Uri CC_GROUP_URI() { return CON_URI("groups"); }

	private static String CalURI() { return "content://"+(custom.an22_plus()?"com.android.":"")+"calendar/"; }
		private static Uri CalURI(String uri) { return Uri.parse(CalURI()+uri); }
		public static Uri CALS_URI() { return CalURI("calendars"); }
		public static Uri EVENTS_URI() { return CalURI("events"); }
		public static Uri RMD_URI() { return CalURI("reminders"); }
		public static Uri ATT_URI() { return CalURI("attendees"); }

	public static Uri SMS_URI() { return Uri.parse("content://sms"); }
		public static Uri SMS_RAW_URI() {
			return Uri.withAppendedPath(SMS_URI(), "raw");
			}

	public static Uri CALL_LOG_URI() {
		return CallLog.Calls.CONTENT_URI;
		}

	/**
	 * Passes the URI text through util_base.Apo with the label "url"; the insert log lines in
	 * Datastores use it.
	 */
	public static String url_(Uri uri) { return url_("url",uri); }
	public static String url_(String dat, Uri uri) { return util_base.Apo(dat,""+uri); }

		/**
		 * profile.piMode 0 to 2 select a package path; any other mode gives "", so Uri_Path gets
		 * an empty package.
		 */
		private static String P_Path() {
			switch (profile.piMode) {
				case 0: return "net.webis.pi3demo.data";
				case 1: return "net.webis.pi3.data";
				case 2: return "net.webis.informant.data";
				}
			return "";
			}

			public static Uri Uri_P_Path(String S) {
				return Uri_Path(P_Path(),S);
				}

		private static Uri Uri_Path(String pkg, String S) {
			return Uri.parse("content://"+util_base.ConcatPaths(pkg,S));
			}

		private static Uri Uri_SubPkg(String S) {
			return Uri_Path(setup.pkgSub,S);
			}

		/**
		 * Tables of the app's own provider under setup.pkgSub. The profile and provisioning code
		 * below reads and writes the providers, accounts and datastores tables through these URIs.
		 */
		public static Uri Providers_URI() { return Uri_SubPkg("providers"); }
		public static Uri Accounts_URI() { return Uri_SubPkg("accounts"); }
		public static Uri Datastores_URI() { return Uri_SubPkg("datastores"); }
		public static Uri TASKS_URI() { return Uri_SubPkg("tasks");	}
		public static Uri NOTES_URI() { return Uri_SubPkg("notes"); }

		/**
		 * The task-provider package switches with profile.astridNEW through A_Path.
		 */
		public static Uri Astrid_URI() { return AstridPure_URI(profile.astridNEW); }
		public static Uri AstridPure_URI(boolean _new) { return Uri_Path(A_Path(_new),"tasks"); }
		public static Uri AstridMeta_URI() { return Uri_Path(A_Path(profile.astridNEW),"metadata"); }

		public static Uri OI_NOTES_URI() { return Uri_Path("org.openintents.notepad","notes"); }

		/**
		 * These overloads store piMode in profile.piMode before building the URI, so later calls
		 * without an argument keep using it.
		 */
		public static Uri PI_TASKS_URI(int piMode) { profile.piMode = piMode; return PI_TASKS_URI(); }
		public static Uri PI_TASKS_URI() { return Uri_P_Path("tasks"); }

		public static Uri PI_NOTES_URI(int piMode) { profile.piMode = piMode; return PI_NOTES_URI(); }
		public static Uri PI_NOTES_URI() { return  Uri_P_Path("notes"); }

		public static Uri PI_SYACC_URI(int piMode) { profile.piMode = piMode; return PI_SYACC_URI(); }
		public static Uri PI_SYACC_URI() { return  Uri_P_Path("sync_accounts"); }

	public static String DAT_bTy() { return DAT_bTy(profile.bkms_samsung); }

	public static void m_inflate(Activity loc_fA, Menu menu, int R_id) {
		MenuInflater infl = loc_fA.getMenuInflater();
		infl.inflate(R_id,menu);
		}

	/**
	 * Inflates three menu resources in a fixed order: new, delete, search.
	 */
	public static void m_inflate_items(Activity loc_fA, Menu menu) {
		m_inflate(loc_fA,menu,R.menu.ic_new);
		m_inflate(loc_fA,menu,R.menu.ic_delete);
		m_inflate(loc_fA,menu,R.menu.ic_search);
		}

	public static int head_body(boolean head_only) { return head_only ? R.string.head : R.string.head_body; }

	public static void m_add(Menu menu, int id, int R_name) {
		menu.add(0, id, 0, R_name);
		}

	public static void m_add(Menu menu, int id, int R_name, int R_icon) {
		menu.add(0, id, 0, R_name).setIcon(R_icon);
		}

	public static void m_add(Menu menu, int id, String name) {
		menu.add(0, id, 0, name);
		}

	/**
	 * Menu id 21 carries the header or header-and-body label chosen by head_body.
	 */
	public static void m_title(Menu menu, boolean head_only) {
		m_add(menu, 21, head_body(head_only), R.drawable.go_black);
		}

	public static void m_set(Menu menu) {
		m_add(menu, 14, R.string.settings_title, R.drawable.go_prefs);
		}

	/**
	 * Maps each sort menu id from 26 to 32 to its label and the sort value it stands for; the sort
	 * value only decides which entry is marked. Other ids give -1 for both.
	 */
	public static void m_add_sort(Menu menu, int id, int val) {
		int R_string,sort_val;
		switch (id) {
			case 26: { R_string = R.string.sort_prio;  sort_val = 0; break; }
			case 27: { R_string = R.string.sort_alpha; sort_val = 1; break; }
			case 28: { R_string = R.string.sort_due;   sort_val = 2; break; }
			case 29: { R_string = R.string.sort_desc;  sort_val = 4; break; }
			case 30: { R_string = R.string.sort_asc;   sort_val = 3; break; }
			case 31: { R_string = R.string.sort_dur;   sort_val = 7; break; }
			case 32: { R_string = R.string.sort_size;  sort_val = 8; break; }
			default: { R_string = -1; sort_val = -1; }
			}
		// With custom.an30_plus(), the entry whose sort_val equals val gets a bullet prefix; e.g.
		// id 28 with val 2 shows the bullet before the due-date label.
		m_add(menu,id,(custom.an30_plus()&&val==sort_val?"\u2022  ":"")+util_base.RS(R_string));
		}

	public static draw_icons contacts_icons() { return draw_icons.icons(R.drawable.icon1001,R.drawable.icon1001_cc,R.drawable.icon1001_cch); }

	public static String Mime(String loc_ct) { return util_base.Apo("mimetype",loc_ct); }

	/**
	 * Opens sync_accounts for the given piMode with no projection or selection; PI_SYACC_URI(int)
	 * also stores piMode in the profile.
	 */
	private static cur_util SyAcc(int piMode) {
		Uri SY_ACC_URI = PI_SYACC_URI(piMode);
		return new cur_util(SY_ACC_URI,(String[]) null,(String) null);
		}

	/**
	 * Returns column calID0 of the first sync_accounts row. piMode 2, then 1, then 0 are tried
	 * until a cursor opens. "1" is returned when no row is found or anything throws. Afterwards
	 * profile.piMode holds the last mode tried.
	 */
	public static String get_calID(String calID0) {
		String calID = "1";
		try {
			cur_util cur = SyAcc(2);
			if (cur.cur== null) cur = SyAcc(1);
			if (cur.cur== null) cur = SyAcc(0);
			if (cur.CStep()) { calID = cur.Dat(calID0); cur.CClose(); }
		} catch (Exception e) { uiapp.du.DebugStack("get_calID",e); }
		return calID;
		}

	/**
	 * Each entry holds a calendar name with its ID in the integer slot; GetCounts reads that ID
	 * back as iInfo.
	 */
	public static list_STR GetCals() {
		list_STR lCal = new list_STR();
		Uri CALS = CALS_URI();
		String[] CALS_FIELDS = util_events.CALS_FIELDS();
		cur_util cur = new cur_util(CALS,CALS_FIELDS,null);
		while (cur.CStep()) {
			int calID = cur.DatI(0);
			String
				loc_calName = cur.Dat(1);
			lCal.insert(util_base.StrI(loc_calName,calID,true));
			}
		return lCal;
		}

	/**
	 * Collects the calendar names (cNam) of the accounts that provisioning reports for the events
	 * datastore; the list is empty when provisioning returns none.
	 */
	public static list_STR GetProvCals(boolean dbg) {
		list_STR s = new list_STR();

		list_account lA = provisioning.get_hd(provisioning.Prov(datastore.ds_EVENTS,false,true,debug_calls.Cons(dbg)));
		if (lA!=null) for (account loc_account : lA.li) {
			if (dbg) util_base.Log_t("GetProvCals",loc_account.disp());
			s.insert(loc_account.cNam);
			}
		return s;
		}

	/**
	 * Both the body and profile.pushFilter have spaces cut, and the filter is split into masks by
	 * util_base.Split; the first mask whose wildcard matches the body ends the search.
	 */
	public static boolean PushMatch(String loc_body,boolean dbg) {
		boolean rslt = false;
		String 
			body = util_base.CutSP(loc_body,true),
			mask = util_base.CutSP(profile.pushFilter)
			;
		String[] masks = util_base.Split(mask);
		for (int i=0,end=util_base.Len(masks); i<end; i++) {
			Wildcard wcard = new Wildcard(masks[i]);
			// The assignment inside the condition keeps the result of the last mask tried, so rslt
			// is true only when the loop broke on a match.
			if (rslt = wcard.match(body,false)) break;
			}
		if (dbg) util_base.Log_t("PushMatch",util_base.ok_(rslt)+" "+util_base.Apo(mask)+" / "+util_base.Apo(body));
		return rslt;
		}

	/**
	 * For each provisioned events account, the calendar whose name equals the account's cNam is
	 * looked up, and that calendar's count from NCount_CalID goes into nCnt. Accounts without a
	 * matching calendar keep their nCnt. A missing provisioning list gives an empty result.
	 */
	public static list_account GetCounts(boolean dbg) {
		list_STR s = GetCals();
		if (dbg) s.disp("GetCounts");
		list_account lA = provisioning.get_hd(provisioning.Prov(datastore.ds_EVENTS,false,false,debug_calls.Cons(dbg)));
		if (lA==null) lA = new list_account();
		for (account loc_account : lA.li) {
			if (dbg) util_base.Log_t("GetCounts",loc_account.disp());
			STR cal = s.fnd_value(util_base.Str(loc_account.cNam));
			if (cal==null) continue;
			if (dbg) util_base.Log_t("GetCounts",util_base.Apo("c",cal.disp()));
			int calID = cal.iInfo;
			int loc_nCnt = util_divers.NCount_CalID(calID,-1);
			if (dbg) util_base.Log_t("GetCounts",util_base.n_(loc_nCnt));
			loc_account.nCnt = loc_nCnt;
			}
		return lA;
		}

	/**
	 * Clears the sync message text and the error code together.
	 */
	public static void ClrSyncTxt() { uiapp.fSyncTxt = ""; setup.fError = 0; }

	// cuts the last "_" part
	public static String CutOrigTime(String tzid) {
		// Drops only the last "_" part: "A_B_C" gives "A_B" and "A_B" gives "A". A string without
		// "_" comes back whole because the loop doesn't run.
		String[] tzids = tzid.split("_");
		String tz0 = tzids[0];
		for (int i=1,end=tzids.length-1; i<end; i++) tz0 += "_"+tzids[i];
		return tz0;
		}

	public static boolean forced_uid(boolean global) { return global ? enabled.forced_uid_G : enabled.forced_uid_O; }

	/**
	 * Position counters for MPS_Info; a total of 0 or less hides the text.
	 */
	public static int mps_nth = 0, mps_tot = 0;

	/**
	 * E.g. nth 2 and tot 5 give "2/5" wrapped by Parans, followed by two spaces.
	 */
	public static String MPS_Info() {
		return mps_tot <=0 ? "" : util_base.Parans(mps_nth+"/"+mps_tot)+"  ";
		}

	/**
	 * Returns "" when there is no profile name, when not provisioning on a BASE setup, or when
	 * provCheck is on and the name is "default profile". Otherwise the name is cut so the whole
	 * text fits within max. The reserve covers either the "<tProfile>: " label (its length plus 2)
	 * or the MPS info plus ":  " (its length plus 3).
	 */
	private static String CurrentProfileTxt(int max, boolean provCheck, boolean curr_prof) {
		if (util_base.empty(profile.pName)) return "";
		if (!profile.isProvisioning && setup.tyBASE()) return "";
		if (provCheck && util_base.eq(profile.pName,"default profile")) return "";

		String info = MPS_Info();
		int reserve = (curr_prof ? setup.tProfile.length()+2 : info.length()+3);
		// E.g. max 33 with curr_prof and a 7-character tProfile reserves 9, so the name is cut to
		// 24. Screenshot mode shows its own profile name instead.
		String profile_truncated = profile.CutName(screenshot.normal() ? screenshot.PROF() : profile.pName, max-reserve, false);
		return curr_prof ? setup.tProfile+": "+profile_truncated : info+profile_truncated+":  ";
		}

	/**
	 * CurProfName() uses a limit of 33 with the current-profile label.
	 */
	public static String CurProfName(int max, boolean curr_prof) { return CurrentProfileTxt(max,true,curr_prof); }
	public static String CurProfName() { return CurProfName(33,true); }

	public static void GetProfileNames() {
		GetProfileNames_Local();
		DispProfile(true);
		}

	/**
	 * Loads the profile names and, when there are any, the URL, user and profile text of parameter
	 * set 0; screenshot mode substitutes its own values. A null name array leaves fURL, fUsr and
	 * fProfile as they were.
	 */
	public static void GetProfileNames_Local() {
		prParams pp = prParams.prP(0,profile.isSyProv());
		profile.profArray = profile.ProfileNameArray(pp);
		if (profile.profArray==null) return;

		boolean active = screenshot.active();
		profile.fURL = active ? screenshot.URL() : pp.url;
		profile.fUsr = active ? screenshot.USR() : pp.usr;
		profile.fProfile = active ? screenshot.PROF() : pp.csv;
		}

	/**
	 * View handles set by the profile screen and read by DispProfile; they start out null.
	 */
	public static Button vpDelProf=null,vpChoice=null,vpNew=null;
	public static View  vpURL=null,vpUsr=null;
	public static TEdit vpNewPName=null;

	/**
	 * Shows "..." when the profile isn't ready, "---" for an empty value, and the value otherwise.
	 */
	private static String VStr(String S, boolean profile_OK) {
		return profile_OK ? util_base.empty(S) ? "---" : S : "...";
		}

	/**
	 * Delete is shown only when profile.isDelAllowed, and the new-profile field and button only
	 * while fewer than 4 provisioning profiles exist. The choice button text changes only when
	 * profile_OK; URL and user always show VStr's result.
	 */
	public static void DispProfile(boolean profile_OK) {
		boolean add = profile.nProv < 4;

		LinearLayout loc_vNewPProf = vpNewPName ==null ? null : vpNewPName.vBlk;

		util_base.VisibleGone(vpDelProf,profile.isDelAllowed);
		util_base.VisibleGone(loc_vNewPProf,add);
		util_base.VisibleGone(vpNew,add);
		if (profile_OK) {
			String name = util_base.LimitStr(profile.fProfile,12,200,false,false,false);
			util_base.setTxt(vpChoice,name);
			}
		util_base.setTxt(vpURL,VStr(profile.fURL,profile_OK));
		util_base.setTxt(vpUsr,VStr(profile.fUsr,profile_OK));
		TEdit.setTxt(util.vpNewPName, profile.NewProfileName());
		}

	public static String EditText_CutSP(EditText edit) { return util_base.CutSP(util_base.getTxt(edit)); }
	public static String EditText_CutSpec(EditText edit) { return util_base.CutSpec(util_base.getTxt(edit)); }

	/**
	 * Writes the license log to llc.txt only when a TEdit is given and setup.isT_lic() holds. The
	 * edit's text is logged first, so logd_str includes it.
	 */
	public static void Save_LLC(TEdit te) {
		if (te!=null && setup.isT_lic()) {
			setup.logd(te.Edit_CLT());
			util_base.VA_Write("llc.txt",setup.logd_str());
			}
		}

	public static Button SetButton(Activity loc_fA,int id,String S) {
		Button b = util_base.But_(loc_fA,id);
		util_base.setTxt(b,S);
		return b;
		}

	public static Button SetButton(Activity loc_fA,int id,int R_string) { return SetButton(loc_fA,id,util_base.RS(R_string)); }

	public static Button ClickerDone(Activity loc_fA) { return util_base.ClickerB(loc_fA,R.id.done,false,true); }
	public static Button ClickerCreate(Activity loc_fA) { return util_base.ClickerB(loc_fA,R.id.create,false,true); }
	public static Button ClickerDelete(Activity loc_fA) { return util_base.ClickerB(loc_fA,setup.delete_button,false,true); }

	/**
	 * Sets the label width to the block difference from BLK_ExtDiff and then shrinks the text to
	 * fit 20 less than that; a missing view is skipped. disp1 and disp2 go to DownSize unchanged.
	 */
	public static void setW_chk(Activity loc_fA, int id, int disp1, int disp2) {
		TextView b = util_base.TV_(loc_fA,id);
		if (b==null) return;
		int diff = util_base.BLK_ExtDiff(loc_fA);
		util_base.setW(b,diff);
		util_base.DownSize(b,diff-20,disp1,disp2);
		}

	/**
	 * The pair is visible only when loc_visible holds and setup.isEXT() is true.
	 */
	public static ToggleButton ToggleVE(Activity loc_fA, int id_V, int id_O, boolean val, boolean loc_visible) {
		return ToggleV(loc_fA,id_V,id_O,val,loc_visible && setup.isEXT());
		}

	/**
	 * Shows or hides the label and toggle first, then sizes the label with 14 and 11 and sets the
	 * toggle state.
	 */
	public static ToggleButton ToggleV(Activity loc_fA, int id_V, int id_O, boolean val, boolean loc_visible) {
		util_base.VisibleGone2(loc_fA,id_V,id_O,loc_visible);
		return Toggle(loc_fA,id_V,id_O,val);
		}

	public static ToggleButton Toggle(Activity loc_fA, int id_V, int id_O, boolean val) {
		setW_chk(loc_fA,id_V,14,11);
		return Toggle(loc_fA,id_O,val);
		}

	/**
	 * Registers the activity's click handler on the toggle before setting its state; a missing
	 * toggle is returned as null.
	 */
	public static ToggleButton Toggle(Activity loc_fA,int id, boolean val) {
		ToggleButton b = util_base.TB_(loc_fA,id);
		util_base.Clicker(loc_fA,b);
		if (b!=null) b.setChecked(val);
		return b;
		}

	/**
	 * Rewrites S.v in place, limiting each "\n"-separated line to width at the view's text size.
	 * Returns the line count, at least 1, so an empty text still reserves one line.
	 */
	private static int nLineStr(View b, STR S, int width, boolean left_aligned) {
		int size_px = util_base.getTxtSize_px(b);
		STR newTxt = util_base.Str();
		String[] s = util_base.Split(S.v,"\n");
		int end = util_base.Len(s);
		for (int i=0; i<end; i++) { // align each line to meet width
			util_base.CombineLF(newTxt,util_base.LimitStr_px(s[i],size_px,width,false,false,left_aligned));
			}
		S.v = newTxt.v;
		return util_base.Max(end,1);
		}

	/**
	 * Pads the view by pLeft and pRight, fits the text to the inner width and grows height to hold
	 * the lines. E.g. width 196, not right aligned: 17 left and 5 right leave 174; three lines at
	 * text size 12 need 3*(12+5)+10 = 61, so a smaller height becomes 61. When the padding leaves
	 * no inner width, the text is set unchanged and height stays.
	 */
	public static void BlkAlign(View b, String S, int width, int height, boolean left_aligned, boolean right_aligned) {
		int l = pLeft(right_aligned), r = pRight(right_aligned), width0 = width-l-r;
		STR S_mod = util_base.Str(S);
		if (width0>0) {
			int nL = nLineStr(b,S_mod,width0,left_aligned);
			height = util_base.Max(height,nL*(util_base.getTxtSize(b)+5)+10);
			}
		else S_mod.v = S;

		util_base.setPadding(b,l,0,r,0);
		util_base.setTxt(b,S_mod.v);
		util_disp.setWH(b, width, height);
		}

	public static TextView BlkView(Activity loc_fA, String S, int size, int width, int height, boolean left_aligned, boolean right_aligned) {
		TextView a = util_base.TxtView(loc_fA,S,size,left_aligned);
		BlkAlign(a,S,width,height,left_aligned,right_aligned);
		return a;
		}

	public static TextView BlkView(Activity loc_fA, int R_1, int size, int width, int height, boolean left_aligned, boolean right_aligned) {
		return BlkView(loc_fA,util_base.RS(R_1),size,width,height,left_aligned,right_aligned);
		}

	public static void Sep_Line(Activity loc_fA, LinearLayout host) { TSep.TS().Sep_Line(loc_fA,host); }

	public static void Sep_Line(Activity loc_fA, LinearLayout host, int left, int right) {
		TSep.TS().Sep_Line(loc_fA,host,left,right);
		}

	/**
	 * The call is logged before the null check, so rejected calls still appear in the log. The job
	 * goes to the support interface's JobScheduler, and exceptions are logged, not thrown.
	 */
	public static void IntentCall(Context loc_fA, Class cl, int jobID) {
		util_base.Log_t("IntentCall",util_base.Ass("c",loc_fA)+" / "+util_base.Ass("cl",cl)+" / "+util_base.Ass("jobID",jobID));
		if (loc_fA==null || cl==null) return;
		try {
			util_base.v4.JobScheduler(cl,jobID);
		}
		catch (Exception e) { util_base.Log_t("IntentCall","can't startService\n"+debug_calls.stackTrace(e)); }
		}

	/**
	 * Writes the view's drawing cache as a PNG to the path joined from custom.sd_shot() and dir_.
	 * Returns false for a null view, for the listed screen ids when setup.IsSyncML() holds, for a
	 * null cache, or when enabled.duringScreenshot is off. Past those checks it returns true, also
	 * when writing threw.
	 */
	public static boolean DoScreenshot(Activity loc_fA,View V_org, int id, String dir_, int scroll_down) {
		if (V_org==null) return false;

		if (setup.IsSyncML()
			&& ( (5<=id && id<=6) || (11<=id && id<=12) || (14<=id && id <=16) || (18<=id && id <=38) || id==41 || (51<=id && id<=83) )
			) return false;

		// scroll_down goes through util_base.Dip before the R.id.scroll view is scrolled, so the
		// capture shows a lower part of the screen.
		if (scroll_down>0) {
			View scroll = loc_fA.findViewById(R.id.scroll);
			if (scroll!=null) scroll.scrollTo(0,util_base.Dip(scroll_down));
			}

		try {
			Bitmap bm = V_org.getDrawingCache();
			if (bm == null || !enabled.duringScreenshot) return false;

			try {
				File d = new File(custom.sd_shot());
				d.mkdir();
				FileOutputStream f = new FileOutputStream(util_base.ConcatPaths(custom.sd_shot(),dir_));
				try { bm.compress(Bitmap.CompressFormat.PNG, 100, f); }
				finally { f.close(); }
				}
			catch (FileNotFoundException e) { e.printStackTrace(); }
			}
		catch (Exception e) { util_base.Log_t("DoScreenshot","problem"); }
		return true;
		}

	/**
	 * Sets both the JVM default locale and the activity's resource configuration; the new
	 * Configuration carries only the locale.
	 */
	public static void ChangeLocale(Activity loc_fA, Locale new_locale) {
		Locale.setDefault(new_locale);
		Configuration config = new Configuration();
		config.locale = new_locale;
		Resources res = loc_fA.getBaseContext().getResources();
		res.updateConfiguration(config, res.getDisplayMetrics());
		}

	/**
	 * "de" selects Germany and "fr" France; any other code falls back to US.
	 */
	public static void ChangeLocale(Activity loc_fA, String st) {
		Locale new_locale = Locale.US; // default locale
		if (util_base.eq(st,"de")) new_locale = Locale.GERMANY;
		else if (util_base.eq(st,"fr")) new_locale = Locale.FRANCE;
		ChangeLocale(loc_fA, new_locale);
		}

	/**
	 * Formats t in the app locale. With loc_trim, a result that ends in "." has every "." removed,
	 * so "Mo." becomes "Mo".
	 */
	public static String Form(syTime t, String format, boolean loc_trim, boolean noDST) {
		Date date = util_time.GetDate(t,noDST);
		SimpleDateFormat time_format = new SimpleDateFormat(format,util_base.MyLocale());
		String day = time_format.format(date);
		return loc_trim && util_base.SameEnd(day,".") ? day.replace(".","") : day;
		}

	public static String WkdayName(syTime t, boolean noDST) {
		return Form(t,"EE",true,noDST);
		}

	/**
	 * j is clamped to 0..6 and added to 24, which picks one of the dates 20110724 to 20110730.
	 * Those days run Sunday to Saturday, so 0 gives Sunday's short name and 6 gives Saturday's.
	 */
	public static String WkdayName(int j) {
		j = util_base.lim(j,0,6)+24;
		tzTime t = new tzTime("201107"+j,"");
		return WkdayName(t.GetTime(false),false);
		}

	public static void util_showDialog(Activity loc_fA,int id) { loc_fA.showDialog(id); }

	/**
	 * Sends the same RemoteViews to every widget instance of loc_cl. A null argument only logs a
	 * warning, and exceptions go to the debug stack.
	 */
	public static void UpdateWidget(Context loc_fA,Class<?> loc_cl, RemoteViews loc_views) {
		if (loc_fA==null || loc_cl==null || loc_views==null) {
			util_base.Log_W("UpdateWidget","partly null");
			return;
			}
		try {
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(loc_fA);
			int[] loc_widget_ids = widgetManager.getAppWidgetIds(new ComponentName(loc_fA,loc_cl));
			for (int i=0,end = util_base.Len(loc_widget_ids); i<end; i++) {
				widgetManager.updateAppWidget(loc_widget_ids[i],loc_views);
				} }
		catch (Exception e) { uiapp.du.DebugStack("UpdateWidget",e,true); }
		}

	private static long WidgetSecs() { return 6; }

	/**
	 * A null task schedules nothing. Otherwise a new Timer runs the task after 1 ms and then every
	 * WidgetSecs() seconds, which is every 6000 ms.
	 */
	public static void SetupTimer(TimerTask loc_imgTimerTask) {
		boolean wantToQuit = loc_imgTimerTask==null;
		long widgetSecs = WidgetSecs();

		if (!wantToQuit) {
			Timer loc_timer = new Timer();
			loc_timer.scheduleAtFixedRate(loc_imgTimerTask,1,1000*widgetSecs);
			}
		}

	/**
	 * Pads small counts with leading spaces: 5 gives "   5", 42 gives " 42", 123 gives "123".
	 * Above 999 gives "+++", -1 gives "", -2 gives "  ...", and other negatives give "  --".
	 */
	public static String cntS(int cS) {
		String cS_disp = "";
		if (cS==-1) cS_disp = "";
		else if (cS == -2) cS_disp = "  ...";
		else if (cS < 0) cS_disp = "  --";
		else if (cS > 999) cS_disp = "+++";
		else cS_disp = (cS > 99 ? "" : cS > 9 ? " " : "   ")+cS;
		return cS_disp;
		}

	/**
	 * The INT and BOOL holders keep the last drawn count, widget and icon modes, sealed state, PRO
	 * state and mask state. They are updated only when a value differs or force is set. Returns
	 * null when nothing changed, "" when the widget mode is 0, and the cntS text otherwise.
	 * Without an engine connection it returns "  --" and updates nothing.
	 */
	public static String UpdateWidget(boolean force, datastore ds, INT lastCnt, INT lastKWidget, INT lastKIcon, INT lastSealed, BOOL lastPro, BOOL lastExtraMasked) {
		String S_func = TAG_S("UpdateWidget");

		if (!setup.engineConnected) return "  --";

		int
			kWidget = ds.kWidgetMode, kIcon = ds.draw.iconMode,
			sealed = ds.sealed_1.i;
		boolean
		  pro = ds.isNOTES() ? setup.isPRO() : !setup.isBASE(),
		  extraMasked = ds.extras_masked();
		// Task datastores show cX and the others cN; hidden.N999 forces 9999, which cntS shows as
		// "+++".
		int cnt = ds.isTSK() ? ds.cX : ds.cN;
		if (hidden.N999) cnt = 9999;

		boolean changed = force || cnt != lastCnt.i || kWidget != lastKWidget.i || kIcon != lastKIcon.i
			|| sealed != lastSealed.i || pro != lastPro.flag || extraMasked != lastExtraMasked.flag;

		if (changed) {
			String cS = cntS(cnt);
			util_base.Log_t("DWidget",S_func,ds.dsName+" "+util_base.Parans(ds.dbN)+": "+lastCnt.i+" => "+cnt+" "+util_base.Apo(cS));
			lastCnt.i = cnt; lastKWidget.i = kWidget; lastKIcon.i = kIcon; lastSealed.i = sealed;
			lastPro.flag = pro; lastExtraMasked.flag = extraMasked;
			return kWidget==0 ? "" : cS;
			}
		return null;
		}

	/**
	 * Shifts tokens through country, rem and addr: each new token becomes the country, the
	 * previous country moves to rem, and a non-empty previous rem is appended to addr. E.g. rem
	 * "R" with tokens "C1","C2": C1 becomes the country; then " R" joins addr, rem becomes C1 and
	 * the country C2.
	 */
	private static void RemAssign(StringTokenizer lT, dat_addr address) {
			while (lT.hasMoreTokens()) {
				if (!util_base.empty(address.country)) {
					String loc_rem = util_base.CutSP_CCL_E(address.rem);
					if (!util_base.empty(loc_rem)) address.addr = address.addr+" "+loc_rem;
					address.rem = address.country;
					}
				address.country = lT.nextToken();
				}
			}

	/**
	 * The zip is set only for a positive number. It is stored as given, so any leading zeros
	 * are kept.
	 */
	private static boolean IsZip(dat_addr address, String loc_zip) {
		int java_zip = util_base.atoi(loc_zip);
		if (java_zip<=0) return false;
		address.zip = loc_zip;
		return true;
		}

	/**
	 * Opens loc_Dst, keeps the connection in uiapp.fConn and reads the status. Returns 0 only for
	 * HTTP 200, with the whole body in res; any other status or a failed connection gives 20050.
	 * res is cleared first, and uiapp.fCritical is true only while waiting for the status code.
	 */
	public static short NetResponse(String loc_Dst, STR res) {
		String S_func = TAG_S("Netresponse");
		res.v = "";

		boolean ok;
		int responseCode;
		try {
			uiapp.fConn = (HttpURLConnection) (new URL(loc_Dst)).openConnection();
			uiapp.fConn.connect();

			uiapp.fCritical = true;
			responseCode = uiapp.fConn.getResponseCode();
			uiapp.fCritical = false;
			}
		catch (Exception e) {
			uiapp.fCritical = false;
			if (uiapp.fConn!=null) uiapp.fConn.disconnect();
			util_base.Log_t(S_func,"Exception "+e); return (short) 20050; }

		ok = responseCode == HttpURLConnection.HTTP_OK;
		try {
			if (ok) {
				// The body is read in 80-byte chunks until read returns -1.
				byte[] buffer = new byte[80];
				DataInputStream stream = new DataInputStream(uiapp.fConn.getInputStream());
				while (true) {
					int num_avail = stream.read(buffer, 0, buffer.length);
					if (num_avail<0) break;
					// Each read appends to res.v, so res ends up holding the whole reply.
					res.v = res.v + new String(buffer, 0, num_avail);
					}
				stream.close();
				}
			uiapp.fConn.disconnect();
			}
		catch (Exception e) { util_base.Log_t(S_func,"Exception "+e); uiapp.fConn.disconnect(); }
		return ok ? (short) 0 : (short) 20050;
		}

	/**
	 * Reads the saved version and PRO marker. When a saved version equals the current one, false
	 * skips the check, unless the marker is "PRO" while neither loc_PRO nor setup.tyPRO() holds. A
	 * differing saved version is cleared and the check runs; an empty one just returns true.
	 */
	private static boolean VersionOK(boolean loc_PRO) {
		tokens info = new tokens(util_base.VER_Read());
		String ver_sv = info.NextStr(), is_PRO = info.NextStr();
		boolean check = !(!(loc_PRO || setup.tyPRO()) && util_base.eq(is_PRO,"PRO"));

		String ver_cur = util_base.VersionStr(setup.prgVersion);
		if (!util_base.empty(ver_sv) && check) {
			if (util_base.eq(ver_sv,ver_cur)) return false;
			util_base.VER_Write("");
			}

		return true;
		}

	/**
	 * Sub-directory for the version file: "" for version 0, fixed names for the two beta builds,
	 * and otherwise the program version string after the two Replace calls run in order.
	 */
	private static String versionSuffix(int version) {
		if (version==0) return "";
		if (hidden.BETA) return "99909";
		if (hidden.BETA2) return "99908";
		STR s = util_base.Str(util_base.PVersionStr(version,false));
		util_base.Replace(s,".","");
		util_base.Replace(s,".","00");
		return s.v;
		}

	/**
	 * Joins root, sub-directory and file, then tries up to 5 times when provisioning and once
	 * otherwise, stopping at the first 0; the last code is returned.
	 */
	private static short GetResponse(String loc_Dst, String loc_Dst2, String loc_fil, STR loc_ident, boolean provisioning) {
		String loc_Dst0 = util_base.Concat3Paths(loc_Dst,loc_Dst2,loc_fil);
		int retry = provisioning ? 5 : 1;

		short success = 0;
		for (int j=0; j<retry; j++) {
			success = NetResponse(loc_Dst0,loc_ident);
			if (success == 0) break;
			}
		return success;
		}

	private static boolean prov_low() { return profile.isSyProv() && !custom.has_RSA(); }

	private static boolean higher_sdk() { return (custom.has_RSA() || (custom.sdk14_plus()&&!profile.isSyProv())); }

	/**
	 * With use_VNr2 on a higher_sdk device, the file name with custom.MIN14 inserted before ".txt"
	 * is tried first, so version_new.txt becomes version_new<MIN14>.txt. The plain name is tried
	 * whenever the result is still 0.
	 */
	public static int GetVersion(String loc_Dst, String loc_fil, int version, STR loc_ident, boolean provisioning, boolean use_VNr2) {
		int loc_version = 0;
		if (use_VNr2 && higher_sdk()) {
			String loc_fil2 = util_base.Replace(loc_fil,".txt",custom.MIN14+".txt");
			loc_version = GetVersion(loc_Dst,loc_fil2,version,loc_ident,provisioning);
			util_base.Log_t("GetVersion",util_base.VersionStr(loc_version)+" / "+util_base.Apo("f2",loc_fil2));
			}
		if (loc_version==0) loc_version = GetVersion(loc_Dst,loc_fil,version,loc_ident,provisioning);
		return loc_version;
		}

	private static int GetVersion(String loc_Dst, String loc_fil, int version, STR loc_ident, boolean provisioning) {
		STR s = util_base.Str();

		short num = GetResponse(loc_Dst,versionSuffix(version),loc_fil,s,provisioning);
		if (num!=0) {
			num = GetResponse(loc_Dst,"",loc_fil,s,provisioning); // override prior error code
			}
		if (num!=0) return 0;
		tokens info = new tokens(s.v);
		tokens version_str = new tokens(info.NextStr(),".");
	    loc_ident.v = info.NextStr();

		int version_bytes = 0;
		for (int i=0; i<4; i++) version_bytes = version_bytes*256+version_str.NextInt();
		return version_bytes;
		}

	/**
	 * Returns the newest version packed as by GetVersion, or 0 when skipped or failed. Unforced
	 * calls are gated by VersionOK and then wait until setup.chkUpdateDay unless
	 * enabled.alwaysChkUpdates is set. The license status is refreshed once per Julian day, before
	 * the day gate. An unforced success moves the next check NextUpdOffs (7) days ahead unless
	 * chkUpdateDay is Integer.MAX_VALUE.
	 */
	public static int CheckForUpdates(boolean force_chk, boolean loc_PRO, String custom_fil) {
		String S_func = TAG_S("CheckForUpdates");

		if (!force_chk && !VersionOK(loc_PRO)) return 0;
		int jul_day = util_base.JulianDayNumber();

		if (jul_day != setup.lastJulianDay) {
			uiapp.du.GetLicenseStatus(false);
			setup.lastJulianDay = jul_day;
			}

		if (!force_chk && !enabled.alwaysChkUpdates && jul_day<setup.chkUpdateDay) {
			if (setup.chkUpdateDay==Integer.MAX_VALUE) util_base.Log_t(S_func,"at INFINITY");
			util_base.Log_t(S_func,"in "+(setup.chkUpdateDay-jul_day)+" days.");
			return 0;
			}

		// An empty custom_fil selects the stock file for the edition and beta channel with version
		// 0, so no versioned sub-directory is tried; a custom file is looked up under the current
		// program version.
		boolean defaultFile = util_base.empty(custom_fil);

		BOOL loc_check_provisioning = util_base.Bool();
		String loc_Dst = downloadRoot(defaultFile,loc_check_provisioning);
		// The "android" sub-directory is added only to the default root; a provisioning download
		// root is used as it is.
		if (!loc_check_provisioning.flag) loc_Dst = util_base.ConcatPaths(loc_Dst,"android");

		String loc_fil;
		int version_int;
		if (defaultFile) {
			loc_fil = loc_PRO ? "version_pro.txt" : "version_new.txt";
			if (hidden.BETA2) loc_fil = loc_PRO ? "version_beta2pro.txt" : "version_beta2.txt";
			else if (hidden.BETA) loc_fil = loc_PRO ? "version_betapro.txt" : "version_beta.txt";
			version_int = 0;
			}
		else {
			version_int = setup.prgVersion;
			loc_fil = custom_fil;
			}

		STR loc_ident = util_base.Str();
		// force_chk is passed as the provisioning flag, so forced checks retry up to 5 times;
		// defaultFile enables the MIN14 file variant.
		int version_bytes = GetVersion(loc_Dst,loc_fil,version_int,loc_ident,force_chk,defaultFile);
		if (version_bytes==0) return 0;

		if (loc_PRO) uiapp.fID_DL_PRO = loc_ident.v;
		else uiapp.fID_DL = loc_ident.v;

		util_base.Log_t(S_func,util_base.VersionStr(version_bytes)+" / "+util_base.Apo("ident",loc_ident)+(loc_PRO?" (PRO)":""));
		if (!force_chk && (setup.chkUpdateDay < Integer.MAX_VALUE)) AdaptUpd(jul_day+NextUpdOffs);

		return version_bytes;
		}

	/**
	 * Splits a free-form address into addr, city, zip and country. The first line is cut at commas
	 * into the street and the rest, and later parts and lines shift in through RemAssign. E.g.
	 * "Main St 5, 12345 Springfield\nCountry" gives addr "Main St 5", country "Country" from the
	 * second line, and, after the space split below, zip "12345" and city "Springfield".
	 */
	public static dat_addr GetAddrParts(String loc_remark0) {
		String loc_rem, loc_remP, loc_rem_now;

		dat_addr address = new dat_addr();
		StringTokenizer linesT = new StringTokenizer(loc_remark0,"\n");
		if (linesT.hasMoreTokens()) {
			address.addr = linesT.nextToken(); loc_rem = "";
			boolean nextLines = linesT.hasMoreTokens();
			StringTokenizer st0 = new StringTokenizer(address.addr,",");
			if (st0.hasMoreTokens()) {
				address.addr = st0.nextToken(); loc_rem = st0.hasMoreTokens() ? st0.nextToken() : "";
				}
			address.addr = util_base.CutSP_CCL_E(address.addr);
			address.rem = loc_rem;
			RemAssign(st0,address);

			// A second line fills rem when the first line had no comma part; otherwise it becomes
			// the country. Any further lines shift in through RemAssign.
			if (nextLines) {
				if (address.rem.equals("")) address.rem = linesT.nextToken();
				else address.country = linesT.nextToken();
				RemAssign(linesT,address);
				}
			// Splits rem at commas: loc_remP keeps the last part and loc_rem joins the earlier
			// ones with spaces, so "A,B,C" gives loc_rem "A B" and loc_remP "C".
			st0 = new StringTokenizer(address.rem,",");
			if (st0.hasMoreTokens()) {
				loc_rem = st0.nextToken(); loc_remP = "";
				while (st0.hasMoreTokens()) {
					if (!util_base.empty(loc_remP)) loc_rem = loc_rem+" "+loc_remP;
					loc_remP = st0.nextToken();
					}
				}
			else { loc_rem = ""; loc_remP = ""; }
			// With a comma, the last part is read as "country zip": its last word becomes the zip
			// when it is a positive number, the words before it become the country if none is set,
			// and the earlier parts become the city. E.g. "Springfield, Country 12345" gives city
			// "Springfield", zip "12345" and country "Country".
			if (!util_base.empty(loc_remP)) {
				address.city = loc_rem;
				StringTokenizer zipT = new StringTokenizer(loc_remP," ");
				if (zipT.hasMoreTokens()) {
					loc_remP = zipT.nextToken();
					loc_rem_now = "";
					while (zipT.hasMoreTokens()) {
						if (!util_base.empty(loc_rem_now)) loc_remP = loc_remP+" "+loc_rem_now;
						loc_rem_now = zipT.nextToken();
						}
					}
				else { loc_remP = ""; loc_rem_now = ""; }
				if (!util_base.empty(loc_rem_now)) {
					loc_rem_now = util_base.CutSP_CCL_E(loc_rem_now);
					IsZip(address,loc_rem_now);
					}
				if (address.country.equals("")) address.country = loc_remP;
				}
			else {
				st0 = new StringTokenizer(loc_rem," ");
				if (st0.hasMoreTokens()) {
					address.city = st0.nextToken();
					if (st0.hasMoreTokens()) {
						String loc_zip = address.city;
						address.city = st0.nextToken();
						while (st0.hasMoreTokens()) {
							address.city = address.city + " " + st0.nextToken();
							}
						address.city = util_base.CutSP_CCL_E(address.city);

						// country and zip separated by "-"
						st0 = new StringTokenizer(loc_zip,"-");
						// A first word such as "XX-12345" splits at "-": the part before becomes
						// the country when none is set, and the part after becomes the zip.
						if (st0.hasMoreTokens()) {
							address.zip = st0.nextToken();
							if (st0.hasMoreTokens()) {
								if (address.country.equals("")) address.country = address.zip;
								address.zip = st0.nextToken();
								}
							}
						}
					else { // if zip only without name
						// A single word is taken as the city, and the country field is checked for
						// "country zip"; when its second word is a positive number it becomes the
						// zip and the first word the country.
						st0 = new StringTokenizer(address.country," ");
						if (st0.hasMoreTokens()) {
							String loc_country = st0.nextToken();
							if (st0.hasMoreTokens() && IsZip(address,st0.nextToken())) address.country = loc_country;
							}
						}
					address.zip = util_base.CutSP_CCL_E(address.zip);
					}
				String loc_zip = address.zip;
				// A city that is a positive number becomes the zip, and the earlier first word
				// becomes the city, so "Springfield 12345" gives zip "12345" and city
				// "Springfield".
				if (IsZip(address,address.city)) address.city = loc_zip;
				}
			}
		address.city = util_base.CutSP_CCL_E(address.city);
		address.country = util_base.CutSP_CCL_E(address.country);
		return address;
		}

	/**
	 * "-" when both counts are zero; otherwise the labelled non-zero counts, joined by ", ".
	 */
	public static String Rejects(int i_server, int i_client) {
		if (i_server==0 && i_client==0) return "-";
		String neutral = "", msg = util_base.Combine(i_server==0 ? neutral : util_base.RS(R.string.by_server)+" "+i_server,", ",
			i_client==0 ? neutral : util_base.RS(R.string.by_client)+" "+i_client);
		return msg;
		}

	/**
	 * 0 gives "-", counts up to 10000 stay in bytes, and larger ones are rounded to kilobytes:
	 * 15000 gives (15000+512)/1024 = 15 kB.
	 */
	private static String Bytes(int nBytes) {
		if (nBytes==0) return "-";
		String unit;
		if (nBytes > 10000) { nBytes = (nBytes+512)/1024; unit = "kB"; }
		else unit = "Bytes";
		return nBytes+" "+unit;
		}

	/**
	 * When neither count is positive, the numbers are left out and ": -" is appended.
	 */
	public static String Transfer(int rBytes, int sBytes) {
		boolean hasValue = rBytes>0 || sBytes>0;
		String
			rB = hasValue ? " "+Bytes(rBytes) : "",
			sB = hasValue ? " "+Bytes(sBytes) : "",
			msg = util_base.RS(R.string.data)+": "+util_base.RS(R.string.received)+rB+" / "+util_base.RS(R.string.sent)+sB+
				(hasValue ? "" : ": -");
		return msg;
		}

	public static int ColorValue() { return util_base.atoi(ColorValueS(setup.acc_col)); }

	/**
	 * Turns a colour setting into a decimal string. A non-zero atoi value is returned as is, seven
	 * colour names map to fixed values, and anything else is read as up to 8 hex digits after
	 * CutBegin with "0x". The hex loop turns "ff0000" into 16711680; 8 digits wrap past the int
	 * range, so "FF000000" gives -16777216. An empty remainder gives "".
	 */
	public static String ColorValueS(String acc_col) {
		int iCol = util_base.atoi(acc_col);
		if (iCol!=0) return ""+iCol;

		if (util_base.eqIgnore(acc_col,"black")) return "-16777216";
		if (util_base.eqIgnore(acc_col,"grey")) return "-12303292";
		if (util_base.eqIgnore(acc_col,"red")) return "-65536";
		if (util_base.eqIgnore(acc_col,"green")) return "-16711936";
		if (util_base.eqIgnore(acc_col,"blue")) return "-16776961";
		if (util_base.eqIgnore(acc_col,"yellow")) return "-256";
		if (util_base.eqIgnore(acc_col,"brown")) return "-8305397";

		acc_col = util_base.CutBegin(acc_col,"0x");
		int col = 0,
			nLen = util_base.Min(acc_col.length(),8);

		if (nLen==0) return "";
		for (int i=0; i<nLen; i++) { // hex digits
			int base, add = acc_col.charAt(i);
			// Each character is offset from 'a', 'A' or '0', so a..f and A..F give 10..15 and
			// digits give their value.
			if (add>='a' && add<='f') { base='a'-10; }
			else if (add>='A' && add<='F') { base='A'-10; }
			else base='0';
			add -= base;
			col = col*16+add;
			}

		return ""+col;
			}

	public static void ActiveTextCol(View b, String name, boolean active) {
		ActiveTextCol(b,name,active,Color.BLACK);
		}

	public static void ActiveTextCol(Activity loc_fA, int id, String name, boolean active, int col) {
		ActiveTextCol(util_base.V_(loc_fA,id),name,active,col);
		}

	public static void ActiveTextCol(View b, String name, boolean active, int col) {
		util_base.setTxt(b, name);
		util_disp.ActiveCol(b,active,false,col);
		}

	public static View Vo_(Object o) { return (View) o; }

	/**
	 * Hides the datastore block when a profile item is open (enabled.profileItem >= 0) or the
	 * datastore isn't visible, and then returns false; it also returns false when there is no
	 * title view. A permission denial that no longer holds clears the error before ECol is chosen,
	 * so title and both status lines share it. The counter is shown only for enabled datastores,
	 * in the counter colour and shrunk to fit.
	 */
	public static boolean ActiveDS(Activity loc_fA, datastore ds, boolean disp_blank) {
		if (loc_fA==null || ds==null) return false;

		boolean dsActive = enabled.profileItem<0 && ds.DS_Visible(false);

		util_base.VisibleGone( Vo_(ds.block), dsActive);
		if (!dsActive) return false;

		if (ds.ds_title==null) return false;

		bw.set_bitmap(false, ds);
		View cnt = Vo_(ds.disp_cnt);

		if (ds.denied && !util_perm.Denied(ds)) { ds.dsErr = 0; ds.denied = false; }
		int ECol = util_base.ColE(ds.dsErr);
		boolean ActiveCnt_on = ds.Enabled();

		String loc_Nm = util_base.disp_Nm(ds,ActiveCnt_on);
		ActiveTextCol(Vo_(ds.ds_title),loc_Nm,ActiveCnt_on,ECol);

		util_base.Set_LastSyncInfo(ds,disp_blank);
		ActiveTextCol(Vo_(ds.s1),ds.s1_txt,ActiveCnt_on,ECol);
		ActiveTextCol(Vo_(ds.s2),ds.s2_txt,ActiveCnt_on,ECol);
		util_base.Visible(cnt,ActiveCnt_on);
		if (ActiveCnt_on) {
			String cS_disp = ds.dispCnt();
			ActiveTextCol(cnt,cS_disp,ActiveCnt_on,setup.counterCol());
			util_base.DownSize(cnt,cS_disp,50,20,10);
			}
		return true;
		}

	public static String tmp_sNext;
	/**
	 * Inline returns the text that LastNext stored in tmp_sNext; otherwise the next-sync text with
	 * each ":  " turned into a line break.
	 */
	private static String NextTS(boolean inline) { return inline ? tmp_sNext : util_base.Replace(util_tsync.NextTimeStr(true,true,false),":  ",":\n"); }

	/**
	 * A threshold of 100 shows the charger-only text. Otherwise the low-battery error text
	 * follows, then ": " with force_line or a line break without it, then the saved identifier and
	 * threshold, e.g. "45% < 60%".
	 */
	public static String BattTxt(boolean inline, boolean force_line) {
		short iCharge = chargeLevel(inline);

		if (iCharge==100) return util_base.RS(R.string.tsync_charger_only);
		String brk = force_line ? ": " : "\n";
		return util_error.ErrText((short) 20057,false)+brk+(setup.battIdent_sv+" < "+(int) iCharge+"%");
		}

	/**
	 * Activity stored by ClickerTSync for the static Popper that the click listeners call.
	 */
	public static Activity loc_fA;

	/**
	 * Inline when a timed-sync settings activity is registered. The popup shows the next sync time
	 * when the battery passes, and the battery text otherwise. It always returns true, which
	 * consumes the long click.
	 */
	private static boolean Popper() {
		boolean inline = util_base.settings_tsync_fA!=null;
		boolean chargeOK = chargeOK(inline);
		String msg = util_base.RS(R.string.tsync_title_ext)+":"+"\n";
		String sNext = chargeOK ? NextTS(inline) : BattTxt(inline,false);

		msg = msg + sNext;
		tsync_popup popper = new tsync_popup();
		popper.call(loc_fA,msg,inline);
		return true;
		}

	/**
	 * Both a tap and a long press on the sync icon open the popup; without the icon view no
	 * listener is registered.
	 */
	public static void ClickerTSync(Activity loc_fA_in) {
		loc_fA = loc_fA_in; // => static access
		View b = util_base.V_(loc_fA,R.id.disp_tsync_icon);
		if (b==null) return;

		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Popper();
				}
			});

		View.OnLongClickListener check = new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				return Popper();
				}
			};

		b.setOnLongClickListener(check);
		}

	/**
	 * settings is true when loc_fA is neither of the two timed-sync settings activities; on those
	 * screens the temporary t_on replaces register and the battery check runs inline. With
	 * blinking on, the icon follows the first of during.tsync, push, obsv and oprp that holds.
	 * Right padding is the block width at 20 minus opposite, less 5 when that leaves at least 5.
	 */
	public static void TSyncIcon_Active(Activity loc_fA, boolean register, int opposite) {
		if (loc_fA==null) return;
		boolean settings = loc_fA != util_base.settings_tsync_fA && loc_fA != util_base.settings_tsync_fA_sv;
		if (!settings) register = util_tsync.tmp.t_on;
		int pad_right = util_base.BlkWidth(loc_fA,20) - opposite;
		if (pad_right>=5) pad_right -=5;

		int iconRsc = R.drawable.icon_tsync_small;
		if (enabled.tsync_blink) {
			if (during.tsync()) iconRsc = R.drawable.icon_tsync_active;
			else if (during.push()) iconRsc = R.drawable.icon_psync_small;
			else if (during.obsv()) iconRsc = R.drawable.icon_osync_small;
			else if (during.oprp) iconRsc = R.drawable.icon_oprep_small;
			}
		ImageView tsyncIcon = util_base.IV_(loc_fA,R.id.disp_tsync_icon);
		if (tsyncIcon!=null) {
			// Visible when timed sync is available and registered, or when blinking is on and no
			// timed sync runs; a failed battery check is passed to bw.moRed.
			boolean vis = enabled.tsync_avail && register
					|| enabled.tsync_blink && !during.tsync();
			boolean warn = !chargeOK(!settings);
			bw.set_bitmap(tsyncIcon,iconRsc,bw.moRed(warn), vis, !warn);
			// Outside the settings screens the icon is padded and switched with VisibleGone; on
			// them Visible is used instead.
			if (settings) {
				util_base.setPadding(tsyncIcon,pad_right,12,5,0);
				util_base.VisibleGone(loc_fA,R.id.disp_tsync_icon,vis);
				}
			else util_base.Visible(loc_fA,R.id.disp_tsync_icon,vis);
			}
		}

	public static void TSyncIcon(Activity loc_fA,int pad_right) {
		// Registered only when timed sync is on and an alarm is pending.
		boolean register = profile.tsync.t_on && profile.tsync.nextAlarm !=0;
		TSyncIcon_Active(loc_fA,register,pad_right);
		}

	public static void TSyncIcon(Activity loc_fA) { TSyncIcon(loc_fA,0); }

	public static void DispSyncMode(datastore ds) {
		ActiveTextCol(Vo_(ds.set_mode),util_base.SyncModeStr(ds),ds.Accessible());
		}

	/**
	 * Moves millis to the next moment inside the weekday mask and the daily minute window. When
	 * tsync_detail holds, millis comes back unchanged. An empty mask, or equal non-zero start and
	 * end, gives 0.
	 */
	public static long tsync_next(long millis, boolean inline) {
		syTime t = new syTime();
		t.set(millis);

		if (!util_tsync.tsync_detail(t,inline)) {
			tsyncParams tParams = util_tsync.tParams(inline);
			byte bits = tParams.weekdayMask;
			int  low = tParams.startTime, high = tParams.endTime;

			if (bits==0) return 0;
			if (high==low && low!=0) return 0;

			int mins = t.MinsD();
			boolean WkDayOK = util_tsync.WkDayOK(t,bits);
			if (WkDayOK) {
				// For a window whose end is after its start, an early time moves to the start and
				// a late time to the next allowed day. E.g. 480 to 1020 (08:00 to 17:00) at 1110
				// (18:30) goes to the next allowed weekday at 08:00.
				if (high>low) {
					if (mins<low) mins = low;
					if (mins>high) WkDayOK = false;
					}
				else {
					// For a window across midnight, or one with end 0, a time between end and
					// start moves to the start. E.g. 22:00 to 06:00 at 12:00 becomes 22:00 the
					// same day, while 03:00 stays.
					if ((high==0 || mins>high) && mins<low) mins = low;
					}
				}
			if (!WkDayOK) {
				do { t.monthDay_inc(); }
				while (!util_tsync.WkDayOK(t,bits));
				// On a later day the time is the window start, except for a window across
				// midnight, which is already open from 00:00.
				mins = high==0 || high>low ? low : 0;
				}
			t.hms(mins/60,mins % 60,0);
			millis = t.toMillis_DST();
			}

		return millis;
		}

	public static String aInfo(long a0_in, long a1_in) {
		String a0_TS = util_time.LDateTime(a0_in,true);
		if (a1_in!=0 && a1_in!=a0_in) a0_TS += " / "+util_time.LDateTime(a1_in,true);
		return a0_TS;
		}

	/**
	 * Picks the next alarm in the units of util_base.NowMin. Mode 6 starts from now+offs, mode 7
	 * from the profile's nextAlarm, and other modes from profile.NXA_Read(). The value is kept
	 * when it lies in (now, now+offs], or equals now for an interval; otherwise now+offs is used.
	 * tsync_next then moves the result into the allowed window.
	 */
	public static long CalcAlarm(long offs, boolean interval, boolean inline, int _mode) {
		String S_func = TAG_S("CalcAlarm")+" "+setup.pkgName;
		long
			now = util_base.NowMin(), alarm_next = now+offs,
			alarm = (_mode==6 ? alarm_next
			: _mode==7 ? profile.tsync.nextAlarm
			: profile.NXA_Read()) * 60000L / 60000L;

		// A past interval alarm advances by whole periods beyond now: now 1000, alarm 940 and offs
		// 25 give 940+(60/25+1)*25 = 1015, which is within 1025 and kept.
		if (interval && alarm>0 && alarm<now) alarm += ((now-alarm)/offs+1)*offs; // search for next

		alarm = interval && alarm==now ? alarm
			: alarm > now && alarm <= alarm_next ? alarm
			: alarm_next;
		return tsync_next(alarm,inline);
		}

	/**
	 * Both label columns take the wider of the "last" and "next" labels at text size 12, plus 15.
	 */
	public static void LN_Needs(Activity loc_fA) {
		int width = util_base.Max(util_base.GetTxtWidth(util_base.RS(R.string.tsync_last),12),
			util_base.GetTxtWidth(util_base.RS(R.string.tsync_next),12))+15;
		util_base.setW(util_base.V_(loc_fA,R.id.tsync_time_last_txt),width);
		util_base.setW(util_base.V_(loc_fA,R.id.tsync_time_next_txt),width);
		}

	/**
	 * Fills the last and next sync lines. The last line gets the trigger in parentheses when the
	 * last alarm differs from the profile's or came from push or observation. It is red after an
	 * error outside the inline view, blue inline with dispLast, and black otherwise. The next line
	 * shows the battery text in red when a regular view fails the charge check.
	 */
	public static void LastNext(Activity loc_fA, long alarm, boolean inline, boolean showDate, boolean forceDate) {
		if (loc_fA==null) return;
		boolean session = during.session();
		boolean dispLN = true;
		boolean running = session && !during.init() && !during.special();

		tsyncParams tParams = util_tsync.tParams(inline);
		String sLast = util_tsync.NextTimeStr("",true,false,tParams.t_on,true,true,0L,inline,running && inline);
		if (util_tsync.lastAlarm!=0 && (util_tsync.lastAlarm!=profile.tsync.lastAlarm
			|| util_tsync.lastAlarm==util_tsync.lastPushSync || util_tsync.lastAlarm==util_tsync.lastObsvSync)) {
			sLast = sLast+"  "+util_base.Parans(util_tsync.lastAlarm==util_tsync.lastObsvSync ? setup.tsync_obsvMode
				: util_tsync.lastAlarm==util_tsync.lastPushSync ? setup.tsync_pushMode : setup.tsync_manuMode);
			}

		int colNext = Color.BLUE;
		int colLast;
		if (!inline && util_tsync.lastError!=0) colLast = Color.RED;
		else if (tParams.dispLast && inline) colLast = Color.BLUE;
		else colLast = Color.BLACK;

		TextView tLast = util_base.TV_(loc_fA,R.id.tsync_time_last_txt);
		util_disp.ActiveCol(tLast,true,false,colLast);
		if (util_base.is_fr() && tLast!=null) tLast.setTextSize(10.0F);
		ActiveTextCol(loc_fA,R.id.tsync_time_last,sLast,true,colLast);

		boolean regular = !inline && !running;
		String sNext;
		if (regular && !chargeOK(inline)) {
			sNext = BattTxt(inline,true);
			colNext = Color.RED;
			}
		else {
			long details_alarm = tParams.details ? alarm : 0L;
			boolean timed = tParams.t_on && alarm>=0 && (setup.isPRO() || setup.isCAL());
			// The plain date-time form is used when an alarm exists with showDate and timing on,
			// when forceDate is set with timing on, or when tsync_detail is false for the alarm;
			// otherwise NextTimeStr builds the text.
			if (!(alarm>0 && showDate && timed || !util_tsync.tsync_detail(alarm,true) || forceDate && timed))
				sNext = util_tsync.NextTimeStr("",true,true,timed,false,true,details_alarm,inline,running);
			else sNext = util_time.LDateTime(alarm,tzParams.dt_SP);

			boolean is_obsv = profile.is_obsv();
			boolean is_push = !util_perm.Denied_SMS_recv() && profile.is_push();
			// Extra modes are added unless a sync is running or none of timed, observe and push
			// applies; with timing they follow the time after "  +  ", and without it they replace
			// the time.
			boolean extra = !((!timed && !is_obsv && !is_push) || running);
			if (extra) {
				String sep = "";
				String sObsv = is_obsv ? util_base.RS(R.string.osync_title) : "";
				String sPush = is_push ? util_base.RS(R.string.psync_title) : "";
				if (is_obsv || is_push) sep = "  +  ";
				String sModes = util_base.Combine(sObsv,"  +  ",sPush);
				if (timed) sNext = sNext+sep+(is_obsv && is_push ? "Obsv + Push" : sModes);
				else sNext = sModes;
				}
			if (tParams.dispLast || !inline) colNext = Color.BLACK;
			// A regular view with no sync mode at all shows the next line in red.
			if (regular && !extra) colNext = Color.RED;
			}
		util_disp.ActiveCol(util_base.TV_(loc_fA,R.id.tsync_time_next_txt),true,false,colNext);
		ActiveTextCol(loc_fA,R.id.tsync_time_next,sNext,true,colNext);

		// Inline stores the text for Popper; otherwise the block is hidden unless hidden.DILN or
		// profile.is_last_next() holds, and the labels are sized when shown.
		if (inline) tmp_sNext = sNext;
		else {
			if (!hidden.DILN && !profile.is_last_next()) dispLN = false;
			util_base.VisibleGone(loc_fA,R.id.last_next_block,dispLN);
			util_base.VisibleGone(loc_fA,R.id.last_next_line,dispLN);
			if (dispLN) LN_Needs(loc_fA);
			}
		}

	public static void StopTSync() { StopService(setup.tsync_class); }

	/**
	 * Needs the app context set by init; failures to stop the service are logged.
	 */
	private static void StopService(Class<?> cl) {
		Context appContext = util_base.appContext;
		String S_func = TAG_S("StopService");
		util_base.Log_t(S_func,util_base.Bo("context",appContext!=null)+" / "+util_base.Ass("cl",cl));
		if (appContext!=null && cl!=null) {
			try {
				appContext.stopService(new Intent(appContext,cl));
				}
			catch (Exception e) { util_base.Log_t(S_func,debug_calls.stackTrace(e)); }
			}
		}

	/**
	 * Error colour while a session, a pending run or a widget update is active, except during init
	 * and log sending.
	 */
	public static int DuringRed() {
		return util_base.ColE((during.session() || enabled.wantToRun || during.widget()) && !during.init() && !during.sendLogs);
		}

	public static void DuringInit(Activity loc_fA) { new ok_finish(loc_fA,R.string.during_init); }
	public static void DuringSync(Activity loc_fA) { new ok_finish(loc_fA,R.string.during_session); }

	private static String PP(int R_string) { return "  "+util_base.Parans(util_base.RS(R_string)); }

	/**
	 * When the regular and extended next-time texts agree, one line is shown, labelled by whether
	 * timed sync runs or no session exists; otherwise both lines are shown, each with its own
	 * label.
	 */
	public static String NxsLog() {
		String sNext = util_tsync.NextTimeStr(true,false);
		String sNextExt = util_tsync.NextTimeStr(true,true);
		String manu = PP(R.string.tsync_title_manu);
		String ext = PP(R.string.tsync_title_ext);
		return util_base.eq(sNext,sNextExt)
			? sNext+(during.tsync() || !during.session() ? ext : manu)
			: sNext+manu+"\n"+sNextExt+ext;
		}

	public static void DoTSync(int pad_right) {
		Activity loc_fA = util_base.validActivity();
		TSyncIcon(loc_fA,pad_right);
		}

	/**
	 * Centres a block 320 wide: a width of 480 leaves 80 on the left, and 320 or less leaves 0.
	 */
	public static int LeftBlk(Activity loc_fA) {
		int disp_width = util_base.MyWidth(loc_fA);
		int left_gap = disp_width > 320 ? (disp_width-320)/2 : 0;
		return left_gap;
		}

	public static boolean IsTablet(Activity loc_fA) {
		return util_base.MyWidth(loc_fA)>640;
		}

	public static ImageView ImgView(Activity loc_fA) {
		ImageView img = new ImageView(loc_fA);
		img.setLayoutParams(util_base.wwLayout);
		return img;
		}

	public static ImageView ImgView(Activity loc_fA, int id) {
		ImageView img = ImgView(loc_fA);
		if (img!=null) img.setImageResource(id);
		return img;
		}

	public static ImageButton ImgButton(Activity loc_fA, int R_drawable) {
		ImageButton img = new ImageButton(loc_fA);
		img.setLayoutParams(util_base.wwLayout);
		util_base.setImage(img,R_drawable);
		util_base.setColorBG(img,Color.TRANSPARENT);
		return img;
		}

	/**
	 * The provisioning download root is used only with useProv, provisioning on, no beta build and
	 * a non-empty dl value, and the flag reports that choice; otherwise setup.downloadURL is the
	 * root.
	 */
	private static String downloadRoot(boolean useProv,BOOL loc_check_provisioning) {
		loc_check_provisioning.flag = false;
		String loc_Dst = "";
		if (useProv && profile.isProvisioning && !hidden.beta()) {
			provisioning pi = provisioning.get(uiapp.du);
			if (pi!=null && !util_base.empty(pi.dl)) {
				loc_Dst = pi.dl; loc_check_provisioning.flag = true;
				}
			}
		if (util_base.empty(loc_Dst)) loc_Dst = setup.downloadURL;
		return loc_Dst;
		}

	public static String DownloadPath(int loc_version) { return DownloadPath(loc_version,null,true); }

	public static String DownloadPath(int loc_version,String loc_file,boolean useProv) {
		BOOL loc_check_provisioning = util_base.Bool();
		String
			loc_Dst = downloadRoot(useProv,loc_check_provisioning),
			loc_dl_dir = loc_check_provisioning.flag ? "" :
				(util_base.empty(loc_file) ? util_base.ConcatPaths("android",util_base.VNrStr(loc_version)) : util_base.ConcatPaths("dl.php",loc_file));
		return util_base.ConcatPaths(loc_Dst,loc_dl_dir);
		}

	/**
	 * With onlyDownload the APK name is chosen: a package under the prefix checked below gets
	 * "-<rest>" before ".apk", and other packages get the higher-SDK or low-provisioning variant.
	 * only_display opens the document without downloading; otherwise the full URL is handed to the
	 * downloader.
	 */
	public static void DoDownload(Activity loc_fA,int loc_version, String loc_file, boolean loc_PRO, boolean onlyDownload, boolean only_display) {
		String app_name = util_base.RS(R.string.doc_dl_file);
		if (onlyDownload) {
			app_name = setup.ApkName(loc_PRO);
			String pkg_name = null;
			if (util_base.SameBegin(setup.pkgFull,"com.syncml.oracle.")) pkg_name = util_base.CutBegin(setup.pkgFull,"com.syncml.oracle.");
            if (util_base.empty(pkg_name)) {
				if (higher_sdk()) app_name = setup.Apk14(loc_PRO);
                else if (prov_low()) app_name = setup.Apk3(loc_PRO);
            } else app_name = util_base.Replace(app_name,".apk", "-"+pkg_name+".apk");
			}
		downloader loc_downloader = new downloader(loc_fA,app_name,onlyDownload);
		if (only_display) loc_downloader.display_doc();
		else {
			String Dst_full = util_base.ConcatPaths(DownloadPath(loc_version,loc_file,onlyDownload),app_name);
			util_base.Log_t("DoDownload",util_base.Apo("u",Dst_full));
			loc_downloader.execute(new String[]{Dst_full});
			}
		}

	/**
	 * Keeps the next check day in memory and in cku.txt.
	 */
	public static void AdaptUpd(int chkUpdateDay) {
		setup.chkUpdateDay = chkUpdateDay;
		util_base.VA_Write("cku.txt",""+chkUpdateDay);
		}

    // cuts a trailing " (n)"
    private static String PeelN(String loc_st) {
        // Cuts at the first " (i)" found for i from 0 to 19, counting only matches after position
        // 0: "Work (2)" gives "Work", and a name without such a suffix is returned unchanged.
        for (int i=0; i<20; i++) {
            int firstFnd = util_base.IndexOf(loc_st," "+util_base.Parans(i));
            if (firstFnd>0) { loc_st = util_base.SubStr(loc_st,0,firstFnd); break; }
            }
        return loc_st;
        }

    /**
     * Deletes the account's datastores rows first, then the account row itself.
     */
    public static void DeleteDBProfile(int loc_account_id, String loc_prof, boolean dbg) {
        final String S_func = TAG_S("DeleteDBProfile");

        ContentResolver CR = util_base.appResolver;

        Uri uri = util.Datastores_URI();
        int rowsDeleted = CR.delete(uri, util_base.Apo("account",loc_account_id),null);
        if (dbg) util_base.Log_t(S_func,"delete DS: "+util_base.n_(rowsDeleted)+" / "+util_base.Apo(loc_prof));

        uri = Uri.withAppendedPath(util.Accounts_URI(), ""+loc_account_id);
        rowsDeleted = CR.delete(uri, null,null);
        if (dbg) util_base.Log_t(S_func,"delete AC: "+util_base.n_(rowsDeleted)+" / "+util_base.Apo(loc_prof));
        }

    /**
     * Deletes each account row whose name matches ignoring case and whose provider column
     * (non-zero for provisioned) agrees with with_peel. with_peel also strips a " (n)" suffix, so
     * "Work (2)" deletes a provisioned "Work".
     */
    public static void DeleteDBProfile(String loc_prof, boolean with_peel, boolean dbg) {
        final String S_func = TAG_S("DeleteDBProfile");
        if (with_peel) loc_prof = PeelN(loc_prof);
        if (dbg) util_base.Log_t(S_func,"n "+util_base.Apo("name",loc_prof));

        cur_util cur = new cur_util(Accounts_URI(),Accounts_PROJ,null);
        while (cur.CStep()) {
            int loc_account_id = cur.DatI("_id");
            boolean SyProv = cur.DatI(1)!=0;
            if (with_peel != SyProv) continue;
            if (!util_base.eqIgnore(cur.Dat("name"),loc_prof)) continue;
            DeleteDBProfile(loc_account_id,loc_prof,dbg);
            }
        }

	/**
	 * Deletes provider rows that no account refers to, then the app's own accounts (provider 0)
	 * whose name isn't in lActive. A name leaves lActive on its first match, so a second account
	 * row with the same name is deleted.
	 */
	public static void DeleteUnusedProviders(list_STR lActive) {
		final String S_func = TAG_S("DeleteUnusedProviders");

		ContentResolver CR = util_base.appResolver;

		Uri provides_uri = Providers_URI(),
			accounts_uri = Accounts_URI();
		cur_util cur_pr = new cur_util(provides_uri,Providers_PROJ,null);

		while (cur_pr.CStep()) {
			String prID = cur_pr.Dat(0);

			String where_prov = util_base.Ass("provider",prID);
			cur_util cur_ac = new cur_util(accounts_uri,Accounts_PROJ,where_prov);
			if (cur_ac.cnt==0) {
				Uri provider_uri = Uri.withAppendedPath(provides_uri, prID);
				CR.delete(provider_uri, null,null);
				}
			cur_ac.CClose();
			}

		String prov_item = util_base.Ass("provider",0L);
		cur_util cur_ac = new cur_util(accounts_uri,Accounts_PROJ,prov_item);
		while (cur_ac.CStep()) {
			String acID = cur_ac.Dat(0);
			String accName = cur_ac.Dat(2);
			if (lActive.fnd(accName)) lActive.remove(accName);

			else {
				Uri account_uri = Uri.withAppendedPath(accounts_uri, acID);
				int rowsDeleted = CR.delete(account_uri, null,null);
				util_base.Log_t(S_func,"delete "+util_base.Ass("AC",acID)+" "+util_base.Apo(accName)+": "+util_base.n_(rowsDeleted));
				}
			}
		}

    /**
     * Deletes the current profile, switches to profile 0 and clears fpa.txt.
     */
    public static void DeleteProvProfile() {
        profile.DeleteProfile(profile.curProfile);
        util_divers.SetProfile_byID(0,false);
        util_base.VA_PWrite("fpa.txt","");
        }

    public static int NProvProfiles() { return DeleteProvProfiles(false); }

    /**
     * Walks all profiles from ID -2 through profile.Profile, which advances profID. Names of
     * non-provisioned profiles are collected in lActive; provisioned ones are counted when del is
     * false, or deleted with their table rows and counters when del is true. Returns 0 when the
     * profiles can't be opened.
     */
    public static int DeleteProvProfiles(boolean del) {
        list_STR lActive = new list_STR();
        if (profile.OpenProfiles()!=0) return 0;

        INT profID = util_base.Int(-2);
        int ret = 0;
        while (true) {
            KeyH fKey = profile.Profile(profID);
            if (fKey==util_base.KeyH_UNDEF) break;

            String name = uiapp.du.GetStr("profileName");
            boolean prov = profile.IsProvisioning(fKey);
            int keyID = uiapp.du.GetKeyID();
            uiapp.du.CloseKey();
            if (!prov) {
                if (!util_base.empty(name)) lActive.insertUnique(util_base.Str(name));
                continue;
                }

            if (!del) // only count
                { ret++; continue; }

            if (util_base.empty(name)) continue;

            util.DeleteDBProfile(name,true,false);
            profile.DeleteProfile(keyID);
            actives.Cnt_Del(name);
            }

        if (del) {
            setup.any_off = profile.Settings_Any_Off();
            profile.Save_BFI();
            DeleteUnusedProviders(lActive);
            }
        // ret is counted only without del, so a deleting call and a count of 0 both reset the
        // license and provisioning state; daysLeft becomes -1 only when deleting.
        if (ret==0) {
            license.set("","",true);
            profile.isProvisioning = false;
            license_ops.UpdateLicense(false);
            profile.proLi = null;

            if (del) license.daysLeft = -1;
            }

        return ret;
        }

    /**
     * Sets one column of a providers row ('p') or an accounts row (any other mode) by ID and
     * returns the updated row count.
     */
    private static int DelV(char mode, String id, String key, String val) {
        ContentValues values = new ContentValues();
        values.put(key, val);

        Uri update_uri = mode=='p' ? Providers_URI() : Accounts_URI(), uri = Uri.withAppendedPath(update_uri, id);

        ContentResolver CR = util_base.appResolver;
        int rslt = CR.update(uri, values, null, null);
        util_base.Log_t("DelV",util_base.Apo("mode",mode)+" "+util_base.Ass("id",id)+" / "+util_base.Ass("key",key)+" / "+util_base.Ass("rslt",rslt));

        return rslt;
        }

	private static int DelLic(String id) { return DelV('p',id,"licensecode",""); }
	private static int DelPwd(String id) { return DelV('a',id,"pw",""); }
	private static int DelUpd(String id) { return DelV('a',id,"upd","0"); }

	/**
	 * Copies license text and code from the provider row into the license store, then blanks the
	 * row's licensecode; chgLicense records whether either value changed. Column 5 is returned and
	 * becomes the profile prefix.
	 */
	private static String LicenseProv(int providerID) {
		String loc_lic_old = license.Text_prov(true),
		 loc_lcode_old = license.Code_prov(true), loc_prov = "";

		Uri uri = Uri.withAppendedPath(Providers_URI(), ""+providerID);
		cur_util cur = new cur_util(uri,Providers_PROJ,null);
		while (cur.CStep()) {
			String loc_lic = cur.Dat(3),
				   loc_lcode = cur.Dat(4);
			loc_prov  = cur.Dat(5);
			license.setText(loc_lic,true);
			if (!util_base.empty(loc_lcode))  license.setCode(loc_lcode,true);
			DelLic(""+providerID);
			}
		profile.chgLicense = !util_base.eq(license.Text(true),loc_lic_old) || !util_base.eq(license.Code(true),loc_lcode_old);
		return loc_prov;
		}

	/**
	 * Sorts profile names into lNew for provisioned and lPrev for other profiles, each keeping its
	 * key ID.
	 */
	private static void GetPNames(list_STR lPrev, list_STR lNew) {
		INT profID = util_base.Int(-2);
		while (true) {
			KeyH fKey = profile.Profile(profID);
			if (fKey==util_base.KeyH_UNDEF) break;
			list_STR l = profile.IsProvisioning(fKey) ? lNew : lPrev;
			l.insert(util_base.StrI(uiapp.du.GetStr("profileName"),uiapp.du.GetKeyID(),true));
			uiapp.du.CloseKey();
			}
		}

	/**
	 * Picks the lowest of "name", "name (2)", … not used in lPrev. If that one isn't already in
	 * lNew, a higher-numbered name that is in lNew is reused when one is found below 20; otherwise
	 * the free name stays. E.g. lPrev empty and lNew holding "Work (3)": "Work" is free but not in
	 * lNew, so "Work (3)" is chosen.
	 */
	public static void PChk(STR name, list_STR lPrev, list_STR lNew) {
		String propName = name.v;
		int i = 0;
		boolean prevFnd, newFnd;
		do {
			if (++i>1) propName = name.v+" "+util_base.Parans(i);
			prevFnd = lPrev.fnd(propName);
			newFnd = lNew.fnd(propName);
			} while (prevFnd);
		if (!newFnd) {
			String newName = name.v;
			do {
				if (i>=20) { name.v = propName; return; }
				if (++i>1) newName = name.v+" "+util_base.Parans(i);
				} while (!lNew.fnd(newName));
			propName = newName;
			}
		name.v = propName;
		}

	/**
	 * Deletes datastores rows whose account ID is not in accs, unless column 14 marks the row as
	 * sealed.
	 */
	private static void ChkDSValid(list_STR accs) {
		Uri update_uri = Datastores_URI();
		cur_util cur = new cur_util(update_uri,Datastores_PROJ,null);
		while (cur.CStep()) {
			String daID   = cur.Dat(0),
				   acc    = cur.Dat(1);
			boolean sealed = cur.DatBo(14),
				found = accs.fnd(acc);
			
			boolean valid = sealed || found;
			if (!valid) {
				Uri uri = Uri.withAppendedPath(update_uri, daID);
				util_base.appResolver.delete(uri,null,null);
				}
			}
		}

	/**
	 * Looks for a provisioned profile with exactly this name; its key ID is written to pID only
	 * when found.
	 */
	private static boolean Fnd_Prov(String pNam, INT pID) {
		INT profID = util_base.Int(-2);
		boolean fnd = false;
		int loc_pID = 0;
		while (true) {
			KeyH fKey = profile.Profile(profID);
			if (fKey==util_base.KeyH_UNDEF) break;
			boolean prov = profile.IsProvisioning(fKey);
			String name = uiapp.du.GetStr("profileName");
			loc_pID = uiapp.du.GetKeyID();
			uiapp.du.CloseKey();
			fnd = prov && util_base.eq(name,pNam);
			if (fnd) break;
			}
		if (fnd) pID.i = loc_pID;
		return fnd;
	}

	/**
	 * Applies the provisioning accounts table to the stored profiles. Returns -1 when profiles
	 * can't be opened or reopened, 0 on custom.an1X(), and otherwise the ID of a newly created
	 * profile or -1. prov_fnd reports whether a provisioned profile was found or created.
	 */
	private static int AddAdaptProfiles(BOOL prov_fnd) {
		final String S_func = TAG_S("AddAdaptProfiles");
		final boolean dbg = enabled.provisioningDbg;
		boolean ins = false;

		prov_fnd.flag = false;
		if (profile.OpenProfiles()!=0) return -1;

		if (custom.an1X()) return 0;

		list_STR lPrev = new list_STR(), lNew = new list_STR();
		GetPNames(lPrev,lNew);

		list_STR lActive = new list_STR();

		cur_util cur = new cur_util(Accounts_URI(),Accounts_PROJ,null);
		int pID = -1;
		boolean fnd = false,
			adapted = false,
			delDone = false;
		// only the first provisioned account that needs an update is processed
		while (cur.CStep()) {
			String accountID = cur.Dat(0);
			// Each account ID reached is collected, and ChkDSValid keeps datastores only for these
			// IDs.
			lActive.insert(accountID);

			int j = cur.DatI(1);
			String pw = cur.Dat(5);
			// A stored password is blanked in the table for every account row, provisioned or not;
			// the local pw keeps the value for the profile.
			if (!util_base.empty(pw)) DelPwd(accountID);
			// Column 1 is the provider ID; 0 marks the app's own accounts, which are skipped here.
			if (j==0) continue;

			// Column 12 is the update code: any positive value is cleared in the table. 1 sets
			// ins, which also applies the timed-sync and Wi-Fi values below. 3 sets chg, which
			// GetProvDS gets as its mask change.
			int k = cur.DatI(12);
			boolean upd = k>0;
			if (upd) DelUpd(accountID);
			if (k==1) ins = true;
			boolean chg = k==3;
			util_base.Log_t(S_func,util_base.Ass("updI",k)+" / "+util_base.Bo("upd",upd)+" "+util_base.Bo("ins",ins)+" "+util_base.Bo("chg",chg));

			STR pNam = util_base.Str(cur.Dat(2));
			PChk(pNam,lPrev,lNew);

			String url = cur.Dat(3);
			String usr = cur.Dat(4);
			int syncmlVersion = cur.DatI(6);
			boolean ignoreSSL = cur.DatBo(7);
			boolean legacyMode = cur.DatBo(8);
			boolean altModel   = cur.DatBo(9);
			boolean oracleStatus = cur.DatBo(10);
			int maxMsgSize = cur.DatI(11);
			String syncStr = cur.Dat(13);
			int actives_v = profile.actives_v.i;
			if (!util_base.empty(syncStr)) actives_v = util_base.atoi(syncStr);

			int tMins_V = cur.DatI(14),
				tMins_E = cur.DatI(15),
				tMins_Max = util_base.Max(tMins_V,tMins_E);

			boolean b_att_to_cli = cur.DatBo(16);
			boolean b_att_to_srv = !util_base.is_0(cur.Dat(17));
			boolean b_usr_as_org = cur.DatBo(18);
			boolean b_logging = cur.DatBo(19);
			boolean b_setFiles = !util_base.is_0(cur.Dat(20));
			int tsyncDefs = cur.DatI(21);
			// Column 21 packs the weekday mask in its low 7 bits and the details flag in bit 0x80:
			// 0x9F gives mask 0x1F with details on.
			byte t_startMask = (byte) (tsyncDefs & 0x7f);
			boolean t_details = (tsyncDefs & 0x80) != 0;
			int tInvisFlags = cur.DatI(22);

			int pFlags = cur.DatI(23);
			int tFlags = cur.DatI(24);

			String wifi_ssid = cur.Dat(25),
				wifi_P = cur.Dat(26);

			if (dbg) util_base.Log_t(S_func,util_base.Bo("setFiles",b_setFiles)+" / "+util_base.Apo(pNam)+" / "+util_base.HexStr_0x(t_startMask,2)+" / "+util_base.Bo(t_details));
			// The name leaves lNew so that the cleanup after the loop doesn't delete this profile.
			STR v = lNew.fnd_value(pNam); if (v!=null) lNew.remove(v);

			INT prNr = util_base.Int();
			fnd = Fnd_Prov(pNam.v,prNr);
			prov_fnd.flag = fnd;
			if (dbg) util_base.Log_t(S_func,util_base.Apo("pNam",pNam)+" / "+util_base.Bo("fnd",fnd)+" / "+util_base.Bo("prov_fnd",prov_fnd)+" / "+util_base.Ass("pID",prNr));

			// Without an SSID in the table, the saved one is used with a "-" prefix, which makes
			// wifiOn false below.
			if (util_base.empty(wifi_ssid)) {
				wifi_ssid = util_base.VA_PReadP("wla.txt",prNr.i);
				if (!util_base.SameBegin(wifi_ssid,"-")) wifi_ssid = "-"+wifi_ssid;
				}
			// An empty Wi-Fi password is stored as "x"; otherwise keystore_ops encrypts it.
			String wifi_P_enc = util_base.empty(wifi_P) ? "x" : keystore_ops.try_encrypt_RSA(wifi_P,uiapp.du);

			if (dbg) util_base.Log_t(S_func,util_base.Bo("fnd",fnd)+" / "+util_base.Bo("upd",upd)+" / "+util_base.Bo("prov_fnd",prov_fnd));
			// prov_fnd.flag equals fnd at this point, so an existing profile is skipped exactly
			// when no update is pending.
			if (fnd && (!upd || !prov_fnd.flag)) {
				if (dbg) util_base.Log_t(S_func,util_base.Bo("fnd",fnd)+" / "+util_base.Bo("upd",upd)+" / "+util_base.Bo("prov_fnd",prov_fnd)+" => continue");
				ins = false;
				continue;
				}

			String prefix = LicenseProv(j);

			// A locally saved user suffix, if any, is appended after a space to the provisioned
			// user.
			String usr_cur = util_base.CutSP(util_base.USR_Read());
			if (!util_base.empty(usr_cur)) usr_cur = " "+usr_cur;

			if (usr!=null) {
				profile.serverUsr_cut = usr;
				profile.serverUsr = usr+usr_cur;
				}

			if (!util_base.empty(pw)) profile.serverP_x = pw;

			profile.GetProfileFlags(0);
			profile.GetTranspFlags(0);
			profile.serverURL = url;
			profile.transpUsr = ""; profile.transpP_x = "";
			profile.isProvisioning = true;
            profile.ignore_SSL = ignoreSSL;
			profile.legacy = legacyMode;
            profile.useAltModel = altModel;
			profile.useAltDeviceID = true;
			profile.oracleStatus = oracleStatus;

            profile.maxMsgSize = maxMsgSize;
            profile.actives_v.i = actives_v;
			profile.syncAttToCli = b_att_to_cli;
			profile.syncAttToSrv = b_att_to_srv;
			profile.usr_as_org = b_usr_as_org;
			profile.logging = b_logging;
			profile.setFiles = b_setFiles;
			profile.invisFlags = tInvisFlags;
			profile.prefix = prefix;

			// Timed-sync and Wi-Fi values are taken from the table only for update code 1; the
			// daily window becomes 0 to 0 and the charge threshold 0.
			if (ins) {
				profile.tsync.t_mins = tMins_Max;
				profile.tsync.t_on = tMins_Max > 0;
				profile.tsync.t_minsLow = tMins_E;
				profile.tsync.weekdayMask = t_startMask;
				profile.tsync.details = t_details;
				profile.tsync.startTime = 0;
				profile.tsync.endTime = 0;
				profile.tsync.chargeLevel = 0;

				profile.wifiOn = !util_base.SameBegin(wifi_ssid,"-");
				profile.wifiName = wifi_ssid;
				profile.wifiP_x = wifi_P_enc;
				}

			// Table flags are OR-ed into the current flags, so provisioning can only add flag
			// bits.
			if (pFlags!=0) {
				int flag0 = profile.ProfileFlags();
				if (dbg) util_base.Log_t(S_func,"f/pFlags "+util_base.HexStr_0x(flag0)+" / "+util_base.HexStr_0x(pFlags));
				profile.GetProfileFlags(flag0|pFlags);
				}
			if (tFlags!=0) {
				int flag0 = profile.TranspFlags();
				if (dbg) util_base.Log_t(S_func,"f/tFlags "+util_base.HexStr_0x(flag0)+" / "+util_base.HexStr_0x(tFlags));
				profile.GetTranspFlags(flag0|tFlags);
				}

			KeyH loc_fKey;
			// An existing profile is updated in place. Otherwise it is created with the table
			// password and the profiles are reopened, and a successful creation makes its ID the
			// return value.
			if (fnd) {
				loc_fKey = profile.Profile(prNr);
				profile.UpdateProfileData(loc_fKey,pNam.v,syncmlVersion);
				pID = -1;
				}
			else {
				profile.serverP_x = pw;
				short rslt = profile.CreateProfile(pNam.v,syncmlVersion,false,false,prNr);
				short rslt2 = profile.OpenProfiles();
				prov_fnd.flag = true;
				if (rslt2!=0) { cur.CClose(); return -1; }
				if (rslt!=0) {
					pID = -1;
					loc_fKey = null;
					}
				else {
					pID = prNr.i;
					loc_fKey = profile.Profile(prNr);
					if (loc_fKey != util_base.KeyH_UNDEF) fnd = true;
					else pID = -1;
					}
				}
			// The datastore settings go into the profile's "targets" key, with update code 1
			// acting as the mode change.
			if (fnd) {
				if (uiapp.du.OpenKeyByPath(loc_fKey, "targets") == 0) {
					KeyH loc_targets = new KeyH(uiapp.du.fKey);
					GetProvDS(loc_targets, accountID,prNr.i,ins,chg);
					uiapp.du.CloseKey(loc_targets);
					}
				uiapp.du.CloseKey(loc_fKey);
				}
			if (dbg) util_base.Log_t(S_func,util_base.A0x("transpFlags (again)",profile.TranspFlags()));
			// These fields are set again just before saving, so the saved profile carries the
			// table values whatever the calls above did to the globals.
			profile.maxMsgSize = maxMsgSize;
            profile.actives_v.i = actives_v;
			profile.tsync.t_minsLow = tMins_E;
			profile.invisFlags = tInvisFlags;
			profile.prefix = prefix;

			// SaveDS works on the current profile, so another profile is made current around the
			// call and the previous ID and name are restored afterwards.
			boolean curAct = prNr.i == profile.curProfile;
			profile.VA_SaveProfile(prNr.i,curAct);
			int sv_curProfile = profile.curProfile; String sv_pNam = profile.pName;

			if (!curAct) {
				profile.curProfile = prNr.i;
				profile.pName = pNam.v;
				}

			actives.SaveDS(true,false);

			if (!curAct) {
				profile.curProfile = sv_curProfile;
				profile.pName = sv_pNam;
				}
			adapted = true;
			cur.CClose();
			// Only the first provisioned account that needs work is applied per call.
			break;
			}

		int first_new = pID;

		if (dbg) util_base.Log_t(S_func,"before ChkDSValid");
		ChkDSValid(lActive);

		// Provisioning is on, but no provisioned profile was found or created, so the current
		// provisioning profile is deleted below.
		if (first_new==-1 && !fnd && profile.isProvisioning) { delDone=true; }

		if (dbg) util_base.Log_t(S_func,util_base.Ass("pp",first_new)+" / "+util_base.Bo("fnd",fnd)+" / "+util_base.Bo("prov",profile.isProvisioning)+": "+util_base.Bo("delDone",delDone));

		lNew.disp(S_func);

		// Without a found profile, provisioned profiles still listed in lNew, other than the
		// current one, are deleted.
		if (!fnd) {
			STR pNam = lNew.fndI(profile.curProfile);
			if (dbg) util_base.Log_t(S_func,util_base.Ass("v",pNam));
			if (pNam !=null) lNew.remove(pNam);
			profile.DeleteProfiles(lNew);
			}
		if (delDone) DeleteProvProfile();

		// Recounting resets the license and provisioning state when no provisioned profile is
		// left.
		NProvProfiles();

		// After any change the active flags are written to ads.txt through both writers.
		if (adapted || delDone) {
			setup.ask_again(false);
			util_base.VA_WriteL("ads.txt",profile.actives_v.i);
			util_base.VA_PWrite("ads.txt",profile.actives_v.i);
			}
		return pID;
		}

	/**
	 * Builds the datastores row for datastore i from its profile subkey (i+1001). A null cursor
	 * builds a new row. Returns null if a given cursor has no row, if the subkey can't be opened,
	 * or if every compared column already matches.
	 */
	private static ContentValues PrepFields(KeyH loc_fKey, int i, cur_util cur,String acc) {
		if (cur!=null && !cur.ok()) return null;

		int key = i+1001;
		if (uiapp.du.OpenSubkey(loc_fKey, key) != 0) return null;

		String dsName = datastore.fDB[i].dsName;
		String remotePath = uiapp.du.GetStr("remotepath");
		String mime;
		// Mime types for datastores 0, 1 and 3; the others get "<default>".
		switch (i) {
			case 0:
				mime = "text/x-vcard text/vcard";
				break;
			case 1:
				mime = "text/x-vcalendar text/calendar";
				break;
			case 3:
				mime = "text/plain";
				break;
			default:
				mime = "<default>";
			}
		int extraInt32 = uiapp.du.GetInt32("extras");
		String enabled = uiapp.du.GetStr("enabled");
		boolean forceSlow = uiapp.du.GetForceSlow();
		String syncMode = uiapp.du.GetStr("syncmode");
		String limit1 = uiapp.du.GetStr("limit1");
		String limit2 = uiapp.du.GetStr("limit2");

		// indices as in the datastores table
		String[] vals = new String[] {null,
				acc,dsName,remotePath,mime,enabled,util_base.BoStr(forceSlow),syncMode,""+extraInt32,limit1,limit2,null,null,null,
                util_base.BoStr((extraInt32 & 0x40000000)!=0)
                };
        // Index 0, the row ID, is skipped in the comparison; indices 11 to 13 are null and are
        // compared against the cursor's values.
        int nFields = vals.length;

		boolean something_changed = false;
		// The first differing column ends the scan. With no cursor, every old value is null.
		for (int j=1; j<nFields; j++) {
			String old = cur==null ? null : cur.Dat(j);
			boolean cont = util_base.eq(vals[j],old);
			if (!cont) { something_changed = true; break; }
			}

		ContentValues values = null;
		if (something_changed) {
			values = new ContentValues();
			values.put("account",       vals[1]);
			values.put("name",          vals[2]);
			values.put("serverpath",    vals[3]);
			values.put("aaccept",       vals[4]);
			values.put("enabled",       vals[5]);
            values.put("forceslow",     vals[6]);
            values.put("syncmode",      vals[7]);
			values.put("extras",        vals[8]);
			values.put("limit1",        vals[9]);
			values.put("limit2",        vals[10]);
            values.put("sealed",        vals[14]);
			}
		// The subkey opened above is closed on both paths; the early returns happen before
		// anything is opened.
		uiapp.du.CloseKey();

		return values;
		}

	/**
	 * Handles only datastores 0 to 2. Makes sure the account from the provisioning row is in the
	 * datastore's account list and creates it when missing, as a calendar for events with a
	 * calendar name. Then it applies the account colour.
	 */
	private static void AccUpdate(int i, cur_util cur,String dsName, int extras) {
		boolean b = i==0 || i==1 || i==2;
		if (!b) return;

		account acc = provisioning.get_account(cur,null);
		if (acc==null) return;
		if (util_base.empty(acc.name) && util_base.empty(acc.cNam)) return;

		if (util_base.empty(acc.type)) acc.type = account.Ty_pkg2();

		datastore ds = datastore.dsN(i);
		// The datastore is loaded if needed; when it still has no account list, nothing more is
		// done.
		if (ds.u== null) actives.LoadIt(uiapp.du,ds,extras);
		if (ds.u== null) return;

		ds.ai.SetDebug(false);

		ds.ai.Update(ds);
		actives.LoadIt(uiapp.du,ds);

		boolean ds_noCon_byCal = ds.isEVT() && !util_base.empty(acc.cNam);
		boolean new_t = ds.isTSK();
		int dbA = ds.u.sel_account(acc,null,false);

		// An events account with a calendar name that isn't found is converted by account.ToSy and
		// looked up in the contacts datastore; a match is taken over.
		if (dbA<0 && ds_noCon_byCal) {
			account acc_con = account.ToSy(acc);
			dbA = datastore.ds_CON.u.sel_account(acc_con,null,false);
			if (dbA>=0) acc.assign(acc_con);
			}

		int dbC = ds.u.sel_account(acc,acc.cNam,false);
		boolean cal_done = false, tsk_done = false;
		// When the calendar entry is missing and the type passes account.Eq2, the account is
		// created through contacts if unknown, or as a calendar otherwise. Positions are read
		// again afterwards.
		if (dbC<0 && account.Eq2(acc.type)) {
			util_base.Log_t("AccUpdate",util_base.n_(ds.u.n())+" / "+util_base.Ass("iA",dbA)+" / "+util_base.Ass("iC",dbC));
			ds.ai.Update(ds,acc,true);
			actives.LoadIt(uiapp.du,ds);

			if (dbA<0) {
				ds.acc_prep = new account(acc);
				datastore.ds_CON.ai.CreateAccount(ds,acc,false,true,true);
				tsk_done = new_t;
				}
			else if (ds_noCon_byCal) {
				ds.ai.CreateAccount(ds,acc,false,true,true);
				cal_done = true;
				}
			if (ds.u!=null) {
				dbA = ds.u.sel_account(acc,null,false);
				dbC = ds.u.sel_account(acc,acc.cNam,false);
				ds.u.n();
				}
			}

		// An events calendar not created above but carrying a colour is created in its own
		// datastore.
		if (ds_noCon_byCal && !cal_done && acc.col!=0 && !acc.prep) ds.ai.CreateAccount(ds,acc,true,true,true);

		// Task accounts that exist but weren't created here get the colour set directly.
		if (new_t && !tsk_done && acc.col!=0 && dbA>=0) ds.u.set_col(dbA,acc.col);
		dat_arr.cntN(ds.accs);

		if (dbC>=0) ds.u.sel_account(acc,acc.cNam,true);
		}

	/**
	 * Copies each datastores row of accountID into subkey i+1001 under the profile's targets key.
	 * Rows match by name against accessible, visible datastores. mode_change writes the path,
	 * enabled state and account setup; mode or mask change writes sync mode and slow sync; extras
	 * and limits are always written.
	 */
	private static void GetProvDS(KeyH loc_fKey, String accountID, int loc_prov_id,boolean mode_change, boolean mask_change) {
		final boolean dbg = enabled.provisioningDbg;
		if (dbg) util_base.Log_t("GetProvDS",util_base.Apo("accID",accountID));

		boolean[] ds = new boolean[datastore.fDB.length];
		for (int i=0; i<ds.length; i++) ds[i] = false;

		cur_util cur = new cur_util(Datastores_URI(),Datastores_PROJ,util_base.Apo("account",accountID));
		while (cur.CStep()) {
			String name = cur.Dat(2);
			for (int i=0; i<datastore.fDB.length; i++) {
				datastore loc_ds = datastore.dsN(i);
				if (!loc_ds.is_accessible) continue;
				if (!loc_ds.is_visible) continue;
				String dsName = loc_ds.dsName;
				if (util_base.eq(dsName,name)) {
					int ena       = cur.DatI(5),
						forceSlow = cur.DatI(6),
						syncMode  = cur.DatI(7),
						extraInt32 = cur.DatI(8);
	                try {
	                    // Column 14 marks a sealed datastore, carried in extras as bit 0x40000000
	                    // as PrepFields reads it back; a failure reading it is only logged.
	                    boolean sealed = cur.DatI(14)!=0;
	                    if (sealed) extraInt32 |= 0x40000000;
	                    }
	                catch (Exception e) { util_base.Log_t("GetProvDS",e.getMessage()); }
					util_base.Log_t("GetProvDS",util_base.ic_(i)+dsName+": "+util_base.Ass("ena",ena)+" / "+util_base.HexStr(extraInt32)+" / "+util_base.Bo("force",Integer.valueOf(forceSlow))+" / "+util_base.Ass("mode",syncMode)+" "+util_base.Apo(name));

					int key = i+1001;
					if (uiapp.du.OpenSubkey(loc_fKey, key) == 0) {
						if (mode_change) {
							String fLink = cur.Dat(3);

							uiapp.du.SetStr("remotepath",fLink);
							loc_ds.srvP(fLink);
							uiapp.du.SetInt32("enabled", ena);
							}
						if (mode_change || mask_change) {
							uiapp.du.SetForceSlow(forceSlow != 0);
							uiapp.du.SetInt32("syncmode",syncMode);
							}
						uiapp.du.SetInt32("extras",extraInt32);
				        uiapp.du.SetInt32("limit1",cur.DatI(9));
				        uiapp.du.SetInt32("limit2",cur.DatI(10));

				        if (mode_change) AccUpdate(i,cur,dsName,extraInt32);
						ds[i] = true;
						uiapp.du.CloseKey();

						// S_Write receives the provisioning profile ID after the subkey is closed.
						loc_ds.S_Write(loc_prov_id);
						}
					break;
					}
				}

			}
		// disable the datastores not provisioned
		if (mode_change) {
			// Subkeys without a provisioned row are disabled, and their extras are set to
			// 0x20000000 alone.
			for (int i=0; i<datastore.fDB.length; i++) {
				int key = i+1001;
				if (ds[i]==false && uiapp.du.OpenSubkey(loc_fKey, key) == 0) {
					uiapp.du.SetEnabled(false);
					uiapp.du.SetInt32("extras", 0x20000000);
					uiapp.du.CloseKey();
					}
				}
			}
		if (dbg) util_base.Log_t("GetProvDS","done");
		}

		/**
		 * Brings the datastores table for account daAcc in line with the profile's targets key.
		 * Rows with a known, accessible name are updated when PrepFields reports a change, and
		 * rows with unknown names are deleted. Visible, accessible datastores without a row get a
		 * new one. Provisioned profiles are skipped unless forcePrefs.
		 */
		private static void Datastores(KeyH fKey,String daAcc, boolean forcePrefs) {
			final String S_func = TAG_S("Datastores");

			KeyH loc_fKey;
			int k0 = uiapp.du.OpenKeyByPath(fKey,"targets");
			if (k0!=0) return;
			loc_fKey = new KeyH(uiapp.du.fKey);

			if (!forcePrefs && profile.IsProvisioning(fKey)) { uiapp.du.CloseKey(loc_fKey); return; }

			boolean[] ds = new boolean[datastore.fDB.length];
			for (int i=0; i<ds.length; i++) ds[i] = false;

			Uri update_uri = Datastores_URI();
			cur_util cur = new cur_util(update_uri,Datastores_PROJ,util_base.Apo("account",daAcc));
			while (cur.CStep()) {
				String daID   = cur.Dat(0),
				   name   = cur.Dat(2);
				boolean ok = false;
				for (int i=0; i<datastore.fDB.length; i++) {
					datastore loc_ds = datastore.fDB[i];
					// An invisible datastore keeps its row but is neither updated nor given a new
					// row.
					if (util_base.eq(loc_ds.dsName,name) && loc_ds.is_accessible) {
						boolean visible = loc_ds.is_visible;
						ds[i] = true;
						if (visible) {
                            ContentValues values = PrepFields(loc_fKey,i,cur,daAcc);
							if (values!=null) {
								Uri uri = Uri.withAppendedPath(update_uri, daID);
								int rslt = util_base.appResolver.update(uri, values, null, null);
								util_base.Log_t(S_func,"update "+util_base.Ass("daID",daID)+" "+util_base.Ass("rslt",rslt));
								}
							}
						ok = true;
						}
					}
				if (!ok) {
					Uri uri = Uri.withAppendedPath(update_uri, daID);
					ContentResolver CR = util_base.appResolver;
					int rslt = CR.delete(uri, null,null);
					util_base.Log_t(S_func,"delete "+util_base.Ass("daID",daID)+" "+util_base.Ass("rslt",rslt));
					}
				}

			ContentResolver CR = util_base.appResolver;
	        for (int i=0; i<datastore.fDB.length; i++) {
				datastore loc_ds = datastore.fDB[i];
				if (!(loc_ds.is_accessible && loc_ds.is_visible)) continue;
				if (ds[i]==true) continue;
				
				// Without a cursor, PrepFields builds the full row whenever the subkey opens.
				ContentValues values = PrepFields(loc_fKey,i,null,daAcc);
				if (values!=null) {
					Uri uri = CR.insert(Datastores_URI(), values);
					util_base.Log_t(S_func,"insert "+url_(uri));
	                }
	            }
			uiapp.du.CloseKey(loc_fKey);
		}

	  /**
	   * Logs each provider row with fixed column widths, numbered from 1.
	   */
	  private static void DispProviders() {
		final String S_func = TAG_S("DispProviders");
		util_base.Log_t_BEGIN(S_func);
		cur_util cur = new cur_util(Providers_URI(),Providers_PROJ,null);
		int j = 0;
	    while (cur.CStep()) {
	    	String msg = cur.DatBlk(0,2)
	    			+" "+cur.DatBlk(1,-20)
	    			+" "+cur.DatBlk(2,-40)
	    			+" "+cur.DatBlk(3,-50)
	    			+" "+cur.DatBlk(4,-20);
	    	msg = util_base.StrBlk(++j,2)+": "+msg;
			util_base.Log_t(S_func,msg);
	    	}
		util_base.Log_t_END(S_func);
		}

	  private static void DispAccounts() {
		final String S_func = TAG_S("DispAccounts");
		util_base.Log_t_BEGIN(S_func);
		cur_util cur = new cur_util(Accounts_URI(),Accounts_PROJ,null);
		int j = 0;
	    while (cur.CStep()) {
	    	String msg = cur.DatBlk(0,2)
	    			+" "+cur.DatBlk(1,2)
	    			+" "+cur.DatBlk(2,-20)
	    			+" "+cur.DatBlk(3,-50)
	    			+" "+cur.DatBlk(4,-20)
	    			+" "+cur.DatBlk(6,1)
	    			+cur.Dat_Bo(7)
	    			+cur.Dat_Bo(8)
	    			+cur.Dat_Bo(9)
	    			+cur.Dat_Bo(10)
	    			+" "+cur.DatBlk(11,7)
	    			+cur.Dat_Bo(12)
	    			+cur.Dat_Bo(13)
	    			+" "+cur.DatBlk(14,4)
	    			+" "+cur.DatBlk(15,3)
	    			+cur.Dat_Bo(16)
	    			+cur.Dat_Bo(17)
	    			+cur.Dat_Bo(18)
	    			+cur.Dat_Bo(19)
	    			+cur.Dat_Bo(20)
	    			;
	    	msg = util_base.StrBlk(++j,2)+": "+msg;
			util_base.Log_t(S_func,msg);
	    	}
		util_base.Log_t_END(S_func);
        }

	  /**
	   * Rows come sorted by account, and a blank log line separates one account from the next.
	   */
	  private static void DispDatastores() {
		final String S_func = TAG_S("DispDatastores");
		util_base.Log_t_BEGIN(S_func);

        int currAcc = 0;
		cur_util cur = new cur_util(Datastores_URI(),Datastores_PROJ,null,"account ASC",true);
		int j = 0;
	    while (cur.CStep()) {
	    	boolean accGrp = currAcc!=0 && currAcc!=cur.DatI(1);
	    	if (accGrp) { util_base.Log_t(S_func," "); }
	    	
	    	String flavList = util_base.Parans(cur.DatI(9)+","+cur.DatI(10));
	    	int flags = cur.DatI(15);
	    	String flags_str = flags==0 ? "-" : util_base.HexStr(flags);
	    	
	    	String lAllStr = util_base.Apo(cur.Dat(11)) + " " + util_base.Apo(cur.Dat(12))
	    		+" "+util_base.Apo(cur.Dat(13))+" "+flags_str;

	    	long lAll = cur.DatL(8);
	    	
	    	String msg = cur.DatBlk(0,2)
	    			+" "+cur.DatBlk(1,2)
	    			+" "+cur.DatBlk(2,-10)
					+" "+cur.DatBlk(3,-20)
	    			+" "+cur.DatBlk(4,-30)
	    			+cur.Dat_Bo(5)
	    			+cur.Dat_Bo(6)
	    			+" "+cur.DatBlk(7,2)
		    		+" / "+util_base.HexStr(lAll)
		    		+" "+util_base.StrBlk(flavList,9)
		    		+" / "+lAllStr
		    		+cur.Dat_Bo(14)
	    			;
	    	msg = util_base.StrBlk(++j,2)+": "+msg;
			util_base.Log_t(S_func,msg);
	    	currAcc = cur.DatI(1);
	    	}
		util_base.Log_t_END(S_func);
		}
	  
	  public static void DispDBs() {
		 DispProviders();
		 DispAccounts();
		 DispDatastores();
		 }

	  /**
	   * Account names paired with their row IDs.
	   */
	  public static list_STR ProfilesAtDB() {
			list_STR lProf = new list_STR();
			cur_util cur = new cur_util(Accounts_URI(),Accounts_PROJ,null);
			while (cur.CStep()) {
	    		int id = cur.DatI("_id");
	    		String name = cur.Dat("name");
	    		lProf.insert(util_base.StrI(name,id,true));
	    		}
			return lProf;
			}

	/**
	 * new_ID becomes the last account row named like the current profile, or -1. Each row named
	 * loc_prof is then copied with the current profile name and cut user: it is inserted when no
	 * target exists, and the new row becomes the target; otherwise the target row is overwritten.
	 */
	private static void CopyAccountsDB(String loc_prof, INT old_ID, INT new_ID) {
		ContentResolver CR = util_base.appResolver;
		Uri uri = Accounts_URI();

		// destination account exists ?
		new_ID.i = -1;
		cur_util cur = new cur_util(uri,Accounts_PROJ,null);
		while (cur.CStep()) {
			String name = cur.Dat("name");
			if (!util_base.eq(name,profile.pName)) continue;
			new_ID.i = cur.DatI("_id");
			}

		cur_util cur_s = new cur_util(uri,Accounts_PROJ,null);
		
		while (cur_s.CStep()) {
			String name = cur_s.Dat("name");
			if (!util_base.eq(name,loc_prof)) continue;

			old_ID.i = cur_s.DatI("_id");

			ContentValues values = new ContentValues();
			int n_Fields = util_base.Len(Accounts_PROJ);
			for (int j=1; j<n_Fields; j++) {
				String old = cur_s.Dat(j);
				if (j==2) old = profile.pName;
				if (j==4) old = profile.serverUsr_cut;
				values.put(Accounts_PROJ[j],old);
				}

			if (new_ID.i<=0) {
				Uri uri_row = CR.insert(uri, values);
				new_ID.i = util_base.atoi(LastPathSegment(uri_row));
				continue;
				}

			int rslt = CR.update(Uri.withAppendedPath(uri, ""+new_ID.i), values, null, null);
			util_base.Log_t("CopyAccountsDB",util_base.Ass("rslt",rslt));
			}
		}

	/**
	 * Copies the old account's events datastore rows to the new account. Column 1 gets the new ID,
	 * columns 11 and 13 the account's name and calendar name, column 12 is cleared and column 15
	 * set to 0; each copy is inserted as a new row.
	 */
	private static void CopyDatastoreDB(INT old_ID, INT new_ID, account acc) {
		ContentResolver CR = util_base.appResolver;
		Uri uri = Datastores_URI();
		cur_util cur = new cur_util(uri,Datastores_PROJ,null);
			
		while (cur.CStep()) {
			if (cur.DatI("account")!=old_ID.i) continue;
			String ds_name = cur.Dat("name");
			if (!util_base.eqIgnore("events",ds_name)) continue;
	
			ContentValues values = new ContentValues();
			int n_Fields = util_base.Len(Datastores_PROJ);
			for (int j=1; j<n_Fields; j++) {
				String value = cur.Dat(j);
				switch (j) {
					case 1:  value = ""+new_ID.i; break;
					case 11: value = acc.name; break;
					case 12: value = ""; break;
					case 13: value = acc.cNam; break;
					case 15: value = "0";
					}

				String key = Datastores_PROJ[j];
				values.put(key,value);
				}
			CR.insert(uri, values);
			}
		}

	// 1) copy account
	// 2) copy corresponding events datastore with the new account id
		  public static void CopyDB(String pi3_profile, String userName) {
				// Does nothing unless pName_OLD is set. After the rows are copied, the events
				// datastore is reloaded and the account's calendar is created when not found.
				if (util_base.empty(pName_OLD)) return;

				account acc = new account("Oracle",account.Ty_pkg2(),userName);
				INT old_ID = util_base.Int(),
					new_ID = util_base.Int();

				CopyAccountsDB(pi3_profile,old_ID,new_ID);
				CopyDatastoreDB(old_ID,new_ID,acc);

				datastore ds_EVENTS = datastore.ds_EVENTS;
				actives.LoadIt(uiapp.du,ds_EVENTS);
				// Without an account list dbC is 0, so no calendar is created.
				int dbC = ds_EVENTS.u!=null ? ds_EVENTS.u.sel_account(acc,acc.cNam,false) : 0;
				if (dbC<0) {
					ds_EVENTS.ai.Update(ds_EVENTS,acc,true);
					actives.LoadIt(uiapp.du,ds_EVENTS);
					ds_EVENTS.ai.CreateAccount(ds_EVENTS,acc,false,true,true);
					}
				}

		/**
		 * Writes profile fKey to the accounts table when its row differs in any compared field or
		 * doesn't exist, then syncs its datastores through Datastores. The pw column is always
		 * written as "".
		 */
		public static void UpdateDB(KeyH fKey, boolean forcePrefs) {
			final String S_func = TAG_S("UpdateDB");

			uiapp.du.k(fKey);
			int profID = uiapp.du.GetKeyID();		
			
			String pName = uiapp.du.GetStr("profileName");
			String url = uiapp.du.GetStr("serverURI");
			String usr = uiapp.du.GetStr("serverUser");
			String password = uiapp.du.GetStr("serverPassword");
			int syncmlvers = uiapp.du.GetInt32("syncmlvers");

			// A provisioned profile never overwrites its row unless forcePrefs.
			boolean byProv = !forcePrefs && profile.IsProvisioning(fKey);

            boolean ignoressl = profile.IsIgnoreSSL(fKey);
            boolean legacymode = profile.IsLegacyMode(fKey);
			boolean altmodel   = profile.IsAltModel(fKey);
            boolean oracleStatus = profile.IsOracleStatus(fKey);
            int maxMsgSize_CI = util_base.atoi(util_base.VA_PReadP("mxm.txt",profID));

			boolean SQL_write_needed, isNew;

			boolean transferAtts = profile.IsSyncAttToCli(fKey);
			boolean transferAtts_SQL = profile.IsSyncAttToSrv(fKey);
			boolean orgFromUsr = profile.IsUsr_As_Org(fKey);
			boolean ModeLogging = profile.IsWithLogging(fKey);
			boolean withSettings = profile.IsWithSetFiles(fKey);

			String WLA = util_base.VA_PReadP("wla.txt",profID);
			String WLP = util_base.VA_PReadP("wlp.txt",profID);

			String account_ID;
			cur_util cur = new cur_util(Accounts_URI(),Accounts_PROJ,util_base.Apo("name",pName));
			if (cur.CStep()) {
				account_ID = cur.Dat(0);

				SQL_write_needed = !byProv && (
					   !util_base.eq(pName,cur.Dat(2))
					|| !util_base.eq(url,cur.Dat(3))
					|| !util_base.eq(usr,cur.Dat(4))
					|| !util_base.eq(password,cur.Dat(5))
					|| syncmlvers!=cur.DatI(6)
					|| ignoressl!=cur.DatBo(7)
					|| legacymode!=cur.DatBo(8)
					|| altmodel!=cur.DatBo(9)
					|| oracleStatus!=cur.DatBo(10)
					|| maxMsgSize_CI!=cur.DatI(11)
					|| transferAtts!=cur.DatBo(16)
					|| transferAtts_SQL!=cur.DatBo(17)
					|| orgFromUsr!=cur.DatBo(18)
					|| ModeLogging!=cur.DatBo(19)
					|| withSettings!=cur.DatBo(20)
					|| !util_base.eq(WLA,cur.Dat(25))
					|| !util_base.eq(WLP,cur.Dat(26)));
				cur.CClose();
				isNew = false;
				}
			else {
				isNew = true;
				account_ID = null;
				SQL_write_needed = true;
				}

			// A provisioned profile without a row is not written; DeleteSubkey is called with its
			// key ID instead.
			if (SQL_write_needed && isNew && byProv) {
				int key = uiapp.du.GetKeyID();
				uiapp.du.DeleteSubkey(key);
				SQL_write_needed = false;
				}
			if (SQL_write_needed) {
				ContentValues values = new ContentValues();
				values.put("name",pName);
                values.put("serverurl",url);
				values.put("username",usr);
                values.put("pw","");

				values.put("syncmlvers",syncmlvers);
				values.put("ignoressl", util_base.BoStr(ignoressl));
				values.put("legacymode", util_base.BoStr(legacymode));
                values.put("altmodel",   util_base.BoStr(altmodel));
                values.put("oraclestatus", util_base.BoStr(oracleStatus));
                values.put("maxmsgsize",maxMsgSize_CI);

				values.put("att_to_cli", util_base.BoStr(transferAtts));
				values.put("att_to_srv", util_base.BoStr(transferAtts_SQL));
				values.put("usr_as_org", util_base.BoStr(orgFromUsr));
				values.put("logging",  util_base.BoStr(ModeLogging));
				values.put("settings", util_base.BoStr(withSettings));
				values.put("wifi_ssid", WLA);
				values.put("wifi_pwd",  WLP);

				try {
					ContentResolver CR = util_base.appResolver;
					// New rows get provider 0, and the row ID from the returned URI goes on to
					// Datastores; a failed insert leaves account_ID null.
					if (isNew) {
						values.put("provider",0);
						Uri rslt_uri;
						rslt_uri = CR.insert(Accounts_URI(), values);
						if (rslt_uri==null) util_base.Log_t(S_func,"insert err");
						else account_ID = rslt_uri.getLastPathSegment();
						}
					else {
						Uri uri = Uri.withAppendedPath(Accounts_URI(), account_ID);
						int rows_out = CR.update(uri,values,null,null);
						if (rows_out < 0) util_base.Log_t(S_func,"update err");
						}
					}
				catch (Exception e) { util_base.Log_t(S_func,"can't update BelbeLor DB"); }
				}
			Datastores(fKey,account_ID,forcePrefs);
			}

	/**
	 * With forcePrefs every profile is first written back to the tables, and with debugging each
	 * one is also listed. Then provisioning is applied. The current profile is reloaded and
	 * switched to a newly created provisioned profile if there is one, and the provisioning list
	 * and counters are read again.
	 */
	public static void Align_ProfileDB(boolean forcePrefs) {
		final String S_func = TAG_S("Align_ProfileDB");
		final boolean dbg = enabled.provisioningDbg;
		
		if (dbg) util_base.Log_t_BEGIN(S_func,util_base.Bo("doAll",forcePrefs)+" / "+util_base.Apo("cur",profile.curProfile));
		if (dbg || forcePrefs) {
			if (profile.OpenProfiles()!=0) return;

			int nProf = 0;
			INT profID = util_base.Int(-2);
			while (true) {
				KeyH fKey = profile.Profile(profID);
				if (fKey==util_base.KeyH_UNDEF) {
					if (dbg) util_base.Log_t(S_func," ");
					break;
					}
				nProf++;
				if (forcePrefs) UpdateDB(fKey,false);
				if (dbg) {
					uiapp.du.k(fKey);
					int prov_id = uiapp.du.GetKeyID();
					String name = uiapp.du.GetStr("profileName");
					String url = uiapp.du.GetStr("serverURI");
					boolean prov = profile.IsProvisioning(fKey);
					boolean ignoressl = profile.IsIgnoreSSL(fKey);
					String msg = util_base.StrBlk(nProf,2)+": "+util_base.StrBlk(prov_id,3)+" "+util_base.Bo(prov,'v')+" "+util_base.StrBlk(name,-20)+" "+util_base.StrBlk(url,-50)+" "+util_base.Bo(ignoressl,'v');
					util_base.Log_t(S_func,msg);
					}
				uiapp.du.CloseKey(fKey);
				}
			}
		if (dbg) DispDBs();
		if (dbg) util_base.Log_t(S_func,"mid");

	    BOOL prov_fnd = util_base.Bool();		
		int pID = AddAdaptProfiles(prov_fnd);
		if (dbg) util_base.Log_t(S_func,"AddAdaptProfiles: "+util_base.Bo("prov_fnd",prov_fnd));
		if (prov_fnd.flag) {
			int sv_ID = profile.curProfile;
			profile.GetProfile();
			if (pID >= 0) profile.curProfile = pID; 
			if (dbg) { String info = sv_ID+(pID>=0 ? " => "+pID : " = "+util_base.Parans(pID)); util_base.Log_t(S_func,info); }
			}
		
		multi_profile.provLi = profile.ProvList();
		actives.Cnt_Read();

		if (dbg) util_base.Log_t_END(S_func);
	    }

	/**
	 * Saves the profile, then writes it to the tables with forcePrefs, so provisioned profiles
	 * update their rows too; the save result is returned.
	 */
	public static short UpdateProfile_DB(KeyH fKey) {
		short rslt = profile.UpdateProfile(fKey);
		UpdateDB(fKey,true);
		return rslt;
		}

		public static short UpdateProfile_DB() {
			short rslt = profile.OpenProfiles();
			if (rslt!=0) return rslt;
			KeyH fKey = new KeyH();
			// Profile -2 is tried if the current profile is unset (0) or can't be opened.
			if (profile.curProfile != 0) rslt = profile.OpenProfile(fKey,profile.curProfile);
			if (rslt!=0 || profile.curProfile==0) rslt = profile.OpenProfile(fKey,-2);
			if (rslt==0) {
				rslt = UpdateProfile_DB(fKey);
				uiapp.du.CloseKey(fKey);
				}

			return rslt;
			}

	/**
	 * Returns true when proName can be used; otherwise shows the empty or not-unique message and
	 * returns false. An empty name passes only when there is no profiles screen class, and
	 * "current profile" is always rejected. An existing name passes only when editing that same
	 * current profile.
	 */
	public static boolean UniqueProfile(Activity loc_fA, String proName, boolean create) {
		final String S_func = TAG_S("UniqueProfile");
	 	String msg = util_base.RS(R.string.profile_empty);

	 	util_base.Log_t(S_func,util_base.Apo("proName",proName));
		if (util_base.empty(proName)) {
			if (setup.profiles_class==null) return true;
			}
		else {
			if (!util_base.eqIgnore(proName,"current profile")) {
				int id = profile.ProfileID(proName);
				util_base.Log_t(S_func,util_base.Apo(proName)+" "+util_base.Ass("id",id)+" / "+util_base.Apo("cur",profile.curProfile)+" "+util_base.Bo("create",create));
				if (id <= 0) return true;
				if (!create && id==profile.curProfile) return true;
				}
			msg = util_base.RS(R.string.profile_notunique);
			}
		util_base.Log_t(S_func,"v "+loc_fA+" / "+msg);

		new ok_finish(loc_fA,msg);
		util_base.Log_t(S_func,"n "+loc_fA);
		return false;
		}

	public static Uri SyncAdapterUri(Uri uri, account acc_, boolean asSyncAdapter) {
		// Before custom.an20_plus() the URI is returned untouched.
		if (!custom.an20_plus()) return uri;
		
		// On SDK 14+ or when asSyncAdapter is set, caller_is_syncadapter=true is added; on SDK 14+
		// a non-internal account also adds account_name and account_type, which the platform
		// calendar provider reads for sync-adapter calls.
		if (custom.sdk14_plus() || asSyncAdapter)  {
			Uri.Builder uriBuilder = uri.buildUpon();
			uriBuilder.appendQueryParameter("caller_is_syncadapter","true");
			uri = uriBuilder.build();
		}

		if (custom.sdk14_plus() && !(acc_==null || acc_.intAcc())) {
			uri = uri.buildUpon().appendQueryParameter("account_name",acc_.name).build();
			uri = uri.buildUpon().appendQueryParameter("account_type",acc_.type).build();
			}
		return uri;
		}

		public static String LastPathSegment(Uri uri) { return uri.getLastPathSegment(); }
		public static String QD0() { return util_base.Ass("deleted",0L); }
		/**
		 * With custom.an22_plus() the selection is ANDed with deleted=val; otherwise it is
		 * returned unchanged.
		 */
		private static String qualifyDeleted(String sel, int val) { return custom.an22_plus() ? util_base.sel_AND(sel,util_base.Ass("deleted",val)) : sel; }

		public static String QD0(String sel) { return qualifyDeleted(sel,0); }
		public static String QD1(String sel) { return qualifyDeleted(sel,1); }
		public static String QD0_CAL(int calID) { return QD0(util_base.Ass("calendar_id", calID)); }

	public static void DispDBFields(Uri uri, String sel, boolean call_DU) { DispDBFields(uri, null,sel, null,call_DU); }
	/**
	 * Logs the column names and rows of a query when call_DU or debugging is on. The sort string
	 * feeds index_pattern: hd_D decides which columns count as ignored, and hd_T which also get an
	 * ISO-8601 form of their long value. An empty result lists only the column names.
	 */
	public static void DispDBFields(Uri uri, String[] _projection, String _sel, String _sort, boolean call_DU) {
		debug_calls du = uiapp.du;
		if (!call_DU && !du.fDBG) return;

		du.DebugDB("DispDBFields",uri+": "+util_base.Ass("sel",_sel)+" / "+util_base.Bo("d.fDBG",du.fDBG));
		index_pattern _t = new index_pattern(_sort);
		String[] names = null;
		try {
			cur_util cur = new cur_util(uri,_projection, _sel);
			if (cur.cur!=null) names = cur.cur.getColumnNames();
			if (cur.cnt==0) {
				for (int i=0,end=util_base.Len(names); i<end; i++) {
					boolean ignore = !_t.fnd(_t.hd_D,i);
					du.DebugDBE(util_base.i_(i),names[i],ignore,call_DU);
					}
				}
			int end = util_base.Len(names);
			do { // only the first row unless enabled.DBAE
				if (!cur.CStep()) return;
				du.DebugBlock("DispDBFields",util_base.n_(cur.n),"",true,call_DU);
				for (int i=0; i<end; i++) {
					boolean Ty_tim = _t.fnd(_t.hd_T,i);
					String dbg = "?",str_extra = "";
					try {
						dbg = util_base.Apo(cur.cur.getString(i));
						// A value that can't be read keeps "?" and the row continues.
						if (Ty_tim) {
							str_extra = util_time.Time8601(cur.cur.getLong(i),"system");
							str_extra = "   "+util_base.Parans(str_extra);
							}
						}
					catch (Exception e) { }
					boolean ignore = !_t.fnd(_t.hd_D,i);
					String keyName_val = util_base.Ass(names[i],dbg)+str_extra;
					du.DebugDBE(util_base.i_(i),keyName_val,ignore,call_DU);
					}

				du.DebugEndBlock("DispDBFields",call_DU);
				} while (enabled.DBAE);
			cur.CClose();
			}
		catch (Exception e) { du.DebugStack("DispDBFields",e); }
		}

	private static String A_Path(boolean _new) { return _new ? "org.tasks" : "com.todoroo.astrid"; }

	public static String DAT_bTy(boolean oppo) { return oppo ? "bookmark_type" : "bookmark"; }

	/**
	 * Left padding is 17 for normal text and 12 when right aligned; pRight gives 5 and 12.
	 */
	public static int pLeft(boolean right_aligned) {
		return (right_aligned ? 0 : 5)+GAP_LEFT;
		}

	public static int pRight(boolean right_aligned) {
		return right_aligned ? GAP_LEFT : 5;
		}
	}
