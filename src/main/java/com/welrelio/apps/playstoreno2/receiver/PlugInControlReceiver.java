/*
 * Re-registers the device with the app server each time external power is connected. It sends the
 * current Firebase push token together with the member id, phone number and device details through
 * Parser.registerDevice. A power disconnect is only logged. The payload is built the same way as
 * the one sent on a token refresh, so each charge refreshes the server's record with current
 * values such as the local IP address.
 */
package com.welrelio.apps.playstoreno2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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

public class PlugInControlReceiver extends BroadcastReceiver {

    private static final String   TAG   = PlugInControlReceiver.class.getSimpleName();

    public PlugInControlReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Any action other than these two power broadcasts falls through both branches and does
        // nothing.
        if ( action.equals("android.intent.action.ACTION_POWER_CONNECTED") ) {
            DMCLog.d(null, TAG, "ACTION_POWER_CONNECTED");

            String token = FirebaseInstanceId.getInstance().getToken();
            DMCLog.d(null, TAG, "registerDeviceId token : " + token);
            // A null or empty token ends the method before any device data is gathered or sent.
            if (TextUtils.isEmpty(token)) {
                return;
            }

            String m_memId = "";
            // The member id stays empty unless the login setting is on, so a logged-out device
            // registers with an empty member id.
            if (SettingInfo.getLogin(context)) {
                m_memId = UserInfo.getUserId(context);
            }

            TelephonyManager tm = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
            String phoneNumber = "";
            try {
                // The +82 country prefix is rewritten as a leading 0, so "+8210…" becomes "010…".
                // If the lookup throws, including on a null number, phoneNumber stays empty and
                // registration continues.
                phoneNumber = tm.getLine1Number().replace("+82", "0");
            } catch (Exception e) {
                e.printStackTrace();
            }


            String m_model = Build.MODEL;
            String m_OS = Build.VERSION.RELEASE;
            String m_appVer = Utils.getVersionName(context);
            String m_ip = Utils.getLocalIpAddressString();
            String m_mac = Utils.getMacAddress(context);
            String m_deviceId = Utils.getUniqueID(context);
            String m_pushId = token;
            Parser parser = new Parser();
            // Every argument is a String, so their order must follow registerDevice's parameter
            // order; a swap would still compile. The reply arrives through the listener callbacks,
            // not as a return value.
            parser.registerDevice(m_memId, phoneNumber, m_model, m_OS, m_appVer, m_ip, m_mac,
                    m_deviceId, m_pushId, new ResponseListener() {

                        @Override
                        public void onResponse(IJsonData response) {
                            if (response instanceof NormalResult) {
                                NormalResult result = (NormalResult) response;
                                int returnResultCode  = result.getResultCode();

                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });

        } else if ( action.equals("android.intent.action.ACTION_POWER_DISCONNECTED") ) {
            DMCLog.d(null, TAG, "ACTION_POWER_DISCONNECTED");

        }

    }

}
