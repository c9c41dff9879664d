/*
 * Receives JPush results for tag, tag-check, alias and mobile-number operations, and hands each
 * one first to the PushResultHandler singleton, then to the SDK's base handling.
 */
package com.jalvebex.chudian.cdpush.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * Describe : 消息接收器
 */
public class MyJPushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onTagOperatorResult(Context context, JPushMessage message) {
        PushResultHandler.getInstance().handleTagOperatorResult(context, message);
        super.onTagOperatorResult(context, message);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        PushResultHandler.getInstance().handleCheckTagOperatorResult(context, message);
        super.onCheckTagOperatorResult(context, message);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage message) {
        // Alias results here answer the setAlias and clearAlias calls in JPushManager, matched by
        // the sequence number each request carried.
        PushResultHandler.getInstance().handleAliasOperatorResult(context, message);
        super.onAliasOperatorResult(context, message);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
        PushResultHandler.getInstance().handleMobileNumberOperatorResult(context, message);
        super.onMobileNumberOperatorResult(context, message);
    }
}
