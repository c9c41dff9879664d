/*
 * Base for every chat message body; toJson returns a new empty object that each subclass fills
 * with its own keys.
 */
package tv.miroro.athena.model.body;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageBody implements Serializable {
    private static final long serialVersionUID = -5298291270997672658L;

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        return json;
    }
}
