/*
 * Keeps a static queue of pending notifications, each marked as coming from the server or the
 * device and carrying the datastore paths it concerns, plus a list of recently processed messages
 * and a list of nonces. queue() gives a message a due time and folds device duplicates into an
 * entry already queued, and currentD() picks the next message to handle, deleting any that the
 * profile's push or obsv setting rejects. delete() and cleanup() move messages into hdLast, where
 * stillLastPush() counts them as recent for DELAY_AFTER seconds. keep_nonce() puts nonces at the
 * front of the list and the list is cut to maxNonce(); cmp_digest() checks a notification's digest
 * against them. WithChanges() reads a virtual datastore to decide whether a device message reports
 * real changes.
 */
package com.belbelor;

/* * SAN message
 * queued notification from server or device with the paths (datastores) it concerns
 * processed messages are kept in hdLast for DELAY_AFTER seconds
+--+++++++++++++++++++++++++++++++*/

public class san_message extends SDK_util
{

/*---------------
global data
-----------------*/

private static final int MAX_NONCE = 5; //num
private static final int DELAY_AFTER = 10; //sec - how long a processed message stays in hdLast
/**
 * Delay in seconds before a queued non-SMS message passes delayOK.
 */
private static final int DELAY_DS = 10; //sec
/**
 * Delay in seconds for a message queued for the SMS datastore.
 */
private static final int DELAY_SMS = 30; //sec

/*--------------
internal
----------------*/

private static list_util <san_message> pending = new list_util <san_message> (); //queued messages
/**
 * Also holds the wildcard entries from mark_wild; entries are dropped in stillLastPush once they
 * are older than DELAY_AFTER.
 */
private static list_util <san_message> hdLast  = new list_util <san_message> (); //processed messages
/**
 * Trimmed to maxNonce() entries by cut_nonces and cmp_digest.
 */
private static list_STR hdNonce = new list_STR (); //<nonce str>

/**
 * Compared in cmp_digest with the base64 MD5 of "sec:nonce:b64_notify".
 */
public String b64_digest;
public String b64_notify;
public boolean digestOK = false; //digest berechnet und passt

public boolean any = false;

/**
 * currentL returns an active message before any other.
 */
public boolean active = false;

/**
 * Due time while pending (0 means no delay) and processing time once the message is in hdLast.
 */
private long time = 0; //ms
/**
 * Age in seconds set by tOK; read only for logging.
 */
private long diff = 0; //sec
private list_STR paths = new list_STR(); //<path str>

public boolean fromSrv; //notify from server
public String url;
public String url_sv;

/*---------------------------
special
-----------------------------*/

//------------------------------------------------------------------

public san_message (boolean pFromSrv)
{
  fromSrv = pFromSrv;
}

/*----------------------------------------
static global access
-------------------------------------------*/

public static void keep_nonce ()
{
  //insert the last nonce at the beginning and keep max. nonces
  hdNonce.insertUnique (0, Str (profile.lastNonce));
  
  // Cutting after the insert keeps the list at or below maxNonce().
  cut_nonces ();
}

//------------------------------------------------------------------

public static String get_nonces ()
{
  // The space-separated form is the one set_nonces parses.
  return    hdNonce.toStr (" ");
}

//------------------------------------------------------------------

public static void set_nonces (String s)
{
  if (empty(s)) return;

  String [] sp = Split (s, " ");
  int      len = Len   (sp);
  int        i;
  
  for (i = 0; i < len; i++)
    hdNonce.insertUnique (Str (sp[i]));
  
  // Restored nonces are cut to the same limit.
  cut_nonces ();
}
      
/*---------------------------
static public access
-----------------------------*/

public static boolean empty ()
{
  return pending.empty ();
}

//------------------------------------------------------------------

public static san_message current ()
{
  // With fCurDur true nothing is returned unless during.P_O() holds.
  return current (true);
}

//------------------------------------------------------------------

public static san_message current (boolean fCurDur)
{
  return currentD (fCurDur, false);
}

//------------------------------------------------------------------

public static san_message currentD (boolean fCurDur, boolean log)
{
  //messages that may not be processed now are deleted
  san_message m;
  boolean ok = false;
  
  while (true)
  {
    // Each rejected message is moved out of pending, so the loop ends with a message that passes
    // or with null.
    m = currentL (fCurDur, log);
    if (m == null) return m;
    
    ok = true;
    
    if (m.fromSrv)
    {
      if (! profile.is_push()) //server messages need push
        ok = false;
    }
    else
    {
      if (! profile.is_obsv()) //device messages need obsv
        ok = false;
    }
    
    if (! ok)
      m.delete ();
    
    else break;
  }
  
  return m;
}

//------------------------------------------------------------------

private static san_message currentL (boolean fCurDur, boolean log)
{
  //1. active ones
  //2. from server
  //3. those whose delay has passed
  
  if (empty()) return null;
  // Only in this case is the during.P_O() check made.
  if (fCurDur) {if (! during.P_O ()) return null;}
    
  // Priority: any active message, then any server message regardless of its due time, then the
  // first message whose delay has passed; a device message queued 10 s ahead is not returned until
  // that time is reached.
  for (san_message m : pending.li) if (m.active ) return m;
  for (san_message m : pending.li) if (m.fromSrv) return m;
  for (san_message m : pending.li) if (m.delayOK (log)) return m;
  
  return null;
}

//------------------------------------------------------------------

public ds_virtual get_ds_virtual ()
{
  //virtual datastore of the first path or null
  ds_virtual v = null; //default
  
  // Only the first path is looked at; if its name has no datastore the result stays null.
  for (STR sp: paths.li)
  {
    datastore ds = datastore.ds_byName (sp.v); //z.B. SMS
    if (ds != null) v = ds.get_ds_virtual ();

    Log_t ("get_ds_virtual", Ass ("v", v) + " / " + Apo ("s", sp) + " => " + (v == null ? "-" : datastore.dsName_(v.fDS)) + " / " + Ass ("ena", v == null ? -1 : datastore.DS_Enabled (v.fDS)));
    break; //nur erster Eintrag verwendet
  }
  
  return v;
}

//------------------------------------------------------------------

private static String VName (ds_virtual v)
{
  return Ass ("v", v) + " / " + (v != null ? datastore.dsName_(v.fDS) : "---");
}

//------------------------------------------------------------------

private static boolean WithChanges (ds_virtual v, boolean fOnFirst)
{
  Log_t_BEGIN ("WithChanges", VName (v));
  
  // A null virtual datastore counts as changed.
  boolean chg = true;
  
  if (v != null)
  {
    ItemID   itg = new ItemID ();
    VAR_int  cmd = new VAR_int ();
    VAR_String t = new VAR_String ();
  
    // Only the TSK and NOTES datastores get a file name; when the read gives an empty value, "?"
    // is passed on.
    String next_name = null;
    if      (v.fDS == datastore.ds_TSK  ) next_name = "ltt.txt";
    else if (v.fDS == datastore.ds_NOTES) next_name = "ltn.txt";
    String next_soll = SDK_rw.VA_PRead (next_name);
    if (empty (next_soll)) next_soll = "?";
  
    // from_obsv stays set for the read and write passes and is cleared again at the end.
    v.from_obsv = true;
  
    v.StartR_ (next_soll, "?");
  
    int n = 0; boolean ok = false;
    // The loop ends on an error code, on cmd 0, or on the first item when fOnFirst is set.
    while (true)
    {
      short rc = v.ReadNext (itg, cmd);
    
      if (rc != 0)
      {
        Log_t ("WithChanges", E (rc));
        break;
      }
      
      if (cmd.value == 0) //no more items
      {
        Log_t ("WithChanges", ic_(n) + "eof");
        break;
      }
    
      n++; //[1..]
          
      if (fOnFirst)
      {
        ok = true; //first item is enough
        break;
      }
      
      if (cmd.value != 2) //status 2 is not counted as change
      {
        Log_t ("WithChanges", ic_(n) + itg.PairInfo () + " / " + Ass ("status", cmd));
        ok = true;
      }
    }
  
    v.EndR_ ();
  
    // An empty write pass is run before N_Changes is read.
    v.StartW_ ();
    v.EndW_ (false, t);
    int chgs = v.N_Changes ();
    
    Log_t ("WithChanges", nc_(chgs) + Bo("chg", ok) + " " + Apo ("t", t));
    
    // Example: fOnFirst false, no counted item but chgs 3 gives true; fOnFirst true, chgs 3 but no
    // item read gives false.
    chg = ((chgs > 0 && ! fOnFirst) || ok); //with fOnFirst only the items read count
    
    v.from_obsv = false;
    
    UpdLastSync (v.fDS);
    UpdProfTxt ();
  }
  
  Log_t_END ("WithChanges", Bo ("chg", chg));
  return    chg;
}

//------------------------------------------------------------------

public static boolean EmptyDS (ds_virtual v)
{
  //true if the datastore delivers no item
  Log_t_BEGIN ("EmptyDS", VName(v));
  
  // The first delivered item decides; a null v counts as not empty, because WithChanges returns
  // true for it.
  boolean remain = WithChanges (v, true);
  boolean emp = ! remain;
  Log_t_END ("EmptyDS", Bo ("emp", emp));
        
  return emp;
}

//------------------------------------------------------------------

public boolean chkNext (ds_virtual v)
{
  //server messages always go on, device messages only with changes
  return (fromSrv ? true : WithChanges (v, false));
}

//------------------------------------------------------------------

public static boolean curFromSrv ()
{
  // current(false) skips the during check but still deletes messages the profile rejects.
  san_message m = current (false);
  return (m != null && m.fromSrv);
}

//------------------------------------------------------------------

public static boolean curFromDev ()
{
  san_message m = current (false);
  return (m != null && ! m.fromSrv);
}

//------------------------------------------------------------------

public void delete ()
{
  // The message goes to hdLast instead of being discarded, so stillLastPush still sees it.
  moveToLast (false);
}

//------------------------------------------------------------------

public static boolean delete_current ()
{
  //aktuelle san_message entsorgt => true
  boolean ok = false;
  
  san_message m = current (false);
  
  if (m != null) ok = true;
  
  if (ok) m.delete ();
  
  return ok;
}

//------------------------------------------------------------------

public static void delete_all ()
{
  // Stops at the first null from current(false), so device messages that are neither active nor
  // due stay queued.
  for (; delete_current (););
}

//------------------------------------------------------------------

public static void mark_wild ()
{
  //wildcard push
  Log_t ("mark_wild", "");
  
  // A device message with path "*" goes straight into hdLast, so stillLastPush matches every
  // datastore for DELAY_AFTER seconds.
  san_message m = new san_message (false);
  m.insert_path ("*");
  m.time = Now ();
  hdLast.insert (m);
}

//------------------------------------------------------------------

public boolean fnd_path (datastore ds)
{
  if (ds == null) return false;
  
  // Server messages match on any of the datastore's space-separated server paths, device messages
  // on dsName.
  if (fromSrv)
  {
    for (String s: Split (ds.srvP_SP(), " "))
      if (fnd_path (s)) return true;
  }
  else if (fnd_path (ds.dsName)) return true;
  
  return false;
}

//------------------------------------------------------------------

public static void cleanup ()
{
  //while the current message is from the server, remove device messages for SMS, CLG or a path of the current one
  if (! curFromSrv ()) return;
  
  san_message cur = current (false);
  
  // The explicit iterator is needed because moveToLast(true) removes the element the iteration is
  // on.
  pending.start ();
  for (; pending.hasNext();)
  {
    san_message m = pending.next ();
    if (m.fromSrv) continue;
    
    if (m.fnd_SMS () || m.fnd_CLG ())
    {
      m.moveToLast (true);
    }
    else if (cur.fnd_path (m.get_ds ()))
      m.moveToLast (true);
  }
}

//------------------------------------------------------------------

public static boolean queue (san_message msg, datastore ds)
{
  if (msg == null) return false;
  
  // Example: SMS gives Now()+30000 ms, any other datastore Now()+10000 ms.
  long dly = ds == datastore.ds_SMS ? DELAY_SMS * 1000L : DELAY_DS * 1000L; //msec
  
  long t = Now () + dly;
  
  // isDup may already have moved a queued message to time t, and then the new message is not
  // queued.
  if (msg.isDup (t)) return false;

  msg.time = t;
  pending.insert (msg);
  
  return true;
}

//------------------------------------------------------------------

public static void current_disp (String txt)
{
  san_message c = current (false);
  if (c != null) c.disp (txt);
}

//------------------------------------------------------------------

public static boolean stillLastPush (datastore ds)
{
  //a recent processed message (or wildcard) for the ds => true
  //expired ones are removed
  int size = hdLast.size ();
  if (size == 0) return false;
  
  boolean fLog = false;
  // Logging happens only when at least one entry has expired.
  for (san_message m: hdLast.li) if (! m.tOK ()) {fLog = true; break;}
  if (fLog) Log_t ("stillLastPush", Ass ("hdLast.size", size) + " / " + datastore.dsName_(ds));
  
  boolean fnd = false;
  int     i = 0;
  hdLast.start ();
  // The loop does not stop at a match, so every expired entry is removed in the same pass.
  for (; hdLast.hasNext();)
  {
    san_message m = hdLast.next ();
    boolean tOK = m.tOK ();
    // A match counts only while the entry is within DELAY_AFTER seconds.
    boolean fE = tOK && (m.fnd_path (ds) || m.fnd_path ("*"));

    if (fE) fnd = true;

    if (fLog) Log_t ("stillLastPush", ic_(++i) + m.paths.toStr (" ") + " / " + m.diff + " / " + Bo ("tOK", tOK) + " / " + Bo ("fE", fE) + " / " + Bo ("fnd", fnd) + (tOK ? "" : " => remove"));
    if (! tOK) hdLast.remove ();
  }
  if (fLog) Log_t ("stillLastPush", Ass ("hdLast.size", hdLast.size ()));
  
  return fnd;
}

/*---------------------------------------------------------------------------
package access
-----------------------------------------------------------------------------*/

public boolean no_paths ()
{
  return paths.empty ();
}

//------------------------------------------------------------------

public boolean fnd_path (String s)
{
  return paths.fnd (s);
}

//------------------------------------------------------------------

public boolean fnd_ds (datastore ds)
{
  // Server messages never match here.
  return (! fromSrv && fnd_path (datastore.dsName_(ds)));
}

//------------------------------------------------------------------

public boolean fnd_SMS ()
{
  return fnd_ds (datastore.ds_SMS);
}

//------------------------------------------------------------------

public boolean fnd_CLG ()
{
  return fnd_ds (datastore.ds_CLG);
}

//------------------------------------------------------------------

public void insert_path (String s)
{
  paths.insert (s);
}

//------------------------------------------------------------------

public void insert_ds (datastore ds)
{
  insert_path (datastore.dsName_(ds));
}

//------------------------------------------------------------------

public boolean san_fnd (datastore ds)
{
  //without paths every enabled ds matches; not if the ds only syncs in the message's direction
  if (datastore.DS_Enabled (ds, true) == -1) return false;
  
  boolean fnd;
  
  boolean fExT = false;
    
  // A message without paths matches every enabled datastore.
  if (no_paths ()) fnd = true;
  else
  {
    fnd = false;
    if (fromSrv)
    {
      // A datastore that only syncs toward the server is excluded for server messages, and one
      // that only syncs toward the device is excluded for device messages.
      fExT = ds.toSrv ();
      for (String s: Split (ds.srvP_SP(), " "))
        if (fnd_path (s)) {fnd = ! fExT; break;}
    }
    else
    {
      fExT = ds.toDev ();
      fnd = fnd_ds (ds);
    }
  }

  // Example: a device message naming a toDev datastore gives false even when its path is found.
  return fExT ? false : fnd;
}

//------------------------------------------------------------------

public boolean delayOK (boolean log)
{
  long now = Now ();
  // A time of 0 always passes, otherwise the due time must lie strictly before now.
  boolean ok = (time == 0 || time < now);
  if (log) Log_t ("delayOK", Bo (ok) + " " + LDateTime (time) + " / " + LDateTime (now) + " / " + Ass ("diff", (time - now) / 1000));
  return ok;
}

/*------------------------------------------------------------------------------------------
private
--------------------------------------------------------------------------------------------*/

private boolean tOK ()
{
  // Integer division: 10.9 s gives 10 and is still OK, 11.2 s gives 11 and is expired.
  diff = (Now () - time) / 1000;
  
  boolean ok = (diff <= DELAY_AFTER);
  return ok;
}

//------------------------------------------------------------------

private static int maxNonce ()
{
  // The limit is setup.lMPS plus MAX_NONCE.
  return setup.lMPS + MAX_NONCE;
}

//------------------------------------------------------------------

private void moveToLast (boolean fCurrent)
{
  //fCurrent: remove via the running iteration of pending
  time = Now (); //in order to let it live on for a while
  hdLast.insert (this);
  // fCurrent true needs a running iteration over pending, as in cleanup.
  if (fCurrent) pending.remove ();
  else          pending.remove (this);
}

//------------------------------------------------------------------

private static void cut_nonces ()
{
  // Keeps the first maxNonce() entries and removes the rest; with a limit of 7 and 9 entries, the
  // 8th and 9th are removed.
  int i = 0;
  hdNonce.start ();
  for (; hdNonce.hasNext();)
  {
    hdNonce.next ();
    if (++i > maxNonce ()) hdNonce.remove ();
  }
}

//------------------------------------------------------------------

public void cmp_digest (String sec)
{
  //digest must match one of the kept nonces
  if (Len (sec) != 24) sec = MD5.b64_md5 (profile.serverUsr_cut, sec);
  
  // A secret that is not 24 characters long is first hashed with profile.serverUsr_cut.
  boolean ok = false; int i = 0;
  
  hdNonce.start ();
  for (; hdNonce.hasNext ();)
  {
    STR nonce = hdNonce.next ();
    // The loop goes on after a match so that trimming covers the whole list.
    if (++i > maxNonce ()) {hdNonce.remove (); continue;}
    if (!ok) ok = eq (MD5.b64_md5 (sec + ":" + nonce.v + ":" + b64_notify), b64_digest);
  }
  
  digestOK = ok;
}

//------------------------------------------------------------------

public datastore get_ds ()
{
  //first path as datastore
  for (STR sp: paths.li)
  {
    // Returns on the first path, so the result is null when there are no paths or the first name
    // is unknown.
    return datastore.ds_byName (sp.v); //z.B. SMS
  }
  return null;
}

//------------------------------------------------------------------

public boolean triggered_CLG (String s)
{
  // Lets a new CLG path merge into a pending device message that holds SMS.
  return eq (datastore.ds_CLG.dsName, s) && fnd_SMS ();
}

//------------------------------------------------------------------

private boolean isDup (long p_time)
{
  //a queued device message with one of the paths gets p_time => true
  if (fromSrv) return false;
  
  // For the first path that has a matching pending device message, that message gets p_time and
  // the search stops, so at most one queued message is rescheduled.
  String snd = "";
  for (STR msg: paths.li)
  {
    for (san_message m: pending.li)
    {
      if (m.fromSrv) continue;
      if (m.fnd_path (msg.v) || m.triggered_CLG (msg.v))
      {
        snd = msg.v;
        m.time = p_time;
        break;
      }
    }
    if (!empty (snd)) break;
  }

  return !empty (snd);
}

/*--------------------------
special
----------------------------*/

public String from ()
{
  return ("from" + (fromSrv ? "Srv" : "Dev") );
}

//------------------------------------------------------------------

private void disp (String txt, int n, san_message hot)
{
  String s1 = from () + (fromSrv ? " "+Apo (url) : "");
  String s2 = LDateTime (time) + " / " + (time-Now ())/1000;
  // The message that disp was called on is marked with "*", the others with "-".
  Log_t (txt, (hot == this ? "*" : "-") + " " + ic_(n) + s1 + " / " + s2 + " / " + paths.toStr (" "));
}

//------------------------------------------------------------------

public void disp (String txt)
{
  int n = 0;
  
  for (san_message m: pending.li)
    m.disp (txt, ++n, this);
}

}
