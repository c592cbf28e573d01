package norterex;

/**
 * Text matcher.
 */
public interface TextMatcher {
}
