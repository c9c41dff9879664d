/*
 * Keeps the search history read from SearchCache in a local list and hands it to the attached
 * SearchHistoryFragment; loadHistory replaces the list with the cached entries, and clearHistory
 * empties both the list and the cache before redrawing.
 */
package com.jalvebex.chudian.ui.search

import com.jalvebex.chudian.bean.SearchBean
import com.jalvebex.chudian.common.base.ValueHolder
import com.jalvebex.chudian.database.a.SearchCache

class SearchHistoryPresenter : ValueHolder<SearchHistoryFragment>() {

    private val items = mutableListOf<SearchBean>()

    fun loadHistory() {
        val searches: List<SearchBean>? = SearchCache.getAllSearches()
        items.clear()
        if (!searches.isNullOrEmpty()) {
            items.addAll(searches)
        }
        if (hasValue()) {
            value?.showHistory(items)
        }
    }

    fun clearHistory() {
        items.clear()
        SearchCache.clearSearches()
        if (hasValue()) {
            value?.showHistory(items)
        }
    }


}
