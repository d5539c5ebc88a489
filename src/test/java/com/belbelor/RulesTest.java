package com.belbelor;

import static org.junit.Assert.*;

import com.belbelor.android.tzTime;
import com.belbelor.android.util_rrule;
import com.belbelor.android.util_time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules under the sync jobs: the app's settings store, time conversions, recurrence rules. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

  /** Settings kept in the app's store survive a reload from its file: values with ':' and '=', flags, numbers. */
  @Test
  public void settingsStoreRoundTrip() throws Exception {
    Eng.app();
    SDK_util.VA_Write("iur_test.txt", "https://sync.example.org:8443/x?a=b:c");
    SDK_util.VA_WriteBo("flag_test.txt", true);
    SDK_util.VA_Write("nr_test.txt", "42", true); // written through to the file
    SDK_rw.Reset_pDB(); // next read comes from the file, as after a restart
    assertEquals("https://sync.example.org:8443/x?a=b:c", SDK_util.VA_Read("iur_test.txt"));
    assertTrue(SDK_util.VA_ReadBo("flag_test.txt"));
    assertEquals(42, SDK_util.VA_ReadI("nr_test.txt"));
    assertEquals("", SDK_util.VA_Read("never_written.txt"));
  }

  /** Engine times (text + zone) to Android milliseconds and back. */
  @Test
  public void timeConversions() {
    assertEquals(1705305600000L, util_time.TimeMilli("20240115T090000", "Europe/Zurich")); // winter, UTC+1
    assertEquals(1719817200000L, util_time.TimeMilli("20240701T090000", "Europe/Zurich")); // summer, UTC+2
    assertEquals(1705312800000L, util_time.TimeMilli("20240115T100000Z", ""));
    assertEquals(1709251200000L, util_time.TimeMilli("20240301", "DATE"));                 // a date: midnight UTC
    assertEquals(1705312800000L, new tzTime("20240115T110000", "Europe/Zurich").TimeMilli());
    assertEquals("20240115T100000Z", util_time.Time8601(1705312800000L, true));
    assertEquals("20240301", util_time.Time8601(1709251200000L, "DATE"));
    assertEquals("20240701T090000", util_time.Time8601(1719817200000L, "Europe/Zurich"));
  }

  /** Recurrence rules between engine and Android: a missing BYDAY / BYMONTHDAY comes from the start, UNTIL of a date rule is a date. */
  @Test
  public void recurrence() {
    long mon = util_time.TimeMilli("20240115T120000Z", ""); // a Monday, the 15th
    assertEquals("FREQ=WEEKLY;BYDAY=MO", util_rrule.RR_extended("FREQ=WEEKLY", mon, 0, 0, false));
    assertEquals("FREQ=MONTHLY;BYMONTHDAY=15", util_rrule.RR_extended("FREQ=MONTHLY", mon, 0, 0, false));
    assertEquals("FREQ=WEEKLY;BYDAY=TU", util_rrule.RR_extended("FREQ=WEEKLY;BYDAY=TU", mon, 0, 0, false));
    assertEquals("FREQ=YEARLY;UNTIL=20300301", util_rrule.lastUNTIL("FREQ=YEARLY;UNTIL=20300301T000000Z", "DATE"));
    assertEquals("FREQ=DAILY;UNTIL=20240131T120000Z", util_rrule.lastUNTIL("FREQ=DAILY;UNTIL=20240131T120000Z", "Europe/Zurich"));
  }
}
