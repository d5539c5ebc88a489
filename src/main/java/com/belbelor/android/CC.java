/*
 * Constants for reading and writing Android contact data rows, which share generic columns named
 * data1, data2 and so on. A row's mimetype decides what each generic column means, so TEL, EMAIL,
 * NOTE, ORG, NICKNAME, WEB, EVENT, FN and ROW_ID all name data1. The same holds for TITLE and
 * STREET, which both name data4. Each item kind has three forms that are kept in step: a mimetype
 * string, a small N_ITEM_* number, and a display name. The N_ITEM and N_NAME arrays are indexed by
 * that number.
 */
package com.belbelor.android;

import com.belbelor.SDK_def;

public interface CC extends SDK_def {

  String MyDB = "cc_contacts";
  /**
   * A cursor queried with this projection returns its columns in this order, so position 0 is the
   * raw contact id and position 4 is the mimetype; code that reads by index depends on it.
   */
  String [] PROJ = new String [] {
    "raw_contact_id",
    "account_name",
    "account_type",
    "_id",
    "mimetype",
    "data1",
    "data2",
    "data3",
    "data4",
    "data5",
    "data6",
    "data7",
    "data8",
    "data9",
    "data10",
    "group_sourceid",
    "data15",
    "data14"
  };

  String [] PROJ_GROUP = new String [] {
    "_id",
    "account_name",
    "account_type",
    "title",
    "notes"
  };

  /**
   * Column names used in selections and when reading rows; the meaning of each dataN column
   * depends on the row's mimetype.
   */
  String RAW_ID = "raw_contact_id";
  String MIMETYPE = "mimetype";

  String TITLE = "data4";
  String SOURCE_ID = "group_sourceid";

  String ROW_ID = "data1";

  String TEL = "data1";
  String TEL_TYPE = "data2";
  String TEL_LABEL = "data3";

  String EMAIL = "data1";
  String EMAIL_TYPE = "data2";
  String EMAIL_LABEL = "data3";
  /**
   * Numeric type codes stored in the TYPE column (data2) of the matching mimetype's rows.
   */
  int Email_TYPE_HOME = 1;
  int Email_TYPE_WORK = 2;
  int Email_TYPE_OTHER = 3;
  int Email_TYPE_MOBILE = 4;

  String NOTE = "data1";

  String ORG = "data1";
  String ORG_TYPE = "data2";
  String ORG_LABEL = "data3";
  String DEPARTMENT = "data5";
  int Organization_TYPE_WORK = 1;
  int Organization_TYPE_OTHER = 2;

  String NICKNAME = "data1";

  String ADR_TYPE = "data2";
  String ADR_LABEL = "data3";
  String STREET = "data4";
  String POBOX = "data5";
  String NEIGHBORHOOD = "data6";
  String CITY = "data7";
  String REGION = "data8";
  String POSTCODE = "data9";
  String COUNTRY = "data10";
  int StructuredPostal_TYPE_HOME = 1;
  int StructuredPostal_TYPE_WORK = 2;
  int StructuredPostal_TYPE_OTHER = 3;

  String WEB = "data1";
  String WEB_TYPE = "data2";
  String WEB_LABEL = "data3";
  int Website_TYPE_HOMEPAGE = 1;
  int Website_TYPE_BLOG = 2;
  int Website_TYPE_PROFILE = 3;
  int Website_TYPE_HOME = 4;
  int Website_TYPE_WORK = 5;
  int Website_TYPE_FTP = 6;
  int Website_TYPE_OTHER = 7;

  String EVENT = "data1";
  String EVENT_TYPE = "data2";
  String EVENT_LABEL = "data3";
  int Event_TYPE_ANNIVERSARY = 1;
  int Event_TYPE_BIRTHDAY = 3;

  String FN = "data1";
  String N_FIRST = "data2";
  String N_LAST = "data3";
  String N_PREFIX = "data4";
  String N_MIDDLE = "data5";
  String N_SUFFIX = "data6";

  String PHOTO_FILE_ID = "data14";
  String PHOTO = "data15";

  /**
   * Sorts all rows of one raw contact together, then groups them by mimetype, then by row id, so a
   * reader can collect one contact's fields in a single forward pass.
   */
  String ORD = "raw_contact_id ASC, mimetype ASC, _id ASC";

  String
    ITEM_NONE = "<none>",
    ITEM_NAME = "vnd.android.cursor.item/name",
    ITEM_ORG = "vnd.android.cursor.item/organization",
    ITEM_PHONE = "vnd.android.cursor.item/phone_v2",
    ITEM_EMAIL = "vnd.android.cursor.item/email_v2",
    ITEM_NOTE = "vnd.android.cursor.item/note",
    ITEM_POSTAL = "vnd.android.cursor.item/postal-address_v2",
    ITEM_WEBSITE = "vnd.android.cursor.item/website",
    ITEM_NICKNAME = "vnd.android.cursor.item/nickname",
    ITEM_RELATION = "vnd.android.cursor.item/relation",
    ITEM_EVENT = "vnd.android.cursor.item/contact_event",
    ITEM_MEMBER = "vnd.android.cursor.item/group_membership",
    ITEM_PHOTO = "vnd.android.cursor.item/photo",
    ITEM_PHOTO_X = "vnd.android.cursor.item/photo_v1_extras",
    ITEM_MISC = "vnd.com.google.cursor.item/contact_misc",
    UNNAMED = "<unnamed>";

  /**
   * These numbers index both N_ITEM and N_NAME; MEMBER is 2 here even though ITEM_MEMBER is
   * declared later among the strings. Adding a kind means adding it at the same position in both
   * arrays.
   */
  int
    N_ITEM_NONE = 0,
    N_ITEM_NAME = 1,
    N_ITEM_MEMBER = 2,
    N_ITEM_ORG = 3,
    N_ITEM_PHONE = 4,
    N_ITEM_EMAIL = 5,
    N_ITEM_WEBSITE = 6,
    N_ITEM_POSTAL = 7,
    N_ITEM_PHOTO = 8,
    N_ITEM_PHOTO_X = 9,
    N_ITEM_NICKNAME = 10,
    N_ITEM_NOTE = 11,
    N_ITEM_RELATION = 12,
    N_ITEM_EVENT = 13,
    N_ITEM_MISC = 14;

  // Mime types indexed by the N_ITEM_* numbers
  String [] N_ITEM = {
    ITEM_NONE,
    ITEM_NAME,
    ITEM_MEMBER,
    ITEM_ORG,
    ITEM_PHONE,
    ITEM_EMAIL,
    ITEM_WEBSITE,
    ITEM_POSTAL,
    ITEM_PHOTO,
    ITEM_PHOTO_X,
    ITEM_NICKNAME,
    ITEM_NOTE,
    ITEM_RELATION,
    ITEM_EVENT,
    ITEM_MISC
  };

  /**
   * Label for each N_ITEM_* number; for example N_NAME[N_ITEM_PHONE] is "PHONE".
   */
  String [] N_NAME = {
    "NONE",
    "NAME",
    "MEMBER",
    "ORG",
    "PHONE",
    "EMAIL",
    "WEBSITE",
    "POSTAL",
    "PHOTO",
    "PHOTO_X",
    "NICKNAME",
    "NOTE",
    "RELATION",
    "EVENT",
    "MISC"
  };


}
