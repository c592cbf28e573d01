/*
 * Brings an anchor's source and target commits into the local repository and records a merge of
 * them under a ref built from the anchor. fetchAndMerge fetches each commit only when the
 * repository lacks it, merges target with source in memory, writes a two-parent commit and moves
 * that ref to it. It returns the source commit in every non-throwing case. The task instance keeps
 * the anchor and its labels, runs fetchAndMerge for a repository, then reports the repository root
 * as changed and hands the repository identity and the remote's provider to an event receiver.
 * findRemoteEntry maps a hosting URL onto a configured remote of the same host.
 */
package norterex;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.merge.StrategyResolve;
import org.eclipse.jgit.merge.ThreeWayMerger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitMergeTask extends AbstractMultiRepositoryTask {
    /**
     * Offered only for an active item whose anchor remote has a URL; findRemoteEntry later
     * requires that URL through checkNotNull.
     */
    public static boolean isAvailable(PrItem prItem) {
        return prItem.isActive() && prItem.getAnchor().getRemote().getUrl() != null;
    }

    /**
     * Returns the source commit, not the merge commit, both after a successful merge and on a
     * conflict. A missing remote match, a missing fetch ref or a commit still absent after
     * fetching throws NorteRexException. An IOException from the merger is logged and rethrown
     * without being declared, through SneakyThrows.
     */
    @NotNull
    @SneakyThrows
    public static TextSource2 fetchAndMerge(@NotNull CommitAnchor branchTip,
                                            @NotNull ClientEnvironment environment,
                                            @NotNull OutputLineSink commandListener,
                                            @NotNull LabelSet operationLabel,
                                            @NotNull ProgressMonitor monitor) {
        if (branchTip == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        if (environment == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        if (commandListener == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        if (operationLabel == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 3));
        if (monitor == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 4));
        // The sink's output mode is what the fetcher and the ref update receive as their listener.
        CommandListener commandListener3 = commandListener.getOutputMode();
        GitRepositoryHandle repo = environment.getGitRepo();
        RemoteInfo remoteInfo = RemoteInfo.fromHandle(repo, environment.getCredentialsProvider());
        // Both fetches write into this one ref, and it is finally moved to the merge commit, so
        // after a successful merge it holds that commit.
        BranchName targetRef = PullRequestRef.buildRef(branchTip);

        // Fetch
        ActivityKind source = branchTip.getRemote();
        // The source commit id comes from the remote's matcher; commitHash keeps it because
        // commit1 is reused for the target below.
        TextSource2 commit1 = branchTip.getRemote().getMatcher().createClient();
        TextSource2 commitHash = commit1;
        // A commit already present locally needs no fetch at all.
        if (!repo.hasCommit(commit1)) {
            // The remote is matched by host and path, not by name; no match means the source
            // cannot be fetched.
            NamedItem remoteEntry = findRemoteEntry(source, remoteInfo);
            if (remoteEntry == null) {
                throw new NorteRexException("Could not determine remote entry for " + operationLabel.getSecond() + " anchor " + branchTip.getCommitRef() + " from " + branchTip.getAge() + ".");
            }
            BranchName fetchRef = source.getFetchRef();
            if (fetchRef == null) {
                throw new NorteRexException("No fetch-ref for " + operationLabel.getSecond() + " anchor " + source + "");
            }

            // Maps the source's own fetch ref onto the local targetRef.
            CgRefSpec refSpec = CgRefSpec.of(fetchRef.refName(), targetRef.refName(), false);
            environment.getRemoteFetcher().fetch(remoteEntry, Collections.singletonList(refSpec), false, false, false, 0, commandListener3, monitor);

            // The fetched ref may point at a different commit, so presence of the expected one is
            // checked again.
            if (!repo.hasCommit(commit1)) {
                throw new NorteRexException("Source commit '" + ShortSha.shortenSource(commit1) + "' could not be fetched.");
            }
        }

        PullRequestBase target = branchTip.getCommitRef();
        TextSource2 targetHash = target.getClientSource().createClient();
        // commit1 now names the target, so the error message below reports the target hash.
        commit1 = targetHash;
        if (!repo.hasCommit(commit1)) {
            NamedItem remoteEntry = findRemoteEntry(target, remoteInfo);
            if (remoteEntry == null) {
                throw new NorteRexException("Could not determine remote entry for " + operationLabel.getSecond() + " anchor " + branchTip.getCommitRef() + " from " + branchTip.getAge() + ".");
            }
            BranchName fetchRef = target.getFetchRef();
            if (fetchRef == null) {
                throw new NorteRexException("No fetch-ref for " + operationLabel.getSecond() + " anchor " + target + "");
            }

            CgRefSpec refSpec = CgRefSpec.of(fetchRef.refName(), targetRef.refName(), false);
            // Same refspec shape as for the source and into the same targetRef; this call differs
            // from the source fetch only in its fifth argument being true.
            environment.getRemoteFetcher().fetch(remoteEntry, Collections.singletonList(refSpec), false, false, true, 0, commandListener3, monitor);

            if (!repo.hasCommit(commit1)) {
                throw new NorteRexException("Target commit '" + ShortSha.shortenSource(commit1) + "' could not be fetched.");
            }
        }

        // Merge
        ObjectId treeId = null;
        try {
            // The second argument of newMerger makes the merger work in memory, leaving the index
            // and working tree untouched; it yields only a tree id.
            ThreeWayMerger merger = new StrategyResolve().newMerger(repo.getRepository(), true);
            // The merge order is target first, then source; an IOException stops the task. A
            // conflict writes no merge commit, and the source commit is still returned, so a local
            // merge can bring up the conflicts.
            if (merger.merge(new AnyObjectId[]{ObjectIds.toObjectId(targetHash), ObjectIds.toObjectId(commitHash)})) {
                // Only the tree is produced here; the commit is written separately below with
                // explicit parents.
                treeId = merger.getResultTreeId();
            } else {
                Log.warn("Merging " + targetHash + " with " + commitHash + " was not successful.");
                return commitHash;
            }
        } catch (IOException e) {
            Log.error(e.getMessage());
            throw e;
        }

        TextSource2 treeId1 = ObjectIds.wrapId(treeId);
        GitCommitInfo commitInfo = repo.getCommitInfo(commitHash);
        // Author and committer of the merge commit are copied from the source commit, not from the
        // local user.
        PersonInfo author = commitInfo.getAuthor();
        PersonInfo committer = commitInfo.getCommitter();
        // Parents are target then source, and the message is the third label, " #", the anchor age
        // and its description; e.g. label "PR", age 42 and description "Fix" give "PR #42: Fix".
        TextSource2 commit = GitRepositoryHandle.createCommit(treeId1, Arrays.asList(targetHash, commitHash), author, committer, operationLabel.getThird() + " #" + branchTip.getAge() + ": " + branchTip.getDescription(), repo);
        // The ref update comes last, so a failure earlier leaves targetRef wherever the fetches
        // put it.
        environment.getRefUpdateCommand().update(targetRef, commit, null, commandListener3);

        // The merge commit is reachable only through targetRef; callers get the source commit
        // captured before the target fetch.
        if (commitHash == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
        return commitHash;
    }

    /**
     * The anchor whose source and target are fetched and merged; anchorKind supplies the labels
     * used in error messages and in the merge commit text.
     */
    private final CommitAnchor anchor;
    private final LabelSet anchorKind;

    public CommitMergeTask(@NotNull GitRepoSnapshot scope, @NotNull CommitAnchor anchor, @NotNull ChangeListener8 repoChangeListener, @NotNull LabelSet anchorKind, @NotNull DialogParent dialogParent) {
        // The super call needs the provider of the anchor's commit ref, and Java requires it
        // first, so it runs before the parameter checks.
        super(scope, anchor.getCommitRef().getProvider(), repoChangeListener, dialogParent);
        if (scope == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        if (anchor == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        if (repoChangeListener == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        if (anchorKind == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 3));
        if (dialogParent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 4));
        this.anchor = anchor;
        this.anchorKind = anchorKind;
    }

    /**
     * The refresh and event steps after fetchAndMerge run only if it returns; any exception from
     * it skips them. The commit it returns is not used here.
     */
    @Override
    protected void runForRepository(@NotNull GitRepoSnapshot repository,
                                    @NotNull RepositoryIdentity identity,
                                    @NotNull ClientEnvironment environment,
                                    @NotNull OutputLineSink commandListener2,
                                    @NotNull PathChangeListener projectModel,
                                    @NotNull ObjectConsumer remoteEventReceiver,
                                    @NotNull ProgressMonitor progress,
                                    @NotNull CancelToken cancellationToken,
                                    @NotNull DialogParent dialogParent) {
        if (repository == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        if (identity == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        if (environment == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        if (commandListener2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 3));
        if (projectModel == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 4));
        if (remoteEventReceiver == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 5));
        if (progress == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 6));
        if (cancellationToken == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 7));
        if (dialogParent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 8));
        fetchAndMerge(this.anchor, environment, commandListener2, this.anchorKind, progress);

        // Reports the change at the repository root, as the fetches and the ref update are not
        // tied to any file path.
        projectModel.notifyChanged(new RepoPath(repository, UnixPath.ROOT), DepthLevel.EMPTY, true);

        // The receiver gets first the repository identity, then the provider of the anchor's
        // remote.
        remoteEventReceiver.consume(identity);
        remoteEventReceiver.consume(this.anchor.getRemote().getProvider());
    }

    @Nullable
    private static NamedItem findRemoteEntry(@NotNull RepositoryHostingInfo source, @NotNull RemoteInfo remoteInfo) {
        if (source == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        if (remoteInfo == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        for (RemoteRef remote : remoteInfo.getRemotes()) {
            RemoteLocation sourceOld = remote.getUrl();
            RemoteLocation sourceNew = Assertions.checkNotNull(source.getUrl());
            if (BitbucketConfigBase.isSameHost(sourceOld, sourceNew, true)) {
                UnixPath repoOld = sourceOld.getLocalPath();
                UnixPath repoNew = sourceNew.getLocalPath();
                if (repoOld != null && !repoOld.isRoot() && repoNew != null && !repoNew.isRoot()) {
                    UnixPath userOld = repoOld.requireParent();
                    UnixPath userNew = repoNew.requireParent();
                    // Each path needs a parent segment above the repository name; otherwise the
                    // remote is skipped and the loop tries the next one.
                    if (userOld.isRoot() || userNew.isRoot()) {
                        Log.warn("Invalid provider path at " + sourceOld + "," + sourceNew);
                    } else {
                        UnixPath provide = UnixPath.join(userOld.requireParent(), repoNew.requireRelativeTo(userNew.requireParent()));
                        return new NamedItem(RemoteLocation.of(sourceOld.getScheme(), sourceOld.getUser(), sourceOld.getHost(false), provide.getPath()).toString());
                    }
                } else {
                    Log.warn("Invalid provider path at " + sourceOld + "," + sourceNew);
                }
            }
        }
        // Also reached when every same-host remote had an unusable path.
        return null;
    }

}
