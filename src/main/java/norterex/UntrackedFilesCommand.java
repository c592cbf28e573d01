/*
 * Lists untracked files by running git ls-files --others --exclude-standard. This shows files that
 * are not in the index and skips those excluded by git's standard ignore sources. Results come
 * back through an UntrackedFilesCollector as UnixPath values.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UntrackedFilesCommand extends FileCommand {
  public UntrackedFilesCommand(@NotNull RepositoryRoot repository, @NotNull GitRunner runner) {
    super(repository, runner);
    if (repository == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (runner == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
  }

  public List listUntrackedFiles() {
    List<String> args = new ArrayList<>();
    args.add("--others");
    args.add("--exclude-standard");
    ArrayList<UnixPath> paths = new ArrayList<>();
    // paths is returned after run and holds every line the collector received, in output order.
    run("ls-files", args, new UntrackedFilesCollector(this, paths));
    return paths;
  }
}
