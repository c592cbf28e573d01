/*
 * Builds refs/svn-attic/svn/<branch>/<revision> from the layout branch name, substituting
 * "git-svn" when the name is empty.
 */
package norterex;

final class SvnAtticRefStrategy implements AtticRefStrategy {
  @Override
  public GitRef toRef(BaseTree spec, BranchBinding binding, long revision) {
    String branch = spec.toSvnBranch(binding.getLocal());
    if (branch.length() == 0) {
      branch = "git-svn";
    }

    return GitRef.forFullName("refs/svn-attic/svn/" + branch + "/" + revision);
  }
}
