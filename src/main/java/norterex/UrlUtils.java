package norterex;

/**
 * URL helpers.
 */
public final class UrlUtils {
}
