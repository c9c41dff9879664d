/*
 * Shows saved search history as a row of tappable keys and lets the user clear it after
 * confirmation. The fragment creates its SearchHistoryPresenter in onCreate, attaches itself and
 * loads history in onViewCreated, and the presenter draws through showHistory. onDestroyView
 * detaches the fragment, so later presenter calls skip the destroyed views. Tapping a key passes
 * its text to the host activity cast to SearchActivity, so this fragment works only inside that
 * activity.
 */
package com.jalvebex.chudian.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.SearchBean
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseFragment
import kotlinx.android.synthetic.main.main_fragment_search_home_page.*
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog

class SearchHistoryFragment : BaseFragment() {

    private var historyPresenter: SearchHistoryPresenter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        historyPresenter = SearchHistoryPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_fragment_search_home_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // History is cleared only on confirm; cancel uses the shared DismissListener.
        ivDeleteHistory.setOnClickListener {
            SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE).setCancelClickListener(DismissListener)
                    .setConfirmClickListener(object : SweetAlertDialog.SweetAlertClickListener {
                        override fun onClick(dialog: SweetAlertDialog?) {
                            historyPresenter?.clearHistory()
                            dialog!!.dismiss()
                        }
                    })
                    .setCancelText(ResourceHelper.getString2(R.string.main_alert_cancel))
                    .setConfirmText(ResourceHelper.getString2(R.string.main_alert_confirm))
                    .setContentText(ResourceHelper.getString2(R.string.main_str_search_clear_history_hint))
                    .show()
        }

        historyPresenter?.apply {
            setValue(this@SearchHistoryFragment)
            loadHistory()
        }

    }

    fun showHistory(historyList: List<SearchBean>?) {
        // A null or empty list hides both the title row and the key container.
        if (historyList.isNullOrEmpty()) {
            rlHistoryTitle.visibility = View.GONE
            flowLayout.visibility = View.GONE
        } else {
            rlHistoryTitle.visibility = View.VISIBLE
            flowLayout.visibility = View.VISIBLE
            // Old keys are removed first because each call rebuilds the container from the whole
            // list.
            flowLayout.removeAllViews()
            // One listener is shared by all keys, and each key finds its SearchBean in the view
            // tag set below.
            val clickListener = View.OnClickListener {
                val bean = it?.getTag()
                if (bean is SearchBean) {
                    (activity as SearchActivity).search(bean.searchText, 4)
                }
            }
            historyList.forEach {
                val tvHistoryKey = LayoutInflater.from(this.context).inflate(R.layout.main_item_search_history, flowLayout,
                        false) as TextView
                tvHistoryKey.setText(it.searchText)
                tvHistoryKey.setTag(it)
                tvHistoryKey.setOnClickListener(clickListener)
                flowLayout.addView(tvHistoryKey)

            }
        }
    }

    /**
     * Reloads from the cache and redraws through showHistory.
     */
    fun refreshHistory() {
        historyPresenter?.loadHistory()
    }

    override fun onDestroyView() {
        historyPresenter?.clearValue()
        super.onDestroyView()
    }

}
