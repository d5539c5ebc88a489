/*
 * Runs a numbered sequence of screenshots, held as static state shared by every method. next steps
 * the counter shotN and maps each number to a screen. For that screen, an AGoto overload records
 * the output file name, scroll offset and mode, then navigates there. Numbers with no screen, or
 * with no reachable target, are skipped in the same loop. Each shot expects prep, then start, then
 * doit, which captures the root view and calls next again. Past 99 the sequence restarts for the
 * next locale (de, fr, en), then restores the default locale and clears the active flag.
 */
package com.belbelor.android;

import android.app.Activity;
import android.view.View;

import com.elrirex.R;
import com.belbelor.SDK_util;
import com.belbelor.account;
import com.belbelor.custom;
import com.belbelor.dat_arr;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.setup;

import java.util.Locale;

public class screenshot extends datastore {
	public static final int		LOGD_CNT	= 10;
	private static final String	TAG_C		= "screenshot";
	/**
	 * When set, choosing shot 2 makes shotN jump to 98, so the following call shows main and the
	 * one after reaches the language step at 99.
	 */
	public static boolean		only_3x2;

	// Tags / Resources
	private static String TAG_S(String function) {
		return TAG_C + "." + function;
	}

	private static String resourceString(int resource) {
		return util_info.RS(resource);
	}

	public static String URL() {
		return resourceString(R.string.scs_url);
	}

	public static String USR() {
		return resourceString(R.string.scs_usr);
	}

	public static String LIC() {
		return resourceString(R.string.scs_lic);
	}

	public static String GMAIL() {
		return resourceString(R.string.scs_gmail);
	}

	public static String PROF() {
		return resourceString(R.string.scs_prof);
	}

	public static String WIFI() {
		return resourceString(R.string.scs_wifi);
	}

	// Flags
	public static boolean ready() {
		return hidden.screenshot_ready();
	}

	public static boolean active() {
		// Needs both the hidden readiness check and the enabled flag, which set_active turns on
		// and the final language step turns off.
		return ready() && enabled.screenshot_active;
	}

	public static boolean syncml() {
		return active() && setup.IsSyncML();
	}

	public static boolean normal() {
		return active() && !setup.IsSyncML();
	}

	// create
	public static void create(Activity A) {
		// Returns early unless screenshot_prep is set, and set_active clears that flag again.
		if (!hidden.screenshot_prep) {
			return;
		}
		String TAG = TAG_S("create");
		SDK_util.Log_t_BEGIN(TAG);
		if (!active()) {
			new ask_shot().call(A);
		}
		SDK_util.Log_t_END(TAG);
	}

	protected static void set_active() {
		String pkgSub = setup.pkgSub;
		// Builds the file name prefix from pkgSub, e.g. "synthesis_cal" gives "cal_"; any other
		// value leaves an empty prefix without an underscore.
		fPrefix = "";
		if (SDK_util.eq(pkgSub, "synthesis_lite")) {
			fPrefix = "lite";
		} else if (SDK_util.eq(pkgSub, "synthesis_cal")) {
			fPrefix = "cal";
		} else if (SDK_util.eq(pkgSub, "synthesis_std")) {
			fPrefix = "std";
		}
		if (!SDK_util.empty(fPrefix)) {
			fPrefix += "_";
		}
		// Restarting at ShotB (0) means the first pass tries 0, which no case covers, so the loop
		// in next searches on to the first real screen.
		shotN = ShotB;
		hidden.screenshot_prep = false;
		enabled.screenshot_active = true;
		// The cycle in next only moves on from "de" or "fr", so any other starting locale ends
		// after a single pass.
		fLoc_new = setup.isAndroid ? "de" : resourceString(R.string.language);
		next(fA);
	}

	// goto
	private static void AGoto(Activity A, Class<?> cls, int m, String name, int scroll, int mode) {
		AGoto(A, cls, m, name, null, null, scroll, mode);
	}

	private static void AGoto(Activity A, Class<?> cls, int m, String name, int mode) {
		AGoto(A, cls, m, name, 0, mode);
	}

	private static void AGoto(Activity A, Class<?> cls, int m, String name, String group, String tabtag, int mode) {
		AGoto(A, cls, m, name, group, tabtag, 0, mode);
	}

