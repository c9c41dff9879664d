/*
 * Shows search results as panels in a 12-column grid, with pull-to-refresh, load-more and a header
 * holding the result count. A SearchPresenter built from the "moreItem" argument does the loading,
 * and the fragment, attached as its value, receives showResults calls and numbered onEmptyEvent
 * codes. Those codes switch between the list, the loading view and the end-of-data state. The
 * refreshing, firstLoad and dataRequested flags make only first loads show the full-screen loading
 * view and send the initial request just once.
 */
package com.jalvebex.chudian.ui.search

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bootstrap.CardNavigator
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseFragment
import kotlinx.android.synthetic.main.main_fragment_single_rv.*
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.PanelBean
import tv.miroro.play.ui.playlist2.ItemClickListener
import tv.miroro.play.ui.playlist2.PanelAdapter
import tv.miroro.play.widget.GridSpacingDecoration
import tv.miroro.zues.utils.IntentUtils
import tv.miroro.zues.utils.NumberFormatter
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.adapterview.OnLoadMoreListener
import tv.miroro.zues.widget.adapterview.OnRetryListener
import tv.miroro.zues.widget.text.SpannableBuilder

class SearchResultFragment : BaseFragment() {


    private var presenter: SearchPresenter? = null
    /**
     * Set only by pull-to-refresh; while true, event 1 keeps the list visible and event 2 ends the
     * refresh animation.
     */
    private var refreshing = false
    private var headerView: View? = null
    private var countView: TextView? = null
    private var adapter: PanelAdapter? = null
    private var autoLoad: Boolean = false
    private var dataRequested: Boolean = false
    /**
     * True until the first load ends with event 2; the reload button sets it again so its retry
     * shows the loading view.
     */
    private var firstLoad = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var serializable: CommonBean? = arguments?.getSerializable("moreItem") as? CommonBean
        // Defaults to false when the argument is absent, and then nothing loads until
        // requestInitialData is called.
        autoLoad = arguments?.getBoolean("autoLoad", false) ?: false
        presenter = SearchPresenter(serializable)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_fragment_single_rv, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv.innerRecyclerView.clipToPadding = false
        rv.innerRecyclerView.setPadding(0, ResourceHelper.dpToPx(8F), 0, 0)
        rv.setPullToRefreshEnabled(true)
        adapter = PanelAdapter(object : ItemClickListener<CommonBean> {
            override fun onItemClick(v: View?, item: CommonBean?) {
                CardNavigator.navigate(context, item, v, adapter, presenter = presenter)
            }
        })
        val layoutManager = GridLayoutManager(context, 12)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Header and footer rows span all 12 columns, and other rows get a width from
                // PanelAdapter by view type. The position is shifted by the header count, so with
                // one header, grid position 3 asks about adapter item 2.
                return if (rv.isHeaderView(position) || rv.isFooterView(position)) {
                    12
                } else PanelAdapter.adjustSize(adapter?.getItemViewType(position - rv.headerViewCount), 12)
            }
        }

        rv.addItemDecoration(GridSpacingDecoration(layoutManager, 0))
        rv.layoutManager = layoutManager
        rv.adapter = adapter
        rv.setLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // Load-more passes false, while pull-to-refresh and reload pass true.
                presenter?.loadSearchResults(false)
            }
        })

        rv.setPullToRefreshListener(object : OnRetryListener {
            override fun onRetry() {
                refreshing = true
                presenter?.loadSearchResults(true)
            }
        })

        loadingView.setReloadListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                firstLoad = true
                presenter?.loadSearchResults(true)
            }
        })

        presenter?.setValue(this@SearchResultFragment)

        // Without a network, code 3 shows in the loading view and no request is sent, even with
        // autoLoad set.
        if (!IntentUtils.isNetworkAvailable()) {
            onEmptyEvent(3)
        } else if (autoLoad) {
            requestInitialData()
        }

    }

    /**
     * Repeated calls do nothing once a request was sent; the flag stays false if the presenter is
     * null.
     */
    fun requestInitialData() {
        if (!dataRequested && presenter != null) {
            presenter?.loadSearchResults(true)
            dataRequested = true
        }
    }

    override fun onDestroyView() {
        presenter?.clearValue()
        super.onDestroyView()
    }

    companion object {

        fun newInstance(moreItem: CommonBean, searchKeyType: Int): SearchResultFragment {

            val fragment = SearchResultFragment()
            val args = Bundle()
            args.putSerializable("moreItem", moreItem)
            args.putInt("searchKeyType", searchKeyType)
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Code 1 starts a load, 2 ends one, 3 to 6 show the loading view with that code, 7 toasts and
     * stops load-more, and 8 turns load-more back on.
     */
    override fun onEmptyEvent(type: Int) {
        when (type) {
            1 -> {
                if (!refreshing) {
                    if (firstLoad) {
                        rv.visibility = View.GONE
                        loadingView.showView(1)
                    }
                }
            }

            2 -> {
                if (refreshing) {
                    rv.completeRefresh()
                    refreshing = false
                }
                firstLoad = false
                rv.visibility = View.VISIBLE
                loadingView.visibility = View.GONE
                rv.onFinishLoadMore()
            }

            3,
            4,
            5,
            6 -> {
                rv.visibility = View.GONE
                loadingView.visibility = View.VISIBLE
                loadingView.showView(type)
            }

            7 -> {
                ToastUtils.show(context, R.string.play_str_nomoredata)
                rv.setHasMoreItems(false)
            }

            8 -> {
                rv.setHasMoreItems(true)
            }
        }
    }

    fun showResults(searchItem: CommonBean?, panels: List<PanelBean>?, refresh: Boolean) {
        // The header and its count view are inflated once and reused, and the header is added only
        // if the list doesn't already hold it.
        if (headerView == null) {
            headerView = LayoutInflater.from(context).inflate(R.layout.main_header_search_list, rv, false)
            countView = headerView!!.findViewById<View>(tv.miroro.play.R.id.tvCount) as TextView
        }
        if (searchItem != null) {
            if (!rv.isHeaderView(headerView)) {
                rv.addHeaderView(headerView!!)
            }
            val builder = SpannableBuilder()
            // A missing totalCount shows as 0; the text is the formatted count, then the unit
            // string, then the item name.
            val count = searchItem.meta?.totalCount?.toString() ?: "0"
            builder.append(NumberFormatter.formatNumber(count)).append(ResourceHelper.getString2(R.string.main_str_search_ge)).append(searchItem.name)
            countView?.text = builder
        }

        if (panels.isNullOrEmpty()) {
            // The item count is read before the new panels are applied. An empty page after
            // existing items means no more data (7), while an empty refresh or first page shows
            // state 6.
            if ((adapter?.getItemCount() ?: 0) != 0 && !refresh) {
                onEmptyEvent(7)
            } else {
                onEmptyEvent(6)
            }
        } else {
            onEmptyEvent(2)
            onEmptyEvent(8)
        }
        if (refresh) {
            adapter?.setPanels(panels)
        } else {
            adapter?.addPanels(panels)
        }
    }


    /**
     * @param isError 是否加载异常
     */
    override fun handleResult(isError: Boolean, flag: Int, errorMessage: String?) {
        super.handleResult(isError, flag, errorMessage)
        // Only results without an error hide the load-more footer.
        if (!isError && rv != null) {
            rv.hideLoadMore()
        }
    }


}
