/*
 * Checks JsonParser.parseMap: nested objects come back as nested maps, and empty input, a bare
 * literal, an array, a string, or an object followed by extra text each fail with IOException.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Map;

import org.junit.Test;

public class JsonParserTest {

    @Test
    public void parsesNestedObjectsAsMaps() throws Exception {
        Map<String, Object> map = JsonParser.parseMap("{\"a\":\"x\",\"b\":{\"c\":true}}");
        assertEquals("x", map.get("a"));
        assertEquals(true, ((Map<?, ?>) map.get("b")).get("c"));
    }

    @Test
    public void refusesWhatIsNotAJsonObject() {
        for (String bad : new String[] {"", "null", "[1]", "\"s\"", "{\"a\":1} x"}) {
            // Each bad string doubles as the failure message, naming the input that did not throw.
            assertThrows(bad, java.io.IOException.class, () -> JsonParser.parseMap(bad));
        }
    }
}
