/*
 * Rebuilds the status model of a repository and keeps its submodule entries and its parent
 * repositories' models consistent with it. refresh is the entry point: it rescans the repository
 * through buildModel when the stored model is older than the requested stamp, rescans each
 * accepted submodule through scanRepoState, walks up the parent keys through updateParents, and
 * finally stores a detached copy. buildModel scans only the requested ranges and patches the rest
 * from the previous model, and applyRenames pairs added, removed, untracked and missing files into
 * renames. Every repository or submodule root whose scan reports index changes is collected in
 * scannedRepos.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Scans a (super)repository and its submodules in order to build the status models.
 */
@SuppressWarnings({"TryWithIdenticalCatches", "TryFinallyCanBeTryWithResources"})
class RepoModelRefresher {

  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.log.model");

  // Optional debug pauses in milliseconds, read from system properties; delay only logs and sleeps
  // when the value is positive.
  private static final int repoRefreshDelayBefore = SystemProps.getIntProperty("debug.log.model.refresh.delay.repo.before", 0, 10_000, 0);
  private static final int repoRefreshDelayAfter = SystemProps.getIntProperty("debug.log.model.refresh.delay.repo.after", 0, 10_000, 0);
  private static final int submoduleInitDelay = SystemProps.getIntProperty("debug.log.model.refresh.delay.submodule.init", 0, 10_000, 0);
  private static final int submoduleScanDelay = SystemProps.getIntProperty("debug.log.model.refresh.delay.submodule.scan", 0, 10_000, 0);
  private static final int finishDelay = SystemProps.getIntProperty("debug.log.model.refresh.delay.finish.before", 0, 10_000, 0);

  // holds the scanned repositories as well as the scanned submodule roots
  private final Set<RepositoryRoot> scannedRepos = new HashSet<>();

  private final WtIndexMode config;
  private final TrackingMode scanMode;
  private final ProblemReporter renameLogger;
  private final RepositoryManager repoProvider;
  private final GitConfigReader repoFactory;
  private final GitExecutable environment;
  private final boolean fullScan;
  // State stamp given to the models built by buildModel and by the final store in refresh.
  private final Stamp refreshStamp;

  public RepoModelRefresher(@NotNull WtIndexMode config, @NotNull TrackingMode scanMode,
                            @NotNull RepositoryManager repoProvider, @NotNull GitConfigReader repoFactory,
                            @NotNull GitExecutable environment, boolean fullScan, @NotNull Stamp refreshStamp,
                            @Nullable ProblemReporter renameLogger) {
    this.config = config;
    this.scanMode = scanMode;
    this.repoProvider = repoProvider;
    this.repoFactory = repoFactory;
    this.environment = environment;
    this.fullScan = fullScan;
    this.refreshStamp = refreshStamp;
    this.renameLogger = renameLogger;
  }


  // The view wraps the live set, so later scans show up in it.
  @NotNull
  public Set<RepositoryRoot> getScannedRepos() {
    return Collections.unmodifiableSet(scannedRepos);
  }

