package norterex;

/**
 * An ancestor matcher, as used by ContainedCommitsFilter.
 */
public class AncestorMatcher {
}
