package com.jalvebex.chudian.ui.user

import com.google.gson.reflect.TypeToken
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.UserPaceDecorateInfo

/**
 * 装修信息
 */
class DecorateInfoType : TypeToken<Response<UserPaceDecorateInfo>>()
