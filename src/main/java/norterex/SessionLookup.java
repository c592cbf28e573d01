package norterex;

/**
 * Session lookup.
 */
public interface SessionLookup {
}
