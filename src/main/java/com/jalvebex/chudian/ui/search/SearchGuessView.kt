/*
 * Shows live keyword suggestions for the search screen in a list and forwards a tapped one to the
 * host activity's search. The list is bound to the keywords held by SearchGuessPresenter, which is
 * created in onCreate, attached to this fragment through setValue once the views exist and
 * detached through clearValue when they go away. search2 asks the presenter to fetch guesses for
 * the typed text, refresh redraws the list, and onEmptyEvent switches between the list and the
 * empty view.
 */
package com.jalvebex.chudian.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalvebex.chudian.R
import com.jalvebex.chudian.common.base.BaseFragment
import kotlinx.android.synthetic.main.main_single_rv_without_title.*
import tv.miroro.zues.utils.IntentUtils
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter

class SearchGuessView : BaseFragment() {
    private var presenter: SearchGuessPresenter? = null
    private var adapter: BaseRecyclerAdapter<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate so it already exists when onViewCreated builds the adapter from its
        // keywords.
        presenter = SearchGuessPresenter()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.main_single_rv_without_title, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView.setHasMoreItems(false)
        recyclerView.setUpDefault()
        recyclerView.setPullToRefreshEnabled(false)
        adapter =
            object : BaseRecyclerAdapter<String>(presenter?.keywords, R.layout.main_item_search_associated,
                    OnItemClickListener { _, position ->
                        val keywords = presenter?.keywords
                        // Keywords are read again at click time and positions past their end are
                        // ignored; the cast requires the host to be SearchActivity, and type 3 is
                        // passed through unchanged.
                        if (keywords != null && keywords.isNotEmpty() && position < keywords.size) {
                            (context as SearchActivity).search(keywords[position], 3)
                        }
                    }
            ) {
                override fun convert(holder: BaseRecyclerAdapter.BaseViewHolder, item: String) {
                    holder.setText(R.id.tv_key_word, item)
                }
            }
        recyclerView.setAdapter(adapter)
        // Attached only after the adapter is set; onDestroyView detaches it before the views are
        // released.
        presenter?.setValue(this)
    }

    override fun onDestroyView() {
        presenter?.clearValue()
        super.onDestroyView()
    }

    override fun onEmptyEvent(type: Int) {
        when (type) {
            // Codes 1 and 3 hide the list and pass the same code to the empty view, 2 shows the
            // list and hides the empty view, and other codes do nothing.
            1 -> {
                recyclerView.visibility = View.GONE
                emptyView.showView(1)
            }
            2 -> {
                recyclerView.visibility = View.VISIBLE
                emptyView.visibility = View.GONE
            }
            3 -> {
                recyclerView.visibility = View.GONE
                emptyView.showView(3)
            }
        }
    }

    fun search2(keyword: String) {
        // Without network, empty state 3 is shown and no fetch is made.
        if (!IntentUtils.isNetworkAvailable()) {
            onEmptyEvent(3)
            return
        }
        //联网获取搜索关键词
        presenter?.fetchGuesses(keyword)
    }

    fun refresh() {
        // Redraws from the adapter's current data; before onViewCreated there is no adapter and
        // nothing happens.
        adapter?.notifyDataSetChanged()
    }
}
