/*
 * Settings page that picks where notes are read from: OI notes, PI notes or internal notes. It
 * also sets a widget-count toggle and a direct_ne toggle. DispInfo creates a fresh sv_class and
 * fills its flags from the profile, or from screenshot mode when that is active. Clicks update sv
 * and redraw the icon through VisBlk. onClick_save persists sv and reports whether the notes
 * source changed. sv only exists after DispInfo, so clicks and saves depend on DispInfo having run
 * first.
 */
package com.belbelor.android;

import android.net.Uri;
import android.view.View;

import com.priteno.R;
import com.belbelor.chk;
import com.belbelor.SDK_def;
import com.belbelor.SDK_util;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.setup;

public class settings_notes extends settings_ds implements SDK_def {

    private TToggle tUseOINotes  = TToggle.TT(),tUsePINotes  = TToggle.TT(),tUseInternal = TToggle.TT();
    private TToggle tDirectNE = TToggle.TT();

    // Fallback icon per notes mode
    private int Hardcoded(int mode) {
        // mode() only yields 1 to 3, so the 0 result is reached only by other callers.
        switch(mode) {
            case 1: return(R.drawable.icon1005);
            case 2: return(R.drawable.icon1005_oi_notes);
            case 3: return(R.drawable.icon1005_pi);
        }
        return(0);
    }

    private void VisBlk() {
        int mode=sv.mode(); boolean isOI=sv.isOI; boolean isPI=sv.isPI;
        
        // A 0 from AIcon means no icon exists for that mode, so the per-mode built-in drawable is
        // used instead.
        View tv=util_base.V_(this,R.id.ds_icon); sv_icon=fDS.draw.AIcon(mode);
        if (sv_icon==0) sv_icon=Hardcoded(mode);
            
        bw.set_bitmap_tmp(tv,sv_icon,fSel(),sv_is_enabled); SDK_util.Log_t("VisBlk",SDK_util.Ass("sv.icon",sv_icon)+" "+SDK_util.Ass("mode",mode));        

        // The direct_ne row only applies to internal notes, so it is hidden whenever OI or PI is
        // selected.
        util_base.VisibleGone(tDirectNE.vBlk,!isOI&&!isPI);
    }

    protected void onClick_glob(View v, boolean isDestroyed) { if (isDestroyed) return;
        // The three source toggles behave as a radio group: the clicked one is checked and the
        // other two are cleared. Clicks on other toggles skip the flag changes but still refresh
        // the icon and reassign sv.
        boolean use1=v==tUseOINotes.vBut, use2=v==tUsePINotes.vBut, use3=v==tUseInternal.vBut;
        
        if (use1||use2||use3) {
            tUseOINotes.vBut.setChecked(use1);      if (use1) { sv.isOI=true;  sv.isPI=false; }    
            tUsePINotes.vBut.setChecked(use2);      if (use2) { sv.isOI=false; sv.isPI=true;  }    
            tUseInternal.vBut.setChecked(use3);     if (use3) { sv.isOI=false; sv.isPI=false; }
        }        
        VisBlk(); sv.assign();
    }
    
    protected boolean onClick_save() { 
        // The comparison must happen before sv.save(), because save_local overwrites
        // profile.oi_Notes and profile.pi_Notes and they would then always match.
        boolean ReSync = (sv.isOI!=profile.oi_Notes) || (sv.isPI!=profile.pi_Notes);
        sv.save(); return(ReSync);
    }       

    protected boolean same_glob(boolean ignore_same_ds) { boolean z=sv.is_same_ds(ignore_same_ds); ass_glob(sv,ignore_same_ds,z); return(z); } 

    protected void onConfigurationChanged() { tUseOINotes.update(); tUsePINotes.update(); tUseInternal.update(); util.fCNT_widget.update(); tDirectNE.update(); }
    
