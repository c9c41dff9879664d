/*
 * Hosts the order application as a stack of fragments in R.id.content. The order fragment sits at
 * the bottom, and game, area and rank pickers are added on top, each hiding the fragment below it.
 * bean holds the chosen game, and gameGoToNext steps to whichever picker that game offers next.
 * Finishing a selection pops back to the order fragment and asks it to refresh. The back key goes
 * through back(), which asks for confirmation before leaving a non-empty order.
 */
package tv.miroro.play.ui.apply

import android.os.Bundle
import android.view.KeyEvent
import com.jalvebex.chudian.common.base.BaseActivity
import tv.miroro.play.R
import tv.miroro.play.data.bean.OrderGameAreaRank
import tv.miroro.play.data.bean.OrderGameInfo
import tv.miroro.rxgalleryfinal.GalleryLauncher
import tv.miroro.zues.widget.photoview.PhotoViewPager
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog

class ApplyPlayOrderActivity : BaseActivity() {

    /**
     * Looked up by the tag "ApplyPlayOrderFragment" after recreation, so a restored activity keeps
     * its existing fragment instead of adding a second copy.
     */
    private var orderFragment: ApplyPlayOrderFragment? = null
    var fromEdit: Boolean = false

    /**
     * 游戏
     */
    var bean: OrderGameInfo? = null
    /**
     * 区
     */
    var beanArea: OrderGameAreaRank? = null
    var beanRank: OrderGameAreaRank? = null

