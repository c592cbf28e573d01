/*
 * Commits one repository per executeInEnvironment call. It first adds any included paths that
 * belong to that repository, then commits with the formatted message, cleans up the formatter and,
 * if one is given, runs a post-commit action. The change notification sits in a finally block, so
 * listeners hear about the repository even when a step throws.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitSubmitTask extends MultiRepositoryOperation {
  private final CommitMessageFormatter commitOptions;
  private final boolean enforceSimple;
  private final Collection pathsToInclude;
  private final boolean amend;
  private final boolean signOff;
  private final boolean noVerify;
  private final PostCommitAction postCommitAction;

  public static CommitSubmitTask createForPath(RepositoryRoot repository, CommitMessageFormatter commitOptions, Collection pathsToInclude, boolean signOff, boolean amend, boolean noVerify, boolean skipHooks, @Nullable PostCommitAction postCommitAction) {
    return new CommitSubmitTask(Collections.singleton(repository), commitOptions, pathsToInclude, signOff, amend, noVerify, skipHooks, postCommitAction);
  }

  public static CommitSubmitTask createForPaths(Set repositories, CommitMessageFormatter commitOptions, boolean signOff, boolean noVerify, boolean skipHooks, @Nullable PostCommitAction postCommitAction) {
    return new CommitSubmitTask(repositories, commitOptions, Collections.emptyList(), signOff, false, noVerify, skipHooks, postCommitAction);
  }

  private CommitSubmitTask(Set repositories, CommitMessageFormatter commitOptions, Collection pathsToInclude, boolean signOff, boolean amend, boolean noVerify, boolean skipHooks, @Nullable PostCommitAction postCommitAction) {
    super(repositories, false);

    this.commitOptions = commitOptions;
    this.pathsToInclude = pathsToInclude;
    this.amend = signOff;
    this.enforceSimple = amend;
    this.signOff = noVerify;
    this.noVerify = skipHooks;
    this.postCommitAction = postCommitAction;
  }

  @Nullable
  @Override
  protected EdtResult executeInEnvironment(@NotNull Changeset event, @NotNull ClientEnvironment env, @NotNull OutputLineSink context, @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancel) throws NorteRexException {
    Log.debug("Commit " + event + " (amend=" + this.amend + ";sign-off=" + this.signOff + ";no-verify=" + this.noVerify + ";pathsToInclude=" + this.pathsToInclude + ")");

    // Progress ranges are part 0 of 1 for the commit alone, or parts 0 and 1 of 2 when a
    // post-commit action follows. The add step reports to a no-op monitor and gets no share.
    int part = 0;
    int parts = 1;
    if (this.postCommitAction != null) {
      parts++;
    }

    // only the included paths that belong to this repository
    List paths = new ArrayList<>();
    Iterator iterator = this.pathsToInclude.iterator();

    Changeset other;
    while (iterator.hasNext()) {
      other = (Changeset) iterator.next();
      // This is a reference comparison: an included entry is kept only when its root is the same
      // object as this repository's root.
      if (event.getRoot() == other.getRoot()) {
        paths.add(other.getRepoPath());
      }
    }

    try {
      CommandListener output = context.getOutputMode();
      // When no included path belongs to this repository, add is skipped and only the commit runs.
      if (paths.size() > 0) {
        env.getGitAddCommand().add(paths, true, true, output, ProgressMonitor.NO_OP);
      }

      env.getGitCommitCommand().commit(this.commitOptions.format(env, this.amend), this.amend, this.enforceSimple, false, this.signOff, this.noVerify, null, output, RangedProgressMonitor.subRangeStarted(monitor, part, parts));
      // cleanUp runs only after commit returns normally. If commit throws, the exception
      // propagates and cleanUp is skipped.
      this.commitOptions.cleanUp(env);
      part++;
      if (this.postCommitAction != null) {
        this.postCommitAction.run(env, context, RangedProgressMonitor.subRangeStarted(monitor, part, parts), cancel);
      }
    } finally {
      // Runs even when add, commit or the post-commit action throws, so the whole repository is
      // reported changed at infinite depth in every case.
      listener.notifyChanged(event, DepthLevel.INFINITY, false);
    }

    // This operation never produces a result object.
    return null;
  }
}
