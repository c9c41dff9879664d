/*
 * Wraps the game-mate HTTP endpoints and two IM chat notifications in one object that holds no
 * fields. Each HTTP method builds a new argument map from its parameters. It then passes the map,
 * a relative path and a request tag to one of two private helpers, which look up the HttpClient
 * service through Router on each call. evaluateOrder builds its own signed POST tag and calls the
 * service directly. Paged queries send a caller-supplied breakpoint with a fixed pageSize of 20,
 * and enterOrLeaveChat uses ImClientExecutor instead of HTTP, only logging the outcome.
 */
package tv.miroro.play.api

import com.jalvebex.chudian.common.config.AppConfig
import org.json.JSONObject
import tv.miroro.basis.http.HttpClient
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.basis.http.request.RequestTag
import tv.miroro.basis.router.Router
import tv.miroro.basis.rxjava.thread.ThreadType
import tv.miroro.im.client.ErrorResponse
import tv.miroro.im.client.ImClientExecutor
import tv.miroro.im.client.ImMessageSendCallback
import tv.miroro.im.client.message.ImMessage
import tv.miroro.im.client.message.category.gamemate.notify.ImGamemateLeaveChatMessage
import tv.miroro.im.client.message.category.gamemate.notify.ImGamemateOnChatMessage
import tv.miroro.im.core.ChatManager
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.Logger as LogUtils

/**
 * Every call addresses AppConfig.getGameMate() with a relative path and returns at once. Results
 * arrive only through the callback, and no method returns a value or throws for a failed request.
 */
object PlayApi {

    /**
     * Looks up the HttpClient through Router on every call instead of keeping a reference. The
     * parameter order changes when forwarding, with tag passed before callback. Pass null
     * arguments for endpoints that take no parameters.
     */
    private fun enqueue(gameMate: String, url: String,
                        arguments: Map<String, Any?>?,
                        callback: HttpCallback?,
                        tag: RequestTag) {
        // If no HttpClient service is registered, the safe call skips the request and the callback
        // is never invoked.
        Router.getInstance().get(HttpClient::class.java)?.enqueue(gameMate, url, arguments, tag, callback)
    }

    /**
     * Same signature, lookup and argument reordering as enqueue; only the client method called
     * differs.
     */
    private fun enqueueChecked(gameMate: String, url: String,
                        arguments: Map<String, Any?>?,
                        callback: HttpCallback?,
                        tag: RequestTag) {
        // State-changing calls in this object go through enqueueChecked, while queries go through
        // enqueue. New endpoints should follow the same split. The same service-missing rule as
        // enqueue applies here.
        Router.getInstance().get(HttpClient::class.java)?.enqueueChecked(gameMate, url, arguments, tag, callback)
    }

    /**
     * 关注用户
     */
    fun subscribe(uid: String?, payload: Map<String, Any>?,
                  callback: HttpCallback?) {
        // A new HashMap is built for each call, so the caller's payload map is only read. Because
        // uid is written first, a payload entry with the key "uid" overwrites it.
        val arguments = HashMap<String, Any?>()
        arguments["uid"] = uid
        if (!payload.isNullOrEmpty()) {
            // The !! cannot throw because the check above already ruled out null; an empty payload
            // is skipped and adds nothing.
            arguments.putAll(payload!!)
        }
        enqueueChecked(AppConfig.getGameMate(), "api/gamemate/subscriber/subscribe.htm", arguments, callback, RequestTag.normal())
    }

    /**
     * 取消关注用户
     */
    fun unsubscribe(uid: String?, payload: Map<String, Any>?,
                    callback: HttpCallback?) {
        // Builds its arguments the same way as subscribe, including the rule that a payload "uid"
        // entry replaces the uid parameter.
        val arguments = HashMap<String, Any?>()
        arguments["uid"] = uid
        if (!payload.isNullOrEmpty()) {
            arguments.putAll(payload!!)
        }
        enqueueChecked(AppConfig.getGameMate(), "api/gamemate/subscriber/unsubscribe.htm", arguments, callback, RequestTag.normal())
    }

