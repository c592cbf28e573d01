/*
 * Runs git-flow style start and finish steps for branches named with the configured feature,
 * release, hotfix and support prefixes. All git work goes through a GitFlowCallbacks object, and
 * branch names and prefixes come from GitFlowConfig. Start methods check that the new branch (and,
 * where needed, tag) name is unused, optionally fast-forward the base branch, check divergence,
 * then create and switch to the new branch. Finish methods check the prefix, merge into develop
 * and/or master unless checkCanMergeBase says the merge is already contained, then tag, push and
 * delete as the flags request. A feature finish that fails while merging writes a marker file, and
 * the next finish call resumes from it.
 */
package norterex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.q.core.prop.BooleanProperty;

class GitFlowFinisher extends GitFlowOperations
{
	/**
	 * Options read on every call. This one decides whether startBranch checks for a clean tree.
	 * The next two pick the commit that gets tagged in mergeIntoTarget and mergeBranchesWithHooks.
	 * The last decides whether finishMerge passes a merge message.
	 */
	private static final BooleanProperty checkUnstagedSetting = new GitflowRequireCleanWorktreeOnStartOption();
	private static final BooleanProperty preserveFlagSetting = new GitflowTagLastReleaseCommitOption();
	private static final BooleanProperty deleteAfterFinishSetting = new GitflowTagLastHotfixCommitOption();
	private static final BooleanProperty includeMessageSetting = new GitflowIntegrateShortMergeMessageOption();

	/**
	 * The same config and callbacks passed to the superclass constructor. Every git action in this
	 * class goes through repository.
	 */
	private final GitFlowConfig gitFlowConfig;
	private final GitFlowCallbacks repository;

	/**
	 * Builds a one-element ref-spec list that pushes the local ref of from to the plain branch
	 * with to's title. For example, a to titled develop gives the destination
	 * BranchName.of("develop").refName(). The assertion requires to to be a remote-tracking name,
	 * because its remote part is where callers push.
	 */
	protected static List singletonCommitList( BranchName from, BranchName to )
	{
		Assertions.check( to.isRemoteTracking( false ) );

		return Collections.singletonList( CgRefSpec.of( from.refName(),
				BranchName.of( to.getTitle() ).refName(), false ) );
	}

	/**
	 * Shared by the unresolved-conflict check and the failure catch in performFinish, so both
	 * report the same next step.
	 */
	protected static String getConflictMessage()
	{
		return "Resolve these conflicts (using Query|Conflict Solver), commit the resolution and invoke Finish again.";
	}

	protected GitFlowFinisher( @NotNull GitFlowConfig gitFlowConfig, @NotNull GitFlowCallbacks actions )
	{
		super( gitFlowConfig, actions );

		this.gitFlowConfig = gitFlowConfig;
		this.repository = actions;
	}

	@Override
	protected BranchName createBranch( @NotNull String branchName, @NotNull PathChangeListener changeListener,
			@NotNull CommandListener callback ) throws NorteRexException
	{
		// The full name is the feature prefix plus branchName, e.g. prefix feature/ and name login
		// give feature/login. The existence check runs before any git change, so a taken name
		// leaves the repository untouched.
		final BranchName newBranch = checkNewBranch( BranchName.of( gitFlowConfig.getFeaturePrefix() + branchName ) );
		repository.checkoutBranch( newBranch, gitFlowConfig.getDevelopRef(), false, callback );

		switchTo( newBranch, true, changeListener, callback );

		return newBranch;
	}

