/*
 * Holds one chat message read from a JSON object whose upper-case keys (ID, USER_ID, NAME, MESSAGE
 * and others) fill ten string fields. parse makes one pass over the object and stores each string
 * or number value as text. The getters then give back an empty string for any field never set, so
 * callers need no null checks. setIsConfirm is the only setter, so the IS_CONFIRM value is the one
 * field a caller can change after parsing.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;
import java.io.Serializable;

public class TalkChatData implements IJsonData, Serializable {

    private String chatId;
    private String userId;
    private String name;
    private String messageType;
    private String dateTime;
    private String date;
    private String time;
    private String message;
    /**
     * Filled from IS_CONFIRM; setIsConfirm can replace it after parsing, and passing null there
     * makes getIsConfirm return "" again.
     */
    private String isConfirm;
    private String gender;

    public TalkChatData() {
    }

    /**
     * Unknown keys are logged and skipped. A value under any key that is not a string or a number
     * (a JSON null, for example) is skipped and leaves its field unset, and the next keys are still
     * read. This same instance is returned.
     */
    @Override
    public IJsonData parse(JsonReader reader) throws IOException {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // a null, true/false, {} or [] is skipped like an absent key, so the reader stays in step
                if (reader.peek() != JsonToken.STRING && reader.peek() != JsonToken.NUMBER) {
                    reader.skipValue();
                } else if ("ID".equals(name)) {
                    // nextString also accepts a JSON number, so an ID sent as 42 is stored as the
                    // text "42".
                    chatId = reader.nextString();
                } else if ("USER_ID".equals(name)) {
                    userId = reader.nextString();
                } else if ("NAME".equals(name)) {
                    // this. is needed because the local key variable is also called name and hides
                    // the field here.
                    this.name = reader.nextString();
                } else if ("MESSAGE_TYPE".equals(name)) {
                    messageType = reader.nextString();
                } else if ("DATETIME".equals(name)) {
                    dateTime = reader.nextString();
                } else if ("DATE".equals(name)) {
                    date = reader.nextString();
                } else if ("TIME".equals(name)) {
                    time = reader.nextString();
                } else if ("MESSAGE".equals(name)) {
                    message = reader.nextString();
                } else if ("IS_CONFIRM".equals(name)) {
                    isConfirm = reader.nextString();
                } else if ("GENDER".equals(name) && reader.peek() != JsonToken.NULL) {
                    gender = reader.nextString();
                } else {
                    DMCLog.e(null, "TalkChatData -- reader.skipValue()" + name);
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Exception e) {
            // Any failure inside the object, such as an unexpected token, lands here. Fields read
            // before the failure keep their values and the partly filled instance is still
            // returned. If the skip itself throws, that IOException leaves parse.
            reader.skipValue();
        }
        return this;
    }

    public String getChatId() {
        // Every getter here maps an unset field to "", so an empty result can mean the key was
        // absent, null or sent as an empty string.
        return chatId != null ? chatId : "";
    }

    public String getUserId() {
        return userId != null ? userId : "";
    }

    public String getName() {
        return name != null ? name : "";
    }

    public String getMessageType() {
        return messageType != null ? messageType : "";
    }

    public String getDateTime() {
        return dateTime != null ? dateTime : "";
    }

    public String getDate() {
        return date != null ? date : "";
    }

    public String getTime() {
        return time != null ? time : "";
    }

    public String getMessage() {
        return message != null ? message : "";
    }

    public void setIsConfirm(String isConfirm) {
        this.isConfirm = isConfirm;
    }

    public String getIsConfirm() {
        return isConfirm != null ? isConfirm : "";
    }

    public String getGender() {
        return gender != null ? gender : "";
    }
}
