/*
 * Updates the working copy to a ref. The checkout mode maps to one flag or one merge-tool config
 * setting. Unlike most commands here, it passes the caller's cancel token through.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class UpdateCommand extends RepositoryCommand
{
  public UpdateCommand(RepositoryRoot repository, CommandRunner runner, File workTree)
  {
    super(repository, runner, workTree);
  }

  public void update(@NotNull CheckoutMode mode, @NotNull Pathed ref, @NotNull CommandListener listener,
      @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException
  {
    List<String> args = new ArrayList<String>();
    args.add("--verbose");

    // CLEAN maps to --clean, CHECK to --check, MERGE_WITH_LOCAL_CHANGES to ui.merge=internal:merge
    // and PRESERVE_LOCAL_CHANGES to ui.merge=internal:local.
    if (mode == CheckoutMode.CLEAN)
    {
      args.add("--clean");
    }
    else if (mode == CheckoutMode.CHECK)
    {
      args.add("--check"); // abort if dirty
    }
    else if (mode == CheckoutMode.MERGE_WITH_LOCAL_CHANGES)
    {
      args.add("--config");
      args.add("ui.merge=internal:merge");
    }
    else if (mode == CheckoutMode.PRESERVE_LOCAL_CHANGES)
    {
      args.add("--config");
      args.add("ui.merge=internal:local");
    }
    else
    {
      // Any other mode throws before the command runs.
      throw new RegistrationException();
    }

    // The target path goes last, after the mode arguments.
    args.add(ref.getPath());
    execute("update", args, listener, cancelToken);
  }
}
