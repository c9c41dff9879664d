/*
 * Stores recent search terms in the database, at most eight and unique by text, and returns them
 * in reverse of the query order.
 */
package com.jalvebex.chudian.database.a

import com.jalvebex.chudian.bean.SearchBean
import com.jalvebex.chudian.database.AppDatabase
import com.jalvebex.chudian.database.gen.SearchBeanDao

/**
 * SearchCache
 *
 */
object SearchCache {
	fun saveSearch(searchBean: SearchBean) {
		if (searchBean.searchText.isNullOrEmpty()) {
			return
		}
		// A repeated term has its old row deleted, so the insert re-adds it as a new row. Only a
		// new term can evict a row, and the evicted row is the one returned first by a limit-1
		// query with no ordering.
		findSearch(searchBean.searchText)?.let {
			AppDatabase.session.searchBeanDao.delete(it)
		} ?: run {
			if (AppDatabase.session.searchBeanDao.count() >= 8) {
				val searchBean = AppDatabase.session.searchBeanDao.queryBuilder().limit(1).unique()
				AppDatabase.session.searchBeanDao.delete(searchBean)
			}
		}
		AppDatabase.session.searchBeanDao.insert(searchBean)
	}

	private fun findSearch(searchText: String?): SearchBean? {
		if (searchText.isNullOrEmpty()) {
			return null
		} else {
			return AppDatabase.session.searchBeanDao.queryBuilder().where(SearchBeanDao.Properties.SearchText.eq(searchText)).unique()
		}
	}

	fun getAllSearches(): List<SearchBean>? {
		return AppDatabase.session.searchBeanDao.queryBuilder().list()?.let { it.reversed() }
	}

	fun clearSearches() {
		AppDatabase.session.searchBeanDao.deleteAll()
	}
}
