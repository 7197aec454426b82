/*
 * Reads a board search response: four integer counts, seven flag strings read from lowercase keys
 * such as "commflag", and a "list" array. readData parses that array one element at a time into
 * BbsData objects. Unlike the sibling result classes, unknown keys here are skipped without a log
 * line.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;
import java.util.ArrayList;

public class BbsSearchResult implements IJsonData {
    private int resultCode;
    private int totalCount;
    private int searchListCount;
    private int noticeListCount;
    private String comm3Flag;
    private String comm2Flag;
    private String commFlag;
    private String jobFlag;
    private String lawyerFlag;
    private String cosmeticFlag;
    private String dealFlag;

    /**
     * Filled only by readData and never reset; the getter returns this list itself.
     */
    private ArrayList<BbsData> bbsDatas = new ArrayList<>();

    @Override
    public IJsonData parse(JsonReader reader) throws IOException {
        try {
            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();

                // Counts stay 0 when their key is absent. nextInt also parses a numeric string.
                // a null is skipped like an absent key, so the reader stays in step
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else if ("resultCode".equals(name)) {
                    resultCode = reader.nextInt();
                } else if ("totalCount".equals(name)) {
                    totalCount = reader.nextInt();
                } else if ("noticeListCount".equals(name)) {
                    noticeListCount = reader.nextInt();
                } else if ("searchListCount".equals(name)) {
                    searchListCount = reader.nextInt();
                } else if ("comm3flag".equals(name)) {
                    comm3Flag = reader.nextString();
                } else if ("comm2flag".equals(name)) {
                    comm2Flag = reader.nextString();
                } else if ("commflag".equals(name)) {
                    commFlag = reader.nextString();
                } else if ("jobflag".equals(name)) {
                    jobFlag = reader.nextString();
                } else if ("lawyerflag".equals(name)) {
                    lawyerFlag = reader.nextString();
                } else if ("cosmeticflag".equals(name)) {
                    cosmeticFlag = reader.nextString();
                } else if ("dealflag".equals(name)) {
                    dealFlag = reader.nextString();
                } else if ("list".equals(name)) {
                    DMCLog.d(null, "list -- ");
                    readData(reader);
                } else {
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
     * Each element goes through BbsData.parse on a fresh object, and the value that call returns
     * is what gets added. The log line prints the reader itself once per element.
     */
    private void readData(JsonReader reader) {
        try {
            reader.beginArray();

            while (reader.hasNext()) {
                BbsData item = new BbsData();
                DMCLog.e(null, "BbsDataResult -- readerData()" + reader);
                bbsDatas.add((BbsData) item.parse(reader));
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

    public int getSearchListCount() {
        return searchListCount;
    }

    public int getNoticeListCount() {
        return noticeListCount;
    }

    /**
     * Returns null, not "", when comm3flag was absent or JSON null. The same holds for every flag
     * getter below, so callers have to check for null.
     */
    public String getComm3Flag() {
        return comm3Flag;
    }

    public String getComm2Flag() {
        return comm2Flag;
    }

    public String getCommFlag() {
        return commFlag;
    }

    public String getJobFlag() {
        return jobFlag;
    }

    public String getLawyerFlag() {
        return lawyerFlag;
    }

    public String getCosmeticFlag() {
        return cosmeticFlag;
    }

    public String getDealFlag() {
        return dealFlag;
    }

    public ArrayList<BbsData> getBbsDatas() {
        return bbsDatas;
    }
}
