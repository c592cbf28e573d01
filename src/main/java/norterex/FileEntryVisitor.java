/*
 * Callbacks that decide, for each ChangeItem, whether a child, an entry or a copy is accepted, and
 * that process it against a DeltaEditor. Three shared instances are provided as constants.
 */
package norterex;

public interface FileEntryVisitor {
    FileEntryVisitor visitAll     = new NonRecursiveHandler();
    FileEntryVisitor visitNone    = new RecursiveHandler();
    FileEntryVisitor visitChanged = new DirectoryFileErrorVisitor();

    boolean acceptChild(DeltaEditor editor, ChangeItem item, String basePath, long targetRevision);
    boolean acceptEntry(DeltaEditor editor, ChangeItem item, long targetRevision);
    /**
     * Processing may throw IssueException; the accept checks may not.
     */
    void processEntry(DeltaEditor editor, ChangeItem item) throws IssueException;
    boolean acceptCopy(DeltaEditor editor, ChangeItem item, String fromPath, long fromRev);
    boolean acceptCopyRoot(DeltaEditor editor, ChangeItem item, long fromRev);
    void processChild(DeltaEditor editor, ChangeItem item, String basePath) throws IssueException;
}
