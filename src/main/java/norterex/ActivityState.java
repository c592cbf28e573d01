package norterex;

/**
 * Supplies whether unforced refreshes may run at all.
 */
public interface ActivityState
{
  /**
   * Get activity state.
   *
   * @return {@code true} if refresh is allowed, {@code false} otherwise.
   */
  boolean isRefreshAllowed();

  /**
   * Nothing runs in the background, so unforced refreshes may run.
   */
  ActivityState IDLE = () -> true;

  /**
   * Background jobs are running; unforced refreshes wait, as the jobs change the files themselves.
   */
  ActivityState BUSY = () -> false;
}
