/*
 * Forwards a delta edit to a delegate editor while mirroring each open directory's source-side
 * path and revision on two parallel stacks. Directory events are rewritten: a plain add of a
 * directory that already exists at the tracked location is sent as an open, and an open of one
 * that does not exist is sent as an add. Existence is decided from deleted and copied paths, an
 * optional known set, and finally a query against the SVN session started in openRoot. All other
 * events pass through unchanged, and finishPending closes that session.
 */
package norterex;

import lombok.SneakyThrows;

import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

/**
 * DeltaEditor that forwards all calls to a delegate while keeping track of its
 * current location and revision. Directories without a copy source are passed
 * on as opened if they already exist at the tracked location, otherwise as added;
 * copied and deleted paths are recorded for this decision.
 */
public class PathTrackingEditor implements DeltaEditor {
    private final DeltaEditor delegate;
    private final long startRevision;
    /**
     * Optional set of paths counted as existing directories without asking the server; null skips
     * this shortcut.
     */
    private final Set existingDirs;
    private SvnRemote revisions;
    private SvnUrl location;
    private boolean useRepositoryRoot;
    private SVNRepository repository;
    /**
     * pathStack and revisionStack grow and shrink together: one entry per open directory, the root
     * entry pushed in openRoot and each entry popped in closeDir.
     */
    private final Stack pathStack;
    private final Stack revisionStack;
    /**
     * Paths added with a copy source; during the deletion lookup they take precedence over
     * deletions recorded for the same path or an ancestor.
     */
    private final Set addedDirs;
    /**
     * Paths passed to deleteEntry; a looked-up path at or below one of them counts as not
     * existing.
     */
    private final Set deletedPaths;

    public PathTrackingEditor(  DeltaEditor delegate, long startRevision, Set existingDirs,
                                SvnRemote revisions, SvnUrl location, boolean useRepositoryRoot) {
        this.delegate = delegate;
        this.startRevision = startRevision;
        this.existingDirs = existingDirs;
        this.revisions = revisions;
        this.location = location;
        this.useRepositoryRoot = useRepositoryRoot;
        pathStack = new Stack();
        revisionStack = new Stack();
        addedDirs = new HashSet();
        deletedPaths = new HashSet();
    }

    @Override
    public void addWithCopy( @NotNull BranchBinding switchPath, @Nullable String apparentPath,
                          long switchRev) {
        delegate.addWithCopy(switchPath, apparentPath, switchRev);
    }

    @Override
    public void openWithRevision( @NotNull BranchBinding startPath, long startRev) {
        delegate.openWithRevision(startPath, startRev);
    }

    @Override
    public void flush() {
        delegate.flush();
    }

    @Override
    public void openRootNode(@NotNull BranchBinding startPath) {
        delegate.openRootNode(startPath);
    }

    @Override
    public void targetRevision(long targetRev) {
        delegate.targetRevision(targetRev);
    }

    @Override
    @SneakyThrows
    public void openRoot(long targetRev) {
        // The delegate opens first; then the session is pointed either at the repository root or
        // at the configured URL, which decides how the relative paths later given to checkPath are
        // resolved.
        delegate.openRoot(targetRev);

        repository = revisions.getRepositoryUnchecked();

        if (useRepositoryRoot) {
            repository.setLocation(repository.getRepositoryRoot(true), false);
        } else {
            repository.setLocation(location.getSvnUrl(), false);
        }

        // The tracked location starts at the empty path and the constructor's start revision;
        // every later directory derives its path and revision from the top of these stacks.
        pathStack.push("");
        revisionStack.push(Long.valueOf(startRevision));
    }

    @Override
    public void deleteEntry(@NotNull String path, long revision) {
        delegate.deleteEntry(path, revision);
        deletedPaths.add(path);
    }

    @Override
    public void absentDir(@NotNull String path) {
        delegate.absentDir(path);
    }

    @Override
    public void absentFile(@NotNull String path) {
        delegate.absentFile(path);
    }

