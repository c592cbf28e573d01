package norterex;

/**
 * Sync controller.
 */
public interface SyncController {
}
