/*
 * Turns the files, directories and submodule entries that a status scan forwards into nodes of a
 * model tree, stamping each with the given version. forwardFile, forwardEntry and forwardEvent
 * build nodes under the parent repository's ref. addDirectory refuses a directory reported twice
 * and swaps nodes when a directory and a submodule change places, setting foundSubmodule. After
 * the scan, applyRenames gathers candidates from the cached files and, through ModelFileCollector,
 * from the existing model. It lets the rename detector pair them, puts each pair into the model
 * with RefKeys, forwards unpaired files, and re-adds former pair members whose counterpart no
 * longer matches.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TreeUpdater extends StatusCollector2 {

    static final @NotNull Logger2 LOG = LoggerFactory.getLogger("norterex.model.update");

    /**
     * Matches entries with an extra value; addDirectory uses it when there is no rename detector.
     */
    private static final @NotNull Predicate<StatusEntryNode> cachedFilter = node -> node.getExtra() != null;
    /**
     * Used by addDirectory when a rename detector exists. It also matches working-tree UNTRACKED
     * or MISSING entries and index ADDED or REMOVED entries, the same kinds ModelFileCollector
     * registers as candidates. Null flags leave only the index check.
     */
    private static final @NotNull Predicate<StatusEntryNode> pendingUpdateFilter = node -> {
        if (cachedFilter.test(node)) {
            return true;
        }

        StatusFlags flags = node.getKind();
        FileStatusType fileStatus = flags != null ? flags.getType() : null;
        if (fileStatus == FileStatusType.UNTRACKED || fileStatus == FileStatusType.MISSING) {
            return true;
        }
        IndexStatusType kind = node.getKey();
        return kind == IndexStatusType.ADDED || kind == IndexStatusType.REMOVED;
    };

    private final @NotNull GitRepositoryHandle repository;
    private final CancelFlag cancellationToken;
    private final boolean cancellable;
    private final @NotNull NodeContext parentRepository;
    final ModelNode2 rootNode;
    private final ModelTree nodeIndex;
    final @Nullable StatusCacheHolder renameDetector;
    private final @Nullable ProblemReporter indexWriter;
    private final int version;
    private final @NotNull FileTreeChangeListener treeChangeNotifier;
    /**
     * Directory nodes in the order addDirectory accepted them, used only to build diagnostic
     * messages.
     */
    private final @NotNull List processedNodes = new ArrayList<>();
    /**
     * Detects a directory reported twice within one update.
     */
    private final @NotNull Set seenNodes = new HashSet<>();

    /**
     * Set when a directory turns into a submodule or the reverse, or when a nested root turns into
     * a submodule; read through isFoundSubmodule.
     */
    private boolean foundSubmodule;

    public TreeUpdater(GitRepositoryHandle repository, CancelFlag cancellationToken, boolean cancellable, NodeContext parentRepository, FileTreeChangeListener treeChangeNotifier, ModelNode2 rootNode, ModelTree nodeIndex, @Nullable StatusCacheHolder renameDetector, @Nullable ProblemReporter indexWriter, int version) {
        super(renameDetector);
        this.repository = repository;
        this.cancellationToken = cancellationToken;
        this.cancellable = cancellable;
        this.parentRepository = parentRepository;
        this.rootNode = rootNode;
        this.nodeIndex = nodeIndex;
        this.renameDetector = renameDetector;
        this.indexWriter = indexWriter;
        this.version = version;
        this.treeChangeNotifier = treeChangeNotifier;
    }

    @Override
    public void forwardFile(@NotNull ChangedFile file) {
        if (LOG.isDebugEnabled()) {
           LOG.debug("  File: " + file);
        }

        // Scan-reported files get no rename key and are added locked, unlike the rename sides
        // created in applyRenames.
        createModelFile(file, null, true);
    }

    @Override
    public void forwardEntry(@NotNull StatusEntry5 entry, @NotNull DepthLevel kind) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("  Directory: " + entry);
        }
        treeChangeNotifier.fireTreeChanged();

        // Entries are filtered only when the reported depth goes beyond FILES.
        addDirectory(entry, DepthLevel.isGreaterThan(kind, DepthLevel.FILES));
    }

    @Override
    public void forwardEvent(@NotNull StatusEntry statusEntry) {
        addFileEntry(statusEntry);
    }

    @Override
    public boolean isCancelledDelegate() {
        // A non-cancellable updater ignores the token entirely.
        return cancellable && cancellationToken.isCancelled();
    }

    public void applyRenames(UnixPath path, ScanState scanState) throws NorteRexException {
        if (renameDetector == null) {
            return;
        }

        LOG.debug(() -> "Processing renames for " + path + "(" + scanState + ")");

        ScanFactory factory = scanState.toResult();
        // Every path the detector has seen must lie within the scan's span; otherwise throwDump is
        // called with the reason not-spanning.
        for (UnixPath cachedPath : renameDetector.getSeenPaths()) {
            if (!factory.spans(cachedPath, true)) {
                renameDetector.throwDump("not-spanning", cachedPath.getPath());
            }
        }

        Map indexMap = new HashMap<>();
        Set modifiedNodes = new HashSet<>();

        // The collector adds entries already holding a RefKey to modifiedNodes, puts model-only
        // candidates into indexMap by root path, and registers those candidates with the detector.
        rootNode.accept(new ModelFileCollector(this, modifiedNodes, factory, indexMap), false);

        LOG.debug(() -> "Processing core renames");

        List processed = new ArrayList<>();

        // Called once per detected pair; each side is built from the cached ChangedFile when the
        // scan saw it, otherwise copied from the model entry found in indexMap.
        RenameResult renameResult = renameDetector.detectRenames((fromChange, toChange, depth) -> {
            UnixPath fromPath = fromChange.getOldFile();
            UnixPath toPath = toChange.getOldFile();

            LOG.debug(() -> "  Rename " + fromPath + " -> " + toPath + " (" + depth + ")");
            // Recorded before either side is resolved, so an error message includes the failing
            // pair.
            processed.add(new BlockSplit(fromPath, toPath));

            ChangedFile fromFile = (ChangedFile) getCachedFiles().remove(fromChange);
            // Both keys hold the same from and to paths and depth, and differ only in the last
            // flag: true here, false on the to side.
            RefKey fromKey = new RefKey(fromChange.getNewFile(), toChange.getNewFile(), depth, true);

            StatusEntryNode fromNode;
            if (fromFile != null) {
                fromNode = createModelFile(fromFile, fromKey, false);
                // Taking the file out of the removed and missing sets keeps the remaining-files
                // loop from forwarding it again as an unpaired file.
                getRemovedFiles().remove(fromFile);
                getMissingFiles().remove(fromFile);
            }
            else {
                StatusEntryNode fromEntry = (StatusEntryNode) indexMap.get(fromPath);
                if (fromEntry == null) {
                    // A side that is neither cached nor collected from the model cannot be placed,
                    // so the update fails with a dump of indexMap and the pairs so far.
                    throw new RegistrationException(describeIndexState(indexMap, processed));
                }

                UnixPath entryPath = fromEntry.getModelPath();
                UnixPath directory = entryPath.requireParent();

                // The copy keeps the entry's data but gets the new key, no detail, the current
                // version, and a last-modified value of -1 when none is set.
                fromNode = new StatusEntryNode(entryPath, fromEntry.getRootPath(), fromEntry.getIndexPath(), fromEntry.getModelPath(),
                        fromEntry.getNodeContext(), fromEntry.getMode(), fromEntry.getKind(), null, fromEntry.getLockState(),
                        fromKey, fromEntry.isChecked(), fromEntry.isFlagged(), fromEntry.getTimestamp(),
                        fromEntry.getLastModified() != null ? fromEntry.getLastModified().getTime() : -1L, version);
                nodeIndex.getNode(directory).addEntry(fromNode, false);

                // Adds the model-only file to the scan state, as a path relative to the scanned
                // path.
                scanState.addFile(entryPath.requireRelativeTo(path));
            }
            modifiedNodes.add(fromNode);

            ChangedFile toFile = (ChangedFile) getCachedFiles().remove(toChange);
            RefKey toKey = new RefKey(fromChange.getNewFile(), toChange.getNewFile(), depth, false);

            StatusEntryNode toNode;
            if (toFile != null) {
                toNode = createModelFile(toFile, toKey, false);
                // Likewise removed from the added and untracked sets so that it is not forwarded
                // again below.
                getAddedFiles().remove(toFile);
                getUntrackedFiles().remove(toFile);
            }
            else {
                StatusEntryNode toEntry = (StatusEntryNode) indexMap.get(toPath);
                if (toEntry == null) {
                    throw new RegistrationException(describeIndexState(indexMap, processed));
                }

                UnixPath entryPath = toEntry.getModelPath();
                UnixPath directory = entryPath.requireParent();

                toNode = new StatusEntryNode(entryPath, toEntry.getRootPath(), toEntry.getIndexPath(), toEntry.getModelPath(),
                        toEntry.getNodeContext(), toEntry.getMode(), toEntry.getKind(), null,
                        toEntry.getLockState(), toKey, toEntry.isChecked(), toEntry.isFlagged(), toEntry.getTimestamp(),
                        toEntry.getLastModified() != null ? toEntry.getLastModified().getTime() : -1L, version);
                nodeIndex.getNode(directory).addEntry(toNode, false);

                scanState.addFile(toEntry.getModelPath().requireRelativeTo(path));
            }
            modifiedNodes.add(toNode);
        });

        LOG.debug(() -> "Processing remaining (unrenamed) cached files");

        // Whatever the pairing left in the four sets is gathered into one Set, so a file held by
        // two sets is forwarded only once, as an unpaired file.
        Set<ChangedFile> remainingFiles = (Set<ChangedFile>) CollectionUtils.union(new Collection[]{getUntrackedFiles(), getMissingFiles(), getAddedFiles(), getRemovedFiles()});
        for (ChangedFile file : remainingFiles) {
            LOG.debug(() -> "   Sending " + file.getRelativePath());
            forwardFile(file);
        }

        if (modifiedNodes.size() > 0) {
            Map shallowMap = new HashMap<>();
            Map nonShallowMap = new HashMap<>();

            // Sorting by ascending sort order means a later put wins for a repeated path: for two
            // nodes keyed at the same path with orders 3 and 7, the map keeps the one with 7.
            List ordered = CollectionUtils.sortedCopy(modifiedNodes, (Comparator<StatusEntryNode>) (left, right) -> Comparisons.compareInts(left.getSortOrder(), right.getSortOrder()));
            for (Iterator iterator = ordered.iterator(); iterator.hasNext();) {
                StatusEntryNode node = (StatusEntryNode) iterator.next();
                RefKey key = Assertions.checkNotNull(node.getSource());
                if (key.isShallow()) {
                    shallowMap.put(key.getFrom(), node);
                }
                else {
                    nonShallowMap.put(key.getTo(), node);
                }
            }

            // Every modified node, whether collected from the model or created by a pair above, is
            // re-examined against the two maps.
            for (Iterator iterator = modifiedNodes.iterator(); iterator.hasNext();) {
                StatusEntryNode node = (StatusEntryNode) iterator.next();
                reinsertEntry(node, scanState, shallowMap, nonShallowMap);
            }
        }

        if (indexWriter != null) {
            // Reporting runs only when a problem reporter was supplied.
            RepositoryProblemChecker.reportSlowOperation(path, renameResult, indexWriter, renameDetector);
        }
    }

    public boolean isFoundSubmodule() {
        return foundSubmodule;
    }

    /**
     * Builds a node from a scanned file under the parent repository's ref and adds it to the
     * directory node from nodeIndex, passing locked through to addEntry.
     */
    private StatusEntryNode createModelFile(@NotNull ChangedFile file, @Nullable RefKey refKey, boolean locked) {
        UnixPath relativePath = file.getPath();
        Assertions.checkNotNull(relativePath);

        UnixPath path = file.getRelativePath();
        UnixPath fullPath = UnixPath.join(parentRepository.getRef(), path);
        UnixPath checkedPath = requireNonNullPath(fullPath);
        UnixPath directory = fullPath.requireParent();

        StatusEntryNode node = new StatusEntryNode(fullPath, path, relativePath, checkedPath, parentRepository, file.getIndexStatus(), file.getWorkingTreeStatus(), null, file.getSettings(), refKey, file.exists(), file.isIgnored(), file.getSize(),
                file.getLastModified(), version);
        nodeIndex.getNode(directory).addEntry(node, locked);
        return node;
    }

    private void addDirectory(StatusEntry5 dir, boolean content) {
        UnixPath abs = Assertions.checkNotNull(dir.getOrigin());
        UnixPath rel = dir.getPath();
        UnixPath fullPath = UnixPath.join(parentRepository.getRef(), rel);
        UnixPath checkedPath = requireNonNullPath(fullPath);
        ModelNode2 node = nodeIndex.getNode(fullPath);
        FileStatus6 status = dir.getStatus();

        // A second report of the same directory is fatal. The log lists every directory accepted
        // so far with its status, and the exception carries the earlier and the new status for
        // this path.
        if (!seenNodes.add(node)) {
            StringBuilder builder = new StringBuilder();
            builder.append("DUPLICATE: ");
            builder.append("\n  ");
            builder.append(fullPath);
            builder.append(" ");
            builder.append(status);
            builder.append("\n\nREPORTED: ");

            FileStatus6 previousStatus = null;
            for (Iterator iterator = processedNodes.iterator(); iterator.hasNext();) {
                ModelNode2 reported = (ModelNode2) iterator.next();
                builder.append("\n  ");
                builder.append(reported.getPath());
                if (reported.hasState()) {
                    ProjectNode reportedState = (ProjectNode) reported.getState();
                    builder.append(" ");
                    builder.append(reportedState.getFileStatus());
                    if (reported.getPath().equals(fullPath)) {
                        previousStatus = reportedState.getFileStatus();
                    }
                }
            }
            LOG.error(builder.toString());
            throw new AssertFailedException(previousStatus + " " + status);
        }
        processedNodes.add(node);

        ProjectNode previous = node.hasState() ? (ProjectNode) node.getState() : null;
        // A state owned by another NodeContext is logged as a submodule turning into a directory.
        // Its node is removed from the parent, nodeIndex yields a fresh node, and the old state is
        // dropped so the reach kinds start at NONE.
        if (previous != null && previous.getNodeContext() != parentRepository) {
            LOG.warn("Submodule " + node.getPath() + " turned into normal directory.");

            replaceDirectoryNode(Assertions.checkNotNull(node.getParent()), node);
            node = nodeIndex.getNode(fullPath);
            previous = null;
        }
   
        // Reach kinds carry over from the previous state, so a refreshed directory keeps them.
        ReachKind reachKind = previous != null ? previous.getDirectState() : ReachKind.NONE;
        ReachKind reachKind2 = previous != null ? previous.getIndirectState() : ReachKind.NONE;
        ProjectNode projectNode = new ProjectNodeImpl(fullPath, rel, abs, checkedPath, parentRepository, status, reachKind, reachKind2, false, version);
        node.setState(projectNode);

        if (content) {
            // With a rename detector the wider filter is used; the boolean it returns becomes the
            // node's locked flag.
            boolean locked = node.filterEntries(renameDetector != null ? pendingUpdateFilter : cachedFilter);
            try {
                node.setLocked(locked, false);
            }
            catch (RegistrationException ex) {
                StringBuilder builder = new StringBuilder();
                builder.append("PROBLEM: ");
                builder.append("\n  ");
                builder.append(fullPath);
                builder.append("\n\nREPORTED: ");
                for (Iterator iterator = processedNodes.iterator(); iterator.hasNext();) {
                    ModelNode2 reported = (ModelNode2) iterator.next();
                    builder.append("\n  ");
                    builder.append(reported.getPath());
                    if (reported.hasState()) {
                        ProjectNode reportedState = (ProjectNode) reported.getState();
                        builder.append(" ");
                        builder.append(reportedState.getFileStatus());
                    }
               }
                throw new RegistrationException(builder.toString(), ex);
            }
        }
    }

    /**
     * Adds an entry reported by the scan as a submodule. The scan's status goes into the detail
     * slot and the file-status slot stays null. The lock state is empty, and size and timestamp
     * are zero.
     */
    private void addFileEntry(@NotNull StatusEntry statusEntry) {
        UnixPath worktree = statusEntry.getWorktree();
        UnixPath worktreePath = UnixPath.join(parentRepository.getRef(), worktree);
        UnixPath indexPath = statusEntry.getWorktree();
        UnixPath fullPath = UnixPath.join(parentRepository.getRef(), indexPath);
        EntryInfo info = statusEntry.getIndexStatus();
        UnixPath checkedPath = requireNonNullPath(fullPath);
        ModelNode2 parentNode = nodeIndex.getNode(worktreePath.requireParent());

        StatusEntryNode entry = new StatusEntryNode(fullPath, worktree, indexPath, checkedPath, parentRepository, info, null, statusEntry.getWorkingTreeStatus(), LfsLockState.EMPTY, null,
                true, false, 0L, 0L, version);

        ProjectFlagged existing = (ProjectFlagged) parentNode.findEntry(entry.getName());
        // A nested root already present under this name that is now reported as a submodule sets
        // foundSubmodule.
        if (existing != null && existing.getDetail() == SubmoduleStatusType.NESTED_ROOT) {
            LOG.warn("File " + existing.getPath() + " turned from nested-root into submodule.");
            foundSubmodule = true;
        }

        parentNode.addEntry(entry, true);
        // a directory node at the same path is replaced by the submodule entry
        ModelNode2 dirNode = nodeIndex.findNode(worktreePath, false);
        ProjectNodeImpl dirState = dirNode != null ? (ProjectNodeImpl) dirNode.getState() : null;
        // Only a directory whose state has a non-root root path, or that belongs to this
        // repository, is removed; others are left in place.
        if (dirState != null && (!dirState.getRootPath().isRoot() || dirState.getNodeContext() == parentRepository)) {
            LOG.warn("Directory " + dirNode.getPath() + " turned into submodule.");
            replaceDirectoryNode(parentNode, dirNode);
        }
    }

    /**
     * Also sets foundSubmodule, so every replacement is visible to callers of isFoundSubmodule.
     */
    private void replaceDirectoryNode(ModelNode2 target, ModelNode2 replacement) {
        foundSubmodule = true;
        target.accept(new SubmoduleConverter(this, replacement), false);
    }

    private void reinsertEntry(StatusEntryNode entry, ScanState scanState, Map nonShallowMap, Map shallowMap) {
        // An entry already covered by the scan, with a sort order below the current version, needs
        // no work. For example, with version 5 a covered entry of order 3 returns here, while one
        // of order 5 goes on.
        if (scanState.isCovered(entry.getRootPath()) && entry.getSortOrder() < version) {
            return;
        }
        RefKey key = Assertions.checkNotNull(entry.getSource());
        // The counterpart is looked up at the path on the other end of the key, in the map its
        // shallow flag selects.
        UnixPath path = key.isShallow() ? key.getTo() : key.getFrom();
        StatusEntryNode existing = (StatusEntryNode) (key.isShallow() ? shallowMap : nonShallowMap).get(path);
        // A counterpart covered by the scan and older than this version is treated as absent.
        if (existing != null && scanState.isCovered(path) && existing.getSortOrder() < version) {
            existing = null;
        }
        // the counterpart already points back to this entry, so the pair stays as it is
        RefKey existingKey = existing != null ? existing.getSource() : null;
        if (existingKey != null && (existingKey.isShallow() ? shallowMap : nonShallowMap).get(existingKey.isShallow() ? existingKey.getTo() : existingKey.getFrom()) == entry) {
            return;
        }
        // Otherwise the entry is added again at its origin path, without a key and with the
        // current version, so it no longer appears as half of a rename.
        UnixPath originPath = entry.getOriginPath();
        UnixPath directory = originPath.requireParent();
        StatusEntryNode reinserted = new StatusEntryNode(originPath, entry.getRootPath(), entry.getIndexPath(), entry.getModelPath(), entry.getNodeContext(), entry.getMode(), entry.getKind(), entry.getDetail(),
                entry.getLockState(), null, entry.isChecked(), entry.isFlagged(), entry.getTimestamp(), entry.getLastModified() != null ? entry.getLastModified().getTime() : -1L, version);
        nodeIndex.getNode(directory).addEntry(reinserted, false);
    }

    /**
     * Writes one line per index-map entry as "path: entry", then one "first --> second" line per
     * processed pair.
     */
    private static @NotNull String describeIndexState(Map map, List list) {
        StringBuilder builder = new StringBuilder();

        builder.append("Index path to file:\n");
        for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
            UnixPath key = (UnixPath) iterator.next();
            builder.append(key);
            builder.append(": ");
            builder.append(map.get(key));
            builder.append("\n");
        }
        builder.append("Processed:\n");
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            BlockSplit pair = (BlockSplit) iterator.next();
            builder.append(pair.getFirst());
            builder.append(" --> ");
            builder.append(pair.getSecond());
            builder.append("\n");
        }
        String result = builder.toString();
        return result;
    }

    /**
     * Returns the path unchanged. Its only effect is Checks.ensureLoaded().
     */
    private static @NotNull UnixPath requireNonNullPath(UnixPath path) {
        Checks.ensureLoaded();
        return path;
    }
}
