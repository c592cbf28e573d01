/*
 * Builds the warning for a repository cloned without support for all properties, advising a
 * re-clone so that merges do not miss property changes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LossyCloneProblem extends Problem
{
  final UnixPath repo;
  final RepositoryProblemReporterImpl context;

  LossyCloneProblem(RepositoryProblemReporterImpl context, UnixPath repo)
  {
    super(context.manager, null);
    this.context = context;
    this.repo = repo;
  }

  @Override
  public void describe(@NotNull TextAttributes text) {
    if (text == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    // With the false flag the sentence begins without a leading space, unlike the problems that
    // pass true.
    RepositoryProblemManager.describeRepository(text, this.repo, false);
    text.setLinkData("has been cloned without support for all properties what may result in lossy merges (property changes might be missed). Please re-clone the repository to have the Merge functionality working properly.");
  }
}
