package norterex;

/**
 * Unfuddle client.
 */
public interface UnfuddleClient {
}
