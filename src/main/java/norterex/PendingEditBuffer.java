/*
 * Sits in front of a delegate DeltaEditor and holds back calls that may turn out empty. File and
 * directory opens, plain directory adds outside the base tree and some property changes of added
 * directories wait in pendingOps. Any call that carries real content first replays the queue in
 * order through flushOps and then forwards. These include deletes, absent nodes, file adds, file
 * properties, text deltas, aborts and other directory property changes. When closeDir or closeFile
 * finds the queue non-empty, the closed node's buffered entries are dropped, so the delegate never
 * sees nodes where nothing happened. The four branch-binding calls always throw.
 */
package norterex;

import java.io.OutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

/**
 * Editor that buffers opens, plain directory adds and some directory property
 * changes, forwarding them to the delegate only when another change follows.
 * Buffered entries that see no such change are dropped on close.
 */
public class PendingEditBuffer implements DeltaEditor {
    private final DeltaEditor delegate;
    /**
     * Holds a suffix of the currently open nodes, outermost first, each followed by its buffered
     * property changes. A flush empties the queue, so anything still queued has not reached the
     * delegate.
     */
    private final LinkedList pendingOps;
    /**
     * When true, every addDir and directory property change is forwarded at once; opens are still
     * queued.
     */
    private final boolean deferring;
    /**
     * Filled by deleteEntry and never emptied here; changeDirProperty checks buffered directory
     * paths against it.
     */
    private final Set deletedPaths;
    @Nullable
    private BaseTree baseNodes;
    @Nullable
    private InitParameters propertyFilter;

    public PendingEditBuffer(@NotNull final DeltaEditor delegate,
                             final boolean deferring) {
        this.delegate = delegate;
        this.pendingOps = new LinkedList();
        this.deferring = deferring;
        this.deletedPaths = new HashSet();
    }

    public void setBaseNodes(@Nullable final BaseTree baseNodes) {
        this.baseNodes = baseNodes;
    }

    /**
     * Sets the settings that decide which property changes of added
     * directories are buffered.
     *
     * @param propertyFilter Filter settings
     */
    public void setPropertyFilter(@Nullable final InitParameters propertyFilter) {
        this.propertyFilter = propertyFilter;
    }

    @Override
    public void addWithCopy(@NotNull final BranchBinding binding, @Nullable final String originPath,
                         final long originRevision) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void openWithRevision(@NotNull final BranchBinding binding, final long revision) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void flush() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void openRootNode(@NotNull final BranchBinding binding) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void targetRevision(final long revision) {
        delegate.targetRevision(revision);
    }

    @Override
    public void openRoot(final long revision) {
        delegate.openRoot(revision);
    }

    @Override
    public void deleteEntry(@NotNull final String path, final long revision) {
        // Pending opens are replayed first so that the delegate has the deleted entry's parent
        // directories open.
        flushOps();
        deletedPaths.add(path);
        delegate.deleteEntry(path, revision);
    }

    @Override
    public void absentDir(@NotNull final String path) {
        flushOps();
        delegate.absentDir(path);
    }

    @Override
    public void absentFile(@NotNull final String path) {
        flushOps();
        delegate.absentFile(path);
    }

    @Override
    public void addDir(@NotNull final String path, @Nullable final String copyFromPath,
                       final long copyFromRevision) {
        // For example, addDir("a/b", null, -1) with deferring false and no fetch binding for "a/b"
        // is queued. A copy (non-null copyFromPath) or a base path is forwarded at once after a
        // flush.
        if (deferring || copyFromPath != null || isBasePath(path)) {
            flushOps();
            delegate.addDir(path, copyFromPath, copyFromRevision);
        } else {
            pendingOps.add(new DeltaOperation(
                    false, path, copyFromRevision, DeltaOp.ADD, copyFromPath,
                    null, null
            ));
        }
    }

    @Override
    public void openDir(@NotNull final String path, final long revision) {
        // Opens are always queued; they reach the delegate only if a later content call flushes
        // them.
        pendingOps.add(new DeltaOperation(
                false, path, revision, DeltaOp.OPEN, null, null, null)
        );
    }

    @Override
    public void changeDirProperty(@NotNull final String name,
                                  final SVNPropertyValue propertyValue) {
        // isInsideAddedDir is tested before getLast, so the queue is known to be non-empty. The
        // last entry is either the added directory or a property change that copied its path. The
        // change is buffered only when that path matches a deleted path or the property is not
        // managed under the copied filter.
        if (!deferring && isInsideAddedDir() && propertyFilter != null &&
                (matchesDeletedPath(((DeltaOperation) pendingOps.getLast()).path) ||
                        !PropertiesManager.isManagedProperty(
                                name,
                                copyPropertyFilter(propertyFilter))
                )
        ) {
            final String path = ((DeltaOperation) pendingOps.getLast()).path;
            pendingOps.add(
                    new DeltaOperation(false,
                            path, -1L,
                            DeltaOp.CHANGE_PROPERTY, null, name,
                            propertyValue
                    )
            );
        } else {
            flushOps();
            delegate.changeDirProperty(name, propertyValue);
        }
    }

