/*
 * Builds the commit graph for a repository log and logs how long it took. buildLogGraph collects
 * the starting commits, adding rebase, bisect or merge-head commits when the working tree is
 * shown. It refreshes the graph walker's cache for those commits and every commit in the branch
 * index. It then calls buildGraph for a whole-repository log or buildGraphForRepo for a
 * path-limited one. Either may push an early streaming result into the CommitSink while it is
 * empty, and both return a final GraphCommitList from createLogResult, which copies streamed rows,
 * orders stash rows and adds working-tree rows only to unfiltered logs.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every member is static, so the class holds no per-instance state between builds.
 */
public class LogGraphBuilder2 extends Placeholder7 {
    /**
     * Receives the timing summary of each build and the warnings from failed bisect mark
     * computation.
     */
    private static final Logger2 graphLogger = LoggerFactory.getLogger("norterex.log.graph");
    static final Logger2 modelLogger = LoggerFactory.getLogger("norterex.log.model");
    /**
     * Read once per buildGraph call to get the maximum number of filtered commits handed to the
     * walk visitor.
     */
    private static final com.miratra.q.core.prop.IntProperty stepCounter = new GraphMaxFilteredCommitsProp();

    /**
     * Runs the whole build and throws OperationCancelledException if the token is cancelled, even
     * after a graph was produced.
     */
    public static GraphCommitList buildLogGraph(@NotNull UnixPath repoPath, @NotNull RootAnchorPair anchorPair, @NotNull BranchSnapshot branchSnapshot, @Nullable CommitPredicate predicate, @Nullable Limit limit, @Nullable FilterOptions filterOptions, @NotNull CommitCache commitCache, @NotNull CommitGraphCache commitGraphStore, @NotNull GitRepositoryHandle repository, @NotNull GitConfigReader statusSink, @NotNull LogUpdateRequest logRequest, @NotNull ShallowState shallowInfo, boolean withWorkingTree, @NotNull HistoryUpdater historyUpdater, @Nullable Set excludedRefs, @NotNull Positions positions, @NotNull CommitSink commitSink, @NotNull TextSink textSink, @NotNull CancelToken cancelToken) throws NorteRexException {
        // A non-root path needs filter options, because the path-limited branch later unwraps
        // filterOptions with checkNotNull.
        Assertions.check(repoPath.isRoot() || filterOptions != null);
        // A copy, so adding extra commits below leaves the anchor pair's own node set unchanged.
        Set commitIds = new HashSet(anchorPair.getNodes());
        TextSource2 headCommit = repository.resolveHead();
        GitRepository2 gitRepository = new GitRepository2(repository.getRepository());
        RebaseState rebaseState = RebaseState.forRepository(repository);
        BisectState bisectState = BisectState.load(repository);
        Set shallowCommits = shallowInfo.getShallowCommits();
        GraphWalker graphWalker = new GraphWalker(commitGraphStore, ShallowCommitSet.of(shallowCommits));
        List refs = repository.getMergeHeads(true);
        ArrayList extraCommits = new ArrayList();
        GraphStep graphStep = NoOpStep.INSTANCE;
        TextSource2 workingTreeHead = null;
        if (withWorkingTree) {
            workingTreeHead = headCommit;
            // The order of cases matters: a rebase with a known onto commit and a resolved HEAD
            // wins, then bisect, then pending merge heads.
            if (rebaseState == null || rebaseState.getOnto() == null || headCommit == null) {
                if (bisectState != null) {
                    try {
                        if (false) throw (NorteRexException) null;
                        // If computing the marks throws, nothing is added to extraCommits and
                        // graphStep stays NoOpStep, so the log still builds without bisect marks.
                        BisectMarks bisectMarks = BisectState.computeMarks(bisectState, graphWalker, repository);
                        extraCommits.add(repository.resolve(bisectState.getStart()));
                        graphStep = new BisectStep(bisectMarks);
                    } catch (NorteRexException ex) {
                        graphLogger.warn(ex.getMessage(), ex);
                    }
                } else if (refs.size() > 0) {
                    // The same list that becomes the walk's extra start nodes is passed to
                    // MergeStep.
                    extraCommits.addAll(refs);
                    graphStep = new MergeStep(extraCommits);
                }
            } else {
                extraCommits.add(headCommit);
                extraCommits.add(rebaseState.getOnto());
                graphStep = new RebaseStep(rebaseState, headCommit);
            }

            // The extra commits become start nodes too, so the walk reaches them even when no
            // branch does.
            commitIds.addAll(extraCommits);
        }

        long startTime = System.currentTimeMillis();
        textSink.setText(DialogStrings.appendEllipsis("Updating cache"));
        // The cache covers every commit in the branch index plus the start nodes; the set is a
        // copy so the snapshot's index is not altered.
        HashSet cacheCommits = new HashSet(branchSnapshot.getCommitIndex().keySet());
        cacheCommits.addAll(commitIds);
        CancelCallback cancelCallback = new CancelCallback();
        // The supplier always returns the one GitRepository2 created above, so every range query
        // in the visit shares it.
        graphWalker.visitCollectionWithRange(cacheCommits, () -> {
            return gitRepository;
        }, cancelCallback, ProgressListener5.DUMMY);
        // This check runs only when the graph assertion flag is set, because it walks the whole
        // store.
        if (AbstractGraph.assertionsEnabled) {
            graphWalker.getRepository().checkConsistency();
        }

        // Uses the value held by the cancel callback after the visit, together with a fresh reader
        // from the shared repository.
        commitCache.refreshShallow(gitRepository.newReader(), cancelCallback.get());
        long cacheUpdatedTime = System.currentTimeMillis();
        textSink.setText(DialogStrings.appendEllipsis("Running log"));
        // Keeps the caller's anchors but uses the node set widened with rebase, bisect or merge
        // commits.
        RootAnchorPair buildData = new RootAnchorPair(commitIds, anchorPair.getAnchors());
        // A one-element array lets buildGraph report the filter's processed count back to this
        // method for the summary.
        int[] stepCount = new int[1];
        GraphCommitList result;
        if (repoPath.isRoot()) {
            // With a predicate, the caller's limit is replaced by one that returns false on every
            // call; without one, the caller's limit is kept, possibly null.
            Limit effectiveLimit = predicate == null ? limit : (w, rows) -> {
                return false;
            };
            result = buildGraph(buildData, workingTreeHead, graphWalker, repository, statusSink, graphStep, commitCache, branchSnapshot, shallowInfo, excludedRefs, predicate, effectiveLimit, commitSink, historyUpdater, positions, logRequest, cancelToken, stepCount);
        } else {
            result = buildGraphForRepo(repoPath, workingTreeHead, buildData, Assertions.checkNotNull(filterOptions), graphWalker, branchSnapshot, gitRepository, shallowInfo, graphStep, predicate, historyUpdater, positions, logRequest, commitSink, cancelToken);
        }

        if (cancelToken.isCancelled()) {
            throw new OperationCancelledException();
        } else {
            long endTime = System.currentTimeMillis();
            StringBuilder message = new StringBuilder();
            message.append("Log graph built in ");
            message.append(endTime - startTime);
            message.append("ms (");
            message.append(cacheUpdatedTime - startTime);
            message.append("ms node cache update");
            message.append(", ");
            message.append(result.getCommits().size());
            message.append(" nodes");
            // Example summary: "Log graph built in 120ms (40ms node cache update, 3500 nodes, 900
            // computation steps)"; the steps part appears only when the count is positive, which
            // happens only on the root path with a TopoFilter model.
            if (stepCount[0] > 0) {
                message.append(", ");
                message.append(stepCount[0]);
                message.append(" computation steps");
            }

            message.append(")");
            // Runs before the summary is logged, so an assertion failure leaves no success
            // message.
            checkSingleHead(result);
            graphLogger.info(message.toString());
            return result;
        }
    }

