/*
 * Shows a paged grid of fan or subscriber panels, chosen by the isFansPage argument, and drives it
 * through FansListPresenter. onViewCreated connects pull-to-refresh, load-more and reload to
 * requestFans, attaches itself with setValue and asks for the first page. The presenter answers
 * through onEmptyEvent codes, showPanels and handleResult, which switch between the list and
 * loadingView. The refreshing and firstLoad flags decide whether a load start hides the list
 * behind the progress view.
 */
package com.jalvebex.chudian.ui.fans

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bootstrap.CardNavigator
import com.jalvebex.chudian.common.base.BaseFragment
import kotlinx.android.synthetic.main.main_fragment_fans.*
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.PanelBean
import tv.miroro.play.ui.playlist2.ItemClickListener
import tv.miroro.play.ui.playlist2.PanelAdapter
import tv.miroro.play.widget.GridSpacingDecoration
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.adapterview.OnLoadMoreListener
import tv.miroro.zues.widget.adapterview.OnRetryListener

class FansFragment: BaseFragment() {
    private var fansPage: Boolean = true
    private var presenter: FansListPresenter? = null
    private var refreshing: Boolean = false
    /**
     * Stays true until the first load ends (event 2); while it is true and no refresh is running,
     * a load start hides the list behind loadingView.
     */
    private var firstLoad: Boolean = true
    private var adapter: PanelAdapter? = null

    companion object {
        fun newInstance(fansPage: Boolean): FansFragment {
            val fragment = FansFragment()
            Bundle().apply {
                putBoolean("isFansPage", fansPage)
            }.let { fragment.arguments = it }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getBoolean returns false for a missing key, so the true fallback applies only
        // when no arguments were set.
        fansPage = arguments?.getBoolean("isFansPage") ?: true
        presenter = FansListPresenter(fansPage)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_fragment_fans, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rv.setUpDefault()
        rv.setPullToRefreshEnabled(true)
        adapter = PanelAdapter(object : ItemClickListener<CommonBean> {
            override fun onItemClick(view: View?, bean: CommonBean?) {
                if (bean != null) CardNavigator.navigate(
                    context, bean, view, adapter, presenter = presenter
                )
            }
        })

        // Twelve-column grid: headers and footers fill the row, and each item's span comes from
        // PanelAdapter.adjustSize for its view type. The position is shifted by headerViewCount,
        // so with one header, list position 3 looks up adapter item 2.
        GridLayoutManager(context, 12).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    if (rv.isHeaderView(position) || rv.isFooterView(position)) return 12
                    return PanelAdapter.adjustSize(adapter?.getItemViewType(position - rv.headerViewCount), 12)
                }
            }
        }.let {
            rv.addItemDecoration(GridSpacingDecoration(it, 0))
            rv.layoutManager = it
        }

        rv.adapter = adapter

        rv.setLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                presenter?.requestFans(false)
            }
        })

        rv.setPullToRefreshListener(object : OnRetryListener {
            override fun onRetry() {
                // Marks a pull-to-refresh, so event 1 leaves the list visible and event 2
                // completes the refresh indicator.
                refreshing = true
                presenter?.requestFans(true)
            }
        })

        loadingView.setReloadListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Setting firstLoad again makes the next load start show the progress view.
                firstLoad = true
                presenter?.requestFans(true)
            }
        })

        presenter?.setValue(this)
        presenter?.requestFans(true)
    }

    override fun onDestroyView() {
        presenter?.clearValue()
        super.onDestroyView()
    }

    override fun onEmptyEvent(eventType: Int) {
        when (eventType) {
            1 -> {
                // 加载开始，显示加载进度
                if (!refreshing && firstLoad) {
                    rv.visibility = View.GONE
                    loadingView.showView(1)
                }
            }
            2 -> {
                // 加载结束，根据加载状态判断是否显示数据列表或隐藏进度条
                if (refreshing) {
                    rv.completeRefresh()
                    refreshing = false
                }
                firstLoad = false
                rv.visibility = View.VISIBLE
                loadingView.visibility = View.GONE
                rv.onFinishLoadMore()
            }
            // Hides the list and passes the code to loadingView so it can pick its state;
            // showPanels sends 6 when no panels come back.
            3, 4, 5, 6 -> {
                rv.visibility = View.GONE
                loadingView.visibility = View.VISIBLE
                loadingView.showView(eventType)
            }
            7 -> {
                ToastUtils.show(context, R.string.play_str_nomoredata)
                rv.setHasMoreItems(false)
            }
            8 -> {
                rv.setHasMoreItems(true)
            }
            else -> {

            }
        }
    }

    fun showPanels(panels: List<PanelBean>?, reset: Boolean) {
        if (panels == null || panels.isEmpty()) {
            // If items are already shown and this is not a reset, an empty page means the end of
            // the list (7); otherwise the list is empty (6).
            if (adapter?.itemCount ?: 0 != 0 && !reset) {
                onEmptyEvent(7)
            } else {
                onEmptyEvent(6)
            }
        } else {
            onEmptyEvent(2)
            onEmptyEvent(8)
        }

        // Runs after the events, so the adapter is replaced on reset and appended to otherwise,
        // even when panels is null or empty.
        if (reset) adapter?.setPanels(panels)
        else adapter?.addPanels(panels)
    }

    override fun handleResult(refresh: Boolean, total: Int, message: String?) {
        super.handleResult(refresh, total, message)
        // Only a load-more result (refresh false) hides the load-more footer.
        if (!refresh && rv != null) {
            rv.hideLoadMore()
        }
    }
}
