/*
 * Collects the app's screen launches into one object: each method checks its inputs, puts the
 * values the target screen reads into Intent extras, and starts the screen from the given Context.
 * Several methods first call AppInitializer.checkLoginAndRedirect and open the screen only when it
 * returns true. The two login entry points share LoginManager.loginState as a counter that blocks
 * another login screen while it is above zero. The pay, rule and income pages take their address
 * from GameMateApi.getPageUrl and open through the H5Service found via Router rather than through
 * H5Activity directly. The object keeps no state of its own, so its methods can be called in any
 * order.
 */
package com.jalvebex.chudian.bootstrap

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity
import com.jalvebex.chudian.R
import com.jalvebex.chudian.upload.ActivityTracker
import com.jalvebex.chudian.bean.H5UploadBean
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.service.H5Service
import com.jalvebex.chudian.common.widget.LoadingDialog
import com.jalvebex.chudian.ui.dialog.BalanceLessDialog
import com.jalvebex.chudian.ui.category.CategoryActivity
import com.jalvebex.chudian.ui.category.GameTabActivity
import com.jalvebex.chudian.ui.dynamic.DynamicDetailActivity
import com.jalvebex.chudian.ui.dynamic.PublishDynamicActivity
import com.jalvebex.chudian.ui.h5.H5Activity
import com.jalvebex.chudian.ui.h5.H5UploadActivity
import com.jalvebex.chudian.ui.login.LoginActivity
import com.jalvebex.chudian.ui.login.LoginCodeActivity
import com.jalvebex.chudian.ui.regist.RegistActivity
import com.jalvebex.chudian.ui.scheme.SchemeActivity
import com.jalvebex.chudian.ui.search.SearchActivity
import com.jalvebex.chudian.ui.settings.SettingsActivity
import com.jalvebex.chudian.ui.single.SingleWithTitleActivity
import com.jalvebex.chudian.ui.user.UserProfileActivity
import com.jalvebex.chudian.ui.user.UserspaceActivity
import tv.miroro.basis.http.HttpClient
import tv.miroro.basis.router.Router
import tv.miroro.play.data.bean.ProductBean
import tv.miroro.play.ui.coupon.CouponActivity
import tv.miroro.play.ui.order.BookOrderActivity
import tv.miroro.zues.utils.JsonUtils

/**
 * 主工程中没有目标Module依赖的跳转都从这里进入
 */
object Navigator {

    /**
     * 打开H5页面
     */
    fun openH5(context: Context?, url: String?, title: String?) {
        // A null context makes the call do nothing; url itself may still be null, in which case
        // the startsWith test below is false and H5Activity gets a null "url" extra.
        context ?: return
        // The app's own links (huanyu://...) go to SchemeActivity, which routes them.
        if (url?.startsWith(SchemeActivity.SCHEME + ":") == true) {
            // setPackage limits the view intent to this app's own components, so the link is
            // resolved only inside the app.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.packageName))
            return
        }
        // Every other URL, including null, opens in H5Activity; a null title becomes an empty
        // string, so the screen always gets a non-null "title".
        val intent = Intent(context, H5Activity::class.java).apply{
            putExtra("url", url)
            putExtra("title", title ?: "")
        }
        context.startActivity(intent)
    }

    fun openH5Upload(context: Context?, param: H5UploadBean?) {
        context?:return
        // Both arguments must be non-null; the bean travels whole under "param", so H5UploadBean
        // must be a type that an Intent can carry as an extra.
        param?:return
        val intent = Intent(context, H5UploadActivity::class.java).apply{
            putExtra("param", param)
        }
        context.startActivity(intent)
    }