    /**
     * Walks the commit graph in topological order from the start nodes and turns the model's rows
     * into the final list.
     */
    private static GraphCommitList buildGraph(@NotNull RootAnchorPair buildData, @Nullable TextSource2 headCommit, @NotNull GraphWalker graphWalker, @NotNull GitRepositoryHandle repository, @NotNull GitConfigReader statusSink, @NotNull GraphStep graphStep, @NotNull CommitCache commitCache, @NotNull BranchSnapshot branchSnapshot, @NotNull ShallowState shallowInfo, @Nullable Set excludedRefs, @Nullable CommitPredicate predicate, @Nullable Limit limit, @NotNull CommitSink commitSink, @NotNull HistoryUpdater historyUpdater, @NotNull Positions positions, @NotNull LogUpdateRequest logRequest, @NotNull CancelToken cancelToken, int[] stepCount) throws NorteRexException {
        FileSet commitIndex = branchSnapshot.getCommitIndex();
        Map allCommits = branchSnapshot.getCommitsByBranch();
        BranchName allBranches = branchSnapshot.getBranch();
        StashIndex currentBranch = shallowInfo.getMode();
        Set shallowCommits = shallowInfo.getShallowCommits();
        boolean hasPredicate = predicate != null;
        Repository repository1 = repository.getRepository();
        CloseableCommitLookup commitLookup;
        GraphModel2 commitModel;
        // With a predicate, commits are read straight from the repository and the predicate's own
        // view builds the rows, marking edges through withEdgesMarked and testing matches against
        // a second GitRepository2. Without one, a cache-backed lookup feeds a ParentLinker.
        if (hasPredicate) {
            commitLookup = new RepoCommitLookup(repository1);
            GitRepository2 grep = new GitRepository2(repository1);
            commitModel = predicate.createView((w, list, flag) -> {
                return withEdgesMarked((LogCommitRow) w, list, flag);
            }, (w, cancel) -> {
                return predicate.matches((LogCommitRow) w, grep, cancel);
            });
        } else {
            commitLookup = new CachedRevWalker(commitCache, repository1);
            commitModel = new ParentLinker();
        }

        TextResolver gitText = shallowInfo.getHeadInfo();
        // The walk visitor may clear this flag; its final value tells createNodes and the result
        // whether the walk finished.
        boolean[] complete = new boolean[]{true};
        int maxFilteredCommits = stepCounter.getValue();
        RevWalk revWalk = new RevWalk((ObjectReader) null);

        // The lookup is closed in finally, so cancellation or a thrown exception during the walk
        // still releases it.
        try {
            WorkingTreeRows workingTreeRows = new WorkingTreeRows(headCommit, graphStep);
            // Only an empty sink gets this first, still-incomplete streaming snapshot; a sink that
            // already holds a result is left alone.
            if (commitSink.isEmpty()) {
                commitSink.accept(createLogResult(commitModel.getNodes(), buildData.getAnchors(), buildData.getNodes(), false, hasPredicate, commitModel.hasMore(), Collections.emptySet(), branchSnapshot, shallowCommits, true, workingTreeRows, historyUpdater, positions, logRequest, cancelToken));
            }

            // The visitor fills commitModel, streams partial results to the sink, and stops or
            // trims according to limit and maxFilteredCommits.
            TopoWalk.walk(buildData.getNodes(), graphWalker, commitLookup, new CommitWalkVisitor(currentBranch, excludedRefs, shallowCommits, headCommit, gitText, revWalk, cancelToken, complete, commitIndex, allCommits, allBranches, commitModel, commitSink, buildData, hasPredicate, branchSnapshot, workingTreeRows, historyUpdater, positions, logRequest, limit, maxFilteredCommits));
            boolean isComplete = complete[0];
            // Commits the model still needs but never saw get placeholder rows built by
            // fromCommit, without the shallow or HEAD flags.
            Set createdRefs = commitModel.createNodes(isComplete, (w) -> {
                return LogCommitRow.fromCommit(w, true, RowKind.unknown, false, false);
            });
            // Only a TopoFilter model reports a processed count; for other models stepCount stays
            // 0.
            if (commitModel instanceof TopoFilter) {
                stepCount[0] = ((TopoFilter) commitModel).getProcessedCount();
            }

            List nodes = commitModel.getNodes();
            // Rewrite verdicts are set on the rows before the final result is built.
            updateRefStates(nodes, headCommit, allBranches, repository, GitFlowConfig.load(repository, statusSink), RemoteInfo.fromHandle(repository, statusSink), graphWalker, cancelToken);
            return createLogResult(nodes, buildData.getAnchors(), buildData.getNodes(), isComplete, hasPredicate, commitModel.hasMore(), createdRefs, branchSnapshot, shallowCommits, false, workingTreeRows, historyUpdater, positions, logRequest, cancelToken);
        } finally {
            commitLookup.close();
        }
    }

