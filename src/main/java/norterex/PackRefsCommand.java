/*
 * Runs git pack-refs in the repository and passes the arguments and listener straight to the
 * inherited run. The --all flag is added only when requested, and it asks git to pack all refs
 * instead of its narrower default set.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PackRefsCommand extends FileCommand {
  public PackRefsCommand(@NotNull RepositoryRoot repository, @NotNull GitRunner runner) {
    super(repository, runner);
    if (repository == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (runner == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
  }

  public void packRefs(boolean all, @NotNull CommandListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    List<String> args = new ArrayList<>();
    if (all) {
      args.add("--all");
    }
    run("pack-refs", args, listener);
  }
}
