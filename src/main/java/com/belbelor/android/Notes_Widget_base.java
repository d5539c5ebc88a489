/*
 * Keeps the notes home-screen widget's RemoteViews in static state and pushes the notes count and
 * icon into it. A service's Install builds new views with RView, stores a click PendingIntent
 * through Clicker, draws once with UpdateWidget, then starts MyNotesTimer, which redraws through
 * the same path. Every redraw starts from new RemoteViews, so RView applies the stored click
 * target and last icon again. rv, clickIntent, clickViewId and lastIcon are written under the
 * class lock.
 */
package com.belbelor.android;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.priteno.R;
import com.belbelor.BOOL;
import com.belbelor.INT;
import com.belbelor.SDK_util;
import com.belbelor.datastore;
import com.belbelor.during;
import com.belbelor.setup;

import java.util.TimerTask;

public abstract class Notes_Widget_base extends AppWidgetProvider
{
    private final static String TAG_C = "Notes_Widget_base";
    private static String TAG_S( String mn)
    {
        return TAG_C +"."+ mn; 
    }
    /**
     * Shared holders, started at -1 or the default, handed to util.UpdateWidget on every redraw.
     */
    private static INT countPref = SDK_util.Int( -1);
    private static INT widgetMode = SDK_util.Int( -1);
    private static INT iconModePref = SDK_util.Int( -1);
    private static INT selectedEntry = SDK_util.Int( -1);
    private static BOOL licensed = SDK_util.Bool();
    private static BOOL masked = SDK_util.Bool();
    @Override
    public void onDeleted( Context context, int[] appWidgetIds)
    {
        super.onDeleted( context, appWidgetIds);
        SDK_util.Log_D( "onDeleted", SDK_util.len_ID( appWidgetIds) );
    }
    @Override
    public void onEnabled( Context context)
    {
        super.onEnabled( context);
        SDK_util.Log_D( "onEnabled", "");
    }
    @Override
    public void onDisabled( Context context)
    {
        super.onDisabled( context);
        SDK_util.Log_D( "onDisabled", "");
    }
    private static RemoteViews rv = null;
    /**
     * Only the MyNotesTimer constructor sets this, and nothing resets it. Calls to SetupTimer_base
     * after the first timer therefore pass null to util.SetupTimer.
     */
    private static boolean activeTimer = false;
    private static PendingIntent clickIntent = null;
    private static int clickViewId = 0;
    private static int lastIcon = 0;
    /**
     * Created anew on each call, with the stored click target and icon applied again. Clicker and
     * UpdateWidget_Notes depend on RView having run first.
     */
    private static synchronized void RView( Context context)
    {
        rv = new RemoteViews( context.getPackageName(), R.layout.widget_notes);
        if ( clickIntent != null)
            rv.setOnClickPendingIntent( clickViewId, clickIntent);
        if ( lastIcon != 0)
            rv.setImageViewResource( R.id.notes_widget, lastIcon);
    }
    /**
     * Starts true so the first draw goes ahead without a connection. After a draw with no
     * connection it becomes false, and drawing stops until the engine connects again.
     */
    private static boolean lastEngineConnected = true;
    private static synchronized void UpdateWidget(Context context, boolean entering)
    {
        // A null count from util.UpdateWidget leaves the widget unchanged.
        String cntS = util.UpdateWidget( entering, datastore.ds_NOTES, countPref, widgetMode, iconModePref, selectedEntry, licensed, masked);
        UpdateWidget_Notes(context, setup.wNOT_class, cntS);
    }
    private static void UpdateWidget_Notes( Context context, Class<?> aClass, String cntS)
    {
        String TAG_M = "UpdateWidget_Notes";
        if( null == cntS) return;
        boolean draw = setup.engineConnected;
        int iconMode = datastore.ds_NOTES.draw.iconMode;
        int mode    = datastore.ds_NOTES.kWidgetMode;
        {
            // A negative profile, or the init phase, skips the redraw entirely.
            int curP = setup.curP_noConn( TAG_M, false, draw);
            if( during.init() )
                return;
            if( curP < 0)
                return;
            if( curP > 0)
            {
                // values stored by the last installation
                iconMode = util_notes.get_type();
                mode = SDK_util.VA_ReadI( "wcn.txt", -1);
                int vcnt = SDK_util.VA_ReadI( "ccn.txt", -1);
                // The stored count is shown only when the stored mode is non-zero; otherwise -1 is
                // passed to cntS.
                cntS = util.cntS( (mode != 0) ? vcnt : -1);
            }
            // The views are rebuilt before drawing, so the click target and previous icon carry
            // over.
            RView( context);
            if( !( rv == null)
                && ( mode >= 0)
                && ( draw || lastEngineConnected)
                )
            {
                // Unless the app is PRO, the extras are not masked and the count is not "  --",
                // the count is blanked and mode is forced to 0, which selects icon_z.
                if( !setup.tyPRO() || datastore.ds_NOTES.extras_masked() || SDK_util.eq( cntS, "  --") )
                {
                    cntS = "";
                    mode = 0;
                }
                int icon = 0;
                if ( mode == 1)
                    icon = util_notes.icon_b( iconMode);
                else
                    icon = util_notes.icon_z( iconMode);
                rv.setTextViewText( R.id.notes_n, cntS);     
                // An icon of 0 keeps the image restored by RView; any other icon is remembered for
                // later rebuilds.
                if( icon != 0) 
                {
                    lastIcon = icon;
                    rv.setImageViewResource( R.id.notes_widget, icon);
                }
                util.UpdateWidget( context, aClass, rv);
                // Recorded only after a successful draw, so the next tick can decide whether to
                // keep drawing without a connection.
                lastEngineConnected = draw;
            } // rv 
        }
    } // UpdateWidget_Notes
    public static void SetupTimer_base( Context context) 
    {
        MyNotesTimer timerObj =  ( activeTimer) ? null : new MyNotesTimer( context);
        util.SetupTimer( timerObj);
    } // SetupTimer_base
    public static class MyNotesTimer extends TimerTask
    {
        /**
         * Static, so each new timer overwrites it, and run always uses the latest context.
         */
        public static Context fC;
        public MyNotesTimer( Context context)
        {
            fC = context;
            activeTimer = true;
            SDK_util.Log_D( TAG_S( "MyNotesTimer"), "START");
        }
        @Override
        public void run()
        {
            UpdateWidget( fC, false);
        } // run
    } // MyNotesTimer
    public static class NotesService_base extends Service
    {
        /**
         * Stores the view id and PendingIntent so RView can apply them again later. rv must
         * already exist, which Install ensures by calling RView first. is_act chooses an activity
         * intent over a service intent.
         */
        private void Clicker( int viewId, Class<?> aClass, boolean is_act)
        {
            String TAG_M = TAG_S( "Clicker"); 
            if ( aClass != null)
            {
                Intent clc = new Intent( this, aClass);
                clc.putExtra( "com.belbelor.Info", "W");
                PendingIntent pIntent = ( is_act) ? PendingIntent.getActivity( this, 0, clc, 0)
                        : PendingIntent.getService( this, 0, clc, 0);
                synchronized ( Notes_Widget_base.class)
                {
                    clickViewId = viewId;
                    clickIntent = pIntent;
                    rv.setOnClickPendingIntent( viewId, pIntent);
                }
            }
            SDK_util.Log_D( TAG_M, SDK_util.Bo( "asActivity", is_act)
                    + " / " + SDK_util.Ass( "rv", rv)
                    + " / " + SDK_util.Ass( "clc", aClass)
                    );
        }
        /**
         * The order matters: RView creates rv for Clicker, then the first draw runs with entering
         * set, then the timer is armed.
         */
        protected void Install( String TAG_M, Class<?> aClass)
        {
            SDK_util.Log_D( TAG_S( "Install"), TAG_M);
            RView( this);
            Clicker( R.id.notes_widget, aClass, true);
            UpdateWidget( NotesService_base.this, true);
            SetupTimer_base( this);
        }
        @Override
        public IBinder onBind( Intent arg0)
        {
            SDK_util.Log_D( TAG_S( "onBind"), "");
            return null;
        } 
    } // NotesService_base
} // Notes_Widget_base
