/*
 * Reads and writes the app's settings in one private SharedPreferences file named SETTING_INFO.
 * Each setter opens an editor, puts one key and calls commit(), which writes synchronously, so it
 * is visible to the next getter. Each getter reads with a fixed default that applies until the key
 * is first written. These cover login state, the cookie date, saved id options, per-notice "do not
 * show" flags, push notification options and a password key.
 */
package com.welrelio.apps.playstoreno2.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingInfo {
    /**
     * All keys below share this single preferences file, so a key name must not repeat with a
     * different value type.
     */
    private static final String SHARED_PREFERENCES_ID = "SETTING_INFO";

    private final static String KEY_LOGN_STATE      = "login_state";//로그인 정보
    private final static String KEY_COOKIE_DATE     = "set_cookie_date"; //쿠키 보관정보
    private final static String KEY_SAVE_ID         = "save_id_flag"; //아이디 저장 정보
    private final static String KEY_SAVE_USER_ID    = "save_user_id";

    /**
     * This is a prefix, not a full key: the notice number is appended, giving one flag per notice.
     */
    private final static String KEY_NOTICE_DISP     = "notice_disp_flag_";//설정정보

    private final static String KEY_PUSH_NEW_MSG 	 = "push_new_msg";	//새 쪽지
    private final static String KEY_PUSH_DONOT_NEW_MSG 	 = "push_do_not_new_msg";	//미수신 설정
    private final static String KEY_PUSH_DONOT_MODE 	 = "push_mode";	//방해금지모드
    private final static String KEY_PUSH_DONOT_STARTTIME = "start_time";	//방해금지시작
    private final static String KEY_PUSH_DONOT_ENDTIME   = "end_time";	//방해금지끝
    private static final String KEY_PUSH_TALK            = "push_talk";//새 귓속말
    private static final String KEY_PUSH_BBS             = "push_bbs";//답변
    private final static String KEY_PASSWORD = "password_key";//암호
    /**
     * Stores the login flag; getLogin reads false until this is first called.
     */
    public static void setLogin(Context context, boolean login) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_LOGN_STATE, login);
        editor.commit();
    }

    /**
     * The date is stored as given, as a string, and no format is checked.
     */
    public static void setCookieDate(Context context, String setDate) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_COOKIE_DATE, setDate);
        editor.commit();
    }

    public static boolean getLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_LOGN_STATE, false);
    }

    /**
     * Returns an empty string when no date has been stored.
     */
    public static String getCookieDate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        return prefs.getString(KEY_COOKIE_DATE, "");
    }

    /**
     * Defaults to false, so id saving is off until setSaveId(true).
     */
    public static boolean getSaveId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_SAVE_ID, false);
    }

    public static void setSaveId(Context context, boolean saveId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_SAVE_ID, saveId);
        editor.commit();
    }

    /**
     * getSaveUserId returns an empty string until this is called.
     */
    public static void setSaveUserId(Context context, String userId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_SAVE_USER_ID, userId);
        editor.commit();
    }
    public static String getSaveUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        return prefs.getString(KEY_SAVE_USER_ID, "");
    }


    /**
     * Example: number "12" writes key "notice_disp_flag_12"; a null number is concatenated as the
     * text "null".
     */
    public static void setNotDispNotice(Context context, String number, boolean isNotDisp) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_NOTICE_DISP+number, isNotDisp);
        editor.commit();
    }
    /**
     * Defaults to false, so a notice whose number has never been stored is treated as displayable.
     */
    public static boolean getNotDispNotice(Context context, String number) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_NOTICE_DISP+number, false);
    }

    /**
     * ///////// PUSH  ////////////////////////
     */
    public static void setPushNewMsg(Context context, boolean isNewMsg){
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_PUSH_NEW_MSG, isNewMsg);
        editor.commit();
    }
    public static boolean getPushNewMsg(Context context){
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_PUSH_NEW_MSG, true);
    }

    public static void setPushDoNotNewMsg(Context context, boolean isDoNotNewMsg) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_PUSH_DONOT_NEW_MSG, isDoNotNewMsg);
        editor.commit();
    }
    /**
     * Also defaults to true when never written.
     */
    public static boolean getPushDoNotNewMsg(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_PUSH_DONOT_NEW_MSG, true);
    }

    public static void setPushMode(Context context, int pushMode) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_PUSH_DONOT_MODE, pushMode);
        editor.commit();
    }
    /**
     * Returns 0 until a mode is stored; the int is returned as saved, with no range check.
     */
    public static int getPushMode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_PUSH_DONOT_MODE, 0);
    }
    public static void setPushDoNotStartTime(Context context, String startTime) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_PUSH_DONOT_STARTTIME, startTime);
        editor.commit();
    }
    /**
     * Returns the fixed default string as-is until setPushDoNotStartTime stores a value.
     */
    public static String getPushDoNotStartTim(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        return prefs.getString(KEY_PUSH_DONOT_STARTTIME, "0000-00-00 24:00:00");
    }
    /**
     * This writes the same key that getPushDoNotEndTime reads.
     */
    public static void setPushDoNotEndTimer(Context context, String endTime) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_PUSH_DONOT_ENDTIME, endTime);
        editor.commit();
    }

    public static String getPushDoNotEndTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        // The default is returned unparsed; callers must read whatever format was stored.
        return prefs.getString(KEY_PUSH_DONOT_ENDTIME, "0000-00-00 08:00:00");
    }

    /**
     * Defaults to true, like the other push flags.
     */
    public static boolean getPushTalk(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_PUSH_TALK, true);
    }

    public static void setPushTalk(Context context, boolean isPushTalk) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_PUSH_TALK, isPushTalk);
        editor.commit();
    }

    /**
     * Defaults to true when never written.
     */
    public static boolean getPushBbs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_PUSH_BBS, true);
    }

    /**
     * The parameter named isPushTalk here writes the BBS key, not the talk key.
     */
    public static void setPushBbs(Context context, boolean isPushTalk) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_PUSH_BBS, isPushTalk);
        editor.commit();
    }

    /**
     * Stores the value exactly as passed; storing an empty string makes getPasswordEnabled report
     * false.
     */
    public static void setPasswordKey(Context context, String passKey) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_PASSWORD, passKey);
        editor.commit();
    }

    public static String getPasswordKey(Context mContext) {
        SharedPreferences editor = mContext.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        return editor.getString(KEY_PASSWORD,"");
    }

    /**
     * Enabled means the stored string is non-empty; with the "" default, nothing stored reads as
     * disabled.
     */
    public static boolean getPasswordEnabled(Context mContext) {
        SharedPreferences editor = mContext.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        return !editor.getString(KEY_PASSWORD,"").isEmpty();
    }
}
