/*
 * Holds one banner entry. parse reads number, title, img, link and rank from a JSON object as
 * strings, and the getters return them with null replaced by an empty string. Because the class is
 * Serializable, all five string fields travel with an entry when it is serialized.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;
import java.io.Serializable;

public class GuinBannerData implements IJsonData, Serializable {

    private String number;
    private String title;
    private String img;
    private String link;
    private String rank;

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
                    // A numeric value is kept as its text; for example, 3 becomes "3", and callers
                    // convert it themselves.
                    number = reader.nextString();
                } else if ("title".equals(name)) {
                    title = reader.nextString();
                } else if ("img".equals(name)) {
                    img = reader.nextString();
                } else if ("link".equals(name)) {
                    link = reader.nextString();
                } else if ("rank".equals(name)) {
                    rank = reader.nextString();
                } else {
                    DMCLog.e(null, "GuinBannerData -- reader.skipValue()" + name);
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Exception e) {
            // On failure the entry is returned with the fields read so far, and the exception is
            // not passed on.
            reader.skipValue();
        }

        return this;
    }

    public String getNumber() {
        return (number != null) ? number : "";
    }

    public String getTitle() {
        return (title != null) ? title : "";
    }

    public String getImg() {
        return (img != null) ? img : "";
    }

    public String getLink() {
        return (link != null) ? link : "";
    }

    public String getRank() {
        return (rank != null) ? rank : "";
    }
}
