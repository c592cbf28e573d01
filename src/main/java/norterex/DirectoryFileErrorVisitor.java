/*
 * Implements the visitor callbacks for added entries: each one first asserts the item is an added
 * directory (the child, entry and entry-processing callbacks) or an added file (the two copy
 * callbacks and processChild), then forwards to the item's open or close visit with the given
 * editor.
 */
package norterex;

final class DirectoryFileErrorVisitor implements FileEntryVisitor {
    @Override // norterex.FileEntryVisitor
    public boolean acceptChild(DeltaEditor editor, ChangeItem item, String name, long revision) {
        Diagnostics.assertTrue(item.isAddedDir(), item.getPath() + " is not a directory");
        // The name and revision arguments are not used; -1L goes to visitOpen instead, whereas
        // acceptEntry passes its own value through.
        item.visitOpen(editor, -1L);
        return true;
    }

    @Override // norterex.FileEntryVisitor
    public boolean acceptEntry(DeltaEditor editor, ChangeItem item, long value) {
        Diagnostics.assertTrue(item.isAddedDir(), item.getPath() + " is not a directory");
        item.visitOpen(editor, value);
        return true;
    }

    @Override // norterex.FileEntryVisitor
    public void processEntry(DeltaEditor add, ChangeItem item) throws IssueException {
        Diagnostics.assertTrue(item.isAddedDir(), item.getPath() + " is not a directory");
        // A directory close passes null as the name, whereas processChild passes the name it was
        // given.
        item.visitClose(add, null);
    }

    @Override // norterex.FileEntryVisitor
    public boolean acceptCopy(DeltaEditor editor, ChangeItem item, String name, long revision) {
        Diagnostics.assertTrue(item.isAddedFile(), item.getPath() + " is not a file");
        item.visitOpen(editor, -1L);
        return true;
    }

    @Override // norterex.FileEntryVisitor
    public boolean acceptCopyRoot(DeltaEditor editor, ChangeItem item, long fd) {
        Diagnostics.assertTrue(item.isAddedFile(), item.getPath() + " is not a file");
        item.visitOpen(editor, fd);
        return true;
    }

    @Override // norterex.FileEntryVisitor
    public void processChild(DeltaEditor editor, ChangeItem item, String name) throws IssueException {
        Diagnostics.assertTrue(item.isAddedFile(), item.getPath() + " is not a file");
        item.visitClose(editor, name);
    }
}
