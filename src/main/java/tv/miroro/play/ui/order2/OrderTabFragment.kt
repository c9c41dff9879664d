/*
 * Shows buy and sell order lists as two pages of a ViewPager with a tab strip, opening on the tab
 * index passed through newInstance. The adapter builds an OrderListFragment per page. It takes the
 * page count and titles from tabTitles, so a tab is added there. Back finishes the host activity.
 */
package tv.miroro.play.ui.order2

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalvebex.chudian.common.base.BaseFragment
import kotlinx.android.synthetic.main.play_fragment_ordertab.*
import tv.miroro.play.R

class OrderTabFragment : BaseFragment(), ViewPager.OnPageChangeListener, View.OnClickListener {
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
    }

    private var currentTab = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_fragment_ordertab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the bundle or its key is missing, the pager opens on the first tab.
        currentTab = arguments?.getInt("current", 0) ?: 0

        // childFragmentManager is used because the page fragments are nested inside this fragment.
        orderVPager.adapter = OrderTabPagerAdapter(childFragmentManager)
        orderVPager.addOnPageChangeListener(this)
        orderPsts.setViewPager(orderVPager)
        // The strip is highlighted and the pager is moved to the same index, so title and page
        // agree from the start.
        orderPsts.setSelectItem(currentTab)

        ivBack.setOnClickListener(this)
        orderVPager.setCurrentItem(currentTab)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> activity?.finish()
            else -> {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        /**
         * String resource ids in tab order. The array length sets how many pages the adapter
         * reports.
         */
        private val tabTitles = intArrayOf(R.string.play_str_buy_order, R.string.play_str_sell_order)

        fun getTabTitles() = tabTitles

        fun newInstance(currentTab: Int): OrderTabFragment {
            val fragment = OrderTabFragment()
            val args = Bundle()
            // Stored under "current", the key onViewCreated reads back. Fragment arguments survive
            // recreation, unlike a plain field.
            args.putInt("current", currentTab)
            fragment.arguments = args
            return fragment
        }
    }


    inner class OrderTabPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int {
            return getTabTitles().size
        }

        override fun getItem(position: Int): Fragment {
            // Order types are numbered from 1: position 0, the buy tab, creates newInstance(1),
            // and position 1, the sell tab, creates newInstance(2).
            return OrderListFragment.newInstance(position + 1)
        }

        override fun getPageTitle(position: Int): CharSequence?{
            return getString(getTabTitles()[position])

        }
    }
}
