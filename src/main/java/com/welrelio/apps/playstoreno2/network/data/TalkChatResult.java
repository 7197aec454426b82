/*
 * Reads the top-level reply for a chat talk: status fields (code, msg), talk settings such as
 * title, the flags, use_type and callpin_code, and a "data" array. A new TalkChatData parses each
 * element of that array, and the elements are collected in order. parse drives the loop over keys
 * and hands the array to readData on the same JsonReader. Each element's parse must therefore
 * consume exactly its own object for the next one to start in the right place. Getters turn unset
 * strings into "" and hand back the list field itself.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;
import java.util.ArrayList;

public class TalkChatResult implements IJsonData {
    private String resultCode;
    private String msg;
    private String talk_id;
    private String number;
    private String title;
    private String push_flag;
    private String reject_flag;
    private String direct_call;
    private String use_type;
    private String callpin_code;
    /**
     * Created at construction, so getTalkChatDatas never returns null even when no data key
     * arrives. Calling parse twice on one instance appends to the same list.
     */
    private ArrayList<TalkChatData> talkChatDatas = new ArrayList<>();

    public TalkChatResult() {
    }

    @Override
    public IJsonData parse(JsonReader reader) throws IOException {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // a null is skipped like an absent key, so the reader stays in step
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else if ("code".equals(name)) {
                    // Only JSON null is filtered up front here. A boolean, object or array under a
                    // known string key makes nextString throw, which ends the whole parse through
                    // the catch below and leaves later keys unread.
                    resultCode = reader.nextString();
                } else if ("msg".equals(name)) {
                    msg = reader.nextString();
                } else if ("talk_id".equals(name)) {
                    talk_id = reader.nextString();
                } else if ("title".equals(name)) {
                    title = reader.nextString();
                } else if ("push_flag".equals(name)) {
                    push_flag = reader.nextString();
                } else if ("reject_flag".equals(name)) {
                    reject_flag = reader.nextString();
                } else if ("direct_call".equals(name)) {
                    direct_call = reader.nextString();
                } else if ("use_type".equals(name)) {
                    use_type = reader.nextString();
                } else if ("callpin_code".equals(name)) {
                    callpin_code = reader.nextString();
                } else if ("number".equals(name)) {
                    number = reader.nextString();
                } else if("data".equals(name)){
                    // readData catches its own exceptions, so a broken array is printed as a stack
                    // trace there and does not reach this method's catch. Elements added before
                    // the break stay in the list.
                    readData(reader);
                }

                else {
                    DMCLog.e(null, "TalkChatResult -- reader.skipValue()" + name);
                    reader.skipValue();
                }

            }
            reader.endObject();
        } catch (Exception e) {
            // Fields already read are kept and this instance is still returned; the skip only
            // moves the reader on by one value.
            reader.skipValue();
        }
        return this;
    }

    private void readData(JsonReader reader) {
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                // A fresh instance per element, so no values carry over from the previous message.
                TalkChatData data = new TalkChatData();
                // The cast holds because TalkChatData.parse returns the same instance it was
                // called on.
                talkChatDatas.add((TalkChatData) data.parse(reader));
            }
            reader.endArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getResultCode() {
        return resultCode != null ? resultCode : "";
    }

    public String getMsg() {
        return msg != null ? msg : "";
    }

    public String getTalkId() {
        return talk_id != null ? talk_id : "";
    }

    public String getTitle() {
        return title != null ? title : "";
    }

    public String getRejectFlag() {
        return reject_flag != null ? reject_flag : "";
    }

    public String getPushFlag() {
        return push_flag != null ? push_flag : "";
    }

    public String getDirectCall() {
        return direct_call != null ? direct_call : "";
    }

    public String getUseType() {
        return use_type != null ? use_type : "";
    }

    public String getCallpinCode() {
        return callpin_code != null ? callpin_code : "";
    }

    /**
     * Returns the value read from the number key, or "" when that key never arrived.
     */
    public String getGuinNumber() {
        return number != null ? number : "";
    }

    public ArrayList<TalkChatData> getTalkChatDatas() {
        return talkChatDatas;
    }
}
