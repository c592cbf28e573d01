/*
 * Points one submodule at a URL the user entered and marks it active; this is the configuration
 * step inside the AbstractSubmoduleTask sequence, and nothing extra follows it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SubmoduleConfigTask extends AbstractSubmoduleTask
{
  /**
   * Parsed from the URL dialog's text by SubmoduleUrlTask.
   */
  private final RemoteLocation url;

  public SubmoduleConfigTask(Changeset repositoryItem, @NotNull RemoteLocation url, boolean updateConfig, @NotNull BranchCallback ctx, @NotNull MenuItemNamer nextFactory)
  {
    super(repositoryItem, updateConfig, ctx, nextFactory);
    // The URL is checked here, after super, because the superclass checks only the callback and
    // the namer.
    if (url == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    if (ctx == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    if (nextFactory == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" })); this.url = url;
  }


  @Override
  protected void updateSubmodule(UnixPath path, ClientEnvironment env, OutputLineSink gobbler, ProgressMonitor monitor, CancelToken cancelToken)
  {
    // The URL is written before activation, so by the time the submodule is active it already has
    // the new URL.
    env.getGitSubmoduleCommand().setUrl(path, this.url, gobbler.getOutputMode());
    env.getGitSubmoduleCommand().setActive(path, true);
  }


  @Override
  protected void afterUpdate(Changeset repositoryItem)
  {
  }
}
