/*
 * Runs the settings screen for one datastore (contacts, calendar or tasks). onCreate picks the
 * datastore through DB_index and fills in the remote path, the sync-mode chooser and the icon;
 * SetupDS then calls the subclass's DispInfo, which uses an Update*Info method to rebuild the
 * per-account toggle list through DispActiveInfo. sv_ds_class keeps a snapshot of the original
 * switches, visibility and colours, so is_same can compare the screen with the stored state.
 * Cancel, back, save, refresh and account create/delete either save, discard or ask first,
 * depending on that comparison. Static fields (fDS, bb, tTb, foi, keep_refresh) hold the state
 * shared between the static helpers DoRefresh, SetupDS and ResumeDS and the live instance, which
 * util_base.settings_ds_fA points to.
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrirex.R;
import com.belbelor.INT;
import com.belbelor.SDK_def;
import com.belbelor.STR;
import com.belbelor.account;
import com.belbelor.actives;
import com.belbelor.android.choice.ask_account;
import com.belbelor.android.choice.ask_back;
import com.belbelor.android.choice.base_choice;
import com.belbelor.android.choice.ok_finish;
import com.belbelor.android.choice.selector_entry;
import com.belbelor.android.choice.syncmodes;
import com.belbelor.chk;
import com.belbelor.custom;
import com.belbelor.dat_arr;
import com.belbelor.dat_inUse;
import com.belbelor.datastore;
import com.belbelor.debug_calls;
import com.belbelor.during;
import com.belbelor.enabled;
import com.belbelor.list_account;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.tokens;
import com.belbelor.uiapp;

import java.util.Iterator;

/**
 * Subclasses supply DB_index (the index into datastore.fDB), DispInfo (builds the account
 * section), onClick_save (its result decides whether SaveIt re-initialises the engine) and
 * onClick_glob (sees every click and long click before the base handling).
 */
public abstract class settings_ds extends Activity implements SDK_def, View.OnClickListener, View.OnLongClickListener {
    private static final String TAG_C = "settings_ds";

    /**
     * Builds log tags of the form "settings_ds.<method>".
     */
    private static String TAG_S(String s) {
        return TAG_C + "." + s;
    }

    // layout
    private static final int M_Arrow= 40;

    /**
     * Current datastore, set in onCreate from datastore.fDB[DB_index()]; the static helpers
     * DoRefresh, SetupDS and ResumeDS read it, so it must be assigned before they run.
     */
    public static datastore fDS;
    /**
     * Datastore index; acc_ask.DoClick uses it to pick which list to rebuild after creating an
     * account (0 contacts, 1 calendar, 2 tasks), and SaveIt uses it to pick the db_info.fDBi
     * entry.
     */
    public static int fDBn = 0;

    /**
     * Kind flags derived from fDS in onCreate; isCT is set for contacts or tasks.
     */
    private boolean isCON = false, isEVT = false;
    /**
     * isPI starts as tasks with profile.pi_Tasks, and UpdateTasksInfo can override it; when set,
     * isCT is cleared.
     */
    private boolean isTSK = false, isCT = false, isPI = false;

    //
    private boolean fAccCreDel;
    /**
     * True only when the runtime class is settings_accounts itself (see cl_settings_account); that
     * case hides the common datastore section and uses the generic "accounts" title.
     */
    protected boolean fClAcc;

    private View vTitle;
    protected sv_ds_class sv_ds;
    /**
     * When false, calc_cnt does nothing, SaveIt skips actives.SaveIt and the db_info update, and
     * after an engine init the task list is loaded again.
     */
    protected boolean samePlugin = true;

    public  static boolean disp_allCat;

    /**
     * On-screen enabled state and icon, seeded by SetupDS from fDS; is_same_local compares
     * sv_is_enabled with fDS.Enabled(), and save_local writes it back.
     */
    protected boolean sv_is_enabled = false;
    protected int     sv_icon = 0;
    /**
     * Static clickable icon; each click flips sv_is_enabled and redraws only the preview.
     */
    public static View vIcon;

    // controls
    protected LinearLayout fLa;
    private  LinearLayout hor;

    /**
     * Separator under the no-match row, hidden and shown together with the categories section by
     * VisibleCat.
     */
    private TSep     tSep=TSep.TS();
    /**
     * Selector for entries whose category matches no calendar; its fSel is 0, 1 or 2 and feeds
     * catI() and creNewCal.
     */
    private cat_entry tCat = new cat_entry();


    private TEdit srvP;
    private TEdit acc_name = TEdit.TE();

    protected TEdit cat = TEdit.TE();
    protected TToggle cat_sw =TToggle.TT();
    private   View cat_arrow= null;

    protected LinearLayout lDAI; // LAYout "Different Accounts Info"
    protected LinearLayout lRfr; // LAYout for refresh button

    /**
     * Per-account in-use, visibility and colour state loaded by actives.LoadIt; bb index j
     * corresponds to toggle tTb[j+1], and noMatchSw/noMatchIndex belong to tTb[0].
     */
    public static dat_inUse bb;

    /**
     * Selector value when the screen was built; assign_local overrides noMatchSw only when the
     * current catI() differs from it.
     */
    private int tCat_catI_orig;

    /**
     * tTb[0] is the assigned-account row, tTb[1..n] are the accounts and tTb[foi] is the "others"
     * row; slots stay null for entries with an empty display name, and the array itself stays null
     * when DispActiveInfo returns before building the list.
     */
    public static TToggle[] tTb;
    /**
     * Spacers that VisibleCat hides together with the categories section; each stays null when its
     * section is not built.
     */
    private TextView tDist,tDistC;

    private Button tRfr;
    /**
     * Set by ResumeDS when ds_CON.refresh is true and cleared only by DoRefresh; while set, the
     * refresh layout replaces the account list.
     */
    protected static boolean keep_refresh; // do a refresh?

    private static String fCreNm; // name of a newly created task list, to assign its color
    /**
     * Index of the "others" toggle, equal to the entry count plus one; ResumeDS hides rows below
     * it in screenshot mode.
     */
    private static int foi; // folder_oth_ind

    /**
     * True for create and false for delete; it selects the question texts in AccountAsk_doit and
     * the branch in acc_ask.DoClick.
     */
    private boolean fCreateIt;
    /**
     * Number of answers in the open acc_ask dialog; DoClick uses it to decide which index triggers
     * the action.
     */
    private int fNAnswers;
    /**
     * Account name and type captured when acc_ask is built, and used when its answer is handled.
     */
    private String fNm, fTy;
    /**
     * Count of live instances; onDestroy clears the static activity and colour-view references
     * only when the last one goes.
     */
    private static int fA_cnt= 0;
    /**
     * It is -1 when the last click hit no toggle; assign_local reads it to auto-select a single
     * checked account.
     */
    private int tLast_i; // = last i clicked at

    protected boolean fromTasks = false;
    protected boolean fromNotes = false;
    /**
     * Recorded by CategoriesOK; if a sync session was running, cat_err does not open the
     * categories screen.
     */
    private boolean fDuringSession;

    protected TextView Distance(LinearLayout l,int s) {
        return util_base.Distance(this,l,s);
    }
    protected TextView Distance(int s) {
        return Distance(fLa,s);
    }
    protected void Sep_Line(LinearLayout l,int t,int b) {
        util.Sep_Line(this,l,t,b);
    }
    protected void Sep_Line(LinearLayout l) {
        util.Sep_Line(this,l);
    }
    protected void Sep_Line() {
        Sep_Line(fLa);
    }

    /**
     * Returns true when leaving must wait: either other_activities showed a blocking message, or
     * there are unsaved changes and an ask_back_set dialog is now open. onBackPressed finishes
     * only on false.
     */
    private boolean AskIfChanged() {
        if (sv_ds.other_activities(this)) {return true;}

        boolean askBack= !sv_ds.is_same();
        if (askBack) {
            new ask_back_set(this,false);
        }
        return askBack;
    }

    /**
     * With unsaved changes it first offers save or discard through ask_back_credel, which then
     * continues into AccountAsk_doit; otherwise it goes straight to the account question.
     */
    private void AccountAsk(int id_yes, int id_no) {
        if (! sv_ds.is_same()) {
           new ask_back_credel(this,id_yes,id_no);
        }
        else {AccountAsk_doit(id_yes,id_no);}
    }

    /**
     * Sends the base dialog's save action to the outer activity's SaveIt by casting fA.
     */
    private class ask_back_set extends ask_back {
        public ask_back_set(Activity act, boolean endA) {
            super(act, settings_ds.this.sv_ds, endA);
        }

        @Override
        public boolean SaveIt() {
            return ((settings_ds) fA).SaveIt();
        }
    }

    private class ask_back_credel extends ask_back_set {
        private int id_yes,id_no;
        public ask_back_credel(Activity act, int id_yes,int id_no) {
            super(act,true);
            this.id_yes =id_yes;
            this.id_no  =id_no;
        }
        /**
         * Answer 2 cancels everything; answer 0 saves first and stops if SaveIt returns false; any
         * other answer continues without saving.
         */
        @Override
        protected void DoClick(int i) {
            if (i==2) {return;}
            if (i==0 && !SaveIt()) {return;}

            settings_ds.this.AccountAsk_doit(id_yes,id_no);
        }
    }

    /**
     * Same save/discard/cancel pattern as ask_back_credel, but it ends in DoRefresh instead of the
     * account question.
     */
    private class ask_back_refresh extends ask_back_set {
        public ask_back_refresh(Activity act) {
            super(act,true);
        }
        @Override
        protected void DoClick(int i) {
            if (i==2) {return;}
            if (i==0 && !SaveIt()) {return;}

            settings_ds.DoRefresh(settings_ds.this.fromTasks);
        }
    }


    // properties
    protected int fSel() {return sv_ds.fSM.fSel;}

    // actions
    protected boolean same_glob(boolean same_ds) {
        // The default returns false, and is_same_local returns same_glob(...) && same_ds, so
        // unless a subclass overrides this the screen always counts as changed.
        util_base.Log_t("same_glob", "not overriden: " + util_base.Bo("same_ds", same_ds) + " => false");
        return false;
    }

    /**
     * Copies check.res into sv_ds.res when sv_ds has none, or only its v field when res exists
     * with a null v; otherwise it only logs.
     */
    protected void ass_glob(chk check, boolean same_ds, boolean ok) {
        boolean doUp= sv_ds!=null && check!=null &&sv_ds.res==null;
        if (doUp) {sv_ds.res=check.res;}
        else
        if (sv_ds!=null && check!=null && sv_ds.res.v==null ) {
            sv_ds.res.v=check.res.v;
            doUp= true;
        }
        util_base.Log_t("ass_glob", util_base.Bo("same_ds", same_ds)+" "+util_base.Bo("sv_ds",sv_ds)+" "+util_base.Bo("ok",ok)+" "+util_base.Bo("doUp", doUp)+" / "+chk.res_(check));
    }

