/*
 * Builds fixed storage paths under the external storage directory, once, when the object is first
 * used.
 */
package com.jalvebex.chudian.common

import android.os.Environment

/**
 * 关于文件存储的相关路径定义
 */
object StoragePaths {

    private var storageRoot: String

    var webViewCachePath: String
        private set

    /**
     * Initializers run in declaration order, so this block sets storageRoot before voicePath and
     * imagePath are built from it.
     */
    init {
        storageRoot = Environment.getExternalStorageDirectory().absolutePath
        webViewCachePath = "$storageRoot/examplesoft/chudian/.webview_cache/"
    }

    /**
     * 发语音文件夹
     */
    @JvmField
    val voicePath: String = "$storageRoot/examplesoft/chudian/.voice"

    /**
     * 发图片后转码使用的存储空间
     */
    @JvmField
    val imagePath: String = "$storageRoot/examplesoft/chudian/.image/"

}
