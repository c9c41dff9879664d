/*
 * Builds chat user info from JSON or from an ImUser and writes it back to JSON, layering gender,
 * signature and online status on the fields handled by ChatUser2.
 */
package tv.miroro.athena.model.message;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.im.client.user.ImUser;

/**
 * 用户信息
 */
public class ChatUser extends ChatUser2 implements Serializable {
    private static final long serialVersionUID = -4270837475553388035L;
    /**
     * 签名
     */
    public String mAutograph = "";

    /**
     * 性别
     */
    public String mGender = "male";

    /**
     * 在线状态，1是在线，2是不在线
     */
    public int mOnlineStatus = 2;


    public ChatUser(String peerId) {
        super(peerId);
    }

    @Override
    public JSONObject toBaseJson() throws JSONException {
        JSONObject jsonObject = super.toBaseJson();
        // Only gender is added here; signature and online status are not written to the JSON.
        jsonObject.put("gender", mGender);
        return jsonObject;
    }

    public static ChatUser fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        ChatUser user = new ChatUser(jsonObject.optString("id"));
        user.mName = jsonObject.optString("name");
        user.mImage = jsonObject.optString("image");
        // optString yields an empty string for a missing key, so the default of male is replaced
        // by empty; signature and online status keep their defaults.
        user.mGender = jsonObject.optString("gender");
        return user;
    }

    /**
     * 由ImUser构建用户信息
     * 处理id、name、image、gender、signature和在线状态
     */
    public static ChatUser fromImUser(ImUser user) {
        ChatUser ChatUser = new ChatUser(String.valueOf(user.getUid()));
        ChatUser.mName = user.getNickname();
        ChatUser.mImage = user.getAvatar();
        ChatUser.mGender = user.getGender();
        ChatUser.mAutograph = user.getSignature();
        // Maps the boolean online flag onto 1 for online and 2 for offline, as mOnlineStatus
        // expects.
        ChatUser.mOnlineStatus = user.isOnline() ? 1 : 2;
        return ChatUser;
    }
}
