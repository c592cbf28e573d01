package norterex;

import java.util.LinkedHashSet;

/**
 * A set that keeps its items in the order they were first added, so iterating it is repeatable.
 */
public class CommitSet<E> extends LinkedHashSet<E> {
}
