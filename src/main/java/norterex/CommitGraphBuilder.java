/*
 * Turns one TrackingGraph into ordered, laid-out CommitEntry rows. buildRows selects a commit list
 * per role through CandidateFilter instances and asserts the lists are disjoint and list children
 * before parents. It wraps each commit in a CommitEntry with its edit restriction and labels.
 * linkChain joins each role's consecutive nodes and hangs its last node on an indexed parent, and
 * linkBranchTips links role ends to nodes of other roles found by a graph search. selectRows then
 * trims each role to its limit, TopoSorter orders the result, and SegmentLayout places the rows in
 * lanes chosen by computeColumns.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * Builds the rows of a commit graph from one TrackingGraph. Commits are split into four disjoint
 * roles (ahead, behind, auxiliary, common), each role is turned into a chain of nodes, the chains
 * are joined, each role is trimmed to its limit, and the result is topologically sorted and laid
 * out.
 */
class CommitGraphBuilder {

    /**
     * Ahead filter for graphs whose kinds include REMOTE: a BRANCH match combined with the
     * negation of REMOTE or TAG.
     */
    private static final CandidateFilter AHEAD_FILTER = new AndFilter(new KindFilter(RefKind.BRANCH), new NotFilter(new OrFilter(new KindFilter(RefKind.REMOTE), new KindFilter(RefKind.TAG))));

    /**
     * Ahead filter for graphs with no REMOTE kind; it excludes HEAD, TAG and STASH instead of
     * REMOTE and TAG.
     */
    private static final CandidateFilter AHEAD_WITHOUT_REMOTES_FILTER = new AndFilter(new KindFilter(RefKind.BRANCH), new NotFilter(new OrFilter(new KindFilter(RefKind.HEAD), new KindFilter(RefKind.TAG), new KindFilter(RefKind.STASH))));

    /**
     * Behind filter: REMOTE combined with the negation of BRANCH or TAG.
     */
    private static final CandidateFilter BEHIND_FILTER = new AndFilter(new KindFilter(RefKind.REMOTE), new NotFilter(new OrFilter(new KindFilter(RefKind.BRANCH), new KindFilter(RefKind.TAG))));

    /**
     * Like BEHIND_FILTER but also excludes DETACHED, so its result is expected to lie within the
     * behind list, which buildRows asserts.
     */
    private static final CandidateFilter INCOMING_FILTER = new AndFilter(new KindFilter(RefKind.REMOTE), new NotFilter(new OrFilter(new KindFilter(RefKind.BRANCH), new KindFilter(RefKind.TAG), new KindFilter(RefKind.DETACHED))));

    /**
     * Auxiliary filter: TAG combined with the negation of BRANCH or REMOTE.
     */
    private static final CandidateFilter AUXILIARY_FILTER = new AndFilter(new KindFilter(RefKind.TAG), new NotFilter(new OrFilter(new KindFilter(RefKind.BRANCH), new KindFilter(RefKind.REMOTE))));

    /**
     * Separates branch commits from stash commits when the edit restriction is chosen.
     */
    private static final CandidateFilter ON_BRANCH_FILTER = new AndFilter(new KindFilter(RefKind.BRANCH), new NotFilter(new KindFilter(RefKind.STASH)));

    /**
     * A single KindFilter given both STASH and BRANCH, wrapped alone in an AndFilter; buildLabels
     * labels the first commit it selects.
     */
    private static final CandidateFilter STASH_FILTER = new AndFilter(new KindFilter(RefKind.STASH, RefKind.BRANCH));

    /**
     * Its matches over branches, remotes and tags become the pushed set.
     */
    private static final CandidateFilter HEAD_FILTER = new KindFilter(RefKind.HEAD);

    /**
     * Its matches over branches set each node's bisect flag.
     */
    private static final CandidateFilter BISECT_FILTER = new KindFilter(RefKind.BISECT);

