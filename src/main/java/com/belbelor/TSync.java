package com.belbelor;

import com.belbelor.android.TSyncService_base;

public class TSync {

	public static class TSyncService extends TSyncService_base {
		private final String TAG_C = "TSyncService";
		private String TAG_S(String s) { return TAG_C+"."+s; }

		@Override
		public void onCreate() {
			// App init runs before the base service's onCreate.
			init.S(TAG_S("onCreate"),this);
			super.onCreate();
		}
	} // TSyncService

	// the same service under a separate name
	public static class TSyncJobService extends TSyncService { }

} // TSync
