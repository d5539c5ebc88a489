/*
 * Declares the account hooks a platform layer supplies: creating and deleting accounts in a
 * datastore, updating, rearranging, and checking whether any exist.
 */
package com.belbelor;

public interface interface_account {
  short CreateAccount(datastore ds, account acc, boolean disp_acc, boolean disp_tasks, boolean disp_uid_err);
  short DeleteAccount(datastore ds, account acc);
  void Update(datastore ds);
  void Update(datastore ds, account acc, boolean force);
  void Rearrange(dat_inUse in_use);
  boolean IsEmpty();
  boolean HasAccounts();
  void SetDebug(boolean force);
}
