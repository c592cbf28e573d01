/*
 * Produces a warning for a repository configured with a platform-dependent encoding. It explains
 * that Git 1.7.10 and later store file names in Unicode, and it advises a fresh clone when
 * non-ASCII names show up as unversioned/missing pairs. Only describe is overridden, so responses
 * go to Problem's handler, which does nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EncodingProblem extends Problem
{
  final UnixPath repo;
  final RepositoryProblemReporterImpl context;

  EncodingProblem(RepositoryProblemReporterImpl context, UnixPath repo)
  {
    super(context.manager, null);
    this.context = context;
    this.repo = repo;
  }

  @Override
  public void describe(@NotNull TextAttributes text) {
    if (text == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    RepositoryProblemManager.describeRepository(text, this.repo, true);
    text.setLinkData(" platform-dependent encoding has been configured. You are using Git\u00a01.7.10 (or greater), for which file names are stored in unicode. This may cause troubles:");
    text.ensureTrailingNewlines(2);
    text.setLinkData("for non-ASCII file names, you will usually see unversioned/missing file pairs. In this case, re-clone the repository from scratch.");
  }
}
