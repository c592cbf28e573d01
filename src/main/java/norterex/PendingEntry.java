/*
 * Records one deferred add or open of a file or directory, together with its copy source, and
 * replays it against a DeltaEditor on request. Equality, hashing and ordering all use the path
 * alone.
 */
package norterex;

class PendingEntry implements ChangeItem {

    private final String path;
    private boolean isFile;
    private final boolean isAdd;
    private final String copyFromPath;
    private final long copyFromRevision;

    PendingEntry(String path, boolean isFile, boolean isAdd, String copyFromPath, long copyFromRevision) {
        this.path = path;
        this.isFile = isFile;
        this.isAdd = isAdd;
        this.copyFromPath = copyFromPath;
        this.copyFromRevision = copyFromRevision;
    }

    @Override
    public String getPath() {
        return path;
    }
 
    @Override
    public boolean isAddedFile() {
        // Returns the file flag alone; isAdd plays no part.
        return isFile;
    }
        
    @Override
    public boolean isAddedDir() {
        return !isFile;
    }

    @Override
    public boolean equals(Object o) {
        // Two entries are equal whenever their paths match, whatever their flags, which is
        // consistent with hashCode.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PendingEntry that = (PendingEntry) o;

        if (!path.equals(that.path)) return false;

        return true;
    }

    @Override
    public String toString() {
        // Example: an added file at "a/b" prints as "add file a/b".
        return (isAdd? "add" : "open") + (isFile? " file " : " dir ") + path;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public void visitOpen(DeltaEditor editor, long revision) {
        // Adds use the stored copy source and ignore revision; opens use revision and ignore the
        // copy source.
        if (isFile) {
            if (isAdd)
                editor.addFile(path, copyFromPath, copyFromRevision);
            else
                editor.openFile(path, revision);
        } else {
            if (isAdd)
                editor.addDir(path, copyFromPath, copyFromRevision);
            else
                editor.openDir(path, revision);
        }
    }

    @Override
    public void visitEnd(DeltaEditor editor) {

    }

    @Override
    public void visitClose(DeltaEditor editor, String expectedHash) throws IssueException {
        if (isFile)
            editor.closeFile(path, expectedHash);
        else
            editor.closeDir();
    }

    public int compareItems(ChangeItem other) {
        // A null argument sorts before this entry.
        if (other == null)
            return 1;
        return path.compareTo(other.getPath());
    }

    @Override
    public int compareTo(Object o) {
        // An argument that is not a ChangeItem fails the cast with a ClassCastException.
        return compareItems((ChangeItem) o);
    }
}
