/*
 * Shows a paged, pull-to-refresh list of timeline entries for one user, whose uid comes from the
 * fragment arguments; an empty uid gets the own-dynamic title and a visible right icon, any other
 * uid the others title with the icon gone. The fragment attaches itself to DynamicPresenter and
 * starts the first load. showList, onEmptyEvent and the mark methods then apply results to the
 * view. The rows live in presenter.timelines, which TimelineAdapter shares, so that list is
 * changed in place and each change is followed by a notify call. The refreshing and initialLoading
 * flags are set before every presenter.refresh and decide how onEmptyEvent types 1 and 2 behave.
 */
package com.jalvebex.chudian.ui.dynamic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.TimeLine
import com.jalvebex.chudian.bean.event.MessageEvent
import com.jalvebex.chudian.bootstrap.AppInitializer
import com.jalvebex.chudian.bootstrap.Navigator
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseFragment
import com.jalvebex.chudian.common.widget.EmptyLoadingView
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.adapterview.OnViewClickListener
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView

class MyDynamicFragment : BaseFragment() {
    fun setRefreshing(refreshing: Boolean) { this.refreshing = refreshing }
    fun setInitialLoading(initialLoading: Boolean) { this.initialLoading = initialLoading }
    /**
     * Created on first access; onViewCreated attaches this fragment with setValue and
     * onDestroyView detaches it with clearValue, so one presenter and its list serve every view
     * this fragment creates.
     */
    val presenter by lazy { DynamicPresenter() }
    private var adapter: TimelineAdapter? = null
    /**
     * Empty when the arguments hold no uid; the empty value is still passed to every
     * presenter.refresh call.
     */
    var uid: String = ""
        private set

    /**
     * True only for pull-to-refresh and the bus reload; type 2 uses it to stop the refresh
     * animation once.
     */
    private var refreshing = false
    /**
     * True for the first load and the reload button; type 1 swaps the list for the loading view
     * only while this is true and refreshing is false.
     */
    private var initialLoading = false

