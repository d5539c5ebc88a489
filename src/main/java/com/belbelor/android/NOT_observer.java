/*
 * Watches the notes datastore. Its URI is chosen by cur_type: 2 and 3 select the OI and PI notes
 * URIs, and any other value selects the default.
 */
package com.belbelor.android;

import android.net.Uri;

import com.belbelor.datastore;

class NOT_observer extends ObserverSync {
	public NOT_observer() {
	  ds=datastore.ds_NOTES;
	  reqPRO=true;
	}

	@Override public Uri get_uri() {Uri uri=null;
	  switch (cur_type) {
	    case 2 : uri=util.OI_NOTES_URI(); break;
	    case 3 : uri=util.PI_NOTES_URI(); break;  
	    default: uri=util.NOTES_URI(); break;
	  }
	  return uri;
  }

}
