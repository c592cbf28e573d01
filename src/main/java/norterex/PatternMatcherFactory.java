package norterex;

/**
 * Creates pattern matchers.
 */
public class PatternMatcherFactory {
}
