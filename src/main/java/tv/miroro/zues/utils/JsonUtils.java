package tv.miroro.zues.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON through one shared Gson. Text that does not parse gives null.
 */
public final class JsonUtils {
    private static final Gson gson = new Gson();
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {
    }.getType();

    private JsonUtils() {
    }

    public static Gson gson() {
        return gson;
    }

    public static <T> T fromJson(String json, Type type) {
        if (AppContext.isEmpty(json) || type == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            Logger.error("JsonUtils", "fromJson failed for " + type, e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return fromJson(json, (Type) type);
    }

    public static String toJson(Object value) {
        return gson.toJson(value);
    }

    /** The members of a JSON object; an empty map when the text is no object. */
    public static Map<String, Object> toMap(String json) {
        Map<String, Object> map = fromJson(json, MAP_TYPE);
        return map != null ? map : new HashMap<String, Object>();
    }
}
