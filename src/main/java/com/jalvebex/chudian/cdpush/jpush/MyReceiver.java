/*
 * Handles JPush broadcasts by action: registration, rich-push callbacks and connection changes are
 * only logged, custom messages go to handleMessage, received notifications are parsed and
 * recorded, and opened notifications start the screen PushNotifier builds. A custom message that
 * fails to parse is recorded as -1; a parsed one is recorded as 2, then as 4 when the JPushManager
 * gate is open, or, with the gate closed and a target type set, shown and recorded as 0 or 5. All
 * handling sits in one try, so an exception such as a null extras bundle ends the work for that
 * broadcast.
 */
package com.jalvebex.chudian.cdpush.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvebex.chudian.cdpush.PushMessage;
import com.jalvebex.chudian.cdpush.PushNotifier;

import tv.miroro.zues.utils.NotifyChecker;
import tv.miroro.zues.utils.Logger;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // The constant is on the left of equals, so a null action matches no branch and
            // reaches the unhandled log instead of throwing.
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.debug("MyReceiver", "[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Logger.debug("MyReceiver",
                        "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                handleMessage(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.debug("MyReceiver", "[MyReceiver] 接收到推送下来的通知");
                String msgId = bundle.getString("cn.jpush.android.MSG_ID");
                String ext = bundle.getString("cn.jpush.android.EXTRA");
                PushMessage message = PushMessage.parseNotification(ext, msgId);
                // When the extra cannot be parsed, a bare message holding only the id is built so
                // the -1 status can still be recorded for it.
                if (message == null) {
                    message = new PushMessage();
                    message.msgId = msgId;
                    recordState(-1, message, true);
                } else {
                    recordState(2, message, true);
                    Logger.debug("MyReceiver", "[MyReceiver] 接收到推送下来的通知的ID: " + msgId + ", extra = "
                            + ext);
                }
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                //打开自定义的Activity
                String msgId = bundle.getString("cn.jpush.android.MSG_ID");
                Logger.debug("MyReceiver", "[MyReceiver] 用户点击打开了通知,id:"+msgId);
                PushMessage message = PushMessage.parseNotification(bundle.getString("cn.jpush.android.EXTRA"), msgId);
                // Only a parsed message opens a screen; an unreadable extra leaves the tap with no
                // activity started.
                if (null != message) {
                    Intent innerIntent = PushNotifier.buildIntent(message);
                    innerIntent.putExtra("isNotification",true);
                    context.startActivity(innerIntent);
                }

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Logger.debug("MyReceiver",
                        "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Defaults to false when the broadcast carries no connection extra.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.debug("MyReceiver", "["
                        + MyReceiver.class.getSimpleName()
                        + "]"
                        + intent.getAction()
                        + " connected state change to "
                        + connected);
            } else {
                Logger.debug("MyReceiver", "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {

        }
    }

    private void handleMessage(Context context, Bundle bundle) {
        String content = bundle.getString("cn.jpush.android.MESSAGE");
        String msgId = bundle.getString("cn.jpush.android.MSG_ID");
        Logger.debug("MyReceiver", content);
        PushMessage pushMsg = PushMessage.parseMessage(content, msgId);
        if (pushMsg == null) {
            pushMsg = new PushMessage();
            pushMsg.msgId = msgId;
            recordState(-1, pushMsg, true);
        } else {
            recordState(2, pushMsg, true);
            // An open gate records status 4 and shows nothing; a notification is raised only with
            // a closed gate and a non-null target type.
            if (JPushManager.getInstance().config.isOpen()) {
                recordState(4, pushMsg, true);
            } else {
                if (pushMsg.targetType != null) {
                    notifyMessage(context, pushMsg);
                }
            }
        }
    }


    private void notifyMessage(Context context, PushMessage pushMessage) {
        Logger.debug("MyReceiver", "notifyMsg");
        // The notification is posted before the permission check, so the check only picks the
        // status: 5 when NotifyChecker says notifications cannot be shown, 0 otherwise.
        PushNotifier.showNotification(context, pushMessage);

        if (!NotifyChecker.canNotify(context)) {
            recordState(5, pushMessage, true);
        } else {
            recordState(0, pushMessage, true);
        }
    }

    private void recordState(int status, PushMessage message, boolean isOperator) {
        if (message != null) {
            System.currentTimeMillis();
        }
    }

}