    companion object {
        fun newInstance(uid: String?) = MyDynamicFragment().apply {
            arguments = Bundle().apply { putString("uid", uid) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_fragment_my_dynamic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is attached before the first refresh, and the bus registration lasts until
        // onDestroy, past the view itself.
        presenter.setValue(this)
        RxBus.register(this)
        uid = arguments?.getString("uid") ?: ""
        view.findViewById<ImageView>(R.id.backIcon).setOnClickListener { activity?.finish() }
        if (uid.isEmpty()) {
            view.findViewById<ImageView>(R.id.rightIcon).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvActivityTitle).text = getString(R.string.main_my_dynamic)
        } else {
            view.findViewById<TextView>(R.id.tvActivityTitle).text = getString(R.string.main_others_dynamic)
            view.findViewById<ImageView>(R.id.rightIcon).visibility = View.GONE
        }
        view.findViewById<ImageView>(R.id.rightIcon).setOnClickListener { Navigator.openSingleType(activity) }

        val recycle = view.findViewById<SwipRefreshRecyclerView>(R.id.recycle)
        // Top padding with clipToPadding off leaves a 10dp gap above the first row that scrolls
        // away with the content.
        recycle.innerRecyclerView.setPadding(0, ResourceHelper.dpToPx(10f), 0, 0)
        recycle.innerRecyclerView.clipToPadding = false
        recycle.setUpDefault()
        recycle.setPullToRefreshEnabled(true)
        recycle.setPullToRefreshListener { setRefreshing(true); presenter.refresh(true, uid) }
        // Load-more appends (false) and clears refreshing, so its type 2 does not call
        // completeRefresh.
        recycle.setLoadMoreListener { setRefreshing(false); presenter.refresh(false, uid) }
        view.findViewById<EmptyLoadingView>(R.id.emptyView).setReloadListener { setInitialLoading(true); presenter.refresh(true, uid) }

        adapter = TimelineAdapter(
            context, presenter.timelines,
            OnViewClickListener<TimeLine> { v, t ->
                val index = presenter.timelines.indexOf(t)
                // The row's position in the shared list goes with each subscribe, unsubscribe and
                // like request.
                t?.let {
                    when (v?.id) {
                        R.id.ftvAvatar -> Navigator.openUserspace(context, it.creator?.uid, null, null)
                        R.id.subscribe -> if (AppInitializer.LoginHelper.checkLoginAndRedirect(activity, null)) {
                            // isSubscribe 0 sends subscribe and any other value unsubscribe, only
                            // when checkLoginAndRedirect returns true.
                            if (it.isSubscribe == 0) presenter.subscribe(index, it.creator?.uid)
                            else presenter.unsubscribe(index, it.creator?.uid)
                        }
                        // A like is sent only while isUp is 0; there is no unlike path.
                        R.id.tvLike -> if (AppInitializer.LoginHelper.checkLoginAndRedirect(activity, null) && it.isUp == 0) presenter.upDynamic(index, it.id)
                        // The comment button opens the detail with true, a click anywhere else on
                        // the row with false.
                        R.id.tvComment -> Navigator.openDynamicDetail(activity, true, it.id, "")
                        else -> Navigator.openDynamicDetail(activity, false, it.id, "")
                    }
                }
            }, false
        )
        recycle.adapter = adapter
        refreshData()
    }

    /**
     * First load: initialLoading true and refreshing false, so type 1 shows the loading view
     * instead of the list.
     */
    private fun refreshData() { setInitialLoading(true); setRefreshing(false); presenter.refresh(true, uid) }

    /**
     * A refresh clears the list first, and an empty result then gives type 6 and the empty view.
     * On load-more an empty result gives 7, which stops paging. A non-empty result is appended in
     * both cases, sends 8 and redraws every row.
     */
    fun showList(lists: List<TimeLine>?, refresh: Boolean) {
        if (refresh) {
            presenter.timelines.clear()
            if (lists.isNullOrEmpty()) onEmptyEvent(6)
            else { presenter.timelines.addAll(lists); onEmptyEvent(8); adapter?.notifyDataSetChanged() }
        } else {
            if (lists.isNullOrEmpty()) onEmptyEvent(7) else { presenter.timelines.addAll(lists); onEmptyEvent(8); adapter?.notifyDataSetChanged() }
        }
    }

    // 7: no more items to load, 8: more items may follow
    override fun onEmptyEvent(type: Int) {
        // Type 1 shows the loading view only on a first load, never during pull-to-refresh. Type 2
        // stops any refresh animation, clears initialLoading, shows the list and ends load-more.
        // Types 3 to 6 hide the list and pass their type to the empty view.
        when (type) {
            1 -> { if (!refreshing && initialLoading) { view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycle).visibility = View.GONE; view!!.findViewById<EmptyLoadingView>(R.id.emptyView).showView(type) } }
            2 -> { val r = view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycle); if (refreshing) { r.completeRefresh(); setRefreshing(false) }; setInitialLoading(false); r.visibility = View.VISIBLE; view!!.findViewById<EmptyLoadingView>(R.id.emptyView).visibility = View.GONE; r.onFinishLoadMore() }
            3, 4, 5, 6 -> { view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycle).visibility = View.GONE; view!!.findViewById<EmptyLoadingView>(R.id.emptyView).apply { visibility = View.VISIBLE; showView(type) } }
            7 -> { ToastUtils.show(R.string.play_no_more_data); view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycle).setHasMoreItems(false) }
            8 -> view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycle).setHasMoreItems(true)
        }
    }

    /**
     * index must be valid in presenter.timelines; the payload string lets a bind that reads
     * payloads redraw only the changed part.
     */
    fun markSubscribed(index: Int) { presenter.timelines[index].isSubscribe = 1; adapter?.notifyItemChanged(index, "sub") }
    fun markUnsubscribed(index: Int) { presenter.timelines[index].isSubscribe = 0; adapter?.notifyItemChanged(index, "sub") }
    /**
     * Counts the like locally, e.g. upCount 4 becomes 5, and sets isUp so later taps send nothing.
     */
    fun markLiked(index: Int) { presenter.timelines[index].apply { upCount++; isUp = 1 }; adapter?.notifyItemChanged(index, "like") }

    override fun onDestroyView() { super.onDestroyView(); presenter.clearValue() }
    override fun onDestroy() { super.onDestroy(); RxBus.unregister(this) }

    // what 9 is posted after a dynamic has been deleted
    @Subscribe
    fun onMessageEvent(event: MessageEvent) { if (isActivityFinishing()) return; if (event.what == 9) { val r = view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycle); r.scrollToPosition(0); r.startToRefresh(); setRefreshing(true); presenter.refresh(true, uid) } }
}