  // Requires prevModel to belong to the same key and repository directory, both checked. When the
  // root is not scanned to infinite depth, files and submodules outside the scanned ranges are
  // copied from prevModel so the result still covers the whole tree.
  @NotNull
  public StatusModel buildModel(@NotNull final ModelKey key, @NotNull final GitRepoSnapshot repo,
                                @NotNull Collection<ScanFilter> scanRanges, @NotNull final StatusModel prevModel,
                                @NotNull final GitRepositoryHandle root, @NotNull final CancelToken cancelled)
      throws NorteRexException {
    final ScanFactory scanFactory = ScanFactory.create(scanRanges);
    LOG.debug(() -> "Scanning " + key + ": " + scanFactory);
    Assertions.check(prevModel.getKey().equals(key));
    Assertions.check(Objects.equals(prevModel.getRepositoryDirectory(), repo.getDirectory()));

    final IndexCache indexCache = root.getIndex(true);
    // A read-only repository or one without an index gets an empty model with refreshStamp as both
    // stamps, and nothing is scanned.
    if (root.isReadOnly() || indexCache == null) {
      // without an index, only an empty model is built
      return RevisionListBuilder.create(repo, config, key, null).build(refreshStamp, refreshStamp);
    }

    // Submodule states of the previous model, reused below for submodules the scanner reports as
    // modified.
    final Map<UnixPath, NodeFlagPair> submodules = prevModel.getSubmoduleMap();


    final DepthLevel depth = scanFactory.depthOf(UnixPath.ROOT);
    // Only a root depth of INFINITY counts as a full scan; any other depth means the result must
    // be merged with prevModel.
    final boolean rootScan = (depth == DepthLevel.INFINITY);
    final long scanStart = System.currentTimeMillis();
    final ScanOptions scanOptions = ScanOptions.DEFAULT;
    if (rootScan) {
      // LFS objects are updated only before a full root scan.
      WorkingTreeScanner.updateLfsObjects(root, environment);
    }

    final DirCacheIndex index = indexCache.getIndex();
    final RepoSession session = new RepoSession(root, environment, scanOptions);
    final IndexSnapshot snapshot = prevModel.getSubmoduleStatus();
    // The returned pair is read as scanner first and scan factory second; the casts below rely on
    // that order.
    final BlockSplit split = RepositoryProblemChecker.computeScanRange(root, index, scanFactory, session,
                                                                       CancelFlag.DUMMY, snapshot, fullScan);
    final WorkingTreeScanner scanner = (WorkingTreeScanner) split.getFirst();
    final ScanFactory splitFactory = (ScanFactory) split.getSecond();

    // Null on full scans, so the collector records nothing and applyRenames treats every candidate
    // as in scope; on partial scans it gathers every path the scan reported.
    final Set<UnixPath> allPaths = (rootScan ? null : new HashSet<UnixPath>());
    // Sized from the previous model as an estimate; both the collector and collectChanges append
    // here.
    final List<FileState2> updatedEntries = new ArrayList<>(prevModel.getFiles().size());
    final ScanState ranges = scanner.scan(scanner.getTrackedFiles(), new RefreshScanCollector(this, allPaths, repo, updatedEntries, cancelled));
    final RevisionListBuilder builder = RevisionListBuilder.create(repo, config, key, scanner.getTreeState().getIndexSnapshot());

    // Submodules the scanner saw change keep their previous state here; the value is null if
    // prevModel had no entry for that path.
    for (final UnixPath modPath : (Set<UnixPath>) scanner.getModifiedPaths()) {
      builder.put(modPath, submodules.get(modPath));
    }
    // Partial scan: merge the scanned ranges, then carry over every previous file and submodule
    // outside them.
    if (!rootScan) {
      // patch previous model!
      ScanState.mergeInto(ranges, splitFactory);
      final Set<ScanFilter> ranges2 = ((ranges != null) ? ranges.toResult().getPaths() : Collections.<ScanFilter>emptySet());
      final ScanPathFilter patchFilter = new ScanPathFilter(ranges2, scanner.isIgnoreCase());
      collectChanges((Assertions.checkNotNull(prevModel)), patchFilter, allPaths, updatedEntries);
      // Submodules the patch filter rejects keep the state recorded in prevModel.
      for (final UnixPath modPath : (Set<UnixPath>) Assertions.checkNotNull(prevModel).getSubmodules()) {
        if (!patchFilter.accepts(modPath, true)) {
          builder.put(modPath, (Assertions.checkNotNull(prevModel)).getSubmodule(modPath));
        }
      }
      // The patched model is marked detached exactly when prevModel was complete.
      builder.setDetached(Assertions.checkNotNull(prevModel).isComplete());
    }

    // Entries copied from prevModel may reference another snapshot; the identity check rebinds
    // those so every entry points at the current repo.
    for (final FileState2 entry : applyRenames(updatedEntries, allPaths, this.scanMode, root, scanner, renameLogger)) {
      // Rebind files to repository
      final FileState2 entry2 = (entry.getCommit() != repo) ? FileState2.withSnapshot(entry, repo) : entry;
      builder.add(entry2);
    }

    // The unmerged stamp is carried over unchanged, which refresh compares against refreshedAt to
    // decide whether submodules need rescanning.
    final Stamp unmergedState = prevModel.getUnmergedState();

    final StatusModel model = builder.build(refreshStamp, unmergedState);
    final long scanEnd = System.currentTimeMillis();
    // The log lists the full ranges in trial builds and only their count otherwise.
    RepositoryProblemChecker.statisticsLog.info("Log working tree model for " + repo.getDirectory() + " built in " + (scanEnd - scanStart) +
                                                "ms (" + StatusModel.summarize(model) + ", " +
                                                (BuildInfo5.getInstance().isTrial() ? scanRanges : scanRanges.size()) + " scan ranges)");

    // The repository is registered only when the scan saw index changes.
    if (scanner.hasIndexChanges()) {
      this.scannedRepos.add(repo);
    }
    return model;
  }