    /**
     * Returns rows in topological order with indices and lanes set, or an empty list when no row
     * survives selection. Each limit caps one role in selectRows. ignorePushed suppresses the
     * PUSHED restriction. includeMode decides which behind commits may fill the behind limit.
     * limitMarkers decides whether STASH counts as a marker kind and how RowFilter caps marked
     * candidates.
     */
    @NotNull
    public static List<CommitEntry> buildRows(TrackingGraph graphSource, RepoRef repoRef, int aheadLimit, int behindLimit, int auxiliaryLimit, int commonLimit, boolean ignorePushed, IncludeMode includeMode, boolean limitMarkers) {
        RefSet refSet = graphSource.refKinds();
        List<TextSource2> aheadCommits;
        // Which ahead filter applies depends on whether the graph has any remote refs at all.
        if (refSet.contains(RefKind.REMOTE)) {
            aheadCommits = graphSource.select(Collections.singleton(RefKind.BRANCH), AHEAD_FILTER);
        } else {
            aheadCommits = graphSource.select(Collections.singleton(RefKind.BRANCH), AHEAD_WITHOUT_REMOTES_FILTER);
        }
        List<TextSource2> behindCommits = graphSource.select(Collections.singleton(RefKind.REMOTE), BEHIND_FILTER);
        Set<TextSource2> onBranchCommits = new HashSet<>(graphSource.select(Collections.singleton(RefKind.BRANCH), ON_BRANCH_FILTER));
        List<TextSource2> auxiliaryCommits = graphSource.select(Collections.singleton(RefKind.TAG), AUXILIARY_FILTER);
        Set<TextSource2> incomingCommits = new HashSet<>(graphSource.select(Collections.singleton(RefKind.REMOTE), INCOMING_FILTER));
        Set<TextSource2> pushedCommits = new HashSet<>(graphSource.select(Arrays.asList(new RefKind[]{RefKind.BRANCH, RefKind.REMOTE, RefKind.TAG}), HEAD_FILTER));
        Set<TextSource2> bisectCommits = new HashSet<>(graphSource.select(Collections.singleton(RefKind.BRANCH), BISECT_FILTER));
        // Kinds that make a common candidate a marker in RowFilter: the graph's own kinds plus
        // HEAD, DETACHED and BISECT, and STASH as well when limitMarkers is false.
        RefSet markerKinds = RefSet.with(refSet, RefKind.HEAD, RefKind.DETACHED, RefKind.BISECT);
        if (!limitMarkers) {
            markerKinds = RefSet.with(markerKinds, RefKind.STASH);
        }
        // Common commits are whatever RowFilter accepts that is not already ahead, behind or
        // auxiliary. The filter counts marked candidates across calls, so each selection needs a
        // fresh instance.
        List<TextSource2> commonCommits = graphSource.select(Arrays.asList(new RefKind[]{RefKind.BRANCH, RefKind.REMOTE, RefKind.TAG, RefKind.STASH}), new RowFilter(aheadCommits, behindCommits, auxiliaryCommits, markerKinds, limitMarkers, graphSource));
        // Role invariant: the four lists are pairwise disjoint and incoming lies within behind.
        // checkOrder then requires every list to place a child before any of its parents that the
        // list contains.
        Assertions.check(behindCommits.containsAll(incomingCommits));
        Assertions.check(!overlap(aheadCommits, behindCommits));
        Assertions.check(!overlap(aheadCommits, auxiliaryCommits));
        Assertions.check(!overlap(aheadCommits, commonCommits));
        Assertions.check(!overlap(behindCommits, auxiliaryCommits));
        Assertions.check(!overlap(behindCommits, commonCommits));
        Assertions.check(!overlap(auxiliaryCommits, commonCommits));
        checkOrder(auxiliaryCommits, graphSource);
        checkOrder(aheadCommits, graphSource);
        checkOrder(commonCommits, graphSource);
        checkOrder(behindCommits, graphSource);
        // Merge commits among ahead and common, and everything found below them, later get
        // MERGE_COMMIT_OR_BELOW.
        Set<TextSource2> mergeRelated = collectNeighbors(CollectionUtils.concat(aheadCommits, commonCommits), graphSource);
        Map<CommitRole, List<TextSource2>> commitsByRole = new HashMap<>();
        commitsByRole.put(CommitRole.AHEAD, aheadCommits);
        commitsByRole.put(CommitRole.BEHIND, behindCommits);
        commitsByRole.put(CommitRole.COMMON, commonCommits);
        commitsByRole.put(CommitRole.AUXILIARY, auxiliaryCommits);
        Map<TextSource2, List<LabelInfo>> labels = buildLabels(graphSource.headBranch(), graphSource.upstreamBranch(), graphSource.pushBranch(), graphSource.remoteBranch(), graphSource);
        Set<TextSource2> behindSet = new HashSet<>(behindCommits);
        Map<CommitRole, List<CommitEntry>> nodesByRole = new HashMap<>();
        BisectMarks bisectMarks = graphSource.bisectMarks();
        // The fixed order fills nodesByRole with all four lists before they are indexed and
        // linked.
        for (CommitRole commitRole : Arrays.asList(new CommitRole[]{CommitRole.AUXILIARY, CommitRole.AHEAD, CommitRole.BEHIND, CommitRole.COMMON})) {
            List<CommitEntry> roleNodes = new ArrayList<>();
            nodesByRole.put(commitRole, roleNodes);
            for (TextSource2 commit : commitsByRole.get(commitRole)) {
                // Behind commits that INCOMING_FILTER also selected are shown with the INCOMING
                // role, but the node stays in the behind list.
                CommitRole displayRole = (commitRole != CommitRole.BEHIND || !incomingCommits.contains(commit)) ? commitRole : CommitRole.INCOMING;
                boolean pushed = pushedCommits.contains(commit);
                // The first matching case wins. AUXILIARY applies to the auxiliary role and BEHIND
                // to behind commits. FLOW_COMMIT_NOT_ON_BRANCH applies when the graph has STASH
                // kinds and the commit is not on a branch. After those come MERGE_COMMIT_OR_BELOW,
                // then HEAD_NOT_ON_BRANCH when there is no head branch, then PUSHED unless
                // ignorePushed; otherwise null. Example: a pushed non-merge ahead commit, no STASH
                // kind, a head branch and ignorePushed false gives PUSHED.
                CommitEditRestriction commitEditRestriction = commitRole == CommitRole.AUXILIARY ? CommitEditRestriction.AUXILIARY : behindSet.contains(commit) ? CommitEditRestriction.BEHIND : (!refSet.contains(RefKind.STASH) || onBranchCommits.contains(commit)) ? mergeRelated.contains(commit) ? CommitEditRestriction.MERGE_COMMIT_OR_BELOW : graphSource.headBranch() == null ? CommitEditRestriction.HEAD_NOT_ON_BRANCH : ignorePushed ? null : pushed ? CommitEditRestriction.PUSHED : null : CommitEditRestriction.FLOW_COMMIT_NOT_ON_BRANCH;
                List<LabelInfo> commitLabels = labels.get(commit);
                // Commits without labels get an empty list, never null.
                roleNodes.add(new CommitEntry(repoRef, graphSource.commitInfo(commit), displayRole, commitEditRestriction, pushed, commit.equals(graphSource.head()), bisectCommits.contains(commit), commitLabels != null ? commitLabels : Collections.emptyList(), graphSource.generationOf(commit), bisectMarks.getMark(commit)));
            }
        }
        // Indexing every role lets linkLastRow attach a chain's last node to a parent in any role.
        Map<TextSource2, CommitEntry> nodesByCommit = indexNodes(Arrays.asList(nodesByRole.get(CommitRole.AUXILIARY), nodesByRole.get(CommitRole.AHEAD), nodesByRole.get(CommitRole.BEHIND), nodesByRole.get(CommitRole.COMMON)));
        linkChain(nodesByRole.get(CommitRole.AHEAD), nodesByCommit);
        linkChain(nodesByRole.get(CommitRole.BEHIND), nodesByCommit);
        linkChain(nodesByRole.get(CommitRole.AUXILIARY), nodesByCommit);
        linkChain(nodesByRole.get(CommitRole.COMMON), nodesByCommit);
        // Cross-role links run from a role's end into other roles. COMMON only looks at AUXILIARY,
        // while ahead, behind and auxiliary each try two target groups in turn. A later call skips
        // targets that an earlier link already reaches.
        linkBranchTips(nodesByRole.get(CommitRole.COMMON), CollectionUtils.concat(nodesByRole.get(CommitRole.AUXILIARY)), graphSource);
        linkBranchTips(nodesByRole.get(CommitRole.AHEAD), CollectionUtils.concat(nodesByRole.get(CommitRole.AUXILIARY), nodesByRole.get(CommitRole.COMMON)), graphSource);
        linkBranchTips(nodesByRole.get(CommitRole.AHEAD), CollectionUtils.concat(nodesByRole.get(CommitRole.BEHIND), nodesByRole.get(CommitRole.COMMON)), graphSource);
        linkBranchTips(nodesByRole.get(CommitRole.BEHIND), CollectionUtils.concat(nodesByRole.get(CommitRole.AUXILIARY), nodesByRole.get(CommitRole.COMMON)), graphSource);
        linkBranchTips(nodesByRole.get(CommitRole.BEHIND), CollectionUtils.concat(nodesByRole.get(CommitRole.AHEAD), nodesByRole.get(CommitRole.COMMON)), graphSource);
        linkBranchTips(nodesByRole.get(CommitRole.AUXILIARY), CollectionUtils.concat(nodesByRole.get(CommitRole.AHEAD), nodesByRole.get(CommitRole.COMMON)), graphSource);
        linkBranchTips(nodesByRole.get(CommitRole.AUXILIARY), CollectionUtils.concat(nodesByRole.get(CommitRole.BEHIND), nodesByRole.get(CommitRole.COMMON)), graphSource);
        // Behind commits allowed to count toward behindLimit: all of them for ALL, the incoming
        // subset for INCOMING, and none otherwise. With none, only the behind rows that selectRows
        // keeps regardless appear.
        Set<TextSource2> selectableBehind;
        if (includeMode == IncludeMode.ALL) {
            selectableBehind = new HashSet<>(behindCommits);
        } else if (includeMode == IncludeMode.INCOMING) {
            selectableBehind = incomingCommits;
        } else {
            selectableBehind = Collections.emptySet();
        }
        // Counts are taken before selectRows rewires edges, so collapse decisions see the full
        // link structure.
        Map<CommitEntry, Integer> childCounts = countChildren(Arrays.asList(nodesByRole.get(CommitRole.AUXILIARY), nodesByRole.get(CommitRole.AHEAD), nodesByRole.get(CommitRole.BEHIND), nodesByRole.get(CommitRole.COMMON)));
        List<CommitEntry> auxiliaryRows = selectRows(nodesByRole.get(CommitRole.AUXILIARY), auxiliaryLimit, null, childCounts, labels, false);
        List<CommitEntry> aheadRows = selectRows(nodesByRole.get(CommitRole.AHEAD), aheadLimit, null, childCounts, labels, false);
        List<CommitEntry> behindRows = selectRows(nodesByRole.get(CommitRole.BEHIND), behindLimit, selectableBehind, childCounts, labels, false);
        // Only the common role restarts its count at each row kept regardless, so commonLimit
        // bounds the rows after each such anchor rather than the total.
        List<CommitEntry> commonRows = selectRows(nodesByRole.get(CommitRole.COMMON), commonLimit, null, childCounts, labels, true);
        List<CommitEntry> rows = TopoSorter.sort(CollectionUtils.concat(auxiliaryRows, aheadRows, behindRows, commonRows));
        // Indices follow the sorted order and are set before any continuation row exists.
        assignIndices(rows);
        if (rows.isEmpty()) {
            return new ArrayList<>();
        }
        List<CommitEntry> layoutRows = new ArrayList<>(rows);
        // Only the last row can get a continuation, and that continuation serves the layout alone.
        CommitEntry commitNode = rows.get(rows.size() - 1);
        // the last row still has parents: lay out an extra continuation row below it
        if (commitNode.getInfo().getParents().size() > 0) {
            commitNode.place(Placement.below);
            // The continuation copies repo, info and role, and has no restriction, labels or flags
            // and a generation of Integer.MAX_VALUE. It is added only to layoutRows, so the
            // returned rows never include it.
            CommitEntry continuation = new CommitEntry(commitNode.getRepo(), commitNode.getInfo(), commitNode.getRole(), null, false, false, false, Collections.emptyList(), Integer.MAX_VALUE, bisectMarks.getMark(commitNode.getCommitRef()));
            commitNode.connect(continuation, false);
            layoutRows.add(continuation);
        }
        // computeColumns reads the edges as they stand after selectRows redirected them.
        new SegmentLayout(new CommitAdapter(), computeColumns(auxiliaryRows, aheadRows, behindRows, commonRows)).layout(layoutRows);
        // After layout the last row loses all its edges, including the one to the continuation,
        // and is marked terminal.
        commitNode.getEdges().clear();
        commitNode.setTerminal(true);
        return rows;
    }