	/**
	 * Merges a feature branch into develop in one of three modes, then finalizes. If an earlier
	 * call left a marker file, this call either finishes what that call started or discards the
	 * marker and starts over.
	 */
	@Override
	protected void performFinish( @NotNull BranchName featureBranch, @Nullable String squashCommitMessage,
			@NotNull MergeMode mergeMode, boolean push, boolean preferRemoteBranches,
			@NotNull DivergedBranchHandler divergedBranchHandler, @NotNull PathChangeListener changeListener,
			@NotNull CommandListener listener ) throws NorteRexException
	{
		// A squash merge needs its commit message up front. Merge and rebase modes may pass null.
		Assertions.check( mergeMode != MergeMode.SQUASH || squashCommitMessage != null );

		checkFeatureBranch( featureBranch );

		// try to read merge-base from file
		String mergeBase = null;
		// If the marker file cannot be read, the failure is logged and the file removed, so the
		// finish runs as a fresh attempt instead of stopping.
		try
		{
			mergeBase = readMergeBase();
		}
		catch ( final NorteRexException e )
		{
			LOG.debug( e.getMessage(), e );
			deleteMergeBase();
		}

		// a previous finish stopped with merge conflicts
		final GitRepositoryHandle repo = repository.getContext();
		// A marker exists only after an earlier merge step failed. The index must be free of
		// conflicts before this call continues, otherwise the user gets the same conflict hint
		// again.
		if ( mergeBase != null )
		{
			// When no index is available, the conflict check is skipped and the reachability test
			// below decides.
			final IndexCache indexCache = repo.getIndex( true );
			if ( indexCache != null )
			{
				final DirCacheIndex index = indexCache.getIndex();
				if ( index.hasConflicts() )
				{
					throw new GitFlowHintException( "Merge conflicts are not yet resolved.",
							getConflictMessage() );
				}
			}

			// The marker holds the develop branch name. If checkCanMergeBase reports the feature
			// as reachable from it, the user's resolution commit already finished the merge, so
			// only finalization remains.
			if ( checkCanMergeBase( featureBranch, BranchName.of( mergeBase ) ) )
			{
				deleteMergeBase();

				finalizeBranch( featureBranch, push, preferRemoteBranches, changeListener, listener );

				return;
			}

			// Otherwise the marker is stale. It is dropped and the full finish below runs again,
			// starting with the clean-tree check.
			deleteMergeBase();
		}

		checkCleanWorkingTree();

		final BranchName developBranch = gitFlowConfig.getDevelopRef();
		final Describable2 remote = resolveRemote( developBranch );

		if ( preferRemoteBranches )
		{
			fastForwardIfTracking( featureBranch, remote, listener );
			fastForwardIfTracking( developBranch, remote, listener );
		}

		// check that finish feature-branch is updated at each remote
		checkDivergence( featureBranch, false, divergedBranchHandler, listener );

		// check that develop is updated at each remote
		checkDivergence( developBranch, false, divergedBranchHandler, listener );

		// Develop is checked out before merging, so every merge call below runs with develop as
		// HEAD.
		switchTo( developBranch, false, changeListener, listener );

		// merge feature into develop
		try
		{
			if ( mergeMode == MergeMode.REBASE )
			{
				// Rebase mode calls mergeBranches with feature and develop, then tagBranch on
				// develop at the resulting HEAD, then rebaseBranch of HEAD onto develop, in that
				// order.
				repository.mergeBranches( featureBranch, developBranch, listener, ProgressMonitor.NO_OP,
						CancelToken.NEVER );

				repository.tagBranch( developBranch, repo.resolveHead(), null, listener );
				repository.rebaseBranch( BranchName.head, developBranch, null, listener );
			}
			else
			{
				// The squash flag drives two arguments of finishBranch in opposite ways: the
				// second argument is !squash and the fourth is squash.
				final boolean squash = mergeMode == MergeMode.SQUASH;
				// HEAD is captured before the merge so the comparison below can tell whether a
				// commit was made.
				final TextSource2 beforeFinish = repo.resolveHead();

				repository.finishBranch( featureBranch, !squash, false, squash, squashCommitMessage, listener );

				if ( squash )
				{
					if ( squashCommitMessage == null )
					{
						throw new NorteRexException( "Can't squash without having a commit message." );
					}

					// The commit with the squash message is made only when the index still holds
					// staged changes after finishBranch. A clean index skips it.
					if ( !repository.isIndexClean() )
					{
						repository.startBranch( squashCommitMessage, null, listener, ProgressMonitor.NO_OP );
					}
				}

				// assume that no commit has been performed if our HEAD hasn't moved
				if ( Objects.equals( beforeFinish, repo.resolveHead() ) )
				{
					// This is only a log line. The finish goes on to finalization either way.
					listener.logInfo( "Feature is already merged, no commit has been created." );
				}
			}
		}
		catch ( final NorteRexException e )
		{
			// remember the merge base so Finish can be invoked again after resolving the conflicts
			writeMergeBase( gitFlowConfig.getDevelopBranch() );

			// Every NorteRexException from the merge block ends up here and is reported with the
			// conflict hint. The marker written just before lets the next call take the resume
			// path at the top of this method.
			throw new GitFlowHintException( "There were merge conflicts.", getConflictMessage() );
		}

		// update files
		repository.initializeRepository( changeListener, listener );

		// Only reached after a successful merge and the working-file refresh. It returns to
		// develop and optionally pushes and deletes the feature branch.
		finalizeBranch( featureBranch, push, preferRemoteBranches, changeListener, listener );
	}

	/**
	 * Brings develop into the feature branch rather than the other way round. The feature is
	 * checked out first, optionally fast-forwarded together with develop, and both are checked for
	 * divergence, develop first. Then finishMerge does the actual work.
	 */
	@Override
	protected void performMerge( @NotNull BranchName featureBranch, boolean publishInitial,
			boolean preferRemoteBranches, @NotNull DivergedBranchHandler divergedBranchHandler,
			@Nullable StashSettingsProvider stashSettingsProvider, @NotNull PathChangeListener changeListener,
			@NotNull CommandListener listener, @Nullable DialogParent owner ) throws NorteRexException
	{
		checkFeatureBranch( featureBranch );

		switchTo( featureBranch, false, changeListener, listener );

		final BranchName developBranch = gitFlowConfig.getDevelopRef();
		final Describable2 remote = resolveRemote( developBranch );

		if ( publishInitial )
		{
			fastForwardIfTracking( featureBranch, remote, listener );
			fastForwardIfTracking( developBranch, remote, listener );
		}

		// check that develop is updated at each remote
		checkDivergence( developBranch, true, divergedBranchHandler, listener );

		// check that feature-branch is updated at each remote
		checkDivergence( featureBranch, true, divergedBranchHandler, listener );

		// The wrapped path needs both the stash provider and a dialog owner. If either is null,
		// finishMerge runs directly with the caller's listener. In the wrapped path the lambda
		// forwards the wrapper's own listener and ignores its progress monitor.
		if ( ( stashSettingsProvider != null ) && ( owner != null ) )
		{
			repository.runOperationOnBranch( ( commandListener, progressMonitor ) -> finishMerge( featureBranch,
					preferRemoteBranches, repository, changeListener, commandListener ), "Rebase", true, listener,
					ProgressMonitor.NO_OP, stashSettingsProvider, owner );
		}
		else
		{
			finishMerge( featureBranch, preferRemoteBranches, repository, changeListener, listener );
		}
	}