    /**
     * Builds a path-limited log: the revision walk yields the commits that touch the path, and
     * rows are made and linked from those entries.
     */
    private static GraphCommitList buildGraphForRepo(@NotNull UnixPath path, @Nullable TextSource2 headCommit, @NotNull RootAnchorPair rootAnchorPair, @NotNull FilterOptions filterOptions, @NotNull GraphWalker graphWalker, @NotNull BranchSnapshot branchSnapshot, @NotNull GitRepository2 repository, @NotNull ShallowState shallowInfo, @NotNull GraphStep graphStep, @Nullable CommitPredicate predicate, @NotNull HistoryUpdater historyUpdater, @NotNull Positions positions, 
                                                      @NotNull LogUpdateRequest logRequest, @NotNull CommitSink commitSink, @NotNull CancelToken cancelToken) {
        Map allCommits = branchSnapshot.getCommitsByBranch();
        Set shallowCommits = shallowInfo.getShallowCommits();
        // Each query the runner issues is answered by the shared graph walker.
        RevisionWalkRunner runner = new RevisionWalkRunner(item -> {
            graphWalker.runQuery(item);
        });
        ArrayList sourcedPaths = new ArrayList();
        // Each start node is paired with the same path, giving one sourced path per start commit.
        Iterator nodeIterator = rootAnchorPair.getNodes().iterator();

        while (nodeIterator.hasNext()) {
            TextSource2 node = (TextSource2) nodeIterator.next();
            sourcedPaths.add(new SourcedPath(node, path));
        }

        // One row per commit is shared through this map, so parent links from different entries
        // point at the same object.
        HashMap nodesByCommit = new HashMap();
        HashMap rowsByRef = new HashMap();
        ArrayList rows = new ArrayList();
        TextResolver textResolver = shallowInfo.getHeadInfo();
        RevWalk revWalk = new RevWalk((ObjectReader) null);
        runner.runLog(sourcedPaths, filterOptions.includeMerges, filterOptions.includeUnreachable, 0, filterOptions.refFilter, repository, (entry) -> {
            // The row may already exist as an empty placeholder made when a later commit named it
            // as a parent; here it is filled in.
            LogCommitRow row = getOrCreateNode(entry.getId(), headCommit, shallowCommits, nodesByCommit);
            TreeEntry[] changes = entry.getChanges();
            CommitRef2[] blobPairs = new CommitRef2[changes.length];

            // One old/new blob pair per changed tree entry, in the same order as the changes.
            for (int i = 0; i < changes.length; ++i) {
                TreeEntry change = changes[i];
                blobPairs[i] = new CommitRef2(change.getOldBlob(), change.getNewBlob());
            }

            row.prepare();
            row.init(new LazyCommitData(entry.getCommit(), null, textResolver, revWalk), blobPairs, entry.getTime(), null, null);
            row.hide();
            rows.add(row);
            TextSource2[] parents = entry.getParents();

            // Parents not yet seen get placeholder rows that are filled when their own entry
            // arrives, or stay unfilled if it never does.
            for (TextSource2 parent : parents) {
                row.addParent(getOrCreateNode(parent, headCommit, shallowCommits, nodesByCommit));
            }

            // Each ref pointing at this commit maps to its row; a later ref at the same commit
            // overwrites nothing else, since the key is the ref.
            Set extraRefs = entry.getBranches();
            if (extraRefs.size() > 0) {
                for (TextSource2 ref : (Set<TextSource2>) extraRefs) {
                    rowsByRef.put(ref, row);
                }
            }

            return true;
        }, new CancellationChecker(cancelToken));
        FileSet commitIndex = branchSnapshot.getCommitIndex();
        // Reachability is computed over every commit in the map, including parent-only
        // placeholders.
        FileSet reachableIndex = Reachability.computeReachableRefs(nodesByCommit.keySet(), commitIndex, graphWalker);
        BranchName allBranches = branchSnapshot.getBranch();
        Iterator rowIterator = rows.iterator();

        // Branch links are set only for rows produced by the log, not for placeholders.
        while (rowIterator.hasNext()) {
            LogCommitRow row = (LogCommitRow) rowIterator.next();
            computeLinks(row, reachableIndex, commitIndex, allCommits, allBranches);
        }

        // The set of commits carrying at least one ref is passed as the result's node set.
        HashSet refCommits = new HashSet();
        Iterator refIterator = rowsByRef.keySet().iterator();

        while (refIterator.hasNext()) {
            TextSource2 ref = (TextSource2) refIterator.next();
            refCommits.add(((LogCommitRow) rowsByRef.get(ref)).getCommit());
        }

        // With a predicate, rows are fed to the predicate's view in log order, each with the
        // commit ids of its parents.
        if (predicate != null) {
            GraphModel2 model = predicate.createView((w, list, marked) -> {
                return withEdgesMarked((LogCommitRow) w, list, marked);
            }, (w, canceller) -> {
                return predicate.matches((LogCommitRow) w, repository, canceller);
            });
            Iterator modelIterator = rows.iterator();

            while (modelIterator.hasNext()) {
                LogCommitRow node = (LogCommitRow) modelIterator.next();
                List parents = node.getParents();
                TextSource2[] parentCommits = new TextSource2[parents.size()];

                for (int i = 0; i < parents.size(); ++i) {
                    parentCommits[i] = ((LogCommitRow) parents.get(i)).getCommit();
                }

                model.addNodes(node, parentCommits, cancelToken);
                // A streaming snapshot is pushed only while the sink is empty, so at most the
                // first successful push lands.
                if (commitSink.isEmpty()) {
                    commitSink.accept(createLogResult(model.getNodes(), rootAnchorPair.getAnchors(), refCommits, false, true, model.hasMore(), Collections.emptySet(), branchSnapshot, shallowCommits, true, null, historyUpdater, positions, logRequest, cancelToken));
                }
            }

            // Commits the model asks for are resolved through the same map, so existing rows are
            // reused rather than duplicated.
            Set createdRefs = model.createNodes(true, (w) -> {
                return getOrCreateNode(w, headCommit, shallowCommits, nodesByCommit);
            });
            return createLogResult(model.getNodes(), rootAnchorPair.getAnchors(), refCommits, true, true, model.hasMore(), createdRefs, branchSnapshot, shallowCommits, false, null, historyUpdater, positions, logRequest, cancelToken);
        } else {
            // The HEAD row is found only if HEAD itself was reported among an entry's refs;
            // otherwise no working-tree rows are added.
            LogCommitRow headRow = headCommit != null ? (LogCommitRow) rowsByRef.get(headCommit) : null;
            WorkingTreeRows workingTreeRows = headRow != null ? new WorkingTreeRows(Assertions.checkNotNull(headRow.getCommit()), graphStep) : null;
            // The unfiltered path-limited result is marked complete, unfiltered and as having
            // more.
            return createLogResult(rows, rootAnchorPair.getAnchors(), refCommits, true, false, true, Collections.emptySet(), branchSnapshot, shallowCommits, false, workingTreeRows, historyUpdater, positions, logRequest, cancelToken);
        }
    }

