/*
 * Captures the type Response<MyUserInfo>, so Gson parses the user-info response with its type
 * arguments intact.
 */
package com.jalvebex.chudian.ui.mine

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.bean.MyUserInfo
import tv.miroro.play.data.Response

class MineUserInfoResponseType : TypeToken<Response<MyUserInfo>>()
