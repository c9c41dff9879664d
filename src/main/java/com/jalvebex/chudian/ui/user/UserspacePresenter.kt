/*
 * Backs a user space screen for uid: it loads the profile, the timeline summary, pages of order
 * evaluations and the subscription state, and hands each result to an attached UserspaceActivity.
 * refresh() starts the timeline and profile requests together. loadComments() relies on the
 * breakpoint left by the profile load to fetch the next page. productList, orderEvaluations and
 * dynamicsImages are owned here and refilled in place rather than replaced. The feedback helpers
 * read userspaceBean, so they only carry profile fields once the profile has loaded.
 */
package com.jalvebex.chudian.ui.user

import com.jalvebex.chudian.bean.UserspaceBean
import com.jalvebex.chudian.bean.UserspaceTimeLine
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.common.service.DataProvider
import com.jalvebex.chudian.common.analysis.FeedbackImBean
import com.jalvebex.chudian.common.analysis.FeedbackOrderBean
import com.jalvebex.chudian.common.base.ValueHolder
import com.jalvebex.chudian.common.widget.StatusMapper
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.basis.router.Router
import tv.miroro.play.api.PlayApi
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.DataFlow
import tv.miroro.play.data.bean.OrderEvaluation
import tv.miroro.play.data.bean.ProductBean
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.JsonUtils

/**
 * 个人空间
 */
class UserspacePresenter(val uid: String, val gameMateId: String?, private val dataInfo: String?) : ValueHolder<UserspaceActivity>() {
    /**
     * True when the logged-in uid stored in DataProvider equals uid and is not empty; set in init
     * and recomputed by refreshUserspaceUI.
     */
    var isSelf = false
    private set
    var dynamicsCount: Int = 0

    var userspaceBean: UserspaceBean? = null
    /**
     * Paging cursor for order evaluations: set from the profile response and advanced by each
     * loadComments().
     */
    var breakpoint: String? = null
    val orderEvaluations = ArrayList<OrderEvaluation>()
    val productList = ArrayList<ProductBean>()
    val dynamicsImages = ArrayList<String>()

    init {
        val provider = Router.getInstance().get(DataProvider::class.java)

        val currentUid = provider?.getString("uid", "") ?: ""
        isSelf = !currentUid.isNullOrEmpty() && currentUid == uid
    }

    fun refresh() {
        loadDynamics()
        loadUserspace()
    }

    private fun loadUserspace() {
        GameMateApi.getUserSpace(uid, gameMateId, dataInfo, object : HttpCallback() {
            override fun onStart() {
                // Unlike the success path, onStart and onFailure here do not check hasValue();
                // value?. skips them when no view is attached.
                value?.showStatus(1)
            }

            override fun onSuccess(s: String?, jsonObject: JSONObject?) {
                if (hasValue()) {
                    value?.showStatus(2)

                    val response = JsonUtils.fromJson<Response<UserspaceBean>>(s, UserspaceInfoType().type)
                    response?.data?.run {
                        userspaceBean = this

                        // Defaults to 0, which is also the result when gameMateId matches no
                        // product or the product list is empty.
                        var checkedIndex = 0
                        if (!gamemateInfoList.isNullOrEmpty()) {
                            productList.clear()
                            productList.addAll(gamemateInfoList)

                            if (gameMateId.isNullOrEmpty()) {
                                // 选中订单量最高的
                                var maxCount = productList[0].orderCount
                                // Strict > keeps the first maximum: order counts [3, 7, 7, 2] give
                                // index 1.
                                for (i in 1 until productList.size) {
                                    if (productList[i].orderCount > maxCount) {
                                        checkedIndex = i
                                        maxCount = productList[i].orderCount
                                    }
                                }
                            } else {
                                for (i in 0 until productList.size) {
                                    if (gameMateId == productList[i].gamemateId) {
                                        checkedIndex = i
                                        break
                                    }
                                }
                            }
                        }

                        // Evaluations are replaced only when the response has items, but
                        // breakpoint is always taken, even when it is null.
                        orderEvaluation?.apply {
                            if (!items.isNullOrEmpty()) {
                                orderEvaluations.clear()
                                orderEvaluations.addAll(items)
                            }
                            this@UserspacePresenter.breakpoint = this.breakpoint
                        }

                        value?.updateUsespaceUI(isSelf, this, checkedIndex)
                    } ?: let {
                        // A missing response or missing data is reported as failure code -1.
                        onFailure(-1, "", s)
                    }
                }
            }

            override fun onFailure(code: Int, s: String?, s1: String?) {
                // Status 2 ends the loading state begun with showStatus(1); the second call sets
                // the page status that StatusMapper derives from the error code.
                value?.showStatus(2)
                value?.showStatus(StatusMapper.toPageStatus(code))
            }
        })
    }

