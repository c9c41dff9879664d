/*
 * Callers can expect onStart first, then either onSuccess, whose result may be null, or onFailure.
 */
package com.jalvebex.chudian.common.service

/**
 * The answer of an app request: onStart, then onSuccess with the result or onFailure.
 */
interface Callback<T> {
    fun onStart()

    fun onSuccess(t: T?)

    fun onFailure(code: Int, message: String?, error: Throwable?)
}
