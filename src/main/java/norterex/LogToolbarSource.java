package norterex;

/**
 * Provides the toolbar of a log panel.
 */
public class LogToolbarSource {
}
