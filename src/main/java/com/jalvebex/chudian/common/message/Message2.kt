/*
 * Immutable pairing of an integer code with an optional payload.
 */
package com.jalvebex.chudian.common.message

class Message2(val what: Int, val obj: Any?) {
    /**
     * An empty companion lets extension functions hang off Message2.
     */
    companion object
}
