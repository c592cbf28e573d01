/*
 * Wraps another DeltaEditor and holds back changes registered through addPending, keyed by path,
 * until the edit drive reaches them. When an add or open call meets a path with a pending item,
 * the conflict policy decides whether the item is consumed, and the call is not forwarded. Every
 * other call goes straight to the delegate. closeDir and closeEdit first replay the pending items
 * beneath the current path, opening any directories the drive never visited and closing back to
 * where they started. currentPath must follow the drive exactly, since matching, replay and the
 * closing assertions all depend on it.
 */
package norterex;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

public class DeferringEditor implements DeltaEditor {

    /**
     * Pending items keyed by path, where a second item for the same path replaces the first.
     * Entries leave only when a policy accepts them or flushPending replays them, and closeEdit
     * requires the map to be empty.
     */
    private final Map pending;
    private final DeltaEditor delegate;
    /**
     * Consulted whenever a drive call meets a pending item. It starts as
     * FileEntryVisitor.visitChanged and is handed the delegate, so it can drive the delegate
     * itself.
     */
    private FileEntryVisitor conflictPolicy;
    /**
     * Path of the node most recently opened, where the empty string is the root. Each close moves
     * it to the parent.
     */
    private String currentPath;

    public DeferringEditor(DeltaEditor delegate) {
        this.delegate = delegate;
        pending = new HashMap();
        currentPath = "";
        conflictPolicy = FileEntryVisitor.visitChanged;
    }

    /**
     * The branch-bound entry points and flush are not handled by this editor and throw
     * UnsupportedOperationException.
     */
    @Override
    public void addWithCopy(@NotNull BranchBinding branch, @Nullable String copyFromPath, long copyFromRevision) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void openWithRevision(@NotNull BranchBinding branch, long revision) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void flush() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void openRootNode(@NotNull BranchBinding branch) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void targetRevision(long revision) {
        delegate.targetRevision(revision);
    }

    @Override
    public void openRoot(long revision) {
        currentPath = "";
        delegate.openRoot(revision);
    }

    @Override
    public void deleteEntry(@NotNull String path, long revision) {
        // Forwarded at once; a pending item at the same path stays in the map.
        delegate.deleteEntry(path, revision);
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
        // Set before the pending lookup so that the matching closeDir sees this path even when the
        // call is not forwarded.
        currentPath = path;
        ChangeItem item = (ChangeItem) pending.get(path);
        if (item != null) {
            // The pending item takes over this path, and the delegate's addDir is not called
            // either way. An accepted item is removed so flushPending will not replay it. openDir,
            // addFile and openFile follow the same pattern with their own policy methods.
            if (conflictPolicy.acceptChild(delegate, item, copyFromPath, copyFromRevision)) {
                pending.remove(path);
                item.visitEnd(delegate);
            }
            return;
        }
        delegate.addDir(path, copyFromPath, copyFromRevision);
    }

    @Override
    public void openDir(@NotNull String path, long revision) {
        currentPath = path;
        ChangeItem item = (ChangeItem) pending.get(path);
        if (item != null) {
            if (conflictPolicy.acceptEntry(delegate, item, revision)) {
                pending.remove(path);
                item.visitEnd(delegate);
            }
            return;
        }
        delegate.openDir(path, revision);
    }

    @Override
    public void changeDirProperty(@NotNull String name, SVNPropertyValue value) {
        delegate.changeDirProperty(name, value);
    }

    @Override
    public void closeDir() throws IssueException {
        // Replay runs first so that items beneath this directory are opened and closed while the
        // directory is still open in the delegate. flushPending returns with currentPath
        // unchanged.
        flushPending();
        // An item still pending for this directory itself means the policy handled its opening, so
        // the policy also handles its close instead of the delegate.
        ChangeItem item = (ChangeItem) pending.get(currentPath);
        if (item != null) {
            conflictPolicy.processEntry(delegate, item);
        } else {
            delegate.closeDir();
        }
        // Example: closing "a/b" leaves currentPath at "a".
        currentPath = PathUtils3.getParentPath(currentPath);
    }

