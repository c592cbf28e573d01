package org.eclipse.jgit.util;

/**
 * Utilities for comparing.
 */
public class CompareUtils {

    private CompareUtils() {
    }

    /**
     * Simple way for comparing two objects.
     *
     * @param obj1 first object
     * @param obj2 second object
     * @return true if {@code obj1} and {@code obj2} are the same reference or equal.
     */
    public static boolean areEqual(Object obj1, Object obj2) {
        // The reference check makes two nulls equal; the null check on obj1 keeps a null first
        // argument from throwing.
        return obj1 == obj2 || obj1 != null && obj1.equals(obj2);
    }
}
