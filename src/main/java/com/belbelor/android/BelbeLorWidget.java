/*
 * Android home-screen widget whose setup is done by util.init, which receives the support helper
 * and the two nested service classes. It runs on every onUpdate and, from SetupTimer, only when
 * custom.an90_plus() holds. UpdateService and MyClickSync extend service bases from
 * BelbeLorWidget_base and call init.W before delegating to their base lifecycle methods.
 * UpdateService then passes MyClickSync, about_top and settings_tsync_top to Install, and
 * UpdateJobService adds nothing, behaving exactly as UpdateService under its own class.
 */
package com.belbelor.android;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.belbelor.SDK_util;
import com.belbelor.custom;
import com.belbelor.init;

public class BelbeLorWidget extends BelbeLorWidget_base {
	private static final String TAG_C = "BelbeLorWidget";

	/**
	 * Builds log tags as BelbeLorWidget.<s>; the nested classes prefix their own name, e.g.
	 * TAG_L("onCreate") in UpdateService gives BelbeLorWidget.UpdateService.onCreate.
	 */
	private static String TAG_S(final String s) { return TAG_C + "." + s; }

	//-----------------------------------------------------------------------------------------
    private static void init(Context context)
    { 	util.init(context, new support_v4(), UpdateService.class, UpdateJobService.class, 1, 2, false); }
   	
	//-----------------------------------------------------------------------------------------
    public static void SetupTimer(Context context){ SetupTimer_base(context);
    	util_custom.GetSDK();
    	// On other platform levels SetupTimer stops after the base setup and GetSDK and does not
    	// call init.
    	if(custom.an90_plus()) init(context);
    }

	//-----------------------------------------------------------------------------------------
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] id_a)
    {
    	SDK_util.Log_W(TAG_S("onUpdate"), SDK_util.len_ID(id_a));
    	init(context);
    }

	//=========================================================================================
    public static class UpdateService extends BelbeLorWidget_base.UpdateService_base
    {
    	private final static String TAG_C = "UpdateService";
   		private static String TAG_L(final String s) { return TAG_S(TAG_C + "." + s); }

   		private void Install(final String TAG) { Install(TAG, MyClickSync.class, about_top.class, settings_tsync_top.class); }
   		
   		@Override
   		public void onCreate() { final String TAG = TAG_L("onCreate");
   			// init.W comes before super.onCreate and Install only after it, so the base service is
   			// set up before Install runs; onStart keeps the same order.
   			init.W(TAG, this);
   			super.onCreate();
   			Install(TAG);
   		}

		//-----------------------------------------------------------------------------------------
   		@Override
   		public void onStart(Intent intent, int startId) { final String TAG = TAG_L("onStart");
   			init.W(TAG, this);
   			super.onStart(intent, startId);
   			Install(TAG);
   		}
   	}

	//=========================================================================================
   	public static class UpdateJobService extends UpdateService {

   	} 

	//=========================================================================================
   	public static class MyClickSync extends BelbeLorWidget_base.MyClickSync_base
   	{
    	private final static String TAG_C = "MyClickSync";
   		private static String TAG_L(final String s) { return TAG_S(TAG_C + "." + s); }

		//-----------------------------------------------------------------------------------------
   		@Override
   		public void onCreate() { final String TAG = TAG_L("onCreate");
   			SDK_util.Log_t(TAG, "start");
   			init.W(TAG, this);
   			super.onCreate();
   		}

   		
   	}

}