    /**
     * Lanes: ahead moves to 1 when auxiliary needs its own lane, and behind takes the next lane
     * when a fork is needed. Common takes the lane of whichever role's last row links to its first
     * row, checking ahead, then auxiliary (lane 0), then behind, and falls back to the ahead lane.
     * Example: no auxiliary or ahead rows, and behind not linked to common: fork is true and
     * extraLane false, so ahead is 0, behind 1 and common 0.
     */
    @NotNull
    private static RelationWeights computeColumns(List<CommitEntry> auxiliary, List<CommitEntry> ahead, List<CommitEntry> behind, List<CommitEntry> common) {
        boolean fork = needsFork(ahead, behind, common);
        boolean extraLane = needsExtraLane(auxiliary, ahead, behind, common, fork);
        int commonColumn = 0;
        int aheadColumn = extraLane ? 1 : 0;
        int behindColumn = fork ? aheadColumn + 1 : aheadColumn;
        if (common.size() > 0) {
            commonColumn = ahead.size() > 0 && hasEdgeTo(ahead.get(ahead.size() - 1), common.get(0)) ? aheadColumn : (auxiliary.size() <= 0 || !hasEdgeTo(auxiliary.get(auxiliary.size() - 1), common.get(0))) ? (behind.size() <= 0 || !hasEdgeTo(behind.get(behind.size() - 1), common.get(0))) ? aheadColumn : behindColumn : 0;
        }
        return new RelationWeights(0, aheadColumn, behindColumn, commonColumn);
    }

