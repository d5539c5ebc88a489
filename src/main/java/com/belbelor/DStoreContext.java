/*
 * Implements a ds_virtual store whose three callbacks ReadFields, UpdateFields and DeleteFields
 * each log the item's ID pair through DebugDB and return 0. ReadFields fills fixed name, title and
 * photo fields with SetStr and SetBuf. UpdateFields reads the PHOTO field back into an Eng_BLOB
 * through Eng and logs it with FN.
 */
package com.belbelor;

class DStoreContext extends ds_virtual {

	boolean fAsAdmin;
	String fUsrKey;
	String fDevKey;
	int fNth;

	DStoreContext(VAR_module moduleVar) {
		super(	moduleVar.module.plugin);
	}

	public short ReadFields(ItemID aID, boolean aIsClient) {
		DebugDB("ReadFields", aID.PairInfo(), true);
		// An item equal to the empty string returns 0 before any field is set.
		if (aID.item.equals("")) {
			return 0;
		}
		byte[] favicon = {'A','C','D','I',
		'I'};
		SetStr("N_FIRST", "Jane");
		SetStr("N_LAST", "Doe");
		SetStr("FN", "Jane Doe");
		SetStr("TITLE", "rr_comment");
		SetBuf("PHOTO", favicon);
		String s = "";
		int l = favicon.length;
		// Each byte becomes one char, so the 5-byte buffer logs as a 5-character string.
		for (int i=0; i<l; i++)
			s += (char)favicon[i];
		DebugDB("ReadFields", Apo("PHOTO", s));
		return 0;
	};
	public short UpdateFields(ItemID aID, boolean aIsClient) {
		// On the client side the incoming item ID is overwritten before it is logged.
		if (aIsClient) aID.item = "xx1";
		DebugDB("UpdateFields", aID.PairInfo(), true);

		Eng_BLOB favicon = new Eng_BLOB();
		Eng("PHOTO", favicon);
		DebugDB("UpdateFields", Apo("FN", GetVStr("FN")));
		String s = "";
		// Uses size rather than b.length, so an empty blob with a null array loops zero times.
		int l = favicon.size;
		for (int i=0; i<l; i++)
			s += (char)favicon.b[i];
		DebugDB("UpdateFields", Apo("PHOTO", s));

		return 0;
	};
	public short DeleteFields(ItemID aID) {
		DebugDB("DeleteFields", aID.PairInfo(), true);
		return 0;
	};
}
