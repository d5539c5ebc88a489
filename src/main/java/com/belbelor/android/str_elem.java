/*
 * Keeps two static lists of raw contact id and text pairs: one filled from structured-name display
 * names, the other from organization company names. fnd_name looks up an id and prefers the name
 * list over the organization list, returning "-" when neither has non-empty text. init_fLi and
 * init_oLi create the lists and must run before inserting or looking up.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;
import com.belbelor.debug_calls;
import com.belbelor.list_util;

public class str_elem
  {
	private int id;
	private String str;

	public str_elem( int id, String str )
	{
		this.id = id;
		this.str = str;
	}  //const

	private static list_util< str_elem > fLi;
	private static list_util< str_elem > oLi;

	 public static void init_fLi()
	 { fLi = new list_util<str_elem>();
	 }  //init_fLi

	 public static void init_oLi()
	 { oLi = new list_util<str_elem>();
	 }  //init_oLi

	public static void insert_fLi( cur_util cur )
	{
		str_elem e = new str_elem( cur.DatI( android.provider.ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID ),
								    cur.Dat(  android.provider.ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME ) );
		fLi.insert( e );
	}  //insert_fLi

	public static void insert_oLi( cur_util cur )
	{
		str_elem e = new str_elem( cur.DatI( android.provider.ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID ),
								    cur.Dat(  android.provider.ContactsContract.CommonDataKinds.Organization.COMPANY ) );
		oLi.insert( e );
	}  //insert_oLi

	private static str_elem fnd( int id, list_util<str_elem> li )
	//------------------------
	{
		// Linear scan for the first entry with this id and non-empty text; empty entries are
		// skipped, so a later duplicate of the same id can still match.
		for ( str_elem i: li.li )
		  if ( i.id == id &&
			  ! SDK_util.empty( i.str ) )
			return i;

		return null;

	}  //fnd

	private static str_elem fnd_name_elem( int id )
	//------------------------
	{
		str_elem e = fnd( id, fLi );
				 // The organization name is used only when no display name was found.
				 e = e == null ? fnd( id, oLi )
							   : e;
		return e;
	}  //fnd_name_elem

	public static String fnd_name( int id )
	//------------------------
	{
		str_elem e = fnd_name_elem( id );
		return  e == null ? "-" : e.str;
	}  //fnd_name

	public static void disp_fLi( debug_calls du, boolean forceLog )
	//------------------------
	{
		disp( du, fLi, forceLog );
	}  //disp_fLi

	public static void disp_oLi( debug_calls du, boolean forceLog )
	//------------------------
	{
		disp( du, oLi, forceLog );
	}  //disp_oLi

	private static void disp( debug_calls du, list_util<str_elem> li, boolean forceLog )
	//------------------------
	{
		// Listing happens only in debug mode or when forced.
		if ( ! du.fDBG &&
			 ! forceLog )
			return;

        int i = 0;
		for ( str_elem e: li.li )
		   du.DebugDB( "" + ++ i, e.id + " " + SDK_util.Apo( e.str ), forceLog );
	}  //disp

  }  //str_elem