	/**
	 * Starts a branch with the hotfix prefix from master. It also requires that the matching
	 * version tag is still free, so the later finish can create it.
	 */
	@Override
	protected BranchName startBranch( @NotNull String releaseName, boolean publish,
			@NotNull DivergedBranchHandler divergedBranchHandler, @NotNull PathChangeListener changeListener,
			@NotNull CommandListener listener ) throws NorteRexException
	{
		// The clean-tree check here depends on an option, while startOrResumeBranch and
		// checkoutBranch always check.
		if ( checkUnstagedSetting.getValue() )
		{
			checkCleanWorkingTree();
		}

		final BranchName releaseBranch = checkNewBranch( BranchName.of( gitFlowConfig.getHotfixPrefix()
				+ releaseName ) );
		// For example, releaseName 1.2 with version prefix v fails if tag v1.2 already exists.
		checkNewTag( BranchName.tag( gitFlowConfig.getVersionTagPrefix() + releaseName ) );

		final BranchName masterBranch = gitFlowConfig.getMasterRef();
		final Describable2 remote = resolveRemote( masterBranch );

		if ( publish )
		{
			fastForwardIfTracking( masterBranch, remote, listener );
		}

		// check that master is updated at each remote
		checkDivergence( masterBranch, false, divergedBranchHandler, listener );

		// create branch and switch to branch
		repository.checkoutBranch( releaseBranch, masterBranch, false, listener );
		switchTo( releaseBranch, true, changeListener, listener );

		return releaseBranch;
	}

	/**
	 * Finishes a hotfix-prefixed branch into master and, when acceptDevelopFromRemote is set, into
	 * develop. It tags, pushes master, develop and the tag only when acceptMasterFromRemote is
	 * set, and deletes local and remote branches according to publishFinalTagTarget.
	 */
	@Override
	protected void mergeBranchesWithHooks( @NotNull BranchName releaseBranch, boolean publishInitial,
			boolean publishInitialTagTarget, @Nullable BranchName tagName, boolean publishFinalTagTarget,
			boolean acceptMasterFromRemote, boolean acceptDevelopFromRemote,
			@Nullable String finishCommitMessage, @NotNull DivergedBranchHandler divergedBranchHandler,
			@NotNull TagOverwritePolicy tagOverwritePolicy, @NotNull PathChangeListener changeListener,
			@NotNull CommandListener listener ) throws NorteRexException
	{
		checkHotfixBranch( releaseBranch );

		checkCleanWorkingTree();

		switchTo( releaseBranch, false, changeListener, listener );

		// With tagging requested but no name given, the tag name is derived from the branch name
		// with swapPrefix.
		if ( publishInitialTagTarget && ( tagName == null ) )
		{
			tagName = GitFlowOperations.swapPrefix( releaseBranch, gitFlowConfig );
		}

		final BranchName masterBranch = gitFlowConfig.getMasterRef();
		final BranchName developBranch = gitFlowConfig.getDevelopRef();
		// One remote is resolved for both master and develop, and all later fast-forwards and
		// pushes use it.
		final Describable2 remote = resolveRemote( masterBranch, developBranch );

		if ( publishInitial )
		{
			fastForwardIfTracking( releaseBranch, remote, listener );
			fastForwardIfTracking( masterBranch, remote, listener );

			if ( acceptDevelopFromRemote )
			{
				fastForwardIfTracking( developBranch, remote, listener );
			}

			// Does nothing if no remote was resolved.
			pushRemote( remote, listener );
		}

		// The tag name becomes null if the policy declines to overwrite an existing tag, which
		// skips both tagging and the tag push. A null answer from the policy cancels the whole
		// finish before anything is merged.
		tagName = resolveTagOverwrite( tagName, tagOverwritePolicy );

		// check that release-branch is updated at each remote
		checkDivergence( releaseBranch, false, divergedBranchHandler, listener );

		// check that master is updated at each remote
		checkDivergence( masterBranch, false, divergedBranchHandler, listener );

		// check that develop is updated at each remote
		if ( acceptDevelopFromRemote )
		{
			checkDivergence( developBranch, false, divergedBranchHandler, listener );
		}

		// The merge into master is skipped when checkCanMergeBase(branch, master) is true, so a
		// repeated finish does not merge twice. The tag that follows points at the branch tip or
		// at master, depending on the third option field.
		if ( !checkCanMergeBase( releaseBranch, masterBranch ) )
		{
			// merge release-branch into master
			switchTo( masterBranch, false, changeListener, listener );
			repository.finishBranch( releaseBranch, true, false, false, finishCommitMessage, listener );
		}

		// update target-tag
		updateLocalRef( tagName, deleteAfterFinishSetting.getValue() ? releaseBranch
				: masterBranch, finishCommitMessage, listener );

		if ( acceptDevelopFromRemote )
		{
			// merge release-branch into develop
			switchTo( developBranch, false, changeListener, listener );

			// The same reachability guard as for master. Develop is checked out before the check,
			// so the merge, if any, lands on develop.
			if ( !checkCanMergeBase( releaseBranch, developBranch ) )
			{
				repository.finishBranch( releaseBranch, true, false, false, finishCommitMessage, listener );
			}
		}
		else
		{
			// Without develop handling, the method ends with master checked out.
			switchTo( masterBranch, true, changeListener, listener );
		}

		// Resolved before the local branch is deleted. deleteRemoteBranch at the end uses this
		// value.
		final BranchName remoteBranch = resolveRemoteBranch( releaseBranch );

		if ( publishFinalTagTarget )
		{
			repository.deleteBranch( releaseBranch, listener );
		}

		// All pushes go to the single remote resolved above. The tag is pushed only if it survived
		// resolveTagOverwrite.
		if ( acceptMasterFromRemote )
		{
			pushBranchIfTracked( masterBranch, remote, listener );

			if ( acceptDevelopFromRemote )
			{
				pushBranchIfTracked( developBranch, remote, listener );
			}

			if ( tagName != null )
			{
				pushTag( tagName, remote, listener );
			}
		}

		// The remote branch is deleted only when both deleting and pushing were requested. A null
		// remoteBranch makes this a no-op.
		if ( publishFinalTagTarget && acceptMasterFromRemote )
		{
			deleteRemoteBranch( remoteBranch, listener );
		}
	}

