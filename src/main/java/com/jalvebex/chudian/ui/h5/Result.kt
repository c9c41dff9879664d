/*
 * Holds the code, message and data of one bridge reply; the no-argument constructor leaves code 0,
 * message empty and data null.
 */
package com.jalvebex.chudian.ui.h5

/**
 * The reply a JS bridge handler sends back to the page, as JSON: {code, message, data}.
 */
class Result() {
    var code: Int = 0
    var message: String? = ""
    var data: Any? = null

    constructor(code: Int, message: String, data: Any) : this() {
        this.code = code
        this.message = message
        this.data = data
    }
}
