/*
 * Gson type token for a response carrying a list of products.
 */
package tv.miroro.play.ui.order

import com.google.gson.reflect.TypeToken
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.ProductBean

class ProductListTypeToken : TypeToken<Response<List<ProductBean>>>()
