/*
 * Renders one skill product: cover image, game name, price with unit, order count, description and
 * an optional voice clip. `bindData` stores the product and listener, then fills every view from
 * the product; each field read goes through a safe call, so a null product leaves the text and
 * image views without content and hides the voice view. Taps on the cover or on the multi-image
 * icon send the tapped view and the stored product to the ItemClickListener. `stopPlay` forwards
 * to the VoiceView, so whoever holds this view can stop its audio.
 */
package com.jalvebex.chudian.widgets.userspace

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.jalvebex.chudian.R
import com.jalvebex.chudian.common.widget.AvatarPlaceholder

import tv.miroro.basis.router.Router
import tv.miroro.play.data.bean.ProductBean
import tv.miroro.play.ui.playlist2.ItemClickListener
import tv.miroro.zues.utils.NumberFormatter
import tv.miroro.zues.widget.fresco.FrescoSizes
import tv.miroro.zues.widget.fresco.FrescoThumbnailView

/**
 * @description 我的空间技能item
 */
class UserSkillView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Kept from bindData so that clicks can report which product was tapped.
     */
    private var product: ProductBean? = null
    private var clickListener: ItemClickListener<ProductBean>? = null
    private var container: FrameLayout? = null
    private var coverView: FrescoThumbnailView? = null
    private var multiImageIcon: ImageView? = null
    private var gameNameView: TextView? = null
    private var priceView: TextView? = null
    private var orderCountView: TextView? = null
    private var descView: TextView? = null
    private var voiceView: VoiceView? = null

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.main_userspace_skill_item, this, true)
        container = root.findViewById(R.id.llImage)
        coverView = root.findViewById(R.id.ivPlayImage)
        multiImageIcon = root.findViewById(R.id.ivMutiImage)
        gameNameView = root.findViewById(R.id.tvTitle)
        priceView = root.findViewById(R.id.tvPrice)
        orderCountView = root.findViewById(R.id.tvOrderCount)
        descView = root.findViewById(R.id.tvskillDesc)
        voiceView = root.findViewById(R.id.skillVoiceView)
        coverView?.setOnClickListener(this)
        multiImageIcon?.setOnClickListener(this)
    }

    fun bindData(product: ProductBean?, listener: ItemClickListener<ProductBean>?) {
        this@UserSkillView.product = product
        clickListener = listener
        // The image is requested at half the default Fresco size in both width and height.
        coverView?.loadView(product?.cover, AvatarPlaceholder.placeholderRes(), FrescoSizes.FrescoDefaults.DEFAULT_SIZE / 2, FrescoSizes.FrescoDefaults.DEFAULT_SIZE / 2)
        // Shown for every product, whatever its content.
        multiImageIcon?.visibility = View.VISIBLE
        gameNameView?.text = product?.gameName
        // Price and order count are turned into strings and passed through NumberFormatter before
        // being placed into the format resources; the price is paired with the product's unit.
        priceView?.text = Router.application().getString(R.string.main_userspace_price, NumberFormatter.format(product?.price?.toString()), product?.unit)
        orderCountView?.text = Router.application().getString(R.string.main_userspace_order_count, NumberFormatter.format(product?.orderCount?.toString()))
        descView?.text = product?.desc
        // A null product or a null or empty voice value hides the voice view.
        if (!product?.voice.isNullOrEmpty()) {
            voiceView?.visibility = View.VISIBLE
            // voiceLength is truncated to Int; a missing length becomes 0.
            voiceView?.setUpView(product?.voice, product?.voiceLength?.toInt() ?: 0)
        } else {
            voiceView?.visibility = View.GONE
        }
    }

    fun stopPlay() {
        voiceView?.stopPlay()
    }

    override fun onClick(v: View?) {
        // The product can be null if bindData was given null.
        clickListener?.onItemClick(v, product)
    }
}
