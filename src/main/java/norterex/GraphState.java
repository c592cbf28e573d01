package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One loaded state of a {@link GraphLogModel}: the repository and refs it was built from, the
 * options of the load (which refs to show, the filter, how far back), and the graph built from
 * them. The model fills the graph later; it replaces the whole state on a full refresh and
 * changes the options in place otherwise, always under the lock of the model.
 */
public class GraphState implements BranchNode {

	@NotNull
	final GraphLogModel owner;

	@NotNull
	GitRepoSnapshot repository;

	/**
	 * The path within the repository the log is for.
	 */
	@NotNull
	final UnixPath repoPath;

	/**
	 * The commit the log starts from; null for all refs.
	 */
	@Nullable
	TextSource2 startCommit;

	@Nullable
	TextSource2 headCommit;

	@NotNull
	final RefSource refFilter;

	@NotNull
	final BranchSnapshot branchSnapshot;

	@Nullable
	CommitPredicate filter;

	/**
	 * The entries of the repository's entry list when the state was loaded.
	 */
	@NotNull
	final List entries;

	/**
	 * Passed on as the first flag of the {@link FilterOptions} of the graph.
	 */
	boolean graphSettings;

	boolean showLocal;
	boolean showStashes;
	boolean showRemote;

	/**
	 * Whether the roots of the graph are known completely; a graph built before that is a
	 * preliminary one.
	 */
	boolean ready;

	@NotNull
	final RemoteInfo remoteInfo;

	@NotNull
	final ShallowState shallowState;

	@NotNull
	final StashIndex stashLookup;

	@Nullable
	final GitFlowConfig gitFlowConfig;

	/**
	 * Collects the extra refs found while loading, for the stashes to show.
	 */
	@NotNull
	final CommitFilter4 stashCollector;

	/**
	 * Local branch tips that the stash collector hands to the tracking update as extra tips;
	 * empty until set.
	 */
	@NotNull
	final ValueHolder2<Set<TextSource2>> localBranches = new ValueHolder2<>();

	/**
	 * Whether the stash collector hands {@link #trackedRefs} to the tracking update too.
	 */
	boolean includeTracked;

	/**
	 * Tracked ref tips for the tracking update; read only when {@link #includeTracked} is set.
	 */
	@NotNull
	final ValueHolder2<Set<TextSource2>> trackedRefs = new ValueHolder2<>();

	/**
	 * The commits that only the reflogs still reach, for the Recyclable Commits category; collected
	 * while loading when the log includes them.
	 */
	@NotNull
	final ReflogCommitTracker recyclableCommits = new ReflogCommitTracker();

	/**
	 * The snapshot source of each commit key, recorded while loading an incremental path.
	 */
	@NotNull
	final Map snapshotSources = Collections.synchronizedMap(new HashMap());

	@Nullable
	RootAnchorPair anchors;

	@NotNull
	Set extraRefs = new HashSet();

	/**
	 * At most this many commits are loaded.
	 */
	int limit = Integer.MAX_VALUE;

	/**
	 * Commits newer than this time are loaded; a refresh continues from the oldest commit of the
	 * last graph.
	 */
	long maxTime = Long.MAX_VALUE;

	@Nullable
	GraphCommitList graph;

	/**
	 * The commit list handed over while the graph is loaded; written under the lock of the state.
	 */
	@Nullable
	GraphCommitList commitList;

	@Nullable
	BranchTrackingState branchTracking;

