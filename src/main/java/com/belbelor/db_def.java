/*
 * Names of the providers, accounts and datastores tables, plus one column-name projection per
 * table (7, 27 and 16 columns, each starting with "_id"). The arrays fix the order in which a
 * query made with them returns columns, so a column's position equals its index in the array.
 * Interface members are implicitly public static final, so implementing or referencing db_def
 * gives access to them.
 */
package com.belbelor;

public interface db_def {

    // Table names
    String TABLE_PROVIDERS = "providers";            // Table name for Providers
    String TABLE_ACCOUNTS = "accounts";              // Table name for Accounts
    String TABLE_DATASTORES = "datastores";   // Table name for Datastores

    String[] Providers_PROJ = {
            "_id",
            "name",
            "fullname",
            "licensetext",
            "licensecode",
            "prefix",
            "download_path" };

    String[] Accounts_PROJ = {
             "_id",
             "provider",
             "name",
             "serverurl",
             "username",
             "pw",
             "syncmlvers",     // sync protocol version
             "ignoressl",
             "legacymode",
             "altmodel",
             "oraclestatus",
             "maxmsgsize",     // max message size
             "upd",
             "disp_active_ds",
             "autosync_mins",
             "autosync_low",
             "att_to_cli",
             "att_to_srv",
             "usr_as_org",
             "logging",
             "settings",
             "autosync_wkdays",
             "invisible",
             "profileflags",
             "transpflags",
             "wifi_ssid",
             "wifi_pwd" // Password
    } ;

    /**
     * Rows here carry an "account" column and also their own account_name, account_type,
     * account_cal and account_color columns.
     */
    String[ ] Datastores_PROJ = {
             "_id",
             "account",
             "name",
             "serverpath",
             "aaccept",
             "enabled",
             "forceslow",
             "syncmode",
             "extras",
             "limit1" ,
             "limit2",
             "account_name",
             "account_type",
             "account_cal",
             "sealed",
             "account_color"
    };
}
