// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): there is no push server here.
// init() makes a registration id for this install (kept in SharedPreferences) and announces it with the
// SDK's REGISTRATION broadcast; aliases are kept locally and their result goes to the app's
// JPushMessageReceiver the way the SDK delivers it. Nothing leaves the machine.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    private static final String PREFS = "cn.jpush.android.stub";
    private static boolean debug;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registration_id", id).apply();
        }
        if (debug) {
            Log.d("JPush", "init, registration id " + id);
        }
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        context.sendBroadcast(intent);
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    /** The id made by init(), or "" before it ran. */
    public static String getRegistrationID(Context context) {
        if (context == null) {
            return "";
        }
        return prefs(context).getString("registration_id", "");
    }

    public static void reportNotificationOpened(Context context, String msgId) {
        reportNotificationOpened(context, msgId, (byte) 0);
    }

    /**
     * The platform argument is ignored and the opening is only recorded locally. The SDK instead
     * reports it together with the channel the notification came through.
     */
    public static void reportNotificationOpened(Context context, String msgId, byte platform) {
        if (context != null && msgId != null) {
            prefs(context).edit().putLong("opened_" + msgId, System.currentTimeMillis()).apply();
        }
    }

    public static void setAlias(Context context, int sequence, String alias) {
        if (context == null) {
            return;
        }
        prefs(context).edit().putString("alias", alias).apply();
        deliverAliasResult(context, sequence, alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        if (context == null) {
            return;
        }
        prefs(context).edit().remove("alias").apply();
        deliverAliasResult(context, sequence, null);
    }

    private static void deliverAliasResult(Context context, int sequence, String alias) {
        Intent intent = new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(JPushMessageReceiver.EXTRA_OPERATION, JPushMessageReceiver.OPERATION_ALIAS);
        intent.putExtra(JPushMessageReceiver.EXTRA_SEQUENCE, sequence);
        intent.putExtra(JPushMessageReceiver.EXTRA_ALIAS, alias);
        intent.putExtra(JPushMessageReceiver.EXTRA_ERROR_CODE, 0);
        context.sendBroadcast(intent);
    }
}
