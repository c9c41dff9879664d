/*
 * Hosts the app's main screen. It first drops duplicate launcher starts and sets immersive window
 * flags, then either shows a splash fragment or, when DeepLinkManager.isEnabled() is true, goes
 * straight to the three-page tab UI. startApp builds a view pager whose pages follow
 * fragmentArray, binds it to the bottom tab bar, and only then starts services: an update check, a
 * connectivity receiver that reconnects IM, WebView preloading, location and a delayed coupon. Tab
 * changes release voice and video playback, refresh red dots and restyle the status bar, and RxBus
 * payload events also refresh the dots. Resources are released in onPause once the activity is
 * finishing.
 */
package com.jalvebex.chudian.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import com.jalvebex.chudian.R
import com.jalvebex.chudian.DeepLinkManager
import com.jalvebex.chudian.bootstrap.AppInitializer
import com.jalvebex.chudian.bootstrap.RedDotManager
import com.jalvebex.chudian.bootstrap.UpdateManager
import com.jalvebex.chudian.cdpush.jpush.JPushManager
import com.jalvebex.chudian.cdupdate.CDUpdateManager
import com.jalvebex.chudian.cdupdate.update.NotificationUpdate
import com.jalvebex.chudian.common.base.BaseActivity
import com.jalvebex.chudian.common.widget.LoadingDialog
import com.jalvebex.chudian.ui.home.HomeFragment
import com.jalvebex.chudian.ui.mine.MineFragment
import com.jalvebex.chudian.ui.splash.SplashFragment
import com.jalvebex.chudian.widgets.bottomtab.BottomTab
import com.jalvebex.chudian.widgets.bottomtab.MainTabView
import com.jalvebex.chudian.widgets.photoview.DynamicPhotoViewPager
import com.jalvebex.chudian.widgets.webview.WebViewPreloader
import com.shuyu.gsyvideoplayer.GSYVideoManager
import tv.miroro.athena.model.payload.Payload
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.service.ResidenceService
import tv.miroro.basis.rxjava.RxScheduler
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.basis.rxjava.thread.ThreadType
import tv.miroro.im.core.ChatManager
import tv.miroro.internal.core.executor.TaskExecutor
import tv.miroro.play.api.VideoCacheManager
import tv.miroro.play.api.VoiceManager
import tv.miroro.play.ui.im.ConversationListFragment
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.IntentUtils
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.viewpager.KasViewPager
import java.util.concurrent.TimeUnit

/**
 * Implements SplashFragment.OnStartAppListener, whose startApp builds the tab UI after the splash,
 * and BottomTab.OnTabSelectionListener, which receives tab switches in onTabSelectionChanged.
 */
