/*
 * Draws a faint full ring as the track, then a coloured arc on top whose sweep is proportional to
 * progress. Setting progress clamps the value and redraws the view.
 */
package tv.miroro.play.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring that fills clockwise with progress (0..max, max 100). */
class RoundProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : View(context, attrs, defStyle) {

    var max: Int = 100

    var progress: Int = 0
        set(value) {
            // Out-of-range values are clamped, not rejected; with max 100, setting 150 stores 100
            // and setting -5 stores 0.
            field = value.coerceIn(0, max)
            invalidate()
        }

    private val density = context.resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
    }
    private val oval = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = paint.strokeWidth / 2
        // The oval is inset by half the stroke width so the stroke is not clipped at the view's
        // edges.
        oval.set(half, half, width - half, height - half)
        paint.color = 0x33FFFFFF
        canvas.drawArc(oval, 0f, 360f, false, paint)
        paint.color = 0xFFFFD100.toInt()
        // The arc starts at -90°, the top of the ring. Progress 30 of 100 sweeps 108° clockwise.
        canvas.drawArc(oval, -90f, 360f * progress / max, false, paint)
    }
}
