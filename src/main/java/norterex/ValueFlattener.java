package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Finds every value below a root that refers to a given value.
 */
public class ValueFlattener {
    private final Persistable root;

    /** @param root must not be <code>null</code> */
    public ValueFlattener(@NotNull Persistable root) {
        this.root = root;
    }

    /**
     * Collects the values below the root that hold a reference to the given value.
     * @return array of non-<code>null</code> values, of size zero or more
     * @see ValueCollector
     */
    @NotNull
    public Persistable[] flatten(@NotNull Persistable isCollected) throws DataException {
        try {
            ValueCollector s = new ValueCollector(isCollected);
            root.writeTo(s);
            return s.getCollected();
        } catch (SkippableException e) {
            return new Persistable[0];
        }
    }
}
