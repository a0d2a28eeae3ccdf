/*
 * Tests GuardedArrayList through a subclass whose checkMutable throws while locked. Unlocked, the
 * usual mutators work; locked, each one, including bulk, predicate and sorting mutators, throws
 * UnsupportedOperationException and leaves the list as it was. A negative initial capacity is
 * refused.
 */
package collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class GuardedArrayListTest {

    static class Lockable extends GuardedArrayList<String> {
        boolean locked;

        Lockable() {
            // Passes an initial capacity of 4.
            super(4);
        }

        @Override
        public void checkMutable() {
            if (locked) {
                throw new UnsupportedOperationException();
            }
        }
    }

    @Test
    public void mutatorsWorkWhileAllowed() {
        Lockable list = new Lockable();
        list.addAll(Arrays.asList("a", "b", "c", "d"));
        list.add(1, "x");
        // add(1, "x") turns [a, b, c, d] into [a, x, b, c, d]; removeRange(0, 2) drops indices 0
        // and 1, leaving [b, c, d], and set then gives [y, c, d].
        list.removeRange(0, 2);
        list.set(0, "y");
        assertEquals(Arrays.asList("y", "c", "d"), list);
    }

    @Test
    public void everyMutatorIsRefusedAndLeavesListUnchanged() {
        final Lockable list = new Lockable();
        list.addAll(Arrays.asList("a", "b", "c"));
        list.locked = true;
        final List<String> other = Collections.singletonList("b");
        List<ThrowingRunnable> mutators = Arrays.<ThrowingRunnable>asList(
                () -> list.add("d"), () -> list.add(0, "d"),
                () -> list.addAll(other), () -> list.addAll(1, other),
                () -> list.clear(), () -> list.remove(0), () -> list.remove("a"),
                () -> list.removeAll(other), () -> list.retainAll(other),
                () -> list.removeRange(0, 2), () -> list.set(0, "z"),
                () -> list.removeIf("a"::equals), () -> list.replaceAll(String::toUpperCase),
                () -> list.sort(Collections.reverseOrder()));
        for (ThrowingRunnable mutator : mutators) {
            assertThrows(UnsupportedOperationException.class, mutator);
            // Checked after every mutator, so one that changed elements before throwing is caught
            // at once.
            assertEquals(Arrays.asList("a", "b", "c"), list);
        }
    }

    @Test
    public void negativeCapacityIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> new GuardedArrayList<String>(-1) {
            @Override
            public void checkMutable() {
            }
        });
    }
}
