/*
 * Sends a keyword search through GameMateApi and passes the parsed result to the fragment that
 * ValueHolder holds as value. A request goes out only when the keyword differs from the last one
 * that loaded successfully, and reload repeats the last requested keyword and page type under that
 * same rule. On success, sub-nav entries take meta from panels with a matching more-nav targetKey,
 * then both lists are replaced and shown. Every callback first checks hasValue.
 */
package com.jalvebex.chudian.ui.search

import com.jalvebex.chudian.bean.SearchResultBean
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.common.base.ValueHolder
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.PanelBean
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.AppContext as TextUtils

class SearchPresenter2 : ValueHolder<SearchResultsFragment>() {

    /**
     * Last keyword requested, stored before the response arrives; mCurrentKeyword changes only
     * after a response parses with non-null data.
     */
    private var keyword: String = ""
    private var mCurrentKeyword: String = ""
    private var pageType = 2
    /**
     * Both lists are reused across searches: each good response clears and refills them, and
     * showResults receives these same list objects.
     */
    private val mData = ArrayList<PanelBean>()
    private val navData = ArrayList<CommonBean>()

    fun search(keyword: String, pageType: Int) {
        // Skip the request when this keyword has already been loaded
        if (TextUtils.isEmpty(mCurrentKeyword) || mCurrentKeyword != keyword) {
            // Saved ahead of the request so reload can repeat it even if this request fails.
            this.keyword = keyword
            this.pageType = pageType

            GameMateApi.search(keyword, pageType, object : HttpCallback() {
                override fun onStart() {
                    if (hasValue()) {
                        // Start passes 1 to onEmptyEvent; success and failure both pass 2.
                        value?.onEmptyEvent(1)
                    }
                }

                override fun onSuccess(responseBodyStr: String?, json: JSONObject?) {
                    if (hasValue()) {
                        value?.onEmptyEvent(2)
                        val resp: Response<SearchResultBean>? = JsonUtils.fromJson(responseBodyStr, SearchResultTypeToken().type)
                        if (resp != null && resp.data != null) {
                            // Marks this keyword as loaded, so a later search or reload with the
                            // same keyword sends no request.
                            mCurrentKeyword = keyword

                            if (resp.data?.subNavList?.isNotEmpty() == true) {
                                // Only sub-navs whose type gives 0 or more through
                                // TextUtils.parseInt with default -1 are matched; each one copies
                                // meta from every panel with the same moreNav targetKey, so the
                                // last matching panel wins.
                                for (navData1 in resp.data?.subNavList!!) {
                                    if (TextUtils.parseInt(navData1.type, -1) >= 0) {
                                        if (resp.data?.panels?.isNotEmpty() == true) {

                                            for (panelBean in resp.data?.panels!!) {
                                                if (panelBean.moreNav != null && !panelBean.moreNav!!.targetKey.isNullOrEmpty()) {
                                                    if (panelBean.moreNav!!.targetKey == navData1.targetKey) {
                                                        navData1.meta = panelBean.moreNav!!.meta
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            mData.clear()
                            if (resp.data?.panels?.isNotEmpty() == true) {
                                mData.addAll(resp.data?.panels!!)
                            }

                            navData.clear()
                            if (resp.data?.subNavList?.isNotEmpty() == true) {
                                navData.addAll(resp.data?.subNavList!!)
                            }

                            // If the fragment is gone at this point, control falls through to the
                            // error path below.
                            if (value != null) {
                                value?.showResults(navData, mData)
                                return
                            }
                        }
                        // Reached for an unparsable body or null data; calls this callback's own
                        // onFailure with code 4, so onEmptyEvent(2) runs a second time.
                        onFailure(4, "", responseBodyStr)
                    }
                }

                override fun onFailure(errorCode: Int, errorMsg: String?, errorExtra: String?) {
                    if (hasValue()) {
                        value?.onEmptyEvent(2)
                        value?.handleResult(true, errorCode, errorMsg)
                    }
                }
            })

        }
    }


    fun reload() {
        search(keyword, pageType)
    }

}
