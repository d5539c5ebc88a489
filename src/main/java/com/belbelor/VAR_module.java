/*
 * Wraps one module record so lookups can match it by plugin name (is_key) or by its mc printed as
 * text (is_value). CreateContext fills in the context names and callback only on its first call
 * and marks the wrapper connected. The delegating methods return 0 or 404 while module is null, as
 * it stays after the no-arg constructor.
 */
package com.belbelor;

public class VAR_module implements interface_fnd<VAR_module>,SDK_def {
	public module module =null;
	public boolean connected=false;

	@Override
	public VAR_module is_key(STR key) { return SDK_util.eq(module.plugin,key) ? this : null; }

	@Override
	public VAR_module is_value(STR value) { return SDK_util.eq(module.mc+"",value) ? this : null; }

	public VAR_module(String plugin, long mc, datastore ds) {
		module = new module();
		module.plugin = plugin;
		module.mc = mc;
		module.ds = ds;
	}

	public VAR_module() { }

	public short CreateContext(VAR_long mc, String sName, String sSub, String sDlg, DB_Callback aCB) {
		// On a repeat call the first names and callback are kept, but mc is still written out and
		// module.CreateContext still runs, now with 20028.
		short ee = (short) (connected ? 20028 : 0); // status returned when already connected
		if (connected==false) {
			module.mName = SDK_util.Combine(sName,"!",sSub);
			module.subName = sSub;
			module.ctxName = sDlg;
			module.aCB = aCB;
			connected=true;
		}
		mc.value=module.mc;
		module.CreateContext(aCB,ee);
		return ee;
	}

	public ds_virtual MyContext(long mc, long mc1, String aC, String aD) {
		return module == null ? null : module.MyContext(mc,mc1,aC,aD);
	}

	public int Debug_n0(long mc, boolean filter, String meth) {
		return module==null ? 0 : module.MyContext(mc).Debug_n0(filter ? "FilterSupport" : "ContextSupport",meth);
	}

	public int Debug_allFields(long mc, String meth, boolean trInt) {
		return module==null ? 0 : module.MyContext(mc).Debug_allFields("ContextSupport",meth,trInt);
	}

	public short insert(VAR_long mc, String v, DB_Callback k, ds_virtual ds) {
		return module==null ? (short) 404 : module.insert(module.mc,mc,v,k,true,ds);
	}

	public short remove(long mc) { return module==null ? (short) 404 : module.remove(module.mc,mc,true); }

}
