/*
 * Implements interface_main by passing each call to an Android-side helper. DiffMinutes is the
 * only one with its own logic. It parses both times as UTC milliseconds and returns "---" if
 * either parses to 0. Otherwise it returns the whole minutes between them, truncated, so 90
 * seconds gives "1" and an end before the begin gives a negative number.
 */
package com.belbelor.android;

import android.app.Activity;

import com.belbelor.debug_calls;
import com.belbelor.interface_main;
import com.belbelor.plugins;
import com.belbelor.zip_settings;

class MAndroid implements interface_main { 
  public boolean CheckZipSettings()    {return zip_settings.CheckZipSettings();}
  public boolean DelZip()              {return zip_settings.DelZip();}
  public void DispAliases(debug_calls dc)            {keystore_ops.dispAliases(dc);}
  public void AssignPlugins()          {plugins.AssignPlugins();}
  public String DiffMinutes(String begin, String end)  {
    long i1=util_time.TimeMilli(begin, "UTC"), i2=util_time.TimeMilli(end, "UTC");
    return i1==0||i2==0 ? "---" : (i2-i1)/60000L+"";
  }
  public void Upd() { main_util.Upd();}
  public void screenshot_prep(Object obj) {screenshot.prep((Activity) obj);}
  public void screenshot_start()       {screenshot.start();}
  public String getAppConfigRestriction(String key) {return util_base.v4.getAppConfigRestriction(key);}
}
