/*
 * Broadcast receiver that first calls init.S with the tag "startup_receiver.onReceive" and the
 * context, then hands the intent unchanged to startup_receiver_base's handler.
 */
package com.belbelor;

import android.content.Context;
import android.content.Intent;

import com.belbelor.android.startup_receiver_base;

public class startup_receiver extends startup_receiver_base {
  final static private String TAG_C = "startup_receiver";
  static private String TAG_S(String tag) { return TAG_C + "." + tag; }

  @Override
  public void onReceive(Context context, Intent intent) {
    init.S(TAG_S("onReceive"), context);
    super.onReceive(context, intent);
  }
}
