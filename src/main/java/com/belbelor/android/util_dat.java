/*
 * Reads typed values from a database Cursor and writes them into ContentValues, and builds time
 * limits around today. Readers can look a column up by name through C_Ind, which logs and returns
 * -1 for a missing column; every reader then returns a default for a null cursor or negative index
 * instead of throwing. A timestamp is a pair: milliseconds followed by its timezone, which
 * Dat_tzTime reads from col and col + 1 and ToDatTZ writes under key and key + "Timezone". The
 * writers skip empty keys, and the STR/INT overloads skip values whose err is set.
 */
package com.belbelor.android;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.belbelor.INT;
import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.datastore;
import com.belbelor.debug_calls;

@SuppressLint("NewApi")
public class util_dat {

	static final String TAG_D = "ToDat";
	// -----------------------------------------------------------------------------------
	public static int      C_Ind (Cursor cu, String key) {
		// getColumnIndex returns -1 for an unknown column. The -1 is logged with the key and
		// passed on, so the readers fall back to their defaults.
		int col = cu     == null ? -1
			         : cu.getColumnIndex (key);
		if (col < 0)  SDK_util.Log_t ("C_Ind", SDK_util.Apo    ( "key", key) + " " + col)  ;
		return col;
		}
	public static String   Dat   (Cursor cu, int col)  {
		return            SDK_util.to_empS (cu == null || col < 0 ? ""
			                       : cu.getString (col));
		}
	public static int      DatI   (Cursor cu, int col)  {
		return            cu == null || col < 0 ? 0
			         : cu.getInt    (col);
		}
	public static long     DatL (Cursor cu, int col) {
		return            cu == null || col < 0 ? 0
			         : cu.getLong   (col);
		}
	public static boolean DatBo (Cursor cu, int col)  {
		// The column is read as text, and is_1 decides the boolean.
		return            SDK_util.is_1 (Dat  (cu, col));
		}
	public static String  Dat   (Cursor cu, String key)  {
		return            Dat  (cu, C_Ind (cu, key));
		}
	public static int     DatI   (Cursor cu, String key)  {
		return            DatI  (cu, C_Ind (cu, key));
		}
	public static long    DatL (Cursor cu, String key)  {
		return            DatL (cu, C_Ind (cu, key));
		}
	public static boolean DatBo (Cursor cu, String key)  {
		return            DatBo (cu, C_Ind (cu, key));
		}
	public static String  DatTZ (Cursor cu, int col)  {
		return            util_time.ResolveTZ   (Dat (cu, col));
		}
	public static tzTime Dat_tzTime (Cursor cu, int col, datastore DS) {
		return            Dat_tzTime (cu, col, DS, null);
		}
	// the timezone is read from the column following col; tz_ is used when that is no valid one
	public static tzTime Dat_tzTime (Cursor cu, int col, datastore DS, String tz_) {
		long   mil   = DatL (cu, col    );
		// A zero value short-circuits to tzTime.tz0() without reading the timezone column or
		// starting the timer.
		if (mil == 0)  return tzTime.tz0 ();
		SDK_util.Time_BEGIN ("Dat_tzTime", DS);
		String tz    = DatTZ (cu, col + 1);
		// tz_ wins only when it is non-empty and is_date(tz) is false. An empty tz_ always keeps
		// the stored zone.
		String tzU   = ! SDK_util.empty (tz_) && ! SDK_util.is_date (tz) ? tz_ : tz;
		tzTime ts    = new tzTime (mil, tzU);
		SDK_util.Time_END ("Dat_tzTime", DS);
		return            ts  ;
		}
	// -----------------------------------------------------------------------------------
	public static void  ToDat     (debug_calls DC, ContentValues dat, String key, STR      val)  {
		// A non-zero err skips the write, leaving the key absent from dat rather than writing a
		// default.
		if (val.err == 0)
			ToDat   (DC, dat, key, val.v);
		}
	public static void  ToDatI     (debug_calls DC, ContentValues dat, String key, INT      val)  {
		if (val.err == 0)
			ToDatL (DC, dat, key, val.i);
		}
	public static void  ToDat     (debug_calls DC, ContentValues dat, String key, String val) {
		// An empty key writes nothing. DC is optional and only feeds debug output.
		if (! SDK_util.empty (key))                     {
			if (DC != null)
				DC.DebugExotic (TAG_D, SDK_util.Apo (key, val))  ;
			dat.put (key, val);
			}
		}
	public static void  ToDatL    (debug_calls DC, ContentValues dat, String key, long   val) {
		if (! SDK_util.empty (key))                     {
			if (DC != null)
				DC.DebugExotic (TAG_D, SDK_util.Ass (key, val))  ;
			dat.put (key, val);
			}
		}
	public static void  ToDatTZ   (debug_calls DC, ContentValues dat, String key, tzTime ts)  {
		// Writes two entries; for example, key "start" gives "start" with the milliseconds and
		// "startTimezone" with ts.tz.
		ToDatL (DC, dat, key,           ts.TimeMilli ());
		ToDat  (DC, dat, key  + "Timezone", ts.tz  );
		}
	public static void  ToDatEN   (debug_calls DC, ContentValues dat, String key, String val) {
		ToDat  (DC, dat, key   , SDK_util.to_null (val));
		}
	// -----------------------------------------------------------------------------------
	public static tzTime  TLim (long days, long millis) {
		// days is a long, so the whole product is computed in long arithmetic. For example, days 2
		// and millis 0 give TodayMilli(false) + 172,800,000.
		long   mlimit = util_time.TodayMilli (false) + days    * 24 * 60 * 60 * 1000
			+ millis;
		tzTime ts     = new tzTime  (mlimit, util_time.SystemTZ ());
		return ts;
		}
	public static tzTime PastLim (boolean old) {
		// Goes limit1 days back; old adds one minute (60,000 ms).
		return  TLim   (-datastore.ds_TSK.limit1, old ? 60 * 1000L : 0L);
		}
	public static tzTime FutureLim (boolean old) {
		// Goes limit2 days ahead; when old is false, one minute is subtracted. For example, limit2
		// 7 gives TodayMilli + 604,800,000 − 60,000.
		return  TLim   (datastore.ds_TSK.limit2, old ? 0L : -60 * 1000L);
		}
	}
