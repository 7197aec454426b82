/*
 * Reads the top-level reply for the talk list: code, msg, nickname, an integer user_type and a
 * data array. Each object in that array becomes a TalkListData appended to the list in arrival
 * order. parse loops over the keys and passes the shared JsonReader to readData for the array, so
 * each element's parse must end exactly at its object's close. String getters map unset values to
 * "", while getUserType returns 0 when user_type never arrived.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;
import java.util.ArrayList;

public class TalkListResult implements IJsonData {
    private String resultCode;
    private String msg;
    private String nickName;
    private int userType;
    /**
     * Created at construction, so getTalkListDatas returns an empty list rather than null when
     * data is absent.
     */
    private ArrayList<TalkListData> talkListDatas = new ArrayList<>();

    public TalkListResult() {
    }

    @Override
    public IJsonData parse(JsonReader reader) throws IOException {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // a null is skipped like an absent key, so the reader stays in step
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else if ("code".equals(name)) {
                    resultCode = reader.nextString();
                    // The result code, message and nickname are each written to the error log as
                    // they are read.
                    DMCLog.e(null, "TalkListResult -- resultCode=" + resultCode);
                } else if ("msg".equals(name)) {
                    msg = reader.nextString();
                    DMCLog.e(null, "TalkListResult -- msg=" + msg);
                } else if ("nickname".equals(name)) {
                    nickName = reader.nextString();
                    DMCLog.e(null, "TalkListResult -- nickName=" + nickName);
                } else if ("user_type".equals(name)) {
                    // nextInt throws for a value that is not a whole number, such as 1.5 or "abc".
                    // That ends parsing through the catch below and leaves later keys unread.
                    userType = reader.nextInt();
                } else if ("data".equals(name)) {
                    DMCLog.d(null, "data --");
                    // Errors inside the array are caught and printed by readData, so they do not
                    // stop this loop through that method's catch.
                    readData(reader);
                } else {
                    DMCLog.e(null, "TalkListResult -- reader.skipValue()" + name);
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Exception e) {
            reader.skipValue();
        }
        return this;
    }

    private void readData(JsonReader reader) {
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                TalkListData data = new TalkListData();
                // The cast holds because TalkListData.parse returns the instance it was called on.
                talkListDatas.add((TalkListData) data.parse(reader));
            }
            reader.endArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getResultCode() {
        return resultCode != null ? resultCode : "";
    }

    public String getMsg() {
        return msg != null ? msg : "";
    }

    public String getNickName() {
        return nickName != null ? nickName : "";
    }

    public int getUserType() {
        return userType;
    }

    public ArrayList<TalkListData> getTalkListDatas() {
        return talkListDatas;
    }
}
