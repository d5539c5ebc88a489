/*
 * Drives a home-screen widget's shared RemoteViews: a status title, the next-time text, an error
 * text, text colours, the background and a sync icon, plus click handlers on them.
 * UpdateService_base.Install attaches the click intents, draws once and starts the timer.
 * MyClickSync_base handles a click by setting manualMode to 2, redrawing and possibly starting a
 * sync. MyTime runs repeatedly, recomputes what would be shown and redraws only when something
 * changed. All of them share the static fields below, and every redraw goes through
 * UpdateWidgetText between util_base.P and util_base.V on sema.
 */
package com.belbelor.android;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.velrolin.R;
import com.belbelor.dotadder;
import com.belbelor.during;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.uiapp;

import java.util.TimerTask;
import java.util.concurrent.Semaphore;

/**
 * Its lifecycle callbacks only log; the work is done by the static helpers and nested classes
 * below.
 */
public abstract class BelbeLorWidget_base extends AppWidgetProvider {

	private static final String TAG_C = "BelbeLorWidget_base";
	private static String TAG_S(String m_name) { return TAG_C+"."+m_name; }

	/**
	 * A click sets 2. Each MyTime redraw lowers a value above 1 by one, and MyTime recomputes the
	 * field only while it is below 2, so a click survives until one redraw has consumed it.
	 */
	private static int manualMode = 0;                         //0=no manual sync / 1=manual sync / 2=manual Sync Click
	/**
	 * Set when a click is handled; MyTime redraws when it differs from its own lastClick.
	 */
	private static boolean activeClick = false;
	/**
	 * Set by the MyTime constructor; after that, SetupTimer_base hands util.SetupTimer null
	 * instead of a new task.
	 */
	private static boolean activeTimer = false;      //Timer schon aktiv
	/**
	 * True while the engine was not yet connected at start. It makes TMode show the loading text
	 * and lets UpdateWidgetText write text; the next update that sees the engine connected clears
	 * it.
	 */
	private static boolean duringStart = false;

	/**
	 * Next-time text last written to the widget; here it is read only for the log line.
	 */
	private static String shownNext = "";

	private static Semaphore sema  = util_base.Init();
	/**
	 * Built lazily by RView and reused for every update and click setup, so click intents set by
	 * Install stay on the same object that later updates push.
	 */
	private static RemoteViews views = null;
	/**
	 * Receives the mode text through doa.add while a session or the widget is active;
	 * UpdateWidgetText calls doa.init whenever the title colour is not red.
	 */
	private static dotadder doa = new dotadder();

	@Override
	public void onDeleted(Context c, int[] appWidgetIds) {
		super.onDeleted(c, appWidgetIds);
		util_base.Log_W("onDeleted",util_base.len_ID(appWidgetIds));
	}

	@Override
	public void onEnabled(Context c) {
		super.onEnabled(c);
		util_base.Log_W("onEnabled", "");
	}

	@Override
	public void onDisabled(Context c) {
		super.onDisabled(c);
		util_base.Log_W("onDisabled", "");
	}


	/**
	 * Must run before any RV_ helper or Clicker, since they dereference views without a null
	 * check.
	 */
	private static void RView(Context c) {

		if (views == null) {

			views = new RemoteViews(c.getPackageName(), R.layout.widget_belbelor);
		}
	}

	private static void UpdateWidget(Context c) {

        util.UpdateWidget(c, setup.wSync_class, views);
	}

	/**
	 * Any positive setup.fError counts as an error; a click resets it to 0.
	 */
	private static boolean isErr() { return ( setup.fError > 0 ); }

	/**
	 * Tells whether the most recent alarm belongs to the given sync kind, so that kind stays
	 * marked after it ends. Example: lastAlarm 100 and lastPushSync 100 give true for 'P'. 'M' is
	 * also true when lastAlarm matches none of profile.tsync.lastAlarm, push or observe. Any other
	 * mode compares against 0.
	 */
	private static boolean LastFit(char mode) {

		if (during.tsync()) return false;

		if (!profile.tsync.dispLast) return false;

		long last = 0;
		switch (mode) {
			case 'M' : last = util_tsync.lastManuSync; break;
			case 'O' : last = util_tsync.lastObsvSync; break;
			case 'P' : last = util_tsync.lastPushSync; break;
			default  : break;
		}

		return  ( ( util_tsync.lastAlarm == last )
				||
				( mode=='M' && util_tsync.lastAlarm != profile.tsync.lastAlarm
						&& util_tsync.lastAlarm != util_tsync.lastPushSync
						&& util_tsync.lastAlarm != util_tsync.lastObsvSync
						)
		);
	}

