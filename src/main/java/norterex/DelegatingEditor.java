/*
 * Fans out Subversion delta-editor callbacks to registered DeltaEditor listeners, while tracking
 * which mapped BranchBinding the drive is inside, the path relative to that binding and how many
 * directories deep the listeners have been taken. Outside a binding (currentNode null), directory
 * calls resolve the path with BaseTree.findFetchBinding and on a hit start the binding through
 * addWithCopy or openWithRevision; other calls are dropped. Inside a binding, paths are joined
 * onto currentPath and tested against CompositeFilter before forwarding. Close-type calls go
 * through closeListeners, whose order insertListener can rearrange, and nearly every callback
 * first calls reporter.onFinish.
 */
package norterex;

import lombok.SneakyThrows;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

public class DelegatingEditor implements DeltaEditor {
    /**
     * Editors that receive open, add, change and abort calls, in the order they were registered.
     */
    private final List listeners;
    /**
     * The same editors as listeners, but in the order used for flush, closeDir, closeFile and
     * closeEdit.
     */
    private final List closeListeners;
    private final CompositeFilter filter;
    private final SvnRemote repositoryProvider;
    private final ProgressListener2 reporter;
    private TransferStats revisionSource;
    /**
     * Position in closeListeners where insertListener places editors; -1 means it is not yet
     * fixed, and addListener resets it to -1.
     */
    private int insertIndex;
    /**
     * Binding the drive is currently inside; null means outside any mapped binding, so most calls
     * are reported but not forwarded.
     */
    private BranchBinding currentNode;
    /**
     * Number of directories forwarded to listeners below the binding root; closeDir at zero
     * flushes the binding instead of forwarding.
     */
    private int depth;
    private final BaseTree nodeLookup;
    /**
     * The first openRoot starts the root binding with addWithCopy, later ones with
     * openWithRevision; setRootOpened can preset this.
     */
    private boolean rootOpened;
    /**
     * Path relative to the current binding root, reset to "" whenever a binding is entered or
     * left.
     */
    private String currentPath;
    private long targetRevision;
    /**
     * Created on first use by getRepository and closed in finishPending.
     */
    private SVNRepository repository;
    /**
     * Revision at which deleteEntry asks the repository for a path's node kind.
     */
    private long baseRevision;

    public DelegatingEditor(SvnRemote repositoryProvider, BaseTree nodeLookup, ProgressListener2 reporter, TransferStats revisionSource) {
        this.repositoryProvider = repositoryProvider;
        this.reporter = reporter;
        this.revisionSource = revisionSource;
        this.listeners = new ArrayList();
        this.closeListeners = new ArrayList();
        this.nodeLookup = nodeLookup;
        this.currentNode = null;
        this.depth = 0;
        this.insertIndex = -1;
        this.rootOpened = false;
        this.filter = new CompositeFilter();
    }