  /**
   * @param baseDir     the repository directory
   * @param scanner     the current repo scanner
   * @param modelKey    the named model to refresh
   * @param refreshedAt the stamp of the requested refresh
   * @param scanRanges  the ranges to refresh
   * @param cancelled   the cancelled flag (to cancel processing)
   * @param store       the model store
   * @return the current (possibly re-created) model
   * @throws norterex.NorteRexException if an error occurs
   */
  @SuppressWarnings({"ObjectAllocationInLoop", "ConstantConditions", "OverlyLongMethod"})
  public StatusModel refresh(@NotNull final File baseDir, @NotNull final RepoScanner scanner,
                             @NotNull final ModelKey modelKey, @NotNull final Stamp refreshedAt,
                             @NotNull final Collection<ScanFilter> scanRanges,
                             @NotNull final CancelToken cancelled, @NotNull final ModelStore store)
      throws NorteRexException {

    // The store must already hold a model for the key; checkNotNull fails otherwise.
    StatusModel prevModel = Assertions.checkNotNull(store.findModel(modelKey));
    StatusModel curModel;
    final GitRepoSnapshot repo;

    // If the stored state compares before refreshedAt the repository is reopened and rescanned; an
    // equal or newer state skips to the submodule phase and reuses the snapshot of the stored
    // index model.
    if (Stamp.compare(prevModel.getState(), refreshedAt) < 0) {
      // last scan too old => re-scan!
      final GitRepositoryHandle root = (GitRepositoryHandle) repoProvider.open(baseDir);

      try {
        root.getRepository();
        delay(repoRefreshDelayBefore, "Refresh delay before scan!");
        repo = scanner.scanRoot(baseDir, root);
        curModel = buildModel(modelKey, repo, scanRanges, prevModel, root, cancelled);
        delay(repoRefreshDelayAfter, "Refresh delay after scan!");
        // From here prevModel is whatever the store returned, and each later store passes it back
        // as the previous model.
        prevModel = store.storeModel(modelKey, prevModel, curModel, root, repo, false);
      } finally {
        // The handle is released even when scanning or storing throws.
        root.release();
      }
    } else {
      // last scan is new enough => no action needed
      curModel = prevModel;
      repo = Assertions.checkNotNull(curModel.getIndexModel()).getCommit();
    }

    // Set only on cancellation; it suppresses the final detached store, so the last model stored
    // during the submodule loop stays as it is.
    boolean isCancelled = false;
    delay(submoduleInitDelay, "Refresh delay before submodule init!");

    try {
      final Stamp unmergedState = prevModel.getUnmergedState();

      if (Stamp.compare(prevModel.getUnmergedState(), refreshedAt) < 0) {
        // last scan too old => re-scan!
        final ScanPathFilter pathSet = new ScanPathFilter(scanRanges, true);
        // Parent-first order rescans an outer submodule before any submodule nested in it. Each
        // accepted submodule gets its own build and store, so finished ones persist if a later one
        // is cancelled or fails.
        for (final UnixPath modPath : CollectionUtils.sortedCopy((Set<UnixPath>) curModel.getSubmodules(), PathComparator.PARENT_FIRST)) {
          if (pathSet.accepts(modPath, false) || pathSet.accepts(modPath)) {
            final RevisionListBuilder builder = RevisionListBuilder.copyOf(curModel);
            try {
              final File submoduleDir = repo.resolve(modPath);
              LOG.debug("Refreshing submodule " + submoduleDir);
              delay(submoduleScanDelay, "Refresh delay before submodule scan!");
              // The pair holds the submodule's snapshot and a flag telling whether it or a nested
              // submodule shows visible changes.
              final NodeFlagPair submodule = scanRepoState(new DirectoryRepository(submoduleDir), cancelled);
              LOG.debug("  ... state: " + submodule);
              builder.put(modPath, submodule);
            } catch (OperationCancelledException ex) {
              LOG.info("Refreshing " + repo.getDirectory() + " cancelled.");
              isCancelled = true;
              return curModel;
            } catch (NorteRexException ex) {
              builder.put(modPath, null);
              LOG.warn(ex.getMessage());
            }
            curModel = builder.build(refreshStamp, unmergedState);
            prevModel = store.storeModel(modelKey, prevModel, curModel, null, null, false);
          }
        }
      }

      // Parents are told to reload when this model has modifications.
      updateParents(modelKey, store, StatusModel.hasModifications(curModel), repo, repoProvider, cancelled);
    } finally {
      // Runs after normal completion and after non-cancellation exceptions alike.
      if (!isCancelled) {
        delay(finishDelay, "Refresh delay before final update!");
        final RevisionListBuilder builder = RevisionListBuilder.copyOf(curModel);
        builder.setDetached(true);
        // Both stamps become refreshStamp, so a later refresh whose refreshedAt does not compare
        // after it skips both rescans; the store is told the change came from elsewhere.
        curModel = builder.build(refreshStamp, refreshStamp);
        store.storeModel(modelKey, prevModel, curModel, null, null, true);
      }
    }
    return curModel;
  }

