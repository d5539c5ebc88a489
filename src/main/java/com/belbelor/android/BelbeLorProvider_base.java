/*
 * Exposes five SQLite tables (providers, accounts, datastores, tasks, notes) through an Android
 * ContentProvider. init registers, for a given authority, a whole-table URI and a single-row URI
 * for each table in the shared UriMatcher. Each query, insert, update and delete wraps that
 * matcher in a fresh DB_V, lets TableMatch accept or reject the URI, and then runs against the
 * table and where clause DB_V exposes. The nested DatabaseHelper builds the full schema on first
 * creation and, on upgrade, either drops everything or adds the columns that later versions
 * introduced. Writes run inside a transaction and notify observers of the URI only when something
 * was inserted or changed.
 */
package com.belbelor.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.belbelor.SDK_def;
import com.belbelor.SDK_util;

public class BelbeLorProvider_base extends ContentProvider implements BelbeLor_DBDefs, SDK_def
{
	/**
	 * Prefix that is followed directly by a table name, so the trailing space is required.
	 */
	final private String DROP_IF = "DROP TABLE IF EXISTS ";

	private final String DATABASE_NAME = "dbname";
	/**
	 * Raising this makes the helper call onUpgrade on existing installs. Each new column needs
	 * both a step there, guarded by oldVersion < new value, and an entry in the matching Create
	 * method, so that fresh and upgraded databases end up with the same columns.
	 */
	private final int DATABASE_VERSION = 35;

	/**
	 * Created in onCreate; every query and write path gets its database from it, so none of them
	 * may run before onCreate.
	 */
	protected SQLiteOpenHelper mOpenHelper;

	/**
	 * Starts empty: until init is called every URI yields NO_MATCH.
	 */
	protected final UriMatcher mUrlMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Set only at the start of onUpgrade and read by AddColumn, so AddColumn works only on the
	 * database handed to the current upgrade.
	 */
	private SQLiteDatabase sqlDB;

	/**
	 * Appends the UriMatcher wildcard that matches one numeric path segment, e.g. "tasks" becomes
	 * "tasks/#".
	 */
	private String BY_ID(String _s_in) { return _s_in + "/#"; }

	/**
	 * Must run once with the provider's authority before requests arrive. Codes come in pairs per
	 * table: an odd code for the whole table and the next even code for one row by id, e.g. the
	 * path notes/7 matches code 10.
	 */
	public void init(final String What)
	{
		mUrlMatcher.addURI(What, "providers", 			1);			mUrlMatcher.addURI(What, BY_ID("providers"), 2);
		mUrlMatcher.addURI(What, "accounts", 			3);			mUrlMatcher.addURI(What, BY_ID("accounts"), 4);
		mUrlMatcher.addURI(What, "datastores", 			5);			mUrlMatcher.addURI(What, BY_ID("datastores"), 6);
		mUrlMatcher.addURI(What, "tasks", 				7);			mUrlMatcher.addURI(What, BY_ID("tasks"), 8);
		mUrlMatcher.addURI(What, "notes", 				9);			mUrlMatcher.addURI(What, BY_ID("notes"), 10);
	}

	//=========================================================================================
    private class DatabaseHelper extends SQLiteOpenHelper
    {
    	DatabaseHelper(Context context) { super(context, DATABASE_NAME, null, DATABASE_VERSION); }

    	/**
    	 * Every fragment ends with a comma so fragments can simply be concatenated; an INTEGER
    	 * PRIMARY KEY column is SQLite's rowid alias, so the id returned by insert equals this
    	 * _id.
    	 */
    	private String F_PRIM() { return "_id INTEGER PRIMARY KEY,"; }

    	private String F_INT(String s) { return s + " INTEGER,"; }

    	/**
    	 * LONG is not a SQLite type keyword; by SQLite's type-affinity rules such a column gets
    	 * NUMERIC affinity, which still stores whole numbers as integers.
    	 */
    	private String F_LONG(String s) { return s + " LONG,"; }

    	private String F_TEXT(String s) { return s + " TEXT,"; }

