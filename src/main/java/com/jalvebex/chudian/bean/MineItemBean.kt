/*
 * Describes one row of a list: title, type code, drawable icon, optional description and a red-dot
 * flag.
 */
package com.jalvebex.chudian.bean

import android.support.annotation.DrawableRes

class MineItemBean {
    var title = ""
    var type = ""
    @DrawableRes
    var iconId = 0
    var desc: String? = null
    var showRed = false


    /**
     * The three constructors each set a different subset of fields, leaving the rest at their
     * defaults.
     */
    constructor(@DrawableRes iconId: Int, title: String, type: String) {
        this.iconId = iconId
        this.title = title
        this.type = type
    }

    constructor(type: String) {
        this.type = type
    }

    constructor(type: String, title: String) {
        this.type = type
        this.title = title
    }

    /**
     * String codes for the type field; each constant holds a distinct value.
     */
    class Type {
        companion object {
            val TYPE_COIN = "100"//金币
            val TYPE_ORDER = "101"//我的预约订单
            val TYPE_RULE = "102"//游戏规则
            val TYPE_HELP = "103"//帮助中心
            val TYPE_SETTING = "104"//账户设置
            val TYPE_APPLY_PLAY = "105" //申请开播
            val TYPE_DIVIDER = "106" //分割线条
        }
    }
}
