package norterex;

/**
 * Receives CountedLock's notifications; the lock holds a listener only weakly, so a listener that
 * nothing else references stops being called.
 */
public interface UnlockListener {
  void onUnlocked();
}
