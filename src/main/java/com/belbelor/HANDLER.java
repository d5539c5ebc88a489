/*
 * Integer codes for handler messages and events.
 */
package com.belbelor;

public interface HANDLER {
	int DISP = 1, STATUS = 2, LOG_RETRY = 3;
	int LOG_SEND = 4, WRN_QUESTION = 5, LOG_QUESTION = 6, DEL_QUESTION = 7;
	int WAIT = 8, NEXT_TIME = 9, BAD_LICENSE = 10, TMP_TRYING = 11;
	int TMP_LICENSE = 12,
		DL_DOCU = 13, CHK_UPD_ALW = 14;
	int CHK_UPD_WEEK = 15,
		SRV_SETTINGS = 16, DB_DISABLED = 17, TSYNC = 18;
	int TSYNC_OFFS = 19, UPD_LOG = 20, UPD_PROFILE = 21, COUNTERS_Z = 22;
	int COUNTERS = 23, SCREENSHOT = 24, DEL_ACCOUNT = 25, TASKS_WC = 26;
	int NOTES_WC = 27;
	int TSYNC_DISP = 28, CLICKER = 29, ZIP = 30, RESUME = 31;
	int NOTES_INIT = 32, TASKS_INIT = 33, FORCED_SLOW = 34;

	/**
	 * The values run 1 to 34 and then 36 to 40, with no name for 35.
	 */
	int SMS_ON = 37, SMS_OFF = 38, WI2_QUESTION = 39, DSP_DOCU = 40;

	/**
	 * Declared after the 37–40 group but numbered 36, which fills the gap before 37.
	 */
	int COLOR_DISP = 36;
}