  // Breadth-first walk from root: each pending root is opened and fully scanned, and
  // SubmoduleChangeDetector queues its modified submodules at the end of the list. Returns with
  // flag true as soon as any scanned root reports a visible change, or with flag false once the
  // queue drains. The snapshot always belongs to the starting root, which is the first one
  // handled, so the checkNotNull calls hold.
  private NodeFlagPair scanRepoState(@NotNull final RepositoryRoot root, @NotNull final CancelToken cancelled)
      throws OperationCancelledException {
    final List<RepositoryRoot> pendingRoots = new ArrayList<>();
    pendingRoots.add(root);

    GitRepoSnapshot fileRepo = null;
    while (!pendingRoots.isEmpty()) {
      // Cancellation is checked once per root before it is opened.
      if (cancelled.isCancelled()) {
        throw new OperationCancelledException();
      }

      final RepositoryRoot scanRoot = pendingRoots.remove(0);
      final GitRepositoryHandle ctx = (GitRepositoryHandle) repoProvider.open(scanRoot.getDirectory());
      try {
        ctx.getRepository();
        // Identity check: only the starting root produces the returned snapshot.
        if (scanRoot == root) {
          fileRepo = GitRepoSnapshot.open(scanRoot.getDirectory(), ctx, repoFactory);
        }
        final ScanFactory scanRoots = ScanFactory.of(UnixPath.ROOT, DepthLevel.INFINITY);
        final ScanOptions scanOptions = ScanOptions.DEFAULT;
        WorkingTreeScanner.updateLfsObjects(ctx, environment);
        final WorkingTreeScanner scanner = WorkingTreeScanner.create(scanRoots, new RepoSession(ctx, environment, scanOptions),
                                                                     new CancelMonitorAdapter(cancelled));
        final CancelCallback submodulesChanged = new CancelCallback();
        scanner.scan(scanner.getTrackedFiles(), new SubmoduleChangeDetector(this, submodulesChanged, pendingRoots, scanRoot, cancelled));
        if (scanner.hasIndexChanges()) {
          this.scannedRepos.add(scanRoot);
        }
        if (submodulesChanged.get()) {
          return new NodeFlagPair(Assertions.checkNotNull(fileRepo), true);
        }
      } finally {
        // Each handle is released, including on the early return and on exceptions.
        ctx.release();
      }
    }
    return new NodeFlagPair(Assertions.checkNotNull(fileRepo), false);
  }

