/*
 * Translates a content URI into a table name and a WHERE clause through a supplied UriMatcher.
 * TableMatch stores the results in the tb, where and byID fields, which callers read after it
 * returns true.
 */
package com.belbelor.android;

import android.content.UriMatcher;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.belbelor.SDK_def;

class DB_V implements BelbeLor_DBDefs, SDK_def {

  UriMatcher fUM;
  String tb;
  String where;
  boolean byID;

  DB_V (UriMatcher um) {
    fUM = um; }

  /**
   * Joins conditions with AND. DatabaseUtils.appendValueToSql escapes and quotes the value, so a
   * String "7" is written as '7'.
   */
  private static void appendWhere(StringBuilder where, String column, String op, Object value) {
    if (where.length() > 0) where.append(" AND ");
    where.append(column);
    where.append(op);
    if (value != null) DatabaseUtils.appendValueToSql(where, value); }

  // Even codes address a single row by id, odd codes the whole table
  public boolean TableMatch (Uri uri, String sel) {
    byID = false;
    // Each even case falls through into the odd case below it, which sets the table; for example
    // code 4 gives table "accounts" with byID true. An unmatched URI returns false and leaves tb
    // and where unchanged.
    switch (fUM.match (uri)) {
      case 2: byID = true;
      case 1: tb = "providers";          break;
      case 4: byID = true;
      case 3: tb = "accounts";           break;
      case 6: byID = true;
      case 5: tb = "datastores";         break;
      case 8: byID = true;
      case 7: tb = "tasks";              break;
      case 10: byID = true;
      case 9: tb = "notes";              break;
      default: return (false); }
    StringBuilder sb = new StringBuilder ();
    // The caller's selection is wrapped in parentheses so its own OR clauses cannot escape the
    // added _id condition. For example, sel "a=1" with byID gives "(a=1) AND _id='7'" when the
    // second path segment is 7.
    if (sel != null && sel.length () > 0) sb.append ('(').append (sel).append (')');
    if (byID) appendWhere (sb, "_id", "=", uri.getPathSegments ().get (1));
    where = sb.toString ();
    return (true); }

  }
