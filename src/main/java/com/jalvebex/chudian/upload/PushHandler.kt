/*
 * Implements H5Service by forwarding requests to app navigation. Pages, user spaces, login, chat
 * and the balance dialog go to Navigator or MineRouteService, login checks go to AppInitializer,
 * and the current activity comes from ActivityTracker. It also turns a JSON list of push entries
 * into local notifications when no activity is resumed. setup and openGame do nothing.
 */
package com.jalvebex.chudian.upload

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.support.v4.app.FragmentActivity
import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.R
import com.jalvebex.chudian.upload.ActivityTracker
import com.jalvebex.chudian.bootstrap.AppInitializer
import com.jalvebex.chudian.bootstrap.LoginManager
import com.jalvebex.chudian.bootstrap.Navigator
import com.jalvebex.chudian.cdpush.PushMessage
import com.jalvebex.chudian.cdpush.PushNotifier
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.service.H5Service
import com.jalvebex.chudian.common.service.MineRouteService
import tv.miroro.basis.router.Router
import tv.miroro.play.data.bean.PushBean
import tv.miroro.zues.utils.JsonUtils

class PushHandler : H5Service {
    override fun setup(application: Application?) {

    }

    override fun onActivityPaused(activity: Activity?) {
        // Pausing any activity calls LoginManager.cancelLogin.
        LoginManager.cancelLogin()
    }

    override fun onActivityDestroyed(activity: Activity?) {
    }

    override fun currentActivity(): Activity? {
        return ActivityTracker.getCurrentActivity()
    }

    override fun checkLogin(context: Context?, extra: Map<String, Any>?): Boolean {
        return AppInitializer.checkLoginAndRedirect(context, extra)
    }

    override fun handlePushList(messages: String?) {
        // Parses the string as a list of PushBean through a Gson TypeToken; the result may be
        // null.
        val messageList: List<PushBean>? = JsonUtils.fromJson<List<PushBean>>(messages, object : TypeToken<List<PushBean>>() {

        }.getType())
        // Notifications are posted only when no activity is resumed, so a foreground app posts
        // none. Each entry becomes one notification with target type "102", the player uid as
        // target key and a fixed title.
        if (messageList != null && currentActivity() == null) {
            for (bean in messageList) {
                val message = PushMessage()
                message.targetType = "102"
                message.targetKey = bean.playerUid
                message.desc = bean.messagedesc
                message.title = ResourceHelper.getString(R.string.main_play_push_title)
                message.notificationFromWhere = 1
                PushNotifier.showNotification(Router.application(), message)
            }
        }
    }

    override fun openH5(context: Context?, url: String?, ua: String?) {
        Navigator.openH5(context, url, ua)
    }

    override fun openSpace(context: Context?, uid: String?, extra: Map<String, Any>?) {
        Navigator.openUserspace(context, uid, extra)

    }

    override fun openGame(context: Context?, uid: String?, channelId: String?) {
    }

    override fun showBalanceLessDialog(activity: FragmentActivity?) {
        Navigator.openBalanceLessDialog(activity)
    }

    override fun navigate(context: Context?, extra: Map<String, Any>?): Boolean {
        // navigate does only the login check and returns its result.
        return checkLogin(context, extra)
    }

    override fun getTopContext(): Context? {
        return currentActivity()
    }

    override fun openConversation(context: Context?, peerId: String?, name: String?) {
        // Skipped when no MineRouteService is registered.
        Router.getInstance().get(MineRouteService::class.java)?.openChat(context, peerId, name, null, null, null, null)
    }

    /**
     * Ignores extra and relaunches the app's launcher activity; returns quietly on a null context
     * or when no launch intent exists.
     */
    override fun openChatList(context: Context?, extra: Map<String, Any>?) {
        val ctx = context ?: return
        val intent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName) ?: return
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (ctx !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
    }

    override fun openUserPage(context: Context?, uid: String?, extra: Map<String, Any>?) {
        Navigator.openUserspace(context, uid, extra)
    }

    override fun openUserProfile(context: Context?, uid: String?, extra: Map<String, Any>?) {
        Navigator.openUserspace(context, uid, extra)
    }

    override fun openLogin(context: Context?) {
        Navigator.openLogin(context, null)
    }

    override fun openUrl(activity: Activity?, url: String?, title: String?) {
        Navigator.openH5(activity, url, title)
    }

    /**
     * openUrl and openWebPage both call Navigator.openH5 with the same arguments.
     */
    override fun openWebPage(activity: Activity?, url: String?, title: String?) {
        Navigator.openH5(activity, url, title)
    }

}
