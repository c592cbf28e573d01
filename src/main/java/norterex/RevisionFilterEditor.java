/*
 * Sits in a DeltaEditor chain and passes every call through to the next editor, changing only the
 * base revision given to openDir and openRoot. For those two calls resolveRevision builds a full
 * path from basePath or absolutePaths. It keeps the revision if that path passes the
 * PathUtils3.isAncestor test against pathPattern or appears in the allowed set, and replaces it
 * with -1 otherwise. The setters and addPath/addPathAlias fill that configuration, and
 * resolveRevision reads it on each call. The configuration therefore has to be in place before the
 * first openRoot, and later changes affect only calls made after them.
 */
package norterex;

import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

public class RevisionFilterEditor implements DeltaEditor {
    private final DeltaEditor delegate;
    /**
     * Normalized full paths whose revision is kept; it is a raw HashSet, so duplicates collapse
     * and lookups use String equality.
     */
    private final Set allowedPaths;
    /**
     * Prefix joined to relative editor paths; when null, the path is joined to "" instead.
     */
    private String basePath;
    /**
     * Defaults to false, so paths are joined to basePath until setAbsolutePaths(true) is called.
     */
    private boolean absolutePaths;
    /**
     * When null, only the allowed set decides; when set, the ancestry test in resolveRevision runs
     * first.
     */
    private String pathPattern;

    public RevisionFilterEditor(DeltaEditor delegate) {
        this.delegate = delegate;
        allowedPaths = new HashSet();
    }

    public void addPath(String path) {
        allowedPaths.add(PathUtils3.normalize(path));
    }

    /**
     * Same effect as addPath: both normalize and add to the one set, so an alias is just another
     * allowed path.
     */
    public void addPathAlias(String path) {
        allowedPaths.add(PathUtils3.normalize(path));
    }

    @Override
    public void addWithCopy(@NotNull BranchBinding sourcePath, @Nullable final String targetPath, final long targetRevision) {
        if (sourcePath == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.addWithCopy(sourcePath, targetPath, targetRevision);
    }

    @Override
    public void closeDir() throws IssueException {
        delegate.closeDir();
    }

    @Override
    public OutputStream textDeltaChunk(@NotNull String path, @NotNull final SVNDiffWindow diffWindow) {
        if (path == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        if (diffWindow == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }
        return delegate.textDeltaChunk(path, diffWindow);
    }

    @Override
    public void closeFile(@NotNull String path, @Nullable String textChecksum) throws IssueException {
        if (path == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.closeFile(path, textChecksum);
    }

    @Override
    public void deleteEntry(@NotNull String path, long revision) {
        if (path == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.deleteEntry(path, revision);
    }

    @Override
    public void absentFile(@NotNull String path) {
        if (path == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.absentFile(path);
    }

    @Override
    public void changeFileProperty(@NotNull String path, @NotNull String propertyName, @Nullable SVNPropertyValue propertyValue) {
        if (path == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        if (propertyName == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }
        delegate.changeFileProperty(path, propertyName, propertyValue);
    }

    @Override
    public void openDir(@NotNull String path, long revision) {
        if (path == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        // Only here and in openRoot is the revision rewritten; openFile, addDir and the rest pass
        // theirs through unchanged.
        delegate.openDir(path, resolveRevision(path, revision));
    }

    @Override
    public SVNCommitInfo closeEdit() throws IssueException {
        return delegate.closeEdit();
    }

    @Override
    public void openFile(@NotNull String path, long revision) {
        if (path == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.openFile(path, revision);
    }

    @Override
    public void targetRevision(long revision) {
        delegate.targetRevision(revision);
    }

    @Override
    public void openRootNode(@NotNull BranchBinding path) {
        if (path == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.openRootNode(path);
    }

    @Override
    public void textDeltaEnd(@NotNull String path) {
        if (path == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.textDeltaEnd(path);
    }

    @Override
    public void openWithRevision(@NotNull BranchBinding path, long revision) {
        if (path == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        // Forwarded as is without resolveRevision, so the revision reaching the delegate here is
        // never filtered by this class.
        delegate.openWithRevision(path, revision);
    }

    @Override
    public void openRoot(long revision) {
        // The root is treated as path "", so with absolutePaths false its full path is basePath
        // joined to "", and the root keeps its revision only if that path passes the same tests.
        delegate.openRoot(resolveRevision("", revision));
    }

    @Override
    public void flush() {
        delegate.flush();
    }

    @Override
    public void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
        if (path == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.addFile(path, copyFromPath, copyFromRevision);
    }

    @Override
    public void changeDirProperty(@NotNull String name, @Nullable SVNPropertyValue value) {
        if (name == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.changeDirProperty(name, value);
    }

    @Override
    public void finishPending() {
        delegate.finishPending();
    }

    @Override
    public void applyTextDelta(@NotNull String s, @Nullable String s1) {
        if (s == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.applyTextDelta(s, s1);
    }

    @Override
    public void absentDir(@NotNull String path) {
        if (path == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.absentDir(path);
    }

    @Override
    public void abortEdit() {
        delegate.abortEdit();
    }

    @Override
    public void addDir(@NotNull String path, @Nullable String copyFrom, long copyFromRevision) {
        if (path == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.addDir(path, copyFrom, copyFromRevision);
    }

    // Keeps the revision only for paths matching the pattern or listed as allowed; otherwise -1.
    private long resolveRevision(String path, long revision) {
        // absolutePaths wins over basePath: when true, the editor path is used as given; otherwise
        // it is joined to basePath, or to "" when no base is set.
        String fullPath = absolutePaths ? path : (basePath == null ? PathUtils3.joinPaths("", path) : PathUtils3.joinPaths(basePath, path));
        // This branch returns the revision unchanged, -1 included, and skips the set lookup
        // entirely.
        if (pathPattern != null && PathUtils3.isAncestor(fullPath, pathPattern, false)) return revision;
        // An incoming -1 stays -1 without a lookup; otherwise the full path must equal a stored
        // normalized entry. Example: with basePath "trunk" and openDir("src", 7), the delegate
        // gets 7 if the joined path is in the set, and -1 otherwise.
        return revision != -1 && allowedPaths.contains(fullPath) ? revision : -1;
    }

    /**
     * Ignored while absolutePaths is true.
     */
    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public void setAbsolutePaths(boolean absolutePaths) {
        this.absolutePaths = absolutePaths;
    }

    /**
     * Passed as the second argument to PathUtils3.isAncestor, with the full path as the first
     * argument and false as the third.
     */
    public void setPathPattern(String pathPattern) {
        this.pathPattern = pathPattern;
    }
}