    /**
     * 新增ban用户
     *
     * @param banUid   ban用户id
     */
    fun addBanUser(banUid: String?, callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        // A null banUid is still stored under its key, with a null value.
        arguments["banUid"] = banUid
        enqueueChecked(AppConfig.getGameMate(), "api/gamemate/user/banlist/add.htm?", arguments, callback, RequestTag.normal())
    }

    /**
     * 取消ban用户
     */
    fun releaseBanUser(banUid: String?, callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        arguments["banUid"] = banUid
        enqueueChecked(AppConfig.getGameMate(), "api/gamemate/user/banlist/release.htm?", arguments, callback, RequestTag.normal())
    }

    /**
     * 获取ban用户列表
     */
    fun getBanList(breakpoint: String?, callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        arguments["breakpoint"] = breakpoint
        // Paging depends only on breakpoint, because the page size is fixed at 20 and cannot be
        // passed in.
        arguments["pageSize"] = 20

        enqueue(AppConfig.getGameMate(), "api/gamemate/user/banlist.htm", arguments, callback, RequestTag.normal())
    }


    /**
     * 陪玩接单
     */
    fun receiveOrder(orderId: String?, callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        // The order actions from here through finishOrder each send only orderId through
        // enqueueChecked and differ only in path.
        arguments["orderId"] = orderId
        enqueueChecked(AppConfig.getGameMate(), "api/gamemate/order/receive.htm", arguments, callback, RequestTag.normal())
    }


    /**
     * 陪玩取消接单
     */
    fun cancelOrder(orderId: String?, callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        arguments["orderId"] = orderId
        enqueueChecked(AppConfig.getGameMate(), "api/gamemate/order/cancel.htm", arguments, callback, RequestTag.normal())
    }


    /**
     * 陪玩拒绝接单
     */
    fun rejectOrder(orderId: String?, callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        arguments["orderId"] = orderId
        enqueueChecked(AppConfig.getGameMate(), "api/gamemate/order/reject.htm", arguments, callback, RequestTag.normal())
    }

    /**
     * 陪玩请求提前陪玩
     */
    fun applyStartNow(orderId: String?, callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        arguments["orderId"] = orderId
        enqueueChecked(AppConfig.getGameMate(), "api/gamemate/order/apply-start-now.htm", arguments, callback, RequestTag.normal())
    }

    /**
     * 用户同意提前陪玩
     */
    fun agreeStartNow(orderId: String?, callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        arguments["orderId"] = orderId
        enqueueChecked(AppConfig.getGameMate(), "api/gamemate/order/agree-start-now.htm", arguments, callback, RequestTag.normal())
    }

    /**
     * 陪玩完成单
     */
    fun finishOrder(orderId: String?, callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        arguments["orderId"] = orderId
        enqueueChecked(AppConfig.getGameMate(), "api/gamemate/order/finish.htm", arguments, callback, RequestTag.normal())
    }

    /**
     * 评价订单，使用签名请求
     */
    fun evaluateOrder(orderId: String?, star: Int, content: String?, negative: Boolean,
                      customTagIds: String?, callback: HttpCallback?) {
        // Builds a tag from scratch instead of RequestTag.normal(), so this one request is a
        // signed POST with caching turned off, a JSONObject response type and the IO thread type.
        val requestTag = RequestTag()
        requestTag.method = RequestTag.METHOD_POST
        // The signature is sent under the parameter name "_sign" and computed with the key set on
        // the next line.
        requestTag.signName = "_sign"
        requestTag.signKey = "YOUR_SIGN_KEY"
        requestTag.responseType = JSONObject::class.java
        requestTag.isUseCache = false
        requestTag.isNeedSign = true
        requestTag.threadType = ThreadType.IO
        val arguments = HashMap<String, Any?>()
        arguments["orderId"] = orderId
        arguments["content"] = content
        arguments["star"] = star
        // The boolean is turned into an int state, for example negative=true sends state=-1 and
        // negative=false sends state=0.
        arguments["state"] = if (negative) -1 else 0
        arguments["customTagIds"] = customTagIds
        // Does the same lookup as enqueueChecked but written inline with the custom tag; if no
        // HttpClient is registered, the evaluation is dropped and the callback never runs.
        Router.getInstance().get(HttpClient::class.java)?.enqueueChecked(AppConfig.getGameMate(), "api/gamemate/order/evaluation/add.htm", arguments, requestTag, callback)
    }