	/**
	 * An error gives an empty title. Start or init shows the loading text and log sending shows
	 * its own text; otherwise the three on flags are built and formatted by setup.tsync_Mode.
	 */
	private static String TMode() {

		if (isErr()) return "";

		if (duringStart || during.init()) return util_base.RS(R.string.sync_load);
		if (during.sendLogs) return util_base.RS(R.string.logs_sending);

		boolean t_on = ( !during.P_O() && ( manualMode > 0 || LastFit('M') ) );
		// p_on and o_on each exclude the other's running sync, and the last-sync fallback applies
		// only when no manual mode is set.
		boolean p_on = ( !during.obsv() && ( during.push() || (manualMode==0 && LastFit('P') ) ) );
		boolean o_on = ( !during.push() && ( during.obsv() || (manualMode==0 && LastFit('O') ) ) );
		// By De Morgan this is (session and not special) or widget.
		boolean ad   = !(!during.session() || during.special()) || during.widget();

		String tonoff = setup.tsync_Mode(t_on,p_on,o_on);

		return ad ? doa.add(tonoff) : tonoff;
	}

	/**
	 * Only whether m is zero matters. Example: t_on true, manualMode 2 and duringStart false give
	 * m 1, so the result is Color.RED. An error also gives red; everything else gets
	 * util.DuringRed().
	 */
	private static int TCol(boolean t_on) {
		int m = t_on ? ((manualMode>1) ? manualMode-1 : manualMode) : 0;
		boolean c = !(isErr() || (m!=0 && !duringStart));
		return c ? util.DuringRed() : Color.RED;
	}

	/**
	 * An empty result is later shown as "---".
	 */
	private static String NxStr(boolean for_widget) {

		return ( for_widget ) ? util_tsync.NextTimeStr(true,false) : "";
	}

	/**
	 * An id of 0 is ignored. Error views and normal views are passed opposite flags, so only one
	 * pair is meant to be visible.
	 */
	private static void RV_Gone(int id,boolean b) {

		if (id==0) return;

		views.setViewVisibility(id, util_base.VGone(b));
	}

	private static void RV_Text(int id,String s) {

		if (id==0) return;

		views.setTextViewText(id, s);
	}

	private static void RV_Color(int id,int c) {

		if (id==0) return;

		views.setTextColor(id,c);
	}

	/**
	 * Passes an empty title so TMode is computed. TCol(false) makes m 0, so the colour is red only
	 * on an error.
	 */
	private static void UpdateWidgetText(Context c,boolean for_widget,boolean set_icon) {

		UpdateWidgetText(c , NxStr(for_widget) , "" , TCol(false) , set_icon);
	}

