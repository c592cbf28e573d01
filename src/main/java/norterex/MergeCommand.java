/*
 * Merges another revision into the working copy of a repository; the run can be cancelled through
 * the token.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Merge command.
 *
 */
public final class MergeCommand extends RepositoryCommand {

  public MergeCommand(RepositoryRoot repo, CommandRunner runner,
    File tempDirectory)
  {
    super(repo, runner, tempDirectory);
  }

  public void merge(@Nullable TextSource2 revision, boolean force,
    @NotNull CommandListener listener,
    @NotNull ProgressMonitor monitor,
    @NotNull CancelToken cancel)
    throws NorteRexException
  {
    List arguments = new ArrayList<>();
    arguments.add("--verbose");
    arguments.add("--config");
    // Uses the built-in merge, which leaves conflicts in the files.
    arguments.add("ui.merge=internal:merge");
    if (force) {
      arguments.add("--force");
    }
    // With no revision, no target argument is given and the command picks its own default merge
    // partner.
    if (revision != null) {
      arguments.add(revision.getValue());
    }
    execute("merge",
      arguments, listener, cancel);
  }

}
