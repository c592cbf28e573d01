package norterex;

/**
 * An activity checker, as used by BackgroundRefresher and RefreshTimer.
 */
public class ActivityChecker {
}
