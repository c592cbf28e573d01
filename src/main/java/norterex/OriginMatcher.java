package norterex;

/**
 * Origin matcher.
 */
public class OriginMatcher {
}
