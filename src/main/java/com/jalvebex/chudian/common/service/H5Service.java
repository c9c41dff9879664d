/*
 * Declares the app-wide entry points that common code calls through the Router as a Component, so
 * the behaviour of every method lies with whatever implements it. Two kinds of member sit
 * together. Activity-tracking hooks (onActivityPaused, onActivityDestroyed, currentActivity,
 * getTopContext) report and look up screens. Page openers take a Context or Activity plus ids, and
 * often an optional extra map.
 */
package com.jalvebex.chudian.common.service;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.util.Map;

import tv.miroro.basis.router.Component;

/**
 * The app's navigation for the H5 pages, push messages and the other modules, registered in the
 * Router.
 */
public interface H5Service extends Component {
    void onActivityPaused(Activity activity);

    void onActivityDestroyed(Activity activity);

    Activity currentActivity();

    /**
     * Has the same signature as navigate further down: a context plus an extra map in, a boolean
     * out.
     */
    boolean checkLogin(Context context, Map<String, Object> extra);

    void handlePushList(String messages);

    void openH5(Context context, String url, String ua);

    void openSpace(Context context, String uid, Map<String, Object> extra);

    void openGame(Context context, String uid, String channelId);

    void showBalanceLessDialog(FragmentActivity activity);

    /** The login gate before a screen that needs a user: true when signed in. */
    boolean navigate(Context context, Map<String, Object> extra);

    Context getTopContext();

    void openConversation(Context context, String peerId, String name);

    void openChatList(Context context, Map<String, Object> extra);

    void openUserPage(Context context, String uid, Map<String, Object> extra);

    void openUserProfile(Context context, String uid, Map<String, Object> extra);

    void openLogin(Context context);

    void openUrl(Activity activity, String url, String title);

    void openWebPage(Activity activity, String url, String title);
}
