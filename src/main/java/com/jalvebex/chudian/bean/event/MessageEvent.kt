/*
 * Wraps an integer code with an optional payload; the companion constants supply the codes.
 */
package com.jalvebex.chudian.bean.event

class MessageEvent(val what: Int, val obj: Any?) {

    companion object{
        const val UPDATE_AVATAR = 1
        const val UPDATE_NICKNAME = 2
        const val UPDATE_GENDER = 3
        const val UPDATE_BIRTHDAY = 4
        const val UPDATE_SIGNATURE = 5

        /**
         * Codes run in one sequence across groups, so each value stays distinct.
         */
        const val START_PLAY_VOICE = 6
        const val POST_DYNAMICS = 7
        const val START_PLAY_VIDEO = 8
        const val DELETE_DYNAMICS = 9

        const val LOCATION_SUCCESS = 10
    }
}
