/*
 * Parses a note list reply: a result code, three counts and a "list" array whose elements each
 * parse into a NoteData from the same reader. parse returns this. Missing or null counts stay 0,
 * and a missing list leaves getNoteDatas empty.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;
import java.util.ArrayList;

public class NoteDataResult implements IJsonData {

    private int resultCode;
    private int totalCount;
    private int unreadCount;
    private int sentCount;

    private ArrayList<NoteData> noteDatas = new ArrayList<>();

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
                } else if ("totalCount".equals(name)) {
                    totalCount = reader.nextInt();
                } else if ("unreadCount".equals(name)) {
                    unreadCount = reader.nextInt();
                } else if ("sentCount".equals(name)) {
                    sentCount = reader.nextInt();
                } else if("list".equals(name)){
                    readData(reader);
                } else {
                    DMCLog.e(null, "NoteDataResult -- reader.skipValue()"+name);
                    reader.skipValue();
                }
            }
            reader.endObject();
        }catch (Exception e){
            reader.skipValue();
        }
        return this;
    }

    /**
     * Appends notes in array order; if one throws, notes read before it stay and the rest of the
     * array is left unread.
     */
    private void readData(JsonReader reader){
        try {
            reader.beginArray();
            while (reader.hasNext()){
                NoteData data = new NoteData();
                // Logs the reader object at error level once per element, before that element is
                // parsed.
                DMCLog.e(null, "NoteDataResult -- readerData()"+reader);
                noteDatas.add((NoteData)data.parse(reader));
            }
            reader.endArray();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getSentCount() {
        return sentCount;
    }

    /**
     * Returns the list parse fills, not a copy, and a second parse on the same instance appends to
     * it.
     */
    public ArrayList<NoteData> getNoteDatas() {
        return noteDatas;
    }
}
