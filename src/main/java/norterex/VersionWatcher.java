package norterex;

/**
 * Version watcher.
 */
public interface VersionWatcher {
}