  // Walks from the model's key up through its ancestor keys and updates each parent's entry for
  // the child submodule. The walk stops at the first parent without a stored model, when the child
  // is not below the parent, when the parent has no entry for it, or when the parent ends up
  // unchanged. If the child's snapshot source differs from what the parent recorded, the parent is
  // first rescanned for just that submodule path at EMPTY depth.
  private void updateParents(@NotNull final ModelKey modelKey, @NotNull final ModelStore store, boolean forceReload,
                             @Nullable GitRepoSnapshot modelRepo, @NotNull final RepositoryManager repoProvider,
                             @NotNull final CancelToken cancelled)
      throws NorteRexException {

    ModelKey curKey = modelKey;
    for (ModelKey parentKey = modelKey.getParent(); parentKey != null; parentKey = parentKey.getParent()) {
      final StatusModel parentModel = store.findModel(parentKey);
      if (parentModel == null) {
        return;
      }

      // The child's location is its ref relative to the parent's ref; null means the child is not
      // nested there.
      final UnixPath submoduleLocation = curKey.getRef().relativeTo(parentKey.getRef());
      if (submoduleLocation == null) {
        LOG.warn(curKey + " is no submodule of " + parentKey + " (repoLocation=" + parentKey + ")");
        return;
      }

      final NodeFlagPair parentSubmodule = parentModel.getSubmodule(submoduleLocation);
      if (parentSubmodule == null) {
        LOG.warn("Could not find submodule state " + curKey + " in " + parentKey + " (repoLocation=" + parentKey + ")");
        return;
      }

      final RepositoryModel parentRootNode = parentModel.getIndexModel();
      if (parentRootNode == null) {
        LOG.warn("Model at " + parentKey + " has no root directory set.");
        continue;
      }

      StatusModel curParentModel = parentModel;

      final GitRepoSnapshot parentStateCommit = parentSubmodule.getNode();
      // Only the first level uses the freshly scanned snapshot; modelRepo is cleared after each
      // store, so higher levels fall back to the parent's recorded one.
      final GitRepoSnapshot modelParentCommit = (modelRepo != null) ? modelRepo : parentStateCommit;

      if (!Objects.equals(parentStateCommit.getSourceInfo(), modelParentCommit.getSourceInfo())) {
        final GitRepositoryHandle repository = (GitRepositoryHandle) repoProvider.open(parentKey.getRepositoryDirectory());
        try {
          curParentModel = buildModel(parentKey, parentRootNode.getCommit(), Collections.singletonList(new ScanFilter(submoduleLocation, DepthLevel.EMPTY)), curParentModel, repository, cancelled);
        } finally {
          repository.release();
        }
      }

      // The entry is rewritten when either the modification flag or the source info differs; for
      // example, recorded flag false with forceReload true and the same source only updates the
      // flag.
      if ((parentSubmodule.getFlag() != forceReload) || !Objects.equals(parentStateCommit.getSourceInfo(), modelParentCommit.getSourceInfo())) {
        final RevisionListBuilder builder = RevisionListBuilder.copyOf(curParentModel);
        builder.put(submoduleLocation, new NodeFlagPair(modelParentCommit, forceReload));
        curParentModel = builder.build(curParentModel.getState(), curParentModel.getUnmergedState());
      }

      // Identity check: no rebuild and no rewrite means this parent is unchanged, so the ancestors
      // above it are left alone too.
      if (curParentModel == parentModel) {
        return;
      }

      store.storeModel(parentKey, parentModel, curParentModel, null, null, true);
      curKey = parentKey;
      // The next level up is forced to reload exactly when this parent now has modifications.
      forceReload = StatusModel.hasModifications(curParentModel);
      modelRepo = null;
    }
  }

