/*
 * Builds the parameters for each game-mate and timeline server call and hands the call to an
 * HttpClient found through the Router; it also maps page-type codes to web page URLs. Each request
 * method fills a map of named values, takes a base from AppConfig (getGameMate or getTimeLine) and
 * a relative path, and passes them to request or request2. Those two helpers differ only in
 * calling enqueue or enqueueChecked. Request methods return nothing, and results reach the caller
 * only through the HttpCallback it passes. The object keeps no state of its own, so calls can come
 * in any order; token fallbacks are read at the moment of each call.
 */
package com.jalvebex.chudian.bootstrap

import com.jalvebex.chudian.cdpush.jpush.JPushManager
import com.jalvebex.chudian.common.config.AppConfig
import com.jalvebex.chudian.common.service.DataProvider
import tv.miroro.basis.http.HttpClient
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.basis.http.request.RequestTag
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.service.DeviceInfoService
import tv.miroro.zues.utils.IntentUtils
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.AppContext as StringUtils

object GameMateApi {

    /**
     * Maps a page-type code to a page under AppConfig.getWebBase(). Codes 1 to 9 each have a page,
     * and any other code returns an empty string. Example: type 3 gives the web base followed by
     * "m/gamemate/pay.htm".
     */
    fun getPageUrl(type: Int): String {
        var url = ""
        when (type) {
            1 -> url = AppConfig.getWebBase() + "m/gamemate/point/info.htm"
            2 -> url = AppConfig.getWebBase() + "m/gamemate/rule.htm"
            3 -> url = AppConfig.getWebBase() + "m/gamemate/pay.htm"
            7 -> url = AppConfig.getWebBase() + "m/gamemate/video-rule.htm"
            8 -> url = AppConfig.getWebBase() + "m/gamemate/image-rule.htm"
            4 -> url = AppConfig.getWebBase() + "m/gamemate/help-center.htm"
            5 -> url = AppConfig.getWebBase() + "m/gamemate/about-us.htm"
            6 -> url = AppConfig.getWebBase() + "m/gamemate/idcard/verify/info.htm"
            9 -> url = AppConfig.getWebBase() + "m/gamemate/register-agreement.htm"
        }
        return url
    }

    /**
     * Looks up HttpClient through the Router on every call. When none is registered, nothing is
     * sent and the callback is never invoked. box defaults to the game-mate base and reqTag to
     * RequestTag.normal().
     */
    private fun request(box: String = AppConfig.getGameMate(), relativeUrl: String, params: Map<String, Any?>?,
                        callback: HttpCallback?, reqTag: RequestTag = RequestTag.normal()) {
        Router.getInstance().get(HttpClient::class.java)?.let {
            it.enqueue(box, relativeUrl, params, reqTag, callback)
        }
    }

    /**
     * Same as request, except it goes through enqueueChecked. The silent drop when HttpClient is
     * missing applies here too.
     */
    private fun request2(box: String = AppConfig.getGameMate(), relativeUrl: String, params: Map<String, Any?>?,
                         callback: HttpCallback?, reqTag: RequestTag = RequestTag.normal()) {
        Router.getInstance().get(HttpClient::class.java)?.let {
            it.enqueueChecked(box, relativeUrl, params, reqTag, callback)
        }
    }


    /**
     * Sends the current screen size with the opening-screen request. The token comes from the
     * logged-in user. When there is no user, or its token is null or empty, DeviceHelper's default
     * token is put in its place.
     */
    fun getOpeningScreen(appNames: String?, callback: HttpCallback?) {
        val point = IntentUtils.getScreenSize(Router.application())
        val params = HashMap<String, Any?>(4).apply {
            put("screenWidth", point.x)
            put("screenHeight", point.y)
            put("appNames", appNames)
            val token = LoginManager.currentUser?.token
            put("token", if (token.isNullOrEmpty()) DeviceHelper.getDefaultToken() else token)
        }
        val box = AppConfig.getGameMate()
        request2(box, "api/gamemate/opening/screen/get.htm", params, callback)
    }

    /**
     * Sends no parameters at all, unlike verifyLoginToken, which adds a token explicitly and goes
     * through request2.
     */
    fun verifyToken(callback: HttpCallback?) {
        val box = AppConfig.getGameMate()
        request(box, "api/gamemate/token-verify.htm", null, callback)
    }

