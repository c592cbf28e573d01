/*
 * Links configuration changes to the journal: each onItemChanged schedules a state update on the
 * cache, whatever the reset flag is. AbstractProjectStateCache creates and registers this listener
 * in its constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class JournalSettingsListener extends ChangeListenerAdapter
{
  final AbstractProjectStateCache cache;

  JournalSettingsListener( AbstractProjectStateCache cache )
  {
    this.cache = cache;
  }

  @Override
  public void onItemChanged( @NotNull TreeController config, boolean reset )
  {
    cache.scheduleJournalUpdate();
  }
}