    /**
     * Copies a row with the given flag and rebuilds its branch items so each item is important
     * exactly when its commit is the row's commit; items whose flag already matches are reused as
     * they are.
     */
    @NotNull
    private static LogCommitRow withEdgesMarked(LogCommitRow n, List<BranchListItem> list, boolean marked) {
        LogCommitRow copy = LogCommitRow.copyWithFlag(n, marked);
        ArrayList items = new ArrayList();
        Iterator itemIterator = list.iterator();

        while (itemIterator.hasNext()) {
            BranchListItem item = (BranchListItem) itemIterator.next();
            boolean important = Objects.equals(n.getCommit(), item.getCommit());
            if (item.isImportant() != important) {
                item = new BranchListItem(item.getBranch(), item.getCommit(), item.isHead(), item.isSelected(), important);
            }

            items.add(item);
        }

        copy.keysOf(items);
        return copy;
    }

    /**
     * Returns the single row for a commit, creating it once; the shallow and HEAD flags are
     * decided only at creation, so later calls cannot change them.
     */
    @NotNull
    private static LogCommitRow getOrCreateNode(@NotNull TextSource2 commit, @Nullable TextSource2 headCommit, @NotNull Set shallowCommits, @NotNull Map nodesByCommit) {
        LogCommitRow node = (LogCommitRow) nodesByCommit.get(commit);
        if (node == null) {
            node = LogCommitRow.fromCommit(commit, true, RowKind.unknown, shallowCommits.contains(commit), Objects.equals(headCommit, commit));
            nodesByCommit.put(commit, node);
        }

        return node;
    }