    @Override
    public void addWithCopy(@NotNull BranchBinding node, @Nullable String str2, long j) {
        // Entering a binding resets the relative path and depth, so later joins and the depth
        // count start at the binding root.
        this.reporter.onFinish();
        this.currentNode = node;
        this.depth = 0;
        this.currentPath = "";
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((DeltaEditor) it.next()).addWithCopy(node, str2, j);
        }
    }

    /**
     * Same reset as addWithCopy, for a binding that already exists at revision j.
     */
    @Override
    public void openWithRevision(@NotNull BranchBinding node, long j) {
        this.reporter.onFinish();
        this.currentNode = node;
        this.depth = 0;
        this.currentPath = "";
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((DeltaEditor) it.next()).openWithRevision(node, j);
        }
    }

    /**
     * Closes the binding through closeListeners, then clears currentNode so later calls are
     * dropped until another binding is found.
     */
    @Override
    public void flush() {
        this.reporter.onFinish();
        Iterator it = this.closeListeners.iterator();
        while (it.hasNext()) {
            ((DeltaEditor) it.next()).flush();
        }
        this.currentPath = "";
        this.currentNode = null;
    }

    /**
     * Forwards and then leaves the binding state cleared; deleteEntry uses it when a deleted path
     * is itself a binding root.
     */
    @Override
    public void openRootNode(@NotNull BranchBinding node) {
        this.reporter.onFinish();
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((DeltaEditor) it.next()).openRootNode(node);
        }
        this.currentPath = "";
        this.currentNode = null;
    }

    @Override
    public void targetRevision(long j) {
        this.reporter.onFinish();
        // Kept so each later onEntry report carries the revision being driven.
        this.targetRevision = j;
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((DeltaEditor) it.next()).targetRevision(j);
        }
    }

    @Override
    public void openRoot(long j) {
        this.reporter.onFinish();
        // The repository root "" must map to a binding; without one, not even openRoot is
        // forwarded.
        BranchBinding lookup = this.nodeLookup.findFetchBinding("");
        if (lookup == null) {
            return;
        }
        // First call: addWithCopy(lookup, null, -1); any later call: openWithRevision(lookup, j).
        if (!this.rootOpened) {
            this.rootOpened = true;
            addWithCopy(lookup, null, -1L);
        } else {
            openWithRevision(lookup, j);
        }
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((DeltaEditor) it.next()).openRoot(j);
        }
    }

    @Override
    public void deleteEntry(@NotNull String str, long j) {
        this.reporter.onFinish();
        // Reported before any filtering; the matched flag is just whether a binding is open.
        this.reporter.onEntry(this.targetRevision, str, this.currentNode != null, EventMessage.ENTRY_DELETED, this.revisionSource.getTotal());
        // When the filter reports empty, the deletion is not forwarded.
        if (this.filter.isEmpty()) {
            return;
        }
        if (this.currentNode != null) {
            // Built locally and not stored, because a deleted entry is never closed and so never
            // popped from currentPath.
            String join = PathUtils3.joinPaths(this.currentPath, PathUtils3.normalize(str));
            if (this.filter.matchesDir(this.currentNode, join, false)) {
                return;
            }
            // The file filter only suppresses the deletion when the repository says the path is a
            // FILE at baseRevision, which costs a remote checkPath call.
            if (this.filter.matchesFile(this.currentNode, join, false) && getNodeKind(str, this.baseRevision) == SVNNodeKind.FILE) {
                return;
            }
        }
        // Outside a binding, deleting a path that is itself a binding root is forwarded as
        // openRootNode rather than deleteEntry.
        if (this.currentNode == null) {
            BranchBinding lookup = this.nodeLookup.findFetchBinding(str);
            if (lookup != null) {
                openRootNode(lookup);
                return;
            }
            return;
        }
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((DeltaEditor) it.next()).deleteEntry(str, j);
        }
    }

    @Override
    public void absentDir(@NotNull String str) {
        // Absent entries are forwarded whether or not a binding is open and without filtering.
        Diagnostics.getLogger().debug("Absent dir: " + str);
        this.reporter.onFinish();
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((DeltaEditor) it.next()).absentDir(str);
        }
    }

    @Override
    public void absentFile(@NotNull String str) {
        Diagnostics.getLogger().debug("Absent file: " + str);
        this.reporter.onFinish();
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((DeltaEditor) it.next()).absentFile(str);
        }
    }

    @Override
    public void addDir(@NotNull String str, @Nullable String str2, long j) {
        this.reporter.onFinish();
        if (this.currentNode == null) {
            // Outside a binding the added directory may be a binding root; whether the lookup hits
            // decides the matched flag in the report.
            BranchBinding lookup = this.nodeLookup.findFetchBinding(str);
            this.reporter.onEntry(this.targetRevision, str, lookup != null, EventMessage.ADD_DIRECTORY_ENTRY, this.revisionSource.getTotal());
            if (lookup != null) {
                addWithCopy(lookup, str2, j);
                this.depth = 0;
                return;
            }
            return;
        }
        if (str2 != null) {
            Diagnostics.getLogger().debug("addDir is called with path=" + str + ", copyFromPath=" + str2 + ", copyFromRevision=" + j);
        }
        // The path is extended before the filter test, so closeDir's getParentPath undoes it even
        // for skipped directories.
        this.currentPath = PathUtils3.joinPaths(this.currentPath, PathUtils3.normalize(str));
        // In this case enterSkip is recorded and depth is not increased, so the matching closeDir
        // calls leaveSkip instead of closing listeners.
        if (this.filter.isEmpty() || this.filter.matchesDir(this.currentNode, this.currentPath, false)) {
            this.filter.enterSkip();
            return;
        }
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((DeltaEditor) it.next()).addDir(str, str2, j);
        }
        // Counts forwarded directories so closeDir can tell when it is back at the binding root.
        this.depth++;
    }

    @Override
    public void openDir(@NotNull String str, long j) {
        this.reporter.onFinish();
        if (this.currentNode == null) {
            // Same binding lookup as addDir, but an existing directory is started with
            // openWithRevision.
            BranchBinding lookup = this.nodeLookup.findFetchBinding(str);
            this.reporter.onEntry(this.targetRevision, str, lookup != null, EventMessage.OPEN_DIRECTORY_ENTRY, this.revisionSource.getTotal());
            if (lookup != null) {
                openWithRevision(lookup, j);
                this.depth = 0;
                return;
            }
            return;
        }
        this.currentPath = PathUtils3.joinPaths(this.currentPath, PathUtils3.normalize(str));
        if (this.filter.isEmpty() || this.filter.matchesDir(this.currentNode, this.currentPath, false)) {
            this.filter.enterSkip();
            return;
        }
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((DeltaEditor) it.next()).openDir(str, j);
        }
        this.depth++;
    }

    @Override
    public void changeDirProperty(@NotNull String str, SVNPropertyValue sVNPropertyValue) {
        this.reporter.onFinish();
        if (this.currentNode == null) {
            return;
        }
        // Forwarded only when the filter is non-empty and either the property name passes
        // EditFlag.isEditable or the file filter does not match the current directory path.
        if (this.filter.isEmpty() || (!EditFlag.isEditable(str) && this.filter.matchesFile(this.currentNode, this.currentPath, false))) {
        } else {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((DeltaEditor) it.next()).changeDirProperty(str, sVNPropertyValue);
            }
        }
    }

    @Override
    public void closeDir() throws IssueException {
        this.reporter.onFinish();
        if (this.currentNode == null) {
            return;
        }
        this.currentPath = PathUtils3.getParentPath(this.currentPath);
        // leaveSkip balances the enterSkip made when this directory was added or opened.
        if (this.filter.isEmpty()) {
            this.filter.leaveSkip();
        } else if (this.depth == 0) {
            flush();
        } else {
            Iterator it = this.closeListeners.iterator();
            while (it.hasNext()) {
                ((DeltaEditor) it.next()).closeDir();
            }
            this.depth--;
        }
    }

    @Override
    public void addFile(@NotNull String str, @Nullable String str2, long j) {
        this.reporter.onFinish();
        this.reporter.onEntry(this.targetRevision, str, this.currentNode != null, EventMessage.ADD_FILE_ENTRY, this.revisionSource.getTotal());
        if (this.currentNode == null) {
            return;
        }
        this.currentPath = PathUtils3.joinPaths(this.currentPath, PathUtils3.normalize(str));
        // Files are tested with the file filter and a true flag, where directories pass false.
        if (this.filter.isEmpty() || this.filter.matchesFile(this.currentNode, this.currentPath, true)) {
            this.filter.enterSkip();
            return;
        }
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((DeltaEditor) it.next()).addFile(str, str2, j);
        }
    }

    @Override
    public void openFile(@NotNull String str, long j) {
        this.reporter.onFinish();
        this.reporter.onEntry(this.targetRevision, str, this.currentNode != null, EventMessage.OPEN_FILE_ENTRY, this.revisionSource.getTotal());
        if (this.currentNode == null) {
            return;
        }
        this.currentPath = PathUtils3.joinPaths(this.currentPath, PathUtils3.normalize(str));
        if (this.filter.isEmpty() || this.filter.matchesFile(this.currentNode, this.currentPath, true)) {
            this.filter.enterSkip();
            return;
        }
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((DeltaEditor) it.next()).openFile(str, j);
        }
    }

    @Override
    public void changeFileProperty(@NotNull String str, @NotNull String str2, SVNPropertyValue sVNPropertyValue) {
        this.reporter.onFinish();
        this.reporter.onEntry(this.targetRevision, str, this.currentNode != null, EventMessage.CHANGE_PROPERTIES, this.revisionSource.getTotal());
        // Property changes on files are not path-filtered; they need only an open binding and a
        // non-empty filter.
        if (this.currentNode == null || this.filter.isEmpty()) {
            return;
        }
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((DeltaEditor) it.next()).changeFileProperty(str, str2, sVNPropertyValue);
        }
    }

    @Override
    public void closeFile(@NotNull String str, @Nullable String str2) throws IssueException {
        this.reporter.onFinish();
        if (this.currentNode == null) {
            return;
        }
        // Pops the file's name from currentPath, mirroring addFile and openFile; files never
        // change depth.
        this.currentPath = PathUtils3.getParentPath(this.currentPath);
        if (this.filter.isEmpty()) {
            this.filter.leaveSkip();
            return;
        }
        Iterator it = this.closeListeners.iterator();
        while (it.hasNext()) {
            ((DeltaEditor) it.next()).closeFile(str, str2);
        }
    }

    @Override
    public SVNCommitInfo closeEdit() throws IssueException {
        this.reporter.onFinish();
        // Each close listener is called; the last non-null commit info wins, and null is returned
        // if none gives one.
        SVNCommitInfo sVNCommitInfo = null;
        Iterator it = this.closeListeners.iterator();
        while (it.hasNext()) {
            SVNCommitInfo closeEdit = ((DeltaEditor) it.next()).closeEdit();
            if (closeEdit != null) {
                sVNCommitInfo = closeEdit;
            }
        }
        return sVNCommitInfo;
    }

    @Override
    public void abortEdit() {
        this.reporter.onFinish();
        // Abort goes to listeners in registration order, not to closeListeners.
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((DeltaEditor) it.next()).abortEdit();
        }
    }

    @Override
    public void applyTextDelta(@NotNull String str, String str2) {
        this.reporter.onFinish();
        this.reporter.onEntry(this.targetRevision, str, this.currentNode != null, EventMessage.RECEIVE_DELTA, this.revisionSource.getTotal());
        if (this.currentNode == null || this.filter.isEmpty()) {
            return;
        }
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((DeltaEditor) it.next()).applyTextDelta(str, str2);
        }
    }

    @Override
    public OutputStream textDeltaChunk(@NotNull String str, @NotNull SVNDiffWindow sVNDiffWindow) {
        this.reporter.onFinish();
        // Every listener receives the window, but only the stream from the last listener that
        // returns non-null is handed back.
        OutputStream outputStream = null;
        if (this.currentNode == null) {
            return null;
        }
        if (this.filter.isEmpty()) {
            return null;
        }
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            OutputStream textDeltaChunk = ((DeltaEditor) it.next()).textDeltaChunk(str, sVNDiffWindow);
            if (textDeltaChunk != null) {
                outputStream = textDeltaChunk;
            }
        }
        return outputStream;
    }

    @Override
    public void textDeltaEnd(@NotNull String str) {
        this.reporter.onFinish();
        if (this.currentNode == null) {
            return;
        }
        if (this.filter.isEmpty()) {
            return;
        }
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((DeltaEditor) it.next()).textDeltaEnd(str);
        }
    }

    @Override
    public void finishPending() {
        // Unlike the other callbacks this does not call reporter.onFinish; it closes the session
        // only if one was created, and the field stays set.
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((DeltaEditor) it.next()).finishPending();
        }
        if (this.repository != null) {
            this.repository.closeSession();
        }
    }

    public void setRootOpened(boolean z) {
        this.rootOpened = z;
    }

    /**
     * Adds the flag to the composite filter and returns whatever its addFilter
     * reports.
     */
    public boolean addFilter(EditFlag editFlag) {
        return this.filter.addFilter(editFlag);
    }

    public CompositeFilter getFilter() {
        return this.filter;
    }

    public void addListener(DeltaEditor deltaEditor) {
        // Resetting insertIndex makes the next insertListener place editors just before this newly
        // added one.
        this.listeners.add(deltaEditor);
        this.closeListeners.add(deltaEditor);
        this.insertIndex = -1;
    }

    /**
     * Appended to the end of listeners, but placed earlier in closeListeners; example: [A, B]
     * gives insertIndex 1, inserting C yields [A, C, B], then D yields [A, D, C, B].
     */
    public void insertListener(DeltaEditor deltaEditor) {
        this.listeners.add(deltaEditor);
        // With no close listeners the editor simply becomes the first one and insertIndex stays
        // -1.
        if (this.closeListeners.size() == 0) {
            this.closeListeners.add(deltaEditor);
            return;
        }
        // inserted editors are closed before the last editor added via addListener
        if (this.insertIndex == -1) {
            this.insertIndex = this.closeListeners.size() - 1;
        }
        this.closeListeners.add(this.insertIndex, deltaEditor);
    }

    private SVNRepository getRepository() {
        // Fetched once from the provider and reused for every later node-kind lookup.
        if (this.repository == null) {
            this.repository = this.repositoryProvider.getRepositoryUnchecked();
        }
        return this.repository;
    }

    /**
     * SneakyThrows lets the checked SVNException from checkPath escape deleteEntry without being
     * declared.
     */
    @SneakyThrows
    private SVNNodeKind getNodeKind(String str, long j) {
        return getRepository().checkPath(str, j);
    }

    /**
     * Must be set before deleteEntry is driven, since its node-kind check reads this value.
     */
    public void setBaseRevision(long j) {
        this.baseRevision = j;
    }
}
