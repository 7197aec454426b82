/*
 * Reads one detail object into an int resultCode and nine strings, among them number, logo, tel,
 * address and work_time. parse fills fields as keys arrive and returns this. Each string getter
 * maps an unset field to "", so callers get "" both when a key is absent and when it was null.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;

public class HostBarDetailResult implements IJsonData {

    private int resultCode;
    private String number;
    private String title_addr;
    private String logo;
    private String operator;
    private String address;
    private String setmenu;
    private String work_time;
    private String tc;
    private String tel;

    /**
     * Keys may arrive in any order. nextString also accepts a JSON number and returns its text. A
     * JSON null is skipped and leaves its key unset, and the keys after it are still read.
     */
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
                    // nextInt throws on a value it can't turn into an int; the catch then ends the
                    // loop, and keys later in the object stay unset.
                    resultCode = reader.nextInt();
                } else if ("number".equals(name)) {
                    number = reader.nextString();
                } else if ("title_addr".equals(name)) {
                    title_addr = reader.nextString();
                }else if("logo".equals(name)){
                    logo = reader.nextString();
                } else if ("operator".equals(name)) {
                    operator = reader.nextString();
                } else if ("tel".equals(name)) {
                    tel = reader.nextString();
                } else if ("address".equals(name)) {
                    address = reader.nextString();
                } else if ("setmenu".equals(name)) {
                    setmenu = reader.nextString();
                } else if ("tc".equals(name)) {
                    tc = reader.nextString();
                } else if ("work_time".equals(name)) {
                    work_time = reader.nextString();
                } else {
                    // Unknown keys are logged under the text "GuinDetailResult" and skipped, so
                    // the reply may carry extra keys.
                    DMCLog.e(null, "GuinDetailResult -- reader.skipValue()" + name);
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Exception e) {
            // A single skipValue is tried, and this is still returned with whatever fields were
            // set before the failure.
            reader.skipValue();
        }
        return this;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getNumber() {
        // Example: a reply without "number", or with "number": null, gives "" here, while
        // "number": 12 gives "12".
        return number!= null ? number : "";
    }

    public String getTitleAddr() {
        return title_addr != null ? title_addr : "";
    }

    public String getLogo(){
        return logo != null ? logo : "";
    }

    public String getOperator() {
        return operator != null ? operator : "";
    }

    public String getTel() {
        return tel != null ? tel : "";
    }

    public String getAddress() {
        return address != null ? address : "";
    }

    public String getSetMenu() {
        return setmenu != null ? setmenu : "";
    }

    public String getTc() {
        return tc != null ? tc : "";
    }
    public String getWorkTime() {
        return work_time != null ? work_time : "";
    }
}
