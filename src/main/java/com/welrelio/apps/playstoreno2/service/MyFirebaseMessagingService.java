/*
 * Handles incoming Firebase data messages for chat ("talk") pushes and for general or
 * board-comment ("common") pushes. onMessageReceived reads the payload and broadcasts an in-app
 * refresh intent. It then decides whether to alert, using user settings, do-not-disturb hours and
 * the currently open chat or board. For an alerting push it raises the badge count or stores the
 * message in the local database, then sendNotification builds a notification that opens
 * IntroActivity. Chat pushes also report back to the server through updatePushItem. The
 * application object holds the shared state: the open chat id, the open board number and the
 * unread count.
 */
package com.welrelio.apps.playstoreno2.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.welrelio.apps.playstoreno2.PlayStoreApplication;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.db.DataBaseHelper;
import com.welrelio.apps.playstoreno2.db.PushMsgInfo;
import com.welrelio.apps.playstoreno2.main.IntroActivity;
import com.welrelio.apps.playstoreno2.network.data.NormalResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Both fields are reassigned on every sendNotification call and carry nothing from one push to
     * the next.
     */
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;

    /**
     * These are values of the payload's message_flag key. bbs_comment is never matched against the
     * payload; it is derived from a common push that carries a table name and a number.
     */
    private final String ACTION_TALK = "talk";
    private final String ACTION_COMMON = "common";
    private final String ACTION_BBS_COMMENT = "bbs_comment";

    public MyFirebaseMessagingService() {

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        DMCLog.d(null, TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            DMCLog.d(null, TAG, "Message data payload: " + remoteMessage.getData());
            String messageType = remoteMessage.getData().get("message_flag");
            String talk_id = remoteMessage.getData().get("talk_id");
            String tm_id = remoteMessage.getData().get("tm_id");
            String from_name = remoteMessage.getData().get("from_name");
            String message = remoteMessage.getData().get("message");
            String recvUsrId = remoteMessage.getData().get("recv_usr_id");
            String sender_id = remoteMessage.getData().get("sender_id");
            String tbName = remoteMessage.getData().get("tbname");
            String number = remoteMessage.getData().get("number");


            // A payload without message_flag is ignored entirely: no broadcast, no storage and no
            // alert.
            if (messageType != null) {
                // This is the starting alert decision: the new-message setting must be on and the
                // current time must be outside do-not-disturb hours. Later checks can only clear
                // it.
                boolean isNotify = SettingInfo.getPushNewMsg(this) && !isDoNotNotificationMode() ;
                String pushType = null;
                if (ACTION_TALK.equals(messageType)) {
                    pushType = ACTION_TALK;
                    Intent intent = new Intent("com.welrelio.apps.playstoreno2.intent.action.talk.message");
                    // The broadcast and the server update run regardless of the alert decision, so
                    // open screens refresh even when no notification is shown.
                    sendBroadcast(intent);

                    updatePushItem(talk_id, tm_id, sender_id);

                    if (!SettingInfo.getPushTalk(this)) {
                        isNotify = false;
                    }

                    // 채팅화면에서 넘어온 메시지일 때
                    if ( ((PlayStoreApplication)getApplication()).getCurrentTalkId().equals(talk_id) ) {
                        // Suppresses the alert when the chat already open in the app is this
                        // message's chat. equals on a null talk_id returns false, so a missing id
                        // keeps the alert.
                        isNotify = false;
                    }

                } else if (ACTION_COMMON.equals(messageType)) {
                    pushType = ACTION_COMMON;
                    // A common push counts as a board comment only when both tbname and number are
                    // non-empty. For example, tbname "free" with number "12" becomes bbs_comment.
                    // If number is missing, the push stays common, with no broadcast and no
                    // per-board checks.
                    if (!TextUtils.isEmpty(tbName) && !TextUtils.isEmpty(number)) {
                        pushType = ACTION_BBS_COMMENT;
                        Intent intent = new Intent("com.welrelio.apps.playstoreno2.intent.action.bbs.comment");
                        sendBroadcast(intent);

                        if (!SettingInfo.getPushBbs(this)) {
                            isNotify = false;
                        }

                        // 게시판화면에서 넘어온 메시지일 때
                        if ( ((PlayStoreApplication)getApplication()).getCurrentBbsNumber().equals(number) ) {
                            isNotify = false;
                        }
                    }
                } else {
                    DMCLog.d(null, TAG, "Message Type error messageType: " + messageType);
                    // Clearing isNotify here means pushType is never null inside the isNotify
                    // block below.
                    isNotify = false;
                }



                // 푸시 설정값에 따른 Notification 설정
                if(isNotify) {

                    // Only chat alerts raise the shared unread count. For example, a count of 3
                    // becomes 4, and the launcher badge is updated to 4.
                    if (pushType.equals(ACTION_TALK)) {
                        // 채팅메시지 일때에는 New 표시되게.
                        int mNotiCount = ((PlayStoreApplication) getApplication()).getNotiCount();
                        mNotiCount++;
                        ((PlayStoreApplication) getApplication()).setNotiCount(mNotiCount);
                        Utils.updateIconBadge(this, mNotiCount);
                    }

                    // Board comments and plain common pushes are saved to the local database. The
                    // insert runs on a new thread, so the write happens off the thread that
                    // delivers the message.
                    if (pushType.equals(ACTION_BBS_COMMENT)
                            || pushType.equals(ACTION_COMMON)) {
                        final PushMsgInfo msg = new PushMsgInfo();
                        msg.setMessageType(pushType);
                        msg.setMessage(message);
                        msg.setSender(from_name);
                        // A null table name or number is stored as an empty string; this is always
                        // the case for a plain common push.
                        msg.setBbsTable(tbName == null ? "" : tbName);
                        msg.setBbsNumber(number == null ? "" : number);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DataBaseHelper.getInstance(getApplicationContext()).addPushMsgInfo(msg);
                            }
                        }).start();

                        // 보통이벤트 수신 됨을 알려줌.. 하단의 새알림 표시를 위해
                        Intent intent = new Intent("com.welrelio.app.playstoreno2.intent.action.push_notice");
                        sendBroadcast(intent);

                    }

                    // This is reached only when isNotify survived every check. Suppressed messages
                    // have still been broadcast and, for chat, reported to the server, but show
                    // nothing.
                    sendNotification(from_name, message, recvUsrId, pushType, talk_id, tbName, number);

                }


            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            DMCLog.d(null, TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String title, String message, String recvUsrId, String msgFlag, String talkId, String tbName, String number) {
        // Millis truncated to int; as the notification id and the PendingIntent request code, each
        // push gets its own notification, and its tap its own target, instead of replacing the last.
        int requestID = (int) System.currentTimeMillis();

        int NOTIFY_ID = requestID;
        // pushMode selects the sound and vibration defaults applied below.
        int pushMode = SettingInfo.getPushMode(this);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, IntroActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an IntroActivity already on top instead of stacking a
        // copy. NEW_TASK is required because the activity is started from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Chat and board-comment taps carry the go_to_notification action plus the ids of their
        // target. A plain common push leaves the intent without action or extras, so its tap just
        // opens IntroActivity.
        if (ACTION_TALK.equals(msgFlag)) {
            intent.setAction("com.welrelio.apps.playstoreno2.intent.action.go_to_notification");
            intent.putExtra("type", msgFlag);
            intent.putExtra("talk_id", talkId);
            intent.putExtra("recvUserId", recvUsrId);
        } else if (ACTION_BBS_COMMENT.equals(msgFlag)) {
            intent.setAction("com.welrelio.apps.playstoreno2.intent.action.go_to_notification");
            intent.putExtra("type", msgFlag);
            intent.putExtra("tbName", tbName);
            intent.putExtra("bbsNumber", number);
        } else if (ACTION_COMMON.equals(msgFlag)) {

        }



        mBuilder = new NotificationCompat.Builder(this);
        // BigTextStyle lets a long message expand beyond the single collapsed line of content
        // text.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle(mBuilder).setBigContentTitle(title).bigText(message))
                .setContentTitle(title)
                .setContentText(message).setSmallIcon(R.mipmap.ic_launcher)
                // 눌렀을 때 사라지게.
                .setAutoCancel(true)
                // heads up
                .setPriority(Notification.PRIORITY_HIGH);

        // Extras play no part in PendingIntent matching, so each notification's own request code
        // keeps its extras from being replaced by a newer push's.
        PendingIntent contentIntent = PendingIntent.getActivity(this, requestID,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Mode 0 plays sound and vibrates, 1 plays only sound and 2 only vibrates. Any other value
        // sets neither default.
        if(pushMode ==0) {
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        } else if(pushMode ==1) {
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);

        } else if(pushMode ==2) {
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        mBuilder.setContentIntent(contentIntent);

        // Acquire wake lock
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // A bright-screen wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on for the
        // incoming notification. The 5000 ms timeout releases the lock on its own after five
        // seconds, so no release call follows.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        wl.acquire(5000);

        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());

    }
    /**
     * Returns true only when the do-not-disturb setting is on and the current time falls inside
     * the configured quiet window.
     */
    private boolean isDoNotNotificationMode() {
        Boolean isDNDMode = false;
        if(SettingInfo.getPushDoNotNewMsg(this)) {

            // Formatting and reparsing with HH:mm places all three times on the same reference
            // day, so before/after compare only hour and minute.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.KOREA);
            Date currentTime = new Date();
            Date startTime = new Date();
            Date endTime = new Date();

            String ddnmStartTime = SettingInfo.getPushDoNotStartTim(this);
            // The stored value is split on whitespace, '-' and ':'. A value with fewer than six
            // parts gets ":00" appended before Utils.getTime24HourFormat converts it; for example,
            // "22:30" gives two parts and becomes "22:30:00".
            String[] start = ddnmStartTime.split("[\\s-:]");
            if(start.length < 6 ) ddnmStartTime += ":00";
            ddnmStartTime = Utils.getTime24HourFormat(ddnmStartTime);

            String ddnmEndTime = SettingInfo.getPushDoNotEndTime(this);
            String[] end = ddnmEndTime.split("[\\s-:]");
            if(end.length < 6 ) ddnmEndTime += ":00";
            ddnmEndTime = Utils.getTime24HourFormat(ddnmEndTime);

            String current = sdf.format(new Date());

            // If a parse fails, that date keeps the current instant it was given at declaration.
            try {
                currentTime = sdf.parse(current);
                startTime = sdf.parse(ddnmStartTime);
                endTime = sdf.parse(ddnmEndTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Both ends of the window count as inside it.
            if (startTime.equals(currentTime) || endTime.equals(currentTime)) {
                isDNDMode = true;
            } else {
                // Same-day window: for 09:00–18:00, 12:00 is inside and 20:00 is not.
                if (startTime.before(endTime)) {
                    if (currentTime.after(startTime) && currentTime.before(endTime)) {
                        isDNDMode = true;
                    }
                } else {
                    // Window crossing midnight, e.g. 22:00–07:00. 23:00 is after the start; 06:00
                    // is before both the start and the end. 12:00 is before the start but not
                    // before the end, so it falls outside.
                    if (currentTime.after(startTime))
                        isDNDMode = true;
                    else if (currentTime.before(startTime) && currentTime.before(endTime))
                        isDNDMode = true;
                    else
                        isDNDMode = false;
                }

            }
        }
        return isDNDMode;
    }

    /**
     * Reports a received chat push back to the server with its talk id, tm id and the sender id.
     * The reply is only logged.
     */
    private void updatePushItem(String talkId, String tmId, String mmId) {
        Parser parser = new Parser();
        parser.updatePushItem(talkId, tmId, mmId, new ResponseListener() {

            @Override
            public void onResponse(IJsonData response) {
                if (response instanceof NormalResult) {
                    NormalResult result = (NormalResult) response;
                    DMCLog.d(null, TAG, "updatePushItem  result.getMsg() = " + result.getMsg());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                DMCLog.d(null, TAG, "updatePushItem  onErrorResponse");
            }
        });

    }

}
