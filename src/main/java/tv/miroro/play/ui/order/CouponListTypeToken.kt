/*
 * Gson type token for a response wrapping a flow of nullable coupons.
 */
package tv.miroro.play.ui.order

import com.google.gson.reflect.TypeToken
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.CouponBean
import tv.miroro.play.data.bean.DataFlow

class CouponListTypeToken : TypeToken<Response<DataFlow<CouponBean?>>?>()
