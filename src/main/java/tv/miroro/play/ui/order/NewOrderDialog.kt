package tv.miroro.play.ui.order

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.service.MineRouteService
import com.jalvebex.chudian.common.base.BaseDialogFragment
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import tv.miroro.athena.model.body.OrderBody
import tv.miroro.athena.model.message.ChatMessage
import tv.miroro.basis.router.Router
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.play.R
import tv.miroro.play.api.OrderTimeFormatter
import tv.miroro.play.data.event.Event
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.fresco.FrescoThumbnailView

/**
 * Shows one order with accept, refuse and manage actions, and closes itself when the cancel
 * countdown runs out.
 */
class NewOrderDialog : BaseDialogFragment(), View.OnClickListener {

    private var presenter: NewOrderPresenter? = null

    private var countDownSubscription: Disposable? = null

    companion object {

        /**
         * The message goes into the arguments rather than a constructor field, so it is read back
         * in loadMessage after the fragment is recreated.
         */
        fun newInstance(it: ChatMessage): NewOrderDialog {
            val f = NewOrderDialog()
            val bundle = Bundle()
            bundle.putSerializable("msg", it)
            f.arguments = bundle
            return f
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter = NewOrderPresenter()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Outside taps do not close the dialog, so only the buttons, bus events or the countdown
        // can dismiss it.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_dialog_new_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view!!.findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)

        view!!.findViewById<TextView>(R.id.tvManage).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvRefuse).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvAccept).setOnClickListener(this)

        // The presenter reports results through this dialog, so it is attached before loadMessage
        // can start any request-related state.
        presenter?.setValue(this)
        RxBus.register(this)
        loadMessage()
    }

    private fun loadMessage() {
        // A missing argument, or one that is not a ChatMessage, closes the dialog instead of
        // showing empty fields.
        val it = arguments?.getSerializable("msg") as? ChatMessage
        if (it == null) {
            dismissAllowingStateLoss()
        } else {
            bindOrder(it)
        }
    }

    override fun onStart() {
        super.onStart()
        resizeDialog(ResourceHelper.dpToPx(300f), ResourceHelper.dpToPx(250f), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroyView() {
        presenter?.clearValue()

        // The countdown touches the view every second, so it must stop before the view is torn
        // down.
        countDownSubscription?.dispose()
        countDownSubscription = null
        RxBus.unregister(this)
        super.onDestroyView()
    }

    @Subscribe
    fun onEvent(event: Event) {
        // Events that arrive after dismissal are ignored, so a late rebind cannot start a new
        // countdown on a closed dialog.
        if (isDialogShowing) {
            return
        }
        when (event.what) {
            // What 1 carries is a replacement message. The views and the countdown are rebuilt
            // from it.
            1 -> {
                val msg = event.obj as? ChatMessage ?: return
                bindOrder(msg)
            }
            3 -> {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> dismissAllowingStateLoss()

            R.id.tvManage -> {
                Router.getInstance().get(MineRouteService::class.java)?.openPageThree(activity)
                dismissAllowingStateLoss()
            }

            R.id.tvRefuse -> presenter?.reject()
            R.id.tvAccept -> presenter?.accept()
        }
    }

    fun onRejectResult(success: Boolean, code: Int, msg: String?) {
        if (success) {
            ToastUtils.showToast(R.string.play_reject_order_success)
            dismissAllowingStateLoss()
        } else {
            ToastUtils.showToast(ResourceHelper.getStringOrDefault(msg, R.string.play_reject_order_failure))
        }
    }

    fun onAcceptResult(success: Boolean, code: Int, msg: String?) {
        if (success) {
            ToastUtils.showToast(R.string.play_accept_order_success)
            Router.getInstance().get(MineRouteService::class.java)?.openOrderDetail(activity, presenter?.orderId)
            dismissAllowingStateLoss()
        } else {
            ToastUtils.showToast(ResourceHelper.getStringOrDefault(msg, R.string.play_accept_order_failure))
            // 5201 is treated like success for navigation: the chat still opens and the dialog
            // closes, but the failure toast is shown first.
            if (code == 5201) {
                Router.getInstance().get(MineRouteService::class.java)?.openOrderDetail(activity, presenter?.orderId)
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * A missing message, a body that is not an OrderBody, or a null orderInfo each close the
     * dialog. Views are reached through view?, so if there is no view yet, the text updates are
     * skipped.
     */
    private fun bindOrder(it: ChatMessage?) {
        if (it == null) {
            dismissAllowingStateLoss()
            return
        }
        val op = it.mMessageBody as? OrderBody
        if (op == null) {
            dismissAllowingStateLoss()
            return
        }
        val order = op.orderInfo
        if (order == null) {
            dismissAllowingStateLoss()
            return
        }
        // This is set before the views are filled, so accept and reject always target the order
        // currently shown.
        presenter?.orderId = order.id

        // A rebind must not leave the previous timer running, or two timers would write to tvTime.
        countDownSubscription?.dispose()
        countDownSubscription = null

        view?.findViewById<TextView>(R.id.tvTitle)?.apply {
            text = order.meta?.name ?: ""
        }
        // A missing meta or cancelTime counts as 0 remaining seconds.
        val time = order.meta?.cancelTime ?: 0L
        // Integer division drops partial seconds, e.g. 90500 ms gives 90.
        val second = time / 1000L
        view?.findViewById<TextView>(R.id.tvTime)?.apply {
            text = Router.application().getString(R.string.play_order_cannel_count_down, OrderTimeFormatter.formatExpireTime(second))
        }
        // Ticks once per second; the dialog closes when the remaining time reaches zero
        countDownSubscription = Flowable.intervalRange(1, second, 1, 1, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> {
                    // The remaining time is second minus the emitted value, e.g. with second = 90
                    // a value of 30 shows 60. The dialog closes when the value equals second.
                    if (second - it == 0L) {
                        dismissAllowingStateLoss()
                    } else {
                        view?.findViewById<TextView>(R.id.tvTime)?.apply {
                            text = Router.application().getString(R.string.play_order_cannel_count_down, OrderTimeFormatter.formatExpireTime(second - it))
                        }
                    }
                }, ErrorConsumer)

        view?.findViewById<FrescoThumbnailView>(R.id.ivImage)?.apply {
            loadView(order.icon, AvatarPlaceholder.placeholderRes())
        }

        view?.findViewById<TextView>(R.id.tvTop)?.apply {
            text = order.title
        }

        view?.findViewById<TextView>(R.id.tvBottom)?.apply {
            text = order.desc
        }

    }

}
