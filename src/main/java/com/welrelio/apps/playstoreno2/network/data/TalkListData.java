/*
 * Holds one row of a talk list, read from a JSON object with upper-case keys into fourteen string
 * fields. Among them are BADGE, MESSAGE, the GUIN_ values, ID, LOCATION, IS_GUIN_MAGAM and
 * IS_MEMBER_OUT. parse makes a single pass over the object and stores each string or number value
 * as text. Other value kinds and unknown keys are skipped without stopping the pass. Getters
 * return "" for any field left unset, and setTalkId is the only way to change a field after
 * parsing.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;
import java.io.Serializable;

public class TalkListData implements IJsonData, Serializable {

    /**
     * Kept as text even when the server sends a number: a BADGE of 3 is read by nextString as "3",
     * so callers that need a count must convert it themselves.
     */
    private String badge;
    private String message;
    private String guinName;
    private String guinComName;
    private String name;
    private String guinTitle;
    private String date;
    /**
     * Filled from the ID key, which this class treats as the talk id, while TalkChatData stores
     * the same key as chatId.
     */
    private String talkId;
    private String userId;
    private String dateTime;
    private String location;
    private String otherName;
    private String isGuinMagam;
    private String isMemberOut;

    public TalkListData() {
    }

    /**
     * Unknown keys are logged and skipped. A value under any key that is not a string or a number
     * (a JSON null, for example) is skipped and leaves its field unset, and the next keys are still
     * read.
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
                } else if ("BADGE".equals(name)) {
                    badge = reader.nextString();
                } else if ("MESSAGE".equals(name)) {
                    message = reader.nextString();
                } else if ("GUIN_NAME".equals(name)) {
                    guinName = reader.nextString();
                } else if ("GUIN_COM_NAME".equals(name)) {
                    guinComName = reader.nextString();
                } else if ("GUIN_TITLE".equals(name)) {
                    guinTitle = reader.nextString();
                } else if ("NAME".equals(name)) {
                    // this. is needed because the local key variable name hides the field inside
                    // the loop.
                    this.name = reader.nextString();
                } else if ("DATE".equals(name)) {
                    date = reader.nextString();
                } else if ("ID".equals(name)) {
                    talkId = reader.nextString();
                } else if ("USER_ID".equals(name)) {
                    // USER_ID and DATETIME are read the same way as in TalkChatData, as raw text
                    // with no date or number parsing.
                    userId = reader.nextString();
                } else if ("DATETIME".equals(name)) {
                    dateTime = reader.nextString();
                } else if ("LOCATION".equals(name)) {
                    location = reader.nextString();
                } else if ("OTHER_NAME".equals(name)) {
                    otherName = reader.nextString();
                } else if ("IS_GUIN_MAGAM".equals(name)) {
                    isGuinMagam = reader.nextString();
                } else if ("IS_MEMBER_OUT".equals(name)) {
                    isMemberOut = reader.nextString();
                } else {
                    DMCLog.e(null, "TalkListData -- reader.skipValue()" + name);
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Exception e) {
            // A failure partway through keeps every field read before it. If skipping the current
            // value also fails, the IOException leaves parse.
            reader.skipValue();
        }
        return this;
    }

    public String getBadge() {
        // Like every getter in this class, an unset field becomes "", so callers cannot tell an
        // absent key from an empty value.
        return badge != null ? badge : "";
    }

    public String getMessage() {
        return message != null ? message : "";
    }

    public String getGuinName() {
        return guinName != null ? guinName : "";
    }

    public String getGuinComName() {
        return guinComName != null ? guinComName : "";
    }

    public String getName() {
        return name != null ? name : "";
    }

    public String getGuinTitle() {
        return guinTitle != null ? guinTitle : "";
    }

    public String getDate() {
        return date != null ? date : "";
    }

    public String getTalkId() {
        return talkId != null ? talkId : "";
    }

    public String getUserId() {
        return userId != null ? userId : "";
    }

    public void setTalkId(String talkId) {
        // Stores the value as given; passing null makes getTalkId return "" again.
        this.talkId = talkId;
    }

    public String getDateTime() {
        return dateTime != null ? dateTime : "";
    }

    public String getLocation() {
        return location != null ? location : "";
    }

    public String getOtherName() {
        return otherName != null ? otherName : "";
    }

    public String getIsGuinMagam() {
        // Returns the IS_GUIN_MAGAM text exactly as received, with no conversion to a boolean.
        return isGuinMagam != null ? isGuinMagam : "";
    }

    public String getIsMemberOut() {
        return isMemberOut != null ? isMemberOut : "";
    }

}