	private static void AGoto(Activity A, Class<?> cls, int m, String name, String group, String tabtag, int scroll, int mode) {
		String TAG = TAG_S("AGoto");
		// On WP the tab tag decides whether a screen is reachable, elsewhere the class does; a
		// missing one sets searching, so next's loop tries the following number without
		// navigating.
		if (setup.isWP ? SDK_util.empty(tabtag) : cls == null) {
			searching = true;
			return;
		}
		fScrollY_new = scroll;
		fMode = mode;
		// Example: prefix "cal_", locale "de", name "settings_srv", mode 1 gives
		// "cal_de_settings_srv_1.png"; mode 0 adds no suffix.
		fS_new = fPrefix + fLoc_new + "_" + name + (fMode > 0 ? "_" + fMode : "") + ".png";
		SDK_util.Log_t(TAG, SDK_util.Bo("a", A != null) + " " + SDK_util.Bo("cl", cls != null) + " / " + SDK_util.Apo(group) + " / " + SDK_util.Apo("page", tabtag) + " / "
				+ SDK_util.Ass("fScrollY_new", fScrollY_new) + " / " + SDK_util.Ass("fMode", fMode) + " / " + SDK_util.Apo("fS_new", fS_new));
		// If navigation does not happen, no screen will reach doit, so the sequence is continued
		// here by calling next recursively.
		if (!menu_goto.AGoto(A, cls, m, false)) {
			SDK_util.Log_t(TAG, SDK_util.Ass("cl", "" + cls));
			next(A);
		}
	}

	private static void AGoto(Activity A, Class<?> cls, int m, String name) {
		AGoto(A, cls, m, name, 0, 0);
	}

	private static void AGoto(Activity A, Class<?> cls, int m, String name, String group, String tabtag) {
		AGoto(A, cls, m, name, group, tabtag, 0, 0);
	}

	private static void AGoto(Activity A, datastore ds, int scroll, int mode) {
		AGoto(A, ds, null, null, scroll, mode);
	}

	private static void AGoto(Activity A, datastore ds, String group, String tabtag, int mode) {
		AGoto(A, ds, group, tabtag, 0, mode);
	}

	private static void AGoto(Activity A, datastore ds, String group, String tabtag, int scroll, int mode) {
		// Stores that are inaccessible, or a negative mode, pass a null class so the shot is
		// skipped off WP; the others use menu index 4 and the name "ds_" plus dsName.
		AGoto(A, (ds.is_accessible && mode >= 0) ? ds.settings_class : null, 4, "ds_" + ds.dsName, group, tabtag, scroll, mode);
	}

	private static void AGoto(Activity A, datastore ds, int mode) {
		AGoto(A, ds, 0, mode);
	}

	private static void AGoto(Activity A, datastore ds) {
		AGoto(A, ds, 0, 0);
	}

	// language
	private static void ChangeLanguage(Activity A) {
		String TAG = TAG_S("ChangeLanguage");
		// Applies fLoc and reloads values, but logs only when the locale differs from the last one
		// applied.
		util.ChangeLocale(A, fLoc);
		util_base.SetupValues(); // update resources
		if (!SDK_util.eq(fLoc_OLD, fLoc)) {
			fLoc_OLD = fLoc;
			SDK_util.Log_t(TAG, "change to " + SDK_util.Apo(fLoc) + " " + SDK_util.Apo(resourceString(R.string.tasks)));
		}
	}

	private static void ChangeBackLocale(Activity A) {
		util.ChangeLocale(A, lo_default);
	}

	// next
	private static void nextN(int start) {
		// With a positive start, any counter already past it jumps to 99, the language step.
		if (start > 0 && shotN > start) {
			shotN = 99;
		}
	}