class MainActivity: BaseActivity(), SplashFragment.OnStartAppListener, BottomTab.OnTabSelectionListener {
    /**
     * Non-null only while the splash is shown; startApp removes it and sets it back to null.
     */
    var spashFragment: SplashFragment? = null
    /**
     * These three fragments are created lazily by MainPagerAdapter.getItem and returned again on
     * later requests.
     */
    var homeFragment: HomeFragment? = null
    var messageFragment: ConversationListFragment? = null
    var mineFragment: MineFragment? = null
    private var selectedTabIndex = 0
    /**
     * Tracks the selected position so that onImMessageEvent can refresh the dots without clearing
     * the tab the user is viewing.
     */
    private var currentTab = 0
    private var connectivityReceiver: BroadcastReceiver? = null
    @Volatile
    private var isQuitingApp = false
    /**
     * Position order: pager page i, tab view i and dot i all use the page id fragmentArray[i];
     * here that is 0→0, 1→1, 2→2.
     */
    val fragmentArray = arrayOf(PAGE_HOME, PAGE_MESSAGE, PAGE_MINE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Launched from the launcher while another activity is the task root means the app is
        // already running, so this second copy finishes instead of stacking a new main screen.
        if (!isTaskRoot) {
            val mainIntent = intent
            val action = mainIntent.action
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    action == Intent.ACTION_MAIN) {
                finish()
                return
            }
        }
        // Also finishes when a launcher start only brought an existing task to the front.
        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        // On API 23+ the window draws edge to edge with a transparent status bar and hidden
        // navigation; setStatusBar and onTabSelectionChanged later overwrite systemUiVisibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.apply {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                statusBarColor = Color.TRANSPARENT
            }
        }
        startDefaultAction { -> initApp() }
    }

    /**
     * BaseActivity hook: on API 23+ it sets LIGHT_STATUS_BAR, which gives dark status bar icons
     * over the layout, and it returns 0.
     */
    override fun setStatusBar(): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.apply {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                statusBarColor = Color.TRANSPARENT
            }
        }
        return 0
    }

    override fun onStart() {
        super.onStart()
        JPushManager.getInstance().onActivityStart(this)
    }

    override fun onPause() {
        super.onPause()
        // Receivers and push are released only when finishing, so a merely paused activity keeps
        // them; video is released on every pause.
        if (isFinishing) {
            releaseResources()
        }
        GSYVideoManager.releaseAllVideos()
    }

    override fun onStop() {
        super.onStop()
        JPushManager.getInstance().onActivityStop(this)
    }

    override fun onDestroy() {
        // Pairs with RxBus.register in initApp.
        RxBus.unregister(this)
        super.onDestroy()
    }

    private fun releaseResources() {
        // The null check and reset keep unregisterReceiver from running twice, which would throw
        // IllegalArgumentException.
        if (null != connectivityReceiver) {
            unregisterReceiver(connectivityReceiver)
            connectivityReceiver = null
        }
        UpdateManager.cancelUpdate()
        JPushManager.getInstance().release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        JPushManager.getInstance().forwardActivityResult(this, requestCode, resultCode, data)
    }

    override fun finish() {
        super.finish()
        LoadingDialog.show(this, false)
    }

    /**
     * Back is handled in order: GSYVideoManager.backFromWindowFull(this), then collapsing the expanded image, then double-press
     * exit. The first step returning true consumes the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Keys other than back go to super. Every back press returns true whichever branch runs,
        // so the system's default back handling never runs here.
        val ret = when {
            keyCode == KeyEvent.KEYCODE_BACK -> {
                //退出全屏显示
                when {
                    GSYVideoManager.backFromWindowFull(this) -> true
                    else -> {
                        //退出大图
                        when (findViewById<DynamicPhotoViewPager>(R.id.expanded_image)?.onBackPressed()) {
                            true -> true
                            else -> {
                                when {
                                    // First press arms the flag and shows a toast. Example: a
                                    // press at 0 s arms it, and a press at 1.5 s finishes; a
                                    // second press at 2.5 s arms it again instead.
                                    !isQuitingApp -> {
                                        //2秒内再次点击退出
                                        isQuitingApp = true
                                        val updateManager = CDUpdateManager.peekInstance()
                                        when {
                                            // The toast text changes when a CDUpdateManager
                                            // instance exists and reports isDownloadReady().
                                            updateManager != null && updateManager.isDownloadReady() -> {
                                                ToastUtils.showText(getString(R.string.main_double_click_exit_downloading))
                                            }
                                            else -> {
                                                ToastUtils.showRes(R.string.main_double_click_exit)
                                            }
                                        }
                                        // The reset task is added to compositeDisposable, so
                                        // disposing that container can cancel it.
                                        RxScheduler.schedule(compositeDisposable, ThreadType.IO, 2000, TimeUnit.MILLISECONDS) {
                                            isQuitingApp = false
                                        }
                                    }
                                    else -> {
                                        finish()
                                    }
                                }
                                true
                            }
                        }
                    }
                }
            }
            else -> super.onKeyDown(keyCode, event)
        }
        return ret
    }

    /**
     * After BaseActivity's permission handling, it notifies the router's ResidenceService if one
     * is registered.
     */
    override fun handlePermissions() {
        super.handlePermissions()
        val residenceService = Router.getInstance().get(ResidenceService::class.java)
        residenceService?.apply {
            onPermissionsHandled()
        }
    }

    /**
     * Runs as the startDefaultAction callback; registering with RxBus here is what lets
     * onImMessageEvent receive payloads.
     */
    private fun initApp() {
        RxBus.register(this)
        window?.setBackgroundDrawable(null)
        //极光推送初始化
        JPushManager.getInstance().initPlugin(applicationContext)
        // With deep linking enabled the splash is skipped; otherwise SplashFragment fills the
        // content area and the tabs wait for the startApp callback.
        if (!DeepLinkManager.isEnabled()) {
            spashFragment = SplashFragment()
            // commitAllowingStateLoss lets the commit go through even after state has been saved,
            // at the cost of the transaction being lost on restore.
            supportFragmentManager.beginTransaction().replace(android.R.id.content, spashFragment as SplashFragment).commitAllowingStateLoss()
        } else {
            startApp()
        }
    }

    /**
     * Removes the splash, if it was added, before setContentView swaps in the main layout.
     */
    override fun startApp() {
        var transaction = supportFragmentManager.beginTransaction()
        if (spashFragment?.isAdded == true) {
            transaction?.remove(spashFragment as SplashFragment)
        }
        transaction?.commitAllowingStateLoss()
        spashFragment = null

        setContentView(R.layout.main_activity_main)
        findViewById<KasViewPager>(R.id.viewPager).setNoFocus(true)
        // A limit equal to the page count (3) keeps every page within reach of any position, so no
        // page is destroyed when the user switches tabs.
        findViewById<KasViewPager>(R.id.viewPager).offscreenPageLimit = fragmentArray.size
        val pagerAdapter = MainPagerAdapter(supportFragmentManager)
        findViewById<KasViewPager>(R.id.viewPager).adapter = pagerAdapter

        val tabList = mutableListOf<MainTabView>()
        // Builds one MainTabView per fragmentArray entry in the same order, each with its own pair
        // of state drawables; an unmatched id adds no view.
        for (index in fragmentArray.indices) {
            when (fragmentArray[index]) {
                PAGE_HOME -> {
                    val tabView = MainTabView(this)
                    tabView.setStateDrawable(R.drawable.main_tab_homemain_p, R.drawable.main_tab_homemain_n)
                    tabList.add(tabView)
                }
                PAGE_MESSAGE -> {
                    val tabView = MainTabView(this)
                    tabView.setStateDrawable(R.drawable.main_tab_message_p, R.drawable.main_tab_message_n)
                    tabList.add(tabView)
                }
                PAGE_MINE -> {
                    val tabView = MainTabView(this)
                    tabView.setStateDrawable(R.drawable.main_tab_mine_p, R.drawable.main_tab_mine_n)
                    tabList.add(tabView)
                }
                else -> {
                }
            }
        }
        // Binds the tab bar to the pager with the tab list and routes selection changes to this
        // activity.
        findViewById<BottomTab>(R.id.bottomTab).setViewPager(findViewById<KasViewPager>(R.id.viewPager)!!, tabList)
        findViewById<BottomTab>(R.id.bottomTab).setTabSelectionListener(this)

        // The bar and the pager are both set to index 0 (PAGE_HOME) so that they start in
        // agreement.
        selectedTabIndex = 0
        currentTab = selectedTabIndex
        findViewById<BottomTab>(R.id.bottomTab).setCurrentItem(currentTab)
        findViewById<KasViewPager>(R.id.viewPager).setCurrentItem(currentTab)
        // Services start only after the UI exists, so on the splash path they wait until startApp
        // runs.
        initServices()
    }

    /**
     * Runs the location start on TaskExecutor, off the main thread, and shows the coupon 3 seconds
     * later on the main thread through a task held in compositeDisposable.
     */
    private fun initServices() {
        NotificationUpdate.getOrCreate(this)
        //初始化更新
        UpdateManager.checkUpdate(false, false)

        registerConnectivityReceiver()
        //预加载WebView组件
        WebViewPreloader(this).preload()
        //初始化LBS
        TaskExecutor.getInstance().execute(Runnable {
            AppInitializer.startLocation()
        })

        //启动时自动弹出优惠券
        RxScheduler.schedule(compositeDisposable, ThreadType.MAIN_THREAD, 3, TimeUnit.SECONDS) {
            DeepLinkManager.showCoupon()
        }
    }

    private fun registerConnectivityReceiver() {
        // The guard means repeated calls register one receiver only; releaseResources unregisters
        // it and clears the field.
        if (null == connectivityReceiver) {
            connectivityReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val action = intent.action
                    if (ConnectivityManager.CONNECTIVITY_ACTION == action) {
                        //网络变化，重连IM
                        ChatManager.release()
                        val connected = IntentUtils.isNetworkAvailable()
                        if (connected) {
                            AppInitializer.connectIm()
                        }
                    }
                }
            }
            val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            registerReceiver(connectivityReceiver, intentFilter)
        }
    }

    /**
     * Stops voice and video on any switch and clears the dot of the new tab. On API 23+ PAGE_MINE
     * omits LIGHT_STATUS_BAR, giving light icons, while the other pages set it, and PAGE_HOME also
     * shows the coupon.
     */
    override fun onTabSelectionChanged(preIndex: Int, tabIndex: Int, clicked: Boolean) {
        currentTab = tabIndex
        //切换Tab时，释放语音
        VoiceManager.instance.release()
        //切换Tab时，关闭当前视频
        GSYVideoManager.releaseAllVideos()
        VideoCacheManager.clear()
        updateTabDots(tabIndex)
        val tabId = getTabId(tabIndex)
        when (tabId) {
            PAGE_MINE -> {
                // status bar font color
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // These assignments replace the whole flag set from onCreate, so
                    // HIDE_NAVIGATION and IMMERSIVE_STICKY are no longer applied.
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                }
            }
            else -> {
                if (tabId == PAGE_HOME) {
                    DeepLinkManager.showCoupon()
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
        }
    }

    /**
     * Maps a position to its page id; a position at or past the size falls back to the first
     * entry, so getTabId(5) returns PAGE_HOME.
     */
    private fun getTabId(index: Int): Int {
        when (index < fragmentArray.size) {
            true -> return fragmentArray[index]
            else -> {}
        }
        return fragmentArray[0]
    }

    /**
     * The selected tab's dot is cleared in RedDotManager and on the bar, and the other tabs show
     * what RedDotManager stores. Example: with tabIndex 1, dot 1 is cleared and dots 0 and 2
     * follow hasRedDot. The safe calls matter because bottomTab exists only after startApp.
     */
    private fun updateTabDots(tabIndex: Int) {
        if (!isFinishing) {
            for (index in fragmentArray.indices) {
                when (index) {
                    tabIndex -> {
                        RedDotManager.setRedDot(getTabId(index), false)
                        findViewById<BottomTab>(R.id.bottomTab)?.showDot(index, false)
                    }
                    else -> {
                        val tabId = getTabId(index)
                        val hasDot = RedDotManager.hasRedDot(tabId)
                        findViewById<BottomTab>(R.id.bottomTab)?.showDot(index, hasDot)
                    }
                }
            }
        }
    }

    /**
     * Delivered through RxBus. Only payload type 17 triggers a refresh, and passing currentTab
     * keeps the visible tab's dot cleared.
     */
    @Subscribe
    fun onImMessageEvent(payload: Payload) {
        if (!isFinishing) {
            when (payload.type) {
                17 -> {
                    updateTabDots(currentTab)
                }
            }
        }
    }
    /**
     * Resolves each pager position through fragmentArray to a cached fragment, creating it on
     * first request; an id it does not recognise yields null.
     */
    inner class MainPagerAdapter: FragmentStatePagerAdapter {

        constructor(fm: FragmentManager) : super(fm)

        override fun getItem(position: Int): Fragment? {
            val index = fragmentArray[position]
            when (index) {
                PAGE_HOME -> {
                    if (null == homeFragment) {
                        homeFragment = HomeFragment()
                    }
                    return homeFragment
                }
                PAGE_MESSAGE -> {
                    if (null == messageFragment) {
                        messageFragment = ConversationListFragment.newInstance()
                    }
                    return messageFragment
                }
                PAGE_MINE -> {
                    if (null == mineFragment) {
                        mineFragment = MineFragment()
                    }
                    return mineFragment
                }
                else -> {
                    return null
                }
            }
        }

        /**
         * Matches the number of tab views startApp builds from the same array.
         */
        override fun getCount(): Int {
            return fragmentArray.size
        }
    }
    /**
     * The page ids are the values stored in fragmentArray and passed to RedDotManager.
     */
    companion object {
        const val TAG = "MainActivity"

        const val PAGE_HOME = 0
        const val PAGE_MESSAGE = 1
        const val PAGE_MINE = 2
    }


}
