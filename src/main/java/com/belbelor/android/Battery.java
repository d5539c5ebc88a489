package com.belbelor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.belbelor.setup;

/**
 * Receives BATTERY_CHANGED: battLevel in percent, battIdent "<level>%" on battery, "<level>% AC" or
 * "<level>% USB" while plugged in.
 */
public class Battery extends BroadcastReceiver {

  @Override public void onReceive(Context context, Intent intent) {
    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1),
        scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100),
        plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
    setup.battLevel = scale > 0 ? level * 100 / scale : level;
    setup.battIdent = setup.battLevel + "%" + (plugged == 0 ? "" : plugged == BatteryManager.BATTERY_PLUGGED_USB ? " USB" : " AC");
    util.UpdateBattCur();
  }
}
