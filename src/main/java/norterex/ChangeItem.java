package norterex;

public interface ChangeItem extends Comparable {
    String getName();

    boolean isDirectory();

    boolean isLeaf();

    void applyAt(DeltaEditor editor, long revision);

    void apply(DeltaEditor editor);

    /**
     * Unlike apply and applyAt, this may throw IssueException.
     */
    void applyWithPath(DeltaEditor editor, String path) throws IssueException;
}
