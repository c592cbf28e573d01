package norterex;

/**
 * Debug aid that tracks disposed widgets.
 */
public final class DisposeTracker {
}
