/*
 * Runs the "mine" profile tab. In onViewCreated it registers with RxBus and binds itself to
 * MinePresenter. It also stretches the top bar under the status bar, fades the title as the app
 * bar collapses, and builds a list whose header holds the follow, fan, coupon and earnings views.
 * The adapter reads the presenter's items directly. The presenter refreshes the menu on every
 * resume and on some MessageEvents, and updateUserInfo fills the header and the coin row. RxBus
 * registration lasts until onDestroy, while the presenter binding ends in onDestroyView.
 */
package com.jalvebex.chudian.ui.mine

import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.MineItemBean
import com.jalvebex.chudian.bean.MyUserInfo
import com.jalvebex.chudian.bootstrap.AppInitializer
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.bootstrap.LoginManager
import com.jalvebex.chudian.bootstrap.Navigator
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.service.MineRouteService
import com.jalvebex.chudian.common.base.BaseFragment
import com.jalvebex.chudian.bean.event.MessageEvent
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import tv.miroro.basis.router.Router
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.systemBar.StatusBarUtils
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.miroro.zues.widget.text.SpannableBuilder

/**
 * Header views send their clicks to onClick, and list rows send theirs to onChildClick.
 */
class MineFragment : BaseFragment(), View.OnClickListener, OnItemClickListener {
    /**
     * These header view references stay null until onViewCreated inflates main_mine_header, so
     * each use goes through a safe call.
     */
    private var subscribeLayout: LinearLayout? = null
    private var subscribeCountView: TextView? = null
    private var fansLayout: LinearLayout? = null
    private var fansCountView: TextView? = null
    private var couponLayout: LinearLayout? = null
    private var couponCountView: TextView? = null
    private var wanZhuLayout: LinearLayout? = null
    private var incomeLayout: RelativeLayout? = null
    private var incomeView: TextView? = null
    private var manageLayout: RelativeLayout? = null
    private var jieDanLayout: RelativeLayout? = null
    private var orderCountView: TextView? = null
    private var wanZhuRlLayout: RelativeLayout? = null
    private var adapter: MineAdapter? = null
    /**
     * The presenter is created lazily on first access, which happens in onViewCreated through
     * setValue.
     */
    val mPresent: MinePresenter by lazy {
        MinePresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_fragment_mine_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        RxBus.register(this)
        // The presenter holds this fragment until clearValue runs in onDestroyView.
        mPresent.setValue(this)
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(activity)
        // From API 23 up, the toolbar, title and top background each grow by the status bar
        // height. The title is padded down by the same amount so its text stays below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
            toolbar.layoutParams.height += statusBarHeight
            val titleView = view.findViewById<TextView>(R.id.tvTitle)
            titleView.layoutParams.height += statusBarHeight
            titleView.setPadding(0, statusBarHeight, 0, 0)
            val topBgView = view.findViewById<ImageView>(R.id.ivTopBg)
            topBgView.layoutParams.height += statusBarHeight
            val headLayout = view.findViewById<RelativeLayout>(R.id.rlHead)
            // The head's top margin moves down by the status bar height. For example, a margin of
            // 10px with a 24px bar becomes 34px. If the layout params are not MarginLayoutParams,
            // both casts give null and the margin is left as it is.
            val param = headLayout.layoutParams as? ViewGroup.MarginLayoutParams
            val sourceTop = param?.topMargin
            val newParam = headLayout.layoutParams as? ViewGroup.MarginLayoutParams
            newParam?.topMargin = if (sourceTop == null) statusBarHeight else (sourceTop + statusBarHeight)
        }
        val paddingT = ResourceHelper.dpToPx(22f)
        view.findViewById<AppBarLayout>(R.id.appbar_layout).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBar: AppBarLayout?, verticalOffset: Int) {
                val offset = -verticalOffset
                // Alpha is the scrolled distance divided by totalScrollRange. When fully expanded
                // the offset is 0, giving alpha 0. With an offset of -200 and a range of 200,
                // alpha is 1. A null appBar throws.
                view.findViewById<TextView>(R.id.tvTitle).alpha = (-verticalOffset).toFloat() / appBar!!.totalScrollRange
            }
        })
        val recycleView = view.findViewById<SwipRefreshRecyclerView>(R.id.recycle)
        recycleView.setUpDefault()
        recycleView.setPullToRefreshEnabled(false)
        // The header is inflated against the list for its layout params but is not attached here.
        // addHeaderView attaches it after the adapter is set.
        val headerView = LayoutInflater.from(context).inflate(R.layout.main_mine_header, recycleView, false)
        subscribeLayout = headerView.findViewById(R.id.llSubscribe)
        subscribeCountView = headerView.findViewById(R.id.tvSubscribeS)
        fansLayout = headerView.findViewById(R.id.llFans)
        fansCountView = headerView.findViewById(R.id.tvFanS)
        couponLayout = headerView.findViewById(R.id.llCoupon)
        couponCountView = headerView.findViewById(R.id.tvCoupon)
        wanZhuLayout = headerView.findViewById(R.id.llWanZhu)
        incomeLayout = headerView.findViewById(R.id.llIncome)
        incomeView = headerView.findViewById(R.id.tvIncome)
        manageLayout = headerView.findViewById(R.id.llManage)
        jieDanLayout = headerView.findViewById(R.id.llJieDan)
        orderCountView = headerView.findViewById(R.id.tvOrderCount)
        wanZhuRlLayout = headerView.findViewById(R.id.rlWanZhu)
        // The count TextViews and wanZhuLayout get no listener. Only these containers react to
        // taps.
        subscribeLayout?.setOnClickListener(this)
        fansLayout?.setOnClickListener(this)
        couponLayout?.setOnClickListener(this)
        incomeLayout?.setOnClickListener(this)
        manageLayout?.setOnClickListener(this)
        jieDanLayout?.setOnClickListener(this)
        wanZhuRlLayout?.setOnClickListener(this)
        // Shares mPresent.items, so updateUserInfo can edit rows in place.
        adapter = MineAdapter(mPresent.items, this)
        recycleView.setAdapter(adapter)
        // Adding the header shifts every row's adapter position, which is why onChildClick
        // subtracts the header count.
        recycleView.addHeaderView(headerView)
        initDefaults()
        view.findViewById<RelativeLayout>(R.id.rlHead).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The user space opens only after the login check passes, and it receives the
                // current user's uid, which may be null.
                if (AppInitializer.LoginHelper.checkLoginAndRedirect(activity, null)) {
                    Navigator.openUserspace(context, LoginManager.currentUser?.user?.uid, null, "")
                }
            }
        })
    }

    private fun initDefaults() {

    }

    @Subscribe
    fun onMessageEvent(msg: MessageEvent) {
        // A null activity does not return here, because null == true is false.
        if (activity?.isFinishing == true)
            return
        // what 1 refreshes only when obj is true, what 2 to 4 (nickname or logout, gender,
        // birthday) always refresh, and other codes are ignored.
        if (msg.what == 1) {
            if (msg.obj is Boolean && msg.obj == true) {
                mPresent.refreshMenu()
            }
        } else if (msg.what in 2..4) {
            mPresent.refreshMenu()
        }
    }

    override fun onChildClick(v: View?, position: Int) {
        // Click positions count header views, so the header count is subtracted to index
        // mPresent.items. Header clicks give a negative index and are ignored.
        val realPos = position - view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycle).getHeaderViewCount()
        if (realPos < 0 || realPos >= mPresent.items.size) {
            return
        }
        val item = mPresent.items[realPos]
        // Coin, order and apply rows need a login first. Settings, rule and help open without one.
        // If the Router has no MineRouteService, the order click does nothing.
        if (item.type == MineItemBean.Type.TYPE_SETTING) {
            Navigator.openSettings(activity)
        } else if (item.type == MineItemBean.Type.TYPE_COIN) {
            if (AppInitializer.LoginHelper.checkLoginAndRedirect(activity, null)) {
                val params = HashMap<String, Any>()
                params["_fromView"] = "7"
                Navigator.openPay(activity, params)
            }
        } else if (item.type == MineItemBean.Type.TYPE_ORDER) {
            if (AppInitializer.LoginHelper.checkLoginAndRedirect(activity, null)) {
                val mineRouteService = Router.getInstance().get(MineRouteService::class.java)
                mineRouteService?.openOrderList(activity, 0)
            }
        } else if (item.type == MineItemBean.Type.TYPE_RULE) {
            Navigator.openRule(activity)
        } else if (item.type == MineItemBean.Type.TYPE_HELP) {
            Navigator.openH5(context, GameMateApi.getPageUrl(4), getString(R.string.main_str_help_center))
        } else if (item.type == MineItemBean.Type.TYPE_APPLY_PLAY) {
            if (AppInitializer.LoginHelper.checkLoginAndRedirect(activity, null)) {
                Navigator.openH5(context, GameMateApi.getPageUrl(6), "")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The menu is refreshed on every resume, not only the first time the view is created.
        mPresent.refreshMenu()
    }

    override fun onDestroy() {
        // Unregistering here, rather than in onDestroyView, keeps message events arriving while
        // only the view is torn down.
        RxBus.unregister(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Releases the presenter's hold on this fragment before the view goes away.
        mPresent.clearValue()
        super.onDestroyView()
    }

    /**
     * A null info shows the logged-out state, with a login prompt, the default avatar, zero
     * counts, a hidden earnings section and blank age and ID. A non-null info fills the header
     * from the user data. Both paths end with notifyDataSetChanged.
     */
    open fun updateUserInfo(info: MyUserInfo?) {
        if (info == null) {
            view!!.findViewById<TextView>(R.id.tvClickLogin).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.llName).visibility = View.GONE
            view!!.findViewById<FrescoThumbnailView>(R.id.ivHead).loadResource(R.drawable.cdc_default_avatar)
            view!!.findViewById<FrescoThumbnailView>(R.id.ivHead).setTag(R.id.zues_fresco_url_tag, null)
            subscribeCountView?.text = "0"
            fansCountView?.text = "0"
            couponCountView?.text = "0"
            wanZhuLayout?.visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tvAge)?.text = ""
            view!!.findViewById<TextView>(R.id.tvId)?.text = ""
        } else {
            view!!.findViewById<TextView>(R.id.tvClickLogin).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.llName).visibility = View.VISIBLE
            val userInfo = info.user
            // The avatar loads at 100dp square, with a placeholder chosen by the user's gender.
            view!!.findViewById<FrescoThumbnailView>(R.id.ivHead).loadViewIfNecessary(userInfo?.avatar,
                    AvatarPlaceholder.forGender(userInfo?.gender), ResourceHelper.dpToPx(100f).toInt(), ResourceHelper.dpToPx(100f).toInt())
            view!!.findViewById<TextView>(R.id.tvName)?.text = userInfo?.nickname
            val builder = SpannableBuilder()
            // Any gender other than "male", including null, gets the female icon. The icon is
            // drawn 16dp square before the age.
            if (userInfo?.gender.equals("male")) {
                builder.appendDrawable(context, R.drawable.cdc_male_color, ResourceHelper.dpToPx(16f).toInt(), ResourceHelper.dpToPx(16f).toInt())
            } else {
                builder.appendDrawable(context, R.drawable.cdc_female_color, ResourceHelper.dpToPx(16f).toInt(), ResourceHelper.dpToPx(16f).toInt())
            }
            builder.append(userInfo?.age.toString())
            view!!.findViewById<TextView>(R.id.tvAge).text = builder
            view!!.findViewById<TextView>(R.id.tvId).text = "ID: ${userInfo?.uid}"
            // Any count that is null is shown as "0".
            subscribeCountView?.text = info.idolsCount ?: "0"
            fansCountView?.text = info.fansCount ?: "0"
            couponCountView?.text = info.couponCount ?: "0"
            // A role of 1 hides the earnings section. Every other role shows it with the current
            // month's profit.
            if (info.role == 1) {
                wanZhuLayout?.visibility = View.GONE
            } else {
                wanZhuLayout?.visibility = View.VISIBLE
                incomeView?.text = info.currentMonthProfit.toString()
            }
            // Only coin rows are changed. Their description becomes the user's point value, or "0"
            // when that value is null.
            mPresent.items.forEach {
                if (it.type == MineItemBean.Type.TYPE_COIN) {
                    it.desc = info.point ?: "0"
                }
            }

        }
        // Refreshes the list after either path, so an edited coin row is drawn again.
        adapter?.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        // The tap is handled only when the login check returns true. An id not listed below does
        // nothing.
        if (AppInitializer.LoginHelper.checkLoginAndRedirect(activity, null)) {
            when (v?.id) {
                R.id.llManage -> {
                    val mineRouteService = Router.getInstance().get(MineRouteService::class.java)
                    mineRouteService?.openManage(activity)
                }
                R.id.llSubscribe -> {
                    Navigator.openFollowPage(activity)
                }
                R.id.llFans -> {
                    Navigator.openFansPage(activity)
                }
                R.id.llCoupon -> {
                    Navigator.openCoupon(activity)
                }
                R.id.llIncome -> {
                    Navigator.openIncome(activity)
                }
                R.id.llJieDan -> {
                    val mineRouteService = Router.getInstance().get(MineRouteService::class.java)
                    // The order list opens here with 1, while the order row in onChildClick opens
                    // it with 0.
                    mineRouteService?.openOrderList(activity, 1)
                }
                R.id.rlWanZhu -> {
                    Navigator.openSingleWithTitle(activity)
                }
            }
        }
    }
}
