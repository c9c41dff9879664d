/*
 * Implements MineRouteService by turning each navigation request into an Activity launch or a web
 * page, behind a login check. Every method except init first asks the H5Service registered with
 * Router whether the user is logged in, and does nothing if it says no or is absent. Chat, order
 * detail and apply screens receive their ids as Intent extras. The numbered pages all launch
 * SingleFragmentActivity and differ by the integer "page" extra (1 to 5). The complaint, profile
 * and room pages are handed to H5Service instead.
 */
package tv.miroro.play.api

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.config.AppConfig
import com.jalvebex.chudian.common.service.DataProvider
import com.jalvebex.chudian.common.service.H5Service
import com.jalvebex.chudian.common.service.MineRouteService
import tv.miroro.basis.http.HttpClient
import tv.miroro.basis.router.Router
import tv.miroro.im.core.ChatSessionCore
import tv.miroro.play.R
import tv.miroro.play.ui.apply.ApplyPlayOrderActivity
import tv.miroro.play.ui.common.SingleFragmentActivity
import tv.miroro.play.ui.im.PlayConversationActivity
import tv.miroro.play.ui.order.OrderDetailActivity

/**
 * 类说明：页面路由
 */
class PlayNavigator : MineRouteService {

    /**
     * Needs no setup; the class keeps no state.
     */
    override fun init(application: Application?) {
    }

    /**
     * Yields false when no H5Service is registered with Router, so every gated method below
     * silently does nothing in that case; otherwise the service's own checkLogin decides.
     */
    private fun checkLogin(context: Context, params: Map<String, Any>?): Boolean {
        val service = Router.getInstance().get(H5Service::class.java)
        return service != null && service.checkLogin(context, params)
    }

    /**
     * The conversation ChatSessionCore holds for talkTo, if it has one, gets its name, image and
     * gender overwritten only by non-empty arguments, so an empty value never blanks a known one.
     */
    override fun startConversation(context: Context, talkTo: String?, nickName: String?, avatar: String?, gender: String?, gamemateId: String?, orderId: String?) {
        if (checkLogin(context, null)) {
            var sender = ChatSessionCore.getInstance().getConversation(talkTo)
            if (!nickName.isNullOrEmpty() && sender != null) {
                sender.mName = nickName
            }
            if (!avatar.isNullOrEmpty() && sender != null) {
                sender.mImage = avatar
            }
            if (!gender.isNullOrEmpty() && sender != null) {
                sender.mGender = gender
            }
            // nickName and avatar are always put as extras, even when null, while gamemateId and
            // orderId are added only when non-empty.
            val intent = Intent(context, PlayConversationActivity::class.java)
            intent.putExtra("talkTo", talkTo)
            intent.putExtra("nickName", nickName)
            intent.putExtra("avatar", avatar)
            if (!gamemateId.isNullOrEmpty()) {
                intent.putExtra("gamemateId", gamemateId)
            }
            if (!orderId.isNullOrEmpty()) {
                intent.putExtra("orderId", orderId)
            }
            context.startActivity(intent)
        }
    }

    /**
     * The integer "page" extra is the only thing telling these SingleFragmentActivity launches
     * apart; this one passes 1.
     */
    override fun openPageOne(activity: Activity?) {
        if (activity != null && checkLogin(activity, null)) {
            val intent = Intent(activity, SingleFragmentActivity::class.java)
            intent.putExtra("page", 1)
            activity.startActivity(intent)
        }
    }

    override fun openPageFour(activity: Activity?) {
        if (activity != null && checkLogin(activity, null)) {
            var intent = Intent(activity, SingleFragmentActivity::class.java)
            intent.putExtra("page", 4)
            activity.startActivity(intent)
        }
    }

    override fun openPageTwo(activity: Activity?) {
        if (activity != null && checkLogin(activity, null)) {
            var intent = Intent(activity, SingleFragmentActivity::class.java)
            intent.putExtra("page", 2)
            activity.startActivity(intent)
        }
    }

    /**
     * The null and empty checks come before checkLogin, so with a missing context or orderId the
     * login check is never evaluated and nothing opens.
     */
    override fun openOrderDetail(context: Context?, orderId: String?) {
        if (context != null && !orderId.isNullOrEmpty() && checkLogin(context, null)) {
            val intent = Intent(context, OrderDetailActivity::class.java)
            intent.putExtra("orderId", orderId)
            context.startActivity(intent)
        }
    }

    /**
     * gamemateId is put even when null, and fromEdit is passed through unchanged.
     */
    override fun openApplyPlayOrder(activity: Activity?, fromEdit: Boolean, gamemateId: String?) {
        if (activity != null && checkLogin(activity, null)) {
            val intent = Intent(activity, ApplyPlayOrderActivity::class.java)
            intent.putExtra("fromEdit", fromEdit)
            intent.putExtra("gamemateId", gamemateId)
            activity.startActivity(intent)
        }
    }

    override fun openPageThree(activity: Activity?) {
        if (activity != null && checkLogin(activity, null)) {
            var intent = Intent(activity, SingleFragmentActivity::class.java)
            intent.putExtra("page", 3)
            activity.startActivity(intent)
        }
    }

    override fun openOrderComplaint(activity: Activity?, orderId: String?) {
        if (activity != null && !orderId.isNullOrEmpty() && checkLogin(activity, null)) {
            var url = AppConfig.getWebBase() + "m/gamemate/order/appeal.htm"
            val params = HashMap<String, Any>()
            params.put("orderId", orderId)
            // The string returned by the registered HttpClient's get for this url and the orderId
            // params replaces the url; when no HttpClient is registered, the bare appeal url
            // without the orderId is used.
            url = Router.getInstance().get(HttpClient::class.java)?.get(url, params) ?: url
            // The page title comes from the play_order_complain string resource.
            Router.getInstance().get(H5Service::class.java)?.openWebPage(activity, url, ResourceHelper.getString(R.string.play_order_complain))
        }
    }

    /**
     * current is forwarded as-is alongside page 5.
     */
    override fun openPageFive(activity: Activity?, current: Int) {
        if (activity != null && checkLogin(activity, null)) {
            var intent = Intent(activity, SingleFragmentActivity::class.java)
            intent.putExtra("page", 5)
            intent.putExtra("current", current)
            activity.startActivity(intent)
        }
    }

    override fun openMine(activity: Activity?) {
        if (activity != null && checkLogin(activity, null)) {
            // uid falls back to an empty string as getString's default, and is null when no
            // DataProvider is registered; openSpace is called in both cases.
            val uid = Router.getInstance().get(DataProvider::class.java)?.getString("uid", "")
            Router.getInstance().get(H5Service::class.java)?.openSpace(activity, uid, null)
        }
    }

    /**
     * An empty roomKey opens nothing; otherwise the key goes to H5Service.openGame with null as
     * the third argument.
     */
    override fun openRoom(activity: Activity?, roomKey: String?) {
        if (activity != null && !roomKey.isNullOrEmpty() && checkLogin(activity, null)) {
            Router.getInstance().get(H5Service::class.java)?.openGame(activity, roomKey, null)
        }
    }
}
