/*
 * Binds the ObserverSync base to the contacts URI and the contacts datastore.
 */
package com.belbelor.android;

import android.net.Uri;

import com.belbelor.datastore;

class CON_observer extends ObserverSync {
  public Uri get_uri () { return (util.CON_URI ()); }
  public CON_observer () { ds = datastore.ds_CON; }
  }
