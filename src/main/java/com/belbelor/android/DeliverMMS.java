package com.belbelor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belbelor.SDK_util;

/** 
 * Partial implementation for handling MMS and SMS services 
 */
public class DeliverMMS extends BroadcastReceiver {

  @Override
  public void onReceive (Context context, Intent intent) {
    // Only logs the broadcast. The intent is not read.
    SDK_util.Log_t ("onReceive", "DeliverMMS called");
  }

}
