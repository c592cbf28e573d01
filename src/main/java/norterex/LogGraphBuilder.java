/*
 * Builds the history graph model for the log view. build adds the working copy's merge or rebase
 * parents to the requested nodes. For the repository root, buildChunked then walks the log
 * newest-first in chunks and keeps only revisions reachable from those nodes. For a sub-path,
 * buildFromStart reads that path's log and keeps entries reached from the requested nodes. Without
 * a matcher, both methods link nodes straight to their parents; with one, they feed a
 * NodeGroupCollector. Whenever the listener's isDone returns true, they send it interim copies.
 * Both finish through createLog, which deep-copies interim models and adds merge markers to
 * non-preview ones.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogGraphBuilder extends GraphBuilderBase {
  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.log.graph");

  public static @NotNull HistoryModel build(@NotNull RepoPath repoPath, @Nullable TextSource2 blame, @NotNull RootAnchorPair anchors,
                                            @NotNull RefMapBuilder refMapBuilder,
                                            @Nullable RevisionMatcher revisionMatcher, @Nullable Limit limit,
                                            @NotNull HgRepository repository, boolean isMergeMarkerEnabled,
                                            @NotNull LogListener listener,
                                            @NotNull ProgressMonitor progressMonitor,
                                            @NotNull CancelToken cancelToken) throws NorteRexException, TaskCancelledException {
    // The anchors' nodes are copied into a new set, so the merge parents added below do not change
    // the caller's set.
    Set<TextSource2> nodeSet = new HashSet<>(anchors.getNodes());
    long startTime = System.currentTimeMillis();
    progressMonitor.setText(DialogStrings.appendEllipsis("Running log"));
    WorkingState workingState = repository.getDirstate();

    // Both working-copy parents are added only when both exist. The rebase source is added
    // whenever rebase state is present, so that MergeMarkers can find these revisions in the
    // finished graph.
    if (isMergeMarkerEnabled && (repository.isMerging() || repository.isRebasing())) {
      TextSource2 parent = workingState.getParent();
      TextSource2 mergeParent = workingState.getMergeParent();
      if (parent != null && mergeParent != null) {
        nodeSet.add(parent);
        nodeSet.add(mergeParent);
      }
      RevisionPair rebaseState = workingState.getRebaseState();
      if (rebaseState != null) {
        nodeSet.add(rebaseState.getFirst());
      }
    }

    // The blame revision defaults to the head revision and is used only on the sub-path branch.
    if (blame == null) {
      blame = repository.requireHeadRevision();
    }

    RootAnchorPair fullAnchors = new RootAnchorPair(nodeSet, anchors.getAnchors());
    MergeMarkers mergeMarkers = new MergeMarkers(isMergeMarkerEnabled);
    HistoryModel log;
    if (repoPath.getRepoPath().isRoot()) {
      // When a matcher filters, the limit is replaced by one that never reports being reached, so
      // the walk goes on until revision numbers run out or the task is cancelled.
      log = buildChunked(fullAnchors, repository, mergeMarkers, refMapBuilder, revisionMatcher, revisionMatcher == null ? limit : (revision, rank) -> false, listener, progressMonitor, cancelToken);
    } else {
      log = buildFromStart(repoPath, blame, fullAnchors, repository, refMapBuilder, mergeMarkers, revisionMatcher, listener, progressMonitor, cancelToken);
    }

    long endTime = System.currentTimeMillis();
    LOG.info("Log graph built in " + (endTime - startTime) + "ms");
    return log;
  }

  private static @NotNull HistoryModel buildChunked(@NotNull RootAnchorPair nodes, @NotNull HgRepository repository, @NotNull MergeMarkers mergeMarkers,
                                                    @NotNull RefMapBuilder refMapBuilder,
                                                    @Nullable RevisionMatcher revisionMatcher, @Nullable Limit limit,
                                                    @NotNull LogListener listener,
                                                    @NotNull ProgressMonitor progressMonitor,
                                                    @NotNull CancelToken cancelToken) throws TaskCancelledException {
    // Filled by getOrCreateNode. It is passed on only when not filtering, because createLog
    // requires a null map for preview models.
    Map<TextSource2, GraphRevision> nodesByRev = new HashMap<>();

    boolean filterEnabled = revisionMatcher != null;
    final @NotNull GraphModel2 collector;
    // With a matcher, nodes are grouped by the collector and copied with adjusted refs by the
    // factory; without one, ParentLinker links them as they arrive.
    if (filterEnabled) {
      NodeFactoryCreator factory = (node, refs, recursive) -> copyWithRefs((GraphRevision) node, refs, recursive);
      collector = new NodeGroupCollector(factory, (node, progress) -> revisionMatcher.doesMatch((GraphRevision) node, repository, progress));
    } else {
      collector = new ParentLinker();
    }

    // Single-element arrays let the fetch lambda update these values. If no in-scope revision is
    // seen, minRank stays Integer.MAX_VALUE in the model.
    int[] minRank = new int[] {Integer.MAX_VALUE};

    // An empty interim model is sent before any revision is read.
    if (listener.isDone()) {
      listener.accept(createLog(collector.getNodes(), nodes.getAnchors(), filterEnabled ? null : nodesByRev, false, filterEnabled, collector.hasMore(), mergeMarkers, minRank[0], repository, true));
    }

    // Stays true unless the limit stops the walk. It ends the outer loop and becomes the final
    // model's isComplete flag.
    boolean[] previewResult = new boolean[] {true};
    // For example, with a highest requested revision of 3200, the ranges fetched are 3200..1701,
    // 1700..201 and 200..-1299, and then the loop stops.
    int chunkSize = 1500;
    FileSet refMap = refMapBuilder.getRefMap();
    // refScope starts with the requested nodes and grows by the parents of each kept revision.
    // Because Mercurial parents always have lower revision numbers, they are reached later in this
    // downward walk. seenScope only checks that no revision arrives twice.
    Set<TextSource2> refScope = new HashSet<>(nodes.getNodes());
    Set<TextSource2> seenScope = new HashSet<>();
    // walk the log downwards from the highest revision, one chunk at a time
    for (int maxRev = maxIndex(nodes.getNodes(), repository); maxRev >= 0 && previewResult[0]; maxRev -= chunkSize) {
      HgLogFetcher fetcher = new HgLogFetcher(repository);
      fetcher.fetchRange(maxRev, maxRev - chunkSize + 1, logHandler -> {
        TextSource2 r = logHandler.getRevision();
        Assertions.check(seenScope.add(r));
        if (refScope.contains(r)) {
          GraphRevision node = getOrCreateNode(r, nodesByRev);
          node.setRefInfo(logHandler);
          node.hide();

          TextSource2 parent1 = logHandler.getParent1();
          if (parent1 != null) refScope.add(parent1);

          TextSource2 parent2 = logHandler.getParent2();
          if (parent2 != null) refScope.add(parent2);

          int nodeRank = logHandler.getRevisionNumber();
          minRank[0] = Math.min(nodeRank, minRank[0]);

          // Passing refMap as both arguments makes every non-head ref on this revision count as
          // selected.
          assignRefs(node, refMap, refMap);

          // The array holds zero, one or two parents, in parent1, parent2 order.
          TextSource2[] parents;
          if (parent1 != null) {
            if (parent2 != null) {
              parents = new TextSource2[]{parent1, parent2};
            } else {
              parents = new TextSource2[]{parent1};
            }
          } else {
            parents = new TextSource2[0];
          }
          // When addNodes reports a change, an interim model is built with needsCopy true, so the
          // listener gets a graph that later changes here do not touch.
          if (collector.addNodes(node, parents, cancelToken)) {
            if (listener.isDone()) {
              listener.accept(createLog(collector.getNodes(), nodes.getAnchors(), filterEnabled ? null : nodesByRev, false, filterEnabled, collector.hasMore(), mergeMarkers, minRank[0], repository, true));
            }
          }
          // Reaching the limit stops this chunk's callback and, through previewResult, the outer
          // loop. Cancellation only stops the callback, and the check after the fetch then throws.
          boolean isContinue = limit == null || !limit.isLimitReached(r, nodeRank);
          if (!isContinue) {
            previewResult[0] = false;
          }
          return isContinue && !cancelToken.isCancelled();
        } else {
          // Revisions outside the scope are skipped without stopping the walk.
          return true;
        }
      }, progressMonitor, cancelToken);
      if (cancelToken.isCancelled()) {
        throw new TaskCancelledException();
      }
    }
    // Nodes the collector needs are looked up, or created, in nodesByRev.
    collector.createNodes(true, (r) -> getOrCreateNode(r, nodesByRev));
    // The final model is built without copying. It is complete only if the limit never stopped the
    // walk, and it is a preview exactly when a matcher filtered.
    return createLog(collector.getNodes(), nodes.getAnchors(), filterEnabled ? null : nodesByRev, previewResult[0], filterEnabled, collector.hasMore(), mergeMarkers, minRank[0], repository, false);
  }

  private static @NotNull HistoryModel buildFromStart(@NotNull RepoPath repoPath, @NotNull TextSource2 blame,
                                                      @NotNull RootAnchorPair nodes,
                                                      @NotNull HgRepository repository,
                                                      @NotNull RefMapBuilder refMapBuilder,
                                                      @NotNull MergeMarkers mergeMarkers,
                                                      @Nullable RevisionMatcher revisionMatcher,
                                                      @NotNull LogListener listener,
                                                      ProgressMonitor progressMonitor,
                                                      CancelToken cancelToken) throws NorteRexException {
    FileSet refMap = refMapBuilder.getRefMap();
    FileSet related = FileSet.create(); // refs found per revision
    // Grows with the parents of each kept entry, so an entry reached through an earlier kept entry
    // is kept as well.
    Set<TextSource2> nodeMap = new HashSet<>(nodes.getNodes());
    Map<TextSource2, GraphRevision> tmpNodesByRev = new HashMap<>();
    List<GraphRevision> tmpNodes = new ArrayList<>();
    // The handler always returns true, so the whole log of the path is read.
    LogEntryHandler handler = entry -> {
      boolean isOrigin = false; // true if one of the entry's refs points to a wanted revision
      for (RefEntry ref : (List<RefEntry>) Assertions.checkNotNull(entry.getExtras())) {
        isOrigin |= nodeMap.contains(ref.getRevision());
      }
      TextSource2 r = entry.getRevision();
      if (isOrigin || nodeMap.contains(r)) {
        GraphRevision item = GraphRevision.fromHandle(r, true);
        item.setRefInfo(entry);
        item.hide();
        tmpNodes.add(item);

        for (RefEntry ref : (List<RefEntry>) Assertions.checkNotNull(entry.getExtras())) {
          // Each ref's revision also maps to this entry's node, so parent links and root lookups
          // by that revision land here.
          tmpNodesByRev.put(ref.getRevision(), item);

          RefListItem richRef = findRef(ref, refMap);
          if (richRef != null) {
            // related collects the matching ref-list items per revision. assignRefs later reads
            // them, with refMap as the selection set.
            related.put(r, richRef);
          } else {
            LOG.warn("Mapped ref '" + ref + "' not found.");
          }
        }
        tmpNodesByRev.put(r, item);

        List<LogParent> parents = entry.getParents();
        for (LogParent e : parents) {
          nodeMap.add(e.getRevision());
        }
      }
      return true;
    };
    HgLogFetcher fetcher = new HgLogFetcher(repository);
    // A path that looks up as a directory is fetched with fetchFileWithProgress; any other path is
    // fetched with fetchFile.
    if (repository.getFileRevision(repoPath.getRepoPath(), blame) == LookupResult.DIRECTORY) {
      fetcher.fetchFileWithProgress(repoPath.getRepoPath(), blame, handler, progressMonitor, cancelToken);
    } else {
      fetcher.fetchFile(repoPath.getRepoPath(), blame, handler, progressMonitor,
                        cancelToken);
    }
    // Refs and parent links are set only after the whole log is read, so every kept parent is
    // already in tmpNodesByRev. linkParent silently skips parents that were not kept.
    tmpNodes.forEach(item -> {
      assignRefs(item, refMap, related);
      for (LogParent e : item.getLogEntry().getParents()) {
        linkParent(item, e.getRevision(), tmpNodesByRev);
      }
    });

    // Only requested nodes that were actually found are kept, keyed by the requested revision.
    Map<TextSource2, GraphRevision> nodesByRev = new HashMap<>();
    for (TextSource2 root : (Set<TextSource2>) nodes.getNodes()) {
      GraphRevision node = tmpNodesByRev.get(root);
      if (node == null) continue;
      nodesByRev.put(root, node);
    }

    // Each node's parent keys come from the links built above, so only kept parents reach the
    // collector. minRank is 0 in every model built on this path.
    if (revisionMatcher != null) {
      NodeFactoryCreator nodeFactory = (node, refs, recursive) -> copyWithRefs((GraphRevision) node, refs, recursive);
      final GraphModel2 collector = new NodeGroupCollector(nodeFactory, (node, progress) -> revisionMatcher.doesMatch((GraphRevision) node, repository, progress));
      for (GraphRevision item : tmpNodes) {
        List<GraphRevision> parents = item.getParents();
        TextSource2[] parentRevs = new TextSource2[parents.size()];
        for (int i = 0; i < parents.size(); ++i) {
          parentRevs[i] = parents.get(i).getKey();
        }
        collector.addNodes(item, parentRevs, cancelToken);
        if (listener.isDone()) {
          listener.accept(createLog(collector.getNodes(), nodes.getAnchors(), null, false, true, collector.hasMore(), mergeMarkers, 0, repository, true));
        }
      }
      collector.createNodes(true, (r) -> getOrCreateNode(r, tmpNodesByRev));
      return createLog(collector.getNodes(), nodes.getAnchors(), null, true, true, collector.hasMore(), mergeMarkers, 0, repository, false);
    } else {
      // The unfiltered result is built from tmpNodes in read order, with isComplete and hasMore
      // both true.
      return createLog(tmpNodes, nodes.getAnchors(), nodesByRev, true, false, true, mergeMarkers, 0, repository, false);
    }
  }

  private static HistoryModel createLog(@NotNull List<GraphRevision> nodes, @NotNull Set<TextSource2> anchors,
                                        @Nullable Map<TextSource2, GraphRevision> nodesByRev, boolean isComplete, boolean isPreview,
                                        boolean hasMore, @NotNull MergeMarkers mergeMarkers,
                                        int minRank, HgRepository repository,
                                        boolean needsCopy) {
    if (needsCopy) {
      // Deep copy
      Map<GraphRevision, GraphRevision> oldToNew = new HashMap<>();
      List<GraphRevision> oldNodes = new ArrayList<>(nodes);
      nodes = new ArrayList<>();
      List<GraphRevision> todo = new ArrayList<>();
      for (GraphRevision oldNode : oldNodes) {
        GraphRevision node = oldToNew.get(oldNode);
        if (node == null) {
          node = GraphRevision.copyOf(oldNode);
          oldToNew.put(oldNode, node);
          todo.add(oldNode);
        }
        nodes.add(node);
        for (GraphRevision oldParent : (List<GraphRevision>) oldNode.getParents()) {
          if (oldToNew.get(oldParent) == null) {
            oldToNew.put(oldParent, GraphRevision.copyOf(oldParent));
            todo.add(oldParent);
          }
        }
      }
      for (GraphRevision oldNode : todo) {
        GraphRevision newNode = Assertions.checkNotNull(oldToNew.get(oldNode));
        GraphRevision.copyInto(oldNode, newNode, oldToNew);
      }
      // The map is rebuilt to point at the copies. A mapped node with no copy fails checkNotNull.
      if (nodesByRev != null) {
        Map<TextSource2, GraphRevision> oldMap = new HashMap<>(nodesByRev);
        nodesByRev = new HashMap<>();
        for (TextSource2 rev : oldMap.keySet()) {
          GraphRevision node = Assertions.checkNotNull(oldMap.get(rev));
          nodesByRev.put(rev, Assertions.checkNotNull(oldToNew.get(node)));
        }
      }
    }
    // A non-preview model must come with a revision map, which merge markers need. A preview model
    // must come without one.
    if (!isPreview) {
      mergeMarkers.addPendingNodes(repository, Assertions.checkNotNull(nodesByRev), nodes);
    } else {
      Assertions.check(nodesByRev == null);
    }
    AbstractGraph.checkUnique(nodes);
    return new HistoryModel(nodes, anchors, minRank, isComplete, isPreview, hasMore);
  }

  /**
   * Each ref is marked important only when its target is this node's key. For a node A, a ref
   * targeting A becomes important and one targeting B does not. A new RefListItem is built only
   * when the flag has to change.
   */
  private static GraphRevision copyWithRefs(GraphRevision node, List<RefListItem> refs, boolean recursive) {
    GraphRevision newNode = GraphRevision.copyWith(node, recursive);
    List<RefListItem> adjustedRefs = new ArrayList<>();
    for (RefListItem ref : refs) {
      boolean selected = Objects.equals(node.getKey(), ref.getTarget());
      if (ref.isImportant() != selected) {
        ref = new RefListItem(ref.getRef(), ref.getTarget(), ref.getKind(), ref.isHead(), ref.isCurrentHead(), selected);
      }
      adjustedRefs.add(ref);
    }
    newNode.keysOf(adjustedRefs);
    return newNode;
  }

  private static GraphRevision getOrCreateNode(TextSource2 r, Map<TextSource2, GraphRevision> nodesByRev) {
    GraphRevision item = nodesByRev.get(r);
    if (item == null) {
      item = GraphRevision.fromHandle(r, true);
      nodesByRev.put(r, item);
    }
    return item;
  }

  /**
   * Returns the first ref on the entry's revision whose short name and kind both match, or null if
   * none does.
   */
  private static @Nullable RefListItem findRef(@NotNull RefEntry ref, @NotNull FileSet refMap) {
    Set<RefListItem> refs = refMap.get(ref.getRevision());
    for (RefListItem r : refs) {
      if (Objects.equals(r.getRefName(), ref.getName().getShortName()) && r.getKind() == ref.getType()) {
        return r;
      }
    }
    return null;
  }

  /**
   * Revisions whose number lookup throws are skipped. The result is the highest number found, or
   * Integer.MIN_VALUE when none resolves.
   */
  private static int maxIndex(@NotNull Set<TextSource2> rev, @NotNull HgRepository repository) {
    int maxRev = Integer.MIN_VALUE;
    for (TextSource2 r : rev) {
      try {
        int rank = repository.getRevisionNumber(r);
        boolean isValid = rank >= 0;
        Assertions.check(isValid);
        maxRev = Math.max(maxRev, rank);
      } catch (NorteRexException ignored) {
      }
    }
    return maxRev;
  }

  /**
   * Refs are sorted by kind rank and then by name, so a bookmark comes before a branch. Head refs
   * are held back and the last one met in that order is used. A node with no key is left
   * untouched, and a node with no related refs gets an empty list.
   */
  private static void assignRefs(@NotNull GraphRevision item, @NotNull FileSet refTarget, @NotNull FileSet related) {
    TextSource2 r = item.getKey();
    if (r == null) return;
    Set<RefListItem> refs = related.get(r);
    if (refs.size() > 0) {
      Set<RefListItem> selectedRefs = refTarget.get(r);
      List<RefListItem> primaryRefs = new ArrayList<>();
      RefListItem headRef = null;
      boolean hasCurrentRef = false;
      for (RefListItem ref : CollectionUtils.sortedCopy(refs, new ChainedComparator(Comparator.comparingInt((RefListItem aRef) -> refTypeRank(aRef.getKind())),
                                                                                    RefNameComparator.INSTANCE))) {
        if (ref.isHead()) {
          headRef = ref;
          continue;
        }
        boolean selected = selectedRefs.contains(ref);
        hasCurrentRef |= ref.isHead();
        if (ref.isImportant() != selected) {
          ref = new RefListItem(ref.getRef(), ref.getTarget(), ref.getKind(), ref.isHead(), ref.isCurrentHead(), selected);
        }
        primaryRefs.add(ref);
      }
      if (headRef != null && !hasCurrentRef) {
        boolean selected = selectedRefs.contains(headRef);
        if (headRef.isImportant() != selected) {
          headRef = new RefListItem(headRef.getRef(), headRef.getTarget(), headRef.getKind(), headRef.isHead(), headRef.isCurrentHead(), selected);
        }
        // The head ref is placed ahead of all the sorted refs.
        primaryRefs.add(0, headRef);
      }
      item.keysOf(primaryRefs);
    } else {
      item.keysOf(Collections.emptyList());
    }
  }

  /**
   * Nothing is linked when the parent is null or is not in the map.
   */
  private static void linkParent(GraphRevision item, @Nullable TextSource2 parent, Map<TextSource2, GraphRevision> nodesByRev) {
    if (parent == null) return;
    GraphRevision parentItem = nodesByRev.get(parent);
    if (parentItem == null) return;
    item.attachTo(parentItem);
  }

  /**
   * Lower ranks sort first in assignRefs, and any other kind throws AppException.
   */
  private static int refTypeRank(@NotNull RefType kind) {
    switch (kind) {
      case head:
        return 0;
      case bookmark:
        return 1;
      case branch:
        return 2;
      case tag_local:
        return 3;
      case tag_global:
        return 4;
      case branch_closed:
        return 5;
    }
    throw new AppException();
  }
}
