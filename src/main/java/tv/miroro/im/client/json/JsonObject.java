/*
 * Wraps a Gson JsonObject and gives it typed readers plus a writer for plain Java values. Reads go
 * through value(), which treats a missing key and JSON null alike, then through required() for
 * get* or through a caught conversion for opt*. Writing runs toJsonTree recursively: wrappers and
 * Gson trees pass through, primitives become JSON primitives, maps, collections and arrays become
 * containers, and any other object is read through its sorted public getters.
 */
package tv.miroro.im.client.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A JSON object of the IM protocol. Built from JSON text to be read (get* throw when the key is
 * missing, opt* fall back to a default, getJsonObject/getJsonArray give null when absent), or from
 * a Map or a bean to be written: a bean becomes an object of its public getters (getX / isX).
 */
public class JsonObject {

	private final com.google.gson.JsonObject json;

	public JsonObject(String text) {
		JsonElement element = JsonParser.parseString(text);
		if (!element.isJsonObject()) {
			throw new IllegalArgumentException("Not a JSON object: " + text);
		}
		this.json = element.getAsJsonObject();
	}

	/**
	 * Overloads pick by static type: a String variable reaches the parsing constructor, but a
	 * String held in an Object becomes a JSON string here and is refused.
	 */
	public JsonObject(Object beanOrMap) {
		JsonElement element = toJsonTree(beanOrMap);
		if (!element.isJsonObject()) {
			throw new IllegalArgumentException("Not an object: " + beanOrMap);
		}
		this.json = element.getAsJsonObject();
	}

	JsonObject(com.google.gson.JsonObject json) {
		this.json = json;
	}

	/**
	 * True even when the key holds JSON null, which every reader below treats as missing.
	 */
	public boolean has(String key) {
		return json.has(key);
	}

	private JsonElement value(String key) {
		JsonElement element = json.get(key);
		return element == null || element.isJsonNull() ? null : element;
	}

	private JsonElement required(String key) {
		JsonElement element = value(key);
		if (element == null) {
			throw new IllegalStateException("No value for " + key);
		}
		return element;
	}

	private static String asString(JsonElement element) {
		// Primitives give their plain text, e.g. 5 gives "5" and true gives "true"; objects and
		// arrays give their JSON text.
		return element.isJsonPrimitive() ? element.getAsString() : element.toString();
	}

	public String getString(String key) {
		return asString(required(key));
	}

	public String optString(String key) {
		return optString(key, "");
	}

	public String optString(String key, String fallback) {
		JsonElement element = value(key);
		return element == null ? fallback : asString(element);
	}

	/** The value as text, or an empty string when it is missing or null. */
	public String readString(String key) {
		return optString(key, "");
	}

	public int getInt(String key) {
		return required(key).getAsInt();
	}

	public int optInt(String key) {
		return optInt(key, 0);
	}

