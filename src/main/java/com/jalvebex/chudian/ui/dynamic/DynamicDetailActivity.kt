/*
 * Hosts one DynamicDetailFragment for a timeline entry and routes input to it. On first creation
 * it reads the entry id, serialized data and keyboard flag from the intent and adds a new
 * fragment. After recreation it reuses the fragment the fragment manager restored. Touches go to
 * the fragment before any view, and keys go through the expanded image and full-screen video
 * before the fragment. All videos are released whenever the activity pauses.
 */
package com.jalvebex.chudian.ui.dynamic

import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import com.jalvebex.chudian.R
import com.jalvebex.chudian.common.base.BaseActivity
import com.jalvebex.chudian.common.base.BaseFragment
import com.shuyu.gsyvideoplayer.GSYVideoManager
import kotlinx.android.synthetic.main.main_activity_dynamics_detail.*
import tv.miroro.zues.utils.systemBar.StatusBarUtils

class DynamicDetailActivity : BaseActivity() {
    private var fragment: DynamicDetailFragment? = null
    private var isTranslucentStatus: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity_dynamics_detail)
        // isTranslucentStatus holds whatever setStatusBar stored, and stays false if setStatusBar
        // has not run before this point.
        rl_root.setIsTranslucentStatus(isTranslucentStatus)
        // Reusing a restored fragment keeps a recreated activity from adding a second fragment to
        // the same container.
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as? DynamicDetailFragment
        if (fragment == null) {
            val intent = intent
            val showKeyboard = intent.getBooleanExtra("showKeyboard", false)
            val timelineId = intent.getStringExtra("timelineid")
            val dataInfo = intent.getStringExtra("dataInfo")
            fragment = DynamicDetailFragment.newInstance(timelineId, dataInfo, showKeyboard, isTranslucentStatus)
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment ?: BaseFragment()).commit()
        }
    }

    override fun onPause() {
        super.onPause()
        GSYVideoManager.releaseAllVideos()
    }


    /**
     * The fragment sees every touch first, and returning true here keeps the event from reaching
     * any view.
     */
    public override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val f = fragment
        if (f != null) {
            if (f.onMotionEvent(ev)) {
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Handlers are asked in a fixed order: the expanded image, then GSYVideoManager.backFromWindowFull, then the fragment, then
     * the default. The first one that returns true consumes the key.
     */
    public override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (expanded_image.onBackPressed()) {
            return true
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return true
        }
        val f = fragment
        if (f != null) {
            if (f.onKeyEvent(keyCode, event)) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    public override fun onDestroy() {
        fragment = null
        super.onDestroy()
    }

    override fun setStatusBar(): Int {
        isTranslucentStatus = StatusBarUtils.applyTranslucentStatus(this)
        return 0
    }

}
