package norterex;

/**
 * Update observer.
 */
public interface UpdateObserver {
}
