package com.belbelor;

/**
 * Reporting implementation that stays mostly quiet. ReportStep logs only in debug mode, the Upd
 * calls log their titles, and progress, read and BLOB reports are ignored.
 */
class RDefault implements SDK_def, interface_reporting {
	public void ReportStep(short errCode, short stepCode, TEngineProgressInfo pEngineProgressInfo) {
		// Logs only when aDBG is set and debugFlags is non-zero. pEngineProgressInfo is read only
		// inside this branch, so it must be non-null whenever logging is on.
		if (enabled.aDBG && setup.debugFlags != 0)
			Log_t("ReportStep", SDK_util.E(errCode) + " " + Ass("step", stepCode) + " "
					                   + Ass("ev", pEngineProgressInfo.eventtype) + " "
					                   + Ass("id", pEngineProgressInfo.targetID) + " / "
					                   + pEngineProgressInfo.extra1 + " " + pEngineProgressInfo.extra2 + " " + pEngineProgressInfo.extra3);
	}
	public void Report(char ind, datastore ds, int ev_nr, int tile_nr) { }

	public void ReportRead(datastore aDS, int newItems, int etot, boolean testrun) { }
	public void ReportBLOB(datastore aDS, int blobs, int rcvd, long kb, long totKb, boolean disp) { }

	public void Wait() { }

	public void UpdB(int state) { Log_t("UpdB", "" + state); }
	public void Upd(String title) { Log_t("Upd", title); }
	public void UpdPost(String title) { Log_t("UpdPost", title); }

	public void UpdE() { Log_t("UpdE", ""); }

	/**
	 * Always returns true without asking or checking triggerDS.
	 */
	public boolean ForcedSlow(String consequences, datastore triggerDS) { return true; }

	/**
	 * Returns the given text unchanged.
	 */
	public String LTime(String emailStyle) { return emailStyle; }

	/**
	 * Private wrappers let this class call the SDK_util helpers unqualified, since it does not
	 * extend SDK_util.
	 */
	private void Log_t(String s, String s2) { SDK_util.Log_t(s, s2); };
	private String Ass(String what, long nr) { return SDK_util.Ass(what, nr); }
}
