/*
 * Rebuilds the branch, tag and stash overview of one repository in the background and hands it to
 * the presenter. refresh indexes the previous CommitData by ref name and by stash ref name so that
 * unchanged items are reused. Inside a client environment it reads refs, stashes and the selected
 * commits, and publishes a first snapshot from a finally block. After the environment is closed it
 * computes ahead/behind counts for the queued branches and publishes the same lists again. The
 * pending notification warns while the ref count exceeds a limit and is withdrawn once it no
 * longer does.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 Background task retrieving all components for the git-tag-branch browser asynchronously.
 */
final class BranchRefreshTask implements BackgroundTask {
	private static final Logger2 LOG = LoggerFactory.getLogger("norterex.branch.manager");

	/**
	 * Read once at class load. refresh compares the summed size of the branch, tag and other ref
	 * lists against it.
	 */
	private static final int warningLimit = new PerformanceWarningLimit().getValue();

	private final RepositoryRoot repository;
	private final PrioritizedEnvironmentFactory environments;
	private final EdtHolder callback;
	private final BranchManagerPresenter presenter;
	private final boolean includeOtherRefs;
	private final CommitData previous;
	private final boolean lightweight;
	private final TreeHandler treeHandler;
	private final SetProvider setProvider;
	private final FileStatusSource statusSource;
	private final ItemObserver observer;
	/**
	 * Holds the many-refs warning currently shown, or null. refresh replaces or clears it and
	 * reports each removal to observer with progress -1.
	 */
	final ValueHolder2<Notification> pending;

	public BranchRefreshTask(@NotNull RepositoryRoot repository, @Nullable CommitData previous, PrioritizedEnvironmentFactory environments,
	                         @NotNull EdtHolder callback, @NotNull BranchManagerPresenter presenter,
	                         boolean includeOtherRefs,
	                         boolean lightweight,
	                         @NotNull TreeHandler treeHandler, @NotNull SetProvider setProvider,
	                         @NotNull FileStatusSource statusSource,
	                         @NotNull ItemObserver observer,
	                         @NotNull ValueHolder2<Notification> pending) {
		this.repository = repository;
		this.previous = previous;
		this.environments = environments;
		this.callback = callback;
		this.presenter = presenter;
		this.includeOtherRefs = includeOtherRefs;
		this.lightweight = lightweight;
		this.treeHandler = treeHandler;
		this.setProvider = setProvider;
		this.statusSource = statusSource;
		this.observer = observer;
		this.pending = pending;
	}

	@Override
	public String getName() {
		return "Git-Tag-Branch-Browser";
	}

	@Override
	public void execute(@NotNull CancelToken cancelToken) {
		try {

			// refresh returns a non-null result only for an invalid or ignored repository. In
			// every other case it has already updated the presenter itself, so nothing is run
			// here.
			EdtResult result = refresh(cancelToken);
			if (result != null) {
				callback.runOnShell(result);
			}
		} catch (OperationCancelledException e) {
			LOG.debug("Operation cancelled.");
			AbstractCommand2.log.info(e.getMessage(), e);
		} catch (NorteRexException e) {
			LOG.error(e.getMessage(), e);
			callback.runOnShell(r -> ErrorDialogs.showErrorLater(e, false, r));
		}
	}

