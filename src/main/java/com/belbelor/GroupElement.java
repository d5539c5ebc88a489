/*
 * Links an iID to a gID under its own id.
 */
package com.belbelor;

public class GroupElement extends SDK_base {
	public int id, iID, gID;

	public GroupElement(int id, int iID, int gID) {
		this.id  = id;
		this.iID = iID;
		this.gID = gID;
	}

	/**
	 * Matches on iID and gID only, so two links with different id compare equal; false for null.
	 */
	public boolean eq(GroupElement srt) {
		return (srt != null && this.iID == srt.iID && this.gID == srt.gID);
	}
	public String disp() { return Ass("iID", iID) + " " + Ass("gID", gID); }
}
