// Stand-in for the JPush SDK's operation-result receiver (cn.jpush.android.service.JPushMessageReceiver):
// reads the result broadcast JPushInterface sends and calls the matching callback.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_OPERATION = "operation";
    public static final String EXTRA_SEQUENCE = "sequence";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_ERROR_CODE = "code";
    public static final int OPERATION_TAG = 1;
    public static final int OPERATION_CHECK_TAG = 2;
    public static final int OPERATION_ALIAS = 3;
    public static final int OPERATION_MOBILE = 4;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        JPushMessage message = new JPushMessage();
        message.setSequence(intent.getIntExtra(EXTRA_SEQUENCE, 0));
        message.setErrorCode(intent.getIntExtra(EXTRA_ERROR_CODE, 0));
        message.setAlias(intent.getStringExtra(EXTRA_ALIAS));
        // Only sequence, code and alias are read from the intent, so tags, checkTag and
        // mobileNumber reach every callback as null and tagCheckStateResult as false, whereas the
        // SDK fills them in for tag, check-tag and mobile-number results.
        switch (intent.getIntExtra(EXTRA_OPERATION, 0)) {
            case OPERATION_TAG: onTagOperatorResult(context, message); break;
            case OPERATION_CHECK_TAG: onCheckTagOperatorResult(context, message); break;
            case OPERATION_ALIAS: onAliasOperatorResult(context, message); break;
            case OPERATION_MOBILE: onMobileNumberOperatorResult(context, message); break;
            default: break;
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
    }
}