	@SneakyThrows
	@Nullable
	private EdtResult refresh(@NotNull CancelToken cancelToken) throws NorteRexException {
		long started = System.currentTimeMillis();
		LOG.info("Starting refreshing");
		List<RefItem> refItems = new ArrayList<>();
		Map<BranchName, RefItem> refsByName = new HashMap<>();
		Map<String, StashItem> stashesByName = new HashMap<>();
		Set<MarkedItem> marked = new HashSet<>();
		// Previous items are indexed so that createItem and the stash loop can hand back the same
		// objects, together with their computed counts, tag data and extensions.
		if (previous != null) {
			for (RefItem item : (List<RefItem>) previous.getInfoLines()) {
				refsByName.put(item.getRefPointer().getRef(), item);
			}
			for (StashItem stash : (List<StashItem>) previous.getTags()) {
				stashesByName.put(stash.getStash().getRefName(), stash);
			}
			for (MarkedItem mark : previous.getMarkedItems()) {
				marked.add(mark);
			}
		}
		List<StashItem> stashItems = new ArrayList<>();
		List<CommitInfo> commitInfos = new ArrayList<>();
		List<TreeItem2> childItems = new ArrayList<>();
		Set<RefItem> pendingDivergence = new HashSet<>();
		ArrayList<RefItem> itemsForUi = new ArrayList<>();
		long lockAcquired;
		GitFlowConfig gitFlow;
		RemoteInfo remoteInfo;
		List<RemoteUrlEntry> remoteUrls;
		TrackingContext trackingContext;
		long refsDone;
		// Everything that needs the environment happens in this block. The divergence loop runs
		// after it closes and uses only the trackingContext and remoteInfo captured here.
		try (ClientEnvironment env = environments.createClientEnvironment(repository)) {
			// The gap between started and this value is reported as lock waiting time.
			lockAcquired = System.currentTimeMillis();
			FileStatus4 status = statusSource.getStatus(env.getRepositoryDirectory(), false);
			// Uses a non-short-circuit "&"; the UI is cleared and no refs are read unless the
			// repository is valid (what ClientEnvironment.isValidRepository() tells) and its status is null or
			// not ignored.
			if (!((status == null || !status.isIgnored()) & env.isValidRepository())) {
				// execute runs this through callback. It skips the update when the presenter is
				// already disposed.
				return callback1 -> {
					if (presenter.isDisposed()) {
						return;
					}
					presenter.update(repository, null);
					presenter.setLoading(false);
				};
			}
			GitRepositoryHandle gitRepo = env.getGitRepo();
			gitFlow = GitFlowConfig.load(gitRepo, env.getCredentialsProvider());
			Repository jgitRepo = env.getGitRepo().getRepository();
			List<CommitRefProvider> branchRefs = new ArrayList<>();
			List<CommitRefProvider> tagRefs = new ArrayList<>();
			List<CommitRefProvider> otherRefs = new ArrayList<>();
			RefSource refFilter = RefSource.open(jgitRepo, true);
			// In lightweight mode the three ref lists stay empty, other refs are skipped and
			// remoteUrls is empty, so at most the HEAD item is produced.
			if (!lightweight) {
				BranchRefs2.collectRefs(refFilter, otherRefs, branchRefs, tagRefs, null, jgitRepo);
			}
			// Refs added later through includeOtherRefs do not count toward this limit.
			if (branchRefs.size() + tagRefs.size() + otherRefs.size() > warningLimit) {
				Notification previousWarning = pending.getValue();
				if (previousWarning != null) {
					// The old warning is withdrawn before a new one is created, so pending keeps
					// only the newest.
					observer.onProgress(previousWarning, -1);
				}
				Notification warning = createWarning(gitRepo);
				pending.setValue(warning);
				observer.onCreate(warning);
			} else {
				Notification warning = pending.getValue();
				if (warning != null) {
					observer.onProgress(warning, -1);
					pending.setValue(null);
				}
			}
			remoteInfo = RemoteInfo.fromRepository(jgitRepo, env.getCredentialsProvider());
			remoteUrls = lightweight ? new ArrayList<>() :
					                                     RemoteUrlUtil.listUrls(remoteInfo, true);
			// Gathers the target ref of each related tracking config of every remote and work
			// tree. createItem flags the items whose name is in this set.
			Set<BranchName> targetRefs = new HashSet<>();
			// adding branch names for getTargetRef ...
			for (RemoteEntry2 entry : (Set<RemoteEntry2>) CollectionUtils.union(remoteInfo.getRemotes(), remoteInfo.getWorkTrees())) {
				for (TrackingConfig related : (List<TrackingConfig>) remoteInfo.relatedBranches(entry)) {
					BranchName targetRef = related.getTargetRef();
					if (targetRef != null) {
						targetRefs.add(targetRef);
					}
				}
			}

			List<CommitRefProvider> allRefs = CollectionUtils.concat(branchRefs, tagRefs, otherRefs);
			if (!lightweight) {
				if (includeOtherRefs) {
					allRefs.addAll(refFilter.toRefCommits(BranchRefs2.listOtherRefs(refFilter)));
				}
			}
			trackingContext = TrackingContext.create(refFilter, gitRepo);

			try {
				for (TextSource2 commit : (Set<TextSource2>) setProvider.getItems()) {
					commitInfos.add(new CommitInfo(commit, gitRepo.getCommitInfo(commit)));
				}
				childItems.addAll(treeHandler.computeChildren(allRefs, refFilter, Collections.unmodifiableSet(marked), env));

				try (RevWalk walk = new RevWalk(jgitRepo)) {
					TextSource2 headCommit = gitRepo.resolveHead();
					// Falls back to BranchName.head when no head ref name is known. createItem
					// flags the item whose ref equals this name.
					BranchName pushDefault = env.getGitRepo().getHeadRef();
					if (pushDefault == null) {
						pushDefault = BranchName.head;
					}
					if (headCommit != null) {
						// HEAD is looked up under BranchName.head, so its previous item can be
						// reused like any other ref.
						RefItem headItem = createItem(remoteInfo, gitRepo, remoteInfo.getRefStore(), pushDefault, headCommit, walk, new RefTarget(headCommit, BranchName.head), refsByName.get(BranchName.head), targetRefs, trackingContext);
						// A HEAD that cannot be parsed as a commit aborts the refresh. Other refs
						// in that state are only dropped below.
						if (headItem == null) {
							throw new NorteRexException("HEAD is not a tree.");
						}
						refsByName.put(BranchName.head, headItem);
						refItems.add(headItem);
					}

					for (CommitRefProvider ref : allRefs) {
						BranchName refName = ref.getRef();
						RefItem item = createItem(remoteInfo, gitRepo, remoteInfo.getRefStore(), pushDefault, headCommit, walk, ref, refsByName.get(refName), targetRefs, trackingContext);
						if (item == null) {
							// Removing the stale entry keeps the later tracked-branch lookup from
							// finding an item that is no longer listed.
							refsByName.remove(refName);
							continue;
						}
						refsByName.put(refName, item);
						refItems.add(item);
						if (refName.isTag()) {
							// When getTag returns null, both tagger and message are set to null. A
							// reused previous item is updated in place.
							RevTag tag = refFilter.getTag(refName);
							item.setTag(tag != null ? PersonInfo.fromNullableIdent(tag.getTaggerIdent()) : null, tag != null ? tag.getFullMessage() : null);
						}
						// createItem marks every non-branch as tagged, so only branches with
						// outdated tracking state are queued for count computation.
						if (!item.isTagged()) {
							pendingDivergence.add(item);
						}
					}
				}

				List<StashEntry2> entries = new ArrayList<>();
				// A failure to list stashes is only logged, and the overview is still published
				// with an empty stash list.
				try {
					// Unreachable throw that lets the NorteRexException catch below compile.
					if (false) throw (NorteRexException) null;
					entries = BranchRefs2.listStashes(gitRepo);
				} catch (NorteRexException e) {
					LOG.debug(e.getMessage(), e);
				}
				for (StashEntry2 entry : entries) {
					StashItem stash = new StashItem(entry);
					StashItem previousStash = stashesByName.get(stash.getStash().getRefName());
					// The previous StashItem object is reused when its stash entry is equal.
					if (previousStash != null && sameStash(stash, previousStash)) {
						stashItems.add(previousStash);
					} else {
						stashItems.add(stash);
					}
				}

				// Also queues items whose tracked branch is queued, so that their counts are
				// refreshed in the same pass.
				for (RefItem item : refItems) {
					if (pendingDivergence.contains(item)) {
						continue;
					}
					BranchName tracked = item.getTrackedBranch();
					if (tracked != null && pendingDivergence.contains(refsByName.get(tracked))) {
						pendingDivergence.add(item);
					}
				}
			} finally {
				// Runs even when reading refs throws, so loading ends and the presenter shows
				// whatever has been collected so far.
				UiThread.syncExecUnless(() -> {
					itemsForUi.addAll(refItems);
					presenter.update(repository, new CommitData(repository, itemsForUi, commitInfos, remoteUrls, stashItems, childItems, remoteInfo, gitFlow));
					presenter.setLoading(false);
				}, presenter);

			}
			LOG.info("  ... obtaining tag messages and branch tracking state");
			refsDone = System.currentTimeMillis();
		}

		int count = 0;
		long divergenceDone;
		try {
			// Each pass checks the cancel token. If it throws, the finally block below still
			// republishes the lists.
			for (RefItem item : pendingDivergence) {
				Assertions.check(item.getBranch().isBranch());
				TaskCancelledException.throwIfCancelled(cancelToken);
				TrackingCandidate candidate = item.getTrackingInfo();
				// Without a tracking candidate the item stays untagged and is not counted.
				if (candidate == null) {
					continue;
				}
				TrackingState state = TrackingState.computeTrackingState(candidate, trackingContext, remoteInfo, null, cancelToken);
				count++;
				// A null state leaves the counts as they were, possibly copied from the previous
				// item, but the item is still marked done.
				if (state != null) {
					int aheadCount = state.getAheadCount();
					int behindCount = state.getBehindCount();
					item.setCounts(aheadCount, behindCount);
				}
				item.setTagged(true);
			}
		} finally {
			divergenceDone = System.currentTimeMillis();

			// Republishes the same lists, since the RefItem objects were updated in place with
			// their counts.
			UiThread.syncExecUnless(() -> {
				presenter.update(repository, new CommitData(repository, itemsForUi, commitInfos, remoteUrls, stashItems, childItems, remoteInfo, gitFlow));
			}, presenter);
		}
		// Example: with started=0, lockAcquired=40, refsDone=240, divergenceDone=300 and count 5,
		// this builds "300ms (40ms waiting for lock, 200ms refs processing, 60ms for 5 divergence
		// calculations).".
		String timing = (divergenceDone - started) + "ms" +
				                " (" + (lockAcquired - started) + "ms waiting for lock" +
				                ", " + (refsDone - lockAcquired) + "ms refs processing" +
				                ", " + (divergenceDone - refsDone) + "ms for " + count + " divergence calculations" +
				                ").";
		LOG.info("  ... done refreshing in " + timing);
		RepositoryProblemChecker.statisticsLog.info("Populating branch/remote overview for" +
				                                         " " + repository.getDirectory() + " took " + timing);
		// null tells execute that nothing is left to run, because the presenter was already
		// updated above.
		return null;
	}

