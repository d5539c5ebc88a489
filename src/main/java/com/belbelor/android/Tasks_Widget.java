/*
 * Concrete tasks widget provider: its hooks and services all route into util.init with this file's
 * service classes. The services run the base Install with tasks_top as the activity opened on tap,
 * and TasksJobService adds nothing to TasksService.
 */
package com.belbelor.android;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.belbelor.SDK_util;
import com.belbelor.custom;
import com.belbelor.init;

public class Tasks_Widget extends Tasks_Widget_base {
    private static final String TAG_C="Tasks_Widget";
    private static String TAG_S(String func){return(TAG_C+"."+func);}

 private static void init(Context C){
    util.init(C,new support_v4(),TasksService.class,TasksJobService.class,2,2,false);
 }

 public static void SetupTimer(Context context){
        SetupTimer_base(context);
        util_custom.GetSDK();
        // Only when an90_plus holds does SetupTimer also run init, after the timer setup.
        if(custom.an90_plus()) init(context);
 }

 @Override
 public void onUpdate(Context context,AppWidgetManager appWidgetManager,int[] appWidgetIds){
    SDK_util.Log_D(TAG_S("onUpdate"),SDK_util.len_ID(appWidgetIds));
    init(context);
 }

 public static class TasksService extends TasksService_base{
     @Override
     public void onCreate(){
         String FUNC=TAG_S("onCreate");
         init.D(FUNC,this);
         super.onCreate();
         // onCreate and onStart each rebuild, bind, push and schedule through Install.
         Install(FUNC,tasks_top.class);
     }
     @Override
     public void onStart(Intent x,int xx){
        String FUNC=TAG_S("onStart");
        init.D(FUNC,this);
        super.onStart(x,xx);
        Install(FUNC,tasks_top.class);
     }
 }

 public static class TasksJobService extends TasksService{}
}
