/*
 * Holds a plain text message together with its parsed rich-text items; only the raw text goes into
 * JSON.
 */
package tv.miroro.athena.model.body;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.toolkit.richtext.RichTextItem;
import tv.miroro.zues.widget.richtext.RichTextParser;

public class TextBody extends MessageBody implements Serializable {
    private static final long serialVersionUID = -1784769471356409281L;
    public String mText;
    public ArrayList<RichTextItem> mRichTextList;

    public TextBody(String text) {
        this.mText = text;
        // The rich-text list is derived state. It is rebuilt from mText on every construction,
        // including in fromJson, and is never serialized.
        this.mRichTextList = RichTextParser.parse(mText);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("text", mText);
        return json;
    }

    public static TextBody fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        // A missing "text" key becomes "", so the parser always receives a non-null string here.
        String text = json.optString("text", "");
        TextBody body = new TextBody(text);
        return body;
    }
}
