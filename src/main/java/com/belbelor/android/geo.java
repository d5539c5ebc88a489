/*
 * Cleans repeated fragments out of a location text and finds a latitude and longitude pair in it.
 * LocToEng deduplicates a field read through the bridge and, when asked to write, stores the text
 * back and saves any coordinates found as GEO_LAT and GEO_LONG. CombiLoc goes the other way and
 * merges the stored GEO values into the LOCATION text. Both run dedupLoc and then getGEO, which
 * works through shared fields: gLAT and gLONG must be set before it runs, and it leaves lines,
 * geoOk, rLAT and rLONG for the caller to read.
 */
package com.belbelor.android;

import com.belbelor.BOOL;
import com.belbelor.SDK_util;
import com.belbelor.STR;

public class geo extends SDK_util {
	
	private ds_bridge bridge;
	
	public String gloc;
	private String gLAT, gLONG;
	private String rLAT, rLONG;
	private boolean geoOk;
	private String[] lines;
	
	private boolean cons = false;

	private geo( ds_bridge db ) {
		super();
		bridge = db;
	}
	
	public static geo Geo( ds_bridge db ) {
		return new geo( db );
	}

	private String geoString(){
		return( gLAT + "," + gLONG );
	}
	
	/**
	 * Accepts a value only when atod leaves the flag clear and the value lies in the inclusive
	 * range, so 90 passes as a latitude but 90.5 does not.
	 */
	private boolean isRange( String s, double max ) {
		BOOL b = Bool();
		double d = atod( s, b );
		return( !b.flag && ( d >= -max && d <= max ) );
	}
	
	private boolean ok_LAT() {return ok_LAT( gLAT );}
	private boolean ok_LAT( String s ) {return isRange( s, 90 );}
	
	private boolean ok_LONG() {return ok_LONG( gLONG );}
	private boolean ok_LONG( String s ) {return isRange( s, 180 );}
	
	private boolean ok_GEO( String[] f, int i ) {
		return ok_LAT( f[ i ] ) && ok_LONG( f[ i + 1 ] );
	}

	private boolean isGEO_Co( String[] f, int i ) {
		String[] g = Split(f[ i ], ",");
		return( Len(g) == 2 && ok_GEO( g, 0 ) );
	}
	
	/**
	 * Tries a combined token at the start, then at the end, then a separate pair at tokens 0 and
	 * 1, and, when there are more than two tokens, at the last two. iGEO keeps the index of the
	 * match.
	 */
	private void checkGeoLine( int n ) {
		boolean g1, g2, upd;
		int i, i1, iGEO;
		String s;
		String[] f, g_sub;
		iGEO = 0;
		
		s = lines[ n ];
		f = Split(s);
		i1 = Len( f );
		g1 = isGEO_Co( f, 0 );
		if( !g1 && i1 > 1 ) {
			iGEO = i1 - 1;
			g1 = isGEO_Co( f, iGEO );
		}
		g2 = false;
		if ( ! g1 ) {
			if( i1 < 2 ) {
				geoOk = false;
				return;
			}
			g2 = ok_GEO( f, 0 );
			if( !g2 && i1 > 2 ) {
				iGEO = i1 - 2;
				g2 = ok_GEO( f, iGEO );
			} else
				iGEO = 0;
		}
		
		upd = !empty( gLAT ) && !empty( gLONG );
		geoOk = g1 || g2;
		
		if( g1 ) {
			g_sub = Split( f[ iGEO ], "," );
			if( empty( gLAT ) )
				rLAT = g_sub[ 0 ];
			else
				rLAT = gLAT;
			if( empty( gLONG ) )
				rLONG = g_sub[ 1 ];
			else
				rLONG = gLONG;
			if( upd )
				f[ iGEO ] = geoString();
		}
		if( g2 ) {
			if( empty( gLAT ) ) {
				rLAT = f[ iGEO ];
			} else
				rLAT = gLAT;
			if( empty( gLONG ) )
				rLONG = f[ iGEO + 1 ];
			else
				rLONG = gLONG;
			if( upd ) {
				f[ iGEO ] = geoString();
				f[ iGEO + 1 ] = "";
			}
		}
		
		if( bridge.fDBG )
			bridge.DebugDB( "isGEO", ic_(n) + Bo( "g1", g1 ) + " " + Bo( "g2", g2 ) + " / " + 
				Bo( "upd", upd ) + " / " + Apo( s ) + " / " + 
				Apo( gLAT ) + " " + Apo( gLONG ) + " / " + Apo( rLAT ) + " " + Apo( rLONG ) );
		if( upd && ( g1 || g2 ) ) {
			i1 = Len( f );
			STR sb = Str();
			for( i = 0; i < i1; i++ ) {
				CombineSP( sb, f[ i ] );
			}
			lines[ n ] = sb.v;
		}
	}
	
