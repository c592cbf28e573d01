package norterex;

/**
 * Notified of diff changes.
 */
public interface DiffObserver {
}
