/*
 * Value object for one checkout, holding a target, an optional branch and two flags, together with
 * the static entry points that produce it. checkoutAny picks a branch or a commit checkout from a
 * commit's refs. checkoutBranch and checkoutCommit set a queue runner that gathers ref data inside
 * a ClientEnvironment, closes it, and returns a callback that shows CheckoutDialog with those
 * data. The dialog's result job hands a CheckoutSelection to the consumer, and checkoutAction
 * builds a consumer that queues a CheckoutOperation for each selection it receives.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CheckoutSelection {
    /**
     * The only required field; the other fields may be null or false.
     */
    private final Pathed target;
    private final BranchName branch;
    private final boolean createLocal;
    private final boolean trackRemote;

    public static void checkoutAny(final ItemDetails itemDetails, final GitRepoSnapshot repository, final TaskQueue queue,
                                   @NotNull final ObjectConsumer positionConsumer) {
        if (positionConsumer == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        List<BranchName> localBranches = new ArrayList<>();
        List<BranchName> remoteBranches = new ArrayList<>();
        // Splits the commit's refs by the checks below; a ref equal to repository.getLink() is
        // skipped in the second group.
        for (BranchListItem branchInfo : itemDetails.getRefs()) {
            BranchName branch = branchInfo.getBranch();
            if (branch.isRemoteTracking(false)) {
                localBranches.add(branch);
            } else if (branch.isBranch() && !Objects.equals(repository.getLink(), branch)) {
                remoteBranches.add(branch);
            }
        }
        // A branch checkout happens only when exactly one ref passes isRemoteTracking(false) and
        // no other branch ref exists; two such refs, or one plus any other branch ref, lead to a
        // commit checkout.
        if (localBranches.size() == 1 && remoteBranches.isEmpty()) {
            checkoutBranch(localBranches.get(0), repository, queue, positionConsumer);
        } else {
            checkoutCommit(itemDetails.getCommit(), repository, queue, positionConsumer);
        }
    }

    /**
     * Arguments are checked once when the consumer is built; after that, each value it receives
     * must be a CheckoutSelection and is queued as a CheckoutOperation on a task titled "Check
     * Out".
     */
    public static ObjectConsumer checkoutAction(@NotNull final RepositoryRoot repository, final TaskQueue queue,
                                                  @NotNull final StashSettingsProvider settings,
                                                  @NotNull final BranchCallback branchCallback,
                                                  final SuppressionStore shell, @NotNull final DialogParent parent) {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (settings == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (branchCallback == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        }
        return value -> {
            CheckoutSelection selection = (CheckoutSelection) value;
            if (repository == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
            }
            if (settings == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
            }
            if (branchCallback == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
            }
            if (parent == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
            }
            queue.execute(new CheckoutOperation(repository, selection, settings, branchCallback, parent),
                    CheckoutOperation.createTask("Check Out", shell));
        };
    }

    /**
     * Only the target is required; the branch may be null and both flags are passed through
     * unchanged.
     */
    public static CheckoutSelection of(@NotNull Pathed target, @Nullable BranchName branch,
                                        boolean createLocal, boolean trackRemote) {
        if (target == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        return new CheckoutSelection(target, branch, createLocal, trackRemote);
    }

    private CheckoutSelection(@NotNull Pathed target, @Nullable BranchName branch, boolean createLocal,
                              boolean trackRemote) {
        if (target == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.target = target;
            this.branch = branch;
            this.createLocal = createLocal;
            this.trackRemote = trackRemote;
        }
    }

    public @NotNull Pathed getTarget() {
        Pathed target = this.target;
        if (target == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return target;
        }
    }

    public @Nullable BranchName getBranch() {
        return this.branch;
    }

    public boolean isCreateLocal() {
        return this.createLocal;
    }

    public boolean isTrackRemote() {
        return this.trackRemote;
    }

    public static void checkoutBranch(final BranchName branch, final RepositoryRoot repository,
             final TaskQueue queue, @NotNull final ObjectConsumer consumer) {
        if (consumer == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        // Precondition: the branch must pass isRemoteTracking(true), otherwise the assertion fails
        // before anything is queued.
        Assertions.check(branch.isRemoteTracking(true));
        queue.setRunner((envFactory, monitor, cancelToken, parent) -> {
            ClientEnvironmentFactory factory = (ClientEnvironmentFactory) envFactory;
            if (consumer == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
            } else {
                Set localBranches = new HashSet<>();
                Set divergedBranches = new HashSet<>();
                Set behindBranches = new HashSet<>();
                // Starts true and is cleared as soon as any local branch is configured to track
                // this branch; its final value becomes the initial state of the track checkbox.
                CancelCallback cancel = new CancelCallback(true);
                ClientEnvironment env = factory.createClientEnvironment(repository);
                Throwable failure = null;

                RefRepository refs;
                try {
                    GitRepositoryHandle repo = env.getGitRepo();
                    // When the target does not resolve, no candidates are collected, but the name
                    // data are still built and the dialog still opens.
                    TextSource2 targetCommit = repo.resolve(branch);
                    if (targetCommit != null) {
                        BranchName currentBranch = repo.getHeadRef();
                        RemoteInfo remotes = RemoteInfo.fromHandle(repo, env.getCredentialsProvider());

                        // Goes through the tracking configuration of both the remotes and the work
                        // trees, and keeps only the entries whose target ref is this branch.
                        for (Object entry : CollectionUtils.union(new Collection[]{remotes.getRemotes(), remotes.getWorkTrees()})) {
                            for (TrackingConfig ref : (List<TrackingConfig>) remotes.relatedBranches((RemoteEntry2) entry)) {
                                if (Objects.equals(ref.getTargetRef(), branch)) {
                                    // Cleared before the HEAD test, so a current branch that
                                    // tracks the target also turns off the tracking default.
                                    cancel.set(false);
                                    BranchName other = ref.getRef();
                                    // The current HEAD branch is never offered as a candidate.
                                    if (!Objects.equals(currentBranch, other)) {
                                        localBranches.add(other);
                                        TextSource2 otherCommit = repo.resolve(other);
                                        // When the first reachability test is true, or the commit
                                        // does not resolve, the branch is in neither set;
                                        // otherwise the reverse test sends it to behindBranches,
                                        // and failing that to divergedBranches.
                                        if (otherCommit != null && !CommitReachability2.isAncestorById(otherCommit, targetCommit, repo, cancelToken)) {
                                            if (CommitReachability2.isAncestorById(targetCommit, otherCommit, repo, cancelToken)) {
                                                behindBranches.add(other);
                                            } else {
                                                divergedBranches.add(other);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Built while the repository handle is still open, before the environment is
                    // closed.
                    refs = TagUtils.ofRepository(repo);
                } catch (Throwable caught) {
                    failure = caught;
                    throw caught;
                } finally {
                    if (env != null) {
                        // On failure, an error from close is attached as suppressed so it does not
                        // hide the original exception; on success, a close error propagates.
                        if (failure != null) {
                            try {
                                env.close();
                            } catch (Throwable closeFailure) {
                                failure.addSuppressed(closeFailure);
                            }
                        } else {
                            env.close();
                        }
                    }
                }
                // The dialog is built later, with the parent the queue supplies, from data
                // gathered and finished above.
                return resultParent -> {
                    if (consumer == null) {
                        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
                    } else {
                        CheckoutDialog dialog = new CheckoutDialog(branch, cancel.get(), localBranches, divergedBranches, behindBranches, refs, resultParent);
                        dialog.show(new CheckoutResultJob(dialog, consumer));
                    }
                };
            }
        });
    }

    public static void checkoutCommit(final TextSource2 commit, final RepositoryRoot repository,
                                      final TaskQueue queue, @NotNull final ObjectConsumer consumer) {
        if (consumer == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        queue.setRunner((envFactory, monitor, cancelToken, parent) -> {
            ClientEnvironmentFactory factory = (ClientEnvironmentFactory) envFactory;
            if (consumer == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
            } else {
                Set localBranches = new HashSet<>();
                ClientEnvironment env = factory.createClientEnvironment(repository);
                Throwable failure = null;

                RefRepository refs;
                try {
                    GitRepositoryHandle repo = env.getGitRepo();
                    List<RefTarget> targets = new ArrayList<>();
                    BranchName currentBranch = repo.getHeadRef();
                    // The same list is passed for all three ref groups, so every collected ref
                    // ends up in one list.
                    BranchRefs2.collectRefs(targets, targets, targets, repo.getRepository());

                    for (RefTarget ref : targets) {
                        BranchName candidate = ref.getRef();
                        // Offers only branches that point exactly at the commit, leaving out the
                        // current HEAD branch.
                        if (candidate.isBranch() && Objects.equals(commit, ref.getCommitId()) && !Objects.equals(candidate, currentBranch)) {
                            localBranches.add(candidate);
                        }
                    }

                    // Name suggestions and the existing-name check use all collected refs and the
                    // current branch.
                    refs = TagUtils.of(RefTarget.refsOf(targets), currentBranch);
                } catch (Throwable caught) {
                    failure = caught;
                    throw caught;
                } finally {
                    if (env != null) {
                        if (failure != null) {
                            try {
                                env.close();
                            } catch (Throwable closeFailure) {
                                failure.addSuppressed(closeFailure);
                            }
                        } else {
                            env.close();
                        }
                    }
                }

                return resultParent -> {
                    if (consumer == null) {
                        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
                    } else {
                        // No remote branch and empty diverged and behind sets, which satisfies the
                        // constructor's assertion for commit mode.
                        CheckoutDialog dialog = new CheckoutDialog(null, localBranches.isEmpty(), localBranches, Collections.emptySet(), Collections.emptySet(), refs, resultParent);
                        dialog.show(new CheckoutCommitResultJob(dialog, consumer, commit));
                    }
                };
            }
        });
    }
}
