/*
 * Background command that fetches the refs picked in the dialog into remote-tracking refs of the
 * chosen remote, passes those refspecs to updateFetchSpecs, and then reports a change at the
 * repository root. run casts the task queue's generic target to EnvironmentFactory and delegates
 * to execute.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class FetchMoreRunner implements CommandSource {
  private final List refs;
  private final GitRepoSnapshot remote;
  private final RemoteUrlEntry branch;

  public FetchMoreRunner(@NotNull List refs, @NotNull GitRepoSnapshot remote, @NotNull RemoteUrlEntry branch) {
    this.refs = refs;
    this.remote = remote;
    this.branch = branch;
  }

  @Override
  public @NotNull Set getKeys() {
    return Collections.singleton(remote.getDirectory());
  }

  public EdtResult execute(
          @NotNull EnvironmentFactory factory,
          @NotNull OutputLineSink output,
          @NotNull PathChangeListener changeListener,
          @NotNull ProgressMonitor progress,
          @NotNull CancelToken cancel) {
    try (ClientEnvironment env = factory.createClientEnvironment(remote)) {

      List fetchSpecs = new ArrayList<>();

      String remoteName = branch.getName();
      // Each picked ref is mapped to the remote-branch ref built from the remote's name and the
      // ref's title, and the specs keep the order of the selected list.
      for (BranchName cgBranchName : (List<BranchName>) refs) {
        String fromRef = cgBranchName.refName();
        String toLocalRef = BranchName.remoteBranch(remoteName, cgBranchName.getTitle()).refName();
        CgRefSpec spec = CgRefSpec.of(fromRef, toLocalRef, true);
        fetchSpecs.add(spec);
      }

      env.getRemoteFetcher().fetch(
              branch,
              fetchSpecs,
              false,
              false,
              false,
              0,
              output.getOutputMode(),
              progress);

      // The same specs go to updateFetchSpecs with an empty second list while the environment is
      // still open.
      CgRefSpec.updateFetchSpecs(
              env.getGitRepo(),
              branch,
              fetchSpecs,
              Collections.emptyList());
    }

    // The change notice is sent only after try-with-resources has closed the environment. An
    // exception from the fetch or the spec update skips it.
    changeListener.notifyChanged(
            new RepoPath(remote, UnixPath.ROOT),
            DepthLevel.EMPTY,
            false
    );

    return null;
  }

  @Override
  public EdtResult run(
          @NotNull Object target,
          @NotNull OutputLineSink output,
          @NotNull PathChangeListener changeListener,
          @NotNull ProgressMonitor progress,
          @NotNull CancelToken cancel) {
    return execute((EnvironmentFactory)target, output, changeListener, progress, cancel);
  }
}
