/*
 * Contacts settings page on top of settings_ds: photo format, a large-photo switch and a
 * birthday-calendar switch with reminder hours. DispInfo creates sv, seeds it from profile and
 * builds the widgets, so it must run before the base class calls onClick_glob, same_glob or
 * onClick_save. sv_class reads the widgets in assign_local, compares them with stored values in
 * is_same_local and writes them in save_local.
 */
package com.belbelor.android;

import android.view.View;

import com.elrirex.R;
import com.belbelor.android.choice.bday;
import com.belbelor.android.choice.selector_entry;
import com.belbelor.chk;
import com.belbelor.custom;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.setup;

public class settings_contacts extends settings_ds {

	/**
	 * Set only inside DispInfo when oldC and fClAcc are both false; otherwise it stays false and
	 * birthday handling is skipped.
	 */
	private boolean bday_cal_ok ;
	private TToggle lPhoto_sw = TToggle.TT() ;
	private TToggle bday_sw = TToggle.TT() ;
	private bday bday_choice = new bday() ;
	private sv_class sv ;
	/**
	 * Working copy of the values the page edits, handled through the chk base class.
	 */
	private class sv_class extends chk {
		private selector_entry photo = new selector_entry() ;
		private boolean lp_disp = false ;
		private boolean largePhotos, with_BDAY ;
		private String hours_BDAY ;
		@Override
		protected void assign_local() {
			// Counts as true only when the switch was actually shown.
			largePhotos = lp_disp && lPhoto_sw.isChecked() ;
			double h = bday_choice.Get_h() ;
			boolean h_gt0 = bday_choice.fSel>0 ;
			hours_BDAY = setup.BDAY_hours(h,h_gt0) ;
			// Birthday widgets are read only when shown; the hours field shows only with a nonzero
			// choice and birthdays on, and the button shows whenever birthdays are on.
			if (bday_cal_ok) {
				with_BDAY = (bday_sw.isChecked()) ;
				boolean ch_vi = h_gt0 && with_BDAY ;
				util_base.VisibleGone(bday_choice.tField,ch_vi) ;
				util_base.VisibleGone(bday_choice.tBut,with_BDAY) ;
			}
		}
		@Override
		protected boolean is_same_local() {
			// Always reports same when oldC or fClAcc holds, since no editable widgets were built;
			// hours are compared only while birthdays are on.
			boolean same = enabled.oldC || fClAcc
			|| !(!eq(photo.fSel,profile.photoMode,"photoMode")
			|| lp_disp && !eq(largePhotos,profile.largePhotos(),"largePhotos")
			|| !eq(with_BDAY,profile.with_BDAY(),"with_BDAY")
			|| with_BDAY && !eq(hours_BDAY,setup.hours_BDAY,"hours_BDAY")) ;
			Log_t("is_same_local",Bo("same",same)) ;
			return same ;
		}
		@Override
		protected void save_local() {
			profile.photoMode = photo.fSel ;
			profile.largePhotos(largePhotos) ;
			setup.hours_BDAY = hours_BDAY ;
			if (bday_cal_ok) {
				if (with_BDAY!=profile.with_BDAY()) {
					profile.with_BDAY(true) ;
					if (with_BDAY) 	CreBDAY() ;
					else 			DelBDAY() ;
				} else if (with_BDAY)	UpdBDAY() ;
			}
			profile.with_BDAY(with_BDAY) ;
			// Persists the hours to brt.txt, which WithBDAY reads back.
			VA_Write("brt.txt",hours_BDAY) ;
		}
	}

