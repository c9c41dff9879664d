/*
 * Splits a count of seconds into whole minutes and leftover seconds (125 gives 2 and 5) for the
 * expired-order format string.
 */
package tv.miroro.play.api

import tv.miroro.basis.router.Router
import tv.miroro.play.R

object OrderTimeFormatter {

    fun formatExpireTime(expireTime: Long): String {
        val min = expireTime.div(60)
        val second = expireTime.rem(60)
        return Router.application().getString(R.string.play_order_expired_format, min, second)
    }
}