    /**
     * fSource is fixed to "1". The token comes from the caller rather than from the logged-in
     * user, and a null token is still stored in the map as null.
     */
    fun saveUploadInfo(type: String?, fileName: String?, callback: HttpCallback?, token: String?) {
        val params = HashMap<String, Any?>(3)
        params["fSource"] = "1"
        params["type"] = type
        params["fileName"] = fileName
        params["token"] = token
        val box = AppConfig.getGameMate()
        request2(box, "api/gamemate/upload/info/save.htm", params, callback)
    }

    //---------------------------------------------- 搜索首页 ----------------------------------------------

    fun getIndex(breakpoint: String?, callback: HttpCallback?) {
        // The breakpoint argument is sent under the keyword key to the smart-guess endpoint. This
        // overload is different from getIndex(breakpoint, gender) below, which calls index.htm.
        val params = LinkedHashMap<String, Any?>()
        params["keyword"] = breakpoint
        val box = AppConfig.getGameMate()
        request(box, "api/gamemate/so/smart-guess.htm?", params, callback)
    }

    /**
     * The integer type is sent under the _fromPos key, next to the keyword.
     */
    fun search(key: String?, type: Int, callback: HttpCallback?) {
        val params = LinkedHashMap<String, Any?>()
        params["keyword"] = key
        params["_fromPos"] = type
        val box = AppConfig.getGameMate()
        request(box, "api/gamemate/so.htm?", params, callback)
    }

    /**
     * Paged search with a fixed page size of 20. breakpoint carries the page position and is sent
     * as given.
     */
    fun searchDefault(key: String?, type: String?, breakpoint: String?, callback: HttpCallback?) {
        val params = LinkedHashMap<String, Any?>()
        params["keyword"] = key
        params["type"] = type
        params["breakpoint"] = breakpoint
        params["pageSize"] = 20
        val box = AppConfig.getGameMate()
        request(box, "api/gamemate/so/def.htm?", params, callback)
    }

    /**
     * exParam is turned into a map by JsonUtils.toMap and merged after uid and gamemateId. Any
     * keys with those names in exParam therefore replace the two arguments. Example: exParam
     * {"uid":"7"} sends uid 7 whatever userId was.
     */
    fun getUserSpace(userId: String?, gamemateId: String?, exParam: String?, callback: HttpCallback?) {
        val params = HashMap<String, Any?>(3)
        params["uid"] = userId
        params["gamemateId"] = gamemateId
        params.putAll(JsonUtils.toMap(exParam))
        val box = AppConfig.getGameMate()
        request(box, "api/gamemate/user/space.htm", params, callback)
    }

    /**
     * Goes to the timeline base from AppConfig.getTimeLine, although the other user-space calls
     * here use the game-mate base.
     */
    fun getTimelineByUserInfo(uid: String?, callback: HttpCallback?) {
        val params = HashMap<String, Any?>(1)
        params["uid"] = uid
        val box = AppConfig.getTimeLine()
        request(box, "api/gamemate/timeline/getUserTimelineInfo.htm", params, callback)
    }


    /**
     * Sends no parameters and goes through request, not request2.
     */
    fun getUserExpand(callback: HttpCallback?) {
        val box = AppConfig.getGameMate()
        request(box, "api/gamemate/user-expand/get.htm", null, callback)
    }
    //---------------------------------------------- 认证相关 ----------------------------------------------

    /**
     * 发送短信验证码
     */
    fun sendSmsCode(phone: String, callback: HttpCallback) {
        // sendType is fixed at 103 for every code sent from here. The phone number is passed
        // through unchanged.
        val params = LinkedHashMap<String, Any?>().apply {
            this["phoneNum"] = phone
            this["sendType"] = 103
        }
        val burl = AppConfig.getGameMate()
        request2(burl, "api/gamemate/sms/send.htm", params, callback)
    }