	GraphState(@NotNull GraphLogModel owner, @NotNull GitRepoSnapshot repository, @NotNull UnixPath repoPath, @Nullable TextSource2 startCommit,
			@NotNull RefSource refFilter, @NotNull BranchSnapshot branchSnapshot, @Nullable CommitPredicate filter, @NotNull List entries,
			boolean graphSettings, boolean showLocal, boolean showStashes, boolean showRemote, @NotNull RemoteInfo remoteInfo,
			@NotNull ShallowState shallowState, @NotNull StashIndex stashLookup, @Nullable GitFlowConfig gitFlowConfig,
			@Nullable RootAnchorPair anchors) {
		this.owner = owner;
		this.repository = repository;
		this.repoPath = repoPath;
		this.startCommit = startCommit;
		this.refFilter = refFilter;
		this.branchSnapshot = branchSnapshot;
		this.filter = filter;
		this.entries = entries;
		this.graphSettings = graphSettings;
		this.showLocal = showLocal;
		this.showStashes = showStashes;
		this.showRemote = showRemote;
		this.remoteInfo = remoteInfo;
		this.shallowState = shallowState;
		this.stashLookup = stashLookup;
		this.gitFlowConfig = gitFlowConfig;
		this.anchors = anchors;
		this.stashCollector = new CommitFilter4(this);
		this.localBranches.setValue(new HashSet<>());
		this.trackedRefs.setValue(new HashSet<>());
	}

	@Override
	@NotNull
	public GitRepoSnapshot getRepository() {
		return repository;
	}

	/**
	 * The repository root the log is for.
	 */
	@Override
	@NotNull
	public RepositoryRoot getRoot() {
		return owner.getRepository();
	}

	/**
	 * The path within the repository the log is for.
	 */
	@Override
	@NotNull
	public UnixPath getHeadEntry() {
		return repoPath;
	}

	/**
	 * The commit the log was asked to start from; null for a log of all refs.
	 */
	@Override
	@Nullable
	public TextSource2 getTrackedRef() {
		return startCommit;
	}

	@Override
	@Nullable
	public TextSource2 getHead() {
		return headCommit;
	}

	@Override
	@Nullable
	public BranchName getBranchName() {
		return branchSnapshot.getBranch();
	}

	@Override
	@Nullable
	public synchronized BranchTrackingState getHostingInfo() {
		return branchTracking;
	}

	@Override
	@Nullable
	public synchronized TextSource2 getUpstreamCommit() {
		BranchName upstream = branchTracking != null ? branchTracking.getUpstreamBranch() : null;
		return upstream != null ? getBranchCommits().get(upstream) : null;
	}

	@Override
	@Nullable
	public synchronized String getUpstreamName() {
		BranchName upstream = branchTracking != null ? branchTracking.getUpstreamBranch() : null;
		return upstream != null ? upstream.getPath() : null;
	}

	@Override
	@NotNull
	public Map<BranchName, TextSource2> getBranchCommits() {
		return branchSnapshot.getCommitsByBranch();
	}

	@Override
	@NotNull
	public BranchTracking getTracking() {
		return branchSnapshot.getGraph();
	}

	/**
	 * The remotes of the repository as loaded with the state.
	 */
	@Override
	@NotNull
	public RemoteInfo getRemoteInfo() {
		return remoteInfo;
	}

	@Override
	@Nullable
	public GitFlowConfig getGitFlowConfig() {
		return gitFlowConfig;
	}

	@Override
	@NotNull
	public StashLookup getStashLookup() {
		return stashLookup;
	}

	@Override
	@NotNull
	public RefSource getRefFilter() {
		return refFilter;
	}

	@Override
	@NotNull
	public Map getEntryMap() {
		return snapshotSources;
	}

	@Override
	@NotNull
	public ReflogCommitTracker getRecyclableCommits() {
		return recyclableCommits;
	}

	/**
	 * The number of commits in the graph last built.
	 */
	@Override
	public synchronized int getCount() {
		return graph != null ? graph.getNodeCount() : 0;
	}

	/**
	 * The commit filter of the log; null when it shows all commits.
	 */
	@Override
	@Nullable
	public synchronized Object getValue() {
		return filter;
	}

	/**
	 * The graph last built for the state; an empty graph until the first build.
	 */
	@Nullable
	public synchronized GraphCommitList getGraph() {
		return graph;
	}
}