    /**
     * 获取陪玩订单实体
     */
    fun getOrder(orderId: String?, callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        arguments["orderId"] = orderId
        // Like every query here, it is read-only and goes through enqueue with the default tag.
        enqueue(AppConfig.getGameMate(), "api/gamemate/order/get.htm", arguments, callback, RequestTag.normal())
    }

    /**
     * 获取陪玩信息列表
     */
    fun getInfoList(breakpoint: String?, callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        arguments["breakpoint"] = breakpoint
        arguments["pageSize"] = 20
        enqueue(AppConfig.getGameMate(), "api/gamemate/info/list.htm", arguments, callback, RequestTag.normal())
    }

    /**
     * 获取系统信息列表
     */
    fun getSystemMessageList(breakpoint: String?, callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        arguments["breakpoint"] = breakpoint
        arguments["pageSize"] = 20
        enqueue(AppConfig.getGameMate(), "api/gamemate/system-message/list.htm", arguments, callback, RequestTag.normal())
    }

    /**
     * 获取未读系统消息数量
     */
    fun getUnreadSystemMessageCount(callback: HttpCallback?) {
        // The endpoint takes no parameters, so null is passed instead of an empty map.
        enqueue(AppConfig.getGameMate(), "api/gamemate/system-message/get-unread-count.htm", null, callback, RequestTag.normal())
    }

    /**
     * 设置陪玩定价
     */
    fun setPrice(gamemateId: String?, price: String, unit: String,
                 callback: HttpCallback?) {
        // price and unit are non-null strings and are sent as given, with no parsing or checking.
        val arguments = HashMap<String, Any?>()
        arguments["gamemateId"] = gamemateId
        arguments["price"] = price
        arguments["unit"] = unit
        enqueueChecked(AppConfig.getGameMate(), "api/gamemate/info/set-price.htm", arguments, callback, RequestTag.normal())
    }


    /**
     * 获取被允许的陪玩信息
     */
    fun getAllowInfo(callback: HttpCallback?) {
        // Takes no parameters, like getGameList, getCustomTagList and getCouponUrl, so it passes
        // null arguments.
        enqueue(AppConfig.getGameMate(), "api/gamemate/info/get-allow.htm", null, callback, RequestTag.normal())
    }

    /**
     * 删除陪玩申请资料
     */
    fun deleteInfo(gamemateId: String?, callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        arguments["gamemateId"] = gamemateId
        enqueueChecked(AppConfig.getGameMate(), "api/gamemate/info/delete.htm", arguments, callback, RequestTag.normal())
    }

    /**
     * 显示陪玩资料
     *
     * @param gamemateId 陪玩id
     * @param show       true时传0（显示），否则传-1（隐藏）
     */
    fun showInfo(gamemateId: String?, show: Boolean, callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        arguments["gamemateId"] = gamemateId
        // Uses the same 0/-1 encoding as evaluateOrder's state, but here true gives 0: show=true
        // sends 0 and show=false sends -1.
        arguments["show"] = if (show) 0 else -1
        enqueueChecked(AppConfig.getGameMate(), "api/gamemate/info/show.htm", arguments, callback, RequestTag.normal())
    }

    /**
     * 获取陪玩评论列表
     */
    fun getEvaluationList(uid: String?, breakpoint: String?,
                          callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        arguments["uid"] = uid
        arguments["breakpoint"] = breakpoint
        // Pages the same way as the other list queries: uid picks whose evaluations, and
        // breakpoint picks the page.
        arguments["pageSize"] = 20
        enqueue(AppConfig.getGameMate(), "api/gamemate/evaluation/list.htm", arguments, callback, RequestTag.normal())
    }

    /**
     * 创建陪玩订单
     */
    fun createOrder(gamemateId: String?, count: Int, price: String?,
                    startTime: String?, memo: String?, couponId: String?,
                    callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        arguments["gamemateId"] = gamemateId
        // count is sent as an Int while price stays a string. Nullable fields such as memo and
        // couponId are still stored when null.
        arguments["count"] = count
        arguments["price"] = price
        arguments["startTime"] = startTime
        arguments["memo"] = memo
        arguments["couponId"] = couponId
        enqueueChecked(AppConfig.getGameMate(), "api/gamemate/order/create.htm", arguments, callback, RequestTag.normal())
    }

