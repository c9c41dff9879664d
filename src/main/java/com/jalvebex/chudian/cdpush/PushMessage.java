/*
 * Turns push payload JSON into a serializable message. parseNotification reads the outer object's
 * pushContent string and hands it to parseMessage, which reads targetKey, targetType, title, desc
 * and cover, each an empty string when absent.
 */
package com.jalvebex.chudian.cdpush;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.Logger;

public class PushMessage implements Serializable {
    private static final long serialVersionUID = -3579818586709056135L;

    public String msgId;
    public String title;
    public String desc;
    public String cover;
    public String targetKey;
    public String targetType;
    public int notificationFromWhere = 0;

    public static PushMessage parseNotification(String appData, String msgId) {
        PushMessage notice = null;

        // Null or empty appData, or outer JSON that fails to parse, yields null; a missing
        // pushContent becomes "", which parseMessage also turns into null.
        if (!TextUtils.isEmpty(appData)) {
            try {
                JSONObject jsonObject = new JSONObject(appData);
                String data = jsonObject.optString("pushContent");
                notice = PushMessage.parseMessage(data, msgId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return notice;
    }

    public static PushMessage parseMessage(String data, String msgId) {
        PushMessage info = null;
        Logger.debug("CDMessageInfo", "content=" + data);
        // A message is built only for non-empty data and is dropped back to null if the content
        // isn't valid JSON, so callers get either null or a filled message.
        if (data != null && data.length() > 0) {

            info = new PushMessage();
            try {
                JSONObject contentJson = new JSONObject(data);
                info.msgId = msgId;
                info.targetKey = contentJson.optString("targetKey", "");
                info.targetType = contentJson.optString("targetType", "");
                info.title = contentJson.optString("title", "");
                info.desc = contentJson.optString("desc", "");
                info.cover = contentJson.optString("cover", "");
            } catch (JSONException e) {
                Logger.e("CDMessageInfo", "e=" + e);
                info = null;
            }
        }
        return info;
    }
}
