package norterex;

/**
 * Source provider that builds a matcher factory, optionally case-insensitive.
 */
public interface MatcherProvider extends SourceProvider {
  MatcherFactory createMatcher(boolean ignoreCase);
}
