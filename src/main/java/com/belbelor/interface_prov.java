/*
 * Declares provisioning checks that take an ID and a mode; permChk returns a short status.
 */
package com.belbelor;

public interface interface_prov {
  void provChk(int ID, int mode);
  short permChk(int ID, int mode);
}
