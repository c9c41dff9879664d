/*
 * Inflating its own layout in init gives every instance a progress bar, an image and a text;
 * showView picks which of them are visible from the state, and the stored state later decides what
 * a tap does. States are the StatusMapper constants: LOADING shows only the spinner, CONTENT hides
 * the whole view, and any other value shows image and text. Both listeners are optional and are
 * read only at tap time.
 */
package com.jalvebex.chudian.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.chudian.common.R

/**
 * The state page shown in place of a list: loading (1), gone with content (2), or an error/empty
 * page (3 network error, 4 server error, 5 sign-in needed, 6 nothing to show) with an image, a
 * text and a tap to reload (or to sign in on 5).
 */
class EmptyLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    private val progress: ProgressBar
    private val image: ImageView
    private val text: TextView
    private var reloadListener: View.OnClickListener? = null
    private var loginListener: View.OnClickListener? = null
    /**
     * Last state passed to showView; it is 0 until the first call, so taps do nothing before then.
     */
    private var state = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.cdc_view_empty_loading, this, true)
        progress = findViewById(R.id.cdc_empty_progress)
        image = findViewById(R.id.cdc_empty_image)
        text = findViewById(R.id.cdc_empty_text)
        // A tap in state 5 with a login listener signs in; otherwise any state from 3 up reloads
        // through the reload listener if one is set, including 5 without a login listener and 6.
        // Loading (1) and content (2) ignore taps.
        setOnClickListener { v ->
            if (state == StatusMapper.NEED_LOGIN && loginListener != null) {
                loginListener?.onClick(v)
            } else if (state >= StatusMapper.NETWORK_ERROR) {
                reloadListener?.onClick(v)
            }
        }
    }

    fun setReloadListener(listener: View.OnClickListener?) {
        reloadListener = listener
    }

    fun setLoginListener(listener: View.OnClickListener?) {
        loginListener = listener
    }

    /**
     * Uses the state's own text and picture, e.g. showView(3) shows the network-error text with
     * the error picture.
     */
    fun showView(state: Int) {
        showView(state, textRes(state), getImageRes(state))
    }

    /** Shows the state with the given text and image (0 keeps the state's own). */
    fun showView(state: Int, textRes: Int, imageRes: Int) {
        this.state = state
        if (state == StatusMapper.CONTENT) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        val loading = state == StatusMapper.LOADING
        progress.visibility = if (loading) View.VISIBLE else View.GONE
        image.visibility = if (loading) View.GONE else View.VISIBLE
        text.visibility = if (loading) View.GONE else View.VISIBLE
        if (!loading) {
            // A zero override falls back to the state's defaults; the image always gets a resource
            // because getImageRes has no zero branch, while a state with no text of its own, such
            // as 7, clears the text.
            image.setImageResource(if (imageRes != 0) imageRes else getImageRes(state))
            val res = if (textRes != 0) textRes else textRes(state)
            if (res != 0) text.setText(res) else text.text = ""
        }
    }

    private fun textRes(state: Int): Int = when (state) {
        StatusMapper.NETWORK_ERROR -> R.string.cdc_empty_network_error
        StatusMapper.SERVER_ERROR -> R.string.cdc_http_error_toast
        StatusMapper.NEED_LOGIN -> R.string.cdc_empty_need_login
        StatusMapper.EMPTY -> R.string.cdc_empty_nothing
        else -> 0
    }

    companion object {
        /** The picture of a state page. */
        @JvmStatic
        fun getImageRes(state: Int): Int = when (state) {
            StatusMapper.NETWORK_ERROR, StatusMapper.SERVER_ERROR -> R.drawable.cdc_empty_error
            else -> R.drawable.cdc_empty_nothing
        }
    }
}
