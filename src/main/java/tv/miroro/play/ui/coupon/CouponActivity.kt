/*
 * Shows coupons in two swipeable tabs whose order and content come from fragmentArray. Each entry
 * is passed to CouponFragment.newInstance and also selects the tab title, so both when blocks must
 * cover the same codes. The back button closes the screen.
 */
package tv.miroro.play.ui.coupon

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.View
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseActivity
import kotlinx.android.synthetic.main.play_activity_coupon.*
import tv.miroro.play.R

/**
 * 优惠券界面
 *
 */
class CouponActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.play_activity_coupon)
        val adapter = CouponPagerAdapter(supportFragmentManager)
        viewPager.adapter = adapter
        tabStrip.setViewPager(viewPager)
        // The pager and the tab strip are both set to the first tab, so the highlighted title
        // matches the page shown.
        viewPager.currentItem = 0
        tabStrip.setSelectItem(0)

        // The safe call skips the listener if ivBack is absent from the layout. Its clicks go to
        // onClick, which finishes the activity.
        ivBack?.setOnClickListener(this)
    }

    /**
     * Position 0 maps to code 1 with the valid-coupon title, and position 1 maps to code 3 with
     * the expired title. getCount follows the array size, so a code added here adds a tab, and it
     * needs matching branches in getItem and getPageTitle.
     */
    var fragmentArray: Array<Int> = arrayOf(1, 3)

    inner class CouponPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment? {
            return when (fragmentArray[position]) {
                1 -> CouponFragment.newInstance(1)
                3 -> CouponFragment.newInstance(3)
                else -> {
                    null
                }
            }
        }

        override fun getCount(): Int {
            return fragmentArray.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (fragmentArray[position]) {
                1 -> {
                    ResourceHelper.getString2(R.string.play_coupon_tab_valid)
                }
                3 -> {
                    ResourceHelper.getString2(R.string.play_coupon_tab_expired)
                }
                else -> {
                    ""
                }
            }
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            else -> {
            }
        }
    }

}
