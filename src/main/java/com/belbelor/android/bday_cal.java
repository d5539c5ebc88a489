/*
 * Keeps a birthday calendar in the Android calendar provider in step with contact birthdays.
 * updateAll walks the contact-event data rows, gathers name, organization, address and phone for
 * contacts that are in use and whose birthday row matches, and hands each one to update. update
 * either finds an entry in the inherited fXC list with the same title, start, alarm, location and
 * description and marks it found, or inserts a new yearly event plus an optional reminder and
 * appends it to fXC. An empty birthday instead goes to check_del, which can remove the event tied
 * to that id.
 */
package com.belbelor.android;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;

import com.elrirex.R;
import com.belbelor.DB_Callback;
import com.belbelor.custom;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.list_util;
import com.belbelor.profile;
import com.belbelor.setup;

@SuppressWarnings("boxing")
public class bday_cal
extends extcal
{
   public bday_cal (char ch) { super(datastore.ds_CON); init (ch, false); }
   public bday_cal (String dbO_id, DB_Callback Callback) { super (dbO_id, Callback, datastore.ds_CON); init ('-', false); }

   @Override
   protected int    CalID () { return setup.calID_BDAY; }
   /**
    * The fields are set before super.init so that it runs with the birthday calendar's id, color,
    * name and title already in place; ftoCal is on only when the profile includes birthdays and
    * birthday calendars are enabled.
    */
   @Override
   protected void   init  (char ch, boolean xx) {
      fCalID = CalID();
      fgmail = setup.gmail_BDAY;
      ftoCal = profile.with_BDAY() && enabled.cal_birthdays;
      fColor = Color.RED;
      fCalName = util_base.RS(R.string.bdays);

      fTitle = util_base.RS (R.string.bday_x);

      super.init (ch, false);
   }
   
   /**
    * Collects fXC entries whose title is name with either the English or the German birthday
    * suffix. With decon set, an entry whose dbO_id equals the given id empties the list, is added
    * alone and stops the loop, so the result is just that entry; otherwise every title match is
    * returned, e.g. two matches with other ids give size 2.
    */
   private list_util<extcal_entry> same_title_list (String dbO_id, String name, boolean decon) {
      boolean fnd;
      String xXX = TitleSuff(name, util_base.RS (R.string.eng_bday_x));
      String xYY = TitleSuff(name, util_base.RS (R.string.ger_bday_x));

      list_util<extcal_entry> li = new list_util<extcal_entry>();

      for (extcal_entry xce: fXC) {
         if ( eq(xce.title, xXX) || eq(xce.title, xYY)) {
            if (decon) {
               fnd = (eq (dbO_id, xce.dbO_id));
               if (fnd) li = new list_util<extcal_entry>();
            }
            else fnd = false;

            li.insert (xce);

            if (fDBG) DebugDB ("same_title_list", aID_(dbO_id) + " " + Bo (fnd) + ": " + Apo (name));
            if (fnd) break;
         }
      }
      return li;
   }

   /**
    * Deletes by dbO_id only when the lookup yields exactly one entry, either the one bound to this
    * id or the single entry under that title; zero matches need nothing, and several matches with
    * none bound to the id are left alone.
    */
   private void check_del (String dbO_id, String name) {
      int i = same_title_list (dbO_id, name, true).size();
      if (fDBG) DebugDB ("check_del", Apo(name) + " " + Ass ("size", i));
      
      if (i == 0) return;
      if (i == 1) delete (dbO_id, true); else
      if (fDBG) DebugExotic ("check_del", "multi => do nothing");
   }

   /**
    * From updateAll, last carries the organization, note the postal address and name the phone
    * number; note is stored as the event location and name as its description.
    */
   public void update (char typ, String dbO_id, String first, String last, String note, String name, String w_bday, String w_dbName) {
      if (!with_extcal) return;

      String bday = w_bday; 
      String name2 = first; 

      // A title needs first or last, so with both empty nothing is written or deleted.
      boolean ok_full = !empty (last) || !empty (first);
      boolean ok_bday = !empty (w_bday);

      if (fDBG) DebugDB ("update", Bo(with_extcal) + " " + typ + " " + Apo(first) + " " + Apo(last) + " " + Apo(note)  + " " + Apo(name) + " " + Apo(w_bday));
      if (!with_extcal || !ok_full) return;
      // No birthday: an event written earlier is looked up by its title name and removed.
      if (!ok_bday) {check_del (dbO_id, empty (first) ? last : first); return; }
      
      if (empty (name2)) name2 =last;

      // years before 1992 are moved to 1996
      if (w_bday.indexOf ("-") == 4) {
         int y = atoi (w_bday.substring (0, 4));
         if (y < 1992) bday = w_bday.replace (y + "-", "1996-");
      }
      Log_x ("update", Apo ("bday", bday));
      
      long x = util_time.TimeMilli (bday, profile.allDayFlag ? "DATE" : "");
      int allDay = BoInt (profile.allDayFlag);
      // h is the alarm time in hours turned into minutes, e.g. 9.5 becomes 570; m starts as its
      // negative because reminder minutes count before the event start, so this points h minutes
      // after it.
      int h = (int)(setup.BDAY_h() * 60.0);
      boolean q = setup.BDAY_sel() > 0;
      long dur = 24*60*60*1000L;
      int m  = -h;
      
      // For all-day events on older platforms, the gap in minutes between the date-only and the
      // plain parse of the same day is taken off m, so the offset allows for the two starts
      // differing.
      if (profile.allDayFlag && !custom.an30_plus()) {
         long t2 = util_time.TimeMilli (bday, "");
         m -= (t2-x) / 60000L;
      }
      // When m is zero or negative the event becomes a timed one that starts 5 minutes after the
      // alarm time with a 5-minute reminder. With h = 540 and no correction, x moves 545 minutes
      // forward, dur is 24 h minus 545 minutes (14 h 55 min), so the event still ends 24 h after
      // the original x and the alarm fires at h.
      if (m <= 0) {
         if ( custom.an30_plus()) {
            x = util_time.TimeMilli (bday, "system");
         }

         long dh    = 5*60000L;
         dur = 24*60*60*1000L - (h*60000L + dh);
         x  += (-m)*60000L  + dh;
         m   = 5;

         allDay = 0;
      }

      
      list_util<extcal_entry> li = same_title_list (dbO_id, name2, true);
      for (extcal_entry xce: li.li) {
         // Clearing fnd first leaves an entry for this id unmarked unless it still matches below.
         if (xce.fnd && eq (xce.dbO_id, dbO_id))  xce.fnd = false;

         // With the alarm off on both sides the reminder minutes are ignored.
         boolean sameA = xce.alarm == q &&  (xce.alarm_mins == m || !q);
                  
         if (eq (xce.dsc, name) && fDBG) DebugExotic ("update", Bo ("sameA", sameA) + " " + Bo ("xce.start==m: ", xce.start == x));
         // A full match is reused: it is bound to this id and no new event is inserted.
         if (sameA && xce.start == x && eq (xce.loc, note) && eq(xce.dsc, name)) {
            xce.fnd = true;
            xce.dbO_id = dbO_id;
            return;
         }
      }
      String t2 = TitleSuff(name2, fTitle);
      extcal_entry xce2 = new extcal_entry ("", t2, note, name, 2, "FREQ=YEARLY", x, Duration(dur), dur, w_dbName, 0L, true);
      xce2.alarm = q;
      xce2.alarm_mins = m;

      String tz = syTime.getCurrentTimezone();
      Log_x ("update", Apo("title", xce2.title) + " " + Apo("loc", xce2.loc) + " " + Apo("dsc", xce2.dsc) + " start=" + xce2.start + " / " + Apo( "dur",xce2.durTxt) + " / " + Apo( "tz",tz));

      ContentValues cv = new ContentValues();
      cv.put("calendar_id"  , fCalID);
      cv.put("title"        , xce2.title);
      cv.put("eventLocation", xce2.loc);
      cv.put("description"  , xce2.dsc);
      cv.put("dtstart"      , xce2.start);
      cv.put("duration"     , xce2.durTxt);
      cv.put("allDay"       , allDay);
      cv.put("eventTimezone", tz);
      cv.put("rrule"        , xce2.rrule);
      cv.put("lastDate"     , (String)null);
      cv.put("hasAlarm"     , xce2.alarm);

      Uri t = util.SyncAdapterUri (evURI, fAcc, true);
      Uri w = util_base.appResolver.insert(t, cv);
      if (w != null) {
         xce2.fnd = true;
         xce2.dbO_id = dbO_id;
         xce2.cal_id = w.getLastPathSegment();
         // The reminder is written only when the event insert returned a Uri, whose last path
         // segment is the new event id it must point at; method 1 is the provider's alert method.
         if (xce2.alarm) {
            cv = new ContentValues();
            cv.put("event_id", xce2.cal_id);
            cv.put("minutes", xce2.alarm_mins);
            cv.put("method", 1);
            t = util.SyncAdapterUri (rmdURI, fAcc, true);
            w = util_base.appResolver.insert(t, cv);
         }
      }
      // The entry joins fXC even when the insert returned null, in which case fnd, dbO_id and
      // cal_id are not set here.
      fXC.add (xce2);

      if (fDBG) DebugDB ("update", xce2.disp(-1, false) + " " + Apo ("h", setup.hours_BDAY));
   }

   /**
    * Rebuilds birthday events from contact event rows sorted by raw contact, mimetype and row id;
    * column 0 of each row is the id used both to read the contact's other rows and as the event's
    * dbO_id.
    */
   @Override
   protected void updateAll () {
      String TAGm = TAG_S ("updateAll");
      if (!with_extcal) return;

      String mime = util.Mime ("vnd.android.cursor.item/contact_event");

      cur_util xcu = new cur_util (util.CC_URI(), CC.PROJ, mime, "raw_contact_id ASC, mimetype ASC, _id ASC", true);
      if (fDBG) DebugDB (TAGm, n_(xcu.cnt));

      int i = 0;
      while (xcu.CStep()) {
         String w_dbID  = xcu.Dat(0);
         String w_bday  = xcu.Dat ("data1");
         boolean inUse = util_divers.is_inUse (0, xcu, false);

         Log_x (TAGm, Ass ("i", i++) + " / " + Ass ("id", w_dbID) + " / " + Apo ("info", w_bday) + " " + Bo ("inUse", inUse));
         if (inUse) {
            Cursor cursor = util_divers.CC_Cursor (null, w_dbID, false);
            cur_util xcu2 = new cur_util (cursor);

            String first = "";
            String org = "";
            String addr = "";
            String phone = "";
            boolean isBday = false;

            // Where a kind of row appears more than once, the last one read wins; name,
            // organization and phone come from data1, the address joins street (data4) and city
            // (data7).
            while (xcu2.CStep()) {
               String mime2 = xcu2.Dat("mimetype");
               if (eq (mime2, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                  first = xcu2.Dat ("data1");
               }
               else if (eq (mime2, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                  org = xcu2.Dat ("data1");
               }
               else if (eq (mime2, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)) {
                  // the date itself comes from the outer cursor; only a birthday row with that date counts
                  if (eq (xcu2.Dat ("data1"), w_bday) && eq (xcu2.Dat ("data2"), ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + "")) isBday = true;
               }
               else if (eq (mime2, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                  addr = CombineCo (xcu2.Dat ("data4"), xcu2.Dat ("data7"));
               }
               else if (eq (mime2, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                  phone = xcu2.Dat ("data1");
               }
            }

            // Other event types such as anniversaries never reach update, and the organization
            // serves as the title when the name is empty.
            if (isBday) update ('A', w_dbID + "", first, org, addr, phone, w_bday, "");
         }
      }
   }
}