	public int optInt(String key, int fallback) {
		// A value that cannot be read as an int, such as the text "abc" or a nested object, gives
		// the fallback instead of throwing.
		try {
			JsonElement element = value(key);
			return element == null ? fallback : element.getAsInt();
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	public long getLong(String key) {
		return required(key).getAsLong();
	}

	public long optLong(String key) {
		return optLong(key, 0L);
	}

	public long optLong(String key, long fallback) {
		try {
			JsonElement element = value(key);
			return element == null ? fallback : element.getAsLong();
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	public double getDouble(String key) {
		return required(key).getAsDouble();
	}

	public double optDouble(String key, double fallback) {
		try {
			JsonElement element = value(key);
			return element == null ? fallback : element.getAsDouble();
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	public boolean getBoolean(String key) {
		JsonElement element = required(key);
		// A string value goes through Boolean.parseBoolean, so "TRUE" gives true and "yes" gives
		// false.
		if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
			return Boolean.parseBoolean(element.getAsString());
		}
		return element.getAsBoolean();
	}

	public boolean optBoolean(String key, boolean fallback) {
		try {
			// A missing key gives the fallback up front, and getBoolean's failures on other values
			// are caught the same way.
			return value(key) == null ? fallback : getBoolean(key);
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	public JsonObject getJsonObject(String key) {
		JsonElement element = value(key);
		if (element == null) {
			return null;
		}
		// Throws when the value exists but is not an object, where optJsonObject returns null
		// instead.
		return new JsonObject(element.getAsJsonObject());
	}

	public JsonObject optJsonObject(String key) {
		JsonElement element = value(key);
		return element != null && element.isJsonObject() ? new JsonObject(element.getAsJsonObject()) : null;
	}

	public tv.miroro.im.client.json.JsonArray getJsonArray(String key) {
		JsonElement element = value(key);
		if (element == null) {
			return null;
		}
		return new tv.miroro.im.client.json.JsonArray(element.getAsJsonArray());
	}

	@Override
	public String toString() {
		return json.toString();
	}

	/** Turns a Map, collection, array, bean or plain value into a JSON tree. */
	static JsonElement toJsonTree(Object value) {
		// Null becomes JSON null, which only collection and array items reach, since null map
		// values and null bean properties are skipped.
		if (value == null) {
			return JsonNull.INSTANCE;
		}
		if (value instanceof JsonObject) {
			return ((JsonObject) value).json;
		}
		if (value instanceof tv.miroro.im.client.json.JsonArray) {
			return ((tv.miroro.im.client.json.JsonArray) value).array();
		}
		if (value instanceof JsonElement) {
			return (JsonElement) value;
		}
		if (value instanceof String) {
			return new JsonPrimitive((String) value);
		}
		if (value instanceof Number) {
			return new JsonPrimitive((Number) value);
		}
		if (value instanceof Boolean) {
			return new JsonPrimitive((Boolean) value);
		}
		if (value instanceof Character) {
			return new JsonPrimitive((Character) value);
		}
		if (value instanceof Enum) {
			return new JsonPrimitive(((Enum<?>) value).name());
		}
		// Maps are tested before the bean branch, so a Map class keeps its entries; keys turn into
		// text through String.valueOf, e.g. 1 becomes "1".
		if (value instanceof Map) {
			com.google.gson.JsonObject object = new com.google.gson.JsonObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (entry.getValue() != null) {
					object.add(String.valueOf(entry.getKey()), toJsonTree(entry.getValue()));
				}
			}
			return object;
		}
		if (value instanceof Collection) {
			com.google.gson.JsonArray array = new com.google.gson.JsonArray();
			for (Object item : (Collection<?>) value) {
				array.add(toJsonTree(item));
			}
			return array;
		}
		// Primitive arrays work as well, since Array.get boxes each item: int[]{1, 2} becomes
		// [1,2].
		if (value.getClass().isArray()) {
			com.google.gson.JsonArray array = new com.google.gson.JsonArray();
			for (int i = 0; i < Array.getLength(value); i++) {
				array.add(toJsonTree(Array.get(value, i)));
			}
			return array;
		}
		// Any other object is a bean; a getter that throws ends the whole conversion with
		// IllegalStateException.
		com.google.gson.JsonObject object = new com.google.gson.JsonObject();
		for (Method method : getters(value.getClass())) {
			try {
				Object property = method.invoke(value);
				if (property != null) {
					object.add(propertyName(method.getName()), toJsonTree(property));
				}
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read " + method, e);
			}
		}
		return object;
	}

	private static List<Method> getters(Class<?> type) {
		List<Method> list = new ArrayList<>();
		for (Method method : type.getMethods()) {
			String name = method.getName();
			// Static methods, methods with parameters and Object's own methods such as getClass
			// are left out.
			if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
					|| method.getDeclaringClass() == Object.class) {
				continue;
			}
			boolean getter = name.startsWith("get") && name.length() > 3;
			// isX counts only with a boolean or Boolean return, and a bare get or is is skipped
			// because no name would remain.
			boolean is = name.startsWith("is") && name.length() > 2
					&& (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class);
			if (getter || is) {
				list.add(method);
			}
		}
		// Sorting fixes the property order, which getMethods does not guarantee; ImLoginMessage,
		// for one, yields appKey, appSource, appVersion, extraInfo, identify, imClientId,
		// targetType, token, type, unSupportTips.
		list.sort((a, b) -> propertyName(a.getName()).compareTo(propertyName(b.getName())));
		return list;
	}

	private static String propertyName(String methodName) {
		// Only the first letter is lowered: getImClientId gives imClientId, isNew gives new and
		// getMaxPKDuration gives maxPKDuration.
		String name = methodName.startsWith("is") ? methodName.substring(2) : methodName.substring(3);
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}
}