	public static void next(Activity A) {
		String TAG = TAG_S("next");
		SDK_util.Log_t_BEGIN(TAG, SDK_util.Title_S(SDK_util.Ass("shotN", shotN)));
		String lib = custom.lib();
		String libStd = custom.lib_std();
		// The categories screen is offered only when the events store is accessible; otherwise
		// cases 52 and 53 get a null class.
		Class<?> sT = ds_EVENTS.is_accessible ? setup.categories_class : null;
		nextN(0);
		int showtNow;
		do {
			searching = false;
			// Post-increment leaves shotN one past the chosen screen, which is why doit passes
			// shotN - 1.
			showtNow = shotN++;
			// Main is shot 98 everywhere and also shot 1 on WP; continue skips the switch but the
			// loop still checks searching.
			boolean getmain = (setup.isWP ? (showtNow == 1 || showtNow == 98) : (showtNow == 98));
			if (getmain) {
				AGoto(A, main.class, 1, "main", lib, "MainPage"); // main
				continue;
			}
			// Gaps between case numbers fall to default and are skipped.
			switch (showtNow) { // HINT ... keep the numbers when changing something
			case 2:
				AGoto(A, about.class, 8, "about", lib, "InfoPage"); // about
				break;
			case 3:
				AGoto(A, settings.class, 2, "settings", lib, "Setting"); // settings
				break;
			case 4:
				AGoto(A, settings_srv.class, 3, "settings_srv", lib, "ServerSetting", 0); // server
				break;
			case 5:
				AGoto(A, settings_srv.class, 3, "settings_srv", 400, 1); // - scrolled
				break;
			case 6:
				AGoto(A, settings_srv.class, 3, "settings_srv", 700, 2); // - scrolled
				break;
			case 10:
				AGoto(A, ds_CON, lib, "ContactSetting", 0); // contacts
				break;
			case 11:
				AGoto(A, ds_CON, 430, 1); // - scrolled
				break;
			case 13:
				AGoto(A, ds_EVENTS, libStd, "CalendarSetting", 0); // calendar
				break;
			case 14:
				AGoto(A, ds_EVENTS, 310, 1); // - scrolled
				break;
			case 15:
				AGoto(A, ds_EVENTS, 750, 2); // - scrolled
				break;
			case 16:
				AGoto(A, ds_EVENTS, 1200, 3); // - scrolled
				break;
			case 18:
				AGoto(A, ds_TSK, 0); // tasks
				break;
			case 19:
				AGoto(A, ds_TSK, 1);
				break;
			case 20:
				AGoto(A, ds_TSK, 2);
				break;
			case 21:
				AGoto(A, ds_TSK, 3);
				break;
			case 22:
				AGoto(A, ds_TSK, 450, 4); // - scrolled
				break;
			case 23:
				AGoto(A, ds_TSK, 840, 5); // - scrolled
				break;
			case 24:
				AGoto(A, ds_NOTES, 0); // notes
				break;
			case 25:
				AGoto(A, ds_NOTES, 1);
				break;
			case 26:
				AGoto(A, ds_NOTES, 2);
				break;
			case 27:
				AGoto(A, ds_SMS); // sms
				break;
			case 28:
				AGoto(A, ds_RAW);
				break;
			case 29:
				AGoto(A, ds_FILES); // files
				break;
			case 30:
				AGoto(A, ds_DOC); // docs
				break;
			case 31:
				AGoto(A, ds_CLG);
				break;
			case 32:
				AGoto(A, ds_BKM);
				break;
			case 35:
				AGoto(A, ds_USR1);
				break;
			case 36:
				AGoto(A, ds_USR2);
				break;
			case 37:
				AGoto(A, ds_USR3);
				break;
			case 38:
				AGoto(A, ds_USR4);
				break;
			case 40:
				AGoto(A, setup.set_tsync_class, 9, "settings_tsync");
				break;
			case 41:
				AGoto(A, setup.set_tsync_class, 9, "settings_tsync", 200, 1); // - scrolled
				break;
			case 42:
				AGoto(A, setup.set_tsyncDclass, 10, "settings_tsynd");
				break;
			case 44:
				AGoto(A, setup.log_class, 7, "log"); // log
				break;
			case 45:
				AGoto(A, setup.log_details_class, 7, "log_details"); // log - details
				break;
			case 46:
				AGoto(A, setup.log_details_class, 7, "log_details", 400, 1); // log - details scrolled
				break;
			case 47:
				AGoto(A, setup.log_class, 7, "log", 2); // log
				break;
			case 48:
				AGoto(A, setup.log_details_class, 7, "log_details", 2); // log - details
				break;
			case 49:
				AGoto(A, setup.log_details_class, 7, "log_details", 400, 3); // log - details scrolled
				break;
			case 50:
				AGoto(A, registration.class, 5, "registration"); // registration
				break;
			case 51:
				AGoto(A, setup.profiles_class, 6, "profiles"); // profiles
				break;
			case 52:
				AGoto(A, sT, 11, "settings_cat", libStd, "CalendarCatAssignDetail"); // categories
				break;
			case 53:
				AGoto(A, sT, 11, "settings_cat", 1);
				break;
			case 60:
				AGoto(A, setup.tasks_class, 17, "tasks"); // tasks
				break;
			case 61:
				AGoto(A, setup.tasks_class, 17, "tasks", 1);
				break;
			case 62:
				AGoto(A, setup.tasks_class, 17, "tasks", 2);
				break;
			case 63:
				AGoto(A, setup.tasks_edit_class, 18, "tasks_edit"); // tasks edit
				break;
			case 64:
				AGoto(A, setup.tasks_edit_class, 18, "tasks_edit", 220, 1); // - scrolled
				break;
			case 70:
				AGoto(A, setup.notes_class, 19, "notes"); // notes
				break;
			case 71:
				AGoto(A, setup.notes_class, 19, "notes", 1);
				break;
			case 72:
				AGoto(A, setup.notes_class, 19, "notes", 2);
				break;
			case 73:
				AGoto(A, setup.notes_edit_class, 20, "notes_edit"); // notes edit
				break;
			case 80:
				AGoto(A, settings_groups.class, 12, "groups"); // groups
				break;
			case 81:
				AGoto(A, settings_cre_con.class, 13, "cre_con"); // create contact
				break;
			case 82:
				AGoto(A, setup.cre_cal_class, 13, "cre_cal"); // create calendar
				break;
			case 83:
				AGoto(A, setup.cre_tsk_class, 13, "cre_tsk"); // create task
				break;
			case 90:
				AGoto(A, null, 16, "cal_month", libStd, "MonthCalendar"); // calendar month
				break;
			case 91:
				AGoto(A, null, 16, "cal_day", libStd, "DayCalendar"); // calendar day
				break;
			case 92:
				AGoto(A, null, 16, "cal_entry", libStd, "NewCalendarEntry"); // calendar new entry
				break;
			case 93:
				AGoto(A, null, 16, "cal_att", libStd, "Attendee"); // calendar attendees
				break;
			case 94:
				AGoto(A, null, 16, "cal_color", libStd, "ChooseColor"); // calendar colors
				break;
			default:
				// The language step, reached at 99 or above. WP clears the locale, so it finishes
				// at once. The de and fr branches reset the counter and recurse into next for the
				// next locale. The last branch restores the default locale and clears fLoc_OLD, so
				// the next run logs its first change.
				if (showtNow >= 99) {
					SDK_util.Log_t(TAG, "change language");
					if (setup.isWP) {
						fLoc_new = "";
					}
					if (SDK_util.eq(fLoc_new, "de")) {
						fLoc_new = "fr";
						shotN = ShotB;
						next(A);
					} else if (SDK_util.eq(fLoc_new, "fr")) {
						fLoc_new = "en";
						shotN = ShotB;
						next(A);
					} else {
						ChangeBackLocale(A);
						fLoc_OLD = "";
						enabled.screenshot_active = false;
					}
					SDK_util.Log_t(TAG, "change language / " + SDK_util.Apo(fLoc_new));
				} else {
					// Numbers below 99 with no case keep the loop searching.
					searching = true;
				}
				break;
			}
		} while (searching);
		// Example: with only_3x2 and shot 2 just chosen, shotN becomes 98, so the next two calls
		// give main and then the language step.
		if (only_3x2 && showtNow == 2) {
			shotN = 98;
		}
		SDK_util.Log_t_END(TAG, SDK_util.Ass("showtNow", showtNow) + " / " + SDK_util.Ass("shotN", shotN));
	}

