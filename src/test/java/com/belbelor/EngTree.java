package com.belbelor;

/** Test helper: reads the engine stand-in's settings tree, and restarts it from its files in the data folder. */
public class EngTree {
  /** The current profile's key (curProfile 0 stands for the first profile), or null. */
  static JCallback64.Node profileKey() {
    JCallback64.Node p= JCallback64.root.Kid("profiles");
    if (p == null || p.kids.isEmpty()) return null;
    return profile.curProfile == 0 ? p.kids.get(0) : p.Kid("" + profile.curProfile);
  }

  /** A value of the current profile (path below it, "" for the profile itself), or null. */
  public static Object prof(String path, String name) {
    synchronized (JCallback64.class) {
      JCallback64.Node n= profileKey();
      for (String s : path.split("/"))
        if (n != null && !s.isEmpty()) n= n.Kid(s);
      return n == null ? null : n.vals.get(name.toLowerCase());
    }
  }

  public static Object target(datastore ds, String name) { return prof("targets/" + (1001 + ds.dbN), name); }

  /** As after a restart of the process: the engine forgets its tree and loads it again from its files. */
  public static void reload() {
    profile.CloseProfiles();
    synchronized (JCallback64.class) {
      JCallback64.InitEngineXML(0, "");
    }
  }
}
