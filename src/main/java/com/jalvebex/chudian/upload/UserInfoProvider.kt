/*
 * Every getter reads LoginManager.currentUser afresh, so sign-in or sign-out shows up on the next
 * call without any refresh.
 */
package com.jalvebex.chudian.upload

import com.jalvebex.chudian.bootstrap.LoginManager
import tv.miroro.basis.router.facade.user.UserService

/**
 * The signed-in user as LoginManager holds it; nulls when nobody is signed in.
 */
class UserInfoProvider : UserService {
    override fun getNickname(): String? = LoginManager.currentUser?.user?.nickname

    override fun getAvatar(): String? = LoginManager.currentUser?.user?.avatar

    override fun getPhone(): String? = LoginManager.currentUser?.phoneNum
}
