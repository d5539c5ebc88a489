package com.belbelor;

/*
 * Stand-in for the native sync engine (libsynthesis_client, another maker's library that can't be had
 * here) and its Java face JCallback64. Written from its callers (SDK_lang, enginemodulebase), with only
 * the members they call. It keeps the settings tree (by path and by id, typed values readable in other
 * types, names without regard to case), persists /profiles and /licensing in the data folder
 * (setup.myDatPath(): sysynclib_prof.bfi, targets in sysynclib_targ.bfi), has no licence logic (so
 * /licensing is always unregistered) and ends every session at that licence check.
 */

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class JCallback64 {

  static class Node { String name; int id; Node up;
    List<Node> kids = new ArrayList<>();
    Map<String,Object> vals = new LinkedHashMap<>(); // lower-case name -> Long, String or byte[]
    Node (Node up, String name) { this.up = up; this.name = name;
      try { id = Integer.parseInt (name); } catch (NumberFormatException e) { id = -1; }
      if (up != null) up.kids.add (this); }
    Node Kid (String s) { for (Node k : kids) if (k.name.equalsIgnoreCase (s)) return k; return null; }
  }
  static class K { Node n; int it; K (Node n) { this.n = n; } }   // open key, it: -2/-3 cursor
  static class S { Node key = new Node (null, "session"); int st; } // session

  static final int F_NAME = 0x100000, F_ARR = 0x200000, F_TZ = 0x400000, F_ALL = 0x700000;
  static final long BADREG = 20018; // LOCERR_BADREG: no licence key logic here, so never registered

  static Node root = new Node (null, "");
  static String dir = null;               // data folder the tree was loaded from
  static HashMap<Long,Object> hs = new HashMap<> ();
  static long hN = 0;
  // value ids: index of the name, from 1 (the plugins take an id <= 0 for a name the engine lacks); one list per
  // parent key, as the engine numbers the fields of each datastore's item type (the keys of its items are siblings)
  static Map<Node,List<String>> idLists = new HashMap<> ();
  static List<String> ids (long key) { Node n = N (key); return idLists.computeIfAbsent (n.up != null ? n.up : n, x -> new ArrayList<> (Arrays.asList ((String)null))); }

  static long H (Object o) { hs.put (++hN, o); return hN; }
  static Node N (long h) { return h == 0 ? root : ((K)hs.get (h)).n; }
  static String lc (String s) { return s.toLowerCase (Locale.ROOT); }

  static Node Path (Node n, String p) {
    for (String s : p.split ("/")) if (!s.isEmpty ()) { Node k = n.Kid (s); n = k != null ? k : new Node (n, s); }
    return n; }

  /*---------------------------------- init ---------------------------------------------------*/

  public static synchronized short InitEngineXML (long cb, String xml) {
    String d = setup.myDatPath ();
    dir = d; Load (); // the engine reads its settings files at each init
    Node p = Path (root, "profiles");
    p.vals.put ("settingsstatus", 0L);
    // a new settings store holds one profile, "default profile": the app only ever copies one
    // (profile.CreateProfile) and looks for that name (profile.GetDefault, MyCurProfile)
    if (p.kids.isEmpty ()) { Node d0 = New (p); d0.vals.put ("profilename", "default profile");
      // its targets' server paths are the datastores' names, which the config gives in target order (engine_glue.SetDS)
      int i = 1001; Map<String,Object> c = Path (root, "configvars").vals;
      for (String ds : c.keySet ()) if (c.containsKey ("crc_" + ds)) d0.Kid ("targets").Kid ("" + i++).vals.put ("remotepath", ds);
      Changed (d0); }
    Node e = Path (root, "engineinfo");
    e.vals.put ("version", "0.1 stand-in");
    e.vals.put ("platform", "Android");
    Lic ();
    Modules ();
    return 0; }

  // The datastores of the config name their plugin modules (engine_glue.SetDS: "[JNI]!/com/belbelor/<module>"):
  // as it reads the config, the engine loads each module once and creates its context.
  static java.util.Set<String> mods = new java.util.HashSet<> ();
  static void Modules () {
    for (Map.Entry<String,Object> c : Path (root, "configvars").vals.entrySet ()) {
      String v = "" + c.getValue (); int x = v.indexOf ("!/");
      if (!v.startsWith ("[JNI]!") || !mods.add (v)) continue;
      try { Class.forName (v.substring (x + 2).replace ('/', '.'))
              .getMethod ("Module_CreateContext", VAR_long.class, String.class, String.class, String.class, DB_Callback.class)
              .invoke (null, new VAR_long (), v.substring (0, x), v.substring (x + 1), c.getKey (), new DB_Callback ()); }
      catch (ReflectiveOperationException ex) { SDK_lang.Log_t ("engine", "module " + v + ": " + ex); } } }

  public static short InitEngineFile (long cb, String path) {
    String xml;
    try { xml = new String (Files.readAllBytes (Paths.get (path)), StandardCharsets.UTF_8); }
    catch (IOException e) { return 20012; } // LOCERR_NOCFG
    return InitEngineXML (cb, xml); }

  // The licence state follows from nothing that can be written: always unregistered.
  static void Lic () { Node l = Path (root, "licensing");
    l.vals.put ("regstatus", BADREG);
    l.vals.put ("daysleft", 0L);
    l.vals.put ("productflags", 0L);
    l.vals.put ("licensetype", 0L); }

  /*---------------------------------- persistence ---------------------------------------------*/

  static String F (String ext) { return setup.myDatSubPath (profile.SY_LIB + ext); }

  static boolean Kept (Node n) {
    while (n.up != null && n.up != root) n = n.up;
    return n.up == root && (n.name.equalsIgnoreCase ("profiles") || n.name.equalsIgnoreCase ("licensing")); }

  static void Changed (Node n) {
    if (n == Path (root, "licensing")) Lic ();
    if (Kept (n)) Save (); }

  static void Load () { seen = Disk ();
    for (String r : new String[] { "profiles", "licensing" }) { Node n = Path (root, r); n.kids.clear (); n.vals.clear (); }
    for (String f : new String[] { F (profile._PROF_BFI), F (profile._TARG_BFI) }) {
      if (!new File (f).isFile ()) continue;
      try { for (String l : Files.readAllLines (Paths.get (f), StandardCharsets.UTF_8)) {
          String[] x = l.split ("\t", 4);
          Node n = Path (root, x[0]);
          if (x.length < 4) continue;
          String v = Unesc (x[3]);
          n.vals.put (x[1], x[2].equals ("i") ? (Object)Long.parseLong (v) :
                            x[2].equals ("s") ? v : v.getBytes (StandardCharsets.ISO_8859_1)); } }
      catch (IOException e) { SDK_lang.Log_t ("engine", "load " + f + ": " + e); } } }

  // the files as this engine last read or wrote them: files changed by others are taken at the next init, not overwritten
  static String seen;
  static String Disk () { StringBuilder s = new StringBuilder ();
    for (String f : new String[] { F (profile._PROF_BFI), F (profile._TARG_BFI) })
      try { s.append (new String (Files.readAllBytes (Paths.get (f)), StandardCharsets.ISO_8859_1)).append ('\0'); }
      catch (IOException e) { s.append ('\1'); }
    return s.toString (); }

  static void Save () { if (dir == null || !Disk ().equals (seen)) return;
    StringBuilder a = new StringBuilder (), b = new StringBuilder ();
    for (Node n : root.kids) if (Kept (n)) Put (n, "/" + n.name, a, b);
    new File (dir).mkdirs ();
    try { Files.write (Paths.get (F (profile._PROF_BFI)), a.toString ().getBytes (StandardCharsets.UTF_8));
          Files.write (Paths.get (F (profile._TARG_BFI)), b.toString ().getBytes (StandardCharsets.UTF_8));
          seen = Disk (); }
    catch (IOException e) { SDK_lang.Log_t ("engine", "save " + dir + ": " + e); } }

  // one line per key, then one per value: path TAB name TAB i|s|b TAB value; targets go to the second file
  static void Put (Node n, String p, StringBuilder a, StringBuilder b) {
    StringBuilder s = lc (p).contains ("/targets") ? b : a;
    s.append (p).append ('\n');
    for (Map.Entry<String,Object> e : n.vals.entrySet ()) { Object v = e.getValue ();
      String t = v instanceof Long ? "i" : v instanceof String ? "s" : "b";
      String x = v instanceof byte[] ? new String ((byte[])v, StandardCharsets.ISO_8859_1) : "" + v;
      s.append (p).append ('\t').append (e.getKey ()).append ('\t').append (t).append ('\t').append (Esc (x)).append ('\n'); }
    for (Node k : n.kids) Put (k, p + "/" + k.name, a, b); }

  static String Esc (String s) { return s.replace ("\\", "\\\\").replace ("\n", "\\n").replace ("\r", "\\r").replace ("\t", "\\t"); }
  static String Unesc (String s) { StringBuilder b = new StringBuilder ();
    for (int i = 0; i < s.length (); i++) { char c = s.charAt (i);
      if (c == '\\' && i + 1 < s.length ()) { c = s.charAt (++i); c = c == 'n' ? '\n' : c == 'r' ? '\r' : c == 't' ? '\t' : c; }
      b.append (c); }
    return b.toString (); }

  /*---------------------------------- keys ---------------------------------------------------*/

  public static synchronized short OpenKeyByPath (long cb, VAR_long keyOut, long parentKey, String path, short mode) {
    Node n = Path (N (parentKey), path);
    if (n == Path (root, "configvars")) n.vals.putIfAbsent ("appdata_path", setup.myLocCut); // the app's data folder
    keyOut.value = H (new K (n));
    return 0; }

  public static synchronized short OpenSubkey (long cb, VAR_long keyOut, long parentKey, int id, short mode) {
    K k = (K)hs.get (parentKey); Node n = null;
    if (id == -2) k.it = 0;
    if (id == -2 || id == -3) { if (k.it < k.n.kids.size ()) n = k.n.kids.get (k.it++); }
    else if (id == -5) n = New (k.n);
    else n = k.n.Kid ("" + id);
    if (n == null) return 404;
    keyOut.value = H (new K (n));
    return 0; }

  // a new subkey with the next free id; a new profile gets its 16 targets (1001+dbN) and autosync level 0
  static Node New (Node p) { int id = 0;
    for (Node k : p.kids) id = Math.max (id, k.id);
    Node n = new Node (p, "" + (id + 1));
    if (p.up == root && p.name.equalsIgnoreCase ("profiles")) {
      Node t = new Node (n, "targets");
      for (int i = 0; i < 16; i++) new Node (t, "" + (1001 + i));
      new Node (new Node (n, "autosynclevels"), "0"); }
    Changed (n);
    return n; }

  public static synchronized short DeleteSubkey (long cb, long parentKey, int id) {
    Node p = N (parentKey), n = p.Kid ("" + id);
    if (n == null) return 404;
    int i = p.kids.indexOf (n);
    p.kids.remove (n);
    // a cursor on p goes on with the key after the deleted one
    for (Object o : hs.values ()) if (o instanceof K && ((K)o).n == p && ((K)o).it > i) ((K)o).it--;
    Changed (p);
    return 0; }

  public static synchronized short GetKeyID (long cb, long key, VAR_int idOut) {
    idOut.value = N (key).id;
    return 0; }

  public static synchronized short CloseKey (long cb, long key) {
    hs.remove (key);
    return 0; }

  // text is always UTF-8 with \n line ends here
  public static short SetTextMode (long cb, long key, short charSet, short lineEndMode, boolean bigEndian) { return 0; }

  /*---------------------------------- values -------------------------------------------------*/

  static String Key (String name, int arr) { return arr == 0 ? lc (name) : lc (name) + "[" + arr + "]"; }

  public static synchronized int GetValueID (long cb, long key, String name) {
    switch (name.toUpperCase (Locale.ROOT)) {
      case ".FLAG.VALNAME":   return F_NAME;
      case ".FLAG.ARRAYSIZE": return F_ARR;
      case ".FLAG.TZNAME":    return F_TZ; }
    List<String> ids = ids (key);
    for (int i = 1; i < ids.size (); i++) if (ids.get (i).equalsIgnoreCase (name)) return i;
    ids.add (name);
    return ids.size () - 1; }

  // the value as bytes of the asked type: ints little-endian, text UTF-8 (an int as its decimal)
  static byte[] As (Object v, short type) {
    if (type >= 1 && type <= 4) { long l = 0;
      if (v instanceof Long) l = (Long)v;
      else try { l = Long.parseLong (Str (v).trim ()); } catch (NumberFormatException e) {}
      byte[] b = new byte [1 << (type - 1)];
      for (int i = 0; i < b.length; i++) b[i] = (byte)(l >> (8 * i));
      return b; }
    return v instanceof byte[] ? (byte[])v : Str (v).getBytes (StandardCharsets.UTF_8); }

  static String Str (Object v) { return v instanceof byte[] ? new String ((byte[])v, StandardCharsets.UTF_8) : "" + v; }

  // null buf: size only; 20040 and the size when buf is too small
  static short Out (Object v, short type, byte[] buf, int bufSize, VAR_long valSize) {
    if (v == null) return 20042;
    byte[] b = As (v, type);
    valSize.value = b.length;
    if (buf == null) return 0;
    if (b.length > bufSize) return 20040;
    System.arraycopy (b, 0, buf, 0, b.length);
    return 0; }

  static Object In (short type, byte[] buf, int size) {
    if (type >= 1 && type <= 4) { int n = Math.min (size, 1 << (type - 1)); long l = 0;
      for (int i = 0; i < n; i++) l |= (buf[i] & 0xFFL) << (8 * i);
      if (n > 0 && n < 8) l = (l << (64 - 8 * n)) >> (64 - 8 * n);
      return l; }
    if (type == 20) return new String (buf, 0, size, StandardCharsets.UTF_8);
    return Arrays.copyOf (buf, size); }

  // a name without a value: 404 (not found); 20042 (out of range) is for an array index by id
  public static synchronized short GetValue (long cb, long key, String name, short type, byte[] buf, int bufSize, VAR_long valSize) {
    Object v = N (key).vals.get (lc (name));
    return v == null ? 404 : Out (v, type, buf, bufSize, valSize); }

  public static synchronized short SetValue (long cb, long key, String name, short type, byte[] buf, int size) {
    Node n = N (key);
    n.vals.put (lc (name), In (type, buf, size));
    Changed (n);
    return 0; }

  // id: index in ids plus one of the .FLAG offsets; the array elements of a name are name, name[1], ...
  public static synchronized short GetValueByID (long cb, long key, int id, int arrIndex, short type, byte[] buf, int bufSize, VAR_long valSize) {
    int f = id & F_ALL, i = id & ~F_ALL; List<String> ids = ids (key);
    if (i < 1 || i >= ids.size ()) return 20042;
    String nm = ids.get (i); Node n = N (key); Object v;
    if (f == F_NAME) v = nm;
    else if (f == F_ARR) { long c = 0; while (n.vals.containsKey (Key (nm, (int)c))) c++; v = c; }
    else v = n.vals.get (Key (f == F_TZ ? nm + ".TZNAME" : nm, arrIndex));
    return Out (v, type, buf, bufSize, valSize); }

  public static synchronized short SetValueByID (long cb, long key, int id, int arrIndex, short type, byte[] buf, int size) {
    int f = id & F_ALL, i = id & ~F_ALL; List<String> ids = ids (key);
    if (i < 1 || i >= ids.size ()) return 20042;
    Node n = N (key);
    n.vals.put (Key (f == F_TZ ? ids.get (i) + ".TZNAME" : ids.get (i), arrIndex), In (type, buf, size));
    Changed (n);
    return 0; }

  /*---------------------------------- sessions -----------------------------------------------*/

  public static synchronized short OpenSession (long cb, VAR_long hOut, int selector, String sessionName) {
    hOut.value = H (new S ());
    return 0; }

  public static synchronized short OpenSessionKey (long cb, long h, VAR_long keyOut, short mode) {
    keyOut.value = H (new K (((S)hs.get (h)).key));
    return 0; }

  // The licence check comes first: session start, session end with the licence status, done.
  public static synchronized short SessionStep (long cb, long h, VAR_short stepCmd, TEngineProgressInfo info) {
    S s = (S)hs.get (h);
    switch (s.st++) {
      case 0: info.eventtype = 15; info.targetID = 0; info.extra1 = 0; info.extra2 = 0; info.extra3 = 0; // PEV_SESSIONSTART
        stepCmd.value = 101; break; // STEPCMD_PROGRESS
      case 1: info.eventtype = 16; info.targetID = 0;                                                     // PEV_SESSIONEND
        info.extra1 = (int)(long)(Long)Path (root, "licensing").vals.get ("regstatus");
        stepCmd.value = 101; break;
      default: stepCmd.value = 120; } // STEPCMD_DONE
    return 0; }

  // nothing is ever sent: the session ends before its first message
  public static short ReadSyncMLBuffer (long cb, long h, byte[] buf, long bufSize, VAR_long valSize) {
    valSize.value = 0;
    return 0; }

  public static short WriteSyncMLBuffer (long cb, long h, byte[] buf, long size) { return 0; }

  public static synchronized short CloseSession (long cb, long h) {
    hs.remove (h);
    return 0; }

  /*---------------------------------- debug log ----------------------------------------------*/

  public static void DebugDB (long cb, String text)     { SDK_lang.Log_t ("engine", text); }
  public static void DebugExotic (long cb, String text) { SDK_lang.Log_t ("engine", text); }
  public static void DebugBlock (long cb, String blockTag, String itemTag, String subdataOrText) {
    SDK_lang.Log_t ("engine", "<" + blockTag + " " + itemTag + "> " + subdataOrText); }
  public static void DebugEndBlock (long cb, String blockTag) { SDK_lang.Log_t ("engine", "</" + blockTag + ">"); }
}
