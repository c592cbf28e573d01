/*
 * Builds and runs git push against a remote and returns a PushResultHandler2 that reads the
 * process output. Three entry points all funnel into executePush: pushing one branch under its own
 * name, a general push with options, and deleting a remote ref through an empty-source refspec.
 * executePush assembles the flags, appends the remote description and the refspecs, and runs the
 * command with a URL resolved through RemoteFetcher. deleteRemoteRef also turns a rejected update
 * into NorteRexException.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitPushCommand extends FileCommand {
  /**
   * Read for the push.recurseSubmodules setting and for the directory used to resolve the remote
   * URL.
   */
  private final GitRepositoryHandle repo;
  private final GitConfigReader urlResolver;

  public GitPushCommand(@NotNull RepositoryRoot repository, @NotNull GitRunner runner, @NotNull GitRepositoryHandle repo, @NotNull GitConfigReader urlResolver) {
    super(repository, runner);
    if (repository == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (runner == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    if (repo == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    if (urlResolver == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    }
    this.repo = repo;
    this.urlResolver = urlResolver;
  }

  public void pushRef(@NotNull Describable2 remote, @NotNull BranchName branch, @NotNull CommandListener listener, @NotNull ProgressMonitor monitor) {
    if (remote == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (branch == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    if (listener == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    if (monitor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    }
    // Source and destination are both branch.refName(), so the branch is pushed under the same
    // name; the returned result is discarded here.
    executePush(remote, Collections.singletonList(CgRefSpec.of(branch.refName(), branch.refName(), false).toSpecString()), false, false, false, null, listener, monitor);
  }

  public PushResult push(@NotNull Describable2 remote, @Nullable List refs, boolean forceWithLease, boolean prune, boolean tags, @Nullable Boolean verify, @NotNull CommandListener listener, ProgressMonitor monitor) {
    if (remote == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (listener == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
    }
    // refs may be null, and turning it into refspecs is left to RemoteFetcher.toRemoteNames;
    // monitor is not null-checked on this path.
    return executePush(remote, RemoteFetcher.toRemoteNames(refs), forceWithLease, prune, tags, verify, listener, monitor);
  }

  public PushResult deleteRemoteRef(@NotNull Describable2 remote, String refName, @NotNull CommandListener listener, ProgressMonitor monitor) throws NorteRexException {
    if (remote == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (listener == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    // The source is the empty string, which in a git refspec asks the remote to delete the
    // destination ref; refName is first normalized through BranchName.of.
    PushResultHandler2 result = executePush(remote, Collections.singletonList(CgRefSpec.of("", BranchName.of(refName).refName(), false).toSpecString()), false, false, false, null, listener, monitor);
    // Only this method checks for rejection; the other callers get the handler back and must
    // inspect it themselves.
    if (result.wasRejected()) {
      throw new NorteRexException("Could not delete " + refName + " from " + remote.getDescription() + ".");
    }
    return result;
  }

  private PushResultHandler2 executePush(Describable2 remote, @NotNull List refSpecs, boolean forceWithLease, boolean prune, boolean tags, @Nullable Boolean verify, CommandListener listener, ProgressMonitor monitor) {
    if (refSpecs == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    List<String> args = new ArrayList<>();
    // With git, --porcelain prints machine-readable output and --progress forces progress
    // reporting even when no terminal is attached; both reach the handler created below.
    args.add("--porcelain");
    args.add("--progress");
    if (forceWithLease) {
      args.add("--force-with-lease");
    }
    if (prune) {
      args.add("--prune");
    }
    if (tags) {
      args.add("--tags");
    }
    // A null verify adds neither flag, so git's default hook behavior applies; TRUE adds --verify
    // and FALSE adds --no-verify.
    if (verify != null) {
      if (verify.booleanValue()) {
        args.add("--verify");
      } else {
        args.add("--no-verify");
      }
    }
    // --recurse-submodules=check is added only when push.recurseSubmodules is not configured, so a
    // configured value wins. With check, git refuses the push if changed submodule commits are not
    // available on a remote.
    if (this.repo.getConfig().getString("push", null, "recurseSubmodules") == null) {
      args.add("--recurse-submodules=check");
    }
    // The remote's description is the remote argument, while the resolved URL is passed separately
    // to runWithRevision.
    args.add(remote.getDescription());
    args.addAll(refSpecs);
    // The same handler receives the process output through ProcessHandler.wrap and produces the
    // returned result through verifyExitCode.
    PushResultHandler2 pushResultHandler2 = new PushResultHandler2(forceWithLease, listener, monitor);
    return pushResultHandler2.verifyExitCode(runWithRevision("push", args, null, ProcessHandler.wrap(pushResultHandler2), true, RemoteFetcher.resolveUrl(this.repo.getDirectory(), remote, this.urlResolver), CancelToken.NEVER));
  }
}
