/*
 * Concrete notes widget provider. onUpdate, and SetupTimer on newer platform levels, call
 * util.init with this widget's two service classes. NotesService installs the widget, with
 * notes_top as its click target, whenever it is created or started. NotesJobService adds nothing
 * to NotesService; it only gives util.init a second, distinct class.
 */
package com.belbelor.android;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.belbelor.SDK_util;
import com.belbelor.custom;
import com.belbelor.init;

public class Notes_Widget extends Notes_Widget_base
{
    private final static String TAG_C = "Notes_Widget";
    private static String TAG_S( String mn)
    {
        return TAG_C +"."+ mn; 
    }
    private static void init( Context context) 
    {
        util.init( context, new support_v4(), NotesService.class, NotesJobService.class, 3, 2, false);
    }
    public static void SetupTimer( Context context) 
    {
        Notes_Widget_base.SetupTimer_base( context);
        util_custom.GetSDK();
        // The base timer is always set up, but util.init runs here only when an90_plus holds;
        // otherwise it waits for onUpdate.
        if( custom.an90_plus() )
            init( context);
    } // SetupTimer
    @Override
    public void onUpdate( Context context, AppWidgetManager appWidgetManager, int[] name)
    {
        SDK_util.Log_D( TAG_S( "onUpdate"), SDK_util.len_ID( name) );
        init( context);
    } // onUpdate
    public static class NotesService
    extends NotesService_base
    {
        @Override
        public void onCreate()
        {
            String TAG_M = TAG_S( "onCreate");
            init.D( TAG_M, this);
            // The superclass runs first, then Install rebuilds the views, click target, count and
            // timer.
            super.onCreate();
            Install( TAG_M, notes_top.class);
        }
        @Override
        public void onStart( Intent intent, int startId)
        {
            String TAG_M = TAG_S( "onStart");
            init.D( TAG_M, this);
            super.onStart( intent, startId);
            // Installing again on each start restores the click intent and icon if the views were
            // lost.
            Install( TAG_M, notes_top.class);
        }
    } // NotesService
    public static class NotesJobService
    extends NotesService
    {
    } // NotesJobService
} // Notes_Widget