    /**
     * Wraps rows into a GraphCommitList after copying them when streaming, ordering stash rows,
     * checking timestamps and choosing whether working-tree rows are prepended.
     */
    @SneakyThrows
    static GraphCommitList createLogResult(@NotNull List<LogCommitRow> rows, @NotNull Set<TextSource2> anchors, @Nullable Set<TextSource2> nodes, boolean complete, boolean filtered, boolean hasMore, Set<BranchListItem> refs, @NotNull BranchSnapshot branchSnapshot, @NotNull Set<TextSource2> shallowCommits, boolean streaming, @Nullable WorkingTreeRows workingTreeRows, @NotNull HistoryUpdater historyUpdater, @NotNull Positions positions, @NotNull LogUpdateRequest logRequest, @NotNull CancelToken cancelToken) {
        if (streaming) {
            // Work on copies so the caller's rows stay untouched while the log is still being built
            Map copies = new HashMap();
            // A snapshot of the incoming list, taken before the local variable is rebound to the
            // new list of copies.
            List originals = new ArrayList(rows);
            rows = new ArrayList();
            List copiedRows = new ArrayList();
            for (LogCommitRow row : (List<LogCommitRow>) originals) {
                // A row listed twice maps to the same copy, so the new list keeps duplicates
                // without making extra objects.
                LogCommitRow copy = (LogCommitRow) copies.get(row);
                if (copy == null) {
                    copy = LogCommitRow.copy(row);
                    copies.put(row, copy);
                    copiedRows.add(row);
                }

                rows.add(copy);
                // Parents are copied even when they are not in the list, so every link from a
                // copied row can be redirected to a copy.
                for (LogCommitRow parent : (List<LogCommitRow>) row.getParents()) {
                    if (copies.get(parent) == null) {
                        copies.put(parent, LogCommitRow.copy(parent));
                        copiedRows.add(parent);
                    }
                }
            }

            // State is copied only after every copy exists, so copyStateInto can map each link
            // through the complete copies map.
            for (LogCommitRow row : (List<LogCommitRow>) copiedRows) {
                LogCommitRow.copyStateInto(row, (LogCommitRow) Assertions.checkNotNull(copies.get(row)), copies);
            }
        }

        // Uniqueness is checked before timestamps are assigned and verified.
        AbstractGraph.checkUnique(rows);
        assignTimestamps((List) rows);
        GraphCommitList.verifyTimestamps((List) rows);
        HashSet branches = new HashSet();
        Iterator refIterator = refs.iterator();

        while (refIterator.hasNext()) {
            BranchListItem item = (BranchListItem) refIterator.next();
            branches.add(item.getBranch());
        }

        WorkingTreePrepender prepender;
        HistoryUpdater effectiveUpdater;
        // Working-tree rows are prepended only to unfiltered logs that have them; cancellation
        // while updating history becomes OperationCancelledException.
        if (!filtered && workingTreeRows != null) {
            DetailsProvider detailsProvider;
            try {
                detailsProvider = historyUpdater.updateForNewLog(logRequest, cancelToken);
            } catch (TaskCancelledException ex) {
                throw new OperationCancelledException(ex);
            }

            // The prepender ignores the details it is passed and always uses those from the
            // provider obtained here.
            prepender = (w, details) -> {
                return workingTreeRows.addRows(w, detailsProvider.getDetails());
            };
            effectiveUpdater = historyUpdater;
        } else {
            prepender = WorkingTreePrepender.DUMMY;
            effectiveUpdater = HistoryUpdater.DUMMY;
        }

        return new GraphCommitList(rows, anchors, nodes, complete, filtered, hasMore, branches, branchSnapshot, prepender, effectiveUpdater, positions, shallowCommits);
    }

