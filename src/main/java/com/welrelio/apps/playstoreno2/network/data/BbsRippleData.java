/*
 * Holds one reply entry read from a JSON object. parse fills twelve string fields from matching
 * keys, the getters return them with null turned into an empty string, and the Parcelable members
 * copy all twelve fields through a Parcel so an entry can be passed between Android components.
 * Every value stays text, even counts and flags, because parse reads numbers with nextString.
 * parse fills the instance it is called on and returns that same instance, so a caller creates an
 * empty object and parses into it. The Parcel creator builds its item directly, without calling
 * parse.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;

public class BbsRippleData implements IJsonData, Parcelable {
    private String rippleNumber;
    private String rippleLogo;
    private String rippleNick;
    private String rippleRegDate;
    private String rippleComment;
    private String guinNumber;
    private String advDayCount;
    private String advDaySum;
    /**
     * isBlind, isDelete and isAdmin keep the server's text as given; nothing in this class turns
     * them into booleans.
     */
    private String isBlind;
    private String isDelete;
    private String isAdmin;
    private String rippleWriter;

    /**
     * Reads the object at the reader's current position, which must be the start of an object.
     * Keys may come in any order, and a key that appears twice keeps its last value. A field whose
     * key never arrives stays null.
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
                } else if ("rippleNumber".equals(name)) {
                    // nextString also accepts a JSON number and returns its text.
                    rippleNumber = reader.nextString();
                } else if ("rippleLogo".equals(name)) {
                    rippleLogo = reader.nextString();
                } else if ("rippleNick".equals(name)) {
                    rippleNick = reader.nextString();
                } else if ("rippleRegDate".equals(name)) {
                    rippleRegDate = reader.nextString();
                } else if ("rippleComment".equals(name)) {
                    rippleComment = reader.nextString();
                } else if ("guinNumber".equals(name)) {
                    guinNumber = reader.nextString();
                } else if ("advDayCount".equals(name)) {
                    advDayCount = reader.nextString();
                } else if ("advDaySum".equals(name)) {
                    advDaySum = reader.nextString();
                } else if ("isBlind".equals(name)) {
                    isBlind = reader.nextString();
                } else if ("isDelete".equals(name)) {
                    isDelete = reader.nextString();
                } else if ("isAdmin".equals(name)) {
                    isAdmin = reader.nextString();
                } else if ("rippleWriter".equals(name)) {
                    rippleWriter = reader.nextString();
                } else {
                    // An unknown key is logged with its name and its value is skipped, so the loop
                    // carries on with the next key.
                    DMCLog.e(null, "BbsRippleData -- reader.skipValue()" + name);
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Exception e) {
            // On any failure the fields set before it stay filled and the same object is still
            // returned; the exception is printed and not rethrown to the caller.
            reader.skipValue();
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Every getter maps a missing value to an empty string, so callers can compare and display
     * without null checks; for example, an object parsed from {} returns "" here.
     */
    public String getRippleNumber() {
        return (rippleNumber != null) ? rippleNumber : "";
    }

    public String getRippleLogo() {
        return (rippleLogo != null) ? rippleLogo : "";
    }

    public String getRippleNick() {
        return (rippleNick != null) ? rippleNick : "";
    }

    public String getRippleRegDate() {
        return (rippleRegDate != null) ? rippleRegDate : "";
    }

    /**
     * Only the registration date and the comment can be replaced after parsing; the other fields
     * are set only by parse or by the Parcel creator.
     */
    public void setRippleRegDate(String rippleRegDate) {
        this.rippleRegDate = rippleRegDate;
    }

    public String getRippleComment() {
        return (rippleComment != null) ? rippleComment : "";
    }

    public void setRippleComment(String rippleComment) {
        this.rippleComment = rippleComment;
    }

    public String getGuinNumber() {
        return (guinNumber != null) ? guinNumber : "";
    }

    public String getAdvDayCount() {
        return (advDayCount != null) ? advDayCount : "";
    }

    public String getAdvDaySum() {
        return (advDaySum != null) ? advDaySum : "";
    }

    public String getIsBlind() {
        return (isBlind != null) ? isBlind : "";
    }

    public String getIsDelete() {
        return (isDelete != null) ? isDelete : "";
    }

    public String getIsAdmin() {
        return (isAdmin != null) ? isAdmin : "";
    }

    public String getRippleWriter() {
        return (rippleWriter != null) ? rippleWriter : "";
    }

    /**
     * Reads the twelve strings in exactly the order writeToParcel writes them (logo, nick, number,
     * reg date, comment, isBlind, isDelete, isAdmin, writer, guinNumber, advDayCount, advDaySum),
     * which differs from the field order. Adding or moving a field means changing both lists
     * together; otherwise every later value lands in the wrong field.
     */
    public static final Creator<BbsRippleData> CREATOR = new Creator<BbsRippleData>() {
        @Override public BbsRippleData createFromParcel(Parcel source) {
            BbsRippleData item = new BbsRippleData();

            item.rippleLogo = source.readString();
            item.rippleNick = source.readString();
            item.rippleNumber = source.readString();
            item.rippleRegDate = source.readString();
            item.rippleComment = source.readString();
            item.isBlind = source.readString();
            item.isDelete = source.readString();
            item.isAdmin = source.readString();
            item.rippleWriter = source.readString();
            item.guinNumber = source.readString();
            item.advDayCount = source.readString();
            item.advDaySum = source.readString();

            return item;
        }

        @Override public BbsRippleData[] newArray(int size) {
            return new BbsRippleData[size];
        }
    };

    /**
     * 0 means the flattened form carries no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null field is written as null and readString gives back null, so a field that was never
     * parsed survives the round trip and its getter still returns "".
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rippleLogo);
        dest.writeString(rippleNick);
        dest.writeString(rippleNumber);
        dest.writeString(rippleRegDate);
        dest.writeString(rippleComment);
        dest.writeString(isBlind);
        dest.writeString(isDelete);
        dest.writeString(isAdmin);
        dest.writeString(rippleWriter);
        dest.writeString(guinNumber);
        dest.writeString(advDayCount);
        dest.writeString(advDaySum);
    }

}
