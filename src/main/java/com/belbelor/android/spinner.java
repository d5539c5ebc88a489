/*
 * Shows a spinner progress dialog over util_base.spinner_fA while a background loop waits. The
 * loop checks every 200 ticks until the task is cancelled, during.spinner is cleared, or, for an
 * init spinner, main_util reports its thread active but not ok. onPreExecute sets during.spinner
 * so the loop runs until other code clears it, and onPostExecute dismisses the dialog.
 */
package com.belbelor.android;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.belbelor.SDK_util;
import com.belbelor.during;

public class spinner extends AsyncTask< String, String, String >
  {
   private ProgressDialog pDialog = null;
   private boolean cancel = false;
   private String title  = "";
   private boolean isInit = false;

   public spinner( String msg, boolean isInit )
   {
	this.title = msg;
	this.isInit = isInit;
   }  //const

   private String TAG_S( String pref )
   {
		return SDK_util.TAG_Cl( this );
   }  //TAG_S

  @Override
  protected void onPreExecute()
  {
   super.onPreExecute();
   String pgm = TAG_S( "onPreExecute" );

   pDialog = null;

   // Without an activity, no dialog is shown and during.spinner is not set, so the loop ends at
   // once unless the flag is already true.
   if ( util_base.spinner_fA == null )
		return;
  	try
	 {
      pDialog = new ProgressDialog( util_base.spinner_fA );

      pDialog.setMessage( title );
	  pDialog.setIndeterminate( false );
	  pDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
      pDialog.setCancelable( true );

     pDialog.show();
     SDK_util.Log_t( pgm, "after show" );
	}  //try
	catch ( Exception e )
	{
	 SDK_util.Log_t( pgm, "exception" );
	 // A failed show sets cancel so the background loop ends on its first check.
	 cancel = true;
	}

	during.spinner = true;
  }  //onPreExecute

  @Override
  protected String doInBackground( String... strings )
  {
   SDK_util.Log_t_BEGIN( "** doInBackground" );

   int lc = 0;
   while ( true )
   {
	// Logs only every third pass to keep the log short.
	if ( ++ lc % 3 == 0 )
	 SDK_util.Log_t( "** doInBackground", "waiting ... " + lc + " / " +
											  SDK_util.Ass( "state", main_util.fThread_state() ) );

	if ( cancel || ! during.spinner ||
	     ( isInit && main_util.fThread_active() && ! main_util.fThread_ok() ) )
		break;
	else
	 SDK_util.Sleep_Ticks( 200 );
   }  //while

   SDK_util.Log_t_END( "** doInBackground", SDK_util.Bo( "cancel", cancel ) );
   return null;
  }  //doInBackground

  /**
   * Sets the same flag the background loop checks, so cancelling ends the wait.
   */
  @Override
  protected void onCancelled() { cancel = true; }   //onCancelled

  @Override
  protected void onPostExecute( String args )
  {
   super.onPostExecute( args );
   // Errors from dismiss are ignored; pDialog is cleared either way.
   try
   {
    if ( pDialog != null )
		 pDialog.dismiss();
   }
   catch( Exception e ) {}

   pDialog = null;

  }  //onPostExecute
 }  //spinner