    /**
     * Hook run before cancel, save, back and account create/delete; the default only logs.
     */
    protected void doEnd_glob() {
        util_base.Log_t("doEnd_glob","not overridden ");
    }

    /**
     * Adds a toggle titled with the "use" template filled with resource res.
     */
    protected void  add(TToggle tt,int res, boolean sw) {
        tt.add(this,fLa, util_base.RTitle(R.string.use, util_base.RS(res)), sw,M_Arrow);
    }

    /**
     * True when entry i's name equals uNam (ignoring case) and its type passes account.Eq2.
     */
    private boolean FndI(int i,String uNam) {
        String dNam=dat_arr.dEnt.Dat_Nam(i);
        String dTyp=dat_arr.dEnt.Dat_Typ(i);
        boolean fnd= util_base.eqIgnore(uNam,dNam) && account.Eq2(dTyp);
            return fnd;
    }

    /**
     * Marks the settings for saving, then reopens the datastore's settings class from the live
     * activity through menu_goto.AGoto. It passes the tasks datastore name when reload_Tasks is
     * set and "APP" otherwise, then clears keep_refresh so the next resume shows the account list.
     */
    public static void DoRefresh(boolean reload_Tasks) {
        enabled.settings_save=true;

        Class<?> cl= fDS.settings_class;
        util_base.Log_t("DoRefresh", util_base.Ass("cl", cl));
        menu_goto.AGoto(util_base.settings_ds_fA,cl,14, reload_Tasks ? datastore.ds_TSK.dsName : "APP",true);
        util_base.Log_t("DoRefresh", "Refresh the screen");

        keep_refresh=false;
    }

    /**
     * Scans the entries for the first one that ThisCal matches against chk and writes its name and
     * type into the dNam/dTyp out-parameters; both are left untouched when nothing matches.
     */
    private boolean ThisAcc(account chk,STR dNam,STR dTyp) {
        util_base.Log_t("ThisAcc", "acc: " + chk.disp_ext());
        int len= dat_arr.dEnt.cntN();
        boolean fnd= false;
        for (int i = 0; i < len && !fnd; i++) {
            fnd = dat_arr.dEnt.ThisCal(i, chk);
            if (fnd) {
                dNam.v = dat_arr.dEnt.Dat_Nam(i);
                dTyp.v = dat_arr.dEnt.Dat_Typ(i);
                break;
            }
        }
        return fnd;
    }

    /**
     * Returns the type of the first provisioned account whose name equals dNam exactly, and falls
     * back to account.Ty_pkg2() when none matches or the type is empty.
     */
    private String FitTy(String dNam) {
        String dTyp= null;
        list_account lh= provisioning.get_hd(provisioning.Prov(fDS, false, false,uiapp.du));
        if (lh!=null) {
            for(account acc : lh.li) {
                if (util_base.eq(acc.name,dNam)) {
                    dTyp=acc.type;
                    break;
                }
            }
        }
        if (util_base.empty(dTyp)) {dTyp= account.Ty_pkg2();}
        return dTyp;
    }

    /**
     * Builds the create/delete question. It stops if util_perm.BadPerm reports the contacts
     * datastore, then looks for the requested account among the dat_arr entries, asks provisioning
     * whether it is accepted, picks the question text and answer list from the outcome, and opens
     * acc_ask.
     */
    private void AccountAsk_doit(int id_yes, int id_no) {
        final String TAG= TAG_S("AccountAsk_doit");
        boolean badAcc = util_perm.BadPerm(this, datastore.ds_CON);
        util_base.Log_t(TAG, util_base.Bo("badAcc", badAcc));
        if (badAcc) {return;}

        String q;
        if (fCreateIt) {
            q=util_base.RS(isEVT ? R.string.creaccount_cal_question : R.string.creaccount_question);
        }
        else {q=util_base.RS(isEVT ? R.string.delaccount_cal_question : R.string.delaccount_question);}
        // Defaults to [yes, no]. aOk has one item, and acc_ask treats a one-item dialog as
        // informational because its action check needs at least two answers.
        CharSequence[] as= util_base.RSC(id_yes, id_no);
        CharSequence[] aOk=util_base.RSC(R.string.ok);

        STR dTyp=util_base.Str("");
        int lenA;

        // Only with the contacts datastore's account array present can calendars be matched by
        // full account through ThisAcc.
        boolean dsOK= datastore.ds_CON!=null && datastore.ds_CON.accs!=null && datastore.ds_CON.accs.withArr();
        // Starts as the calendar name for calendars and the account name otherwise; ThisAcc may
        // replace it with the matched entry's name.
        STR dNam= util_base.Str(isEVT ? setup.acc_cal : setup.acc_nam);
        lenA= !dsOK ? 0 : datastore.ds_CON.accs.cntN();
        int lenD= dat_arr.dEnt.cntN();
        util_base.Log_t(TAG, util_base.Bo("dsOK",dsOK) + " / " + util_base.Ass("lenD", lenD) + " / " + util_base.Ass("lenA", lenA) + " / " + util_base.Apo("dNam", dNam));

        // Probe account built from the account name, its provisioned type, and (for calendars) the
        // calendar name.
        account chk = new account(setup.acc_nam, FitTy(setup.acc_nam), isEVT ? setup.acc_cal : null);
        util_base.Log_t(TAG, util_base.Bo("isEVT",isEVT)+" "+chk.disp_ext()+ " / " + util_base.Apo(setup.acc_cal));

        boolean fnd=false;
        boolean sameAcc = false;
        // Non-calendar, or no account array: match by name among the entries, then fall back to
        // the internal store's name. That fallback sets fnd while dTyp stays empty.
        if (!isEVT || !dsOK) {
            util_base.Log_t(TAG, util_base.Apo("dNam", dNam) + " / " + util_base.Apo("type", chk.type));
            for (int i = 0; i < lenD && ! fnd; i++) {
                fnd = FndI(i, dNam.v);
                if (fnd) {
                    dTyp.v=dat_arr.dEnt.Dat_Typ(i);
                    break;
                }
            }

            if (! fnd) {
                fnd= util_base.eqIgnore(dNam.v, IntName());
            }
            if (fnd && ! isEVT) {
                sameAcc= account.Eq2(dTyp.v);
                util_base.Log_t(TAG, util_base.ok_(sameAcc) + " " + util_base.Apo(dTyp));
            }
        }

        // Calendars with an account array: the first pass matches including the type, so sameAcc
        // becomes true; the second pass nulls chk.type and matches on the rest, leaving sameAcc
        // false.
        if (! fnd && isEVT && dsOK) {
            dTyp.v="";
            util_base.Log_t(TAG,"acc: "+chk.disp_ext());

            fnd= ThisAcc(chk, dNam, dTyp);
            if (fnd) {sameAcc=true;}
            if (! fnd) {
                chk.type = null;
                fnd = ThisAcc(chk, dNam, dTyp);
            }
        }
        boolean prov=false;

        // For create, prov is inverted, so it ends up true when a found account is not accepted by
        // provisioning. For delete, an account provisioning does not accept counts as not found.
        // prov stays false when no provisioning object exists.
        if (fnd) {
            provisioning ds_prov= provisioning.Prov(fDS, null);
            if (ds_prov != null) {
                prov = ds_prov.acc_ok(chk, true);
                if (fCreateIt) {
                    prov ^= true;
                } else if (!prov) {
                    fnd = false;
                }
            }
        }
        util_base.Log_t(TAG,
            util_base.Apo("dNam",dNam)+" / "+util_base.Apo("dTyp",dTyp)+" / "+
            util_base.Bo("fnd", fnd)+" / "+util_base.Bo("prov", prov) +" / "+util_base.Bo("sameAcc",sameAcc)
        );

        // Create: an existing account gives the "already" text, and only when prov and sameAcc are
        // both set is the first answer replaced by a "make visible" option, otherwise only OK
        // remains. For a new account, an empty calendar name (calendars) or an empty account name
        // becomes an OK-only message; the account-name check runs second, so its text wins when
        // both are empty.
        if (fCreateIt) {
            if (fnd) {
                q=util_base.RS(isEVT ? R.string.creaccount_cal_already : R.string.creaccount_already);
                if (prov && sameAcc) {
                    q+=" "+util_base.RS(R.string.creaccount_prov);
                    as[0]=util_base.RS(isEVT ? R.string.creaccount_cal_vis : R.string.creaccount_vis);
                }
                else {as=aOk;}
            }
            else {
                if (util_base.empty(dNam) && isEVT) {
                    q=util_base.RS(R.string.creaccount_cal_empty);
                    as=aOk;
                }
                if (util_base.empty(setup.acc_nam)){
                    q=util_base.RS(R.string.creaccount_empty);
                    as=aOk;
                }
            }
        }
        else {
            // Delete: not found or a type failing Eq2 gives OK only. When provisioned, calendars
            // get [yes, provisioned-delete, no] and others get [provisioned-delete, no]. An
            // unprovisioned non-calendar gets only [no], so nothing is done; an unprovisioned
            // calendar keeps [yes, no].
            if (! fnd) {
                q=util_base.RS(R.string.delaccount_notfound);
                as=aOk;
            }
            else {
                if (! account.Eq2(dTyp.v)) {
                    q=util_base.RS(R.string.delaccount_type);
                    as=aOk;
                }
                else {
                    if (prov) {
                        as= isEVT ? util_base.RSC(id_yes,R.string.delaccount_cal_prov,id_no) : util_base.RSC(R.string.delaccount_prov,id_no);
                    }
                    else
                    {if (! isEVT) {as=util_base.RSC(id_no);}}
                }
            }
        }

        new acc_ask(this, q, as, dNam, dTyp,prov);
    }

    /**
     * Validates the categories of use and applies them with ChangeCategories on success, or shows
     * cat_err on failure; it records first whether a sync session is running.
     */
    private boolean CategoriesOK(dat_inUse use, boolean excludeCurrent) {
        util_base.Log_t(TAG_S("CategoriesOK"), util_base.Bo("excludeCurrent", excludeCurrent));
        fDuringSession = during.session();
        boolean ok= util_categories.CategoriesOK(use, excludeCurrent);
        if (ok) {util_categories.ChangeCategories(use);}
        else    {new cat_err(this);}
        return ok;
    }

