package com.belbelor.android;

import android.security.KeyPairGeneratorSpec;

import com.belbelor.SDK_util;
import com.belbelor.debug_calls;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

public class extension_sdk19 extends SDK_util {

	private static final String TAG_C = "extension_sdk19"; private static String TAG_S(String s) { return TAG_C + "." + s; }

	/**
	 * Creates an RSA key pair under alias in AndroidKeyStore. Returns true only if generation
	 * finished; any exception gives false.
	 */
	public static boolean createKey_RSA(String alias) {
		String tag = TAG_S("createKey_RSA");
		// Logging happens only when debug_calls.CONS exists and has debugging on.
		debug_calls du = debug_calls.CONS; boolean fDBG = du != null && du.fDBG, fOK = false;
		if (fDBG) du.DebugDB(tag, "start " + Apo(alias));

		try {
			// Create a start and end time, for the validity range of the key pair that's about to be generated.
			Calendar start = Calendar.getInstance();
			Calendar end = Calendar.getInstance();
			// The certificate is valid from now until 50 years later.
			end.add(Calendar.YEAR, 50);

			KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(util_base.appContext)
				// The alias is used later to retrieve the key.
				.setAlias(alias)
				// The subject used for the self-signed certificate of the generated pair
				.setSubject(new X500Principal("CN=SampleApp, O=Android Authority"))
				// The serial number used for the self-signed certificate of the generated pair.
				.setSerialNumber(BigInteger.ONE)
				// Date range of validity for the generated pair.
				.setStartDate(start.getTime()).setEndDate(end.getTime()).build();

			// Initialize a key pair generator using the "RSA" algorithm and the
			// "AndroidKeyStore" system.
			// Note: that the key pair generator is only set up, and the key gets
			// generated below.
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
			generator.initialize(spec);
			// fOK is set only after generateKeyPair returns without throwing.
			generator.generateKeyPair(); fOK = true;

		} catch (Exception e) { if (fDBG) du.DebugStack(tag, e); }
		if (fDBG) du.DebugDB(tag, "end " + ok_(fOK));
		return fOK;
	}
}
