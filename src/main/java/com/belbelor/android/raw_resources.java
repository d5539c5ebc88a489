/*
 * Reads two raw app resources whose ids come from setup. The config resource is read whole into a
 * String; the start of the license resource is split into lines and handed to license.set_rsc.
 */
package com.belbelor.android;

import android.content.res.Resources;

import com.belbelor.SDK_util;
import com.belbelor.license;
import com.belbelor.setup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class raw_resources {

	private static InputStream RawStream(int resourceID) {
		//resource id int value will be located in R.java
		Resources resources = util_base.appContext.getResources();

		InputStream raw = resources.openRawResource(resourceID);
		return raw;
	}

	/**
	 * Reads byte by byte until -1 and decodes with the platform default charset. An IOException
	 * leaves the result empty.
	 */
	public static String GetConfigRsc() {
		String s = "";
		ByteArrayOutputStream o = null;
		try {
			InputStream raw = RawStream(setup.raw_config);
			o = new ByteArrayOutputStream();
			int i;
			for(;;) {
				i = raw.read();
				if (i == -1) break;
				o.write(i);}

			s = o.toString();

			raw.close();
			o.close();}
		catch(IOException e){}
		return(s);
	}

	/**
	 * Does a single read of at most 512 bytes, so a longer resource is cut. If nothing is read,
	 * license is not touched.
	 */
	public static void GetLicenseRsc() {
		//a temp buffer for reader
		final int maxL = 512;
		byte[] buf = new byte[maxL];
		int n = 0;
		try {
			InputStream raw = RawStream(setup.raw_license);
			n = raw.read(buf, 0, buf.length);
			raw.close();
			if (n > 0) {
				String s = new String(buf, 0, n);
				license.set_rsc(SDK_util.Split(s, "\n"));}}
		catch(IOException e){}
	}
}