	/**
	 * Saves the config, then makes sure local develop and, for a complete config, local master
	 * exist. Missing ones are created from a remote that has both branches, and the origin remote
	 * is preferred when it has them.
	 */
	@Override
	public void validateRepository( @NotNull CommandListener listener ) throws NorteRexException
	{
		GitFlowConfig.save( gitFlowConfig, repository.getContext(), repository.getSettings() );

		final List localBranches = new ArrayList<>();
		final List remoteBranches = new ArrayList<>();
		// The second list receives local branches and the third remote-tracking ones.
		BranchRefs2.collectRefs( null, localBranches, remoteBranches, repository.getContext().getRepository() );

		// prefer the default remote, otherwise take the first remote having both branches
		final RemoteInfo remotes = RemoteInfo.fromHandle( repository.getContext(), repository.getSettings() );
		final RemoteRef defaultRemote = remotes.getOriginRemote();
		// If origin lacks either branch, the other remotes are tried in order and the first that
		// has both wins. For example, origin holding only develop and upstream holding develop and
		// master gives the pair from upstream.
		BlockSplit remotePair = defaultRemote != null
				? findRemotePair( gitFlowConfig, defaultRemote, remoteBranches ) : null;
		if ( remotePair == null )
		{
			final Iterator iterator = remotes.getRemotes().iterator();
			while ( ( remotePair == null ) && iterator.hasNext() )
			{
				remotePair = findRemotePair( gitFlowConfig, (RemoteRef) iterator.next(), remoteBranches );
			}
		}

		// The pair's first element is develop and its second is master, as built by
		// findRemotePair. With no pair, both are null.
		final BranchName remoteDevelop = remotePair != null ? (BranchName) remotePair.getFirst() : null;
		final BranchName remoteMaster = remotePair != null ? (BranchName) remotePair.getSecond() : null;

		final Set localRefs = new HashSet<>( RefTarget.refsOf( localBranches ) );

		final BranchName developBranch = gitFlowConfig.getDevelopRef();
		if ( !localRefs.contains( developBranch ) )
		{
			// When no remote pair was found, the branch is created with a null start point.
			// renameBranch is called only when a remote branch exists.
			repository.checkoutBranch( developBranch, remoteDevelop, false, listener );
			if ( remoteDevelop != null )
			{
				repository.renameBranch( developBranch, remoteDevelop, listener );
			}
		}

		// Master is handled only for a complete config. Even then a null master ref skips it.
		if ( !gitFlowConfig.isIncomplete() )
		{
			final BranchName masterBranch = gitFlowConfig.getMasterRef();
			if ( ( masterBranch != null ) && !localRefs.contains( masterBranch ) )
			{
				repository.checkoutBranch( masterBranch, remoteMaster, false, listener );
				if ( remoteMaster != null )
				{
					repository.renameBranch( masterBranch, remoteMaster, listener );
				}
			}
		}
	}

