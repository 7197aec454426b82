/*
 * Reads the top-level reply for the version history: two integer counters, resultCode and
 * totalcount, and a list array. Each object in that array becomes a VerHistoryData appended in
 * order. parse handles the keys and passes the same JsonReader to readData for the array. The list
 * starts empty and is returned as is, so it is never null.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;
import java.util.ArrayList;

public class VerHistoryResult implements IJsonData {
    private int resultCode;
    private int totalCount;
    /**
     * totalCount is kept as sent and never compared with the list size; a reply with totalcount 40
     * and five list items keeps both numbers.
     */
    private ArrayList<VerHistoryData> verHistoryDatas = new ArrayList<>();

    public VerHistoryResult() {
    }

    @Override
    public IJsonData parse(JsonReader reader) throws IOException {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Both counters are read with nextInt, so a non-numeric value ends parsing through
                // the catch. An absent key leaves the counter at 0.
                // a null is skipped like an absent key, so the reader stays in step
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else if ("resultCode".equals(name)) {
                    resultCode = reader.nextInt();
                } else if ("totalcount".equals(name)) {
                    totalCount = reader.nextInt();
                } else if ("list".equals(name)) {
                    DMCLog.d(null, "list -- ");
                    // readData swallows its own exceptions, so a broken list leaves only the items
                    // parsed before the break and the loop here goes on.
                    readData(reader);
                } else {
                    DMCLog.e(null, "NoticeResult -- reader.skipValue()" + name);
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Exception e) {
            // Counters and items read before the failure are kept and this instance is returned.
            reader.skipValue();
        }
        return this;
    }

    private void readData(JsonReader reader) {
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                VerHistoryData data = new VerHistoryData();
                // The cast holds because VerHistoryData.parse returns the instance it was called
                // on.
                verHistoryDatas.add((VerHistoryData) data.parse(reader));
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

    public ArrayList<VerHistoryData> getVerHistoryDatas() {
        return verHistoryDatas;
    }
}
