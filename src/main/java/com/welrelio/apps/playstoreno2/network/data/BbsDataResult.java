/*
 * Parses a board list response: integer counts at the top level and a "list" array whose elements
 * become BbsData objects in bbsDatas. Counts absent from the reply stay 0. getBbsDatas hands out
 * the internal list itself, and a second parse call appends to it instead of replacing it.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;
import java.util.ArrayList;

public class BbsDataResult implements IJsonData {

	private int resultCode;
	private int totalCount;
	private int allListCount;
	private int noticeListCount;
	private ArrayList<BbsData> bbsDatas = new ArrayList<BbsData>();
	
	@Override
	public IJsonData parse(JsonReader reader) throws IOException {

		try{
			reader.beginObject();
			while(reader.hasNext()){
				String dataName = reader.nextName();

				// a null is skipped like an absent key, so the reader stays in step
				if(reader.peek() == JsonToken.NULL){
					reader.skipValue();
				}else if("resultCode".equals(dataName)){
					// A non-integer value here throws and ends parsing; counts and posts read
					// before that point are kept.
					resultCode = reader.nextInt();
				}else if("totalCount".equals(dataName)){
					totalCount = reader.nextInt();
				}else if("allListCount".equals(dataName)){
					allListCount = reader.nextInt();
				}else if("noticeListCount".equals(dataName)){
					noticeListCount = reader.nextInt();
				}else if("list".equals(dataName)){
					// readData catches its own errors, so posts parsed before a failure stay in
					// bbsDatas.
					readData(reader);
				}else{
					DMCLog.e(null, "BbsDataResult -- reader.skipValue()"+dataName);
					reader.skipValue();
				}

			}
			reader.endObject();
		}catch(Exception e){
			// On failure the values read so far are kept; if skipValue itself throws, the
			// IOException leaves parse.
			reader.skipValue();
		}
		
		return this;
	}
	
	private void readData(JsonReader reader){

		try{
			reader.beginArray();
			while (reader.hasNext()) {
				BbsData data = new BbsData();
				DMCLog.e(null, "BbsDataResult -- readerData()"+reader);
				
				// An element that is not an object makes BbsData.parse fail at beginObject; its
				// catch skips that value, so an empty BbsData is added and the loop goes on to the
				// next element.
				bbsDatas.add((BbsData) data.parse(reader));
			}
			reader.endArray();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public int getResultCode(){
		return resultCode;
	}
	public int getTotalCount(){
		return totalCount;
	}
	public int getAllListCount(){
		return allListCount;
	}
	public int getNoticeListCount(){
		return noticeListCount;
	}
	
	public ArrayList<BbsData> getBbsDatas(){
		return bbsDatas;
	}
	
}