	/**
	 * Starts a branch with the release prefix from develop. It always requires a clean tree and an
	 * unused version tag with the same name suffix.
	 */
	@Override
	protected BranchName startOrResumeBranch( @NotNull String releaseName, boolean publish,
			@NotNull DivergedBranchHandler divergedBranchHandler, @NotNull PathChangeListener changeListener,
			@NotNull CommandListener listener ) throws NorteRexException
	{
		checkCleanWorkingTree();

		final BranchName releaseBranch = checkNewBranch( BranchName.of( gitFlowConfig.getReleasePrefix()
				+ releaseName ) );
		checkNewTag( BranchName.tag( gitFlowConfig.getVersionTagPrefix() + releaseName ) );

		final BranchName developBranch = gitFlowConfig.getDevelopRef();
		final Describable2 remote = resolveRemote( developBranch );

		if ( publish )
		{
			fastForwardIfTracking( developBranch, remote, listener );
		}

		// check that develop is updated at each remote
		checkDivergence( developBranch, false, divergedBranchHandler, listener );

		// create branch and switch to branch
		repository.checkoutBranch( releaseBranch, developBranch, false, listener );
		switchTo( releaseBranch, true, changeListener, listener );

		return releaseBranch;
	}

	/**
	 * Finishes a release-prefixed branch into master and always into develop. It tags, pushes when
	 * acceptMasterFromRemote is set, and deletes local and remote branches according to
	 * publishFinalTagTarget.
	 */
	@Override
	protected void mergeIntoTarget( @NotNull BranchName featureBranch, boolean publishInitial,
			boolean publishInitialTagTarget, @Nullable BranchName tagName, boolean publishFinalTagTarget,
			boolean acceptMasterFromRemote, @Nullable String finishCommitMessage,
			@NotNull DivergedBranchHandler divergedBranchHandler,
			@NotNull TagOverwritePolicy tagOverwritePolicy, @NotNull PathChangeListener changeListener,
			@NotNull CommandListener listener ) throws NorteRexException
	{
		checkReleaseBranch( featureBranch );

		checkCleanWorkingTree();

		switchTo( featureBranch, false, changeListener, listener );

		if ( publishInitialTagTarget && ( tagName == null ) )
		{
			// The default tag name here comes from renamePrefix, while the hotfix finish uses
			// swapPrefix.
			tagName = GitFlowOperations.renamePrefix( featureBranch, gitFlowConfig );
		}

		final BranchName masterBranch = gitFlowConfig.getMasterRef();
		final BranchName developBranch = gitFlowConfig.getDevelopRef();
		final Describable2 remote = resolveRemote( masterBranch, developBranch );

		if ( publishInitial )
		{
			fastForwardIfTracking( featureBranch, remote, listener );
			fastForwardIfTracking( masterBranch, remote, listener );
			fastForwardIfTracking( developBranch, remote, listener );

			pushRemote( remote, listener );
		}

		// Returns null when an existing tag should stay untouched, and throws when the user
		// cancels. Both happen before any merge.
		tagName = resolveTagOverwrite( tagName, tagOverwritePolicy );

		// check that release-branch is updated at each remote
		checkDivergence( featureBranch, false, divergedBranchHandler, listener );

		// check that master is updated at each remote
		checkDivergence( masterBranch, false, divergedBranchHandler, listener );

		// check that develop is updated at each remote
		checkDivergence( developBranch, false, divergedBranchHandler, listener );

		// The merge into master is skipped when the branch is already reachable from master. The
		// tag that follows points at the branch tip or at master, depending on the second option
		// field.
		if ( !checkCanMergeBase( featureBranch, masterBranch ) )
		{
			// merge release-branch into master
			switchTo( masterBranch, false, changeListener, listener );
			repository.finishBranch( featureBranch, true, false, false, finishCommitMessage, listener );
		}

		// update target-tag
		updateLocalRef( tagName, preserveFlagSetting.getValue() ? featureBranch
				: masterBranch, finishCommitMessage, listener );

		// merge release-branch into develop
		switchTo( developBranch, true, changeListener, listener );

		// Develop was checked out just before this check, so any merge lands on develop.
		if ( !checkCanMergeBase( featureBranch, developBranch ) )
		{
			repository.finishBranch( featureBranch, true, false, false, finishCommitMessage, listener );
		}

		// Resolved while the local branch still exists, for the remote delete at the end.
		final BranchName remoteBranch = resolveRemoteBranch( featureBranch );

		if ( publishFinalTagTarget )
		{
			repository.deleteBranch( featureBranch, listener );
		}

		if ( acceptMasterFromRemote )
		{
			pushBranchIfTracked( masterBranch, remote, listener );
			pushBranchIfTracked( developBranch, remote, listener );

			if ( tagName != null )
			{
				pushTag( tagName, remote, listener );
			}
		}

		if ( publishFinalTagTarget && acceptMasterFromRemote )
		{
			deleteRemoteBranch( remoteBranch, listener );
		}
	}

	/**
	 * Creates a branch with the support prefix from master. When publish is set, master is
	 * fast-forwarded before the name check, so a taken name fails only after that update.
	 */
	@Override
	protected BranchName checkoutBranch( @NotNull String branchName, boolean publish,
			@NotNull PathChangeListener changeListener, @NotNull CommandListener listener )
			throws NorteRexException
	{
		checkCleanWorkingTree();

		final BranchName masterBranch = gitFlowConfig.getMasterRef();
		final Describable2 origin = resolveRemote( masterBranch );

		if ( publish )
		{
			fastForwardIfTracking( masterBranch, origin, listener );
		}

		final BranchName newBranch = checkNewBranch( BranchName.of( gitFlowConfig.getSupportPrefix() + branchName ) );
		repository.checkoutBranch( newBranch, masterBranch, false, listener );

		switchTo( newBranch, true, changeListener, listener );

		return newBranch;
	}

