package norterex;

/**
 * Notified around each state update run; after-change is always sent, even on failure.
 */
public interface StateListener4
{
  void onBeforeChange();
  void onAfterChange();
}
