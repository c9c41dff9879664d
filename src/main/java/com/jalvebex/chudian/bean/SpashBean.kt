/*
 * Holds display settings; defaults are zero duration, canSkip false and an empty, non-null
 * imageUrl.
 */
package com.jalvebex.chudian.bean

data class SpashBean(val duration:Int=0,val canSkip:Boolean=false,val imageUrl:String?="")
