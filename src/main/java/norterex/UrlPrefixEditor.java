/*
 * Wraps another DeltaEditor and forwards every call to it unchanged, except the three add
 * operations that carry a copy source. For addWithCopy, addDir and addFile, a non-null copy-from
 * path is asserted to lie under the configured URL prefix and is then rewritten relative to that
 * prefix before forwarding. A null copy source passes through as is. Target paths, revisions,
 * properties, checksums and delta data are never altered, and calls reach the delegate in the same
 * order this editor receives them.
 */
package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

/**
 * Delegating editor that makes copy-from paths relative to a URL prefix.
 */
public class UrlPrefixEditor implements DeltaEditor {
    /**
     * URL prefix against which copy-from paths are checked and relativized; it is fixed at
     * construction.
     */
    private final String prefix;
    /**
     * Editor that receives every call, after any copy-path rewrite.
     */
    private final DeltaEditor delegate;

    public UrlPrefixEditor(DeltaEditor editor, String svnUrlPrefix) {
        this.prefix = svnUrlPrefix;
        this.delegate = editor;
    }

    @Override
    public void addWithCopy(@NotNull BranchBinding branch, @Nullable String copyFromPath, long copyFromRevision) {
        // A plain add with no copy source skips both the check and the rewrite and forwards null.
        if(copyFromPath != null) {
            // isAncestor takes the copy path first and the prefix second, the reverse of
            // relativize below; keep that order when editing any of the three copies of this
            // block.
            Diagnostics.assertTrue(PathUtils3.isAncestor(copyFromPath, prefix, false),
                    "Copy-from path " + copyFromPath + " is not a child of an url prefix " + prefix);

            // Only the copy-from path changes; the branch and copy revision reach the delegate as
            // given.
            copyFromPath = PathUtils3.relativize(prefix, copyFromPath);
        }
        delegate.addWithCopy(branch, copyFromPath, copyFromRevision);
    }

    @Override
    public void openWithRevision(@NotNull BranchBinding node, long startRevision) {
        delegate.openWithRevision(node, startRevision);
    }

    @Override
    public void flush() {
        delegate.flush();
    }

    @Override
    public void openRootNode(@NotNull BranchBinding node) {
        delegate.openRootNode(node);
    }

    @Override
    public void targetRevision(long startRevision) {
        delegate.targetRevision(startRevision);
    }

    @Override
    public void openRoot(long startRevision) {
        delegate.openRoot(startRevision);
    }

    @Override
    public void deleteEntry(@NotNull String path, long startRevision) {
        delegate.deleteEntry(path, startRevision);
    }

    @Override
    public void absentDir(@NotNull String path) {
        delegate.absentDir(path);
    }

    @Override
    public void absentFile(@NotNull String path) {
        delegate.absentFile(path);
    }

    /**
     * Same copy-source handling as addWithCopy; the new directory's own path is forwarded
     * unchanged.
     */
    @Override
    public void addDir(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
        if(copyFromPath != null) {
            Diagnostics.assertTrue(PathUtils3.isAncestor(copyFromPath, prefix, false),
                    "Copy-from path " + copyFromPath + " is not a child of an url prefix " + prefix);

            copyFromPath = PathUtils3.relativize(prefix, copyFromPath);
        }
        delegate.addDir(path, copyFromPath, copyFromRevision);
    }

    @Override
    public void openDir(@NotNull String path, long startRevision) {
        delegate.openDir(path, startRevision);
    }

    @Override
    public void changeDirProperty(@NotNull String name, SVNPropertyValue value) {
        delegate.changeDirProperty(name, value);
    }

    @Override
    public void closeDir() throws IssueException {
        delegate.closeDir();
    }

    /**
     * Same copy-source handling as addDir, applied to files; the target file path is not
     * relativized.
     */
    @Override
    public void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
        if(copyFromPath != null) {
            Diagnostics.assertTrue(PathUtils3.isAncestor(copyFromPath, prefix, false),
                    "Copy-from path " + copyFromPath + " is not a child of an url prefix " + prefix);

            copyFromPath = PathUtils3.relativize(prefix, copyFromPath);
        }
        delegate.addFile(path, copyFromPath, copyFromRevision);
    }

    @Override
    public void openFile(@NotNull String file, long startRevision) {
        delegate.openFile(file, startRevision);
    }

    @Override
    public void changeFileProperty(@NotNull String dataFile, @NotNull String propertyName, SVNPropertyValue value) {
        delegate.changeFileProperty(dataFile, propertyName, value);
    }

    @Override
    public void closeFile(@NotNull String nodePath, @Nullable String textChecksum) throws IssueException {
        delegate.closeFile(nodePath, textChecksum);
    }

    /**
     * Returns the delegate's commit info and lets its IssueException propagate.
     */
    @Override
    public SVNCommitInfo closeEdit() throws IssueException {
        return delegate.closeEdit();
    }

    /**
     * Nothing else needs undoing, because this editor keeps no state besides its two final fields.
     */
    @Override
    public void abortEdit() {
        delegate.abortEdit();
    }

    @Override
    public void applyTextDelta(@NotNull String path, String baseChecksum) {
        delegate.applyTextDelta(path, baseChecksum);
    }

    /**
     * Hands back the delegate's own stream, so delta bytes written to it bypass this wrapper
     * entirely.
     */
    @Override
    public OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow diff) {
        return delegate.textDeltaChunk(path, diff);
    }

    @Override
    public void textDeltaEnd(@NotNull String path) {
        delegate.textDeltaEnd(path);
    }

    @Override
    public void finishPending() {
        delegate.finishPending();
    }
}
