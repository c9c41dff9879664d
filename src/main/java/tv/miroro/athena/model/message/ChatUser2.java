/*
 * Holds a chat party's id, name and image, with name and image defaulting to "", and writes them
 * to JSON under "id", "name" and "image".
 */
package tv.miroro.athena.model.message;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatUser2 implements Serializable {
    private static final long serialVersionUID = -5497107351648545977L;
    public String mId;
    public String mName;
    public String mImage;

    public ChatUser2(String id) {
        this.mId = id;
        this.mName = "";
        this.mImage = "";
    }

    public JSONObject toBaseJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", mId);
        object.put("name", mName);
        object.put("image", mImage);
        return object;
    }
}
