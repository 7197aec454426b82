/*
 * Reads a list response for GuinData entries. parse takes resultCode and the lowercase
 * "totalcount" key, and for "list" calls readData, which parses each array element into a new
 * GuinData and appends it. totalCount comes from the server as given and is not checked against
 * the number of items actually parsed.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;
import java.util.ArrayList;

public class GuinDataResult implements IJsonData {
    private int resultCode;
    private int totalCount;

    /**
     * Owned by this object and never replaced; parsing into the same instance again appends to it.
     */
    private ArrayList<GuinData> guinDatas = new ArrayList<>();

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
                    resultCode = reader.nextInt();
                } else if ("totalcount".equals(name)) {
                    totalCount = reader.nextInt();
                } else if ("list".equals(name)) {
                    DMCLog.d(null, "list -- ");
                    readData(reader);
                } else {
                    DMCLog.e(null, "GuinDataResult -- reader.skipValue()" + name);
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
     * Expects an array at the current position. A failing element leaves the earlier items in
     * place, and the exception is printed, not rethrown.
     */
    private void readData(JsonReader reader) {
        try {
            reader.beginArray();

            while (reader.hasNext()) {
                GuinData item = new GuinData();
                guinDatas.add((GuinData) item.parse(reader));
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

    public ArrayList<GuinData> getGuinDatas() {
        return guinDatas;
    }
}
