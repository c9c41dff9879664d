/*
 * Touch listener that reports every touch event as handled, so it never passes on.
 */
package tv.miroro.play.ui.im

import android.view.MotionEvent
import android.view.View

internal object ConsumeTouchListener : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return true
    }
}
