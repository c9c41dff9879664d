/*
 * Draws five centred bars whose heights depend on the last scale passed to setScale; each call
 * redraws the view. The even-indexed and odd-indexed bars use opposite values of the scale.
 */
package tv.miroro.play.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** Voice "wave" bars whose heights follow the scale set while a clip plays (0..1). */
class VoicePlayAnimView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : View(context, attrs, defStyle) {

    private var scale: Float = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFD100.toInt() }
    private val shape = floatArrayOf(0.4f, 0.7f, 1f, 0.7f, 0.4f)

    fun setScale(scale: Float) {
        this.scale = scale
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The width is cut into ten equal slots, two per bar; each bar fills one slot with half a
        // slot of space on either side.
        val barWidth = width / (shape.size * 2f)
        for (i in shape.indices) {
            // Neighbouring bars move in opposite phase so the row looks like a wave.
            val s = if (i % 2 == 0) scale else 1f - scale
            // A bar's height ranges from 30% to 100% of its shape height. With a view 100 px high
            // and scale 0, the middle bar is 30 px and its neighbours are 70 px.
            val h = height * shape[i] * (0.3f + 0.7f * s)
            val left = barWidth * (2 * i + 0.5f)
            canvas.drawRect(left, (height - h) / 2, left + barWidth, (height + h) / 2, paint)
        }
    }
}
