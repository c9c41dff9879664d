/*
 * A lazily created, process-wide handler whose methods only log, except the alias one, which also
 * asks JPushManager to set the alias again. retriedAlias remembers the last alias that was
 * retried, so a second failure for that same alias is only logged.
 */
package com.jalvebex.chudian.cdpush.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import tv.miroro.zues.utils.Logger;

/**
 * Handles the results of JPush tag, alias and mobile-number operations: a result is logged, and an
 * alias set that failed (other than for a bad alias) is tried once more.
 */
public class PushResultHandler {
    private static final String TAG = "PushResultHandler";
    /** JPush: the alias is not valid; trying again would fail the same way. */
    private static final int ERROR_INVALID_ALIAS = 6003;

    private static volatile PushResultHandler instance;
    private String retriedAlias;

    /**
     * Double-checked locking: the volatile field lets the unlocked read see a fully built
     * instance, and the lock lets only one thread create it.
     */
    public static PushResultHandler getInstance() {
        if (instance == null) {
            synchronized (PushResultHandler.class) {
                if (instance == null) {
                    instance = new PushResultHandler();
                }
            }
        }
        return instance;
    }

    public void handleTagOperatorResult(Context context, JPushMessage message) {
        Logger.debug(TAG, "tag result: " + message);
    }

    public void handleCheckTagOperatorResult(Context context, JPushMessage message) {
        Logger.debug(TAG, "check tag result: " + message);
    }

    public void handleAliasOperatorResult(Context context, JPushMessage message) {
        Logger.debug(TAG, "alias result: " + message);
        // A null message, success (error code 0) and the invalid-alias code all end the handling
        // here. Every other code is a candidate for the retry.
        if (message == null || message.getErrorCode() == 0 || message.getErrorCode() == ERROR_INVALID_ALIAS) {
            return;
        }
        if (message.getAlias() != null && !message.getAlias().equals(retriedAlias)) {
            retriedAlias = message.getAlias();
            JPushManager.getInstance().setAlias(message.getAlias());
        }
    }

    public void handleMobileNumberOperatorResult(Context context, JPushMessage message) {
        Logger.debug(TAG, "mobile number result: " + message);
    }
}