    /**
     * 跳登陆
     */
     fun openLogin(context: Context?, map: Map<String, Any>?) {
        // A loginState above zero means a login screen was already started through this object, so
        // repeated calls open nothing; the counter is raised here and in openLoginCode and is not
        // lowered anywhere in this object.
        if (LoginManager.loginState > 0) {
            return
        }
        LoginManager.loginState = LoginManager.loginState + 1
        // Prefers the passed Activity, then the tracked current one; when neither exists the
        // application context is used, and that needs FLAG_ACTIVITY_NEW_TASK to start an activity
        // from outside an Activity.
        val activity = context as? Activity ?: ActivityTracker.getCurrentActivity()
        if (activity == null) {
            val intent = Intent(Router.application(), LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            Router.application().startActivity(intent)
        } else {
            val intent = Intent(activity, LoginActivity::class.java)
            activity.startActivity(intent)
        }
        // Receives the original context, which may be null or a non-Activity even when the login
        // screen was started from the tracked activity.
        LoadingDialog.show(context, false)
    }

    /**
     *跳快捷登陆
     */
    fun openLoginCode(context: Context?, map: Map<String, Any>?) {
        if (context == null) return
        if (LoginManager.loginState > 0) {
            return
        }
        val intent = Intent(context, LoginCodeActivity::class.java)
        // Uses the same loginState gate as openLogin, so opening either login screen blocks both
        // until the counter is back at zero.
        LoginManager.loginState = LoginManager.loginState + 1
        context.startActivity(intent)
    }

    /**
     * 主页
     */
    fun openUserspace(context: Context?, uid: String?, map: Map<String, Any>?, gameMateId:String? = null) {
        // uid is required, while gameMateId and map are optional; the map travels as a JSON string
        // under "dataInfo", so {"from":"home"} arrives as that text rather than as a map.
        if (context == null || uid.isNullOrEmpty()) return
        val intent = Intent(context, UserspaceActivity::class.java)
        intent.putExtra("uid", uid)
        if (!gameMateId.isNullOrEmpty()) {
            intent.putExtra("gameMateId", gameMateId)
        }
        if (!map.isNullOrEmpty()) {
            intent.putExtra("dataInfo", JsonUtils.toJson(map));
        }
        context?.startActivity(intent)
    }

    /**
     * 个人信息
     */
    fun openUserProfile(context: Context?) {
        // Because return has type Nothing, context == null && return leaves the method when
        // context is null; the compiler does not smart-cast through this form, which is why the
        // call below still uses a safe call.
        context == null && return
        if (AppInitializer.checkLoginAndRedirect(context, null)) {
            context?.startActivity(Intent(context, UserProfileActivity::class.java))
        }
    }

    /**
     * 我的订单
     * */
    fun openSingleWithTitle(context: Context?) {
        context == null && return
        if (AppInitializer.checkLoginAndRedirect(context, null)) {
            val intent = Intent(context, SingleWithTitleActivity::class.java)
            // The same activity serves several lists; the "type" extra picks which one, and here
            // it is typeUserspace.
            intent.putExtra("type", SingleWithTitleActivity.typeUserspace)
            context?.startActivity(intent)
        }
    }

    /**
     * 马上预约
     */
    fun openBookOrder(context: Context?, productBean: ProductBean?, dataInfo:String?) {
        // Needs both a context and a product; dataInfo is added only when non-empty, so the order
        // screen gets no "dataInfo" extra rather than an empty one.
        context?:return
        productBean?:return
        if (AppInitializer.checkLoginAndRedirect(context, null)) {
            val intent = Intent(context, BookOrderActivity::class.java)
            intent.putExtra("bean", productBean)
            if (!dataInfo.isNullOrEmpty()) {
                intent.putExtra("dataInfo", dataInfo);
            }
            context.startActivity(intent)
        }
    }

    /**
     * 优惠券
     */
    fun openCoupon(activity: Activity?) {
        if (activity == null) {
            return
        }
        // Takes an Activity rather than a Context; the coupon screen opens only after the login
        // check returns true.
        if (AppInitializer.checkLoginAndRedirect(activity, null)) {
            activity.startActivity(Intent(activity, CouponActivity::class.java))
        }
    }

    /**
     * 游戏分类
     */
    fun openCategory(context: Context?) {
        context?:return
        context.startActivity(Intent(context, CategoryActivity::class.java))
    }

    /**
     * 游戏tab页
     */
    fun openGameTab(context: Context?, gameId: String?, gameName: String?) {
        context?:return
        // gameId must be non-empty, while gameName may be null and is passed as it is.
        if (gameId.isNullOrEmpty()) return
        val intent = Intent(context, GameTabActivity::class.java)
        intent.putExtra("gameId", gameId)
        intent.putExtra("gameName", gameName)
        context.startActivity(intent)
    }

    /**
     * 搜索
     */
    fun openSearch(context: Context?) {
        context?:return
        context.startActivity(Intent(context, SearchActivity::class.java))
    }

    /**
     * 设置
     */
    fun openSettings(context: Context?) {
        context?:return
        context.startActivity(Intent(context, SettingsActivity::class.java))
    }

    /**
     * 发动态
     */
    fun openPublishDynamic(context: Context?) {
        // The login check runs before the null test, so it is reached even with a null context;
        // the screen starts only if the check returns true and the context is non-null.
        if (!AppInitializer.checkLoginAndRedirect(context, null)) {
            return
        }
        context ?: return
        context.startActivity(Intent(context, PublishDynamicActivity::class.java))
    }

    /**
     * 查看个人主页
     */
    fun openUserSingle(context: Context?, uid: String?) {
        if (context == null || uid.isNullOrEmpty()) {
            return
        }
        val info = LoginManager.currentUser
        // The current uid falls back to an empty string, so with no signed-in user the non-empty
        // uid never matches and the other-user branch is taken.
        val currentUid = info?.user?.uid ?: ""
        // For the signed-in user's own uid the screen opens after the login check and without a
        // "uid" extra; for anyone else it opens with no login check and carries the uid.
        if (uid == currentUid) {
            if (AppInitializer.checkLoginAndRedirect(context, null)) {
                val intent = Intent(context, SingleWithTitleActivity::class.java)
                intent.putExtra("type", SingleWithTitleActivity.typeMyDynamic)
                context.startActivity(intent)
            }
        } else {
            val intent = Intent(context, SingleWithTitleActivity::class.java)
            intent.putExtra("type", SingleWithTitleActivity.typeMyDynamic)
            intent.putExtra("uid", uid)
            context.startActivity(intent)
        }
    }

    /**
     * 支付
     */
    fun openPay(activity: Activity?, param: Map<String, Any>?) {
        activity?:return
        var url = GameMateApi.getPageUrl(3)
        // A null or empty param keeps the base address; otherwise the entries are copied into a
        // HashMap and HttpClient builds the final address, falling back to the base one if no
        // HttpClient is registered or it returns null.
        param?.let last@{
            // return@last leaves only the let block, not openPay, so the page still opens with the
            // plain address.
            if (param.isEmpty()) return@last
            val params = HashMap<String, Any>()
            params.putAll(param)
            url = Router.getInstance().get(HttpClient::class.java)?.get(url, params)?:url
        }

        // The page opens through the H5Service registered with Router; if none is registered,
        // nothing opens.
        val service = Router.getInstance().get(H5Service::class.java)
        service?.openH5(activity, url, ResourceHelper.getString(R.string.main_h5_pay))
    }

    /**
     * 排行规则
     */
    fun openRule(activity: Activity?) {
        activity?:return
        val url = GameMateApi.getPageUrl(2)
        val service = Router.getInstance().get(H5Service::class.java)
        service?.openH5(activity, url, ResourceHelper.getString(R.string.main_h5_rule))
    }

    /**
     * 查看歌手提成
     */
    fun openIncome(activity: Activity?) {
        activity?:return
        // Unlike openRule and openPay, the income page is gated by the login check.
        if (AppInitializer.checkLoginAndRedirect(activity, null)) {
            val url = GameMateApi.getPageUrl(1)
            val service = Router.getInstance().get(H5Service::class.java)
            service?.openH5(activity, url, ResourceHelper.getString(R.string.main_h5_income))
        }
    }

    /**
     * 余额不足提示
     */
    fun openBalanceLessDialog(context: Context?) {
        // Only a FragmentActivity has the supportFragmentManager the dialog needs, so any other
        // context, or null, shows nothing.
        val activity = context as? FragmentActivity ?: return
        BalanceLessDialog().show(activity.supportFragmentManager, "BanlanceLessDialog")
    }

    /**
     * 注册
     */
    fun openRegist(context: Context?, token: String?, phoneNum: String?, role: Int) {
        val intent = Intent(context, RegistActivity::class.java)
        intent.putExtra("token", token)
        intent.putExtra("phoneNum", phoneNum)
        intent.putExtra("role", role)
        // token and phoneNum are put even when null; the start is skipped through the safe call
        // when context is null.
        context?.startActivity(intent)
    }

    /**
     * 我的订单类型
     */
    fun openSingleType(context: Context?) {
        // The nullable context goes straight to the login check, and the start is skipped when it
        // is null.
        if (AppInitializer.checkLoginAndRedirect(context, null)) {
            val intent = Intent(context, SingleWithTitleActivity::class.java)
            intent.putExtra("type", SingleWithTitleActivity.typeMessage)
            context?.startActivity(intent)
        }
    }

    /**
     * 粉丝页面
     */
    fun openFansPage(context: Context?) {
        // The fans and follow pages share typeFans and differ only in isFansPage: true here, false
        // in openFollowPage.
        val fansIntent = Intent(context, SingleWithTitleActivity::class.java)
        fansIntent.putExtra("type", SingleWithTitleActivity.typeFans)
        fansIntent.putExtra("isFansPage", true)
        context?.startActivity(fansIntent)
    }
    /**
     * 关注页面
     */
    fun openFollowPage(context: Context?) {
        val fansIntent = Intent(context, SingleWithTitleActivity::class.java)
        fansIntent.putExtra("type", SingleWithTitleActivity.typeFans)
        fansIntent.putExtra("isFansPage", false)  // 是否为关注页面
        context?.startActivity(fansIntent)
    }

    /**
     * All three values are put even when null; showKeyboard is a nullable Boolean and so goes in
     * as a boxed value.
     */
    fun openDynamicDetail(context: Context?, showKeyboard: Boolean?, timelineid:String?, dataInfo:String?) {
        val intent = Intent(context, DynamicDetailActivity::class.java)
        intent.putExtra("showKeyboard", showKeyboard)
        intent.putExtra("timelineid", timelineid)
        intent.putExtra("dataInfo", dataInfo)
        context?.startActivity(intent)
    }
}
