/*
 * Creates device accounts through AccountManager and reports whether the contacts of in-use
 * accounts are empty. CreateAccount queues a copy of the account in hd_acc and, unless an equal
 * one is already waiting, starts creation: at once when custom.userID is above 0, otherwise
 * through addAccount whose callback runs do_direct. do_direct creates the first queued account,
 * refreshes contacts, drains the queue entries matching it, creating a calendar for each that
 * names one, and clears matching prepared accounts in three datastores. datastore.ds_CON.refresh
 * stays true from the start of creation until do_direct ends.
 */
package com.belbelor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.belbelor.android.choice.ok_finish;
import com.belbelor.android.db_info;
import com.belbelor.android.util;
import com.belbelor.android.util_base;
import com.belbelor.android.util_perm;

class ContactsAccount implements interface_account, syerror {
    /**
     * Accounts waiting for creation; CreateAccount appends and do_direct removes the entries
     * matching the created account.
     */
    private list_account hd_acc=new list_account();
    private AccountManager am;
    private boolean cons=false;
    private datastore fDS;
    /**
     * Activity from the last CreateAccount; AccountManager and the error dialog use it.
     */
    private Activity fA;

    public ContactsAccount (datastore ds) {
        fDS = ds;
    }

    static private String TAG_S(String ptxt) {
        return util_base.TAG_Cl(ContactsAccount.class, ptxt);
    }

    @Override
    public void SetDebug(boolean val_) {
        cons = val_;
    }

    @Override
    public boolean IsEmpty() {
        Uri uri = util.CC_URI();
        return ChkEmpty (uri);
    }

    // true if no account in use has any entry
    public boolean ChkEmpty (Uri uri) {
        // With the permission denied the store counts as empty.
        if (util_perm.Denied(fDS))
            return true;
        String tag="ChkEmpty"; int cnt=0;
        Cursor cur;
        db_info DI = db_info.fDBi[fDS.dbN];
        // Builds DI's in-use index on first use, while aE is still null.
        if (DI.aE==null)
            DI.inUse_index(null);
        for (int i=0, iN=DI.d_len(); i<iN; i++) {
            // Only accounts in use both in DI and in this datastore's sepa_inUse are queried; a
            // null account is skipped.
            if (!DI.inUse(i) || !fDS.sepa_inUse(i))
                continue;

            account acc = DI.acc(i);
            if (acc==null)
                continue;
            acc.inUse = true;
            String sel = acc.sel();
            String[] selAr = null;
            cur = util_base.appResolver.query(uri, util_base.ID_PROJ, sel, selAr, null);
            cnt = 0;
            if (cur!=null) {
                cnt = cur.getCount();
                cur.close();
                util_base.Log_t(tag, util_base.nc_(i)+util_base.Ass("cnt", cnt)+" "+fDS.dsName);
            }
            // Stops at the first account with rows; true means each queried account gave 0 rows or
            // a null cursor.
            if (cnt>0)
                return false;
        }
        return true;
    }

    /**
     * Clears ds's prepared account only when it equals acc, then refreshes ds's accounts; a
     * different or absent one is left alone.
     */
    private void rem_prep(datastore ds, account acc) { 
        if (ds.acc_prep==null)
            return;
        boolean eq = account.eq(acc, ds.acc_prep);
        final String tag = "rem_prep";
        util_base.Log_t(tag, util_base.ok_(eq)+" "+ds.dsName);
        if (!eq)
            return;
        ds.acc_prep = null;
        ds.ai.Update (ds);
    }

    private void rem_preps (account acc) {
        rem_prep(datastore.ds_CON, acc);
        rem_prep(datastore.ds_EVENTS, acc);
        rem_prep(datastore.ds_TSK, acc);
    }

