/*
 * Parses a space-separated pattern into two integer lists. For each token, the items named dbg and
 * tim are read as comma-separated numbers into hd_D and hd_T.
 */
package com.belbelor.android;

import com.belbelor.debug_calls;
import com.belbelor.list_util;
import com.belbelor.tokens;
import com.belbelor.uiapp;

class index_pattern {
	
	private debug_calls debug = uiapp.du;
	public list_util<Integer> hd_D = new list_util<Integer>();
	public list_util<Integer> hd_T = new list_util<Integer>();
	
	public index_pattern( String pattern ) {
		String keys;
		tokens list = new tokens( pattern, " " );
		while( list.NextToken() ) {
		    keys = list.token;
		    createTokens( hd_D, keys, "dbg" );
			createTokens( hd_T, keys, "tim" );
		}
	}
	
	/**
	 * Returns false and adds nothing when the token has no item of the given type; each part found
	 * is converted with atoi.
	 */
	private boolean createTokens( list_util<Integer> hd_item, String keys, String type ) {
		String hd_DS;
		if( debug.fDBG )
			debug.DebugExotic( "cre", util_base.Apo( keys ) );
		hd_DS = util_base.GetItem( util_base.Str( keys ), type, " ", true );
		if( util_base.empty( hd_DS ) )
			return( false );
		if( debug.fDBG )
			debug.DebugExotic( "cre", util_base.Apo( hd_DS ) );
		tokens hd_list = new tokens( hd_DS, "," );
		while( hd_list.NextToken() ) {
			if( debug.fDBG )
				debug.DebugExotic( "cre", util_base.Apo( hd_list.token  ) );
			hd_item.insert( util_base.atoi( hd_list.token ) );
		}
		return( true );
	}
	
	/**
	 * Scans the list in order. The comparison with an int unboxes each Integer, so values are
	 * compared, not references.
	 */
	public boolean fnd( list_util<Integer> hd_list, int message ) {
		for ( Integer id : hd_list.li ) {
			if( message == id )
				return( true );
		}
		return( false );
	}
}
