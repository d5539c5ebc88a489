/*
 * Time helpers built on syTime: they get the current time, parse and format compact ISO 8601
 * stamps of the form yyyyMMddTHHmmss with an optional Z, convert stamps to milliseconds and build
 * localized date and time text. Parsing goes through GetTime(String…) and parse. Parse accepts
 * only 8, 15 or 16 character stamps and falls back to the epoch otherwise. Display goes from a
 * syTime through GetDate to a java.util.Date, which is formatted with the device's short date
 * format and MyLTime. DurationText turns a length of time into words, and Create_TSyncFile writes
 * or records a timestamped marker file and stores its paths in SDK_rw statics.
 */
package com.belbelor.android;

import android.text.format.DateFormat;

import com.quadavia.R;
import com.belbelor.SDK_rw;
import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.list_STR;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.tzParams;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class util_time
{


   /**
    * With GMT the same instant is switched to the GMT zone, so the field values change but the
    * moment does not.
    */
   public static syTime NowTime(boolean GMT )
   {
      syTime now = new syTime();

      now.set( SDK_util.Now() );

      if ( GMT ) now.timezone("GMT");

      return now;
   }

   //----------------------------------------------
   //  misc --------------------------------------
   //----------------------------------------------

   public static String Now8601( boolean utc ) // UTC Time
   {
      // No Z is appended here, unlike Time8601(syTime, true).
      return NowTime(utc).format2445();
   }

   public static long TodayMilli(boolean utc ) // UTC Time
   {
      syTime now = NowTime(utc);

      // Clearing hours, minutes and seconds gives the start of today in the chosen zone.
      now.hms(0, 0, 0);

      return now.toMillis();
   }


   public static String SystemTZ()
   {
      syTime T = NowTime(false);

      return T.timezone();
   }

   public static String  ResolveTZ(String timezone)
   {
      return SDK_util.is_system(timezone) ? SystemTZ() : timezone;
   }

   // maps time zone ids to substitute ids
   public static String tzInfo(String inTZ) // may be system
   {
      String  outTZ = inTZ;

      // An empty or system id, or any id at all when javaZoneOut is enabled, is replaced by the
      // device zone before the table lookup.
      if ( enabled.javaZoneOut || SDK_util.empty(inTZ) || SDK_util.is_system(inTZ) )
      {
             inTZ  = SystemTZ();
             outTZ = inTZ;
      }

      // Ids not listed come back unchanged; for example Europe/Zurich maps to CET/CEST and
      // Asia/Hongkong maps to Asia/Shanghai.
      if ( SDK_util.is_gmt( inTZ )  )           outTZ = "UTC";

      else if ( SDK_util.eq(inTZ, "Pacific/Midway" )  )       outTZ = "Pacific/Apia";

      else if ( SDK_util.eq(inTZ, "America/Costa_Rica" )  )   outTZ = "America/Mexico_City" ;

      else if ( SDK_util.eq(inTZ, "America/Caracas"    ) ||
                SDK_util.eq(inTZ, "America/Barbados" )    )   outTZ = "America/La_Paz" ;

      else if ( SDK_util.eq(inTZ, "America/Detroit" )  )      outTZ =  "America/New_York" ;

      else if ( SDK_util.eq(inTZ, "Africa/Brazzaville" )  )   outTZ = "Africa/Lagos" ;

      else if ( SDK_util.eq(inTZ, "Europe/Amsterdam" ) ||
                SDK_util.eq(inTZ, "Europe/Belgrade" )  ||
                SDK_util.eq(inTZ, "Europe/Brussels" )  ||
                SDK_util.eq(inTZ, "Europe/Sarajevo" )  ||
                SDK_util.eq(inTZ, "Europe/Zurich" )     )    outTZ = "CET/CEST" ;

      else if ( SDK_util.eq(inTZ, "Africa/Harare" )  )        outTZ = "Africa/Johannesburg" ;

      else if ( SDK_util.eq(inTZ, "Europe/Athens" ) )         outTZ =  "Europe/Istanbul";

      else if ( SDK_util.eq(inTZ, "Europe/Helsinki" ) )       outTZ = "FLE";

      else if ( SDK_util.eq(inTZ, "Asia/Kuwait" ) )           outTZ = "Asia/Riyadh";

      else if ( SDK_util.eq(inTZ, "Asia/Tiflis" ) )           outTZ = "Etc/GMT-3";

      else if ( SDK_util.eq(inTZ, "Asia/Erivan" ) )           outTZ =  "Asia/Baku";

      else if ( SDK_util.eq(inTZ, "Asia/Oral" ) )             outTZ = "Asia/Karachi";

      else if ( SDK_util.eq(inTZ, "Asia/Beijing" ) ||
                SDK_util.eq(inTZ, "Asia/Hongkong" ) )         outTZ = "Asia/Shanghai";

      else if ( SDK_util.eq(inTZ, "Asia/Kuala_Lumpur" ) )     outTZ = "Asia/Singapore";

      else if ( SDK_util.eq(inTZ, "Pacific/Guam" ) )          outTZ = "Pacific/Port_Moresby";

      return outTZ;
   }


   private static void CombineT(STR R, int B, String SA, int SG, int PL, boolean SP)
   {
      // Zero units are left out of the text entirely.
      if ( B == 0 ) return;

      // SP selects the compact form, such as 3h, used when more than one unit is shown; otherwise
      // the number is followed by the singular resource for 1 and the plural resource for other
      // values.
      SDK_util.CombineSP( R, SP ? B + SA : B + " "+ util_info.RS( B == 1 ? SG : PL ));
   }


   public static String DurationText(long duration_milli)
   {

      // WK and TAG are both taken from the whole duration, so one of them is zeroed below to avoid
      // counting the same days twice.
      int WK  = (int) (duration_milli / (7 * 24 * 3600 * 1000L));
      int TAG = (int) (duration_milli / (24 * 3600 * 1000L));


      if ( WK != 0 )
      {
         // Whole weeks are kept only when the day count is a multiple of 7: 14 days gives 2 weeks,
         // but 8 days gives WK 0 and TAG 8.
         if ( (TAG % 7) == 0 )
         {
            TAG = 0;
         }
         else
         {
            WK  = 0;
         }
      }

      duration_milli = duration_milli % (24 * 3600 * 1000L);

      int STD = (int) (duration_milli / (3600 * 1000L));
      int MIN = (int) ((duration_milli % (3600 * 1000L)) / (60 * 1000L));

      // One day plus 1 to 12 hours is shown as hours, for example 30 hours instead of 1 day 6
      // hours.
      if ( (TAG == 1) && (STD > 0) && (STD <= 12) )
      {
         TAG = 0;
         STD = STD + 24;
      }

      // One hour plus 1 to 30 minutes is shown as minutes, for example 80 minutes instead of 1
      // hour 20 minutes.
      if ( (STD == 1) && (MIN > 0) && (MIN <= 30) )
      {
         STD = 0;
         MIN = MIN + 60;
      }


      STR Result;


      // A duration under a minute, zero or negative has no positive unit and yields ---.
      switch ( NValid(WK, TAG, STD, MIN) )
      {
         case 0: Result = SDK_util.Str("---");
            break;

         default: {

            Result = SDK_util.Str("");

            // For 2 days 3 hours two units are positive, so the compact parts 2d and 3h are joined
            // by CombineSP.
            CombineT(Result, WK, "wk", R.string.week, R.string.weeks, NValid(WK, TAG, STD, MIN) > 1);
            CombineT(Result, TAG, "d", R.string.day, R.string.days, NValid(WK, TAG, STD, MIN) > 1);
            CombineT(Result, STD, "h", R.string.hour, R.string.hours, NValid(WK, TAG, STD, MIN) > 1);
            CombineT(Result, MIN, "'", R.string.minute, R.string.minutes, NValid(WK, TAG, STD, MIN) > 1);
         }
      }

      return Result.v;

   }

   //----------------------------------------------

   public static String Time_Conv(datastore DS, long L, boolean utc)
   {
      String M = enabled.sms_isoTime ? "time8601" : "ltime";

      SDK_util.Time_BEGIN(M, DS);

      // The ISO flag also serves as the utc flag, so ISO output ends in Z. A zero L yields an
      // empty string, which becomes ??.??.?? below.
      String S = Time8601(L, enabled.sms_isoTime );

    int Digits = SDK_util.Len(S);

    if ( !enabled.sms_isoTime )                        // convert only
    {
       String D;

       if ( Digits < 8 )
       {
         D = "??.??.??";
       }
       else
       {
          // A yyyyMMddTHHmmss stamp becomes dd.MM.yy; only a full 15 character stamp gets HH:mm
          // added, and seconds are added only when utc is set.
          D = SDK_util.SubStr(S, 6, 8) + "." + SDK_util.SubStr(S, 4, 6) + "." + SDK_util.SubStr(S, 2, 4);
       }

       if ( Digits == 15 )
       {
          String T = D + "  " + SDK_util.SubStr(S, 9, 11) + ":" + SDK_util.SubStr(S, 11, 13);

          if ( utc ) T = T + ":" + SDK_util.SubStr(S, 13, 15);

          S = T;
       }
       else
       {
          S = D;
       }
    }


      SDK_util.Time_END(M, DS);

      return S;
   }

   private static syTime GetTime(long N, boolean datum, boolean gmt)
   {
      syTime T =  new syTime();

      // With datum the time is set while the zone is GMT. With gmt the zone is switched
      // afterwards, which keeps the instant and changes the field values.
      if (datum) T.timezone("GMT");

      T.set(N);

      if ( gmt )     T.timezone("GMT");

      return T;
   }

   public static String Time8601(syTime T, boolean utc)
   {
      return T.format2445() + ( utc ? "Z" : "" );
   }

   public static String Time8601(long N, String TZ)
   {
      if ( N == 0 ) return "";

      // system becomes the empty zone, so no zone is applied below.
      if ( SDK_util.eqIgnore(TZ, "system") ) TZ = "";

      boolean isDate = SDK_util.eqIgnore(TZ, "DATE");
      boolean withTZ = !isDate && !SDK_util.empty(TZ);

      // DATE is treated as an all-day value at GMT midnight. Any other named zone has the time set
      // in GMT and is then switched to that zone.
      if ( isDate ) TZ = "GMT";

      syTime T = GetTime(N, withTZ, false);

      if ( isDate || withTZ ) T.timezone(TZ);

      T.allDay(isDate);

      if ( isDate ) T.hms(0, 0, 0);

      return Time8601(T, false);
   }

   public static String Time8601(long N, boolean utc)
   {
      if ( N == 0 ) return "";

      return Time8601(GetTime(N, false, utc), utc);
   }

   // true if the count chars from pos on are all digits
   private static boolean Nums(String S, int pos, int count)
   {
      for ( int k = 0; k < count; k++ )
      {
         char c = SDK_util.CharAt(S, pos + k);

         // A non-digit at any checked position fails the test, so digits are required at every
         // place the format expects them.
         if ( c < '0' || c > '9' ) return false;
      }

      return true;
   }

   // invalid input is parsed as the epoch
   private static boolean parse(syTime T, String S)
   {
      int     len = SDK_util.Len(S);
      boolean ok  = false;

      // Accepted forms are yyyyMMdd, yyyyMMddTHHmmss, and the same with a trailing Z; the first
      // failing check is logged with a short reason.
      if ( len != 8 && len != 15 && len != 16 )                                   SDK_util.Log_t("parse", " len");
      else if ( len == 16 && SDK_util.CharAt(S, 15) != 'Z' )                      SDK_util.Log_t("parse", " Z");
      else if ( len > 8 && ( SDK_util.CharAt(S, 8) != 'T' || !Nums(S, 9, 6) ) ) SDK_util.Log_t("parse", " T");
      else if ( !Nums(S, 0, 8) )                                                  SDK_util.Log_t("parse", " D");
      else ok = true;

      if ( !ok )
      {
         SDK_util.Log_t("parse", S + " => " + SDK_util.Apo("19700101T000000Z"));

         // Any rejected string is replaced by the epoch stamp, and the return value reports the
         // failure.
         S = "19700101T000000Z";
      }

      T.parse(S);

      return ok;
   }

   public static syTime GetTime(String S, String TZ, boolean normalize)
   {
      syTime T = new syTime();

      GetTime(S, TZ, T, normalize);

      return T;
   }

   public static void GetTime(String S, String TZ, syTime T, boolean normalize)
   {
      // An empty string leaves T as it was.
      if ( SDK_util.empty(S) ) return;

      // Only dashes are removed, so yyyy-MM-dd parses as a date. A time written with colons keeps
      // a length parse rejects and falls back to the epoch.
      String  S2  = SDK_util.ReplaceAll(S, "-", "");
      boolean utc = SDK_util.SameEnd(S2, "Z");

      if ( SDK_util.eqIgnore(TZ, "system") ) TZ = SystemTZ();

      boolean isDate = SDK_util.eqIgnore(TZ, "DATE");

      // DATE forces GMT and ignores a trailing Z, so the value becomes midnight of an all-day
      // date.
      if ( isDate )
      {
         TZ  = "GMT";
         utc = false;
      }

      boolean withTZ = !SDK_util.empty(TZ);

      try
      {
         // The zone is set before parsing so that the digits are read as wall time in that zone; a
         // Z stamp is then switched to GMT.
         if ( withTZ ) T.timezone(TZ);

         parse(T, S2);

         T.allDay(isDate);

         if ( utc ) T.timezone("GMT");

         if ( isDate ) T.hms(0, 0, 0);

         if ( normalize ) T.normalize();
      }
      catch (Exception E)
      {
         // An exception is only logged, and T keeps whatever state it had reached.
         SDK_util.Log_t("GetTime", "Exception " + SDK_util.Apo(S) + " " + SDK_util.Apo(TZ));
      }
   }

   public static syTime GetTime(String S, boolean normalize)
   {
      syTime T = new syTime();

      GetTime(S, null, T, normalize);

      return T;
   }

   public static void Create_TSyncFile(String TAG, boolean write, boolean last)
   {
      syTime now = NowTime(true);

      String nowSt   = Time8601( now, true);
      long   nowDate = now.toMillis() + 210866803200000L;   // epoch millis shifted by 2440588 days

      String DL = profile.DL_TSync();

      String fNowFile =  SDK_util.ConcatPaths(DL, nowSt + ".txt" );
      String fLastTim =  SDK_util.ConcatPaths(DL,  "last.txt" );

      // The marker line holds the program version, the shifted time under the st key, and the
      // caller's tag.
      String S = setup.PrgVersion() + " " + SDK_util.Ass("st", nowDate ) + " " + TAG;

      if ( !last )
      {
         // Unless this is the last marker, its paths and text are kept in SDK_rw for later use.
         SDK_rw.fTSyncPrep = fNowFile;
         SDK_rw.fTSyncLast = fLastTim;
         SDK_rw.fTSyncStr  = S;
      }

      if ( write )
      {
         list_STR L = new list_STR();

                 L.insert(S);

         SDK_rw.L_Write(fNowFile, L, false, false);

         // last.txt is rewritten only for a marker that is not the last one.
         if ( !last ) SDK_rw.L_Write(fLastTim, L, false, false);
      }
      else
      {
         // When nothing is written, the path is only recorded in SDK_rw.fTSyncFile.
         SDK_rw.fTSyncFile = fNowFile;
      }

      SDK_util.Log_t("Create_TSyncFile",  SDK_util.Apo(fNowFile) + " / " + SDK_util.Bo("writeIt", write) );

   }

   //----------------------------------------------
   // Time conversion and such ---------------------
   //----------------------------------------------


   public static long TimeMode( String data)
   {
      if ( SDK_util.empty(data) ) return 0;

      // 0 means no time, -1 marks the RR value, and 1 means a stamp to parse.
      return SDK_util.eq(data, "RR") ? -1 : 1;
   }

   public static long TimeMilli(String S, String TZ) // with TZ, e.g. "Europe/Riga"
   {
      long R = TimeMode(S);

      // Only mode 1 is parsed; 0 and -1 are returned as they are, and an exception gives 0.
      if ( R > 0 )
        try
        {
          R = GetTime(S, TZ, false).toMillis(); // convert timestamp to millisec.
        }
        catch (Exception E)
        {
            SDK_util.Log_t("TimeMilli",  "Exception " + SDK_util.Apo(S) );

            R = 0;
        }

      return R;
   }

   public static long TimeMilli(String S, boolean date) // without TZ
   {
       // An empty zone leaves syTime's own zone in place, while DATE parses an all-day GMT date.
       return TimeMilli(S, date ? "DATE" : "");
   }


   public static long DateMilli(String S, String TZ)
   {
      return TimeMilli(SDK_util.toDate(S), TZ);
   }

   public static java.util.Date GetDate(syTime T, boolean gmt)
   {
      syTime_Info T_info = T.time();

      // With gmt the fields are read as GMT wall time; otherwise they are read in T's own zone, so
      // the Date is the same instant T holds.
      String TZ = gmt ? "GMT" : T.timezone();

      Calendar G = new GregorianCalendar(TimeZone.getTimeZone(TZ));

      G.set(T_info.year, T_info.month, T_info.monthDay, T_info.hour, T_info.minute, T_info.second);

      return(G.getTime());

   }

   private static boolean is_24()
   {
      // Without an app context the 24-hour format is assumed; a failing system query falls back to
      // 12-hour.
      if ( (util_base.appContext == null) ) return true;

      try
      {
              return  DateFormat.is24HourFormat( util_base.appContext );
      }
      catch ( Exception e )
      {
              return false;
      }
   }

   private static String MyLTime(Date d, tzParams P)
   {
      // modeTime 0 follows the system setting, 1 forces 24-hour, and any other value gives
      // 12-hour.
      boolean H24 = P.modeTime == 0 ? is_24(): P.modeTime == 1;

      Calendar c = new GregorianCalendar();

      c.setTime(d);

      int H = c.get(Calendar.HOUR_OF_DAY);
      boolean AM = H < 12;

      if ( !H24 )
      {
         // In 12-hour mode hour 0 shows as 12 AM and hour 13 as 1 PM.
         H = H % 12;
         if (H == 0) H = 12;
      }

      String R = SDK_util.D2( H )+ ":" + SDK_util.D2( c.get( Calendar.MINUTE ) );

      if ( P.withSecs ) R += ":" + SDK_util.D2( c.get( Calendar.SECOND ) );

      return !H24 ? R + " " + ( AM ? "AM" : "PM") : R;

   }

    public static String LDateTime(syTime T, tzParams P, boolean UTC)
    {
      // A null P falls back to the date-and-time parameters.
      if ( P == null ) P = tzParams.dt_SP;

      Date D = GetDate(T, UTC);

      // The date uses the device's locale and default zone, so a UTC instant from GetDate is shown
      // as local time.
      String  result = P.dispDate ? java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(D) : "";

      if ( P.dt() ) result += P.sep;

      if (P.dispTime)  return result +  MyLTime(D, P);

      return  result;
    }


    public static String LDateTime(String s, tzParams P, boolean UTC)
    {
        if ( SDK_util.empty(s) ) return "";

        // The string is parsed without a zone and normalized before it is formatted.
        return LDateTime(GetTime(s, "", true), P, UTC);

    }



   public static String LDateTime_ms(long ms)
   {
	  return LDateTime( ms, true);
   }

   public static String LDateTime(long ms, boolean secs)
   {
      return LDateTime(ms, tzParams.tzP_secs(secs) );
   }

   public static String LDateTime(long ms, tzParams P)
   {
      if ( ms == 0 ) return "---";

      // Zero shows as ---. The millis are put into GMT fields and read back as GMT, so the display
      // is the local form of that instant.
      return LDateTime(GetTime(ms, false, true), P, true);
   }

   public static String LDateTime_ISO(String s)
   {
      return LDateTime(s, "");
   }

   public static String LDateTime(String s, String tz) // date with time if any
   {
      // An empty tz marks the stamp as UTC for display.
      return LDateTime(s, tzParams.dt_SP, SDK_util.empty(tz) );
   }

   public static String LDateTime(String s, String tz, boolean withSecs)
   {
      // A date-only tz turns off the time part; withSecs controls the seconds.
      return LDateTime(s, tzParams.tzP_secs(!SDK_util.is_date(tz), withSecs), SDK_util.empty(tz) );
   }


   public static String LDate(String S)
   {
      return LDateTime(S, tzParams.d_only, true);
   }


   public static String LTime(String S)
   {
      return LDateTime(S, tzParams.t_only, true);
   }

   public static String LDate_Today()
   {
      return LDateTime(SDK_util.Now(), tzParams.d_only);
   }

   public static String LDate_Tomorrow()
   {
      // Tomorrow is now plus exactly 24 hours, formatted as a date.
      return LDateTime(SDK_util.Now() + 1000L * 60 * 60 * 24, tzParams.d_only);
   }

   //--------------------------------------------------------------

   // number of positive values
   private static int NValid(int WK, int TAG, int STD, int MIN)
   {
      // DurationText uses this count both to detect an empty duration and to choose the compact
      // form when more than one unit is shown.
      int n = WK > 0 ? 1 : 0;

      if ( TAG > 0 ) n++;
      if ( STD > 0 ) n++;

      return MIN > 0 ? n + 1 : n;
   }


}