    @Override
    public void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
        currentPath = path;
        ChangeItem item = (ChangeItem) pending.get(path);
        if (item != null) {
            if (conflictPolicy.acceptCopy(delegate, item, copyFromPath, copyFromRevision)) {
                pending.remove(path);
                item.visitEnd(delegate);
            }
            return;
        }
        delegate.addFile(path, copyFromPath, copyFromRevision);
    }

    @Override
    public void openFile(@NotNull String path, long revision) {
        currentPath = path;
        ChangeItem item = (ChangeItem) pending.get(path);
        if (item != null) {
            if (conflictPolicy.acceptCopyRoot(delegate, item, revision)) {
                pending.remove(path);
                item.visitEnd(delegate);
            }
            return;
        }
        delegate.openFile(path, revision);
    }

    @Override
    public void changeFileProperty(@NotNull String path, @NotNull String name, SVNPropertyValue value) {
        delegate.changeFileProperty(path, name, value);
    }

    @Override
    public void closeFile(@NotNull String path, @Nullable String expectedChecksum) throws IssueException {
        // A file has no children, so the file being closed must be the last node opened.
        Diagnostics.assertTrue(path.equals(currentPath));
        ChangeItem item = (ChangeItem) pending.get(currentPath);
        if (item != null) {
            conflictPolicy.processChild(delegate, item, expectedChecksum);
        } else {
            delegate.closeFile(path, expectedChecksum);
        }
        currentPath = PathUtils3.getParentPath(currentPath);
    }

    @Override
    public SVNCommitInfo closeEdit() throws IssueException {
        // All directories must be closed by now. The replay below starts from the root, and the
        // map must be empty afterwards.
        Diagnostics.assertTrue("".equals(currentPath));
        flushPending();
        currentPath = "";
        Diagnostics.assertTrue(pending.size() == 0);
        return delegate.closeEdit();
    }

    @Override
    public void abortEdit() {
        delegate.abortEdit();
    }

    @Override
    public void applyTextDelta(@NotNull String path, String baseChecksum) {
        delegate.applyTextDelta(path, baseChecksum);
    }

    @Override
    public OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow window) {
        return delegate.textDeltaChunk(path, window);
    }

    @Override
    public void textDeltaEnd(@NotNull String path) {
        delegate.textDeltaEnd(path);
    }

    @Override
    public void finishPending() {
        delegate.finishPending();
    }

    /**
     * Registers a PendingEntry, replacing any earlier item with the same path.
     */
    public void addPending(String path, boolean isFile, boolean isAdd, String copyFromPath, long copyFromRevision) {
        PendingEntry entry = new PendingEntry(path, isFile, isAdd, copyFromPath, copyFromRevision);
        pending.put(path, entry);
    }

    public void addPending(ChangeItem item) {
        pending.put(item.getPath(), item);
    }

    // Replays the pending entries below the current path in sorted order,
    // opening missing ancestor directories, and returns to the starting path.
    private void flushPending() throws IssueException {
        // Items are ordered by their compareTo, which is by path for PendingEntry. A path
        // therefore sorts before any path it is a prefix of, so a pending directory is replayed
        // before the items inside it.
        SortedSet set = new TreeSet();
        // depth counts the path segments currently open in the delegate, starting from
        // currentPath.
        int depth = PathUtils3.countSegments(currentPath);
        String startPath = currentPath;
        int startDepth = depth;

        for (Iterator it = pending.keySet().iterator(); it.hasNext(); ) {
            String path = (String) it.next();
            ChangeItem item = (ChangeItem) pending.get(path);
            if (PathUtils3.isAncestor(path, currentPath, true)) {
                set.add(item);
            }
        }

        ChangeItem dirItem = null;
        for (Iterator it = set.iterator(); it.hasNext(); ) {
            ChangeItem item = (ChangeItem) it.next();
            String path = item.getPath();

            // The next item is not under the last replayed node, so the code closes back to the
            // deepest directory both paths share before opening anything new.
            if (!(PathUtils3.isAncestor(path, currentPath, true))) {
                if (dirItem != null) {
                    int to = PathUtils3.countCommonSegments(path, currentPath);
                    closeDirsTo(dirItem, depth, to);
                    depth = to;
                }
            }

            // Each directory returned for the segments past the current depth is opened with
            // revision -1 and logged as a forced visit, so that the item's parent exists in the
            // delegate.
            for (Iterator ai = PathUtils3.subPathSegments(path, depth + 1, false).iterator(); ai.hasNext();) {
                String p = (String) ai.next();
                delegate.openDir(p, -1L);
                Diagnostics.getLogger().info("(force visit): openDir " + p);
                depth++;
            }

            // The item is opened but not closed. It stays open as dirItem so that later items
            // inside it can be replayed beneath it.
            item.visitOpen(delegate, -1L);
            item.visitEnd(delegate);
            depth++;
            dirItem = item;
            currentPath = path;
            // Removing from the map does not disturb the loop, which iterates over the separate
            // sorted set.
            pending.remove(path);
        }

        // Worked example: starting at depth 1, one forced openDir and the item bring depth to 3.
        // closeDirsTo(item, 3, 1) then closes the item and 3 - 1 - 1 = 1 directory, which leaves
        // currentPath at depth 1.
        if (dirItem != null)
            closeDirsTo(dirItem, depth, startDepth);
        Diagnostics.assertTrue(currentPath.equals(startPath));
    }

    /**
     * Closes the last replayed item through its own visitClose, then closes depth - target - 1
     * more directories with closeDir and truncates currentPath to target segments.
     */
    private void closeDirsTo(ChangeItem item, int depth, int target) throws IssueException {
        int count = depth - target;
        item.visitClose(delegate, null);
        for (int i = 0; i < count - 1; i++)
            delegate.closeDir();
        currentPath = PathUtils3.truncateToDepth(currentPath, target);
    }

}
