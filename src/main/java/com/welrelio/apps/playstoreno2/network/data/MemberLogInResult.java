/*
 * Parses a login reply into a result code, a member type and nine string fields covering profile,
 * phone, user ID and two check flags. parse consumes one JSON object and returns this. String
 * getters give "" for anything the reply omitted or sent as null, and int getters give 0.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;

public class MemberLogInResult implements IJsonData{
	
	/**
	 * 결과 저장
	 */
	private int resultCode;
	/**
	 * 계정 이미지
	 */
	private String logo;
	/**
	 * 이름
	 */
	private String userName;
	/**
	 * 계정 이름
	 */
	private String nickName;
	/**
	 * 멤버 타입
	 */
	private int memberType;
	/**
	 * 성별 타입
	 */
	private String genderType;
	/**
	 * 생일
	 */
	private String birthday;
	/**
	 * 핸드폰번호
	 */
	private String phoneNumber;
	/**
	 * 유저ID
	 */
	private String userId;
	/**
	 * 유저아이디 미성년 체크 플래그
	 */
	private String userAdultCode;
	/**
	 * 성인인증 체크 플래그
	 */
	private String adCheckFlag;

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
				}else if("user_name".equals(name)){
					userName = reader.nextString();
				}else if("nickName".equals(name)){
					nickName = reader.nextString();
				}else if("memberType".equals(name)){
					// nextInt also accepts a quoted number, but a value it can't turn into an int
					// throws, and the catch ends the loop, leaving later keys unset.
					memberType = reader.nextInt();
				}else if("genderType".equals(name)){
					genderType = reader.nextString();
				}else if("user_birth".equals(name)){
					// The birthday arrives as one "user_birth" string and is kept as sent, with no
					// date parsing.
					birthday = reader.nextString();
				}else if("user_hphone".equals(name)){
					phoneNumber = reader.nextString();
				}else if("user_id".equals(name)){
					userId = reader.nextString();
				}else if("user_adult_code".equals(name)){
					// "user_adult_code" and "ad_chk_flag" are stored as strings exactly as sent;
					// this class draws no meaning from them.
					userAdultCode = reader.nextString();
				}else if("ad_chk_flag".equals(name)){
					adCheckFlag = reader.nextString();
				}else {
					DMCLog.e(null, "MemberLogInResult -- reader.skipValue()"+name);
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception e) {
			// One skipValue is tried, and this is returned with the fields set so far.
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

	public String getUserName() {
		return userName!= null ? userName : "";
	}

	public String getNickName() {
		return nickName!= null ? nickName : "";
	}

	public int getMemberType() {
		return memberType;
	}

	public String getGenderType() {
		return genderType!= null ? genderType : "";
	}

	public String getBirthday() {
		return birthday!= null ? birthday : "";
	}

	public String getPhoneNumber() {
		return phoneNumber!= null ? phoneNumber : "";
	}

	public String getUserId() {
		return userId!= null ? userId : "";
	}

	public String getUserAdultCode() {
		return userAdultCode!= null ? userAdultCode : "";
	}

	public String getAdCheckFlag() {
		return adCheckFlag!= null ? adCheckFlag : "";
	}
}
