/*
 * Counts the store as empty only when the clg_util query gives no rows, with a null cursor
 * counting as zero, and clg_util.fS_STR() also holds nothing.
 */
package com.belbelor;

import android.database.Cursor;

import com.belbelor.android.clg_util;

class ClgAccount extends ADefault {
    @Override
    public boolean IsEmpty () {
        int cnt=0;
        String ptxt = datastore.ds_CLG.dsName;
        Cursor cur = clg_util.Query();
        if (cur!=null) {
            cnt = cur.getCount();
            cur.close();
            Log_t("IsEmpty", Ass("cnt", cnt)+" "+ptxt);
        }
        if (cnt==0) {
            cnt=list_STR.size(clg_util.fS_STR());
            Log_t("IsEmpty", Ass("cnt", cnt)+" "+ptxt);
        }
        return cnt==0;
    }
}