	/**
	 * Checks the last line first when there are several. It falls back to the first line only if
	 * the last held no coordinates, so middle lines are never examined.
	 */
	private void getGEO() {
		int n;
		
		geoOk = false;
		gloc = to_empS( CutSP( gloc ) );
		lines = Split( gloc, "\n" );
		n = Len(lines);
		if( n > 0 ) {
			if( n > 1 )
				checkGeoLine( n - 1 );
			if( ! geoOk )
				checkGeoLine( 0 );
		}
		
	}
	
	private void debugLine( String method, String prefix, String name, int v, String s ) {
		if( bridge.fDBG || cons )
			bridge.DebugDB( method, prefix + Ass( name, v ) + " / " + Apo( s ), cons );	
	}
	
	private void debugLines( String method, String[] f ) {
		int n, len;
		len = Len(f);
		for( n = 0; n < len; n++ )
			debugLine( method, "  ", "i", n, f[ n ] );
	}
	
	private String build( String[] f ) {
		int j, len;
		String r;
		len = Len(f);
		r = "";
		for( j = 0; j < len; j++ ) {
			if( j > 0 )
				r = r + ",";
			r = r + f[ j ];
		}
		return r;
	}
	
	/**
	 * For fields 0 and 2, when one begins with the other, the longer goes into slot 0, and fields
	 * 1 and 3 are handled the same way; otherwise null is returned. "48.1,11.5,48.12,11.55"
	 * becomes "48.12,11.55,48.12,11.55", which the repeat check then cuts to one copy.
	 */
	private String arrange( String[] f ) {
		int i;
		if( Len(f) < 4 )
			return null;
		i = IndexOf( f[ 0 ], f[ 2 ] );
		if ( i != 0 ) {
			i = IndexOf( f[ 2 ], f[ 0 ] );
			if ( i == 0 )
				f[ 0 ] = f[ 2 ];
		}
		if ( i != 0 )
			return null;
		
		i = IndexOf( f[ 1 ], f[ 3 ] );
		if ( i != 0 ) {
			i = IndexOf( f[ 3 ], f[ 1 ] );
			if ( i == 0 )
				f[ 1 ] = f[ 3 ];
		}
		if ( i != 0 )
			return null;
		return build( f );
	}
	
