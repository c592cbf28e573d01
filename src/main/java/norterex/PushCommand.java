/*
 * Pushes to a destination path. The push can be limited to one branch, bookmark or revision,
 * chosen by the target kind.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Push command.
 *
 */
public final class PushCommand extends RepositoryCommand {

  public PushCommand(RepositoryRoot repo, CommandRunner runner,
    File tempDirectory)
  {
    super(repo, runner, tempDirectory);
  }

  public void push(String path, boolean force, @Nullable Pathed revision,
    @Nullable PushTarget target, @NotNull CommandListener listener,
    ProgressMonitor monitor, CancelToken cancel)
    throws NorteRexException
  {
    List arguments = new ArrayList<>();
    if (force) {
      arguments.add("--force");
    }
    if (revision != null) {
      // A revision needs a target kind to choose its flag; once branch and bookmark are ruled out,
      // REVISION is the only one allowed.
      Assertions.checkNotNull(target);
      if (target == PushTarget.BRANCH) {
        arguments.add("--branch");
      } else if (target == PushTarget.BOOKMARK) {
        arguments.add("--bookmark");
      } else {
        Assertions.check(target == PushTarget.REVISION);
        arguments.add("--rev");
      }
      arguments.add(revision.getPath());
    }
    // The destination goes last: pushing revision default as a branch with force gives [--force,
    // --branch, default, path].
    arguments.add(path);
    executeWithExitCodes("push", arguments, listener, new int[0],
      cancel);
  }

}