    fun loadDynamics() {
        GameMateApi.getTimelineByUserInfo(uid, object : HttpCallback() {
            override fun onStart() {}

            override fun onSuccess(s: String?, jsonObject: JSONObject?) {
                if (hasValue()) {
                    val response = JsonUtils.fromJson<Response<UserspaceTimeLine>>(s, UserspaceTimeLineType().type)
                    response?.data?.apply {
                        if (!imgaeList.isNullOrEmpty()) {
                            dynamicsImages.clear()
                            dynamicsImages.addAll(imgaeList)
                            // A "dynamics_more" entry is appended after the images, so the list is
                            // one longer than imgaeList; with no images the earlier list is kept
                            // as it was.
                            dynamicsImages.add("dynamics_more")
                        }
                        dynamicsCount = timelineCount
                        value?.updateDynamicsUI(isSelf, dynamicsCount)
                    }
                }
            }

            // Errors are ignored, which leaves the previous images and count in place.
            override fun onFailure(code: Int, s: String?, s1: String?) {}
        })
    }

    fun loadComments() {
        PlayApi.getEvaluationList(uid, breakpoint, object : HttpCallback() {
            override fun onStart() {
            }

            override fun onSuccess(s: String?, jsonObject: JSONObject?) {
                if (hasValue()) {
                    val response = JsonUtils.fromJson<Response<DataFlow<OrderEvaluation>>>(s, OrderEvaluationFlowType().type)
                    val flows = response?.data

                    flows?.items?.let {
                        if (!it.isNullOrEmpty()) {
                            // Appends rather than replaces, since each call fetches the page after
                            // breakpoint.
                            orderEvaluations.addAll(it)
                        }
                    }

                    breakpoint = flows?.breakpoint

                    // Reports how many items this page added, or 0 when there are none; if value
                    // is null the elvis branch calls onFailure, which does nothing without a view.
                    value?.updateCommonetUI(flows?.items?.size ?: 0)
                            ?: let {
                                onFailure(-1, "", s)
                            }
                }
            }

            override fun onFailure(code: Int, s: String?, s1: String?) {
                value?.commentLoadMoreFailed()
            }
        })
    }

    fun toggleSubscribe() {
        userspaceBean?.apply {
            // Captures the state before the request so SubscribeCallback knows which direction was
            // asked for; nothing is sent while userspaceBean is null.
            val subscriber = isSubscriber
            val params = HashMap<String, Any>()
            params["_fromView"] = "6"
            val callback = SubscribeCallback(this, subscriber, this@UserspacePresenter)
            if (subscriber) {
                // 取消订阅
                GameMateApi.unsubscribe(uid, params, callback)
            } else {
                GameMateApi.subscribe(uid, params, callback)
            }
        }
    }

    fun refreshUserspaceUI(selectedIndex: Int) {
        val provider = Router.getInstance().get(DataProvider::class.java)
        val currentUid = provider?.getString("uid", "") ?: ""
        // Recomputes isSelf before redrawing, so a change of the stored uid since construction is
        // reflected; selectedIndex is passed on unchecked.
        isSelf = !currentUid.isNullOrEmpty() && currentUid == uid
        if (userspaceBean != null && value != null) {
            value?.updateUsespaceUI(isSelf, userspaceBean!!, selectedIndex)
        }
    }

    /**
     * IM反馈
     */
    fun submitImFeedback(index: Int) {
        val bean = FeedbackImBean()
        bean.creatorUid = AppContext.parseLong(uid)
        // Gender, tag name and location default to "" and age to -1 when the profile has not
        // loaded.
        bean.gender = userspaceBean?.user?.gender ?: ""
        bean.age = userspaceBean?.user?.age ?: -1

        bean.tagId = AppContext.parseLong(userspaceBean?.tag?.id)
        bean.tagName = userspaceBean?.tag?.name ?: ""
        bean.gamemateLoc = userspaceBean?.gamemateLoc ?: ""

        val productCount = userspaceBean?.gamemateInfoList?.size ?: 0
        // Product fields are filled only for an index inside gamemateInfoList; for example, index
        // 3 with 3 products leaves them at FeedbackImBean's defaults.
        if (productCount > 0 && (index >= 0 && index < productCount)) {
            val product = userspaceBean?.gamemateInfoList?.get(index)
            bean.gamemateId = AppContext.parseLongOrDefault(product?.gamemateId, -1)
            bean.gameId = AppContext.parseLongOrDefault(product?.gameId, -1)
            bean.gameName = product?.gameName
            bean.amount = product?.price ?: -1
        }
        GameMateApi.submitFeedback(bean)
    }

    /**
     * 下单反馈
     */
    fun buildFeedbackOrderJson(index: Int): String? {
        val bean = FeedbackOrderBean()
        bean.creatorUid = AppContext.parseLong(uid)
        bean.gender = userspaceBean?.user?.gender ?: ""
        bean.age = userspaceBean?.user?.age ?: -1

        // Unlike submitImFeedback, tagId gets a -1 default, tagName and gamemateLoc stay nullable,
        // and no amount is set.
        bean.tagId = AppContext.parseLongOrDefault(userspaceBean?.tag?.id, -1)
        bean.tagName = userspaceBean?.tag?.name
        bean.gamemateLoc = userspaceBean?.gamemateLoc
        // getOrNull skips the product fields for any out-of-range index, negative ones included.
        userspaceBean?.gamemateInfoList?.getOrNull(index)?.let {
            bean.gamemateId = AppContext.parseLongOrDefault(it.gamemateId, -1)
            bean.gameId = AppContext.parseLongOrDefault(it.gameId, -1)
            bean.gameName = it.gameName
        }
        // Returns the serialized bean rather than sending it, so delivery is left to the caller.
        return JsonUtils.toJson(bean)
    }
}
