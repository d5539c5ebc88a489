/*
 * Holds one SMS read from a cursor, with columns 0 to 4 taken as id, thread, address, body and
 * time, and tagged as inbox or sent. Messages sort by time and then by body. eq pairs two messages
 * that have the same direction and body and whose times fall in the same minute window, and it
 * flags both. assign and assignH fill the subject and header fields from the stored data later.
 */
package com.belbelor.android;

import android.database.Cursor;

import com.belbelor.SDK_util;
import com.belbelor.datastore;
import com.belbelor.debug_calls;

public class sms_info implements Comparable<sms_info>
  {
	private static final String TAG_C = "sms_info";
	private static String TAG_S( String pref )
	{
		return TAG_C + "." + pref;
	}  //TAG_S

	public sms_info() {}

	/**
	 * Keeps the content and direction of org but takes a new id and thread, and sets ins so the
	 * copy is marked as inserted.
	 */
	public sms_info( sms_info org, String id, String thread )
	{
		inbox = org.inbox;
		this.id = id;
		this.thread = thread;
		addr = org.addr;
		body = org.body;
		tim = org.tim;
		ins = true;
	}  //const

	private sms_info( Cursor crs, boolean inbox)
	{
		this.inbox = inbox;
		id = util_dat.Dat( crs, 0 );
		thread = util_dat.Dat( crs, 1 );
		addr = SDK_util.CutSP_CL_E( util_dat.Dat( crs, 2 ), true );
		body = SDK_util.CutSP_CL_E( util_dat.Dat( crs, 3 ), false );
		tim = util_dat.DatL( crs, 4 );
	}  //const

	public static sms_info get_sI( Cursor crs, boolean inbox )
	{
		return new sms_info( crs, inbox );
	}
	
	@Override
	public int compareTo( sms_info other )
	{
		String ca = TAG_S( "compareTo" );
		SDK_util.Time_BEGIN( ca, datastore.ds_SMS );

		// Equal timestamps fall back to comparing bodies, so two messages sent in the same
		// millisecond still get a stable order.
		int cmp = tim == other.tim
					? SDK_util.cmp( body, other.body )
					: SDK_util.cmp( tim, other.tim );

		SDK_util.Time_END( ca, datastore.ds_SMS );
		return cmp;
	}  //compareTo

	public static boolean eq( sms_info a, sms_info b )
	{
		if ( a.inbox != b.inbox )
			return false;

		if ( ! SDK_util.eq( a.body, b.body ) )
			return false;

		// Example: b.tim = 125500 gives bAdapt = 120000, so a.tim must lie between 120000 and
		// 180000 inclusive to match.
		long bAdapt = b.tim / 60000;  //tim in millisec (1 min = 60000 ms) cut everything below minute
			   bAdapt *= 60000;

		if ( bAdapt > a.tim ||
			 bAdapt + 60000 < a.tim )
            return false;
		else
		 {
		  // Both sides are flagged so callers can later tell which entries found a partner.
		  a.eq = true;
		  b.eq = true;
		  return true;
		 }
	  }  //eq

	public static String InOut( boolean inbox )  { return inbox ? "IN" : "OUT"; }
	public String InOut()	                     { return InOut( inbox );       }
	public String FullID()						 { return id + ( inbox ? "_inbox" : "_sent" ); }

	public void assign()
	{
		String Email_Date = util_time.Time8601( tim, true );
		subjPrep = addr + " " + Email_Date + " " + InOut();
		text = body;
	}  //assign

	public String assignH( debug_calls du, boolean ms4,	boolean adExist, boolean outMS )
	{
		// The name is looked up only when ms4 or adExist is set; otherwise it is empty.
		String name = ( ms4 || adExist ) ? ac_sms_util.fn( du, addr )
										 : "";

		sH = addr;
		// oH stays null without adExist, and outMS leaves out the IN/OUT label.
		oH = adExist ? SDK_util.CombineSP( ! outMS ? InOut() : "", name ) : null;

	    return name;
	}  //assignH

	public String disp()
	{
		return InOut() + " " + id + " " + SDK_util.Ass( "th", thread );
	}  //disp

	public boolean inbox;
	public String id;
	public String thread;
	public String addr;
	public String body;
	public long tim;
	public int nCnt = -1;

	public String sH;
	public String oH;
	public String subjPrep;
	public String subj;
	public String text;
	public boolean eq = false;
	public boolean ins = false;

  }  //sms_info
