/*
 * Background task that keeps a cache reference but returns no name and does nothing when run;
 * scheduleJournalUpdateAsync submits it to the executor while running the real task itself.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ProjectStateTask implements BackgroundTask
{
  final AbstractProjectStateCache cache;

  ProjectStateTask( AbstractProjectStateCache cache )
  {
    this.cache = cache;
  }

  @Override
  public String getName()
  {
    return null;
  }

  @Override
  public void execute( @NotNull CancelToken token )
  {
  }
}