    /**
     * 获取游戏列表
     */
    fun getGameList(callback: HttpCallback?) {
        enqueue(AppConfig.getGameMate(), "api/gamemate/info/game-list.htm", null, callback, RequestTag.normal())
    }

    /**
     * 获取订单相关信息
     *
     * @param targetUid  对方用户id
     * @param gamemateId 陪玩id
     * @param orderId    订单id
     */
    fun getRemixInfo(targetUid: String?, gamemateId: String?, orderId: String?,
                     callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        // Keys are inserted into a HashMap, so this order has no effect on how the arguments are
        // iterated.
        arguments["gamemateId"] = gamemateId
        arguments["targetUid"] = targetUid
        arguments["orderId"] = orderId
        enqueue(AppConfig.getGameMate(), "api/gamemate/order/remix-info.htm", arguments, callback, RequestTag.normal())
    }

    /**
     * 返回是否已关注该用户
     */
    fun isSubscribed(uid: String?, callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        arguments["uid"] = uid
        enqueue(AppConfig.getGameMate(), "api/gamemate/subscriber/is-subscribed.htm", arguments, callback, RequestTag.normal())
    }

    /**
     * 通知IM进入或离开陪玩聊天
     */
    fun enterOrLeaveChat(targetUid: String, enter: Boolean) {
        // Entering sends its message whatever the connection state, while leaving first checks
        // ChatManager.isConnected.
        if (enter) {
            // 进入陪玩聊天窗口
            val message = ImGamemateOnChatMessage()
            // Both branches pass the string id through AppContext.uidOf and set targetType to 4
            // before sending.
            message.targetUid = AppContext.uidOf(targetUid)
            message.targetType = 4

            // Nothing is sent back to the caller: both callbacks only log, success at debug level
            // and failure with the error code and message at error level.
            ImClientExecutor.send(
                message,
                object : ImMessageSendCallback {
                    override fun onSuccess(imMessage: ImMessage) {
                        LogUtils.debug("PlayApi", "enterSingleChat " + imMessage.toString() + " success")
                    }

                    override fun onError(resp: ErrorResponse, imMessage: ImMessage) {
                        LogUtils.error(
                            "PlayApi",
                            "enterSingleChat " + imMessage.toString() + " fail code=" + resp.errorCode + " error=" + resp.errorMessage
                        )
                    }
                }
            )
        } else {
            // 离开陪玩聊天窗口
            if (ChatManager.getInstance().isConnected) {
                // Reached only while ChatManager reports a connection; when disconnected, no leave
                // message is sent and nothing is logged.
                val message = ImGamemateLeaveChatMessage()
                message.targetUid = AppContext.uidOf(targetUid)
                message.targetType = 4
                ImClientExecutor.send(message, object : ImMessageSendCallback {
                    override fun onSuccess(imMessage: ImMessage) {
                        LogUtils.debug("PlayApi", "leaveSingleChat " + imMessage.toString() + " success")
                    }

                    override fun onError(resp: ErrorResponse, imMessage: ImMessage) {
                        LogUtils.error(
                            "PlayApi",
                            "leaveSingleChat " + imMessage.toString() + " fail code=" + resp.errorCode + " error=" + resp.errorMessage
                        )
                    }
                })
            }
        }
    }

    /**
     * 获取订单列表
     */
    fun getOrderList(breakpoint: String?, type: Int?, callback: HttpCallback?) {
        // Uses a mutable map here instead of HashMap, and a null type is still stored under its
        // key.
        val arguments = mutableMapOf<String, Any?>()
        arguments["breakpoint"] = breakpoint
        arguments["pageSize"] = 20
        arguments["type"] = type
        enqueue(AppConfig.getGameMate(), "api/gamemate/order/list.htm", arguments, callback, RequestTag.normal())
    }

