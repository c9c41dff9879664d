/*
 * Shows one order's detail screen and drives its actions for role 1 and role 2, the two roles the
 * code tells apart. onCreate builds an OrderDetailPresenter from the intent's orderId, hands it
 * this activity through setValue and starts the load. The presenter then calls back
 * updateOrderDetail and result callbacks such as acceptOrder or finishOrder, which redraw the
 * header texts, the button row, the info list and the rating footer. Button clicks go back to the
 * presenter, and RxBus events 5 and 6 pass order-state and evaluation changes to it. Two RxJava
 * countdowns tick once a second on the main thread, and each one stops itself once the order
 * leaves the state it was started for.
 */
package tv.miroro.play.ui.order

import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseActivity
import com.jalvebex.chudian.common.service.H5Service
import com.jalvebex.chudian.common.service.MineRouteService
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import com.jalvebex.chudian.common.widget.EmptyLoadingView
import com.jalvebex.chudian.common.widget.StatusMapper
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import tv.miroro.basis.router.Router
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.im.client.order.OrderInfo
import tv.miroro.play.R
import tv.miroro.play.api.OrderTimeFormatter
import tv.miroro.play.data.bean.Evaluation
import tv.miroro.play.data.bean.OrderBean
import tv.miroro.play.data.bean.UserBean
import tv.miroro.play.data.event.Event
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.adapterview.abslistview.KasListView
import tv.miroro.zues.widget.adapterview.abslistview.SimpleListAdapter
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog

/**
 * Acts as its own click listener for the back, cancel, confirm and complain views, and onClick
 * dispatches on the view id.
 */
class OrderDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created in onCreate before the adapter, because the adapter reads
     * presenter!!.orderInfoItems. onDestroy calls clearValue on it after both countdowns are
     * disposed.
     */
    private var presenter: OrderDetailPresenter? = null
    /**
     * Bound to the presenter's orderInfoItems list itself. updateOrderDetail refills that same
     * list in place and then notifies, so the list object must stay the same one.
     */
    private var orderAdapter: SimpleListAdapter<OrderBean.OrderInfoItem>? = null
    /**
     * Pixel width the right-hand text of a row may take before it is start-aligned. It is set once
     * as screen width minus 164dp; for example, a 1080 px screen at density 3 gives 1080 − 492 =
     * 588 px.
     */
    private var rightTextWidth: Int = 0
    /**
     * Holds the state-0 timer from startCancelCountdown. It is disposed and nulled before every
     * restart, at the start of both player and updateOrderButtons, and in onDestroy.
     */
    private var cancelCountdownDisposable: Disposable? = null
    /**
     * Holds the state-1 timer from startServeCountdown. Only updateOrderButtons,
     * startServeCountdown itself and onDestroy dispose it.
     */
    private var serveCountdownDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty id, and that id is still passed to the presenter and
        // used for the load.
        val orderId = intent.getStringExtra("orderId") ?: ""
        presenter = OrderDetailPresenter(orderId)
        setContentView(R.layout.play_activity_order_detail)

        // Computed before the adapter is built, because convert compares against it for every
        // normal row.
        rightTextWidth = ResourceHelper.getScreenSize().x - ResourceHelper.dpToPx(164f)
        // The adapter uses two view types over the shared item list: separator rows and name/value
        // rows.
        orderAdapter = object : SimpleListAdapter<OrderBean.OrderInfoItem>(this, presenter!!.orderInfoItems, R.layout.play_order_item_normal) {
            override fun getItemViewType(position: Int): Int {
                // An item whose name is exactly "line" gets view type 1 and the separator layout;
                // every other item is type 0.
                return if ("line" == presenter!!.orderInfoItems[position].name) 1 else 0
            }

            override fun getLayoutId(viewType: Int): Int {
                return if (viewType == 1) R.layout.play_order_item_line else R.layout.play_order_item_normal
            }

            override fun convert(holder: SimpleListAdapter.ViewHolder, item: OrderBean.OrderInfoItem) {
                // Separator rows carry no text, so convert binds nothing for them.
                if ("line" != item.name) {
                    holder.setText2(R.id.tvLeft, item.name)
                    holder.setText2(R.id.tvRight, item.value)
                    val textView = holder.findView<TextView>(R.id.tvRight)
                    // Measures the value with the view's own paint, and a null value is measured
                    // as an empty string. Text wider than rightTextWidth lines up at the start;
                    // shorter text stays flush at the end.
                    if (textView.paint.measureText(item.value ?: "").toInt() > rightTextWidth) {
                        textView.gravity = Gravity.START
                    } else {
                        textView.gravity = Gravity.END
                    }
                }
            }
        }
        findViewById<KasListView>(R.id.kasListView).setAdapter(orderAdapter)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvOrderCancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tvOrderConfirm).setOnClickListener(this)
        findViewById<TextView>(R.id.ivComplain).setOnClickListener(this)

        // The activity is handed to the presenter before the load starts, so callbacks from that
        // load have a view to reach.
        presenter?.setValue(this)
        presenter?.loadOrderDetail()

        // Enables the @Subscribe onEvent handler. The matching unregister is the first step of
        // onDestroy.
        RxBus.register(this)
    }

    override fun onDestroy() {
        // Unregisters and disposes both timers before clearValue, so no bus event or timer tick
        // reaches the presenter or the views during teardown.
        RxBus.unregister(this)
        cancelCountdownDisposable?.dispose()
        cancelCountdownDisposable = null
        serveCountdownDisposable?.dispose()
        serveCountdownDisposable = null
        presenter?.clearValue()
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.tvOrderCancel -> {
                // Does nothing until the presenter holds a loaded order. Role 1 gets the cancel
                // confirmation, role 2 gets the reject confirmation, and any other role gets
                // nothing.
                presenter?.order?.let { order ->
                    when (order.role) {
                        1 -> {
                            SweetAlertDialog(this)
                                .setCancelClickListener(CancelDismissListener)
                                .setConfirmClickListener { sweetAlertDialog: SweetAlertDialog ->
                                    sweetAlertDialog.dismissWithAnimation()
                                    presenter?.cancelOrder()
                                }
                                .setCancelText(getString(R.string.im_cancel))
                                .setConfirmText(getString(R.string.im_confirm))
                                .setContentText(getString(R.string.play_order_cancel_warn)).apply {
                                    // Makes the dialog as wide as the screen minus the alert
                                    // margin on both sides, and its height wraps the content. For
                                    // example, a 1080 px screen with a 48 px margin gives 984 px.
                                    window?.setLayout(ResourceHelper.getScreenSize().x - ResourceHelper.getDimensionPixelSize2(R.dimen.im_alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
                                }
                                .show()
                        }
                        2 -> {
                            SweetAlertDialog(this)
                                .setCancelClickListener(RejectDismissListener)
                                .setConfirmClickListener { sweetAlertDialog: SweetAlertDialog ->
                                    sweetAlertDialog.dismissWithAnimation()
                                    presenter?.rejectOrder()
                                }
                                .setCancelText(getString(R.string.im_cancel))
                                .setConfirmText(getString(R.string.im_confirm))
                                .setContentText(getString(R.string.play_order_reject_warn)).apply {
                                    window?.setLayout(ResourceHelper.getScreenSize().x - ResourceHelper.getDimensionPixelSize2(R.dimen.im_alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
                                }
                                .show()
                        }
                    }
                }
            }
            R.id.tvOrderConfirm -> {
                presenter?.order?.let { order ->
                    when (order.role) {
                        // For role 1, states 1 and 2 ask before finishing the order, and every
                        // other state opens the rating dialog. player shows this button only in
                        // states 1 and 2 with the finish text, and in states 3 to 6 with the
                        // rating text while no evaluation exists.
                        1 -> {
                            when (order.state) {
                                1, 2 -> {
                                    SweetAlertDialog(this)
                                        .setCancelClickListener(FinishDismissListener)
                                        .setConfirmClickListener { sweetAlertDialog: SweetAlertDialog ->
                                            sweetAlertDialog.dismissWithAnimation()
                                            presenter?.finishOrder()
                                        }
                                        .setTitleText(ResourceHelper.getString2(R.string.play_order_finish_warn1))
                                        .setContentText(ResourceHelper.getString2(R.string.play_order_finish_warn2))
                                        .setConfirmText(ResourceHelper.getString2(R.string.play_order_finish_confirm))
                                        .setCancelText(ResourceHelper.getString2(R.string.im_cancel)).apply {
                                            window?.setLayout(ResourceHelper.getScreenSize().x - ResourceHelper.getDimensionPixelSize2(R.dimen.im_alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
                                        }
                                        .show()
                                }
                                else -> {
                                    // Uses the same tag as the dialog finishOrder opens, and
                                    // passes the order's current evaluation.
                                    OrderRatingDialog.newInstance(1, order.orderId, order.evaluation)
                                        .show(supportFragmentManager, "ratingOrderDialog")
                                }
                            }
                        }
                        // For role 2, state 0 accepts the order and states 1 and 2 ask to start
                        // now; other states ignore the click. In state 1 the serve countdown can
                        // keep this button disabled.
                        2 -> {
                            when (order.state) {
                                0 -> {
                                    presenter?.acceptOrder()
                                }
                                1, 2 -> {
                                    presenter?.applyStartNow()
                                }
                                else -> {
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
            R.id.ivComplain -> {
                presenter?.order?.let {
                    // A non-empty appealToast in the order meta is shown instead of opening the
                    // complaint screen. Otherwise MineRouteService opens it for presenter.orderId,
                    // and nothing happens if the router returns no service.
                    val mAppealToast = it.meta?.appealToast
                    if (!mAppealToast.isNullOrEmpty()) {
                        ToastUtils.show(mAppealToast)
                    } else {
                        val service = Router.getInstance().get(MineRouteService::class.java)
                        service?.openOrderComplaint(this, presenter?.orderId)
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * Status 2 hides the empty container, and 1 as well as 3 to 6 show it. The last group passes
     * through StatusMapper.toPageStatus first.
     */
    override fun showStatus(pageStatus: Int) {
        // Any value outside 1 to 6 leaves both views unchanged.
        when (pageStatus) {
            1 -> {
                findViewById<RelativeLayout>(R.id.emptyContainer)?.visibility = View.VISIBLE
                findViewById<EmptyLoadingView>(R.id.emptyView)?.showView(1)
            }
            2 -> {
                findViewById<RelativeLayout>(R.id.emptyContainer)?.visibility = View.GONE
                findViewById<EmptyLoadingView>(R.id.emptyView)?.showView(2)
            }
            3, 4, 5, 6 -> {
                findViewById<RelativeLayout>(R.id.emptyContainer)?.visibility = View.VISIBLE
                findViewById<EmptyLoadingView>(R.id.emptyView)?.showView(StatusMapper.toPageStatus(pageStatus))
            }
        }
    }

    @Subscribe
    fun onEvent(event: Event) {
        // Events that arrive while the activity is finishing are dropped.
        if (isFinishing) {
            return
        }
        // Only what 5 with an OrderInfo payload and what 6 with a Pair payload reach the
        // presenter. A payload of any other type fails the as? cast and is ignored.
        when (event.what) {
            5 -> {
                (event.obj as? OrderInfo)?.let {
                    presenter?.updateOrderState(it)
                }
            }
            6 -> {
                (event.obj as? Pair<*, *>)?.let {
                    presenter?.handleEvaluationUpdate(it)
                }
            }
            else -> {

            }
        }
    }

    /**
     * Redraws the whole screen from a loaded order. A null role counts as 1. Role 2 goes through
     * updateOrderButtons and shows the player user; role 1 goes through player and shows the
     * gamemate. Any other role changes neither the buttons nor the contact, but the info list and
     * the footer are refreshed for every role.
     */
    fun updateOrderDetail(order: OrderBean) {
        val myRole = order.role ?: 1
        if (myRole == 2) {
            updateOrderButtons(order)
            bindUserInfo(myRole, order.player)
        } else if (myRole == 1) {
            player(order)
            bindUserInfo(myRole, order.gamemate)
        }

        val orderInfo = order.meta?.orderInfo
        // An empty or missing orderInfo keeps the rows already shown.
        if (!orderInfo.isNullOrEmpty()) {
            presenter?.orderInfoItems?.let {
                // The list is cleared and refilled in place because the adapter holds this same
                // list object.
                it.clear()
                it.addAll(orderInfo)
                orderAdapter?.notifyDataSetChanged()
            }
        }
        footer(order)
    }

    private fun bindUserInfo(role: Int, user: UserBean?) {
        // Both click listeners capture the user of this call, so each redraw replaces them with
        // listeners bound to the latest user. A null user still lets the avatar click pass a null
        // uid to openUserProfile.
        findViewById<FrescoThumbnailView>(R.id.ivAvatar)?.loadView(user?.avatar, AvatarPlaceholder.forGender(user?.gender))
        findViewById<FrescoThumbnailView>(R.id.ivAvatar)?.setOnClickListener {
            val customProperties = HashMap<String, Any>()
            // Sent as the only custom property of the profile request.
            customProperties["_fromView"] = "3"
            val h5Service = Router.getInstance().get(H5Service::class.java)
            h5Service?.openUserProfile(this, user?.uid, customProperties)
        }
        findViewById<TextView>(R.id.tvContactName).text = user?.nickname
        findViewById<ImageView>(R.id.tvContact).setOnClickListener {
            // With no user the contact click does nothing. Otherwise the conversation is started
            // with this order's id.
            if (user == null) return@setOnClickListener
            val mineService = Router.getInstance().get(MineRouteService::class.java)
            mineService?.startConversation(this, user.uid, user.nickname, user.avatar, user.gender, null, presenter?.orderId)
        }
    }

    /**
     * Draws the role-2 header and buttons for bean.state. It first disposes both timers, so an
     * older timer never keeps writing to tvBottom after a redraw. Only state 0 restarts the cancel
     * countdown, and only state 1 restarts the serve countdown.
     */
    private fun updateOrderButtons(bean: OrderBean) {
        cancelCountdownDisposable?.dispose()
        cancelCountdownDisposable = null
        serveCountdownDisposable?.dispose()
        serveCountdownDisposable = null
        findViewById<TextView>(R.id.tvTop)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvBottom)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.ivComplain)?.visibility = View.GONE
        when (bean.state) {
            0 -> {
                findViewById<TextView>(R.id.tvTop)?.text = ResourceHelper.getString2(R.string.play_order_top_placed)
                // remainCancelTime is taken as milliseconds and truncated to whole seconds, so
                // 90500 becomes 90. A missing meta gives 0, which starts a timer that never ticks.
                val expireTime = (bean.meta?.remainCancelTime ?: 0L) / 1000
                startCancelCountdown(expireTime)
                // The first text is set right away, because the first tick only comes one second
                // later.
                findViewById<TextView>(R.id.tvBottom)?.text = Router.application().getString(R.string.play_order_cannel_count_down, OrderTimeFormatter.formatExpireTime(expireTime))
                findViewById<LinearLayout>(R.id.llAccceptOrder)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvOrderCancel)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvOrderCancel)?.text = ResourceHelper.getString2(R.string.play_order_cancel)
                findViewById<TextView>(R.id.tvOrderConfirm).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvOrderConfirm).text = ResourceHelper.getString2(R.string.play_order_confirm)
            }
            1 -> {
                findViewById<TextView>(R.id.tvTop)?.text = ResourceHelper.getString2(R.string.play_order_top_waiting_serve)
                findViewById<TextView>(R.id.tvBottom)?.text = ResourceHelper.getString2(R.string.play_order_bottom_wait_serve)
                findViewById<LinearLayout>(R.id.llAccceptOrder)?.visibility = View.VISIBLE
                // State 1 hides the cancel button. startServeCountdown then decides whether the
                // confirm button is enabled.
                findViewById<TextView>(R.id.tvOrderCancel).visibility = View.GONE
                findViewById<TextView>(R.id.tvOrderConfirm).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvOrderConfirm).text = ResourceHelper.getString2(R.string.play_order_serve_now)
                startServeCountdown(bean)
            }
            2 -> {
                findViewById<TextView>(R.id.tvTop)?.text = ResourceHelper.getString2(R.string.play_order_top_serving)
                val expireTime = (bean.meta?.remainFinishTime ?: 0L) / 1000
                // formatFinishTime rounds the remaining seconds up to whole hours for this text.
                findViewById<TextView>(R.id.tvBottom)?.text = Router.application().getString(R.string.play_order_bottom_serving, formatFinishTime(expireTime))
                findViewById<LinearLayout>(R.id.llAccceptOrder)?.visibility = View.GONE
            }
            // States 3 to 6 show the finished header and hide the button row. Only state 5 keeps
            // tvBottom, with its own text.
            3, 4, 6, 5 -> {
                findViewById<TextView>(R.id.tvTop)?.text = ResourceHelper.getString2(R.string.play_order_top_finished)
                if (bean.state == 5) {
                    findViewById<TextView>(R.id.tvBottom)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvBottom)?.text = ResourceHelper.getString2(R.string.play_order_bottom_complain_success)
                } else {
                    findViewById<TextView>(R.id.tvBottom)?.visibility = View.GONE
                }
                findViewById<LinearLayout>(R.id.llAccceptOrder)?.visibility = View.GONE
            }
            -2 -> {
                // States -2, -1 and -3 share the closed header and the hidden button row and
                // differ only in the tvBottom text. -3 is also the state the cancel countdown sets
                // locally when it runs out.
                findViewById<TextView>(R.id.tvTop)?.text = ResourceHelper.getString2(R.string.play_order_top_closed)
                findViewById<TextView>(R.id.tvBottom)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvBottom)?.text = ResourceHelper.getString2(R.string.play_order_bottom_rejected)
                findViewById<LinearLayout>(R.id.llAccceptOrder)?.visibility = View.GONE
            }
            -1 -> {
                findViewById<TextView>(R.id.tvTop)?.text = ResourceHelper.getString2(R.string.play_order_top_closed)
                findViewById<TextView>(R.id.tvBottom)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvBottom)?.text = ResourceHelper.getString2(R.string.play_order_bottom_canceled)
                findViewById<LinearLayout>(R.id.llAccceptOrder)?.visibility = View.GONE
            }
            -3 -> {
                findViewById<TextView>(R.id.tvTop)?.text = ResourceHelper.getString2(R.string.play_order_top_closed)
                findViewById<TextView>(R.id.tvBottom)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvBottom)?.text = ResourceHelper.getString2(R.string.play_order_bottom_expired)
                findViewById<LinearLayout>(R.id.llAccceptOrder)?.visibility = View.GONE
            }
        }
    }

    /**
     * Draws the role-1 header and buttons for order.state. It disposes only the cancel timer,
     * because only updateOrderButtons starts the serve timer. ivComplain is hidden first and shown
     * again only for states 3 to 6.
     */
    internal fun player(order: OrderBean) {
        cancelCountdownDisposable?.dispose()
        cancelCountdownDisposable = null
        findViewById<TextView>(R.id.tvTop)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvBottom)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.ivComplain).visibility = View.GONE
        when (order.state) {
            0 -> {
                findViewById<TextView>(R.id.tvTop)?.text = ResourceHelper.getString2(R.string.play_order_player_top_placed)
                val expireTime = (order.meta?.remainCancelTime ?: 0L) / 1000
                startCancelCountdown(expireTime)
                findViewById<TextView>(R.id.tvBottom)?.text = Router.application().getString(R.string.play_order_cannel_count_down, OrderTimeFormatter.formatExpireTime(expireTime))
                findViewById<LinearLayout>(R.id.llAccceptOrder)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvOrderCancel)?.visibility = View.VISIBLE
                // This background and text colour are set only in state 0, and no other branch
                // resets them.
                findViewById<TextView>(R.id.tvOrderCancel)?.setBackgroundResource(R.drawable.play_btn_order_cancel)
                findViewById<TextView>(R.id.tvOrderCancel)?.setTextColor(ResourceHelper.getColor(R.color.cdc_third_black))
                findViewById<TextView>(R.id.tvOrderCancel)?.text = ResourceHelper.getString2(R.string.play_order_player_cancel)
                findViewById<TextView>(R.id.tvOrderConfirm).visibility = View.GONE
            }
            // States 2 and 1 both offer finishing through the confirm button and differ only in
            // the bottom text.
            2 -> {
                findViewById<TextView>(R.id.tvTop)?.text = ResourceHelper.getString2(R.string.play_order_top_serving)
                val expireTime = (order.meta?.remainFinishTime ?: 0L) / 1000
                findViewById<TextView>(R.id.tvBottom)?.text = Router.application().getString(R.string.play_order_bottom_serving, formatFinishTime(expireTime))
                findViewById<LinearLayout>(R.id.llAccceptOrder)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvOrderCancel)?.visibility = View.GONE
                findViewById<TextView>(R.id.tvOrderConfirm)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvOrderConfirm)?.text = ResourceHelper.getString2(R.string.play_order_finish_now)
            }
            1 -> {
                findViewById<TextView>(R.id.tvTop)?.text = ResourceHelper.getString2(R.string.play_order_top_waiting_serve)
                findViewById<TextView>(R.id.tvBottom)?.text = ResourceHelper.getString2(R.string.play_order_player_bottom_wait_serve)
                findViewById<LinearLayout>(R.id.llAccceptOrder)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvOrderCancel)?.visibility = View.GONE
                findViewById<TextView>(R.id.tvOrderConfirm)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvOrderConfirm)?.text = ResourceHelper.getString2(R.string.play_order_finish_now)
            }
            3 -> {
                findViewById<TextView>(R.id.tvTop)?.text = ResourceHelper.getString2(R.string.play_order_top_finished)
                findViewById<TextView>(R.id.tvBottom)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.llAccceptOrder)?.visibility = View.GONE
                // The button row is hidden first and shown again only while no evaluation exists.
                // As a result, the rating button disappears once an evaluation is present. States
                // 4, 5 and 6 repeat this pattern.
                if (order.evaluation == null) {
                    findViewById<LinearLayout>(R.id.llAccceptOrder)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvOrderCancel)?.visibility = View.GONE
                    findViewById<TextView>(R.id.tvOrderConfirm)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvOrderConfirm)?.text = ResourceHelper.getString2(R.string.play_order_rating)
                }
                findViewById<TextView>(R.id.ivComplain).visibility = View.VISIBLE
            }
            4 -> {
                findViewById<TextView>(R.id.tvTop)?.text = ResourceHelper.getString2(R.string.play_order_top_finished)
                findViewById<TextView>(R.id.tvBottom)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvBottom)?.setText(R.string.play_order_complaining)
                findViewById<LinearLayout>(R.id.llAccceptOrder)?.visibility = View.GONE
                if (order.evaluation == null) {
                    findViewById<LinearLayout>(R.id.llAccceptOrder)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvOrderCancel)?.visibility = View.GONE
                    findViewById<TextView>(R.id.tvOrderConfirm)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvOrderConfirm)?.text = ResourceHelper.getString2(R.string.play_order_rating)
                }
                findViewById<TextView>(R.id.ivComplain).visibility = View.VISIBLE
            }
            5 -> {
                findViewById<TextView>(R.id.tvTop)?.text = ResourceHelper.getString2(R.string.play_order_top_finished)
                findViewById<TextView>(R.id.tvBottom)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvBottom)?.setText(R.string.play_order_complain_success)
                findViewById<LinearLayout>(R.id.llAccceptOrder)?.visibility = View.GONE
                if (order.evaluation == null) {
                    findViewById<LinearLayout>(R.id.llAccceptOrder)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvOrderCancel)?.visibility = View.GONE
                    findViewById<TextView>(R.id.tvOrderConfirm)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvOrderConfirm)?.text = ResourceHelper.getString2(R.string.play_order_rating)
                }
                findViewById<TextView>(R.id.ivComplain).visibility = View.VISIBLE
            }
            6 -> {
                findViewById<TextView>(R.id.tvTop)?.text = ResourceHelper.getString2(R.string.play_order_top_finished)
                findViewById<TextView>(R.id.tvBottom)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvBottom)?.setText(R.string.play_order_complain_failure)
                findViewById<LinearLayout>(R.id.llAccceptOrder)?.visibility = View.GONE
                if (order.evaluation == null) {
                    findViewById<LinearLayout>(R.id.llAccceptOrder)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvOrderCancel)?.visibility = View.GONE
                    findViewById<TextView>(R.id.tvOrderConfirm)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvOrderConfirm)?.text = ResourceHelper.getString2(R.string.play_order_rating)
                }
                findViewById<TextView>(R.id.ivComplain).visibility = View.VISIBLE
            }
            -2 -> {
                findViewById<TextView>(R.id.tvTop)?.text = ResourceHelper.getString2(R.string.play_order_top_closed)
                findViewById<TextView>(R.id.tvBottom)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvBottom)?.text = ResourceHelper.getString2(R.string.play_order_player_bottom_rejected)
                findViewById<LinearLayout>(R.id.llAccceptOrder)?.visibility = View.GONE
            }
            -1 -> {
                findViewById<TextView>(R.id.tvTop)?.text = ResourceHelper.getString2(R.string.play_order_top_closed)
                findViewById<TextView>(R.id.tvBottom)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvBottom)?.text = ResourceHelper.getString2(R.string.play_order_player_bottom_canceled)
                findViewById<LinearLayout>(R.id.llAccceptOrder)?.visibility = View.GONE
            }
            -3 -> {
                findViewById<TextView>(R.id.tvTop)?.text = ResourceHelper.getString2(R.string.play_order_top_closed)
                findViewById<TextView>(R.id.tvBottom)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvBottom)?.text = ResourceHelper.getString2(R.string.play_order_player_bottom_expired)
                findViewById<LinearLayout>(R.id.llAccceptOrder)?.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the rating block only when order.evaluation is non-null. The title uses the buyer
     * string for role 1, which includes a null role, and the seller string for any other role.
     */
    internal fun footer(order: OrderBean) {
        val myRole = order.role ?: 1
        if (order.evaluation != null) {
            findViewById<LinearLayout>(R.id.llOrderDetailRating)?.visibility = View.VISIBLE
            order.evaluation?.let { evaluation ->
                findViewById<TextView>(R.id.tvFooterRatingTitle)?.setText(if (myRole == 1) R.string.play_order_buyer_rating else R.string.play_order_seller_rating)
                // Indicator mode makes the bar display-only, so the user cannot change the shown
                // star count.
                findViewById<RatingBar>(R.id.ratingBar)?.setIsIndicator(true)
                findViewById<RatingBar>(R.id.ratingBar)?.rating = evaluation.star.toFloat()
                findViewById<TextView>(R.id.tvRatingContent)?.text = evaluation.content
                // A null or empty tag list hides the tag area.
                if ((evaluation.customTagList?.size ?: 0) == 0) {
                    findViewById<FlexboxLayout>(R.id.fblTags)?.visibility = View.GONE
                } else {
                    // Removes the tags of the previous call, so repeated redraws do not pile up
                    // duplicates.
                    findViewById<FlexboxLayout>(R.id.fblTags).removeAllViews()
                    // Each tag is inflated against the FlexboxLayout without being attached, which
                    // gives it that parent's layout params. It is added only after its name is
                    // set.
                    evaluation.customTagList?.forEach { tag ->
                        val tvTag = layoutInflater.inflate(R.layout.play_item_detail_tag, findViewById<FlexboxLayout>(R.id.fblTags), false) as TextView
                        tvTag.text = tag.name
                        findViewById<FlexboxLayout>(R.id.fblTags).addView(tvTag)
                    }
                    findViewById<FlexboxLayout>(R.id.fblTags).visibility = View.VISIBLE
                }
            }
        } else {
            findViewById<LinearLayout>(R.id.llOrderDetailRating)?.visibility = View.GONE
        }
    }

    // 接单回调
    internal fun acceptOrder(success: Boolean, code: Int, msg: String?) {
        // On success the role-2 buttons are redrawn from presenter.order as the presenter
        // currently holds it. On failure, getStringOrDefault is given the server message with the
        // failure string as the default.
        if (success) {
            ToastUtils.show(R.string.play_accept_order_success)
            presenter?.order?.let { updateOrderButtons(it) }
        } else {
            ToastUtils.show(ResourceHelper.getStringOrDefault(msg, R.string.play_accept_order_failure))
        }
    }

    // 拒绝接单
    internal fun rejectOrder(success: Boolean, code: Int, msg: String?) {
        // Follows the same pattern as acceptOrder and redraws the role-2 buttons from the
        // presenter's current order.
        if (success) {
            ToastUtils.show(R.string.play_reject_order_success)
            presenter?.order?.let { updateOrderButtons(it) }
        } else {
            ToastUtils.show(ResourceHelper.getStringOrDefault(msg, R.string.play_reject_order_failure))
        }
    }

    // 买家：取消订单
    internal fun cancelOrder(success: Boolean, code: Int, msg: String?) {
        // This is the role-1 counterpart, so success redraws through player rather than
        // updateOrderButtons.
        if (success) {
            ToastUtils.show(R.string.play_cancel_order_success)
            presenter?.order?.let { player(it) }
        } else {
            ToastUtils.show(ResourceHelper.getStringOrDefault(msg, R.string.play_cancel_order_failure))
        }
    }

    // 买家：确认完成
    internal fun finishOrder(success: Boolean, code: Int, msg: String?) {
        // The redraw comes first, and then the rating dialog opens with the same arguments and tag
        // as the click path in onClick.
        if (success) {
            ToastUtils.show(R.string.play_operation_success)
            presenter?.order?.let {
                player(it)
                // 弹出评价框
                OrderRatingDialog.newInstance(1, it.orderId, it.evaluation)
                    .show(supportFragmentManager, "ratingOrderDialog")
            }
        } else {
            ToastUtils.show(ResourceHelper.getStringOrDefault(msg, R.string.play_operation_failure))
        }
    }

    // 申请立即开始
    internal fun applyStartNow(success: Boolean, code: Int, msg: String?) {
        if (success) {
            ToastUtils.show(R.string.play_operation_success)
            presenter?.order?.let { updateOrderButtons(it) }
            // Disabled after the redraw, because in state 1 updateOrderButtons lets
            // startServeCountdown set isEnabled itself. A later state-1 tick of the serve
            // countdown still writes isEnabled again.
            findViewById<TextView>(R.id.tvOrderConfirm)?.isEnabled = false
        } else {
            ToastUtils.show(ResourceHelper.getStringOrDefault(msg, R.string.play_operation_failure))
        }
    }

    private fun formatFinishTime(expireTime: Long): String {
        // Rounds seconds up to whole hours: 3600 gives 1, 3601 gives 2, and 0 gives 0.
        val hour = Math.ceil(expireTime * 1.0 / 3600).toInt()
        return Router.application().getString(R.string.play_order_finish_format, hour)
    }

    /**
     * Counts down the state-0 window in seconds on tvBottom. It is started by both redraw methods
     * and replaces any previous cancel timer.
     */
    private fun startCancelCountdown(remaining: Long) {
        cancelCountdownDisposable?.dispose()
        cancelCountdownDisposable = null
        // 每秒触发一次，共 remaining 次，在主线程更新倒计时
        cancelCountdownDisposable = Flowable.intervalRange(1, remaining, 1, 1, TimeUnit.SECONDS)
            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                // presenter.order is read again on every tick, so the check always uses whatever
                // order the presenter holds at that moment.
                if (presenter?.order?.state == 0) {
                    // Ticks run from 1 to remaining, so the last tick makes the difference 0. With
                    // remaining 3, ticks 1 and 2 show 2 and 1 seconds left, and tick 3 closes the
                    // order.
                    if (remaining - it == 0L) {
                        // Marks the local order -3 and redraws it by role. Both redraw methods
                        // dispose this timer first, and -3 starts no new one, so the countdown
                        // ends here. For any other role the stream simply completes after this
                        // last tick.
                        presenter?.order?.state = -3
                        presenter?.order?.let { o ->
                            when (o.role) {
                                1 -> {
                                    player(o)
                                }
                                2 -> {
                                    updateOrderButtons(o)
                                }
                            }
                        }
                    } else {
                        findViewById<TextView>(R.id.tvBottom)?.text = Router.application().getString(R.string.play_order_cannel_count_down, OrderTimeFormatter.formatExpireTime(remaining - it))
                    }
                } else {
                    // Once the order is no longer in state 0, the timer stops itself and leaves
                    // tvBottom as it is.
                    cancelCountdownDisposable?.dispose()
                    cancelCountdownDisposable = null
                }
            }, CancelCountdownErrorConsumer)
    }

    /**
     * Keeps the role-2 "serve now" button disabled until forbidApplyTime has passed since the
     * presenter's last update, and shows the wait on tvBottom.
     */
    private fun startServeCountdown(bean: OrderBean) {
        serveCountdownDisposable?.dispose()
        serveCountdownDisposable = null
        // lastUpdateTime is subtracted from SystemClock.uptimeMillis, so it must come from the
        // same clock for elapsedTime to mean anything. A null value counts as 0, which makes
        // elapsedTime the whole uptime.
        val elapsedTime = SystemClock.uptimeMillis() - (presenter?.lastUpdateTime ?: 0L)
        val forbidApplyTime = bean.meta?.forbidApplyTime ?: 0L
        // Truncated to whole seconds. For example, forbidApplyTime 60000 with elapsedTime 15000
        // gives remaining 45.
        val remaining = (forbidApplyTime - elapsedTime) / 1000
        // A remaining time of zero or less, including a missing forbidApplyTime, enables the
        // button at once without starting a timer.
        if (remaining <= 0) {
            findViewById<TextView>(R.id.tvOrderConfirm)?.setText(R.string.play_order_serve_now)
            findViewById<TextView>(R.id.tvOrderConfirm)?.isEnabled = true
            findViewById<TextView>(R.id.tvBottom)?.text = ResourceHelper.getString2(R.string.play_order_bottom_wait_serve)
        } else {
            findViewById<TextView>(R.id.tvOrderConfirm)?.text = ResourceHelper.getString2(R.string.play_order_serve_now)
            findViewById<TextView>(R.id.tvOrderConfirm)?.isEnabled = false
            // 每秒触发一次，共 remaining 次，在主线程更新倒计时
            serveCountdownDisposable = Flowable.intervalRange(1, remaining, 1, 1, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    if (presenter?.order?.state == 1) {
                        // The last tick restores the wait text and enables the button; every
                        // earlier tick shows the seconds left and keeps it disabled.
                        if (remaining - it == 0L) {
                            findViewById<TextView>(R.id.tvBottom)?.text = ResourceHelper.getString2(R.string.play_order_bottom_wait_serve)
                            findViewById<TextView>(R.id.tvOrderConfirm)?.isEnabled = true
                        } else {
                            findViewById<TextView>(R.id.tvBottom)?.text = Router.application().getString(R.string.play_order_serve_now_countdown, OrderTimeFormatter.formatExpireTime(remaining - it))
                            findViewById<TextView>(R.id.tvOrderConfirm)?.isEnabled = false
                        }
                    } else {
                        // Once the order is no longer in state 1, the timer stops itself.
                        serveCountdownDisposable?.dispose()
                        serveCountdownDisposable = null
                    }
                }, ServeCountdownErrorConsumer)
        }
    }

    /**
     * Swallows errors from the serve countdown. The stream then ends quietly instead of reaching
     * RxJava's global error handler, which is where a subscribe without an onError would send
     * them.
     */
    private object ServeCountdownErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            handleError(t)
        }

        private fun handleError(throwable: Throwable) {
            //Ignore;
        }
    }

    /**
     * Does the same for the cancel countdown.
     */
    private object CancelCountdownErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            handleError(t)
        }

        private fun handleError(throwable: Throwable) {
            //Ignore;
        }
    }

    /**
     * Closes the finish dialog without animation, while the confirm path uses
     * dismissWithAnimation. The object is stateless and holds no reference to the activity.
     */
    private object FinishDismissListener : SweetAlertDialog.SweetAlertClickListener {
        override fun onClick(sweetAlertDialog: SweetAlertDialog) {
            sweetAlertDialog.dismiss()
        }
    }

    /**
     * Closes the cancel-order dialog the same way.
     */
    private object CancelDismissListener : SweetAlertDialog.SweetAlertClickListener {
        override fun onClick(sweetAlertDialog: SweetAlertDialog) {
            sweetAlertDialog.dismiss()
        }
    }

    /**
     * Closes the reject-order dialog the same way.
     */
    private object RejectDismissListener : SweetAlertDialog.SweetAlertClickListener {
        override fun onClick(sweetAlertDialog: SweetAlertDialog) {
            sweetAlertDialog.dismiss()
        }
    }

}
