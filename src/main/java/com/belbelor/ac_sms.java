/*
 * Reads and writes the phone's SMS messages through the app's content resolver for one sync data
 * source, either one item per message or one item per address thread. StartR opens inbox and/or
 * sent cursors and loads stored hashes, ReadFields turns a cached entry into subject and text,
 * UpdateFields parses an incoming subject and routes it to UpdateSMS or UpdateSingle, and EndW
 * saves hashes. Writes build the shared fCV values and pass them to update or insert, and every
 * change is mirrored into the fSMS cache. CheckDefaultSMS must allow writing before any update or
 * delete, and EndDefaultSMS undoes its switch at the end of a write session.
 */
package com.belbelor;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.belbelor.android.ac_sms_util;
import com.belbelor.android.haParams;
import com.belbelor.android.main_util;
import com.belbelor.android.sms_entry;
import com.belbelor.android.sms_info;
import com.belbelor.android.sync_update;
import com.belbelor.android.tzTime;
import com.belbelor.android.util;
import com.belbelor.android.util_base;
import com.belbelor.android.util_dat;
import com.belbelor.android.util_time;

import java.util.Collections;
import java.util.Iterator;

class ac_sms extends ac_sms_util {
   private static final String TAG = "ac_sms";
   /**
    * DatThread reads column index 1 of this projection, which is thread_id.
    */
   private static final String[] SMS_PROJ = { "_id", "thread_id", "address", "body", "date" };

   /**
    * Counts temporary ids handed out for inserts into an existing entry, so the third such insert
    * since PrepCursors gets "_tmp_3".
    */
   private int fTmpN = 0;
   /**
    * Set by UpdateFields to 'I' for an insert or 'U' for an update, then handed to SameHash by
    * ReadFields while writing.
    */
   private char fLast = 0;

   /**
    * origSMS records whether the app was already the default SMS handler at the first check,
    * writSMS whether writing is allowed, and doneSMS whether the check has run; StartR and
    * EndDefaultSMS reset all three.
    */
   private boolean origSMS = false, doneSMS = false, writSMS = false;

   public ac_sms(VAR_module mod){
      super(mod);
   }

   // URI
   // --------------------------------------------------------------------------------------------------------------

   private Uri SMS_URI(boolean inbox){
      return (inbox ? SMS_INBOX_URI : SMS_SENT_URI);
   }

   /**
    * Thread mode orders by address then date so that messages of one correspondent arrive together
    * and in time order; otherwise rows follow their _id.
    */
   public void MakeQuery(int N, Uri uri, String proj[]){
      String ord = (asThread ? "address ASC, date ASC" : "_id ASC");
      // #debug
      if(fDBG) // #Def
         DebugDB("MakeQuery", n_(N) + " / " + util.url_(uri));
      fRN_Array[N] = util_base.appResolver.query(uri, proj, null, null, ord);
   }

   // prepare cursors for processing them via cursor.next()
   private short PrepCursors(){
      // Clears the data-source counters first, because dsTot below is summed onto the fresh value.
      ds_reset();

      if(asThread)
         rawTot = -2; // trigger NOT item enum, but cursor reading

      fSMS = new list_util<sms_entry>();

      // nCur counts the enabled folders and is used only to detect that none is on.
      int nCur = 0;
      fTmpN = 0;

      if(fInbox_On) nCur++;
      if(fSent__On) nCur++;

      fRN_Array = Query(this, (asThread ? "address ASC, date ASC" : "_id ASC"), fInbox_On, fSent__On);

      int N2 = Len(fRN_Array);
      // A null cursor from a failed query adds nothing to dsTot rather than failing here.
      for(int i = 0; i < N2; i++)
         if(fRN_Array[i] != null)
            dsTot += fRN_Array[i].getCount();

      // With both folders off nCur stays 0 and 20059 is returned, which StartR passes straight
      // back.
      return (short)(nCur == 0 ? 20059 : 0);
   }

