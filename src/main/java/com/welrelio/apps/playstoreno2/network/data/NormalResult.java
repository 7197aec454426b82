package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;

/**
 * Generic reply with a code and a message. getMsg returns "" when no msg came.
 */
public class NormalResult implements IJsonData{
	
	// not 0 (success) until the reply's resultCode is read, so a null or unreadable code is a failure
	private int resultCode = -1;
	private String msg;

	@Override
	public IJsonData parse(JsonReader reader) throws IOException {
		try {
			
			reader.beginObject();
			while(reader.hasNext())
			{
				String name = reader.nextName();
				// Both values are logged at error level on every parse, not only when something
				// fails.
				// a null is skipped like an absent key, so the reader stays in step
				if(reader.peek() == JsonToken.NULL){
					reader.skipValue();
				}else if("resultCode".equals(name)){
					resultCode= reader.nextInt();
					DMCLog.e(null, "NormalResult -- resultCode="+resultCode);
				}else if("msg".equals(name)){
					msg = reader.nextString();
					DMCLog.e(null, "NormalResult -- msg="+msg);
				}else {
					DMCLog.e(null, "NormalResult -- reader.skipValue()"+name);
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

	public String getMsg() {
		return msg!= null ? msg : "";
	}
}
