package norterex;

/**
 * Supplies whether unforced refreshes may run at all.
 */
public interface ActivityState
{
  /**
   * Get activity state.
   *
   * @return {@code true} if active, {@code false} otherwise.
   */
  boolean isActive();
}
