package norterex;

/**
 * Shows the result of the last installation update.
 */
public class LauncherUtils {
}
