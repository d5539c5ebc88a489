/*
 * Binds the ObserverSync base to the call log URI and the call log datastore, and sets reqPRO on
 * that observer.
 */
package com.belbelor.android;

import android.net.Uri;

import com.belbelor.datastore;

class CLG_observer extends ObserverSync {
  public Uri get_uri () { return (util.CALL_LOG_URI ()); }
  public CLG_observer () { ds = datastore.ds_CLG; reqPRO = true; }
  }
