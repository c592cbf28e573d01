/*
 * Renders the detail text of an admin-area problem. The text opens with a repository or submodule
 * lead-in, then gives the admin directory's display path, then adds a paragraph warning about
 * placement on a different drive.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

class AdminAreaProblem extends Problem {

  final UnixPath path;
  final File adminArea;
  final RepositoryProblemReporterImpl reporter;

  AdminAreaProblem(RepositoryProblemReporterImpl reporter, UnixPath path, File adminArea) {
    super(reporter.manager, null);
    this.reporter = reporter;
    this.path = path;
    this.adminArea = adminArea;
  }

  @Override
  public void describe(@NotNull final TextAttributes renderer) {
    // With intro true the lead-in reads "For the repository" or "For the submodule at <path>",
    // followed by a space.
    RepositoryProblemManager.describeRepository(renderer, this.path, true);

    renderer.setLinkData("the .git-admin directory is located at ");
    renderer.setLinkData(PathPrefixMap.toDisplayPath(this.adminArea));
    renderer.setLinkData(".");
    // Puts a blank line between the location sentence and the warning paragraph.
    renderer.ensureTrailingNewlines(2);
    renderer.setLinkData("If the repository is not located on the same drive as the admin area, this will cause troubles for Refreshing.");
  }
}
