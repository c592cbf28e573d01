/*
 * A fixed set of labelled conflict kinds for an index entry, each pairing display text (returned
 * by toString) with an integer code. The constructor is private, so these seven constants are the
 * only instances.
 */
package norterex;

@SuppressWarnings("MagicNumber")
final public class IndexStage {

    public static final IndexStage BOTH_ADDED = new IndexStage("Both added", 9);
    public static final IndexStage ADDED_BY_US = new IndexStage("Added by us", 6);
    public static final IndexStage ADDED_BY_THEM = new IndexStage("Added by them", 7);
    public static final IndexStage BOTH_DELETED = new IndexStage("Both deleted", 1);
    public static final IndexStage DELETED_BY_THEM = new IndexStage("Deleted by them", 10);
    public static final IndexStage DELETED_BY_US = new IndexStage("Deleted by us", 8);
    public static final IndexStage BOTH_MODIFIED = new IndexStage("Both modified", 0);

    private final String description;
    private final int code;

    private IndexStage(String description, int code) {
        this.description = description;
        this.code = code;
    }

    @Override
    public String toString() {
        return description;
    }

    public int getCode() {
        return code;
    }
}
