/*
 * Content provider whose operations do nothing. Queries, type lookups and inserts return null,
 * deletes and updates report 0 rows, and getUriForFile returns null for any file.
 */
package com.belbelor.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

public class FileProvider extends ContentProvider {
  @Override
  public boolean onCreate () { return true; }

  @Override
  public final Cursor query (Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }

  @Override
  public String getType (Uri uri) { return null; }

  @Override
  public final Uri insert (Uri uri, ContentValues values) { return null; }

  @Override
  public final int delete (Uri uri, String selection, String[] selectionArgs) { return 0; }

  @Override
  public final int update (Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }

  public static Uri getUriForFile (String name, File file) { return null; }
}
