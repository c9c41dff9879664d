/*
 * Shows a fixed set of search panels, handed in through the arguments, in a 12-column grid, with
 * no paging and no pull-to-refresh. SearchFragmentFactory puts the panel list into the arguments,
 * and onCreate copies it back into panelList. onViewCreated builds the PanelAdapter and the grid,
 * then fills the grid from panelList. A tap on a "more" view goes to the MoreClickListener the
 * factory set. Any other tap goes to CardNavigator along with ResultPresenter, which holds this
 * fragment from the end of onViewCreated until onDestroyView.
 */
package com.jalvebex.chudian.ui.search

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bootstrap.CardNavigator
import com.jalvebex.chudian.bootstrap.PanelConverter
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseFragment
import com.jalvebex.chudian.common.widget.EmptyLoadingView
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.PanelBean
import tv.miroro.play.ui.playlist2.ItemClickListener
import tv.miroro.play.ui.playlist2.PanelAdapter
import tv.miroro.play.widget.GridSpacingDecoration
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView

class SearchResultFragment2 : BaseFragment() {
    /**
     * Holds this fragment only while its view exists, so CardNavigator can reach it from a click.
     */
    private val presenter = ResultPresenter()
    /**
     * Filled once in onCreate and read in onViewCreated; it stays empty when the argument is
     * missing or the list is empty.
     */
    private var panelList = mutableListOf<PanelBean>()
    private var adapter: PanelAdapter? = null
    private var listener: MoreClickListener? = null


    companion object {
        val FACTORY = SearchFragmentFactory()
    }

    class SearchFragmentFactory {
        /**
         * The listener is set straight on the instance, while the panels and key type go through
         * the Bundle.
         */
        fun newInstance(panelList: ArrayList<PanelBean>?, searchKeyType: Int, listener: MoreClickListener?): SearchResultFragment2 {
            val fragment = SearchResultFragment2()
            val bundle = Bundle()
            bundle.putSerializable("panelList", panelList)
            bundle.putInt("searchKeyType", searchKeyType)
            fragment.arguments = bundle
            fragment.listener = listener
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getSerializable("panelList")?.let { it ->
            if (it is List<*>) {
                val panels = it as? List<PanelBean>
                // Only a non-empty list replaces the current contents, so an empty argument leaves
                // nothing to show.
                if (!panels.isNullOrEmpty()) {
                    this.panelList.clear()
                    this.panelList.addAll(panels)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_fragment_single_rv, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = view!!.findViewById<SwipRefreshRecyclerView>(R.id.rv)
        // With clipToPadding off, the 10dp top gap scrolls away with the list instead of clipping
        // items.
        rv.innerRecyclerView.setClipToPadding(false)
        rv.innerRecyclerView.setPadding(0, ResourceHelper.dpToPx(10f), 0, 0)
        rv.setPullToRefreshEnabled(false)
        adapter = PanelAdapter(object : ItemClickListener<CommonBean> {
            override fun onItemClick(view: View?, bean: CommonBean?) {
                // A tap on a "more" view switches tabs in the host, while every other tap opens
                // the card.
                if (view?.id == R.id.tvMore) {
                    listener?.onMoreClick(bean)
                } else {
                    CardNavigator.navigate(context, bean, view, adapter, presenter = presenter)
                }
            }
        })
        // Twelve spans let PanelAdapter.adjustSize give each view type a share of the row. Header
        // and footer rows take all 12. For other rows the grid position is shifted by
        // headerViewCount, because adapter positions do not count headers: with one header, grid
        // position 3 asks about adapter item 2.
        val gridLayoutManager = GridLayoutManager(context, 12)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (rv.isHeaderView(position) || rv.isFooterView(position)) {
                    12
                } else {
                    PanelAdapter.adjustSize(
                            adapter?.getItemViewType(position - rv.headerViewCount), 12)
                }
            }
        }
        rv.addItemDecoration(GridSpacingDecoration(gridLayoutManager, 0))
        rv.setLayoutManager(gridLayoutManager)
        rv.setAdapter(adapter)
        val loadingView = view!!.findViewById<EmptyLoadingView>(R.id.loadingView)
        // The data is already in hand, so there is no loading state to show.
        loadingView.visibility = View.GONE
        adapter?.addPanels(PanelConverter.convert(panelList))
        // Attached last, once the adapter holds its panels.
        presenter.setValue(this)
    }

    override fun onDestroyView() {
        // Detached before super, so no click handled later can reach a view that is being
        // destroyed.
        presenter.clearValue()
        super.onDestroyView()
    }

    interface MoreClickListener {
        fun onMoreClick(moreItem: CommonBean?)
    }
}
