/*
 * Shows a list of play entries held by MyPlayListPresenter and lets the user set a price, edit,
 * open or close, and delete each entry. The adapter is built on the presenter's own playLists
 * list, so every change made to that list and followed by a notify call is what updates the
 * screen. The fragment hands itself to the presenter before the first load and clears it in
 * onDestroy. Load progress arrives as numbered states in onEmptyEvent, which switch between the
 * list and an EmptyLoadingView. MyPlayListEvent messages from RxBus report a saved price or ask
 * for a full reload; the subscription runs from onViewCreated to onDestroyView.
 */
package tv.miroro.play.ui.playlist

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseFragment
import com.jalvebex.chudian.common.service.MineRouteService
import com.jalvebex.chudian.common.widget.EmptyLoadingView
import tv.miroro.basis.router.Router
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.play.R
import tv.miroro.play.data.bean.PlayListBean
import tv.miroro.play.data.event.MyPlayListEvent
import tv.miroro.play.ui.playlist2.ItemClickListener
import tv.miroro.play.ui.playlist2.ItemLongClickListener
import tv.miroro.play.ui.playlist2.PlayListAdapter
import tv.miroro.play.ui.common.SingleFragmentActivity
import tv.miroro.play.widget.AnimationButton
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.adapterview.OnLoadMoreListener
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog

class PlayListFragment : BaseFragment(), View.OnClickListener {
    private var adapter: PlayListAdapter? = null
    private var priceDialog: SetPriceDialogFragment? = null
    /**
     * Allows state 1 to show the empty view. State 2 sets it to false once data has arrived, and
     * the reload listener of states 3 to 5 sets it back to true.
     */
    private var canShowEmpty = true
    /**
     * Starts as true, so a state 1 that comes during the first load is ignored. State 2 clears it,
     * and event 1 sets it again before it reloads.
     */
    private var isRefreshing = true
    /**
     * Created on first use. The presenter also owns the playLists list that the adapter shows.
     */
    private val mPresener: MyPlayListPresenter by lazy { MyPlayListPresenter() }

