package tv.miroro.zues.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Whether the user lets the app show notifications.
 */
public final class NotifyChecker {
    private NotifyChecker() {
    }

    public static boolean canNotify(Context context) {
        return NotificationManagerCompat.from(context != null ? context : AppContext.getContext()).areNotificationsEnabled();
    }
}