    /**
     * 申请陪玩
     *
     * @param gameId      游戏id
     * @param areaId      大区id
     * @param rankId      段位/专家id
     * @param images      '1.png,2.png'
     * @param voice       语音url
     * @param voiceLength 语音秒数
     * @param gamemateId  为空时不传
     */
    fun applyForGamemate(gameId: String?, areaId: String?, rankId: String?,
                         images: String, voice: String, voiceLength: Int,
                         gamemateId: String?, callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        // gameId, areaId and rankId are stored even when null, unlike gamemateId below.
        arguments["gameId"] = gameId
        arguments["areaId"] = areaId
        arguments["rankId"] = rankId
        arguments["images"] = images
        arguments["voice"] = voice
        arguments["voiceLength"] = voiceLength
        if (!gamemateId.isNullOrEmpty()) {
            // gamemateId is added only when non-empty, so a null or "" id leaves the key out
            // entirely.
            arguments["gamemateId"] = gamemateId
        }
        // Goes through enqueueChecked, so an apply is treated like the other state-changing calls.
        enqueueChecked(AppConfig.getGameMate(), "api/gamemate/info/apply.htm", arguments, callback, RequestTag.normal())
    }

    /**
     * 返回陪玩信息详情
     *
     */
    fun editInfo(gameId: String, callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        // The gameId parameter is sent under the gamemateId key.
        arguments["gamemateId"] = gameId
        enqueue(AppConfig.getGameMate(), "api/gamemate/info/edit-info.htm", arguments, callback, RequestTag.normal())
    }

    /**
     * 获取我的优惠券
     */
    fun getCouponList(state: Int, breakpoint: String?, callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        // state is sent as the caller's Int unchanged, together with the usual breakpoint and
        // fixed pageSize of 20.
        arguments["state"] = state
        arguments["breakpoint"] = breakpoint
        arguments["pageSize"] = 20
        enqueue(AppConfig.getGameMate(), "api/gamemate/coupon/list.htm", arguments, callback, RequestTag.normal())
    }

    /**
     * 获取可用优惠券列表
     */
    fun getAvailableCouponList(gamemateId: String?, amount: String?,
                               callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        // gamemateId and amount are sent as strings, and either may be null.
        arguments["gamemateId"] = gamemateId
        arguments["amount"] = amount
        enqueue(AppConfig.getGameMate(), "api/gamemate/coupon/available-list.htm", arguments, callback, RequestTag.normal())
    }

    /**
     * 获取专属标签列表
     */
    fun getCustomTagList(callback: HttpCallback?) {
        enqueue(AppConfig.getGameMate(), "api/gamemate/custom-tag/list.htm", null, callback, RequestTag.normal())
    }

    /**
     * 获取单个陪玩所有陪玩信息
     *
     * @param uid      主播id
     */
    fun getAllInfo(uid: String?, callback: HttpCallback?) {
        val arguments = HashMap<String, Any?>()
        arguments["uid"] = uid
        // Sends only uid, with no paging, so the whole result comes back in one response.
        enqueue(AppConfig.getGameMate(), "api/gamemate/info/get-all.htm", arguments, callback, RequestTag.normal())
    }

    /**
     * 获取抵扣券
     */
    fun getCouponUrl(callback: HttpCallback?) {
        // A query with no parameters, so the arguments are null.
        enqueue(AppConfig.getGameMate(), "api/gamemate/coupon/get-url.htm", null, callback, RequestTag.normal())
    }

    /**
     * 上报反馈数据，单个对象会包装成列表
     */
    fun feedback(data: Any?) {
        // A null input returns at once, so no request is made and nothing is reported.
        if (data == null) {
            return
        }
        val arguments = mutableMapOf<String, Any?>()
        // A List is serialized as it is. Any other value, including a Set or Map, is wrapped into
        // a one-element list first, so feedback(x) sends data as the JSON of [x].
        if (data is List<*>) {
            arguments["data"] = JsonUtils.toJson(data)
        } else {
            arguments["data"] = JsonUtils.toJson(listOf(data))
        }
        // The callback is null, so the caller cannot see whether the report succeeded or failed.
        enqueueChecked(AppConfig.getGameMate(), "api/gamemate/feedback.htm", arguments, null, RequestTag.normal())
    }

}