    /**
     * Edge targets are compared by identity.
     */
    private static boolean hasEdgeTo(CommitEntry node, CommitEntry target) {
        for (BlockSplit edge : node.getEdges()) {
            if (edge.getFirst() == target) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the list in order; a commit joins the set when it has two or more parents or was
     * already added as someone's parent, and then its parents join too. Because children come
     * first, membership spreads downward. Example: merge M with parents A and B adds A and B, and
     * reaching A later adds A's parents.
     */
    @NotNull
    private static Set<TextSource2> collectNeighbors(List<TextSource2> list, TrackingGraph graphSource) {
        Set<TextSource2> hashSet = new HashSet<>();
        for (TextSource2 commit : list) {
            List<TextSource2> parents = graphSource.commitInfo(commit).getParents();
            if (parents.size() >= 2 || hashSet.contains(commit)) {
                hashSet.add(commit);
                hashSet.addAll(parents);
            }
        }
        return hashSet;
    }

    // Links the last node of list to the nearest node of list2 reachable from the first commit of list.
    private static void linkBranchTips(List<CommitEntry> list, List<CommitEntry> list2, TrackingGraph graphSource) {
        if (!list2.isEmpty() && !list.isEmpty()) {
            // Sorts list2 in place by sort key, so the reachability pass below meets nodes in that
            // order.
            list2.sort(new Comparator<CommitEntry>() {
                public int compare(CommitEntry first, CommitEntry second) {
                    return Comparisons.compareInts(first.getSortKey(), second.getSortKey());
                }
            });
            Map<TextSource2, CommitEntry> hashMap = new HashMap<>();
            Set<CommitEntry> hashSet = new HashSet<>();
            // Seeds the skip set with the target of the last node's first edge, or null when it
            // has none. A list2 node reached through edges from the seed, in sort-key order, is
            // treated as already connected and is not a candidate.
            List<BlockSplit> edges = list.get(list.size() - 1).getEdges();
            hashSet.add(edges.size() >= 1 ? (CommitEntry) edges.get(0).getFirst() : null);
            for (CommitEntry node : list2) {
                if (hashSet.contains(node)) {
                    for (BlockSplit edge : node.getEdges()) {
                        hashSet.add((CommitEntry) edge.getFirst());
                    }
                } else {
                    // Unreached nodes become candidates keyed by getComparator to match search
                    // results.
                    hashMap.put(node.getComparator(), node);
                }
            }
            Set<TextSource2> keySet = hashMap.keySet();
            if (!keySet.isEmpty()) {
                // The search starts from the list's first commit. The loop keeps the last own
                // commit seen before the first candidate and counts the commits in between that
                // are neither.
                List<TextSource2> searchFrom = graphSource.searchFrom(list.get(0).getCommitRef(), keySet);
                TextSource2 ownCommit = null;
                TextSource2 targetCommit = null;
                int distance = 0;
                if (searchFrom != null) {
                    Set<TextSource2> ownKeys = new HashSet<>();
                    for (CommitEntry node : list) {
                        ownKeys.add(node.getComparator());
                    }
                    for (TextSource2 commit : searchFrom) {
                        if (ownKeys.contains(commit)) {
                            ownCommit = commit;
                            continue;
                        }
                        if (hashMap.containsKey(commit)) {
                            targetCommit = commit;
                            break;
                        }
                        distance++;
                    }
                    // A non-null search result must contain both an own commit and a candidate.
                    Assertions.checkNotNull(ownCommit);
                    Assertions.checkNotNull(targetCommit);
                }
                for (CommitEntry node : list) {
                    if (Objects.equals(node.getComparator(), ownCommit)) {
                        CommitEntry target = hashMap.get(targetCommit);
                        boolean alreadyLinked = false;
                        for (BlockSplit edge : node.getEdges()) {
                            if (edge.getFirst() == target) {
                                alreadyLinked = true;
                            }
                        }
                        if (!alreadyLinked) {
                            // The flag is true only when no other commit lies between the two,
                            // matching the direct links linkChain makes.
                            node.connect(target, distance == 0);
                        }
                        // Only the first node matching ownCommit is linked.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Connects each node to the next with flag true, then links the last node to its first parent
     * that has a node in map. Since from is last there, that link is flagged true as well.
     */
    private static void linkChain(List<CommitEntry> list, Map<TextSource2, CommitEntry> map) {
        for (int i = 1; i < list.size(); i++) {
            list.get(i - 1).connect(list.get(i), true);
        }
        if (list.size() > 0) {
            CommitEntry last = list.get(list.size() - 1);
            linkLastRow(last, last, map);
        }
    }

    /**
     * Always keeps branch or merge points (two or more edges, or a child count of 2 or more) and
     * the first or labelled nodes that match set. A null set matches every commit. Other nodes are
     * kept while the count is below selectedCount and they match set. The rest are dropped, and
     * the last kept node's edge is redirected past them. Example: limit 2 and five plain
     * unlabelled nodes in a chain: node 0 counts 1, node 1 counts 2, and nodes 2 to 4 are dropped
     * as node 1's edge moves down.
     */
    private static List<CommitEntry> selectRows(List<CommitEntry> list, int selectedCount, @Nullable Set<TextSource2> set, @NotNull Map<CommitEntry, Integer> visibleChildCount, Map<TextSource2, List<LabelInfo>> labelMap, boolean resetCount) {
        List<CommitEntry> selected = new ArrayList<>();
        CommitEntry lastAdded = null;
        int currentCount = 0;
        for (int i2 = 0; i2 < list.size(); i2++) {
            CommitEntry node = list.get(i2);
            TextSource2 commit = node.getComparator();
            List<BlockSplit> edges = node.getEdges();
            Integer childCount = visibleChildCount.get(node);
            List<LabelInfo> labels = labelMap.get(commit);
            boolean isStartRow = i2 == 0 || (labels != null && !labels.isEmpty());
            boolean setMatchesMinLimit = set == null || set.contains(commit);
            // True only for a plain node that is not a first or labelled row matching set. Every
            // other node goes to the else branch and is kept.
            if ((edges.size() < 2 && (childCount == null || childCount < 2)) ? !((i2 == 0 || isStartRow) && setMatchesMinLimit) : false) {
                if (currentCount < selectedCount && setMatchesMinLimit) {
                    selected.add(node);
                    currentCount++;
                    lastAdded = node;
                } else if (lastAdded != null) {
                    // skip the node: redirect the previous row's edge past it
                    List<BlockSplit> lastEdges = lastAdded.getEdges();
                    for (int i4 = 0; i4 < lastEdges.size(); i4++) {
                        if (lastEdges.get(i4).getFirst() == node) {
                            // With one outgoing edge, the dropped node's target replaces it,
                            // flagged false to mark the gap. A node with no edges just removes the
                            // incoming edge.
                            if (edges.size() == 1) {
                                lastEdges.set(i4, new BlockSplit(edges.get(0).getFirst(), false));
                            } else {
                                lastEdges.remove(i4);
                            }
                            // Redirecting can create two edges to the same node. The duplicate is
                            // removed, and the kept edge becomes true if either edge was true.
                            for (int i5 = 0; i5 < lastEdges.size() - 1; i5++) {
                                for (int i6 = i5 + 1; i6 < lastEdges.size(); i6++) {
                                    BlockSplit edge = lastEdges.get(i5);
                                    BlockSplit otherEdge = lastEdges.get(i6);
                                    if (edge.getFirst() == otherEdge.getFirst()) {
                                        lastEdges.remove(i6);
                                        if (!(Boolean) edge.getSecond() && (Boolean) otherEdge.getSecond()) {
                                            lastEdges.set(i5, new BlockSplit(edge.getFirst(), true));
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            } else {
                selected.add(node);
                // Rows kept regardless restart the count at 1 when resetCount is set.
                currentCount = resetCount ? 1 : currentCount + 1;
                lastAdded = node;
            }
        }
        // A false first edge marks a non-adjacent link, left either by dropped rows or by a
        // branch-tip link across commits. Its source is placed below and its target above.
        for (CommitEntry node : selected) {
            List<BlockSplit> edges = node.getEdges();
            if (edges.size() > 0) {
                BlockSplit firstEdge = edges.get(0);
                if (!(Boolean) firstEdge.getSecond()) {
                    node.place(Placement.below);
                    ((CommitEntry) firstEdge.getFirst()).place(Placement.above);
                }
            }
        }
        return selected;
    }

    /**
     * Role lists are disjoint by the earlier assertions, so no commit ref maps to two nodes.
     */
    private static Map<TextSource2, CommitEntry> indexNodes(List<List<CommitEntry>> list) {
        HashMap hashMap = new HashMap();
        for (List<CommitEntry> nodes : list) {
            for (CommitEntry node : nodes) {
                hashMap.put(node.getCommitRef(), node);
            }
        }
        return hashMap;
    }

    /**
     * Counts each commit's incoming edges, weighted by position. A first-parent edge adds
     * 1 and any other edge adds 2, so one merge edge already reaches 2 and blocks collapsing.
     */
    private static Map<CommitEntry, Integer> countChildren(List<List<CommitEntry>> list) {
        HashMap hashMap = new HashMap();
        for (List<CommitEntry> nodes : list) {
            for (CommitEntry node : nodes) {
                List<BlockSplit> edges = node.getEdges();
                for (int i = 0; i < edges.size(); i++) {
                    BlockSplit edge = edges.get(i);
                    Integer count = (Integer) hashMap.get(edge.getFirst());
                    if (count == null) {
                        count = 0;
                    }
                    // Example: one first-parent edge scores 1 and the node can collapse, while two
                    // first-parent edges score 2 and it cannot.
                    hashMap.put(edge.getFirst(), Integer.valueOf(count + (i == 0 ? 1 : 2)));
                }
            }
        }
        return hashMap;
    }

    private static void assignIndices(List<CommitEntry> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setIndex(i);
        }
    }

    /**
     * Asserts that every parent present in the list comes after its child; a null list is skipped.
     * Example: [C, B, A] with C's parent B passes, but [B, C] fails.
     */
    private static void checkOrder(@Nullable List<TextSource2> list, TrackingGraph graphSource) {
        if (list != null) {
            Map<TextSource2, Integer> hashMap = new HashMap<>();
            for (int i = 0; i < list.size(); i++) {
                hashMap.put(list.get(i), i);
            }
            for (TextSource2 commit : list) {
                for (TextSource2 parent : graphSource.commitInfo(commit).getParents()) {
                    Integer index = hashMap.get(parent);
                    if (index != null) {
                        Assertions.check(hashMap.get(commit).intValue() < index.intValue());
                    }
                }
            }
        }
    }

    /**
     * Connects from to the first parent of last that has a node in map, flagged true when from is
     * last. It does nothing when from is null, when last has no parents, or when no parent is
     * indexed.
     */
    private static void linkLastRow(@Nullable CommitEntry from, @NotNull CommitEntry last, @NotNull Map<TextSource2, CommitEntry> map) {
        if (from == null) {
            return;
        }
        List<TextSource2> parents = last.getInfo().getParents();
        if (parents.isEmpty()) {
            return;
        }
        for (TextSource2 parent : parents) {
            CommitEntry parentNode = map.get(parent);
            if (parentNode != null) {
                from.connect(parentNode, from == last);
                break;
            }
        }
    }

    /**
     * True when behind and common both have rows and either ahead rows exist or behind's last row
     * does not link to common's first.
     */
    private static boolean needsFork(List<CommitEntry> list, List<CommitEntry> list2, List<CommitEntry> list3) {
        if (list2.isEmpty() || list3.isEmpty()) {
            return false;
        }
        if (list.size() > 0) {
            return true;
        }
        return !isLinkedTo(list2, list3);
    }

    /**
     * Decides whether auxiliary rows need a lane of their own. With ahead rows, they need one
     * unless auxiliary's last row links to ahead's first. Without ahead rows, a link to behind
     * rules it out, and an unlinked behind without a fork requires it. Otherwise a link to common
     * decides, and the answer is true when there is no common.
     */
    private static boolean needsExtraLane(List<CommitEntry> list, List<CommitEntry> list2, List<CommitEntry> list3, List<CommitEntry> list4, boolean fork) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        if (list2.size() <= 0) {
            if (list3.size() > 0) {
                if (isLinkedTo(list, list3)) {
                    return false;
                }
                if (!fork) {
                    return true;
                }
            }
            if (list4.size() > 0) {
                return !isLinkedTo(list, list4);
            }
            return true;
        } else if (isLinkedTo(list, list2)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * An empty list on either side counts as linked.
     */
    private static boolean isLinkedTo(List<CommitEntry> list, List<CommitEntry> list2) {
        if (list.isEmpty() || list2.isEmpty()) {
            return true;
        }
        CommitEntry last = list.get(list.size() - 1);
        for (BlockSplit edge : last.getEdges()) {
            if (edge.getFirst() == list2.get(0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns nothing when HEAD resolves to no commit. When the head branch has no commit, HEAD
     * itself is labelled. Otherwise the head branch and its upstream are labelled, as one combined
     * label when the upstream equals the push branch and both share a commit. A remote branch
     * distinct from head and upstream gets its own label.
     */
    private static Map<TextSource2, List<LabelInfo>> buildLabels(@Nullable BranchName headBranch, @Nullable BranchName upstreamBranch, @Nullable BranchName pushBranch, @Nullable BranchName remoteBranch, @NotNull TrackingGraph graphSource) {
        Map<TextSource2, List<LabelInfo>> hashMap = new HashMap<>();
        TextSource2 headCommit = graphSource.findNode(BranchName.head);
        if (headCommit == null) {
            return hashMap;
        }
        TextSource2 branchCommit = headBranch != null ? graphSource.findNode(headBranch) : null;
        String shortName = headBranch != null ? headBranch.getTitle() : null;
        if (branchCommit == null) {
            addLabel(headCommit, new LabelInfo(NamedSource.forSource(BranchName.head, true, false), "HEAD", null, null, null, null, null, null, false), hashMap);
        } else if (upstreamBranch != null) {
            TextSource2 upstreamCommit = graphSource.findNode(upstreamBranch);
            String fullName;
            // A remote-tracking upstream is named by its remote's description, any other by its
            // title.
            if (upstreamBranch.isRemoteTracking(false)) {
                fullName = Assertions.checkNotNull(upstreamBranch.remote()).getDescription();
            } else {
                fullName = upstreamBranch.getTitle();
            }
            // Upstream and push branch are the same, so both ends appear in combined labels.
            if (Objects.equals(upstreamBranch, pushBranch)) {
                if (Objects.equals(upstreamCommit, branchCommit)) {
                    addLabel(branchCommit, new LabelInfo(null, null, NamedSource.forSource(headBranch, true, false), shortName, NamedSource.forSource(upstreamBranch, false, false), fullName, null, null, false), hashMap);
                } else {
                    addLabel(branchCommit, new LabelInfo(null, null, NamedSource.forSource(headBranch, true, false), shortName, null, null, null, null, false), hashMap);
                    addLabel(upstreamCommit, new LabelInfo(null, null, null, null, NamedSource.forSource(upstreamBranch, false, false), fullName, null, null, false), hashMap);
                }
            } else {
                addLabel(upstreamCommit, new LabelInfo(NamedSource.forSource(upstreamBranch, false, false), fullName, null, null, null, null, null, null, false), hashMap);
                addLabel(branchCommit, new LabelInfo(NamedSource.forSource(headBranch, true, false), shortName, null, null, null, null, null, null, false), hashMap);
            }
        } else {
            addLabel(branchCommit, new LabelInfo(NamedSource.forSource(headBranch, true, false), shortName, null, null, null, null, null, null, false), hashMap);
        }
        TextSource2 remoteCommit;
        if (remoteBranch != null) {
            remoteCommit = graphSource.findNode(remoteBranch);
        } else {
            remoteCommit = null;
        }
        if (remoteCommit != null && !Objects.equals(headBranch, remoteBranch) && !Objects.equals(upstreamBranch, remoteBranch)) {
            addLabel(remoteCommit, new LabelInfo(NamedSource.forSource(remoteBranch, false, true), remoteBranch.getTitle(), null, null, null, null, null, null, false), hashMap);
        }
        BranchName currentBranch = graphSource.currentBranch();
        // Stash lookup runs only when a current branch exists and differs from the remote branch.
        // The stash label is skipped when it would land on the remote branch's commit.
        List<TextSource2> stashCommits = currentBranch != null && !Objects.equals(remoteBranch, currentBranch) ? graphSource.select(Collections.singleton(RefKind.STASH), STASH_FILTER) : null;
        TextSource2 stashCommit;
        if (stashCommits == null || stashCommits.size() <= 0) {
            stashCommit = null;
        } else {
            stashCommit = stashCommits.get(0);
        }
        if (stashCommit != null && !Objects.equals(stashCommit, remoteCommit)) {
            String str = "<on " + currentBranch.getTitle() + ">";
            addLabel(stashCommit, new LabelInfo(NamedSource.forName(str), str, null, null, null, null, null, null, false), hashMap);
        }
        return hashMap;
    }

    /**
     * Null commits are ignored, so unresolved branches add no label; labels accumulate in call
     * order.
     */
    private static void addLabel(@Nullable TextSource2 commit, @NotNull LabelInfo label, @NotNull Map<TextSource2, List<LabelInfo>> map) {
        if (commit != null) {
            List<LabelInfo> list = map.get(commit);
            if (list == null) {
                list = new ArrayList<>();
                map.put(commit, list);
            }
            list.add(label);
        }
    }

    /**
     * True when the two lists share any commit.
     */
    private static boolean overlap(@NotNull List<TextSource2> list, @NotNull List<TextSource2> list2) {
        HashSet hashSet = new HashSet(list);
        HashSet hashSet2 = new HashSet(list2);
        return CollectionUtils.containsAny(hashSet, hashSet2) || CollectionUtils.containsAny(hashSet2, hashSet);
    }
}
