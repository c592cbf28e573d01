/*
 * Runs git count-objects -v in the repository and returns the statistics that an
 * ObjectCountListener, built around the caller's listener, gathers while the command runs.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class CountObjectsCommand extends FileCommand
{
  public CountObjectsCommand(@NotNull RepositoryRoot repository, @NotNull GitRunner runner)
  {
    super(repository, runner);
  }

  public ObjectCountStats countObjects(@NotNull final CommandListener listener)
  {
    final ObjectCountListener countStatsCollectingListener = new ObjectCountListener(listener);
    run("count-objects", Arrays.asList("-v"), countStatsCollectingListener);
    return countStatsCollectingListener.getStats();
  }
}
