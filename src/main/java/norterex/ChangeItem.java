package norterex;

public interface ChangeItem extends Comparable {
    String getPath();

    boolean isAddedDir();

    boolean isAddedFile();

    void visitOpen(DeltaEditor editor, long revision);

    void visitEnd(DeltaEditor editor);

    /**
     * Unlike visitEnd and visitOpen, this may throw IssueException.
     */
    void visitClose(DeltaEditor editor, String path) throws IssueException;
}