    	/**
    	 * F is a concatenation of fragments such as "name TEXT,"; the last fragment's trailing
    	 * comma has to be cut before the list is wrapped and the statement executed.
    	 */
    	private void CreateTable(SQLiteDatabase db, String T, String F) {
    		db.execSQL("CREATE TABLE " + T + " " + SDK_util.Parans(SDK_util.CutEnd(F, ",")) + ";"); }

    	private void CreateProviders(SQLiteDatabase db) {
    		CreateTable(db, "providers",
    				F_PRIM() +
    				F_TEXT("name") +
    				F_TEXT("fullname") +
    				F_TEXT("licensetext") +
    				F_TEXT("licensecode") +
    				F_TEXT("prefix") +
    				F_TEXT("download_path")
    		); 	}

    	private void CreateAccounts(SQLiteDatabase db) {
        	CreateTable(db, "accounts",
        			F_PRIM() +
        			F_INT("provider") +
        			F_TEXT("name") +
        			F_TEXT("serverurl") +
        			F_TEXT("username") +
        			F_TEXT("pw") +
        			F_INT("syncmlvers") +
        			F_INT("ignoressl") +
        			F_INT("legacymode") +
        			F_INT("altmodel") +
        			F_INT("oraclestatus") +
        			F_INT("maxmsgsize") +
        			F_INT("upd") +
        			F_INT("disp_active_ds") +
        			F_INT("autosync_mins") +
        			F_INT("autosync_low") +
        			F_INT("att_to_cli") +
        			F_INT("att_to_srv") +

        			F_INT("usr_as_org") +
        			F_INT("logging") +
        			F_INT("settings") +
        			F_INT("autosync_wkdays") +
        			F_INT("invisible") +
        			F_INT("profileflags") +
        			F_INT("transpflags") +

        			F_TEXT("wifi_ssid") +
        			F_TEXT("wifi_pwd")
        	); }

    	private void CreateDatastores(SQLiteDatabase db) {
        	CreateTable(db, "datastores",
        			F_PRIM() +
        			F_INT("account") +
        			F_TEXT("name") +
        			F_TEXT("serverpath") +
        			F_TEXT("aaccept") +
        			F_INT("enabled") +
        			F_INT("forceslow") +
        			F_INT("syncmode") +
        			F_INT("extras") +
        			F_INT("limit1") +
        			F_INT("limit2") +
        			F_TEXT("account_name") +
        			F_TEXT("account_type") +
        			F_TEXT("account_cal") +
        			F_INT("sealed") +
        			F_INT("account_color")
    	); }

    	private void CreateTasks(SQLiteDatabase db) {
        	CreateTable(db, "tasks",
        			F_PRIM() +
        			F_TEXT("title") +
        			F_TEXT("location") +
        			F_TEXT("description") +
        			F_LONG("due") +
        			F_TEXT("dueTimezone") +
        			F_LONG("start") +
        			F_TEXT("startTimezone")+
        			F_LONG("end") +
        			F_TEXT("endTimezone") +
        			F_INT("priority") +
        			F_INT("status") +
        			F_INT("visibility") +
        			F_TEXT("geoLat") +
        			F_TEXT("geoLong") +
        			F_TEXT("uid") +
        			F_TEXT("rrule") +
        			F_LONG("orig") +
        			F_TEXT("origTimezone") +
        			F_INT("alarmMinutes") +
        			F_TEXT("percentComplete") +
        			F_TEXT("categories") +
        			F_TEXT("account_name") +
        			F_TEXT("account_type") +
        			F_LONG("modified") +
        			F_INT("aID") +
        			F_INT("keep_no_group")
    	); }

    	private void CreateNotes(SQLiteDatabase db) {
        	CreateTable(db, "notes",
        			F_PRIM() +
        			F_TEXT("subject") +
        			F_TEXT("text") +
        			F_INT("aID") +
        			F_TEXT("account_name") +
        			F_TEXT("account_type") +
        			F_LONG("modified")
    	); }

