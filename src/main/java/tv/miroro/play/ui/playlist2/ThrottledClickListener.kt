/*
 * Forwards a click to the wrapped listener only when more than 500 ms of uptime have passed since
 * the last forwarded click; other clicks are dropped.
 */
package tv.miroro.play.ui.playlist2

import android.os.SystemClock
import android.view.View

class ThrottledClickListener<T>(private val listener: ItemClickListener<T>?) : ItemClickListener<T> {
    private var lastClickTime = 0L
    override fun onItemClick(view: View?, item: T?) {
        val now = SystemClock.uptimeMillis()
        if (now - lastClickTime > 500) {
            lastClickTime = now
            listener?.onItemClick(view, item)
        }
    }

    companion object {

    }

}
