/*
 * Reacts to two system broadcasts. On boot completion it sets the boot flags in enabled and starts
 * the sync service through setup.pro. When this app's own package is replaced, it deletes the
 * downloaded APK named by setup.ApkName and any matching "-*.apk" variants from the custom.sd_dl
 * directory. Other actions and other packages are ignored.
 */
package com.belbelor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belbelor.SDK_def;
import com.belbelor.SDK_util;
import com.belbelor.Wildcard;
import com.belbelor.custom;
import com.belbelor.enabled;
import com.belbelor.setup;

import java.io.File;

abstract public class startup_receiver_base extends BroadcastReceiver implements SDK_def
  {
   private static final String TAG_C = "startup_receiver_base";
   private static String TAG_S( String pref )
   {
    return TAG_C + "." + pref;
   }  //TAG_S

   /**
    * Joined with "." so the full action reads, for example,
    * "android.intent.action.BOOT_COMPLETED".
    */
   private final static String AIA  = "android.intent.action";
   private final static String BOOT = "BOOT_COMPLETED";
   private final static String PKGR = "PACKAGE_REPLACED";
   private final static String PKG = "package:";

	//-------------------------------------------------------------------------
	private void DoDel( String pkg, String a )
	//-------------------------------------------------------------------------
	{
	 String n = SDK_util.ConcatPaths( custom.sd_dl(), a );
	 boolean fnd = SDK_util.FileFound( n );
	 // The delete is tried even when the file is absent. A log entry is written only when the file
	 // existed but could not be deleted.
	 boolean del = SDK_util.DeleteFile( n );

	 if ( fnd && ! del )
		 SDK_util.Log_t( "DoDel", SDK_util.Apo( PKGR ) + " / " + SDK_util.Apo( pkg ) +
								  " / " + SDK_util.Bo( "fnd", fnd ) + " / " + SDK_util.Bo( "del", del ) +
								  " / " + SDK_util.Apo( a ) );

	}  //DoDel

	//-------------------------------------------------------------------------
	private void DoWild( String pkg )
	//-------------------------------------------------------------------------
	{
	 File dir = new File( custom.sd_dl() );
     // For example, "name.apk" becomes the pattern "name-*.apk".
     String fname = SDK_util.Replace( setup.ApkName( false ), ".apk", "-*.apk" );

     String[] arr = dir.list();
 	 int len = SDK_util.Len( arr );
 	 for ( int i= 0; i < len; ++ i )
	  {
	   String a = arr[ i ];
	   if ( new Wildcard( fname ).match( a, false ) )
		  DoDel( pkg, a );
	  }
	}  //DoWild

  @Override
  public void onReceive( Context ctx, Intent intent )
  {
   final String pgm = TAG_S( "onReceive" );

   String a = intent.getAction();

   if ( SDK_util.eq( a, AIA + "." + BOOT ) ) 
	{
	 SDK_util.Log_t( pgm, SDK_util.Apo( BOOT ) + " / " + SDK_util.Apo( intent.getDataString() ) );
   	 enabled.tsync_avail = true;
	 enabled.duringBoot = true;
	 setup.pro.StartTSyncService();
	}
   else
   if ( SDK_util.eq( a, AIA + "." + PKGR ) )
   {
	 String dat = intent.getDataString();
	 // The data string has the form "package:<name>". After stripping the prefix, the name must
	 // equal setup.pkgName before any deletion runs.
	 if ( SDK_util.SameBegin( dat, PKG ) )
	 {
	   String pkg = SDK_util.CutBegin( dat, PKG );

	  if ( SDK_util.eq( pkg, setup.pkgName ) )
		{
		 DoDel( pkg, setup.ApkName( false ) );
		 DoWild( pkg );
		}
	}
  }
  }  //onReceive
  }  //startup_receiver_base