    /**
     * Answer dialog for the create/delete question. fNm is always setup.acc_nam, and fTy falls
     * back to account.Ty_pkg2() when no type was found; the title joins the question with the
     * name, the calendar (calendars only) and the found name.
     */
    class acc_ask extends base_choice {
        boolean fProv=false;

        public acc_ask(Activity act, String q, CharSequence[] items, STR dNam, STR dTyp,boolean prov) {
            fNm= setup.acc_nam;
            fTy= empty(dTyp) ? account.Ty_pkg2() : dTyp.v;

            Log_t("acc_ask",Apo(q));
            Log_t("acc_ask",
                    Apo("fNm",fNm) + " " + Apo("fTy",fTy) + " " + Apo(setup.acc_cal) + " " + Apo("dCmp", dNam) + " " + Apo("dTyp", dTyp));

            String s_cal= isEVT ? " / "+Apo(setup.acc_cal) : "";
            String t= RTitle(q,Apo(fNm),s_cal,Apo(dNam.v));

            fProv= prov;
            fNAnswers =util_base.Len(items);

            sel_call(act, t, items,fNAnswers -1,false);
        }

        /**
         * An action is taken for item 0 when there are two or more answers, and for item 1 when
         * there are three. Example: a provisioned calendar delete [yes, prov, no]: item 0 deletes
         * locally and in provisioning, item 1 deletes in provisioning only, and item 2 does
         * nothing.
         */
        @Override
        public void DoClick(int item) {
            boolean fNo= (item==0 && fNAnswers>1) || (item==1 && fNAnswers>2) ;
            Log_t("DoClick",
                Ass("item",item)+" / "+Ass("fNAnswers", fNAnswers)+" / "+
                Apo("fNm", fNm) + " / " + Apo("fTy", fTy)+" / "+
                Bo("cond",fNo) + " / " + Bo("fCreateIt",fCreateIt)+" / "+Bo("fProv", fProv)
            );

            if (fNo) {
                String sC= isEVT ? setup.acc_cal : "";
                account acc= new account(fNm,fTy,sC);
                // Calendars and tasks take their colour from the colour field (if shown) into
                // setup.acc_col and acc.col. Unless fProv is set, the account is also created
                // locally through ds_CON.ai, actives are saved and the list is rebuilt for fDBn
                // 0-2; for tasks, fCreNm lets DispActiveInfo give the new list the chosen colour.
                // provisioning.cre_account runs in every create case.
                if (fCreateIt) {
                    if (isEVT || isTSK) {
                        if (enabled.disp_colAcc) {setup.acc_col= util.acc_col_edit.Edit_cut();}
                        acc.col = util.ColorValue();
                    }
                    if (!fProv) {
                        datastore.ds_CON.ai.CreateAccount(fDS, acc, false,false,false);
                        actives.SaveIt(fDS);

                        switch (fDBn) {
                        case 0:
                            UpdateContactsInfo();
                            break;
                        case 1:
                            UpdateCalendarInfo();
                            break;
                        case 2:
                            fCreNm= fNm + " " + Parans(acc.type);
                            UpdateTasksInfo(false);
                        }
                    }
                    Log_t("DoClick", E(provisioning.cre_account(fDS, acc, debug_calls.CONS)));
                } else {
                    Log_t("DoClick",acc.disp_ext());
                    // Only the calendar "yes" answer (item 0) also deletes the local account and
                    // rebuilds the calendar list; provisioning.del_account runs for every delete
                    // action.
                    if (isEVT) {
                        if (item == 0) {
                            fDS.ai.DeleteAccount(fDS, acc);
                            actives.SaveIt(fDS);
                            UpdateCalendarInfo();
                        }
                    }
                    Log_t("DoClick","v");
                    provisioning.del_account(fDS, acc, debug_calls.CONS);
                    Log_t("DoClick","n");
                }
            }
            dialog_dismiss();

            // The screen is reopened only after an action; informational and "no" answers just
            // close the dialog.
            if (fNo) {DoRefresh(fromTasks);}
        }
    }

    /**
     * OK-only dialog showing util_categories.errTxt. On click it opens the categories screen,
     * unless a sync session was running when the check failed.
     */
    class cat_err extends base_choice {
        public cat_err(Activity act) {
            fTitleSize=16;

            sel_call(act,util_categories.errTxt,RSC(R.string.ok),0,false);
        }

        @Override
        public void DoClick(int item) {
            if (fDuringSession) {return;}

            menu_goto.AGoto(fA, setup.categories_class, 11,false);
        }
    }

    /**
     * Chooser for entries whose category matches no calendar. Its items come from cat_items, and
     * the button text and colour come from update_but after every choice.
     */
    class cat_entry extends selector_entry {

        @Override
        public void DoClickButton() {
            // Items are rebuilt on every open because they depend on the category switch and the
            // matched calendar.
            setItems(cat_items());
            super.DoClickButton();
        }

        @Override
        public void DoClick(int item) {
            super.DoClick(item);
            update_but();
        }

        private  boolean withCat () {return cat_sw.isChecked();}
        private  boolean isSyTyp() {return account.Eq2(Cat_Typ());}
        private  boolean catSy() {return withCat() && isSyTyp();}
        private  boolean ecm()   {return empty(Cat_Match());}
        private  boolean noMatch() {return withCat() && !ecm();}

        /**
         * Rejecting is offered when the category switch is on or there is no matched calendar;
         * then item 0 is "reject" and items 1 and 2 are "to calendar" and "new calendar".
         */
        private boolean rejects() {return withCat() || ecm();}

        /**
         * Keeps fSel unless it is 0 or less while rejecting is not offered, in which case it gives
         * 1. Example: switch off and a calendar matched gives rejects() false, so fSel 0 becomes
         * 1.
         */
        private int catI() {
            return fSel<=0 && ! rejects() ? 1 : fSel;
        }

        private String titS() {
            return RS(noMatch() ? R.string.srv_set_entries_nonmatch : R.string.srv_set_entries_nocat);
        }

        /**
         * Builds up to three items, with the calendar and account labels shortened by Str_Pt. When
         * rejecting is not offered, only slot 0 is set, holding the to-calendar text.
         */
        private CharSequence[] cat_items() {
            int rejects= rejects() ? R.string.srv_set_reject : 0;
            int toCal=   ecm() ? 0 : R.string.srv_set_to_cal;
            int new_cal= toCal!=0 && withCat() ? R.string.srv_set_new_cal : 0;

            String toCalS= toCal==0 ? null :
                    RTitle(toCal,  Str_Pt(Cat_Match(), -20, false));

            String new_calS = new_cal==0 ? null :
                    RTitle(new_cal,Str_Pt(Cat_Acc(),   -20, false));

            CharSequence[] ok = RSC(rejects,toCal,new_cal);
            if (rejects()) {
                if (toCal!=0)   {ok[1]= toCalS;}
                if (new_cal!=0) {ok[2]= new_calS;}
            }
            else
            {ok[0]= toCalS;}

            return ok;
        }

        /**
         * Effective index: 0 when no calendar is matched, and 2 drops to 1 unless the switch is on
         * and the matched type passes Eq2. Without a reject item the list starts at to-calendar,
         * so slot 0 is shown. A one-line reject text gets a newline so the button always has at
         * least two lines, and ColE(ic==0) sets its colour.
         */
        private void update_but() {
            setTitle(titS());

            int ic= catI();
            if (ic>=1 && ecm()) {
                ic=0;
            }
            if (ic==2 && ! catSy()) {
                ic=1;
            }

            int ip= rejects() ? ic : 0;
            String s= ""+cat_items()[ip];
            if (ic==0 && IndexOf(s, "\n") < 0) {
                s=s+"\n";
                }

            setTxt(tBut,s);
            setColor(tBut,ColE(ic==0));
        }
    } // cat_entry

    /**
     * Change tracker: assign_local copies the screen into sPath, creNewCal and bb; is_same_local
     * compares them with fDS, profile and the orig_* snapshot; save_local writes the datastore
     * fields. The orig_* arrays, sealed_1 and is_none are filled by DispActiveInfo, with slot 0
     * belonging to the no-match row; tLen is capped at bb.n()+1.
     */
    private class sv_ds_class extends chk {
        private String sPath;
        private syncmodes_bw fSM = new syncmodes_bw();
        private int tLen = 0; // tTb.len
        private boolean[] orig_sw = null;
        private boolean[] orig_vis = null;
        private int orig_noMatchIndex = -1;
        private int[] orig_col = null;
        private boolean creNewCal = false;
        private boolean is_none = false;
        private int sealed_1 = -1;

        /**
         * Shows a message and returns true while a sync session, an init or a delete-all is
         * running, or for calendars whose global and local category switches are on but whose
         * categories fail CategoriesOK. Callers abort their action on true.
         */
        private boolean other_activities(Activity act) {
            Log_t("other_activites", "");
            if (during.session()) {
                util.DuringSync(act);
                return true;
            }
            if (during.init()) {
                util.DuringInit(act);
                return true;
            }
            if (enabled.DuringDelAll()) {
                new ok_finish(act, R.string.del_wait);
                return true;
            }
            if (settings_ds.this.isEVT) {
                boolean xCat_local= enabled.calCat_glob && settings_ds.this.cat_sw.isChecked();
                Log_t("other_activites", Bo("enabled.calCat_glob", enabled.calCat_glob) + " " + Bo("xCat_local", xCat_local));
                if (xCat_local && !settings_ds.this.CategoriesOK(settings_ds.bb, false)) {return true;}
            }
            return false;
        }

