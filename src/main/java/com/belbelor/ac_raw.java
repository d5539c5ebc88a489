/*
 * Test data source that sends a fixed record: ReadFields fills NAME, VERSION and a five-byte DATA
 * blob, UpdateFields only logs what arrives, and DeleteFields only logs.
 */
package com.belbelor;

import com.belbelor.android.ds_bridge;

class ac_raw extends ds_bridge {

	ac_raw(VAR_module LL)	{super(LL);}

	@Override
	public short ReadFields(ItemID id, boolean recoverMode)
	{
		DebugDB("ReadFields", id.PairInfo());
		// An empty item ID yields no record.
		if (id.item.equals("")) return(0);

		byte[] bfn = new byte[]{'A', 'C', 'D', 'I', 'I'}; //to test bin
		int n = bfn.length;
		String s = "";
		for (int i = 0; i < n; i++) s += (char)bfn[i];
		DebugDB("ReadFields", "DATA=" + Apo(s));
		String v = PVersionStr(setup.prgVersion, false);
		ToEng("NAME", "xx_test");
		ToEng("VERSION", v);
		SetBuf("DATA", bfn);
		return (0);
	}

	@Override
	public short UpdateFields(ItemID id, boolean isInsert, boolean recoverMode)
	{
		if (isInsert) {
			// Every insert is given the same ID "xx1".
			id.item = "xx1";
		}
		DebugDB("UpdateFields", id.PairInfo());
		
		Eng_BLOB EngBlob = new Eng_BLOB();
		Eng("DATA", EngBlob);
		DebugDB("UpdateFields", Apo("NAME", Eng("NAME")));
		DebugDB("UpdateFields", Apo("VERSION", Eng("VERSION")));
		int n = EngBlob.size;
		String s = "";
		// Each byte becomes one char, which shows the binary DATA blob as text in the log.
		for (int i = 0; i < n; i++) s += (char)EngBlob.b[i];
		DebugDB("UpdateFields", Apo("DATA", s));
		return (0);
	}

	@Override
	public short DeleteFields(ItemID id)
	{
		DebugDB("DeleteFields", id.PairInfo());
		return (0);
	}
}