	/**
	 * Treats newlines and spaces as commas and runs at most 20 rounds, ending once a round finds
	 * nothing to change. When the text opens with a block that occurs again later, everything
	 * before the repeat is dropped, so "A,B,A,B" becomes "A,B". If no round changes anything, the
	 * original text comes back with its separators untouched.
	 */
	private String dedupLoc( String sLoc ) {
		int n;
		String s, sArr, arranged, f0, f1, f1_sub;
		String[] f;
		debugLine( "LocDup", "go: ", "len", Len(sLoc), sLoc );
		sArr = ReplaceAll( ReplaceAll( sLoc, "\n", "," ), " ", "," );
		s = sLoc;
		n = 0;
		while( true ) {
			n++;
			if( n > 20 )
				break;
			
			debugLine( "LocDup", "while: ", "n", n, sArr );
			f = Split( sArr, "," );
			debugLines( "LocDup", f );
			arranged = arrange( f );
			if ( arranged != null ) {
				debugLines( "LocDup", f );
				sArr = arranged;
				s = sArr;
			}
			
			int i = IndexOf( sArr, "," , 1 );
			debugLine( "LocDup", "", "i", i, sArr );
			if( i <= 0 )
				break;
			String sub1 = SubStr( sArr, 0, i );
			int j = IndexOf( sArr, sub1, 1 );
			debugLine( "LocDup", "", "j", j, sub1 );
			if( j <= 0 )
				break;
			String sub2 = SubStr( sArr, 0, j - 1 );
			int k = IndexOf( sArr, sub2, 1 );
			debugLine( "LocDup", "", "k", k, sub2 );
			if( k > 0 ) {
				s = SubStr( sArr, j );
			} else {
				if( Len(f) < 2 )
					break;
				f0 = f[ 0 ]; f1 = f[ 1 ];
				int l = IndexOf( f0, ".", 1 );
				debugLine( "LocDup", "", "l", l, s );
				if( l <= 0 )
					break;
				int m = IndexOf( f1, f0 );
				// The first field is cut one character at a time, never below its dot position,
				// until it is found in the second field. The second field's tail from that point
				// is then replaced by the whole first field.
				if ( m <= 0 ) {
					// shorten the first field until it is found in the second one
					boolean replaced = false;
					while( true ) {
						int len = Len(f0);
						if( len <= l )
							break;
						f0 = SubStr( f0, 0, len - 1 );
						debugLine( "LocDup", "c ", "len", len, f0 );
						int m1 = IndexOf( f1, f0 );
						if ( m1 < 0 ) 
							continue;
						f1_sub = SubStr( f1, m1 );
						f[ 1 ] = Replace( f1, f1_sub, f[ 0 ] );
						debugLine( "LocDup", "f[ 0 ] ", "m", m1, f[ 0 ] );
						debugLine( "LocDup", "f1_sub ", "m", m1, f1_sub );
						replaced = true;
						debugLine( "LocDup", "f[ 1 ] ", "m", m1, f[ 1 ] );
						sArr = build( f );
						debugLine( "LocDup", "", "fLen", Len(f), sArr );
						s = sArr;
						break;	
					}
					if( replaced )
						continue;
					break;
				}
				s = Replace( s, f0, SubStr( f1, l ) );
				debugLine( "LocDup", "", "m", m, s );
			}
			sArr = s;
		}
		debugLine( "LocDup", "done: ", "n", n, s );
		return s;
	}
	
	/**
	 * Clearing gLAT and gLONG makes getGEO only read the text, so rLAT and rLONG come from the
	 * text itself.
	 */
	public void LocToEng( int fid, boolean write ){
		String s = bridge.KDat(fid);
		gloc = dedupLoc( s );
		if( !eq( gloc, s ) )
			bridge.DebugDB( "LocToEng", Apo(s) + " => " + Apo(gloc) );
		if( !write )
			return;
		
		bridge.ToEng( fid, 0, gloc );		
		gLAT = null; gLONG = null;
		getGEO();
		if( geoOk ) {
			bridge.ToEng( "GEO_LAT", rLAT );
			bridge.ToEng( "GEO_LONG", rLONG );
		}
	}
	
	/**
	 * Returns the deduplicated text unchanged unless both stored coordinates pass their range
	 * checks. When they pass, they replace the coordinates found in the text, or are appended as
	 * "lat,long" when none were found.
	 */
	public String CombiLoc() {
		int i, i1;
        STR loc;
        String s;
        
        s = bridge.Eng("LOCATION");
        gloc = dedupLoc( s );
        if( !eq( gloc, s ) )
    		bridge.DebugDB( "CombiLoc", Apo(s) + " => " + Apo(gloc) );

        gLAT = CutSP( bridge.Eng("GEO_LAT") );
        if( !ok_LAT() )
        	return gloc;
        gLONG = CutSP( bridge.Eng("GEO_LONG") );
        if( !ok_LONG() )
        	return gloc;
        if( bridge.fDBG )
    		bridge.DebugDB( "CombiLoc", Apo(gloc) );
        
        getGEO();
		i1 = Len(lines);
		loc = Str();
		for( i = 0; i < i1; i++ ) {
			CombineLF( loc, lines[ i ] );
		}
		if( !geoOk )
			loc.v = CombineSP( loc.v, geoString() );
		if( bridge.fDBG )
    		bridge.DebugDB( "CombiLoc", Apo(loc) );

		return loc.v;
	}
	
}
