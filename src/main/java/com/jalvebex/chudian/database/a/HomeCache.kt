/*
 * Caches the home page response as raw JSON in one database row and rebuilds it on load. Saving
 * runs on the io scheduler and only logs the outcome on the main thread, while loading runs
 * synchronously on the caller's thread.
 */
package com.jalvebex.chudian.database.a

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.bean.HomeBean
import com.jalvebex.chudian.bean.HomeDbBean
import com.jalvebex.chudian.database.AppDatabase
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.miroro.basis.router.Router
import tv.miroro.play.data.Response
import tv.miroro.zues.utils.JsonUtils

object HomeCache {

	fun saveHomeJson(jsonStr: String?) {
		// The fixed id 1 makes each save replace the previous JSON instead of adding a row.
		Observable.fromCallable { AppDatabase.session.homeDbBeanDao.insertOrReplace(HomeDbBean(1, jsonStr)) }.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({ id ->
					Router.logger().log("PLAY_DB", "insert homeBeanJson success,id:$id")
				},
						{ throwable -> Router.logger().log("PLAY_DB", throwable.message) })
	}

	fun loadHome(): HomeBean? {
		val homeDbBean = AppDatabase.session.homeDbBeanDao.queryBuilder().limit(1).unique()
		return homeDbBean?.let {
			homeDbBean.homeData?.let {
				(JsonUtils.fromJson(it, HomeTypeToken().type) as Response<HomeBean>?)?.let {
					it.data?.let {
						it.subNavList?.let {
							// Only tabs keyed timeline or recommend are kept; the list is filtered
							// and then refilled in place, so the returned bean carries the trimmed
							// list.
							val keepTab = listOf("timeline", "recommend")
							val navList = it.filter { keepTab.contains(it.targetKey) }
							it.clear()
							it.addAll(navList)
						}
						return it
					}
					return null
				}
				return null
			}
			return null
		}
	}

	private class HomeTypeToken : TypeToken<Response<HomeBean>>()
}
