/*
 * Builds the warning for a repository with more than one remote, Git or SVN, stating that this
 * setup is unsupported and leads to errors.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MultipleRemotesProblem extends Problem
{
  final UnixPath repo;
  final RepositoryProblemReporterImpl context;

  MultipleRemotesProblem(RepositoryProblemReporterImpl context, UnixPath repo)
  {
    super(context.manager, null);
    this.context = context;
    this.repo = repo;
  }

  @Override
  public void describe(@NotNull TextAttributes text) {
    if (text == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    // This call uses the same false-flag heading as LossyCloneProblem, so the sentence after it
    // has no leading space.
    RepositoryProblemManager.describeRepository(text, this.repo, false);
    text.setLinkData("has multiple remotes defined (either Git or SVN). This kind of configuration is not supported and will result in errors.");
  }
}
