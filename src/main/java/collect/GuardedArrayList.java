/*
 * Wraps ArrayList so each overridden mutator first calls the abstract checkMutable hook and only
 * then delegates to ArrayList. A subclass refuses a change by throwing from that hook. Reads are
 * inherited unchanged.
 */
package collect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public abstract class GuardedArrayList<E> extends ArrayList<E> {

    public GuardedArrayList(int initialCapacity) {
        // No check runs during construction. A negative capacity makes ArrayList throw
        // IllegalArgumentException.
        super(initialCapacity);
    }

    /**
     * Returning normally lets the calling mutator proceed. A throw stops it before ArrayList is
     * touched, so the contents stay unchanged.
     */
    public abstract void checkMutable();

    @Override
    public void add(int index, E element) {
        // The hook runs before index validation. So add(5, x) on a three-element list whose
        // checkMutable throws fails from the hook, not with IndexOutOfBoundsException.
        checkMutable();
        super.add(index, element);
    }

    @Override
    public boolean add(E object) {
        checkMutable();
        return super.add(object);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> collection) {
        checkMutable();
        return super.addAll(index, collection);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        checkMutable();
        return super.addAll(collection);
    }

    @Override
    public void clear() {
        checkMutable();
        super.clear();
    }

    @Override
    public E remove(int index) {
        checkMutable();
        return super.remove(index);
    }

    @Override
    public boolean remove(Object object) {
        checkMutable();
        return super.remove(object);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        checkMutable();
        return super.removeAll(collection);
    }

    @Override
    protected void removeRange(int start, int end) {
        checkMutable();
        super.removeRange(start, end);
    }

    @Override
    public boolean removeIf(Predicate<? super E> filter) {
        // The hook runs even for calls that would change nothing, such as a filter matching no
        // element or addAll with an empty collection.
        checkMutable();
        return super.removeIf(filter);
    }

    @Override
    public void replaceAll(UnaryOperator<E> operator) {
        checkMutable();
        super.replaceAll(operator);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        checkMutable();
        return super.retainAll(collection);
    }

    @Override
    public E set(int index, E object) {
        checkMutable();
        return super.set(index, object);
    }

    @Override
    public void sort(Comparator<? super E> comparator) {
        checkMutable();
        super.sort(comparator);
    }
}