        /**
         * Copies path and new-calendar choice, then mirrors every toggle into bb. Row 0 goes to
         * noMatchSw; row i goes to bb slot i-1 with its checked state, visibility and colour.
         */
        @Override
        protected void assign_local() {
            sPath= settings_ds.this.srvP.Edit_cut();
            creNewCal= settings_ds.this.tCat.catI() == 2;
            tLen= Len(settings_ds.tTb);
            int b= settings_ds.bb==null ? 0 : settings_ds.bb.n()+1;
            if (b<tLen) {tLen=b;}
            Log_t("assign_local", Ass("tLen", tLen) + " / " + Ass("b", b) + " / " + Apo("sPath", sPath));

            // a single checked account: select it as target
            if (settings_ds.this.tCat.fSel==0 && settings_ds.this.tLast_i>=0 && settings_ds.this.tLast_i<tLen) {
                // Only when the selector is 0 and the last click checked a toggle: if exactly one
                // of rows 1..tLen-1 is checked, the selector switches to 1 and that account
                // becomes the target.
                boolean checked= TToggle.isChecked(settings_ds.tTb[settings_ds.this.tLast_i]);
                Log_t("assign_local", Ass("tLast_i", settings_ds.this.tLast_i) + " / " + ok_(checked));
                if (checked) {
                    int n=0;
                    for (int i=1;i<tLen;i++) {
                        if (TToggle.isChecked(settings_ds.tTb[i])) {n++;}
                    }
                    Log_t("assign_local", n_(n));
                    if (n==1) {settings_ds.this.tCat.fSel=1;}
                }
            }

            for (int i=0;i<tLen;i++) {
                TToggle tag= settings_ds.tTb[i];
                boolean checked= TToggle.isChecked(tag);
                boolean visible= TToggle.isVisible(tag);
                if (i==0) {
                    Log_t("assign_local", Bo("v sFlag", checked));
                    int ci= settings_ds.this.tCat.catI();
                    // Example: built with catI 1, user now picks 0, so noMatchSw becomes false
                    // whatever the row-0 toggle shows.
                    if (ci!=settings_ds.this.tCat_catI_orig) {checked= ci>0;}
                    Log_t("assign_local",
                            Bo("n sFlag", checked) + " / " + Ass("ci", ci) + " / " + Ass("fSel", settings_ds.this.tCat.fSel));
                    settings_ds.bb.noMatchSw= checked;
                }
                else {
                    settings_ds.bb.set_syn_vis(i-1, checked, visible);
                    if (tag!=null) {settings_ds.bb.set_col(i-1, tag.col);}
                }
            }
        }

        /**
         * With a sealed account only its colour is compared. Otherwise noMatchIndex and, for each
         * active or null row, sync, visibility and colour are compared with the snapshot, and any
         * row for which cat_adapt reports true counts as a change. With no bb, or when
         * provisioning reported no sync accounts, it returns true.
         */
        private boolean eq_tTb() {
            if (settings_ds.bb!=null && !is_none) {
                if (sealed_1>=0) {
                    return eqH(settings_ds.bb.col(sealed_1), orig_col[sealed_1+1], "color " + sealed_1);
                }
                if (!eq(settings_ds.bb.noMatchIndex, orig_noMatchIndex, "noMatchIndex")) {return false;}

                for (int i=0;i<tLen;i++) {
                    TToggle tag= settings_ds.tTb[i];
                    String s= tag!=null && tag.vTit!=null ? EscIn(util_base.getTxt(tag.vTit), false, false) : "?";
                    int j= i-1;
                    boolean syn= i==0 ? settings_ds.bb.noMatchSw : settings_ds.bb.inUse(j);
                    boolean vis= i==0 ? settings_ds.bb.noMatchSw : settings_ds.bb.isVis(j);
                    int col= i==0 ? 0 : settings_ds.bb.col(j);
                    boolean noAdapt= !settings_ds.bb.cat_adapt(settings_ds.fDS, i, j);
                    if (tag==null || tag.active) {
                        same= eq(syn, orig_sw[i], s + " syn" + j) && eq(vis, orig_vis[i], s + " vis" + j)
                                && eqH(col, orig_col[i], "color " + j) && noAdapt;
                        if (!same) {return false;}
                    }
                }
            }
            return true;
        }

        /**
         * Sync mode indices are offset by esdo_offs; the mode comparison is skipped when
         * esdo_restrict is set, and creNewCal is compared only for calendars. The subclass's
         * same_glob must also agree.
         */
        @Override
        protected boolean is_same_local() {
            String path= datastore.unify(sPath);
            int sel= fSM.fSel + settings_ds.fDS.esdo_offs();
            boolean same_ds= eq(datastore.kForce(sel), settings_ds.fDS.kForceSlow, "kForce")
                    && (settings_ds.fDS.esdo_restrict()!=null
                        || eq(datastore.kMode(sel), datastore.VMode(settings_ds.fDS.kSync_Mode), "kMode"))
                    && eq(settings_ds.this.sv_is_enabled, settings_ds.fDS.Enabled(), "enabled")
                    && eq(path, settings_ds.fDS.srvP_LF(), "remotePath")
                    && (!settings_ds.this.isEVT || eq(creNewCal, profile.creNewCal, "creNewCal"))
                    && eq_tTb();
            return settings_ds.this.same_glob(same_ds) && same_ds;
        }

        /**
         * Writes enabled state, path, sync mode and creNewCal into fDS and profile, then S_Write
         * stores them for the current profile; SaveIt persists the toggle state in bb separately
         * through actives.SaveIt.
         */
        @Override
        protected void save_local() {
            settings_ds.fDS.is_enabled= settings_ds.this.sv_is_enabled;
            settings_ds.fDS.srvP(sPath);
            settings_ds.fDS.set_SyncMode(fSM.fSel + settings_ds.fDS.esdo_offs());
            profile.creNewCal= creNewCal;
            settings_ds.fDS.S_Write(profile.curProfile);
        }
    }

    private class syncmodes_bw extends syncmodes {
        /**
         * Redraws the icon preview with the chosen mode, using the unsaved on-screen enabled
         * state.
         */
        @Override
        protected void call_bw() {
            bw.set_bitmap_tmp(settings_ds.vIcon, settings_ds.this.sv_icon, fSel + settings_ds.fDS.esdo_offs(),
                    settings_ds.this.sv_is_enabled);
        }
    }

    protected abstract int  DB_index();
    protected abstract void DispInfo();

    /**
     * Hook called at the end of onConfigurationChanged(Configuration); the default does nothing.
     */
    protected void onConfigurationChanged() {
    }

    // LAYouts
    private void AddChoiceEntry_Cat() {
        // The initial selection comes from noMatchSw (0 or 1) and becomes 2 when noMatchSw is set
        // and profile.creNewCal is on; it is stored as tCat_catI_orig so assign_local can tell a
        // real change.
        String titS=tCat.titS();

        tCat.tTit= util.BlkView(this,titS, 12, 165, 70, false, false);
        tCat.tSize= 12;
        tCat.update(165-util.pLeft(false)-util.pRight(false));

        tCat.tBut= util_disp.ButtonView(this);
        util_base.setLayout(tCat.tBut, 162, 80);
        tCat.bWidth= 162;
        util_base.ButColor(tCat.tBut);

        tCat_catI_orig= util_base.BoInt(bb.noMatchSw);
        if (tCat_catI_orig==1 && profile.creNewCal) {tCat_catI_orig=2;}
        tCat.fSel= tCat_catI_orig;

        tCat.AddChoiceEntry(this,lDAI,titS,tCat.cat_items(),false);
        Distance(lDAI,5);

        tCat.update_but();
    }

    /**
     * Shows or hides every category-related view together; tTb[0] must already exist.
     */
    private void VisibleCat(boolean s) {
        util_base.VisibleGone(cat_arrow,s);
        util_base.VisibleGone(cat_sw.vBlk,s);
        util_base.VisibleGone(tCat.tBlk,s);
        util_base.VisibleGone(tTb[0].vBlk,s);
        util_base.VisibleGone(tDist,s);
        util_base.VisibleGone(tDistC,s);
        tSep.VisibleGone(s);
    }

    /**
     * Without with_syncml_txt it removes the first "SyncML " (seven characters) when it is not at
     * the start, e.g. "ab SyncML cd" becomes "ab cd".
     */
    private TextView AccTitle(int res) {
        String s= util_base.RS(res);
        if (! setup.with_syncml_txt) {
            int i=s.indexOf("SyncML ");
            if (i>0) {
                s= util_base.SubStr(s,0,i) + util_base.SubStr(s,i+7);
            }
        }
        TextView v= util.BlkView(this, s, 14, custom.screenWidth, 30, true, false);
        util_base.setPadding(v,17,0,5,0);
        return v;
    }

    /**
     * Label of the internal store: the phone label for contacts, the tasks label for tasks, and ""
     * otherwise.
     */
    private String IntName() {
        String s=fDS.isCON() ? util_base.RS(R.string.phone_int) : "";
        if (isTSK) { s=util_base.RS(R.string.tasks_int);}
        return s;
    }

    /**
     * An account counts only when bb marks it in use and the entry is active.
     */
    private boolean A_Use(int i) {
        boolean uB = bb.inUse(i) && dat_arr.dEnt.Active(i,isEVT || isPI);
        return uB;
    }

    /**
     * Name of the matched calendar, "" without bb; an "id=0" entry is shown as the internal
     * store's name.
     */
    private String Cat_Match() {
        if (bb==null)
            return "";

        String nam= screenshot.active() ? screenshot.GMAIL() : dat_arr.dEnt.Dat_Nam(bb.noMatchIndex);
        if (util_base.eq(nam,"id=0")) {nam=IntName();}
        return nam;
    }

    private String Cat_Acc() {
        String acc= dat_arr.dEnt.Dat_Acc(bb.noMatchIndex);
        acc= account.DecoTy(acc,Cat_Typ(),true);
        return acc;
    }

    private String Cat_Typ() {
        String t= dat_arr.dEnt.Dat_Typ(bb.noMatchIndex);
        return t;
    }


    /**
     * If the current match is missing or unusable, it picks the first in-use active account, or
     * -1. The label then depends on contacts/tasks versus others and on whether a match exists; it
     * adds the matched name and, for four-column entries, column 3 in parentheses.
     */
    private String AssignedAccount() {
        if (bb.noMatchIndex<0 || ! A_Use(bb.noMatchIndex)) {
            bb.noMatchIndex=-1;
            for(int i=0;i<bb.n();i++) {
                if (A_Use(i)) {bb.noMatchIndex=i;break;}
            }
        }
        boolean nm= bb.noMatchIndex>=0 && dat_arr.dEnt.withArr();

        int res=!isCT ? !nm ? R.string.srv_set_no_match   : R.string.srv_set_catmatch :
                        !nm ? R.string.srv_set_none       : R.string.srv_set_new;

        String s=util_base.RS(res);
        if (nm) {s+="\n"+Cat_Match();}
        if (nm && dat_arr.dEnt.colN()==4) {
            String c=dat_arr.dEnt.get(3,bb.noMatchIndex);
            if (! util_base.empty(c)) {s+="\n"+ util_base.Parans(c);}
        }
        return s;
    }

    private void setPad_std(View r) {
        util_base.setPadding(r,17,0,5,0);
    }
    private void Distance_std(LinearLayout l) {Distance(l,10);}