	/**
	 * Only local branches are collected, so a name that exists solely on a remote passes the
	 * check.
	 */
	private BranchName checkNewBranch( @NotNull BranchName newBranch ) throws NorteRexException
	{
		final List ref = new ArrayList<>();
		BranchRefs2.collectRefs( null, ref, null, repository.getContext().getRepository() );

		if ( RefTarget.refsOf( ref ).contains( newBranch ) )
		{
			throw new NorteRexException( "Branch '" + newBranch.getTitle() + "' already exists. Pick another name." );
		}

		return newBranch;
	}

	/**
	 * Only refs in the first list slot are collected, which validateRepository leaves null. Those
	 * refs are compared with the tag name.
	 */
	private void checkNewTag( @NotNull BranchName newTag ) throws NorteRexException
	{
		final List ref = new ArrayList<>();
		BranchRefs2.collectRefs( ref, null, null, repository.getContext().getRepository() );

		if ( RefTarget.refsOf( ref ).contains( newTag ) )
		{
			throw new NorteRexException( "Tag '" + newTag.getTitle() + "' already exists. Pick another name." );
		}
	}

	/**
	 * Unstaged changes are reported before staged ones, so when both exist only the working-tree
	 * message appears.
	 */
	private void checkCleanWorkingTree() throws GitFlowException
	{
		if ( !repository.isWorkingTreeClean() )
		{
			throw new GitFlowException( "fatal: Working tree contains unstaged changes. Aborting." );
		}

		if ( !repository.isIndexClean() )
		{
			throw new GitFlowException( "fatal: Index contains uncommited changes. Aborting." );
		}
	}

	/**
	 * Starts CommitReachability2 from base's commit and asks whether it reaches branch's commit.
	 * Callers read true as "nothing left to merge" and skip finishBranch. The local repository
	 * variable hides the field, which still supplies the context.
	 */
	private boolean checkCanMergeBase( BranchName branch, BranchName base )
	{
		final GitRepositoryHandle repository = this.repository.getContext();

		final CommitReachability2 reachability = CommitReachability2.create( repository );
		reachability.addFrom( repository.resolve( base ) );
		reachability.addTo( repository.resolve( branch ) );

		return reachability.reachesTarget( CancelToken.NEVER );
	}

	/**
	 * Does nothing when no remote was resolved. Otherwise it hands the remote to executeOperation
	 * without a progress display.
	 */
	private void pushRemote( @Nullable Describable2 remote, @NotNull CommandListener l ) {
		if ( remote == null )
		{
			return;
		}

		repository.executeOperation( remote, l,
				ProgressMonitor.NO_OP );
	}

	/**
	 * Pushes branch to the remote given as localItem. If the branch has a remote counterpart on
	 * that same remote, the push goes to that counterpart's title. Otherwise it goes to a branch
	 * of the same title there, e.g. local develop is pushed to develop on that remote.
	 */
	private void pushBranchIfTracked( @NotNull BranchName branch,
			@Nullable Describable2 localItem, @NotNull CommandListener l ) throws NorteRexException {
		if ( localItem == null )
		{
			return;
		}

		final BranchName localBranch = resolveRemoteBranch( branch );

		if ( ( localBranch != null ) && NamedItem.sameName( localBranch.remote(), localItem ) )
		{
			final NamedItem target = localBranch.remote();
			final List refSpecs = singletonCommitList( branch, localBranch );
			int i = 0;
			pushRefs( target, refSpecs, false, l );
			return;
		}

		// The fallback target name is built from the remote's description and the branch title,
		// and then only its title is used by singletonCommitList.
		pushRefs( localItem, singletonCommitList( branch, BranchName.remoteBranch( localItem.getDescription(),
				branch.getTitle() ) ), false, l );
	}

	/**
	 * Does nothing for null, e.g. when the finished branch had no remote counterpart.
	 */
	private void deleteRemoteBranch( @Nullable BranchName branch, @NotNull CommandListener l ) throws NorteRexException
	{
		if ( branch == null )
		{
			return;
		}

		// an empty source deletes the branch at the remote
		pushRefs( branch.remote(), Collections.singletonList( CgRefSpec.of( "",
				BranchName.of( branch.getTitle() ).refName(), false ) ), false, l );
	}

	private void pushTag( @NotNull BranchName tagName,
			@Nullable Describable2 localItem, @NotNull CommandListener l ) throws NorteRexException {
		if ( localItem == null )
		{
			return;
		}

		// The tag is pushed under the same ref name on both sides.
		pushRefs( localItem, Collections.singletonList( CgRefSpec.of( tagName.refName(),
				tagName.refName(), false ) ), false, l );
	}

