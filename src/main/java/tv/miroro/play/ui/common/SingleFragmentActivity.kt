/*
 * Hosts one fragment, chosen by the integer "page" extra of the launching intent, inside
 * fragment_container. Callers put one of the TYPE_ constants in that extra. The "current" extra is
 * also read, but only the order list page uses it, as its starting tab.
 */
package tv.miroro.play.ui.common

import android.os.Bundle
import com.jalvebex.chudian.common.base.BaseActivity
import com.jalvebex.chudian.common.base.BaseFragment
import tv.miroro.play.R
import tv.miroro.play.ui.im.BlacklistFragment
import tv.miroro.play.ui.im.SettingsFragment
import tv.miroro.play.ui.im.SystemMsgFragment
import tv.miroro.play.ui.order2.OrderTabFragment
import tv.miroro.play.ui.playlist.PlayListFragment

class SingleFragmentActivity : BaseActivity() {
    companion object {
        const val TYPE_SETTINGS = 1
        const val TYPE_BLACKLIST = 2
        const val TYPE_PLAYLIST = 3
        const val TYPE_SYSTEMMSG = 4
        const val TYPE_ORDER_LIST = 5
    }

    var type = 0
    var currentItem = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives -1, which matches no TYPE_ value, so fragment stays null and the
        // activity finishes at once.
        type = this.intent.getIntExtra("page", -1)
        currentItem = this.intent.getIntExtra("current", 0)
        setContentView(R.layout.play_activity_single_fragment)
        var fragment: BaseFragment? = null
        when (type) {
            TYPE_BLACKLIST -> fragment = BlacklistFragment()
            TYPE_SETTINGS -> fragment = SettingsFragment()
            TYPE_PLAYLIST -> fragment = PlayListFragment.newInstance()
            TYPE_SYSTEMMSG -> fragment = SystemMsgFragment()
            TYPE_ORDER_LIST -> fragment = OrderTabFragment.newInstance(currentItem)
        }
        // On recreation the fragment manager restores the fragment added earlier, so adding it
        // again would stack a second copy. The commit runs synchronously and does not throw if
        // state was already saved.
        if (fragment == null) {
            finish()
        } else if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commitNowAllowingStateLoss()
        }
    }
}
