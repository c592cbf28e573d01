/*
 * Implements every DeltaEditor callback as an empty method, so subclasses override only the events
 * they react to. Besides doing nothing, closeEdit and textDeltaChunk return null, so a caller of a
 * subclass that leaves them alone receives no commit info and no output stream for delta data.
 */
package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

/** DeltaEditor that performs no operations. Can be used as the base for adapter classes. */
public abstract class NoOpEditor implements DeltaEditor {
    @Override
    public void openRoot(long revision) {
    }

    @Override
    public void absentDir(@NotNull String name) {
    }

    @Override
    public void absentFile(@NotNull String name) {
    }

    @Override
    public void abortEdit() {
    }

    /**
     * RevisionTrackingEditor overrides this and openWithRevision to reset and recompute its
     * per-branch state before each branch.
     */
    @Override
    public void addWithCopy(  @NotNull BranchBinding branch,
                           @Nullable String copyPath,
                           long copyRev) {
    }

    @Override
    public void openWithRevision( @NotNull BranchBinding branch, long rev) {
    }

    @Override
    public void flush() { }

    @Override
    public void openRootNode(@NotNull BranchBinding branch) {
    }

    @Override
    public void targetRevision(long revision) {
    }

    @Override
    public void deleteEntry(@NotNull String name, long revision) {
    }

    @Override
    public void addDir( @NotNull String name,
                        @Nullable String copyPath,
                        long copyRev) {
    }

    @Override
    public void openDir(@NotNull String name, long revision) {
    }

    @Override
    public void changeDirProperty(@NotNull String name, @Nullable SVNPropertyValue value) {
    }

    @Override
    public void closeDir() {
    }

    @Override
    public void addFile( @NotNull String name,
                         @Nullable String copyPath,
                         long copyRev) {
    }

    @Override
    public void openFile(@NotNull String name, long revision) {
    }

    @Override
    public void changeFileProperty( @NotNull String name,
                                    @NotNull String propertyName,
                                    @Nullable SVNPropertyValue value) {
    }

    @Override
    public void closeFile( @NotNull String name, @Nullable String checksum) throws IssueException {
    }

    /**
     * The result is null commit info; a subclass that must report a result from the edit has to
     * override this.
     */
    @Override
    public SVNCommitInfo closeEdit() {
        return null;
    }

    @Override
    public void applyTextDelta(@NotNull String name, @Nullable String checksum) {
    }

    /**
     * Returning null offers no stream for the window's data; an editor that consumes text deltas
     * has to supply its own stream.
     */
    @Override
    public OutputStream textDeltaChunk(@NotNull String name, @NotNull SVNDiffWindow diffWindow) {
        return null;
    }

    @Override
    public void textDeltaEnd(@NotNull String name) {
    }

    @Override
    public void finishPending() {
    }
}