	private static void UpdateWidgetText(Context c,String nx_txt,String t_txt,int wcol,boolean set_icon) {

		// Everything up to util_base.V must complete, since returning early would leave sema
		// unbalanced.
		util_base.P(sema);

		// Text is written only when this is true; visibility, colours and the background are
		// applied regardless.
		boolean ok = ( setup.engineConnected || during.init() || duringStart );
		boolean DarkMode = util_base.v4.isDarkMode();

		if (util_base.appContext == null) util_base.Assign_AppContext(c);
		util_base.SetupValues();

		if ( setup.engineConnected ) duringStart = false; //Wenn Engine schon da, keine false-Anzeige von dabei mehr

		int dcol = ( setup.engineConnected ? Color.BLACK : Color.BLUE );
		// A red title leaves doa in its current state.
		if (wcol != Color.RED) doa.init();

		// A title handed in by MyTime is used as is; an empty one is computed here.
		String tTxt = ( util_base.empty(t_txt) ? TMode() : t_txt );

		boolean is_err = isErr();
		String blocked = ( is_err ? "" : enabled.tsync_blocked_info() );
		String dcoltxt   = CRd(dcol);

		int id_title   = R.id.synctitle_widget;
		int id_error   = R.id.syncerror_widget;
		int id_time    = R.id.syncttime_widget;
		int id_errtime = R.id.syncetime_widget;

		RView(c);
		views.setInt(R.id.widget, "setBackgroundResource", ( DarkMode ? R.drawable.belbelor_widget_dark : R.drawable.belbelor_widget ));

		// Only black is swapped for white; blue and red stay as they are.
		if (DarkMode) {

			if (dcol  == Color.BLACK) dcol = Color.WHITE;
			if (wcol  == Color.BLACK) wcol = Color.WHITE;
		}

		String nx = ( util_base.empty(nx_txt) ? "---" : nx_txt );
		// Example: with setup.tsync_nextTitle "Next", "Next 10:00" becomes ">> 10:00".
		nx = util_base.Replace(nx,setup.tsync_lastTitle,"<<");
		nx = util_base.Replace(nx,setup.tsync_nextTitle,">>");

		String nx_sv = shownNext;

		String eTxt = "";
		// Only the first line of the error text is kept, then shortened by util_base.LimitStr.
		if (is_err) {

			eTxt = util_error.ErrText(setup.fError,false);
			String[] vText = util_base.Split(eTxt, "\n");
			eTxt = util_base.Len(vText) > 0 ? vText[0] : eTxt;
			eTxt = util_base.LimitStr(eTxt, 12, 200, false, false, false);
		}

		// The alarm time is formatted only for the log.
		long timee = profile.tsync.nextAlarm;
		String time = util_time.LDateTime(timee, false);

		util_base.Log_W(TAG_C, "**** " + util_base.Apo("tTxt", tTxt) + " " + util_base.Apo("nx", nx) + " / " + util_base.Apo("nx_sv", nx_sv));
		util_base.Log_W(TAG_C, "**** " + util_base.Ass("manu", manualMode) + " " + util_base.Bo("eConn", setup.engineConnected) + " " + util_base.Bo("t_on", profile.tsync.t_on) + " " + util_base.Apo("blocked", blocked) + " / " + util_base.Ass("next", time) + " " + dcoltxt + " / " + util_base.Bo("is_err", is_err));
		if (is_err) util_base.Log_W(TAG_C, "**** " + util_base.Apo("eTxt", eTxt));

		RV_Gone(id_error, is_err);
		RV_Gone(id_errtime, is_err);
		RV_Gone(id_title, !is_err);
		RV_Gone(id_time, !is_err);

		if (ok) {

			RV_Text(id_time, nx);

			if (is_err) {

				RV_Text(id_error, eTxt);
				RV_Text(id_errtime, nx);

			} else RV_Text(id_title, tTxt);

			shownNext = nx;
		}

		if (is_err) {

			RV_Color(id_errtime, dcol);

		} else {

			RV_Color(id_title, wcol);
			RV_Color(id_time , dcol);
		}

		// The icon becomes the click variant while manualMode is above 1.
		if (set_icon) {

			boolean ic = manualMode > 1;
			int w = util_base.IconMode(false,ic);

			views.setImageViewResource(R.id.syncicon_widget   , w);
		}

		UpdateWidget(c);

		util_base.V(sema);
	}

	/**
	 * The first call builds the MyTime; later calls pass null.
	 */
	public static void SetupTimer_base(Context c) {

		util.SetupTimer( (!activeTimer ? new MyTime(c) : null) );
	}

	/**
	 * Colour name used only in the log line.
	 */
	private static String CRd(int c) {

		if (c == Color.BLACK) return "black"; else
		if (c == Color.BLUE ) return "blue" ; else
		if (c == Color.RED  ) return "red"  ; else
				                  return "else";
	}

	/**
	 * Subclasses call Install with the classes to start for the icon, the title and the time.
	 */
	protected static class UpdateService_base extends Service {