	/**
	 * Returns the tag name unchanged when it is null or not yet a tag. For an existing tag, a
	 * policy answer of true keeps the name, false yields null so no tag is written, and null
	 * throws OperationCancelledException.
	 */
	@Nullable
	private BranchName resolveTagOverwrite( @Nullable BranchName tagName,
			@NotNull TagOverwritePolicy policy ) throws OperationCancelledException
	{
		if ( tagName == null )
		{
			return null;
		}

		// ask before reusing an already existing tag
		if ( BranchRefs2.listTagNames( repository.getContext() ).contains( tagName ) )
		{
			final Boolean shallOverwriteTag = policy.shallOverwriteTag( tagName );

			if ( shallOverwriteTag == null )
			{
				throw new OperationCancelledException();
			}
			else if ( !shallOverwriteTag )
			{
				return null;
			}
		}

		return tagName;
	}

	private void updateLocalRef( @Nullable BranchName name,
			@NotNull Pathed target, @Nullable String commitMessage,
			@NotNull CommandListener l ) throws NorteRexException {
		if ( name == null )
		{
			return;
		}

		// Only the title of the tag name is passed, together with the target and the finish
		// message.
		repository.publishBranch( name.getTitle(), target, true, commitMessage, l );
	}

	private void pushRefs( Describable2 target, List changedRefs,
			boolean publishTags, CommandListener l ) throws NorteRexException {
		// tryExecute returning true is treated as failure and turned into an exception. Every
		// caller in this class passes false for publishTags.
		if ( repository.tryExecute( target, changedRefs, publishTags, l,
				ProgressMonitor.NO_OP ) ) {
			throw new NorteRexException( "Pushing to " + target
					+ " has failed." );
		}
	}

	private void checkHotfixBranch( BranchName branch ) throws GitFlowHintException
	{
		// The check looks only at the title's prefix, e.g. with prefix hotfix/ the title
		// hotfix/1.2.1 passes and release/1.2 fails.
		if ( !branch.getTitle().startsWith( gitFlowConfig.getHotfixPrefix() ) )
		{
			throw new GitFlowHintException( "Branch '" + branch.getTitle() + "' is no hotfix-branch.",
					"You have to be on a hotfix-branch to finish a hotfix." );
		}
	}

	private void checkReleaseBranch( BranchName branch ) throws GitFlowHintException
	{
		// The same prefix test as for hotfixes, using the release prefix.
		if ( !branch.getTitle().startsWith( gitFlowConfig.getReleasePrefix() ) )
		{
			throw new GitFlowHintException( "Branch '" + branch.getTitle() + "' is no release-branch.",
					"You have to be on a release-branch to finish a release." );
		}
	}

	/**
	 * Updates the feature branch with develop. If develop or the feature has a remote counterpart,
	 * that branch is checked out and deleteBranch is called with the counterpart. Then it either
	 * calls mergeBranches or checks out the feature and runs finishBranch with develop.
	 */
	private void finishMerge( @NotNull BranchName finishBranch,
			boolean preferRemoteBranch, @NotNull GitFlowCallbacks actions,
			@NotNull PathChangeListener changeListener, @NotNull CommandListener listener )
			throws NorteRexException
	{
		final BranchName developBranch = gitFlowConfig.getDevelopRef();

		// update local develop-branch from remote branch
		final BranchName newDevelop = resolveRemoteBranch( developBranch );
		if ( newDevelop != null )
		{
			switchTo( developBranch, false, changeListener, listener );

			actions.deleteBranch( newDevelop, listener );
		}

		// update local feature-branch from remote branch
		final BranchName newFinishedFeature = resolveRemoteBranch( finishBranch );
		if ( newFinishedFeature != null )
		{
			switchTo( finishBranch, false, changeListener, listener );

			actions.deleteBranch( newFinishedFeature, listener );
		}

		if ( preferRemoteBranch )
		{
			final ProgressMonitor progressMonitor = ProgressMonitor.NO_OP;
			final CancelToken cancelToken = CancelToken.NEVER;

			actions.mergeBranches( finishBranch, developBranch, listener, progressMonitor, cancelToken );
		}
		else
		{
			switchTo( finishBranch, false, changeListener, listener );

			// With the message option on, the message becomes, e.g., Merged 'develop'. with
			// develop's title. With it off, null is passed.
			actions.finishBranch( developBranch, true, true, false, includeMessageSetting.getValue()
					? "Merged '" + developBranch.getTitle() + "'." : null, listener );
		}
	}

	/**
	 * Shared last step of a feature finish, used both after a fresh merge and when resuming from
	 * the marker.
	 */
	private void finalizeBranch( BranchName currentBranch, boolean publish, boolean preferRemoteBranches,
			@NotNull PathChangeListener changeListener, @NotNull CommandListener l )
			throws NorteRexException
	{
		// check working directory is clean after merge
		checkCleanWorkingTree();

		// HEAD is compared with develop's ref, and a null HEAD counts as not on develop.
		final BranchName checkedOutBranch = repository.getContext().getHeadRef();
		// Leaves a null or non-develop current branch by checking out develop; if currentBranch is
		// itself checked out, develop is also checked out here.
		if ( ( checkedOutBranch == null ) || !checkedOutBranch.equals( gitFlowConfig.getDevelopRef() ) )
		{
			final boolean updateIssueTracker = false;
			final boolean updateWorkingFiles = true;
			final String stashInfo = null;
			repository.finishFeatureBranch( gitFlowConfig.getDevelopRef(), stashInfo, updateIssueTracker,
					updateWorkingFiles, changeListener, l, ProgressMonitor.NO_OP );
		}

		// The remote counterpart is deleted only when both flags are set. The empty source in the
		// ref spec removes it on its remote.
		if ( publish && preferRemoteBranches )
		{
			final BranchName currentBranchUpdated = resolveRemoteBranch( currentBranch );
			if ( currentBranchUpdated != null )
			{
				pushRefs( currentBranchUpdated.remote(), Collections.singletonList( CgRefSpec.of( "",
					BranchName.of( currentBranchUpdated.getTitle() ).refName(), false ) ), false, l );
			}
		}

		// The local feature branch is deleted whenever publish is set, even if no remote
		// counterpart existed.
		if ( publish )
		{
			repository.deleteBranch( currentBranch, l );
		}
	}