    /**
     * Builds the create/delete rows: a title, for calendars on older platforms a warning, a name
     * field with Create, and (for calendars or when u_cnt is at least 0) a calendar-name field
     * with Delete. The calendar field shows only for calendars; without that row there is no
     * Delete button to match. fDetail hides the detail rows.
     */
    private void AddEditCreateEntry(LinearLayout l,int u_cnt,boolean fDetail) {
        TEdit nm=acc_name;

        String tTit= util_base.RS(R.string.new_account);
        String t_create= util_base.RS(R.string.create);
        String t_delete= util_base.RS(R.string.delete);
        fAccCreDel=true;

        Distance_std(l);

        nm.vTitle=util.BlkView(this,tTit,14,213,30,true,false);

        setPad_std(nm.vTitle);
        l.addView(nm.vTitle);
        util_base.VisibleGone(nm.vTitle,fDetail);

        if (isEVT && ! custom.an22_plus()) {
            nm.vTitle2= util.BlkView(this,R.string.account_get_lost,14,308,55,false,false);

            setPad_std(nm.vTitle2);
            l.addView(nm.vTitle2);
            util_base.VisibleGone(nm.vTitle2,fDetail);
        }
        hor=util_base.LinLay_HOR(this);
        l.addView(hor);
        util_base.VisibleGone(hor,fDetail);

        nm.vGap1=new TextView(this); util_base.setLayout(nm.vGap1,12,0);
        hor.addView(nm.vGap1);

        int wEdit=196;
        nm.add_field(this,1,hor,setup.acc_nam,wEdit,true);

        nm.vDoit1=But(hor,t_create);
        util_base.v4.notDark(nm.vDoit1);

        if (isEVT || u_cnt>=0) {
            TextView vCal=util.BlkView(this,util_base.RS(R.string.calendar_name)+":",14,213,20,false,false);
            util_base.setH(vCal, util_base.getTxtSize(14)+4);

            setPad_std(vCal);
            l.addView(vCal);
            util_base.VisibleGone(vCal,fDetail && isEVT);

            hor=util_base.LinLay_HOR(this);
            l.addView(hor);
            util_base.VisibleGone(hor,fDetail);

            nm.vGap2=new TextView(this);  util_base.setLayout(nm.vGap2,12,0);
            hor.addView(nm.vGap2);

            nm.add_field(this,2,hor,setup.acc_cal,wEdit,true);
            util_base.Visible(nm.vField2,isEVT);
            util_base.Visible(nm.vDelBut2,isEVT);

            nm.vDoit2=But(hor,t_delete);
            util_base.v4.notDark(nm.vDoit2);
        }

        if ((isEVT || isTSK) && enabled.disp_colAcc) {
            hor = util_base.LinLay_HOR(this);
            l.addView(hor);

            // The colour label is 171 wide without details and 78 with them.
            int w_edit= !fDetail ? 171 : 78;
            util.acc_col_txtV=util.BlkView(this,util_base.RS(R.string.color)+":",12,w_edit,30,false,false);
            util_base.setPadding(util.acc_col_txtV,0,10,10,0);
            util_base.setGravity(util.acc_col_txtV,53);
            util_base.setColor(util.acc_col_txtV, util.ColorValue());

            hor.addView(util.acc_col_txtV);
            util_base.Clicker(this, util.acc_col_txtV);

            util.acc_col_edit=new TEdit(this,hor,setup.acc_col,130,false);
        }
    }

    private String RS_cat() {
        return util_base.RS(R.string.categories);
    }

    /**
     * Calendars get an arrow row for the categories screen; the switch and its spacer exist only
     * when e is set.
     */
    private void Categories(boolean e, boolean prof) {
        String s=isCT ? util_base.RS(R.string.categories_title) : "";

        if (isEVT) {cat_arrow=AddArrowEntry(cat,RS_cat(),e && prof);}
        cat_sw. add(this,fLa,s,e,e,prof,38, -1);
        util_base.VisibleGone(cat_sw.vTit,e);
        util_base.VisibleGone(cat_sw.vCnt,e);

        tDistC = !e ? null : Distance(5);
    }

    /**
     * Rebuilds the account section and returns whether provisioning reported a sync count. It
     * returns false early when there is no entry array, no entries on custom.an1X(), or no bb. It
     * records the original state for sv_ds and, unless a single active account hides it, adds the
     * no-match row, an account toggle per entry, an "others" row and the create/delete rows to
     * lDAI. It also builds the alternative refresh layout lRfr.
     */
    private boolean DispActiveInfo(int resTitle) {
        final String TAG= TAG_S("DispActiveInfo");

        int len= dat_arr.dEnt.cntN();

        boolean withA =dat_arr.dEnt.withArr();

        util_base.Log_t_BEGIN(TAG,util_base.Bo("withA", withA)+" "+util_base.Ass("len",len)+" / "+util_base.Bo("bb",bb)+" / "+fDS.acc_prep);
        if (! withA)  {return false;}
        if (len==0 && custom.an1X())      {return false;}
        if (bb==null) {return false;}
        // One slot for the no-match row, one per account and one for "others". Example: bb.n() 3
        // gives 5 slots, with accounts at 1..3 and others at 4.
        int bb_len=bb.n()+2;

        util_base.Log_t(TAG,util_base.Ass("bb_len",bb_len));

        sv_ds.orig_sw= new boolean[bb_len];
        sv_ds.orig_sw[0]=bb.noMatchSw;

        sv_ds.orig_vis= new boolean[bb_len];
        sv_ds.orig_vis[0]=bb.noMatchSw;

        sv_ds.orig_noMatchIndex=bb.noMatchIndex;

        sv_ds.orig_col = new int[bb_len];
        int nActive=0;

        // Snapshot slots are shifted by one so they line up with tTb.
        for(int i=0;i<len;i++) {
            boolean u = dat_arr.dEnt.Active(i,isEVT || isPI);
            boolean u_sql= bb.inUse(i);
            sv_ds.orig_sw [i+1]=u_sql;
            boolean v_sql= bb.isVis(i);
            sv_ds.orig_vis[i+1]=v_sql;

            if (u && u_sql) {nActive++;}
        }

        boolean seal=fDS.extras_seal_acc();
        INT i_sync= util_base.Int(-1);
        INT i_sealed= util_base.Int(-1);

        provisioning prov=null;
        if (seal) {prov= provisioning.Prov(fDS, null);}
        // sy_n is -1 without sealing or provisioning; 0 marks is_none, which disables change
        // comparison; any value of 0 or more makes the "others" row hidden.
        int sy_n= prov!=null ? prov.BelbeLor_Only(bb,i_sync,i_sealed) : -1;
        sv_ds.sealed_1 =i_sealed.i;
        sv_ds.is_none = sy_n==0;
        boolean others=sy_n>=0;

        util_base.Log_t(TAG,
           util_base.Bo("sealed", seal)+" / "+util_base.Ass("sy_n", sy_n)+" / "+util_base.Ass("index", i_sync)+" / "+util_base.Ass("sealed_1", sv_ds.sealed_1)
        );

        // A single active account shows no list; tTb stays null, so calc_cnt, ChkSw and onAccTit
        // then do nothing.
        if (! enabled.disp_1_Acc && len==1 && nActive==1) {return others;}
        tTb=new TToggle[bb_len];

        int tog_wid= isCT ? 70 : 60;

        lDAI=util_base.LinLay_VER_FW(this);
        fLa.addView(lDAI);

        // first line
        String assAc=AssignedAccount();
        boolean matched=bb.noMatchIndex>=0;

        if (isEVT) {AddChoiceEntry_Cat();}

        // This local row toggle shadows the field tCat selector and becomes tTb[0].
        TToggle tCat=TToggle.TT();

        tCat.isWide=isCT;
        tCat.add(this,lDAI,assAc,matched,matched,bb.noMatchSw,tog_wid,-1);

        util_base.VisibleGone(tCat.vTit,isCT);
        util_base.VisibleGone(tCat.vBut,false);
        tTb[0]=tCat;

        tDist= !isCT ? null : Distance(lDAI,10);
        tSep.Sep_Line(this,lDAI);
        // The categories section is shown when provisioning gave no count or more than one sync
        // account.
        VisibleCat(sy_n==-1 || sy_n>1);

        // second line till bottom
        TextView vTit= AccTitle(resTitle);
        lDAI.addView(vTit);

        int sHeigth_but=45;

        // Alternative layout with its own title and Refresh button; ResumeDS shows either it or
        // lDAI.
        lRfr=util_base.LinLay_VER_FW(this); fLa.addView(lRfr);
        TextView tit= AccTitle(resTitle);
        lRfr.addView(tit);

        LinearLayout h=util_base.LinLay_HOR(this);
        lRfr.addView(h);

        TextView p_x=new TextView(this); util_disp.setWH(p_x,12,0);
        h.addView(p_x);

        tRfr=util_disp.ButtonView(this);

        util_disp.setLayoutW(tRfr, 188);
        util_base.setTxt(tRfr, util_base.RS(R.string.refresh));
        util_base.setH  (tRfr, sHeigth_but);
        util_base.ButColorS(tRfr);

        util_base.Clicker(this, tRfr);
        h.addView(tRfr);

        int sep_spec=10;
        Sep_Line(lRfr,sep_spec,sep_spec);

        boolean btn_colorS= isCT || isPI || (isEVT && enabled.disp_colAcc) ;

        for(int i=0;i<len;i++) {
            // Column 2 equal to 1 marks the entry as synced; PI tasks always count as synced.
            boolean cSy=util_base.atoi(dat_arr.dEnt.get(2,i))==1 || isPI;
            boolean cOk= dat_arr.dEnt.Active(i,isEVT || isPI);

            String s_= actives.DatNm(dat_arr.dEnt,fDBn,i,i, cOk,screenshot.active(),0);
            String s= util_base.ReplaceAll(s_,"\n"," ");

            boolean useCol= false;
            int cCol= 0;

            // Contacts, calendars and PI tasks take the colour from the entries when there are
            // more than six columns.
            if ((isCON || isEVT || isPI) && dat_arr.dEnt.colN()>6) {
                cCol=dat_arr.dEnt.col(i);
                useCol=true;
            }

            // Task lists take their colour from bb; a list whose display text equals fCreNm ("name
            // (type)") receives the chosen colour once, after which fCreNm is cleared.
            if (isTSK && !isPI) {
                // new task list => assign the chosen color
                util_base.Log_x(TAG,util_base.Apo(s)+ " "+util_base.Apo(fCreNm));
                if (util_base.eq(s,fCreNm)) {bb.set_col(i,util.ColorValue()); fCreNm=null;}
                cCol=bb.col(i);
                util_base.Log_x(TAG, util_base.Ass("col",cCol)+" / "+util_base.Apo(setup.acc_col));
                useCol=true;
            }
            if (cCol==0) {cCol=bb.col(i);}

            boolean tCol= useCol && cSy && cCol!=0;
            boolean vis= bb.inUse(i);

            boolean vis2= bb.isVis(i);
            // With sealing, accounts that provisioning does not accept are shown unchecked and
            // their rows are hidden, except when screenshot mode forces them checked.
            boolean accOk= seal && provisioning.acc_ok(prov,bb.get_account(i),true);
            if (vis && seal && !accOk) {vis=false;}

            // Screenshot mode checks a single row: index 1 for contacts/tasks, index 0 otherwise.
            if (screenshot.active()) {
                if (isCT) {vis= i==1;}
                else {
                    vis= i==0;
                    if (vis) {cSy=true;}
                }
            }
            if (isEVT && screenshot.syncml()) {
                tCol=true; useCol=true; cCol=0xffff1900;
            }

            // Entries with an empty display text get no toggle, so their tTb slot stays null and
            // every loop skips it.
            if (!util_base.empty(s_)) {
                TToggle tag= TToggle.TT_tClick(btn_colorS);

                util_base.VisibleGone(tag.add_synvis(this,lDAI,s_,cSy,cOk,vis,vis2,isCON || isEVT || (isTSK && !isPI),sv_ds.sealed_1>=0,  55, -2),
                        vis || ! seal || accOk);

                if (useCol) {tag.col = cCol;}
                if (tCol)  {util_base.setColor(tag.vTit, cCol);}

                tTb[i+1]= tag;
            }
            // The colour snapshot is recorded for every entry, including those without a toggle.
            sv_ds.orig_col[i+1]=cCol;
        }

        // The "others" row is unchecked with its title and count hidden; it shows only when
        // provisioning gave no count, and a long click on it lists setup.acc_other.
        TToggle tag= TToggle.TT_tClick(btn_colorS);
        util_base.VisibleGone(tag.add_synvis(this,lDAI,util_base.RS(R.string.others),
            false,false,false,false,
            isTSK && !isPI,sv_ds.sealed_1>=0,55,-2), !others);

        util_base.VisibleGone2(tag.vTit,tag.vCnt,false);
        len++; foi =len;
        tTb[foi]=tag;

        // While duringCount is non-zero, calc_cnt does nothing; onCreate sets duringCount_brk if
        // it is already positive.
        if (isCT || isEVT || isPI) {
            enabled.duringCount++;
            util_base.Log_t(TAG,"duringCount: "+enabled.duringCount);
        }

        // Create/delete rows appear when setup.acc_cre is on, or when disp_creAcc is on without
        // oldC outside PI; details show unless sealed, or when ui_vis_credel allows them.
        if (setup.acc_cre || (enabled.disp_creAcc && ! enabled.oldC && ! isPI)) {
            AddEditCreateEntry(lDAI,sy_n,(! seal || fDS.ui_vis_credel()));
        }

        Sep_Line(lDAI,sep_spec,sep_spec);
        util_base.Log_t_END(TAG);

        return others;
    }

