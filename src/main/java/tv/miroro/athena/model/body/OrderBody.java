/*
 * Carries an order attached to a chat message. The order is stored as a JSON string under
 * "orderInfo", nested inside the body's JSONObject, and JsonUtils converts it in both directions.
 */
package tv.miroro.athena.model.body;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.im.client.order.OrderInfo;
import tv.miroro.zues.utils.AppContext;
import tv.miroro.zues.utils.JsonUtils;

public class OrderBody extends MessageBody implements Serializable {
    private static final long serialVersionUID = 1177639089405952245L;

    public OrderInfo orderInfo;

    public static OrderBody fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        OrderBody body = new OrderBody();
        // optString with no default gives "" when the key is absent, which the emptiness check
        // below then skips.
        String orderStr = json.optString("orderInfo");

        OrderInfo order = null;
        if (!AppContext.isEmpty(orderStr)) {
            order = JsonUtils.fromJson(orderStr, OrderInfo.class);
        }
        // Unlike the other bodies, fromJson yields null when the order string is empty or
        // JsonUtils cannot build an OrderInfo, so callers must handle a null body for non-null
        // input.
        if (order == null) {
            return null;
        }
        body.orderInfo = order;
        return body;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        if (orderInfo != null) {
            // A null orderInfo leaves the key out entirely, so reading that JSON back returns
            // null.
            String order = JsonUtils.toJson(orderInfo);
            json.put("orderInfo", order);
        }
        return json;
    }
}
