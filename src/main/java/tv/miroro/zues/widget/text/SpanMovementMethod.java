/*
 * Movement method for a TextView that lets arrow keys step a selection between the clickable spans
 * in the visible text, and lets centre or enter click the selected span. A touch clicks the span
 * under the finger. When no span step applies, ScrollingMovementMethod handles the key. A shared
 * instance comes from getInstance. A zero-width marker span, set when focus arrives backward,
 * makes the first key step start from the end of the text.
 */
package tv.miroro.zues.widget.text;

import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Description : MovementMethod that scrolls and dispatches
 * clicks to any clickable spans in the text.
 */
public class SpanMovementMethod extends ScrollingMovementMethod {

    private static SpanMovementMethod instance;
    /**
     * Zero-width marker set at offset 0 on backward focus. While it is present, moveToSpan treats
     * a missing selection as sitting at the end of the text.
     */
    private static Object topSpanMarker = new NoCopySpan.Concrete();
    /**
     * When true, a touch up over a span does not click it. Every touch down resets it to false, so
     * it only holds for the rest of the current gesture.
     */
    private boolean suppressClick = false;

    @Override
    public boolean onKeyDown(TextView widget, Spannable buffer, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Only the first press reaches the span click in moveToSpan; key repeats do not.
                if (event.getRepeatCount() == 0) {
                    if (moveToSpan(1, widget, buffer)) {
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(widget, buffer, keyCode, event);
    }

    @Override
    protected boolean up(TextView widget, Spannable buffer) {
        // Up and left both step back to the previous span, while down and right step forward to
        // the next. Scrolling runs only when no span gets selected.
        return moveToSpan(2, widget, buffer) || super.up(widget, buffer);
    }

    @Override
    protected boolean down(TextView widget, Spannable buffer) {
        return moveToSpan(3, widget, buffer) || super.down(widget, buffer);
    }

    @Override
    protected boolean left(TextView widget, Spannable buffer) {
        return moveToSpan(2, widget, buffer) || super.left(widget, buffer);
    }

    @Override
    protected boolean right(TextView widget, Spannable buffer) {
        return moveToSpan(3, widget, buffer) || super.right(widget, buffer);
    }

    /**
     * Direction 1 clicks the selected span, 2 selects the previous span and 3 selects the next.
     * Candidates are only the spans overlapping the lines currently visible.
     */
    private boolean moveToSpan(int direction, TextView widget, Spannable buffer) {
        Layout layout = widget.getLayout();
        int totalPadding = widget.getTotalPaddingTop() + widget.getTotalPaddingBottom();
        int areaTop = widget.getScrollY();
        // The visible band in layout coordinates runs from the scroll offset down by the view
        // height less the vertical padding.
        int areaBot = areaTop + widget.getHeight() - totalPadding;

        int lineTop = layout.getLineForVertical(areaTop);
        int lineBot = layout.getLineForVertical(areaBot);

        int spanBegin = layout.getLineStart(lineTop);
        int spanEnd = layout.getLineEnd(lineBot);

        ClickableSpan[] spans = buffer.getSpans(spanBegin, spanEnd, ClickableSpan.class);

        int selStart = Selection.getSelectionStart(buffer);
        int selEnd = Selection.getSelectionEnd(buffer);

        int beginSelection = Math.min(selStart, selEnd);
        int endSelection = Math.max(selStart, selEnd);
        // With no selection but the marker present, the search starts from the end of the text, so
        // stepping back picks the last visible span.
        if (beginSelection < 0 && buffer.getSpanStart(topSpanMarker) >= 0) {
            endSelection = beginSelection = buffer.length();
        }

        // A selection outside the visible text is pushed to an extreme. For example, a selection
        // at 500 with visible text ending at 300 becomes MAX_VALUE, so stepping back selects the
        // last visible span.
        if (beginSelection > spanEnd) {
            beginSelection = Integer.MAX_VALUE;
            endSelection = Integer.MAX_VALUE;
        }
        if (endSelection < spanBegin) {
            beginSelection = -1;
            endSelection = -1;
        }

        boolean result = false;
        switch (direction) {
            case 1:
                // A click happens only when a non-empty selection covers exactly one clickable
                // span. Overlapping spans or an empty selection do nothing, and this case leaves
                // result false.
                if (beginSelection != endSelection) {
                    ClickableSpan[] selectSpans = buffer.getSpans(beginSelection, endSelection, ClickableSpan.class);
                    if (selectSpans.length == 1) {
                        selectSpans[0].onClick(widget);
                    }
                }
                break;
            case 2:
                int bestBegin = -1, bestEnd = -1;
                for (int i = 0; i < spans.length; i++) {
                    int end = buffer.getSpanEnd(spans[i]);
                    // Picks the latest-ending span among those ending before the selection end, or
                    // among all visible spans when the selection is empty. For example, a
                    // selection of 10-15 with spans ending at 8 and 12 selects the one ending at
                    // 12.
                    if ((end < endSelection || beginSelection == endSelection)
                            && end > bestEnd) {
                        bestBegin = buffer.getSpanStart(spans[i]);
                        bestEnd = end;
                    }
                }
                if (bestBegin >= 0) {
                    // The anchor is set at the span end and the cursor at its start.
                    Selection.setSelection(buffer, bestEnd, bestBegin);
                    result = true;
                }
                break;

            case 3:
                int bestBegin1 = Integer.MAX_VALUE, bestEnd1 = Integer.MAX_VALUE;
                for (int i1 = 0; i1 < spans.length; i1++) {
                    int start = buffer.getSpanStart(spans[i1]);
                    // Mirror of the backward case: picks the earliest span starting after the
                    // selection start. For example, a selection of 10-15 with spans starting at 5
                    // and 20 selects the one at 20.
                    if ((start > beginSelection || beginSelection == endSelection)
                            && start < bestBegin1) {
                        bestBegin1 = start;
                        bestEnd1 = buffer.getSpanEnd(spans[i1]);
                    }
                }
                // bestEnd1 stays MAX_VALUE only when no span qualified.
                if (bestEnd1 < Integer.MAX_VALUE) {
                    Selection.setSelection(buffer, bestBegin1, bestEnd1);
                    result = true;
                }
                break;
        }
        return result;
    }

    @Override
    public boolean onKeyUp(TextView widget, Spannable buffer, int keyCode, KeyEvent event) {
        // Key-up events are never consumed.
        return false;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        boolean result = false;
        if (action == MotionEvent.ACTION_DOWN) {
            suppressClick = false;
        }
        // To map the touch to a text offset, padding is subtracted to get content coordinates and
        // the scroll is added to reach layout coordinates.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // A zero-width query finds spans at that character position. When several overlap, the
            // first match is clicked.
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    if (!suppressClick) {
                        links[0].onClick(widget);
                    }
                }
                // Down and up events over a span both report the event as handled.
                result = true;
            } else {
                // A touch away from any span clears the selection and leaves the event unhandled.
                Selection.removeSelection(buffer);
                buffer.removeSpan(buffer);
            }
        }
        return result;
    }

    public void initialize(TextView widget, Spannable text) {
        // Initialisation clears both the selection and the backward-focus marker.
        Selection.removeSelection(text);
        text.removeSpan(topSpanMarker);
    }

    public void onTakeFocus(TextView view, Spannable text, int dir) {
        Selection.removeSelection(text);
        // Backward focus sets the marker so the first key step begins at the end of the text. Any
        // other direction removes it.
        if ((dir & View.FOCUS_BACKWARD) != 0) {
            text.setSpan(topSpanMarker, 0, 0, Spannable.SPAN_POINT_POINT);
        } else {
            text.removeSpan(topSpanMarker);
        }
    }

    public static MovementMethod getInstance() {
        // Created on the first call, without locking.
        if (instance == null) {
            instance = new SpanMovementMethod();
        }
        return instance;
    }


    /**
     * Takes effect only if called after the gesture's down event, because that event resets the
     * flag.
     */
    public void setSuppressClick(boolean suppressClick) {
        this.suppressClick = suppressClick;
    }

}
