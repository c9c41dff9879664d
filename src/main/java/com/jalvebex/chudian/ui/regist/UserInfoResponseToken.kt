/*
 * Captures Response<MyUserInfo> as a Gson type so JSON parsing keeps its generic argument.
 */
package com.jalvebex.chudian.ui.regist

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.bean.MyUserInfo
import tv.miroro.play.data.Response

internal class UserInfoResponseToken : TypeToken<Response<MyUserInfo>>()
