/*
 * Primitive int helpers: range-checked and clamping casts from long to int, linear searches, and
 * conversion of a Number collection to an int[]. IntArrayView presents a slice [start, end) of an
 * int array as a fixed-size List<Integer> whose reads and writes go through to the array.
 * toIntArray copies such a view directly instead of unboxing it.
 */
package primitives;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

import com.google.common.base.Preconditions;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class Ints {

	/**
	 * Casts, then compares the int back to the long. For example, 3000000000L becomes -1294967296,
	 * which differs, so an IllegalArgumentException is thrown.
	 */
	public static int checkedCast(long value) {
		int result = (int) value;
		Preconditions.checkArgument(result == value, "Out of range: %s", value);
		return result;
	}

	public static int compare(int a, int b) {
		return Integer.compare(a, b);
	}

	/**
	 * Returns the value unchanged, the same as Integer.hashCode, so IntArrayView.hashCode matches
	 * the boxed List hash.
	 */
	public static int hash(int value) {
		return value;
	}

	public static int indexOf(int[] array, int target) {
		return indexOfRange(array, target, 0, array.length);
	}

	/**
	 * Searches the half-open range [start, end) and returns an absolute array index, not an offset
	 * from start. Returns -1 when nothing matches or start >= end.
	 */
	private static int indexOfRange(int[] array, int target, int start, int end) {
		for (int i = start; i < end; i++) {
			if (array[i] == target) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Scans backward from end - 1 down to start, so the highest matching index in the range is
	 * found first.
	 */
	private static int lastIndexOfRange(int[] array, int target, int start, int end) {
		for (int i = end - 1; i >= start; i--) {
			if (array[i] == target) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Clamps instead of failing: 3000000000L gives Integer.MAX_VALUE, -3000000000L gives
	 * Integer.MIN_VALUE, and any other value casts exactly.
	 */
	public static int saturatedCast(long value) {
		if (value > 2147483647L) {
			return Integer.MAX_VALUE;
		}
		if (value < -2147483648L) {
			return Integer.MIN_VALUE;
		}
		return (int) value;
	}

	/**
	 * An IntArrayView is copied directly. Any other collection is snapshotted with toArray and
	 * each element is truncated by intValue, so 2.9 becomes 2, and a null element throws
	 * NullPointerException.
	 */
	public static int[] toIntArray(Collection<? extends Number> collection) {
		if (collection instanceof IntArrayView) {
			return ((IntArrayView) collection).toIntArray();
		}
		Object[] boxedArray = collection.toArray();
		int len = boxedArray.length;
		int[] array = new int[len];
		for (int i = 0; i < len; i++) {
			array[i] = ((Number) Preconditions.checkNotNull(boxedArray[i])).intValue();
		}
		return array;
	}

	private static class IntArrayView extends AbstractList<Integer> implements RandomAccess, Serializable {

		/**
		 * Backing array shared with the caller, not copied; the view covers indexes from start
		 * inclusive to end exclusive.
		 */
		final int[] array;
		final int start;
		final int end;

		IntArrayView(int[] array, int start, int end) {
			this.array = array;
			this.start = start;
			this.end = end;
		}

		@Override
		public Integer get(int index) {
			// The index is relative to start; anything outside [0, size()) throws
			// IndexOutOfBoundsException.
			Preconditions.checkElementIndex(index, size());
			return array[start + index];
		}

		@Override
		public boolean contains(@NullableDecl Object target) {
			// A target that is not an Integer, including null or a Long, is never found.
			return (target instanceof Integer) && Ints.indexOfRange(array, (Integer) target, start, end) != -1;
		}

		@Override
		public Integer set(int index, Integer element) {
			Preconditions.checkElementIndex(index, size());
			int oldValue = array[start + index];
			// Writes through to the shared array. Null is rejected because an int slot cannot hold
			// it.
			array[start + index] = Preconditions.checkNotNull(element);
			return oldValue;
		}

		@Override
		public boolean equals(@NullableDecl Object object) {
			if (object == this) {
				return true;
			}
			// Two views are compared element by element without boxing. Any other List falls back
			// to AbstractList's boxed comparison.
			if (object instanceof IntArrayView) {
				IntArrayView that = (IntArrayView) object;
				int size = size();
				if (that.size() != size) {
					return false;
				}
				for (int i = 0; i < size; i++) {
					if (array[start + i] != that.array[that.start + i]) {
						return false;
					}
				}
				return true;
			}
			return super.equals(object);
		}

		int[] toIntArray() {
			return Arrays.copyOfRange(array, start, end);
		}

		@Override
		public int hashCode() {
			// Uses the same 31-multiplier formula as List.hashCode, so a view hashes equal to an
			// ArrayList holding the same Integers.
			int result = 1;
			for (int i = start; i < end; i++) {
				result = 31 * result + Ints.hash(array[i]);
			}
			return result;
		}

		@Override
		public int indexOf(Object target) {
			if (target instanceof Integer) {
				int i = Ints.indexOfRange(array, (Integer) target, start, end);
				if (i >= 0) {
					// Converts the absolute array index back to a list index; for example, start 2
					// and a match at array index 5 give 3.
					return i - start;
				}
			}
			return -1;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public int lastIndexOf(Object target) {
			if (target instanceof Integer) {
				int i = Ints.lastIndexOfRange(array, (Integer) target, start, end);
				if (i >= 0) {
					return i - start;
				}
			}
			return -1;
		}

		@Override
		public int size() {
			return end - start;
		}

		@Override
		public List<Integer> subList(int fromIndex, int toIndex) {
			// Requires 0 <= fromIndex <= toIndex <= size(). An empty range returns the shared
			// empty list; any other range returns a view over the same backing array.
			Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
			if (fromIndex == toIndex) {
				return Collections.emptyList();
			}
			return new IntArrayView(array, start + fromIndex, start + toIndex);
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder(size() * 5);
			builder.append('[').append(array[start]);
			for (int i = start + 1; i < end; i++) {
				builder.append(", ").append(array[i]);
			}
			return builder.append(']').toString();
		}

	}

}
