package norterex;

/**
 * An active tracker, as used by LogView2, MercurialRepositoryView, ProjectRefreshManager and others.
 */
public class ActiveTracker {
}