	// prep/start/doit
	private static void Frame(String title) {
		String TAG = TAG_S("Frame");
		SDK_util.Log_t(TAG, "//////////////////////////////////////////");
		SDK_util.Log_t(TAG, "// " + (SDK_util.StrBlk(title, -35) + "  //"));
		SDK_util.Log_t(TAG, "//////////////////////////////////////////");
	}

	/**
	 * The activity is stored even when inactive. Off WP, an activity is required. prep applies the
	 * pending locale, then enables the drawing cache on the root view that doit captures. If an
	 * earlier shot is still marked in progress, it waits in 100-tick sleeps until duringScreenshot
	 * is cleared. fPrep then lets start proceed.
	 */
	public static void prep(Activity A) {
		fA = A;
		if (!active()) {
			return;
		}
		if (!setup.isWP && fA == null) {
			return;
		}
		SDK_util.Log_t(TAG_S("prep"), SDK_util.Ass("shotN", shotN) + " / " + SDK_util.Apo("fS_new", fS_new) + " / " + SDK_util.Apo("fLoc_new", fLoc_new));
		fLoc = fLoc_new;
		ChangeLanguage(fA);
		fV = fA.findViewById(android.R.id.content).getRootView();
		fV.setDrawingCacheEnabled(true);
		if (pCur != null && pLR != null) {
			while (enabled.duringScreenshot) {
				SDK_util.Sleep_Ticks(100L);
			}
		}
		fPrep = true;
	}