    companion object {

        fun newInstance(): PlayListFragment {
            return PlayListFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_fragment_play_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is given this fragment before any loadPlayList call below.
        mPresener.setValue(this)
        RxBus.register(this)
        val recycleView = view.findViewById<SwipRefreshRecyclerView>(R.id.recycleview)
        recycleView.layoutManager = LinearLayoutManager(this.context)
        // Pull-to-refresh is turned off. A refresh happens only through event 1, which calls
        // startToRefresh itself.
        recycleView.setPullToRefreshEnabled(false)
        // Paging calls loadPlayList(false). The first load and the reloads use true.
        view.findViewById<SwipRefreshRecyclerView>(R.id.recycleview).setLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                mPresener.loadPlayList(false)
            }
        })
        val fragmentContext = context!!
        // This is the same list object as mPresener.playLists, not a copy. removeItem, toggleShow
        // and the price update change it in place and then notify the adapter.
        val list = mPresener.playLists
        val longClickListener = object : ItemLongClickListener<PlayListBean> {
            // Always returns true, so the long press is consumed even when bean is null.
            override fun onItemLongClick(position: Int, bean: PlayListBean?): Boolean {
                if (bean != null) {
                    showDeleteConfirm(bean, position)
                }
                return true
            }
        }
        val clickListener = object : ItemClickListener<PlayListBean> {
            override fun onItemClick(view: View?, bean: PlayListBean?) {
                if (bean != null) {
                    when (view?.id) {
                        // The row is found with indexOf(bean) rather than a stored position, which
                        // gives -1 if the bean is no longer in the list.
                        R.id.tvsetprice -> {
                            //设置价格
                            if (bean.show == 0) {
                                ToastUtils.show(getString(R.string.play_str_close_set_price))
                            } else {
                                showSetPriceDialog(bean, mPresener.playLists.indexOf(bean))
                            }
                        }
                        // As with the price action, editing is refused with a toast while show is
                        // 0.
                        R.id.tvedit -> {
                            if (bean.show == 0) {
                                ToastUtils.show(getString(R.string.play_str_close_edit_info))
                            } else {
                                showEditConfirm(bean)
                            }
                        }
                        // show 0 calls updateFavorite(false) and show -1 calls
                        // updateFavorite(true). Any other show value does nothing here.
                        R.id.tvopenoclose -> {
                            if (bean.show == 0) {
                                mPresener.updateFavorite(false, mPresener.playLists.indexOf(bean),
                                    bean.gamemateId)
                            } else if (bean.show == -1) {
                                // Opening is refused when no price is set (null, empty or zero).
                                if (bean.price.isNullOrEmpty() || bean.price!!.toDoubleOrNull() == 0.0) {
                                    ToastUtils.show(getString(R.string.play_str_open_closeopen_set_price))
                                } else {
                                    mPresener.updateFavorite(true, mPresener.playLists.indexOf(bean),
                                        bean.gamemateId)
                                }
                            }
                        }
                    }
                }
            }
        }
        // The adapter receives both listeners together with the shared list.
        adapter = PlayListAdapter(fragmentContext, list, longClickListener, clickListener)
        recycleView.adapter = adapter

        //标题栏
        view.findViewById<ImageView>(R.id.backicon).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.rightimg).setOnClickListener(this)
        view.findViewById<AnimationButton>(R.id.btn).visibility = View.VISIBLE
        // The animation starts after 5000 ms. The view is looked up again with safe calls, so
        // nothing happens if the fragment's view has been destroyed by then.
        view.findViewById<AnimationButton>(R.id.btn).postDelayed({
            this@PlayListFragment.view?.findViewById<AnimationButton>(R.id.btn)?.startAnimation()
        }, 5000)
        view.findViewById<AnimationButton>(R.id.btn).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val routeService = Router.getInstance().get(MineRouteService::class.java)
                    // Passes false and an empty id here. The edit dialog passes true and the
                    // entry's gamemateId.
                    routeService?.openApplyPlayOrder(activity, false, "")
                }
            })
        mPresener.loadPlayList(true)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.backicon -> {
                activity?.finish()
            }
            R.id.rightimg -> {
                val intent = Intent(activity, SingleFragmentActivity::class.java)
                // SingleFragmentActivity receives the extra "page" with the value 5.
                intent.putExtra("page", 5)
                activity?.startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The button is shown again and resumed each time the fragment resumes.
        view!!.findViewById<AnimationButton>(R.id.btn).visibility = View.VISIBLE
        view!!.findViewById<AnimationButton>(R.id.btn).resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter reference is cleared in onDestroy, which runs after onDestroyView has
        // already unregistered from RxBus.
        mPresener.clearValue()
    }

    /**
     * States 1 and 2 handle empty and loaded results. States 3, 4 and 5 pass straight to showView
     * with a reload action, 6 shows the empty-playlist text, and 7 and 8 switch paging off and on.
     * Example: on the first load isRefreshing is true, so a state 1 is skipped; a later state 2
     * hides the empty view and shows the list.
     */
    override fun onEmptyEvent(state: Int) {
        when (state) {
            1 -> {
                if (isRefreshing || !canShowEmpty) {
                    return
                }
                view!!.findViewById<EmptyLoadingView>(R.id.emptyView).visibility = View.VISIBLE
                view!!.findViewById<EmptyLoadingView>(R.id.emptyView).apply { showView(1) }
                view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycleview).visibility = View.GONE
            }
            2 -> {
                if (isRefreshing) {
                    view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycleview).completeRefresh()
                    isRefreshing = false
                }
                isRefreshing = false
                // After data has been shown once, a later state 1 is ignored until a reload sets
                // canShowEmpty again.
                canShowEmpty = false
                view!!.findViewById<EmptyLoadingView>(R.id.emptyView).visibility = View.GONE
                view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycleview).visibility = View.VISIBLE
                // Ends any load-more in progress, because state 2 also comes back from paging
                // requests.
                view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycleview).onFinishLoadMore()
            }
            3, 4, 5 -> {
                view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycleview).visibility = View.GONE
                view!!.findViewById<EmptyLoadingView>(R.id.emptyView).visibility = View.VISIBLE
                view!!.findViewById<EmptyLoadingView>(R.id.emptyView).apply { showView(state) }.apply {
                    setReloadListener {
                        // The reload sets canShowEmpty back to true so that an empty result can
                        // show the empty view again.
                        canShowEmpty = true
                        mPresener.loadPlayList(true)
                    }
                }
            }
            6 -> {
                view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycleview).visibility = View.GONE
                view!!.findViewById<EmptyLoadingView>(R.id.emptyView).visibility = View.VISIBLE
                view!!.findViewById<EmptyLoadingView>(R.id.emptyView).apply { showView(state, R.string.play_str_empty_playlist, 0) }.apply {
                    // The reload listener is empty, so tapping reload in the empty-playlist state
                    // does nothing.
                    setReloadListener { }
                }
            }
            7 -> {
                ToastUtils.show(context, R.string.play_str_nomoredata)
                // Paging stops after a "no more data" toast. State 8 turns paging back on.
                view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycleview).setHasMoreItems(false)
            }
            8 -> {
                view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycleview).setHasMoreItems(true)
            }
        }
    }

    /**
     * When the list is empty this shows state 6, and it notifies the adapter in both cases.
     */
    fun refreshList() {
        if (mPresener.playLists.size == 0) {
            onEmptyEvent(6)
        }
        adapter?.notifyDataSetChanged()
    }

    fun showEditConfirm(bean: PlayListBean) {
        val dialog = SweetAlertDialog(context)
        dialog.showCancelButton(true)
        dialog.setContentText(getString(R.string.play_str_confirm_to_edit_play_title))
        dialog.setCancelText(ResourceHelper.getString(R.string.play_str_cancel))
        dialog.setCancelBold(false)
        dialog.setConfirmText(ResourceHelper.getString(R.string.play_str_confirm))
        dialog.setConfirmBold(false)
        dialog.setConfirmClickListener(object : SweetAlertDialog.SweetAlertClickListener {
            override fun onClick(alertDialog: SweetAlertDialog) {
                val routeService = Router.getInstance().get(MineRouteService::class.java)
                routeService?.openApplyPlayOrder(activity, true, bean.gamemateId)
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * The position captured at the long press is passed on, together with the gamemateId, when the
     * deletion is confirmed.
     */
    fun showDeleteConfirm(bean: PlayListBean, position: Int) {
        val dialog = SweetAlertDialog(context, SweetAlertDialog.MENU_TYPE)
        // The menu-style dialog shows only a "delete" action with a fixed grey text colour. A tap
        // outside the dialog cancels it.
        dialog.showContentText(false).showCancelButton(false).setConfirmBackground(null).setConfirmText(getString(R.string.play_str_delete)).setConfirmTextColor(Color.parseColor("#484848"))
            .setConfirmBold(false).setConfirmClickListener(object : SweetAlertDialog.SweetAlertClickListener {
                override fun onClick(alertDialog: SweetAlertDialog) {
                    dialog.dismiss()
                    mPresener.deletePlayList(bean.gamemateId, position)
                }
            })
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.unregister(this)
    }

    @Subscribe
    fun onEvent(event: MyPlayListEvent) {
        // Events that arrive while the activity is finishing are dropped before any view is
        // touched.
        if (isActivityFinishing()) {
            return
        }
        when (event.what) {
            0 -> {
                ToastUtils.show(getString(R.string.play_str_set_price_success))
                // The dialog kept by showSetPriceDialog is dismissed with state loss allowed and
                // then released.
                priceDialog?.let {
                    it.dismissAllowingStateLoss()
                    priceDialog = null
                }
                // A position of -1 changes no row. Otherwise event.objects is cast to
                // PlayListBean, and its unit and price are copied into the list entry at that
                // position.
                if (event.position != -1) {
                    val bean = event.objects as PlayListBean
                    mPresener.playLists[event.position].unit = bean.unit
                    mPresener.playLists[event.position].price = bean.price
                    adapter?.notifyItemChanged(event.position)
                }
            }
            1 -> {
                // Event 1 scrolls to the top, shows the refresh indicator and sets isRefreshing so
                // that an empty result is not shown during the reload.
                view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycleview).scrollToPosition(0)
                view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycleview).startToRefresh()
                isRefreshing = true
                mPresener.loadPlayList(true)
            }
        }
    }

    /**
     * removeAt throws for an index outside the list. The adapter is told about exactly that one
     * removed row.
     */
    fun removeItem(index: Int) {
        mPresener.playLists.removeAt(index)
        adapter?.notifyItemRemoved(index)
    }

    fun showSetPriceDialog(bean: PlayListBean, index: Int) {
        // The reference is kept so that event 0 can dismiss the dialog after the price has been
        // saved.
        priceDialog = SetPriceDialogFragment.newInstance(bean, index)
        priceDialog?.show(childFragmentManager, "setpricedialog")
    }

    /**
     * Flips show between -1 and 0. Any other value stays as it is, but the row is still redrawn.
     */
    fun toggleShow(index: Int) {
        // playLists.get throws for an index out of range; this check only covers a null entry.
        if (mPresener.playLists.get(index) != null) {
            val bean = mPresener.playLists.get(index)
            if (bean.show == -1) {
                bean.show = 0
            } else if (bean.show == 0) {
                bean.show = -1
            }
            adapter?.notifyItemChanged(index)
        }
    }
}
