/*
 * SMS settings page. DispInfo shows four toggles read from fDS: combined extras, a filter flag,
 * and inbox and sent limits, with the last two labelled with message counts. Every click copies
 * all toggle states into sv. same_glob compares sv with fDS, and save writes sv back into fDS,
 * always returning false so no resync is asked for.
 */
package com.belbelor.android;

import android.net.Uri;
import android.view.View;

import com.quadavia.R;
import com.belbelor.chk;
import com.belbelor.SDK_def;

public class settings_sms extends settings_ds implements SDK_def {
    private TToggle tSMSCombi = TToggle.TT(),tSMSPuFlt = TToggle.TT();
    private TToggle tSMS_Tin  = TToggle.TT(),tSMS_Tout = TToggle.TT();
        
    protected void onClick_glob(View v, boolean isDestroyed) { if (!isDestroyed) sv.assign(); }

    protected boolean same_glob(boolean ignore_same_ds) { boolean z=sv.is_same_ds(ignore_same_ds); ass_glob(sv,ignore_same_ds,z); return(z); }
    
    protected boolean onClick_save() { sv.save(); return false; }
    
    protected void onConfigurationChanged() { tSMSCombi.update(); tSMSPuFlt.update(); tSMS_Tin.update(); tSMS_Tout.update(); }

    // 0: inbox, 1: sent
    private int NCount_SMS(int TYPE_MAIN) {
        Uri uri=Uri.parse("content://sms"); 
        // Any TYPE_MAIN other than 0 or 1 leaves uri_sms null, and that null is passed on to
        // NCount.
        Uri uri_sms=(TYPE_MAIN==0) ? Uri.withAppendedPath(uri,"inbox") : null;
           uri_sms=(TYPE_MAIN==1) ? Uri.withAppendedPath(uri,"sent")  : uri_sms;
        return(util_divers.NCount(uri_sms,null,null,false));
    }

    private void add(TToggle t, int rid_text, boolean checked, int TYPE_MAIN) {
        // A negative TYPE_MAIN passes -1 instead of a count, so the SMS provider is not queried
        // for those toggles.
        t.add(this,fLa,rid_text,checked,50,(TYPE_MAIN<0) ? -1 : NCount_SMS(TYPE_MAIN)); 
    }

    protected void DispInfo() {
        sv=new sv_class();
    
        add(tSMSCombi,R.string.sms_combi,fDS.extras_dr(),-1); add(tSMSPuFlt,R.string.sms_puFlt,fDS.extras_pf(),-1);
        Sep_Line();
        // A limit counts as on whenever it is above 0, for example a stored limit1 of 3 shows the
        // inbox toggle checked.
        add(tSMS_Tin,R.string.inbox,fDS.limit1>0,0); 
        add(tSMS_Tout,R.string.outbox,fDS.limit2>0,1); 
        Sep_Line(fLa,0,10);
    }
        
    protected int DB_index() { return(3); }
    
    private sv_class sv;

    private class sv_class extends chk {
        private boolean extras,puFlt; private int limit1,limit2;
        
        protected void assign_local() {
           extras=tSMSCombi.isChecked(); puFlt=tSMSPuFlt.isChecked(); limit1=BoInt(tSMS_Tin.isChecked()); limit2=BoInt(tSMS_Tout.isChecked());
        }
        
        protected boolean is_same_local() {
            // Each stored value is compared with the current toggle state, so same_glob stays true
            // until a toggle actually differs from fDS.
            return(eq(extras,fDS.extras_dr(),"extras_dr")&&eq(puFlt,fDS.extras_pf(),"extras_pf")&&
                   eq(limit1,fDS.limit1,"limit1")&&eq(limit2,fDS.limit2,"limit2"));
        }
           
        protected void save_local() {
            // These writes go to the same settings_ds.fDS that is_same_local reads, so a later
            // comparison reports no change.
            settings_ds.fDS.set_extras_dr(extras); settings_ds.fDS.set_extras_pf(puFlt); 
            settings_ds.fDS.limit1=limit1; settings_ds.fDS.limit2=limit2;
        }					
    }
}
