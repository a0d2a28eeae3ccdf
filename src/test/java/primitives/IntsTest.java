/*
 * Tests for Ints: range-checked and clamping casts from long, conversion of a Number list, linear
 * search, comparison and hashing.
 */
package primitives;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.Test;

public class IntsTest {

    @Test
    public void checkedCastKeepsIntRange() {
        // Both int bounds are inclusive, so each converts unchanged.
        assertEquals(Integer.MAX_VALUE, Ints.checkedCast(2147483647L));
        assertEquals(Integer.MIN_VALUE, Ints.checkedCast(-2147483648L));
    }

    @Test
    public void checkedCastRejectsValueOutsideIntRange() {
        // 2147483648 is one past Integer.MAX_VALUE, and the message must show the rejected value.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> Ints.checkedCast(2147483648L));
        assertEquals("Out of range: 2147483648", e.getMessage());
    }

    @Test
    public void saturatedCastClampsBothEnds() {
        // 3000000000 is above the int range and clamps to MAX_VALUE. -3000000000 clamps to
        // MIN_VALUE, and an in-range value passes through.
        assertEquals(Integer.MAX_VALUE, Ints.saturatedCast(3000000000L));
        assertEquals(Integer.MIN_VALUE, Ints.saturatedCast(-3000000000L));
        assertEquals(-5, Ints.saturatedCast(-5L));
    }

    @Test
    public void toIntArrayTruncatesAndWraps() {
        // Each element converts as Number.intValue does. Doubles truncate toward zero, so 3.9
        // gives 3 and -3.9 gives -3. 4294967297 is 2^32 + 1, and its low 32 bits give 1.
        assertArrayEquals(new int[] {3, -3, 1, 7}, Ints.toIntArray(Arrays.<Number>asList(3.9, -3.9, 4294967297L, 7)));
    }

    @Test
    public void toIntArrayRejectsNullElement() {
        // A null element is not skipped: the conversion throws.
        assertThrows(NullPointerException.class, () -> Ints.toIntArray(Arrays.asList(1, null)));
    }

    @Test
    public void indexOfFindsFirstMatchOrMinusOne() {
        // 4 appears at 0 and 2, and the first index wins.
        int[] array = {4, 2, 4};
        assertEquals(0, Ints.indexOf(array, 4));
        assertEquals(-1, Ints.indexOf(array, 5));
    }

    @Test
    public void compareOrdersAndHashIsTheValue() {
        // Only the sign of compare is fixed for unequal values. The hash of an int is the value
        // itself.
        assertEquals(-1, Integer.signum(Ints.compare(-1, 1)));
        assertEquals(0, Ints.compare(2, 2));
        assertEquals(-7, Ints.hash(-7));
    }
}
