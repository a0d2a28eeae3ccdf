/*
 * Tests LongRounding.divide(dividend, divisor, mode) against the rules of java.math.RoundingMode.
 * It covers exact quotients, directed modes for each sign, half modes away from and on ties, and
 * the errors for an inexact UNNECESSARY, a zero divisor and a null mode.
 */
package math;

import static java.math.RoundingMode.CEILING;
import static java.math.RoundingMode.DOWN;
import static java.math.RoundingMode.FLOOR;
import static java.math.RoundingMode.HALF_DOWN;
import static java.math.RoundingMode.HALF_EVEN;
import static java.math.RoundingMode.HALF_UP;
import static java.math.RoundingMode.UNNECESSARY;
import static java.math.RoundingMode.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.RoundingMode;

import org.junit.Test;

public class LongRoundingTest {

    @Test
    public void exactQuotientIsReturnedInEveryMode() {
        for (RoundingMode mode : RoundingMode.values()) {
            // 9 / -3 is exactly -3, so every mode, UNNECESSARY included, must return it.
            assertEquals(-3L, LongRounding.divide(9, -3, mode));
        }
    }

    @Test
    public void directedModesOnPositiveQuotient() {
        // 7 / 2 = 3.5. DOWN rounds toward zero to 3, UP rounds away to 4, CEILING rounds up to 4
        // and FLOOR rounds down to 3.
        assertEquals(3L, LongRounding.divide(7, 2, DOWN));
        assertEquals(4L, LongRounding.divide(7, 2, UP));
        assertEquals(4L, LongRounding.divide(7, 2, CEILING));
        assertEquals(3L, LongRounding.divide(7, 2, FLOOR));
    }

    @Test
    public void directedModesOnNegativeQuotient() {
        // -3.5: DOWN gives -3 and UP gives -4. CEILING rounds toward positive infinity to -3 and
        // FLOOR to -4. A minus sign on either operand gives the same quotient.
        assertEquals(-3L, LongRounding.divide(-7, 2, DOWN));
        assertEquals(-4L, LongRounding.divide(7, -2, UP));
        assertEquals(-3L, LongRounding.divide(-7, 2, CEILING));
        assertEquals(-4L, LongRounding.divide(7, -2, FLOOR));
    }

    @Test
    public void halfModesRoundToNearestOffTheTie() {
        // Away from a tie, every half mode rounds to the nearest value. 7 / 4 = 1.75 gives 2, 5 /
        // 4 = 1.25 gives 1, and -7 / 4 = -1.75 gives -2.
        assertEquals(2L, LongRounding.divide(7, 4, HALF_DOWN));
        assertEquals(1L, LongRounding.divide(5, 4, HALF_UP));
        assertEquals(-2L, LongRounding.divide(-7, 4, HALF_EVEN));
    }

    @Test
    public void halfModesOnTies() {
        // On a tie, HALF_UP goes away from zero (2.5 gives 3, -2.5 gives -3) and HALF_DOWN goes
        // toward it (2.5 gives 2). HALF_EVEN picks the even neighbour: 2.5 gives 2, 3.5 gives 4,
        // -2.5 gives -2 and -3.5 gives -4.
        assertEquals(3L, LongRounding.divide(5, 2, HALF_UP));
        assertEquals(-3L, LongRounding.divide(-5, 2, HALF_UP));
        assertEquals(2L, LongRounding.divide(5, 2, HALF_DOWN));
        assertEquals(2L, LongRounding.divide(5, 2, HALF_EVEN));
        assertEquals(4L, LongRounding.divide(7, 2, HALF_EVEN));
        assertEquals(-2L, LongRounding.divide(-5, 2, HALF_EVEN));
        assertEquals(-4L, LongRounding.divide(7, -2, HALF_EVEN));
    }

    @Test
    public void unnecessaryRefusesInexactQuotient() {
        // 3.5 is not whole, so UNNECESSARY must refuse with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> LongRounding.divide(7, 2, UNNECESSARY));
    }

    @Test
    public void zeroDivisorThrows() {
        assertThrows(ArithmeticException.class, () -> LongRounding.divide(7, 0, DOWN));
    }

    @Test
    public void nullModeIsRefused() {
        // 6 / 3 is exact, yet a null mode is still refused, so the exact-quotient path must not
        // skip the mode check.
        assertThrows(NullPointerException.class, () -> LongRounding.divide(6, 3, null));
    }
}