		/**
		 * A null class leaves the view without a click. The "W" extra is what MyClickSync_base
		 * compares against before starting a sync; every intent uses request code 0.
		 */
		private void Clicker(int id, Class<?> cls, boolean activity) {

			if (cls == null) return;

			Intent intent = new Intent(this, cls);
			intent.putExtra("com.belbelor.Info", "W");

			PendingIntent pending = ( activity ? PendingIntent.getActivity(this, 0, intent, 0)
			                                   : PendingIntent.getService (this, 0, intent, 0) );

			views.setOnClickPendingIntent(id, pending);
		}

		/**
		 * Both views of a pair get the same target, so the click works whichever one is visible.
		 */
		private void ClickerA(int id, int id2, Class<?> cls) {

			Clicker(id , cls, true);
			Clicker(id2, cls, true);
		}

		private void ClickerS(int id, Class<?> cls) {

			Clicker(id, cls, false);
		}

		protected void Install(String info, Class<?> iconClass, Class<?> titleClass, Class<?> timeClass) {

			String tag = TAG_S("Install");

			util_base.Log_W_BEGIN(tag, info);

			util_base.P(sema);

			RView(this);

			ClickerS(R.id.syncicon_widget, iconClass);
			ClickerA(R.id.synctitle_widget, R.id.syncerror_widget, titleClass);
			ClickerA(R.id.syncttime_widget, R.id.syncetime_widget, timeClass);

			duringStart = during.init();

			// Released before UpdateWidgetText, which takes sema itself.
			util_base.V(sema);

			UpdateWidgetText(this, setup.engineConnected, false);
			SetupTimer_base(this);

			util_base.Log_W_END(tag);
		}

		/**
		 * The service is started, not bound.
		 */
		@Override
		public IBinder onBind(Intent intent) {

			util_base.Log_W(TAG_S("onBind"), "");
			return null;
		}
	}

	/**
	 * Handles a click on the sync icon.
	 */
	public static class MyClickSync_base extends Service {

		private static final String TAG_C = "MyClickSync";
		private static String TAG_S(String m_name) { return TAG_C+"."+m_name; }

		private boolean old_done = false;

		@Override
		public void onCreate() {

			super.onCreate();

			util_base.Log_W(TAG_S("onCreate"), "");

			SetupTimer_base(this);
		}

		@SuppressWarnings({"deprecation"})
		@Override
		public void onStart(Intent intent, final int startId) {
			// When Android's default onStartCommand runs, it calls onStart, so a single start
			// arrives here with old true before the handleStart in onStartCommand.
			super.onStart(intent, startId);

			handleStart(intent,startId, true);
		}

		@Override
		public int onStartCommand(Intent intent, int flags, final int startId) {

			super.onStartCommand(intent, flags, startId);

			handleStart(intent, startId, false);

	        return START_NOT_STICKY;
		}

		/**
		 * The guard plus old_done makes one start run the body once. onStart runs it with old true
		 * and sets old_done; the following call with old false is skipped and resets old_done.
		 */
		private void handleStart(Intent intent,int startID, boolean old) {

			String tag = TAG_S("handleStart");

			String extra = menu.BelbeLorExtra(intent);

			util_base.Log_W_BEGIN(tag, util_base.Ass("startID", startID)+" "+util_base.Apo("extra",extra)+" / "+util_base.Bo("fPrepAbort",uiapp.fPrepAbort)
						+" "+util_base.Bo("old",old)+" "+util_base.Bo("old_done",old_done)
						);

			if (old || !old_done) {

				// dur keeps whether the engine was missing at the click, because duringStart is
				// cleared at the end.
				duringStart = !setup.engineConnected;
				boolean dur = duringStart;

				// Clears any error so the click redraw shows the status instead.
				setup.fError = 0;
				synchronized (BelbeLorWidget_base.class) {
					manualMode = 2;
				}
				during.set_widget(true);
				// Redraws at once with the click icon before any engine or sync work starts.
				UpdateWidgetText(this, false, true);
				setup_std.init(this);

				main_util.CheckEngineConnected(this, false);

				// A sync is started only when the intent carries the "W" extra.
				if (util_base.eq(extra, "W")) main_util.doSync("W_" + startID);

				activeClick = true;
				SetupTimer_base(this);


				// If the engine was missing at the click, the abort flags are cleared and the mode
				// drops to 1 with a second redraw.
				if (dur) {

					uiapp.fPrepAbort =
							uiapp.fAbort =
							uiapp.fBreak = false;

					manualMode = 1;
					UpdateWidgetText(this, false, true);
				}

				duringStart = false;

			}

			old_done = old;

			util_base.Log_W_END(tag, util_base.Bo("fPrepAbort",uiapp.fPrepAbort));


		}

