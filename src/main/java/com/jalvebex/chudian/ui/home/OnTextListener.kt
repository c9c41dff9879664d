/*
 * Callback contract that delivers a single, possibly null, text value.
 */
package com.jalvebex.chudian.ui.home

interface OnTextListener {
    fun onText(text: String?)
}
