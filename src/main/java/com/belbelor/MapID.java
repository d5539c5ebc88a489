package com.belbelor;

/**
 * One map entry: local and remote ID, 16 bit flags and an ident byte.
 */
public class MapID {
	public String localID, remoteID;
	public int flags;
	public short ident;
}