   @Override
   public short StartR(String src, String trg){
      // #debug+
      asThread = fDS.extras_dr();

      // A positive limit enables that folder; limit1 drives the inbox and limit2 the sent box.
      fInbox_On = (fDS.limit1 > 0);
      fSent__On = (fDS.limit2 > 0);

      DebugExotic("StartDataRead", Bo("inbox", fInbox_On) + " / " + Bo("sent", fSent__On), true);

      short ec = 0;
      Time_BEGIN("StartDataRead cur");
      ec = PrepCursors();
      Time_END("StartDataRead cur");

      if(ec != 0)
         return ec;

      // An empty phone during a normal sync reports a code offset by the database number, so dbN 2
      // gives 20072.
      if(dsTot == 0 && fDS.normalSync())
         return (short)(20070 + fDS.dbN);

      Time_BEGIN("StartDataRead");

      ReportTot(-1);

      Time_BEGIN("StartDataRead fn");

      PrepFN(this, false);

      Time_END("StartDataRead fn");

      fDS.nDisp = (asThread ? 10 : 50);

      account fAcc[] = account.acc1(account.SMS);

      // A bad account sets ec to 20054 but setup still finishes, and that code is returned at the
      // end.
      fDS.badAcc = LoadHIF(fAcc, 9);
      if(fDS.badAcc != null) ec = 20054;

      ca = AccHIF(account.SMS);
      if(ca != null)
         ca.u.start();
      // Resets the per-run cursor and counters that belong to the account hash state.
      ca_c = null; ca_dir = 0; ca_n1 = ca_n2 = 0;

      disp_dsTot();

      Time_END("StartDataRead");
      // #debug-

      origSMS = writSMS = doneSMS = false;

      // ec is 0 or 20054 here, and the default-SMS flags have just been cleared so that the next
      // write session checks again.
      return ec;
   }

   @Override
   public short EndR(){
      Time_BEGIN("EndDataRead");

      // Sorts the SMS hash list before the read session ends.
      SortHIF("EndDataRead", account.SMS, true);

      Time_END("EndDataRead");

      return 0;
   }

   @Override
   public short EndW(boolean Win, VAR_String mailsOut){
      if(Win)
      {
         SortHIF("EndDataWrite", account.SMS, true);

         // The count of 'C' entries only drives the debug block below.
         int N = HIF_cnt(null, 'C');
         if(N > 0){
            // #debug
            DebugBlock("UpdateHashes", "srv changes: " + n_(N));
               DebugDB("UpdateHashes", Ass("dsCnt", dsCnt));
            // #debug-
            // #debug+
            DebugEndBlock("UpdateHashes");
            // #debug-
         }

         DispHIF_Changes();

         // A positive return from HandleDups means entries changed, so the changes are displayed
         // again before SaveHIF.
         int All = HandleDups(true, true);
         if(All > 0)
            DispHIF_Changes();

         SaveHIF(false);
      }

      // Runs whether or not the write succeeded, so a default-SMS switch is always undone.
      EndDefaultSMS();

      return super.EndW(Win, mailsOut);
   }

   /**
    * Looks up the thread id of a row by _id, retrying up to 20 times with a 100-tick sleep and a
    * fresh query each time; it returns "" if the row cannot be read or the id never appears.
    */
   private String DatThread(String id, Uri uri){
      Time_BEGIN("DatThread");

      Cursor c2 = util_base.appResolver.query(uri, SMS_PROJ, Apo("_id", id), null, null);
      String thread = "";

      if(c2 != null && c2.moveToFirst()){
         // the thread id may not be set right away: retry a few times
         for(int i = 0; i < 20; i++){
            thread = util_dat.Dat(c2, 1);

            // #debug+
            if(fDBG)
               DebugDB("DatThread",
                  i +
                  ": " + Apo("id", id) + " " + Apo("thread", thread));
            // #debug-

            if(!empty(thread))
               break;

            Sleep_Ticks(100L);

            // The old cursor is closed before it is replaced; the last one is closed after the
            // loop.
            c2.close();
            c2 = util_base.appResolver.query(uri, SMS_PROJ, Apo("_id", id), null, null);
            if(c2 == null || !c2.moveToFirst())
               break;
         }

         Time_END("DatThread");
      }

      if(c2 != null)
         c2.close();

      return thread;
   }

   // read fields
   // --------------------------------------------------------------------------------------------------------------

