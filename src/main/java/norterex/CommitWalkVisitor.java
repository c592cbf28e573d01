/*
 * Walk callback that turns each visited commit into a hidden LogCommitRow and feeds it to the
 * GraphModel2 stepper. Stash working-tree data is looked up through StashIndex, and links are
 * computed by LogGraphBuilder2. When the stepper signals a stop and the sink is empty, a partial
 * log result is built and handed to the sink. The boolean returned by handle tells the walk
 * whether to go on. On cancel, on reaching the limit or on exceeding maxCount, it also clears the
 * first slot of the shared abortFlag array.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.revwalk.RevWalk;

/**
 * Visits commits from a log walk, turns each into a LogCommitRow, feeds the graph stepper and
 * decides whether the walk continues.
 */
final class CommitWalkVisitor implements CommitHandler {

	final StashIndex source;
	final Set pushable;
	final Set excluded;
	final TextSource2 current;
	final TextResolver commitLog;
	final RevWalk revWalk;
	final CancelToken progress;
	final boolean[] abortFlag;
	final FileSet cache;
	final Map refMap;
	final BranchName resultSink;
	final GraphModel2 stepper;
	final CommitSink sink;
	final RootAnchorPair graphOptions;
	final boolean reverse;
	final BranchSnapshot headInfo;
	final WorkingTreeRows stepRunner;
	final HistoryUpdater rowFactory;
	final Positions state;
	final LogUpdateRequest layout;
	final Limit limit;
	final int maxCount;
	/**
	 * Keys of commits already handled; handle asserts that no key arrives twice.
	 */
	private final Set seen;
	/**
	 * Latched stop signal from the stepper, ORed in on each commit and cleared once a partial
	 * result is sent.
	 */
	private boolean stopped;

	CommitWalkVisitor(StashIndex source, Set pushable, Set excluded, TextSource2 current, TextResolver commitLog, RevWalk revWalk, CancelToken progress, boolean[] abortFlag, FileSet cache, Map refMap, BranchName sink, GraphModel2 stepper, CommitSink history, RootAnchorPair anchors, boolean graphOptions, BranchSnapshot headInfo, WorkingTreeRows stepRunner, HistoryUpdater rowFactory, Positions state, LogUpdateRequest layout, Limit limit, int maxCount) {
		this.seen = new HashSet();
		this.source = source;
		this.pushable = pushable;
		this.excluded = excluded;
		this.current = current;
		this.commitLog = commitLog;
		this.revWalk = revWalk;
		this.progress = progress;
		this.abortFlag = abortFlag;
		this.cache = cache;
		this.refMap = refMap;
		this.resultSink = sink;
		this.stepper = stepper;
		this.sink = history;
		this.graphOptions = anchors;
		this.reverse = graphOptions;
		this.headInfo = headInfo;
		this.stepRunner = stepRunner;
		this.rowFactory = rowFactory;
		this.state = state;
		this.layout = layout;
		this.limit = limit;
		this.maxCount = maxCount;
	}

	@Override
	public boolean handle(CachedCommit commit) {
		TextSource2 key = commit.getKey();
		// Each commit may be visited only once; a repeated key fails this check.
		Assertions.check(this.seen.add(key));
		TextSource2 wtKey = this.source.getWorkingTreeOf(key);
		// Stash parent and stash entry are looked up only when the commit has a working-tree key,
		// otherwise both stay null.
		TextSource2 parentKey = wtKey != null?this.source.getStashParent(key):null;
		StashEntry2 stashEntry = wtKey != null?this.source.getStashEntry(wtKey):null;
		RowKind rowKind;
		// Without a pushable set the push state is unknown; otherwise membership marks the row
		// pushable and absence marks it pushed.
		if(this.pushable != null) {
			rowKind = this.pushable.contains(key)?RowKind.pushable:RowKind.pushed;
		} else {
			rowKind = RowKind.unknown;
		}

		LogCommitRow row = LogCommitRow.fromCommit(key,
				true,
				rowKind,
				this.excluded.contains(key),
				Objects.equals(this.current, commit));
		row.init(new LazyCommitData(commit, stashEntry, this.commitLog, this.revWalk), CommitRef2.NONE_ARRAY, commit.getTimestamp(), stashEntry, parentKey);
		row.hide();
		// Cancellation is checked after the row is built but before links and nodes are added, so
		// a cancelled commit never reaches the stepper.
		if(this.progress.isCancelled()) {
			this.abortFlag[0] = false;
			return false;
		} else {
			LogGraphBuilder2.computeLinks(row, this.cache, this.cache, this.refMap, this.resultSink);
			TextSource2[] objectKeys = CachedCommit.toObjectKeys(commit);
			// The OR keeps a stop signal from an earlier commit even if this call reports none.
			this.stopped |= this.stepper.addNodes(row, objectKeys, this.progress);
			// A partial result goes out only when the sink is empty; with NULL_SINK, whose isEmpty
			// is false, accept is never reached.
			if(this.stopped && this.sink.isEmpty()) {
				this.stopped = false;
				this.sink.accept(LogGraphBuilder2.createLogResult(this.stepper.getNodes(), this.graphOptions.getAnchors(), this.graphOptions.getNodes(), false, this.reverse, this.stepper.hasMore(), Collections.emptySet(), this.headInfo, this.excluded, true, this.stepRunner, this.rowFactory, this.state, this.layout, this.progress));
			}

			// Both conditions must hold to continue. For example, with reverse true, maxCount 100
			// and the stepper holding 101 nodes, the walk stops even if the limit is null.
			boolean more = (this.limit == null || !this.limit.isLimitReached(key, commit.getTimestamp())) & (!this.reverse || this.stepper.count() <= this.maxCount);
			if(!more) {
				this.abortFlag[0] = false;
			}

			return more;
		}
	}

}
