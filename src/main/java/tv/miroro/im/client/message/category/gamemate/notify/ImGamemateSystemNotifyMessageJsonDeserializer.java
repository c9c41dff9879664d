/*
 * Builds an ImGamemateSystemNotifyMessage from JSON by copying five keys through its setters. Each
 * key is read with an opt call: toUid and createdTime use optLong with no fallback argument;
 * category falls back to CATYPE_SYSTEM, unreadCount to 0 and previewContent to an empty string.
 * These last three fallbacks equal the entity's own field defaults.
 */
package tv.miroro.im.client.message.category.gamemate.notify;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;

/**
 * 解析系统消息
 */

public class ImGamemateSystemNotifyMessageJsonDeserializer implements ImMessageDeserializer  {

    @Override
    public ImMessage deserialize(JsonObject o) {

        ImGamemateSystemNotifyMessage message = new ImGamemateSystemNotifyMessage();

        message.setToUid(o.optLong("toUid"));
        
        message.setCreatedTime(o.optLong("createdTime"));
        
        message.setCategory(o.optInt("category", ImGamemateSystemNotifyMessage.CATYPE_SYSTEM));
        
        message.setUnreadCount(o.optInt("unreadCount", 0));

        message.setPreviewContent(o.optString("previewContent", ""));

        return message;
    }
}