   @Override
   public short ReadFields(ItemID aID, boolean heavy){
      String s2 = "RF same " + Bo(durW);

      // An empty id is not an error: nothing is read and 0 is returned.
      if(empty(aID))
         return 0;

      Time_BEGIN_blk("ReadFields", aID.PairInfo());

      short ec = 0;

      try {
         // While writing, the lookup is made with false and SameHash is called with fLast instead
         // of 'R'.
         sms_entry ss = MySMS(aID, !durW);

         sms_info xx = null; String thread = "";
         if(ss != null){
            // #debug+
            if(fDBG)
               DebugExotic("ReadFields",
                  Ass("len", Len(ss.smsL)) +
                  " / " + Apo("id", ss.id) +
                  " / " + Ass("iCnt", ss.iCnt));
            // #debug-

            if(asThread)
               Collections.sort(ss.smsL.li);

            ss.smsL.start();

            if(asThread){
               String in2 = Parans(sms_info.InOut(true)) + "\n";
               String out = Parans(sms_info.InOut(false)) + "\n";

               // Collects the joined thread text: two messages give
               // "<in>\nbody1\ntime1\n\n<out>\nbody2\ntime2", where each prefix is the direction
               // label.
               StringBuilder size = new StringBuilder(20000);

               int n = 0;
               thread = "";
               while(ss.smsL.hasNext()){
                  xx = ss.smsL.next();

                  String st = Time_Conv(xx.tim, false);

                  size.append(n > 0 ? "\n\n" : "");
                  size.append(xx.inbox ? in2 : out);
                  size.append(xx.body);
                  size.append("\n");
                  size.append(st);
                  thread = xx.thread;
                  n++;
               }

               // the joined thread text is kept on the last message
               if(xx == null) xx = new sms_info();

               // An entry counted more than once gets "X" in its subject and nCnt -1, while a
               // single entry with 3 messages gets the count 3.
               boolean dup = (ss.iCnt > 1);

               // Strips the "_dup" suffix that UpdateSMS adds to a duplicate sender.
               xx.addr = CutEnd(ss.id, "_dup");
               xx.subjPrep = xx.addr + " " + Parans(dup ? "X" : "" + n);
               xx.text = size.toString();
               xx.nCnt = (dup ? -1 : n);
            } else
            if(!ss.smsL.hasNext()){
               ec = 404; // at least one...
            } else {
               xx = ss.smsL.next();
               // In single mode the item is the entry's only message.
               xx.assign();
               thread = xx.thread;
            }
         }

         if(xx == null){
            // #debug+
            if(fDBG)
               DebugDB("ReadFields", "<none>");
            // #debug-
         } else
         if(ec == 0){
            // #debug+
            if(fDBG) {
               DebugDB("ReadFields", Apo("subj", xx.subjPrep) + " / " + Apo("thread", thread));
               if(!asThread){
                  DebugDB("ReadFields", Apo("txt", xx.text));
               }
            }
            // #debug-

            if(heavy){
               ToEng(xx);

               // #dur
               Time_BEGIN(s2);
               // Only single messages carry a time zone for hashing; a joined thread has none.
               tzTime tZ = (asThread ? null : new tzTime(xx.tim, "system"));

               // #dur
               if(durW)
                  SameHash(fLast, aID.item, account.SMS, xx, tZ); // no return
               else
               if(!SameHash('R', aID.item, account.SMS, xx, tZ)){
                  // A hash that differs from the stored one is recorded as a client change 'c'
                  // together with the message count.
                  haParams params = haParams.haP(xx.oH, xx.nCnt);
                  params.add_more(false, null, tZ, null, null, false);
                  MarkHash('c', aID, 0, account.SMS, xx.sH, params);
               }

               Time_END(s2);
            }
         } else
         if(durW){
            // #acc
            MarkHash('D', aID, 0, account.SMS, (asThread ? aID.item : "xxx"));
         }
      } catch(Exception e){
         DebugStack("ReadFields", e); // #debug
         // Any exception while reading is reported as 510 rather than passed on.
         ec = 510;
      }

      Time_END_blk("ReadFields");

      return ec;
   }

   // modify cached SMS
   // --------------------------------------------------------------------------------------------------------------

   private void ClearEq(sms_entry ss){
      // An entry holds either one sI or a list; the flag is cleared on whichever is used so
      // matching starts fresh.
      if(ss.sI != null)
         ss.sI.eq = false;
      else
      {
         Iterator<sms_info> it = ss.smsL.li.iterator();
         while(it.hasNext()){
            sms_info info = it.next();
            info.eq = false;
         }
      }
   }

