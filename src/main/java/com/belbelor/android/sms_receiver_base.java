/*
 * Handles incoming SMS broadcasts and turns push messages into queued san_message objects. The
 * first PDU decides whether the message is a push: either a binary push (byte 0 is 12 and byte 1
 * is 6) or the text "pushalerter". The sender must then pass PushMatch and the engine must
 * connect. Binary bodies are parsed from the shared msg field as a hex string, two characters per
 * byte, through toHex. So header, decode and getStr depend on msg holding all parts joined
 * together. The work runs under a lock that is released after the try block.
 */
package com.belbelor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.belbelor.B64;
import com.belbelor.INT;
import com.belbelor.MD5;
import com.belbelor.SDK_def;
import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.during;
import com.belbelor.profile;
import com.belbelor.san_message;
import com.belbelor.setup;
import com.belbelor.uiapp;

public class sms_receiver_base extends BroadcastReceiver implements SDK_def
  {
   private static final String TAG_C = "sms_receiver_base";
   private static String TAG_S( String pref )
   {
    return "sms_receiver_base." + pref;
   }  //TAG_S

   final static int TRANSACTION_ID = 12;
   final static int PUSH_CONFIRMED = 6;

   /**
    * Working buffer for parsing: it holds each part while collecting, then the joined body when
    * decode runs.
    */
   String msg = "";
   private byte toHex( int i )
   {
    // Byte i comes from characters 2i and 2i+1; for example, i = 2 reads characters 4 and 5. The
    // cast to byte makes values above 0x7F negative.
    String Cut = SDK_util.SubStr( msg, 2 * i, ( 2 * i ) + 2 );
    return (byte) SDK_util.toHex( Cut );
   }  //toHex

   private int header()
   {
	STR hdr = SDK_util.Str();
	// Byte 2 holds a count; the header spans that count plus 3 bytes, so a count of 4 gives 7
	// header bytes (0 to 6).
	int nUns = toHex( 2 );

	int hSize = nUns + 3;  //Header size from 0

	for ( int i = 0; i < hSize; ++ i )
		hdr.combine( " ", SDK_util.HexStr( toHex( i ), 2 ) );
	SDK_util.Log_t( "header", hdr.v );

	return hSize;
   }  //header

   private boolean is_binary()
   {
    // Six hex characters are three bytes, enough to read bytes 0 and 1 and the count in byte 2
    // that header uses.
    return SDK_util.Len( msg ) >= 6 &&
		   toHex( 0 ) == TRANSACTION_ID &&
		   toHex( 1 ) == PUSH_CONFIRMED;
   }  //is_binary

   private String getStr( INT p )
   {
    // Reads a length-prefixed string: the byte at p.i is the length and the characters follow. For
    // example, p.i = 10 with length 3 reads bytes 11 to 13 and leaves p.i at 14.
    int nChar = toHex( p.i );
    int first = p.i + 1;

    String hlp = "";
    for ( int i = 0; i < nChar; ++ i )
       hlp += (char) toHex( first + i );

    p.i += nChar +1;
    return hlp;
   }  //getStr

   private void decode( san_message sm )
   {
	byte digest[];
    int hdrSize = header();

	//get digest
    digest = new byte[16];
    // The 16 bytes right after the header form the digest, which is stored base64-encoded.
    for ( int i = 0; i < 16; ++ i )
       {
		int f = hdrSize + i;
		digest[ i ] = toHex( f );
       }
    sm.b64_digest = B64.encode( digest, false );

    //get notify = md5 of the notification        -- we calc it ourself
	int notificationStart = hdrSize + 16;
	// The body length in characters halved gives the byte count; everything after the header and
	// the digest counts as the notification, which is MD5-hashed here rather than taken from the
	// message.
	int notificationLen = ( SDK_util.Len( msg ) / 2 ) - hdrSize - 16;
    byte[] notification = new byte[ notificationLen ];
    for ( int i = 0; i < notificationLen; i++ )
       {
		int fnot = notificationStart + i;
		notification[ i ] = toHex( fnot );
       }
    sm.b64_notify = B64.encode( MD5.encode( notification ), false );

	//get url
    INT p = SDK_util.Int( hdrSize + 16 + 7 );
    sm.url = getStr( p );

	//number of syncs in the upper nibble
	int no = toHex( p.i );
	// Only the upper nibble counts: 0x20 gives 2 syncs.
	int nSyn = no / 16;
	SDK_util.Log_t( "decode", SDK_util.Ass( "nSyn", nSyn ) );
	p.i += 1;

	for ( int i = 0; i < nSyn; ++ i )
	 {
		no = toHex( p.i );
		int syncID = no / 16;

		//get SyncPathname
		int aMu = toHex( p.i + 1 ) * 65536 +
				  toHex( p.i + 2 ) * 256 +
				  toHex( p.i + 3 );
		// Skips the ID byte and the three value bytes so getStr starts at the pathname's length
		// byte.
		p.i += 4;
   	    String Pathname = getStr( p );
        sm.insert_path( Pathname ); 
  	    SDK_util.Log_t( "decode", SDK_util.ic_( i ) + SDK_util.Parans( syncID + "/" + aMu ) + 
			                      " " + SDK_util.Apo( Pathname ) );
  	 }
   }  //decode

   @Override
   public void onReceive( Context ctx, Intent intent )
   {
	 final String pgm = TAG_S( "onReceive" );

     boolean bin;
     boolean push = false;

	 Bundle bundle = intent.getExtras();
     if ( bundle == null )
        return;

	 // A negative value aborts. A positive one re-reads the push settings from paf.txt. Zero keeps
	 // the current profile.push and pushFilter.
	 int curP_nC = setup.curP_noConn( pgm );
	 SDK_util.Log_t( pgm, SDK_util.Ass( "curP", curP_nC ) );

     if ( curP_nC < 0 )
		return;
	 else
	 if ( curP_nC > 0 )
		{
		 String paf = SDK_util.VA_PRead( "paf.txt" );
	     // Push is on when paf.txt is non-empty and does not start with "-".
	     profile.push = ! SDK_util.empty( paf ) && ! SDK_util.SameBegin( paf, "-" );
	     profile.pushFilter = SDK_util.Cut( paf, "-", 1 );
	    }

	 if ( ! profile.push )
		return;

	 SDK_util.TitleI(
		"BelbeLor", pgm,
		SDK_util.Bo( "eConn", setup.engineConnected ) + " " +
		SDK_util.Ass( "curP", profile.curProfile ) + " / " +
		SDK_util.Apo( "filter", profile.pushFilter ) + " " +
		setup.pkgName );

     Object pLock = null;

	 try  	//Catch all exceptions
     {
	  // The lock is released after the catch block, so it is also released when an Exception is
	  // thrown inside.
	  pLock = util_custom.P_Acquire( "sms_receiver" );

	  STR hlp = SDK_util.Str();

      Object[] pdus = (Object[]) bundle.get( "pdus" );

	  int len = pdus.length;
	  bin = false;

	  String[] lArr = new String[ len ];
      for ( int i = 0; i < len; i++ ) 
	  {
		// Convert Object array
        byte[] pdu = (byte[]) pdus[ i ];
        // hlp is overwritten with each part's originating address, so the last part's sender is
        // the one matched.
        msg = Message.get( pdu, hlp );

		// Only the first part decides. A non-push message stops collecting at once, and push stays
		// false, so the partly filled lArr is never used.
		if ( i == 0 ) {
					bin = is_binary();
					push = bin || SDK_util.eq( msg, "pushalerter" );
					if ( ! push )
						break;
					}

		lArr[ i ] = msg;
	  }  //for

	  // Cleared so msg can be rebuilt as the concatenation of all parts before decode reads it.
	  msg = "";
	  if ( push )
	   if ( util.PushMatch( hlp.v, true ) )
		{
	     for ( int i= 0; i < len; ++ i )
		  {
  		   msg += lArr[ i ];

		   SDK_util.Log_t( pgm, SDK_util.ic_( i ) + SDK_util.Apo( lArr[ i ] ) );
		   SDK_util.Log_t( pgm, SDK_util.ic_( i ) + SDK_util.len_( SDK_util.Len( lArr[ i ] ) )
									+ " / " + SDK_util.Apo( "phoneNr", hlp ) +
									" / " + SDK_util.Bo( "bin", bin ) );
		  }  //for

		 // Nothing is queued while InitTimeout reports true.
		 if ( ! during.InitTimeout( pgm ) )
		  {
		   main_util.eConnect( pgm, ctx );

	       if ( setup.engineConnected &&
	   		    setup.withPUSH() )
			  {
			   san_message sm = new san_message( true );

	           // Text pushes ("pushalerter") are queued without digest, URL or paths.
	           if ( bin )
		          decode( sm );
	
			   san_message.queue( sm, null );
		      }  //eConnect
		  }  //! InitTimeout
		}  //PushMatch
	 }  //catch all exceptions
     catch( Exception e )
	 { 
      uiapp.du.DebugStack( pgm, e, true );
	 }

     util_custom.P_Release( pLock );
   }  //onReceive

  //-----------------------------------------------------------------------------------------------
  private static class Message
  //-----------------------------------------------------------------------------------------------
	{
	 private static String get( byte[] pdu, STR phoneNr )
	 {
	  SmsMessage message = SmsMessage.createFromPdu( pdu );
	  phoneNr.v = message.getDisplayOriginatingAddress();
	  return message.getDisplayMessageBody();
	 }  //get
	}  //Message
   }  //sms_receiver_base
