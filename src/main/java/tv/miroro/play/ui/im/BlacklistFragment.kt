/*
 * Shows a paged, pull-to-refreshable list of blocked users, each row with a remove button.
 * BlacklistPresenter owns the users list and the adapter is built over that same list, so
 * presenter changes appear once it calls refreshList or notifyItemRemovedAt. Load progress arrives
 * as numeric events in onEmptyEvent, which switches between the recycler and the empty/loading
 * view. The presenter is created in onCreate, attached in loadData and detached in onDestroyView,
 * while refreshing and firstLoad decide whether a load start covers the list with the loading
 * view.
 */
package tv.miroro.play.ui.im

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseFragment
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import com.jalvebex.chudian.common.widget.EmptyLoadingView
import tv.miroro.basis.router.Router
import tv.miroro.play.R
import tv.miroro.play.data.bean.UserBean
import tv.miroro.zues.utils.IntentUtils
import tv.miroro.zues.utils.AppContext as StringUtils
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.OnRetryListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView
import tv.miroro.zues.widget.fresco.FrescoSizes

class BlacklistFragment : BaseFragment() {
    private var blacklistAdapter: BaseRecyclerAdapter<UserBean>? = null
    private var presenter: BlacklistPresenter? = null
    /**
     * Set true only by pull-to-refresh; event 1 then skips the loading view, and event 2 completes
     * the refresh and clears it.
     */
    private var refreshing = false
    /**
     * True until the first load finishes (event 2); the empty view's reload sets it again so the
     * full loading view shows once more.
     */
    private var firstLoad = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Made in onCreate, not onViewCreated, so the presenter and its users list outlive view
        // recreation while the adapter is rebuilt over them.
        presenter = BlacklistPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_fragment_system_msg, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view!!.findViewById<View>(R.id.ivBack).setOnClickListener { activity?.finish() }
        (view!!.findViewById<View>(R.id.tvTitle) as TextView).setText(R.string.play_im_blacklist)
        (view!!.findViewById<View>(R.id.recyclerView) as SwipRefreshRecyclerView).setUpDefault()
        // The adapter wraps presenter.users itself, not a copy, so presenter must already exist
        // here, which onCreate ensures.
        blacklistAdapter = object : BaseRecyclerAdapter<UserBean>(presenter!!.users, R.layout.play_item_blacklist_list, OnItemClickListener { view, position ->
            if (position >= 0 && position < presenter!!.users.size) {
                when (view.id) {
                    R.id.tvRemove -> {
                        // Removal is asynchronous; the row only goes once the presenter's success
                        // callback calls notifyItemRemovedAt.
                        presenter?.removeUser(position)
                    }
                }
            }
        }) {
            override fun convert(holder: BaseViewHolder, item: UserBean) {
                holder.loadImage(R.id.ivImage, item.avatar, AvatarPlaceholder.placeholderRes(), FrescoSizes.FrescoDefaults.DEFAULT_SIZE, FrescoSizes.FrescoDefaults.DEFAULT_SIZE)
                holder.setText(R.id.tvName, item.nickname)
                // Users without a signature show the im_profile_id string formatted with their
                // uid.
                val signature = if (StringUtils.isEmpty(item.signature)) Router.application().getString(R.string.im_profile_id, item.uid) else item.signature
                holder.setText(R.id.tvSignature, signature)
                holder.setImageRes(R.id.ivGender, AvatarPlaceholder.getGenderIcon(item.gender))
                // Makes tvRemove clickable so the item listener receives it with view.id equal to
                // R.id.tvRemove.
                holder.setClickListeners(R.id.tvRemove)
            }
        }
        (view!!.findViewById<View>(R.id.recyclerView) as SwipRefreshRecyclerView).setAdapter(blacklistAdapter)
        (view!!.findViewById<View>(R.id.recyclerView) as SwipRefreshRecyclerView).setLoadMoreListener {
            // false keeps the presenter's cursor, so the next page is appended.
            presenter?.loadBlacklist(false)
        }
        (view!!.findViewById<View>(R.id.recyclerView) as SwipRefreshRecyclerView).setPullToRefreshListener(object : OnRetryListener {
            override fun onRetry() {
                // Set before the request so the start event leaves the list visible and the finish
                // event ends the refresh.
                refreshing = true
                presenter?.loadBlacklist(true)
            }
        })
        (view!!.findViewById<View>(R.id.emptyView) as EmptyLoadingView).setReloadListener {
            // Resetting firstLoad lets event 1 show the full loading view again after an error
            // screen.
            firstLoad = true
            presenter?.loadBlacklist(true)
        }
        loadData()
    }

    private fun loadData() {
        if (presenter != null) {
            // Attaches this fragment before any request so callbacks have a value to report to.
            presenter!!.setValue(this)
        }
        if (IntentUtils.isNetworkAvailable()) {
            presenter?.loadBlacklist(true)
        } else {
            // Without network no request is sent; empty-view state 3 is shown directly.
            onEmptyEvent(3)
        }
    }

    override fun onDestroyView() {
        // Detach before the view goes, so late callbacks find no value and never reach
        // view!!.
        presenter?.clearValue()
        super.onDestroyView()
    }

    // 1: loading started, 2: loading finished, 3-6: empty view states, 7: no more data, 8: more data available
    override fun onEmptyEvent(event: Int) {
        when (event) {
            1 -> {
                // Only an initial, non-pull load hides the list; load-more and pull-to-refresh
                // keep it on screen.
                if (!refreshing && firstLoad) {
                    (view!!.findViewById<View>(R.id.recyclerView) as SwipRefreshRecyclerView).visibility = View.GONE
                    (view!!.findViewById<View>(R.id.emptyView) as EmptyLoadingView).showView(1)
                }
            }
            2 -> {
                if (refreshing) {
                    (view!!.findViewById<View>(R.id.recyclerView) as SwipRefreshRecyclerView).completeRefresh()
                    refreshing = false
                }
                // From now on, load starts no longer hide the list.
                firstLoad = false
                (view!!.findViewById<View>(R.id.recyclerView) as SwipRefreshRecyclerView).visibility = View.VISIBLE
                (view!!.findViewById<View>(R.id.emptyView) as EmptyLoadingView).visibility = View.GONE
                (view!!.findViewById<View>(R.id.recyclerView) as SwipRefreshRecyclerView).onFinishLoadMore()
            }
            // The event number is passed straight to showView, which picks the matching empty
            // state.
            3, 4, 5, 6 -> {
                (view!!.findViewById<View>(R.id.recyclerView) as SwipRefreshRecyclerView).visibility = View.GONE
                (view!!.findViewById<View>(R.id.emptyView) as EmptyLoadingView).visibility = View.VISIBLE
                (view!!.findViewById<View>(R.id.emptyView) as EmptyLoadingView).showView(event)
            }
            7 -> {
                // Sent when a later page comes back empty while users are already shown; this also
                // stops further load-more calls.
                ToastUtils.show(R.string.play_no_more_data)
                (view!!.findViewById<View>(R.id.recyclerView) as SwipRefreshRecyclerView).setHasMoreItems(false)
            }
            // Turns load-more back on.
            8 -> {
                (view!!.findViewById<View>(R.id.recyclerView) as SwipRefreshRecyclerView).setHasMoreItems(true)
            }
        }
    }

    fun refreshList() {
        // Whole-list refresh after a page is appended or the list is replaced.
        blacklistAdapter?.notifyDataSetChanged()
    }

    /**
     * idx is the index in the presenter's list after the item was already removed there, so
     * adapter data and notification agree.
     */
    fun notifyItemRemovedAt(idx: Int) {
        ToastUtils.show(R.string.im_remove_from_blacklist_success)
        blacklistAdapter?.notifyItemRemoved(idx)
    }

    fun showRemoveError(errorCode: Int, desc: String?) {
        // The toast text comes from ResourceHelper given desc, with the failure string as the
        // default.
        ToastUtils.show(ResourceHelper.getStringOrDefault(desc, R.string.im_remove_from_blacklist_failture))
    }
}
