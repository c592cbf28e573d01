/*
 * Notified by ProjectStateUpdater around each update pass; onAfterChange comes even when the pass
 * throws.
 */
package norterex;

public interface StateUpdateListener
{
  void onBeforeChange();
  void onAfterChange();
}
