/*
 * Binds the ObserverSync base to the calendar events URI and the events datastore.
 */
package com.belbelor.android;

import android.net.Uri;

import com.belbelor.datastore;

class EVT_observer extends ObserverSync {
  public Uri get_uri () { return (util.EVENTS_URI ()); }
  public EVT_observer () { ds = datastore.ds_EVENTS; }
  }
