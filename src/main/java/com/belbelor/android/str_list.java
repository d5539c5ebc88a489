/*
 * Copies every row of a cursor into a list of string arrays, one string per column, and then walks
 * them with SStep, exposing the current row through sA, Dat and DatI. The Uri constructor runs a
 * content resolver query first. The first flag makes the next SStep restart from the beginning;
 * disp sets it and then reads the list to the end.
 */
package com.belbelor.android;

import android.database.Cursor;
import android.net.Uri;

import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.debug_calls;
import com.belbelor.list_STR;

public class str_list extends SDK_util
  {
	public boolean first = true;
	public int len = 0;
	public String [] sA = null;
	public int n = 0;
	public int cnt = 0;
	protected list_STR u = new list_STR();
	protected String sInfo = "";

	public str_list( Cursor c )
	{
		assign( c );
	}  //const

	public str_list( Uri u, String aS, String [] cols, String clause )
	{
		assign( u, aS, cols, clause, null );
	}  //const

	 private void assign( Cursor c )
	 //-------------------------
	 {
	  // A null cursor leaves the list empty and len at 0, so SStep returns false at once.
	  if ( c == null )
		return;

	  cur_util cur = new cur_util( c );
	  len = cur.cur.getColumnCount();

	  while ( cur.CStep() )
	  {
		STR row = SDK_util.StrA( new String[ len ] );
		for ( int i = 0; i < len; ++ i )
			row.arr[ i ] = cur.Dat( i );

		u.insert( row );
	  }  //while

	  // sA stays null until the first SStep, so Dat returns the empty-case value before then.
	  sA = null;
	 }  //assign
	 protected void assign( Uri u, String adds, String [] cols, String clause, String order )
	 //-------------------------
	 {
	  // adds is appended to the Uri as a path segment.
	  if ( adds != null )
	   u = Uri.withAppendedPath( u, adds );

      Cursor c = util_info.appResolver.query( u, cols, clause, null/*args*/, order );
	  assign( c );
	 }  //assign

	 public boolean SStep()
	 //-------------------------
	 {
	  // Setting first back to true restarts the walk and resets n.
	  if ( first )
	  {
	   u.start();
	   n = 0;
	   first = false;
	  }

	  boolean isNext = u.hasNext();
	  if ( isNext )
	  {
	   sA = ( (STR) u.next() ).arr;
	   ++ n;
	  }  //isNext

	  return isNext;
	 }  //SStep

     public void disp( debug_calls du, String head )
     //-------------------------
     {
      String part;
	  int i;

      if ( SDK_util.empty( head ) )
		   return;

	  head = SDK_util.Combine( head, " ", sInfo );

	  du.DebugBlock( head );

	  // disp uses up the walk; afterwards SStep returns false until first is set again.
	  first = true;
	  while ( SStep() )
	   {
		 part = n_( n );
	     for ( i = 0; i < len; ++ i )
		   part += " " + SDK_util.Apo( sA[ i ] );

         du.DebugExotic( head, part );
	   }  //while

      du.DebugEndBlock( head );
     }  //disp

     public String Dat( int i )
     {
	  // An index outside 0..len-1, or no current row, yields to_empS of "".
	  return to_empS( sA != null &&
					  i >= 0 && i < len ?
					  sA[ i ]
					  : "" );
	 }  //Dat

	 public int DatI( int i ) { return atoi( Dat( i ) ); }

  }  //str_list
