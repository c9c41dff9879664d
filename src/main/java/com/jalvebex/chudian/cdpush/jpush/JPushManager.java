/*
 * Wraps the JPush SDK in a lazily created singleton: the constructor takes the application context
 * from Router, init starts the SDK with it, and the alias, registration and report calls reuse it.
 * A plugin interface made by initPlugin gets activity start, stop and result callbacks, which are
 * dropped until it exists. The public config gate is read by the receiver to choose whether
 * incoming messages are shown.
 */
package com.jalvebex.chudian.cdpush.jpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPluginPlatformInterface;
import io.reactivex.disposables.CompositeDisposable;
import cn.jpush.android.api.JPushInterface;

import com.jalvebex.chudian.cdpush.PushGate;

import tv.miroro.basis.router.Router;

/**
 * Describe : 推送管理
 */
public class JPushManager {

    private static JPushManager instance = null;
    private final String tag = this.getClass().getSimpleName();
    private JPluginPlatformInterface pluginInterface;
    public static boolean sdkDebug = false;
    public static int channel = 1;
    /**
     * Pre-incremented by each alias call, so the first request uses 1 and every setAlias or
     * clearAlias sends a new sequence number that the SDK returns with its alias result.
     */
    private int aliasSequence = 0;
    private Context appContext;

    public PushGate config;


    public static JPushManager getInstance() {
        // Double-checked: the lock is taken only while no instance exists, and the inner check
        // stops two threads that both saw null from each creating a manager.
        if (instance == null) {
            synchronized (JPushManager.class) {
                if (instance == null) {
                    instance = new JPushManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts with the gate closed and keeps the context from Router, which init and the
     * report calls use later.
     */
    public JPushManager() {
        config = PushGate.CLOSED;
        disposables = new CompositeDisposable();
        appContext = Router.application();
    }

    private CompositeDisposable disposables;

    /**
     * 初始化，需要app有上下文
     */
    public void init() {
        JPushInterface.init(appContext);
        JPushInterface.setDebugMode(Router.isDebug());
    }

    public String getRegistrationId(){
        return JPushInterface.getRegistrationID(Router.application());
    }

    public void clearAlias() {
        JPushInterface.deleteAlias(appContext, ++aliasSequence);
    }

    public void setAlias(String alias) {
        JPushInterface.setAlias(appContext, ++aliasSequence, alias);
    }

    public void setDebugMode(boolean debug) {
        sdkDebug = debug;
    }


    public void reportNotificationOpened(String msgId) {
        JPushInterface.reportNotificationOpened(appContext,msgId);
    }

    public void reportNotificationOpenedWithFlag(String msgId, byte flag) {
        JPushInterface.reportNotificationOpened(appContext, msgId, flag);
    }

    public void initPlugin(Context context) {
        pluginInterface = new JPluginPlatformInterface(Router.application());
    }


    /**
     * Activity 生命周期的转发
     */
    public void onActivityStart(Activity activity) {
        if (pluginInterface != null) {
            pluginInterface.onStart(activity);
        }
    }


    public void onActivityStop(Activity activity) {
        if (pluginInterface != null) {
            pluginInterface.onStop(activity);
        }
    }

    public void forwardActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results pass on only when the plugin exists and the request code is 10001; any other
        // code is ignored here.
        if ((this.pluginInterface != null) && (requestCode == 10001)) {
            this.pluginInterface.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void release() {
        if (disposables != null) {
            disposables.dispose();
        }
        // Clearing the singleton makes the next getInstance build a new manager with a closed gate
        // and fresh disposables.
        instance = null;
    }
}
