package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNProperty;

/**
 * A filter on the paths of a branch: the match methods return true when the path is filtered
 * out. While an edit walks a tree, a filtered directory can be skipped with everything below it:
 * skipEntry opens a skipped level and endSkipping closes one.
 */
public abstract class EditFlag {
    /**
     * The filter that filters out nothing.
     */
    public static final EditFlag DEFAULT = new CompositeFilter();

    /**
     * The .gitignore files, which stand for the svn:ignore properties while ignores are processed.
     */
    public static final EditFlag IGNORE_PROPERTIES = new FileNameFilter(".gitignore", false);

    /**
     * The .gitsvnextmodules files, which stand for the svn:externals properties while externals
     * are processed.
     */
    public static final EditFlag EXTERNALS_PROPERTIES = new FileNameFilter(".gitsvnextmodules", false);

    /**
     * The .gitattributes files, which hold the EOL and other properties while either is processed.
     */
    public static final EditFlag EOL_PROPERTIES = new FileNameFilter(".gitattributes", false);

    /**
     * The .gitsvnattributes files, which hold the other properties while they are processed.
     */
    public static final EditFlag OTHER_PROPERTIES = new FileNameFilter(".gitsvnattributes", false);

    /**
     * The third filter every fetch applies beside the two .git ones. What it filters out is not in
     * the source, so it filters out nothing.
     */
    public static final EditFlag COPIES = new CompositeFilter();

    /**
     * Files named .git, which a Git tree cannot hold.
     */
    public static final EditFlag FILES = new FileNameFilter(".git", false);

    /**
     * Directories named .git, which a Git tree cannot hold.
     */
    public static final EditFlag DIRECTORIES = new FileNameFilter(".git", true);

    private int skipDepth;

    /**
     * The filter of a branch's svn-remote settings: a path is filtered out when it matches one of
     * the skip paths, or when the include and exclude paths leave it out.
     */
    @NotNull
    public static EditFlag create(@Nullable List skipPaths, @Nullable List includePaths, @Nullable List excludePaths) {
        CompositeFilter filter = new CompositeFilter();
        filter.addFilter(new SkipPathMatcher(skipPaths));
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

    /**
     * Whether a property is still passed on for a path that is filtered out: only the entry and
     * working copy properties, which carry the revision data, not the versioned ones.
     */
    public static boolean isEditable(String propertyName) {
        return !SVNProperty.isRegularProperty(propertyName);
    }

    /**
     * Filters out the files, or the directories, of one name in every directory.
     */
    private static final class FileNameFilter extends EditFlag {
        private final String name;
        private final boolean directory;

        FileNameFilter(String name, boolean directory) {
            this.name = name;
            this.directory = directory;
        }

        @Override
        protected boolean matchesFile(BranchBinding binding, String path, boolean allEntries) {
            return !directory && name.equals(PathUtils3.getLastSegment(path));
        }

        @Override
        protected boolean matchesDir(BranchBinding binding, String path, boolean allEntries) {
            return directory && name.equals(PathUtils3.getLastSegment(path));
        }
    }
}