  private static void delay(final int delay, final String message) {
    if (delay > 0) {
      LOG.warn(message);
      ThreadUtils.sleepMillis(delay);
    }
  }

  /**
   * Collects the files of the model which are not covered by the filter.
   * Files below accepted directories which were not scanned are dropped.
   */
  private static void collectChanges(@NotNull final StatusModel model, @NotNull final ScanPathFilter filteredPaths,
                                     @NotNull final Set<UnixPath> allPaths, @NotNull final List<FileState2> newFiles) {

    // collect the ancestors of all files which the filter accepts
    final Set<UnixPath> parentDirs = new HashSet<>();
    // parentDirs lets each file's upward walk stop at the first ancestor already seen, so each
    // directory is examined once across all files.
    final Set<UnixPath> patchParents = new HashSet<>();
    for (final FileState2 subPath : (Collection<FileState2>) model.getFiles()) {
      for (
          UnixPath parent = subPath.getLeftRef().requireParent();
          parent != null;
          parent = parent.getParent()) {
        if (!parentDirs.add(parent)) {
          break;
        }
        if (filteredPaths.accepts(parent, false)) {
          // The check holds because a directory can reach this line only once, guarded by
          // parentDirs.
          Assertions.check(patchParents.add(parent));
        }
      }
    }

    // accepted ancestors which were not scanned
    final Set<UnixPath> notScannedParents = new HashSet<>();
    for (final UnixPath path : patchParents) {
      // allPaths holds every path the partial scan reported, so an accepted directory missing from
      // it was never visited.
      if (!allPaths.contains(path)) {
        notScannedParents.add(path);
      }
    }

    for (final FileState2 file : (Collection<FileState2>) model.getFiles()) {
      final UnixPath path = file.getLeftRef();

      // A previous file is dropped when it lies under an accepted but unvisited directory or the
      // filter accepts it directly; the scan is the source for those paths. Every other file is
      // copied into newFiles unchanged.
      if (((notScannedParents.size() > 0) && CollectionUtils.containsAny(notScannedParents, PathUtils2.ancestors(path)))
          || filteredPaths.accepts(path, true)) {
        continue;
      }
      newFiles.add(file);
    }
  }

