package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Ordering for table rows; the reversed flag is passed along to the implementation.
 */
public interface RowComparator {
    /**
     * Compares the two specified model objects in the table.
     *
     * @param object1 a model object.
     * @param object2 a model object.
     *
     * @return a negative integer, zero, or a positive integer as the first
     *         object is less than, equal to, or greater than the second.
     */
    int compareWithOrder(@NotNull Object object1, @NotNull Object object2, boolean reversed);
}
