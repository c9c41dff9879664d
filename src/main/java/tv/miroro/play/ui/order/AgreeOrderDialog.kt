/*
 * Shows the order carried by a chat message in a dialog and lets the user accept or refuse it.
 * newInstance puts the message into the arguments. onViewCreated wires the buttons, attaches the
 * presenter, registers on RxBus and binds the order. bindOrder hands the order's id and object to
 * the presenter; accepting calls presenter.agree, whose reply comes back through onOperateResult.
 * Registration and the presenter link are undone in onDestroyView.
 */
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
import com.jalvebex.chudian.common.base.BaseDialogFragment
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import tv.miroro.athena.model.body.OrderBody
import tv.miroro.athena.model.message.ChatMessage
import tv.miroro.athena.model.payload.Payload
import tv.miroro.basis.router.Router
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.im.client.order.OrderInfo
import tv.miroro.play.R
import tv.miroro.play.data.event.Event
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.fresco.FrescoThumbnailView

class AgreeOrderDialog : BaseDialogFragment(), View.OnClickListener {

    /**
     * Created in onCreate, given this dialog in onViewCreated and cleared in onDestroyView, so it
     * only calls back while a view exists.
     */
    private var presenter: AgreeOrderPresenter? = null

    /**
     * Set only by bindOrder; while it is null, markCanceled does nothing.
     */
    private var orderInfo: OrderInfo? = null

    companion object {

        fun newInstance(it: ChatMessage): AgreeOrderDialog {
            val h = AgreeOrderDialog()
            val bundle = Bundle()
            // Stored as Serializable under "msg", the key loadMessage reads back.
            bundle.putSerializable("msg", it)
            h.arguments = bundle
            return h
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter = AgreeOrderPresenter()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Touching outside does not close the dialog, so it closes only through the buttons, a
        // result or a bus event.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_dialog_order_agree, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view!!.findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvRefuse).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvAccept).setOnClickListener(this)
        presenter?.setValue(this)
        // Paired with RxBus.unregister in onDestroyView, so bus events reach this dialog only
        // while its view exists.
        RxBus.register(this)
        loadMessage()
    }

    private fun loadMessage() {
        // The safe cast yields null for a missing or non-ChatMessage argument, and the dialog then
        // closes.
        val it = arguments?.getSerializable("msg") as? ChatMessage
        if (it == null) {
            dismissAllowingStateLoss()
        } else {
            bindOrder(it)
        }
    }

    override fun onStart() {
        super.onStart()
        resizeDialog(ResourceHelper.dpToPx(300f), ResourceHelper.dpToPx(186f), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroyView() {
        // Unregistering before super.onDestroyView means no bus event arrives after the view is
        // torn down.
        RxBus.unregister(this)
        presenter?.clearValue()
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> dismissAllowingStateLoss()

            R.id.tvRefuse -> {
                // Refusing sends no request; it only changes local state and posts on the bus.
                markCanceled()

                dismissAllowingStateLoss()
            }

            // The dialog stays open until onOperateResult reports the outcome.
            R.id.tvAccept -> presenter?.agree()
        }
    }

    @Subscribe
    fun onEvent(event: Event) {
        // While isDialogShowing is true, every event is ignored.
        if (isDialogShowing) {
            return
        }
        when (event.what) {
            2 -> {
                // An event 2 whose obj is not a ChatMessage is dropped.
                val msg = event.obj as? ChatMessage ?: return
                bindOrder(msg)
            }
            4 -> {
                dismissAllowingStateLoss()
            }
        }
    }

    // Updates the local order state and notifies listeners
    private fun markCanceled() {
        orderInfo?.let {
            it.state = -1000
            RxBus.post(Payload(14, null))
        }
    }

    /**
     * A success toasts and closes. On failure, code 5201 replaces the reason with the expired
     * string and closes. Any other code, such as -1 from a reply without data, keeps the dialog
     * open and shows the reason, with the generic failure string as the default.
     */
    fun onOperateResult(success: Boolean, code: Int, msg: String?) {
        if (success) {
            ToastUtils.showToast(R.string.play_operation_success)
            dismissAllowingStateLoss()
        } else {
            var str = msg
            if (code == 5201) {
                str = ResourceHelper.getString2(R.string.play_order_agree_start_now_expired)
                dismissAllowingStateLoss()
            }
            ToastUtils.showToast(ResourceHelper.getStringOrDefault(str, R.string.play_operation_failure))
        }
    }

    /**
     * The message, its OrderBody and that body's OrderInfo must all be present, or the dialog
     * closes. The presenter gets both the id, which is sent to the server, and the object, which
     * it updates after success.
     */
    private fun bindOrder(msg: ChatMessage?) {
        if (msg == null) {
            dismissAllowingStateLoss()
            return
        }
        val op = msg.mMessageBody as? OrderBody
        if (op == null) {
            dismissAllowingStateLoss()
            return
        }
        val order = op.orderInfo
        if (order == null) {
            dismissAllowingStateLoss()
            return
        }
        orderInfo = order
        presenter?.orderId = order.id
        presenter?.orderInfo = order

        view?.findViewById<TextView>(R.id.tvTitle)?.apply {
            // The title is formatted with the sender's name, which is null when mFrom is null.
            text = Router.application().getString(R.string.play_order_agree_title, msg.mFrom?.mName)
        }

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
