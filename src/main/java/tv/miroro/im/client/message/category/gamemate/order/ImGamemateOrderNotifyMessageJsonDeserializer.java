/*
 * Builds an ImGamemateOrderNotifyMessage from JSON. UserParser.parseUser runs only when
 * optJsonObject returns a "user" object; otherwise the default ImUser stays. toUid, createdTime
 * and style are copied from the top level. The nested "orderInfo" and its "meta" object are then
 * written into the OrderInfo and OrderMeta the message already holds, so absent objects leave
 * those defaults untouched.
 */
package tv.miroro.im.client.message.category.gamemate.order;

import tv.miroro.im.client.order.OrderInfo;
import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.parser.UserParser;

/**
 * 订单通知
 */
public class ImGamemateOrderNotifyMessageJsonDeserializer implements ImMessageDeserializer
{
	@Override
	public ImMessage deserialize(JsonObject o)
	{
		ImGamemateOrderNotifyMessage message = new ImGamemateOrderNotifyMessage();
		
		JsonObject userJsonObject = o.optJsonObject("user");
        if (userJsonObject != null)
        {
            message.setUser(UserParser.parseUser(userJsonObject));
        }
        
		message.setToUid(o.optLong("toUid"));
		
		message.setCreatedTime(o.optLong("createdTime"));
		
		message.setStyle(o.optInt("style", 0));

		JsonObject orderInfoJsonObject = o.optJsonObject("orderInfo");
		if (orderInfoJsonObject != null)
		{
			OrderInfo orderInfo = message.getOrderInfo();
			orderInfo.setId(orderInfoJsonObject.optString("id", ""));
			// state gets -999 as its fallback, unlike the empty strings used for the other order
			// fields.
			orderInfo.setState(orderInfoJsonObject.optInt("state", -999));
			orderInfo.setIcon(orderInfoJsonObject.optString("icon", ""));
			orderInfo.setTitle(orderInfoJsonObject.optString("title", ""));
			orderInfo.setDesc(orderInfoJsonObject.optString("desc", ""));

			// meta is looked up only inside orderInfo; its name uses readString with no fallback,
			// while both times use optLong.
			JsonObject metaInfoJsonObject = orderInfoJsonObject.optJsonObject("meta");
			if (metaInfoJsonObject != null)
			{
				OrderInfo.OrderMeta orderMeta = orderInfo.getMeta();
				orderMeta.setName(metaInfoJsonObject.readString("name"));
				orderMeta.setCancelTime(metaInfoJsonObject.optLong("cancelTime"));
				orderMeta.setRemainFinishTime(metaInfoJsonObject.optLong("remainFinishTime"));
			}
		}

		return message;
	}

	
}
