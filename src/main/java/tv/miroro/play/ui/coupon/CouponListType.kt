/*
 * Captures the full generic type of a paged coupon response for Gson.
 */
package tv.miroro.play.ui.coupon

import com.google.gson.reflect.TypeToken
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.CouponBean
import tv.miroro.play.data.bean.DataFlow

class CouponListType : TypeToken<Response<DataFlow<CouponBean>>>()
