/*
 * Implements interface_support_v4 with most features turned off. Dark mode, battery-optimization
 * and RSA key queries return false or null, and the view and settings calls do nothing.
 * changeDefaultSMS_Q asks for the SMS role through RoleManager. JobScheduler and GetABIs forward
 * to extensions, and file URIs and permission calls forward to FileProvider, ContextCompat and
 * ActivityCompat.
 */
package com.belbelor.android;

import android.app.Activity;
import android.app.role.RoleManager;
import android.net.Uri;
import android.view.View;

import com.belbelor.list_Entry;

import java.io.File;

public class support_v4 implements interface_support_v4
  {
	@Override
	public boolean isDarkMode()
	{ return false;
	}  //isDarkMode

	@Override
	public int       minSDK() { return android.os.Build.VERSION_CODES.CUPCAKE; }
	@Override
	public boolean ignoreBattOpts() { return false;
	}  //ignoreBattOpts
	@Override
	public String[] batt_perm()     { return null;
	}  //batt_perm
	@Override
	public void notDark( View v )
	{ return;
	}  //notDark

	@Override
	public void IgnoreBattOptSettings( Activity a )
	{ return;
	}  //IgnoreBattOptSettings

	@Override
	public void FirebaseProperty( String id, String name ) {}

	@Override
    public void RequestIgnoreBattOpts( Activity a )
    { return;
	}  //RequestIgnoreBattOpts
	@Override
 	public void asDark( View v, boolean dark ) { return;
	}  //asDark

	@Override
	public list_Entry		getAppConfigRestrictions()
	{ return null;
	}  //getAppConfigRestrictions

	@Override
	public String			getAppConfigRestriction( String key )
	{ return null;
	}  //getAppConfigRestriction
	@Override
   	public void	changeDefaultSMS_Q( Activity fA, String pkgName, boolean enable, boolean verify )
	{ if( enable ) fA.startActivityForResult( fA.getSystemService( RoleManager.class ).createRequestRoleIntent( RoleManager.ROLE_SMS ), 1 );
	  else util_base.fIsDone = true;
	}  //changeDefaultSMS_Q
	@Override
	public void	JobScheduler( Class service, int delay )
	{ extensions.JobScheduler( service, delay ); 
	}  //JobScheduler

	@Override
	public boolean createKey_RSA( String keyName )
	{return false;
	}  //createKey_RSA
	@Override
	public void GetABIs()
	{ extensions.GetABIs(); 
	}  //GetABIs
	@Override
	public String getSerial()
	{return null;
	}  //getSerial

	@Override
	public Uri getUriForFile( String authority, File file )
	{
	 return FileProvider.getUriForFile( authority, file );
	}  //getUriForFile
	@Override
	public int checkSelfPermission( String perm )
	{
	   return ContextCompat.checkSelfPermission( perm );
	}  //checkSelfPermission
	@Override
	public void requestPermissions( Activity activity, String[] permissions, int requestCode )
	{
	  ActivityCompat.requestPermissions( activity, permissions, requestCode );
	}  //requestPermissions
  }  //support_v4
