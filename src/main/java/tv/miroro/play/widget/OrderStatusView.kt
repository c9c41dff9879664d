/*
 * Draws a horizontal four-step order progress bar: a numbered circle per step, lines joining the
 * circles, and each step's status text underneath. The four steps are fixed in init from string
 * resources. onMeasure sizes the height from the circle diameter, a 4dp gap and the text height.
 * onLayout then measures the first status text and derives the spacing and baselines that onDraw
 * relies on, so drawing depends on layout having run. setSelectedPositon picks the current step
 * and redraws, coloring earlier steps as done and later ones as pending.
 */
package tv.miroro.play.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.jalvebex.chudian.common.ResourceHelper
import tv.miroro.play.R

class OrderStatusView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val inactiveColor = Color.parseColor("#DBDBDB")
    private val activeColor = Color.parseColor("#FF9B00")
    private val circleRadius = ResourceHelper.dpToPx(10f).toFloat()

    private val futureTextColor = Color.parseColor("#BFBFBF")
    private val currentTextColor = Color.parseColor("#666666")
    private val textSize = ResourceHelper.spToPx(12f)
    private var textWidth = 0
    private var textHeight = 0
    private var itemSpacing = 0
    private var stepWidth = 0
    private var labelBaseline = 0f
    private var statusTextBaseline = 0f
    private var selectedPosition = 0

    private val circlePaint = Paint()
    private val linePaint = Paint()
    private val statusTextPaint = Paint()
    private val labelPaint = Paint()

    private val statuses = mutableListOf<OrderStatusItem>()

    private val textBounds = Rect()


    init {
        circlePaint.style = Paint.Style.FILL_AND_STROKE
        circlePaint.isAntiAlias = true
        linePaint.isAntiAlias = true
        linePaint.strokeWidth = ResourceHelper.dpToPx(1f).toFloat()
        statusTextPaint.isAntiAlias = true
        statusTextPaint.textSize = textSize

        labelPaint.textSize = ResourceHelper.spToPx(12f)
        labelPaint.color = ResourceHelper.getColor(R.color.play_white)
        labelPaint.textAlign = Paint.Align.CENTER

        statuses.add(OrderStatusItem("1", ResourceHelper.getString2(R.string.play_order_status_1)))
        statuses.add(OrderStatusItem("2", ResourceHelper.getString2(R.string.play_order_status_2)))
        statuses.add(OrderStatusItem("3", ResourceHelper.getString2(R.string.play_order_status_3)))
        statuses.add(OrderStatusItem("4", ResourceHelper.getString2(R.string.play_order_status_4)))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Height is paddingTop + circle diameter + 4dp gap + first status text height +
        // paddingBottom; the width is taken from the spec whatever its mode.
        val height = (paddingTop + 2 * circleRadius + ResourceHelper.dpToPx(4f) + measureTextHeight(statuses[0].text) + paddingBottom).toInt()
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        statusTextPaint.getTextBounds(statuses[0].text, 0, statuses[0].text.length, textBounds)
        textWidth = textBounds.width()
        textHeight = textBounds.height()
        // Spacing between circle centers divides the width left after padding and one text width
        // among the three gaps. For example, width 400 with no padding and textWidth 60 gives
        // (400-60)/3 = 113.
        itemSpacing = (width - paddingLeft - paddingRight - textWidth) / (statuses.size - 1)
        stepWidth = (width - paddingLeft - paddingRight - textWidth) / (statuses.size - 1)

        val statusFm = statusTextPaint.fontMetrics
        // bottom - (bottom-top)/2 is the midpoint of top and bottom, so subtracting it puts the
        // text's vertical center at the given Y. labelBaseline uses the same step to center the
        // step numbers on the circle center.
        statusTextBaseline = paddingTop + 2 * circleRadius + ResourceHelper.dpToPx(4f) + (textHeight) / 2 - (statusFm.bottom - (statusFm.bottom - statusFm.top) / 2)

        val labelFM = labelPaint.fontMetrics
        labelBaseline = paddingTop + circleRadius - (labelFM.bottom - (labelFM.bottom - labelFM.top) / 2)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawCircles(canvas)

        drawLabels(canvas)
    }

    fun setSelectedPositon(position: Int) {
        selectedPosition = position
        invalidate()
    }

    private fun drawCircles(canvas: Canvas) {
        for (i: Int in 0 until statuses.size) {
            // Steps before the selection get an orange circle and an orange outgoing line. The
            // selected step gets an orange circle but a grey line to the next step, and later
            // steps are all grey.
            if (i < selectedPosition) {
                circlePaint.color = activeColor
                linePaint.color = activeColor
            } else if (i == selectedPosition) {
                circlePaint.color = activeColor
                linePaint.color = inactiveColor
            } else {
                circlePaint.color = inactiveColor
                linePaint.color = inactiveColor
            }

            // Each circle is centered half a text width in from the left padding, so with the
            // numbers above the centers land at 30, 143, 256 and 369.
            val x = paddingLeft + textWidth / 2 + itemSpacing * i
            val y = paddingTop + circleRadius
            canvas.drawCircle(x.toFloat(), y, circleRadius, circlePaint)
            if (i != statuses.size - 1) {
                // The end point simplifies to x + itemSpacing - circleRadius, so the line runs
                // from this circle's right edge to the next circle's left edge; the last step
                // draws no line.
                canvas.drawLine(x + circleRadius, y, x + itemSpacing - circleRadius * 2 + circleRadius, y, linePaint)
            }

            canvas.drawText(statuses[i].id, x.toFloat(), labelBaseline, labelPaint)
        }
    }

    private fun drawLabels(canvas: Canvas) {
        val paint = statusTextPaint
        val fontMetrics = paint.fontMetrics
        // This is the same arithmetic as statusTextBaseline; textHeight / 2 is integer division.
        val centerY = paddingTop + 2 * circleRadius + ResourceHelper.dpToPx(4f) + (textHeight) / 2 - fontMetrics.top / 2 - fontMetrics.bottom / 2
        for (i in 0 until statuses.size) {
            // Status texts start at x = stepWidth * i with the paint's default left alignment, and
            // paddingLeft is not added.
            val x = (stepWidth) * i
            if (i <= selectedPosition) {
                paint.color = currentTextColor
            } else {
                paint.color = futureTextColor
            }
            canvas.drawText(statuses[i].text, x.toFloat(), centerY, paint)
        }
    }

    private fun measureTextHeight(text: String): Int {
        statusTextPaint.getTextBounds(text, 0, text.length, textBounds)
        return textBounds.height()
    }

    class OrderStatusItem(val id: String, val text: String)
}
