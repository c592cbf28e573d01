package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of a repository's log as last loaded: the repository, its HEAD and current branch,
 * the commit each branch points to, the upstream and tracking relations, the stashes and the
 * remotes. A refresh replaces the whole state, so one object never changes under its reader.
 */
public interface BranchNode extends IndexedValue2 {

	@NotNull
	GitRepoSnapshot getRepository();

	/** The repository root the log is for. */
	@NotNull
	RepositoryRoot getRoot();

	/** The path within the repository the log is for. */
	@NotNull
	UnixPath getHeadEntry();

	/** The commit the log was asked to start from; null for a log of all refs. */
	@Nullable
	TextSource2 getTrackedRef();

	/** The commit HEAD pointed to when the state was loaded; null in an empty repository. */
	@Nullable
	TextSource2 getHead();

	/** The checked-out branch; null when HEAD is detached. */
	@Nullable
	BranchName getBranchName();

	/** The tracking state of the current branch; null when HEAD is detached or it is not yet computed. */
	@Nullable
	BranchTrackingState getHostingInfo();

	/** The commit of the current branch's upstream; null when it has none. */
	@Nullable
	TextSource2 getUpstreamCommit();

	/** The full name of the current branch's upstream; null when it has none. */
	@Nullable
	String getUpstreamName();

	/** The commit each branch points to. */
	@NotNull
	Map<BranchName, TextSource2> getBranchCommits();

	@NotNull
	BranchTracking getTracking();

	@NotNull
	RemoteInfo getRemoteInfo();

	@Nullable
	GitFlowConfig getGitFlowConfig();

	@NotNull
	StashLookup getStashLookup();

	/** The refs, as the hosting integrations read them to find pull requests. */
	@NotNull
	RefSource getRefFilter();

	/** The plugin info the hosting integrations registered while the state was loaded, by commit. */
	@NotNull
	Map getEntryMap();

	/** The commits that only the reflogs still reach, shown as the Recyclable Commits. */
	@NotNull
	ReflogCommitTracker getRecyclableCommits();
}
