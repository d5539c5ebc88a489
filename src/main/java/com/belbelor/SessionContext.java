/*
 * Session context built on ds_virtual, bound to the module's plugin and holding the device and
 * user keys.
 */
package com.belbelor;

class SessionContext extends ds_virtual {
	
  String sDevKey, sUsrKey;

  SessionContext(VAR_module VAR) {
	super(VAR.module.plugin);
  }

}