		/**
		 * Runs only when no database exists yet, or after the full drop in onUpgrade, and always
		 * creates the current schema, so no upgrade steps need to follow it.
		 */
		@Override public void onCreate(SQLiteDatabase db) {
	    	CreateProviders(db);
	    	CreateAccounts(db);
	    	CreateDatastores(db);
	    	CreateTasks(db);
	    	CreateNotes(db);
		}

		/**
		 * Only logs the planned change; the actual ALTER happens in the AddColumn calls that
		 * follow.
		 */
		private void Alter(String TAG, String T, String F) {
			SDK_util.Log_t(TAG, "alter " + T + " table (add " + F + ")"); }

		private void AddColumn_T(String T, String F_) { AddColumn(T, F_, "TEXT"); }

		private void AddColumn_i(String T, String F_) { AddColumn(T, F_, "INTEGER"); }
		
		private void AddColumn_l(String T, String F_) { AddColumn(T, F_, "LONG"); }
		
		/**
		 * Uses sqlDB rather than a parameter, so it depends on onUpgrade having stored the
		 * database first. Any failure is logged and ignored, and the upgrade continues. One such
		 * failure is the duplicate-column error raised when tasks was just rebuilt at the current
		 * schema and a later step adds a column it already has.
		 */
		private void AddColumn(String T, String F_, String Field_) { 
			try {
				sqlDB.execSQL("ALTER TABLE " + T + " ADD COLUMN " + F_ + " " + Field_ + ";"); }
			catch(Exception e) { SDK_util.Log_t("AddColumn", SDK_util.Apo(F_) + " " + Field_ + " / " + e.getMessage()); }
		}

		/**
		 * Steps are cumulative: every block whose bound exceeds oldVersion runs, in ascending
		 * order, so upgrading from 20 adds the columns of the blocks bounded 21 through 35.
		 * newVersion is only logged.
		 */
		@Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			final String TAG = "onUpgrade";
			SDK_util.Log_t(TAG, oldVersion + " => " + newVersion);
			sqlDB = db;

			// Databases older than 3 lose all rows: every table is dropped and recreated, and the
			// return skips the column steps because the new tables already have every column.
			if(oldVersion < 3) { SDK_util.Log_t(TAG, "recreate all tables");
				db.execSQL(DROP_IF + "providers");
				db.execSQL(DROP_IF + "accounts");
				db.execSQL(DROP_IF + "datastores");
				db.execSQL(DROP_IF + "tasks");
				db.execSQL(DROP_IF + "notes");
				onCreate(db);
				return;
			}

			// The tasks table is dropped with its rows and rebuilt at the current schema; the later
			// steps still run for the other tables.
			if(oldVersion < 11) { SDK_util.Log_t(TAG, "recreate tasks table");
				db.execSQL(DROP_IF + "tasks");
				CreateTasks(db);
			}

			// Exactly 11 only: anything lower rebuilt tasks above, and anything higher already has uid.
			if(oldVersion == 11) { Alter(TAG, "tasks", "uid");
				AddColumn_T("tasks", "uid");
			}

