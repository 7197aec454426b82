/*
 * Reads the reply to a write request: a result code, a message and an input string, each taken
 * from its own key in one JSON object, with unknown keys logged and skipped. The getters return
 * missing strings as empty strings, and a missing result code stays 0.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;

public class BbsWriteResult implements IJsonData {
    private int resultCode;
    private String msg;

    private String input_str;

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
                } else if ("msg".equals(name)) {
                    msg = reader.nextString();
                } else if ("input_str".equals(name)) {
                    input_str = reader.nextString();
                } else {
                    DMCLog.e(null, "BbsWriteResult -- reader.skipValue()" + name);
                    reader.skipValue();
                }
            }

            reader.endObject();

        } catch (Exception e) {
            // Any parse failure keeps the values read so far and returns this same object, so a
            // caller sees resultCode 0 if the failure came before that key.
            reader.skipValue();
        }
        return this;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMsg() {
        return (msg != null) ? msg : "";
    }

    public String getInputStr() {
        return (input_str != null) ? input_str : "";
    }
}
