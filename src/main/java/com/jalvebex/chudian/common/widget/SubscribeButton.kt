/*
 * Compound view that inflates cdc_view_sucribe into itself and shows the tvSubscribe label in one
 * of two states. Every constructor chains to the three-argument one, which inflates the layout and
 * starts in the SUBSCRIBE state.
 */
package com.jalvebex.chudian.common.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.chudian.common.R

class SubscribeButton : LinearLayout {
	var tvSubscribe: TextView? = null

	constructor(context: Context) : this(context, null)

	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		initView(context)
	}

	fun initView(context: Context) {
		tvSubscribe = LayoutInflater.from(context)
				.inflate(R.layout.cdc_view_sucribe, this, true)
				.findViewById(R.id.tvSubscribe)
		showType(SUBSCRIBE)
	}

	/**
	 * SUBSCRIBE shows the plus icon with an orange label, and SUBSCRIBED removes the icon and
	 * greys the text. Any other type leaves the view unchanged.
	 */
	fun showType(type: Int) {
		if (type == SUBSCRIBE) {
			tvSubscribe?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cdc_ic_subs_plus, 0, 0, 0)
			tvSubscribe?.setText(context?.getString(R.string.cdc_str_subscribe))
			tvSubscribe?.setTextColor(Color.parseColor("#FF9B00"))
		} else if (type == SUBSCRIBED) {
			tvSubscribe?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
			tvSubscribe?.setText(context?.getString(R.string.cdc_str_subscribed))
			tvSubscribe?.setTextColor(Color.parseColor("#BFBFBF"))
		}
	}

	companion object {
		val SUBSCRIBE = 0
		var SUBSCRIBED = 1
			private set
	}
}