    /**
     * Gives stash rows sequence values below every row in the list, so they sort after all other
     * rows.
     */
    private static void assignTimestamps(List<LogCommitRow> rows) {
        long minTime = Long.MAX_VALUE;
        ArrayList stashRows = new ArrayList();
        Iterator rowIterator = rows.iterator();

        while (rowIterator.hasNext()) {
            LogCommitRow row = (LogCommitRow) rowIterator.next();
            // Tracks the lowest sequence in the list; with an empty list nothing is collected and
            // minTime stays unused.
            minTime = Math.min(minTime, row.getSequence());
            Iterator parentIterator = row.getParents().iterator();

            while (parentIterator.hasNext()) {
                LogCommitRow parent = (LogCommitRow) parentIterator.next();
                if (parent.isStash() && !stashRows.contains(row)) {
                    stashRows.add(parent);
                }
            }
        }

        // Stash rows get timestamps below all other rows, in order of appearance
        HashSet seen = new HashSet();
        Iterator stashIterator = stashRows.iterator();

        while (stashIterator.hasNext()) {
            LogCommitRow stashRow = (LogCommitRow) stashIterator.next();
            // The seen set skips a stash row named by several rows. Example: lowest sequence 100
            // and two distinct stash rows give them 99 and 98, in collection order.
            if (seen.add(stashRow)) {
                stashRow.setSequence(--minTime);
            }
        }

    }