	@NotNull
	private Notification createWarning(GitRepositoryHandle gitRepo) {
		return new ManyRefsWarning(this, "performance.manyRefs", gitRepo.getDirectory().getAbsolutePath(), "Your repository contains many refs which may result in a significant performance loss.", Severity2.WARNING, null, true, observer);
	}

	/**
	 * Returns null when the ref's object cannot be parsed as a commit; other IO failures are
	 * rethrown as NorteRexException.
	 */
	@SneakyThrows
	@Nullable
	private RefItem createItem(RemoteInfo remoteInfo, GitRepositoryHandle gitRepo, SvnRefMapping refStore, BranchName pushDefault, @Nullable TextSource2 headCommit, RevWalk walk, CommitRefProvider ref, @Nullable RefItem previousItem, Set<BranchName> targetRefs, @NotNull TrackingContext trackingContext) {
		BranchName refName = ref.getRef();
		RevCommit commit;
		try {
			// parseCommit peels annotated tags. An object that is not a commit raises
			// IncorrectObjectTypeException, and the item is then null.
			commit = walk.parseCommit(ObjectIds.toObjectId(ref.getCommitId()));
		} catch (IncorrectObjectTypeException e) {
			LOG.debug(e.getMessage(), e);
			return null;
		} catch (IOException e) {
			throw new NorteRexException(e);
		}
		GitCommitInfo commitInfo = gitRepo.toCommitInfo(commit);
		TrackingConfig config = remoteInfo.findTrackingTarget(refName);
		BranchTrackingInfo tracking;
		// HEAD and local branches use forRef, remote-tracking refs use fromRef, and any other ref
		// gets no tracking info.
		if (refName.isHead() || refName.isBranch()) {
			tracking = TrackingInfoFactory.forRef(ref.getRef(), refStore);
		} else if (refName.isRemoteTracking(true)) {
			tracking = TrackingInfoFactory.fromRef(refName, refStore);
		} else {
			tracking = null;
		}
		BranchName pushTarget = config instanceof RemoteEntryConfig ? ((RemoteEntryConfig) config).getPushSpec() : null;
		// Only local branches get a tracking candidate, and the divergence loop later evaluates
		// it.
		TrackingCandidate trackingCandidate = refName.isBranch() ? TrackingState.resolveTracking(refName, remoteInfo, true, false, trackingContext) : null;
		RefItem newItem = new RefItem(ref, commitInfo, pushTarget, trackingCandidate, tracking, Objects.equals(pushDefault, ref.getRef()), targetRefs.contains(refName), Objects.equals(ref.getCommitId(), headCommit));
		// When RefItem.equivalent holds, the previous object is returned as is, with its counts,
		// tag data and tagged flag.
		if (RefItem.equivalent(newItem, previousItem)) {
			return previousItem;
		}
		// A changed item starts from the previous commit, counts, tag data and extension, so the
		// UI shows the old values until they are recomputed.
		if (previousItem != null) {
			newItem.setCommit(previousItem.getCommit());
			newItem.setCounts(previousItem.getAheadCount(), previousItem.getBehindCount());
			newItem.setTag(previousItem.getTag(), previousItem.getTagMessage());
			newItem.setExtension(previousItem.getExtension());
		}
		// A branch stays tagged only when its previous item was tagged and the tracking candidate
		// is unchanged. Otherwise it is queued for count computation; for example, a branch whose
		// candidate differs gets false.
		newItem.setTagged(!refName.isBranch() || (previousItem != null && previousItem.isTagged() && Objects.equals(previousItem.getTrackingInfo(), trackingCandidate)));
		return newItem;
	}

	/**
	 * Returns true when both stashes are null, or when both are non-null with equal stash entries.
	 */
	private static boolean sameStash(@Nullable StashItem stash, @Nullable StashItem previousStash) {
		int compare = Comparisons.compareNulls(stash, previousStash);
		if (compare != 0) {
			return false;
		}
		if (stash != null && previousStash != null) {
			if (!Objects.equals(stash.getStash(), previousStash.getStash())) {
				return false;
			}
		}
		return true;
	}
}
