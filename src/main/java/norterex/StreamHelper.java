package norterex;

/**
 * Stream helper.
 */
public final class StreamHelper {
}
