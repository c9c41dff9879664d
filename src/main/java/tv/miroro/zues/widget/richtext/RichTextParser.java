/*
 * Returns null for null input, for text not starting with "[", for malformed JSON and for any
 * element that is not an object. Otherwise it returns one RichTextItem per element, in order.
 */
package tv.miroro.zues.widget.richtext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import tv.miroro.zues.toolkit.richtext.RichTextItem;

/**
 * Reads rich text: a JSON array of pieces, each {"type": 1, "content", "fontColor",
 * "bgColor", "fontStyle"} for styled text or {"type": 2, "image"} for a picture. Plain text
 * (anything that is not such an array) gives null.
 */
public final class RichTextParser {

    private RichTextParser() {
    }

    public static ArrayList<RichTextItem> parse(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        // Checking the first character keeps ordinary text out of the JSON parser and its
        // exception.
        if (!trimmed.startsWith("[")) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(trimmed);
            // An empty array gives an empty list, not null.
            ArrayList<RichTextItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                // One bad element discards the whole result rather than being skipped.
                if (o == null) {
                    return null;
                }
                RichTextItem item = new RichTextItem();
                // Missing keys fall back: type to TYPE_TEXT, content to an empty string, fontStyle
                // to 0 and the rest to null.
                item.mType = o.optInt("type", RichTextItem.TYPE_TEXT);
                item.mContent = o.optString("content", "");
                item.mImage = o.optString("image", null);
                item.mFontColor = o.optString("fontColor", null);
                item.mBackgroundColor = o.optString("bgColor", null);
                item.mFontStyle = o.optInt("fontStyle", 0);
                items.add(item);
            }
            return items;
        } catch (JSONException e) {
            return null;
        }
    }
}
