/*
 * Scans one repository of the model and brings its model nodes up to date. scan first prepares the
 * repository, attaching a fresh scanner to the node context and reading its index; without a valid
 * index it only gives default tracked states to nodes lacking one and returns an empty state.
 * Otherwise it narrows the scan range using the index snapshot cached from the previous run,
 * replaces that snapshot, walks the working tree through a TreeUpdater, applies renames and
 * reports index changes into the shared key set. wasModified then tells whether that scan found a
 * submodule.
 */
package norterex;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ScanTask {
    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.model.scanner");
    private final File repoDir;
    private final GitExecutableProvider2 executableProvider;
    private final TrackingSettings settings;
    private final CancelFlag filter;
    private final UnixPath key;
    /**
     * Shared with the caller; a scan adds key to it when the index changed.
     */
    private final Set changedKeys;
    private final GitConfigReader listener;
    private final ProblemReporter indexCache;
    /**
     * Maps a repository key to the IndexSnapshot of its last scan; it is read to narrow the range
     * and overwritten by each scan that has a valid index.
     */
    private final Map cacheMap;
    private final RepoModel cache;
    private final boolean verbose;
    private final int depth;
    private final FS fileSystem;
    private final FileTreeChangeListener context;
    /**
     * Set only by a scan that read a valid index, from whether the TreeUpdater met a submodule;
     * otherwise it keeps its earlier value.
     */
    private boolean hasChanges;

    public ScanTask(File repoDir, UnixPath key, @NotNull GitExecutableProvider2 executableProvider, @NotNull TrackingSettings settings, @NotNull CancelFlag filter, @NotNull Set changedKeys, @NotNull GitConfigReader listener, @NotNull ProblemReporter indexCache, @NotNull Map cacheMap, RepoModel cache, boolean verbose, int depth, FS fileSystem, FileTreeChangeListener context) {
        if (executableProvider == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        } else if (settings == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 3));
        } else if (filter == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 4));
        } else if (changedKeys == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 5));
        } else if (listener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 6));
        } else if (indexCache == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 7));
        } else if (cacheMap == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 8));
        } else {
            this.repoDir = repoDir;
            this.executableProvider = executableProvider;
            this.settings = settings;
            this.filter = filter;
            this.key = key;
            this.changedKeys = changedKeys;
            this.listener = listener;
            this.indexCache = indexCache;
            this.cacheMap = cacheMap;
            this.cache = cache;
            this.verbose = verbose;
            this.depth = depth;
            this.fileSystem = fileSystem;
            this.context = context;
        }
    }

    @Nullable
    public ScanState scan(ScanFactory scanFactory, ModelTree modelTree, boolean recheck, GitRepositoryHandle repo) throws WrappedException {
        try {
            ScanFactory factory = new ScanFactory();
            // A fresh factory is seeded with the caller's paths, so the caller's own factory is
            // not handed to the range computation.
            factory.addRanges(scanFactory.getPaths());
            ModelNode2 node = this.cache.getOrCreateNode(this.key, this.depth, this.fileSystem);
            long indexStart = System.currentTimeMillis();
            DirCacheIndex index = this.prepareRepository(this.repoDir, this.key, node.getState().getNodeContext(), repo);
            // Covers all of prepareRepository, including the commit check, not only the index
            // read; it is reported in the debug log below.
            long readMillis = System.currentTimeMillis() - indexStart;
            if (index == null) {
                // Nodes of this repository that have no state still get a tracked one before the
                // empty result returns.
                scheduleVisit(node, this.depth);
                return new ScanState();
            } else {
                GitExecutable executor = this.executableProvider.getGitExecutable();
                WorkingTreeScanner.updateLfsObjects(repo, executor);
                RepoSession session = new RepoSession(repo, executor, new ScanOptions(true, this.settings.isShowUntrackedMissing()));
                // Null on the first scan of this key, since Map.get gives null for an absent
                // entry.
                IndexSnapshot snapshot = (IndexSnapshot)this.cacheMap.get(this.key);
                BlockSplit rangeResult = RepositoryProblemChecker.computeScanRange(repo, index, factory, session, this.filter, snapshot, this.verbose);
                WorkingTreeScanner scanner = (WorkingTreeScanner)rangeResult.getFirst();
                // Replaced before the tree scan runs, so a failure during the scan still leaves
                // the new snapshot in place.
                this.cacheMap.put(this.key, scanner.getTreeState().getIndexSnapshot());
                ScanFactory nextFactory = (ScanFactory)rangeResult.getSecond();
                ScanPathFilter trackedFiles = scanner.getTrackedFiles();
                TrackingMode mode = this.settings.getTrackingMode();
                StatusCacheHolder statusCache = null;
                NodeContext nodeContext = node.getState().getNodeContext();
                // No status cache when tracking is off; the first argument is true only for the
                // untrackedMissing mode.
                statusCache = mode != TrackingMode.off ? new StatusCacheHolder(mode == TrackingMode.untrackedMissing, repo, scanner, this.filter) : statusCache;

                // The problem reporter is passed only when added and removed files are to be
                // shown; otherwise the updater gets null.
                TreeUpdater updater = new TreeUpdater(repo, this.filter, recheck, nodeContext, this.context, node, modelTree, statusCache, this.settings.isShowAddedRemoved() ? this.indexCache : null, this.depth);
                ScanState baseState = scanner.scan(trackedFiles, updater);
                ScanState.mergeInto(baseState, nextFactory);
                if (RepositoryProblemChecker.statisticsLog.isDebugEnabled()) {
                    StringBuilder message = new StringBuilder();
                    message.append("Scanning ");
                    message.append(repo.getDirectory());
                    message.append(" took: ");
                    scanner.getScanTimer().appendTo(message);
                    message.append(", ");
                    message.append(readMillis);
                    message.append("ms index read");
                    RepositoryProblemChecker.statisticsLog.debug(message.toString());
                }

                // Renames are applied only when the scan returned a non-empty state.
                if (baseState != null && !baseState.isEmpty()) {
                    updater.applyRenames(this.key, baseState);
                }

                // Runs after the updater, so only nodes it left without state receive the default
                // tracked state.
                scheduleVisit(node, this.depth);
                if (scanner.hasIndexChanges()) {
                    this.changedKeys.add(this.key);
                }

                this.hasChanges = updater.isFoundSubmodule();
                return baseState;
            }
        } catch (OperationCancelledException e) {
            throw new ModelException(e);
        } catch (NorteRexException e) {
            throw new WrappedException(e);
        }
    }

    public boolean wasModified() {
        return this.hasChanges;
    }

    @Nullable
    private DirCacheIndex prepareRepository(File repoDir, UnixPath key, NodeContext childCache, GitRepositoryHandle repo) throws WrappedException {
        // Callers must pass this task's own key.
        Assertions.check(key.equals(this.key));

        DirCacheIndex index;
        RepoScanner2 repository2;
        if (repo != null && repo.isValid()) {
            try {
                if (false) throw (NorteRexException) null;
                IndexCache ic = repo.getIndex(true);
                index = ic != null ? ic.getIndex() : null;
                // childCache.getKind() must be a RepoModel or the cast throws ClassCastException.
                repository2 = RepoScanner2.createWithIndex(repoDir, key, (RepoModel)childCache.getKind(), repo, index, this.listener);
            } catch (NorteRexException e) {
                throw new WrappedException(e);
            }

            // failures of this check are only logged
            try {
                RepositoryProblemChecker.checkCommit(this.indexCache, this.listener, this.key, repo, repository2);
            } catch (NorteRexException e) {
                LOG.error(e.getMessage());
            }
        } else {
            index = null;
            // Without a usable repository a placeholder scanner marked MISSING is attached
            // instead.
            repository2 = RepoScanner2.create(repoDir, (RepoModel)childCache.getKind(), this.listener.getFS());
        }

        // The scanner is attached in both branches, before validity is checked.
        childCache.setTarget(repository2);
        // Anything but VALID yields null, which sends scan down its early-return path.
        return repository2.getMode() != ValidityStatus.VALID ? null : index;
    }

    private static void scheduleVisit(ModelNode2 node, int depth) {
        // The visitor treats node as its root, so it always descends into it.
        node.accept(new DefaultTrackedStateVisitor(node, depth), false);
    }
}
