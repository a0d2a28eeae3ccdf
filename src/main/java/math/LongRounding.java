package math;

import java.math.RoundingMode;

import com.google.common.base.Preconditions;

/**
 * Static methods to perform rounded integral division of longs.
 */
public final class LongRounding {

  /**
   * Returns {@code x / divisor} rounded according to the {@code mode}.
   *
   * @param x the long being divided (dividend)
   * @param divisor the long dividing {@code x} (divisor)
   * @param mode the {@code RoundingMode} with which {@code x / divisor} will be rounded
   * @return rounded {@code x / divisor}
   * @throws ArithmeticException if divisor is zero
   */
  public static long divide(long x, long divisor, RoundingMode mode) {
    Preconditions.checkNotNull(mode);
    long div = x / divisor;          // throws if divisor == 0
    long rem = x - divisor * div;    // equals x % divisor, and can't overflow.

    if (rem == 0) {
      return div;
    }
    /*
     * Normal java division rounds towards 0, consistently with RoundingMode.DOWN. We just have to
     * deal with the cases where rounding towards 0 is wrong, which typically depends on the sign of
     * x / divisor.
     */
    int signum = 1 | (int) ((x ^ divisor) >> (Long.SIZE - 1));
    // signum is -1 when x and divisor have opposite signs, so the true quotient is negative, and 1
    // otherwise; adding it steps away from zero.
    boolean increment;
    switch (mode) {
      case UNNECESSARY:
        // This is reached only when rem is nonzero, so the check always fails: UNNECESSARY accepts
        // only exact quotients.
        Preconditions.checkArgument(rem == 0);
        // fall through
      case DOWN:
        increment = false;
        break;
      case UP:
        increment = true;
        break;
      case CEILING:
        increment = signum > 0;
        break;
      case FLOOR:
        increment = signum < 0;
        break;
      case HALF_EVEN:
      case HALF_DOWN:
      case HALF_UP:
        long absDivisor = Math.abs(divisor);
        long absRem = Math.abs(rem);
        // For divisor 7 and rem 4, 4 - 3 = 1, so the remainder is past half. For divisor 4 and rem
        // 2, 2 - 2 = 0, which is a tie.
        long cmpRemToHalfDivisor = absRem - (absDivisor - absRem);
        // subtracting two nonnegative longs can't overflow
        // cmpRemToHalfDivisor has the same sign as compare(abs(rem), abs(divisor) / 2).
        if (cmpRemToHalfDivisor == 0) { // exactly on the half mark
          // HALF_EVEN steps only from an odd div: 5/2 stays 2, while 7/2 becomes 4.
          increment = (mode == RoundingMode.HALF_UP | (mode == RoundingMode.HALF_EVEN & (div & 1) != 0));
        } else {
          increment = cmpRemToHalfDivisor > 0; // closer to the UP value
        }
        break;
      default:
        throw new AssertionError();
    }
    return increment ? div + signum : div;
  }
}
