/*
 * Persists the user's profile values in one app-private SharedPreferences file named USER_INFO, as
 * static getter/setter pairs. Each pair shares one key string, so a read returns what the matching
 * write last committed. When nothing was written, a read returns a default: an empty string for
 * text keys and 0 for member_type. Nothing is cached in the class; every call reopens the
 * preferences through the given Context, so any Context of the app sees the same values.
 */
package com.welrelio.apps.playstoreno2.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keys are plain string literals repeated in each getter and setter; renaming one side alone makes
 * the getter fall back to its default.
 */
public class UserInfo {

	
	/**
	 * Every accessor passes this name, so all keys below live in one preferences file; changing it
	 * leaves values already saved under the old name unread.
	 */
	private static final String SHARED_PREFERENCES_ID = "USER_INFO";	
	
	
	/**
     * 아이디
     */
	public static String getUserId(Context context){
		// The empty start value is always overwritten by getString, whose second argument supplies
		// the same empty default when user_id was never saved.
		String result = "";
		// Only this app can read the file.
		SharedPreferences sf = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
		result = sf.getString("user_id", "");
		return result;
	}
	public static void setUserId(Context context, String arg){
		SharedPreferences.Editor sfeditor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
		sfeditor.putString("user_id", arg);
		// commit writes to disk synchronously and blocks the calling thread, and its boolean
		// result is ignored here. Passing null to putString removes the key, after which getUserId
		// returns the empty default.
		sfeditor.commit();
	}	

	
	/**
     * 비밀번호
     */
	public static String getUserPW(Context context){
		String result = "";
		SharedPreferences sf = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
		// The empty default comes back both when the password was never saved and when it was
		// saved as null, since a null put removes the key.
		result = sf.getString("user_pw", "");
		return result;
	}
	public static void setUserPW(Context context, String arg){
		SharedPreferences.Editor sfeditor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
		sfeditor.putString("user_pw", arg);
		sfeditor.commit();
	}	
	
	/**
     * 업소 매인 이미지
     */
	public static String getUserLogo(Context context){
		String result = "";
		SharedPreferences sf = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
		result = sf.getString("user_logo", "");
		return result;
	}
	public static void setUserLogo(Context context, String arg){
		SharedPreferences.Editor sfeditor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
		sfeditor.putString("user_logo", arg);
		sfeditor.commit();
	}		
	
	
	/**
     * 유저 이름
     */
	public static String getUserName(Context context){
		String result = "";
		SharedPreferences sf = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
		result = sf.getString("user_name", "");
		return result;
	}
	public static void setUserName(Context context, String arg){
		SharedPreferences.Editor sfeditor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
		sfeditor.putString("user_name", arg);
		sfeditor.commit();
	}
	
	/**
     * 유저 별명
     */
	public static String getUserNickName(Context context){
		String result = "";
		SharedPreferences sf = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
		// This key alone lacks the user_ prefix; setUserNickName writes the same nick_name key, so
		// the two stay paired.
		result = sf.getString("nick_name", "");
		return result;
	}
	public static void setUserNickName(Context context, String arg){
		SharedPreferences.Editor sfeditor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
		sfeditor.putString("nick_name", arg);
		sfeditor.commit();
	}	
	
	/**
     * 멤버 타입
     */

	public static int getUserMemberType(Context context){
		int result = 0;
		SharedPreferences sf = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
		// member_type is stored as an int, so it must be read with getInt; reading this key
		// through getString would throw ClassCastException. An unset value reads as 0, the same as
		// a stored 0.
		result = sf.getInt("member_type", 0);
		return result;
	}
	public static void setUserMemberType(Context context, int arg){
		SharedPreferences.Editor sfeditor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
		sfeditor.putInt("member_type", arg);
		sfeditor.commit();
	}
	
	/**
     * 성별
     */
	public static String getUserGenderType(Context context){
		String result = "";
		SharedPreferences sf = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
		result = sf.getString("gender_type", "");
		return result;
	}
	public static void setUserGenderType(Context context, String arg){
		SharedPreferences.Editor sfeditor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
		sfeditor.putString("gender_type", arg);
		sfeditor.commit();
	}
	
	
	/**
     * 유저의 폰번호 
     */
	public static String getUserPhoneNumber(Context context){
		String result = "";
		SharedPreferences sf = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
		result = sf.getString("user_phone_number", "");
		return result;
	}
	public static void setUserPhoneNumber(Context context, String arg){
		SharedPreferences.Editor sfeditor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
		sfeditor.putString("user_phone_number", arg);
		sfeditor.commit();
	}
	
	/**
     * 유저의 생일
     */
	public static String getUserBirthday(Context context){
		String result = "";
		SharedPreferences sf = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
		result = sf.getString("user_birthday", "");
		return result;
	}
	public static void setUserBirthday(Context context, String arg){
		SharedPreferences.Editor sfeditor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
		sfeditor.putString("user_birthday", arg);
		sfeditor.commit();
	}
	
	/**
     * 유저의 성인인증
     */
	public static String getUserAdultCode(Context context){
		String result = "";
		SharedPreferences sf = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
		result = sf.getString("user_adult_code", "");
		return result;
	}
	public static void setUserAdultCode(Context context, String arg){
		SharedPreferences.Editor sfeditor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
		sfeditor.putString("user_adult_code", arg);
		sfeditor.commit();
	}
	
	/**
     * adChkFlag
     */
	public static String getAdChkFlag(Context context){
		String result = "";
		SharedPreferences sf = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
		// As with the other text keys, an unset flag reads as an empty string, which callers
		// cannot tell apart from a stored empty value.
		result = sf.getString("ad_chk_flag", "");
		return result;
	}
	public static void setAdChkFlag(Context context, String arg){
		SharedPreferences.Editor sfeditor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
		sfeditor.putString("ad_chk_flag", arg);
		sfeditor.commit();
	}	

	
	
}
