/*
 * Represents one push-message row, built from a database cursor by fromList and passed between
 * components as a Parcelable. fromList copies every column into a new object and replaces null
 * text with an empty string. It also rewrites the stored millisecond date as yyyy-MM-dd HH:mm:ss
 * text in the device's time zone. The Parcel constructor and writeToParcel must read and write the
 * seven fields in the same order.
 */
package com.welrelio.apps.playstoreno2.db;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PushMsgInfo implements Parcelable {

  private int _id;
  private String messageType;
  private String message;
  private String sender;
  private String bbsTable;
  private String bbsNumber;
  private String date;

  /**
   * Leaves all text fields null and _id 0. Setters exist for the five message fields but not for
   * _id or date.
   */
  public PushMsgInfo() {}

  /**
   * Expects a fresh cursor positioned before its first row, since the loop starts with moveToNext,
   * and closes it afterwards, so callers must not reuse it. A cursor missing any of the seven
   * columns throws IllegalArgumentException before any row is read, and a null cursor gives an
   * empty list.
   */
  public static ArrayList<PushMsgInfo> fromList(final Cursor cursor) {
    ArrayList<PushMsgInfo> model = new ArrayList<PushMsgInfo>();
    int idx_id;
    int idx_messageType;
    int idx_message;
    int idx_sender;
    int idx_bbsTable;
    int idx_bbsNumber;
    int idx_date;
    PushMsgInfo push;

    if (cursor == null) {
      return model;
    }

    idx_id = cursor.getColumnIndexOrThrow(DataBaseTable.PushMsgInfos._ID);
    idx_messageType = cursor.getColumnIndexOrThrow(DataBaseTable.PushMsgInfos.MESSAGE_TYPE);
    idx_message = cursor.getColumnIndexOrThrow(DataBaseTable.PushMsgInfos.MESSAGE);
    idx_sender = cursor.getColumnIndexOrThrow(DataBaseTable.PushMsgInfos.SENDER);
    idx_bbsTable = cursor.getColumnIndexOrThrow(DataBaseTable.PushMsgInfos.BBS_TABLE);
    idx_bbsNumber = cursor.getColumnIndexOrThrow(DataBaseTable.PushMsgInfos.BBS_NUMBER);
    idx_date = cursor.getColumnIndexOrThrow(DataBaseTable.PushMsgInfos.DATE);

    try {
      while (cursor.moveToNext()) {
        push = new PushMsgInfo();

        push._id = cursor.getInt(idx_id);
        // Null columns become empty strings, so the getters on objects from fromList never return
        // null.
        push.messageType = (cursor.getString(idx_messageType) != null) ? cursor.getString(idx_messageType) : "";
        push.message = (cursor.getString(idx_message) != null) ? cursor.getString(idx_message) : "";
        push.sender = (cursor.getString(idx_sender) != null) ? cursor.getString(idx_sender) : "";
        push.bbsTable = (cursor.getString(idx_bbsTable) != null) ? cursor.getString(idx_bbsTable) : "";
        push.bbsNumber = (cursor.getString(idx_bbsNumber) != null) ? cursor.getString(idx_bbsNumber) : "";
        push.date = (cursor.getString(idx_date) != null) ? cursor.getString(idx_date) : "";

        // Only a non-empty date is converted; a value that is not a whole number makes
        // Long.parseLong throw NumberFormatException.
        if (!TextUtils.isEmpty(push.date)) {
          SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          Calendar d = Calendar.getInstance();

          d.setTimeInMillis(Long.parseLong(push.date));

          push.date = format.format(d.getTime());
        }

        model.add(push);
      }
    } finally {
      if (!cursor.isClosed()) {
        cursor.close();
      }
    }

    return model;
  }


  /**
   * Android looks up this static CREATOR field by name to rebuild objects from a Parcel.
   */
  public static final Parcelable.Creator<PushMsgInfo> CREATOR = new Parcelable.Creator<PushMsgInfo>() {
    @Override
    public PushMsgInfo createFromParcel(Parcel in) {
      return new PushMsgInfo(in);
    }

    @Override
    public PushMsgInfo[] newArray(int size) {
      return new PushMsgInfo[size];
    }
  };

  public int getId() {
    return _id;
  }

  public String getMessageType() {
    return messageType;
  }

  public void setMessageType(String messageType) {
    this.messageType = messageType;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getSender() {
    return sender;
  }

  public void setSender(String sender) {
    this.sender = sender;
  }

  public String getBbsTable() {
    return bbsTable;
  }

  public void setBbsTable(String bbsTable) {
    this.bbsTable = bbsTable;
  }

  public String getBbsNumber() {
    return bbsNumber;
  }

  public void setBbsNumber(String bbsNumber) {
    this.bbsNumber = bbsNumber;
  }

  public String getDate() {
    return date;
  }


  /**
   * Reads the fields in exactly the order writeToParcel writes them; any mismatch shifts every
   * later value.
   */
  public PushMsgInfo(Parcel in) {
    _id = in.readInt();
    messageType = in.readString();
    message = in.readString();
    sender = in.readString();
    bbsTable = in.readString();
    bbsNumber = in.readString();
    date = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flag) {
    dest.writeInt(_id);
    dest.writeString(messageType);
    dest.writeString(message);
    dest.writeString(sender);
    dest.writeString(bbsTable);
    dest.writeString(bbsNumber);
    dest.writeString(date);
  }
}
