/*
 * Auto-stash operation that carries out the strategy PullPlanner chose, using the planner's local
 * and remote refs. It resolves the remote ref again first. If the ref no longer resolves, it only
 * logs that the branch was deleted and which step cannot run. RESET checks out the remote tip,
 * moves the local branch there and points HEAD back at the branch. REBASE runs either a range
 * rebase or RebaseSupport followed by a pull-request update. The two merge strategies call the
 * merge command and then apply CommitMessageFormatter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PullFinisher extends AutoStashOperation {
  final PullStrategy strategy;
  final PullPlanner owner;

  PullFinisher(PullPlanner owner, String title, ClientEnvironment env, CommandListener listener, boolean classicCommit, boolean submodulePrompt, ProgressMonitor progressMonitor, StashSettingsProvider callback, DialogParent parent, PullStrategy strategy) {
    super(title, env, listener, classicCommit, submodulePrompt, progressMonitor, callback, parent);
    this.owner = owner;
    this.strategy = strategy;
  }

  @Override
  protected void performOperation(boolean isAtomic, @NotNull ClientEnvironment env, CommandListener listener, ProgressMonitor monitor) throws NorteRexException {
    TextSource2 oid = env.getGitRepo().resolve(owner.remoteRef);
    if (oid == null) {
      listener.logInfo("The current branch was tracking the remote branch '" + owner.remoteRef.getTitle() + "' which had been deleted during the pull.");
      // RESET gets no extra message here, only the deletion notice above.
      if (strategy != PullStrategy.MERGE_COMMIT && strategy != PullStrategy.MERGE_ONLY) {
        if (strategy == PullStrategy.REBASE) {
          listener.logInfo("Can't perform the rebase.");
        }
      } else {
        listener.logInfo("Can't perform the merge.");
      }
    } else {
      if (strategy == PullStrategy.RESET) {
        // The order matters. HEAD is checked out at the remote oid, the local ref is then set to
        // that oid, and only then is HEAD made symbolic to the local ref. HEAD ends on the branch
        // at the remote tip.
        env.getGitCheckoutCommand().checkout(new LabeledValue(oid), null, false, true, false, listener, monitor);
        env.getRefUpdateCommand().update(owner.localRef, oid, null, listener);
        env.getRefUpdateCommand().updateSymbolic(BranchName.head, owner.localRef, null, listener);
      } else if (strategy == PullStrategy.REBASE) {
        // "replaceCommit" wins when set. "replace-commit" only supplies the default, which is
        // false when neither is set.
        boolean replaceCommit = SystemProps.getBooleanProperty("replaceCommit", SystemProps.getBooleanProperty("replace-commit", false));
        if (replaceCommit && env.getSvnRepository().hasRemotes()) {
          env.getGitRebaseCommand().rebaseRange(owner.localRef, owner.remoteRef, listener);
        } else {
          // This path rebases onto owner.targetTip, the remote tip captured at planning time, not
          // onto the oid resolved above.
          RebaseSupport.rebase(owner.localRef, owner.targetTip, owner.remoteRef, true, listener, env, monitor, CancelToken.NEVER);
          (new PullRequestService(env)).updatePullRequests();
        }
      } else if (strategy == PullStrategy.MERGE_ONLY || strategy == PullStrategy.MERGE_COMMIT) {
        // The second argument is true only for MERGE_COMMIT, which is what separates it from
        // MERGE_ONLY.
        env.getGitMergeCommand().merge(owner.remoteRef, strategy == PullStrategy.MERGE_COMMIT, true, true, false, null, listener);
        CommitMessageFormatter.applyTo(env.getGitRepo());
      } else {
        // All four PullStrategy values are handled above, so only a null strategy reaches this
        // throw.
        throw new RegistrationException();
      }

    }
  }
}
