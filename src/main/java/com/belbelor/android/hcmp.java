/*
 * Describes how to find a matching element and is set up by one of three factories: by hash, by
 * item and account ids, or by sum, size and begin text, with hID naming the kind. is_elem tests
 * them in that priority, so a zero hash counts as unset and falls through to the id and sum tests.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;
import com.belbelor.debug_calls;
import com.belbelor.uiapp;

class hcmp extends SDK_util {

	public HIF_acc ca;
	public debug_calls d = uiapp.du;
	public String hID;
	
	private long hash = 0;
	public String iID = null;
	private String accountId = null;
	
	private String sum = null;
	private long size = 0;
	private String sBEG = null;

	public boolean restart = false;
	
	public boolean cons = false;
	
	private hcmp( HIF_acc _ca, String hID_ ) {
		ca = _ca;
		hID = hID_;
	}
	
	public static hcmp h_( HIF_acc ca, long h ){
		hcmp ret;

		ret = new hcmp( ca, "h" );
		ret.hash = h;
		return( ret );
	}
	
	public static hcmp id( HIF_acc ca, String iID, String _aID, boolean restart ){
		hcmp ret;

		ret = new hcmp( ca, "id" );
		ret.iID = iID;
		ret.accountId = _aID;
		ret.restart = restart;
		return( ret );
	}
	
	public static hcmp ss( HIF_acc ca, String _sum, long _size, String _sBEG ){
		hcmp ret;

		ret = new hcmp( ca, "ss" );
		ret.sum = _sum;
		ret.size = _size;
		ret.sBEG = _sBEG;
		return( ret );
	}
	
	public boolean is_elem( HIF_elem hE, int hR ) {
		boolean ret;

		if( hE == null )
			return( false );
		
		// Mode Z elements match on their current hash. Mode X elements match only when their
		// current hash is 0 and the previous one equals it, and other modes never match.
		if( hash != 0 ) {
			if( hE.is_mode('Z') )
				ret = ( hE.h == hash );
			else
				if( hE.is_mode('X') )
					ret = ( hE.h == 0 && hE.hPrev == hash );
				else
					ret = false; 
		} else
			if( iID != null || accountId != null )
				ret = hE.is_elem( iID, accountId );
			else
				ret = hE.is_ss( sum, size, sBEG );
		if( ret )
			Time_CHECK_n( ( hR == 0 ? "is_elem_" + 0 :
				hR == 1 ? "is_elem_" + 1 : "is_elem_" + "n" ), hR, ca.ds );
		return( ret );
	}
	
	public void DebugExotic( String where, String what ) {
		if( d.fDBG || cons )
			d.DebugExotic( where, iID_( iID ) + " " + what, cons );
		Time_CHECK( where + " " + what, ca.ds );
	}
	
}
