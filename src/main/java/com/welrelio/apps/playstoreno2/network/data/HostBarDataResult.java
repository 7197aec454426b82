/*
 * Parses a reply object holding a result code, a total count and a "list" array, turning each
 * array element into a HostBarData that parses itself from the same reader. parse hands "list" to
 * readData and returns this, so a caller can write new HostBarDataResult().parse(reader); missing
 * keys leave 0 and an empty list.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;
import java.util.ArrayList;

public class HostBarDataResult implements IJsonData{
	
	private int resultCode;
	private int totalCount;
	
	private ArrayList<HostBarData> hostBarDatas = new ArrayList<>();

	@Override
	public IJsonData parse(JsonReader reader) throws IOException {
		try {
			
			reader.beginObject();
			while(reader.hasNext())
			{
				String name = reader.nextName();
				// a null is skipped like an absent key, so the reader stays in step
				if(reader.peek() == JsonToken.NULL){
					reader.skipValue();
				}else if("resultCode".equals(name)){
					resultCode= reader.nextInt();
				}else if("totalcount".equals(name)){
					totalCount = reader.nextInt();
				}else if("list".equals(name)){
					DMCLog.d(null, "list -- ");
	                readData(reader);
				}else {
					DMCLog.e(null, "HostBarDataResult -- reader.skipValue()"+name);
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception e) {
			// Any exception ends the key loop; one skipValue is tried and the partly filled object
			// is still returned.
			reader.skipValue();
		}
		return this;
	}
	
    /**
     * Elements are added in array order; if one throws, those already added stay and the rest of
     * the array is left unread.
     */
    private void readData(JsonReader reader) {
        try {
            reader.beginArray();

            while (reader.hasNext()) {
                HostBarData barData = new HostBarData();
                hostBarDatas.add((HostBarData) barData.parse(reader));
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


    /**
     * Returns the same list parse fills, not a copy, so a caller's changes show up here.
     */
    public ArrayList<HostBarData> getHostBarDatas() {
        return hostBarDatas;
    }
}
