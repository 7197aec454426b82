/*
 * Maps a member profile reply onto a result code and seventeen string fields: account, names,
 * birth date parts, contact, logo, road address parts and an SMS receive flag. parse reads keys in
 * any order and returns this. Each getter returns "" for a field the reply left out or sent as
 * null, and getResultCode returns 0 when "resultCode" never arrives.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;

public class MemberInfoResult implements IJsonData {
    private int resultCode;

    private String userId;
    private String userPass;
    private String userName;
    private String nickName;
    /**
     * Year, month and day come as three separate keys and are kept as text, so a numeric value 7
     * is stored as "7".
     */
    private String userBirthYear;
    private String userBirthMonth;
    private String userBirthDay;
    /**
     * Filled from the "user_prefix" key, not from a key named "gender".
     */
    private String gender;
    private String jobType;
    private String userEmail;
    /**
     * Filled from the "user_hphone" key.
     */
    private String userPhone;

    private String logo;

    private String roadSi;
    private String roadGu;
    private String roadAddr;
    private String roadAddr2;

    // sms 수신여부.
    private String smsForwarding;


    @Override
    public IJsonData parse(JsonReader reader) throws IOException {
        try {

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Matching is exact and case-sensitive. The keys mix snake_case ("user_id") and
                // camelCase ("nickName"), and each must match the server's spelling.
                // a null is skipped like an absent key, so the reader stays in step
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else if ("resultCode".equals(name)) {
                    // nextInt throws on a value it can't read as an int, and the catch stops the
                    // loop, so fields whose keys come after it stay unset and their getters return
                    // "".
                    resultCode = reader.nextInt();
                } else if ("user_id".equals(name)){
                    userId = reader.nextString();
                } else if ("user_pass".equals(name)){
                    userPass = reader.nextString();
                } else if ("user_name".equals(name)){
                    userName = reader.nextString();
                } else if ("nickName".equals(name)){
                    nickName = reader.nextString();
                } else if ("user_birth_year".equals(name)){
                    userBirthYear = reader.nextString();
                } else if ("user_birth_month".equals(name)){
                    userBirthMonth = reader.nextString();
                } else if ("user_birth_day".equals(name)){
                    userBirthDay = reader.nextString();
                } else if ("user_prefix".equals(name)){
                    gender = reader.nextString();
                } else if ("job_type".equals(name)){
                    jobType = reader.nextString();
                } else if ("user_email".equals(name)){
                    userEmail = reader.nextString();
                } else if ("user_hphone".equals(name)){
                    userPhone = reader.nextString();
                } else if ("logo".equals(name)){
                    logo = reader.nextString();
                } else if ("road_si".equals(name)){
                    roadSi = reader.nextString();
                } else if ("road_gu".equals(name)){
                    roadGu = reader.nextString();
                } else if ("road_addr".equals(name)){
                    roadAddr = reader.nextString();
                } else if ("road_addr2".equals(name)){
                    roadAddr2 = reader.nextString();
                } else if ("sms_forwarding".equals(name)){
                    smsForwarding = reader.nextString();
                } else {
                    // Unmatched keys are logged under the text "MemberLogInResult" and then
                    // skipped.
                    DMCLog.e(null, "MemberLogInResult -- reader.skipValue()" + name);
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Exception e) {
            // One skipValue is tried and the object is returned partly filled; parse returns this
            // either way, so only the fields show how far it got.
            reader.skipValue();
        }
        return this;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getUserId() {
        return userId!= null ? userId : "";
    }
    public String getUserPass() {
        return userPass!= null ? userPass : "";
    }
    public String getUserName() {
        return userName!= null ? userName : "";
    }
    public String getNickName() {
        return nickName!= null ? nickName : "";
    }
    public String getUserBirthYear() {
        return userBirthYear!= null ? userBirthYear : "";
    }
    public String getUserBirthMonth() {
        return userBirthMonth!= null ? userBirthMonth : "";
    }
    public String getUserBirthDay() {
        return userBirthDay!= null ? userBirthDay : "";
    }
    /**
     * Returns the "user_prefix" value as sent; this class gives it no meaning.
     */
    public String getGender() {
        return gender!= null ? gender : "";
    }

    public String getJobType() {
        return jobType!= null ? jobType : "";
    }

    public String getUserEmail() {
        return userEmail!= null ? userEmail : "";
    }
    public String getUserPhone() {
        return userPhone!= null ? userPhone : "";
    }
    public String getLogo() {
        return logo!= null ? logo : "";
    }

    public String getRoadSi() {
        return roadSi!= null ? roadSi : "";
    }
    public String getRoadGu() {
        return roadGu!= null ? roadGu : "";
    }
    public String getRoadAddr() {
        return roadAddr!= null ? roadAddr : "";
    }
    public String getRoadAddr2() {
        return roadAddr2!= null ? roadAddr2 : "";
    }
    /**
     * Example: a reply with "sms_forwarding": null, or without that key, makes this return "".
     */
    public String getSMSForwarding() {
        return smsForwarding!= null ? smsForwarding : "";
    }
}