   /**
    * Starts a new fCV each time, so values from an earlier write never carry over; the caller
    * passes fCV to update or insert.
    */
   private void Adjust_ToDat(sms_info send, String thr1, String who){
      // #debug+
      if(fDBG)
         DebugBlock("ac_sms", new tzTime(send.tim).disp() + " " + who);
      // #debug-

      fCV = new ContentValues();

      ToDat("address", send.addr);
      ToDat("body", send.body);
      ToDatTA("date", send.tim, false);

      if(!empty(thr1))
         ToDat("thread_id", thr1);

      // #debug+
      if(fDBG)
         DebugEndBlock("ac_sms");
      // #debug-
   }

   // following a change (or addition?) for an incoming SMS item
   private short Adjust_SMS(sms_entry ss, sms_entry send, boolean insertMode){
      int cli1 = 0, srv1 = 0;
      Uri uri;
      Uri res;

      // The list sizes are taken before matching and removal change them, for the summary at the
      // end.
      ClearEq(ss);   cli1 = Len(ss.smsL);   // related to single item
      ClearEq(send); srv1 = Len(send.smsL); // " "

      // find out what is really different
      // note list dont have to be sorted when searching for "eq"

      if(cli1 > 0 && srv1 > 0)
         for(sms_info x2 : send.smsL.li)
            for(sms_info x : ss.smsL.li)
               sms_info.eq(x2, x);

      list_util<sms_info> x2L = ss.smsL;
      x2L.start();

      list_util<sms_info> y2L = send.smsL;
      y2L.start();

      sms_info x = null;
      sms_info y2 = null;
      String thrD_ = "";

      sms_entry tmp = new sms_entry("");

      boolean bN = false, bM;

      // pair the remaining server and client items and update the client ones
      outer:
      while(true){
         // Pairing phase: each server item not already equal is paired with the next client item
         // that is neither equal nor newly inserted, and that client row is rewritten with the
         // server values. In insertMode it stops at once, so no row is updated or deleted.
         bM = y2L.hasNext();
         if(bM && (y2 = y2L.next()).eq)
            continue;

         if(insertMode)
            break;

         while(true){
            bN = x2L.hasNext();
            if(bN && ((x = x2L.next()).eq || x.ins))
               continue;

            if(bN && bM){
               // When IsOn(y2) is false the client item is still dropped from the list below, but
               // its phone row is left untouched.
               if(IsOn(y2)){
                  Time_BEGIN_blk("AdjustSMS upd", y2.addr);

                  Adjust_ToDat(y2, y2.thread, "upd");
                  uri = Uri.withAppendedPath(SMS_URI(y2.inbox), x.id);
                  // An update that touches no row stops everything with 404; earlier changes stay.
                  if(util_base.appResolver.update(uri, fCV, null, null) <= 0){
                     return 404;
                  }
                  x.inbox = y2.inbox;
                  x.addr = y2.addr;
                  x.body = y2.body;
                  x.tim = y2.tim;
                  // Updated items wait in tmp so that the delete phase sees only unpaired client
                  // items.
                  AddInfo(x, tmp);

                  Time_END_blk("AdjustSMS upd");
               }
               x2L.remove();

               continue outer;
            }
            break;
         }
         break;
      }

      // client item not found in server: delete item for good
      while(bN){
         // Equal items and items inserted in this run are kept.
         if(!x.eq && !x.ins){
            short ec = DeleteSMS(x);
            if(ec != 0){
               return ec;
            }
            x2L.remove();
         }

         bN = x2L.hasNext();
         if(!bN)
            break;

         x = x2L.next();
      }

      // server item not found in client: insert it
      while(bM){
         // Insert phase: each remaining server item that is not equal gets a new phone row.
         if(!y2.eq && IsOn(y2)) {
            Time_BEGIN_blk("AdjustSMS ins", y2.addr);

            Adjust_ToDat(y2, thrD_, "ins");
            uri = SMS_URI(y2.inbox);

            res = util_base.appResolver.insert(uri, fCV);

            if(res == null){
               return 404;
            }

            String IDs = util.LastPathSegment(res);

            // The first insert has no thread_id; its thread comes from y2 or from DatThread, and
            // every later insert reuses it.
            if(empty(thrD_))
            {
               // to this single thread from here on
               thrD_ = y2.thread;
               if(empty(thrD_)) thrD_ = DatThread(IDs, uri);
            }

            // The cached copy takes the new row id from the last segment of the returned URI.
            AddInfo(new sms_info(y2, IDs, thrD_), tmp);

            Time_END_blk("AdjustSMS ins");
         }

         bM = y2L.hasNext();
         if(!bM)
            break;

         y2 = y2L.next();
      }

      int tmpC = Len(tmp.smsL);

      // Updated and inserted items go back into the entry and are re-sorted, so its list again
      // covers every kept message.
      for(sms_info inf : tmp.smsL.li)
         AddInfo(inf, ss);

      Collections.sort(ss.smsL.li);

      int Y = Len(ss.smsL);

      // #debug+
      if(fDBG)
         DebugDB("AdjustSMS",
            Ass("cli/srv", cli1) + "/" + srv1 +
            " / " + Ass("tmp", tmpC) +
            " => " + Ass("cli", Y));
      // #debug-

      return 0;
   }

