/*
 * Pairs a role, defaulting to 1, with an optional user.
 */
package com.jalvebex.chudian.bean

import tv.miroro.play.data.bean.UserBean

data class MyProfile(val role:Int = 1, val user:UserBean? = null)
