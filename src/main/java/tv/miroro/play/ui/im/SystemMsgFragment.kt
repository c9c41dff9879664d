/*
 * Shows the system message list. The fragment creates a SystemMsgPresenter, registers itself with
 * it, and binds a recycler adapter straight to the presenter's item list, so new data only needs
 * refreshList. Initial load, pull-to-refresh and the empty view's reload ask for the first page,
 * and reaching the list's end asks for the next one. The presenter reports progress through
 * numbered onEmptyEvent codes, which switch between list and empty view and drive the refresh and
 * load-more indicators. Tapping an item's detail view routes by message type.
 */
package tv.miroro.play.ui.im

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalvebex.chudian.common.base.BaseFragment
import com.jalvebex.chudian.common.service.H5Service
import com.jalvebex.chudian.common.service.MineRouteService
import kotlinx.android.synthetic.main.play_fragment_system_msg.*
import tv.miroro.basis.router.Router
import tv.miroro.play.R
import tv.miroro.play.data.bean.SystemMessageBean
import tv.miroro.zues.utils.IntentUtils
import tv.miroro.zues.utils.NumberFormatter
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.OnLoadMoreListener
import tv.miroro.zues.widget.adapterview.OnRetryListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter

/**
 * 系统消息列表界面
 */
class SystemMsgFragment : BaseFragment() {
    /**
     * Built over the presenter's own list instance, so it shows presenter changes once notified.
     */
    private var adapter: BaseRecyclerAdapter<SystemMessageBean.Item>? = null
    /**
     * True until a load completes; while set, a starting load replaces the list with the loading
     * view. The empty view's reload sets it again.
     */
    private var loadPending: Boolean = true
    /**
     * Set by pull-to-refresh so a starting load keeps the list visible; cleared when that load
     * finishes.
     */
    private var refreshing: Boolean = false

    private var presenter: SystemMsgPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created here so it exists before onViewCreated dereferences it with !!.
        presenter = SystemMsgPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_fragment_system_msg, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ivBack.setOnClickListener {
            activity?.finish()
        }

        recyclerView.setUpDefault()
        adapter = object : BaseRecyclerAdapter<SystemMessageBean.Item>(presenter!!.getItems(), R.layout.play_item_system_msg, object : OnItemClickListener {
            override fun onChildClick(view: View, position: Int) {
                presenter!!.getItems().let {
                    // Ignores a position outside the current list, so a stale click cannot index
                    // past its end.
                    if (position >= 0 && position < it.size)
                        openMessage(it[position])
                }
            }
        }) {
            override fun convert(holder: BaseViewHolder, item: SystemMessageBean.Item) {
                // A missing creation time is formatted as 0.
                holder.setText(R.id.tvTime, NumberFormatter.formatTime(item.createdTime ?: 0L))
                holder.setText(R.id.tvContent, item.content)
                // Type 1 opens targetKey as a URL, so its detail link only appears when targetKey
                // is non-empty; other types always show it.
                if (item.type == 1) {
                    holder.setVisible(item.targetKey.isNullOrEmpty().not(), R.id.tvDetail)
                } else {
                    holder.setVisible(true, R.id.tvDetail)
                }
                // Only the detail view is clickable, and its clicks reach onChildClick above.
                holder.setClickListeners(R.id.tvDetail)
            }
        }

        recyclerView.setAdapter(adapter)
        recyclerView.setLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // false keeps the current items and continues from the presenter's stored cursor.
                presenter?.requestMessages(false)
            }
        })

        recyclerView.setPullToRefreshListener(object : OnRetryListener {
            override fun onRetry() {
                // Set before the request so the loading event from onStart does not hide the list
                // during the pull gesture.
                refreshing = true
                presenter?.requestMessages(true)
            }
        })

        emptyView.setReloadListener {
            // Re-arms the full-screen loading view for this attempt.
            loadPending = true
            presenter?.requestMessages(true)
        }

        initData()
    }

    private fun initData() {
        // Registered before the first request so the presenter's onStart callback already reaches
        // this fragment.
        presenter?.setValue(this)

        // Offline, no request is made and event 3 shows the no-network state directly.
        if (IntentUtils.isNetworkConnected())
            presenter?.requestMessages(true)
        else
            onEmptyEvent(3)//无网络
    }

    override fun onDestroyView() {
        // Detached before the views go away, since presenter callbacks reach the fragment only
        // through its held value.
        presenter?.clearValue()
        super.onDestroyView()
    }

    override fun onEmptyEvent(event: Int) {
        when (event) {
            1 -> {
                // Only the first load or a reload blanks the list; pull-to-refresh and load-more
                // keep it on screen.
                if (refreshing.not() && loadPending) {
                    recyclerView.visibility = View.GONE
                    emptyView.showView(1)//加载中
                }
            }
            2 -> {
                //加载完成
                if (refreshing) {
                    recyclerView.completeRefresh()
                    refreshing = false
                }
                // After any completed load, later starts such as load-more no longer show the
                // loading view.
                loadPending = false
                recyclerView.visibility = View.VISIBLE
                emptyView.visibility = View.GONE
                recyclerView.onFinishLoadMore()
            }
            // Hides the list and lets the empty view render the state for the given code.
            3, 4, 5, 6 -> {
                recyclerView.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
                emptyView.showView(event)
            }
            7 -> {
                //没有更多数据
                ToastUtils.show(R.string.play_no_more_data)
                // Stops the list from offering further pages.
                recyclerView.setHasMoreItems(false)
            }
            8 -> recyclerView.setHasMoreItems(true)//还有更多数据
        }
    }

    fun refreshList() {
        // Called by the presenter after appending items; the adapter shares its list, so nothing
        // is passed.
        adapter?.notifyDataSetChanged()
    }

    private fun openMessage(item: SystemMessageBean.Item) {
        // Type 1 opens targetKey as a web URL, 2 opens the mine screen, 3 opens a room by
        // targetKey; 1 and 3 do nothing when targetKey is null, and other types show the
        // play_getnewversion toast.
        when (item.type) {
            1 -> {
                item.targetKey?.let {
                    // If the router returns no service, nothing opens.
                    var s = Router.getInstance().get(H5Service::class.java)
                    s?.openUrl(activity, it, "")
                }

            }
            2 -> {
                val s = Router.getInstance().get(MineRouteService::class.java)
                s?.openMine(activity)
            }
            3 -> {
                item.targetKey?.let {
                    val s = Router.getInstance().get(MineRouteService::class.java)
                    s?.openRoom(activity, it)
                }
            }
            else -> ToastUtils.show(R.string.play_getnewversion)
        }
    }
}
