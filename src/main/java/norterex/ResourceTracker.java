package norterex;

/**
 * Debug aid that tracks allocated graphics resources.
 */
public final class ResourceTracker {
}