   /**
    * Handles a multi-message body: it finds or creates the cache entry for the sender, parses the
    * body into a temporary entry, and lets Adjust_SMS bring the phone rows in line with it.
    */
   private short UpdateSMS(
      ItemID aID, ItemID newID, boolean insertMode,
      String sSender, String sBody, String sTime, boolean inbox, boolean outbox)
   {
      // #dur
      Time_BEGIN("UpdateSMS");

      sms_entry send = new sms_entry(sSender);

      sms_entry ss = null; BOOL dup = Bool();
      boolean exist = !insertMode;

      if(exist)
         ss = MySMS(aID, false);

      // Without an id match the entry is searched by phone number, and dup reports whether the
      // number already has one.
      if(ss == null)
         ss = MySMS_Phone(sSender, dup);

      sms_info xX = null;
      String thr1 = "";

      if(ss == null) {
         // A duplicate sender gets "_dup" added, which ReadFields strips again for display.
         if(dup.flag)
            sSender += "_dup";

         ss = new sms_entry(sSender);
         fSMS.insert(ss);

         // A new entry's id is the sender: an insert returns it in aID, an update in newID.
         if(insertMode)
            aID.assign(sSender);
         else
            newID.assign(sSender);

         // #debug+
         if(fDBG)
            DebugExotic("UpdateSMS", "new / " + Bo(dup));
         // #debug-
      } else {
         // #debug+
         if(fDBG)
            DebugExotic("UpdateSMS", Ass("iCnt", ss.iCnt));
         // #debug-

         xX = MySMS_Info(ss);
         // New messages inherit the thread of the existing entry.
         thr1 = xX.thread;

         if(insertMode){
            fTmpN++;
            // #acc
            aID.assign("_tmp_" + fTmpN);
         }
      }

      // iCnt above 1 makes ReadFields treat the entry as a duplicate.
      ss.iCnt++;

      // parse the body into a separate entry, then sort to compare in sequential order
      tokens toks = new tokens(sBody, "\n");

      // The marker tells Next_SMS which direction label starts a message; when both flags are set
      // "OUT" wins.
      if(inbox)  toks.token = Parans("IN");
      if(outbox) toks.token = Parans("OUT");

      // A time is passed on only when a direction was given.
      String tim = ((inbox || outbox) ? sTime : "");

      while(Next_SMS(send, toks, thr1, tim));

      Collections.sort(send.smsL.li);

      send.disp(this);

      // interoperation between send (temporary) & ss (original sms from handset)
      short ec = Adjust_SMS(ss, send, insertMode);

      // #debug+
      if(fDBG)
         DebugDB("UpdateSMS",
            E(ec) +
            " / " + Ass("iCnt", ss.iCnt));
      // #debug-

      // #dur
      Time_END("UpdateSMS");

      return ec;
   }

