/*
 * Feeds a RecommendView with the home screen's panels, filters, posters and a periodically
 * refreshed recommended target. updateHome caches a HomeBean and redraws through dispatchData.
 * requestHome reloads the first page, and requestRecommend fetches the next one using the gender
 * and breakpoint these calls share. updateHome also stores the polling period that startTimer
 * reads, so startTimer schedules nothing until a positive period has arrived. The target fetched
 * by each poll is what openTarget later sends.
 */
package com.jalvebex.chudian.ui.home

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.bean.HomeBean
import com.jalvebex.chudian.bean.NevBean
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.bootstrap.PanelConverter
import com.jalvebex.chudian.common.base.ValueHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.FilterBean
import tv.miroro.play.data.bean.PanelBean
import tv.miroro.zues.utils.JsonUtils
import java.util.concurrent.TimeUnit

class RecommendPresenter : ValueHolder<RecommendView>() {

    /**
     * Sent as the gender parameter by requestHome and requestRecommend, and overwritten from every
     * non-null HomeBean passed to updateHome.
     */
    var gender: String? = null
    var target: CommonBean? = null
        private set

    private val panels = mutableListOf<PanelBean>()
    private val filters = mutableListOf<FilterBean>()
    val posters = mutableListOf<CommonBean>()
    private var breakpoint: String? = null
    /**
     * Poll period in seconds taken from the last HomeBean; it is -1 until then, and any value of
     * zero or less keeps startTimer from scheduling.
     */
    private var recommendInfoTime: Long = -1
    private var timer: Disposable? = null

    /**
     * A null bean skips the caching but still redraws from the earlier cache. Non-empty lists
     * replace the cached ones and empty or null lists keep them, while breakpoint, gender and poll
     * period are overwritten by every non-null bean.
     */
    fun updateHome(bean: HomeBean?) {
        bean?.let {
            this.breakpoint = it.breakpoint
            if (!it.panelList.isNullOrEmpty()) {
                panels.clear()
                panels.addAll(it.panelList!!)
            }
            if (!it.filterList.isNullOrEmpty()) {
                filters.clear()
                filters.addAll(it.filterList!!)
            }
            gender = it.gender
            if (!it.poster.isNullOrEmpty()) {
                posters.clear()
                posters.addAll(it.poster!!)
            }
            recommendInfoTime = it.getRecommendInfoTime
        }
        dispatchData()
    }

    fun dispatchData() {
        if (hasValue()) {
            // Only the first cached filter reaches the view.
            val filter = filters.firstOrNull()
            value?.let {
                // The empty event goes out before the banner and list, and the whole cached panel
                // list is sent with the flag true, the value requestHome uses for its first page.
                it.onEmptyEvent(2)
                it.updateBannerAndFilter(posters, filter)
                it.updateList(PanelConverter.convert(panels), true)
            }
        }
    }

    /**
     * Fetches the page after the current breakpoint from the recommend nav list. It passes it to
     * the view with the flag false, then moves the cursor to the response's breakpoint.
     */
    fun requestRecommend() {
        val callback = object : HttpCallback() {
            override fun onStart() {
                if (!hasValue()) return
            }

            override fun onSuccess(s: String?, json: JSONObject?) {
                if (hasValue()) {
                    val response = JsonUtils.fromJson(s, object : TypeToken<Response<NevBean>>() {
                    }.type) as Response<NevBean>?
                    val bean = response?.data
                    if (bean != null) {
                        value?.updateList(PanelConverter.convert(bean.panelList), false)
                        breakpoint = bean.breakpoint
                    } else {
                        onFailure(4, "", s)
                    }
                }
            }

            override fun onFailure(i: Int, s: String?, s1: String?) {
                if (hasValue()) {
                    value?.handleResult(false, i, s)
                }
            }
        }

        // Built anew on each call, so a changed gender takes effect on the next page request.
        val requestParams = mutableMapOf<String, String?>()
        requestParams["gender"] = gender
        GameMateApi.getNavList(requestParams, null, "recommend", breakpoint, callback)
    }

    /**
     * Restarts paging: the cursor is cleared before the call so the index starts from the
     * beginning, and the panels reach the view with the flag true.
     */
    fun requestHome() {
        breakpoint = ""
        GameMateApi.getIndex(breakpoint, gender, object : HttpCallback() {
            override fun onStart() {
                if (!hasValue()) return
            }

            override fun onSuccess(s: String?, json: JSONObject?) {
                if (hasValue()) {
                    val response = JsonUtils.fromJson(s, object : TypeToken<Response<HomeBean>>() {
                    }.type) as Response<HomeBean>?
                    val bean = response?.data
                    if (bean != null) {
                        value?.updateList(PanelConverter.convert(bean.panelList), true)
                        breakpoint = bean.breakpoint
                    } else {
                        onFailure(4, "", s)
                    }
                }
            }

            // A failure sends the view the same empty event as dispatchData before the error
            // result.
            override fun onFailure(i: Int, s: String?, s1: String?) {
                if (hasValue()) {
                    value?.let {
                        it.onEmptyEvent(2)
                        it.handleResult(false, i, s)
                    }
                }
            }
        })
    }

    /**
     * Any running timer is disposed first, so repeated calls keep at most one poll. The first tick
     * comes after one full period, for example 30 seconds for a period of 30.
     */
    fun startTimer() {
        timer?.dispose()
        // Polls the recommend info every recommendInfoTime seconds while a view is attached
        if (recommendInfoTime > 0) {
            timer = Flowable.interval(recommendInfoTime, recommendInfoTime, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Long> {
                        if (hasValue()) {
                            loadTarget()
                        } else {
                            // Once no view is attached, the poll cancels itself on its next tick.
                            timer?.dispose()
                        }
                    })
        }
    }

    /**
     * Does nothing until a poll has stored a target; sends the target's key and type with a null
     * callback.
     */
    fun openTarget() {
        target?.let {
            GameMateApi.chatRecommend(it.targetKey, it.type, null)
        }
    }

    private fun loadTarget() {
        GameMateApi.getRecommendInfo(object : HttpCallback() {
            override fun onStart() {
            }

            override fun onSuccess(s: String?, json: JSONObject?) {
                if (hasValue()) {
                    val response = JsonUtils.fromJson(s, object : TypeToken<Response<CommonBean>>() {
                    }.type) as Response<CommonBean>?
                    val bean = response?.data
                    if (bean != null) {
                        // Stored before the view update, so openTarget uses the latest polled
                        // target.
                        target = bean
                        value?.setBubbleInfo(bean) ?: onFailure(4, "", s)
                    } else {
                        onFailure(4, "", s)
                    }
                }
            }

            override fun onFailure(i: Int, s: String?, s1: String?) {
            }
        })
    }

}
