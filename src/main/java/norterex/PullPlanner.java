/*
 * Plans and runs a pull of the current branch from the branch it tracks. create resolves HEAD's
 * branch, its tracking config and its remote ref, picks a MergeType, and records the HEAD and
 * remote tips at planning time. If any of the three is missing, the refs stay null and run does
 * nothing. run blocks one Git-into-SVN case and stops early when the remote has not moved and the
 * branch is not behind. It then refines the strategy through a fixed chain of checks and hands the
 * result to PullFinisher, which reports output through PullConflictSink.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.miratra.q.core.prop.IntProperty;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullPlanner {
  /**
   * Optional. It only decides how run detects SVN tracking.
   */
  private final Describable2 source;
  final BranchName localRef;
  final BranchName remoteRef;
  /**
   * HEAD at planning time. resolveStrategy compares it with targetTip to decide whether a
   * non-fast-forward remote may be reset to.
   */
  private final TextSource2 previousTip;
  /**
   * Remote tip at planning time. It is package-private so PullFinisher can rebase onto it.
   */
  final TextSource2 targetTip;
  private final MergeType mergeKind;
  private final StashSettingsProvider callback;
  /**
   * A single shared instance, read once for each merge commit that resolveMergeCommits inspects.
   */
  private static final IntProperty MERGE_POLICY_PROP = new MergeCommitPolicyProperty();

  public static PullPlanner create(@Nullable Describable2 source,
                                   @NotNull ClientEnvironment env,
                                   @Nullable Boolean rebase,
                                   @Nullable StashSettingsProvider callback) throws NorteRexException {
    GitRepositoryHandle repo = env.getGitRepo();
    BranchName localRef = repo.getHeadRef();
    if (localRef == null) {
      // With no branch there is nothing to pull. run returns at once for null refs, so the kind
      // passed here is never consulted.
      return new PullPlanner(source, null, null, null, null, MergeType.MERGE_COMMIT, callback);
    }

    RemoteInfo url = RemoteInfo.fromHandle(repo, env.getCredentialsProvider());
    TrackingConfig tref = url.findTrackingTarget(localRef);
    if (tref == null) {
      return new PullPlanner(source, null, null, null, null, MergeType.MERGE_COMMIT, callback);
    }

    BranchName remoteRef = tref.getTargetRef();
    if (remoteRef == null) {
      return new PullPlanner(source, null, null, null, null, MergeType.MERGE_COMMIT, callback);
    }

    NorteRexConfig cfg = NorteRexConfig.open(env.getRepositoryDirectory(), env.getGitCommand().getFs());
    MergeType kind = resolveMode(cfg, tref, localRef, remoteRef, rebase);
    TextSource2 previousTip = repo.resolveHead();
    // Both tips are captured now, so that run can tell whether the remote moved between planning
    // and running.
    TextSource2 targetTip = repo.resolve(remoteRef);
    return new PullPlanner(source, localRef, remoteRef, previousTip, targetTip, kind, callback);
  }

  /**
   * A TrackingEntry always gives REBASE, and the rebase argument is ignored for it. Any other ref
   * is cast to RemoteEntryConfig: a true force flag gives REBASE, false gives MERGE_COMMIT, and
   * null defers to the config. An explicit rebase argument then overrides this: true gives REBASE,
   * and false turns anything except MERGE into MERGE_COMMIT. Example: force null, config REBASE
   * and rebase=false give MERGE_COMMIT; config MERGE with rebase=false stays MERGE.
   */
  public static MergeType resolveMode(@NotNull NorteRexConfig cfg,
                                            @NotNull TrackingConfig ref,
                                            @Nullable BranchName localRef,
                                            @Nullable BranchName remoteRef,
                                            @Nullable Boolean rebase) {
    MergeType mergeKind;
    if (ref instanceof TrackingEntry) {
      return MergeType.REBASE;
    } else {
      Boolean force = ((RemoteEntryConfig) ref).getForce();
      if (Boolean.TRUE.equals(force)) {
        mergeKind = MergeType.REBASE;
      } else if (Boolean.FALSE.equals(force)) {
        mergeKind = MergeType.MERGE_COMMIT;
      } else {
        mergeKind = cfg.resolveRebaseMode(localRef, remoteRef);
      }
    }

    if (rebase != null) {
      if (rebase) {
        mergeKind = MergeType.REBASE;
      } else if (mergeKind != MergeType.MERGE) {
        mergeKind = MergeType.MERGE_COMMIT;
      }
    }
    return mergeKind;
  }

  private PullPlanner(@Nullable Describable2 source,
                      @Nullable BranchName localRef,
                      @Nullable BranchName remoteRef,
                      @Nullable TextSource2 previousTip,
                      @Nullable TextSource2 targetTip,
                      @NotNull MergeType mergeKind,
                      @Nullable StashSettingsProvider callback) {
    this.source = source;
    this.localRef = localRef;
    this.remoteRef = remoteRef;
    this.previousTip = previousTip;
    this.targetTip = targetTip;
    this.mergeKind = mergeKind;
    this.callback = callback;
  }

  public void run(@NotNull ClientEnvironment env,
                  @NotNull OutputLineSink sink,
                  @NotNull DialogParent parent,
                  @NotNull CancelToken cancel) throws NorteRexException {
    // The callback is required only here, and it is asserted before the null-ref early return.
    Assertions.check(callback != null);
    if (localRef == null || remoteRef == null) {
      return;
    }

    GitRepositoryHandle repo = env.getGitRepo();
    RemoteInfo url = RemoteInfo.fromHandle(repo, env.getCredentialsProvider());
    boolean isGitTracking = url.hasLocalBranch(localRef);
    // With a source, SVN tracking means the remote info has a work tree for the source's
    // description. Without one, it means the SVN repository has remotes.
    boolean isSvnTracking = source != null ? url.findWorkTree(source.getDescription()) != null : env.getSvnRepository().hasRemotes();
    boolean isGitRemote = url.hasLocalBranch(remoteRef);

    // Throws before any command runs when both refs are local branches and SVN tracking was not
    // detected.
    if (isGitTracking && !isSvnTracking && isGitRemote) {
      throw new NorteRexException("Can't pull a Git remote into an SVN tracking branch.", "" +
              "You are trying to pull from a Git remote into your local SVN tracking branch. " +
              "This operation is dangerous as it may rebase already pushed commits (known in " +
              "the SVN repository) onto not yet pushed commits. In this case, your local branch diverges " +
              "from the corresponding branch in the SVN repository and when finally trying to push your " +
              "local branch, you would overwrite the SVN branch." +
              "\n\n" +
              "Instead, you should now just fetch from your Git remote and carefully integrate commits " +
              "into your local SVN branch. This can be done by cherry-picking from within the Log, e.g.");
    }

    // The remote ref is resolved again. If it still equals targetTip and the tracking state
    // reports zero commits behind, the pull ends without running anything. A null state does not
    // stop the pull.
    TextSource2 updatedTip = repo.resolve(remoteRef);
    if (Objects.equals(targetTip, updatedTip)) {
      BranchTrackingState state = BranchTrackingState.forBranch(localRef, env, true, false, cancel);
      if (state != null && state.getBehindCount() == 0) {
        return;
      }
    }

    // The order matters. toStrategy maps the MergeType. resolveStrategy may turn a merge into
    // RESET or fail. resolveRebaseTarget may turn REBASE into RESET. resolveMergeCommits may turn
    // REBASE into MERGE_COMMIT. Each step acts only on certain inputs, so a RESET from an earlier
    // step passes through the later steps unchanged.
    PullStrategy strategy = toStrategy(mergeKind);
    strategy = resolveStrategy(env, strategy, cancel);
    strategy = resolveRebaseTarget(remoteRef, strategy, env, cancel);
    strategy = resolveMergeCommits(targetTip, strategy, env, cancel, parent);

    CommandListener listener = new PullConflictSink(this, sink.getOutputMode(), null, strategy);
    // The title is "Rebase" only for REBASE; RESET and both merges are titled "Merge".
    new PullFinisher(
            this,
            strategy == PullStrategy.REBASE ? "Rebase" : "Merge",
            env, listener, false, true, ProgressMonitor.NO_OP, Assertions.checkNotNull(callback), parent, strategy
    ).execute();
  }

  /**
   * Applies only to merges. It walks from the current remote tip toward targetTip. If targetTip is
   * reached, the merge stands. If it is not reached and HEAD sat at targetTip when the plan was
   * made, the strategy becomes RESET. Otherwise it throws. Example: planned remote X with HEAD at
   * X, then the remote becomes Y, which does not lead back to X: RESET to Y. If HEAD had moved
   * past X, the pull fails.
   */
  private PullStrategy resolveStrategy(ClientEnvironment env, PullStrategy strategy, CancelToken cancel) throws NorteRexException {
    if (remoteRef == null) {
      return strategy;
    } else {
      if (strategy != PullStrategy.MERGE_ONLY && strategy != PullStrategy.MERGE_COMMIT) {
        return strategy;
      } else {
        GitRepositoryHandle repo = env.getGitRepo();
        TextSource2 headOid = repo.resolve(remoteRef);
        if (headOid == null) {
          return strategy;
        } else {
          CommitReachability2 cr = CommitReachability2.create(env.getGitRepo());
          cr.addFrom(headOid);
          if (targetTip == null) {
            return strategy;
          } else {
            cr.addTo(targetTip);
            if (cr.reachesTarget(cancel)) {
              return strategy;
            } else if (Objects.equals(previousTip, targetTip)) {
              return PullStrategy.RESET;
            } else {
              throw new NorteRexException("Tracked branch update was not fast-forward, stopping now.", "" +
                      "The tracked branch has been changed in an unusual way, hence no merge will be " +
                      "performed now.\n" +
                      "\n" +
                      "Note: usually this situation occurs when someone else has force-pushed the tracked " +
                      "branch. You should open the Log and check the branch changes, then decided whether " +
                      "you want to rebase certain commits of your local branch to the changed tracked branch.");
            }
          }
        }
      }
    }
  }

  /**
   * Applies only to REBASE. It walks from the remote tip toward the current HEAD. When HEAD is
   * reached, there is nothing of HEAD's own to replay, so the branch is reset to the remote tip
   * instead.
   */
  private static PullStrategy resolveRebaseTarget(BranchName branch, PullStrategy strategy, ClientEnvironment env, CancelToken cancel) throws NorteRexException {
    if (strategy != PullStrategy.REBASE) {
      return strategy;
    } else if (branch == null) {
      return strategy;
    } else {
      GitRepositoryHandle repo = env.getGitRepo();
      TextSource2 headOid = repo.resolve(branch);
      if (headOid == null) {
        return strategy;
      } else {
        CommitReachability2 counter = CommitReachability2.create(repo);
        counter.addFrom(headOid);
        TextSource2 oid = repo.requireHead();
        counter.addTo(oid);
        return counter.reachesTarget(cancel) ? PullStrategy.RESET : strategy;
      }
    }
  }

  /**
   * Applies only to REBASE. It collects commits walking from HEAD toward remoteTip, or all of
   * HEAD's history when remoteTip is null. The first commit with more than one parent decides the
   * result: property 1 gives MERGE_COMMIT, property 2 gives REBASE, and any other value shows the
   * dialog. In the dialog, option 8 gives MERGE_COMMIT, option 4 gives REBASE, and anything else
   * throws OperationCancelledException. With no merge commit, REBASE is kept.
   */
  private static PullStrategy resolveMergeCommits(TextSource2 remoteTip, PullStrategy strategy, ClientEnvironment env, CancelToken cancel, DialogParent parent) throws OperationCancelledException {
    if (strategy != PullStrategy.REBASE) {
      return strategy;
    } else {
      GitRepositoryHandle repo = env.getGitRepo();
      CommitReachability2 cr = CommitReachability2.create(repo);
      cr.addFrom(repo.requireHead());
      if (remoteTip != null) {
        cr.addTo(remoteTip);
      }

      List<TextSource2> commits = new ArrayList<>();
      cr.collectCommitsAll(commits, null, null, cancel);
      for (TextSource2 commit : commits) {
        GitCommitInfo cmt = repo.getCommitInfo(commit);
        // remoteTip itself is skipped, even if it is a merge commit, because it is not one of the
        // changes to rebase.
        if (commit.equals(remoteTip) || cmt.getParents().size() <= 1) {
          continue;
        }

        // property values: 0 asks, 1 merges, 2 rebases
        int mergeProp = MERGE_POLICY_PROP.getValue();
        if (mergeProp == 1) {
          return PullStrategy.MERGE_COMMIT;
        }

        if (mergeProp == 2) {
          return PullStrategy.REBASE;
        }

        int choice = new MergeOrRebaseQuestion(commit, parent).getOption();
        if (choice == 8) {
          return PullStrategy.MERGE_COMMIT;
        }

        if (choice == 4) {
          return PullStrategy.REBASE;
        }

        throw new OperationCancelledException();
      }

      return strategy;
    }
  }

  /**
   * MERGE maps to MERGE_ONLY. Any MergeType not handled here, including null, throws
   * RegistrationException.
   */
  private static PullStrategy toStrategy(MergeType mergeKind) {
    if (mergeKind == MergeType.MERGE_COMMIT) {
      return PullStrategy.MERGE_COMMIT;
    }
    if (mergeKind == MergeType.MERGE) {
      return PullStrategy.MERGE_ONLY;
    }
    if (mergeKind == MergeType.REBASE) {
      return PullStrategy.REBASE;
    }
    throw new RegistrationException();
  }
}
