/*
 * Parses the reply to a phone PIN request and keeps only its integer resultCode; every other key
 * is logged and skipped, and parse returns this. A reply without the key, with it set to null, or
 * failing before it is read leaves getResultCode at 0.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;

public class MobileCallPinResult implements IJsonData {

	/**
	 * 결과값
	 */
	private int resultCode;
	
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
					resultCode = reader.nextInt();
				}else {
					DMCLog.e(null, "MobileCallPinResult -- reader.skipValue()"+name);
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception e) {
			reader.skipValue();
		}
		return this;
	}
	
	public int getResultCode() {
		return resultCode;
	}
}