    /**
     * Empty string when the extra is absent; handed to the order fragment when it is created.
     */
    var gamemateId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (null != intent) {
            fromEdit = intent.getBooleanExtra("fromEdit", false)
            gamemateId = intent.getStringExtra("gamemateId") ?: ""
        }
        setContentView(R.layout.play_activity_apply_play_order)
        orderFragment = supportFragmentManager.findFragmentByTag("ApplyPlayOrderFragment") as? ApplyPlayOrderFragment
        // Only a freshly created fragment is added here, because a restored one is already in the
        // container and back stack.
        if (orderFragment == null) {
            orderFragment = ApplyPlayOrderFragment.newInstance(fromEdit, gamemateId)
            goToEdit()
        }
    }

    fun back() {
        // Takes the fragment most recently added to R.id.content, which is the order fragment or
        // the picker on top of it.
        val fragment = supportFragmentManager.findFragmentById(R.id.content)
        fragment?.let {
            if (fragment is ApplyPlayOrderFragment) {
                val orderFragment: ApplyPlayOrderFragment = fragment
                // On the order fragment, an empty order finishes at once, and anything else asks
                // first through a dialog.
                if (orderFragment.isOrderEmpty()) {
                    finish()
                } else {
                    var swDlg = SweetAlertDialog(this@ApplyPlayOrderActivity, 0)
                            .setCancelClickListener(DismissClickListener)
                            .setConfirmClickListener(object : SweetAlertDialog.SweetAlertClickListener {
                                override fun onClick(dialog: SweetAlertDialog) {
                                    dialog.dismiss()
                                    finish()
                                }
                            })
                    swDlg = swDlg.setCancelText(getString(R.string.play_str_cancel))
                    swDlg = swDlg.setCancelBold(false)
                    swDlg = swDlg.setConfirmText(getString(R.string.play_str_exit))
                    swDlg = swDlg.setConfirmBold(false)
                    swDlg.setContentText(getString(R.string.play_str_exit_edit_order))
                    swDlg.show()
                }
            } else {
                // On a picker, the order fragment refreshes before the picker is popped, so it
                // shows current selections when it becomes visible again.
                orderFragment?.refreshOrderInfo()
                supportFragmentManager.popBackStackImmediate()
            }
        } ?: run {
            // With no fragment in the container, the activity just finishes.
            finish()
        }
    }

    /* 跳转到编辑订单 */
    fun goToEdit() {
        orderFragment?.let {
            it.let {
                // Both the tag and the back-stack name are "ApplyPlayOrderFragment". The pickers
                // find it by tag to hide it, and selectSureFromArea pops back to it by name.
                // commitAllowingStateLoss lets the commit run even after state is saved, but the
                // change can then be lost on restore.
                supportFragmentManager.beginTransaction().add(R.id.content, it, "ApplyPlayOrderFragment").addToBackStack("ApplyPlayOrderFragment").commitAllowingStateLoss()
            }
        }
    }

    /* 选择游戏 */
    fun goToSelectGame() {
        val frm = ApplyOrderGameFragment.newInstance(0)
        supportFragmentManager.beginTransaction()
                .add(R.id.content, frm, "ApplyPlaySelectFragmentGame")
                .addToBackStack("ApplyPlaySelectFragmentGame")
                .hide(supportFragmentManager.findFragmentByTag("ApplyPlayOrderFragment")!!)
                .commitAllowingStateLoss()
    }

    /* 选择区服 */
    fun goToSelectArea() {
        // bean must already be set, or the !! throws. If the game has no areas, nothing happens.
        if (null != bean!!.gameAreas && bean!!.gameAreas!!.isNotEmpty()) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.content, ApplyOrderGameFragment.newInstanceWithAreas(1, true, bean!!.gameAreas!!), "ApplyPlaySelectFragmentArea")
                    .addToBackStack("ApplyPlaySelectFragmentArea")
                    .hide(supportFragmentManager.findFragmentByTag("ApplyPlayOrderFragment")!!)
                    .commitAllowingStateLoss()
        }
    }

    fun goToSelectRank() {
        // Same precondition as goToSelectArea: bean is required, and an empty gameRanks list does
        // nothing.
        if (null != bean!!.gameRanks && bean!!.gameRanks!!.isNotEmpty()) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.content, ApplyOrderGameFragment.newInstanceWithAreas(2, false, bean!!.gameRanks!!), "ApplyPlaySelectFragmentRank")
                    .addToBackStack("ApplyPlaySelectFragmentRank")
                    .hide(supportFragmentManager.findFragmentByTag("ApplyPlayOrderFragment")!!)
                    .commitAllowingStateLoss()
        }
    }

    /**
     * Picks the next step from the chosen game: areas if it has any, otherwise ranks, otherwise
     * straight back to the order. For example, a game with empty gameAreas and two gameRanks goes
     * directly to the rank picker, which hides the game picker.
     */
    fun gameGoToNext(gameInfo: OrderGameInfo) {
        this.bean = gameInfo
        // Clears area and rank so choices made for a previous game do not carry over.
        this.beanRank = null
        this.beanArea = null
        if (null != this.bean!!.gameAreas && this.bean!!.gameAreas!!.isNotEmpty()) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.content, ApplyOrderGameFragment.newInstanceWithAreas(1, false, this.bean!!.gameAreas!!), "ApplyPlaySelectFragmentArea")
                    .addToBackStack("ApplyPlaySelectFragmentArea")
                    .hide(supportFragmentManager.findFragmentByTag("ApplyPlaySelectFragmentGame")!!)
                    .commitAllowingStateLoss()
        } else if (null != this.bean!!.gameRanks && this.bean!!.gameRanks!!.isNotEmpty()) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.content, ApplyOrderGameFragment.newInstanceWithAreas(2, false, this.bean!!.gameRanks!!), "ApplyPlaySelectFragmentRank")
                    .addToBackStack("ApplyPlaySelectFragmentRank")
                    .hide(supportFragmentManager.findFragmentByTag("ApplyPlaySelectFragmentGame")!!)
                    .commitAllowingStateLoss()
        } else {
            selectSureFromArea()
        }
    }

    /**
     * Stacks the rank picker over the area picker only when the game has ranks. Otherwise nothing
     * happens here.
     */
    fun areaToRank() {
        if (null != bean!!.gameRanks && bean!!.gameRanks!!.isNotEmpty()) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.content, ApplyOrderGameFragment.newInstanceWithAreas(2, false, bean!!.gameRanks!!), "ApplyPlaySelectFragmentRank")
                    .addToBackStack("ApplyPlaySelectFragmentRank")
                    .hide(supportFragmentManager.findFragmentByTag("ApplyPlaySelectFragmentArea")!!)
                    .commitAllowingStateLoss()
        }
    }

    fun selectSureFromArea() {
        // Flag 0 pops every entry above "ApplyPlayOrderFragment" but keeps that entry, removing
        // all pickers in one step. The order fragment is refreshed afterwards.
        supportFragmentManager.popBackStackImmediate("ApplyPlayOrderFragment", 0)
        orderFragment?.refreshOrderInfo()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var handle: Boolean
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An open image pager gets the back key first, and back() runs only when the pager
            // does not consume it. Either way the key is reported as handled.
            val viewPager = findViewById<PhotoViewPager>(R.id.expand_image)
            if (viewPager?.onBackPressed() == true) {
                handle = true
            } else {
                back()
                handle = true
            }
        } else {
            handle = super.onKeyDown(keyCode, event)
        }
        return handle
    }

    override fun onDestroy() {
        super.onDestroy()
        GalleryLauncher.release()
    }

    /**
     * Shared listener for the cancel button; it only dismisses the dialog.
     */
    private object DismissClickListener : SweetAlertDialog.SweetAlertClickListener {
        override fun onClick(dialog: SweetAlertDialog) {
            dialog.dismiss()
        }
    }
}
