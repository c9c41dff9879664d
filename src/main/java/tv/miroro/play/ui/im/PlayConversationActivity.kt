/*
 * Hosts a MessageListFragment chat screen and gives it first chance at back presses and touch-down
 * events. setStatusBar records whether the status bar is translucent, and onCreate passes that
 * flag to the root layout and to a newly created fragment. The window background is two layers:
 * semi-transparent black over the whole window, with im_background drawn below the status bar
 * height. onConfigurationChanged rebuilds that background. The expanded image pager has priority
 * over the fragment for input.
 */
package tv.miroro.play.ui.im

import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseActivity
import tv.miroro.play.R
import tv.miroro.zues.utils.systemBar.StatusBarUtils
import tv.miroro.zues.widget.kpswitch.widget.KPSwitchRootRelativeLayout
import tv.miroro.zues.widget.photoview.PhotoViewPager

/**
 * 会话界面
 */
class PlayConversationActivity : BaseActivity() {

    private var conversationFragment: MessageListFragment? = null
    /**
     * Only setStatusBar assigns this; until then it is false.
     */
    private var statusBarTranslucent: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.play_conversation_activity)

        val root = findViewById<KPSwitchRootRelativeLayout>(R.id.rlRoot)
        root.setIsTranslucentStatus(statusBarTranslucent)

        val statusBarHeight = StatusBarUtils.getStatusBarHeight(this)
        // 添加遮罩
        val colorDrawable = ColorDrawable(ResourceHelper.getColor(R.color.im_transparent_50_black))
        val backgroundColorDrawable = ColorDrawable(ResourceHelper.getColor(R.color.im_background));
        // Layer 1 is inset from the top by the status bar height. With a height of 72 px, for
        // example, the top 72 px show only the translucent black, and everything below shows
        // im_background over it.
        val layerDrawable = LayerDrawable(arrayOf(colorDrawable, backgroundColorDrawable))
        layerDrawable.setLayerInset(0, 0, 0, 0, 0)
        layerDrawable.setLayerInset(1, 0, statusBarHeight, 0, 0)
        window.setBackgroundDrawable(layerDrawable)

        val talkTo = intent.getStringExtra("talkTo")
        val nickName = intent.getStringExtra("nickName")
        val avatar = intent.getStringExtra("avatar")
        val gamemateId = intent.getStringExtra("gamemateId")
        val orderId = intent.getStringExtra("orderId")
        // After recreation the fragment manager restores the existing fragment, and reusing it
        // avoids adding a second copy.
        conversationFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as? MessageListFragment
        if (conversationFragment == null) {
            // Extras missing from the intent reach the fragment as null.
            conversationFragment = MessageListFragment.newInstance(talkTo, nickName, avatar, gamemateId, orderId, statusBarTranslucent)
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, conversationFragment!!)
                    .commitNowAllowingStateLoss()
        }
    }

    override fun setStatusBar(): Int {
        statusBarTranslucent = StatusBarUtils.setTranslucentStatus(this)
        return 0;
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Rebuilt with a freshly measured status bar height, which can change with the
        // configuration.
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        // 添加遮罩
        val colorDrawable = ColorDrawable(ResourceHelper.getColor(R.color.im_transparent_50_black))
        val backgroundColorDrawable = ColorDrawable(ResourceHelper.getColor(R.color.im_background))
        val layerDrawable = LayerDrawable(arrayOf(colorDrawable, backgroundColorDrawable))
        layerDrawable.setLayerInset(0, 0, 0, 0, 0)
        layerDrawable.setLayerInset(1, 0, statusBarHeight, 0, 0)
        window.setBackgroundDrawable(layerDrawable)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back goes first to the image pager (closing an expanded image), then to the fragment,
        // and only if neither consumes it to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val viewPager = findViewById<PhotoViewPager>(R.id.expand_image)
            if (viewPager?.onBackPressed() == true) {
                return true
            }
            if (conversationFragment?.onKeyEvent(keyCode, event) == true) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN is intercepted. While the image pager is visible the fragment is
        // skipped, and if the fragment consumes the down event, no view receives it.
        if ((ev != null && ev!!.action == MotionEvent.ACTION_DOWN)) {
            val viewPager = findViewById<PhotoViewPager>(R.id.expand_image)
            if (viewPager?.isShown == true) {
                return super.dispatchTouchEvent(ev)
            }
            if (conversationFragment?.onMotionEvent(ev!!) == true) {
                return true
            }
        }

        return super.dispatchTouchEvent(ev)
    }
}