    @Override
    public void addDir(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
        // A copied directory is always forwarded as an add, and its children are then resolved
        // against the copy source path and revision instead of the parent's.
        if (copyFromPath != null) {
            delegate.addDir(path, copyFromPath, copyFromRevision);
            pathStack.push(copyFromPath);
            revisionStack.push(Long.valueOf(copyFromRevision));
            addedDirs.add(path);
            return;
        }

        // Without a copy source, the tracked path is the parent's tracked path joined with the
        // last segment of the incoming path, checked at the parent's revision; e.g. parent tracked
        // as trunk/src at 40 and incoming a/b/util give trunk/src/util at 40.
        String newPath = PathUtils3.joinPaths((String)pathStack.peek(), PathUtils3.getLastSegment(path));
        long revision = ((Long)revisionStack.peek()).longValue();
        if (isAddedDir(newPath, revision)) {
            // A directory that already exists is opened rather than re-added, with -1 as its base
            // revision.
            delegate.openDir(path, -1);
        } else {
            delegate.addDir(path, copyFromPath, copyFromRevision);
        }

        // The push happens in both branches so that closeDir's pop stays balanced.
        pathStack.push(newPath);
        revisionStack.push(Long.valueOf(revision));
    }

    @Override
    public void openDir(@NotNull String path, long baseRevision) {
        String newPath = PathUtils3.joinPaths((String)pathStack.peek(), PathUtils3.getLastSegment(path));
        long revision = ((Long)revisionStack.peek()).longValue();
        if (isAddedDir(newPath, revision)) {
            delegate.openDir(path, -1);
        } else {
            // An open for a directory missing at the tracked location is turned into a plain add
            // with no copy source.
            delegate.addDir(path, null, -1);
        }

        pathStack.push(newPath);
        revisionStack.push(Long.valueOf(revision));
    }

    @Override
    public void changeDirProperty( @NotNull String name, @Nullable SVNPropertyValue value) {
        delegate.changeDirProperty(name, value);
    }

    @Override
    public void closeDir() throws IssueException {
        // The stacks are popped before the delegate closes, so a failure in the delegate still
        // leaves the tracking state at the parent.
        pathStack.pop();
        revisionStack.pop();
        delegate.closeDir();
    }

    @Override
    public void addFile( @NotNull String path,
                         @Nullable String copyFromPath,
                         long copyFromRevision) {
        delegate.addFile(path, copyFromPath, copyFromRevision);
    }

    @Override
    public void openFile(@NotNull String pathName, long revision) {
        delegate.openFile(pathName, revision);
    }

    @Override
    public void changeFileProperty( @NotNull String name,
                                    @NotNull String propertyName,
                                    @Nullable SVNPropertyValue value) {
        delegate.changeFileProperty(name, propertyName, value);
    }

    @Override
    public void closeFile(@NotNull String path, @Nullable String checksum) throws IssueException {
        delegate.closeFile(path, checksum);
    }

    @Override
    public SVNCommitInfo closeEdit() throws IssueException {
        return delegate.closeEdit();
    }

    @Override
    public void abortEdit() {
        delegate.abortEdit();
    }

    @Override
    public void applyTextDelta(@NotNull String path, @Nullable String baseChecksum) {
        delegate.applyTextDelta(path, baseChecksum);
    }

    @Override
    public OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow diffWindow) {
         return delegate.textDeltaChunk(path, diffWindow);
    }

    @Override
    public void textDeltaEnd(@NotNull String path) {
        delegate.textDeltaEnd(path);
    }

    @Override
    public void finishPending() {
        delegate.finishPending();
        // The session field is set only in openRoot, so finishPending has to come after it.
        repository.closeSession();
    }

    /**
     * Three-step existence check: a deleted path with no copied-in ancestor is absent, a path in
     * existingDirs is present, and otherwise the server's node kind at the revision must be a
     * directory; SneakyThrows lets checkPath's checked exception propagate undeclared.
     */
    @SneakyThrows
    private boolean isAddedDir(String path, long revision) {
        if (isPathDeleted(path)) {
            return false;
        } else {
            if (existingDirs != null && existingDirs.contains(path)) {
                return true;
            }

            return repository.checkPath(path, revision) == SVNNodeKind.DIR;
        }
    }

    /**
     * Walks from the path up through its parents until the path is empty; at each level a
     * copied-in entry ends the search with false before deletions are checked, so the nearest
     * recorded path decides. E.g. with trunk/x deleted, trunk/x/y counts as deleted unless
     * trunk/x/y or trunk/x was later added with a copy.
     */
    private boolean isPathDeleted(String path) {
        while (path.length() > 0) {
            if (addedDirs.contains(path)) {
                return false;
            }

            if (deletedPaths.contains(path)) {
                return true;
            }
            path = PathUtils3.getParentPath(path);
        }
        return false;
    }
}
