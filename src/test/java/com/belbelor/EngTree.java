package com.belbelor;

/** Test helper: reads the engine stand-in's settings tree, and restarts it from its files in the data folder. */
public class EngTree {
  /** A value of the current profile (path below /profiles/<cur>, "" for the profile itself), or null. */
  public static Object prof(String path, String name) {
    synchronized (JCallback64.class) {
      String p= "profiles/" + profile.curProfile + (path.isEmpty() ? "" : "/" + path);
      return JCallback64.Path(JCallback64.root, p).vals.get(name.toLowerCase());
    }
  }

  public static Object target(datastore ds, String name) { return prof("targets/" + (1001 + ds.dbN), name); }

  /** As after a restart of the process: the engine forgets its tree and loads it again from its files. */
  public static void reload() {
    profile.CloseProfiles();
    synchronized (JCallback64.class) {
      JCallback64.dir= null;
      JCallback64.InitEngineXML(0, "");
    }
  }
}