    private boolean matchesDeletedPath(final String input) {
        for (Iterator i = deletedPaths.iterator(); i.hasNext();) {
            if (PathUtils3.matchesSegments(input, (String) i.next(), false)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void closeDir() throws IssueException {
        // Popping removes only this directory's open or add and the entries after it; the entries
        // of enclosing directories stay queued.
        if (pendingOps.size() > 0) {
            // Nothing was forwarded for the buffered directory, so drop it.
            popPendingDirs();
        } else {
            delegate.closeDir();
        }
    }

    @Override
    public void addFile(@NotNull final String path, @Nullable final String copyFromPath,
                        final long copyFromRevision) {
        flushOps();
        delegate.addFile(path, copyFromPath, copyFromRevision);
    }

    @Override
    public void openFile(@NotNull final String path, final long revision) {
        // Buffered like openDir; closeFile drops it again unless something in between flushes.
        pendingOps.add(new DeltaOperation(
                true, path, revision, DeltaOp.OPEN, null, null, null)
        );
    }

    @Override
    public void changeFileProperty(@NotNull final String path, @NotNull final String name,
                                   final SVNPropertyValue propertyValue) {
        flushOps();
        delegate.changeFileProperty(path, name, propertyValue);
    }

    @Override
    public void closeFile(@NotNull final String path,
                          @Nullable final String textChecksum)
            throws IssueException {
        // A file opened earlier and already flushed is closed on the delegate, because the flush
        // left the queue empty.
        if (pendingOps.size() > 0) {
            // Nothing was forwarded for the buffered file, so drop it.
            popPendingDirs();
        } else {
            delegate.closeFile(path, textChecksum);
        }
    }

    @Override
    public SVNCommitInfo closeEdit() throws IssueException {
        // Forwards without flushing, so entries still queued at this point are never replayed.
        return delegate.closeEdit();
    }

    @Override
    public void abortEdit() {
        // Replays pending opens before aborting, so the delegate aborts with the same nodes open
        // that the caller had.
        flushOps();
        delegate.abortEdit();
    }

    @Override
    public void applyTextDelta(@NotNull final String path,
                               final String baseChecksum) {
        flushOps();
        delegate.applyTextDelta(path, baseChecksum);
    }

    @Override
    public OutputStream textDeltaChunk(@NotNull final String path,
                                       @NotNull final SVNDiffWindow diffWindow) {
        flushOps();
        return delegate.textDeltaChunk(path, diffWindow);
    }

    @Override
    public void textDeltaEnd(@NotNull final String path) {
        flushOps();
        delegate.textDeltaEnd(path);
    }

    @Override
    public void finishPending() {
        delegate.finishPending();
    }

    private void flushOps() {
        // Oldest first, so parents reach the delegate before their children and each property
        // change follows its directory.
        for (Iterator i = pendingOps.iterator(); i.hasNext();) {
            ((DeltaOperation) i.next()).apply(delegate);
        }
        pendingOps.clear();
    }

    /**
     * Removes buffered operations from the end up to and including the last
     * buffered open or add.
     */
    private void popPendingDirs() {
        // For example, [OPEN a, ADD a/b, CHANGE_PROPERTY a/b] loses its last two entries and keeps
        // OPEN a. The loop always stops, because a property change is queued only after an ADD.
        DeltaOperation d;
        do {
            d = (DeltaOperation) pendingOps.removeLast();
        } while (d.op != DeltaOp.OPEN && d.op != DeltaOp.ADD);
    }

    private boolean isBasePath(final String normalizedPath) {
        // A path counts as a base path when the base tree has a fetch binding for it; with no base
        // tree set, no path does.
        return baseNodes != null && baseNodes.findFetchBinding(normalizedPath) != null;
    }

    private boolean isInsideAddedDir() {
        // Scans backwards past property changes; the nearest open or add decides the result, and
        // an empty queue gives false.
        for (int i = pendingOps.size() - 1; i >= 0; --i) {
            final DeltaOperation op = (DeltaOperation) pendingOps.get(i);
            if (op.op == DeltaOp.OPEN) {
                return false;
            }
            if (op.op == DeltaOp.ADD) {
                return true;
            }
        }
        return false;
    }

    @NotNull
    private InitParameters copyPropertyFilter(@NotNull final InitParameters p) {
        // Copies the four processing flags of the filter and forces the last constructor argument
        // to false.
        return new InitParameters(
                p.isProcessExternals(), p.isProcessIgnores(), p.isProcessEols(),
                p.isProcessTags(), false
        );
    }
}
