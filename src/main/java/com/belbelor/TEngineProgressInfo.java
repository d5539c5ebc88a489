package com.belbelor;

/**
 * Progress data of one SessionStep: eventtype is a PEV_* code, targetID is 1001 plus the
 * datastore number (0 or -1 for a global event), extra1..3 hold counts or an error code.
 */
public class TEngineProgressInfo {
	public short eventtype;
	public int targetID;
	public int extra1, extra2, extra3;
}