   /**
    * Handles one message stored as its own item, with an id of the form "<rowid>_inbox" or
    * "<rowid>_sent".
    */
   private short UpdateSingle(
      ItemID aID, ItemID newID, boolean insertMode,
      String sSender, String sBody, String sTime,
      String sMode,
      boolean inbox, boolean outbox){
      boolean updMode = false;

      // no mode given counts as inbox
      inbox = (inbox || empty(sMode));

      // A message for a disabled folder fails an insert with 404 but lets an update pass as 0
      // without writing.
      if((inbox && !fInbox_On) || (outbox && !fSent__On))
         return (short)(insertMode ? 404 : 0);

      // #debug+
      Time_BEGIN("UpdateSingle");
      // #debug-

      Uri uri = SMS_URI(inbox);

      // A missing time means the current time.
      long tim = (!empty(sTime) ? util_time.TimeMilli(sTime, "") : Now());

      fCV = new ContentValues();
      ToDat("address", sSender);
      ToDat("body", sBody);
      ToDatTA("date", tim, false);

      // Reusing the sender's known thread keeps the message in that conversation.
      sms_info xX = MySMS_Info(sSender);
      String thread = (xX != null ? xX.thread : "");

      if(empty(thread)){
         // #acc
         if(!insertMode && ((xX = MySMS_Info(aID)) == null || !eqIgnore(xX.addr, sSender))){
            // no matching item for this address: replace the old item by a new one
            insertMode = true;
            // With no matching item for an update, the old item is deleted and a new one inserted,
            // and its id is returned in newID.
            updMode = true;
            DeleteFields(aID);
         }
      } else {
         ToDat("thread_id", thread);
      }

      // #debug+
      if(fDBG)
         DebugDB("UpdateSingle",
            Bo("insertMode", insertMode) +
            " " + Apo("thread", thread));
      // #debug-

      STR aID2 = Str();
      Uri res = null;

      if(!insertMode){
         aID2.v = aID.item;
         // CutEnd strips the suffix and tells whether it was there, so "57_sent" with outbox
         // leaves "57", and a suffix that does not match the folder gives 404.
         if(inbox) inbox = CutEnd(aID2, "_inbox");
         if(outbox)   outbox = CutEnd(aID2, "_sent");

         if(!inbox && !outbox) return 404;

         uri = Uri.withAppendedPath(uri, aID2.v);

         // An update that touches no row fails with 404.
         if(util_base.appResolver.update(uri, fCV, null, null) <= 0){
            return 404;
         }
      } else {
         // #debug+
         Time_BEGIN("UpdateSingle i");
         // #debug-

         res = util_base.appResolver.insert(uri, fCV);

         if(res != null){
            // The new row id is the last segment of the URI returned by insert.
            aID2.v = util.LastPathSegment(res);
            // #debug+
            if(fDBG)
               DebugExotic("UpdateSingle", Apo("rslt", "" + res) + " => " + Apo(aID2));
            // #debug-
         }

         // #debug+
         Time_END("UpdateSingle i");

         Time_BEGIN("UpdateSingle i more");
         // #debug-

         if(res == null || eq(aID2, "0")){
            // A failed insert or a row id of "0" is reported as 404.
            return 404;
         }

         // The item id adds the folder suffix, so row 57 in the inbox becomes "57_inbox".
         String aID3 = aID2.v;
         if(inbox)
            aID3 += "_inbox";
         if(outbox)
            aID3 += "_sent";

         if(updMode)
            newID.assign(aID3);
         else
            aID.assign(aID3);

         // Without a known thread, it is read back from the new row.
         if(empty(thread))
            thread = DatThread(aID2.v, uri);

         // #acc
         sms_entry ss = new sms_entry(aID3);

         // A placeholder message, filled in by the block below.
         xX = new sms_info();
         ss.smsL.insert(xX);
         fSMS.insert(ss);

         // #debug+
         Time_END("UpdateSingle i more");
         // #debug-
      }

      // The entry is fetched by the id just assigned, so insert and update both end up in the same
      // cache refresh.
      sms_entry ss;
      if(updMode)
         ss = MySMS(newID, false);
      else
         ss = MySMS(aID, false);

      if(ss != null){
         list_util<sms_info> twi = ss.smsL; twi.start();
         // A single-message entry has one info, which takes the written values.
         xX = twi.next();

         // #debug+
         if(fDBG)
            DebugDB("UpdateSingle",
               Apo("thread", thread) +
               " / " + Apo("orig thread", xX.thread) +
               " / " + Bo("upd", updMode));
         // #debug-

         xX.inbox = inbox;
         xX.id = aID2.v;
         xX.thread = thread;
         xX.addr = sSender;
         xX.body = sBody;
         xX.tim = tim;
      }

      // #dur
      Time_END("UpdateSingle");

      return 0;
   }

