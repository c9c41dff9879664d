package com.jalvebex.chudian.ui.user

import com.google.gson.reflect.TypeToken
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.DataFlow
import tv.miroro.play.data.bean.OrderEvaluation

/**
 * 接单评价
 */
class OrderEvaluationFlowType : TypeToken<Response<DataFlow<OrderEvaluation>>>()
