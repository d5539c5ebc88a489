/*
 * Calls init.S with the tag "alarm_receiver.onReceive" and the context, then lets the base
 * receiver handle the intent.
 */
package com.belbelor;

import android.content.Context;
import android.content.Intent;

import com.belbelor.android.alarm_receiver_base;

public class alarm_receiver extends alarm_receiver_base
{
  private static final String TAG_C = "alarm_receiver";

  private static String TAG_S (String pTag)
  {
    return TAG_C + '.' + pTag;
  }

  @Override
  public void onReceive (Context context, Intent intnt)
  {
    init.S (TAG_S ("onReceive"), context);

    super.onReceive (context, intnt);
  }
}