    /**
     * Builds the branch items shown for a row from the branches that reach its commit, or sets an
     * empty list when there is no commit or no such branch.
     */
    static void computeLinks(@NotNull LogCommitRow row, @NotNull FileSet reachableIndex, @NotNull FileSet commitIndex, @NotNull Map commitsByBranch, @Nullable BranchName currentBranch) {
        TextSource2 commit = row.getCommit();
        if (commit == null) {
            row.keysOf(Collections.emptyList());
        } else {
            Set branches = reachableIndex.get(commit);
            if (branches.size() <= 0) {
                row.keysOf(Collections.emptyList());
            } else {
                Set indexedBranches = commitIndex.get(commit);
                ArrayList items = new ArrayList();
                BranchName detachedBranch = null;
                boolean currentFound = false;
                // Branches are visited in the order of BranchFirstComparator, which fixes the
                // order of the items.
                Iterator branchIterator = CollectionUtils.sortedCopy(branches, BranchFirstComparator.INSTANCE).iterator();

                while (branchIterator.hasNext()) {
                    BranchName branch = (BranchName) branchIterator.next();
                    // The HEAD entry is held aside and added at the end only if needed.
                    if (branch.isHead()) {
                        detachedBranch = branch;
                    } else {
                        // Each branch must have a tip in commitsByBranch; the item is important
                        // when that tip is this row's commit and marked as head when it is the
                        // current branch.
                        TextSource2 branchCommit = Assertions.checkNotNull((TextSource2) commitsByBranch.get(branch));
                        boolean important = Objects.equals(branchCommit, row.getCommit());
                        boolean isCurrent = Objects.equals(currentBranch, branch);
                        currentFound |= isCurrent;
                        items.add(new BranchListItem(branch, branchCommit, isCurrent, branch.isRemoteTracking(false), important));
                    }
                }

                // The HEAD item is added only when no current branch was among the reaching
                // branches; it is important when the commit index lists HEAD at this commit.
                if (detachedBranch != null && !currentFound) {
                    TextSource2 detachedCommit = Assertions.checkNotNull((TextSource2) commitsByBranch.get(detachedBranch));
                    boolean important = indexedBranches.contains(detachedBranch);
                    items.add(new BranchListItem(detachedBranch, detachedCommit, true, false, important));
                }

                row.keysOf(items);
            }
        }
    }