   /**
    * Splits off the last space-separated word: "Ann 555 (IN)" returns "(IN)" and leaves "Ann 555"
    * in str. Without a space the whole text is both returned and left in str.
    */
   private String GetLastToken(STR str){
      str.v = CutSP(str.v);

      for(int x = Len(str) - 1; x > 0; x--)
         if(CharAt(str.v, x) == ' ') {
            String ret = SubStr(str.v, x + 1);

            str.v = CutSP(SubStr(str.v, 0, x));

            return ret;
         }

      return str.v;
   }

   @Override
   protected boolean CheckDefaultSMS(){
      // When custom.an44_plus() is false no default-handler check is made and writing is allowed.
      if(!custom.an44_plus())
         return true;

      // The first call records whether the app already is the default handler; if so nothing more
      // is needed.
      if(!doneSMS){ origSMS = writSMS = sync_update.isDefaultSMS(); if(writSMS) doneSMS = true; }

      // Otherwise UpdB(37) is run once and the status read again; if still not default, the data
      // source is marked with bad accounts.
      if(!during.T_P_O() && !doneSMS)
         {
         // #dur
         Time_BEGIN_blk("CheckDefaultSMS");

         // #debug+
         DebugDB("CheckDefaultSMS", sync_update.MyDefaultSMS(), true); // #Def
         // #debug-

         main_util.UpdB(37);
         doneSMS = true;
         writSMS = sync_update.isDefaultSMS();

         if(!writSMS)
            fDS.bad_accs = true;

         // #debug+
         DebugDB("CheckDefaultSMS", sync_update.MyDefaultSMS() + " / " + Bo(writSMS), true); // #Def
         // #debug-

         Time_END_blk("CheckDefaultSMS");
         }

      // Returns false without calling UpdB when during.T_P_O() is true and the app is not the
      // default.
      return writSMS;
   }

   /**
    * UpdB(38) runs only when writing was enabled during this session and not before it (writSMS &&
    * !origSMS); the flags are then cleared.
    */
   private void EndDefaultSMS(){
      if(!custom.an44_plus())
         return ;

      if(!during.T_P_O() && doneSMS)
         {
         if(writSMS && !origSMS)
            {
            // #dur
            Time_BEGIN_blk("EndDefaultSMS");

            // #debug+
            if(fDBG)
               DebugDB("EndDefaultSMS", sync_update.MyDefaultSMS());
            // #debug-

            main_util.UpdB(38);

            // #debug+
            if(fDBG)
               DebugDB("EndDefaultSMS", sync_update.MyDefaultSMS() + " / " + Bo(sync_update.isDefaultSMS()));
            // #debug-

            Time_END_blk("EndDefaultSMS");
            }

         origSMS = writSMS = doneSMS = false;
         }
   }

