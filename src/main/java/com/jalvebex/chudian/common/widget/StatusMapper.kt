/*
 * toPageStatus is pure and total: every Int maps to some page state.
 */
package com.jalvebex.chudian.common.widget

/**
 * Maps an answer code to the page state EmptyLoadingView shows: 1 loading, 2 content,
 * 3 network error, 4 server error, 5 sign-in needed, 6 nothing to show. Codes that already are a
 * page state (1..8) are kept.
 */
object StatusMapper {
    const val LOADING = 1
    const val CONTENT = 2
    const val NETWORK_ERROR = 3
    const val SERVER_ERROR = 4
    const val NEED_LOGIN = 5
    const val EMPTY = 6

    /**
     * Examples: 6 stays 6, -1 becomes 3, 5700 becomes 5 and 500 becomes 4. Values 7 and 8 also
     * pass through unchanged, although no constant names them.
     */
    fun toPageStatus(code: Int): Int {
        return when (code) {
            in 1..8 -> code
            -1 -> NETWORK_ERROR
            401, 5700 -> NEED_LOGIN
            else -> SERVER_ERROR
        }
    }
}
