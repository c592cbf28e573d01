package norterex;

/**
 * Tells whether the application is idle, so that background work such as polling or fetching
 * repositories may run without getting in the user's way.
 */
public interface ActivityChecker {

	boolean isIdle();
}
