/*
 * An ObserverSync bound to datastore.ds_TSK whose get_uri chooses one of four task URIs from
 * cur_type.
 */
package com.belbelor.android;

import android.net.Uri;

import com.belbelor.datastore;

class TSK_observer extends ObserverSync {
	public TSK_observer() { super(); ds = datastore.ds_TSK; }
	
	@Override
	public Uri get_uri() {
		// Types 2 and 3 call the same helper with false and true; any other value gets TASKS_URI.
		switch (cur_type) {
		case 2: 		return util.AstridPure_URI(false);					
		case 3:			return util.AstridPure_URI(true);
		case 4:				return util.PI_TASKS_URI();}
		return util.TASKS_URI();
	}
}
