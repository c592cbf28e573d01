package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A filter on the paths of a branch: the match methods return true when the path is filtered
 * out. While an edit walks a tree, a filtered directory can be skipped with everything below it:
 * skipEntry opens a skipped level and endSkipping closes one.
 */
public abstract class EditFlag {
    private int skipDepth;

    /**
     * The filter of a branch's svn-remote settings: a path is filtered out when it matches one of
     * the skip paths, or when the include and exclude paths leave it out.
     */
    @NotNull
    public static EditFlag create(@Nullable List skipPaths, @Nullable List includePaths, @Nullable List excludePaths) {
        CompositeFilter filter = new CompositeFilter();
        filter.addFilter(new PathMatcher2(skipPaths));
        filter.addFilter(Matchers.create(includePaths, excludePaths));
        return filter;
    }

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
