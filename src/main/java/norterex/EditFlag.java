package norterex;

/**
 * A filter on the paths of a branch: the match methods return true when the path is filtered
 * out. While an edit walks a tree, a filtered directory can be skipped with everything below it:
 * skipEntry opens a skipped level and endSkipping closes one.
 */
public abstract class EditFlag {
    private int skipDepth;

    /**
     * Whether the file at the path of the branch is filtered out.
     */
    protected abstract boolean matchesFile(BranchBinding binding, String path, boolean allEntries);

    /**
     * Whether the directory at the path of the branch is filtered out.
     */
    protected abstract boolean matchesDir(BranchBinding binding, String path, boolean allEntries);

    /**
     * Opens one more skipped level; an entry opened while skipping is skipped as well.
     */
    public final void skipEntry() {
        skipDepth++;
    }

    public final boolean isSkipping() {
        return skipDepth > 0;
    }

    /**
     * Closes the innermost skipped level.
     */
    public final void endSkipping() {
        skipDepth--;
    }
}
