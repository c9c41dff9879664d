/*
 * Shows one of four content fragments, chosen by the "type" intent extra, inside a single
 * title-bar activity. onCreate reads the type, uid and isFansPage extras, then showFragment swaps
 * the chosen fragment into the content container and sets or hides the title. The message and
 * userspace fragments are kept in fields so that onKeyDown can pass the back key to them and
 * dispatchTouchEvent can let the message fragment take touches. All GSYVideoManager videos are
 * released when the activity stops.
 */
package com.jalvebex.chudian.ui.single

import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.jalvebex.chudian.R
import com.jalvebex.chudian.common.base.BaseActivity
import com.jalvebex.chudian.ui.dynamic.DynamicMsgFragment
import com.jalvebex.chudian.ui.dynamic.MyDynamicFragment
import com.jalvebex.chudian.ui.fans.FansFragment
import com.jalvebex.chudian.ui.user.UserspaceDecorateFragment
import com.shuyu.gsyvideoplayer.GSYVideoManager
import kotlinx.android.synthetic.main.main_activity_single_with_title.*

class SingleWithTitleActivity : BaseActivity() {
    // Page types read from the "type" intent extra.
    companion object {
        var typeMessage = 1
        var typeMyDynamic = 2
        var typeUserspace = 3
        var typeFans = 4
    }

    // Set once in onCreate and read by showFragment, onKeyDown and dispatchTouchEvent to decide
    // which fragment gets events.
    private var type = typeMessage
    private var userspaceFragment: UserspaceDecorateFragment? = null
    private var dynamicFragment: DynamicMsgFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity_single_with_title)

        backIcon.setOnClickListener {
            finish()
        }

        val intent = intent
        // A missing extra or null intent falls back to typeMessage, so an intent with no "type"
        // opens the dynamic message page.
        type = intent?.getIntExtra("type", typeMessage)?: typeMessage
        var uid = intent?.getStringExtra("uid")?: ""
        // Read for every type but used only by the fans page; it defaults to true, giving the fans
        // list rather than subscriptions.
        var isFansPage = intent?.getBooleanExtra("isFansPage", true)?: true
        showFragment(uid, isFansPage)
    }


    // A type outside 1 to 4 matches no branch, so the container stays empty and the title keeps
    // its layout text.
    private fun showFragment(uid:String, isFansPage:Boolean){
        if(type == typeMessage){
            tvActivityTitle.text = getString(R.string.main_str_dynamic_message)
            dynamicFragment = DynamicMsgFragment.create()
            // commitAllowingStateLoss lets the swap go through even after the state is saved,
            // accepting that it may be lost on restore.
            supportFragmentManager.beginTransaction()
                    .replace(tv.miroro.athena.R.id.content, dynamicFragment!!, "DynamicMsgFragment")
                    .commitAllowingStateLoss()

        }else if(type == typeMyDynamic){
            titleView.visibility = View.GONE
            supportFragmentManager.beginTransaction()
                    .replace(tv.miroro.athena.R.id.content, MyDynamicFragment.newInstance(uid), "MyDynamicFragment")
                    .commitAllowingStateLoss()

        }else if(type == typeUserspace){
            titleView.visibility = View.GONE
            userspaceFragment = UserspaceDecorateFragment.newInstance()
            supportFragmentManager.beginTransaction()
                    .replace(tv.miroro.athena.R.id.content, userspaceFragment!!, "UserspaceDecorateFragment")
                    .commitAllowingStateLoss()

        }else if(type == typeFans){
            tvActivityTitle.text = if(isFansPage) getString(R.string.main_str_fans) else getString(R.string.main_str_subscribe)
            supportFragmentManager.beginTransaction()
                    .replace(tv.miroro.athena.R.id.content, FansFragment.newInstance(isFansPage), "FansFragment")
                    .commitAllowingStateLoss()
        }
    }

    override fun onStop() {
        super.onStop()
        // Stopping playback here keeps videos from running while the activity is off screen.
        GSYVideoManager.releaseAllVideos()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is offered in a fixed order: the expanded image first, then GSYVideoManager.backFromWindowFull, then the
            // current fragment; each later handler sees it only if no earlier one consumed it.
            if (expanded_image.onBackPressed()) {
                return true
            }

            if (GSYVideoManager.backFromWindowFull(this)) {
                return true
            }

            // Only the userspace and message pages get the back key; any other type falls through
            // to the default handling.
            if(type == typeUserspace ){
                if(userspaceFragment?.onKeyEvent(keyCode, event) == true) {
                    return true;
                }
            }else if(type == typeMessage ){
                if(dynamicFragment?.onKeyEvent(keyCode, event) == true) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if(type == typeMessage) {
            // Returning true here consumes the touch, so no view in the activity receives it.
            if (dynamicFragment?.isTouchAboveReplyBar(ev) == true){
                return true
            }
        }

        return super.dispatchTouchEvent(ev)
    }
}
