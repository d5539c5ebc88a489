/*
 * A minimal clg_util subclass whose constructor wraps the datastore in a VAR_module with an empty
 * name and zero, then sets fCur from Query(). Every override here does nothing: get_elem has an
 * empty body and the others return 0.
 */
package com.belbelor.android;

import com.belbelor.ItemID;
import com.belbelor.VAR_module;
import com.belbelor.account;
import com.belbelor.datastore;

class ds_clg_mini extends clg_util {
    public ds_clg_mini(datastore dstore) {
        super(new VAR_module("", 0L, dstore));
        // Query() is called only after the super constructor has stored the VAR_module.
        fCur = Query();
    }

    @Override
    public int cmp_elems(account acc, HIF_elem e1, HIF_elem e2) {
        return 0;
    }

    @Override
    public int del_elem(account acc, HIF_elem elem) {
        return 0;
    }

    @Override
    public void get_elem(account acc, HIF_elem elem, int off) {
    }

    @Override
    public int tch_elem(account acc, HIF_elem elem) {
        return 0;
    }

    @Override
    public short DeleteFields(ItemID itemID) {
        return 0;
    }

    @Override
    public short ReadFields(ItemID itemID, boolean findOnly) {
        return 0;
    }

    @Override
    public short UpdateFields(ItemID itemID, boolean findOnly, boolean first) {
        return 0;
    }
}
