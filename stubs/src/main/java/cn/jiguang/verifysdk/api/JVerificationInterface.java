// Stand-in for the JVerification one-key login SDK (cn.jiguang.verifysdk.api.JVerificationInterface).
// The real SDK asks the carrier for a token that stands for the SIM's phone number. Here the "carrier"
// is the device itself: one-key login is possible when a SIM is ready and the phone knows its own
// number (TelephonyManager.getLine1Number), and the token handed back is "jvtoken:<that number>",
// which the API stand-in's cm-login can read. No carrier is called.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

public class JVerificationInterface {
    public static final String TOKEN_PREFIX = "jvtoken:";
    private static JVerifyUIConfig uiConfig;

    private static String phoneNumber(Context context) {
        if (context == null) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
                return null;
            }
            String number = tm.getLine1Number();
            return number == null || number.isEmpty() ? null : number;
        } catch (SecurityException e) {
            return null;
        }
    }

    public static boolean checkVerifyEnable(Context context) {
        return phoneNumber(context) != null;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        // loginAuth never reads the config kept here, whereas the SDK styles its authorisation
        // page with it.
        uiConfig = config;
    }

    public static void loginAuth(Context context, final VerifyListener listener) {
        if (listener == null) {
            return;
        }
        final String number = phoneNumber(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (number == null) {
                    listener.onResult(6001, "no SIM number for one-key login", null);
                } else {
                    // The operator is always "CM", whatever carrier the SIM belongs to, whereas
                    // the SDK names the carrier that issued the token ("CM", "CU" or "CT").
                    listener.onResult(6000, TOKEN_PREFIX + number, "CM");
                }
            }
        });
    }
}
