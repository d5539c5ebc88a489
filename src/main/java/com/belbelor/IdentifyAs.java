/*
 * Derives identification flags from a profile list and a server URL. The public flags stay false
 * until assign runs.
 */
package com.belbelor;

public class IdentifyAs implements SDK_def {

	private boolean beehive_url = false, beehive_on = false, beehive_off = false;

	public boolean
		beeh = false;
	private boolean
		bSTD = false;
	public boolean
		asLITE = false, asCAL = false, asSTD = false, asAndroid = false;

	private boolean Beehive(String srvUrl) {
		// indexOf > 0 ignores a match at position 0, so a URL starting with "beehive" does not
		// count.
		beehive_url = (srvUrl != null && srvUrl.indexOf("beehive") > 0);

		// must be active
		return (!beehive_off && (beehive_url || beehive_on));
	}

	public void assign(list_STR prf, String srvUrl) {
		beehive_on = prf.ok(":BEEH");
		beehive_off = prf.ok(":NBEE");

		beeh = Beehive(srvUrl);
		// bSTD needs an active beehive and a non-PRO setup.
		bSTD = (beeh && !setup.isPRO());

		asLITE = prf.ok(":LITE");
		asCAL = (asLITE);

		asSTD = prf.ok(":STD") || (bSTD);

		asAndroid = prf.ok(":ANDI") || (beeh);
	}
}