		@Override
		public IBinder onBind(Intent arg0) { return null; }
	}


	protected static class MyTime extends TimerTask {

		/**
		 * Static, so each new MyTime replaces the context every instance draws with.
		 */
		private static Context context = null;
		private static boolean first = true;

		/**
		 * Snapshot of the last redraw, used to detect changes; lastEnabled starting true makes the
		 * first run redraw.
		 */
		private String lastNext     = "";
		private String lastText     = "";
		private boolean lastEnabled   = true;
		private boolean lastConnected = true;
		private boolean lastClick     = true;
		private boolean lastDark      = true;
		private int     lastColor     = 0;
		private int		lastIcon      = 0;
		private  long   lastTime      = 0;

		public MyTime(Context c) {

			super();

			context = c;
			activeTimer = true;

			util_base.Log_W(TAG_S("MyTime_base"), "(constructor)");

		}

		@Override
		public void run() {

			String tag = TAG_S("run");

			long now = util_base.Now();
			// Runs less than 5*1000 Now() units after the last redraw return at once; lastTime 0
			// means no redraw yet.
			if (lastTime != 0 && lastTime+5*1000 > now) return;

			boolean enc = setup.engineConnected;
			boolean sess = during.session();
			boolean nsync = ( !sess && !during.sendLogs && !enabled.wantToRun ) || during.init();
			// From here on, the name enabled means this local flag, not the enabled class.
			boolean enabled = !nsync;


			synchronized (BelbeLorWidget_base.class) {
				// Outside a click this becomes 1 during a session with no T_P_O sync and no log
				// sending, otherwise 0.
				if (manualMode < 2) manualMode = util_base.BoInt(  sess && !during.T_P_O() && !during.sendLogs  );
			}

			if (first) {

				util_base.SetupValues();

				first = false;
			}

			String nx = NxStr(true);

			boolean nx_eq = util_base.eq(nx, lastNext);
			// While enabled, or right after being enabled, every unthrottled run redraws.
			boolean do_it = ( !nx_eq || lastEnabled || enabled || manualMode==2 );

			// With posts pending, a trailing setup.tsync_now is replaced by the retry text.
			if (uiapp.nPost() > 0 && util_base.SameEnd(nx,setup.tsync_now)) nx = util_base.Replace(nx,setup.tsync_now,uiapp.RetryTxt());

			// the mode text is only refreshed while the engine is connected
			String  t   = lastText;
			if (enc) t = TMode();
			boolean ta  = !util_base.eq(t, lastText);
			boolean cea = ( enc != lastConnected ) || ( activeClick != lastClick );

         	int     col  = TCol(enabled);
			boolean cola = ( col != lastColor );

			int ic = util_base.IconMode(false,manualMode>0);
			boolean ica = ( ic != lastIcon );

			boolean dark = util_base.v4.isDarkMode();
			boolean dra = ( dark != lastDark );

			// manualMode above 0 alone also forces a redraw.
			boolean update = ( ( do_it ) || ta || cea || cola || ica || dra || manualMode>0 );

			if ( update ) {

				boolean set_icon = false;

				// Consumes one step of a click, for example 2 to 1, and redraws the icon.
				if (manualMode > 1) {

					manualMode--;
					set_icon = true;
				}

				// With nothing to sync, the manual mode is cleared and the icon reset.
				if (!enabled) {

					manualMode = 0;
					set_icon = true;
				}

				lastNext  = nx;
				lastText  = t;
				lastEnabled   = enabled;
				lastConnected = enc;
				lastClick     = activeClick;
				lastColor = col;
				lastIcon      = ic;
				lastTime      = now;
				lastDark      = dark;

				// Passes t, so UpdateWidgetText computes TMode itself only if t is empty.
				UpdateWidgetText(context, nx, t, col, set_icon || ica);
			}

        }

	}

}
