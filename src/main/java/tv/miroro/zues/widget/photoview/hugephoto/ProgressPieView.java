/*
 * Draws, in order, a full background disc, a pie slice sweeping the share progress / max of 360
 * degrees, an optional ring and an optional percentage. Defaults set in the constructor are
 * overridden by the view's styled attributes, and the paints are then configured once. setMax and
 * setProgress only change the numbers and invalidate. onDraw derives every shape from them.
 */
package tv.miroro.zues.widget.photoview.hugephoto;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import tv.miroro.zues.R;

/**
 * A round progress indicator: a pie slice grows from the start angle as progress goes to max,
 * inside an optional stroke, with the percentage as text when ppvShowText is set.
 */
public class ProgressPieView extends View {

    private int max = 100;
    private int progress;
    /**
     * Canvas angles run clockwise from the 3 o'clock position, so -90 starts the slice at 12
     * o'clock.
     */
    private int startAngle = -90;
    private boolean inverted;
    private boolean counterclockwise;
    private boolean showStroke = true;
    private boolean showText;
    private float strokeWidth;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF innerRect = new RectF();

    public ProgressPieView(Context context) {
        this(context, null);
    }

    public ProgressPieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressPieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        // Default ring width of 3 dp, in pixels.
        strokeWidth = 3 * density;
        int backgroundColor = 0x66000000;
        int progressColor = 0xCCFFFFFF;
        int strokeColor = 0xCCFFFFFF;
        int textColor = 0xFFFFFFFF;
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());

        // Each attribute falls back to the default set just above; the array is recycled once it
        // has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressPieView, defStyle, 0);
        max = a.getInteger(R.styleable.ProgressPieView_ppvMax, max);
        progress = a.getInteger(R.styleable.ProgressPieView_ppvProgress, progress);
        startAngle = a.getInt(R.styleable.ProgressPieView_ppvStartAngle, startAngle);
        inverted = a.getBoolean(R.styleable.ProgressPieView_ppvInverted, inverted);
        counterclockwise = a.getBoolean(R.styleable.ProgressPieView_ppvCounterclockwise, counterclockwise);
        strokeWidth = a.getDimension(R.styleable.ProgressPieView_ppvStrokeWidth, strokeWidth);
        backgroundColor = a.getColor(R.styleable.ProgressPieView_ppvBackgroundColor, backgroundColor);
        progressColor = a.getColor(R.styleable.ProgressPieView_ppvProgressColor, progressColor);
        strokeColor = a.getColor(R.styleable.ProgressPieView_ppvStrokeColor, strokeColor);
        showStroke = a.getBoolean(R.styleable.ProgressPieView_ppvShowStroke, showStroke);
        showText = a.getBoolean(R.styleable.ProgressPieView_ppvShowText, showText);
        textColor = a.getColor(R.styleable.ProgressPieView_android_textColor, textColor);
        textSize = a.getDimension(R.styleable.ProgressPieView_android_textSize, textSize);
        a.recycle();

        backgroundPaint.setColor(backgroundColor);
        progressPaint.setColor(progressColor);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // max is a divisor in onDraw, so zero or negative values are rejected.
        if (max <= 0) {
            throw new IllegalArgumentException("Max (" + max + ") must be > 0");
        }
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** Progress between 0 and max; values outside are clamped. */
    public void setProgress(int progress) {
        // Example: with max 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = strokeWidth / 2f;
        // The oval is inset by half the stroke width, so the ring drawn on it stays inside the
        // view.
        innerRect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(innerRect, 0, 360, true, backgroundPaint);
        // Example: progress 25 of 100 gives 90 degrees. Inverted gives -270, which covers the
        // unfinished part, going the other way from the start angle. Counterclockwise then flips
        // the sign, giving -90 or 270.
        float sweep = 360f * progress / max;
        if (inverted) {
            sweep = sweep - 360f;
        }
        if (counterclockwise) {
            sweep = -sweep;
        }
        // useCenter true closes the arc through the centre, making a slice rather than a band.
        canvas.drawArc(innerRect, startAngle, sweep, true, progressPaint);
        if (showStroke) {
            canvas.drawOval(innerRect, strokePaint);
        }
        if (showText) {
            // ascent is negative: with ascent -30 and descent 8 the baseline is centerY + 11,
            // which centres the glyphs vertically.
            float y = innerRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            // Integer percentage, truncated: progress 37 of max 200 shows 3700 / 200 = 18%.
            canvas.drawText(progress * 100 / max + "%", innerRect.centerX(), y, textPaint);
        }
    }
}
