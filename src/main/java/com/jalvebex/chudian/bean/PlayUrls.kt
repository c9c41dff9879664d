/*
 * A flat Serializable rendition record; unlike PlayUrlDetail, size here is a nullable String.
 */
package com.jalvebex.chudian.bean

import java.io.Serializable

data class PlayUrls(var size:String?,var width:Int,var definition:String?,var height:Int,var playUrl:String?):Serializable
