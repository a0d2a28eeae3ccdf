/*
 * Long helpers: a hash that folds the high 32 bits into the low, and a maximum over a non-empty
 * array.
 */
package primitives;

import com.google.common.base.Preconditions;

public final class Longs {

	public static int hash(long value) {
		return (int) (value ^ (value >>> 32));
	}

	public static long max(long... array) {
		Preconditions.checkArgument(array.length > 0);
		long max = array[0];
		for (int i = 1; i < array.length; i++) {
			if (array[i] > max) {
				max = array[i];
			}
		}
		return max;
	}

}
