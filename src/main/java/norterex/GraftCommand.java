/*
 * Runs graft and clean-update commands on a repository, each cancellable through the given token.
 * A graft that stops is resumed with graftContinue. updateClean resets the working copy to its
 * current parent and discards local edits.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Graft command.
 *
 */
public final class GraftCommand extends RepositoryCommand {

  public GraftCommand(RepositoryRoot repo, CommandRunner runner,
    File tempDirectory)
  {
    super(repo, runner, tempDirectory);
  }

  public void graftRevision(@NotNull TextSource2 revision,
    @NotNull CommandListener listener,
    @NotNull CancelToken cancel)
    throws NorteRexException
  {
    List arguments = new ArrayList<>();
    arguments.add("--verbose");
    // Forces the built-in merge, so conflicts are left in the files instead of an external merge
    // tool being opened.
    arguments.add("--config");
    arguments.add("ui.merge=internal:merge");
    arguments.add(revision.getValue());
    execute("graft",
      arguments, listener, cancel);
  }

  public void graftContinue(@NotNull CommandListener listener,
    @NotNull CancelToken cancel)
    throws NorteRexException
  {
    List arguments = new ArrayList<>();
    arguments.add("--verbose");
    arguments.add("--continue");
    execute("graft",
      arguments, listener, cancel);
  }

  public void updateClean(@NotNull CommandListener listener,
    @NotNull CancelToken cancel)
    throws NorteRexException
  {
    List arguments = new ArrayList<>();
    arguments.add("--clean");
    arguments.add(".");
    execute("update",
      arguments, listener, cancel);
  }

}
