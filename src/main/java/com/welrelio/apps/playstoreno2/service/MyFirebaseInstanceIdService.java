/*
 * Reports a refreshed Firebase push token to the app server. When the platform signals a token
 * change, onTokenRefresh reads the new token and hands it to sendRegistrationToServer. That method
 * gathers the member id, phone number and device identifiers and posts them through
 * Parser.registerDevice. The server reply is only logged, on success or failure, and no retry
 * happens here.
 */
package com.welrelio.apps.playstoreno2.service;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.common.UserInfo;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.network.data.NormalResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIdService.class.getSimpleName();

    public MyFirebaseInstanceIdService() {

    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        DMCLog.d(null, TAG, "Refreshed token : " + refreshedToken);

        // Send the Instance ID token to the app server.
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Sends the token together with the device details to the app server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // A null or empty token returns before any device data is read, so nothing is posted until
        // a real token exists.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        String m_memId = "";
        // The member id stays empty while logged out, which matches the registration sent when
        // power is connected.
        if (SettingInfo.getLogin(getApplicationContext())) {
            m_memId = UserInfo.getUserId(getApplicationContext());
        }

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = "";
        try {
            // The +82 country prefix becomes a leading 0, e.g. "+8210…" turns into "010…". Any
            // exception, including one from a null number, leaves phoneNumber empty rather than
            // stopping registration.
            phoneNumber = tm.getLine1Number().replace("+82", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }


        String m_model = Build.MODEL;
        String m_OS = Build.VERSION.RELEASE;
        String m_appVer = Utils.getVersionName(getApplicationContext());
        String m_ip = Utils.getLocalIpAddressString();
        String m_mac = Utils.getMacAddress(getApplicationContext());
        String m_deviceId = Utils.getUniqueID(getApplicationContext());
        String m_pushId = token;
        Parser parser = new Parser();
        // All arguments are Strings, so their order must match registerDevice's parameter order; a
        // swapped pair would compile and send wrong fields.
        parser.registerDevice(m_memId, phoneNumber, m_model, m_OS, m_appVer, m_ip, m_mac,
                m_deviceId, m_pushId, new ResponseListener() {

                    @Override
                    public void onResponse(IJsonData response) {
                        // Only a NormalResult is logged; any other response type is ignored.
                        if (response instanceof NormalResult) {
                            NormalResult result = (NormalResult) response;
                            DMCLog.d(null, TAG, "registerDevice  result.getMsg() = " + result.getMsg());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DMCLog.d(null, TAG, "registerDevice  onErrorResponse");
                    }
                });
    }
}
