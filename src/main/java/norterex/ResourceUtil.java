package norterex;

/**
 * Helpers for resource.
 */
public class ResourceUtil {
}