  /**
   * If rename detection is enabled, we have to patch all file change entries
   * to add the rename flag if renamed. Otherwise we can omit this transformation
   * entirely.
   *
   * @param entries     the entries to transform
   * @param trackedDirs the tracked directories, if the model scans only partially
   * @param scanMode    the rename detection mode
   * @param repo        the scanned repository
   * @param scanner     the current scanner object
   * @param reportError error log target for slow operations to report errors
   * @return a new list of patched status entries if renames were detected; or <code>entries</code>
   * @throws NorteRexException if scanning the repository fails unexpectedly
   */
  @SuppressWarnings({"ObjectAllocationInLoop", "ObjectEquality"})
  private static List<FileState2> applyRenames(@NotNull final List<FileState2> entries,
                                               @Nullable final Set<UnixPath> trackedDirs,
                                               @NotNull final TrackingMode scanMode, @NotNull final GitRepositoryHandle repo,
                                               @NotNull final WorkingTreeScanner scanner, @Nullable final ProblemReporter reportError)
      throws NorteRexException {
    if (scanMode == TrackingMode.off) {
      return entries;
    }

    final List<FileState2> inputFiles = new ArrayList<>();
    boolean areChanged = false;

    // Only added, removed, untracked or missing entries can take part in a rename; all others are
    // skipped.
    for (final FileState2 file : entries) {
      final FileStatusType fsStatus = file.getFileStatusType();
      final IndexStatusType changeType = file.getKey();
      if ((changeType != IndexStatusType.ADDED) && (changeType != IndexStatusType.REMOVED)
          && (fsStatus != FileStatusType.UNTRACKED) && (fsStatus != FileStatusType.MISSING)) {
        continue;
      }
      inputFiles.add(file);
      // On a partial scan detection runs only if at least one candidate's refs are among the
      // tracked paths; on a full scan any candidate suffices.
      areChanged |= ((trackedDirs == null) || trackedDirs.contains(file.getRefs()));
    }

    if (!areChanged) {
      return entries;
    }

    final StatusCacheHolder cache = new StatusCacheHolder((scanMode == TrackingMode.untrackedMissing), repo, scanner, CancelFlag.DUMMY);
    final Map<UnixPath, FileState2> trackedFiles = new HashMap<>();

    for (final FileState2 file : inputFiles) {
      final EntryInfo fsEntryInfo = file.getMode();

      final StatusFlags flags = file.getKind();

      // The node kind comes from the index entry if present, otherwise from the history value when
      // file-system flags exist; only plain files are fed to rename detection.
      final EntryKind nodeType2 = (fsEntryInfo != null) ? fsEntryInfo.getNodeKind() : ((flags != null) ? file.getHistory() : null);
      if (nodeType2 == EntryKind.FILE) {
        final FileStatusType fsStatus = (flags != null) ? flags.getType() : null;
        final IndexStatusType changeType = (fsEntryInfo != null) ? fsEntryInfo.getType() : null;

        final UnixPath path = file.getLeftRef();
        // trackedFiles maps each path back to its entry so the rename callback can find both sides
        // of a pair.
        trackedFiles.put(path, file);

        final UnixPath dirPath = file.getRepoDirectory();
        if (changeType == IndexStatusType.ADDED) {
          final ChangeType3 type = ChangeType3.added;
          // Added and missing entries pass getObjectId(true), removed ones pass false, and
          // untracked entries carry no object id.
          cache.addEntry(StatusChange.create(path, dirPath, type, Assertions.checkNotNull(fsEntryInfo).getObjectId(true)));
        } else if (changeType == IndexStatusType.REMOVED) {
          final ChangeType3 type = ChangeType3.removed;
          cache.addEntry(StatusChange.create(path, dirPath, type, Assertions.checkNotNull(fsEntryInfo).getObjectId(false)));
        } else if (fsStatus == FileStatusType.UNTRACKED) {
          final ChangeType3 type = ChangeType3.untracked;
          cache.addEntry(StatusChange.create(path, dirPath, type));
        } else if (fsStatus == FileStatusType.MISSING) {
          final ChangeType3 type = ChangeType3.missing;
          cache.addEntry(StatusChange.create(path, dirPath, type, Assertions.checkNotNull(fsEntryInfo).getObjectId(true)));
        } else {
          throw new RegistrationException();
        }
      }
    }


    final Map<FileState2, FileState2> replacements = new HashMap<>();

    // For each detected pair both sides get a RefKey with the same two paths and score, flagged
    // true on the old side and false on the new, and are recorded as replacements.
    final RenameResult renames = cache.detectRenames((final StatusChange oldChange, final StatusChange newChange, final int score) -> {
      if (LOG.isDebugEnabled()) {
        LOG.trace("  Rename: " + oldChange.getNewFile() + " -> " + newChange.getNewFile() + " (" + score + ")");
      }
      final FileState2 oldFile = trackedFiles.get(oldChange.getOldFile());
      final FileState2 newFile = trackedFiles.get(newChange.getOldFile());
      final FileState2 oldFile2 = FileState2.withSubmoduleInfo(oldFile, new RefKey(oldChange.getNewFile(), newChange.getNewFile(), score, true));
      final FileState2 newFile2 = FileState2.withSubmoduleInfo(newFile, new RefKey(oldChange.getNewFile(), newChange.getNewFile(), score, false));
      replacements.put(oldFile, oldFile2);
      replacements.put(newFile, newFile2);
    });


    // The result keeps the original order and size; only paired entries are swapped.
    final List<FileState2> result = new ArrayList<>(entries.size());
    for (final FileState2 oldFile : entries) {
      final FileState2 newFile = replacements.get(oldFile);
      result.add((newFile != null) ? newFile : oldFile);
    }
    // Slow-operation reporting runs only when a reporter was given.
    if (reportError != null) {
      RepositoryProblemChecker.reportSlowOperation(UnixPath.ROOT, renames, reportError, cache);
    }
    return result;
  }
}
