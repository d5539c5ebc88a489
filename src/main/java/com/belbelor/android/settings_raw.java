/*
 * Settings page for DB index 5 that shows nothing, ignores clicks and never asks for a resync.
 */
package com.belbelor.android;

import android.view.View;

public class settings_raw extends settings_ds {
    protected int DB_index() { return(5); }

    protected boolean onClick_save() {
        return(false);
    }
    
    protected void onClick_glob(View v, boolean isDestroyed) { }

    protected void DispInfo() { }
}
