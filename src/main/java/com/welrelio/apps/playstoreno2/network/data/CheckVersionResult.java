/*
 * Reads a version-check response into a result code, a current version name, a package name, a
 * download address and a message. parse walks the keys of one JSON object and fills the matching
 * field. The getters turn a missing string into an empty one, so a caller comparing
 * getCurVersionName with its own version gets "" rather than null when the server sent nothing.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;

public class CheckVersionResult implements IJsonData {
    private int resultCode;
    private String curVersionName;
    private String curPackageName;
    private String downloadUrl;
    private String msg;

    @Override
    public IJsonData parse(JsonReader reader) throws IOException {
        try {
            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();
                // Keys are matched case-sensitively. Any other key is logged and skipped.
                // a null is skipped like an absent key, so the reader stays in step
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else if ("resultCode".equals(name)) {
                    // resultCode is the only numeric field here. nextInt still accepts a quoted
                    // number such as "1", while a non-numeric string throws and is handled by the
                    // catch below.
                    resultCode = reader.nextInt();
                } else if ("curVersionName".equals(name)) {
                    curVersionName = reader.nextString();
                } else if ("curPackageName".equals(name)) {
                    curPackageName = reader.nextString();
                } else if ("downloadUrl".equals(name)) {
                    downloadUrl = reader.nextString();
                } else if ("msg".equals(name)) {
                    msg = reader.nextString();
                }else {
                    DMCLog.e(null, "CheckVersionResult -- reader.skipValue()" + name);
                    reader.skipValue();
                }
            }

            reader.endObject();

        } catch (Exception e) {
            // The object is returned even after a failure, holding whatever was read before it.
            reader.skipValue();
        }
        return this;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getCurVersionName() {
        return (curVersionName != null) ? curVersionName : "";
    }

    public String getCurPackageName() {
        return (curPackageName != null) ? curPackageName : "";
    }

    public String getDownloadUrl() {
        return (downloadUrl != null) ? downloadUrl : "";
    }

    public String getMsg() {
        return (msg != null) ? msg : "";
    }
}
