/*
 * Edits the connection settings of the current profile: server URL and user, passwords, WLAN, HTTP
 * auth, push, diagnosis switches, message size and SyncML version. onCreate fills the widgets from
 * profile, setup, stored files (iur.txt, ius.txt), app-config restrictions or screenshot mode, and
 * keeps the starting URL and user in url_sv and usr_sv. The inner sv_class fills chk's hooks:
 * assign_local reads the widgets, is_same_local compares them with profile and the starting
 * values, and save_local writes them back, hashing or encrypting the server password as needed.
 * Save, Cancel and Back run through other_activities and BadCred before SaveIt, which stores only
 * when something changed and then reinitialises engine and profile. util_base.settings_srv_fA
 * points to this activity from onCreate to onDestroy so inner classes and dialogs can reach it.
 */
package com.belbelor.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elrirex.R;
import com.belbelor.IdentifyAs;
import com.belbelor.MD5;
import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.actives;
import com.belbelor.android.choice.ask_back;
import com.belbelor.android.choice.base_choice;
import com.belbelor.android.choice.del_prov;
import com.belbelor.android.choice.ok_finish;
import com.belbelor.android.choice.ok_finish_Clicker;
import com.belbelor.android.choice.selector_entry;
import com.belbelor.chk;
import com.belbelor.custom;
import com.belbelor.datastore;
import com.belbelor.debug_calls;
import com.belbelor.during;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.list_STR;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.uiapp;

