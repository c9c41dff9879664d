/*
 * Abstract container for a nullable value: setValue stores the result of ValueUtils.check, and
 * clearValue resets it to null.
 */
package com.jalvebex.chudian.common.base

import kotlin.jvm.JvmField
import tv.miroro.internal.core.utils.ValueUtils

/**
 * valueHolder
 **/
abstract class ValueHolder<T> {
	@JvmField
	var value: T? = null
	fun hasValue(): Boolean {
		return value != null
	}

	fun setValue(value: T) {
		this.value = ValueUtils.check(value)
	}

	fun clearValue() {
		value = null
	}

	//日志标志
	private val logTag: String = javaClass.simpleName
}
