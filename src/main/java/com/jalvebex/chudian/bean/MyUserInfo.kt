/*
 * Holds a token, role, several counts, phone number and profile flags with an optional UserBean.
 */
package com.jalvebex.chudian.bean

import tv.miroro.play.data.bean.UserBean

data class MyUserInfo(var token: String?, var role:Int = 1, var isNew: Boolean = false, var currentMonthProfit: Long?, var couponCount: String?, var fansCount: String?, var idolsCount: String?, var point: String?, var phoneNum: String?, var needCompleteProfile: Boolean = false, var user: UserBean?)
