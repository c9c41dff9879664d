/*
 * Holds an image chat message: remote URLs at three sizes, a local path, pixel size, an upload
 * state and a cas value. toJson writes these fields, and fromJson reads them back while
 * normalising the state.
 */
package tv.miroro.athena.model.body;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageBody extends MessageBody {
    private static final long serialVersionUID = 7250148788302394852L;
    public String mOriginUrl;
    public String mNormalUrl;
    public String mThumbnailUrl;
    public int mWidth;
    public int mHeight;
    public int mState;
    public String mLocalPath;
    public String mCas;

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = super.toJson();
        object.put("originUrl", mOriginUrl);
        object.put("normalUrl", mNormalUrl);
        object.put("thumbnailUrl", mThumbnailUrl);
        object.put("localPath", mLocalPath);
        object.put("width", mWidth);
        object.put("height", mHeight);
        object.put("state", mState);
        object.put("cas", mCas);
        return object;
    }

    public static ImageBody fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        ImageBody body = new ImageBody();
        body.mOriginUrl = json.optString("originUrl", "");
        body.mNormalUrl = json.optString("normalUrl", "");
        body.mThumbnailUrl = json.optString("thumbnailUrl", "");
        body.mLocalPath = json.optString("localPath", "");
        body.mWidth = json.optInt("width", 0);
        body.mHeight = json.optInt("height", 0);
        body.mCas = json.optString("cas", "");
        // optInt with no default yields 0 for a missing key, so an absent state also falls into
        // the else branch. For example, stored 1 or a missing key both become 3, and only 2 is
        // kept.
        int state = json.optInt("state");
        // any state other than done is restored as failed
        if (state == 2) {
            body.mState = state;
        } else {
            body.mState = 3;
        }
        return body;
    }
}
