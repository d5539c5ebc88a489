/*
 * Accumulates a hash over a sequence of values. Without oneHash, each H call XORs the value's
 * HashCode, scaled by a power of two, into h at once. With oneHash, H appends id:value pairs to
 * sb, and H1_doit then hashes the whole built string in a single step. The tzTime overloads format
 * the time and may add its timezone as a further field.
 */
package com.belbelor.android;

import com.belbelor.INT;
import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.datastore;
import com.belbelor.debug_calls;

public class hash_ops extends SDK_util {

	private final String TAG = "HashStep";
	/**
	 * Power doubles from 1 and is reset on reaching 2^31, so after 31 doublings it returns to 1
	 * and stays within 1 to 2^30.
	 */
	private final long maxValue = 0x80000000L;
	private final int INIT_SIZE = 500;

	private datastore dataStore;
	private debug_calls debug;
	private boolean debugOn;

	private boolean oneHash = false;
	private boolean oldStyle = false;
	public StringBuilder sb = null;
	private String sep = "";
	private boolean always = false;
	
	public int n = 0;
	public long h = 0;
	private long power = 1;
	
	public String name = null;
	public String id = null;
	public boolean mult = true;

	private String add = "";
	public boolean hFirst = true;
	
	public hash_ops( datastore ds, debug_calls db, boolean _debugOn ) {
		assign(ds, db, _debugOn);
	}
	
	public hash_ops( datastore ds, boolean o1, boolean o_s, String sep_, 
			boolean always_, debug_calls db, boolean _debugOn ) {
		super();
		assign( ds, db, _debugOn );
		oneHash = o1;
		if( o1 )
			sb = new StringBuilder( INIT_SIZE );
		oldStyle = o_s;
		sep = sep_;
		always = always_;
	}

	private void assign( datastore ds, debug_calls db, boolean _debugOn ) {
		dataStore = ds;
		debug = db;
		debugOn = _debugOn;
	}

	/**
	 * Adds Z to a UTC time that lacks it, so "120000" in UTC becomes "120000Z".
	 */
	private String formatZulu( tzTime time, boolean fZulu ) {
		String s = time.time;
		if( fZulu && eq( time.tz, "UTC" ) && !SameEnd( time.time, "Z" ) )
			s = s + "Z";
		return( s );
	}
	
	/**
	 * In single-string mode the timezone is hashed only for valid times; otherwise oldStyle alone
	 * decides.
	 */
	private boolean needsValue( tzTime time ) {
		return( oneHash ? time.is_valid() : oldStyle );
	}
	
	private String formatTime( tzTime time, boolean fZulu ) {
		if( oneHash && time.is_date() )
			return toDate( time.time );
		else
			return formatZulu( time, fZulu );
	}
	
	public void H( int id_, INT v, String s ) {
		H( id_, v.i, s );
	}

	public void H( int id_, STR vStr, String s ) {
		H( id_, vStr.v, s );
	}

	public void H( int id_, long i, String s ) {
		H( id_, "" + i, s );
	}
	
	public void HT( String id, tzTime time )  {
		H( id, formatTime( time, false ) + ( needsValue( time ) ? " " + time.tz : "" ) );
	}

	public void HZ( int id_, tzTime time, String s ) {
		H( id_, time, s, true );
	}

	/**
	 * The timezone goes under the next id, so callers must leave id_ + 1 free.
	 */
	public void H( int id_, tzTime time, String s, boolean fZulu ) {
		H( id_, formatTime( time, fZulu ), s );
		if( needsValue( time ) )
			H( id_ + 1, time.tz, s );
	}
	
	public void H( int id, String value, String name_ ) {
		if( debugOn )
			name = name_;
		H( id, value );
	}

	public void H( int id, String value ) {
		H( "" + id, value );
	}

	/**
	 * In single-string mode an empty value is skipped unless always is set. The separator is
	 * written before every pair but the first, and values that chkEscIn flags are escaped with
	 * EscIn.
	 */
	public void H( String id, String value ) {
		if( !oneHash ) {
			HashStep( value );
			return;
		}
		
		boolean value_empty = empty( value );
		if( always || !value_empty ) {
			sb.append( hFirst ? "" : sep );
			sb.append( id );
			sb.append( ":" );
			Time_BEGIN( "chkEscIn", dataStore );
			boolean escIn = !value_empty && chkEscIn( value );
			Time_END( "chkEscIn", dataStore );
			if( escIn ) {
	    		Time_BEGIN( "EscIn", dataStore );
	    		sb.append( EscIn( value, false, false ) );
	    		Time_END( "EscIn", dataStore );
			} else
				sb.append( value );
			if( d_dbg )
				debug.DebugDB( TAG, Ass( id, value ) );
			hFirst = false;
		}
	}
	
	/**
	 * sb is created only when the object is built with o1 true, so this needs single-string mode.
	 */
	public String disp() {
    	return( sb.toString() );
    }

	public String info( String prefix, String _dbg ) {
    	String s, ret;
    	s = disp();
    	ret = prefix + ": " + h_(h) + " " + len_(s) + " " + Apo(_dbg) + "\n" + Apo(s);
    	return( ret );
    }
	
	public void H1_doit() {
		if( !oneHash )
			return;
		if( debugOn )
			name = "oneHash";
		add = " " + "h1";
		HashStep( disp() );
		add = "";
	}

	public void HashStep( String s, String name_ ) {
		if( debugOn )
			name = name_;
		HashStep( s );
	}

	public boolean d_dbg = false;
	
	/**
	 * Null input leaves h and power unchanged but still counts in n.
	 */
	public void HashStep( String s ) {
		String s1, s2;
		boolean hasAdd;
		if( s != null ) {
			h = (h ^ (power * HashCode( s )));
			if( mult ) {
				power += power;
			}
			if (power >= maxValue)
				power = 1;
			if( debugOn ) {
				hasAdd = !empty(add);
				s1 = ( hasAdd ? " / " + size_( Len(s) ) : "" );
				s2 = ( hasAdd ? "\n" + s : " / " + StrBlk( Str( s ), -80, true ) );
				debug.DebugDBE( TAG, n_(n) + SP___Ass( "id", id ) +
						" " + h_(h) +
						" " + Bo( "mult", mult ) +
						" " + Ass( "po", HexStr_0x( power, -1 ) ) + SP___Parans( name ) + s1 + s2, !hasAdd );
			}
		}
		n++;
	}

}
