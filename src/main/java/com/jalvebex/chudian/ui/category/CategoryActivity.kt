/*
 * Shows games as a three-column grid, and tapping one opens that game's tab screen through
 * Navigator with its id and name. onCreate wires the pull-to-refresh list, the empty/loading view
 * and their listeners, then attaches a CategoryPresenter and asks it for games. Results come in
 * through showStatus, which maps numeric page states onto the list and the empty view, and
 * showData, which turns a loaded list into those states before it fills the adapter. The isRefresh
 * and isLoading flags decide whether a loading state hides the grid behind the full-screen loading
 * view.
 */
package com.jalvebex.chudian.ui.category

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.ImageView
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.GameBean
import com.jalvebex.chudian.bootstrap.Navigator
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseActivity
import com.jalvebex.chudian.common.widget.EmptyLoadingView
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.OnLoadMoreListener
import tv.miroro.zues.widget.adapterview.OnRetryListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView
import tv.miroro.zues.widget.fresco.FrescoThumbnailView

class CategoryActivity : BaseActivity() {

    private var presenter: CategoryPresenter? = null
    private var adapter: BaseRecyclerAdapter<GameBean>? = null
    /**
     * Set by pull-to-refresh and cleared when status 2 arrives, so that status knows to stop the
     * refresh spinner.
     */
    private var isRefresh = false
    /**
     * Starts true so the first load shows the full-screen loading view. It is cleared by status 2
     * and set again by the empty view's reload.
     */
    private var isLoading = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity_category)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        // Insets the grid by 15dp on the sides and 10dp on top, with no bottom inset.
        findViewById<SwipRefreshRecyclerView>(R.id.recyclerView).innerRecyclerView.setPadding(
                ResourceHelper.dpToPx(15f),
                ResourceHelper.dpToPx(10f),
                ResourceHelper.dpToPx(15f),
                0
        )
        findViewById<SwipRefreshRecyclerView>(R.id.recyclerView).innerRecyclerView.setClipChildren(false)
        findViewById<SwipRefreshRecyclerView>(R.id.recyclerView).setPullToRefreshEnabled(true)

        // The adapter starts with no data. A click looks the item up by position and passes its id
        // and name on.
        adapter = object : BaseRecyclerAdapter<GameBean>(null, R.layout.main_item_category_item, object : OnItemClickListener {
            override fun onChildClick(view: View, position: Int) {
                adapter?.getItem(position)?.let {
                    Navigator.openGameTab(this@CategoryActivity, it.id, it.name)
                }
            }
        }) {
            override fun convert(holder: BaseViewHolder, item: GameBean) {
                holder.setText(R.id.tv, item.name)
                val iv = holder.findView<FrescoThumbnailView>(R.id.ftv)
                ResourceHelper.displayUrl(iv, item.icon)
            }
        }
        val layoutManager = GridLayoutManager(context, 3)
        // Header and footer rows take all 3 spans, so they fill the full width. Every game cell
        // takes 1 span, giving 3 games per row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (findViewById<SwipRefreshRecyclerView>(R.id.recyclerView).isHeaderView(position)
                        || findViewById<SwipRefreshRecyclerView>(R.id.recyclerView).isFooterView(position)) 3 else 1
            }

        }
        findViewById<SwipRefreshRecyclerView>(R.id.recyclerView).setLayoutManager(layoutManager)
        findViewById<SwipRefreshRecyclerView>(R.id.recyclerView).setAdapter(adapter)

        // Scrolling to the end requests nothing, because the listener does nothing. Only a refresh
        // or a reload calls loadGames.
        findViewById<SwipRefreshRecyclerView>(R.id.recyclerView).setLoadMoreListener(noOpLoadMoreListener)
        findViewById<SwipRefreshRecyclerView>(R.id.recyclerView).setPullToRefreshListener(object : OnRetryListener {
            override fun onRetry() {
                // This is set before loading, so status 1 leaves the grid visible and status 2
                // ends the spinner.
                isRefresh = true
                presenter?.loadGames()
            }
        })
        findViewById<EmptyLoadingView>(R.id.emptyView).setReloadListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                isLoading = true
                presenter?.loadGames()
            }
        })

        presenter = CategoryPresenter()
        presenter?.attach(this)
        presenter?.loadGames()

    }

    private object noOpLoadMoreListener : OnLoadMoreListener {
        override fun onLoadMore() {
        }

    }

    override fun onDestroy() {
        // Detaches the presenter before the activity is torn down.
        presenter?.detach()
        super.onDestroy()
    }

    override fun showStatus(pageStatus: Int) {
        when (pageStatus) {
            // loading
            1 -> {
                // Pull-to-refresh keeps the grid on screen. Only the first load or a reload swaps
                // it for the loading view.
                if (!isRefresh && isLoading) {
                    findViewById<SwipRefreshRecyclerView>(R.id.recyclerView).visibility = View.GONE
                    findViewById<EmptyLoadingView>(R.id.emptyView).showView(1)
                }
            }
            // data loaded
            2 -> {
                if (isRefresh) {
                    findViewById<SwipRefreshRecyclerView>(R.id.recyclerView).completeRefresh()
                    isRefresh = false
                }
                isLoading = false
                findViewById<SwipRefreshRecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                findViewById<EmptyLoadingView>(R.id.emptyView).visibility = View.GONE
                findViewById<SwipRefreshRecyclerView>(R.id.recyclerView).onFinishLoadMore()
            }
            // error and empty states are shown by the empty view
            3, 4, 5, 6 -> {
                // States 3 to 6 are passed as they are to EmptyLoadingView.showView, which decides
                // what to display.
                findViewById<SwipRefreshRecyclerView>(R.id.recyclerView).visibility = View.GONE
                findViewById<EmptyLoadingView>(R.id.emptyView).visibility = View.VISIBLE
                findViewById<EmptyLoadingView>(R.id.emptyView).showView(pageStatus)
            }
            // no more data
            7 -> {
                ToastUtils.show(R.string.play_no_more_data)
                findViewById<SwipRefreshRecyclerView>(R.id.recyclerView).setHasMoreItems(false)
            }
            // more data available
            8 -> {
                findViewById<SwipRefreshRecyclerView>(R.id.recyclerView).setHasMoreItems(true)
            }
        }
    }

    /**
     * Statuses are set before the adapter changes, so itemCount still counts the old items. For
     * example, 20 items shown plus an empty non-refresh page gives 7. An empty refresh gives 6 and
     * then clears the list through replaceAll. A non-empty list gives 2 and then 8. The isRefresh
     * parameter shadows the field of the same name.
     */
    fun showData(list: List<GameBean>, isRefresh: Boolean) {
        if (list.isEmpty()) {
            if (adapter?.itemCount ?: 0 != 0 && !isRefresh) {
                showStatus(7)
            } else {
                showStatus(6)
            }
        } else {
            showStatus(2)
            showStatus(8)
        }
        if (isRefresh) {
            adapter?.replaceAll(list)
        } else {
            adapter?.addAll(list)
        }
    }

}