public class settings_srv
        extends Activity
        implements View.OnClickListener
{

    /**
     * True when the activity was started with the extra "PROV". It adds the calendar-name field
     * and its checks, makes Cancel remove the profile being created, and makes SaveIt copy the
     * database into the new calendar.
     */
    private boolean isProv;
    /**
     * Both flags start true and turn false when a restriction or screenshot mode fixes the value;
     * the edit field is then hidden, a blue read-only text is shown, and save_local skips writing
     * iur.txt or ius.txt.
     */
    private boolean urlEditable;
    private boolean usrEditable;
    /**
     * Starting URL and user, kept as the baseline for is_same_local and SameSrvCut; usr_sv went
     * through LF_Adapt, as Edit_Usr does, so both sides are compared in the same form.
     */
    private String url_sv;
    private String usr_sv;
    private static final String TAG_C = "settings_srv";
    /**
     * Builds a log tag from the class name, e.g. TAG_S("SaveIt") gives "settings_srv.SaveIt".
     */
    private static String TAG_S( String S ) { return TAG_C+"."+S; }

    /**
     * SyncML version index chosen on screen, held here until save; initSyncVers loads it from
     * profile and syncVers_choice.DoClick replaces it with the picked list index (0 automatic,
     * then 1.0, 1.1, 1.2 in list order).
     */
    private int lSyncMLVersion;

    /**
     * Created in onCreate before any widget; its fields are shared with bad_cred, ask_back_set_srv
     * and SaveIt.
     */
    private sv_class sv;

    /**
     * TEdit fields wrap edit texts; their vBlk view is what the visibility helpers show or hide as
     * a block.
     */
    private TEdit t_prf;
    private TEdit t_server_URL;
    private ToggleButton t_ssl;
    private ToggleButton t_md5;
    private ToggleButton t_wifi;
    private TEdit     t_wifi_nam;
    private TEdit     t_wifi_pwd;
    private ToggleButton t_transp;
    private TEdit t_transp_usr;
    private TEdit t_transp_pwd;
    private ToggleButton t_obsv;
    private ToggleButton t_push;
    private TEdit     t_push_phone;
    private TEdit     t_server_usr;
    private TEdit t_server_pwd;
    private TEdit t_server_cal;
    private ToggleButton t_log;
    private ToggleButton t_msg;
    private ToggleButton t_exo;
    private TEdit     t_sup;
    private EditText  t_flt;
    private EditText  t_mxm;

    /**
     * These toggles are built in onCreate and the init methods through util.ToggleV or ToggleVE,
     * which also apply their visibility condition.
     */
    private ToggleButton t_dln;
    private ToggleButton t_ads;
    private ToggleButton t_wfs;
    private ToggleButton t_leg;
    private ToggleButton t_dvi;
    private ToggleButton t_adi;
    private ToggleButton t_bao;
    private ToggleButton t_lam;
    private Button       t_del_prov;

    //-- helper methods -------------------------------------------------------

    private void ActiveWLAN( boolean on ) {
        // Labels and fields are switched together with the WLAN toggle; called with the stored
        // flag in onCreate and with the toggle state from onClick.
        util_base.VisibleGone(util_base.TV_( this, R.id.wifi_nam_txt), on );
        util_base.VisibleGone(t_wifi_nam.vBlk, on );
        util_base.VisibleGone(util_base.TV_( this, R.id.wifi_pwd_txt), on );
        util_base.VisibleGone(t_wifi_pwd.vBlk, on );
    }

    private void ActiveHttpAuth( boolean on ) {
        // Same pattern for the HTTP authentication user and password rows.
        util_base.VisibleGone(util_base.TV_( this, R.id.transp_usr_txt), on );
        util_base.VisibleGone(t_transp_usr.vBlk, on );
        util_base.VisibleGone(util_base.TV_( this, R.id.transp_pwd_txt), on );
        util_base.VisibleGone(t_transp_pwd.vBlk, on );
    }

    private void ActivePush( boolean on ) {
        // Besides onClick, onResume calls this with the stored push flag combined with
        // availability and SMS permission.
        util_base.VisibleGone(util_base.TV_( this, R.id.push_phone_txt), on );
        util_base.VisibleGone(t_push_phone.vBlk, on );
    }

    private boolean UniqueP() {
        // Reads the profile name into sv.pName and asks util.UniqueProfile about it; when it is
        // not unique the field is reset to that text and false stops the save.
        sv.pName = t_prf.Edit_Spec();
        boolean unique = util.UniqueProfile( util_base.settings_srv_fA, sv.pName, false );
        if ( ! unique ) t_prf.setTxt( sv.pName );
        return unique;
    }

    private boolean SaveIt() {
        // Returns true when the caller may close the screen. A duplicate name returns false at
        // once; be_aware may start a battery-optimisation request, and then the result is false so
        // the screen stays open even though the save ran.
        String MET = TAG_S("SaveIt");      util_base.Log_t_BEGIN( MET );
        if ( ! UniqueP() ) return false;
        boolean dSync_Conf = ! sv.be_aware( this );
        // Nothing is written when the screen matches the stored settings.
        if ( ! sv.is_same() ) {
            sv.save();
            // sv.serverCal must already be set (other_activities and assign_local both fill it)
            // because the old profile's data is copied into that calendar before pName_OLD is
            // cleared.
            if ( isProv ) {
                util.CopyDB( util.pName_OLD, sv.serverCal );
                util.pName_OLD = null;
            }
            // When the user options select ESDO, the events datastore sync mode is set to 1 before
            // the profile database is updated.
            if ( Cur_ESDO() ) datastore.ds_EVENTS.kSync_Mode = 1;
            util.UpdateProfile_DB();
            // A renamed profile needs profile.init and rewritten counters; the engine and profile
            // are refreshed in either case.
            if ( ! sv.eqP ) {
                profile.init( true );
                actives.Cnt_Write();
            }
            uiapp.InitEngine();
            profile.UpdateProfile();
        }
        util_base.Log_t_END( MET );
        return dSync_Conf;
    }

    //-- event methods --------------------------------------------------------

    @Override
    public void onClick(View view) {
        // Views are matched by identity against findViewById results and the stored toggles.
        // Cancel passes back=true, so only a running sync or a bad provisioning calendar can block
        // it.
        if ( view == findViewById(R.id.cancel)) {
            if ( sv.other_activities(true) ) return;
            // Cancelling provisioning drops the profile that was being created.
            if ( isProv ) {
                profile_del.RemoveCurrentProfile();
                util.pName_OLD = null;
            }
            menu_goto.AFinish( this );
        } else
        if ( view == findViewById(R.id.save)) {
            // Saving also needs a non-empty user and password. is_same() runs before BadCred,
            // whose checks read sv's fields; its result is not used here.
            if ( sv.other_activities(false) ) return;
            sv.is_same();
            if ( sv.BadCred() ) return;
            if ( SaveIt() ) menu_goto.AFinish( this );
        } else
        if ( view == t_wifi ) {
            ActiveWLAN( t_wifi.isChecked() );
        } else
        if ( view == t_transp ) {
            ActiveHttpAuth( t_transp.isChecked() );
        } else
        if ( view == t_push ) {
            ActivePush( t_push.isChecked() );
        } else
        if ( view == findViewById(R.id.push_on_txt)) {
            util_perm.BadPerm_SMS_recv( this );
        } else
        if ( view == t_bao ) {
            // The toggle shows the real system state, not the tap; when already exempt the system
            // settings page opens, otherwise an exemption is requested. onResume syncs the toggle
            // again.
            boolean on = util_base.v4.ignoreBattOpts();
            t_bao.setChecked( on );
            if ( on ) util_base.v4.IgnoreBattOptSettings( this );
            else      util_base.v4.RequestIgnoreBattOpts( this );
        } else
        if ( view == t_lam ) {
            // Switching large messages fills the size field: on gives 50000, off gives 20000,
            // which save_local turns into smallMessages true (20000 <= 20000) or false (50000).
            int n = t_lam.isChecked() ? 50000 : 20000;
            util_base.setTxt( t_mxm, "" + n );
        } else
        if ( view == t_del_prov ) {
            new del_prov( this, true );
        }

    }

    /**
     * Returns true when Back must not close the screen. A blocked other_activities returns true at
     * once. Otherwise changed and valid input opens a dialog that finishes later, invalid input
     * stays, and only unchanged valid input returns false.
     */
    private boolean AskWhenChanged() {
        util_base.Log_t_BEGIN( "AskWhenChanged" );
        boolean other = sv.other_activities(false);
        boolean unfinished = true;
        if ( ! other ) {
            boolean with_mask = ! sv.is_same();
            // When BadCred is true it shows its own dialog and UniqueP is not evaluated because of
            // the short-circuit.
            boolean bad = sv.BadCred() || ! UniqueP();
            if ( with_mask && ! bad ) {
                if ( isProv ) {
                    new ask_back_cre_del( this, sv );
                }
                else {
                    new ask_back_set_srv( this );
                }
            }
            if ( ! with_mask && ! bad ) unfinished = false;
        }
        util_base.Log_t_END( "AskWhenChanged", util_base.ok_( unfinished ) );
        return unfinished;
    }

    /**
     * Each helper reads the current user field, not sv, so results follow unsaved edits; Cur_RSA
     * feeds BadCred and save_local, Cur_ESDO feeds SaveIt.
     */
    private list_STR Cur_Opts() { return hidden.HiddenList( t_server_usr.Edit_Spec() ); }
    private boolean Cur_RSA()   { return hidden.Cur_RSA( t_server_usr.Edit_Spec() ); }
    private boolean Cur_ESDO()  { return hidden.Cur_ESDO( t_server_usr.Edit_Spec() ); }

    /**
     * Combines the user's option list with the trimmed URL into an IdentifyAs; its beeh flag
     * drives several visibility rules.
     */
    private IdentifyAs GetIdent() {
        String url = util_base.CutSP( t_server_URL.Edit_Spec(), true );
        IdentifyAs ident = new IdentifyAs();
        ident.assign( Cur_Opts(), url );
        return ident;
    }

    /**
     * False only while provisioning with an identity whose beeh flag is set; onCreate uses it to
     * show or hide the diagnosis and legacy switches.
     */
    public boolean VisibleSw() {
        return ( ! profile.isProvisioning || ! GetIdent().beeh );
    }

    private void initModel() {
        // The alternate-model switch appears only when the profile allows it, the identity is not
        // beeh and enabled.disp_model is set; ok_Model shows the resulting model on tap.
        boolean vis_af  = profile.ui_vis_alt_model() && ! GetIdent().beeh;
        t_adi = util.ToggleV( this, R.id.alt_android_id, R.id.alt_android_id_on, profile.useAltModel, vis_af && enabled.disp_model );
        String model = custom.AltModel();
        model = util_base.RTitle( R.string.alt_model, util_base.ApoD( model ) );
        util_base.setTxt( this, R.id.alt_android_id, model );
        util.setW_chk( this, R.id.alt_android_id, 14, 11 );
        new ok_Model( this, R.id.alt_android_id );
    }

    private void initDeviceID() {
        // The device-ID switch appears only in the EXT setup, outside provisioning, and when
        // enabled.disp_deviceID is set.
        boolean vis_dv  = setup.isEXT() && ! profile.isProvisioning;
        t_dvi = util.ToggleVE( this, R.id.alt_deviceid, R.id.alt_deviceid_on, profile.useAltDeviceID, vis_dv && enabled.disp_deviceID );
        new ok_DevID( this, R.id.alt_deviceid );
    }

    private void initMsgSize() {
        // A negative stored size hides both the switch and the value (e.g. -1), while assign_local
        // keeps -1 unchanged. The switch is on when small messages are off.
        boolean vis_mn = profile.maxMsgSize >= 0;
        t_lam = util.ToggleVE(this, R.id.srv_set_maxmsgsize_sw, R.id.srv_set_maxmsgsize_on, ! profile.smallMessages,      vis_mn && enabled.disp_largeMsg_sw );
        util_base.VisibleGoneE( this, R.id.mxmsgsize,                                                                    vis_mn && enabled.disp_maxmsgsize );
        util_base.setW( util_base.V_(   this, R.id.srv_set_maxmsgsize_txt), util_base.ExtDiff(this) + 190 );
        t_mxm = util_base.EV_( this, R.id.srv_set_maxmsgsize_val );
        util_base.setTxt( t_mxm, "" + profile.maxMsgSize );
    }

    private void initSyncVers() {
        // The version row appears only when both enabled.disp_syncversion and the profile allow
        // it; the button shows the label for the stored version, and syncVers_choice handles the
        // picker.
        util_base.VisibleGone2(this, R.id.srv_set_syncvers_txt, R.id.srv_set_syncvers, enabled.disp_syncversion && profile.ui_vis_syncmlvers() );
        util_base.setW( util_base.V_(   this, R.id.srv_set_syncvers_txt), util_base.ExtDiff(this) + 130 );
        lSyncMLVersion = profile.syncMLVersion;
        int n = util_base.SyncMLVersion( lSyncMLVersion );
        Button syncvers = util.SetButton( this, R.id.srv_set_syncvers, n );
        util_base.ButColorS( syncvers );
        new syncVers_choice( this, syncvers );
    }

    @Override
    public void onBackPressed() {
        // Closes only when AskWhenChanged reports done and no battery request was started;
        // otherwise the dialogs opened by AskWhenChanged decide whether to finish.
        boolean unfinished = AskWhenChanged();
        if ( unfinished || sv.be_aware( this ) ) return;
        menu_goto.AFinish( this );
    }

    private String setLockIcon() {
        // Picks the lock icon: a stored RSA value that is MD5 gives lock, one that is not gives
        // lock_bw; without RSA an MD5 password gives lock_red, otherwise lock_none. Returns the
        // RSA value when present, else the profile password, and onCreate stores it in
        // sv.serverPwd.
        String s = keystore_ops.get_kRSA( null );
        String p = profile.GetPwd();
        boolean is_rsa = ! util_base.empty( s );
        boolean is_md5 = false;
        if ( is_rsa )  is_md5 = MD5.is_md5( s );
        else        {  is_md5 = MD5.is_md5( s = p ); }
        int icon = is_rsa ? ( is_md5 ? R.drawable.lock : R.drawable.lock_bw ) :
                ( is_md5 ? R.drawable.lock_red : R.drawable.lock_none );
        util_base.setW( util_base.V_( this, R.id.srv_set_login ), util_base.BLK_ExtDiff(this)+50 );
        util_base.setImage( util_base.V_( this, R.id.lock ), icon );
        return s;
    }

    private String NewCal() {
        // Returns the first name made of the fixed prefix and a counter from 2 that is not among
        // util.GetCals; with suffixes 2 and 3 taken it returns suffix 4.
        list_STR cal_ID = util.GetCals( );
        int k = 2;
        while ( true ) {
            String s = "Oracle_"+k++;
            if ( ! cal_ID.fnd( s ) ) return s;
        }
    }

    //-- Checker --------------------------------------------------------------

    private class sv_class extends chk {

        /**
         * True when the profile name is unchanged, ignoring case; a rename triggers datastore
         * checks in save_local and profile.init in SaveIt.
         */
        boolean eqP;
        String  pName;
        String  serverURL;
        int syncMLVersion;
        boolean ignore_SSL;
        boolean sav_MD5Auth;
        boolean wifiOn;
        String wifiName;
        String wifiP_x;
        boolean useHttpAuth;
        String transpUsr;
        String transpP_x;
        boolean obsv;
        boolean push;
        String pushFilter;
        String serverUsr;
        String serverP_x;
        /**
         * Stored credential from setLockIcon; save_local falls back to it when the field has no
         * usable password, and bad_cred clears it.
         */
        String serverPwd;
        String serverCal;
        boolean logNext;
        boolean msgNext;
        boolean exotic;
        String  supportMail;
        String  sumFilter;
        boolean last_next;
        boolean active_ds;
        boolean warnForcedSlow;
        boolean legacy;
        boolean useAltModel;
        boolean useAltDeviceID;
        int     maxMsgSize;

        private boolean noBattOpt() {
            // True when custom.an60_plus() holds and the app is not yet exempt from battery
            // optimisation.
            return custom.an60_plus() && ! util_base.v4.ignoreBattOpts();
        }
        private boolean be_aware_cond() {
            // Requires timed sync on, a stored user that is empty or "x" or an empty stored
            // password, and no battery exemption.
            return profile.tsync.t_on
                    && ( empty( profile.serverUsr_cut ) || eq( profile.serverUsr_cut, "x" ) || empty( profile.serverP_x ) )
                    && noBattOpt();
        }
        private void be_aware_call( Activity fA ) {
            if ( noBattOpt() ) util_base.v4.RequestIgnoreBattOpts( fA );
        }
        private boolean be_aware( Activity fA ) {
            // Returns whether the condition held; when it did, the exemption request was already
            // started.
            boolean r = be_aware_cond();
            if ( r ) be_aware_call( fA );
            return r;
        }
        private boolean other_activities( boolean back ) {
            // Returns true to block the action after showing a message. Order: a running sync,
            // then (save only) a missing user or password, then in provisioning an empty or
            // already used calendar name.
            Activity fA = util_base.settings_srv_fA;
            if ( during.session() ) {
                util.DuringSync(fA); return true;
            }
            if ( ! back ) {
                if ( empty( hidden.HiddenCut( Edit_Usr() ) ) ) {
                    new ok_finish( fA, R.string.missing_srv_usr ); return true;
                }
                if ( empty( t_server_pwd.Edit_CLT() ) ) {
                    new ok_finish( fA, R.string.missing_srv_pwd ); return true;
                }
            }
            if ( ! isProv ) return false;
            // Sets serverCal as a side effect, which SaveIt later uses for CopyDB.
            serverCal = t_server_cal.Edit_Spec();
            if ( empty( serverCal ) ) {
                new ok_finish( fA, R.string.creaccount_cal_empty ); return true;
            }
            if ( ! CalOK( serverCal ) ) {
                String info = util_info.RTitleA( R.string.creaccount_cal_already, "", "", serverCal);
                new ok_finish( fA, info  ); return true;
            }
            Log_t( "other_activities", "*none*" );
            return false;
        }
        private String Edit_Usr() {
            // The user field may contain an attribute on a second line; LF_Adapt then CutSpec
            // produce the form compared with usr_sv.
            return CutSpec( LF_Adapt( t_server_usr.Edit_() ) );
        }
        @Override
        protected void assign_local() {
            pName = t_prf.Edit_Spec();
            eqP         = SDK_util.eqIgnore( pName, profile.pName );
            serverURL   = t_server_URL.Edit_Spec();
            serverURL   = CutSP( serverURL, true );
            if ( empty( serverURL ) ) serverURL = setup.defaultServerURL;
            syncMLVersion = lSyncMLVersion;
            ignore_SSL  = t_ssl.isChecked();
            sav_MD5Auth = t_md5.isChecked();
            wifiName    = t_wifi_nam.Edit_Spec();
            wifiOn      = t_wifi.isChecked() && ! empty( wifiName );
            wifiP_x     = t_wifi_pwd.Edit_CLT();
            // The unchanged mask stands for "keep the stored password", marked as "x" for
            // save_local.
            if ( SDK_util.eq( wifiP_x, "xxxxxxxxxx" ) ) wifiP_x = "x";
            serverUsr   = Edit_Usr();
            serverP_x   = t_server_pwd.Edit_CLT();
            if ( SDK_util.eq( serverP_x, "xxxxxxxxxx" ) ) serverP_x = "x";
            serverCal   = t_server_cal.Edit_Spec();
            useHttpAuth = t_transp.isChecked();
            transpUsr   = t_transp_usr.Edit_Spec();
            transpP_x   = t_transp_pwd.Edit_CLT();
            if ( SDK_util.eq( transpP_x, "xxxxxxxxxx" ) ) transpP_x = "x";
            obsv        = t_obsv.isChecked();

            pushFilter  = t_push_phone.Edit_Spec();
            push        = t_push.isChecked() && ! empty( pushFilter );

            logNext     = t_log.isChecked();
            msgNext     = t_msg.isChecked();
            exotic      = t_exo.isChecked();
            supportMail = t_sup.Edit_CLT();
            if ( enabled.sumFilterFlag ) {
                sumFilter = util.EditText_CutSP( t_flt );
            }
            last_next   = t_dln.isChecked();
            active_ds   = t_ads.isChecked();
            warnForcedSlow = t_wfs.isChecked();
            legacy      = t_leg.isChecked();
            useAltModel     = t_adi.isChecked();
            useAltDeviceID  = t_dvi.isChecked();

            // Size rule: 0 becomes 50000, -1 is kept, anything else is bounded by lim to
            // 5000..2000000, e.g. 1000 gives 5000 and 3000000 gives 2000000.
            int mxMsg   = atoi( util.EditText_CutSpec( t_mxm ) );
            if ( mxMsg == 0 ) mxMsg = 50000;
            if ( mxMsg == -1 )   maxMsgSize = mxMsg;
            else  maxMsgSize = lim(mxMsg, 5000, 2000000);
        }

        @Override
        protected boolean is_same_local() {
            // When the stored user began with a space and the edited one does not, the space is
            // put back; this changes serverUsr, which save_local later stores.
            if ( SameBegin( usr_sv, " " ) && ! SameBegin( serverUsr, " " ) ) serverUsr = " "+serverUsr;
            // Each eq labels the field it compares, but password fields get an empty label.
            // serverCal is compared with "", so any calendar name counts as a change; sumFilter
            // counts only when its flag is on.
            return eqP &&
                    eq( serverURL,   url_sv, "serverURL" ) &&
                    eq( syncMLVersion,profile.syncMLVersion,   "syncMLVersion" ) &&
                    eq( ignore_SSL,  profile.ignore_SSL,  "ignore_SSL" ) &&
                    eq( sav_MD5Auth, profile.sav_MD5Auth, "sav_MD5Auth" ) &&
                    eq( useHttpAuth, profile.useHttpAuth, "useHttpAuth" ) &&
                    eq( wifiOn, profile.wifiOn, "wifiOn" ) &&
                    eq( wifiName, profile.wifiName, "wifiName" ) &&
                    eq( wifiP_x, profile.wifiP_x, "" ) &&
                    eq( serverUsr,   usr_sv, "serverUsr" ) &&
                    eq( serverP_x,   profile.serverP_x,   "" ) &&
                    eq( serverCal,   "", "serverCal" ) &&
                    eq( transpUsr,   profile.transpUsr,   "transpUsr" ) &&
                    eq( transpP_x,   profile.transpP_x,   "" ) &&
                    eq( obsv,        profile.obsv,        "obsv" ) &&
                    eq( push,        profile.push,        "push" ) &&
                    eq( pushFilter,  profile.pushFilter,  "pushFilter" ) &&
                    eq( logNext,     profile.logNext,     "logNext" ) &&
                    eq( msgNext,     profile.msgNext,     "msgNext" ) &&
                    eq( exotic,      profile.exotic,      "exotic" ) &&
                    eq( supportMail, setup.supportMail, "supportMail" ) &&
                    ( ! enabled.sumFilterFlag || eq(  sumFilter,  enabled.sumFilter,        "sumFilter" ) ) &&
                    eq( last_next,   profile.is_last_next(),       "last_next" ) &&
                    eq( active_ds,   profile.is_active_ds(),       "active_ds" ) &&
                    eq( warnForcedSlow, profile.warnForcedSlow, "warnForcedSlow" ) &&
                    eq( legacy,       profile.legacy,       "legacy" ) &&
                    eq( useAltModel, profile.useAltModel,     "useAltModel" ) &&
                    eq( useAltDeviceID, profile.useAltDeviceID, "useAltDeviceID" ) &&
                    eq( maxMsgSize,  profile.maxMsgSize, "maxMsgSize" );
        }

        private boolean SameSrvCut() {
            // Compares user names after hidden.HiddenCut removes the options part, so editing only
            // options keeps the same account.
            return eq( hidden.HiddenCut( serverUsr ), hidden.HiddenCut( usr_sv ), "sCut" );
        }

        public boolean BadCred() {
            // Only runs when the password is kept ("x"). A stored MD5 credential with MD5 off
            // gives code 2, a changed account gives 1, and the RSA rule gives 3; later checks
            // overwrite earlier ones, so 3 wins over 1 and 1 over 2.
            int code = 0;
            boolean pc = eq( serverP_x, "x" );
            if ( pc ) {
                if ( MD5.is_md5( serverPwd ) ) {
                    if ( ! sav_MD5Auth )   code = 2;
                    if ( ! SameSrvCut() )  code = 1;
                }
                boolean rsa = Cur_RSA();
                // Code 3 is set when the current options ask no RSA and profile.chg_RSA(false)
                // reports a change of RSA mode.
                if ( ! rsa && profile.chg_RSA( rsa ) ) code = 3;
            }
            // Any code above zero opens the bad_cred dialog and blocks the save.
            if ( code > 0 ) new bad_cred( util_base.settings_srv_fA, code );
            return code > 0;
        }

        @Override
        protected void save_local() {
            // On rename, Check_A runs on the contacts, events, files and documents datastores with
            // the current profile id before the name changes.
            int s_id = profile.curProfile;
            if ( ! eqP ) {
                profile.Check_A( datastore.ds_CON, true, s_id );
                profile.Check_A( datastore.ds_EVENTS, false, s_id );
                profile.Check_A( datastore.ds_FILES, true, s_id );
                profile.Check_A( datastore.ds_DOC, true, s_id );
                profile.pName       = pName;
            }
            actives.SaveDS(true, false);
            // A changed account, judged on cut names, writes 1 to udi.txt.
            if ( ! SameSrvCut() ) VA_PWrite( "udi.txt", 1L );

            // In provisioning where the user acts as organisation, a new user clears the stored
            // account name and calendar.
            if ( profile.isProvisioning && profile.usr_as_org && ! eq(profile.serverUsr, serverUsr) ) {
                setup.acc_nam = "";
                setup.acc_cal = "";
            }
            profile.serverURL   = serverURL;
            if ( urlEditable ) VA_PWrite( "iur.txt", serverURL);
            profile.syncMLVersion = syncMLVersion;
            profile.ignore_SSL  = ignore_SSL;
            profile.sav_MD5Auth = sav_MD5Auth;
            profile.useHttpAuth = useHttpAuth;
            profile.obsv        = obsv;
            profile.push        = push;
            profile.pushFilter  = pushFilter;
            profile.wifiOn      = wifiOn;
            profile.wifiName    = wifiName;
            profile.wifiP_x     = wifiP_x;
            // A new WLAN password is RSA-encrypted when possible and the result is stored in both
            // wifiPwd and wifiP_x.
            if ( ! eq( profile.wifiP_x, "x" ) ) {
                profile.wifiPwd = profile.wifiP_x = keystore_ops.try_encrypt_RSA( wifiP_x, debug_calls.CONS );
            }

            // cred_set means a new password was typed. When the text is a bad password but not an
            // intentional empty one, the stored credential from setLockIcon is used instead.
            boolean cred_set = ! eq( serverP_x, "x" );
            boolean no_pwd   = profile.BadPwd( serverP_x );
            if ( no_pwd && ! profile.No_Pwd( serverP_x ) ) {
                serverP_x = serverPwd;
                no_pwd = profile.BadPwd( serverP_x );
            }
            boolean is_md5 = MD5.is_md5( serverP_x );
            // Hash only a real new plain password: MD5 mode on, not already MD5 and present.
            // b64_md5 combines the cut user name with it.
            boolean as_md5 = sav_MD5Auth && ! is_md5 && ! no_pwd;
            boolean as_rsa = Cur_RSA();
            boolean chg_rsa = profile.chg_RSA( as_rsa );
            String usr_nam = hidden.HiddenCut( serverUsr );
            String enc_pwd = "";
            if ( as_md5 ) serverP_x = MD5.b64_md5( usr_nam, serverP_x );
            // Re-encrypt on a new hash, new password or RSA mode change. When encryption yields
            // text the profile keeps only the mask and rsa.txt holds the cipher; otherwise rsa.txt
            // is written empty and the profile keeps the value.
            if ( as_md5 || cred_set || chg_rsa ) {
                if ( profile.use_RSA( as_rsa ) ) enc_pwd = keystore_ops.encrypt_RSA( serverP_x, debug_calls.CONS );
                if ( ! empty( enc_pwd ) ) serverP_x = "xxxxxxxxxx";
                VA_PWrite( "rsa.txt", enc_pwd);
            }
            profile.serverUsr   = serverUsr;
            // After storing, sv keeps only masks so later compares and saves see "keep stored".
            serverPwd           = "xxxxxxxxxx";
            if ( usrEditable ) VA_PWrite( "ius.txt", usr_nam );
            profile.serverP_x   = serverP_x;
            serverP_x           = "xxxxxxxxxx";

            profile.transpUsr   = transpUsr;
            profile.transpP_x   = transpP_x;
            transpP_x           = "xxxxxxxxxx";

            profile.logNext     = logNext;
            profile.msgNext     = msgNext;
            profile.exotic      = exotic;
            VA_Write( "sup.txt", setup.supportMail = supportMail );
            if ( enabled.sumFilterFlag ) {
                VA_Write( "flt.txt", enabled.sumFilter = sumFilter );
            }
            profile.set_last_next( last_next );
            profile.set_active_ds( active_ds );
            // The active-datastore value is written through both VA_WriteL and VA_PWrite.
            VA_WriteL( "ads.txt", profile.actives_v.i );
            VA_PWrite( "ads.txt", profile.actives_v.i );
            profile.warnForcedSlow = warnForcedSlow;
            profile.legacy          = legacy;

            profile.useAltModel         = useAltModel;
            profile.useAltDeviceID      = useAltDeviceID;
            profile.maxMsgSize          = maxMsgSize;
            // Threshold matches the switch: 20000 and -1 give small messages, 50000 does not.
            profile.smallMessages       = maxMsgSize <= 20000;

        }
    }

    private class bad_cred
            extends base_choice
    {
        public bad_cred( Activity fA, int code ) {
            // Code 1 (and any unknown code) names the user, 2 the MD5 mode, 3 the RSA mode.
            int text = R.string.srv_set_usr;
            switch ( code ) {
                case 2: text = R.string.srv_set_md5_mode; break;
                case 3: text = R.string.srv_set_rsa_mode; break;
            }
            String info = RTitle( R.string.invalid_pwd, RS( text ) );
            CharSequence[] choice = RSC( R.string.new_pwd, R.string.del_pwd );
            sel_call( fA, info, choice, 0, false );
        }
        @Override
        protected void DoClick( int which_idx ) {
            // Choice 0 (new password) needs no action beyond closing; choice 1 clears the stored
            // credential, the typed value and the field.
            switch ( which_idx ) {
                case 1:
                    sv.serverPwd = "";
                    sv.serverP_x = "";
                    t_server_pwd.setTxt( 1, "" );
                    break;
            }
        }
    }

    //-- choice classes -------------------------------------------------------

    class syncVers_choice
            extends selector_entry
    {
        public syncVers_choice( Activity fA0, Button syncvers ) {
            // Preselects the current index; the pick is held in lSyncMLVersion until save.
            fSel = lSyncMLVersion;
            CharSequence[] list = RSC(R.string.automatic, com.elrirex.R.string.syncml_1_0, com.elrirex.R.string.syncml_1_1, com.elrirex.R.string.syncml_1_2 );
            AddChoiceEntry( fA0, syncvers, R.string.sync_vers, list );
        }
        @Override
        protected void DoClick( int which_idx ) {
            super.DoClick( which_idx );
            lSyncMLVersion = which_idx;
        }
    }

    class ok_Model
            extends ok_finish_Clicker
    {
        public ok_Model( Activity fA0, int item ) {
            super( fA0, item, true );
        }
        @Override
        protected String getInfo() {
            // Uses the current toggle and identity, so the dialog reflects unsaved changes;
            // getSize returns 16 for the dialog.
            String model = custom.Model(
                    t_adi.isChecked(), GetIdent(), false );
            String info = RTitle( R.string.alt_model, ApoD( model ) );
            return info;
        }
        @Override
        protected int getSize() { return 16; }
    }

    class ok_DevID
            extends ok_finish_Clicker
    {
        public ok_DevID( Activity fA0, int item ) {
            super( fA0, item, true );
        }
        @Override
        protected String getInfo() {
            // Shows the device ID for the current toggle state.
            String id = Stable_DeviceID( 0, t_dvi.isChecked() );
            String info = RS( R.string.deviceid ) + ":\n" + id;
            return info;
        }
        @Override
        protected int getSize() { return 16; }
    }

    private class ask_back_set_srv
            extends ask_back
    {
        public ask_back_set_srv( Activity fA0 ) {
            // Hands sv to ask_back and routes its save to the activity's SaveIt through fA.
            super( fA0, sv );
        }
        @Override
        public boolean SaveIt() {
            return ((settings_srv)fA).SaveIt();
        }
    }

    class ask_back_cre_del
            extends base_choice
    {
        public ask_back_cre_del( Activity fA0, chk chg_holder ) {
            String note = RS( R.string.save_changes );
            // With hidden.CHGI on, the list of changed fields recorded in chg_holder.res is added
            // to the question.
            if ( hidden.CHGI && chg_holder != null && ! empty( chg_holder.res ) ) {
                note = note + "\nchg: " + STR.toStrN( chg_holder.res );
            }
            CharSequence[] choice = RSC(
                    R.string.creprofile_save, R.string.creprofile_no, R.string.cancel
            );
            sel_call( fA0, note, choice, 0, false );
        }

        public boolean SaveIt() {
            return ((settings_srv)fA).SaveIt();
        }

        @Override
        protected void DoClick( int which_idx ) {
            // Choice 1 deletes the profile being created, choice 0 saves; a failed save keeps the
            // screen open, and Cancel or any other index returns without finishing.
            boolean again = false;
            switch ( which_idx ) {
                case 1:
                    Log_t( "DoClick", "delete now" );
                    profile_del.RemoveCurrentProfile();
                    util.pName_OLD = null;
                    break;
                case 0:
                    again = ! SaveIt();
                    break;
                default:
                    return;
            }
            if ( ! again ) menu_goto.AFinish( fA, true);
        }
    }

    //-- service methods ------------------------------------------------------

    private boolean CalOK( String cal ) {
        // True when the name is not among the calendars returned by util.GetProvCals(false).
        list_STR cal_ID = util.GetProvCals( false );
        cal_ID.disp( "CalOK" );
        return ! cal_ID.fnd(  cal  );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String MET = TAG_S("onCreate");
        // Set first because sv's checks and dialogs read this reference.
        util_base.settings_srv_fA = this;

        // sv exists before any widget so onClick and the dialogs can use it.
        sv = new sv_class();
        isProv = util_base.eq( menu.BelbeLorExtra( this ), "PROV" );
        screenshot.prep( this );
        setContentView(R.layout.settings_srv);

        urlEditable = true;
        usrEditable = true;

        boolean mode_on = screenshot.normal();
        boolean active  = screenshot.active();

        String server_URL = null;
        String server_usr = null;
        String restr_url = null;
        String  restr_usr = null;
        // Screenshot mode takes the user from screenshot; in normal mode the URL comes from it
        // too, otherwise the profile URL is shown locked.
        if ( active ) {
            server_usr = screenshot.USR();
            if ( mode_on ) {
                server_URL = screenshot.URL();
            }
            else {
                restr_url = server_URL = profile.serverURL;
                urlEditable = false;
            }
        }
        else {
            // Outside screenshot mode a restriction wins; else iur.txt, seeded from the profile
            // URL when empty. The same rule applies to the user and ius.txt.
            restr_url = uiapp.fMain.getAppConfigRestriction( "serverURL" );
            server_URL = util_base.VA_PRead( "iur.txt" );
            if ( util_base.empty( server_URL ) ) {
                server_URL = profile.serverURL;
                util_base.VA_PWrite( "iur.txt", server_URL );
            }
            urlEditable = util_base.empty( restr_url );
            if ( ! urlEditable ) server_URL = restr_url;

            restr_usr = uiapp.fMain.getAppConfigRestriction( "serverUsr" );
            server_usr = util_base.VA_PRead( "ius.txt" );
            if ( util_base.empty( server_usr ) ) {
                server_usr = profile.serverUsr_cut;
                util_base.VA_PWrite( "ius.txt", server_usr );
            }
            usrEditable = util_base.empty( restr_usr );
            if ( ! usrEditable ) server_usr = restr_usr;
            String attr = profile.serverUsr_attr;
            util_base.Log_t( MET, util_base.Apo( server_usr )+" / "+ util_base.Apo( attr ) );
            while ( util_base.SameBegin( server_usr, "  " ) ) server_usr = util_base.SubStr( server_usr, 1 );
            server_usr = util_base.CutSP_E( server_usr );
            if ( ! util_base.empty( attr = util_base.CutSP_B( attr ) ) ) server_usr = server_usr+"\n "+attr;
        }

        url_sv = server_URL;
        usr_sv = util_base.LF_Adapt( server_usr );

        String pName = profile.pName;
        if ( mode_on ) pName = screenshot.PROF();
        boolean is_ign = util_base.v4.ignoreBattOpts();

        util_base.TitleW(     this );
        util_base.Clicker(    this, R.id.title );

        util_base.ClickerCancel(this );
        util_base.ClickerSave(  this );

        TextView t_disp_prf = util_base.TV_( this, R.id.srv_disp_profile );
        util_base.setTxt( t_disp_prf, pName );
        util_base.setColor( t_disp_prf, Color.BLUE );
        t_prf = new TEdit( this, R.id.srv_set_profile, pName );
        // While provisioning the name is shown read-only in blue instead of the edit field.
        util_base.VisibleGone( t_disp_prf, profile.isProvisioning );
        util_base.VisibleGone( t_prf.vBlk, ! profile.isProvisioning );

        util_base.VisibleGone( this, R.id.profile, setup.profiles_class != null );

        util_base.VisibleGone(this, R.id.srv_set_url_blk, ! isProv );
        util_base.VisibleGone2(this, R.id.srv_set_url_txt, R.id.srv_set_url, enabled.disp_serverURL );
        server_URL  = util_base.CutSP( server_URL);
        if ( util_base.empty( server_URL ) ) server_URL = "http://www.";
        t_server_URL   = new TEdit( this, R.id.srv_set_url, server_URL );
        TextView t_disp_URL = util_base.TV_( this, R.id.srv_disp_url );
        util_base.setTxt( t_disp_URL, restr_url );
        util_base.setColor( t_disp_URL, Color.BLUE );
        util_base.VisibleGone( t_server_URL.vBlk, urlEditable );
        util_base.VisibleGone( t_disp_URL, ! urlEditable );

        util_base.VisibleGone( this, R.id.ignore_ssl, enabled.disp_ignore_SSL && profile.ui_vis_ignore_SSL() );
        t_ssl   = util.Toggle( this, R.id.ignore_ssl_txt,   R.id.ignore_ssl_on,   profile.ignore_SSL    );
        t_wifi = util.Toggle( this, R.id.wifi_on_txt, R.id.wifi_on, profile.wifiOn );
        t_wifi_nam = new TEdit( this, R.id.wifi_name, profile.wifiName );
        t_wifi_pwd = new TEdit( this, R.id.wifi_pwd,  profile.Blind( profile.wifiPwd ) );
        t_wifi_pwd.asPwd( false );
        util_base.VisibleGone( this, R.id.srv_set_wlan_blk, hidden.WLAN && ! active );

        t_server_usr   = new TEdit( this, R.id.srv_set_usr, server_usr );
        TextView t_disp_usr = util_base.TV_( this, R.id.srv_disp_usr );
        util_base.setTxt( t_disp_usr, restr_usr );
        util_base.setColor( t_disp_usr, Color.BLUE );
        util_base.VisibleGone( t_server_usr.vBlk, usrEditable );
        util_base.VisibleGone( t_disp_usr,  ! usrEditable );
        // Must run before building the password field so sv.serverPwd holds the stored credential
        // for BadCred and save_local.
        sv.serverPwd   = setLockIcon();
        t_server_pwd   = new TEdit( this, R.id.srv_set_pwd, profile.Blind( profile.serverP_x ) );
        t_server_pwd.asPwd( false );
        util_base.VisibleGone(this, R.id.srv_set_md5, hidden.disp_MD5Auth && ! active );
        util_base.VisibleGone(this, R.id.srv_set_md5_on, hidden.disp_MD5Auth && ! active );
        t_md5   = util.Toggle(  this, R.id.srv_set_md5, R.id.srv_set_md5_on, profile.sav_MD5Auth );

        String cal = "";
        // Provisioning proposes an unused calendar name.
        if ( isProv ) cal = NewCal();
        t_server_cal  = new TEdit( this, R.id.srv_set_cal, cal );
        util_base.VisibleGone( this, R.id.srv_set_cal_gap, isProv );
        util_base.VisibleGone2( this, R.id.srv_set_cal_txt, R.id.srv_set_cal, isProv );
        util_base.VisibleGoneE( this, R.id.http_auth,     enabled.disp_http_auth && profile.ui_vis_http_auth() );
        t_transp  = util.Toggle(  this, R.id.http_auth_txt,    R.id.http_auth_on,    profile.useHttpAuth );
        t_transp_usr   = new TEdit( this, R.id.transp_usr, profile.transpUsr );
        t_transp_pwd   = new TEdit( this, R.id.transp_pwd, profile.Blind( profile.transpP_x ) );
        t_transp_pwd.asPwd( false );
        t_obsv = util.Toggle( this, R.id.obsv_on_txt,  R.id.obsv_on, profile.obsv );
        t_push   = util.Toggle( this, R.id.push_on_txt,  R.id.push_on,   profile.push   );
        t_push_phone   = new TEdit( this, R.id.push_phone, profile.pushFilter   );
        util_base.Clicker( this, R.id.push_on_txt );

        ActiveWLAN( profile.wifiOn );
        ActiveHttpAuth( profile.useHttpAuth );

        // SWITCH gates the diagnosis, support mail, filter and legacy rows; legacy starts on only
        // when it is also stored on.
        boolean SWITCH = VisibleSw();
        boolean SWITCH_l = SWITCH && profile.legacy;

        util_base.Log_t( MET, util_base.Bo( "vis_sw", SWITCH ) );

        util_base.VisibleGone( this, R.id.diagnosis, enabled.disp_diagnosis );
        util_base.VisibleGone( this, R.id.diagnosis_end, ( enabled.disp_diagnosis || enabled.disp_maxmsgsize ) && ! isProv );
        util_base.VisibleGone( this, R.id.srv_set_dac, profile.ui_vis_diag_title() );
        t_log = util.ToggleV( this, R.id.srv_set_lognext,  R.id.srv_set_lognext_on,  profile.logNext, SWITCH );
        t_msg = util.ToggleV( this, R.id.srv_set_msgnext,  R.id.srv_set_msgnext_on,  profile.msgNext,   enabled.disp_msg && SWITCH );
        t_exo  = util.ToggleV( this, R.id.srv_set_logexot, R.id.srv_set_logexot_on, profile.exotic, SWITCH );
        t_sup = new TEdit( this, R.id.srv_set_mail, setup.supportMail );
        t_sup.setHint( setup.supportMail_default );
        util_base.VisibleGone(this, R.id.srv_set_mail_blk, setup.supportMail_on && SWITCH );
        t_flt = util_base.EV_( this, R.id.srv_set_filter );
        t_flt.setText( enabled.sumFilter );
        util_base.VisibleGone( this, R.id.srv_set_filter_blk, enabled.sumFilterFlag && SWITCH );

        util_base.Log_t( MET, util_base.Bo( "ln", profile.is_last_next() )+" "+
                util_base.Bo( "ad", profile.is_active_ds() ) +" / "+
                profile.actives_v.i );
        // Last-next and active-datastore switches hide while provisioning if the profile marks
        // active datastores as visible.
        boolean vis_af = enabled.disp_active_ds_sw &&
                ( ! profile.isProvisioning || ! profile.is_visact_ds() );
        // The battery switch appears only when custom.an60_plus() holds and the permission is not
        // denied.
        boolean vis_bao = custom.an60_plus() && ! util_perm.Denied_battOpt();
        util_base.Log_t( MET, util_base.Bo( "isProv", isProv )+" / "+util_base.Bo( "vis_bao", vis_bao ) );

        t_dln  = util.ToggleVE( this, R.id.srv_set_last_next_txt,  R.id.srv_set_last_next_on,  profile.is_last_next(), vis_af  );
        t_ads = util.ToggleVE( this, R.id.srv_set_active_ds_txt, R.id.srv_set_active_ds_on, profile.is_active_ds(), vis_af  );
        t_wfs = util.ToggleV(  this, R.id.srv_set_forcedslow_txt, R.id.srv_set_forcedslow_on, profile.warnForcedSlow, ! isProv );
        // Its state comes from the system exemption, not from the profile.
        t_bao = util.ToggleV(  this, R.id.srv_set_battopt_txt,  R.id.srv_set_battopt_on,  is_ign, vis_bao );
        t_leg = util.ToggleV(  this, R.id.srv_set_legacy_txt,  R.id.srv_set_legacy_on,  SWITCH_l, SWITCH );
        initSyncVers();
        initModel();
        initDeviceID();
        initMsgSize();

        t_del_prov   = util_base.ClickerB( this, R.id.profile_del_prov );
        // del_prov handles the delete-provisioning row display.
        del_prov.DispProv( this, true );
        int w = util_base.ExtDiff(this)+130;
        util_base.setW( util_base.V_(   this, R.id.del_provisioning_txt), w );

    }

    @Override
    protected void onResume() {
        super.onResume();
        String MET = TAG_S("onResume");
        util_base.Log_t_BEGIN( MET );
        // Resynced on each return, e.g. after the system battery settings page opened from
        // onClick.
        if ( t_bao != null ) {
            boolean is_ign = util_base.v4.ignoreBattOpts();
            t_bao.setChecked( is_ign );
        }

        boolean withOBSV = setup.withOBSV();
        boolean withPUSH = setup.withPUSH();
        // Push is never offered when setup.playStore is set.
        withPUSH = withPUSH && ! setup.playStore;
        boolean sms_ok = ! util_perm.Denied_SMS_recv();
        util_base.Log_t( MET, util_base.Bo( "sms_ok", sms_ok ) );
        util_base.VisibleGone( this, R.id.observer,    withOBSV );
        util_base.VisibleGone( this, R.id.pushalerter, withPUSH );
        util_base.VisibleGone( this, R.id.op_line,     withOBSV || withPUSH );

        util_disp.ActiveCol( util_base.V_( this, R.id.push_on_txt ), sms_ok );
        util_base.VisibleGone( this, R.id.push_on, sms_ok);
        // Push fields follow the stored flag, availability and SMS permission, not the current
        // toggle state.
        ActivePush( profile.push && withPUSH && sms_ok );

        screenshot.start();
        util_base.Log_t_END( MET );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        util_base.Log_t( TAG_S("onDestroy"), "" );
        // Cleared so later callers find no destroyed activity.
        util_base.settings_srv_fA = null;
    }
}