   public short UpdateFields(ItemID aID, ItemID newID, boolean insertMode){
      // The offsets are set up once; a failure returns 500 before anything is written.
      if(!fOFFS_ok)
         try{
            Set_OFFS();
         } catch(Exception e) {
            DebugStack("UpdateFields", e);
            return 500;
         }

      fDS.nDisp = 5;

      // Without write access the item fails with 404.
      if(!CheckDefaultSMS())
         return 404;

      // shift from end
      STR sSender = Str(Eng("SUBJECT"));

      // #debug+
      if(fDBG)
         DebugDB("UpdateFields", Apo("subj", sSender));
      // #debug-

      String sBody = CutSP_CL_E(Eng("TEXT"), false);

      // An update needs an item id; without one it fails with 404.
      if(!insertMode && empty(aID)){
         if(fDBG) // #Def
            DebugDB("UpdateFields", Bo("insertMode", insertMode) + " but no <aID>");

         return 404;
      }

      boolean inbox = false, outbox = false;

      // The subject is read from its end: an optional mode, an optional time, the phone number,
      // then the name.
      String sMode = Peel_Parans(GetLastToken(sSender));
      int mode = 0;

      boolean odd = true;

      if(!empty(sMode)){
         // atoi gives a numeric mode; "IN" and "MISSED" mean inbox and "OUT" means outbox.
         mode = atoi(sMode);

         inbox = (eqIgnore(sMode, "IN") || eqIgnore(sMode, "MISSED"));
         outbox = (eqIgnore(sMode, "OUT"));

         // A last word that is neither a number above zero nor a known direction, such as
         // "(Home)", is put back onto the sender.
         odd = (mode == 0 && !inbox && !outbox);

         if(odd){
            sSender.v += " " + sMode;
            sMode = "";
         }
      }

      String sTime = GetLastToken(sSender);
      // A word that TConv turns into 0 is not a time and is put back the same way.
      if(!empty(sTime) && TConv(sTime) == 0){
         sSender.v += " " + sTime;
         sTime = "";
      }

      String sPhone = GetLastToken(sSender);

      if(fDBG)
         DebugExotic("UpdateFields", Apo(sSender) + " / " + Apo("sPhone", sPhone));

      // An empty or "0" number is stored as "<unknown>".
      if(empty(sPhone) || eq(sPhone, "0")) sPhone = "<unknown>";
      String sName = Peel_S_Quotes(sSender.v);

      // Thread mode, a positive numeric mode or a missing direction sends the body to UpdateSMS; a
      // plain IN or OUT message goes to UpdateSingle.
      boolean blk = (asThread || (mode > 0) || (!inbox && !outbox));

      // #debug+
      if(fDBG)
         DebugDB("UpdateFields",
            Bo("insertMode", insertMode) +
            " " + Apo("name", sName) +
            " " + Apo("phone", sPhone) +
            " / " + Apo("time", sTime) +
            " / " + Apo("sMode", sMode) +
            " " + Bo("blk", blk));
      // #debug-

      if(blk && mode == 0 && !odd && !inbox && !outbox){
         // #debug+
         if(fDBG)
            DebugDB("UpdateFields",
               Bo("blk", blk) +
               " / " + Bo("emp", odd) +
               " / " + Bo("in", inbox) +
               " / " + Bo("out", outbox));
         // #debug-
         return 404;
      }

      // #dur
      Time_BEGIN_blk(
         "UpdateFields",
         fDBG ? Apo(sPhone) + " / " + Bo("blk", blk) +
         " " + PIU_(insertMode) : "");

      // Lets ReadFields hash the written item with the right operation.
      fLast = (insertMode ? 'I' : 'U');

      short ec = (blk ?
         UpdateSMS(aID, newID, insertMode, sPhone, sBody, sTime, inbox, outbox) :
         UpdateSingle(aID, newID, insertMode, sPhone, sBody, sTime, sMode, inbox, outbox));

      Time_END_blk("UpdateFields");

      return ec;
   }

   // DeleteFields()
   // --------------------------------------------------------------------------------------------------------------

   private short DeleteType(String pre, int t){
      // Deletes every row whose type column matches; the callers pass 1 for the inbox and 2 for
      // sent, following Android's SMS type values.
      int N = util_base.appResolver.delete(util.SMS_URI(), Apo("type", t), null);

      // Only a negative count is an error; deleting zero rows is success.
      short ec = (short)(N < 0 ? 404 : 0);

      // #debug
      if(fDBG)
         DebugDB("ac_sms", Ass(pre + " rslt", N) + " / " + E(ec));

      return ec;
   }

   @Override
   public short DeleteAll(){
      // Without write access nothing is deleted and 0 is returned.
      if(!CheckDefaultSMS())
         return 0;

      ReportTot(0);

      // #dur
      Time_BEGIN("DeleteAllFields");
      ReportDel_(0, 0);

      short ec1 = 0, ec2 = 0;

      if(fInbox_On) ec1 = DeleteType("Inbox", 1);
      if(fSent__On) ec2 = DeleteType("Sent", 2);

      // The inbox error takes priority; otherwise the sent error, if any, is returned.
      ec1 = (ec1 != 0 ? ec1 : ec2);

      Report____(0, 0);

      // Clears every stored SMS hash so the next sync treats the phone as empty.
      MarkHash_DelAll(account.SMS);
      ReportTot(-1);

      // #dur
      Time_END("DeleteAllFields");

      return ec1;
   }
}