    /**
     * Labels each row with how far its commit may be rewritten, starting from HEAD's first-parent
     * chain.
     */
    private static void updateRefStates(@NotNull List<LogCommitRow> rows, @Nullable TextSource2 headCommit, @Nullable BranchName currentBranch, @NotNull GitRepositoryHandle repository, @Nullable GitFlowConfig gitFlowConfig, @NotNull RemoteInfo remoteInfo, @NotNull GraphWalker graphWalker, @NotNull CancelToken cancelToken) {
        if (headCommit == null) {
            return;
        }

        LogCommitRow headRow = null;
        Iterator rowIterator = rows.iterator();

        // The last row whose commit equals HEAD becomes the chain's start; if none matches, only
        // the catch-all pass below runs.
        while (rowIterator.hasNext()) {
            LogCommitRow row = (LogCommitRow) rowIterator.next();
            if (Objects.equals(headCommit, row.getCommit())) {
                headRow = row;
            }
        }

        // When a tracking branch resolves to a commit, the reachability query between HEAD and
        // that commit decides which chain commits stay allowed; otherwise no such check is made.
        BranchName trackingBranch = BranchTrackingState.findTrackingBranch(currentBranch, repository, gitFlowConfig, remoteInfo, cancelToken);
        TextSource2 trackingCommit = trackingBranch != null ? repository.resolve(trackingBranch) : null;
        Set reachable;
        if (trackingCommit != null) {
            CommitReachability2 reachability = CommitReachability2.createForStore(graphWalker);
            reachability.addFrom(headCommit);
            reachability.addTo(trackingCommit);
            ArrayList commits = new ArrayList();
            reachability.collectCommitsAll(commits, null, null, cancelToken);
            reachable = new HashSet(commits);
        } else {
            reachable = null;
        }

        // Walk the first-parent chain from HEAD and mark how far it may be rewritten
        RewriteVerdict verdict = RewriteVerdict.OK;
        List parents;
        // Follows the first parent of each row until a row has none. The verdict never returns to
        // OK: once a commit falls outside the reachable set it stays NOT_GIT_FLOW_BRANCH unless a
        // later one does the same, and after the first merge the rest of the chain is
        // MERGE_COMMIT_OR_BELOW. Example: HEAD, then a merge M, then M's first parent give OK,
        // MERGE_COMMIT_OR_BELOW and MERGE_COMMIT_OR_BELOW.
        for (LogCommitRow row = headRow; row != null; row = parents.size() >= 1 ? (LogCommitRow) parents.get(0) : null) {
            parents = row.getParents();
            TextSource2 commit = row.getCommit();
            if (reachable != null && commit != null && !reachable.contains(commit)) {
                verdict = RewriteVerdict.NOT_GIT_FLOW_BRANCH;
            } else if (parents.size() >= 2 && verdict == RewriteVerdict.OK) {
                verdict = RewriteVerdict.MERGE_COMMIT_OR_BELOW;
            }

            row.setListing(verdict);
        }

        // Rows off the chain that have a commit but no verdict yet are marked NOT_MAIN_LINE; rows
        // without a commit keep null.
        Iterator remainingIterator = rows.iterator();

        while (remainingIterator.hasNext()) {
            LogCommitRow row = (LogCommitRow) remainingIterator.next();
            if (row.getCommit() != null && row.getListing() == null) {
                row.setListing(RewriteVerdict.NOT_MAIN_LINE);
            }
        }
    }

    /**
     * Asserts that at most one row in the result reports isExpanded; zero such rows passes.
     */
    private static void checkSingleHead(@NotNull GraphCommitList result) {
        boolean hasHead = false;
        Iterator rowIterator = result.getCommits().iterator();

        while (rowIterator.hasNext()) {
            LogCommitRow row = (LogCommitRow) rowIterator.next();
            if (row.isExpanded()) {
                Assertions.check(!hasHead);
                hasHead = true;
            }
        }

    }
}
