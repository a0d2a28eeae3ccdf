/*
 * Wraps a string made of the prefix gauth| followed by a JSON object, keeping its token string and
 * auth map. parse strips the prefix, reads both keys through JsonParser.parseMap and returns null
 * only when the prefix is absent.
 */
package app.auth;

import java.io.IOException;
import java.util.Map;

public class GauthToken {
    private final String token;
    private final Map<String, Object> auth;

    public GauthToken(String token, Map<String, Object> auth){
        this.token = token;
        this.auth = auth;
    }

    public static GauthToken parse(String auth_str) {
        String tokenPrefix = "gauth|";
        if(!auth_str.startsWith(tokenPrefix))
            return null;
        String data_str = auth_str.substring(tokenPrefix.length());

        try {
            Map<String, Object> data = JsonParser.parseMap(data_str);

            // A token that is not a string, or an auth value that is not an object, fails here
            // with ClassCastException rather than returning null.
            String token = (String) data.get("token");
            Map<String, Object> auth = (Map<String, Object>) data.get("auth");

            return new GauthToken(token, auth);

        } catch (IOException e) {
            // A JSON read failure is rethrown unchecked, so callers get null only for a missing
            // prefix and an exception for bad content.
            throw new RuntimeException("Failed to parse gauth token", e);
        }

    }

    public Map<String, Object> getAuth() {
        return auth;
    }

    public String getToken() {
        return token;
    }
}
