/*
 * Settings screen for datastore index 10 (bookmarks and history). It shows a data-format selector,
 * a Samsung toggle that is hidden when the Samsung bookmark query yields no cursor, and bookmark
 * and history toggles labelled with entry counts. sv_class copies the UI state in assign_local,
 * compares it with profile and fDS in is_same_local, and writes it back in save_local.
 * onClick_save reports whether the format changed.
 */
package com.belbelor.android;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.quadavia.R;
import com.belbelor.android.choice.selector_entry;
import com.belbelor.chk;
import com.belbelor.profile;

// -------------------------------------------------------------------------------------------
public class settings_bookmarks extends settings_ds
{
	private static final
	String TAG_C = "settings_bookmarks";
	private static
	String TAG_S(String f)
	{	return TAG_C + "." + f;
	}
	
	/**
	 * The bookmark and history toggles are built with TT(true) and the Samsung toggle with TT().
	 */
	private TToggle tSAM = TToggle.TT(), tBKM = TToggle.TT(true), 
											tHST = TToggle.TT(true);
	private sv_class sv;

	// ---------------------------------------------------------------------------------------	
	private class sv_class extends chk
	// ---------------------------------------------------------------------------------------	
	{
		/**
		 * Mirrors the UI. The format is text when the selector index is 1; limit1 and limit2 hold
		 * 0 or 1 from the bookmark and history toggles.
		 */
		private selector_entry	 typeStr	= new selector_entry();	
		private boolean isText = false, sams = false;
		private int limit1, limit2;
		
		@Override
		protected void assign_local() 
		{
			isText = is_1(typeStr.fSel);
			sams = tSAM.isChecked();
			limit1 = BoInt(tBKM.isChecked());
			limit2 = BoInt(tHST.isChecked());	
		}		
		
		@Override
		protected boolean is_same_local()
		{
			// The state is unchanged only when all four values match the stored ones.
			return eq(isText, profile.bkms_formatIsText, "isText") &&
			   	   eq(sams, profile.bkms_samsung, "samsung") &&
				   eq(limit1, fDS.limit1, "limit1") &&
			  	   eq(limit2, fDS.limit2, "limit2");	
		}		
		@Override
		protected void save_local()
		{
			profile.bkms_formatIsText = isText;
			profile.bkms_samsung = sams;	
			fDS.limit1 = limit1;
			fDS.limit2 = limit2;
		}
	}
	
	// ---------------------------------------------------------------------------------------
	@Override
	protected boolean
	same_glob(boolean gob)
	// ---------------------------------------------------------------------------------------
	{
		boolean same = sv.is_same_ds(gob);
		ass_glob(sv, gob, same);
		return same;
	}
	
	@Override
	protected void
	onClick_glob(View v, boolean save)
	{
		// The UI state is copied into sv first, so a Samsung toggle click updates sv.sams before
		// NCount_BKM uses it to choose the URI for both recounts.
		if (!save) sv.assign();
		if (v == tSAM.vBut)
		{
			tBKM.set_nCnt(NCount_BKM(1), false);
			tHST.set_nCnt(NCount_BKM(0), false);
		}
	}

	// ---------------------------------------------------------------------------------------
	@Override
	protected boolean
	onClick_save()
	// ---------------------------------------------------------------------------------------
	{
		String TAG = TAG_S("onClick_save");
		util_base.Log_t_BEGIN(TAG);
		// Must be computed before save(), which copies isText into profile.bkms_formatIsText and
		// would make the two equal.
		boolean initEng = sv.isText != profile.bkms_formatIsText;
		sv.save();
		util_base.Log_t_END(TAG, util_base.Bo("initEng", initEng));
		return initEng;
	}
	
	// ---------------------------------------------------------------------------------------
	@Override
	protected void
	onConfigurationChanged() 
	// ---------------------------------------------------------------------------------------
	{
		// kein super()
		sv.typeStr.update();
		tSAM.update();
		tBKM.update();
		tHST.update();
	}
	// ---------------------------------------------------------------------------------------
	@Override 
	protected int
	DB_index() { return 10; }
	
	// ---------------------------------------------------------------------------------------
	@Override
	protected void
	DispInfo()
	// ---------------------------------------------------------------------------------------
	{	
		// Without a Samsung provider the stored flag is forced off before sv.sams is read, and the
		// row is hidden.
		boolean samsung = withSamsung();
		if (!samsung)
			profile.bkms_samsung = false;
		// sv must exist before the bookmark and history toggles are added, because NCount_BKM
		// reads sv.sams.
		sv = new sv_class();
		AddChoiceEntry_TypeString(sv.typeStr);
		sv.sams = profile.bkms_samsung;
		tSAM.add(this, fLa, R.string.samsung,  sv.sams, 50, -1);
	    util_base.VisibleGone(tSAM.vBlk, samsung);
		// ------
		Sep_Line();
		// Each toggle starts checked when its limit is above 0.
		tBKM.add(this, fLa, R.string.bkm, fDS.limit1>0, 50, NCount_BKM(1));
		tHST.add(this, fLa, R.string.history, fDS.limit2>0, 50, NCount_BKM(0));
		// ------
		Sep_Line(fLa, 0, 10);
	}
	
	// ---------------------------------------------------------------------------------------
	private void
	AddChoiceEntry_TypeString(selector_entry type)
	// ---------------------------------------------------------------------------------------
	{
		type.tTit= util.BlkView(this, R.string.dataformat, 12, 138, 30, false, false);
		type.tSize=12;
		type.tBut= util_disp.ButtonView(this);
		util_base.setLayout(type.tBut, 164, 45);
		type.update(138);
		type.update(138);
		util_base.ButColor(type.tBut);
		// -----
		type.fSel = util_base.BoInt(profile.bkms_formatIsText);
		type.AddChoiceEntry(this, fLa, R.string.dataformat, 
				util_base.RSC(R.string.typestring_bkms, R.string.typestring_text), false);
		Distance(10);
	}
	
	private boolean
	withSamsung()
	{
		Cursor cur = null;
		boolean samsung = true;
		// Any query exception is swallowed and a null cursor means no Samsung provider; a cursor
		// that was obtained is closed right away.
		try { cur = util_base.appResolver.query(util_bkm.BKM_URI(true), 
				null, null, null, null); 
		} catch (Exception e) {}
		if (cur == null) samsung = false;
		if (samsung) cur.close();
		return samsung;
	}
	
	// count of entries without those that have no url
	private int
	NCount_BKM(int isBKM)
	{
		// isBKM selects bookmarks (1) or history (0). Example: 20 rows of that type, 3 of which
		// match the url selector, gives 20 − 3 = 17.
		Uri uri = util_bkm.BKM_URI(sv.sams); 
		String select = util_base.Ass(util.DAT_bTy(sv.sams), isBKM);
		int nb1 = util_divers.NCount(uri, null, select, false);
		select = util_base.sel_AND(select, util_base.SelStr("url", null));
		int nb2 = util_divers.NCount(uri, null, select, false);
		return nb1-nb2;
	}

}
