/*
 * Holds one entry of a version history list with twelve string fields, filled either from a JSON
 * object with camel-case keys or from a Parcel. parse makes one pass over the object and stores
 * string and number values as text, skipping other value kinds and unknown keys. writeToParcel and
 * CREATOR.createFromParcel move the same twelve fields in the same order, which lets an instance
 * cross between Android components. Most getters return "" for an unset field, but getNumber
 * returns the raw value, which may be null.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;

public class VerHistoryData implements IJsonData, Parcelable {
    /**
     * The only field whose getter does not replace null with "", so callers of getNumber must
     * handle null.
     */
    private String number;
    private String writer;
    private String title;
    private String content;
    private String imageUrl;
    private String imageUrlPopup;
    private String regDate;
    /**
     * Kept as text; a count sent as the number 12 is stored as "12".
     */
    private String count;
    private String isDisplayMain;
    private String isVersion;
    private String tbName;
    private String tbNumber;

    /**
     * Needed by createFromParcel, which builds an empty instance and then fills its fields
     * directly.
     */
    public VerHistoryData() {
    }

    /**
     * Unknown keys are logged and skipped. A value under any key that is not a string or a number
     * (a JSON null, for example) is skipped and leaves its field unset, and the next keys are still
     * read. This instance is returned.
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
                } else if ("number".equals(name)) {
                    number = reader.nextString();
                } else if ("writer".equals(name)) {
                    writer = reader.nextString();
                } else if ("title".equals(name)) {
                    title = reader.nextString();
                } else if ("content".equals(name)) {
                    content = reader.nextString();
                } else if ("imageUrl".equals(name)) {
                    imageUrl = reader.nextString();
                } else if ("imageUrlPopup".equals(name)) {
                    imageUrlPopup = reader.nextString();
                } else if ("regDate".equals(name)) {
                    regDate = reader.nextString();
                } else if ("count".equals(name)) {
                    count = reader.nextString();
                } else if ("isDisplayMain".equals(name)) {
                    isDisplayMain = reader.nextString();
                } else if ("isVersion".equals(name)) {
                    isVersion = reader.nextString();
                } else if ("tbName".equals(name)) {
                    tbName = reader.nextString();
                } else if ("tbNumber".equals(name)) {
                    tbNumber = reader.nextString();
                } else {
                    DMCLog.e(null, "VerHistoryData -- reader.skipValue()" + name);
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Exception e) {
            // Values read before the failure stay set and this instance is returned as is.
            reader.skipValue();
        }
        return this;
    }

    /**
     * Setters exist for number through count only. isDisplayMain, isVersion, tbName and tbNumber
     * are set only by parse or by unparcelling.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        // Returns null when no number was parsed, unparcelled or set.
        return number;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public String getWriter() {
        return writer != null ? writer : "";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title != null ? title : "";
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content != null ? content : "";
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl != null ? imageUrl : "";
    }

    public void setImageUrlPopup(String imageUrlPopup) {
        this.imageUrlPopup = imageUrlPopup;
    }

    public String getImageUrlPopup() {
        return imageUrlPopup != null ? imageUrlPopup : "";
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getRegDate() {
        return regDate != null ? regDate : "";
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCount() {
        return count != null ? count : "";
    }

    public String getIsDisplayMain() {
        return isDisplayMain != null ? isDisplayMain : "";
    }

    public String getIsVersion() {
        return isVersion != null ? isVersion : "";
    }

    public String getTbName() {
        return tbName != null ? tbName : "";
    }

    public String getTbNumber() {
        return tbNumber != null ? tbNumber : "";
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order is a contract with createFromParcel, which reads back in exactly this
        // order. Swapping two lines in only one of them would, for example, put the writer into
        // title. writeString accepts null, so unset fields come back as null.
        parcel.writeString(number);
        parcel.writeString(writer);
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeString(imageUrl);
        parcel.writeString(imageUrlPopup);
        parcel.writeString(regDate);
        parcel.writeString(count);
        parcel.writeString(isDisplayMain);
        parcel.writeString(isVersion);
        parcel.writeString(tbName);
        parcel.writeString(tbNumber);
    }

    /**
     * The framework finds this public static field by the name CREATOR to rebuild instances, so
     * its name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<VerHistoryData> CREATOR = new Parcelable.Creator<VerHistoryData>() {
        public VerHistoryData createFromParcel(Parcel in) {
            // Fields are assigned directly rather than through setters, so all twelve are
            // restored, including the four that have no setter.
            VerHistoryData verHistoryData = new VerHistoryData();
            verHistoryData.number = in.readString();
            verHistoryData.writer = in.readString();
            verHistoryData.title = in.readString();
            verHistoryData.content = in.readString();
            verHistoryData.imageUrl = in.readString();
            verHistoryData.imageUrlPopup = in.readString();
            verHistoryData.regDate = in.readString();
            verHistoryData.count = in.readString();
            verHistoryData.isDisplayMain = in.readString();
            verHistoryData.isVersion = in.readString();
            verHistoryData.tbName = in.readString();
            verHistoryData.tbNumber = in.readString();
            return verHistoryData;
        }

        public VerHistoryData[] newArray(int size) {
            // Returns an array of the requested size filled with nulls, which the framework fills
            // when unparcelling arrays.
            return new VerHistoryData[size];
        }
    };
}
