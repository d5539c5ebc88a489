/*
 * Account handler whose operations change nothing. Update, create, delete and rearrange calls only
 * log that the action was not done, and only when debug output is on. The short-returning calls
 * return 0, and both queries answer false.
 */
package com.belbelor;

public class ADefault extends SDK_util implements interface_account
{
	String TAG = "ADefault";
	

	/**
	 * Set by SetDebug; while it is false, NotDone writes nothing.
	 */
	private boolean cons = false;


	private void NotDone(String code, String reason) { if (cons) Log_t(TAG, code + " NOT " + reason); }
	
	/**
	 * Builds a label from the datastore name and the account's name, type and cNam, leaving out
	 * whichever side is null, then returns 0 for Create and Delete callers.
	 */
	private short NotDone(datastore ds, account acc, String reason)
	{
		String	dsName	= ds  == null ? null : Parans(ds .dsName);
		String	accName	= acc == null ? null : acc.name + "/" + acc.type + ": " + acc.cNam;
		
		String  code = Combine(dsName, ": ", accName);

		NotDone(code, reason);
		
		return 0;
	}
	

	public void SetDebug(boolean cons)
	{
		this.cons = cons;
	}

	public void Update(datastore ds) { NotDone(ds, null, "updated"); }

	public void Update(datastore dest, account acc, boolean isParentAccount) { NotDone(dest, acc, "updated / " + Bo("addLast", isParentAccount)); }

	
	public short CreateAccount(datastore ds, account fValue, boolean askUser, boolean remote, boolean longAlert) { return NotDone(ds, fValue, "created"); }

	public short DeleteAccount(datastore ds, account fValue) { return NotDone(ds, fValue, "deleted"); }

	public void Rearrange(dat_inUse dat) { NotDone("dat_inUse " + dat, "rearranged"); }

	public boolean HasAccounts() { return false; }

	public boolean IsEmpty() { return false; }
}
