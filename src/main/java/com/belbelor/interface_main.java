/*
 * Declares main-screen hooks for refreshing, zip settings, app config restrictions, screenshots,
 * alias display, minute differences and plugins.
 */
package com.belbelor;

public interface interface_main {
  void Upd();
  boolean CheckZipSettings();
  boolean DelZip();
  String getAppConfigRestriction(String name);
  void screenshot_prep(Object path);
  void screenshot_start();
  void DispAliases(debug_calls dc);
  String DiffMinutes(String LUpdate, String UTC);
  void AssignPlugins();
}
