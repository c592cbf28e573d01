/*
 * Holds the commit rows of one log view and lays them out into AbstractGraph's ordered node list.
 * layout copies the rows, lets the WorkingTreePrepender add rows, and then runs a fixed pipeline:
 * clear flags, index, pull out complete stash groups, optionally reorder into first-parent runs,
 * reinsert each stash group just before its parent row, and check ordering and parent sequences.
 * With mergeNodes it keeps only stash rows and the first-parent chains from the seed hashes in
 * stashNodes, and it flags kept merges missing a parent. ListOrdering.sortByGraph then produces
 * the final nodes.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GraphCommitList extends AbstractGraph {
	private static final Logger2 LOG = LoggerFactory.getLogger("norterex.log.graph");

	private final List commits;

	/**
	 * Smallest row sequence, computed once in the constructor.
	 */
	private final long minTime;
	private final Set stashNodes;
	private final Set extraRefs;

	private final BranchSnapshot walkFilter;
	private final WorkingTreePrepender workingTreePrepender;
	private final HistoryUpdater historyUpdater;

	private final Positions viewOptions;

	private final Set hiddenNodes;

	/**
	 * Builds a graph with no rows and no-op helpers.
	 */
	public static GraphCommitList createEmpty() {
		GraphCommitList result = new GraphCommitList(
			Collections.emptyList(),
			Collections.emptySet(),
			null,
			true,
			false,
			true,
			Collections.emptySet(),
			BranchSnapshot.empty(),
			WorkingTreePrepender.DUMMY,
			HistoryUpdater.DUMMY,
			Positions.create(),
			Collections.emptySet());
		// The empty list is laid out once so the node list is set, with no reordering, merging or
		// thread check.
		result.layout(ConnectorSettings.fromProperties(), false, false, false);
		return result;
	}

	@NotNull
	public static ParentMode parentsSelection(boolean diffToAllParents) {
		// Both enum choices are non-null, so the check below cannot throw.
		ParentMode result = (diffToAllParents ? ParentMode.ALL_PARENTS : ParentMode.UNCHANGED_AND_PRIMARY_PARENT);
		if (result == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return result;
	}

	/**
	 * Checks through Assertions.check that every parent row has a strictly lower sequence than its
	 * child; layout runs it after all reordering.
	 */
	public static void verifyTimestamps(List infos) {
		for (Iterator iterator = infos.iterator(); iterator.hasNext(); ) {
			LogCommitRow node = (LogCommitRow) iterator.next();
			long time = node.getSequence();
			Iterator parentsIterator = node.getParents().iterator();
			while (parentsIterator.hasNext()) {
				LogCommitRow parent = (LogCommitRow) parentsIterator.next();
				Assertions.check(parent.getSequence() < time);
			}
		}
	}

	protected GraphCommitList(
		List commits,
		Set filter,
		@Nullable Set stashNodes,
		boolean authorDateOrdered,
		boolean hasLocalOnCommit,
		boolean showParentMergeInfo,
		Set extraRefs,
		@NotNull BranchSnapshot walkFilter,
		@NotNull WorkingTreePrepender workingTreePrepender,
		@NotNull HistoryUpdater historyUpdater,
		@NotNull Positions viewOptions,
		@NotNull Set hiddenNodes)
	{
		super(filter, authorDateOrdered, hasLocalOnCommit, showParentMergeInfo, commits.size());
		this.commits = commits;
		this.stashNodes = stashNodes;
		this.extraRefs = extraRefs;
		this.walkFilter = walkFilter;
		this.workingTreePrepender = workingTreePrepender;
		this.historyUpdater = historyUpdater;
		this.viewOptions = viewOptions;
		this.hiddenNodes = hiddenNodes;

		// With no rows, min stays Long.MAX_VALUE, which passes the check, as in createEmpty.
		long min = Long.MAX_VALUE;
		for (Iterator iterator = commits.iterator(); iterator.hasNext(); ) {
			LogCommitRow info = (LogCommitRow) iterator.next();
			min = Math.min(min, info.getSequence());
		}

		Assertions.check(min >= 0);
		this.minTime = min;
	}

	public long getMinTime() {
		return minTime;
	}

	public BranchSnapshot getWalkFilter() {
		return walkFilter;
	}

	public void layout(ConnectorSettings settings, boolean order, boolean mergeNodes, boolean notIncremental) {
		// Only a full layout must run on the SWT thread; incremental calls skip the check.
		if (notIncremental) UiThread.checkSwtThread();

		// Works on a copy so commits keeps its order across repeated layouts.
		List list = new ArrayList(commits);
		if (workingTreePrepender != null) {
			workingTreePrepender.prependWorkingTree(list, historyUpdater);
		}
		// Flags left over from an earlier layout are cleared first (before the ordering,
		// which skips flagged rows), so only this pass decides which rows get flagged.
		for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
			LogCommitRow info = (LogCommitRow) iterator.next();
			info.setFlagged(false);
		}
		assignIndexes(list, true);
		// Complete stash groups leave the list here, so the branch ordering below cannot split
		// them.
		FileSet multimap = groupStashNodes(list);
		// Boundary graphs skip the reordering, as they skip node merging below.
		if (order && !isBoundary()) {
			orderBranchesFirst(list);
		}
		placeStashes(list, multimap);
		checkOrder(list);
		verifyTimestamps(list);

		Set flagged = new HashSet();
		List displayed;
		if (mergeNodes && !isBoundary()) {
			// Merge nodes
			displayed = new ArrayList();
			Set commits = new HashSet(stashNodes);
			for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
				LogCommitRow info = (LogCommitRow) iterator.next();
				// A first-parent walk in list order. If the seed holds C and C's first parent is
				// B, then B is kept when the loop reaches it, followed by B's first parent, and so
				// on. A parent that sits earlier in the list is added to the set but is never
				// kept.
				if (info.getStashInfo() != null || commits.contains(info.getCommit())) {
					displayed.add(info);
					List parents = info.getParents();
					if (parents.size() >= 1) {
						commits.add(((LogCommitRow) parents.get(0)).getCommit());
					}
				}
			}
			Set dispSet = new HashSet(displayed);
			for (Iterator iterator = displayed.iterator(); iterator.hasNext(); ) {
				LogCommitRow info = (LogCommitRow) iterator.next();
				List parents = info.getParents();
				// A kept merge whose parents are not all kept is flagged and passed to
				// sortByGraph. Example: a merge of A and B where only A lay on a kept chain.
				if (parents.size() >= 2 && !dispSet.containsAll(parents)) {
					info.setFlagged(true);
					flagged.add(info);
				}
			}
		} else {
			displayed = list;
		}

		List sorted = ListOrdering.sortByGraph(displayed, viewOptions, settings, flagged);
		setNodes(sorted);
	}

	List getCommits() {
		return this.commits;
	}

	@NotNull
	public Set getHiddenNodes() {
		// Callers get a read-only view; changes to the underlying set still show through it.
		Set result = Collections.unmodifiableSet(hiddenNodes);
		if (result == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		} else {
			return result;
		}
	}

	// For the list of commits in an ordered sequence try to re-order the list in such a way that stretches of
	// commits which only contain one single ancestor are grouped together (without interruption from other commits).
	private static void orderBranchesFirst(List list) {
		List original = new ArrayList(list);
		list.clear();

		// Collect the branch nodes
		Set set = new HashSet();
		for (Iterator iterator = original.iterator(); iterator.hasNext();) {
			LogCommitRow info = (LogCommitRow) iterator.next();
			// The set keeps any row from being listed twice once it has joined an earlier run.
			if (info.isFlagged() || !set.add(info)) {
				continue;
			}

			list.add(info);
			List parents = info.getParents();
			if (parents.isEmpty()) {
				continue;
			}

			LogCommitRow parentInfo = (LogCommitRow) parents.get(0);
			// The run continues only through unflagged rows, not yet listed, that have at most one
			// child and one parent, so a chain stays together until a fork or merge. Example: D,
			// then C with one child, then B with two children: D and C form a run, and B waits for
			// its own turn.
			while (parentInfo.getChildren().size() <= 1 && parentInfo.getParents().size() <= 1 && !parentInfo.isFlagged() && set.add(parentInfo)) {
				list.add(parentInfo);
				List nextParents = parentInfo.getParents();
				if (nextParents.isEmpty()) {
					break;
				}

				parentInfo = (LogCommitRow) nextParents.get(0);
			}
		}

		Assertions.check(list.size() == original.size());
		Assertions.check(new HashSet(list).equals(new HashSet(original)));
		// Positions are rewritten to the new order before the indexes are reassigned.
		for (int i = 0; i < list.size(); i++) {
			((LogCommitRow) list.get(i)).setPosition(i);
		}
		assignIndexes(list, true);
	}

	/**
	 * Moves stash rows out of the list. Rows sharing a head hash form a candidate group, and only
	 * groups matching the stash shape are removed and returned, keyed by the hash of their stash
	 * parent.
	 */
	private static FileSet groupStashNodes(List list) {
		Map map = new HashMap();
		Map stashParents = new HashMap();
		Map rowsByCommit = new HashMap();

		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			LogCommitRow info = (LogCommitRow) iterator.next();
			rowsByCommit.put(info.getCommit(), info);
			TextSource2 commit = info.getHead();
			// Rows without a head are not stash candidates and stay in place.
			if (commit == null) {
				continue;
			}

			TextSource2 knownParent = (TextSource2) stashParents.get(commit);
			// Every row in a group must name the same stash parent as the first row seen for that
			// head; a row naming another is left out and stays in the list.
			if (knownParent != null && !Objects.equals(knownParent, info.getStashParent())) {
				continue;
			}

			List group = (List) map.computeIfAbsent(commit, k -> new ArrayList());
			group.add(info);
			stashParents.put(commit, info.getStashParent());
		}

		FileSet multiMap = FileSet.create();
		Set set = new HashSet();
		for (Iterator iterator2 = map.keySet().iterator(); iterator2.hasNext();) {
			TextSource2 commit = (TextSource2) iterator2.next();
			List group = (List) map.get(commit);
			List ordered = findStashTriplet(group, (LogCommitRow) rowsByCommit.get(stashParents.get(commit)));
			// A group that fits neither shape is logged, and its rows stay in the list as ordinary
			// commits.
			if (ordered == null) {
				LOG.warn("Invalid stash nodes combination: " + group);
				continue;
			}

			multiMap.put(Assertions.checkNotNull(((LogCommitRow) group.get(0)).getStashParent()), ordered);
			set.addAll(group);
		}

		// Rebuilds the list in the original order, without the grouped rows.
		List original = new ArrayList(list);
		list.clear();
		for (Iterator iterator2 = original.iterator(); iterator2.hasNext();) {
			LogCommitRow info = (LogCommitRow) iterator2.next();
			if (!set.contains(info)) {
				list.add(info);
			}
		}
		return multiMap;
	}

	// Put the staged and untracked nodes in the list to be positioned before the parent node
	private static void placeStashes(List list, FileSet map) {
		List original = new ArrayList(list);

		list.clear();
		for (Iterator iterator = original.iterator(); iterator.hasNext();) {
			LogCommitRow info = (LogCommitRow) iterator.next();
			TextSource2 commit = info.getCommit();
			// Rows without a hash cannot be a stash parent and are copied unchanged.
			if (commit == null) {
				list.add(info);
				continue;
			}

			Set set = map.get(commit);
			if (set.size() > 0) {
				// Groups are ordered by the sequence of their first row (the working tree),
				// largest first, and each is written as working tree, index and untracked rows
				// right before the parent. Example: stashes with sequences 9 and 5 on one parent
				// give the 9 group, the 5 group, then the parent.
				for (Iterator iterator2 = CollectionUtils.sortedCopy(set, (Comparator<List>) (sortA, sortB)
						-> -Comparisons.compareLongs(((LogCommitRow) sortA.get(0)).getSequence(), ((LogCommitRow) sortB.get(0)).getSequence())).iterator(); iterator2.hasNext();) {
					List stashGroup = (List) iterator2.next();
					list.addAll(stashGroup);
				}
			}

			list.add(info);
		}
		assignIndexes(list, true);
	}

	@Nullable
	private static List findStashTriplet(List list, LogCommitRow stashParent) {
		// Two rows: both orders are tried as (working tree, index), and the first that fits is
		// returned in that order.
		if (list.size() == 2) {
			LogCommitRow[][] arrNodes = new LogCommitRow[][] {
				{(LogCommitRow) list.get(0), (LogCommitRow) list.get(1)},
				{(LogCommitRow) list.get(1), (LogCommitRow) list.get(0)}
			};
			for (int i = 0; i < arrNodes.length; i++) {
				LogCommitRow[] arrStashNodes = arrNodes[i];
				if (isStashPair(arrStashNodes[0], arrStashNodes[1], stashParent)) {
					return Arrays.asList(arrStashNodes);
				}
				isStashPair(arrStashNodes[0], arrStashNodes[1], stashParent);
			}
		}
		// Three rows: all six orders are tried as (working tree, index, untracked).
		if (list.size() == 3) {
			LogCommitRow[][] arrNodes = new LogCommitRow[][] {
				{(LogCommitRow) list.get(0), (LogCommitRow) list.get(1), (LogCommitRow) list.get(2)},
				{(LogCommitRow) list.get(0), (LogCommitRow) list.get(2), (LogCommitRow) list.get(1)},
				{(LogCommitRow) list.get(1), (LogCommitRow) list.get(0), (LogCommitRow) list.get(2)},
				{(LogCommitRow) list.get(1), (LogCommitRow) list.get(2), (LogCommitRow) list.get(0)},
				{(LogCommitRow) list.get(2), (LogCommitRow) list.get(0), (LogCommitRow) list.get(1)},
				{(LogCommitRow) list.get(2), (LogCommitRow) list.get(1), (LogCommitRow) list.get(0)}
			};
			for (int i = 0; i < arrNodes.length; i++) {
				LogCommitRow[] arrStashNodes = arrNodes[i];
				if (isStashTriple(arrStashNodes[0], arrStashNodes[1], arrStashNodes[2], stashParent)) {
					return Arrays.asList(arrStashNodes);
				}
			}
		}
		// Any other group size, or a group with no fitting order, yields null.
		return null;
	}

	/**
	 * Fits when the working tree has no children and parents exactly [parent, index], and the
	 * index has the working tree as its only child and parent as its only parent. List equality
	 * makes parent order matter.
	 */
	private static boolean isStashPair(LogCommitRow workingTree, LogCommitRow index, LogCommitRow parent) {
		return workingTree.getChildren().isEmpty()
			&& workingTree.getParents().equals(Arrays.asList(parent, index))
			&& index.getChildren().equals(Arrays.asList(workingTree))
			&& index.getParents().equals(Arrays.asList(parent));
	}

	/**
	 * The same as a pair, plus an untracked row that has the working tree as its only child, has
	 * no parents, and is listed third among the working tree's parents.
	 */
	private static boolean isStashTriple(LogCommitRow workingTree, LogCommitRow index, LogCommitRow untracked, LogCommitRow parent) {
		return workingTree.getChildren().isEmpty()
			&& workingTree.getParents().equals(Arrays.asList(parent, index, untracked))
			&& index.getChildren().equals(Arrays.asList(workingTree))
			&& index.getParents().equals(Arrays.asList(parent))
			&& untracked.getChildren().equals(Arrays.asList(workingTree))
			&& untracked.getParents().isEmpty();
	}
}
