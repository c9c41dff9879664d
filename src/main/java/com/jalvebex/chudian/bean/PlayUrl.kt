/*
 * Describes playback for one fid with a duration, an expiry time in milliseconds and a list of
 * rendition URLs.
 */
package com.jalvebex.chudian.bean

data class PlayUrl(val fid:String? ,
                   val duration:Double = 0.0,
                   val expireTime:Long = 30 * 60 * 1000, // 默认30分钟
                   val playUrls:List<PlayUrlDetail>? = null){

    /**
     * Each rendition gives pixel width and height, size as a Long, a definition label and its URL.
     */
    data class PlayUrlDetail(val width:Int ,
                             val height:Int,
                             val size:Long,
                             val definition:String? ,
                             val playUrl:String?)
}
