/*
 * Reads a reply-list response. parse takes the result code, total count, input string and
 * registration date from the top-level object, and passes the array under "list" to readData.
 * readData parses each element into a new BbsRippleData and appends it. All items collect in one
 * list owned by this object, so parsing twice into the same instance appends a second batch.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;
import java.util.ArrayList;

public class BbsRippleResult implements IJsonData {
    private int resultCode;
    private int totalCount;
    private String input_str;
    private String rippleRegDate;
    /**
     * Starts empty and is never replaced, so getBbsRippleDatas returns an empty list rather than
     * null when no "list" key arrives. The getter returns this same list, not a copy.
     */
    private ArrayList<BbsRippleData> bbsRippleDatas = new ArrayList<>();

    @Override
    public IJsonData parse(JsonReader reader) throws IOException {
        try {
            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();

                // a null is skipped like an absent key, so the reader stays in step
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else if ("resultCode".equals(name)) {
                    // nextInt fails on a value such as 1.5. That failure ends the loop through the
                    // catch below, and the fields read so far are kept.
                    resultCode = reader.nextInt();
                } else if ("totalCount".equals(name)) {
                    totalCount = reader.nextInt();
                } else if ("input_str".equals(name)) {
                    input_str = reader.nextString();
                } else if ("rippleRegDate".equals(name)) {
                    rippleRegDate = reader.nextString();
                } else if ("list".equals(name)) {
                    DMCLog.d(null, "list -- ");
                    readData(reader);
                } else {
                    DMCLog.e(null, "BbsRippleResult -- reader.skipValue()" + name);
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Exception e) {
            reader.skipValue();
        }
        return this;
    }

    /**
     * Expects the reader at a JSON array. If an element fails partway, the items before it stay in
     * the list, and the error is printed here instead of reaching parse.
     */
    private void readData(JsonReader reader) {
        try {
            reader.beginArray();

            while (reader.hasNext()) {
                BbsRippleData item = new BbsRippleData();
                DMCLog.e(null, "BbsRippleResult -- readerData()");
                bbsRippleDatas.add((BbsRippleData) item.parse(reader));
            }
            reader.endArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public ArrayList<BbsRippleData> getBbsRippleDatas() {
        return bbsRippleDatas;
    }

    public String getInputStr() {
        return (input_str != null) ? input_str : "";
    }

    public String getRippleRegDate() {
        return (rippleRegDate != null) ? rippleRegDate : "";
    }
}
