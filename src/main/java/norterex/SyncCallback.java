package norterex;

/**
 * Sync callback.
 */
public interface SyncCallback {
}