	public static void start() {
		if (!active()) {
			return;
		}
		if (!setup.isWP && !fPrep) {
			return;
		}
		// nothing pending to show
		if (pCur != null && pLR != null && aP == null) {
			return;
		}
		// Copies the pending name and scroll into the fields doit reads, so the next AGoto can
		// overwrite the pending ones; duringScreenshot is what prep waits on.
		pCur = aP;
		pLR = aG;
		fS = fS_new;
		fScrollY = fScrollY_new;
		fPrep = false;
		enabled.duringScreenshot = true;
		// On WP, start advances the sequence itself.
		if (setup.isWP && active()) {
			next(fA);
		}
	}

	/**
	 * Uses the first group whose notes pass IsSYS: builds the current account from it and sets the
	 * title to a resource string plus the account type wrapped by Parans.
	 */
	public static void curTitle() {
		if (!active()) {
			return;
		}
		dat_arr groups = new dat_arr();
		util_groups.Get_Groups(groups, null);
		int amn = groups.cntN();
		for (int i = 0; i < amn; i++) {
			if (util_groups.IsSYS(groups.GroupNotes(i))) {
				util.fCurAcc = new account(groups, i, true, false);
				util_base.fCurTitle = GMAIL() + "\n" + SDK_util.Parans(util.fCurAcc.type);
				break;
			}
		}
	}

	public static void doit() {
		String TAG = TAG_S("doit");
		SDK_util.Log_t_BEGIN(TAG, SDK_util.Bo("fV", fV != null) + " / " + SDK_util.Apo("fS", fS));
		if (!active() || fV == null) {
			return;
		}
		// The framed log appears only when DoScreenshot returns true; either way the in-progress
		// flag is cleared, next selects the following screen, and the current activity is
		// finished.
		if (util.DoScreenshot(fA, fV, shotN - 1, fS, fScrollY)) {
			Frame(fS);
		}
		enabled.duringScreenshot = false;
		next(fA);
		menu_goto.AFinish(fA, true);
		SDK_util.Log_t_END(TAG);
	}

	//////////////////////////////////////////////////////////////////////-

	// VARIABLES

	// shots sequence
	public static int	fMode			= 0;
	/**
	 * Scroll offset used by doit; fScrollY_new holds the one set by AGoto until start copies it
	 * over.
	 */
	private static int	fScrollY		= 0;
	private static int	fScrollY_new	= 0;
	private static int	shotN;
	public static View	fV;

	// boundaries
	private static final int	ShotB	= 0;
	/**
	 * Counter value that set_active and each language restart reset shotN to.
	 */
	private static final int	ShotE	= 0;

	// internals
	private static Locale	lo_default	= Locale.getDefault();
	/**
	 * fLoc is the locale applied in prep, fLoc_new the pending one, and fLoc_OLD the last one
	 * logged by ChangeLanguage.
	 */
	private static String	fLoc		= "";
	private static String	fLoc_OLD	= "";
	private static String	fLoc_new	= "";
	private static String	fS;
	private static String	fS_new;
	private static String	fPrefix		= "";
	private static Activity	fA;
	private static boolean	fPrep;
	private static boolean	searching;

	/**
	 * start copies aP and aG into pCur and pLR; prep waits, and start returns early, depending on
	 * whether these are null.
	 */
	private static Object	pCur	= null;
	private static Object	aP		= null;
	private static Object	pLR		= null;
	private static Object	aG		= null;

}
