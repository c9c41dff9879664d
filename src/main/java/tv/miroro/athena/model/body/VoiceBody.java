/*
 * Holds a voice message's remote URL, duration and file state, and round-trips them through JSON
 * under "url", "duration" and "state".
 */
package tv.miroro.athena.model.body;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceBody extends MessageBody implements Serializable {
    private static final long serialVersionUID = -5230029664876920778L;

    public String mRemoteUrl;
    public int mDuration;
    public int mFileState;

    public VoiceBody(String url, int duration) {
        this.mRemoteUrl = url;
        this.mDuration = duration;
        // New voice bodies always start in file state 0; fromJson overwrites this with the stored
        // value afterwards.
        this.mFileState = 0;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("url", mRemoteUrl);
        json.put("duration", mDuration);
        json.put("state", mFileState);
        return json;
    }

    public static VoiceBody fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        String url = json.optString("url", "");
        int duration = json.optInt("duration", 0);
        int state = json.optInt("state", 0);

        VoiceBody body = new VoiceBody(url, duration);
        // Restores the saved state. Without this line every reloaded voice body would fall back to
        // state 0.
        body.mFileState = state;
        return body;
    }
}
