/*
 * Broadcast receiver that first calls init.S with the tag "sms_receiver.onReceive" and the
 * context, then passes the intent unchanged to sms_receiver_base.
 */
package com.belbelor;

import android.content.Context;
import android.content.Intent;

import com.belbelor.android.sms_receiver_base;

public class sms_receiver extends sms_receiver_base {
 final static private String TAG_C = "sms_receiver";
 static private String TAG_S(String tag) { return TAG_C + "." + tag; }

 @Override
 public void onReceive(Context context, Intent intent) {
  init.S(TAG_S("onReceive"), context);
  super.onReceive(context, intent);
 }
}
