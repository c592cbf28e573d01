/*
 * Creates or removes a tag by running the "tag" command. Flags come first and the tag's full name
 * comes last. Neither call can be cancelled.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class TagCommand extends RepositoryCommand
{
  public TagCommand(@NotNull RepositoryRoot repository, @NotNull CommandRunner runner, @NotNull File workTree)
  {
    super(repository, runner, workTree);
  }

  public void createTag(@NotNull RefName tag, @NotNull TextSource2 ref, boolean local, boolean force,
      @NotNull CommandListener listener, @NotNull ProgressMonitor monitor) throws NorteRexException
  {
    List<String> args = new ArrayList<String>();
    // The target revision comes from the ref's value.
    args.add("-r");
    args.add(ref.getValue());
    if (local)
    {
      // -l and -f are added only when requested, in that order.
      args.add("-l");
    }
    if (force)
    {
      args.add("-f");
    }
    // The tag name must be the final argument.
    args.add(tag.getFullName());
    execute("tag", args, listener, CancelToken.NEVER);
  }

  /**
   * Removal uses --remove, adding --local only for local tags; the monitor parameter of createTag
   * has no counterpart here.
   */
  public void removeTag(@NotNull RefName tag, boolean local, @NotNull CommandListener listener)
      throws NorteRexException
  {
    List<String> args = new ArrayList<String>();
    args.add("--remove");
    if (local)
    {
      args.add("--local");
    }
    args.add(tag.getFullName());
    execute("tag", args, listener, CancelToken.NEVER);
  }
}
