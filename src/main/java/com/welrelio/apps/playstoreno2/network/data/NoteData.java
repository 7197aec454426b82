/*
 * Holds one note as five strings: number, message, sender name, received date and read date. parse
 * fills it from one JSON object, such as an element of the note list array. The Parcelable part
 * lets it pass between Android components, and writeToParcel and CREATOR must handle the five
 * fields in the same order. Unlike the result classes, its getters return null for unset fields,
 * not "".
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;

public class NoteData implements IJsonData, Parcelable{
	/**
	 * 쪽지 번호
	 */
	private String number;
	/**
	 * 쪽지 메세지
	 */
	private String message;
	/**
	 * 쪽지 유저명
	 */
	private String senderName;
	/**
	 * 쪽지받은 날짜
	 */
	private String regDate;
	/**
	 * 쪽지를 읽은 날짜
	 */
	private String readDate;

	@Override
	public IJsonData parse(JsonReader reader) throws IOException {
		try {
			reader.beginObject();
			while(reader.hasNext()){
				String name = reader.nextName();
				// a null, true/false, {} or [] is skipped like an absent key, so the reader stays in step
				if(reader.peek() != JsonToken.STRING && reader.peek() != JsonToken.NUMBER){
					reader.skipValue();
				}else if("number".equals(name)){
					number = reader.nextString();
				}else if("message".equals(name)){
					message = reader.nextString();
				}else if("senderName".equals(name)){
					senderName = reader.nextString();
				}else if("regDate".equals(name)){
					regDate = reader.nextString();
				}else if("readDate".equals(name)){
					readDate = reader.nextString();
				}else {
					DMCLog.e(null, "NoteData -- reader.skipValue()" + name);
					reader.skipValue();
				}
			}
			reader.endObject();
		}catch (Exception e){
			reader.skipValue();
			// The stack trace is printed as well as the single skipValue, and the note is returned
			// with the fields set before the failure.
			e.printStackTrace();
		}
		return this;
	}

	public String getNumber() {
		return number;
	}

	public String getMessage() {
		return message;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getRegDate() {
		return regDate;
	}

	public String getReadDate() {
		return readDate;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is number, message, senderName, regDate, readDate, and createFromParcel reads
		// in that same order. Adding a field means changing both in step, or the values shift.
		dest.writeString(number);
		dest.writeString(message);
		dest.writeString(senderName);
		dest.writeString(regDate);
		dest.writeString(readDate);
	}


	public static final Creator<NoteData> CREATOR = new Creator<NoteData>() {
		@Override
		public NoteData createFromParcel(Parcel source) {
			NoteData data = new NoteData();
			data.number = source.readString();
			data.message = source.readString();
			data.senderName = source.readString();
			data.regDate = source.readString();
			data.readDate = source.readString();
			return data;
		}

		@Override
		public NoteData[] newArray(int size) {
			return new NoteData[size];
		}
	};

}