	@Override
	protected void DispInfo() {
		sv = new sv_class() ;
		// Starts at profile.photoMode. AddChoiceEntry_Photo sets it again when the
		// photo entry is shown.
		sv.photo.fSel = profile.photoMode ;
		sv.with_BDAY = profile.with_BDAY() ;
		sv.largePhotos = profile.largePhotos() ;
		sv.lp_disp = false ;
		fDS.iTit = util_base.RS(R.string.phone_int) ;
		if (!enabled.oldC && !fClAcc){
			if (enabled.disp_photoMode) {
				AddChoiceEntry_Photo(sv.photo) ;
				// The large-photo switch appears only on SDK 14 or later, or in screenshot mode.
				sv.lp_disp = custom.sdk14_plus() || screenshot.active() ;
				if (sv.lp_disp)
					lPhoto_sw.add(this,fLa,R.string.large_photos,sv.largePhotos,40) ;
			}
			boolean e = datastore.ds_EVENTS.is_accessible ;
			// The birthday section needs the feature flag, a visible birthday UI and an accessible
			// events datastore.
			bday_cal_ok = enabled.cal_birthdays && fDS.ui_vis_bday() && e ;
			if (sv.lp_disp && bday_cal_ok)
				Distance(10) ;
			if (bday_cal_ok)
				WithBDAY() ;
			boolean v_line = enabled.disp_photoMode && !bday_cal_ok ;
			if (v_line)
				util.Sep_Line(this,fLa) ;
		}
		if (fDS.ai.HasAccounts())
			UpdateContactsInfo() ;
	}

	private void AddChoiceEntry_Photo(selector_entry s) {
		s.tSize = 12 ;	s.tReserve = 25 ;
		s.tTit = util.BlkView(this,R.string.photo_format,s.tSize,0,30,false,false) ;
		s.update(183) ;
		s.tBut = util_disp.ButtonView(this) ;
		util_disp.setLayoutW(s.tBut,124) ;
		util_base.v4.notDark(s.tBut) ;
		s.fSel = profile.photoMode ;
		if (setup.withButtonCol) {
			util_base.setH(s.tBut,45) ;
			util_base.ButColorS(s.tBut) ;
		}
		CharSequence[] str_A = util_base.RSC(R.string.no_photos,R.string.is_png,R.string.is_jpg) ;
		s.AddChoiceEntry(this,fLa,R.string.photo_format,str_A,false) ;
		Distance(5) ;
	}

	/**
	 * Each constructs a bday_cal with its own letter code; save_local chooses which one to run.
	 */
	private void CreBDAY() { new bday_cal('C') ; }
	private void DelBDAY() { new bday_cal('D') ; }
	private void UpdBDAY() { new bday_cal('U') ; }
	private void WithBDAY() {
		datastore DS_EVENTS = datastore.ds_EVENTS ;
		DS_EVENTS.ai.Update(DS_EVENTS) ;
		// Without a birthday calendar ID, the stored flag is cleared and the hours become empty
		// instead of being read from brt.txt.
		if (setup.calID_BDAY==0) profile.with_BDAY(false) ;
		sv.with_BDAY = profile.with_BDAY() || screenshot.active() ;
		setup.hours_BDAY = (setup.calID_BDAY == 0) ? "" : util_base.VA_Read("brt.txt") ;
		double h = setup.BDAY_h() ;
		int fSel = setup.BDAY_sel() ;
		boolean missing_cal_perm = util_perm.Denied(DS_EVENTS) ;
		// The switch is disabled when calendar permission is denied.
		boolean enbl = !missing_cal_perm ;
		bday_sw.add(this,fLa,util_base.RS(R.string.show_bday),enbl,enbl,sv.with_BDAY,40,-1) ;
		bday_choice.AddChoiceEntry(this,fLa,h,fSel,sv.with_BDAY) ;
		util_base.setW(bday_choice.tGap,util_base.ExtDiff(this) + 12) ;
	}

	@Override
	protected int DB_index()			{return 0 ; }
	@Override
	protected void onClick_glob(View v,boolean is_glob) {
		if (!is_glob)
			sv.assign() ;
	}
	@Override
	protected boolean onClick_save() {
		// Compared before sv.save() overwrites profile.photoMode; true asks the caller to restart.
		boolean restart = (sv.photo.fSel!=profile.photoMode) ;
		sv.save() ;
		return restart ;
	}
	@Override
	protected boolean same_glob(boolean is_glob) {
		boolean same = sv.is_same_ds(is_glob) ;
		ass_glob(sv,is_glob,same) ;
		return same ;
	}
	@Override
	protected void onConfigurationChanged() {
		sv.photo.update() ;
		lPhoto_sw.update() ;
		bday_sw.update() ;
		util_base.setW(bday_choice.tGap,util_base.ExtDiff(this) + 12) ;
	}
	@Override
	protected void doEnd_glob() {		AccExtend() ;	}
}
