/*
 * Carries the parameters of one entry: an origin string, a text that the size helpers read as a
 * number, and begin, end and another time held either as tzTime objects or as millisecond values.
 * It also holds a recurrence string and an element. Static factories fill the origin and text and
 * set only the fields each case needs, and copy takes another instance's values, preferring
 * millisecond times over the tzTime ones.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;

public class haParams {

	public boolean sUID_cre = false;
	
	public tzTime oTIM = null;
	public String org;

	public tzTime sBEG = null, sEND = null;
	public String rTxt;
	
	public long sb = 0;
	public long ot = 0;
	
	public boolean allDay = false;
	public boolean ordered = true;
	
	public String rr = "";
	public HIF_elem c = null;

	private haParams( String o, String t ) {
		super();
		assign( o, t, null );
	}
	
    /**
     * Nonzero millisecond times are copied together with allDay, and the matching tzTime fields
     * become null. Otherwise new tzTime copies are made only with _sendTIM, and without it the
     * times end up null. The element c is not copied.
     */
    public void copy( haParams that, boolean _sendTIM ) {
    	
    	if( that == null )
    		return;
    	tzTime sb = null, se = null, tim = null;
    	if( that.sb != 0 ) {
    		this.sb = that.sb;
    		allDay = that.allDay;
    	} else if ( _sendTIM ) {
			sb = new tzTime( that.sBEG );
			se = new tzTime( that.sEND );
    	}
    	if( that.ot != 0 ) {
    		this.ot = that.ot;
    		allDay = that.allDay;
    	} else if ( _sendTIM )
			tim = new tzTime( that.oTIM );
    	
		assign( that.org, that.rTxt, null );
		add_more( that.sUID_cre, tim, sb, se, that.rr, that.ordered );
	}
	
	private void assign( String o, String t, String r ) {
		org = o;
		rTxt = t;
		rr = r;
	}
	
	public void add_more( boolean sUID_cre, tzTime tim, tzTime sb, tzTime se, String r) {
    	add_more( sUID_cre, tim, sb, se, r, true );
    }
	
	public void add_more( boolean _sUID_cre, tzTime tim, tzTime sb, tzTime se, String r, boolean _ordered ) {
		sUID_cre = _sUID_cre;
		oTIM = tim;
		sBEG = sb;
		sEND = se;
		rr = r;
		ordered = _ordered;
	}
	
	public static haParams haZ() {
		return new haParams( null, null );
	}
	
	public static haParams haP_org( String org ) {
		return new haParams( org, null );
	}
	
	public static haParams haP_size( long s ) {
		return new haParams( null, "" + s );
	}
	
	public static haParams haP( String org, long s ) {
		return new haParams( org, "" + s );
	}
	
	public static haParams haP( String org, String text ) {
		return new haParams( org, text );
	}

	public static haParams haP_org_sBEG( String org, tzTime sBEG ) {
		haParams hP = haP_org( org );
		hP.sBEG = sBEG;
		return hP;
	}

	public static haParams haP_org_sb( String org, long sb, boolean _allDay ) {
		haParams hP = haP_org( org );
		hP.sb = sb;
		hP.allDay = _allDay;
		return hP;
	}
	
	public static haParams haP_rr( String recu ) {
		haParams hP = haZ();
		hP.rr = recu;
		return hP;
	}
	
	/**
	 * Builds sBEG from sb on first use and keeps it, so later calls reuse it. With neither value
	 * set, an empty string is returned.
	 */
	public String LDateTime_sBEG( boolean invalid ) {
		if( sb != 0 && sBEG == null )
			sBEG = tzTime.tzTime_sys( sb, allDay );
		return( sBEG != null ? sBEG.LDateTime_EXT( invalid ) : "" );
	}
	
	public String LDateTime_sEND(){
		return( tzTime.LDateTime_sEND( sBEG, sEND ) );
	}
	
	public long get_sb(){
		return( sb == 0 ? tzTime.TimeMilli( sBEG ) : sb );
	}
	
	/**
	 * An entry whose sb is set is never compared by time with one whose sb is unset; the negated
	 * boolean comparison decides instead. Otherwise both use tzTime or both use milliseconds, and
	 * down reverses the order.
	 */
	public int compareTo_tim( haParams b2, boolean down ){
		int ret;
		boolean s1a = (sb == 0), s1b = (b2.sb == 0);
		if( s1a != s1b )
			return( -SDK_util.cmp( s1a, s1b ) );
		else {
			if( s1a && s1b )
				ret = tzTime.cmp( sBEG, b2.sBEG );
			else
				ret = SDK_util.cmp( sb, b2.sb );
		}
		return( down ? -ret : ret );
	}

	public long size() {
		return( SDK_util.LongOf( rTxt ) );
	}

	public String kB() {
		return( SDK_util.kB( size() ) );
	}

}
