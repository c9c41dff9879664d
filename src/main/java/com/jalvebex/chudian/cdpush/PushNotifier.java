package com.jalvebex.chudian.cdpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tv.miroro.zues.utils.NotificationUtils;

public class PushNotifier {
    /**
     * The last id handed out; starting at 0 means the first notification gets 1.
     */
    private static int notificationId = 0;

    private static Uri mainUri() {
        return Uri.parse("huanyu://main");
    }

    private static Uri userspaceUri(String uid) {
        return isEmptyValue(uid) ? null : Uri.parse("huanyu://userspace?uid=" + uid);
    }

    private static Uri imUri(String uid) {
        return isEmptyValue(uid) ? null : Uri.parse("huanyu://im?uid=" + uid);
    }

    private static Uri orderUri(String orderId) {
        return isEmptyValue(orderId) ? null : Uri.parse("huanyu://order?orderId=" + orderId);
    }

    /**
     * The url is percent-encoded so its own query characters don't split the deep link, and the
     * raw url is used if encoding fails; the title is appended as given.
     */
    private static Uri h5Uri(String url, String title) {
        if (isEmptyValue(url)) {
            return null;
        }
        String encodeUrl;
        try {
            encodeUrl = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodeUrl = url;
        }
        return Uri.parse("huanyu://h5?url=" + encodeUrl + "&title=" + title);
    }

    public static boolean isEmptyValue(String value) {
        // The literal string "null" counts as empty, as do null and "".
        return value == null || value.isEmpty() || value.equals("null");
    }

    private static PendingIntent createPendingIntent(Context context, PushMessage message) {
        Intent notificationIntent = buildIntent(message);
        // Request code 0 with FLAG_UPDATE_CURRENT: intents with the same action and URI reuse one
        // PendingIntent, and its extras are replaced by the newest message.
        return PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static Intent buildIntent(PushMessage message) {
        Uri uri = null;
        if (TextUtils.isEmpty(message.targetType)) {
            uri = defaultUri();
        } else if ("100".equals(message.targetType)) {
            uri = defaultUri();
        } else if ("2".equals(message.targetType)) {
            uri = userspaceUriOf(message);
        } else if ("102".equals(message.targetType)) {
            uri = imUriOf(message);
        } else if ("101".equals(message.targetType)) {
            uri = orderUriOf(message);
        } else if ("201".equals(message.targetType)) {
            uri = h5UriOf(message);
        } else {
            uri = defaultUri();
        }
        // The route helpers return null for an empty key, so a type such as "101" with no key
        // still opens the main screen.
        if (uri == null)
            uri = defaultUri();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("_fromView", "21");
        intent.putExtra("msgId", message.msgId);
        intent.putExtra("notification_from_where", message.notificationFromWhere);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static Uri defaultUri() {
        return mainUri();
    }

    private static Uri userspaceUriOf(PushMessage message) {
        return userspaceUri(message.targetKey);
    }

    private static Uri h5UriOf(PushMessage message) {
        return h5Uri(message.targetKey, "");
    }

    private static Uri imUriOf(PushMessage message) {
        return imUri(message.targetKey);
    }

    private static Uri orderUriOf(PushMessage message) {
        return orderUri(message.targetKey);
    }

    public static void showNotification(Context context, PushMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 on; the builder below posts to channel id
        // "1".
        if (Build.VERSION.SDK_INT >= 26)
            NotificationUtils.createNotificationChannel(manager);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1");
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.pushlib_poseidon_msgnotification_item);
        view.setTextViewText(R.id.tv_title, message.title);
        view.setTextViewText(R.id.tv_desc, message.desc);
        view.setTextViewText(R.id.tv_time, "");
        builder.setContent(view)
                .setTicker(message.title)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE);
        view.setImageViewResource(R.id.iv_thumb, R.drawable.cdpush_main_ic_launcher);
        PendingIntent pendingIntent = createPendingIntent(context, message);
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        Notification notification = builder.build();
        // The small icon is set on the built object, since the builder is never given one.
        notification.icon = R.drawable.cdpush_main_ic_launcher;
        // A fixed tag with a recycled id makes a new notification replace the older one that has
        // the same id instead of stacking.
        manager.notify("huanyumsgnotify", nextNotificationId(), notification);
    }

    // Cycles notification ids: a single slot on API 24+, otherwise up to five.
    private static int nextNotificationId() {
        notificationId++;
        // Below N, successive calls give 1, 2, 3, 4, 5, 1; from N on every call returns 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (notificationId > 1) {
                notificationId = 1;
            }
        } else {
            if (notificationId > 5) {
                notificationId = 1;
            }
        }
        return notificationId;
    }
}
