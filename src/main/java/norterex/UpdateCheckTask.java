package norterex;

/**
 * Checks for a newer version in the background.
 */
public abstract class UpdateCheckTask {
}
