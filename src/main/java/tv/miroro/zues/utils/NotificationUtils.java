package tv.miroro.zues.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/**
 * The app's notification channels: "1" for messages, "2" for update downloads (quiet).
 */
public final class NotificationUtils {
    public static final String CHANNEL_MESSAGE = "1";
    public static final String CHANNEL_UPDATE = "2";

    private NotificationUtils() {
    }

    public static void createNotificationChannel(NotificationManager manager) {
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (manager.getNotificationChannel(CHANNEL_MESSAGE) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_MESSAGE, "消息",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        if (manager.getNotificationChannel(CHANNEL_UPDATE) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_UPDATE, "更新",
                    NotificationManager.IMPORTANCE_LOW));
        }
    }
}
