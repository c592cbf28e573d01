/*
 * Builds the notice text for a repository whose automatic line-feed conversion is off. The text is
 * the repository heading followed by three numbered recovery steps, the last of which lists two
 * git commands. The repository path, working directory and reporter context are stored at
 * construction, and describe reads them each time it runs.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

class AutoCrlfProblem extends Problem
{
  final UnixPath repo;
  final File dir;
  final RepositoryProblemReporterImpl context;

  AutoCrlfProblem(RepositoryProblemReporterImpl context, UnixPath repo, File dir)
  {
    super(context.manager, null);
    this.context = context;
    this.repo = repo;
    this.dir = dir;
  }

  @Override
  public void describe(@NotNull TextAttributes text) {
    if (text == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    // The message written next begins with a space, so it sits directly after whatever the heading
    // ends with.
    RepositoryProblemManager.describeRepository(text, this.repo, true);
    text.setLinkData(" automatic line-feed conversion has been disabled, what is not recommended on Windows.");
    text.ensureTrailingNewlines(2);
    text.setLinkData("To fix this problem:");
    text.ensureTrailingNewlines(2);
    text.setLinkData("(1) Make sure you have no local changes in your working tree, not Index");
    text.ensureTrailingNewlines(1);
    // The index path is built under the stored working directory.
    text.setLinkData("(2) Remove " + PathUtils.getNonBreakingName(new File(this.dir, ".git/index")));
    text.ensureTrailingNewlines(1);
    text.setLinkData("(3) Perform the following commands in " + PathUtils.getNonBreakingName(this.dir) + ":");
    text.ensureTrailingNewlines(1);
    // The non-breaking spaces keep each command on one line, and the two leading spaces indent it.
    text.setLinkData("  git\u00a0config\u00a0core.autocrlf\u00a0true");
    text.ensureTrailingNewlines(1);
    text.setLinkData("  git\u00a0reset\u00a0--hard");
  }
}