    /**
     * Refreshes the contacts account list, shares its array with dat_arr.dEnt, loads bb and forces
     * noMatchSw on before building the section.
     */
    protected boolean UpdateContactsInfo() {
        // init list
        fDS.ai.Update(fDS);
        dat_arr.dEnt.dA=fDS.accs.dA;

        bb = actives.LoadIt(uiapp.du,fDS);

        if (bb !=null) {bb.noMatchSw=true;}
        return DispActiveInfo(R.string.contacts_list);
    }

    /**
     * Stores column 0 of every entry as its calendar id in bb.
     */
    private void Assign_cIDs() {
        for (int i = 0, len=dat_arr.dEnt.cntN(); i < len; i++) {
            int c_ID = util_base.atoi(dat_arr.dEnt.get(0, i));
            bb.set_cID(i, c_ID);
        }
    }

    /**
     * Like UpdateContactsInfo, but also assigns calendar ids and adds the categories section
     * before the account list.
     */
    protected boolean UpdateCalendarInfo() {
        // init list
        fDS.ai.Update(fDS);
        dat_arr.dEnt.dA=fDS.accs.dA;

        bb =actives.LoadIt(uiapp.du,fDS);
        Assign_cIDs();


        boolean e= enabled.calCat_glob;  // section categories exists at all
        boolean prof= profile.calCat;     // section categories make sense
        Categories(e,prof);

        return DispActiveInfo(R.string.calendar_list);

    }

    /**
     * Does nothing without task groups. piAllTasks switches to the PI tasks datastore for loading
     * bb and clears isCT.
     */
    protected boolean UpdateTasksInfo(boolean piAllTasks) {
        if (! enabled.tasksGroups) {return false;}

        // init list
        fDS.ai.Update(fDS);
        dat_arr.dEnt.dA=fDS.accs.dA;

        isPI= piAllTasks ;
        if (isPI) {isCT=false;}

        bb =actives.LoadIt(uiapp.du,isPI ? datastore.ds_PI_TSK : fDS);

        return DispActiveInfo(R.string.tasks_list);
    }

    /**
     * Static so it can run for the activity given; it fills the path, calls DispInfo to build the
     * account section, and draws the icon. In screenshot mode it restores draw.D after set_bitmap.
     * It then takes sv_icon and sv_is_enabled as the baseline, so it must follow onCreate's
     * creation of srvP.
     */
    public static void SetupDS(Activity fA) {
        if (fA ==null) {return;}

        String rPath= fDS.srvP_LF(screenshot.active());
        int c= fDS.draw.D;

        ((settings_ds)fA).srvP.setTxt(rPath);
        ((settings_ds)fA).DispInfo();

        bw.set_bitmap(vIcon,fDS);

        if (screenshot.active()) {fDS.draw.D=c;}

        ((settings_ds)fA).sv_icon = fDS.draw.D;
        ((settings_ds)fA).sv_is_enabled= fDS.is_enabled;
    }

    // screen to values
    private boolean SaveIt() {
        // Unchanged screens only recount and write counts. Changed ones are saved through sv_ds;
        // actives and db_info are written when doit is set (PI uses 16 as dbN_ext). onClick_save
        // then decides between engine init and closing profiles, task counts are recomputed for
        // internal tasks, and counts are written to files. Every path returns true.
        final String TAG=TAG_S("SaveIt");
        boolean upd= ! sv_ds.is_same();

        util_base.Log_t_BEGIN(TAG,util_base.Bo("upd",upd));
        if (upd) {sv_ds.save();}
        // Runs before actives.SaveIt so the toggle colours copied into bb by calc_cnt are
        // included.
        calc_cnt();
        if (! upd) {actives.Cnt_Write(); return true;}

        int dbn= isPI ? 16 : fDBn;

        boolean doit= samePlugin && dat_arr.dEnt.withArr();

        util_base.Log_t(TAG,util_base.Bo("doit", doit)+" / "+util_base.Bo("samePlugin", samePlugin)+" / "+util_base.Ass("dbN", dbn)+" / "+util_base.Bo("isPI", isPI));
        if (doit) {
            util_base.Log_t(TAG,"actives.SaveIt "+util_base.Ass("fDBn",fDBn)+" / "+util_base.Ass("dbN",dbn)+" / "+util_base.Bo(isPI));
            actives.SaveIt(fDS);

            util_base.Log_t(TAG,"update");
            db_info info= db_info.fDBi[fDBn];
            info.dbN_ext= dbn;
            info.update();
            util_base.Log_t(TAG,"done");
        }

        boolean initEng=onClick_save();
        util_base.Log_t(TAG,util_base.Bo("initEng",initEng));

        util.UpdateProfile_DB();
        if (initEng) {
            uiapp.InitEngine();
            // After an engine init with a changed plugin for non-Astrid tasks, the list is loaded
            // again and the counts are reset to -1.
            if (! samePlugin  && isTSK && ! profile.astridTasks) {
                util_base.Log_t(TAG,"load again "+fDS.cN_cX());
                actives.LoadIt(uiapp.du,isPI ? datastore.ds_PI_TSK : fDS);
                fDS.cN=fDS.cX=-1;
            }
            profile.UpdateProfile();
        }
        else
            {profile.CloseProfiles();}

        // For internal tasks, cX and cN come from setup.std.TasksCnt for the current select mode.
        if (isTSK && !profile.extTasks()) {
            INT cNew= util_base.Int();
            fDS.cX = setup.std.TasksCnt(fDS.kSelectMode, cNew,util_base.Str());
            fDS.cN = cNew.i;

            fDS.disp_cN_cX(TAG+" toInternal");
        }

        if (fDS==datastore.ds_TSK) {
            util_base.VA_WriteL("cct.txt",fDS.cX,true);
        }
        if (fDS==datastore.ds_NOTES) {
            util_base.VA_WriteL("ccn.txt",fDS.cN,true);
        }
        actives.Cnt_Write();
        fDS.fld_doInit=true;

        util_base.Log_t_END(TAG,fDS.dbN+" / "+fDS.cN_cX());
        return true;
    }

