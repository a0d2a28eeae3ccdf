package app.auth;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Map;

/**
 * Reads a JSON object into a Map; nested objects come back as Maps, arrays as Lists and numbers as
 * Doubles.
 */
public final class JsonParser {

    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    public static Map<String, Object> parseMap(String json) throws IOException {
        Map<String, Object> map;
        try {
            map = GSON.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (JsonParseException e) {
            throw new IOException("Bad JSON object: " + json, e);
        }
        if (map == null) {
            throw new IOException("No JSON object: " + json);
        }
        return map;
    }
}