			if(oldVersion < 13) { Alter(TAG, "tasks", "rrule, orig, origTimezone");
				AddColumn_T("tasks", "rrule");
				AddColumn_l("tasks", "orig");
				AddColumn_T("tasks", "origTimezone");
			}
			if(oldVersion < 14) { Alter(TAG, "tasks", "alarmMinutes");
				AddColumn_i("tasks", "alarmMinutes");
			}
			if(oldVersion < 15) { Alter(TAG, "tasks", "percentComplete, categories");
				AddColumn_T("tasks", "percentComplete");
				AddColumn_T("tasks", "categories");
			}
			if(oldVersion < 17) { Alter(TAG, "tasks", "account");
				AddColumn_T("tasks", "account_name");
				AddColumn_T("tasks", "account_type");
			}
			if(oldVersion < 18) { Alter(TAG, "notes", "aID, account");
				AddColumn_i("notes", "aID");
				AddColumn_T("notes", "account_name");
				AddColumn_T("notes", "account_type");
			}
			if(oldVersion < 19) { Alter(TAG, "tasks/notes", "modified");
				AddColumn_l("tasks", "modified");
				AddColumn_l("notes", "modified");
			}
			if(oldVersion < 20) { Alter(TAG, "tasks", "aID");
				AddColumn_i("tasks", "aID");
			}
			if(oldVersion < 21) { Alter(TAG, "providers", "license");
				AddColumn_T("providers", "licensetext");
				AddColumn_T("providers", "licensecode");
			}
			if(oldVersion < 23) { Alter(TAG, "accounts", "oraclestatus, maxmsgsize");
				AddColumn_i("accounts", "oraclestatus");
				AddColumn_i("accounts", "maxmsgsize");

				Alter(TAG, "datastores", "account");
				AddColumn_T("datastores", "account_name");
				AddColumn_T("datastores", "account_type");
				AddColumn_T("datastores", "account_cal");
			}
			if(oldVersion < 25) { Alter(TAG, "accounts", "upd");
				AddColumn_i("accounts", "upd");
			}
			if(oldVersion < 26) { Alter(TAG, "accounts", "disp_active_ds, autosync_mins");
				AddColumn_i("accounts", "disp_active_ds");
				AddColumn_i("accounts", "autosync_mins");
			}
			if(oldVersion < 27) { Alter(TAG, "datastores", "sealed");
				AddColumn_i("datastores", "sealed");
			}
			if(oldVersion < 28) { Alter(TAG, "accounts", "autosync_low, att_to_cli, att_to_srv");
				AddColumn_i("accounts", "autosync_low");
				AddColumn_i("accounts", "att_to_cli");
				AddColumn_i("accounts", "att_to_srv");

				Alter(TAG, "datastores", "account_color");
				AddColumn_i("datastores", "account_color");
			}
			if(oldVersion < 29) { Alter(TAG, "accounts", "usr_as_org, logging");
				AddColumn_i("accounts", "usr_as_org");
				AddColumn_i("accounts", "logging");
			}
			if(oldVersion < 30) { Alter(TAG, "providers", "prefix");
				AddColumn_T("providers", "prefix");
				Alter(TAG, "accounts", "settings");
				AddColumn_i("accounts", "settings");
			}
			if(oldVersion < 31) { Alter(TAG, "accounts", "autosync_wkdays, invisible");
				AddColumn_i("accounts", "autosync_wkdays");
				AddColumn_i("accounts", "invisible");
			}
			if(oldVersion < 32) { Alter(TAG, "providers", "download_path");
				AddColumn_T("providers", "download_path");
			}
			if(oldVersion < 33) { Alter(TAG, "accounts", "profileflags, transpflags");
				AddColumn_i("accounts", "profileflags");
				AddColumn_i("accounts", "transpflags");
			}
			if(oldVersion < 34) { Alter(TAG, "accounts", "wifi_ssid, wifi_pwd");
				AddColumn_T("accounts", "wifi_ssid");
				AddColumn_T("accounts", "wifi_pwd");
			}
			// Latest step; its bound equals DATABASE_VERSION, so the next schema change starts a
			// new block with the next bound.
			if(oldVersion < 35) { Alter(TAG, "tasks", "keep_no_group");
				AddColumn_i("tasks", "keep_no_group");
			}
		}

    }
    
	/**
	 * Only builds the helper; the database is opened or created lazily on the first
	 * getReadableDatabase or getWritableDatabase call, which is also when the helper's onCreate or
	 * onUpgrade runs.
	 */
	@Override public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	//-----------------------------------------------------------------------------------------------
	@Override public String getType(Uri uri) {
		// Every URI gets an empty type string; the call is only logged.
		SDK_util.Log_t("getType", util.url_(uri));
		return ""; }

    //-----------------------------------------------------------------------------------------------
   	private Cursor queryInternal(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
   	{
		// The caller's selection goes only into TableMatch, and the query uses DB_V's where
		// instead; selectionArgs are passed through unchanged.
		DB_V mUriMatcher = new DB_V(mUrlMatcher);
		if(!mUriMatcher.TableMatch(uri, selection)) return null;

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(mUriMatcher.tb);

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = null;

		try {
			// No grouping, having or limit. Any exception is logged and leaves c null, so callers
			// get null both for an unmatched URI and for a failed query.
			c = qb.query(db, projection, mUriMatcher.where, selectionArgs, null, null, sortOrder, null);

		} catch(Exception e) {
			SDK_util.Log_t("queryInternal", "catch query db: " + e.getMessage()); }

		return c;
	}

    //-----------------------------------------------------------------------------------------------
	@Override public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return queryInternal(uri, projection, selection, selectionArgs, sortOrder); }

	//-----------------------------------------------------------------------------------------------
    private Uri insertInternal(Uri uri, ContentValues initialValues)
	{
		Uri Result_ = null;
		DB_V mUriMatcher = new DB_V(mUrlMatcher);
		if(!mUriMatcher.TableMatch(uri, null)) return null;
		// Single-row URIs such as tasks/5 are refused; only whole-table URIs can add rows.
		if(mUriMatcher.byID) return null;

        // SQLiteOpenHelper returns its cached database here, the same one insert began its
        // transaction on, so this insert belongs to that transaction.
        SQLiteDatabase mDb = mOpenHelper.getWritableDatabase();

        // The nullColumnHack "name" is the column SQLite fills with NULL when initialValues is
        // empty.
        long rowID = mDb.insert(mUriMatcher.tb, "name", initialValues);

        // insert returns -1 on failure; a positive row id is appended to the request URI, e.g. id
        // 42 on notes gives notes/42.
        if (rowID > 0) {
            Result_ = Uri.withAppendedPath(uri, "" + rowID); }

        return Result_;
	}

	//-----------------------------------------------------------------------------------------------
    @Override public final Uri insert(Uri uri, ContentValues initialValues)
    {
		Uri Result_ = null;

		SQLiteDatabase db = mOpenHelper.getWritableDatabase(); // writable for changes
		db.beginTransaction();
		try {
			Result_ = insertInternal(uri, initialValues);
			// Marked successful even when insertInternal returned null; an exception skips this
			// line, so endTransaction rolls back instead.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

        // Observers hear of the change only after the transaction has ended and only when a row
        // was added; false keeps the change from requesting a network sync.
        if (Result_ != null) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }

        return Result_;
    }

	//-----------------------------------------------------------------------------------------------
	private int updateInternal(final Uri uri, final ContentValues values, final String selection, final String[] whereArgs)
	{ 
		DB_V mUriMatcher = new DB_V(mUrlMatcher);
		// An unmatched URI updates nothing and returns 0, which also suppresses the notification
		// in update.
		if(!mUriMatcher.TableMatch(uri, selection)) return 0;

		SQLiteDatabase mDb = mOpenHelper.getWritableDatabase();

		int rows = mDb.update(mUriMatcher.tb, values, mUriMatcher.where, whereArgs);

		return rows;

	}

	//-----------------------------------------------------------------------------------------------
	@Override public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { int rows = 0;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			rows = updateInternal(uri, values, selection, selectionArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null, false);
		}

		return rows;
	}

	//-----------------------------------------------------------------------------------------------
	private int deleteInternal(final Uri uri, final String selection_in, final String[] selectionArgs)
	{
		DB_V mUriMatcher = new DB_V(mUrlMatcher);
		// An unmatched URI deletes nothing and returns 0, so delete sends no notification.
		if(!mUriMatcher.TableMatch(uri, selection_in)) return 0;

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int rows = db.delete(mUriMatcher.tb, mUriMatcher.where, selectionArgs);

		return rows;
	}

	//-----------------------------------------------------------------------------------------------
	@Override public final int delete(Uri uri, String selection, String[] selectionArgs) {	int rows = 0;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			rows = deleteInternal(uri, selection, selectionArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null, false);
		}

		return rows;
	}


}
