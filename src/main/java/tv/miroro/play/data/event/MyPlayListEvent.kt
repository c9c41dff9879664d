/*
 * Carries an event code and a payload, and position defaults to -1 when omitted.
 */
package tv.miroro.play.data.event

class MyPlayListEvent(val what: Int, val objects: Any?, val position: Int = -1) {

    companion object {
        const val EVENT_FIX_PRICE = 0     //修改价格
        const val EVENT_APPLY_SUCCESS = 1     //报名成功
    }

}
