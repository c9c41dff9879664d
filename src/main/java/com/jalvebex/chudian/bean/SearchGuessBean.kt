/*
 * Wraps a nullable keyword list, so null and an empty list remain separate states.
 */
package com.jalvebex.chudian.bean

data class SearchGuessBean(var keywords:List<String>?)
