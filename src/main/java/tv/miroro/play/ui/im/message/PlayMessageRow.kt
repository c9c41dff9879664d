/*
 * Shows an order message as a card in the chat, using the sent or the received layout. initView
 * inflates that layout, binds the base row's time, avatar and name views and this row's three
 * order views, and sets the tap handler once. setupCustomView fills the order views from the row's
 * current message. The tap handler reads the order from mMessage when the tap happens, not when
 * the row is set up, so it always opens whatever order is bound to the row at that moment.
 */
package tv.miroro.play.ui.im.message

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jalvebex.chudian.common.service.MineRouteService
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import tv.miroro.athena.model.body.OrderBody
import tv.miroro.basis.router.Router
import tv.miroro.im.core.widget.message.BaseMessageRow
import tv.miroro.play.R
import tv.miroro.zues.widget.fresco.FrescoSizes
import tv.miroro.zues.widget.fresco.FrescoThumbnailView

/**
 * An order card in the chat (message type 6, OrderBody): icon, title and description of the
 * order; tapping it opens the order. rowType is BaseMessageRow.TYPE_PLAY_SENT or TYPE_PLAY_RECEIVE.
 */
class PlayMessageRow(context: Context, rowType: Int) : BaseMessageRow(context, rowType) {

    // Filled by initView, which the base constructor calls before this class's initializers run,
    // so they carry no initializer of their own.
    private lateinit var orderIcon: FrescoThumbnailView
    private lateinit var orderTitle: TextView
    private lateinit var orderDesc: TextView

    override fun initView(layoutId: Int) {
        // Only TYPE_PLAY_SENT picks the outgoing layout; every other value falls through to the
        // incoming one.
        val layout = if (layoutId == TYPE_PLAY_SENT) R.layout.play_item_message_order_to else R.layout.play_item_message_order_from
        LayoutInflater.from(mContext).inflate(layout, this, true)
        mTime = findViewById(R.id.tvTime)
        mAvatar = findViewById(R.id.ftvAvatar)
        mNickName = findViewById(R.id.tvName)
        orderIcon = findViewById(R.id.ivImage)
        orderTitle = findViewById(R.id.tvTitle)
        orderDesc = findViewById(R.id.tvDesc)
        findViewById<View>(R.id.llContent).setOnClickListener {
            val order = (mMessage?.mMessageBody as? OrderBody)?.orderInfo
            if (order != null) {
                // If no MineRouteService is registered, the router returns null and the tap does
                // nothing.
                Router.getInstance().get(MineRouteService::class.java)?.openOrderDetail(mContext, order.id)
            }
        }
    }

    override fun setupCustomView() {
        // A message whose body is not an OrderBody, or that has no orderInfo, returns early and
        // leaves the views showing what they held before.
        val order = (mMessage?.mMessageBody as? OrderBody)?.orderInfo ?: return
        // The icon is requested square at the default thumbnail size, with the cover placeholder
        // shown while it loads or when it is missing.
        orderIcon.loadView(order.icon, AvatarPlaceholder.coverPlaceholder(), FrescoSizes.FrescoDefaults.THUMB_SIZE, FrescoSizes.FrescoDefaults.THUMB_SIZE)
        orderTitle.text = order.title
        orderDesc.text = order.desc
    }
}
