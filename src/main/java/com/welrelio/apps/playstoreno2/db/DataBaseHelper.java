/*
 * Manages a local SQLite file with two tables: number ids stamped with the day they were last
 * added, and received push messages. Every read and write uses the shared PlayStoreApplication.db
 * handle rather than this helper's own getters. When that handle is null or closed, writes do
 * nothing and reads return an empty list or null, so the handle must be opened first. Each add
 * call ends by trimming its table to the newest MAX_ITEMS rows by date, and push rows are turned
 * into objects by PushMsgInfo.fromList.
 */
package com.welrelio.apps.playstoreno2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.welrelio.apps.playstoreno2.PlayStoreApplication;
import com.welrelio.apps.playstoreno2.common.DMCLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DataBaseHelper extends SQLiteOpenHelper {
  private static final String TAG = "DataBaseHelper";


  // 데이터베이스를 업데이트하게 되면 onUpgrade에서 참조할 버전 정보.
  // 이 정수가 올라가면 onUpgrade 메서드가 호출된다.
  private static final int DATABASE_VERSION = 1;

  private static DataBaseHelper mInstance = null;

  /**
   * Lazily creates one shared helper, and only the first Context passed is used. The inner null
   * check under the class lock stops two threads that both saw null from each building a helper.
   */
  public static DataBaseHelper getInstance(Context context) {
    if (mInstance == null) {
      synchronized (DataBaseHelper.class) {
        if (mInstance == null) mInstance = new DataBaseHelper(context);
      }
    }

    return mInstance;
  }

  private DataBaseHelper(Context context) {
    super(context, "QueenAlba.db", null, DATABASE_VERSION);
  }


  @Override
  public void onCreate(final SQLiteDatabase database) {
    DMCLog.v(null, "DataBaseHelper", "onCreate()");

    // Both create statements use IF NOT EXISTS, so onUpgrade can reuse onCreate without failing on
    // a table that still exists.
    createJobsTodayInfoTable(database);
    createPushMsgInfoTable(database);
  }

  @Override
  public void onUpgrade(final SQLiteDatabase database, int oldVersion, int newVersion) {
    DMCLog.v(null, "DataBaseHelper", "DataBaseHelper.onUpgrade() oldVersion : " + oldVersion + ", newVersion : " + newVersion);

    // Only jobstodayinfo is dropped and rebuilt, losing its rows. pushmsginfo keeps its rows and
    // its old schema, because onCreate skips tables that already exist.
    database.execSQL("DROP TABLE IF EXISTS jobstodayinfo");

    onCreate(database);
  }


  public ArrayList<String> getJobsTodayInfo() {
    final SQLiteDatabase db = PlayStoreApplication.db;
    ArrayList<String> model = new ArrayList<String>();

    if (db == null || !db.isOpen()) {
      return model;
    }

    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
    builder.setTables(DataBaseTable.JobsTodayInfos.TABLE_NAME);

    // A null projection returns every column in schema order. Dates are zero-padded yyyy-MM-dd
    // text, so ascending string order puts the oldest day first.
    final Cursor cursor = builder.query(db,
        null,
        null,
        null,
        null,
        null,
        DataBaseTable.JobsTodayInfos.DATE + " COLLATE LOCALIZED ASC");

    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          do {
            // Index 2 is number_id, given the column order _id, date, number_id set by
            // createJobsTodayInfoTable; reordering that schema changes what this reads.
            model.add(cursor.getString(2));
          } while (cursor.moveToNext());
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }

    return model;
  }

  public ArrayList<PushMsgInfo> getPushMsgInfo() {
    final SQLiteDatabase db = PlayStoreApplication.db;
    // Stays null when the handle is missing or closed, so callers get null here rather than the
    // empty list that getJobsTodayInfo returns.
    ArrayList<PushMsgInfo> model = null;

    if (db == null || !db.isOpen()) {
      return model;
    }

    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
    builder.setTables(DataBaseTable.PushMsgInfos.TABLE_NAME);

    final Cursor cursor = builder.query(
        db, null, null, null, null, null, DataBaseTable.PushMsgInfos.DATE + " COLLATE LOCALIZED DESC");

    // fromList reads and closes the cursor, converting each stored millisecond date into display
    // text.
    model = PushMsgInfo.fromList(cursor);

    return model;
  }

  /**
   * Upserts by number_id: a new id gets a row dated today, and an existing id has its date moved
   * to today. A null id builds number_id=NULL, which matches no row in SQL, so each null call
   * inserts another row.
   */
  public void addJobsTodayInfo(final String numberId) {
    final SQLiteDatabase db = PlayStoreApplication.db;

    if (db == null || !db.isOpen()) {
      return;
    }

    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
    builder.setTables(DataBaseTable.JobsTodayInfos.TABLE_NAME);
    // sqlEscapeString wraps the id in quotes and doubles any single quotes, so the id goes into
    // the clause as one string literal.
    builder.appendWhere(DataBaseTable.JobsTodayInfos.NUMBER_ID + "="
        + (numberId == null ? "NULL" : DatabaseUtils.sqlEscapeString(numberId)));

    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    Calendar today = Calendar.getInstance();
    String sToday = format.format(today.getTime());

    Cursor cursor = builder.query(
        db,
        null,
        null,
        null,
        null,
        null,
        null);

    if (cursor != null) {
      try {

        // A count of 0 means no row holds this id yet; otherwise every row with it is updated, so
        // duplicate rows all get today's date.
        if (cursor.getCount() == 0) {
          db.beginTransaction();
          try {
            ContentValues cv = new ContentValues();

            cv.put(DataBaseTable.JobsTodayInfos.NUMBER_ID, numberId);
            cv.put(DataBaseTable.JobsTodayInfos.DATE, sToday);

            db.insert(DataBaseTable.JobsTodayInfos.TABLE_NAME, null, cv);

            db.setTransactionSuccessful();
          } finally {
            db.endTransaction();
          }
        } else {
          db.beginTransaction();
          try {
            ContentValues cv = new ContentValues();

            cv.put(DataBaseTable.JobsTodayInfos.DATE, sToday);

            db.update(DataBaseTable.JobsTodayInfos.TABLE_NAME, cv, DataBaseTable.JobsTodayInfos.NUMBER_ID + "=?", new String[] { numberId });
            db.setTransactionSuccessful();
          } finally {
            db.endTransaction();
          }
        }
      } finally {
        cursor.close();
      }
    }

    deleteJobsTodayInfo();
  }

  public void addPushMsgInfo(final PushMsgInfo push) {
    final SQLiteDatabase db = PlayStoreApplication.db;

    if (db == null || !db.isOpen()) {
      return;
    }

    // The push date is stored as epoch milliseconds in the TEXT date column; fromList parses it
    // back with Long.parseLong, so the column has to hold only such numbers.
    final long currentTime = System.currentTimeMillis();

    db.beginTransaction();
    try {
      ContentValues cv = new ContentValues();

      // Only these five fields and the time are written; the object's own _id and date are
      // ignored, and SQLite assigns a new _id.
      cv.put(DataBaseTable.PushMsgInfos.MESSAGE_TYPE, push.getMessageType());
      cv.put(DataBaseTable.PushMsgInfos.MESSAGE, push.getMessage());
      cv.put(DataBaseTable.PushMsgInfos.SENDER, push.getSender());
      cv.put(DataBaseTable.PushMsgInfos.BBS_TABLE, push.getBbsTable());
      cv.put(DataBaseTable.PushMsgInfos.BBS_NUMBER, push.getBbsNumber());
      cv.put(DataBaseTable.PushMsgInfos.DATE, currentTime);

      db.insert(DataBaseTable.PushMsgInfos.TABLE_NAME, null, cv);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }

    deletePushMsgInfo();
  }

  public void deleteJobsTodayInfo() {
    SQLiteDatabase db = PlayStoreApplication.db;

    if (db == null || !db.isOpen()) {
      return;
    }

    // SQLite treats LIMIT -1 as no limit, so the subquery picks every row after the newest
    // MAX_ITEMS by date; with 103 rows, the 3 oldest are deleted. Rows from the same day compare
    // equal, so which of them survive at the cutoff is not fixed.
    db.delete(DataBaseTable.JobsTodayInfos.TABLE_NAME,
        DataBaseTable.JobsTodayInfos._ID + " IN (SELECT " + DataBaseTable.JobsTodayInfos._ID + " FROM " + DataBaseTable.JobsTodayInfos.TABLE_NAME +
            " ORDER BY " + DataBaseTable.JobsTodayInfos.DATE + " DESC LIMIT " + -1 + " OFFSET " + String.valueOf(DataBaseTable.JobsTodayInfos.MAX_ITEMS) + ")",
        null);
  }

  /**
   * Deletes every row whose date differs from today's yyyy-MM-dd text, leaving only today's rows;
   * the log lines only print today's date and the current time.
   */
  public void deleteAllJobsTodayInfo() {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    Calendar today = Calendar.getInstance();
    String sToday = format.format(today.getTime());

    Log.d("database ----> ", sToday);
    Log.d("database ----> ", System.currentTimeMillis() + "");

    SQLiteDatabase db = PlayStoreApplication.db;
    if (db == null || !db.isOpen()) {
      return;
    }

    db.delete(DataBaseTable.JobsTodayInfos.TABLE_NAME, DataBaseTable.JobsTodayInfos.DATE + " <> ? ", new String[] { sToday });
  }

  public void deletePushMsgInfo() {
    SQLiteDatabase db = PlayStoreApplication.db;

    if (db == null || !db.isOpen()) {
      return;
    }

    // Same trim as deleteJobsTodayInfo, with a cap of 500. Millisecond dates sort correctly as
    // text only while they all have the same number of digits.
    db.delete(DataBaseTable.PushMsgInfos.TABLE_NAME,
        DataBaseTable.PushMsgInfos._ID + " IN (SELECT " + DataBaseTable.PushMsgInfos._ID + " FROM " + DataBaseTable.PushMsgInfos.TABLE_NAME +
            " ORDER BY " + DataBaseTable.PushMsgInfos.DATE + " DESC LIMIT " + -1 + " OFFSET " + String.valueOf(DataBaseTable.PushMsgInfos.MAX_ITEMS) + ")",
        null);
  }

  public void deletePushMsgInfo(final int pushMsgId) {
    SQLiteDatabase db = PlayStoreApplication.db;
    if (db == null || !db.isOpen()) {
      return;
    }

    // The int goes into the clause as a quoted literal. The query first checks that the row
    // exists, so an unknown id deletes nothing.
    final String whereClause = DataBaseTable.PushMsgInfos._ID + " = '" + pushMsgId + "'";
    Cursor cursor = db.query(DataBaseTable.PushMsgInfos.TABLE_NAME, null, whereClause, null, null, null, null);

    try {
      if (cursor.moveToFirst()) {
        db.delete(DataBaseTable.PushMsgInfos.TABLE_NAME, whereClause, null);
      }
    } finally {
      if (!cursor.isClosed()) {
        cursor.close();
      }
    }
  }

  public void deleteAllPushMsgInfo() {
    SQLiteDatabase db = PlayStoreApplication.db;
    if (db == null || !db.isOpen()) {
      return;
    }

    db.delete(DataBaseTable.PushMsgInfos.TABLE_NAME, null, null);
  }




  private void createJobsTodayInfoTable(final SQLiteDatabase db) {
    // _id INTEGER PRIMARY KEY is an alias for the SQLite rowid, so inserts that omit it get a
    // fresh id automatically.
    db.execSQL("CREATE TABLE IF NOT EXISTS " + DataBaseTable.JobsTodayInfos.TABLE_NAME + " ("
        + DataBaseTable.JobsTodayInfos._ID + " INTEGER PRIMARY KEY," + DataBaseTable.JobsTodayInfos.DATE + " TEXT,"
        + DataBaseTable.JobsTodayInfos.NUMBER_ID + " TEXT" + ")");
  }

  private void createPushMsgInfoTable(final SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS " + DataBaseTable.PushMsgInfos.TABLE_NAME + " ("
        + DataBaseTable.PushMsgInfos._ID + " INTEGER PRIMARY KEY," + DataBaseTable.PushMsgInfos.DATE + " TEXT,"
        + DataBaseTable.PushMsgInfos.MESSAGE_TYPE + " TEXT," + DataBaseTable.PushMsgInfos.MESSAGE + " TEXT,"
        + DataBaseTable.PushMsgInfos.SENDER + " TEXT," + DataBaseTable.PushMsgInfos.BBS_TABLE + " TEXT,"
        + DataBaseTable.PushMsgInfos.BBS_NUMBER + " TEXT" + ")");
  }
}
