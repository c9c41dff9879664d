/*
 * Wraps a Gson array; the public constructor parses text, the package-private one wraps an
 * existing Gson array, and each element read builds a new JsonObject wrapper over the same
 * element.
 */
package tv.miroro.im.client.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * A JSON array of the IM protocol (a server frame holds one array of messages).
 */
public class JsonArray {

	private final com.google.gson.JsonArray array;

	public JsonArray(String text) {
		JsonElement element = JsonParser.parseString(text);
		if (!element.isJsonArray()) {
			throw new IllegalArgumentException("Not a JSON array: " + text);
		}
		this.array = element.getAsJsonArray();
	}

	/**
	 * Stores the given array as is, so changes through either wrapper show in both.
	 */
	JsonArray(com.google.gson.JsonArray array) {
		this.array = array;
	}

	com.google.gson.JsonArray array() {
		return array;
	}

	public int length() {
		return array.size();
	}

	/** The element at index as an object; throws when it is not one. */
	public JsonObject getJsonObject(int index) {
		return new JsonObject(array.get(index).getAsJsonObject());
	}

	/** The element at index when it is an object, else null. */
	public JsonObject optJsonObject(int index) {
		// An out-of-range index or a non-object element gives null instead of throwing.
		if (index < 0 || index >= array.size() || !array.get(index).isJsonObject()) {
			return null;
		}
		return new JsonObject(array.get(index).getAsJsonObject());
	}

	@Override
	public String toString() {
		return array.toString();
	}
}
