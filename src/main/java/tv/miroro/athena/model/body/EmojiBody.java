/*
 * Holds an emoji chat message and round-trips it through JSON. toJson adds text, url, type, result
 * id, state and both drawable ids to the base object. fromJson reads the same keys back, so key
 * names must stay in step between the two methods.
 */
package tv.miroro.athena.model.body;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EmojiBody extends MessageBody implements Serializable {
    private static final long serialVersionUID = 3044892459561848150L;

    public String mText;
    public String mUrl;
    public String mType;
    public String mResultId;
    public int mState = 0;
    public int mDrawableId;
    public int mResultDrawableId;

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("text", mText);
        json.put("url", mUrl);
        json.put("type", mType);
        json.put("resultid", mResultId);
        json.put("state", mState);
        json.put("drawableid", mDrawableId);
        json.put("resultdrawableid", mResultDrawableId);
        return json;
    }

    public static EmojiBody fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        EmojiBody body = new EmojiBody();
        // A missing string key comes back as "" rather than null, and a missing int key as 0, so a
        // freshly read body never has null strings.
        body.mText = json.optString("text", "");
        body.mUrl = json.optString("url", "");
        body.mType = json.optString("type", "");
        body.mResultId = json.optString("resultid", "");
        body.mState = json.optInt("state", 0);
        body.mDrawableId = json.optInt("drawableid", 0);
        body.mResultDrawableId = json.optInt("resultdrawableid", 0);
        return body;
    }
}