    /**
     * Long click on a toggle title. A count view ends it; the "others" row (index above bb.n())
     * shows the other accounts; a running delete-all shows a wait message. Account rows set the
     * current account, title and colour and open ask_account: for tasks when task groups are on,
     * for calendars only when column 4 is at least 700, for others always. onLongClick ignores the
     * result.
     */
    private boolean onAccTit(View v) {
        if (tTb==null) {return false;}

        for(int i=0,len=tTb.length;i<len;i++) {
            TToggle tag=tTb[i];
            if(tag==null) {continue;}
            if (v==tag.vCnt)      {return false;}
            if (v==tag.vTit) {
                if(i>bb.n()) {
                    util_base.Log_t("onAccTit","SPECIAL: "+ util_base.n_(i));
                    util_base.Log_t("onAccTit",""+ util_base.Len(setup.acc_other));
                    String m=account.disp(setup.acc_other);
                    util_base.Log_t("onAccTit",m);
                    if (! util_base.empty(m)) {
                        new ok_finish(this,m);
                    }
                    return true;
                }

                if (enabled.DuringDelAll()) {
                    new ok_finish(this,R.string.del_wait);
                    return true;
                }

                if (i>0) {
                    boolean oa= isEVT && dat_arr.dEnt.colN()> 6;
                    util.fCurAcc = new account(dat_arr.dEnt, i-1, false,isEVT);
                    util_base.fCurTitle =util_base.getTxt(tag.vTit);
                    util_base.fCurColor =tag.col;

                    boolean ske= true;
                    if (isEVT) {
                        if (oa) {util.fCurCal  = util_base.atoi(dat_arr.dEnt.get(0,i-1));}
                        int acl= util_base.atoi(dat_arr.dEnt.get(4,i-1));
                        ske= acl>=700;
                    }
                    if (isTSK ? enabled.tasksGroups : ske) {
                    util_base.Log_t("onAccTit", "CLICK "+ util_base.n_(i)+" "+ util_base.fCurTitle+" "+util.fCurAcc.disp_name());
                    new ask_account(this,fDBn,tTb,util_base.fCurTitle,tag,util.ColorValue());
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Copies the account and (for calendars) calendar name fields into setup, trimmed by
     * CutSP_CoCLT, then recomputes and writes the counts; it runs on cancel, back, save and before
     * account actions.
     */
    private void SaveBack() {
        if (acc_name!=null) {
            setup.acc_nam=util_base.CutSP_CoCLT(acc_name.Edit_cut());
            if (isEVT) {setup.acc_cal=util_base.CutSP_CoCLT(util_base.getTxt_cut(acc_name.vField2));}
        }
        calc_cnt();
        actives.Cnt_Write();
    }

    /**
     * Skipped for another plugin, while duringCount is non-zero, or without toggles. With a sealed
     * account only that row's count and colour are used; otherwise checked rows' counts are summed
     * and account rows' colours are copied into bb. Example: rows 1 and 3 checked with counts 10
     * and 5 give cN 15, which also becomes cX for PI tasks.
     */
    private void calc_cnt() {
        if (! samePlugin) {return;}
        if (enabled.duringCount!=0)    {return;}

        int cnt=0;
        if (tTb==null) {return;}

        fDS.sealed_1.i= provisioning.sealed_1(fDS,bb,true,null);
        if (fDS.sealed_1.i>=0) {
            TToggle tag=tTb[fDS.sealed_1.i+1];

            if (tag!=null) {
                if (tag.nCnt>0) {cnt+=tag.nCnt;}
                if (fDS.sealed_1.i+1<=bb.n()) {bb.set_col(fDS.sealed_1.i,tag.col);}
            }
        }
        else
        for(int i=1,len=tTb.length;i<len;i++) {
            TToggle tag=tTb[i];

            if(tag==null) {continue;}
            if (tag.isChecked() && tag.nCnt>0) {cnt+=tag.nCnt;}
            if (i<=bb.n()) {
                bb.set_col(i - 1, tag.col);
            }
        }

        fDS.cN=cnt;
        if (isTSK && isPI) {fDS.cX=cnt;}

        util_base.Log_t("calc_cnt",util_base.Ass("ACTIVE cnt", cnt));
    }

    /**
     * Records the index of the toggle whose switch image (which is also updated) or button was
     * clicked, or -1; assign_local reads it.
     */
    public void ChkSw(View v) {
        tLast_i=-1;
        for(int i=0,len= util_base.Len(tTb);i<len;i++) {
            TToggle tag=tTb[i];

            if (tag == null) {continue;}

            if (v == tag.vIB) {
                tLast_i=i;
                tag.updChecked();
                break;
            }
            if (v == tag.vBut) {
                tLast_i=i;
                break;
            }
        }
    }

    /**
     * With more than one checked account, creates a group named after each checked account, except
     * the no-match target, that has none yet; the internal "id=0" account without a type is named
     * "internal" and given a null name. The last loop only logs each checked account's groups.
     */
    protected void AccExtend() {
        final String TAG= TAG_S("AccExtend");

        util_base.Log_t(TAG,"doit");

        int t= util_base.Len(tTb);
        int bLen= bb==null ? 0 : bb.n()+1;
        // Capping at bb.n()+1 keeps tTb[i+1] and bb slot i in range together.
        int b=util_base.Min(t,bLen);
        int n=0;
        util_base.Log_t(TAG,util_base.Ass("t",t)+" "+util_base.Ass("b",bLen)+" "+ util_base.len_(b));

        for(int i=0,len=b-1;i<len;i++) { // count the checked accounts
            boolean u= TToggle.isChecked(tTb[i + 1]);
            if (u) {
                n++;
                util_base.Log_t(TAG, util_base.ic_(i)+ util_base.Bo(u)+" "+bb.nam(i));
            }
        }
        if (bb!=null)
        util_base.Log_t(TAG, util_base.Ass("n",n)+" / "+util_base.Ass("noMatch",bb.noMatchIndex));
        if (n<=1) {return;}

        for(int i=0,len=b-1;i<len;i++) { // create non existing groups
            boolean u= TToggle.isChecked(tTb[i + 1]);
            if (u  && (bb.noMatchIndex<0 || bb.noMatchIndex !=i)) {
                String name= bb.nam(i);
                account acc= bb.get_account(i);
                if (acc.type==null && util_base.eq(acc.name,"id=0")) {name="internal"; acc.name=null;}
                dat_arr ok=new dat_arr();
                util_groups.Get_Groups(ok,acc);

                int no= dat_arr.cntN(ok);
                if (no<=0) {util_groups.CreateGroup(acc,name,"Account: "+ name);}
            }
        }
        for(int i=0,len=b-1;i<len;i++) { // debug only
            boolean u= TToggle.isChecked(tTb[i + 1]);
            if (u) {
                String name= bb.nam(i);
                account acc= bb.get_account(i);
                util_base.Log_t(TAG, "");
                util_base.Log_t(TAG, util_base.ic_(i)+ util_base.Bo(u)+" "+ name +" / "+acc.disp());
                dat_arr ok=new dat_arr();
                util_groups.Get_Groups(ok,acc);
                util_base.DispEntries(TAG,ok,true);
            }
        }
    } // AccExtend


    //
    // On*
    //
    @Override
    public void onClick(View v) {
        // The checks run in order: cancel, refresh, icon, category switch, subclass onClick_glob,
        // then toggle tracking via ChkSw and assign, count and title clicks, create/delete, save,
        // colour, and finally a refresh of the no-match row and selector.
        final String TAG =TAG_S("onClick");
        // Cancel keeps the typed names and counts through SaveBack but finishes without saving the
        // settings.
        if (v==findViewById(R.id.cancel)) {
             doEnd_glob(); SaveBack();
             menu_goto.AFinish(this);
            return;
        }

        // With unsaved changes the user is asked to save or discard before the screen is reopened.
        if (v==tRfr) {
            // screen must be refreshed
            util_base.Log_t(TAG,"do refresh");
            boolean upd= ! sv_ds.is_same();

            if (upd) {
                new ask_back_refresh(this);
            } else {
                DoRefresh(fromTasks);
            }
            return;
        }
        // EnabledAlways keeps the state true; only the preview changes until save_local.
        if (v==vIcon) {
            sv_is_enabled = !sv_is_enabled || fDS.EnabledAlways();
            util_base.Log_t(TAG, util_base.Bo(sv_is_enabled));
            bw.set_bitmap_tmp(vIcon, sv_icon, fSel(), sv_is_enabled);
            return;
        }

        // Categories
        if (v==cat_sw.vBut) {tCat.update_but();}

        onClick_glob(v,false);

        // A calendar categories-arrow click is handled only by onClick_glob.
        if (isEVT && v==cat.vImg) {return;}
        ChkSw(v);
        // Runs on every remaining click so bb mirrors the toggles before any comparison.
        sv_ds.assign();

        int len= util_base.Len(tTb);
        for(int i=0;i<len;i++) {
            TToggle tag=tTb[i];
            if(tag==null) {continue;}

            // A count click sets the current account for account rows and raises duringCount,
            // which makes calc_cnt skip.
            if (v==tag.vCnt) {
                if (i>0) {
                    util.fCurAcc = new account(dat_arr.dEnt, i-1);
                }
                util_base.Log_t(TAG,util.fCurAcc.disp());
                enabled.duringCount++;
                break;
            }
            // Title text splits at the newline: the second part, with its parentheses and angle
            // brackets removed, is the calendar's account name (falling back to the first part),
            // and the first part goes to the calendar field; other kinds use the first part as the
            // name. A non-zero row colour is copied into the colour field.
            if (v==tag.vTit) {
                if (acc_name!=null) {
                    String v1= util_base.getTxt(tag.vTit);
                    tokens st=new tokens(v1,"\n");
                    String aTy= st.NextStr();
                    String aNm= util_base.Peel_ABracks(util_base.Peel_Parans(st.NextStr()));

                    if (!isEVT) {aNm=aTy;}
                    if (isEVT && util_base.empty(aNm)) {aNm=aTy;}
                    TEdit.setTxt(acc_name,aNm);

                    if (isEVT) {util_base.setTxt(acc_name.vField2,aTy);}

                    if (tag.col != 0) {
                        setup.acc_col= util_base.HexStr_0x(tag.col);
                        util_base.setColor(util.acc_col_txtV, util.ColorValue());
                        TEdit.setTxt(util.acc_col_edit,setup.acc_col);
                    }
                }
                return;
            }
        } // for t_len


        // Names are saved first; calendars must pass category validation that excludes the current
        // one before AccountAsk opens the create or delete question.
        if (fAccCreDel) {
            boolean cre=v==acc_name.vDoit1,
                    del=v==acc_name.vDoit2;
            if (cre || del) {
                doEnd_glob();
                SaveBack();
                if (isEVT && ! CategoriesOK(bb,true)) {return;}

                if (cre)        {fCreateIt=true;  AccountAsk(R.string.creaccount_yes,R.string.creaccount_no); return;}
                else if (del)   {fCreateIt=false; AccountAsk(R.string.delaccount_cal_yes,R.string.delaccount_cal_no); return;}
            }
        }

        //
        if (v==util_base.V_(this, R.id.save)) {
            // Blocked by other_activities; the activity finishes only when SaveIt returns true.
            if (sv_ds.other_activities(this)) {return;}

            doEnd_glob();
            if (SaveIt()) {
                SaveBack();
                menu_goto.AFinish(this);
            }
            return;
        }

        // Opens the colour picker with the current colour field value.
        if (v==util.acc_col_txtV) {
            if (enabled.disp_colAcc) {setup.acc_col = util.acc_col_edit.Edit_cut();}
            int cCol= util.ColorValue();

            setup.std.PickColor(cCol,true);
            return;
        }

        // Any other click refreshes the assigned-account label and colour of row 0 for
        // contacts/tasks, and updates the selector.
        if (tTb!=null) {
            String assAc= AssignedAccount();

            if (isCT) {
                TToggle tag=tTb[0];
                tag.vTit.setText(assAc);
                util_disp.ActiveCol(tag.vTit, bb.noMatchIndex>=0);
                util_base.VisibleGone(tag.vBut, bb.noMatchIndex>=0 && ! isCT);
            }
            tCat.update_but();
        }
    }

    /**
     * The subclass sees it first; the calendar arrow is consumed; everything else goes to
     * onAccTit, and the click is always reported as handled.
     */
    @Override public boolean onLongClick(View v) {
        onClick_glob(v,true);
        if (isEVT && v==cat.vImg) {return true;}
        onAccTit(v);
        return true;
    }

    /**
     * Finishes, keeping the typed names and counts, only when AskIfChanged opened no dialog.
     */
    @Override public void onBackPressed(){
        util_base.Log_t_BEGIN(TAG_S("onBackPressed"));
        doEnd_glob();

        if (! AskIfChanged()) {
            SaveBack();
             menu_goto.AFinish(this);
        }
        util_base.Log_t_END(TAG_S("onBackPressed"));
    }

// onCreate
    private int wArrow() {
        // Title width for arrow rows: screen extension plus 208 plus the arrow width.
        return util_base.ExtDiff(this)+208+M_Arrow;
    }

    /**
     * Adds a row with a title and an arrow image that reports clicks and long clicks to this
     * activity; the image is stored in wEdit.vImg so onClick can recognise it.
     */
    private View AddArrowEntry(TEdit wEdit,String tit,boolean arrow) {
        LinearLayout h=util_base.LinLay_HOR(this);
        fLa.addView(h);

        wEdit.vTitle= util.BlkView(this,tit, 12, wArrow(), 35, false,false);
        h.addView(wEdit.vTitle);

        ImageButton im=new ImageButton(this);

        util_base.SetArrow(im,arrow);
        util_base.setLayout(im, 54,27);
        util_base.setPadding(im,20,0,0,0);
        util_base.Clicker(this, im);
        util_base.ClickerL(this,im);
        h.addView(im);
        wEdit.vImg=im;
        return h;
    }

    /**
     * Realigns an arrow row's title to the current width after a configuration change.
     */
    private void updateArrow(TEdit wEdit,String nam) {
        util.BlkAlign(wEdit.vTitle,nam,wArrow(),35,false,false);
    }

    /**
     * Fixed 94x42 bold button whose clicks go to onClick.
     */
    private Button But(LinearLayout hor,String t) {
        Button but = util_disp.ButtonView(this);
        util_base.setLayout(but, 94, 42);
        util_base.setBold(but);
        util_base.setColor(but,0xff0000ff);
        util_base.setTxt(but, t);
        util_base.ButColorS(but);
        util_base.Clicker(this, but);
        hor.addView(but);
        return but;
    }

    /**
     * Object.toString gives class name plus "@", so this is true only for the exact class
     * settings_accounts, not for a subclass of it.
     */
    private boolean cl_settings_account() {
        return util_base.SameBegin(""+this, "com.belbelor.android.settings_accounts@");
    }

    /**
     * Takes defaults from the first provisioned account: the name when usr_as_org is set and the
     * name is empty or equals setup.auth without "com."; the calendar name when empty or "cal1";
     * the colour when empty or still the default. Fields still empty then get the fixed defaults.
     */
    private void AccAssign() {
        String def_acc= setup.auth.replace("com.", "");

        list_account lAcc= provisioning.get_hd(provisioning.Prov(fDS,false, false,uiapp.du));
        if (lAcc!=null) {
            Iterator<account> it= lAcc.li.iterator();
            if (it.hasNext()) {
                account acc= it.next();
                if (profile.usr_as_org && (util_base.empty(setup.acc_nam) || util_base.eqIgnore(setup.acc_nam,def_acc))) {
                    setup.acc_nam=acc.name;
                }
                if (isEVT && (util_base.empty(setup.acc_cal) || util_base.eqIgnore(setup.acc_cal,"cal1"))) {
                    setup.acc_cal=acc.cNam;
                }
                if ((isEVT || isTSK) && acc.col!=0 && (util_base.empty(setup.acc_col) || util_base.eqIgnore(setup.acc_col,"0xff00833B"))) {
                    setup.acc_col=util_base.HexStr_0x(acc.col);
                }
            }
        }
        if (util_base.empty(setup.acc_nam)) {
            setup.acc_nam=def_acc;
        }
        if (util_base.empty(setup.acc_cal)) {
            setup.acc_cal="cal1";
        }
        if (util_base.empty(setup.acc_col)) {setup.acc_col= "0xff00833B"; }

        util_base.Log_t("AccAssign",util_base.Ass("duringCount",enabled.duringCount));
    }

    /**
     * Order matters: register as settings_ds_fA, read the extras, pick the datastore and kind
     * flags, fill account defaults, create sv_ds before any UI refers to it, build the layout, the
     * sync-mode chooser, the path field and the icon, then run SetupDS unless during.spinner is
     * set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String TAG= TAG_S("onCreate");
        keep_refresh=false;

        fClAcc= cl_settings_account();
        util_base.Log_t_BEGIN(TAG,util_base.Ass("fA_cnt",fA_cnt)+" / "+this+" / "+util_base.Bo(fClAcc));
        // bb and tTb are cleared so nothing from a previous instance is reused before DispInfo
        // reloads them.
        bb =null;
        util_base.settings_ds_fA=this;
        fA_cnt++;

        String extra= menu.BelbeLorExtra(this);
        fromTasks = util_base.eq(extra,datastore.ds_TSK.dsName);
        fromNotes = util_base.eq(extra,datastore.ds_NOTES.dsName);

        // The engine connection check is skipped when the screen was opened from tasks or notes.
        if (!fromTasks && !fromNotes) {main_util.CheckEngineConnected(this);}

        util_categories.bad_i= -1;
        util_categories.bad_j= -1;

        fDBn =DB_index();
        fDS = datastore.fDB[fDBn];
        isCON = fDS.isCON(); isEVT=fDS.isEVT(); isTSK=fDS.isTSK();
        isCT = isCON || isTSK;
        isPI = isTSK && profile.pi_Tasks;

        AccAssign();

        if (enabled.duringCount>0) {enabled.duringCount_brk=true;}
        tTb=null;

        sv_ds=new sv_ds_class();

        screenshot.prep(this);

        setContentView(R.layout.settings_ds);

        if (fClAcc) {
            vTitle = util_base.Title(this, util_base.RS(R.string.accounts), false, true, false);
        }
        else
            {vTitle= util_base.TitleDS(this,fDS);}

        fLa=util_base.LL_(this,R.id.ds_entry);
        util_base.ClickerCancel(this);
        util_base.ClickerSave  (this);

        // The entry array is cleared; Update*Info sets it again from fDS.accs.
        dat_arr.dEnt.dA=null;
        fAccCreDel=false;

        String srv_path=  fDS.srvP_LF(screenshot.active());
        sv_ds.fSM.AddChoiceEntry(this,fDS);

        util_base.VisibleGone(this,R.id.ds_common,!fClAcc);
        srvP=new TEdit(this, R.id.serverpath,srv_path, 290, true);

        // The path field and its label are hidden when is_enabledRemFix is set.
        util_base.VisibleGone(this,R.id.serverpath_txt, !fDS.is_enabledRemFix);
        util_base.VisibleGone(srvP.vBlk,                !fDS.is_enabledRemFix);

        Sep_Line(fLa,0,10);

        util.fCurAcc=new account();
        vIcon= util_base.V_(this,R.id.ds_icon);
        util_base.Clicker(this,vIcon);

        if (! during.spinner) {
            SetupDS(this);
        }
        util_base.Log_t_END(TAG);
    } // onCreate

    /**
     * A pending ds_CON.refresh makes keep_refresh sticky until DoRefresh clears it, and the
     * refresh layout then replaces the list. In screenshot mode, rows after the first mdy (3 for
     * contacts/tasks, 2 otherwise) up to the "others" row are hidden.
     */
    public static void ResumeDS(Activity fA,LinearLayout lDAI,LinearLayout lRfr) {
        final String TAG= TAG_S("ResumeDS");
        if (datastore.ds_CON.refresh) {keep_refresh=true;}

        util_base.Log_t_BEGIN(TAG, util_base.Bo("a",fA));
        util_base.Log_t(TAG,util_base.Bo("keep_refresh",keep_refresh));
        if (fA==null) {return;}

        util_base.VisibleGone(lDAI,!keep_refresh);
        util_base.VisibleGone(lRfr,keep_refresh);

        if (screenshot.active() && tTb!=null) {
            boolean cCT=fDS.isCON() || fDS.isTSK();
            int mdy= cCT ? 3 : 2;
            for(int i=mdy+1;i<foi;i++) {if (tTb[i]!=null) {util_base.VisibleGone(tTb[i].vBlk,false);}}
        }

        screenshot.start();

        util_base.Log_t_END(TAG);
    }

    /**
     * While during.spinner is set, resume skips ResumeDS just as onCreate skips SetupDS.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (during.spinner)  {return;}

        ResumeDS(this,lDAI,lRfr);
    }

    /**
     * Re-lays out widths for the current orientation, recomputes the sealed account, and updates
     * the toggles (row 0 only for contacts/tasks). A count view stays visible for account rows
     * other than the first and the last ("others") slot, or when its count is positive; the
     * subclass hook runs last.
     */
    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
        util_base.Log_t(TAG_C+".onConfigurationChanged","");

        util_base.setTitleW(this,vTitle);

	    srvP.update();
        cat_sw.update();
        acc_name.update();
        updateArrow(cat,RS_cat());
        tCat.update();

        fDS.sealed_1.i=provisioning.sealed_1(fDS,bb,true,null);
        int len=util_base.Len(tTb);
	    for (int i = 0; i < len; i++) {
            TToggle tt=tTb[i];
	        if(tt==null) {continue;}
            if (isCT || i>0)
                {tt.update(fDS.sealed_1.i>=0);}
            util_base.VisibleGone(tt.vCnt, (i>0 && i< len-1) || tt.nCnt>0);
        }
        if (util.acc_col_edit!=null) {util.acc_col_edit.update();}
        onConfigurationChanged();
    }

    /**
     * Only the last live instance clears the static activity and colour-view references.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        final String TAG= TAG_S("onDestroy");
        if (fA_cnt>1) {fA_cnt--;}
        else
            {fA_cnt=0; util_base.settings_ds_fA=null;
            util.acc_col_txtV=null;
            util.acc_col_edit=null;
        }
        util_base.Log_t_END(TAG,util_base.Bo("fA",util_base.settings_ds_fA)+" "+ util_base.Ass("cnt",fA_cnt));
    }

    protected abstract boolean onClick_save();
    /**
     * Receives both clicks and long clicks, with longClick telling them apart, before the base
     * handling runs.
     */
    protected abstract void onClick_glob(View v, boolean longClick);
} // class settings_ds
