package tv.miroro.play.ui.order2

import com.google.gson.reflect.TypeToken
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.OrderListBean

/**
 * @Description : 解析泛型化响应数据
 */
class OrderListResponseType : TypeToken<Response<OrderListBean>>()
