/*
 * Checks GauthToken.parse: it gives null unless the input starts with the lowercase "gauth|"
 * prefix. The JSON after the prefix fills the token and auth map, and missing keys leave them
 * null. A value of the wrong type throws ClassCastException, and malformed JSON throws a
 * RuntimeException with an IOException cause.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Collections;

import org.junit.Test;

public class GauthTokenTest {

    @Test
    public void withoutPrefixGivesNull() {
        assertNull(GauthToken.parse("{\"token\":\"t\"}"));
        // The prefix match is case-sensitive: uppercase "GAUTH|" also gives null.
        assertNull(GauthToken.parse("GAUTH|{\"token\":\"t\"}"));
    }

    @Test
    public void readsTokenAndAuthAfterPrefix() {
        GauthToken token = GauthToken.parse("gauth|{\"token\":\"abc\",\"auth\":{\"uid\":\"u1\"}}");
        assertEquals("abc", token.getToken());
        assertEquals(Collections.singletonMap("uid", "u1"), token.getAuth());
    }

    @Test
    public void missingKeysLeaveNullFields() {
        GauthToken token = GauthToken.parse("gauth|{}");
        assertNull(token.getToken());
        assertNull(token.getAuth());
    }

    @Test
    public void wrongValueTypeThrowsClassCast() {
        // An object where a string is expected comes back as a Map, and casting it to the token
        // string fails.
        assertThrows(ClassCastException.class, () -> GauthToken.parse("gauth|{\"token\":{}}"));
    }

    @Test
    public void badJsonThrowsWithIoCause() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> GauthToken.parse("gauth|{\"token\":"));
        // Only the cause is checked, not the exact wrapper type.
        assertTrue(e.getCause() instanceof IOException);
    }
}
