/*
 * Shows the license state on an Android screen. License values are set up first. The status code
 * is then turned into text and passed to tmp_license, which either returns a status string or
 * fills an STR with the license text shown in the registered view. In screenshot mode that text is
 * swapped for a fixed store name or a screenshot value.
 */
package com.belbelor.android;

import android.app.Activity;
import android.view.View;

import com.elrirex.R;
import com.belbelor.STR;
import com.belbelor.hidden;
import com.belbelor.license;
import com.belbelor.tmp_license;

public class util_reg
{
    private static String licenseStatusText() {
        return util_error.ErrText(license.status, false);
    }

	public static String LicenseStatus () {
		util_info.SetupLicValues ();
		return tmp_license.LicenseStatus(licenseStatusText());
		}			// LicenseStatus

	public static short DispRegistration (Activity a)
		{
		util_info.SetupLicValues ();

		STR lic = util_base.Str ();
		// GetLicenseTxt fills lic.v, and its short result is returned to the caller unchanged.
		short status = tmp_license.GetLicenseTxt (licenseStatusText(), lic, false);

		String s_LIC = lic.v;
		if (screenshot.normal())
  			if (hidden.playPure()) s_LIC = "Google Play";
            else s_LIC = screenshot.LIC ();

		// An empty license text hides the label view, while the value view still receives the
		// text.
		boolean bRegistered = !util_base.empty (s_LIC);
		View viewT = util_base.V_ (a, R.id.registered_text);
		View view = util_base.V_ (a, R.id.registered);
		util_base.VisibleGone (viewT, bRegistered);
		util_base.setTxt (a, R.id.registered, s_LIC);

		int width = 5 + util_base.GetTxtWidth (util_base.RS (R.string.registered), 12);
		util_base.setW (viewT, 5 + width + 10);
		// Height grows with the line count plus one, each line taking its size-12 text height plus
		// 5. For example, 2 lines at height 20 give 10 + 3 * 25 = 85.
		util_base.setH (view, 5 + 5 + (util_base.nLines (s_LIC) + 1) * (util_base.getTxtSize (12) + 5));

		return (status);
		}			// DispRegistration

	public static void DispLicense_Trying () {
		String s = util_base.RS (R.string.do_trying) + " ...";
		util_base.setTxt (util_base.main_fA, R.id.registered, s);
		}			// DispLicense_Trying

	}
