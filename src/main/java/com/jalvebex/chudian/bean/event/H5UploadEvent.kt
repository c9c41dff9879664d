/*
 * Carries an optional uuid with an optional list of ImageInfo results.
 */
package com.jalvebex.chudian.bean.event

import com.jalvebex.chudian.bean.ImageInfo

data class H5UploadEvent(var uuid: String? = null, var result: List<ImageInfo>? = null)