    /**
     * Creates the first queued account; any exception is shown in a dialog on fA, and refresh is
     * reset to false on every path.
     */
    private void do_direct() {
        final String tag = TAG_S("do_direct");
        try {
            // next account waiting for creation
            account acc = hd_acc.first_acc();
            util_base.Log_t(tag, util_base.Ass("acc", acc));
            if (acc==null)
                return;
            acc.type = account.Ty_2(acc.type);
            util_base.Log_t(tag, "Account "+acc.name+" / "+acc.type+" before create");
            Account newAcc = new Account (acc.name, acc.type);
            // newAc is false if the account could not be added, e.g. when it already exists; the
            // steps below run either way.
            boolean newAc = am.addAccountExplicitly (newAcc, null, null);
            util_base.Log_t(tag, "Account explicitly "+util_base.ok_(newAc));
            Update (datastore.ds_CON);
            if (datastore.ds_CON.Accessible()) {
                // show the account's contacts that are in no group
                ContentValues values = new ContentValues();
                values.put("account_name", acc.name);
                values.put("account_type", acc.type);
                values.put("ungrouped_visible", Integer.valueOf(1));
                util_base.appResolver.insert(ContactsContract.Settings.CONTENT_URI, values);
            }
            util_base.Log_t(tag, "Account "+acc.name+" / "+acc.type+" created");
            // The loop ends because each pass removes the entry it found; when none remains the
            // prepared accounts are cleared.
            for (;;) {
                account add_ac = hd_acc.fnd_account(acc, debug_calls.CONS);
                if (add_ac==null) {
                    rem_preps(acc);
                    util_base.Log_t(tag, "update done");
                    break;
                }
                if (!util_base.empty(add_ac.cNam)) {
                    util_base.Log_t(tag, "delayed calendar creation: "+util_base.Apo(add_ac.cNam));
                    // fDA false skips the lookup of an existing calendar, so CreateAccount inserts
                    // a new one.
                    datastore.ds_EVENTS.ai.CreateAccount (datastore.ds_EVENTS, add_ac, false, true, true);
                }
                hd_acc.remove(add_ac);
            }
        } catch(Exception x) {
                String msg = "Exception during account creation:\n"+debug_calls.stackTrace(x);
                util_base.Log_t(tag, msg);
                new ok_finish (fA, msg);
        }
        datastore.ds_CON.refresh = false;
    }

    /**
     * Returns 404 without a valid activity or account. The copy is queued even when an equal one
     * is already waiting; then acc0.prep is set and the pending run drains both entries.
     */
    @Override
    public short CreateAccount(datastore ds, account acc0, boolean fNeedDA,
                               boolean vis, boolean use) {
        String tag = TAG_S("CreateAccount");
        fA = util_base.validActivity();
        if (fA==null || acc0==null)
            return 404;
        account acc = new account (acc0);
        account found = hd_acc.fnd_account(acc, debug_calls.CONS);
        hd_acc.insert(acc);
        util_base.Log_t(tag, "create "+acc.disp_ext()+" "+util_base.Bo("fnd", found));
        if (found!=null) {
            acc0.prep = true;
            return 0;
        }
        String ty = account.Ty_2(acc.type);
        util_base.Log_t(tag, util_base.Apo("ty", ty));
        am = AccountManager.get(fA);
        // With userID above 0 the account is created at once; otherwise addAccount starts the
        // authenticator and the callback finishes the work.
        if (custom.userID > 0) {
            datastore.ds_CON.refresh = true;
            do_direct();
            util_base.Log_t(tag, "CreateAccount directly called");
            return 0;
        }
        AccountManagerCallback<Bundle> cb = new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> fut) {
                String tag = "run";
                util_base.Log_t(tag, "result "+fut);
                if (fut!=null) {
                    // fetch the result to surface exceptions of the account creation
                    try {
                        // getResult throws when the add was cancelled or failed; the error is only
                        // logged and do_direct still runs.
                        fut.getResult();
                    } catch(Exception x) {
                        String msg = "catch inner exception:\n"+debug_calls.stackTrace(x);
                        util_base.Log_t(tag, msg);
                    }
                }
                do_direct();
            }
        };
        am.addAccount (ty, "synthesis", null, null, fA, cb, null);

        // refresh stays true until do_direct finishes in the callback.
        datastore.ds_CON.refresh = true;
        util_base.Log_t(tag, "CreateAccount prepared");
        return 0;
    }

    @Override
    public void Update(datastore ds) {
        Update (ds, null, false);
    }

    @Override
    public void Update(datastore ds, account actp, boolean fIns) {
        String tag = TAG_S("Update");
        engine_glue du = uiapp.du;
        boolean fDBG=du.fDBG||cons;
        if (fDBG)
            du.DebugBlock(tag, util_base.Apo(ds.dsName)+" account", "", false, cons);
        // Reloads ds's account list through TAccount.GetAccounts, passing actp along.
        TAccount.GetAccounts (ds, actp, cons);
        if (fDBG)
            du.DebugEndBlock(tag, false, cons);
    }

    @Override
    public short DeleteAccount(datastore ds, account acc) {
        // Removes nothing and reports 0.
        return 0;
    }

    @Override
    public boolean HasAccounts() {
        return true;
    }

    @Override
    public void Rearrange(dat_inUse di) {
    }
}