    /**
     * 登陆方法（一键登陆）
     * @param callback 登陆结果
     * @param umcToken 一键登陆的token
     * @param params 附加参数
     */
    fun cmLogin(callback: HttpCallback?, umcToken: String?, params: Map<String, Any?>?) {
        // The caller's extra params are merged last, so a key such as umcToken or loginType in
        // them replaces the fixed value. A null map adds nothing.
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("umcToken", umcToken)
            put("loginType", "JI_GUANG")
            params?.let {
                putAll(it)
            }
        }
        val burl = AppConfig.getGameMate()
        request2(burl, "api/gamemate/cm-login.htm", paramsmap, callback)
    }

    /**
     * 登陆方法（短信登陆）
     * @param callback 登陆结果
     * @param userName 登陆账号
     * @param code 验证码
     * @param params 登陆所需参数
     */
    fun smsLogin(callback: HttpCallback?, userName: String, code: String, params: Map<String, Any?>?) {
        // Same merge order as cmLogin: any extra params named phoneNum or verifyCode override the
        // arguments.
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("phoneNum", userName)
            put("verifyCode", code)
            params?.let {
                putAll(it)
            }
        }
        val burl = AppConfig.getGameMate()
        request2(burl, "api/gamemate/sms-login.htm", paramsmap, callback)
    }

    /**
     * 验证登陆Token
     * @param callback token的验证结果
     */
    fun verifyLoginToken(callback: HttpCallback?) {
        // Reads the saved "token" from DataProvider, with an empty string as its default. If
        // DataProvider is not registered, the safe call yields null.
        val usertoken = Router.getInstance().get(DataProvider::class.java)?.getString("token", "")
        // When the check below judges the stored value empty, DeviceHelper's default token is sent
        // in its place.
        val token = if (StringUtils.isEmpty(usertoken)) {
            DeviceHelper.getDefaultToken()
        } else {
            usertoken
        }
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("token", token)
        }
        val burl = AppConfig.getGameMate()
        request2(burl, "api/gamemate/token-verify.htm", paramsmap, callback)
    }

    /**
     * 完善用户信息
     * @param avatar 头像
     * @param nickname 昵称
     * @param birthday 出生年月
     * @param gender 性别
     */
    fun completeUserInfo(avatar: String?, nickname: String?, birthday: String?, gender: String?,
                         token: String?, callback: HttpCallback?) {
        // All five values are sent as given, nulls included. The token comes from the caller, not
        // from DataProvider.
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("token", token)
            put("avatar", avatar)
            put("nickname", nickname)
            put("birthday", birthday)
            put("gender", gender)
        }
        val burl = AppConfig.getGameMate()
        request2(burl, "api/gamemate/user/manage/complete-info.htm", paramsmap, callback)
    }

    /**
     * 退出登陆
     */
    fun logout(callback: HttpCallback?) {
        val burl = AppConfig.getGameMate()
        request2(burl, "api/gamemate/logout.htm", null, callback)
    }

    /**
     * 订阅
     * @param uid 订阅用户ID
     * @param params 附加参数
     */
    fun subscribe(uid: String?, params: Map<String, Any?>?, callback: HttpCallback?) {
        // Extra params are merged after uid, so a uid key in them replaces the uid argument.
        // unsubscribe builds its map the same way.
        val paramsmap = HashMap<String, Any?>(3).apply {
            this["uid"] = uid
            params?.let {
                this.putAll(it)
            }
        }
        val burl = AppConfig.getGameMate()
        request(burl, "api/gamemate/subscriber/subscribe.htm", paramsmap, callback)
    }

    /**
     * 取消订阅
     * @param uid 订阅用户ID
     * @param params 附加参数
     */
    fun unsubscribe(uid: String?, params: Map<String, Any?>?, callback: HttpCallback?) {
        val paramsmap = HashMap<String, Any?>(3).apply {
            this["uid"] = uid
            params?.let {
                this.putAll(it)
            }
        }
        val burl = AppConfig.getGameMate()
        request(burl, "api/gamemate/subscriber/unsubscribe.htm", paramsmap, callback)
    }

    /**
     * 搜索首页
     * @param breakpoint 页码
     * @param gender 性別
     */
    fun getIndex(breakpoint: String?, gender: String?, callback: HttpCallback?) {
        // This overload has the extra gender argument and pages through index.htm rather than the
        // smart-guess endpoint.
        val params = LinkedHashMap<String, Any?>().apply {
            this["breakpoint"] = breakpoint
            this["gender"] = gender
        }
        val burl = AppConfig.getGameMate()
        request(burl, "api/gamemate/index.htm", params, callback)
    }

    /**
     * 获取导航列表
     * @param mParams 支持的查找条件
     * @param order 排序方式
     * @param gameId 游戏ID
     * @param breakpoint 页码
     */
    fun getNavList(mParams: Map<String, String?>?, order: String?, gameId: String?, breakpoint: String?,
                   callback: HttpCallback) {
        val params = LinkedHashMap<String, Any?>()
        //存在value非空的项时才加入查找条件
        mParams?.filter {
            !it.value.isNullOrEmpty()
        }.let {
            if (!it.isNullOrEmpty()) {
                // When at least one value is non-empty, the whole of mParams is copied, not just
                // the filtered entries, so empty values go too. Example: {"a":"x","b":""} sends
                // both a and b, while {"b":""} sends neither.
                params.putAll(mParams!!)
            }
        }
        // These fixed keys are written after the conditions, so a condition named gameId, order,
        // breakpoint or pageSize is replaced. pageSize is always 20.
        params.apply {
            this["gameId"] = gameId
            this["order"] = order
            this["breakpoint"] = breakpoint
            this["pageSize"] = 20
        }
        val burl = AppConfig.getGameMate()
        request(burl, "api/gamemate/nav-list.htm", params, callback)
    }

    /**
     * 获取游戏列表
     */
    fun getGameList(callback: HttpCallback?) {
        val burl = AppConfig.getGameMate()
        request(burl, "api/gamemate/game/list.htm", null, callback)
    }


    /**
     * 获取用户信息
     */
    fun getUserManage(callback: HttpCallback?) {
        val burl = AppConfig.getGameMate()
        request(burl, "api/gamemate/user/manage.htm", null, callback)
    }

    /**
     * 校验昵称
     */
    fun checkNickname(nickName: String, callback: HttpCallback?) {
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("nickname", nickName)
        }
        val burl = AppConfig.getGameMate()
        request(burl, "api/gamemate/register/check-nickname.htm", paramsmap, callback)
    }

    /**
     * 设置昵称
     */
    fun setNickname(nickName: String, callback: HttpCallback?) {
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("nickname", nickName)
        }
        val burl = AppConfig.getGameMate()
        // checkNickname above sends the same nickname key through request. This setter and the
        // other set- methods below go through request2.
        request2(burl, "api/gamemate/user/manage/set-nickname.htm", paramsmap, callback)
    }

    /**
     * 设置签名
     */
    fun setSignature(signature: String, callback: HttpCallback?) {
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("signature", signature)
        }
        val burl = AppConfig.getGameMate()
        request2(burl, "api/gamemate/user/manage/set-signature.htm", paramsmap, callback)
    }

    /**
     * 设置头像
     */
    fun setAvatar(avatar: String?, callback: HttpCallback?) {
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("avatar", avatar)
        }
        val burl = AppConfig.getGameMate()
        request2(burl, "api/gamemate/user/manage/set-avatar.htm", paramsmap, callback)
    }

    /**
     * 设置生日年月
     */
    fun setBirthday(birthday: String?, callback: HttpCallback?) {
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("birthday", birthday)
        }
        val burl = AppConfig.getGameMate()
        request2(burl, "api/gamemate/user/manage/set-birthday.htm", paramsmap, callback)
    }

    /**
     * 设置性别
     */
    fun setGender(gender: String?, callback: HttpCallback?) {
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("gender", gender)
        }
        val burl = AppConfig.getGameMate()
        request2(burl, "api/gamemate/user/manage/set-gender.htm", paramsmap, callback)
    }

    //---------------------------------------------- 动态 ----------------------------------------------

    /**
     * 根据targetKey 获取动态或消息
     */
    fun getTimelineIndex(uid: String?, breakpoint: String?, isOnlyTimeline: Int, callback: HttpCallback?) {
        // uid is sent under the targetKey key. isOnlyTimeline is passed through as the integer it
        // was given.
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("targetKey", uid)
            put("isOnlyTimeline", isOnlyTimeline)
            put("breakpoint", breakpoint)
            put("pageSize", 20)
        }
        val burl = AppConfig.getTimeLine()
        request(burl, "api/gamemate/timeline/index.htm", paramsmap, callback)
    }

    /**
     * 点赞
     */
    fun upTimeline(timelineId: String?, callback: HttpCallback?) {
        // Liking goes to the timeline base through request2, keyed only by timelineId.
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("timelineId", timelineId)
        }
        val burl = AppConfig.getTimeLine()
        request2(burl, "api/gamemate/timeline/manage/up.htm", paramsmap, callback)
    }

    /**
     * 根据userId获取个人动态
     * uid为空则代表获取本人动态
     */
    fun getTimelineByUser(breakpoint: String?, uid: String?, callback: HttpCallback?) {
        // breakpoint and pageSize go into the map before the endpoint is chosen, so both branches
        // below send them.
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("breakpoint", breakpoint)
            put("pageSize", 20)
        }
        // A non-empty uid selects getSomeOneTimeline and adds the uid key. A null or empty uid
        // selects getMyTimeline, with no uid key at all.
        if (!uid.isNullOrEmpty()) {
            paramsmap["uid"] = uid
            val burl = AppConfig.getTimeLine()
            request(burl, "api/gamemate/timeline/getSomeOneTimeline.htm", paramsmap, callback)

        } else {
            val burl = AppConfig.getTimeLine()
            request(burl, "api/gamemate/timeline/getMyTimeline.htm", paramsmap, callback)
        }
    }

    /**
     * 获取我的消息
     */
    fun getMyMessage(breakPoint: String?, callback: HttpCallback?) {
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("breakpoint", breakPoint)
            put("pageSize", 20)
        }
        val burl = AppConfig.getTimeLine()
        request(burl, "api/gamemate/timeline/getMyMessage.htm", paramsmap, callback)
    }

    /**
     * 评论
     */
    fun commentTimeline(timelineId: String?, replyId: String?, comment: String?, callback: HttpCallback?) {
        // Sends the same three keys to the same comment endpoint as postComment below, also
        // through request2.
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("timelineId", timelineId)
            put("replyId", replyId)
            put("comment", comment)
        }
        val burl = AppConfig.getTimeLine()
        request2(burl, "api/gamemate/timeline/manage/comment.htm", paramsmap, callback)
    }

    /**
     * 删除
     */
    fun deleteTimeline(timelineId: String?, callback: HttpCallback?) {
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("timelineId", timelineId)
        }
        val burl = AppConfig.getTimeLine()
        request2(burl, "api/gamemate/timeline/manage/delete.htm", paramsmap, callback)
    }


