/*
 * Turns each visited change into one DeltaEditor call. Added directories go to addDir, openDir or
 * closeDir, and added files go to addFile, openFile or closeFile. Each method first asserts the
 * node kind, then makes its call. Every accept method returns false, while RecursiveHandler
 * returns true; that return value is the only difference between the two handlers.
 */
package norterex;

final class NonRecursiveHandler implements FileEntryVisitor {
    @Override
    public boolean acceptChild(final DeltaEditor editor, final ChangeItem change, final String copyFromFullPath,
                                final long copyFromRevision) {
        // Fails through Diagnostics, with the path in the message, when the change is not an added
        // directory; the editor is called only after the check passes.
        Diagnostics.assertTrue(change.isAddedDir(), change.getPath() + " is not a directory");
        editor.addDir(change.getPath(), copyFromFullPath, copyFromRevision);
        return false;
    }

    @Override
    public boolean acceptEntry(final DeltaEditor editor, final ChangeItem change, final long revisionId) {
        Diagnostics.assertTrue(change.isAddedDir(), change.getPath() + " is not a directory");
        // Requires the same added-directory state as acceptChild, but opens the directory at
        // revisionId instead of adding it with a copy source.
        editor.openDir(change.getPath(), revisionId);
        return false;
    }

    @Override
    public void processEntry(final DeltaEditor editor, final ChangeItem change) throws IssueException {
        Diagnostics.assertTrue(change.isAddedDir(), change.getPath() + " is not a directory");
        editor.closeDir();
    }

    @Override
    public boolean acceptCopy(final DeltaEditor editor, final ChangeItem change, final String copyFromFullPath,
                           final long copyFromRevision) {
        // Files get the same guard as directories: the change must be an added file before addFile
        // is called.
        Diagnostics.assertTrue(change.isAddedFile(), change.getPath() + " is not a file");
        editor.addFile(change.getPath(), copyFromFullPath, copyFromRevision);
        return false;
    }

    @Override
    public boolean acceptCopyRoot(final DeltaEditor editor, final ChangeItem change, final long revisionId) {
        Diagnostics.assertTrue(change.isAddedFile(), change.getPath() + " is not a file");
        // Opens the file at revisionId rather than adding it, under the same added-file check.
        editor.openFile(change.getPath(), revisionId);
        return false;
    }

    @Override
    public void processChild(final DeltaEditor editor, final ChangeItem change, final String checkSum)
    throws IssueException {
        Diagnostics.assertTrue(change.isAddedFile(), change.getPath() + " is not a file");
        // The checksum is passed through unchanged for the editor to close the file with.
        editor.closeFile(change.getPath(), checkSum);
    }
}
