/*
 * Virtual datastore built from a module's plugin, carrying two key strings.
 */
package com.belbelor;

class AdminContext extends ds_virtual
{

	String     fDevKey;

	String     fUsrKey;

	AdminContext(VAR_module m)
	{
		super(m.module.plugin);
	}
}
