/*
 * Bit masks for profile flags, meant to be combined with | and tested with &. Each constant has
 * one bit, and no two share a bit.
 */
package com.belbelor;

public interface PROFILEFLAG {

	int LOGNEXTSYNC  = 0x00000001;
	int LEGACYMODE   = 0x00000002;
	int MSGNEXTSYNC  = 0x00000008;
	int ASTRID_NEW   = 0x00000200;
	int STATUS_FILTER= 0x00000800;
	int WARN_FORCEDSLOW= 0x00000100;
	int NO_ALLDAY  = 0x00002000;
	int NO_ATT_SRV = 0x00010000;
	int NO_CALCAT  = 0x00040000;
	/**
	 * The constants are not in numeric order. A new flag needs a bit not used here, such as
	 * 0x00000004.
	 */
	int PROVISIONING   = 0x00008000;
	int ALT_DEVICEID   = 0x40000000;
	int ALT_MODEL     = 0x00004000;
	int WITH_ATT_CLI   = 0x00001000;
	int VIS_PRIVATE    = 0x00020000;
	int NO_EXOTIC      = 0x00080000;
	int NO_PHOTOS      = 0x00100000;
	int ASTRID         = 0x10000000;
	int AS_JPG                         = 0x00200000;
	int LARGE_PHOTOS               = 0x00800000;
	int OI_NOTES                       = 0x00000400;
	int WITH_BDAY                  = 0x01000000;
	int DEL_DONE                       = 0x20000000;
	int TSYNC_DISPLAST          = 0x02000000;
	int WITH_TASK                  = 0x04000000;
	int TSYNC_DETAILS            = 0x08000000;
}