//    得到视频播放地址
    fun getVideoPlayUrl(fid: String?, callback: HttpCallback?) {
        // Play addresses are fetched from the game-mate base by file id, through request.
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("fid", fid)
        }
        val burl = AppConfig.getGameMate()
        request(burl, "api/gamemate/file/video/get-play-url.htm", paramsmap, callback)
    }

    /**
     * 获取粉丝列表
     * @param breakpoint 页码
     */
    fun getFansList(breakpoint: String?, callback: HttpCallback?) {
        // The fans list and the subscriber list below share a page size of 20 and differ only in
        // path.
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("breakpoint", breakpoint)
            put("pageSize", 20)
        }
        val burl = AppConfig.getGameMate()
        request(burl, "api/gamemate/subscriber/get-fans-list.htm?", paramsmap, callback)
    }

    /**
     * 获取关注列表
     * @param breakpoint 页码
     */
    fun getSubscriberList(breakpoint: String?, callback: HttpCallback?) {
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("breakpoint", breakpoint)
            put("pageSize", 20)
        }
        val burl = AppConfig.getGameMate()
        request(burl, "api/gamemate/subscriber/get-subscriber-list.htm?", paramsmap, callback)
    }

    /**
     * 编辑用户音视频附件
     * method：    /api/gamemate/user/space/edit-attachment
     */
    fun editSpaceAttachment(callback: HttpCallback?) {
        val burl = AppConfig.getGameMate()
        request(burl, "api/gamemate/user/space/edit-attachment.htm", null, callback)
    }

    /**
     * 提交用户附件审核
     */
    fun applyAttachment(images: String?, voice: String?, video: String?, videoCover: String?,
                        voiceLength: Int, callback: HttpCallback?) {
        // voiceLength is a non-null Int, so it always has a value. The four string fields may be
        // null.
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("voiceLength", voiceLength)
            put("images", images)
            put("voice", voice)
            put("video", video)
            put("videoCover", videoCover)
        }
        val burl = AppConfig.getGameMate()
        request2(burl, "api/gamemate/user/space/apply-attachment.htm", paramsmap, callback)
    }

    fun getRecommendInfo(callback: HttpCallback?) {
        // Passes an empty map rather than null, unlike no-parameter calls such as getGameList.
        val paramsmap = LinkedHashMap<String, Any?>()
        val burl = AppConfig.getGameMate()
        request(burl, "api/gamemate/index/recommend-info.htm?", paramsmap, callback)
    }

    fun chatRecommend(uid: String?, type: String?, callback: HttpCallback?) {
        // Goes through request2, while getRecommendInfo above uses request.
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("type", type)
            put("uid", uid)
        }
        val burl = AppConfig.getGameMate()
        request2(burl, "api/gamemate/index/recommend-info/chat.htm?", paramsmap, callback)
    }

    /**
     * 发布动态
     */
    fun addTimeline(content: String?, type: Int?, materials: String?, coverFid:
        String?, coverHeight: Int?, coverWidth: Int?, callback: HttpCallback?) {
        // type, coverHeight and coverWidth are nullable and are stored as null when the caller has
        // none. All six values go to the timeline base.
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("content", content)
            put("type", type)
            put("materials", materials)
            put("coverFid", coverFid)
            put("coverHeight", coverHeight)
            put("coverWidth", coverWidth)
        }
        val burl = AppConfig.getTimeLine()
        request2(burl, "api/gamemate/timeline/manage/add.htm", paramsmap, callback)
    }

    /**
     * 注册推送信息
     */
    fun registerPush(uid: String?, callback: HttpCallback?) {
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            // device_ds is null if DeviceInfoService is not registered. device_wid is read from
            // JPushManager at the moment of the call.
            put("device_ds", Router.getInstance().get(DeviceInfoService::class.java)?.getDeviceId())
            put("uid", uid)
            put("device_wid", JPushManager.getInstance().getRegistrationId())
        }
        val burl = AppConfig.getGameMate()
        request2(burl, "api/gamemate/push/register.htm", paramsmap, callback)
    }

    /**
     * 获取动态详情
     * @param timelineId 动态ID
     */
    fun getTimelineDetail(timelineId: String?, breakpoint: String?, callback: HttpCallback?) {
        // The detail is paged by breakpoint with a fixed page size of 20, through request.
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("timelineId", timelineId)
            put("pageSize", 20)
            put("breakpoint", breakpoint)
        }
        val burl = AppConfig.getTimeLine()
        request(burl, "api/gamemate/timeline/getDetail.htm", paramsmap, callback)
    }

    /**
     * 动态评论
     * @param timelineId 动态ID
     * @param replyId 回复ID
     * @param comment 评论内容
     */
    fun postComment(timelineId: String?, replyId: String?, comment: String?, callback: HttpCallback?) {
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("timelineId", timelineId)
            put("replyId", replyId)
            put("comment", comment)
        }
        val burl = AppConfig.getTimeLine()
        request2(burl, "api/gamemate/timeline/manage/comment.htm", paramsmap, callback)
    }

    /**
     * 删除动态评论
     * @param timelineId 动态ID
     * @param commentId 评论ID
     */
    fun deleteComment(timelineId: String?, commentId: String?, callback: HttpCallback?) {
        // Both timelineId and commentId are sent, so the timeline is named alongside the comment
        // being deleted.
        val paramsmap = LinkedHashMap<String, Any?>().apply {
            put("timelineId", timelineId)
            put("commentId", commentId)
        }
        val burl = AppConfig.getTimeLine()
        request2(burl, "api/gamemate/timeline/manage/deleteComment.htm", paramsmap, callback)
    }

    /**
     * 意见反馈接口
     */
    fun submitFeedback(feedbackBeanObj: Any?) {
        // A null argument sends nothing. A List is serialized as it is, and any other object is
        // first wrapped in a one-element list, so the data field holds a JSON array either way.
        feedbackBeanObj?.let {
            val params = LinkedHashMap<String, Any?>().apply {
                if (it is List<*>) {
                    this["data"] = JsonUtils.toJson(it)
                } else {
                    this["data"] = JsonUtils.toJson(listOf(it))
                }
            }
            // The callback is null, so the result of the feedback request is reported to no
            // caller.
            request2(AppConfig.getGameMate(), "api/gamemate/feedback.htm", params, null)
        }
    }
}
