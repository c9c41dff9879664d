/*
 * A mutable record of an id, a state and content, all nullable strings.
 */
package com.jalvebex.chudian.bean

data class Reply(var id:String?,var state:String?,var content:String?)
