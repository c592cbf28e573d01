/*
 * Represents one Mercurial working tree, found by locating a directory that holds both .hg and
 * .hg/store. Static helpers search the filesystem for such a root. Instance queries go through a
 * ChannelSession that the WorkingDirProvider creates when open or openWith is called. One of those
 * must run before any query, and close shuts the session down and marks the object closed. Most
 * queries call WorkingState.readWorkingState afresh on each call instead of keeping a copy of the
 * working state.
 */
package norterex;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HgRepository extends FileRepository2 {
    public static final UnixPath hgDir = UnixPath.fromString(".hg");
    /**
     * The paths below are relative to the working tree: store and wlock sit inside .hg, and lock
     * sits inside store.
     */
    public static final UnixPath storeDir = UnixPath.resolve(hgDir, "store");
    public static final UnixPath wlockFile = UnixPath.resolve(hgDir, "wlock");
    public static final UnixPath lockFile = UnixPath.resolve(storeDir, "lock");
    private final WorkingDirProvider locator;
    /**
     * Null until open or openWith runs, and null again after close.
     */
    private ChannelSession state;
    /**
     * Set by close, and asserted false only in getHeadRevision and hasNoHead.
     */
    private boolean closed;

    public static boolean isRepositoryDir(File dir) {
        File hgDir = new File(dir, ".hg");
        // A .hg directory without a store subdirectory does not count as a repository.
        if (!hgDir.isDirectory()) {
            return false;
        }
        File storeDir = new File(hgDir, "store");
        return storeDir.isDirectory();
    }

    @Nullable
    public static File findRepositoryRoot(File dir) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Trying to find working tree at " + dir);
        }
        if (isRepositoryDir(dir)) {
            return dir;
        }
        File parent = dir.getParentFile();
        if (parent != null) {
            return findRepositoryRoot(parent);
        }
        return null;
    }

    public static boolean hasHgrcFile(File wt) {
        // A null tree gives false instead of a File built on null.
        return wt != null && new File(wt, ".hg/hgrc").isFile();
    }

    public static boolean isValidRepository(File wt) {
        return isRepositoryDir(wt);
    }

    public static File getHgDir(File workingDir) {
        return new File(workingDir, hgDir.withoutLeadingSlash());
    }

    @Nullable
    public static File findValidRoot(File wt) {
        File root = findRepositoryRoot(wt);
        if (root != null && isValidRepository(root)) {
            return root;
        }
        return null;
    }

    HgRepository(File rootDir, @NotNull HgRepositoryRegistry cache, @NotNull WorkingDirProvider locator) {
        super(rootDir, cache);
        this.locator = locator;
    }

    /**
     * Asserts that no session is open, so a second open without a close in between breaks the
     * assertion.
     */
    public void openWith(@Nullable CommandHook hook, @Nullable ScriptRunner runner) throws NorteRexException {
        Assertions.check(this.state == null);
        this.state = this.locator.createState(getDirectory(), hook, runner);
    }

    public void open() throws NorteRexException {
        Assertions.check(this.state == null);
        this.state = this.locator.createState(getDirectory(), null, null);
    }

    /**
     * Safe to call more than once, because the session is shut down only when present. The cache
     * calls this when it releases the repository.
     */
    void close() {
        if (this.state != null) {
            this.state.shutdown();
            this.state = null;
        }
        this.closed = true;
    }

    public MercurialConfig getConfig() {
        return MercurialConfig.load(this.state);
    }

    public boolean hasHgDir() {
        return getHgDir(getDirectory()).isDirectory();
    }

    public boolean isMerging() {
        WorkingState dirstate = WorkingState.readWorkingState(this.state);
        return dirstate.getState() == WorkingMode.Merging;
    }

    public boolean isGrafting() {
        WorkingState dirstate = WorkingState.readWorkingState(this.state);
        return dirstate.getState() == WorkingMode.Grafting;
    }

    public boolean hasShelvedState() {
        File shelvedState = new File(getHgDir(getDirectory()), "shelvedstate");
        return shelvedState.isFile();
    }

    @Nullable
    public TextSource2 getHeadRevision() {
        // Querying after close is an assertion failure here.
        Assertions.check(!this.closed);
        WorkingState dirstate = WorkingState.readWorkingState(this.state);
        return dirstate.getParent();
    }

    @NotNull
    public TextSource2 requireHeadRevision() throws NorteRexException {
        TextSource2 rev = getHeadRevision();
        // A null parent means the working state has no checked-out revision.
        if (rev == null) {
            throw new NorteRexException("Repository has no HEAD.");
        }
        TextSource2 headRevision = rev;
        return headRevision;
    }

    public int getParentCount() {
        WorkingState dirstate = WorkingState.readWorkingState(this.state);
        return dirstate.getHeadRev();
    }

    @Nullable
    public TextSource2 findTipRevision() {
        WorkingState dirstate = WorkingState.readWorkingState(this.state);
        return dirstate.getTip();
    }

    public TextSource2 requireTipRevision() throws NorteRexException {
        TextSource2 rev = findTipRevision();
        if (rev == null) {
            throw new NorteRexException("Repository has no TIP.");
        }
        return rev;
    }

    public LookupResult getFileRevision(@NotNull UnixPath path, @NotNull TextSource2 rev) {
        return FileKindQuery.getFileKind(this.state, rev, path);
    }

    public int getRevisionNumber(@NotNull TextSource2 rev) throws NorteRexException {
        // Loads commits for just this node and looks the result up by the same key. If the map has
        // no entry, an exception is thrown instead of returning a number.
        Map revs = CommitLoader.loadCommitsByNode(this, Collections.singleton(rev));
        BranchRef loaded = (BranchRef) revs.get(rev);
        if (loaded != null) {
            return loaded.getRevisionNumber();
        }
        throw new NorteRexException("Could not determine revision for " + rev + "");
    }

    @Nullable
    public RefName getCurrentBranch() {
        WorkingState dirstate = WorkingState.readWorkingState(this.state);
        RefName branch = dirstate.getBranch();
        RefName bookmark = dirstate.getBookmark();
        // A bookmark takes precedence over the named branch. For example, branch default with
        // bookmark feature gives feature, and with no bookmark it gives default. If both are null,
        // the result is null.
        if (bookmark != null) {
            return bookmark;
        }
        return branch;
    }

    @Nullable
    public RefName getDirstateBranch() {
        WorkingState dirstate = WorkingState.readWorkingState(this.state);
        return dirstate.getBranch();
    }

    @Nullable
    public RefName getCommittedBranch() {
        WorkingState dirstate = WorkingState.readWorkingState(this.state);
        // Returns the working state's bookmark, not its named branch.
        return dirstate.getBookmark();
    }

    public boolean hasNoHead() {
        Assertions.check(!this.closed);
        WorkingState state = WorkingState.readWorkingState(this.state);
        // True when the working state reports no tip.
        return state.getTip() == null;
    }

    @NotNull
    public BranchRef getRevision(int revision) throws NorteRexException {
        try {
            // Negative revision numbers fail the assertion before any lookup.
            Assertions.check(revision >= 0);
            BranchRef branchRef = BranchRef.findRevision(this.state, revision);
            if (branchRef == null) {
                throw new NorteRexException("Could not find revision " + revision + ".");
            }
            return branchRef;
        } catch (Throwable thrown) {
            // Rethrows whatever was caught unchanged, including the not-found NorteRexException,
            // without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    public WorkingState getDirstate() {
        return WorkingState.readWorkingState(this.state);
    }

    public QueueState getWorkingState() throws NorteRexException {
        return QueueState.readQueueState(this.state);
    }

    public boolean isRebasing() {
        WorkingState dirstate = WorkingState.readWorkingState(this.state);
        return dirstate.getState() == WorkingMode.Rebasing;
    }

    @NotNull
    public ChannelSession getState() {
        ChannelSession state = this.state;
        return state;
    }

    @NotNull
    public BranchList getLockManager() {
        return BranchList.load(this.state);
    }

    @NotNull
    public File getRootDirectory() {
        File root = this.locator.getRootDirectory();
        return root;
    }

    @NotNull
    public Pathed getRevisionRef() throws NorteRexException {
        // Runs first, so a repository without a head throws even when a bookmark is set.
        TextSource2 rev = requireHeadRevision();
        RefName committed = getCommittedBranch();
        if (committed != null) {
            RefName refName = committed;
            return refName;
        }
        // With no bookmark, the head revision itself is wrapped as the reference.
        LabeledValue ref = new LabeledValue(rev);
        return ref;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