    public static int NotesCnt() {
        // -1 marks non-PRO users, and no query is made for them.
        if (!setup.isPRO()) return(-1);
        // When both profile flags are set, PI wins, which matches mode() returning 3.
        Uri uri=(profile.pi_Notes) ? util.PI_NOTES_URI() : (profile.oi_Notes) ? util.OI_NOTES_URI() : util.NOTES_URI(); 
        cur_util cur=new cur_util(uri, ID_PROJ, null); int n=cur.cnt; cur.CClose(); return(n);
    }

    protected void DispInfo() {
        sv=new sv_class(); int onN=util_divers.OI_Notes_N(), piN=util_divers.PI_N(); boolean WebIS=screenshot.active();
        sv.isOI=(WebIS) ? (screenshot.fMode==0) : profile.oi_Notes;
        // In screenshot mode, fMode 0 selects OI, 1 selects PI and any other value selects
        // internal. Clearing isOI when isPI is set keeps the two flags exclusive.
        sv.isPI=(WebIS) ? (screenshot.fMode==1) : profile.pi_Notes; if (sv.isPI) sv.isOI=false; SDK_util.Log_t("DispInfo",SDK_util.Ass("oiN",onN)+" / "+SDK_util.Ass("piN",piN));
        // The source toggles are added only in screenshot mode or when either count is
        // non-negative. Each toggle stays visible only if its own count is non-negative, or in
        // screenshot mode.
        if (WebIS || onN>=0 || piN>=0) {
            int rid_PI=(WebIS||profile.piMode==2) ? R.string.WebIS_Informant : R.string.Pocket_Informant;
            add(tUseOINotes,R.string.OI_Notes,sv.isOI); add(tUsePINotes,rid_PI,sv.isPI); add(tUseInternal,R.string.Internal_Notes,!sv.isOI&&!sv.isPI); Sep_Line(fLa,7,0);
            Distance(10); util_base.VisibleGone(tUseOINotes.vBlk, WebIS||(onN>=0)); util_base.VisibleGone(tUsePINotes.vBlk, WebIS||(piN>=0));
        }           
        util.fCNT_widget.add(this,fLa,R.string.widget_cnt,fDS.kWidgetMode>0,45);
        tDirectNE.add(this,fLa,R.string.notes_ne,enabled.direct_ne,40);                               
        // sv_icon starts as the current icon. In screenshot mode draw.D is replaced by the icon
        // for the chosen mode before VisBlk draws it.
        Sep_Line(fLa,0,10); sv_icon=fDS.draw.D; if (WebIS) fDS.draw.D=fDS.draw.AIcon(sv.mode()); VisBlk();
    }

    protected int DB_index() { return(4); }
    
    private sv_class sv;   
    private class sv_class extends chk {
        private boolean isOI,isPI,direct_ne; private int kWidgetMode; 
        
        // 3: PI notes, 2: OI notes, 1: internal notes
        public int mode() { return (isPI) ? 3 : (isOI) ? 2 : 1; }
    
        protected void assign_local() { kWidgetMode=BoInt(util.fCNT_widget.isChecked()); 
            direct_ne=tDirectNE.isChecked();
        }
        
        protected boolean is_same_local() {
            return(eq(isOI,profile.oi_Notes,"oi_Notes")&&eq(isPI,profile.pi_Notes,"pi_Notes")&&eq(kWidgetMode,settings_ds.fDS.kWidgetMode,"kWidgetMode")&&eq(direct_ne,enabled.direct_ne,"direct_ne"));
        }
           
        protected void save_local() {
            // Without PRO both profile flags are stored as false, so saving always falls back to
            // internal notes, whatever was selected.
            VA_WriteBo("oin.txt", profile.oi_Notes=isOI&&setup.isPRO()); 
            VA_WriteBo("pin.txt", profile.pi_Notes=isPI&&setup.isPRO()); 
            VA_WriteL("wcn.txt", fDS.kWidgetMode=kWidgetMode);
            VA_WriteBo("dne.txt", enabled.direct_ne=direct_ne);
            // cN is recounted only after the profile flags above are written, since NotesCnt reads
            // those flags to pick the URI.
            settings_ds.fDS.cN=NotesCnt(); settings_ds.fDS.draw.iconMode=mode(); settings_ds.fDS.draw.D=sv_icon;
        }
    }
}
