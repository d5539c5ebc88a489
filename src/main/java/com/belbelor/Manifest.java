/*
 * Permission name strings for read-only and write-only access, nested as Manifest.permission.
 */
package com.belbelor;

public final class Manifest {
	public static final class permission {
		public static final String READ_ONLY = "com.android.providers.belbelor.permission.READ_ONLY";
		public static final String WRITE_ONLY = "com.android.providers.belbelor.permission.WRITE_ONLY";
	}
}
