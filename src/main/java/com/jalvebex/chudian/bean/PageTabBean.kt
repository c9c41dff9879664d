/*
 * Pairs a tab name with a target key; Serializable, so instances can go through Java
 * serialization.
 */
package com.jalvebex.chudian.bean

import java.io.Serializable

data class PageTabBean(var name:String?,var targetKey:String?):Serializable
