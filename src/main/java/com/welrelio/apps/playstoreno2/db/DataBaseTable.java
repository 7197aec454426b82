/*
 * Table names, column names and row caps shared by the code that creates, queries and trims the
 * two local tables.
 */
package com.welrelio.apps.playstoreno2.db;

import android.provider.BaseColumns;

public class DataBaseTable {

  /**
   * BaseColumns supplies _ID, the row key column. MAX_ITEMS is how many rows the helper's trim
   * keeps, newest first.
   */
  public static final class JobsTodayInfos implements BaseColumns {
    private JobsTodayInfos() {}

    public static final String TABLE_NAME = "jobstodayinfo";


    public static final String NUMBER_ID = "number_id";
    /**
     * Holds yyyy-MM-dd text, compared as strings.
     */
    public static final String DATE = "date";

    // section JobsTodayInfos
    public static final int MAX_ITEMS = 100;

  }

  public static final class PushMsgInfos implements BaseColumns {
    private PushMsgInfos() {}

    public static final String TABLE_NAME = "pushmsginfo";


    public static final String MESSAGE_TYPE = "message_type";
    public static final String MESSAGE = "message";
    public static final String SENDER = "sender";
    public static final String BBS_TABLE = "bbs_table";
    public static final String BBS_NUMBER = "bbs_number";
    /**
     * Holds epoch milliseconds stored as text.
     */
    public static final String DATE = "date";

    // section PushMsgInfos
    public static final int MAX_ITEMS = 500;

  }
}
