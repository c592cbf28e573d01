/*
 * Builds refs/remotes/attic/<branch>@<revision> from the layout's SVN branch name, using "git-svn"
 * when that name is empty. For example, branch "trunk" at revision 42 gives
 * refs/remotes/attic/trunk@42.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class RemoteAtticRefStrategy implements AtticRefStrategy {
  @Override
  public GitRef toRef(BaseTree spec, BranchBinding binding, long revision) {
    String branch = branchSegment(spec, binding);

    return buildAtticRef(branch, revision);
  }

  @NotNull
  private String branchSegment(BaseTree spec, @NotNull BranchBinding binding) {
    return spec.toSvnBranch(binding.getLocal());
  }

  @NotNull
  private GitRef buildAtticRef(@NotNull String branch, long revision) {
    if (branch.length() == 0) {
      branch = "git-svn";
    }

    return GitRef.forFullName("refs/remotes/attic/" + branch + "@" + revision);
  }
}
