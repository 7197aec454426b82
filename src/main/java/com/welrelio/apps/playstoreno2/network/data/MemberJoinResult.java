/*
 * Parses a join reply into a result code, logo, nick name and member type, reading keys in any
 * order and returning this for chaining. String getters turn an unset field into "", and both int
 * fields read 0 when their keys are absent or null.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;

public class MemberJoinResult implements IJsonData {
	
	private int resultCode;
	/**
	 * 로고
	 */
	private String logo;
	/**
	 * 계정 이름
	 */
	private String nickName;
	/**
	 * 멤버 타입
	 */
	private int memberType;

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
				}else if("logo".equals(name)){
					logo = reader.nextString();
				}else if("nickName".equals(name)){
					nickName = reader.nextString();
				}else if("memberType".equals(name)){
					// Read with nextInt like resultCode; a non-integer value throws, the catch
					// ends the loop, and keys after it stay unset.
					memberType = reader.nextInt();
				}else {
					DMCLog.e(null, "MemberJoinResult -- reader.skipValue()"+name);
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

	public String getLogo() {
		return logo!= null ? logo : "";
	}

	public String getNickName() {
		return nickName!= null ? nickName : "";
	}

	public int getMemberType() {
		return memberType;
	}
}