	/**
	 * Removes the marker file and then its folder if the folder is empty. listFiles returns null
	 * when the folder does not exist, which also triggers the folder delete.
	 */
	private void deleteMergeBase() throws NorteRexException
	{
		final File file = getMergeBaseFile();

		try
		{
			// lets the compiler accept the catch of the undeclared exception below
			if ( false )
			{
				throw (IOException) null;
			}
			FileUtils2.deleteFile( file );

			// remove empty folder
			final File folder = file.getParentFile();
			final File[] files = folder.listFiles();
			if ( ( files == null ) || ( files.length == 0 ) )
			{
				folder.delete();
			}
		}
		catch ( final IOException e )
		{
			throw new NorteRexException( e );
		}
	}

	/**
	 * Returns null when no marker exists. Otherwise the content is read as UTF-8 and trimmed, so
	 * the written "develop\n" comes back as develop.
	 */
	@Nullable
	private String readMergeBase() throws NorteRexException
	{
		final File file = getMergeBaseFile();
		if ( !file.isFile() )
		{
			return null;
		}

		try ( FileInputStream stream = new FileInputStream( file ) )
		{
			final byte[] bytes = FileUtils2.readAllBytes( stream );
			return new String( bytes, "UTF-8" ).trim();
		}
		catch ( final IOException e )
		{
			throw new NorteRexException( e );
		}
	}

	/**
	 * Creates the marker folder when needed and overwrites any earlier marker with the name plus a
	 * newline.
	 */
	private void writeMergeBase( String base ) throws NorteRexException
	{
		final File file = getMergeBaseFile();
		final File parent = file.getParentFile();
		// If mkdirs fails and the folder still does not exist, the finish stops with this message
		// instead of losing the marker.
		if ( !parent.isDirectory() && !parent.mkdirs() )
		{
			throw new NorteRexException( "Could not create directory '" + parent + "'." );
		}

		try ( FileOutputStream stream = new FileOutputStream( file ) )
		{
			stream.write( ( base + "\n").getBytes( "UTF-8" ) );
		}
		catch ( final IOException e )
		{
			throw new NorteRexException( e );
		}
	}

	private File getMergeBaseFile() {
		// The marker lives in the repository's directory under .gitflow, so readMergeBase,
		// writeMergeBase and deleteMergeBase all work on the same path.
		return new File( repository.getContext().getRepository()
				.getDirectory(), ".gitflow/MERGE_BASE" );
	}

	private void checkFeatureBranch( BranchName branch ) throws GitFlowHintException
	{
		// The prefix test is on the title alone, e.g. with prefix feature/ the title feature/login
		// passes.
		if ( !branch.getTitle().startsWith( gitFlowConfig.getFeaturePrefix() ) )
		{
			throw new GitFlowHintException( "Branch '" + branch.getTitle() + "' is no feature-branch.",
					"You have to be on a feature-branch to finish a feature." );
		}
	}

	/**
	 * Scans remote-tracking branches for ones on the given remote whose title equals the develop
	 * or the master branch name. If there are several matches, the last one wins. A pair is
	 * returned only when both are found, e.g. origin/develop and origin/master.
	 */
	@Nullable
	private static BlockSplit findRemotePair(
			GitFlowConfig config, RemoteRef ref,
			List branches )
	{
		BranchName developBranch = null;
		BranchName masterBranch = null;

		for ( final CommitRefProvider branch : (List<CommitRefProvider>) branches ) {
			final BranchName branchName = branch.getRef();

			final NamedItem remote = branchName.remote();
			// A branch with no remote part cannot be matched to a remote, so it is logged and
			// skipped.
			if ( remote == null )
			{
				LOG.debug( "Remote branch '" + branchName + "' has no remote-part." );
				continue;
			}

			// The remote is matched by comparing its description with the RemoteRef name, and
			// Objects.equals tolerates a null description.
			if ( Objects.equals( remote.getDescription(), ref.getName() ) )
			{
				if ( branchName.getTitle().equals( config.getDevelopBranch() ) )
				{
					developBranch = branchName;
				}
				else if ( branchName.getTitle().equals( config.getMasterBranch() ) )
				{
					masterBranch = branchName;
				}
			}
		}

		return ( ( developBranch != null ) && ( masterBranch != null ) )
				? new BlockSplit( developBranch, masterBranch ) : null;
	}
}
