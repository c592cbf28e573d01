/*
 * Starts, continues, skips or aborts a rebase in a repository. Only the starting call can be
 * cancelled; the other calls run with a token that never cancels.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rebase (Extension) command.
 *
 */
public final class RebaseCommand extends RepositoryCommand {

  public RebaseCommand(RepositoryRoot repo, CommandRunner runner,
    File tempDirectory)
  {
    super(repo, runner, tempDirectory);
  }

  public void rebase(@NotNull TextSource2 destination,
    @Nullable TextSource2 source, boolean base,
    @NotNull CommandListener listener,
    @NotNull CancelToken cancel)
    throws NorteRexException
  {
    List arguments = new ArrayList<>();
    arguments.add("--verbose");
    arguments.add("--dest");
    // The destination and the source are turned into text through their string form.
    arguments.add(String.valueOf(destination));
    if (source != null) {
      // With a source, base picks --base, which moves the whole branch containing that revision;
      // otherwise --source moves that revision and its descendants. Without a source, no selector
      // is given.
      if (base) {
        arguments.add("--base");
      } else {
        arguments.add("--source");
      }
      arguments.add(String.valueOf(source));
    }
    execute("rebase",
      arguments, listener, cancel);
  }

  public void rebaseContinue(CommandListener listener) throws NorteRexException
  {
    List arguments = new ArrayList<>();
    arguments.add("--verbose");
    arguments.add("--continue");
    execute("rebase",
      arguments, listener, CancelToken.NEVER);
  }

  public void skip(CommandListener listener) throws NorteRexException
  {
    List arguments = new ArrayList<>();
    arguments.add("--verbose");
    // Drops the commit that stopped the rebase and goes on; cannot be cancelled.
    arguments.add("--skip");
    execute("rebase",
      arguments, listener, CancelToken.NEVER);
  }

  public void rebaseAbort(CommandListener listener) throws NorteRexException
  {
    List arguments = new ArrayList<>();
    arguments.add("--verbose");
    // Abort undoes the rebase in progress and restores the state from before it began.
    arguments.add("--abort");
    execute("rebase",
      arguments, listener, CancelToken.NEVER);
  }

}
