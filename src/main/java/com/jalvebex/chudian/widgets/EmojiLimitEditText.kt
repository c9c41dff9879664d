/*
 * An EditText that can reject emoji input and draw a "length/max" counter in its bottom-right
 * corner. It registers itself as its own TextWatcher. beforeTextChanged saves the text as it was,
 * and afterTextChanged records the new length for onDraw and, when the emoji limit is on, restores
 * the saved text. Touch and scroll overrides stop the parent from intercepting while the field is
 * pressed, and let it intercept again when scrolling reaches the top or the height recorded in
 * onMeasure.
 */
package com.jalvebex.chudian.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import com.jalvebex.chudian.R
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.IntentUtils

class EmojiLimitEditText : AppCompatEditText, TextWatcher {
    private var emojiLimitEnabled: Boolean = false
    private var showTextCount: Boolean = false
    /**
     * Read from android:maxLength in the constructor and -1 when that attribute is absent; onDraw
     * draws no counter while this is zero or negative.
     */
    private var maxLength: Int = -1
    private var textLength: Int = 0
    private var layoutHeight: Int = 0
    /**
     * Text saved in beforeTextChanged so afterTextChanged can restore it when it rejects an edit.
     */
    private var previousText: String? = null

    private var normalColor: Int = Color.BLUE
    private var overLimitColor: Int = Color.RED

    private val textBounds = Rect()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {

        this.addTextChangedListener(this)

        this.maxLength = attrs?.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", -1) ?: -1
        this.normalColor = resources.getColor(R.color.play_coupon_disabled)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        previousText = s.toString()
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        val inputStr = s.toString()
        textLength = inputStr.length

        // Reject emoji input: restore the previous text, or the filtered input if there was none
        if (emojiLimitEnabled && containsEmoji(inputStr)) {
            // For example, typing "a😀" into an empty field leaves no saved text to restore, so the
            // field gets "a" because both surrogate halves of the emoji are stripped.
            if (AppContext.isEmpty(previousText)) {
                previousText = filterEmoji(inputStr)
            }
            // setText runs the watcher callbacks again, so the restored text goes through this
            // check a second time before the cursor moves to the end.
            setText(previousText)
            setSelection(text?.length ?: 0)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val layout = layout
        layoutHeight = layout?.height ?: (totalPaddingTop + 0 + totalPaddingBottom - height)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val handled = super.onTouchEvent(event)
        when (event.action) {
            // Keeps a scrolling parent from taking over drags that start in this field, so the
            // field can scroll its own text.
            MotionEvent.ACTION_DOWN -> getParent().requestDisallowInterceptTouchEvent(true)

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> getParent().requestDisallowInterceptTouchEvent(false)
        }
        return handled
    }

    override fun onScrollChanged(horiz: Int, vert: Int, oldHoriz: Int, oldVert: Int) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert)
        // At the top, or at the height recorded in onMeasure, the parent may intercept again so
        // the outer container can keep scrolling.
        if (vert == layoutHeight || vert == 0) {
            getParent().requestDisallowInterceptTouchEvent(false)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!showTextCount || maxLength <= 0) {
            return
        }
        canvas.save()

        // For example, 5 characters with a maximum of 10 give "5/10" in normalColor, and 10 or
        // more use overLimitColor.
        val txt = textLength.toString() + "/" + maxLength
        val textSize = paint.textSize

        paint.getTextBounds(txt, 0, txt.length, textBounds)
        val newX: Float
        val newY: Float
        if (textLength < maxLength) {
            paint.color = normalColor
        } else {
            paint.color = overLimitColor
        }

        paint.textSize = IntentUtils.dpToPx(context, 12f).toFloat()

        val txtWidth = textBounds.width()
        val txtHeight = textBounds.height()

        // Adding scrollX and scrollY keeps the counter at the visible bottom-right corner while
        // the content scrolls.
        newX = (scrollX + width - paddingRight - txtWidth).toFloat()
        newY = (scrollY + height - txtHeight).toFloat()

        canvas.drawText(txt, newX, newY, paint)
        // The same paint draws the field's own text, so its size is put back after the counter is
        // drawn.
        paint.textSize = textSize

        canvas.restore()
    }

    /**
     * 是否包含emoji字符
     */
    fun containsEmoji(source: String): Boolean {
        val len = source.length
        for (i in 0..len - 1) {
            val codePoint = source.get(i)
            if (!isValidChar(codePoint)) {
                return true
            }
        }
        return false
    }

    /**
     * 过滤emoji字符
     */
    fun filterEmoji(source: String): String {
        val len = source.length
        val sb = StringBuilder()
        for (i in 0..len - 1) {
            val codePoint = source.get(i)
            if (isValidChar(codePoint)) {
                sb.append(codePoint)
            }
        }
        return sb.toString()
    }

    /**
     * Tests one UTF-16 unit, not a whole code point. Surrogates 0xD800–0xDFFF fail, and these
     * encode every character above 0xFFFF, including most emoji. Most control characters and
     * 0xFFFE–0xFFFF also fail.
     */
    private fun isValidChar(codePoint: Char): Boolean {
        return codePoint == 0x0.toChar() || codePoint == 0x9.toChar() || codePoint == 0xA.toChar() || codePoint == 0xD.toChar() || codePoint >= 0x20.toChar() && codePoint <= 0xD7FF.toChar() || codePoint >= 0xE000.toChar() && codePoint <= 0xFFFD.toChar()
    }

    fun enableTextCount() {
        showTextCount = true
    }

    fun setShowTextCount(showTextCount: Boolean) {
        this.showTextCount = showTextCount
    }

    fun enableEmojiLimit() {
        emojiLimitEnabled = true
    }

    /**
     * A position past the end of the current text is dropped instead of being passed to super.
     */
    override fun setSelection(start: Int) {
        val len = text?.length ?: 0
        if (start <= len) {
            super.setSelection(start)
        }
    }

    override fun setSelection(start: Int, stop: Int) {
        val len = text?.length ?: 0
        if (start <= len && stop <= len) {
            super.setSelection(start, stop)
        }
    }

    fun getMaxLenth(): Int {
        return maxLength
    }
}
