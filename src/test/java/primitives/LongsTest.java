/*
 * Tests Longs.hash against Long.hashCode, and Longs.max with several values, one value and none.
 */
package primitives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class LongsTest {

    @Test
    public void hashFoldsHighBitsLikeLongHashCode() {
        // 1L << 32 has 1 in its high word and 0 in its low word, and XOR-folding the two words
        // gives 1.
        assertEquals(1, Longs.hash(1L << 32));
        assertEquals(Long.hashCode(-123456789012L), Longs.hash(-123456789012L));
    }

    @Test
    public void maxPicksLargest() {
        assertEquals(-1L, Longs.max(-5L, -1L, -3L));
        assertEquals(9L, Longs.max(9L));
    }

    @Test
    public void maxOfNothingIsRefused() {
        // An empty argument list has no largest value, so it is refused.
        assertThrows(IllegalArgumentException.class, () -> Longs.max());
    }
}
